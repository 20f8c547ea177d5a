/*
 * Shows a variant of the about screen with the installed version, an update prompt, and one line
 * of text holding tappable user-agreement and privacy-policy links. onCreate calls initView, which
 * inflates the layout, starts the update check, binds the version views and then builds the
 * agreement line. The update check's subscriber stores appUpdateModel and reveals the new-version
 * and update views. Clicks on those views open AppUpdateDialog with that model through onClick and
 * showUpdateDialog.
 */
package com.elrebex.base.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.response.AppUpdateModel;
import com.elrebex.base.response.BaseResponseAppUpdate;
import com.elrebex.base.util.AppUtils;
import com.elrebex.base.util.FormatUtils;
import com.elrebex.base.util.UrlUtils;

import app.BaseApplication;

import app.network.ApiManager;

import rx.Subscriber;

import app.dialog.AppUpdateDialog;

public class AboutOverseasActivity extends BaseFragmentActivity implements View.OnClickListener {
    TextView versionText;
    TextView newVersionText;
    TextView updateText;
    TextView agreementText;
    private AppUpdateModel appUpdateModel;

    /**
     * Builds the agreement line as the user-agreement span, a space, the localized "and", a space,
     * and the privacy span. Each span covers its whole string and opens WebViewActivity with that
     * same string as title and the matching URL from UrlUtils.
     */
    private void initAgreementText() {
        SpannableString userAgreementSpan = new SpannableString(getString(R.string.user_agreement));
        userAgreementSpan.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // super applies the default link styling first; the color is then replaced and the
                // underline turned off, so the links look like colored text rather than underlined
                // links.
                super.updateDrawState(ds);
                ds.setColor(FormatUtils.toColorInt("#2d6077"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View view) {
                WebViewActivity.start(AboutOverseasActivity.this, getString(R.string.user_agreement), UrlUtils.getUserAgreementUrl());
            }
        }, 0, userAgreementSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString privacySpan = new SpannableString(getString(R.string.privacy_policy));
        privacySpan.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(FormatUtils.toColorInt("#2d6077"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View view) {
                WebViewActivity.start(AboutOverseasActivity.this, getString(R.string.privacy_policy), UrlUtils.getPrivacyPolicyUrl());
            }
        }, 0, privacySpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // setText with the first span replaces the layout's text, so calling this method again
        // rebuilds the line rather than adding to it.
        agreementText.setText(userAgreementSpan);
        agreementText.append(" ");
        agreementText.append(getString(R.string.and));
        agreementText.append(" ");
        agreementText.append(privacySpan);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans, and
        // neither link would open.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Builds a new dialog on each call from the stored appUpdateModel. It is reached only from the
     * new-version and update views, which stay invisible until the update check has set that
     * model.
     */
    private void showUpdateDialog() {
        AppUpdateDialog appUpdateDialog = new AppUpdateDialog(this, appUpdateModel, false);
        appUpdateDialog.show();
        appUpdateDialog.setProgressListener((type) -> onUpdateSelected(type));
    }

    public void initView() {
        setContentView(R.layout.activity_about_overseas);

        // The update request starts before the views are looked up; its response later fills
        // newVersionText and updateText.
        checkAppUpdate();

        versionText = findViewById(R.id.tv_app_version);
        newVersionText = findViewById(R.id.tv_app_new_version);
        updateText = findViewById(R.id.tv_app_update);
        agreementText = findViewById(R.id.txt_agreement_and_policy);

        versionText.setOnClickListener(this);
        newVersionText.setOnClickListener(this);
        updateText.setOnClickListener(this);

        String versionName = AppUtils.getVersionName();
        // Removes the debug suffix, so for example 3.0.1-debug is shown as 3.0.1 after the
        // version_num prefix.
        if (versionName.contains("-debug")) {
            versionName = versionName.replace("-debug", "");
        }
        versionText.setText(getResources().getText(R.string.version_num) + versionName);

        // Hidden until onNext reveals them; because onError is empty, a failed check leaves both
        // hidden.
        newVersionText.setVisibility(View.INVISIBLE);
        updateText.setVisibility(View.INVISIBLE);

        // Must follow the lookup of agreementText above, because this method writes into it.
        initAgreementText();
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (R.id.tv_app_new_version == i || R.id.tv_app_update == i) {
            showUpdateDialog();
        }
    }

    private static void onUpdateSelected(int type) {
    }

    private void checkAppUpdate() {
        addSubscription(ApiManager.getInstance().getAppUpdate(getPackageName(), BaseApplication.getInstance().getChannelName(),
                        AppUtils.getVersionCode(), 1)
                .subscribe(new Subscriber<BaseResponseAppUpdate<AppUpdateModel>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(BaseResponseAppUpdate<AppUpdateModel> responseDiyTemplate) {
                        appUpdateModel = responseDiyTemplate.getData();
                        // Only the version name after the new_version prefix is colored and
                        // underlined: both spans run from the prefix length to the end of the
                        // string.
                        SpannableString spannableString = new SpannableString(getString(R.string.new_version) + appUpdateModel.getVersionName());
                        spannableString.setSpan(new ForegroundColorSpan(FormatUtils.toColorInt("#3FB59D")),
                                getString(R.string.new_version).length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new UnderlineSpan(), getString(R.string.new_version).length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        newVersionText.setText(spannableString);
                        newVersionText.setVisibility(View.VISIBLE);
                        updateText.setVisibility(View.VISIBLE);
                    }
                }));

    }

    @Override
    protected boolean useStatusBarColor() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }
}
