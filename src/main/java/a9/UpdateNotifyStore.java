package a9;

public class UpdateNotifyStore {
}
