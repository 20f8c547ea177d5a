/*
 * Generic single-value editor launched for a result. start puts type, title, current content, hint
 * and maximum length into extras. onCreate reads them and sets up either a single EditText (types
 * 0, 1, 3) or an area-code and number pair (type 4) whose content is a JSON object with "areaCode"
 * and "telephone". Confirm returns the new value under "EXTRA_CONTENT" with RESULT_OK only when it
 * is non-empty and differs from the original; otherwise the result is RESULT_CANCELED.
 */
package com.dalnevel.poster.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class InfoEditActivity extends BaseFragmentActivity {
    @BindView(R.id.tvTitle)
    TextView mTitleTxtView;
    @BindView(R.id.et_content)
    EditText mStringEditText;

    @BindView(R.id.layout_fixed_phone_number)
    LinearLayout mFixedPhoneLayout;

    @BindView(R.id.et_area_code)
    EditText mAreaCodeEditText;
    @BindView(R.id.et_phone_number)
    EditText mPhoneNumberEditText;

    /**
     * 输入类型：0（纯文本），1（数值），3（大写字母），4（固定电话：区号 + 号码）
     */
    private int type = 0;
    private String title;
    private String content;
    private String hint;
    /**
     * Becomes -1 when the extra is missing; only values above 0 install a LengthFilter.
     */
    private int maxLength;

    public static void start(Activity activity, int requestCode, int type, String title, String content, String hint, int maxLength) {
        Intent intent = new Intent(activity, InfoEditActivity.class);
        intent.putExtra("EXTRA_TYPE", type);
        intent.putExtra("EXTRA_TITLE", title);
        intent.putExtra("EXTRA_CONTENT", content);
        intent.putExtra("EXTRA_CONTENT_HINT", hint);
        intent.putExtra("EXTRA_CONTENT_MAX_LENGTH", maxLength);
        activity.startActivityForResult(intent, requestCode);
    }

    @OnClick(R.id.leftBtn)
    public void onBackClick() {
        finish();
    }

    @OnClick(R.id.rightBtn)
    public void onConfirmClick() {
        String newContent = mStringEditText.getText().toString();
        if (4 == type) {
            // For type 4 the single field is ignored and the JSON is built even from empty inputs.
            // Example: both fields blank give {"areaCode":"","telephone":""}, which is non-empty
            // and therefore returned unless it equals the original content.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("areaCode", mAreaCodeEditText.getText().toString());
            jsonObject.addProperty("telephone", mPhoneNumberEditText.getText().toString());
            newContent = jsonObject.toString();
        }
        // Example: content "abc" left as "abc", or a cleared field, both give RESULT_CANCELED and
        // no extra.
        if (!TextUtils.isEmpty(newContent) && !TextUtils.equals(newContent, content)) {
            Intent intent = new Intent();
            intent.putExtra("EXTRA_CONTENT", newContent);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_edit);
        ButterKnife.bind(this);

        if (getIntent() != null) {
            // Missing extras give type 0, null title, content and hint, and maxLength -1.
            type = getIntent().getIntExtra("EXTRA_TYPE", 0);
            title = getIntent().getStringExtra("EXTRA_TITLE");
            content = getIntent().getStringExtra("EXTRA_CONTENT");
            hint = getIntent().getStringExtra("EXTRA_CONTENT_HINT");
            maxLength = getIntent().getIntExtra("EXTRA_CONTENT_MAX_LENGTH", -1);
        }
        if (!TextUtils.isEmpty(title)) {
            mTitleTxtView.setText(title);
        }
        // Any type other than 0, 1, 3 or 4 leaves both views as the layout defines them; type 0
        // keeps the layout's input type.
        if (0 == type || 1 == type || 3 == type) {
            mStringEditText.setVisibility(View.VISIBLE);
            mFixedPhoneLayout.setVisibility(View.GONE);

            if (1 == type) {
                mStringEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if (3 == type) {
                mStringEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            }
            if (!TextUtils.isEmpty(content)) {
                mStringEditText.setText(content);
            }
            // An empty or missing hint falls back to the invite-code hint string.
            mStringEditText.setHint(TextUtils.isEmpty(hint) ? getString(R.string.invite_code_hint) : hint);
            if (maxLength > 0) {
                mStringEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            }

        } else if (4 == type) {
            mStringEditText.setVisibility(View.GONE);
            mFixedPhoneLayout.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(content)) {
                // For type 4 a non-empty content must be a JSON object, because the parse and
                // getAsJsonObject throw on anything else while onCreate runs.
                JsonObject jsonObject = new JsonParser().parse(content).getAsJsonObject();
                // Each key is optional; a missing or empty value leaves its field blank.
                if (jsonObject.has("areaCode")) {
                    String areaCode = jsonObject.get("areaCode").getAsString();
                    if (!TextUtils.isEmpty(areaCode)) {
                        mAreaCodeEditText.setText(areaCode);
                    }
                }
                if (jsonObject.has("telephone")) {
                    String phoneNumber = jsonObject.get("telephone").getAsString();
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        mPhoneNumberEditText.setText(phoneNumber);
                    }
                }
            }
        }
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean isStatusBarTintEnabled() {
        return true;
    }
}
