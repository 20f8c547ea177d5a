/*
 * An image view whose drawing and construction only pass through to AppCompatImageView.
 */
package com.dalnevel.poster.ui.widget;

import android.graphics.Canvas;

import androidx.appcompat.widget.AppCompatImageView;

public class EditPreviewView extends AppCompatImageView {
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    protected EditPreviewView() {
        super(null);
    }
}
