package com.torbedor.iReader.app;

public class PATH {
    public static String getCoverDir() {
        return APP.getAppContext().getFilesDir() + "/covers/";
    }
}
