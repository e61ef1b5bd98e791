// Part of the stand-in for com.example.sharesdk, which no registry here serves: hands a file to
// another app with an ACTION_SEND intent (to the given package when there is one, else through the
// system chooser). The file goes as a content Uri of the app's FileProvider (<package>.provider),
// or as a file Uri when the provider does not cover it.
package com.example.sharesdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;

final class SendIntents {
    private SendIntents() {
    }

    /** Returns false when no app took the file. */
    static boolean send(Context context, String path, String targetPackage) {
        File file = new File(path);
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        } catch (IllegalArgumentException e) {
            uri = Uri.fromFile(file);
        }
        String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType(type != null ? type : "*/*")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (targetPackage != null) {
            Intent direct = new Intent(send).setPackage(targetPackage);
            if (start(context, direct)) {
                return true;
            }
        }
        return start(context, Intent.createChooser(send, null));
    }

    private static boolean start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
