package com.torbedor.iReader.module.idriver.ad;

public class IAdView {
}
