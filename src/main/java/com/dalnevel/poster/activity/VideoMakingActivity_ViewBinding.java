/*
 * Connects VideoMakingActivity to its layout: the constructor looks up the progress bar, status
 * text and recommendation list in source, assigns them to the target's fields, and wires the close
 * button to onCloseClick. unbind reverses all of this and may run only once.
 */
package com.dalnevel.poster.activity;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class VideoMakingActivity_ViewBinding implements Unbinder {

    /**
     * Held so unbind can null the target's fields; it becomes null after unbinding.
     */
    private VideoMakingActivity target;
    /**
     * Kept so unbind can detach the click listener.
     */
    private View closeButton;

    @UiThread
    public VideoMakingActivity_ViewBinding(VideoMakingActivity target, View source) {
        this.target = target;
        // Each lookup fails with the given description if the id is missing or the view has the
        // wrong type.
        target.mMakeProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mMakeProgressBar'", ProgressBar.class);
        target.mMakeTxtView = Utils.findRequiredViewAsType(source, R.id.make_status, "field 'mMakeTxtView'", TextView.class);
        target.mRecommendRecyView = Utils.findRequiredViewAsType(source, R.id.recommend_view, "field 'mRecommendRecyView'", RecyclerView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.close_button, "method 'onCloseClick'");
        closeButton = view;
        // DebouncingOnClickListener drops clicks that follow another too closely, so one tap
        // closes the screen once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onCloseClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        VideoMakingActivity target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;
        target.mMakeProgressBar = null;
        target.mMakeTxtView = null;
        target.mRecommendRecyView = null;
        closeButton.setOnClickListener(null);
        closeButton = null;
    }
}
