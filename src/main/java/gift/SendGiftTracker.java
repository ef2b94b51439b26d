package gift;

public class SendGiftTracker {
}
