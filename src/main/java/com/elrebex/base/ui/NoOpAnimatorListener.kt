/*
 * Implements all four Animator.AnimatorListener callbacks with empty bodies, so attaching it
 * reacts to nothing.
 */
package com.elrebex.base.ui

import android.animation.Animator

internal class NoOpAnimatorListener : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}
    override fun onAnimationEnd(animation: Animator) {}
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}
