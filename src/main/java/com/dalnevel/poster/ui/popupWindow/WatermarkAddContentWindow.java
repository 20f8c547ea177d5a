/*
 * Bottom sheet offering eight preset watermark entries. Tapping one resolves it to a text string
 * and, for all entries but the first, an icon bitmap, then hands both to the registered listener
 * and closes. Unlike the VIP popups, it extends PopupWindow directly and does all its setup,
 * including click binding, in the constructor. The listener can be set at any time before a tap;
 * without one, taps only close the sheet.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;
import com.dalnevel.poster.util.DensityUtils;

/**
 * @desc 底部弹窗，添加水印内容
 */
public class WatermarkAddContentWindow extends PopupWindow
{
    /**
     * Kept for the resource lookups in onContentItemClick.
     */
    private Context context = null;
    private OnAddContentListener addContentListener = null;

    public WatermarkAddContentWindow(Context context)
    {
        super(context);
        this.context = context;
        View contentView = View.inflate(context, R.layout.bottom_popup_watermark_add_content, null);
        ButterKnife.bind(this, contentView);
        setContentView(contentView);
        // Spans the full width at a fixed height of 275 dp, with a rounded white background and
        // the shared popup animation style.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(DensityUtils.dpToPx(275.0f));
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_top_corner_white));
        setAnimationStyle(R.style.style_popup_window_anim);
    }

    @OnClick(R.id.txt_cancel)
    public void onCancelClick()
    {
        dismiss();
    }

    @OnClick({R.id.layout_content1, R.id.layout_content2, R.id.layout_content3, R.id.layout_content4, R.id.layout_content5, R.id.layout_content6, R.id.layout_content7, R.id.layout_content8})
    public void onContentItemClick(View view)
    {
        // Defaults to the first entry, which covers layout_content1 and any id not matched below;
        // its bitmap stays null.
        String text = context.getResources().getString(R.string.watermark_content1);
        Bitmap bitmap = null;
        int id = view.getId();
        if (R.id.layout_content2 == id)
        {
            // The string numbers do not follow the row order: row 2 uses content4, row 4 content2,
            // row 6 content3 and row 7 the radom entry.
            text = context.getResources().getString(R.string.watermark_content4);
            // A new bitmap is decoded on each tap and passed on to the listener.
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_watermark_medal);
        }
        else if (R.id.layout_content3 == id)
        {
            text = context.getResources().getString(R.string.watermark_content5);
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_watermark_user);
        }
        else if (R.id.layout_content4 == id)
        {
            text = context.getResources().getString(R.string.watermark_content2);
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_watermark_wx);
        }
        else if (R.id.layout_content5 == id)
        {
            text = context.getResources().getString(R.string.watermark_content6);
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_watermark_pen);
        }
        else if (R.id.layout_content6 == id)
        {
            text = context.getResources().getString(R.string.watermark_content3);
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_watermark_jinghua);
        }
        else if (R.id.layout_content7 == id)
        {
            text = context.getResources().getString(R.string.watermark_content_radom);
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_watermark_jinpai);
        }
        else if (R.id.layout_content8 == id)
        {
            text = context.getResources().getString(R.string.watermark_content7);
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_watermark_icon);
        }
        // Without a listener the choice is dropped, but the sheet still closes.
        if (addContentListener != null)
        {
            addContentListener.onContentAdded(text, bitmap);
        }
        dismiss();
    }

    public void setOnAddContentListener(OnAddContentListener listener)
    {
        addContentListener = listener;
    }

    /**
     * Receives the chosen text and its icon; the bitmap is null for the first entry.
     */
    public interface OnAddContentListener
    {
        void onContentAdded(String content, Bitmap bitmap);
    }
}
