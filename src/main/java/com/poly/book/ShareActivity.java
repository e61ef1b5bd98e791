/*
 * Replays a finished SVG artwork chip by chip in the order it was filled, records the replay
 * through the parent's startRecording and stopRecording, then lets the user save the result or
 * share it to an installed app. initViews loads the SVG and the stored fill order, starts the
 * replay (after a camera-permission step on some devices) and builds the share grid. Control then
 * runs scheduleReplay, replayAnimation, animatePaths on a worker thread, and finally onReplayReady
 * on the UI thread. onReplayReady sets shareReady, writes a PNG snapshot once, and dispatches any
 * share tapped during the replay. On API 21 and above the recorded MP4 in getOutputDir is what
 * gets saved or shared; below that the PNG snapshot is used.
 */
package com.poly.book;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.poly.book.ad.AdController;
import com.poly.book.ad.AdManager;
import com.poly.book.app.AppHolder;
import com.poly.book.greendao.GreenDaoManager;
import com.poly.book.greendao.model.Record;
import com.poly.book.model.PaintedPath;
import com.poly.book.recorder.RecordViewActivity;
import com.poly.book.share.PolyShareUtil;
import com.poly.book.share.ShareBean;
import com.poly.book.share.ShareListAdapter;
import com.poly.book.share.firework.ShareFireWorkUtil;
import com.poly.book.util.Analytics;
import com.poly.book.util.ClickUtil;
import com.poly.book.util.Logger;
import com.poly.book.util.MediaUtil;
import com.poly.book.util.PackageChecker;
import com.poly.book.util.ToastHelper;
import com.poly.book.view.ChipListCallback;
import com.poly.book.view.PolyChipView;
import com.poly.book.view.SvgView;
import com.poly.book.view.animation.PointEvaluator;
import com.poly.book.view.demo.SvgRenderer;
import com.poly.book.view.dialog.LoadingDialog;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShareActivity extends RecordViewActivity implements View.OnClickListener {
    private RecyclerView shareList;
    /**
     * False until onReplayReady runs. A tap on a share item dispatches at once only when this is
     * true; otherwise the choice waits in selectedShare. scheduleReplay resets it to false so that
     * replayAnimation starts a recording, while the replay button leaves it true, so manual
     * replays do not record.
     */
    private boolean shareReady = false;
    private AdController interstitialAd;
    private SvgView svgView;
    private FrameLayout animLayout;
    private View recordView;
    /**
     * Pending share choice, where null means nothing is pending; dispatchSelectedShare consumes it
     * and sets it back to null.
     */
    private ShareType selectedShare = null;
    /**
     * PNG snapshot written by the first onReplayReady only; later replays reuse the same file.
     */
    private File shareFile = null;
    /**
     * True on API 21 (LOLLIPOP) and above; it decides between sharing or saving the MP4 and the
     * PNG, and the extension buildFileName appends.
     */
    private boolean supportsVideo;
    private File picturesDir;
    private File cacheDir;
    /**
     * Fill order taken from the matching Record, each entry an index into svgView.getPaths(). It
     * stays empty when no svgId is passed or no record matches.
     */
    private ArrayList<Integer> drawIndexes = new ArrayList<>();
    private ShareFireWorkUtil fireWork;
    /**
     * Set by the first tap on any share item; onDestroy reports the share as abandoned only while
     * this is still false.
     */
    private boolean shareStarted = false;
    private SvgRenderer svgRenderer;
    /**
     * After one save completes, saveToGallery only repeats the toast instead of copying again.
     */
    private boolean saved = false;
    private View replayView;
    private LoadingDialog loadingDialog;
    private List<ShareBean> shareItems=new ArrayList<>();

    private TextView tagView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    protected void initViews() {
        //初始化分享中的图标
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.home).setOnClickListener(this);
        tagView = findViewById(R.id.tag);
        tagView.setOnClickListener(this);
        svgView = findViewById(R.id.svgView);
        animLayout = findViewById(R.id.anim_layout);
        recordView = findViewById(R.id.record);
        replayView = findViewById(R.id.replay);

        // The record view is made as tall as the first value from getScreenSize, the same value
        // getVideoSize uses for both sides of the video.
        ViewGroup.LayoutParams params = recordView.getLayoutParams();
        params.height = ClickUtil.getScreenSize(this).first;
        recordView.setLayoutParams(params);


        supportsVideo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        cacheDir = PolyShareUtil.getDiskCacheDir(this);

        replayView.setOnClickListener(this);
        svgView.hideNumbers();

        // Without an svgId the view gets no data, svgRenderer stays null and drawIndexes stays
        // empty, so animatePaths returns early because it finds no paths.
        String svgId = getIntent().getStringExtra("svgId");
        if (null != svgId) {
            //文件内取数据
            svgView.setData(AppHolder.getInstance().getSvgFile(svgId));

            // Linear scan that matches the record's uuid against svgId ignoring case; the first
            // match supplies the fill order and ends the loop.
            List<Record> records = GreenDaoManager.getInstance().getAllRecord();
            if (null != records) {
                Iterator<Record> iter = records.iterator();
                while (iter.hasNext()) {
                    Record item = iter.next();
                    if (item.getUuid().equalsIgnoreCase(svgId)) {
                        drawIndexes = item.getAllIndex();
                        break;
                    }
                }
            }

            try {
                // The renderer is built only here and is only read by captureBitmap in isUpdating
                // mode; if the file cannot be opened it stays null.
                svgRenderer = new SvgRenderer(new FileInputStream(AppHolder.getInstance().getSvgFile(svgId)));
                svgRenderer.setSelectedIndices(drawIndexes);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        startRecord();
        fireWork = new ShareFireWorkUtil();
        fireWork.initColors(this);
        //显示烟花
        svgView.setPathsListener(new ChipListCallback() {
            @Override
            public void onChipsUpdated(List<PaintedPath> paths) {
                // Waiting for a global layout gives real width and height for the firework area.
                // The listener removes itself after its first call, so each paths update starts
                // fireworks at most once.
                animLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int width = animLayout.getWidth();
                        int height = animLayout.getHeight();
                        // Fireworks only when every path was filled: 120 paths with 120 stored
                        // indexes qualifies, 119 indexes does not.
                        if (drawIndexes.size() == svgView.getPaths().size()) {
                            fireWork.startFireWork(ShareActivity.this, animLayout, width, height);
                        }
                        animLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        });
        //加载广告
        getInterstitialAd();
        //初始化分享图标
        initShareList();

    }

    /**
     * On devices whose brand reads OPPO in upper case and that run API 21 or above, the camera
     * permission group is requested first. Granting starts the replay; denying opens this app's
     * system settings page and closes the screen. All other devices start the replay directly.
     */
    private void startRecord() {
        //初始化录屏
        if (Build.BRAND.toUpperCase().equals("OPPO")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AndPermission.with(this)
                        .permission(Permission.Group.CAMERA)
                        .onGranted(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {
                                scheduleReplay();
                            }
                        })
                        .onDenied(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                                finish();
                            }
                        })
                        .start();
            } else {
                scheduleReplay();
            }
        } else {
            scheduleReplay();
        }
    }

    /**
     * The replay starts 300 ms after being posted to recordView. shareReady is cleared first, so
     * replayAnimation also starts a recording when video is supported.
     */
    private void scheduleReplay() {
        recordView.postDelayed(new Runnable() {
            @Override
            public void run() {
                shareReady = false;
                replayAnimation();
            }
        }, 300);

    }

    /**
     * Save always comes first and More always comes last, with only installed apps in between;
     * isUpdating picks which app set is checked. The column count is the item count capped at 4:
     * Save, WeChat, QQ and More fill four columns, Save and More give two, and a fifth item wraps
     * to a second row.
     */
    private void initShareList() {
        shareList = findViewById(R.id.recycleView);
        shareItems.add(createShareBean(ShareType.SAVE, getString(R.string.save), R.drawable.save_icon));
        if (AppHolder.getInstance().isUpdating()) {
            addAppIfInstalled("com.sina.weibo");
            addAppIfInstalled("com.tencent.mm");
            addAppIfInstalled("com.tencent.mobileqq");
        } else {
            addAppIfInstalled("com.facebook.katana");
            addAppIfInstalled("com.instagram.android");
        }
        shareItems.add(createShareBean(ShareType.MORE, getString(R.string.more), R.drawable.more_icon));
        int spanCount;
        if (shareItems.size() <= 4) {
            spanCount = shareItems.size();
        } else {
            spanCount = 4;
        }
        shareList.setLayoutManager(new GridLayoutManager(this, spanCount));
        ShareListAdapter shareListAdapter = new ShareListAdapter(shareItems, this, new ShareListAdapter.ShareListItemOnclick() {
            @Override
            public void onClick(ShareType item) {
                // Taps that ClickUtil.isFastClick reports as too quick are dropped before any
                // state changes.
                if (ClickUtil.isFastClick()) {
                    return;
                }

                // Setting this keeps onDestroy from calling setShareAbandoned.
                markShareStarted();
                //记录点击的类型
                selectedShare = item;

                //保存不显示loading
                if (selectedShare == ShareType.SAVE) {

                } else {
                    // The loading dialog stays up until onReplayReady or onPause dismisses it,
                    // which covers the wait for an unfinished replay.
                    setLoadingShown(true);
                }
                // If the replay hasn't finished yet, only the choice is stored. onReplayReady then
                // runs dispatchSelectedShare 200 ms after it completes.
                if (shareReady) {
                    dispatchSelectedShare();
                }
            }
        });
        shareList.setAdapter(shareListAdapter);
    }

    /**
     * Adds a share item only when PackageChecker reports the package installed; a package name not
     * listed in the switch adds nothing.
     */
    private void addAppIfInstalled(String packageName) {
        if (!PackageChecker.isInstalled(packageName, getPackageManager())) {
            return;
        }
        switch (packageName) {
            case "com.sina.weibo": {
                shareItems.add(createShareBean(ShareType.WB, getString(R.string.web), R.drawable.share_poly_weibo));
                break;
            }
            case "com.tencent.mm": {
                shareItems.add(createShareBean(ShareType.WX, getString(R.string.wx), R.drawable.share_poly_wechat));
                break;
            }
            case "com.tencent.mobileqq": {
                shareItems.add(createShareBean(ShareType.QQ, getString(R.string.qq), R.drawable.share_poly_qq));
                break;
            }
            case "com.facebook.katana": {
                shareItems.add(createShareBean(ShareType.FACEBOOK, getString(R.string.facebook), R.drawable.facebook_icon));
                break;
            }
            case "com.instagram.android": {
                shareItems.add(createShareBean(ShareType.INS, getString(R.string.instagram), R.drawable.instagram_icon));
                break;
            }
        }
    }

    private ShareBean createShareBean(ShareType type, String name, int id) {
        ShareBean shareBean = new ShareBean();
        shareBean.setActionType(type);
        shareBean.setName(name);
        shareBean.setId(id);
        return shareBean;
    }

    /**
     * Dispatches the stored selectedShare once and clears it. Runs on the UI thread, either from a
     * tap or from onReplayReady. A null choice is logged and ignored.
     */
    void dispatchSelectedShare() {
        if (selectedShare == null) {
            Logger.log("ShareActivity", "nothing to do");
            return;
        }
        if (selectedShare == ShareType.SAVE) {
            saveWithPermission();
        } else if (selectedShare == ShareType.FACEBOOK) {
            shareToApp("com.facebook.katana");
        } else if (selectedShare == ShareType.INS) {
            shareToApp("com.instagram.android");
        } else if (selectedShare == ShareType.WB) {
            shareToApp("com.sina.weibo");
        } else if (selectedShare == ShareType.WX) {
            shareToApp("com.tencent.mm");
        } else if (selectedShare == ShareType.QQ) {
            shareToApp("com.tencent.mobileqq");
        } else if (selectedShare == ShareType.MORE) {
            shareMore();
        }
        // Clearing the choice means the delayed call from onReplayReady does nothing once a tap
        // has already dispatched the share.
        selectedShare = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving without tapping any share item reports the share as abandoned.
        if (!shareStarted) {
            AppHolder.getInstance().setShareAbandoned();
        }
        if (cacheDir != null) {
            // The share cache is cleared only when write-storage permission has already been
            // granted.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                PolyShareUtil.clearAllCache(this);
            }
        }
    }

    @Override
    protected AdController getInterstitialAd() {
        // Loaded lazily on first use, then the same controller is returned, so the hide calls
        // after sharing act on the ad loaded in initViews.
        if (interstitialAd == null) {
            interstitialAd = AdManager.getInstance().loadInterstitial(this, null);
        }
        return interstitialAd;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home: {
                // SINGLE_TOP with CLEAR_TOP returns to an existing MainActivity and drops the
                // screens above it; the ringName extra tells it the user came from sharing.
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("ringName", "share");
                startActivity(intent);
                break;
            }
            case R.id.back:
                onBackPressed();
                break;
            case R.id.replay:
                replayAnimation();
                break;
            case R.id.tag:
                ClickUtil.handleTagClick(tagView, this);

                break;
        }
    }

    void setLoadingShown(boolean shown) {
        // Guarded because the dialog is only created in initViews.
        if (loadingDialog != null) {
            if (shown) {
                loadingDialog.show();
            } else {
                loadingDialog.dismiss();
            }
        }
    }

    private void markShareStarted() {
        shareStarted = true;
    }

    //重播
    private void replayAnimation() {
        // Chips from a previous run are removed so the replay rebuilds the image from empty; the
        // drawing starts 1 s later.
        animLayout.removeAllViews();
        replayView.setVisibility(View.INVISIBLE);
        if (!shareReady && supportsVideo) {
            startRecording();
        }
        animLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                animatePaths();
            }
        }, 1000L);
    }

    //按顺序延时逐个生成动画
    private void animatePaths() {
        replayView.setVisibility(View.INVISIBLE);
        // The per-chip sleeps run on a worker thread so they do not block the UI; each chip is
        // added through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (svgView == null) {
                    return;
                }
                final ArrayList<PaintedPath> paths = svgView.getPaths();
                if (paths.size() < 1) return;
                final int length = drawIndexes.size();
                // Total time is 2.5 s plus 1 s per full 60 indexes, capped at 13 s. For 150
                // indexes that is 2500 + 2 × 1000 = 4500 ms, giving round(4500 / 150) = 30 ms
                // between chips. From 660 indexes on the sum reaches 13500 ms and is cut to 13000.
                long wait = 2500L + (length / 60) * 1000;
                if (wait > 13000L) wait = 13000L;
                // With no fill order nothing is drawn, but the full wait still passes before
                // onReplayReady, so a recording still gets a length.
                if (length == 0) {
                    try {
                        Thread.sleep(wait);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    long delay = Math.round((wait * 1.0f) / length);
                    for (int i = 0; i < length; i++) {
                        // Final copy of the loop index so the UI-thread Runnable reads the index
                        // for this iteration.
                        final int pathIndex = i;
                        if (paths.contains(paths.get(drawIndexes.get(i)))) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    addChipWithAnimation(ShareActivity.this, paths.get(drawIndexes.get(pathIndex)));
                                }
                            });
                            try {
                                Thread.sleep(delay);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
                // Posting through recordView brings onReplayReady back to the UI thread 1 s after
                // the last chip was queued.
                recordView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onReplayReady();
                    }
                }, 1000L);
            }
        }).start();
    }

    //动画显示色块
    private void addChipWithAnimation(Context context, PaintedPath path) {
        // Each chip is a PolyChipView sized to the path's bounds. It first appears 20 dp, as
        // converted by ClickUtil.dp2px, above its place and slides down to it over 300 ms. For
        // example, bounds with top 100 and a conversion giving 40 move the top margin from 60 to
        // 100.
        final PolyChipView chip = new PolyChipView(context);
        chip.setScale(1);
        chip.bindChip(path, 0);
        Rect r = path.getBounds();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(r.width(), r.height());
        params.leftMargin = r.left;
        params.topMargin = r.top;
        animLayout.addView(chip, params);
        int heightDiff = ClickUtil.dp2px(context, 20.0F);
        Point dest = new Point(r.left, r.top);
        Point src = new Point(r.left, r.top - heightDiff);
        ValueAnimator transformAnimation = ValueAnimator.ofObject(new PointEvaluator(), src, dest);
        transformAnimation.setDuration(300);
        // The view is moved by rewriting its margins on every animation frame and reapplying the
        // layout params.
        transformAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Point p = (Point) animation.getAnimatedValue();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) chip.getLayoutParams();
                params.leftMargin = p.x;
                params.topMargin = p.y;
                chip.setLayoutParams(params);
            }
        });
        transformAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        transformAnimation.start();
    }


    private void onReplayReady() {
        // Runs after every replay, including manual ones, so a snapshot of the finished image is
        // ready before anything is shared.
        stopRecording();
        replayView.setVisibility(View.VISIBLE);
        shareReady = true;
        // Only the first snapshot is written; getSavedDir is joined with the file name by plain
        // string concatenation.
        if (shareFile == null) {
            Bitmap srcBitmap = captureBitmap();
            shareFile = new File(AppHolder.getInstance().getSavedDir() + "share_file.png");
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(shareFile);
                srcBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setLoadingShown(false);

        // The 200 ms delay comes after the loading dialog is dismissed. With no selection made,
        // dispatchSelectedShare just logs and returns.
        recordView.postDelayed(new Runnable() {
            @Override
            public void run() {
                dispatchSelectedShare();
            }
        }, 200L);
    }

    private Bitmap captureBitmap() {
        Bitmap bitmap;
        // In this mode the image is drawn by svgRenderer over the share_bg resource. Otherwise the
        // view's drawing cache is used.
        if (AppHolder.getInstance().isUpdating()) {
            Bitmap srcBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_bg);
            bitmap = svgRenderer.renderBitmap(animLayout.getWidth(), animLayout.getHeight(), false);
            bitmap = ClickUtil.mergeBitmap(this, srcBitmap, bitmap);
        } else {
            recordView.setDrawingCacheEnabled(true);
            bitmap = recordView.getDrawingCache();
        }
        return bitmap;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the loading dialog when the screen loses focus, for example when the chosen share
        // app opens.
        setLoadingShown(false);
    }

    /**
     * With video support, Weibo gets the MP4 through shareByShareSdk, WeChat and QQ get the PNG
     * snapshot through shareImageToApp, and any other package gets the MP4 through saveShareFile
     * tagged video. Without video support the snapshot is shared. A missing MP4 only shows a
     * toast. In every case the interstitial is hidden and the share is tracked.
     */
    private void shareToApp(final String packageName) {
        if (supportsVideo) {
            File file = new File(getOutputDir(), getFileName());
            if (file.exists()) {
                switch (packageName) {
                    case "com.sina.weibo":
                        PolyShareUtil.shareByShareSdk(this, file, packageName);
                        break;
                    case "com.tencent.mm":
                        shareImageToApp(packageName, "com.tencent.mm.ui.tools.ShareImgUI");
                        break;
                    case "com.tencent.mobileqq":
                        shareImageToApp("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                        break;
                    default:
                        PolyShareUtil.saveShareFile(ShareActivity.this, "video", file, cacheDir, buildFileName(), packageName, "");
                }

            } else {
                showToast("Something went error");
            }

        } else {
            shareImageToApp(packageName, "");
        }
        getInterstitialAd().hide();
        Analytics.trackAd("ad_interstitial", "", "artwork_share");
    }


    private void shareImageToApp(String packageName, String activityName) {
        // Depends on onReplayReady having written the snapshot; before that, only an error toast
        // is shown.
        if (shareFile == null || !shareFile.exists()) {
            showToast("Something went error");
            return;
        }
        // QQ is the one target sent through shareByShareSdk; the others go through saveShareFile
        // with an explicit activity name, which may be empty.
        if (packageName.equals("com.tencent.mobileqq")) {
            PolyShareUtil.shareByShareSdk(this, shareFile, packageName);
            return;
        }
        PolyShareUtil.saveShareFile(ShareActivity.this, "", shareFile, cacheDir, buildFileName(), packageName, activityName);

    }

    /**
     * Same as shareToApp but with an empty package name, so no particular target app is named for
     * the MP4 or the snapshot.
     */
    private void shareMore() {
        if (supportsVideo) {
            File file = new File(getOutputDir(), getFileName());
            if (file.exists()) {
                PolyShareUtil.saveShareFile(ShareActivity.this, "video", file, cacheDir, buildFileName(), "", "");
            } else {
                showToast("Something went error");
            }
        } else {
            shareImageToApp("", "");
        }
        getInterstitialAd().hide();
        Analytics.trackAd("ad_interstitial", "", "artwork_share");
    }

    private void saveWithPermission() {
        // The check is strictly greater than LOLLIPOP, so storage permission is requested only on
        // API 22 and above; API 21 and below save directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            AndPermission.with(this).permission(Permission.Group.STORAGE).onGranted(new Action() {
                @Override
                public void onAction(List<String> permissions) {
                    saveToGallery();
                }
            }).onDenied(new Action() {
                @Override
                public void onAction(List<String> permissions) {
                    ToastHelper.showToast(ShareActivity.this, getString(R.string.permission_error));
                }
            }).start();

        } else {
            saveToGallery();
        }
    }

    private void saveToGallery() {
        //已保存过则直接提示
        if (saved) {
            showToast(getString(R.string.saved) + "\n" + picturesDir.getAbsolutePath());
        } else {

            if (supportsVideo) {
                final File sharedFile = new File(getOutputDir(), getFileName());
                if (sharedFile.exists()) {
                    // The copy into Pictures runs 300 ms later on a Handler created here, while
                    // the toast shows at once; saved becomes true only when the delayed copy runs.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            File file = new File(picturesDir, buildFileName());
                            ClickUtil.copyFile(sharedFile, file);
                            Log.d("ShareActivity", file.getAbsolutePath());
                            saved = true;
                            MediaUtil.addVideoToGallery(ShareActivity.this, file);
                        }
                    }, 300l);
                    showToast(getString(R.string.saved) + "\n" + picturesDir.getAbsolutePath());
                } else {
                    showToast(getString(R.string.unknown_error));
                }
            } else {
                // Without video support the current drawing cache of recordView is written to
                // save_file.png, copied to Pictures under a timestamped name and registered with
                // the gallery. The cache is turned off again afterwards.
                recordView.setDrawingCacheEnabled(true);
                Bitmap srcBitmap = recordView.getDrawingCache();
                File saveFile = new File(AppHolder.getInstance().getSavedDir() + "save_file.png");
                FileOutputStream fos;
                try {
                    fos = new FileOutputStream(saveFile);
                    srcBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                recordView.setDrawingCacheEnabled(false);
                File galleryFile = new File(picturesDir, buildFileName());
                ClickUtil.copyFile(saveFile, galleryFile);
                saved = true;
                MediaUtil.addImageToGallery(ShareActivity.this, galleryFile);
                showToast(getString(R.string.saved) + "\n" + picturesDir.getAbsolutePath());
            }

            // The interstitial is hidden and the save is tracked only on a first save, not when
            // the earlier save is just reported again.
            getInterstitialAd().hide();
            Analytics.trackAd("ad_interstitial", "", "artwork_save");
        }
    }

    /**
     * Builds names such as Share_<yyyyMMdd_hhmmss>_2345.mp4, where 2345 is the last four digits of
     * the current millisecond time. The suffix separates files made within the same second, and in
     * Android's DateFormat hh is the 12-hour clock.
     */
    private String buildFileName() {
        long millis = System.currentTimeMillis();
        CharSequence date = DateFormat.format("yyyyMMdd_hhmmss", millis);
        String r = String.valueOf(millis);
        String fileName = "Share_" + date + "_" + r.substring(r.length() - 4, r.length());
        if (supportsVideo) {
            fileName += ".mp4";
        } else {
            fileName += ".png";
        }
        return fileName;
    }

    @Override
    protected View getPreviewView() {
        // recordView is the view whose content the parent records.
        return recordView;
    }

    @Override
    protected File getOutputDir() {
        return new File(AppHolder.getInstance().getSavedDir());
    }

    @Override
    protected int[] getVideoSize() {
        // The video is square, with each side set to the same screen-size value that initViews
        // gives recordView as its height.
        int size = ClickUtil.getScreenSize(this).first;
        return new int[]{size, size};
    }

    @Override
    protected String getFileName() {
        // Fixed name; shareToApp, shareMore and saveToGallery look for this file in getOutputDir
        // to find the recording.
        return "share_file.mp4";
    }

    /**
     * Each value selects one branch in dispatchSelectedShare.
     */
    public enum ShareType {
        SAVE, FACEBOOK, INS, WX, WB, MORE, QQ;
    }

}
