/*
 * The nested Builder gathers the activity, MIME type, target component, file Uri and chooser
 * title. build copies them into final fields, and shareBySystem turns them into a single
 * ACTION_SEND intent that carries the Uri as EXTRA_STREAM.
 */
package com.poly.book.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Sends one file with ACTION_SEND: to the named activity when package and class are given, to
 * the package when only it is given, else through the system chooser.
 */
public class ShareTypeUtil {
    private final Activity activity;
    private final String contentType;
    private final String packageName;
    private final String className;
    private final Uri shareFileUri;
    private final String title;

    private ShareTypeUtil(Builder builder) {
        activity = builder.activity;
        contentType = builder.contentType;
        packageName = builder.packageName;
        className = builder.className;
        shareFileUri = builder.shareFileUri;
        title = builder.title;
    }

    public void shareBySystem() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(contentType);
        intent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
        // This lets the receiving app read a content Uri, such as the FileProvider Uri from
        // FileUtil.getFileUri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A class name with no package name is ignored and the chooser is used, because both
        // targeted branches need the package. With both set, the intent goes to that exact
        // activity.
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
            intent.setComponent(new ComponentName(packageName, className));
        } else if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        } else {
            // title is used only in this branch; the chooser wraps the send intent built above.
            intent = Intent.createChooser(intent, title);
        }
        // A target that is gone only logs; the user stays on the share screen.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static class Builder {
        /**
         * The only value the Builder needs up front; startActivity is called on it.
         */
        private final Activity activity;
        private String contentType;
        private String packageName;
        private String className;
        private Uri shareFileUri;
        private String title;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        /**
         * Both values are stored as given. Passing null or empty for either changes which branch
         * shareBySystem takes.
         */
        public Builder setShareToComponent(String packageName, String className) {
            this.packageName = packageName;
            this.className = className;
            return this;
        }

        public Builder setShareFileUri(Uri shareFileUri) {
            this.shareFileUri = shareFileUri;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ShareTypeUtil build() {
            return new ShareTypeUtil(this);
        }
    }
}
