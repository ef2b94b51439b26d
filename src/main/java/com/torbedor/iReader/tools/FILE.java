package com.torbedor.iReader.tools;

import java.io.File;

public class FILE {
    public static boolean isExist(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean delete(String path) {
        return new File(path).delete();
    }
}
