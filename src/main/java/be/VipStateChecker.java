package be;

/** Whether the signed-in user is a VIP. The pay server stand-in knows no VIP, so nobody is. */
public class VipStateChecker {
    public static boolean isVip() {
        return false;
    }
}
