/*
 * Static helpers shared across screens. They cover a click throttle that compares each call with
 * one shared timestamp, app and device facts read from the system, and launchers for links, the
 * store and email. All launchers go through one private startActivity that adds NEW_TASK for
 * non-activity contexts and only logs a missing target. The rest handle file reading and copying,
 * and conversion of piece indexes between lists and the comma text that Record stores.
 */
package com.poly.book.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.widget.TextView;
import android.widget.Toast;

import com.poly.book.R;
import com.poly.book.greendao.model.Record;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Small helpers the screens share: click throttling, device facts, links and files.
 */
public class ClickUtil {
    private static final int MIN_CLICK_DELAY_TIME = 500;
    /**
     * Starting at -500 puts the first call's delay at the current uptime plus 500, which is always
     * at least 500, so the first click never counts as fast.
     */
    private static long lastClickTime = -MIN_CLICK_DELAY_TIME;

    /**
     * True when this click comes less than MIN_CLICK_DELAY_TIME after the previous one.
     */
    public static boolean isFastClick() {
        // elapsedRealtime counts from boot and ignores wall-clock changes. The timestamp is
        // updated even on a fast click, so taps at 1000, 1400 and 1800 ms give delays of 400 and
        // 400: only the first tap passes.
        long time = SystemClock.elapsedRealtime();
        long delay = time - lastClickTime;
        lastClickTime = time;
        return delay >= 0 && delay < MIN_CLICK_DELAY_TIME;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string rather than null when the package lookup fails.
            return "";
        }
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Width first, then height, in pixels.
     */
    public static Pair<Integer, Integer> getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Pair<>(metrics.widthPixels, metrics.heightPixels);
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest. For example, 10 dp at density 2.625
        // gives 26.25 + 0.5 = 26.75, which becomes 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Vibrates for the given milliseconds unless the vibration switch is off. amplitude is 1-255,
     * or -1 for the device default.
     */
    public static void vibrate(Context context, long milliseconds, int amplitude) {
        // true is passed as the default, so vibration stays on until shock_switch is stored as
        // false.
        if (!(boolean) Prefs.get(context, "shock_switch", true)) {
            return;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            return;
        }
        // VibrationEffect needs API 26. Older devices take only a duration, so amplitude is
        // ignored there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, amplitude));
        } else {
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * Whether the app's manifest asks for the permission.
     */
    public static boolean hasPermission(String permission, Context context) {
        try {
            // GET_PERMISSIONS fills requestedPermissions, which is null when the manifest requests
            // none. This checks what is declared, not whether the user granted it at runtime.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String requested : info.requestedPermissions) {
                    if (permission.equals(requested)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void openLink(String url, Context context) {
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The store app's page of the package, or the store's web page when no store app is there.
     */
    public static void openAppStore(Context context, String packageName) {
        // The market scheme is tried first. When no installed app resolves it, the https store
        // page is used instead, which a browser can open.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        startActivity(context, intent);
    }

    public static void sendEmail(Context context, String address) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        startActivity(context, intent);
    }

    private static void startActivity(Context context, Intent intent) {
        // Starting an activity from a non-activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // A missing handler is only logged, so callers get no sign that nothing opened.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the tag's text to the clipboard, to paste into the post being shared.
     */
    public static void handleTagClick(TextView tagView, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("tag", tagView.getText()));
        Toast.makeText(context, R.string.tag_copied, Toast.LENGTH_SHORT).show();
    }

    /**
     * Draws the picture over the background, both scaled to the background's size.
     */
    public static Bitmap mergeBitmap(Context context, Bitmap background, Bitmap picture) {
        // The background is copied as a mutable ARGB_8888 bitmap because a Canvas needs a mutable
        // target, and both inputs stay unchanged. The null source rect draws the whole picture
        // stretched to the result's size, so a picture with a different aspect ratio is distorted.
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(picture, null, new Rect(0, 0, result.getWidth(), result.getHeight()), null);
        return result;
    }

    public static String readFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from file.length. The loop is needed because read may return
            // fewer bytes than asked for. If the stream ends early, only the bytes read are
            // decoded as UTF-8.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int count = in.read(data, read, data.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            return new String(data, 0, read, "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
            // Any read failure returns an empty string, not null.
            return "";
        }
    }

    public static boolean copyFile(File source, File target) {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at end of stream and, with a non-empty buffer, never 0, so the loop
            // copies until the source is exhausted.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // On failure this returns false. The target may already have been created and partly
            // written.
            return false;
        }
    }

    /**
     * The last path segment of the url, without its query.
     */
    public static String getFileNameFromUrl(String url) {
        // getPath drops the query and fragment, so a url whose path is /a/b/pic.png gives pic.png
        // even with a query. A path ending in a slash gives an empty string.
        String path = Uri.parse(url).getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Writes the comma-only form that Record.getAllIndex parses: [3, 7] becomes "3,7", and an
     * empty list becomes an empty string.
     */
    public static String listToString(List<Integer> list) {
        StringBuilder builder = new StringBuilder();
        for (Integer index : list) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(index);
        }
        return builder.toString();
    }

    /**
     * Gathers the indexes of every record whose uuid matches, ignoring case, in list order, and
     * keeps duplicates across records. A null list or a null uuid gives an empty list.
     */
    public static ArrayList<Integer> findIndexesByUuid(List<Record> records, String uuid) {
        ArrayList<Integer> found = new ArrayList<>();
        if (records != null) {
            for (Record record : records) {
                if (uuid != null && uuid.equalsIgnoreCase(record.getUuid())) {
                    found.addAll(record.getAllIndex());
                }
            }
        }
        return found;
    }
}
