/*
 * Replaces the layout's background with a PathAlphaDrawable that wraps it, and forwards a path to
 * that drawable on request.
 */
package com.elrebex.base.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import drawable.PathAlphaDrawable;

public class InnerAlphaView extends FrameLayout {

    private PathAlphaDrawable alphaDrawable = null;

    public InnerAlphaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InnerAlphaView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyAlphaBackground();
    }

    /**
     * Runs in the constructor after super, so it wraps the background from the layout attributes,
     * which may be null. A later setBackground call replaces the wrapper, and paths then go to a
     * drawable that is no longer shown.
     */
    @SuppressLint("NewApi")
    private void applyAlphaBackground()
    {
        alphaDrawable = new PathAlphaDrawable(getBackground());
        setBackground(alphaDrawable);
    }

    /**
     * A null or empty path is ignored, keeping the previous one. invalidateSelf requests a redraw.
     */
    public void setAlphaAreaPath(Path path) {
        if(path == null || path.isEmpty()){
            return;
        }

        alphaDrawable.setPath(path);
        alphaDrawable.invalidateSelf();
    }
}
