package com.torbedor.iReader.cartoon;

public class CartoonHelper {
    /** Whether the flags hold every bit of flag. */
    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }
}
