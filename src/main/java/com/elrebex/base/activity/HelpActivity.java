/*
 * Shows a help screen whose back control closes it and whose email row hands off to
 * DeviceUtil.sendFeedbackEmail.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.util.DeviceUtil;

public class HelpActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * No FLAG_ACTIVITY_NEW_TASK is added, so the context passed in should be an Activity.
     */
    public static void start(Context context)
    {
        Intent intent = new Intent(context, HelpActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected boolean useStatusBarColor() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return -1;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.llayout_email).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; any other id is ignored.
        int id = v.getId();
        if(R.id.imgv_back == id)
        {
            finish();
        } else if(R.id.llayout_email == id)
        {
            DeviceUtil.sendFeedbackEmail(this);
        }
    }
}
