/*
 * Shows three read-only values, a filing number, an AI model name and an algorithm number, each in
 * a tappable row that copies its text to the clipboard with a short toast. Nothing here sets those
 * texts, so they come from the layout itself. onCreate only binds the views, wires the click
 * listener and gives the top bar and rows small elevations.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrebex.base.R;
import com.elrebex.base.util.ClipboardUtils;
import com.elrebex.base.util.DisplayUtils;

public class FilingInfoActivity extends BaseFragmentActivity implements View.OnClickListener
{
    private ConstraintLayout mTopbarLayout;
    private FrameLayout mFilingNoLayout;
    private TextView mFilingNoText;
    private FrameLayout mAiModelLayout;
    private TextView mAiModelText;
    private FrameLayout mAlgorithmNoLayout;
    private TextView mAlgorithmNoText;

    /**
     * Each row copies the text of its own TextView, not any text of the row container. An empty
     * value copies nothing and shows no toast, so a row without a value does nothing when tapped.
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (R.id.imgv_back == id)
        {
            finish();
        }
        else if (R.id.flayout_filing_no == id)
        {
            String filingNo = mFilingNoText.getText().toString();
            if (!TextUtils.isEmpty(filingNo))
            {
                ClipboardUtils.copyText(this, filingNo);
                Toast.makeText(this, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
            }
        }
        else if (R.id.flayout_ai_model == id)
        {
            String aiModelName = mAiModelText.getText().toString();
            if (!TextUtils.isEmpty(aiModelName))
            {
                ClipboardUtils.copyText(this, aiModelName);
                Toast.makeText(this, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
            }
        }
        else if (R.id.flayout_algorithm_no == id)
        {
            String algorithmNo = mAlgorithmNoText.getText().toString();
            if (!TextUtils.isEmpty(algorithmNo))
            {
                ClipboardUtils.copyText(this, algorithmNo);
                Toast.makeText(this, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filing_info);

        mTopbarLayout = (ConstraintLayout) findViewById(R.id.clayout_topbar);
        mFilingNoLayout = (FrameLayout) findViewById(R.id.flayout_filing_no);
        mFilingNoText = (TextView) findViewById(R.id.txt_filing_no);
        mAiModelLayout = (FrameLayout) findViewById(R.id.flayout_ai_model);
        mAiModelText = (TextView) findViewById(R.id.txt_ai_model);
        mAlgorithmNoLayout = (FrameLayout) findViewById(R.id.flayout_algorithm_no);
        mAlgorithmNoText = (TextView) findViewById(R.id.txt_algorithm_no);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        mFilingNoLayout.setOnClickListener(this);
        mAiModelLayout.setOnClickListener(this);
        mAlgorithmNoLayout.setOnClickListener(this);

        // The top bar gets 2dp of elevation and the three rows 1dp each, giving the bar the deeper
        // shadow. Changing these only affects appearance.
        mTopbarLayout.setElevation(DisplayUtils.dpToPx(2.0F));
        mFilingNoLayout.setElevation(DisplayUtils.dpToPx(1.0F));
        mAiModelLayout.setElevation(DisplayUtils.dpToPx(1.0F));
        mAlgorithmNoLayout.setElevation(DisplayUtils.dpToPx(1.0F));
    }

    @Override
    protected boolean useStatusBarColor()
    {
        return true;
    }

    @Override
    protected int getStatusBarColor()
    {
        return -1;
    }

    /**
     * Starts the screen with no extras, because everything it shows comes from the layout.
     */
    public static void start(Context context)
    {
        Intent intent = new Intent(context, FilingInfoActivity.class);
        context.startActivity(intent);
    }
}
