/*
 * Bundles element animations into one composite with no element of its own: applyEnd runs the
 * members in list order, applyStart runs them in reverse, and a null or empty list makes both
 * calls do nothing.
 */
package app.animation;

import android.content.Context;

import java.util.List;

public class AnimationGroup extends ElementAnimation {
    private List<ElementAnimation> animations;

    public AnimationGroup(Context context, List<ElementAnimation> animations) {
        super(context, null);
        this.animations = animations;
    }

    @Override
    public void applyEnd() {
        if (null == animations || animations.isEmpty()){
            return;
        }
        for (ElementAnimation animation: animations) {
            animation.applyEnd();
        }
    }

    @Override
    public void applyStart() {
        if (null == animations || animations.isEmpty()){
            return;
        }
        // 倒序应用
        for (int i = animations.size() - 1; i >= 0; i--) {
            // Because of the reversal, the first member's start value is the one left in place.
            // For example, with A setting opacity 0.2→0.5 and B setting 0.5→0.9, B restores 0.5
            // and then A restores 0.2.
            animations.get(i).applyStart();
        }
    }
}
