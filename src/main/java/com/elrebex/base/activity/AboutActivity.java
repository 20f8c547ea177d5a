/*
 * Shows the app's about screen: the installed version, a link to an available update, contact
 * entries whose values are copied to the clipboard on tap, and links to the user agreement and
 * privacy policy. onCreate calls initView, which inflates the layout, starts the update check and
 * wires every clickable view to the single onClick dispatcher. The update response arrives through
 * checkAppUpdate's subscriber. That subscriber stores appUpdateModel and reveals the new-version
 * and update views. Clicks on those views open AppUpdateDialog with the stored model, so the
 * dialog depends on the check having answered first.
 */
package com.elrebex.base.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.response.AppUpdateModel;
import com.elrebex.base.response.BaseResponseAppUpdate;
import com.elrebex.base.ui.widget.AboutItemView;
import com.elrebex.base.util.AppUtils;
import com.elrebex.base.util.FormatUtils;
import com.elrebex.base.util.UrlUtils;

import app.BaseApplication;

import app.network.ApiManager;

import rx.Subscriber;

import app.dialog.AppUpdateDialog;

public class AboutActivity extends BaseFragmentActivity implements View.OnClickListener {
    TextView versionText;
    TextView newVersionText;
    TextView updateText;
    AboutItemView qqGroupItem;
    AboutItemView wechatItem;
    AboutItemView weiboItem;
    AboutItemView emailItem;
    /**
     * Null until the update check's onNext runs; it is handed to AppUpdateDialog when the user
     * taps the new-version or update text.
     */
    private AppUpdateModel appUpdateModel;

    /**
     * Copies a contact value and confirms with a toast. An empty or null value, or a missing
     * clipboard service, ends the call silently with nothing copied and no toast.
     */
    private void copyToClipboard(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }

        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (cmb == null) {
            return;
        }

        cmb.setPrimaryClip(ClipData.newPlainText("", content));

        Toast.makeText(AboutActivity.this, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
    }

    public void initView() {
        setContentView(R.layout.activity_about);

        // The check starts before the views below are looked up; its result is applied later, in
        // onNext, to newVersionText and updateText.
        checkAppUpdate();

        versionText = findViewById(R.id.tv_app_version);
        newVersionText = findViewById(R.id.tv_app_new_version);
        updateText = findViewById(R.id.tv_app_update);
        qqGroupItem = findViewById(R.id.item_qq_group);
        wechatItem = findViewById(R.id.item_wechat);
        weiboItem = findViewById(R.id.item_weibo);
        emailItem = findViewById(R.id.item_email);

        versionText.setOnClickListener(this);
        newVersionText.setOnClickListener(this);
        updateText.setOnClickListener(this);
        qqGroupItem.setOnClickListener(this);
        wechatItem.setOnClickListener(this);
        weiboItem.setOnClickListener(this);
        emailItem.setOnClickListener(this);

        findViewById(R.id.txt_user_agreement).setOnClickListener(this);
        findViewById(R.id.txt_privacy_policy).setOnClickListener(this);

        String versionName = AppUtils.getVersionName();
        // Strips the debug suffix from the shown version, so a version name like 1.2.0-debug is
        // displayed as 1.2.0; replace removes every occurrence.
        if (versionName.contains("-debug")) {
            versionName = versionName.replace("-debug", "");
        }
        versionText.setText(getResources().getText(R.string.version_num) + versionName);

        // Both update views start hidden and are shown only when an update response arrives, so a
        // failed check leaves no update prompt.
        newVersionText.setVisibility(View.INVISIBLE);
        updateText.setVisibility(View.INVISIBLE);

        String packageName = getPackageName();
        // For these two package names the WeChat and Weibo entries are removed from the layout
        // entirely (GONE, not just hidden).
        if (TextUtils.equals(packageName, "com.dalnevel.poster") ||
                TextUtils.equals(packageName, "com.pinma.poster")) {
            wechatItem.setVisibility(View.GONE);
            weiboItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (R.id.item_qq_group == i) {
            copyToClipboard(qqGroupItem.getItemValue());

        } else if (R.id.item_wechat == i) {
            copyToClipboard(wechatItem.getItemValue());

        } else if (R.id.item_weibo == i) {
            copyToClipboard(weiboItem.getItemValue());

        } else if (R.id.item_email == i) {
            copyToClipboard(emailItem.getItemValue());

        } else if (R.id.txt_user_agreement == i) {
            WebViewActivity.start(this, "用户协议", UrlUtils.getUserAgreementUrl());

        } else if (R.id.txt_privacy_policy == i) {
            WebViewActivity.start(this, "隐私政策", UrlUtils.getPrivacyPolicyUrl());

        } else if (R.id.tv_app_new_version == i || R.id.tv_app_update == i) {
            // A fresh dialog is built on each tap from the model stored by the update check.
            AppUpdateDialog appUpdateDialog = new AppUpdateDialog(this, appUpdateModel, false);
            appUpdateDialog.show();
            appUpdateDialog.setProgressListener((type) -> onUpdateSelected(type));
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
                        // The label is the new_version string followed by the reported version
                        // name. Both spans start at the prefix length, so only the version name
                        // gets the color and underline; for example, a 4-character prefix with
                        // 2.0.0 spans indexes 4 to 9.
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
