package com.torbedor.iReader.tools;

import java.io.File;

public class FILE {
    public static boolean delete(String path) {
        return new File(path).delete();
    }
}
