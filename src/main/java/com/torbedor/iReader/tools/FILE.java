package com.torbedor.iReader.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

public class FILE {
    public static boolean isExist(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean delete(String path) {
        return new File(path).delete();
    }

    /** The file's text (UTF-8), null when it can't be read. */
    public static String read(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the bytes as the file's content; false when it can't be written. */
    public static boolean writeFile(byte[] data, String path) {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            LOG.e(e);
            return false;
        }
    }
}
