/*
 * Image view that starts its AnimationDrawable when set VISIBLE and stops it for INVISIBLE or
 * GONE.
 */
package com.elrebex.base.ui.widget;

import android.graphics.drawable.AnimationDrawable;

import androidx.appcompat.widget.AppCompatImageView;

public class SJMProgressBar extends AppCompatImageView {
    private AnimationDrawable animation;

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (getDrawable() instanceof AnimationDrawable) {
            animation = (AnimationDrawable) getDrawable();
        }
        if (animation == null) {
            return;
        }
        if (visibility == VISIBLE) {
            animation.start();
        } else {
            animation.stop();
        }
    }

    protected SJMProgressBar() {
        super(null);
    }
}
