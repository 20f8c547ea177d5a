/*
 * Switches views between GONE and VISIBLE, skipping the change when the view already has the
 * requested state. Two variants also play an animation: sliding in uses the bottom_dialog_in
 * animation resource, and sliding out uses a fixed translation.
 */
package com.elrebex.base.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.elrebex.base.R;

public class ViewVisibilityUtils {

    /**
     * Returning early when the view is already GONE avoids a redundant setVisibility call.
     */
    public static void hideView(View view) {
        if (view.getVisibility() == View.GONE) {
            return;
        }
        view.setVisibility(View.GONE);
    }

    public static void showView(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        view.setVisibility(View.VISIBLE);
    }

    /**
     * An already visible view returns before the animation is loaded, so repeated calls never
     * restart the entrance animation.
     */
    public static void showViewWithAnimation(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        Animation animIn = AnimationUtils.loadAnimation(view.getContext(), R.anim.bottom_dialog_in);
        // The view is made visible before startAnimation is called, so the animation runs on a
        // shown view.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animIn);
    }

    /**
     * Short alias that forwards to hideView with identical behaviour.
     */
    public static void hide(View view) { hideView(view); }

    public static void show(View view) { showView(view); }

    /**
     * 向下滑出后隐藏，已隐藏时不做处理
     */
    public static void hideAnimated(View view) {
        if (view.getVisibility() == View.GONE) {
            return;
        }
        // Moves the view from its current place down by 1.0 times its own height, both values
        // relative to the view itself, over 200 ms.
        Animation animOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        animOut.setDuration(200);
        // Visibility is switched to GONE first, and only then is the slide-out animation started
        // on the view.
        view.setVisibility(View.GONE);
        view.startAnimation(animOut);
    }
}
