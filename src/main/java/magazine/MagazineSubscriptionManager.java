package magazine;

public class MagazineSubscriptionManager {
}
