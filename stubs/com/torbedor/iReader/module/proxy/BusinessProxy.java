package com.torbedor.iReader.module.proxy;

import android.app.Activity;
import android.view.ViewGroup;

import com.torbedor.iReader.module.idriver.business.IReadWidget;

/** Stand-in for the business module's proxy: it has no reading widget (pendant) to offer. */
public class BusinessProxy extends Proxy {
    public IReadWidget getReadWidget(Activity activity, ViewGroup parent) {
        return null;
    }
}
