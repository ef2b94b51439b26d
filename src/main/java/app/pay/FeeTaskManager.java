package app.pay;

public class FeeTaskManager {
}
