package com.elrebex.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Row of rounded cells under a banner, one per page. The cell of the shown page is three times as
 * long and opaque; the others are half transparent. Cells are as high as the view and centred.
 */
public class BannerIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int cellCount = 0;
    private int selectedIndex = 0;

    public BannerIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCellCount(int cellCount) {
        this.cellCount = cellCount;
        invalidate();
    }

    public void bindViewPager(ViewPager2 viewPager) {
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                selectedIndex = position;
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cellCount <= 0) {
            return;
        }
        float size = getHeight();
        float x = (getWidth() - size * (2 * cellCount + 1)) / 2f;
        for (int i = 0; i < cellCount; i++) {
            boolean selected = i == selectedIndex % cellCount;
            float width = selected ? size * 3 : size;
            paint.setColor(selected ? Color.WHITE : 0x80FFFFFF);
            canvas.drawRoundRect(x, 0, x + width, size, size / 2, size / 2, paint);
            x += width + size;
        }
    }
}
