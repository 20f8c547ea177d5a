/*
 * Shows the template list for one template model. start() packs the model into the intent, and
 * onCreate reads it back. onCreate then hosts a TemplateFragment in the R.id.fragment container,
 * configured from the model's id, size, type and tag id. A missing model shows a toast and closes
 * the screen. The back button posts an event with code 7 through EventManager before finishing.
 */
package com.dalnevel.poster.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalnevel.poster.R;
import com.dalnevel.poster.fragment.TemplateFragment;
import com.dalnevel.poster.g.EventManager;
import com.dalnevel.poster.h.ColorUtil;
import com.dalnevel.poster.h.ToastUtil;
import com.dalnevel.poster.response.CommonTemplateListResponse;
import com.dalnevel.poster.response.ICommon.ITemplateModel;

public class CreateDesignTemplateListActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ImageView backButton;

    /**
     * The model travels as a Serializable extra under "templateModel", the same key onCreate
     * reads, so the two must change together.
     */
    public static void start(Context context, ITemplateModel templateModel) {
        Intent intent = new Intent(context, CreateDesignTemplateListActivity.class);
        intent.putExtra("templateModel", templateModel);
        context.startActivity(intent);
    }
    @Override
    protected boolean isTitleBarVisible() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return ColorUtil.parseColor("#ffffff");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        setContentView(R.layout.activity_create_design_template_list);
        backButton = (ImageView) findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        Intent intent = getIntent();
        // With no intent at all neither branch runs, and the screen stays open with no fragment
        // shown.
        if (intent != null) {
            ITemplateModel templateModel = (ITemplateModel) intent.getSerializableExtra("templateModel");
            if (templateModel != null) {
                showTemplateFragment(templateModel);
            } else {
                ToastUtil.show("参数为空");
                finish();
                return;
            }
        }
    }

    /**
     * TemplateFragment reads these arguments under its own CONSTANTS keys, while "pager" is
     * written here as a literal key.
     */
    private void showTemplateFragment(ITemplateModel templateModel) {
        TemplateFragment fragment = new TemplateFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putInt("pager", TemplateFragment.CONSTANTS.getPagerDraftType());
        bundle.putLong(TemplateFragment.CONSTANTS.getTemplateTagIdKey(), templateModel.getTemplateId());
        bundle.putInt(TemplateFragment.CONSTANTS.getTemplateWidthKey(),templateModel.getWidth());
        bundle.putInt(TemplateFragment.CONSTANTS.getTemplateHeightKey(),templateModel.getHeight());
        // The model must be a CommonTemplateListResponse.ListBean: type and template tag id are
        // read through a cast that throws ClassCastException for any other ITemplateModel.
        bundle.putInt(TemplateFragment.CONSTANTS.getCommonTypeKey(), ((CommonTemplateListResponse.ListBean) templateModel).getType());
        bundle.putLong(TemplateFragment.CONSTANTS.getTagIdKey(), ((CommonTemplateListResponse.ListBean) templateModel).getTemplateTagId());
        fragment.setArguments(bundle);
        // Using replace keeps one fragment in the container even if this runs again.
        fragmentTransaction.replace(R.id.fragment, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();

        // The posted intent has no extras, so listeners learn only the code 7.
        EventManager.getInstance().post(intent, 7);
        finish();
    }
}
