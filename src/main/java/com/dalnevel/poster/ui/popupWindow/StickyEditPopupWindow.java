/*
 * Shows a bottom editing panel for a sticker element on the poster canvas, with up to three colour
 * swatches, an opacity slider and a replace-photo button. A caller opens it through showSticky,
 * which closes any panel held in the static instance, builds a new one and shows it against the
 * title bar. show stores the stage, element, scroll adapter and title bar that later clicks rely
 * on. Tapping a swatch records its index in selectedIndex and opens a colour dialog; when the
 * dialog closes, the panel rereads the element's colours and repaints the swatches. The opacity
 * toggle grows the panel and disables the title bar buttons until the panel is hidden or
 * dismissed, and each slider drag writes opacity to the element live and then adds one modify
 * record.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnevel.poster.R;
import com.dalnevel.poster.adapter.ColorListAdapter;
import com.dalnevel.poster.edit.CanvasSvgElement;
import com.dalnevel.poster.edit.EditStage;
import com.dalnevel.poster.listener.OnRecyclerViewItemClickListener;
import com.dalnevel.poster.ui.CustomSeekBar;
import com.dalnevel.poster.ui.EditBarView;
import com.dalnevel.poster.ui.EditTitleBar;
import com.dalnevel.poster.utils.DensityUtils;
import com.dalnevel.poster.utils.ScrollHelper;
import com.dalnevel.poster.utils.ViewUtils;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * Handles clicks on its own buttons and drags on the opacity slider. The selection, the opacity
 * baseline and the references handed in by show are kept in fields that the inner listener classes
 * share.
 */
public final class StickyEditPopupWindow extends BasePopupWindow implements View.OnClickListener,
        CustomSeekBar.OnSeekBarChangeListener {

    /**
     * Last list passed to setStickyColors; ColorSwatchClickListener forwards it to the colour
     * dialog when it is non-null.
     */
    private List<Integer> colorList;
    /**
     * Index of the swatch last tapped, 0 to 2. It stays -1 until a swatch is tapped; in that case
     * updateSelectedColor repaints nothing but still reports -1 to the listener.
     */
    private int selectedIndex = -1;
    private ScrollHelper.ScrollAdapter scrollAdapter;
    private CanvasSvgElement canvasElement;
    private EditTitleBar titleBar;
    /**
     * Element opacity in the 0..1 scale captured when a slider drag starts, used as the old value
     * in the record written when the drag stops.
     */
    private float opacity;
    private EditStage stage;
    private ColorListAdapter colorAdapter;
    private OnStickySelectedListener selectedListener;

    /**
     * Panel currently tracked by the Companion; showSticky replaces it and dismissCurrent clears
     * it.
     */
    private static StickyEditPopupWindow instance;

    public StickyEditPopupWindow(Context context) {
        super(context);
    }

    /**
     * Paints the swatch row from colorList. An empty list hides the whole row; otherwise the row
     * is shown and each used swatch gets an oval filled with the matching colour, index 0 on
     * stickyColor1 and so on. For example, a two-colour list hides frameColor3 and paints
     * stickyColor1 and stickyColor2. It needs the content view that initContentView has set.
     */
    public final void setStickyColors(List<Integer> colorList) {
        Intrinsics.checkNotNullParameter(colorList, "colorList");
        this.colorList = colorList;
        List<Integer> list = this.colorList;

        // INVISIBLE rather than GONE keeps the row's space in the layout, so the panel does not
        // change height when there are no colours.
        if (list.isEmpty()) {
            View contentView = getContentView();
            Intrinsics.checkNotNullExpressionValue(contentView, "contentView");
            LinearLayout linearStickyColor = contentView.findViewById(R.id.linearStickyColor);
            Intrinsics.checkNotNullExpressionValue(linearStickyColor,
                    "contentView.linearStickyColor");
            linearStickyColor.setVisibility(View.INVISIBLE);
        } else {
            View contentView2 = getContentView();
            Intrinsics.checkNotNullExpressionValue(contentView2, "contentView");
            LinearLayout linearStickyColor2 = contentView2.findViewById(R.id.linearStickyColor);
            Intrinsics.checkNotNullExpressionValue(linearStickyColor2,
                    "contentView.linearStickyColor");
            linearStickyColor2.setVisibility(View.VISIBLE);

            // The row holds at most three swatches. Unused frames are made invisible, and colours
            // after the third are ignored. Frames hidden by an earlier call are made visible
            // again only when three or more colours are given.
            if (list.size() == 1) {
                View contentView3 = getContentView();
                Intrinsics.checkNotNullExpressionValue(contentView3, "contentView");
                FrameLayout frameColor2 = contentView3.findViewById(R.id.frameColor2);
                Intrinsics.checkNotNullExpressionValue(frameColor2, "contentView.frameColor2");
                frameColor2.setVisibility(View.INVISIBLE);

                View contentView4 = getContentView();
                Intrinsics.checkNotNullExpressionValue(contentView4, "contentView");
                FrameLayout frameColor3 = contentView4.findViewById(R.id.frameColor3);
                Intrinsics.checkNotNullExpressionValue(frameColor3, "contentView.frameColor3");
                frameColor3.setVisibility(View.INVISIBLE);

                View contentView5 = getContentView();
                Intrinsics.checkNotNullExpressionValue(contentView5, "contentView");
                ImageView stickyColor1 = contentView5.findViewById(R.id.stickyColor1);
                Intrinsics.checkNotNullExpressionValue(stickyColor1, "contentView.stickyColor1");
                applyOvalColor(stickyColor1, colorList.get(0));

            } else if (list.size() == 2) {
                View contentView6 = getContentView();
                Intrinsics.checkNotNullExpressionValue(contentView6, "contentView");
                FrameLayout frameColor3 = contentView6.findViewById(R.id.frameColor3);
                Intrinsics.checkNotNullExpressionValue(frameColor3, "contentView.frameColor3");
                frameColor3.setVisibility(View.INVISIBLE);

                View contentView7 = getContentView();
                Intrinsics.checkNotNullExpressionValue(contentView7, "contentView");
                ImageView stickyColor1 = contentView7.findViewById(R.id.stickyColor1);
                Intrinsics.checkNotNullExpressionValue(stickyColor1, "contentView.stickyColor1");
                applyOvalColor(stickyColor1, colorList.get(0));

                View contentView8 = getContentView();
                Intrinsics.checkNotNullExpressionValue(contentView8, "contentView");
                ImageView stickyColor2 = contentView8.findViewById(R.id.stickyColor2);
                Intrinsics.checkNotNullExpressionValue(stickyColor2, "contentView.stickyColor2");
                applyOvalColor(stickyColor2, colorList.get(1));

            } else {
                View contentView9 = getContentView();
                Intrinsics.checkNotNullExpressionValue(contentView9, "contentView");
                contentView9.findViewById(R.id.frameColor2).setVisibility(View.VISIBLE);
                contentView9.findViewById(R.id.frameColor3).setVisibility(View.VISIBLE);
                ImageView stickyColor1 = contentView9.findViewById(R.id.stickyColor1);
                Intrinsics.checkNotNullExpressionValue(stickyColor1, "contentView.stickyColor1");
                applyOvalColor(stickyColor1, colorList.get(0));

                View contentView10 = getContentView();
                Intrinsics.checkNotNullExpressionValue(contentView10, "contentView");
                ImageView stickyColor2 = contentView10.findViewById(R.id.stickyColor2);
                Intrinsics.checkNotNullExpressionValue(stickyColor2, "contentView.stickyColor2");
                applyOvalColor(stickyColor2, colorList.get(1));

                View contentView11 = getContentView();
                Intrinsics.checkNotNullExpressionValue(contentView11, "contentView");
                ImageView stickyColor3 = contentView11.findViewById(R.id.stickyColor3);
                Intrinsics.checkNotNullExpressionValue(stickyColor3, "contentView.stickyColor3");
                applyOvalColor(stickyColor3, colorList.get(2));
            }
        }
    }

    /**
     * Repaints only the swatch at selectedIndex with color, then reports the index, the colour and
     * the origin flag to the selected listener. OnColorListSelectItemClickListener calls it with
     * isFromImageClick false.
     */
    public final void updateSelectedColor(int color, boolean isFromImageClick) {
        if (selectedIndex == 0) {
            View contentView = getContentView();
            Intrinsics.checkNotNullExpressionValue(contentView, "contentView");
            ImageView stickyColor1 = contentView.findViewById(R.id.stickyColor1);
            Intrinsics.checkNotNullExpressionValue(stickyColor1, "contentView.stickyColor1");
            applyOvalColor(stickyColor1, color);
        }
        if (selectedIndex == 1) {
            View contentView = getContentView();
            Intrinsics.checkNotNullExpressionValue(contentView, "contentView");
            ImageView stickyColor2 = contentView.findViewById(R.id.stickyColor2);
            Intrinsics.checkNotNullExpressionValue(stickyColor2, "contentView.stickyColor2");
            applyOvalColor(stickyColor2, color);
        }
        if (selectedIndex == 2) {
            View contentView = getContentView();
            Intrinsics.checkNotNullExpressionValue(contentView, "contentView");
            ImageView stickyColor3 = contentView.findViewById(R.id.stickyColor3);
            Intrinsics.checkNotNullExpressionValue(stickyColor3, "contentView.stickyColor3");
            applyOvalColor(stickyColor3, color);
        }
        if (selectedListener != null) {
            selectedListener.onColorChanged(selectedIndex, color, isFromImageClick);
        }
    }

    /**
     * Builds a new GradientDrawable on each call, so each swatch gets its own oval background
     * instead of sharing one drawable.
     */
    private void applyOvalColor(View view, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setShape(GradientDrawable.OVAL);
        view.setBackground(drawable);
    }

    /**
     * Returns the panel to its collapsed state: both title bar buttons are re-enabled, the content
     * height is set to DensityUtils.dp(60) and the colour list is hidden. onClick runs it before
     * the replace-photo callback.
     */
    private void restoreDefaultLayout() {
        if (titleBar != null) {
            titleBar.setLeftEnable(true);
        }

        if (titleBar != null) {
            titleBar.setTvRightEnable(true);
        }

        View contentView = getContentView();
        Intrinsics.checkNotNullExpressionValue(contentView, "contentView");
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        int dp = DensityUtils.dp(60.0F);
        layoutParams.height = dp;

        View contentView2 = getContentView();
        Intrinsics.checkNotNullExpressionValue(contentView2, "contentView");
        contentView2.setLayoutParams(layoutParams);
        View contentView3 = getContentView();
        Intrinsics.checkNotNullExpressionValue(contentView3, "contentView");
        RecyclerView recyclerView = contentView3.findViewById(R.id.recyclerViewSelectColorList);
        ViewUtils.hide((View) recyclerView);
    }

    /**
     * Stores what later clicks need and shows the popup. stage, canvasSvgElement and scrollAdapter
     * must be non-null, and the checks throw before anything is assigned.
     */
    public final void show(EditStage editStage, CanvasSvgElement canvasSvgElement,
            ScrollHelper.ScrollAdapter scrollAdapter, EditTitleBar titleBar) {
        Intrinsics.checkNotNullParameter(editStage, "stage");
        Intrinsics.checkNotNullParameter(canvasSvgElement, "canvasElement");
        Intrinsics.checkNotNullParameter(scrollAdapter, "scrollAdapter");
        this.scrollAdapter = scrollAdapter;
        this.titleBar = titleBar;
        // showAtLocation uses titleBar to reach its window; the placement comes from the gravity
        // argument with zero offsets.
        showAtLocation((View) titleBar, 80, 0, 0);
        this.canvasElement = canvasSvgElement;
        this.stage = editStage;
    }

    /**
     * Called by the base class to build the popup. It inflates the layout, gives each of the three
     * swatches its own ColorSwatchClickListener, routes the dismiss, opacity and replace buttons
     * to this class's onClick, and hides the transparency panel's own close icon.
     */
    @Override
    protected void initContentView() {
        setBackgroundDrawable(new BitmapDrawable());
        setWidth(-1);
        setHeight(-2);
        View view = LayoutInflater.from(mContext).inflate(R.layout.
            edit_brand_sticky_popup_window, (ViewGroup)null);
        setContentView(view);

        View contentView = getContentView();
        Intrinsics.checkNotNullExpressionValue(contentView, "contentView");
        ImageView stickyColor1 = contentView.findViewById(R.id.stickyColor1);
        Intrinsics.checkNotNullExpressionValue(stickyColor1, "contentView.stickyColor1");
        stickyColor1.setOnClickListener(new ColorSwatchClickListener());

        View contentView2 = getContentView();
        Intrinsics.checkNotNullExpressionValue(contentView2, "contentView");
        ImageView stickyColor2 = contentView2.findViewById(R.id.stickyColor2);
        Intrinsics.checkNotNullExpressionValue(stickyColor2, "contentView.stickyColor2");
        stickyColor2.setOnClickListener(new ColorSwatchClickListener());

        View contentView3 = getContentView();
        Intrinsics.checkNotNullExpressionValue(contentView3, "contentView");
        ImageView stickyColor3 = contentView3.findViewById(R.id.stickyColor3);
        Intrinsics.checkNotNullExpressionValue(stickyColor3, "contentView.stickyColor3");
        stickyColor3.setOnClickListener(new ColorSwatchClickListener());

        View contentView4 = getContentView();
        Intrinsics.checkNotNullExpressionValue(contentView4, "contentView");
        ImageView ivDismiss = contentView4.findViewById(R.id.ivDismiss);
        Intrinsics.checkNotNullExpressionValue(ivDismiss, "contentView.ivDismiss");
        ivDismiss.setOnClickListener(this);

        View contentView5 = getContentView();
        Intrinsics.checkNotNullExpressionValue(contentView5, "contentView");
        EditBarView ebTransparency = contentView5.findViewById(R.id.ebTransparency);
        Intrinsics.checkNotNullExpressionValue(ebTransparency, "contentView.ebTransparency");
        ebTransparency.setOnClickListener(this);

        View contentView6 = getContentView();
        Intrinsics.checkNotNullExpressionValue(contentView6, "contentView");
        EditBarView ebReplacePhoto = contentView6.findViewById(R.id.ebReplacePhoto);
        Intrinsics.checkNotNullExpressionValue(ebReplacePhoto, "contentView.ebReplacePhoto");
        ebReplacePhoto.setOnClickListener(this);

        // Looked up on the inflated view directly, which after setContentView is the same tree
        // that getContentView returns.
        ImageView transparencyDismiss = view.findViewById(R.id.ivTransparencyDismiss);
        Intrinsics.checkNotNullExpressionValue(transparencyDismiss,
                "view.ivTransparencyDismiss");
        transparencyDismiss.setVisibility(View.GONE);
    }

    /**
     * Re-enables both title bar buttons after closing, which undoes the disabling done when the
     * opacity panel is opened.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (titleBar != null) {
            titleBar.setLeftEnable(true);
        }

        if (titleBar != null) {
            titleBar.setTvRightEnable(true);
        }
    }

    /**
     * Replaces the click listener set on ivDismiss in initContentView, so this class's onClick no
     * longer handles that button and closing is left to the caller. If the view cannot be found,
     * the call is ignored.
     */
    public final void setOnCloseClickListener(View.OnClickListener onClickListener) {
        Intrinsics.checkNotNullParameter(onClickListener, "onClickListener");
        View contentView = getContentView();
        Intrinsics.checkNotNullExpressionValue(contentView, "contentView");
        ImageView ivDismiss = contentView.findViewById(R.id.ivDismiss);
        if (ivDismiss != null) {
            ivDismiss.setOnClickListener(onClickListener);
        }
    }

    /**
     * Registers the one receiver for colour changes, list index picks and replace-photo taps; a
     * later call replaces an earlier one.
     */
    public final void setOnSelectedStickyListener(OnStickySelectedListener onSelectedStickyListener) {
        Intrinsics.checkNotNullParameter(onSelectedStickyListener, "onSelectedStickyListener");
        selectedListener = onSelectedStickyListener;
    }

    /**
     * Expands the panel for opacity editing, and does so only after show has set an element. It
     * shifts the scroll adapter by DensityUtils.dp(275), shows the transparency view, sets the
     * content height to the same 275 value and hides the colour list. The slider and its label are
     * seeded from the element's opacity scaled to 0..100. For example, 0.75 becomes progress 75
     * and text "75"; the int cast truncates, so 0.756 also shows 75.
     */
    private final void showTransparencyPanel() {
        CanvasSvgElement canvasSvgElement = canvasElement;
        if (canvasSvgElement != null) {
            ScrollHelper.ScrollAdapter scrollAdapter = this.scrollAdapter;
            if (scrollAdapter != null) {
                scrollAdapter.setOffset(DensityUtils.dp(275.0F));
            }

            View contentView = getContentView();
            Intrinsics.checkNotNullExpressionValue(contentView, "contentView");
            View transparency = contentView.findViewById(R.id.transparency);
            ViewUtils.show(transparency);

            View contentView2 = getContentView();
            Intrinsics.checkNotNullExpressionValue(contentView2, "contentView");
            ViewGroup.LayoutParams layoutParams = contentView2.getLayoutParams();
            int dp = DensityUtils.dp(275.0F);
            layoutParams.height = dp;

            View contentView3 = getContentView();
            Intrinsics.checkNotNullExpressionValue(contentView3, "contentView");
            contentView3.setLayoutParams(layoutParams);

            View contentView4 = getContentView();
            Intrinsics.checkNotNullExpressionValue(contentView4, "contentView");
            RecyclerView recyclerView = contentView4.findViewById(R.id.recyclerViewSelectColorList);
            ViewUtils.hide((View) recyclerView);

            // This local shadows the opacity field, which is left unchanged here.
            float opacity = canvasSvgElement.getOpacity() * 100;

            View contentView5 = getContentView();
            Intrinsics.checkNotNullExpressionValue(contentView5, "contentView");
            CustomSeekBar csbTransparency = contentView5.findViewById(R.id.csbTransparency);
            Intrinsics.checkNotNullExpressionValue(csbTransparency,
                    "contentView.csbTransparency");
            csbTransparency.setProgress((int) opacity);

            View contentView6 = getContentView();
            Intrinsics.checkNotNullExpressionValue(contentView6, "contentView");
            TextView tvTransparency = contentView6.findViewById(R.id.tvTransparency);
            Intrinsics.checkNotNullExpressionValue(tvTransparency, "contentView.tvTransparency");
            tvTransparency.setText(String.valueOf((int) opacity));

            View contentView7 = getContentView();
            Intrinsics.checkNotNullExpressionValue(contentView7, "contentView");
            CustomSeekBar customSeekBar = contentView7.findViewById(R.id.csbTransparency);
            // Registering this class routes drags to onStartTrackingTouch, onProgressChanged and
            // onStopTrackingTouch.
            customSeekBar.setOnSeekBarChangeListener(this);
        }
    }

    /**
     * Collapses the opacity panel: it resets the scroll adapter, hides the transparency view, sets
     * the height back to DensityUtils.dp(60), hides the colour list and deselects the opacity
     * button. The caller in onClick re-enables the title bar buttons; this method does not.
     */
    private final void hideTransparencyPanel() {
        ScrollHelper.ScrollAdapter scrollAdapter = this.scrollAdapter;
        if (scrollAdapter != null) {
            scrollAdapter.reset();
        }

        View contentView = getContentView();
        Intrinsics.checkNotNullExpressionValue(contentView, "contentView");
        View transparency = (View) contentView.findViewById(R.id.transparency);
        ViewUtils.hide(transparency);

        View contentView2 = getContentView();
        Intrinsics.checkNotNullExpressionValue(contentView2, "contentView");
        ViewGroup.LayoutParams layoutParams = contentView2.getLayoutParams();
        int dp = DensityUtils.dp(60.0F);
        layoutParams.height = dp;

        View contentView3 = getContentView();
        Intrinsics.checkNotNullExpressionValue(contentView3, "contentView");
        contentView3.setLayoutParams(layoutParams);

        View contentView4 = getContentView();
        Intrinsics.checkNotNullExpressionValue(contentView4, "contentView");
        RecyclerView recyclerView = (RecyclerView) contentView4
            .findViewById(R.id.recyclerViewSelectColorList);
        ViewUtils.hide((View) recyclerView);

        View contentView5 = getContentView();
        Intrinsics.checkNotNullExpressionValue(contentView5, "contentView");
        EditBarView ebTransparency = contentView5.findViewById(R.id.ebTransparency);
        ebTransparency.setSelected(false);
    }

    /**
     * Captures the element's opacity before the drag changes it, which gives onStopTrackingTouch
     * its old value.
     */
    @Override
    public void onStartTrackingTouch(CustomSeekBar seekBar) {
        CanvasSvgElement canvasSvgElement = canvasElement;
        if (canvasSvgElement != null) {
            opacity = canvasSvgElement.getOpacity();
        }
    }

    /**
     * Applies each slider step to the element live, so progress 40 sets opacity 0.4, and mirrors
     * the integer into tvTransparency. No modify record is written here.
     */
    @Override
    public void onProgressChanged(CustomSeekBar seekBar, int progress) {
        CanvasSvgElement canvasSvgElement = canvasElement;
        if (canvasSvgElement != null) {
            canvasSvgElement.setOpacity(progress / 100.0F);
        }
        View contentView = getContentView();
        Intrinsics.checkNotNullExpressionValue(contentView, "contentView");
        TextView tvTransparency = contentView.findViewById(R.id.tvTransparency);
        Intrinsics.checkNotNullExpressionValue(tvTransparency, "contentView.tvTransparency");
        tvTransparency.setText(String.valueOf(progress));
    }

    /**
     * Writes one modify record from the opacity captured at drag start to the current one, then
     * moves the baseline. A drag from 0.8 to 0.3 therefore records 0.8 to 0.3, and the next drag
     * starts from 0.3.
     */
    @Override
    public void onStopTrackingTouch(CustomSeekBar seekBar) {
        CanvasSvgElement canvasSvgElement = canvasElement;
        if (canvasSvgElement != null) {
            canvasSvgElement.appendModifyRecord(34952, opacity, canvasSvgElement.getOpacity());
            opacity = canvasSvgElement.getOpacity();
        }
    }

    /**
     * Handles the dismiss, opacity and replace-photo buttons with three separate checks. Each
     * check compares the clicked view with a fresh lookup from the content view. The opacity
     * button toggles on the current visibility of the transparency view: opening it selects the
     * button and disables both title bar buttons, and closing it reverses both.
     */
    @Override
    public void onClick(View view) {
        View contentView = getContentView();
        Intrinsics.checkNotNullExpressionValue(contentView, "contentView");
        ImageView ivDismiss = contentView.findViewById(R.id.ivDismiss);

        if (Intrinsics.areEqual(view, ivDismiss)) {
            // dismiss also re-enables the title bar buttons.
            dismiss();
        }

        View contentView2 = getContentView();
        Intrinsics.checkNotNullExpressionValue(contentView2, "contentView");
        EditBarView ebTransparency = contentView2.findViewById(R.id.ebTransparency);

        if (Intrinsics.areEqual(view, ebTransparency)) {
            View contentView3 = getContentView();
            Intrinsics.checkNotNullExpressionValue(contentView3, "contentView");
            View transparency = contentView3.findViewById(R.id.transparency);
            Intrinsics.checkNotNullExpressionValue(transparency, "contentView.transparency");

            // The visibility of the transparency view is the only toggle state; no separate flag
            // is kept.
            if (transparency.getVisibility() == View.VISIBLE) {
                hideTransparencyPanel();

                View contentView4 = getContentView();
                Intrinsics.checkNotNullExpressionValue(contentView4, "contentView");
                EditBarView ebTransparency2 = contentView4.findViewById(R.id.ebTransparency);
                Intrinsics.checkNotNullExpressionValue(ebTransparency2,
                        "contentView.ebTransparency");
                ebTransparency2.setSelected(false);

                if (titleBar != null) {
                    titleBar.setLeftEnable(true);
                }

                if (titleBar != null) {
                    titleBar.setTvRightEnable(true);
                }

            } else {
                showTransparencyPanel();

                View contentView5 = getContentView();
                Intrinsics.checkNotNullExpressionValue(contentView5, "contentView");
                EditBarView ebTransparency3 = contentView5.findViewById(R.id.ebTransparency);
                Intrinsics.checkNotNullExpressionValue(ebTransparency3,
                        "contentView.ebTransparency");
                ebTransparency3.setSelected(true);

                if (titleBar != null) {
                    titleBar.setLeftEnable(false);
                }

                if (titleBar != null) {
                    titleBar.setTvRightEnable(false);
                }
            }
        }

        View contentView6 = getContentView();
        Intrinsics.checkNotNullExpressionValue(contentView6, "contentView");
        EditBarView ebReplacePhoto = contentView6.findViewById(R.id.ebReplacePhoto);

        // Replace photo collapses the panel first, then lets the listener act, then shifts the
        // scroll adapter by the same 275 value the opacity panel uses.
        if (Intrinsics.areEqual(view, ebReplacePhoto)) {
            restoreDefaultLayout();

            if (selectedListener != null) {
                selectedListener.onReplacePhotoClick();
            }

            if (scrollAdapter != null) {
                scrollAdapter.setOffset(DensityUtils.dp(275.0F));
            }
        }
    }

    /**
     * Static shortcuts that forward to the Companion, which owns the one tracked instance.
     */
    public static final void dismissCurrent() {
        companion.dismissCurrent();
    }

    public static final StickyEditPopupWindow getCurrent() {
        return companion.getCurrent();
    }

    public static final StickyEditPopupWindow showSticky(EditStage stage,
            CanvasSvgElement canvasSvgElement, ScrollHelper.ScrollAdapter scrollAdapter, EditTitleBar view) {
        return companion.showSticky(stage, canvasSvgElement, scrollAdapter, view);
    }

    /**
     * Answers the base class's back-key query with false.
     */
    @Override
    protected boolean shouldInterceptBack() {
        return false;
    }

    /**
     * Callbacks toward the editor. onColorChanged comes from updateSelectedColor,
     * onColorIndexSelected from the first colour list item, and onReplacePhotoClick from the
     * replace-photo button.
     */
    public interface OnStickySelectedListener {
        void onColorChanged(int index, int color, boolean isFromImageClick);

        void onColorIndexSelected(int index);

        void onReplacePhotoClick();
    }

    /**
     * Shared logic for all three swatches. It maps the tapped view to an index, opens a
     * StickyColorDialog for that index and restores the panel when the dialog closes.
     */
    public final class ColorSwatchClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            View contentView = getContentView();
            Intrinsics.checkNotNullExpressionValue(contentView, "contentView");
            ImageView stickyColor1 = contentView.findViewById(R.id.stickyColor1);
            if (Intrinsics.areEqual(view, stickyColor1)) {
                selectedIndex = 0;
            }

            View contentView2 = getContentView();
            Intrinsics.checkNotNullExpressionValue(contentView2, "contentView");
            ImageView stickyColor2 = contentView2.findViewById(R.id.stickyColor2);
            if (Intrinsics.areEqual(view, stickyColor2)) {
                selectedIndex = 1;
            }

            View contentView3 = getContentView();
            Intrinsics.checkNotNullExpressionValue(contentView3, "contentView");
            ImageView stickyColor3 = contentView3.findViewById(R.id.stickyColor3);
            if (Intrinsics.areEqual(view, stickyColor3)) {
                selectedIndex = 2;
            }

            // stage and canvasElement come from show; if show has not run, checkNotNull throws
            // here.
            Context context = mContext;
            Intrinsics.checkNotNullExpressionValue(context, "mContext");
            Intrinsics.checkNotNull(stage);
            Intrinsics.checkNotNull(canvasElement);
            StickyColorDialog stickyColorDialog = new StickyColorDialog(context, selectedIndex,
                    stage, canvasElement);
            stickyColorDialog.show();

            // Shifts the scroll adapter while the dialog is up; the dismiss listener below resets
            // it.
            if (scrollAdapter != null) {
                scrollAdapter.setOffset(DensityUtils.dp(275.0F));
            }

            // When the dialog closes, the swatches are rebuilt from the element's own colour list
            // rather than from colorList, so they match what the element holds afterwards.
            // setStickyColors also stores that list in colorList.
            stickyColorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialogInterface) {
                    if (scrollAdapter != null) {
                        scrollAdapter.reset();
                    }

                    CanvasSvgElement canvasSvgElement = canvasElement;
                    if (canvasSvgElement != null) {
                        List<Integer> colorList = canvasSvgElement.getColorList();
                        Intrinsics.checkNotNullExpressionValue(colorList, "it.colorList");
                        setStickyColors(colorList);
                    }

                }
            });
            // The dialog receives the last swatch list only if setStickyColors has been called
            // before.
            if (colorList != null) {
                stickyColorDialog.setColorList(colorList);
            }
        }
    }

    /**
     * Handles taps in the colour list. Position 0 reports the current swatch index to the
     * listener. Any other position reads that colour from colorAdapter, marks it selected and
     * applies it through updateSelectedColor. It reads and writes through its popup field, not
     * through the enclosing instance.
     */
    public final class OnColorListSelectItemClickListener extends OnRecyclerViewItemClickListener {
        StickyEditPopupWindow popup;

        protected OnColorListSelectItemClickListener() {
            super(null);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder viewHolder) {
            if (viewHolder != null) {
                int position = viewHolder.getAdapterPosition();
                if (position == 0) {
                    if (popup.selectedListener != null) {
                        popup.selectedListener.onColorIndexSelected(popup.selectedIndex);
                    }
                } else {
                    ColorListAdapter colorAdapter = popup.colorAdapter;
                    // checkNotNull throws if no colour adapter has been set.
                    Intrinsics.checkNotNull(colorAdapter);

                    int color = colorAdapter.getColorAt(position);

                    ColorListAdapter adapter = popup.colorAdapter;
                    Intrinsics.checkNotNull(adapter);
                    adapter.setSelectedColor(color);
                    popup.updateSelectedColor(color, false);
                }
            }
        }
    }

    /**
     * Single holder for static access to the tracked panel.
     */
    public static final Companion companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * Closes the tracked panel only if it is showing, then clears the reference in every case,
         * so getCurrent returns null afterwards.
         */
        public final void dismissCurrent() {
            if (StickyEditPopupWindow.instance != null && StickyEditPopupWindow.instance.isShowing()) {
                StickyEditPopupWindow currentInstance = StickyEditPopupWindow.instance;
                if (currentInstance != null)
                    currentInstance.dismiss();
            }
            StickyEditPopupWindow.instance = null;
        }

        public final StickyEditPopupWindow getCurrent() {
            return StickyEditPopupWindow.instance;
        }

        /**
         * Closes any tracked panel first, so at most one panel opened this way is tracked at a
         * time. A null anchor returns null, and the old panel is already gone by then. Otherwise a
         * new panel is built from the anchor's context, stored, shown and returned.
         */
        public final StickyEditPopupWindow showSticky(EditStage stage,
                CanvasSvgElement canvasSvgElement, ScrollHelper.ScrollAdapter scrollAdapter, EditTitleBar view) {
            Intrinsics.checkNotNullParameter(stage, "stage");
            Intrinsics.checkNotNullParameter(canvasSvgElement, "canvasSvgElement");
            Intrinsics.checkNotNullParameter(scrollAdapter, "scrollAdapter");
            dismissCurrent();
            if (view == null) {
                return null;
            } else {
                Context context = view.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "view.context");
                StickyEditPopupWindow.instance = new StickyEditPopupWindow(context);
                StickyEditPopupWindow currentInstance = StickyEditPopupWindow.instance;
                Intrinsics.checkNotNull(currentInstance);
                currentInstance.show(stage, canvasSvgElement, scrollAdapter, view);
                return StickyEditPopupWindow.instance;
            }
        }
    }
}
