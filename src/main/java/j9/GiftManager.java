package j9;

public class GiftManager {
}
