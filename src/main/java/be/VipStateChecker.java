package be;

/** Whether the signed-in user is a VIP. */
public class VipStateChecker {
    /** Stand-in for the VIP server: no user is a VIP here. */
    public static boolean isVip() {
        return false;
    }
}
