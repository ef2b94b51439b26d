package be;

public class VipStateChecker {
}
