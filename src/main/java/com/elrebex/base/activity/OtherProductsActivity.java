/*
 * Lists other channels and acts on taps on them. onCreate fills the shown texts and, from
 * DeviceUtil.isOverseasLocale(), shows either the web address, mini program and official account
 * rows or the Facebook, Instagram and TikTok rows. onClick maps each row's id to an action: the
 * web address and official account are copied to the clipboard with a toast, the mini program is
 * opened through BaseApplication, and the social rows start ACTION_VIEW intents. No state is kept
 * beyond the bound views.
 */
package com.elrebex.base.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.util.DeviceUtil;
import com.elrebex.base.util.ToastUtils;

import app.BaseApplication;

public class OtherProductsActivity extends BaseFragmentActivity implements View.OnClickListener
{
    private TextView pcWebText;
    private TextView miniProgramText;
    private TextView officialAccountText;

    private LinearLayout pcWebWrap;
    private LinearLayout miniProgramWrap;
    private LinearLayout officialAccountWrap;
    private LinearLayout facebookWrap;
    private LinearLayout instagramWrap;
    private LinearLayout tiktokWrap;

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if(R.id.imgv_back == id)
        {
            finish();
        }
        //电脑版
        else if(R.id.llayout_pc_web == id)
        {
            copyPcWebUrl();
        }
        //小程序
        else if(R.id.llayout_mini_program == id)
        {
            openMiniProgram();
        }
        //公众号
        else if(R.id.llayout_official_account == id)
        {
            copyOfficialAccount();
        }
        //facebook
        else if(R.id.llayout_facebook == id)
        {
            openFacebook();
        }
        //instagram
        else if(R.id.llayout_instagram == id)
        {
            openInstagram();
        }
        //tiktok
        else if(R.id.llayout_tiktok == id)
        {
            openTikTok();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_products);

        pcWebWrap = findViewById(R.id.llayout_pc_web_wrap);
        miniProgramWrap = findViewById(R.id.llayout_miniprogram_wrap);
        officialAccountWrap = findViewById(R.id.llayout_official_account_wrap);
        facebookWrap = findViewById(R.id.llayout_facebook_wrap);
        instagramWrap = findViewById(R.id.llayout_instagram_wrap);
        tiktokWrap = findViewById(R.id.llayout_tiktok_wrap);
        pcWebText = findViewById(R.id.txt_pc_web);
        miniProgramText = findViewById(R.id.txt_mini_program);
        officialAccountText = findViewById(R.id.txt_official_account);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.llayout_pc_web).setOnClickListener(this);
        findViewById(R.id.llayout_mini_program).setOnClickListener(this);
        findViewById(R.id.llayout_official_account).setOnClickListener(this);
        findViewById(R.id.llayout_facebook).setOnClickListener(this);
        findViewById(R.id.llayout_instagram).setOnClickListener(this);
        findViewById(R.id.llayout_tiktok).setOnClickListener(this);

        // These texts are also what the copy actions put on the clipboard, so changing one here
        // changes the copied value.
        pcWebText.setText("www.sample-brand.example");
        miniProgramText.setText("示例品牌小程序");
        officialAccountText.setText("示例品牌");

        //按地区显示不同的渠道
        pcWebWrap.setVisibility(DeviceUtil.isOverseasLocale() ? View.GONE : View.VISIBLE);
        // Each row shows in exactly one case: the web, mini program and official account rows only
        // outside the overseas locale, and the Facebook, Instagram and TikTok rows only inside it.
        miniProgramWrap.setVisibility(DeviceUtil.isOverseasLocale() ? View.GONE : View.VISIBLE);
        officialAccountWrap.setVisibility(DeviceUtil.isOverseasLocale() ? View.GONE : View.VISIBLE);

        facebookWrap.setVisibility(DeviceUtil.isOverseasLocale() ? View.VISIBLE : View.GONE);
        instagramWrap.setVisibility(DeviceUtil.isOverseasLocale() ? View.VISIBLE : View.GONE);
        tiktokWrap.setVisibility(DeviceUtil.isOverseasLocale() ? View.VISIBLE : View.GONE);
    }

    public static void start(Context context)
    {
        Intent intent = new Intent(context, OtherProductsActivity.class);
        context.startActivity(intent);
    }

    public void copyPcWebUrl()
    {
        // Copies the text currently shown in pcWebText rather than a separate constant, then
        // confirms with a toast.
        String copyText = pcWebText.getText().toString();
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", copyText);
        clipboardManager.setPrimaryClip(clip);
        ToastUtils.showToastById(R.string.copy_succeed);
    }

    public void copyOfficialAccount()
    {
        String copyText = officialAccountText.getText().toString();
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", copyText);
        clipboardManager.setPrimaryClip(clip);
        ToastUtils.showToastById(R.string.copy_succeed);

        // After the copy, DeviceUtil.launchWeChat runs only when interceptAction(this, 0) returns
        // true; otherwise only the copy and the toast happen.
        if(BaseApplication.getInstance().interceptAction(this, 0))
        {
            DeviceUtil.launchWeChat();
        }
    }

    public void openMiniProgram()
    {
        // Delegates to BaseApplication with a fixed id; no check or feedback happens here.
        BaseApplication.getInstance().openMiniProgram("YOUR_MINI_PROGRAM_ID");
    }

    @Override
    protected int getStatusBarColor()
    {
        return Color.WHITE;
    }

    @Override
    protected boolean useStatusBarColor()
    {
        return true;
    }

    public void openFacebook()
    {
        try
        {
            // Tries the Facebook app's own scheme first. If starting it throws, for example
            // because no installed app handles that scheme, the same page opens through its web
            // address instead.
            Intent fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"));
            startActivity(fbIntent);
        }
        catch (Exception e)
        {
            Intent fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/samplebrand"));
            startActivity(fbIntent);
        }
    }

    public void openInstagram()
    {
        // Hands the profile's web address to whichever app handles it, letting the system choose
        // between browser and app; openTikTok works the same way.
        Intent instagram = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/samplebrand"));
        startActivity(instagram);
    }

    public void openTikTok()
    {
        Intent tiktok = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.tiktok.com/@samplebrand"));
        startActivity(tiktok);
    }
}
