package executor;

public class TaskRunner {
}
