/*
 * Runs an interactive cut-out screen. It reads a bitmap from SharedCache and scales it with
 * BitmapUtils.scaleBitmap so it fits within maxSize on each side. It then gives both bitmaps to a
 * MattingView, where the user paints keep, discard and eraser strokes. The view reports back
 * through listener callbacks that enable the undo, redo and eraser buttons, relabel the action
 * button and swap it with a progress bar. A finished result is stored in EditAssistManager, and
 * the activity finishes with a result code for its startActivityForResult caller. First-run guide
 * popups are chained through two pending flags that onScrollEnd advances, and every view lookup
 * goes through findCachedView.
 */
package com.dalnevel.poster.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnevel.poster.R;
import com.dalnevel.poster.k.EditAssistManager;
import com.dalnevel.poster.l.LoadingUtils;
import com.dalnevel.poster.l.DensityUtils;
import com.dalnevel.poster.l.ToastUtils;
import com.dalnevel.poster.l.SharedCache;
import com.dalnevel.poster.l.BitmapUtils;
import com.dalnevel.poster.l.PrefUtils;
import com.dalnevel.poster.ui.MattingView;
import com.dalnevel.poster.ui.popupWindow.EditThicknessWindow;
import com.dalnevel.poster.ui.popupWindow.ScribblePopupWindow;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class MattingActivity extends BaseFragmentActivity implements View.OnClickListener, MattingView.OnRevokeStateChangeListener, MattingView.OnRecoverStateChangeListener, MattingView.OnMattingListener, MattingView.OnScrollEndListener, EditThicknessWindow.ThicknessChangeListener {
    /**
     * Single shared entry point used by start(); Launcher holds no state, so one instance serves
     * every caller.
     */
    public static final Launcher launcher = new Launcher(null);
    /**
     * Pixel bound passed as both the width and the height limit to BitmapUtils.scaleBitmap, so
     * resultBitmap fits within 2048 by 2048.
     */
    private final int maxSize = 2048;

    /**
     * Bitmap read from SharedCache and passed to MattingView.setSrcBitmap; resultBitmap is the
     * scaled image passed to setImage.
     */
    private Bitmap srcBitmap;
    private Bitmap resultBitmap;
    /**
     * Brush width in pixels, starting at 5dp; onThicknessChanged updates it, and
     * showThicknessWindow feeds it back through setThickness, so the window reopens at the last
     * chosen width.
     */
    private int markLineThickness = DensityUtils.dpToPx(5.0f);
    private EditThicknessWindow thicknessWindow;
    /**
     * Created lazily by findCachedView and never cleared; keys are view ids.
     */
    private HashMap<Integer, View> viewCache;

    /**
     * Static forwarders to private members; the posted Runnables and the dismiss listener below
     * call them.
     */
    public static final /* synthetic */ Bitmap access$getSrcBitmap$p(MattingActivity activity) {
        return activity.srcBitmap;
    }

    public static final /* synthetic */ int access$getMaxSize$p(MattingActivity activity) {
        return activity.maxSize;
    }

    public static final /* synthetic */ void access$onBitmapReady(MattingActivity activity) {
        activity.onBitmapReady();
    }

    public static final /* synthetic */ void access$setSrcBitmap$p(MattingActivity activity, Bitmap bitmap) {
        activity.srcBitmap = bitmap;
    }

    public static final /* synthetic */ void access$selectScribbleType(MattingActivity activity, int type) {
        activity.selectScribbleType(type);
    }

    public static final /* synthetic */ void access$setResultBitmap$p(MattingActivity activity, Bitmap bitmap) {
        activity.resultBitmap = bitmap;
    }

    public static final /* synthetic */ void access$showMattingGuide(MattingActivity activity) {
        activity.showMattingGuide();
    }

    public static final /* synthetic */ void access$showThicknessWindow(MattingActivity activity) {
        activity.showThicknessWindow();
    }

    // 引导流程：保留引导之后滑动结束显示舍弃引导，再之后显示橡皮擦引导
    private boolean keepGuidePending;
    /**
     * Set only when the keep step of the guide fires in onScrollEnd, and consumed on a later
     * onScrollEnd call.
     */
    private boolean discardGuidePending;
    /**
     * Holds the most recent guide popup; every showScribbleGuide call replaces it with a new
     * window.
     */
    private ScribblePopupWindow scribblePopupWindow;

    @Override
    public void onKeepCountChanged(int num) {
        // The count is appended in parentheses, e.g. num 3 gives the label text followed by (3);
        // onNextStateChanged and onProcessingStart later overwrite this text.
        TextView tvMatting = (TextView) findCachedView(R.id.tvMatting);
        tvMatting.setText("抠图(" + num + ')');
    }

    @Override
    public void onScrollEnd() {
        // The discard check runs before the keep check, so when the keep step sets
        // discardGuidePending, the eraser guide waits for the next scroll end instead of firing in
        // the same call.
        if (this.discardGuidePending) {
            showScribbleGuide(3);
            this.discardGuidePending = false;
            // All three tool buttons are deselected while a guide is shown; the dismiss listener
            // set in showScribbleGuide then selects the tool that guide describes.
            TextView discard = (TextView) findCachedView(R.id.txt_matting_discard);
            discard.setSelected(false);
            TextView keep = (TextView) findCachedView(R.id.txt_matting_keep);
            keep.setSelected(false);
            TextView eraser = (TextView) findCachedView(R.id.txt_matting_eraser);
            eraser.setSelected(false);
        }
        if (this.keepGuidePending) {
            showScribbleGuide(2);
            this.keepGuidePending = false;
            this.discardGuidePending = true;
            TextView keep2 = (TextView) findCachedView(R.id.txt_matting_keep);
            keep2.setSelected(false);
            TextView discard2 = (TextView) findCachedView(R.id.txt_matting_discard);
            discard2.setSelected(false);
            TextView eraser2 = (TextView) findCachedView(R.id.txt_matting_eraser);
            eraser2.setSelected(false);
        }
    }

    @Override
    public void onMattingFinished(Bitmap bitmap) {
        TextView tvMatting = (TextView) findCachedView(R.id.tvMatting);
        // Visibility 0 is VISIBLE and 8 is GONE: the action text returns and the spinner hides
        // before the screen closes.
        tvMatting.setVisibility(0);
        ProgressBar progressbar = (ProgressBar) findCachedView(R.id.progressbar);
        progressbar.setVisibility(8);
        // No Intent data is attached. The caller reads a non-null result from EditAssistManager
        // after RESULT_OK (-1); a null bitmap gives RESULT_CANCELED (0).
        if (bitmap != null) {
            EditAssistManager g2 = EditAssistManager.getInstance();
            g2.setMattingResult(bitmap);
            setResult(-1);
        } else {
            setResult(0);
        }
        finish();
    }

    @Override
    public void onMattingStarted() {
        TextView tvMatting = (TextView) findCachedView(R.id.tvMatting);
        tvMatting.setVisibility(8);
        ProgressBar progressbar = (ProgressBar) findCachedView(R.id.progressbar);
        progressbar.setVisibility(0);
    }

    @Override
    public void onBackPressed() {
        LoadingUtils.dismiss();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // This check has no else, so the chain below still runs after finish(); the back view
        // matches none of its branches.
        if (Intrinsics.areEqual(v, (ImageView) findCachedView(R.id.ivBack))) {
            finish();
        }
        if (Intrinsics.areEqual((TextView) findCachedView(R.id.tvMatting), v)) {
            onMattingClick();
        } else if (Intrinsics.areEqual(v, (TextView) findCachedView(R.id.txt_matting_keep))) {
            selectScribbleType(MattingView.SCRIBBLE_KEEP);
        } else if (Intrinsics.areEqual(v, (TextView) findCachedView(R.id.txt_matting_discard))) {
            selectScribbleType(MattingView.SCRIBBLE_DISCARD);
        } else if (Intrinsics.areEqual(v, (TextView) findCachedView(R.id.txt_matting_eraser))) {
            selectScribbleType(MattingView.SCRIBBLE_ERASER);
        } else if (Intrinsics.areEqual(v, (TextView) findCachedView(R.id.txt_matting_undo))) {
            // Undo and redo only delegate; MattingView answers through onUndoStateChanged and
            // onRedoStateChanged, which update these buttons.
            MattingView ctrl_common_matting = (MattingView) findCachedView(R.id.ctrl_common_matting);
            ctrl_common_matting.undo();
        } else if (Intrinsics.areEqual(v, (TextView) findCachedView(R.id.txt_matting_redo))) {
            MattingView ctrl_common_matting2 = (MattingView) findCachedView(R.id.ctrl_common_matting);
            ctrl_common_matting2.redo();
        }
    }

    @Override
    public void onNextStateChanged(boolean enable) {
        ((TextView) findCachedView(R.id.tvMatting)).setText("下一步");
        setMattingEnabled(enable);
    }

    @Override
    public void onProcessingStart() {
        // Disables and hides the action text and shows the spinner; onProcessingEnd reverses each
        // of these steps.
        setMattingEnabled(false);
        TextView tvMatting = (TextView) findCachedView(R.id.tvMatting);
        tvMatting.setText("下一步");
        TextView tvMatting2 = (TextView) findCachedView(R.id.tvMatting);
        tvMatting2.setVisibility(8);
        ProgressBar progressbar = (ProgressBar) findCachedView(R.id.progressbar);
        progressbar.setVisibility(0);
    }

    @Override
    public void onProcessingEnd() {
        setMattingEnabled(true);
        TextView tvMatting = (TextView) findCachedView(R.id.tvMatting);
        tvMatting.setVisibility(0);
        ProgressBar progressbar = (ProgressBar) findCachedView(R.id.progressbar);
        progressbar.setVisibility(8);
    }

    @Override
    public void onRedoStateChanged(boolean enable) {
        TextView txt_matting_redo = (TextView) findCachedView(R.id.txt_matting_redo);
        // The selected state mirrors the enabled state, so the button looks active exactly when
        // redo is possible.
        txt_matting_redo.setEnabled(enable);
        TextView txt_matting_redo2 = (TextView) findCachedView(R.id.txt_matting_redo);
        txt_matting_redo2.setSelected(enable);
    }

    @Override
    public void onThicknessChanged(int thickness) {
        this.markLineThickness = thickness;
        MattingView ctrl_common_matting = (MattingView) findCachedView(R.id.ctrl_common_matting);
        // markLineThickness is updated even when the view is missing, so the next
        // showThicknessWindow call still restores the chosen width.
        if (ctrl_common_matting != null) {
            ((MattingView) findCachedView(R.id.ctrl_common_matting)).setMarkLineThickness(thickness);
        }
    }

    @Override
    public void onUndoStateChanged(boolean enable) {
        TextView txt_matting_undo = (TextView) findCachedView(R.id.txt_matting_undo);
        txt_matting_undo.setEnabled(enable);
        TextView txt_matting_undo2 = (TextView) findCachedView(R.id.txt_matting_undo);
        txt_matting_undo2.setSelected(enable);
        // When undo becomes unavailable, an active eraser falls back to keep. The eraser button's
        // enabled state then follows the undo state in every call.
        if (!enable) {
            TextView txt_matting_eraser = (TextView) findCachedView(R.id.txt_matting_eraser);
            if (txt_matting_eraser.isSelected()) {
                selectScribbleType(MattingView.SCRIBBLE_KEEP);
            }
        }
        TextView txt_matting_eraser2 = (TextView) findCachedView(R.id.txt_matting_eraser);
        txt_matting_eraser2.setEnabled(enable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427370);
        // Keep is selected before the bitmap loads, which makes it the default tool.
        selectScribbleType(MattingView.SCRIBBLE_KEEP);
        MattingView ctrl_common_matting = (MattingView) findCachedView(R.id.ctrl_common_matting);
        ctrl_common_matting.setOnScrollEndListener(this);
        ((TextView) findCachedView(R.id.txt_matting_keep)).setOnClickListener(this);
        ((TextView) findCachedView(R.id.txt_matting_discard)).setOnClickListener(this);
        ((TextView) findCachedView(R.id.txt_matting_eraser)).setOnClickListener(this);
        ((TextView) findCachedView(R.id.txt_matting_undo)).setOnClickListener(this);
        ((TextView) findCachedView(R.id.txt_matting_redo)).setOnClickListener(this);
        ((TextView) findCachedView(R.id.tvMatting)).setOnClickListener(this);
        ((ImageView) findCachedView(R.id.ivBack)).setOnClickListener(this);
        // Eraser, undo and redo start disabled; MattingView's state callbacks enable them later.
        TextView txt_matting_eraser = (TextView) findCachedView(R.id.txt_matting_eraser);
        txt_matting_eraser.setEnabled(false);
        TextView txt_matting_undo = (TextView) findCachedView(R.id.txt_matting_undo);
        txt_matting_undo.setEnabled(false);
        TextView txt_matting_redo = (TextView) findCachedView(R.id.txt_matting_redo);
        txt_matting_redo.setEnabled(false);
        ctrl_common_matting.setOnMattingListener(this);
        ctrl_common_matting.setOnRevokeStateChangeListener(this);
        ctrl_common_matting.setOnRecoverStateChangeListener(this);
        // Posted to the view's message queue, so the bitmap is loaded on the UI thread after
        // onCreate returns.
        ctrl_common_matting.post(new Runnable() {
            @Override
            public final void run() {
                MattingActivity.this.srcBitmap = SharedCache.getInstance().getBitmap("KEY_MATTING_BITMAP");
                // With no cached bitmap the screen shows a toast and closes, and nothing is set on
                // the view.
                if (MattingActivity.this.srcBitmap == null) {
                    ToastUtils.show("无法取得抠图Bitmap对象");
                    MattingActivity.this.finish();
                    return;
                }
                // Removing the key makes the cached bitmap single-use; opening this screen again
                // needs a new entry under the same key.
                SharedCache.getInstance().remove("KEY_MATTING_BITMAP");
                // Order matters: resultBitmap must be set before onBitmapReady, whose applyMode(0)
                // hands both bitmaps to the view. The guide comes last, after the view has its
                // image.
                MattingActivity.access$setResultBitmap$p(MattingActivity.this, BitmapUtils.scaleBitmap(MattingActivity.access$getSrcBitmap$p(MattingActivity.this), MattingActivity.access$getMaxSize$p(MattingActivity.this), MattingActivity.access$getMaxSize$p(MattingActivity.this)));
                MattingActivity.access$onBitmapReady(MattingActivity.this);
                MattingActivity.access$showMattingGuide(MattingActivity.this);
            }
        });
    }

    /**
     * Goes through Launcher; the caller receives the outcome in onActivityResult under
     * requestCode.
     */
    public static final void start(Activity activity, int requestCode) {
        launcher.start(activity, requestCode);
    }

    @Override
    protected boolean isStatusBarTintEnabled() {
        return true;
    }

    @Override
    protected void onDestroy() {
        if (this.thicknessWindow != null && this.thicknessWindow.isShowing()) {
            this.thicknessWindow.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Only toggles the enabled state; visibility of the text and spinner is handled by the
     * callers.
     */
    private final void setMattingEnabled(boolean enable) {
        TextView tvMatting = (TextView) findCachedView(R.id.tvMatting);
        tvMatting.setEnabled(enable);
    }

    private final void onMattingClick() {
        MattingView ctrl_common_matting = (MattingView) findCachedView(R.id.ctrl_common_matting);
        // If the view cannot start yet, the state array decides which guide to show: a zero at
        // index 0 shows guide 1 (keep), otherwise a zero at index 1 shows guide 2 (discard). E.g.
        // {0,4} gives guide 1, {2,0} gives guide 2, and {2,4} shows nothing.
        if (ctrl_common_matting.canStartMatting()) {
            ((MattingView) findCachedView(R.id.ctrl_common_matting)).startMatting();
            return;
        }
        MattingView ctrl_common_matting2 = (MattingView) findCachedView(R.id.ctrl_common_matting);
        int[] drawKeepAndDiscardState = ctrl_common_matting2.getDrawKeepAndDiscardState();
        if (drawKeepAndDiscardState[0] == 0) {
            showScribbleGuide(1);
        } else if (drawKeepAndDiscardState[1] == 0) {
            showScribbleGuide(2);
        }
    }

    private final void onBitmapReady() {
        // Mode 0 makes linearMenu visible. The thickness window is posted afterwards because
        // showThicknessWindow shows nothing unless linearMenu is VISIBLE.
        applyMode(0);
        View linearMenu = findCachedView(R.id.linearMenu);
        linearMenu.post(new Runnable() {
            @Override
            public final void run() {
                MattingActivity.access$showThicknessWindow(MattingActivity.this);
            }
        });
    }

    private final void applyMode(int mode) {
        MattingView ctrl_common_matting = (MattingView) findCachedView(R.id.ctrl_common_matting);
        // When the view lookup returns null, nothing is applied. Mode 0 shows the menu, viewSeat
        // and shadow; mode 1 sets them GONE; any other mode only reaches setMode.
        if (ctrl_common_matting != null) {
            ((MattingView) findCachedView(R.id.ctrl_common_matting)).setSrcBitmap(srcBitmap);
            ((MattingView) findCachedView(R.id.ctrl_common_matting)).setImage(resultBitmap);
            MattingView ctrl_common_matting2 = (MattingView) findCachedView(R.id.ctrl_common_matting);
            ctrl_common_matting2.setMode(mode);
            if (mode == 0) {
                View linearMenu = findCachedView(R.id.linearMenu);
                linearMenu.setVisibility(0);
                View viewSeat = findCachedView(R.id.viewSeat);
                viewSeat.setVisibility(0);
                View shadow = findCachedView(R.id.shadow);
                shadow.setVisibility(0);
            } else if (mode == 1) {
                View linearMenu2 = findCachedView(R.id.linearMenu);
                linearMenu2.setVisibility(8);
                View viewSeat2 = findCachedView(R.id.viewSeat);
                viewSeat2.setVisibility(8);
                View shadow2 = findCachedView(R.id.shadow);
                shadow2.setVisibility(8);
            }
        }
    }

    private final void selectScribbleType(int type) {
        TextView txt_matting_keep = (TextView) findCachedView(R.id.txt_matting_keep);
        // For one of the three constants, exactly one button ends up selected and the view
        // switches to the same scribble type.
        txt_matting_keep.setSelected(MattingView.SCRIBBLE_KEEP == type);
        TextView txt_matting_discard = (TextView) findCachedView(R.id.txt_matting_discard);
        txt_matting_discard.setSelected(MattingView.SCRIBBLE_DISCARD == type);
        TextView txt_matting_eraser = (TextView) findCachedView(R.id.txt_matting_eraser);
        txt_matting_eraser.setSelected(MattingView.SCRIBBLE_ERASER == type);
        MattingView ctrl_common_matting = (MattingView) findCachedView(R.id.ctrl_common_matting);
        ctrl_common_matting.setScribbleType(type);
    }

    private final void showMattingGuide() {
        MattingView mattingView = (MattingView) findCachedView(R.id.ctrl_common_matting);
        // The preference defaults to true and is written false right after the first guide, so the
        // chain runs once per install. keepGuidePending starts the onScrollEnd sequence.
        if (mattingView != null && PrefUtils.getBoolean("PREF_SHOW_MATTING_GUIDE", true)) {
            this.keepGuidePending = true;
            showScribbleGuide(1);
            PrefUtils.putBoolean("PREF_SHOW_MATTING_GUIDE", false);
        }
    }

    /**
     * 显示编辑引导
     *
     * @param mode 引导类型 1 - 保留 2 - 舍弃 3 - 橡皮擦
     */
    private final void showScribbleGuide(int mode) {
        // A new popup is built on every call; the previous reference is overwritten without being
        // dismissed here.
        ScribblePopupWindow scribblePopupWindow = new ScribblePopupWindow(this);
        this.scribblePopupWindow = scribblePopupWindow;
        scribblePopupWindow.showGuide((MattingView) findCachedView(R.id.ctrl_common_matting), mode);
        PopupWindow popupWindow = this.scribblePopupWindow;
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public final void onDismiss() {
                // Dismissal selects the tool that matches the guide, so after the user closes a
                // guide the tool it described is active.
                if (mode == 1) {
                    MattingActivity.access$selectScribbleType(MattingActivity.this, MattingView.SCRIBBLE_KEEP);
                }
                if (mode == 2) {
                    MattingActivity.access$selectScribbleType(MattingActivity.this, MattingView.SCRIBBLE_DISCARD);
                }
                if (mode == 3) {
                    MattingActivity.access$selectScribbleType(MattingActivity.this, MattingView.SCRIBBLE_ERASER);
                }
            }
        });
    }

    private final void showThicknessWindow() {
        // The window is created once and reused, but its 3dp to 22dp limits, listener and current
        // width are reapplied on every call.
        if (this.thicknessWindow == null) {
            this.thicknessWindow = new EditThicknessWindow(this, this);
        }
        EditThicknessWindow editThicknessWindow = this.thicknessWindow;
        editThicknessWindow.setMinThickness(DensityUtils.dpToPx(3.0f));
        EditThicknessWindow editThicknessWindow2 = this.thicknessWindow;
        editThicknessWindow2.setMaxThickness(DensityUtils.dpToPx(22.0f));
        EditThicknessWindow editThicknessWindow3 = this.thicknessWindow;
        editThicknessWindow3.setOnEditThicknessListener(this);
        EditThicknessWindow editThicknessWindow4 = this.thicknessWindow;
        editThicknessWindow4.setThickness(this.markLineThickness);
        int linearMenu = R.id.linearMenu;
        if (findCachedView(linearMenu) != null) {
            View linearMenu2 = findCachedView(linearMenu);
            if (linearMenu2.getVisibility() == 0) {
                PopupWindow popupWindow = this.thicknessWindow;
                // Anchored under linearMenu with zero offsets and gravity 48 (Gravity.TOP);
                // skipped when the menu is missing or not VISIBLE.
                popupWindow.showAsDropDown(findCachedView(linearMenu), 0, 0, 48);
            }
        }
    }

    /**
     * A null lookup is stored, but because get also returns null for it, the next call searches
     * with findViewById again.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * The private constructor plus the marker overload leave launcher as the only instance built
     * in this file.
     */
    public static final class Launcher {
        private Launcher() {
        }

        public final void start(Activity activity, int requestCode) {
            // The Intent carries no extras; the bitmap reaches the new screen through the
            // SharedCache key instead.
            activity.startActivityForResult(new Intent(activity, MattingActivity.class), requestCode);
        }

        public Launcher(DefaultConstructorMarker marker) {
            this();
        }
    }
}
