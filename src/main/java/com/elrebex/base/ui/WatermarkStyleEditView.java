/*
 * Shows the watermark style panel: a grid of colours, an opacity seek bar with a numeric label,
 * and a typeface row that opens TypefaceListPopup. Every change is reported through
 * StyleEditListener: colours as strings, opacity as a 0 to 1 fraction, and fonts as a file name
 * plus a psd name. Grid position 0 opens ColorPickerPopup, seeded with the colour given through
 * setOldStyleColor, and both popups are anchored to the decor view of the activity set through
 * setParentActivity. Hiding the panel closes an open typeface popup.
 */
package com.elrebex.base.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.PathConfig;
import app.popup.ColorPickerPopup;
import popup.TypefaceListPopup;

import com.elrebex.base.R;
import com.elrebex.base.adapter.ColorListAdapter;
import com.elrebex.base.listener.OnRecyclerViewItemClickListener;
import com.elrebex.base.model.TypefaceDetail;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.FormatUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public class WatermarkStyleEditView extends FrameLayout implements View.OnClickListener, ColorPickerPopup.ColorConfirmListener, SeekBar.OnSeekBarChangeListener, TypefaceListPopup.OnEditTypefaceListListener {
    private RecyclerView colorRecycler = null;
    private SeekBar opacitySeekBar = null;
    private TextView opacityText = null;
    private ImageView typefacePreview = null;
    private ImageView typefaceDetailIcon = null;
    private Activity activity = null;
    private ColorListAdapter colorAdapter = null;
    private TypefaceListPopup typefaceListPopup = null;
    private StyleEditListener styleListener = null;
    /**
     * The last font shown in the preview; it marks the current choice when the typeface popup
     * opens.
     */
    private TypefaceDetail typefaceDetail;

    /**
     * Opacity in percent, held between 0 and 100 and kept equal to the seek bar progress and the
     * label.
     */
    private int opacity = 100;
    /**
     * Only seeds the custom colour picker, and only when it is non-empty.
     */
    private String oldStyleColor;

    public WatermarkStyleEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatermarkStyleEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_watermark_style_edit, this);
        this.colorRecycler = findViewById(R.id.recyv_watermark_style_color);
        this.opacitySeekBar = findViewById(R.id.sb_watermark_opacity);
        this.opacityText = findViewById(R.id.txt_watermark_opacity_value);
        this.typefacePreview = findViewById(R.id.ivTypefacePreview);
        this.typefaceDetailIcon = findViewById(R.id.ivTypefaceDetail);

        findViewById(R.id.llayout_watermark_typeface).setOnClickListener(this);
        typefaceDetailIcon.setVisibility(VISIBLE);

        // Tap handling treats adapter position 0 as the custom-colour entry; the other positions
        // map to adapter colours.
        this.colorAdapter = new ColorListAdapter(context, PathConfig.compactPalette);
        this.colorRecycler.setLayoutManager(new GridLayoutManager(context, 8, RecyclerView.VERTICAL, false));
        this.colorRecycler.setAdapter(this.colorAdapter);
        this.colorRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each cell gets 1.5dp on the left and right and 3dp below, with no top gap, so
                // rows are separated only by the bottom space.
                final int spacing = DisplayUtils.dpToPx(1.5f);
                outRect.set(spacing, 0, spacing, spacing * 2);
            }
        });
        this.colorRecycler.addOnItemTouchListener(new ColorItemClickListener());

        this.opacitySeekBar.setOnSeekBarChangeListener(this);

        setStyleOpacity(100);
    }

    /**
     * Out-of-range values are clamped, so 130 shows as 100 and -5 as 0. SeekBar also reports
     * programmatic progress changes, so a new value reaches onProgressChanged and then the
     * listener; the nested call sets the same progress and stops there.
     */
    public void setStyleOpacity(int value) {
        this.opacity = value;
        if (opacity < 0) {
            opacity = 0;
        }
        if (opacity > 100) {
            opacity = 100;
        }
        this.opacitySeekBar.setProgress(opacity);
        this.opacityText.setText(String.valueOf(opacity));
    }

    public void setStyleTypeface(TypefaceDetail typefaceDetail) {
        this.typefaceDetail = typefaceDetail;
        if (typefaceDetail != null) {
            // The preview skips the memory cache, uses Glide's automatic disk strategy and is
            // drawn at half alpha.
            BaseRequestOptions<RequestOptions> options = new RequestOptions();
            options.skipMemoryCache(true);
            options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            Glide.with(WatermarkStyleEditView.this).load(typefaceDetail.imgUrl).apply(options).into(typefacePreview);
            typefacePreview.setAlpha(0.5f);
        }
    }

    public void setParentActivity(Activity activity) {
        this.activity = activity;
    }

    public void setStyleEditListener(StyleEditListener listener) {
        this.styleListener = listener;
    }

    @Override
    public void onColorPreview(String color) {
        if (this.styleListener != null) {
            this.styleListener.onColorChanged(color);
        }
    }

    @Override
    public void onColorConfirmed(String color) {

    }

    @Override
    public void onColorDismissed(String color) {
        // Dismissal reports the colour once more, so whatever the picker holds when it closes is
        // what gets applied.
        if (this.styleListener != null) {
            this.styleListener.onColorChanged(color);
        }
    }

    @Override
    public void onTypefaceSelected(TypefaceDetail typefaceDetail) {
        // A null selection is ignored and the current preview is kept.
        if (typefaceDetail == null) {
            return;
        }
        setStyleTypeface(typefaceDetail);
        if (this.styleListener != null) {
            this.styleListener.onTypefaceChanged(typefaceDetail.getTypefaceFileName(), typefaceDetail.psdTypefaceName);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.llayout_watermark_typeface == id) {
            // A new popup is created on every tap and replaces the stored reference, so
            // onVisibilityChanged can only close the most recent one. Without an activity, nothing
            // is shown.
            this.typefaceListPopup = new TypefaceListPopup(getContext());
            this.typefaceListPopup.setOnEditTypefaceListListener(this);
            if (this.activity != null) {
                if (typefaceDetail != null) {
                    typefaceListPopup.setSelectedTypeface(typefaceDetail.getTypefaceFileName());
                }
                this.typefaceListPopup.showAtBottom(activity.getWindow().getDecorView());
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the opacity bar is handled, and it reports a fraction, so progress 40 becomes 0.4.
        if (this.opacitySeekBar == seekBar) {
            setStyleOpacity(progress);
            if (this.styleListener != null) {
                this.styleListener.onOpacityChanged(opacity / 100f);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void setOldStyleColor(String oldStyleColor) {
        this.oldStyleColor = oldStyleColor;
    }

    public interface StyleEditListener {
        void onTypefaceChanged(String typefaceFileName, String psdTypefaceName);

        void onOpacityChanged(float opacity);

        void onColorChanged(String color);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Any visibility other than VISIBLE, including one caused by a parent being hidden, closes
        // an open typeface popup.
        if (visibility != View.VISIBLE) {
            if (this.typefaceListPopup != null && this.typefaceListPopup.isShowing()) {
                this.typefaceListPopup.dismiss();
            }
        }

    }

    /**
     * Turns a tap on a grid cell into an adapter position and handles it in onItemClick.
     */
    class ColorItemClickListener extends OnRecyclerViewItemClickListener {
        public ColorItemClickListener() {
            super(colorRecycler);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder viewHolder) {
            int position = viewHolder.getAdapterPosition();
            if (position == 0) {// 其它颜色
                // activity is used without a null check, so setParentActivity must be called
                // before the grid can be tapped.
                ColorPickerPopup colorPopup = new ColorPickerPopup(activity);
                if (!TextUtils.isEmpty(oldStyleColor)) {
                    colorPopup.setOriginalColor(oldStyleColor);
                }

                colorPopup.showAtBottom(activity.getWindow().getDecorView());
                colorPopup.setOnColorConfirmListener(WatermarkStyleEditView.this);
                if (colorAdapter != null) {
                    colorAdapter.setSelectedColor(100);
                }
            } else if (position < PathConfig.defaultPalette.length + 1) {
                if (colorAdapter != null) {
                    final int defaultColor = colorAdapter.getColorAt(position);
                    colorAdapter.setSelectedColor(defaultColor);
                    if (styleListener != null) {
                        styleListener.onColorChanged(FormatUtils.toHexColor(defaultColor, false));
                    }
                }
            }
        }
    }
}
