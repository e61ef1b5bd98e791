package com.poly.book.util;

import android.content.pm.PackageManager;

/**
 * Detecting whether an application is installed by package name
 */

public class PackageChecker {

    public static boolean isInstalled(String packageName, PackageManager packageManager) {
        try {
            // Flags 0 requests no extra details. Only NameNotFoundException maps to false; other
            // exceptions propagate.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
