/*
 * Shows the AI creation hub, with panels for photo-to-cartoon, painting, background, writing and
 * avatar; each panel is shown only when AppConfigManager enables it. The painting and writing
 * panels take a prompt, and whether it is empty turns the matching generate button on or off.
 * Every click passes through one 500 ms debounce before it opens a tool or generation screen. A
 * global layout listener scrolls the focused prompt clear of the soft keyboard, and onResume
 * refreshes the remaining quotas for logged-in non-VIP users. onResult finishes a records request
 * that first needed a login, and on some channels a policy dialog at start closes the screen
 * unless the user agrees.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrebex.base.R;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.dialog.VipInviteDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DeviceUtil;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.PreferenceUtils;

import app.BaseApplication;
import app.popup.AiPolicyDialog;

import app.editor.AiPaintingManager;
import app.editor.AiWritingManager;
import app.editor.AppConfigManager;
import app.editor.PendingToolStore;
import app.editor.ToolMenuManager;

/**
 * AI创作分发页
 */
public class AICreatorActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ScrollView contentScroll;

    /**
     * Time of the last click that was acted on. Rejected clicks don't update it, so taps at 0, 400
     * and 800 ms run the first and third.
     */
    private long lastClickTime;
    private final int clickIntervalMs = 500; // 点击事件间隔 ms

    private ConstraintLayout photo2CartoonPanel;
    private ConstraintLayout paintingPanel;
    private ConstraintLayout backgroundPanel;
    private ConstraintLayout copywritingPanel;
    private ConstraintLayout avatarPanel;
    private EditText paintingPromptEdit;
    private LinearLayout generatePaintingButton;
    private TextView paintingQuotaText;
    private EditText writingPromptEdit;
    private LinearLayout generateWritingButton;
    private TextView writingQuotaText;

    /**
     * index is not a page number: onCreate passes it to scrollContentTo as a vertical scroll
     * offset in pixels.
     */
    public static void launch(Context context, int index) {
        Intent intent = new Intent(context, AICreatorActivity.class);
        intent.putExtra("EXTRA_DATAS", index);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_creator);

        contentScroll = findViewById(R.id.scrollv_content);

        photo2CartoonPanel = findViewById(R.id.clayout_photo2cartoon_content);
        paintingPanel = findViewById(R.id.clayout_painting_content);
        backgroundPanel = findViewById(R.id.clayout_background_content);
        copywritingPanel = findViewById(R.id.clayout_copywriting_content);
        avatarPanel = findViewById(R.id.clayout_avatar_content);

        paintingPromptEdit = findViewById(R.id.et_painting_prompt);
        generatePaintingButton = findViewById(R.id.llayout_generate_painting);
        paintingQuotaText = findViewById(R.id.txt_painting_quota);

        writingPromptEdit = findViewById(R.id.et_copywriting_prompt);
        generateWritingButton = findViewById(R.id.llayout_generate_writing);
        writingQuotaText = findViewById(R.id.txt_writing_quota);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.imgv_records).setOnClickListener(this);
        findViewById(R.id.txt_photo2cartoon_upload_photo).setOnClickListener(this);
        findViewById(R.id.txt_backround_upload_photo).setOnClickListener(this);
        findViewById(R.id.txt_painting_random_prompt).setOnClickListener(this);
        findViewById(R.id.txt_painting_clear_prompt).setOnClickListener(this);
        findViewById(R.id.txt_advanced_painting).setOnClickListener(this);
        findViewById(R.id.txt_painting_inspiration).setOnClickListener(this);
        findViewById(R.id.txt_copywriting_random_prompt).setOnClickListener(this);
        findViewById(R.id.txt_copywriting_clear_prompt).setOnClickListener(this);
        findViewById(R.id.txt_advanced_writing).setOnClickListener(this);
        findViewById(R.id.txt_avatar_upload_photo).setOnClickListener(this);

        generatePaintingButton.setOnClickListener(this);
        generateWritingButton.setOnClickListener(this);

        paintingPromptEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty prompt disables the button and switches it to the shared empty-state
                // background. The painting and writing buttons each use their own background when
                // enabled.
                generatePaintingButton.setEnabled(!TextUtils.isEmpty(s.toString()));
                generatePaintingButton.setBackgroundResource(TextUtils.isEmpty(s.toString()) ? R.drawable.bg_rounded_corner_9dp_5 : R.drawable.bg_rounded_corner_9dp_11);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        writingPromptEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                generateWritingButton.setEnabled(!TextUtils.isEmpty(s.toString()));
                generateWritingButton.setBackgroundResource(TextUtils.isEmpty(s.toString()) ? R.drawable.bg_rounded_corner_9dp_5 : R.drawable.bg_rounded_corner_9dp_13);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        photo2CartoonPanel.setVisibility(AppConfigManager.getInstance().isAiPhoto2CartoonEnabled() ? View.VISIBLE : View.GONE);
        backgroundPanel.setVisibility(AppConfigManager.getInstance().isAiBackgroundEnabled() ? View.VISIBLE : View.GONE);
        paintingPanel.setVisibility(AppConfigManager.getInstance().isAiPaintingEnabled() ? View.VISIBLE : View.GONE);
        copywritingPanel.setVisibility(AppConfigManager.getInstance().isAiWritingEnabled() ? View.VISIBLE : View.GONE);
        avatarPanel.setVisibility(AppConfigManager.getInstance().isAiAvatarEnabled() ? View.VISIBLE : View.GONE);

        if (getIntent() != null) {
            int index = getIntent().getIntExtra("EXTRA_DATAS", 0);
            // Only a positive offset scrolls. Posting the scroll defers it until the ScrollView
            // has been laid out and has content height to move through.
            if (index > 0) {
                contentScroll.post(() -> {
                    scrollContentTo(index);
                });
            }
        }

        final View decorView = getWindow().getDecorView();
        if (decorView != null) {
            // The listener runs on every layout pass for the life of the window and is never
            // removed.
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int screenWidth = DisplayUtils.getScreenWidth(AICreatorActivity.this);
                    int screenHeight = DisplayUtils.getScreenHeight(AICreatorActivity.this);
                    Rect rect = new Rect();
                    decorView.getWindowVisibleDisplayFrame(rect);
                    int visibleHeight = rect.height();
                    // 键盘弹出后，应用可视高度(底部无状态栏)
                    if (visibleHeight < screenHeight) {
                        // scrollTarget stays 0 when neither prompt has focus, so no scroll happens
                        // then.
                        int scrollTarget = 0;
                        if (paintingPromptEdit.hasFocus()) {
                            // The target is the covered height plus a margin. With a 2000 px
                            // screen, a 1200 px visible frame and 3 px per dp, the painting target
                            // is 800 + 216 = 1016.
                            scrollTarget = screenHeight - visibleHeight + DisplayUtils.dpToPx(72);
                        } else if (writingPromptEdit.hasFocus()) {
                            // The writing target also adds a height scaled from the screen width
                            // minus 32 dp by 1125/1029, plus 93 dp.
                            scrollTarget = screenHeight - visibleHeight + (screenWidth - DisplayUtils.dpToPx(32)) * 1125 / 1029 + DisplayUtils.dpToPx(93);
                        }
                        // This only ever scrolls down to the target; if the content is already
                        // scrolled further, it is left alone.
                        if (scrollTarget > 0 && contentScroll.getScrollY() < scrollTarget) {
                            contentScroll.scrollTo(0, scrollTarget);
                        }
                    }
                }
            });
        }

        // Refreshes the cached user info from which onResume reads the quotas.
        UserCache.getInstance().updateUserInfo();

        // The policy dialog is considered only when the application's feature flag is off and the
        // channel name has the given prefix.
        if (!BaseApplication.getInstance().isFeatureEnabled()) {
            if (BaseApplication.getInstance().getChannelName().startsWith("oppo")) {
                showPolicyDialog();
            }
        }
    }

    private void scrollContentTo(int y) {
        contentScroll.scrollTo(0, y);
    }

    @Override
    protected boolean useStatusBarColor() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return Color.BLACK;
    }

    @Override
    public void onClick(View v) {
        long time = System.currentTimeMillis();
        if ((time - lastClickTime) < clickIntervalMs) {
            return;
        } else {
            lastClickTime = time;
        }

        int viewId = v.getId();
        if (R.id.imgv_back == viewId) {
            finish();
        } else if (R.id.imgv_records == viewId) {
            // Logged-out users are sent to login with a pending action recorded, and onResult
            // opens the records list when the result comes back.
            if (!UserCache.getInstance().isUserLogin()) {
                PendingToolStore.getInstance().setPendingAction(PendingToolStore.ACTION_AI_CREATION_RECORD);
                NavigationUtils.openLogin(this);
            } else {
                AICreationRecordListActivity.launch(this, 0);
            }
        } else if (R.id.txt_photo2cartoon_upload_photo == viewId) {
            ToolMenuManager.getInstance().openTool(this, 20);
        } else if (R.id.txt_backround_upload_photo == viewId) {
            ToolMenuManager.getInstance().openTool(this, 23);
        } else if (R.id.txt_painting_random_prompt == viewId) {
            // A null or empty random prompt leaves the current text as it is.
            String randomPrompt = AiPaintingManager.getInstance().getRandomPrompt(this);
            if (!TextUtils.isEmpty(randomPrompt)) {
                paintingPromptEdit.setText(randomPrompt);
            }
        } else if (R.id.txt_painting_clear_prompt == viewId) {
            paintingPromptEdit.setText("");
        } else if (R.id.txt_advanced_painting == viewId || R.id.txt_painting_inspiration == viewId) {
            // Both entries open the same screen with the current prompt. The second argument is 0
            // for the advanced entry and 1 for inspiration.
            AIPaintingAdvancedActivity.start(this, R.id.txt_advanced_painting == viewId ? 0 : 1, paintingPromptEdit.getText().toString());
        } else if (R.id.llayout_generate_painting == viewId) {
            AIPaintingMakeActivity.startGenerate(this, 1, paintingPromptEdit.getText().toString(), null, 0, 2, 0, 1.f);
        } else if (R.id.txt_copywriting_random_prompt == viewId) {
            String randomPrompt = AiWritingManager.getInstance().getRandomPrompt(this);
            if (!TextUtils.isEmpty(randomPrompt)) {
                writingPromptEdit.setText(randomPrompt);
            }
        } else if (R.id.txt_copywriting_clear_prompt == viewId) {
            writingPromptEdit.setText("");
        } else if (R.id.txt_advanced_writing == viewId) {
            // Overseas locales get separate activities, and generation uses type 16 instead of 8.
            // In both cases the prompt is passed as both text arguments.
            if (DeviceUtil.isOverseasLocale()) {
                AIWritingAdvancedOverseasActivity.start(this);
            } else {
                AIWritingAdvancedActivity.start(this);
            }
        } else if (R.id.llayout_generate_writing == viewId) {
            String currentPrompt = writingPromptEdit.getText().toString();
            if (DeviceUtil.isOverseasLocale()) {
                AIWritingGenerateActivity.startGenerate(this, 16, currentPrompt, currentPrompt);
            } else {
                AIWritingGenerateActivity.startGenerate(this, 8, currentPrompt, currentPrompt);
            }
        } else if (R.id.txt_avatar_upload_photo == viewId) {
            AIAvatarMakeActivity.startWithId(this, 0);
        }
    }

    @Override
    public void onEventResult(int requestCode, Intent data) {
        super.onEventResult(requestCode, data);
        // Request codes 0 and 4 both settle a pending records action, but only code 0 goes on to
        // open the list. Either way the action is reset to ACTION_NONE, so it cannot fire on a
        // later result.
        if (0 == requestCode || 4 == requestCode) {
            int action = PendingToolStore.getInstance().getPendingAction();
            if (PendingToolStore.ACTION_AI_CREATION_RECORD == action) {
                if (0 == requestCode) {
                    AICreationRecordListActivity.launch(this, 0);
                }
                PendingToolStore.getInstance().setPendingAction(PendingToolStore.ACTION_NONE); // clear
            }
        } else if (20 == requestCode) {
            // The invite dialog is shown only when this activity is on top, so it does not appear
            // while another screen is in front.
            if (BaseApplication.getInstance().getTopActivity() == this) {
                VipInviteDialog.showInviteDialog(getSupportFragmentManager());
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so quota used on a generation screen shows on return. A missing
        // UserInfo shows 0, and VIP or logged-out users see no quota text.
        if (UserCache.getInstance().isUserLogin() && !UserCache.getInstance().isVip()) {
            UserInfo userInfo = UserCache.getInstance().getUserInfo();

            int paintingQuota = userInfo == null ? 0 : userInfo.getTxt2ImageQuota();
            paintingQuotaText.setVisibility(View.VISIBLE);
            paintingQuotaText.setText(String.format(getString(R.string.remaining_num_format), paintingQuota));

            int writingQuota = userInfo == null ? 0 : userInfo.getCreationQuota();
            writingQuotaText.setVisibility(View.VISIBLE);
            writingQuotaText.setText(String.format(getString(R.string.remaining_num_format), writingQuota));
        } else {
            paintingQuotaText.setVisibility(View.GONE);
            writingQuotaText.setVisibility(View.GONE);
        }
    }

    /**
     * Held so the dismiss listener can ask whether the user agreed. It stays null when the
     * preference suppresses the dialog.
     */
    @Nullable
    private AiPolicyDialog policyDialog = null;

    private void showPolicyDialog() {
        // The preference defaults to true, so the dialog shows unless it has been set to false.
        if(PreferenceUtils.getBoolean("PREF_NEED_AI_CREATOR_POLICY_POPUPWINDOW", true)) {
            policyDialog = new AiPolicyDialog(this);
            // Back can cancel the dialog, but a tap outside it cannot.
            policyDialog.setCancelable(true);
            policyDialog.setCanceledOnTouchOutside(false);
            policyDialog.show();

            policyDialog.setOnDismissListener(dialog -> {
                onPolicyDismissed(dialog);
            });
        }

    }

    private void onPolicyDismissed(DialogInterface dialog) {
        // policyDialog is assigned before this listener is attached, so it is non-null here. Any
        // dismissal without agreement, including a cancel by back, closes the screen.
        if (!policyDialog.isAgreed()) {
            finish();
        }
    }
}
