package com.poly.book;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caverock.androidsvg.f;
import com.caverock.androidsvg.h;
import com.poly.book.adapter.PolyEditAdapter;
import com.poly.book.app.BaseActivity;
import com.poly.book.app.GameState;
import com.poly.book.bean.ItemInfo;
import com.poly.book.control.ControlHelper;
import com.poly.book.greendao.GreenDaoManager;
import com.poly.book.greendao.model.Record;
import com.poly.book.shape.IndexedShape;
import com.poly.book.shape.PolyShape;
import com.poly.book.utils.Analytics;
import com.poly.book.utils.DeviceUtils;
import com.poly.book.utils.Prefs;
import com.poly.book.view.OnReminderClickListener;
import com.poly.book.view.PolyRecyclerView;
import com.poly.book.view.SvgView;
import com.poly.book.view.TopChipLayout;
import com.poly.book.view.ZoomSvgView;
import com.poly.book.view.dialog.PromptDialog;
import com.poly.book.view.dialog.ReminderDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class PolyEditorActivity extends BaseActivity implements View.OnClickListener, ControlHelper.ControlListener {

    private h svgDocument;
    private PolyRecyclerView recyclerView;
    private PolyEditAdapter adapter;
    private ZoomSvgView zoomView;
    private TopChipLayout chipLayout;
    private ItemInfo itemInfo;
    private MediaPlayer mediaPlayer;
    private View bottomView, backView, resetView, shareView;
    private PromptDialog tipDialog;
    private ControlHelper controlHelper;
    private int totalCount;
    private boolean saved = false;
    private FrameLayout tipLayout;
    private TextView tipCountView;
    private boolean unlimitedTips = false;
    private Record record;
    private boolean musicEnabled;
    private ArrayList<Integer> initialIndices;

    /**
     * The item is passed under "file", which initViews reads back with getParcelableExtra.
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

        itemInfo = getIntent().getParcelableExtra("file");
        if (itemInfo != null) {
            File svgFile = GameState.getInstance().getSvgFile(itemInfo.Uuid);
            try {
                svgDocument = h.a(new FileInputStream(svgFile));
                svgDocument.a(f.a);
            } catch (Exception e) {
                e.printStackTrace();
                finish();
                showToast(getString(R.string.resource_error));
            }
        } else {
            finish();
            showToast(getString(R.string.resource_error));
        }
        // Music plays unless the user has turned it off.
        musicEnabled = (boolean) Prefs.get(this, "music_switch", true);
        String svgName = itemInfo.Name;
        Analytics.startSession(GameState.getInstance().getNameKey(itemInfo.Name) + "_" + svgName, itemInfo.Uuid);

        initialIndices = new ArrayList<>();
        record = GreenDaoManager.getInstance().getRecord(itemInfo.Uuid);
        if (record == null) {
            record = new Record();
            record.setUuid(itemInfo.Uuid);
        } else {
            zoomView.getSvgView().setProgress(record.getAllIndex());
            // This is the baseline saveRecord compares against, so it must hold the stored indices
            // and not an empty list when a record exists.
            initialIndices = record.getAllIndex();
        }
        zoomView.loadSvg(svgDocument, new SvgView.PathsListener() {
            @Override
            public void onPathsLoaded(List<PolyShape> paths) {
                List<IndexedShape> shapes = new ArrayList<>();
                totalCount = paths.size();
                ArrayList<Integer> indices = record.getAllIndex();
                for (int index = 0; index < paths.size(); index++) {
                    // Pieces already placed in a saved record stay out of the tray. IndexedShape
                    // keeps the original path index, so tray positions can shrink while still
                    // mapping back to the drawing.
                    if (indices.contains(index)) continue;
                    PolyShape path = paths.get(index);
                    // The tray shape gets its own Paint copy, so changes made to it in the tray
                    // leave the drawing's paint untouched.
                    Paint paint = new Paint(path.paint);
                    shapes.add(new IndexedShape(index, new PolyShape(path.path, paint)));
                }
                setupAdapter(shapes);
            }
        });

        zoomView.setOnTouchChangedListener(new ZoomSvgView.OnTransformChangedListener() {
            @Override
            public void onTransformChanged(ZoomSvgView zoomSvgView) {
                float x = zoomSvgView.getTranslateX();
                float y = zoomSvgView.getTranslateY();
                chipLayout.updateTranslation(x, y);
            }
        });

        backView.setOnClickListener(this);
        resetView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        chipLayout.setOnTipsActiveListener(new TopChipLayout.ChipActionListener() {
            @Override
            public void onShowTip() {
                showTipDialog();
            }

            @Override
            public void onChipApplied(int pos) {
                // An applied chip leaves the tray for good.
                adapter.removeShape(pos);
                onChipReset();
            }

            @Override
            public void onChipHint(int pos) {
                zoomView.getSvgView().markPathDone(pos);
                DeviceUtils.vibrate(PolyEditorActivity.this, 30, 1);
            }

            @Override
            public void onChipFinished(int pos) {
                // Both finish and cancel hide the tip area and count as saved progress, so
                // onDestroy keeps the cache.
                setControlsVisible(false);
                markSaved();
                checkCompletion();
            }

            @Override
            public void onChipDismissed(int pos) {
                onChipTipShown();
            }

            @Override
            public void onChipCancelled(int pos) {
                setControlsVisible(false);
                markSaved();
            }

        });
        setControlsVisible(false);
        showFirstTipIfNeeded();
    }

    private void showTipDialog() {

        if (tipDialog == null) {
            tipDialog = new PromptDialog(PolyEditorActivity.this, R.style.NoTitleDialogStyle);
            tipDialog.setPromptListener(new PromptDialog.PromptListener() {
                @Override
                public void onPromptConfirm() {
                    startActivity(new Intent(PolyEditorActivity.this, SubActivity.class));
                }

                @Override
                public void onPromptCancel() {
                    // Cancelling resumes the helper if it is running. Otherwise it pauses it and
                    // shows a reminder that can't be dismissed by back or by tapping outside.
                    if (controlHelper.isRunning()) {
                        controlHelper.resume();
                    } else {
                        controlHelper.pause();
                        ReminderDialog reminderDialog = new ReminderDialog(PolyEditorActivity.this, R.style.NoTitleDialogStyle);
                        reminderDialog.setOnReminderClickListener(new OnReminderClickListener() {
                            @Override
                            public void onReminderClick(View v) {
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
    public void onRewardGranted() {
        // A reward sets the count to 5 rather than adding to it.
        GameState.getInstance().setTipCount(5);
        tipCountView.setText("5");
        showReward(itemInfo == null ? "" : itemInfo.Name);
    }

    private void setupAdapter(List<IndexedShape> paths) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Only one child gets touch events at a time, so two tray items can never be dragged at
        // once.
        recyclerView.setMotionEventSplittingEnabled(false);
        adapter = new PolyEditAdapter(this, paths);
        adapter.setItemTouchListener(itemTouchListener);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void setControlsVisible(boolean flag) {
        // The tip area and the tray are always shown one at a time, never both.
        tipLayout.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
        recyclerView.setVisibility(!flag ? View.VISIBLE : View.INVISIBLE);
    }

    private void markSaved() {
        saved = true;
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            exitEditor();
        } else if (v == resetView) {
            zoomView.animateToScale(1f);
        } else if (v == shareView) {
            // Repeated quick taps start the share screen only once.
            if (DeviceUtils.isFastClick()) {
                return;
            }
            Intent intent = new Intent(this, ShareActivity.class);
            intent.putExtra("svgId", itemInfo.Uuid);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        exitEditor();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new ControlHelper is built on every resume, replacing any earlier one.
        controlHelper = new ControlHelper(this, this);
        // The player is created once and reused across resumes. It is paused in onPause and
        // released only in onDestroy.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(this, R.raw.music_bg);
            mediaPlayer.setLooping(true);
        }
        if (musicEnabled) {
            mediaPlayer.start();
        }
        unlimitedTips = GameState.getInstance().isUnlimited();
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveRecord();
        setControlsVisible(false);
        if (chipLayout != null) {
            // A chip still being dragged when the activity pauses goes back to its drag start.
            chipLayout.returnChip(touchLocation);
        }
        if (mediaPlayer != null)
            mediaPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cache is dropped only if no chip ever finished or was cancelled during this visit.
        if (!saved) {
            GameState.getInstance().discardCache();
        }
        saveRecord();
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void onChipReset() {
    }

    public void onChipTipShown() {
    }


    /**
     * This is filled on ACTION_DOWN with the screen position of the touched tray item. onPause
     * uses it to send a chip still being dragged back to where the drag began.
     */
    private int[] touchLocation = new int[2];
    private PolyEditAdapter.ItemTouchListener itemTouchListener = new PolyEditAdapter.ItemTouchListener() {

        @SuppressLint("SetTextI18n")
        @Override
        public boolean onItemTouch(int pos, View itemView, MotionEvent event) {
            SvgView svgView = zoomView.getSvgView();
            // A negative position is not consumed, so the event goes on to normal handling.
            if (pos < 0) return false;
            if (svgView == null) return false;
            IndexedShape indexedShape = adapter.getShape(pos);
            // The adapter position only addresses the tray. The shape in the drawing is looked up
            // by the original index kept in IndexedShape.
            PolyShape polyShape = svgView.getShape(indexedShape.index);
            int[] location = new int[2];
            chipLayout.setChipPosition(indexedShape.index);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    itemView.getLocationOnScreen(touchLocation);
                    DeviceUtils.vibrate(PolyEditorActivity.this, 30, 1);
                    // While a chip is dragged the tray must not scroll. Interception is switched
                    // off again on UP and CANCEL.
                    recyclerView.setShouldInterceptTouchEvent(true);
                    setControlsVisible(true);
                    if (unlimitedTips) {
                        tipCountView.setText(R.string.unlimited);
                    } else {
                        tipCountView.setText(String.valueOf(GameState.getInstance().getTipCount()));
                    }
                    chipLayout.setTipLayoutRect(tipLayout);
                    chipLayout.startDrag(new PolyShape(indexedShape.shape.path, indexedShape.shape.paint), polyShape.scale, event);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    setControlsVisible(true);
                    recyclerView.setShouldInterceptTouchEvent(true);
                    chipLayout.moveDrag(new PolyShape(indexedShape.shape.path, indexedShape.shape.paint), polyShape.scale, event);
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
                    // When isOverTip returns true, this handler does nothing more with the chip
                    // here.
                    if (!chipLayout.isOverTip(zoomView.getTranslateX(), zoomView.getTranslateY(), polyShape.scale)) {
                        if (chipLayout.getIntersectTip()) {
                            // The tip count is checked even in unlimited mode, so an unlimited
                            // player with a count of 0 still goes to the else branch. Unlimited
                            // only skips the decrement.
                            if (GameState.getInstance().getTipCount() > 0) {
                                if (!unlimitedTips) {
                                    GameState.getInstance().consumeTip();
                                }
                                chipLayout.resetChip();
                            } else {
                                if (GameState.getInstance().getTipSettings().isEnabled()) {
                                    chipLayout.showTipHint(unlimitedTips);
                                } else {
                                    DeviceUtils.vibrate(PolyEditorActivity.this, 30, -1);
                                    showTipDialog();
                                    // Uses this item's position on screen as measured at UP, not
                                    // the one stored at DOWN.
                                    chipLayout.returnChip(location);
                                }
                            }
                        } else {
                            DeviceUtils.vibrate(PolyEditorActivity.this, 30, -1);
                            chipLayout.returnChip(location);
                        }
                    }
                    break;

                }
            }
            return true;
        }
    };

    public void exitEditor() {
        // The record is also saved in onPause and onDestroy, so it is written more than once on
        // exit.
        saveRecord();
        finish();
    }

    public void saveRecord() {
        if (zoomView != null && zoomView.getSvgView() != null) {
            ArrayList<Integer> progress = zoomView.getSvgView().getProgress();
            Long updateTime = record.getUpdateTime();
            // The timestamp only moves when more pieces are done than when the editor opened. For
            // example, opening with 3 done and saving with 5 sets a new time, while saving with 3
            // keeps the stored one.
            if (progress.size() > initialIndices.size()) {
                updateTime = System.currentTimeMillis();
            }
            record.setIndices(progress);
            GreenDaoManager.getInstance().addOrUpdateRecord(record.getUuid(), progress, updateTime);

        }
    }

    private boolean isFirstTime() {
        return (boolean) Prefs.get(this, "edit_first_time", true);
    }

    private void showFirstTipIfNeeded() {
        if (!isFirstTime()) return;
        zoomView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped if the activity finished within the 200 ms delay, for example after a
                // resource error.
                if (!isFinishing()) {
                    View view = LayoutInflater.from(PolyEditorActivity.this).inflate(R.layout.dialog_poly_first_tip, null);
                    final Dialog dialog = new Dialog(PolyEditorActivity.this, R.style.NoTitleDialogStyle);
                    dialog.setCancelable(false);
                    dialog.setContentView(view);
                    view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The flag is cleared only when the close button is pressed, and the
                            // dialog can't be cancelled otherwise. The tip keeps showing on later
                            // visits until it is closed.
                            Prefs.put(PolyEditorActivity.this, "edit_first_time", false);
                            GameState.getInstance().setFirstTipSeen(true);
                            Analytics.endSession();
                        }
                    });
                    dialog.show();
                }
            }
        }, 200);
    }

    private void checkCompletion() {
        ArrayList<Integer> progress = zoomView.getSvgView().getProgress();
        // totalCount is set only once the paths are loaded, and it counts every path, including
        // those done before this visit.
        if (progress.size() == totalCount) {
            Intent intent = new Intent(this, ShareActivity.class);
            intent.putExtra("svgId", itemInfo.Uuid);
            startActivity(intent);
            showToast(getString(R.string.good_job));
            finish();
            Analytics.endSession(GameState.getInstance().getNameKey(itemInfo.Name) + "_" + itemInfo.Name);
        }
    }

}
