// Stand-in for com.crypto.lib.util.CipherUtils, which no registry here serves: byte helpers.
package com.crypto.lib.util;

public final class CipherUtils {
    private CipherUtils() {
    }

    /** a followed by b (a null array counts as empty). */
    public static byte[] concat(byte[] a, byte[] b) {
        byte[] first = a != null ? a : new byte[0];
        byte[] second = b != null ? b : new byte[0];
        byte[] out = new byte[first.length + second.length];
        System.arraycopy(first, 0, out, 0, first.length);
        System.arraycopy(second, 0, out, first.length, second.length);
        return out;
    }
}
