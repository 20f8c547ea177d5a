/*
 * Shows a menu of writing templates and sends each tap to the next screen. onCreate wires every
 * card and both top-bar icons to the single onClick handler. onClick maps the tapped view id to a
 * fixed config id, from 0 to 8, and passes it to AIWritingSettingActivity.start; the records icon
 * instead opens AICreationRecordListActivity with the argument 2. The screen asks for login on
 * creation when no user is logged in, and it closes itself when the base class delivers event code
 * 4 or 6.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.NavigationUtils;

public class AIWritingAdvancedActivity extends BaseFragmentActivity implements View.OnClickListener
{
    public static void start(Context context)
    {
        context.startActivity(new Intent(context, AIWritingAdvancedActivity.class));
    }

    @Override
    public void onClick(View v)
    {
        // The id is compared with each branch in turn and a view matching none is ignored, so a
        // new card needs both a branch here and a setOnClickListener call in onCreate.
        int id = v.getId();
        if(R.id.imgv_back == id)
        {
            finish();
        }
        else if(R.id.imgv_records == id)
        {
            AICreationRecordListActivity.launch(this, 2);
        }
        else if(R.id.cardv_photocopy == id)
        {
            // The number is the config id that AIWritingSettingActivity hands to
            // AiWritingManager.getWritingConfig, so changing it changes which template the card
            // opens.
            AIWritingSettingActivity.start(this, 0);
        }
        else if(R.id.cardv_literary_poetry == id)
        {
            AIWritingSettingActivity.start(this, 1);
        }
        else if(R.id.cardv_popular_title == id)
        {
            AIWritingSettingActivity.start(this, 2);
        }
        else if(R.id.cardv_official_article == id)
        {
            AIWritingSettingActivity.start(this, 3);
        }
        else if(R.id.cardv_good_recommend == id)
        {
            AIWritingSettingActivity.start(this, 4);
        }
        else if(R.id.cardv_ad == id)
        {
            AIWritingSettingActivity.start(this, 5);
        }
        else if(R.id.cardv_store_promotion == id)
        {
            AIWritingSettingActivity.start(this, 6);
        }
        else if(R.id.cardv_product_title == id)
        {
            AIWritingSettingActivity.start(this, 7);
        }
        else if(R.id.cardv_free_writing == id)
        {
            AIWritingSettingActivity.start(this, 8);
        }
    }

    @Override
    protected boolean useStatusBarColor() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ai_writing_advanced);
        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.imgv_records).setOnClickListener(this);
        findViewById(R.id.cardv_photocopy).setOnClickListener(this);
        findViewById(R.id.cardv_literary_poetry).setOnClickListener(this);
        findViewById(R.id.cardv_popular_title).setOnClickListener(this);
        findViewById(R.id.cardv_official_article).setOnClickListener(this);
        findViewById(R.id.cardv_good_recommend).setOnClickListener(this);
        findViewById(R.id.cardv_ad).setOnClickListener(this);
        findViewById(R.id.cardv_store_promotion).setOnClickListener(this);
        findViewById(R.id.cardv_product_title).setOnClickListener(this);
        findViewById(R.id.cardv_free_writing).setOnClickListener(this);

        // Login is checked only here; onClick does not check again, so the cards still react if
        // the user comes back without logging in.
        if(!UserCache.getInstance().isUserLogin())
        {
            NavigationUtils.openLogin(this);
        }
    }

    @Override
    public void onEventResult(int requestCode, Intent data)
    {
        super.onEventResult(requestCode, data);
        // Other event codes get only the handling done by the super call above.
        if(requestCode == 4 || requestCode == 6)
        {
            finish();
        }
    }

    @Override
    protected int getStatusBarColor()
    {
        return -1;
    }
}
