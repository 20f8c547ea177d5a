/*
 * Shows an AI painting template with its preview image, style name and prompt, and lets the user
 * copy the prompt or choose the template. launch stores the template in the AiPaintingManager
 * singleton and starts the activity with an Intent that carries no extras. onCreate reads the
 * template back and fills the views. "Use" finishes with RESULT_OK and back finishes with
 * RESULT_CANCELED; neither puts data in the result.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrebex.base.R;
import com.elrebex.base.model.AIPaintingTemplateContent;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.ToastUtils;
import com.bumptech.glide.Glide;

import app.editor.AiPaintingManager;

public class AIPaintingTemplatePreivewActivity extends BaseFragmentActivity implements View.OnClickListener
{
    private ConstraintLayout topBar;
    private ImageView previewImage;
    private TextView styleNameText;
    private EditText promptEdit;
    /**
     * Read from the manager in onCreate; when it is null, every view keeps its layout content.
     */
    private AIPaintingTemplateContent template;

    /**
     * A null template launches nothing. The template must be stored before the activity starts,
     * because onCreate reads it from the manager and not from the Intent.
     */
    public static void launch(Activity activity, int requestCode, AIPaintingTemplateContent template)
    {
        if (template == null)
        {
            return;
        }

        Intent intent = new Intent(activity, AIPaintingTemplatePreivewActivity.class);
        AiPaintingManager.getInstance().setTemplateContent(template);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();
        if (R.id.imgv_back == viewId)
        {
            // 返回上一页
            setResult(RESULT_CANCELED);
            finish();
        }
        else if (R.id.imgv_copy == viewId)
        {
            String prompt = promptEdit.getText().toString();
            // An empty prompt copies nothing and shows no toast.
            if (TextUtils.isEmpty(prompt))
            {
                return;
            }
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
            // Replaces the current primary clip with a plain-text clip that has a fixed label.
            ClipData clip = ClipData.newPlainText("Label", prompt);
            clipboard.setPrimaryClip(clip);
            ToastUtils.showToastById(R.string.copy_succeed);
        }
        else if (R.id.txt_use == viewId)
        {
            // 返回上一页<模板使用>
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_painting_template_preview);

        topBar = findViewById(R.id.clayout_topbar);
        previewImage = findViewById(R.id.imgv_preview);
        styleNameText = findViewById(R.id.txt_style_name);
        promptEdit = findViewById(R.id.et_prompt);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.imgv_copy).setOnClickListener(this);
        findViewById(R.id.txt_use).setOnClickListener(this);

        topBar.setElevation(DisplayUtils.dpToPx(2.0f));

        // With focus and the cursor off, the keyboard cannot edit the prompt, while the field
        // still takes clicks.
        promptEdit.setFocusable(false);
        promptEdit.setClickable(true);
        promptEdit.setCursorVisible(false);

        // 提前存入的模板信息
        template = AiPaintingManager.getInstance().getTemplateContent();
        if (template == null)
        {
            return;
        }

        // 图片
        if (!TextUtils.isEmpty(template.imgUrl))
        {
            Glide.with(this).load(template.imgUrl).into(previewImage);
        }

        // 风格名称
        String styleName = null;
        try
        {
            // style is a string; a non-numeric or null value throws NumberFormatException, so
            // styleName stays null and no label text is set.
            int styleId = Integer.parseInt(template.style);
            styleName = AiPaintingManager.getInstance().getStyleName(this, styleId);
        }
        catch (NumberFormatException e)
        {
            // No usable style id, so no style name is looked up.
        }
        if (!TextUtils.isEmpty(styleName))
        {
            // The style name is placed into the style_format string through String.format.
            styleNameText.setText(String.format(getString(R.string.style_format), styleName));
        }

        // 调教词
        if (!TextUtils.isEmpty(template.prompt))
        {
            promptEdit.setText(template.prompt);
        }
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
}
