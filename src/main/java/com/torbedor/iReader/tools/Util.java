package com.torbedor.iReader.tools;

import android.content.Context;

public class Util {
    public static int dipToPixel(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
