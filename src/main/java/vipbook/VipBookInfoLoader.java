package vipbook;

public class VipBookInfoLoader {
}
