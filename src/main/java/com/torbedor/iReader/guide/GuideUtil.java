package com.torbedor.iReader.guide;

import com.torbedor.iReader.DB.SPHelperTemp;

/** Which one-time guides are still due: a guide is, until it has been shown (GuideUI marks it). */
public class GuideUtil {
    public static boolean needShowGuide(String key) {
        return !SPHelperTemp.getInstance().getBoolean(key, false);
    }

    /** Same as needShowGuide(key); the version names the guide's edition, which shares the key's flag. */
    public static boolean needShowGuide(String key, int version) {
        return needShowGuide(key);
    }
}
