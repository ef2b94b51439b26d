package vipbookbean;

public class VipBookInfo {
}
