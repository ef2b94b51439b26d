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

    /** The file's name without its folder and extension. */
    public static String getNameNoPostfix(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Moves the file to the new path (replacing what is there); false when it can't. */
    public static boolean rename(String from, String to) {
        File target = new File(to);
        target.getParentFile().mkdirs();
        target.delete();
        return new File(from).renameTo(target);
    }
}
