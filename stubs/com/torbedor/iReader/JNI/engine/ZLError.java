package com.torbedor.iReader.JNI.engine;

/**
 * Stand-in for the native layout engine's error record: the code of the last failure and its message.
 */
public class ZLError {
    public static final int NONE = 0;
    /** The book file is missing or can't be read. */
    public static final int FILE_NOT_FOUND = 2;
    /** The file holds no text. */
    public static final int FILE_EMPTY = 3;
    /** A format this engine does not lay out (only plain text is). */
    public static final int NOT_SUPPORTED = 4;
    /** A chapter file to append is not there (a download not finished, never reported). */
    public static final int CHAP_NOT_FOUND = 205;
    /** A chapter file that can't be read without its key (a paid chapter, not bought). */
    public static final int NEED_KEY = 206;

    public int code;
    public String msg = "";

    public ZLError() {
    }

    public ZLError(int code, String msg) {
        set(code, msg);
    }

    public void set(int code, String msg) {
        this.code = code;
        this.msg = msg == null ? "" : msg;
    }

    @Override
    public String toString() {
        return "code=" + code + ",msg=" + msg;
    }
}
