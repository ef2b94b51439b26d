package mg;

public class ReportHelper {
}
