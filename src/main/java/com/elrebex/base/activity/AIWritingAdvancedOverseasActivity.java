/*
 * Shows the overseas menu of writing templates and routes each tap onward. The layout's cards and
 * top-bar icons all report to one onClick, which turns the view id into a config id from 9 to 16
 * for AIWritingSettingActivity.start; the records icon opens AICreationRecordListActivity with 2.
 * On creation the screen opens login if the user is not logged in, and event codes 4 and 6 from
 * the base class close it.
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

public class AIWritingAdvancedOverseasActivity extends BaseFragmentActivity implements View.OnClickListener
{
    public static void start(Context context)
    {
        context.startActivity(new Intent(context, AIWritingAdvancedOverseasActivity.class));
    }

    @Override
    public void onClick(View v)
    {
        // A view whose id matches no branch does nothing, so adding a card means adding both a
        // branch here and a listener in onCreate.
        int id = v.getId();
        if(R.id.imgv_back == id)
        {
            finish();
        }
        else if(R.id.imgv_records == id)
        {
            AICreationRecordListActivity.launch(this, 2);
        }
        else if(R.id.cardv_rewrite_it == id)
        {
            // Ids 9 to 16 follow the 0 to 8 used by AIWritingAdvancedActivity, so both menus open
            // the same settings screen but never ask it for the same template.
            AIWritingSettingActivity.start(this, 9);
        }
        else if(R.id.cardv_shorten_it == id)
        {
            AIWritingSettingActivity.start(this, 10);
        }
        else if(R.id.cardv_expand_it == id)
        {
            AIWritingSettingActivity.start(this, 11);
        }
        else if(R.id.cardv_instagram_caption == id)
        {
            AIWritingSettingActivity.start(this, 12);
        }
        else if(R.id.cardv_discount_post == id)
        {
            AIWritingSettingActivity.start(this, 13);
        }
        else if(R.id.cardv_product_promotion == id)
        {
            AIWritingSettingActivity.start(this, 14);
        }
        else if(R.id.cardv_customer_testimonial == id)
        {
            AIWritingSettingActivity.start(this, 15);
        }
        else if(R.id.cardv_paragraph_writer == id)
        {
            AIWritingSettingActivity.start(this, 16);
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

        setContentView(R.layout.activity_ai_writing_advanced_overseas);
        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.imgv_records).setOnClickListener(this);
        findViewById(R.id.cardv_rewrite_it).setOnClickListener(this);
        findViewById(R.id.cardv_shorten_it).setOnClickListener(this);
        findViewById(R.id.cardv_expand_it).setOnClickListener(this);
        findViewById(R.id.cardv_instagram_caption).setOnClickListener(this);
        findViewById(R.id.cardv_discount_post).setOnClickListener(this);
        findViewById(R.id.cardv_product_promotion).setOnClickListener(this);
        findViewById(R.id.cardv_customer_testimonial).setOnClickListener(this);
        findViewById(R.id.cardv_paragraph_writer).setOnClickListener(this);

        // Only creation checks login; taps made after returning unlogged still reach onClick.
        if(!UserCache.getInstance().isUserLogin())
        {
            NavigationUtils.openLogin(this);
        }
    }

    @Override
    public void onEventResult(int requestCode, Intent data)
    {
        super.onEventResult(requestCode, data);
        // Codes other than 4 and 6 are handled only by the base class through the super call.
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
