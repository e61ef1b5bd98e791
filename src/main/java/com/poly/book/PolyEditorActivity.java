/*
 * Runs a drag-and-place puzzle over a drawing. It loads the SVG for the item passed in the intent,
 * lists its unplaced shapes as chips in a horizontal tray, and lets the user drag each chip onto
 * its spot in a zoomable view. Tray touches go to itemTouchListener, which passes the chip to
 * TopChipLayout; TopChipLayout reports back through TipsActiveListener as a chip is taken, filled
 * in, dismissed or removed. Progress is the list of placed path indices held by the SvgView.
 * saveRecord stores it on exit, pause and destroy, and checkCompletion opens the share screen once
 * every path is placed. A tip is spent when a dropped chip misses its spot but the chip layout
 * reports a hit on the tip area.
 */
package com.poly.book;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.VibrationEffect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caverock.androidsvg.PreserveAspectRatio;
import com.caverock.androidsvg.SVG;
import com.poly.book.ad.AdCallback;
import com.poly.book.ad.AdController;
import com.poly.book.ad.AdManager;
import com.poly.book.adapter.PolyEditAdapter;
import com.poly.book.app.AppHolder;
import com.poly.book.app.BaseActivity;
import com.poly.book.bean.ItemInfo;
import com.poly.book.greendao.GreenDaoManager;
import com.poly.book.greendao.model.Record;
import com.poly.book.model.IndexedPath;
import com.poly.book.model.PaintedPath;
import com.poly.book.util.Analytics;
import com.poly.book.util.ClickUtil;
import com.poly.book.util.Prefs;
import com.poly.book.view.ChipListCallback;
import com.poly.book.view.PolyRecyclerView;
import com.poly.book.view.SvgView;
import com.poly.book.view.TopChipLayout;
import com.poly.book.view.ViewClickListener;
import com.poly.book.view.ZoomSvgView;
import com.poly.book.view.dialog.NoAdsDialog;
import com.poly.book.view.dialog.PolyTipDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class PolyEditorActivity extends BaseActivity implements View.OnClickListener, AdCallback {

    private SVG svgDocument;
    private PolyRecyclerView recyclerView;
    private PolyEditAdapter adapter;
    private ZoomSvgView zoomView;
    private TopChipLayout chipLayout;
    private ItemInfo itemInfo;
    private MediaPlayer mediaPlayer;
    private View bottomView, backView, resetView, shareView;
    private PolyTipDialog tipDialog;
    private AdController rewardedVideoAd;
    /**
     * Number of paths in the whole drawing, placed ones included. It is set each time the chip
     * list is rebuilt and compared with the progress size in checkCompletion.
     */
    private int totalCount;
    private FrameLayout tipLayout;
    private TextView tipCountView;
    /**
     * Re-read from the subscription status on every resume. When true, tips are never decremented
     * and the tip label reads as unlimited.
     */
    private boolean unlimitedTips = false;
    /**
     * Saved progress for this item's Uuid. A fresh Record is made when none is stored, so later
     * code can treat it as non-null once initViews gets past loading.
     */
    private Record record;
    private boolean musicEnabled;
    /**
     * Set only by checkCompletion. onDestroy marks the edit as abandoned while this is still
     * false.
     */
    private boolean completed;
    /**
     * Indices already placed when the screen opened; empty for a new record. saveRecord compares
     * against its size to decide whether the update time moves.
     */
    private ArrayList<Integer> initialIndices;

    /**
     * The item travels as the parcelable extra "file", which initViews reads back.
     */
    public static void start(Activity activity, ItemInfo item) {
        Intent intent = new Intent(activity, PolyEditorActivity.class);
        intent.putExtra("file", item);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ploy_editor;
    }

    @Override
    protected void initViews() {
        zoomView = findViewById(R.id.zoom);
        recyclerView = findViewById(R.id.recycleView);
        backView = findViewById(R.id.back);
        resetView = findViewById(R.id.reset);
        shareView = findViewById(R.id.share);
        chipLayout = findViewById(R.id.topPanel);
        tipLayout = findViewById(R.id.tip_layout);
        tipCountView = findViewById(R.id.tipCount);
        bottomView = findViewById(R.id.bottom);

        // With no item, or an SVG that can't be read, the activity finishes and returns before the
        // record or listeners are set up. saveRecord then does nothing in onPause and onDestroy
        // because record stays null.
        itemInfo = getIntent().getParcelableExtra("file");
        if (itemInfo != null) {
            File svgFile = AppHolder.getInstance().getSvgFile(itemInfo.Uuid);
            try (FileInputStream inputStream = new FileInputStream(svgFile)) {
                svgDocument = SVG.getFromInputStream(inputStream);
                svgDocument.setDocumentPreserveAspectRatio(PreserveAspectRatio.UNSCALED);
            } catch (Exception e) {
                e.printStackTrace();
                finish();
                showToast(getString(R.string.resource_error));
                return;
            }
        } else {
            finish();
            showToast(getString(R.string.resource_error));
            return;
        }
        // Prefs.get returns an untyped value, hence the cast; music defaults to on.
        musicEnabled = (boolean) Prefs.get(this, "music_switch", true);
        Analytics.trackContent(AppHolder.getInstance().findCategoryName(itemInfo.Name) + "_" + itemInfo.Name, itemInfo.Uuid);

        initialIndices = new ArrayList<>();
        // For a saved record, progress is pushed into the SvgView before loadSvg, so the callback
        // below and the drawing both see the placed indices.
        record = GreenDaoManager.getInstance().getRecord(itemInfo.Uuid);
        if (record == null) {
            record = new Record();
            record.setUuid(itemInfo.Uuid);
        } else {
            zoomView.getSvgView().setProgress(record.getAllIndex());
            initialIndices = record.getAllIndex();
        }
        zoomView.loadSvg(svgDocument, new ChipListCallback() {
            @Override
            public void onChipsUpdated(List<PaintedPath> paths) {
                List<IndexedPath> shapes = new ArrayList<>();
                // Counts every path, so a drawing of 12 shapes with 4 saved gives totalCount 12
                // and a tray of 8.
                totalCount = paths.size();
                ArrayList<Integer> indices = record.getAllIndex();
                for (int index = 0; index < paths.size(); index++) {
                    // Pieces already placed in a saved record stay out of the tray. IndexedPath
                    // keeps the original path index, so tray positions can shrink while still
                    // mapping back to the drawing.
                    if (indices.contains(index)) continue;
                    PaintedPath path = paths.get(index);
                    // The Paint is copied, so changing a chip's paint in the tray leaves the
                    // drawing's own paint untouched.
                    Paint paint = new Paint(path.getPaint());
                    shapes.add(new IndexedPath(index, new PaintedPath(path.getPath(), paint)));
                }
                setupAdapter(shapes);
            }
        });

        backView.setOnClickListener(this);
        resetView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        // Callbacks from the chip layout as a dragged chip moves through its life: taken from the
        // tray, filled into the drawing, dismissed, pressed, or removed.
        chipLayout.setOnTipsActiveListener(new TopChipLayout.TipsActiveListener() {
            @Override
            public void onTipStart(int pos) {
                // Drops the chip from the tray before the empty onChipReset hook runs.
                adapter.removeItem(pos);
                onChipReset();
            }

            @Override
            public void onTipEnd(int pos) {
                // The piece is now filled in the drawing and counts as progress.
                ArrayList<Integer> progress = zoomView.getSvgView().getProgress();
                // Here pos is added as a path index, the same kind of value stored in the record,
                // so the size of this list is what checkCompletion counts.
                progress.add(pos);
                zoomView.getSvgView().setProgress(progress);
                zoomView.getSvgView().invalidate();
                ClickUtil.vibrate(PolyEditorActivity.this, 30, 1);
            }

            @Override
            public void onTipDismissed(int pos) {
                // A placed chip has popped out: the tray shows again and the picture may be done.
                setControlsVisible(false);
                checkCompletion();
            }

            @Override
            public void onTipPressed(int pos) {
                onChipTipShown();
            }

            @Override
            public void onTipRemoved(int pos) {
                setControlsVisible(false);
            }

        });
        setControlsVisible(false);
        showFirstTipIfNeeded();
    }

    /**
     * The dialog is built once and reused on later calls. Being non-cancelable, it can only be
     * left through its own buttons. Showing it also switches the screen back from the tip area to
     * the tray.
     */
    private void showTipDialog() {

        if (tipDialog == null) {
            tipDialog = new PolyTipDialog(PolyEditorActivity.this, R.style.NoTitleDialogStyle);
            tipDialog.setListener(new PolyTipDialog.PolyTipListener() {
                @Override
                public void onFreeClicked() {
                    startActivity(new Intent(PolyEditorActivity.this, SubActivity.class));
                }

                @Override
                public void onWatchAdsClicked() {
                    // A loaded video plays. Otherwise one is requested and a reminder offering the
                    // subscription shows, which can't be dismissed by back or by tapping outside.
                    if (rewardedVideoAd.isLoaded()) {
                        rewardedVideoAd.hide();
                    } else {
                        rewardedVideoAd.load();
                        NoAdsDialog reminderDialog = new NoAdsDialog(PolyEditorActivity.this, R.style.NoTitleDialogStyle);
                        reminderDialog.setListener(new ViewClickListener() {
                            @Override
                            public void onViewClicked(View v) {
                                startActivity(new Intent(PolyEditorActivity.this, SubActivity.class));
                            }
                        });
                        reminderDialog.setCancelable(false);
                        reminderDialog.show();
                    }
                }
            });
            tipDialog.setCancelable(false);
        }
        tipDialog.show();
        setControlsVisible(false);
    }


    @Override
    public void onRewarded() {
        // Adds five tips to the shared counter, sets the label to 5, and reports the reward under
        // the item name, or an empty name when no item was loaded.
        AppHolder.getInstance().addTips(5);
        tipCountView.setText("5");
        reportRewardedVideo(itemInfo == null ? "" : itemInfo.Name);
    }

    /**
     * Runs on every chip list update, replacing the layout manager and adapter. Motion event
     * splitting is turned off so a second finger can't start a drag on another chip while one is
     * held.
     */
    private void setupAdapter(List<IndexedPath> paths) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setMotionEventSplittingEnabled(false);
        adapter = new PolyEditAdapter(this, paths);
        adapter.setOnChipTouchListener(itemTouchListener);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * The tip area and the tray are shown in turn, never together: true shows tips and hides the
     * tray. INVISIBLE keeps both views' space in the layout, so nothing shifts when they swap.
     */
    private void setControlsVisible(boolean flag) {
        tipLayout.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
        recyclerView.setVisibility(!flag ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            exitEditor();
        } else if (v == resetView) {
            // Reset only animates the zoom back to scale 1; placed pieces are kept.
            zoomView.animateToScale(1f);
        } else if (v == shareView) {
            // Rapid repeat taps are ignored so the share screen isn't opened twice.
            if (ClickUtil.isFastClick()) {
                return;
            }
            Intent intent = new Intent(this, ShareActivity.class);
            intent.putExtra("svgId", itemInfo.Uuid);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through exitEditor, so progress is saved before finishing.
        exitEditor();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new rewarded video controller is built on every resume, replacing any earlier one.
        rewardedVideoAd = AdManager.getInstance().loadRewardedVideo(this, this);
        // The player is created once and reused across resumes. It is paused in onPause and
        // released only in onDestroy. create gives null when the music can't be played.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(this, R.raw.music_bg);
            if (mediaPlayer != null) mediaPlayer.setLooping(true);
        }
        if (musicEnabled && mediaPlayer != null) {
            mediaPlayer.start();
        }
        // Read on every resume, so a subscription bought in SubActivity takes effect on return.
        unlimitedTips = AppHolder.getInstance().isSubscribed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Progress is stored on every pause as well as on exit and destroy. These calls write the
        // same Uuid through addOrUpdateRecord, so repeats rewrite one record.
        saveRecord();
        setControlsVisible(false);
        if (chipLayout != null) {
            // Uses the screen location captured at the last ACTION_DOWN, the same call a missed
            // drop makes, so a chip held when the app pauses is handled like one that missed.
            chipLayout.updateTipPosition(touchLocation, chipLayout.getChipPosition());
        }
        if (mediaPlayer != null)
            mediaPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        saveRecord();
        if (!completed) {
            // Reached when the user leaves before every piece is placed.
            AppHolder.getInstance().setEditAbandoned();
        }
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Empty hook run from onTipStart after the chip leaves the tray.
     */
    public void onChipReset() {
    }

    /**
     * Empty hook run from onTipPressed.
     */
    public void onChipTipShown() {
    }


    /**
     * Screen position of the chip at ACTION_DOWN, kept for onPause.
     */
    private int[] touchLocation = new int[2];
    /**
     * Drives a drag from the tray. DOWN hands the chip to chipLayout and shows the tip area. MOVE
     * updates its position. UP asks chipLayout whether it landed on its spot, on the tip area, or
     * elsewhere.
     */
    private PolyEditAdapter.OnChipTouchListener itemTouchListener = new PolyEditAdapter.OnChipTouchListener() {

        @SuppressLint("SetTextI18n")
        @Override
        public boolean onChipTouch(int pos, View itemView, MotionEvent event) {
            SvgView svgView = zoomView.getSvgView();
            // A negative position means no adapter item; returning false leaves the event
            // unconsumed.
            if (pos < 0) return false;
            if (svgView == null) return false;
            IndexedPath indexedShape = adapter.getItem(pos);
            // The adapter position only addresses the tray. The shape in the drawing is looked up
            // by the original index kept in IndexedPath; its bounds are its place in the drawing.
            Rect shapeRect = svgView.getPaths().get(indexedShape.index).getBounds();
            int[] location = new int[2];
            // Set on every event, not just DOWN, so chipLayout always tracks the chip being
            // handled.
            chipLayout.setChipPosition(indexedShape.index);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    itemView.getLocationOnScreen(touchLocation);
                    ClickUtil.vibrate(PolyEditorActivity.this, 30, 1);
                    // Turned on for DOWN and MOVE and back off for CANCEL and UP, so it is on only
                    // while a chip is held.
                    recyclerView.setShouldInterceptTouchEvent(true);
                    setControlsVisible(true);
                    if (unlimitedTips) {
                        tipCountView.setText(R.string.unlimited);
                    } else {
                        // Shows the remaining count of the shared tip counter at the moment the
                        // drag starts.
                        tipCountView.setText(String.valueOf(AppHolder.getInstance().getTipCount()));
                    }
                    chipLayout.setTipLayoutRect(tipLayout);
                    chipLayout.addChip(indexedShape.path, shapeRect, event, indexedShape.index);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    setControlsVisible(true);
                    recyclerView.setShouldInterceptTouchEvent(true);
                    chipLayout.updateChip(indexedShape.path, shapeRect, event, indexedShape.index);
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    recyclerView.setShouldInterceptTouchEvent(false);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    ViewCompat.setTranslationZ(bottomView, 0);
                    recyclerView.setShouldInterceptTouchEvent(false);
                    itemView.getLocationOnScreen(location);
                    // When checkIntersect returns true, the chip animates into its place and this
                    // handler does nothing more with it here. The place is offset by the drawing's
                    // position in the window, where the chip's position is measured.
                    int[] zoomLocation = new int[2];
                    zoomView.getLocationInWindow(zoomLocation);
                    // The drawing's translation is added to its window position. For example, a
                    // view at window (0, 200) panned by (30, -40) gives an offset of (30, 160).
                    if (!chipLayout.checkIntersect(zoomView.getTranslateX() + zoomLocation[0], zoomView.getTranslateY() + zoomLocation[1], shapeRect, indexedShape.index)) {
                        // The chip missed its spot. A hit on the tip area spends a tip; any other
                        // drop vibrates and sends the chip back.
                        if (chipLayout.getIntersectTip()) {
                            // Unlimited players never run out and only skip the decrement.
                            if (unlimitedTips || AppHolder.getInstance().getTipCount() > 0) {
                                // With exactly one tip left, useTip brings the count to 0, and the
                                // next tip drop opens the dialog instead.
                                if (!unlimitedTips) {
                                    AppHolder.getInstance().useTip();
                                }
                                chipLayout.refreshTip(indexedShape.index);
                            } else {
                                ClickUtil.vibrate(PolyEditorActivity.this, 30, VibrationEffect.DEFAULT_AMPLITUDE);
                                showTipDialog();
                                // The chip returns to where the tray item sits now, measured at
                                // UP, not where the drag began.
                                chipLayout.updateTipPosition(location, indexedShape.index);
                            }
                        } else {
                            ClickUtil.vibrate(PolyEditorActivity.this, 30, VibrationEffect.DEFAULT_AMPLITUDE);
                            chipLayout.updateTipPosition(location, indexedShape.index);
                        }
                    }
                    break;

                }
            }
            // Every action past the guards is consumed, so the tray keeps getting the rest of the
            // gesture.
            return true;
        }
    };

    public void exitEditor() {
        // Saves before finish, so progress is written even if later lifecycle calls are skipped.
        saveRecord();
        finish();
    }

    /**
     * Writes the SvgView's progress for this Uuid. The update time moves to now only when more
     * pieces are placed than at open. For example, opening with 3 and leaving with 5 stamps the
     * current time; leaving with 3 keeps the stored time, which a new record may not have.
     */
    public void saveRecord() {
        if (zoomView != null && zoomView.getSvgView() != null && record != null) {
            ArrayList<Integer> progress = zoomView.getSvgView().getProgress();
            Long updateTime = record.getUpdateTime();
            if (progress.size() > initialIndices.size()) {
                updateTime = System.currentTimeMillis();
            }
            record.setIndices(progress);
            GreenDaoManager.getInstance().addOrUpdateRecord(record.getUuid(), progress, updateTime);

        }
    }

    private boolean isFirstTime() {
        // Defaults to true until the intro dialog's close button stores false.
        return (boolean) Prefs.get(this, "edit_first_time", true);
    }

    /**
     * Shows the intro 200 ms after setup, not immediately. It is non-cancelable, so only the close
     * button dismisses it, and only that button clears the flag; leaving the screen otherwise
     * shows it again next time.
     */
    private void showFirstTipIfNeeded() {
        if (!isFirstTime()) return;
        zoomView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped if the activity finished within the 200 ms delay.
                if (!isFinishing()) {
                    View view = LayoutInflater.from(PolyEditorActivity.this).inflate(R.layout.dialog_poly_first_tip, null);
                    final Dialog dialog = new Dialog(PolyEditorActivity.this, R.style.NoTitleDialogStyle);
                    dialog.setCancelable(false);
                    dialog.setContentView(view);
                    view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Prefs.put(PolyEditorActivity.this, "edit_first_time", false);
                        }
                    });
                    dialog.show();
                }
            }
        }, 200);
    }

    /**
     * Runs after a chip is dismissed. For example, with totalCount 12 and 12 indices in progress,
     * the screen opens Share and finishes. completed is set first so onDestroy won't mark the edit
     * abandoned, and the rating prompt is flagged as pending.
     */
    private void checkCompletion() {
        ArrayList<Integer> progress = zoomView.getSvgView().getProgress();
        if (progress.size() == totalCount) {
            completed = true;
            AppHolder.getInstance().setRatePromptPending(true);
            Intent intent = new Intent(this, ShareActivity.class);
            intent.putExtra("svgId", itemInfo.Uuid);
            startActivity(intent);
            showToast(getString(R.string.good_job));
            finish();
        }
    }

}
