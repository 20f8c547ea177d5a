/*
 * Shows three ways to reach related offerings: a web address, a mini program and an official
 * account name, each set as text once ButterKnife has filled the fields. Clicks arrive through the
 * binding class. The web row copies its text, the account row copies its text and opens WeChat
 * when it is installed, and the mini program row launches through the WeChat SDK.
 */
package com.dalnevel.poster.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;
import com.dalnevel.poster.l.ChannelUtils;
import com.dalnevel.poster.l.ToastUtils;
import com.dalnevel.poster.user.UmengSdk;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class OtherProductsActivity extends BaseFragmentActivity {

    /**
     * Filled by ButterKnife.bind in onCreate; null before that and after the binding's unbind.
     */
    @BindView(R.id.official_account)
    TextView mOfficialAccountTxtView;
    @BindView(R.id.mini_program)
    TextView mMiniProgramTxtView;
    @BindView(R.id.web_page)
    TextView mPCWebTxtView;

    public static void start(Context context) {
        Intent starter = new Intent(context, OtherProductsActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427371);
        // Binding must follow setContentView, because the views are found in the inflated content;
        // the setText calls below depend on the bound fields.
        ButterKnife.bind(this);
        mPCWebTxtView.setText("www.poster-studio.example");
        mMiniProgramTxtView.setText("星海海报小程序");
        mOfficialAccountTxtView.setText("星海海报");
    }

    @OnClick(R.id.back)
    public void onBackClick() {
        finish();
    }

    @OnClick(R.id.mini_program_container)
    public void onMiniProgramClick() {
        // The API is created per click with the app id from UmengSdk; the request is sent only
        // when creation returns non-null and always targets the release build.
        IWXAPI api = WXAPIFactory.createWXAPI(this, UmengSdk.getWechatAppID());
        if (api != null) {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = "YOUR_MINI_PROGRAM_ID";  // 填小程序原始id
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
            api.sendReq(req);
        }
    }

    @OnClick(R.id.official_account_container)
    public void onOfficialAccountClick() {
        // Copies the name currently displayed, not a constant, so changing the text set in
        // onCreate changes what gets copied.
        String copyText = mOfficialAccountTxtView.getText().toString();
        ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = ClipData.newPlainText("Label", copyText);
        manager.setPrimaryClip(data);
        ToastUtils.show("复制成功");
        // The copy and toast happen either way; WeChat opens only when UMShareAPI reports it
        // installed.
        if (UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)) {
            ChannelUtils.openWechat();
        }
    }

    @OnClick(R.id.web_page_container)
    public void onPCWebClick() {
        // Same copy-and-toast step as the account row, but nothing is launched afterwards.
        String copyText = mPCWebTxtView.getText().toString();
        ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = ClipData.newPlainText("Label", copyText);
        manager.setPrimaryClip(data);
        ToastUtils.show("复制成功");
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean isStatusBarTintEnabled() {
        return true;
    }
}
