package app.pay;

public class BehaviorLogger {
}
