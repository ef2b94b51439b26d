package com.torbedor.iReader.online.ui;

/** The screen that asks again to pay for a chapter: the fee screen for the page of extra "url". */
public class ActivityReFee extends ActivityFee {
    @Override
    protected String getPageUrl() {
        return getIntent().getStringExtra("url");
    }
}
