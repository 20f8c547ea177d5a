/*
 * Lets the user pick one of four options, female, male, girl or boy. It stores the choice through
 * AiAvatarManager's setImageCount and then opens a payment screen. The picker finishes itself when
 * onResultReceived delivers request code 72, and otherwise stays open under the payment screen.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.elrebex.base.R;

import app.BaseApplication;

import app.editor.AiAvatarManager;

public class GenderSelectionActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Each option passes a fixed value to setImageCount before payment opens: 0 for female, 1 for
     * male, 2 for girl and 3 for boy. Tapping again overwrites the stored value.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_back == id) {
            finish();
        } else if (R.id.flayout_female == id) {
            AiAvatarManager.getInstance().setImageCount(0);
            goToPayment();
        } else if (R.id.flayout_male == id) {
            AiAvatarManager.getInstance().setImageCount(1);
            goToPayment();
        } else if (R.id.flayout_girl == id) {
            AiAvatarManager.getInstance().setImageCount(2);
            goToPayment();
        } else if (R.id.flayout_boy == id) {
            AiAvatarManager.getInstance().setImageCount(3);
            goToPayment();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gender_selection);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.flayout_female).setOnClickListener(this);
        findViewById(R.id.flayout_male).setOnClickListener(this);
        findViewById(R.id.flayout_girl).setOnClickListener(this);
        findViewById(R.id.flayout_boy).setOnClickListener(this);
    }

    @Override
    public void onEventResult(int requestCode, Intent data) {
        super.onEventResult(requestCode, data);
        if(requestCode == 72) {
            finish();
        }
    }

    /**
     * The payment screen is chosen only by isFeatureEnabled at tap time. The selected value is
     * already stored before either screen opens.
     */
    private void goToPayment() {
        if (BaseApplication.getInstance().isFeatureEnabled()) {
            AIAvatarPaymentOverseasActivity.start(this); // 国外
        } else {
            AIAvatarPaymentActivity.start(this); // 国内
        }
    }

    @Override
    protected int getStatusBarColor() {
        return -1;
    }

    @Override
    protected boolean useStatusBarColor() {
        return true;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, GenderSelectionActivity.class);
        context.startActivity(intent);
    }
}
