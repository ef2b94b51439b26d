package lg;

import com.torbedor.iReader.tools.LOG;

import java.util.Map;

/** Reports a trouble under a report field (ReportField); here reports go to the log. */
public class ReportHelperLegacy {
    public static void report(String field, Map<String, String> params) {
        LOG.I("Report", field + " " + params);
    }
}
