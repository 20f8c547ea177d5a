/*
 * Finishes an animated collapse of EditBottomBar: when the shrinking reveal ends, it hides the
 * function scroll, shows the introduce part only in mode 0 and clears the bar's expanded flag.
 */
package com.elrebex.base.ui;

import android.animation.Animator;
import android.view.View;

class CollapseListener implements Animator.AnimatorListener
{
    final EditBottomBar bar;
  
    @Override
    public void onAnimationStart(Animator animator)
    {

    }

    @Override
    public void onAnimationEnd(Animator animator)
    {
        // Hiding waits until the animation ends so the scroll stays visible while the reveal
        // shrinks it.
        bar.functionScroll.setVisibility(View.GONE);
        bar.introducePart.setVisibility(bar.mode == 0 ? View.VISIBLE : View.GONE);
        bar.expanded = false;
    }

    @Override
    public void onAnimationCancel(Animator animator)
    {

    }

    @Override
    public void onAnimationRepeat(Animator animator)
    {

    }

    CollapseListener(EditBottomBar bar)
    {
        this.bar = bar;
    }
}
