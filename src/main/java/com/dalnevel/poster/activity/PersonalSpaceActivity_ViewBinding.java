/*
 * Connects PersonalSpaceActivity's bound fields and click methods to the views of its layout. The
 * constructor looks up each id in the source view and casts it into the activity's field. For
 * clickable ids it also installs a debouncing listener that calls the matching handler. Each
 * clickable view is kept in a field here so unbind can detach its listener later. unbind may run
 * only once: it clears the activity's view fields, removes the listeners and drops every
 * reference.
 */
package com.dalnevel.poster.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class PersonalSpaceActivity_ViewBinding implements Unbinder {
    /**
     * The activity being bound. unbind sets it to null, and that null marks the binding as already
     * cleared.
     */
    private PersonalSpaceActivity target;

    /**
     * These clickable views are kept only so unbind can remove their listeners. iv_back has no
     * field on the activity, so backView is the only reference to it.
     */
    private View batchOpView;
    private View cancelView;
    private View upgradeView;
    private View worksView;
    private View draftsView;
    private View collectsView;
    private View backView;

    /**
     * findRequiredView throws if an id is absent from the layout. The description string passed
     * with each id names what was expected, for that error message.
     */
    @UiThread
    public PersonalSpaceActivity_ViewBinding(PersonalSpaceActivity target, View source) {

        this.target = target;

        View view;
        // The description names both the field and the method, so an error for a missing view
        // points at both.
        view = Utils.findRequiredView(source, R.id.iv_batch_operate, "field 'mBatchOpImgView' and method 'onBatchOperateClick'");
        target.mBatchOpImgView = Utils.castView(view, R.id.iv_batch_operate, "field 'mBatchOpImgView'", ImageView.class);
        batchOpView = view;
        // The debouncing listener drops rapid repeat clicks, so one tap triggers
        // onBatchOperateClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {

                target.onBatchOperateClick();
            }
        });
        // Views that have no click handler are looked up and cast in one step, and no reference to
        // them is kept here.
        target.mCloudSpaceLayout = Utils.findRequiredViewAsType(source, R.id.ll_cloud_space, "field 'mCloudSpaceLayout'", LinearLayout.class);
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.ll_tabs, "field 'mTabLayout'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'mCancelTxtView' and method 'onCancelClick'");
        target.mCancelTxtView = Utils.castView(view, R.id.tv_cancel, "field 'mCancelTxtView'", TextView.class);
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {

                target.onCancelClick();
            }
        });
        target.mSpaceCapacityTxtView = Utils.findRequiredViewAsType(source, R.id.tv_space_capacity, "field 'mSpaceCapacityTxtView'", TextView.class);
        target.mSpaceUsedTxtView = Utils.findRequiredViewAsType(source, R.id.tv_space_used, "field 'mSpaceUsedTxtView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_space_upgrade, "field 'mSpaceUpgradeTxtView' and method 'onUpgradeClick'");
        target.mSpaceUpgradeTxtView = Utils.castView(view, R.id.tv_space_upgrade, "field 'mSpaceUpgradeTxtView'", TextView.class);
        upgradeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {

                target.onUpgradeClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_works, "field 'mWorksTxtView' and method 'onWorksClick'");
        target.mWorksTxtView = Utils.castView(view, R.id.tv_works, "field 'mWorksTxtView'", TextView.class);
        worksView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {

                target.onWorksClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_drafts, "field 'mDraftsTxtView' and method 'onDraftsClick'");
        target.mDraftsTxtView = Utils.castView(view, R.id.tv_drafts, "field 'mDraftsTxtView'", TextView.class);
        draftsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {

                target.onDraftsClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_collects, "field 'mCollectsTxtView' and method 'onCollectsClick'");
        target.mCollectsTxtView = Utils.castView(view, R.id.tv_collects, "field 'mCollectsTxtView'", TextView.class);
        collectsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {

                target.onCollectsClick();
            }
        });
        target.mContentVp = Utils.findRequiredViewAsType(source, R.id.vp_content, "field 'mContentVp'", ViewPager2.class);
        // The back button is bound only for its click, so the activity has no field for it.
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onBackClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {

                target.onBackClick();
            }
        });
    }

    /**
     * Must be called at most once, and after the constructor has run, because every stored view is
     * dereferenced without a null check.
     */
    @Override
    @CallSuper
    public void unbind() {

        PersonalSpaceActivity target = this.target;
        if (target == null) {
            // A second call fails here, before any field is touched.
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared before anything else, so any later call hits the check above.
        this.target = null;

        target.mBatchOpImgView = null;
        target.mCloudSpaceLayout = null;
        target.mTabLayout = null;
        target.mCancelTxtView = null;
        target.mSpaceCapacityTxtView = null;
        target.mSpaceUsedTxtView = null;
        target.mSpaceUpgradeTxtView = null;
        target.mWorksTxtView = null;
        target.mDraftsTxtView = null;
        target.mCollectsTxtView = null;
        target.mContentVp = null;

        // Removing the listeners stops the views from holding callbacks that reference the
        // activity.
        batchOpView.setOnClickListener(null);
        batchOpView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
        upgradeView.setOnClickListener(null);
        upgradeView = null;
        worksView.setOnClickListener(null);
        worksView = null;
        draftsView.setOnClickListener(null);
        draftsView = null;
        collectsView.setOnClickListener(null);
        collectsView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
