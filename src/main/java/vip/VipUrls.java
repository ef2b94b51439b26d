package vip;

public class VipUrls {
}
