/*
 * Shows one AI writing result. In mode 0, entered through startGenerate, it requests the text. In
 * mode 1, entered through openResult, it displays a stored text. onCreate reads the extras and the
 * config, then for a logged-in user in mode 0 calls checkQuotaAndGenerate, which passes this
 * activity to AiWritingManager.generateText as its callback. onContent then types the reply into
 * the read-only field one character at a time, and onStatus shows the share/copy row, saves an
 * AIWritingRecord and lowers the cached quota for non-VIP users.
 */
package com.elrebex.base.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrebex.base.R;
import com.elrebex.base.model.AIWritingConfig;
import com.elrebex.base.model.AIWritingRecord;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.dialog.AIWritingShareDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.ToastUtils;

import java.util.UUID;

import app.editor.AiWritingManager;

public class AIWritingGenerateActivity extends BaseFragmentActivity implements View.OnClickListener, AiWritingManager.AiWritingCallback
{
    /**
     * These keys are shared by the two launch helpers and onCreate; both helpers write the config
     * id and keyword, and differ in the mode and in whether a prompt or a finished text is sent.
     */
    private static final String EXTRA_USE_MODE = "EXTRA_USE_MODE";
    private static final String EXTRA_AI_WRITING_CONFIG_ID = "EXTRA_AI_WRITING_CONFIG_ID";
    private static final String EXTRA_AI_WRITING_KEYWORD = "EXTRA_AI_WRITING_KEYWORD";
    private static final String EXTRA_AI_WRITING_PROMPT = "EXTRA_AI_WRITING_PROMPT";
    private static final String EXTRA_AI_WRITING_RESULT_CONTENT = "EXTRA_AI_WRITING_RESULT_CONTENT";

    /**
     * 0 means generate from the prompt and 1 means show a saved result; onCreate reads it from
     * EXTRA_USE_MODE.
     */
    private int useMode = 0;
    /**
     * Makes checkQuotaAndGenerate call generateText at most once per activity instance, even
     * though both onCreate and onEventResult call it.
     */
    private boolean requested = false;

    private ConstraintLayout topBarLayout;
    private ImageView feedbackButton;
    private ImageView iconView;
    private TextView nameView;
    private TextView keywordView;
    private EditText resultEdit;
    private LinearLayout shareCopyLayout;

    private AIWritingConfig config;
    private String keyword;
    private String prompt;
    private String resultContent;
    /**
     * How many characters of resultContent the typing animation in onContent shows at the moment;
     * onCreate starts it at 0.
     */
    private int typedCharCount;
    private Handler handler;

    public static void startGenerate(Context context, int configId, String keyword, String prompt)
    {
        // A null or empty prompt launches nothing, so a settings screen that built no prompt stays
        // where it is.
        if(TextUtils.isEmpty(prompt))
        {
            return;
        }

        Intent intent = new Intent(context, AIWritingGenerateActivity.class);
        intent.putExtra(EXTRA_USE_MODE, 0);
        intent.putExtra(EXTRA_AI_WRITING_CONFIG_ID, configId);
        intent.putExtra(EXTRA_AI_WRITING_KEYWORD, keyword);
        intent.putExtra(EXTRA_AI_WRITING_PROMPT, prompt);
        context.startActivity(intent);
    }

    public static void openResult(Context context, int configId, String keyword, String resultContent)
    {
        // A null or empty result launches nothing.
        if(TextUtils.isEmpty(resultContent))
        {
            return;
        }

        Intent intent = new Intent(context, AIWritingGenerateActivity.class);
        intent.putExtra(EXTRA_USE_MODE, 1);
        intent.putExtra(EXTRA_AI_WRITING_CONFIG_ID, configId);
        intent.putExtra(EXTRA_AI_WRITING_KEYWORD, keyword);
        intent.putExtra(EXTRA_AI_WRITING_RESULT_CONTENT, resultContent);
        context.startActivity(intent);
    }

    @Override
    public void onContent(String content)
    {
        if(!TextUtils.isEmpty(content))
        {
            resultContent = content;
            // Reveal the text one more character every 100 ms
            handler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    // For content "abc" the ticks at 100, 200, 300 and 400 ms show "", "a", "ab"
                    // and "abc". After that typedCharCount is 4, so the runnable stops re-posting
                    // itself.
                    if(typedCharCount <= resultContent.length())
                    {
                        resultEdit.setText(resultContent.substring(0, typedCharCount));
                        // Keeps the selection at the end of the revealed text as it grows.
                        resultEdit.setSelection(typedCharCount);
                        typedCharCount++;
                        handler.postDelayed(this, 100);
                    }
                }
            }, 100);
        }
    }

    @Override
    public void onStatus(int status)
    {
        // The feedback button and share/copy row appear for any status value, even when no content
        // arrived.
        feedbackButton.setVisibility(View.VISIBLE);
        shareCopyLayout.setVisibility(View.VISIBLE);
        if(!TextUtils.isEmpty(resultContent))
        {
            //添加到保存历史列表中
            String recordId = UUID.randomUUID().toString();
            AIWritingRecord writingRecord = new AIWritingRecord(recordId, UserCache.getInstance().getUserId(), config.configId, config.name, keyword, prompt, resultContent);
            writingRecord.saveToDB();

            //更新剩余额度
            if(!UserCache.getInstance().isVip())
            {
                UserInfo userInfo = UserCache.getInstance().getUserInfo();
                // A missing UserInfo counts as 0, so the null object is never written to.
                // Otherwise a quota of 3 becomes 2, and a quota of 0 stays unchanged.
                int remainingNum = userInfo != null ? userInfo.getCreationQuota() : 0;
                if(remainingNum > 0)
                {
                    --remainingNum;
                    userInfo.setCreationQuota(remainingNum);
                }
            }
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
        else if(R.id.llayout_share == id)
        {
            AIWritingShareDialog.showShareDialog(getSupportFragmentManager(), resultContent);
        }
        else if(R.id.llayout_copy == id)
        {
            // Copy does nothing until some text has arrived.
            if(!TextUtils.isEmpty(resultContent))
            {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("Label", resultContent));
                ToastUtils.showToastById(R.string.copy_succeed);
            }
        }
        else if(R.id.imgv_feedback == id)
        {
            openFeedback();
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

        setContentView(R.layout.activity_ai_writing_generate);

        topBarLayout = findViewById(R.id.clayout_topbar);
        feedbackButton = findViewById(R.id.imgv_feedback);
        iconView = findViewById(R.id.imgv_icon);
        nameView = findViewById(R.id.txt_name);
        keywordView = findViewById(R.id.txt_keyword);
        resultEdit = findViewById(R.id.et_result_text);
        shareCopyLayout = findViewById(R.id.llayout_share_and_copy);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.imgv_feedback).setOnClickListener(this);
        findViewById(R.id.llayout_share).setOnClickListener(this);
        findViewById(R.id.llayout_copy).setOnClickListener(this);

        topBarLayout.setElevation(DisplayUtils.dpToPx(2.0f));
        // Defaults come first so that a null intent still leaves usable values. getStringExtra
        // returns null for a key that was not sent, so keyword, prompt or resultContent can end up
        // null; the TextUtils.isEmpty checks accept null.
        useMode = 0;
        config = null;
        keyword = "";
        prompt = "";
        resultContent = "";
        if(getIntent() != null)
        {
            useMode = getIntent().getIntExtra(EXTRA_USE_MODE, 0);
            // The id is -1 when the extra is absent. What config becomes then is up to
            // getWritingConfig, and the null check below covers a missing config.
            int configId = getIntent().getIntExtra(EXTRA_AI_WRITING_CONFIG_ID, -1);
            config = AiWritingManager.getInstance().getWritingConfig(this, configId);
            keyword = getIntent().getStringExtra(EXTRA_AI_WRITING_KEYWORD);
            prompt = getIntent().getStringExtra(EXTRA_AI_WRITING_PROMPT);
            resultContent = getIntent().getStringExtra(EXTRA_AI_WRITING_RESULT_CONTENT);
        }
        if(config != null)
        {
            if(config.icon != null)
            {
                iconView.setImageBitmap(config.icon);
            }

            if(!TextUtils.isEmpty(config.name))
            {
                nameView.setText(config.name);
            }
        }

        keywordView.setText(keyword);
        // Not focusable, still clickable and with no cursor, the field takes taps but cannot be
        // typed into.
        resultEdit.setFocusable(false);
        resultEdit.setClickable(true);
        resultEdit.setCursorVisible(false);

        // Created in onCreate on the main thread, so the runnables posted from onContent run there
        // and may update resultEdit.
        handler = new Handler();
        typedCharCount = 0;
        // Generation starts only in mode 0 with a logged-in user. Mode 1 text is filled in later
        // by onResume.
        if(!UserCache.getInstance().isUserLogin())
        {
            NavigationUtils.openLogin(this);
        }
        else if(useMode == 0)
        {
            checkQuotaAndGenerate();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if(!UserCache.getInstance().isUserLogin())
        {
            return;
        }

        // Runs on every resume, so the stored result is set again each time the screen comes back
        // to the front.
        if(1 == useMode)
        {
            if(TextUtils.isEmpty(resultContent))
            {
                return;
            }

            shareCopyLayout.setVisibility(View.VISIBLE);
            resultEdit.setText(resultContent);
        }
    }

    @Override
    public void onEventResult(int requestCode, Intent data)
    {
        super.onEventResult(requestCode, data);
        // Code 0 runs the quota check again. Because of the requested flag, it starts generation
        // only if generation has not started yet.
        if(requestCode == 0)
        {
            checkQuotaAndGenerate();
        }
        else if(requestCode == 4 || requestCode == 6)
        {
            finish();
        }
    }

    @Override
    protected int getStatusBarColor()
    {
        return -1;
    }

    private void checkQuotaAndGenerate()
    {
        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        int remainingNum = userInfo != null ? userInfo.getCreationQuota() : 0;
        // VIP users skip the quota; everyone else needs a quota above 0, with a missing UserInfo
        // counted as 0.
        if(UserCache.getInstance().isVip() || remainingNum > 0)
        {
            // An empty prompt returns quietly: no toast, no VIP page, no finish.
            if(TextUtils.isEmpty(prompt))
            {
                return;
            }

            if(!requested)
            {
                shareCopyLayout.setVisibility(View.INVISIBLE);
                // The placeholder shows until the first tick from onContent overwrites it.
                resultEdit.setText(R.string.ai_writing_readying);
                AiWritingManager.getInstance().generateText(prompt, this);
                requested = true;
            }
        }
        else
        {
            ToastUtils.showToastById(R.string.no_quota);
            NavigationUtils.openVipDefault(this, "vippage_ai_writing");
            // Finishing right after opening the VIP page takes this screen off the back stack, so
            // the user does not return to it.
            finish();
        }
    }

    private void openFeedback()
    {
        FeedbackActivity.start(this);
    }
}
