/*
 * Hosts the VIP purchase fragment on a white-status-bar, swipe-back screen and records which
 * caller opened it. When the screen is destroyed and the user is not VIP, it sends one of two
 * broadcast events, depending on whether a discount should be offered. The fragment reports close
 * requests through the listener interface, which simply finishes the screen.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.fragment.VipOverseasFragment;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.user.UserCache;

import app.BaseApplication;

import app.editor.BroadcastEventDispatcher;
import app.editor.VipPromotionManager;

public class VipOverseasActivity extends BaseFragmentActivity implements VipOverseasFragment.OnVipDetailListener {
    private String launchSource;
	private VipOverseasFragment fragment;

    /**
     * Packs the page index and launch source as extras and starts the screen with the context as
     * given, adding no new-task flag.
     */
    public static void launch(Context context, int pageIndex, String launchSource) {
        Intent intent = new Intent(context, VipOverseasActivity.class);
        intent.putExtra("EXTRA_PAGE_INDEX", pageIndex);
        intent.putExtra("EXTRA_LAUNCH_SOURCE", launchSource);
        context.startActivity(intent);
    }

    @Override
    protected int getStatusBarColor() {
        return Color.parseColor("#ffffff");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_overseas);

        fragment = new VipOverseasFragment();
        fragment.setOnVipPersonalDetailListener(this);
        fragment.setYearlyEnabled(true);
        addFragment(R.id.flayout_container, fragment);
        if (getIntent() != null) {
            launchSource = getIntent().getStringExtra("EXTRA_LAUNCH_SOURCE");
        }
        // A missing or empty extra falls back to "unknown", so onDestroy always compares against a
        // non-empty source.
        if (TextUtils.isEmpty(launchSource)) {
            launchSource = "unknown";
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only non-VIP users trigger an event. With a discount pending, event 19 is sent unless
        // the page was opened from the main-page check or the unlock popup. Without a discount,
        // event 20 is sent only when the application's feature flag is off.
        if (!UserCache.getInstance().isVip()) {
            if (VipPromotionManager.getInstance().shouldShowDiscount()) {
                if (!TextUtils.equals(launchSource, "vippage_main_page_check") && !TextUtils.equals(launchSource, "vippage_unlock_pop")) {
                    BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 19);
                }
            } else {
                if (!BaseApplication.getInstance().isFeatureEnabled()) {
                    BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 20);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The guard is needed because fragment is assigned only in onCreate.
        if (fragment != null) {
            fragment.resumeAutoScroll();
        }
    }

    @Override
    public void onComboSelected(VipComboContent vipCombo) {

    }

    @Override
    public void onDismiss() {
        finish();
    }

    @Override
    protected boolean useStatusBarColor() {
        return true;
    }
}
