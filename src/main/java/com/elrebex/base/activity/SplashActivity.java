/*
 * Runs the launch screen: it shows the user agreement popup until that has been handled, then
 * initializes the SDK wrappers and app config. After a one-second delay it opens the main screen
 * chosen by package name. onCreate starts this sequence, and dismissing the agreement either
 * continues to initSdks or closes the splash.
 */
package com.elrebex.base.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import app.BaseApplication;
import com.elrebex.base.R;
import app.editor.AppConfigManager;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.PreferenceUtils;
import app.popup.AiPolicyDialog;
import app.sdk.OneKeyLoginHelper;
import app.sdk.TikTokHelper;
import app.sdk.UmengManager;
import com.umeng.message.PushAgent;

public class SplashActivity extends BaseFragmentActivity {
    private AiPolicyDialog userAgreementPopup = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        needsClipboardCheck = false;

        // isSplashAdEnabled always returns false, so the second layout is always used and
        // setupSplashImage returns at once.
        if (isSplashAdEnabled()) {
            setContentView(R.layout.activity_splash_ad);
        } else {
            setContentView(R.layout.activity_splash);
        }

        setupSplashImage();
        checkUserAgreement();
    }

    private boolean isSplashAdEnabled() {
        return false;
    }

    private void initSdks() {
        UmengManager.init(BaseApplication.getInstance());
        PushAgent.getInstance(BaseApplication.getInstance())
                .onAppStart();
        TikTokHelper.initTikTok(BaseApplication.getInstance());
        OneKeyLoginHelper.initOneKeyLogin(BaseApplication.getInstance());
        AppConfigManager.getInstance().fetchConfig();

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
        // The guide shows until the main screen clears PREF_NEED_SPLASH_GUIDE; the main screen is
        // chosen by package name in NavigationUtils.
        if (PreferenceUtils.getBoolean("PREF_NEED_SPLASH_GUIDE", true)) {
            NavigationUtils.openGuide(this);
        } else {
            NavigationUtils.openMain(this, 0);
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
                PreferenceUtils
                        .getBoolean("PREF_NEED_USER_AGREEMENT_POPUPWINDOW",true);
        if (showPopupWindow) {
            userAgreementPopup = new AiPolicyDialog(this);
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
