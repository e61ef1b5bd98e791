/*
 * Shows a dialog anchored to the bottom of the screen that lists every activity able to receive an
 * ACTION_SEND of type video/mp4, four per row, and sends the chosen target to a share routine. The
 * constructor stores the file, bitmap, picture directory and file name, inflates the layout, and
 * then builds the list through initData and getAppInfos. A selection is routed on the target's
 * activity class name: three names get their own handling, and every other target receives the
 * video file by package and class. The dialog then closes. The context must be an Activity,
 * because show and the share calls cast it.
 */
package com.poly.book.share.custom.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.example.sharesdk.WeiboShareUtil;
import com.poly.book.R;
import com.poly.book.share.PolyShareUtil;
import com.poly.book.share.custom.adapter.ShareAdapter;
import com.poly.book.share.custom.bean.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PolyShareDialog extends Dialog {
    private static final String TAG = PolyShareDialog.class.getSimpleName();
    private Context context;
    private RecyclerView recyclerView;
    private File file;
    private Bitmap imageFile;
    private File mSdPictureDir;
    private String fileName;
    private List<String> packList;

    public PolyShareDialog(@NonNull Context context, final File file, final Bitmap imageFile, File mSdPictureDir, String fileName, List<String> packList) {
        // The superclass constructor applies the style_dialog theme before the content view is
        // set.
        super(context, R.style.style_dialog);
        this.context = context;
        this.file = file;
        this.imageFile = imageFile;
        this.mSdPictureDir = mSdPictureDir;
        this.fileName = fileName;
        this.packList = packList;
        View contentView = LayoutInflater.from(context).inflate(R.layout.poly_dialog_share, null);
        setContentView(contentView);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Anchors the dialog window to the bottom of the screen; show later widens it to the full
        // display width.
        layoutParams.gravity = Gravity.BOTTOM;
        recyclerView = contentView.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        // initData sets the adapter on recyclerView, so it has to run after the view lookup and
        // the layout manager setup above.
        initData();
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initData() {
        ShareAdapter adapter = new ShareAdapter(context, getAppInfos());
        recyclerView.setAdapter(adapter);
        adapter.setShareItemOnclick(new ShareAdapter.ShareItemOnclick() {
            @Override
            public void onItemClick(AppInfo appInfo) {
                String appPackageName = appInfo.getAppPackageName();
                final String className = appInfo.getClassName();
                // Routing uses the activity class name and not the package, because one package
                // can list several targets that need different handling. For example, a target
                // with the first class name goes to saveShareFile with an empty string, the
                // picture directory and the file name, and a class name that no case lists falls
                // to default.
                switch (className) {
                    case "com.tencent.mm.ui.tools.ShareImgUI":
                        PolyShareUtil.saveShareFile((Activity) context, "", file, mSdPictureDir, fileName, "com.tencent.mm", className);
                        break;
                    case "com.sina.weibo.composerinde.ComposerDispatchActivity":
                        // This target receives the file's absolute path as a string, not the File
                        // itself.
                        WeiboShareUtil.shareVideo(context, file.getAbsolutePath());
                        break;
                    case "com.sina.weibo.weiyou.share.WeiyouShareDispatcher":
                        // This target receives the bitmap passed to the constructor instead of the
                        // video file.
                        PolyShareUtil.shareBitmapByClass((Activity) context, imageFile, "com.sina.weibo", "com.sina.weibo.weiyou.share.WeiyouShareDispatcher");
                        break;
                    default:
                        PolyShareUtil.shareVideoByClassName((Activity) context, file, appPackageName, className);
                }
                // Runs after every branch, so the dialog closes right after the share call
                // returns.
                dismiss();
            }
        });
    }

    private List<AppInfo> getAppInfos() {
        List<AppInfo> appInfos = new ArrayList<>();
        // Only activities that declare the default category and accept ACTION_SEND of video/mp4
        // match; flags 0 add no extra filtering. The list keeps the order the package manager
        // returns.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.setType("video/mp4");
        final List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
        for (int i = 0; i < resolveInfos.size(); i++) {
            ResolveInfo resolveInfo = resolveInfos.get(i);
            // 获取应用程序的包名
            String appPackageName = resolveInfo.activityInfo.packageName;
            // 获取应用程序的图标
            Drawable appIcon = resolveInfo.loadIcon(context.getPackageManager());
            // 获取应用程序的功能描述
            String appDescription = resolveInfo.loadLabel(context.getPackageManager()).toString();

            // The activity class name is stored so the click handler can tell apart several
            // targets from one package.
            String className = resolveInfos.get(i).activityInfo.name;
            // For this one activity class, the icon from the package manager is replaced with the
            // bundled sharefav drawable; its label and class stay as resolved.
            if(className.equals("com.tencent.mm.ui.tools.AddFavoriteUI")){
                appIcon=context.getResources().getDrawable(R.drawable.sharefav);
            }

            AppInfo appInfo = new AppInfo();
            appInfo.setAppIcon(appIcon);
            appInfo.setAppName(appDescription);
            appInfo.setAppPackageName(appPackageName);
            appInfo.setClassName(className);
            appInfos.add(appInfo);
        }
        return appInfos;
    }

    @Override
    public void show() {
        // Casts the context to Activity to read the default display, and applies its width to the
        // window before super.show so the dialog first appears full-width.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = display.getWidth();
        getWindow().setAttributes(p);
        super.show();
    }
}
