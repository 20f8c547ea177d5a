/*
 * An ImageView that, when it has a drawable, takes its height from the height spec and sets its
 * width so the drawable keeps its aspect ratio, ignoring the width spec. Without a drawable it
 * measures as a normal ImageView.
 */
package com.elrebex.base.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class FitImageView extends ImageView {
    public FitImageView(Context context, AttributeSet attribute) {
        super(context, attribute);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = this.getDrawable();
        if (drawable != null) {
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            // The width is the height scaled by the drawable's width-to-height ratio and rounded
            // up. For example, a height of 300 with a 200×100 drawable gives a width of 600.
            int width = (int) Math.ceil((float) heightSize * (float) drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight());
            this.setMeasuredDimension(width, heightSize);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
