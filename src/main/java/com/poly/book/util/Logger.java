package com.poly.book.util;

/**
 * Every log call in the app ends here, so messages are never written anywhere.
 */
public class Logger {
    // logging is disabled; calls are no-ops
    public static void log(String tag, String msg) {
    }
}
