package reading;

public class AutoOrderManager {
}
