package lg;

public class ReportHelperLegacy {
}
