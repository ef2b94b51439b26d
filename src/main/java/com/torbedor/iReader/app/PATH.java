package com.torbedor.iReader.app;

import java.io.File;

/** Where the app keeps its files. */
public class PATH {
    public static String getCoverDir() {
        return APP.getAppContext().getFilesDir() + "/covers/";
    }

    /** The folder of the shelf's book files, ending with a separator. */
    public static String getBookDir() {
        File dir = new File(APP.getAppContext().getFilesDir(), "books");
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    /** The layout cache of a book file. */
    public static String getBookCachePathNamePostfix(String bookPath) {
        return new File(APP.getAppContext().getCacheDir(), new File(bookPath).getName() + ".cache").getPath();
    }

    /** The name without the 《》 around it. */
    public static String getBookNameNoQuotation(String name) {
        return name.replace("《", "").replace("》", "");
    }

    /** The app's own cache folder, ending with a separator. */
    public static String getCacheDirInternal() {
        return APP.getAppContext().getCacheDir() + File.separator;
    }

    /** The folder of downloaded pictures (avatars), ending with a separator. */
    public static String getImageSaveDir() {
        return APP.getAppContext().getFilesDir() + "/images/";
    }
}
