package mg;

public class ReportSender {
}
