package com.torbedor.iReader.app;

import android.os.Environment;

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

    /** Where the cover of the book file is kept. */
    public static String getCoverPathName(String bookPath) {
        return getCoverDir() + Integer.toHexString(String.valueOf(bookPath).hashCode()) + ".jpg";
    }

    /** Where the avatar at the url is kept. */
    public static String getUsrHeadPicPath(String url) {
        return getImageSaveDir() + Integer.toHexString(String.valueOf(url).hashCode()) + ".jpg";
    }

    /** The folder of downloaded plugin packages, ending with a separator. */
    public static String getMarketDir() {
        return APP.getAppContext().getFilesDir() + "/market/";
    }

    /** Whether the book is kept off the SD card (so it can be read without one). */
    public static boolean isInternalBook(String bookPath) {
        File external = Environment.getExternalStorageDirectory();
        return external == null || !new File(bookPath).getAbsolutePath().startsWith(external.getAbsolutePath());
    }

    /** The folder of online books' chapter files, ending with a separator. */
    public static String getChapDir() {
        return APP.getAppContext().getFilesDir() + "/chapters/";
    }

    /** The file of an online book's chapter: its folder under getChapDir(), the chapter id as name. */
    public static String getChapPathName(int bookId, int chapId) {
        return getChapDir() + bookId + File.separator + chapId + ".chp";
    }

    /** The chapter id of a chapter file (see getChapPathName), -1 for another file. */
    public static int getChapIDByChapPathName(String path) {
        String name = new File(String.valueOf(path)).getName();
        if (!name.endsWith(".chp")) {
            return -1;
        }
        try {
            return Integer.parseInt(name.substring(0, name.length() - 4));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The folder of a serialized EPUB's files, ending with a separator. */
    public static String getSerializedEpubBookDir(int bookId) {
        return APP.getAppContext().getFilesDir() + "/serial/" + bookId + File.separator;
    }

    public static String getSerializedEpubChapPathName(int bookId, int chapId) {
        return getSerializedEpubBookDir(bookId) + chapId + ".zye";
    }

    /** The shared resources (fonts, styles) of a serialized EPUB in that version. */
    public static String getSerializedEpubResPathName(int bookId, int version) {
        return getSerializedEpubBookDir(bookId) + "res_" + version + ".zip";
    }
}
