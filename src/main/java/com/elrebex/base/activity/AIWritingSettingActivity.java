/*
 * Collects a keyword, an optional length and a style for one writing template, then builds a
 * prompt and hands it to AIWritingGenerateActivity. onCreate finds the AIWritingConfig from the id
 * extra, sets the keyword hint and, when the config lists styles, shows them in a horizontal list
 * with the first one preselected; onStyleClick replaces that choice. The generate button stays
 * disabled until the keyword field has text, and onResume refreshes the remaining-quota label.
 * submitGenerate checks VIP status or quota, then either formats config.promptFormat and starts
 * generation or opens the VIP page.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.adapter.AIWritingStyleListAdapter;
import com.elrebex.base.model.AIWritingConfig;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.dialog.VipInviteDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.DisplayUtils;

import app.editor.AiWritingManager;

public class AIWritingSettingActivity extends BaseFragmentActivity implements View.OnClickListener, TextWatcher, AIWritingStyleListAdapter.OnAIWritingStyleClickListener
{
    private static final String EXTRA_AI_WRITING_CONFIG_ID = "EXTRA_AI_WRITING_CONFIG_ID";

    private ConstraintLayout topBarLayout;
    private EditText keywordEdit;
    private EditText textNumEdit;
    private LinearLayout styleTitleLayout;
    private RecyclerView styleRecycler;
    private LinearLayout generateLayout;
    private TextView remainingText;

    private AIWritingStyleListAdapter styleAdapter;

    private AIWritingConfig config;
    /**
     * The style put into the prompt. It stays null when the config has no styles, and that makes
     * submitGenerate use the two-argument format.
     */
    private String selectedStyle;

    public static void start(Context context, int writingConfigId)
    {
        Intent intent = new Intent(context, AIWritingSettingActivity.class);
        intent.putExtra(EXTRA_AI_WRITING_CONFIG_ID, writingConfigId);
        context.startActivity(intent);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // The button's enabled state follows the keyword text on every change; clearing the field
        // through imgv_clear_keyword disables it again.
        generateLayout.setEnabled(!TextUtils.isEmpty(s.toString()));
    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }

    @Override
    public void onStyleClick(String style)
    {
        selectedStyle = style;
    }

    private void submitGenerate()
    {
        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        // VIP users pass regardless of quota; others need a quota above 0, with a missing UserInfo
        // counted as 0.
        int remainingNum = userInfo != null ? userInfo.getCreationQuota() : 0;
        if(UserCache.getInstance().isVip() || remainingNum > 0)
        {
            int configId = config != null ? config.configId : -1;
            String keyword = keywordEdit.getText().toString();
            String realPrompt = "";
            String textNum = textNumEdit.getText().toString();
            // The length defaults to 2000 and is capped there: "3500" gives 2000, "800" gives 800
            // and an empty field gives 2000.
            int maxTextNum = 2000;
            if(!TextUtils.isEmpty(textNum))
            {
                maxTextNum = Integer.parseInt(textNum);
                maxTextNum = maxTextNum > 2000 ? 2000 : maxTextNum;
            }

            if(config != null && !TextUtils.isEmpty(config.promptFormat))
            {
                if(!TextUtils.isEmpty(selectedStyle))
                {
                    // With a style, the format gets keyword, style and length in that order;
                    // without one, it gets only keyword and length. The placeholders in
                    // promptFormat must match whichever list is used.
                    realPrompt = String.format(config.promptFormat, keyword, selectedStyle, maxTextNum);
                }
                else
                {
                    realPrompt = String.format(config.promptFormat, keyword, maxTextNum);
                }
            }
            // If config is null or has no promptFormat, realPrompt stays empty and startGenerate
            // returns without opening anything.
            AIWritingGenerateActivity.startGenerate(this, configId, keyword, realPrompt);
        }
        else
        {
            // Running out of quota here leaves this screen open, whereas AIWritingGenerateActivity
            // finishes itself in the same case.
            NavigationUtils.openVipDefault(this, "vippage_ai_writing");
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if(R.id.imgv_back == id)
        {
            finish();
        }
        else if(R.id.imgv_clear_keyword == id)
        {
            keywordEdit.setText("");
        }
        else if(R.id.llayout_generate == id)
        {
            submitGenerate();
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

        setContentView(R.layout.activity_ai_writing_setting);

        topBarLayout = findViewById(R.id.clayout_topbar);
        keywordEdit = findViewById(R.id.et_keyword);
        textNumEdit = findViewById(R.id.et_text_num);
        styleTitleLayout = findViewById(R.id.llayout_style_title);
        styleRecycler = findViewById(R.id.recyv_style_list);
        generateLayout = findViewById(R.id.llayout_generate);
        remainingText = findViewById(R.id.txt_remaining_num);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.imgv_clear_keyword).setOnClickListener(this);
        generateLayout.setOnClickListener(this);
        keywordEdit.addTextChangedListener(this);

        topBarLayout.setElevation(DisplayUtils.dpToPx(2.0f));
        int configId = -1;
        if(getIntent() != null)
        {
            configId = getIntent().getIntExtra(EXTRA_AI_WRITING_CONFIG_ID, -1);
        }
        // Receives -1 when the extra is missing. A null result leaves the hint and the style views
        // as the layout defines them.
        config = AiWritingManager.getInstance().getWritingConfig(this, configId);
        if(config != null)
        {
            if(!TextUtils.isEmpty(config.keywordHint))
            {
                keywordEdit.setHint(config.keywordHint);
            }

            if(config.styleList != null && !config.styleList.isEmpty())
            {
                styleTitleLayout.setVisibility(View.VISIBLE);
                styleRecycler.setVisibility(View.VISIBLE);

                styleRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                styleAdapter = new AIWritingStyleListAdapter();
                styleAdapter.setStyles(config.styleList);
                styleAdapter.setOnAIWritingStyleClickListener(this);
                styleRecycler.setAdapter(styleAdapter);
                styleRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
                    {
                        super.getItemOffsets(outRect, view, parent, state);
                        // Each style item gets 5 dp on its left and right, so neighbouring items
                        // are 10 dp apart.
                        outRect.set(DisplayUtils.dpToPx(5.0f), 0, DisplayUtils.dpToPx(5.0f), 0);
                    }
                });
                // With the first style preselected, a config that has styles always uses the
                // three-argument format, even if the user taps none.
                selectedStyle = config.styleList.get(0);
            }
            else
            {
                styleTitleLayout.setVisibility(View.GONE);
                styleRecycler.setVisibility(View.GONE);
            }
        }
        // Disabled at start because the keyword field begins empty, and onTextChanged fires only
        // on later edits.
        generateLayout.setEnabled(false);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Reading the quota again on resume shows a value that AIWritingGenerateActivity.onStatus
        // lowered while this screen was in the background.
        if(UserCache.getInstance().isVip())
        {
            remainingText.setVisibility(View.GONE);
        }
        else
        {
            remainingText.setVisibility(View.VISIBLE);
            UserInfo userInfo = UserCache.getInstance().getUserInfo();
            int remainingNum = userInfo != null ? userInfo.getCreationQuota() : 0;
            remainingText.setText(String.format(getString(R.string.remaining_num_format), remainingNum));
        }
    }

    @Override
    public void onEventResult(int requestCode, Intent data)
    {
        super.onEventResult(requestCode, data);
        // Event code 20 opens VipInviteDialog; other codes reach only the base class.
        if(requestCode == 20)
        {
            VipInviteDialog.showInviteDialog(getSupportFragmentManager());
        }
    }

    @Override
    protected int getStatusBarColor()
    {
        return -1;
    }
}
