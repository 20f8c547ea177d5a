/*
 * A FrameLayout whose background is wrapped in an AlphaDrawable as it is created. Callers pass a
 * path to setAlphaAreaPath, which hands it to the drawable and redraws it.
 */
package com.dalnevel.poster.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class InnerAlphaView extends FrameLayout {
    private AlphaDrawable alphaDrawable = null;

    public InnerAlphaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InnerAlphaView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        installBackground();
    }

    @SuppressLint("NewApi")
    private void installBackground() {
        alphaDrawable = new AlphaDrawable(getBackground());
        setBackground(alphaDrawable);
    }

    public void setAlphaAreaPath(Path path) {
        // A null or empty path is ignored, so the drawable keeps its previous path.
        if (path == null || path.isEmpty()) {
            return;
        }

        alphaDrawable.setAlphaPath(path);
        alphaDrawable.invalidateSelf();
    }
}
