/*
 * Image view whose onDraw only hands drawing to AppCompatImageView.
 */
package com.elrebex.base.ui.widget;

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
