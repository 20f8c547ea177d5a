/*
 * Ties the AnimationDrawable to visibility: becoming VISIBLE starts it, and both INVISIBLE and
 * GONE stop it.
 */
package com.dalnevel.poster.ui.widget;

import android.graphics.drawable.AnimationDrawable;

import androidx.appcompat.widget.AppCompatImageView;

public class SJMProgressBar extends AppCompatImageView{
    private AnimationDrawable animation;

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        animation = getDrawable() instanceof AnimationDrawable ? (AnimationDrawable) getDrawable() : null;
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
