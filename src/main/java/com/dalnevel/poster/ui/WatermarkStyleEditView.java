/*
 * Style panel of the watermark editor: a grid of preset colors with a custom-picker cell, an
 * opacity slider, and a typeface preview with a picker window. User choices are reported through
 * OnStyleEditListener as a hex color, a 0..1 opacity and a typeface file name. The host seeds the
 * panel with setStyleOpacity, setOldStyleColor and setStyleTypeface. Popups are anchored to the
 * activity given by setParentActivity, and the typeface window is dismissed whenever the panel
 * stops being visible.
 */
package com.dalnevel.poster.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dalnevel.poster.AppConfig;
import com.dalnevel.poster.R;
import com.dalnevel.poster.adapter.ColorListAdapter;
import com.dalnevel.poster.util.ColorUtils;
import com.dalnevel.poster.util.DensityUtils;
import com.dalnevel.poster.listener.OnRecyclerViewItemClickListener;
import com.dalnevel.poster.model.TypefaceDetail;
import com.dalnevel.poster.ui.popupWindow.ColorPickerPopup;
import com.dalnevel.poster.ui.popupWindow.TextTypefaceWindow;

/**
 * 水印风格编辑
 */
public class WatermarkStyleEditView extends FrameLayout implements ColorPickerPopup.OnColorConfirmListener, SeekBar.OnSeekBarChangeListener, TextTypefaceWindow.TypefaceSelectListener {

    @BindView(R.id.watermark_style_color_recyView) RecyclerView mStyleColorRecyView = null;
    @BindView(R.id.watermark_opacity_seekBar) SeekBar mWatermarkOpacitySeekBar = null;
    @BindView(R.id.watermark_opacity_txt) TextView mWatermarkOpacityTextView = null;
    @BindView(R.id.watermark_typeface_bg_img) ImageView mWatermarkTypefacePreviewImgView = null;
    @BindView(R.id.watermark_typeface_pitch_img) ImageView mWatermarkTypefaceDetailImgView = null;

    private Activity parentActivity = null;
    private ColorListAdapter colorAdapter = null;
    private OnStyleEditListener styleEditListener = null;
    private TextTypefaceWindow typefaceWindow = null;

    private String oldStyleColor; //旧的颜色值
    private TypefaceDetail typeface; //当前字体
    
    /**
     * Current opacity in percent; setStyleOpacity keeps it within 0..100.
     */
    private int opacity = 100;

    public WatermarkStyleEditView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public WatermarkStyleEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.edit_watermark_style_panel, this);
        ButterKnife.bind(this);

        mWatermarkTypefaceDetailImgView.setVisibility(VISIBLE);
        colorAdapter = new ColorListAdapter(context, AppConfig.presetColors);
        // Eight color cells per row.
        mStyleColorRecyView.setLayoutManager(new GridLayoutManager(context, 8, RecyclerView.VERTICAL, false));
        mStyleColorRecyView.setAdapter(colorAdapter);
        mStyleColorRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Each cell gets 1.5dp on both sides and twice that below, so neighbouring cells
                // end up 3dp apart horizontally and vertically.
                int offset = DensityUtils.dpToPx(1.5f);
                outRect.set(offset, 0, offset,  offset * 2);
            }
        });
        mStyleColorRecyView.addOnItemTouchListener(new ColorItemClickListener());

        mWatermarkOpacitySeekBar.setOnSeekBarChangeListener(this);
        // Starts fully opaque until the host passes the element's opacity.
        setStyleOpacity(100);
    }

    class ColorItemClickListener extends OnRecyclerViewItemClickListener {

        public ColorItemClickListener() {
            super(mStyleColorRecyView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder viewHolder) {
            // Position 0 opens the custom color picker, starting from the old color when one was
            // given. Positions from 1 to the palette length pick a preset and report it as hex.
            // Taps beyond that range are ignored.
            int index = viewHolder.getAdapterPosition();

            if (0 == index){
                ColorPickerPopup popup = new ColorPickerPopup(parentActivity);
                if (!TextUtils.isEmpty(oldStyleColor)){
                    popup.setInitialColor(oldStyleColor);
                }
                popup.show(parentActivity.getWindow().getDecorView());
                popup.setOnColorConfirmListener(WatermarkStyleEditView.this);

                if (colorAdapter != null){
                    colorAdapter.setSelectedColor(100);
                }
            }
            else if (index < AppConfig.paletteColors.length + 1){
                if (colorAdapter != null){
                    int color = colorAdapter.getColor(index);
                    colorAdapter.setSelectedColor(color);

                    if (styleEditListener != null){
                        styleEditListener.onColorChanged(ColorUtils.toHexString(color, false));
                    }
                }
            }
        }
    }

    public interface OnStyleEditListener{
        void onOpacityChanged(float opacity);
        void onColorChanged(String color);
        void onTypefaceFileChanged(String typefaceFileName);
    }

    @Override
    public void onColorDismissed(String hexColor) {

    }

    /**
     * Preview and confirm both forward the color, so the canvas follows the picker while it is
     * open. Dismissing sends nothing, so the last previewed color stays applied.
     */
    @Override
    public void onColorPreview(String hexColor) {
        if (styleEditListener != null){
            styleEditListener.onColorChanged(hexColor);
        }
    }

    @Override
    public void onColorConfirmed(String hexColor) {
        if (styleEditListener != null){
            styleEditListener.onColorChanged(hexColor);
        }
    }

    public void setOldStyleColor(String oldStyleColor) {
        this.oldStyleColor = oldStyleColor;
    }

    public void setParentActivity(Activity activity) {
        this.parentActivity = activity;
    }

    public void setStyleEditListener(OnStyleEditListener listener){
        styleEditListener = listener;
    }

    /**
     * Runs for programmatic setProgress as well as for user drags, so a host call to
     * setStyleOpacity also reports back to the listener. The nested setProgress passes the same
     * value, so it does not fire again. A value of 65 is reported as 0.65.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        if (mWatermarkOpacitySeekBar == seekBar){
            setStyleOpacity(i);
            if (styleEditListener != null){
                styleEditListener.onOpacityChanged(opacity / 100f);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Clamps to 0..100, so 150 shows as 100 and -5 as 0. Both the slider and the label are
     * updated.
     */
    public void setStyleOpacity(int opacity){
        this.opacity = opacity;

        if (this.opacity < 0){
            this.opacity = 0;
        }
        if (this.opacity > 100){
            this.opacity = 100;
        }

        mWatermarkOpacitySeekBar.setProgress(this.opacity);
        mWatermarkOpacityTextView.setText(String.valueOf(this.opacity));
    }

    /**
     * Stores the typeface even when it is null, but only a non-null one updates the preview. The
     * preview is loaded through Glide, skips the memory cache and is shown at half alpha.
     */
    public void setStyleTypeface(TypefaceDetail typefaceDetail){
        typeface = typefaceDetail;
        if (typefaceDetail != null){
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.skipMemoryCache(true);
            requestOptions.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            Glide.with(this).load(typefaceDetail.imgUrl).apply(requestOptions).into(mWatermarkTypefacePreviewImgView);
            mWatermarkTypefacePreviewImgView.setAlpha(0.5f);
        }
    }

    @Override
    public void onTypefaceSelected(TypefaceDetail typefaceDetail) {
        // Null selections are ignored, leaving the current typeface unchanged and the listener
        // uncalled.
        if (typefaceDetail == null){
            return;
        }

        setStyleTypeface(typefaceDetail);

        // 回调字体文件名称
        if (styleEditListener != null){
            styleEditListener.onTypefaceFileChanged(typefaceDetail.getTypefaceFileName());
        }
    }

    @OnClick(R.id.watermark_typeface_txt)
    public void onTypefaceClick(){
        // The window is created once and reused. The current typeface's file name marks the
        // preselected entry, and nothing is shown until a parent activity is set.
        if (typefaceWindow == null){
            typefaceWindow = new TextTypefaceWindow(getContext());
            typefaceWindow.setOnTypefaceSelectListener(this);
        }
        if (null != parentActivity) {
            if(typeface != null) {
                typefaceWindow.setSelectedTypeface(typeface.getTypefaceFileName());
            }
            typefaceWindow.showAtLocation(parentActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Any non-visible state closes an open typeface window, including when an ancestor such as
        // the editor bar hides this panel.
        if (visibility != VISIBLE){
            if (typefaceWindow != null && typefaceWindow.isShowing()){
                typefaceWindow.dismiss();
            }
        }
    }
}
