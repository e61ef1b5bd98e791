/*
 * Hands text, files and bitmaps from this app to other apps through Android share intents or the
 * ShareSdkHelper and QQShareHelper wrappers, and manages the cache directories the shared files
 * can live in. File sharing first asks AndPermission for the storage group, then copies the source
 * into a target directory after a 300 ms delay, and only shares the copy. The copy is either sent
 * through the ShareSdk helpers or through ShareTypeUtil or a raw ACTION_SEND intent aimed at one
 * app activity by package and class name. getUriFrom picks a FileProvider content URI from API 24
 * and a plain file URI below that.
 */
package com.poly.book.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.example.sharesdk.QQShareHelper;
import com.example.sharesdk.ShareSdkHelper;
import com.poly.book.R;
import com.poly.book.util.ClickUtil;
import com.poly.book.util.ToastHelper;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.io.File;
import java.util.List;

public class PolyShareUtil {

    private static final String TAG = "PolyShareUtil";

    //wechat
    public static final String PACKAGE_WECHAT = "com.tencent.mm";
    /**
     * Activity class names inside the WeChat package, meant to be passed as className together
     * with PACKAGE_WECHAT so the intent opens that exact screen.
     */
    public static final String WxFriendCircle = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    public static final String WxFriendClass = "com.tencent.mm.ui.tools.ShareImgUI";
    public static final String WxFav = "com.tencent.mm.ui.tools.AddFavoriteUI";
    //QQ
    public static final String PACKAGE_MOBILE_QQ = "com.tencent.mobileqq";
    public static final String QQFriend = "com.tencent.mobileqq.activity.JumpActivity";
    //Facebook
    public static final String PACKAGE_FACEBOOK = "com.facebook.katana";
    //Instagram
    public static final String PACKAGE_INS = "com.instagram.android";
    public static final String INSClass = "com.instagram.share.handleractivity.StoryShareHandlerActivity";
    //sina
    public static final String PACKAGE_SINA = "com.sina.weibo";
    public static final String Webo = "com.sina.weibo.composerinde.ComposerDispatchActivity";//发布
    public static final String WeboInfo = "com.sina.weibo.weiyou.share.WeiyouShareDispatcher";//私信
    static final String WeboStory = "com.sina.weibo.story.publisher.StoryDispatcher";//故事

    /**
     * saveShareFile compares its type argument to this with equals, so any other string, including
     * a different case such as "Video", takes the image branch.
     */
    public static final String VIDEO_TYPE="video";//分享到社交软件视频类型

    public static void shareText(Activity activity, String value) {
        //分享文字
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
        share_intent.setType("text/plain");//设置分享内容的类型
        share_intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");//添加分享内容标题
        share_intent.putExtra(Intent.EXTRA_TEXT, value);//添加分享内容
        //创建分享的Dialog
        share_intent = Intent.createChooser(share_intent, "Share");
        activity.startActivity(share_intent);
    }


    /**
     * 使用ShareSDK分享
     *
     * @param activity
     * @param TikTokFile
     * @param packageName QQ, 微博分享
     */
    public static void shareByShareSdk(Activity activity, File TikTokFile, String packageName) {
        // The share runs only inside the grant callback; a packageName other than PACKAGE_SINA or
        // PACKAGE_MOBILE_QQ matches no case, so after the grant nothing is shared and no message
        // is shown.
        AndPermission.with(activity)
                .permission(Permission.Group.STORAGE)
                .onGranted(permissions -> {
                    switch (packageName) {
                        case PACKAGE_SINA://微博分享
                            ShareSdkHelper.share(activity,TikTokFile.getAbsolutePath());
                            break;
                        case PACKAGE_MOBILE_QQ://qq分享
                            QQShareHelper.share(activity,TikTokFile.getAbsolutePath());
                            break;
                    }
                })
                .onDenied(permissions -> {
                    ToastHelper.showToast(activity, activity.getString(R.string.permission_error));
                }).start();
    }


    /**
     * 分享到FB
     */
    public static void shareToFbByShareSdk(Activity activity, File TikTokFile, File targetDir, String fileName) {
        //拷贝视频到外部目录，FB分享使用
        File copyFile = new File(targetDir, fileName);
        // copyFile is only a path here; the file is written after the grant, once the 300 ms
        // Handler delay has run on the thread that runs the grant callback.
        AndPermission.with(activity)
                .permission(Permission.Group.STORAGE)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ClickUtil.copyFile(TikTokFile, copyFile);
                                Log.d(TAG,copyFile.getAbsolutePath());
                                // The helper is given the copy's path, not the source's, so the
                                // shared file is the one placed in targetDir.
                                ShareSdkHelper.share(activity,copyFile.getAbsolutePath());
                            }
                        }, 300);
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        ToastHelper.showToast(activity, activity.getString(R.string.permission_error));
                    }
                }).start();
    }


    /**
     * 拷贝文件到目标目录后分享
     */
    public static void saveShareFile(Activity activity, String type, File file, File targetDir, String fileName, String packageName, String className) {
        //拷贝视频到外部目录
        File copyFile = new File(targetDir, fileName);
        // From API 21 the copy and share wait for the storage permission group plus a 300 ms
        // delay. Below 21 the copy and share run at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AndPermission.with(activity)
                    .permission(Permission.Group.STORAGE)
                    .onGranted(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ClickUtil.copyFile(file, copyFile);
                                    // The same type check is repeated in the pre-Lollipop branch,
                                    // so both paths route video and image the same way.
                                    if (type.equals(VIDEO_TYPE)) {
                                        shareVideo(activity, copyFile, packageName, className);
                                    } else {
                                        shareImage(activity, copyFile, packageName, className);
                                    }
                                }
                            }, 300);
                        }
                    })
                    .onDenied(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            ToastHelper.showToast(activity, activity.getString(R.string.permission_error));
                        }
                    }).start();
        } else {
            // Below API 21 there is no permission request, so the copy and the share run at once
            // on the calling thread.
            ClickUtil.copyFile(file, copyFile);
            if (type.equals(VIDEO_TYPE)) {
                shareVideo(activity, copyFile, packageName, className);
            } else {
                shareImage(activity, copyFile, packageName, className);
            }
        }
    }


    /**
     * 分享视频
     */
    private static void shareVideo(Activity activity, File file, String packageName, String className) {
        String type = "*/*";
        Uri uri = FileUtil.getFileUri(activity, type, file);
        String extraTitle = "Share Video";
        // The builder carries the explicit component, the file URI and the title, and
        // shareBySystem launches the share once build has assembled them.
        new ShareTypeUtil.Builder(activity)
                .setContentType("video/*")
                .setShareToComponent(packageName, className)
                .setShareFileUri(uri)
                .setTitle(extraTitle)
                .build().shareBySystem();
    }


    /**
     * 分享图片
     */
    private static void shareImage(Activity activity, File file, String packageName, String className) {
        String type = "image/*";
        Uri uri = FileUtil.getFileUri(activity, type, file);
        String extraTitle = "Share Image";
        new ShareTypeUtil.Builder(activity)
                .setContentType("image/*")
                .setShareToComponent(packageName, className)
                .setShareFileUri(uri)
                .setTitle(extraTitle)
                .build().shareBySystem();
    }


    public static File getDiskCacheDir(Context context) {
        //获取缓存目录
        File cacheDir;
        // External cache is chosen when external storage is mounted or is built in; for example,
        // an unmounted removable card gives the internal cache directory instead.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cacheDir = context.getExternalCacheDir();
        } else {
            cacheDir = context.getCacheDir();
        }

        return cacheDir;
    }

    //清空缓存目录
    public static void clearAllCache(Context context) {
        // The internal cache is cleared on every call, the external one only when mounted; both
        // deleteDir results are ignored, so a partial failure goes unreported.
        deleteDir(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    /**
     * Deletes depth first: each child, recursively, before the directory itself. A null argument
     * counts as success, and the first child that fails stops the walk and returns false, leaving
     * later entries in place. For a dir holding a.txt and sub/b.txt, b.txt goes before sub, and
     * dir goes last.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                //递归调用此函数本身
                if (!success) {
                    return false;
                }
            }
            // File.delete fails on a non-empty directory, which is why the children must be
            // removed first.
            return dir.delete();
        } else if (dir != null && !dir.isDirectory()) {
            return dir.delete();
        } else {
            return true;
        }
    }


    /**
     * Sends one video as video/mp4 straight to the named activity with no chooser, using the URI
     * built by getUriFrom.
     */
    public static void shareVideoByClassName(Activity activity, File file, String packageName, String className) {
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);//设置分享行为

        Uri uri = getUriFrom(activity.getApplicationContext(), file);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N && uri != null) {
            // From API 24 the URI is a content URI, and the receiving app can only open it with
            // this read grant.
            share_intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        share_intent.putExtra(Intent.EXTRA_STREAM, uri);//添加分享内容
        share_intent.setType("video/mp4");//设置分享内容的类型

        ComponentName comp = new ComponentName(packageName, className);
        share_intent.setComponent(comp);
        // Launch failures, such as the target activity being absent from the device, are caught
        // and only printed, so the caller gets no signal.
        try {
            activity.startActivity(share_intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call inserts the bitmap into the shared image MediaStore as a new entry and shares that
     * entry's URI; if the insert returns null the method returns without launching anything.
     * Unlike shareVideoByClassName, startActivity here is not wrapped in a try.
     */
    public static void shareBitmapByClass(Activity activity, Bitmap bitmap, String packageName, String className) {
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
        share_intent.putExtra(Intent.EXTRA_TEXT, "Share");//添加分享内容
        String inserted = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "title", "description");
        if (inserted == null) {
            return;
        }
        Uri uri = Uri.parse(inserted);
        //添加分享内容
        share_intent.putExtra(Intent.EXTRA_STREAM, uri);
        share_intent.setType("image/*");//设置分享内容的类型

        ComponentName comp = new ComponentName(packageName, className);
        share_intent.setComponent(comp);
        activity.startActivity(share_intent);
    }

    /**
     * From API 24 the authority is the app package plus ".provider", e.g. com.poly.book.provider,
     * which must match a FileProvider declared in the manifest; FileProvider throws
     * IllegalArgumentException for a file outside its configured paths. Below API 24 a plain file
     * URI is returned.
     */
    private static Uri getUriFrom(Context context, File file) {
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }


}
