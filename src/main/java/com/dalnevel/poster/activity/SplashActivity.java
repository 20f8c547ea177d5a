/*
 * Runs the launch screen: it shows the user agreement popup until that has been handled, then
 * initializes the SDK wrappers and app config. After a one-second delay it opens the main screen
 * chosen by package name. onCreate starts this sequence, and dismissing the agreement either
 * continues to initSdks or closes the splash.
 */
package com.dalnevel.poster.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.dalnevel.poster.DesignApplication;
import com.dalnevel.poster.R;
import com.dalnevel.poster.manager.AppConfig;
import com.dalnevel.poster.utils.PrefUtils;
import com.dalnevel.poster.ui.popupWindow.UserAgreementPopupWindow;
import com.dalnevel.poster.user.ShanyanSDK;
import com.dalnevel.poster.user.TikTokSDK;
import com.dalnevel.poster.user.UmengSdk;
import com.umeng.message.PushAgent;

public class SplashActivity extends BaseFragmentActivity {
    private UserAgreementPopupWindow userAgreementPopup = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        clipboardCheckEnabled = false;

        // isSplashAdEnabled always returns false, so the second layout is always used and
        // setupSplashImage returns at once.
        if (isSplashAdEnabled()) {
            setContentView(2131427387);
        } else {
            setContentView(2131427386);
        }

        ButterKnife.bind(this);
        setupSplashImage();
        checkUserAgreement();
    }

    private boolean isSplashAdEnabled() {
        return false;
    }

    private void initSdks() {
        UmengSdk.init(DesignApplication.getInstance());
        PushAgent.getInstance(DesignApplication.getInstance())
                .onAppStart();
        TikTokSDK.init(DesignApplication.getInstance());
        ShanyanSDK.init(DesignApplication.getInstance());
        AppConfig.getInstance().init();

        // The one-second delay keeps the splash on screen after SDK setup, before navigateToMain
        // starts the next screen and finishes this one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                navigateToMain();
            }
        }, 1000);
    }

    private void setupSplashImage() {
        if (!isSplashAdEnabled()) {
            return;
        }

        ImageView splashImageView = findViewById(R.id.iv_splash_img);
    }

    private void navigateToMain() {
        String appName = getPackageName();
        // Only two package names map to a main activity; for any other package name the splash
        // still finishes without starting anything.
        if (TextUtils.equals(appName, "com.dalnevel.poster")) {
            startActivity(new Intent(this, MainActivity2.class));
        } else if (TextUtils.equals(appName, "com.pinma.poster")) {
            startActivity(new Intent(this, MainActivity3.class));
        }

        finish();
    }

    /**
     * An accepted agreement continues startup; any other dismissal, including cancelling with
     * back, closes the splash.
     */
    private void onAgreementDismissed(DialogInterface dialog) {
        if (userAgreementPopup.isAgreed()) {
            initSdks();
        } else {
            finish();
        }
    }

    private void checkUserAgreement() {
        // The preference defaults to true, so the popup shows until something stores false;
        // nothing here writes it.
        boolean showPopupWindow =
                PrefUtils
                        .readBoolean("PREF_NEED_USER_AGREEMENT_POPUPWINDOW",true);
        if (showPopupWindow) {
            userAgreementPopup = new UserAgreementPopupWindow(this);
            if (userAgreementPopup != null) {
                userAgreementPopup.setCancelable(true);
                userAgreementPopup.setCanceledOnTouchOutside(false);
                userAgreementPopup.show();

                userAgreementPopup.setOnDismissListener(
                        dlg -> onAgreementDismissed(dlg));
            }
        } else {
            initSdks();
        }
    }
}
