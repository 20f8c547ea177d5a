/*
 * Edits one value for a caller that started this screen for a result. The value is shown either as
 * a single text field or, for type 4, as an area code plus phone number carried as a JSON object.
 * The type, title, content, hint and length limit come in as extras, onCreate picks the layout and
 * prefills it, and confirming in onClick returns the edited text under the same EXTRA_CONTENT key.
 * Returning unchanged or empty text reports RESULT_CANCELED instead.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class InfoEditActivity extends BaseFragmentActivity implements View.OnClickListener{
    private static final String EXTRA_TYPE = "EXTRA_TYPE";
    private static final String EXTRA_TITLE = "EXTRA_TITLE";
    /**
     * This key is used both for the incoming value and for the returned result.
     */
    private static final String EXTRA_CONTENT = "EXTRA_CONTENT";
    private static final String EXTRA_CONTENT_HINT = "EXTRA_CONTENT_HINT";
    private static final String EXTRA_CONTENT_MAX_LENGTH = "EXTRA_CONTENT_MAX_LENGTH";

    private TextView mTitleView;
    private EditText mContentEdit;
    private LinearLayout mPhoneLayout;
    private EditText mAreaCodeEdit;
    private EditText mPhoneEdit;

    private int mType = 0;
    private String mTitle;
    private String mContent;
    private String mContentHint;
    private int mContentMaxLength;

    public static void start(Activity activity, int requestCode, int type, String title, String content, String contentHint, int contentMaxLength) {
        Intent intent = new Intent(activity, InfoEditActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_CONTENT_HINT, contentHint);
        intent.putExtra(EXTRA_CONTENT_MAX_LENGTH, contentMaxLength);

        activity.startActivityForResult(intent, requestCode);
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

        setContentView(R.layout.activity_info_edit);
        mTitleView = findViewById(R.id.txt_title);
        mContentEdit = findViewById(R.id.et_string);
        mPhoneLayout = findViewById(R.id.llayout_fixed_phone);
        mAreaCodeEdit = findViewById(R.id.et_area_code);
        mPhoneEdit = findViewById(R.id.et_phone_number);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.txt_confirm).setOnClickListener(this);

        if(getIntent() != null)
        {
            mType = getIntent().getIntExtra(EXTRA_TYPE, 0);
            mTitle = getIntent().getStringExtra(EXTRA_TITLE);
            mContent = getIntent().getStringExtra(EXTRA_CONTENT);
            mContentHint = getIntent().getStringExtra(EXTRA_CONTENT_HINT);
            // The -1 default means no length limit, since only positive values install a filter.
            mContentMaxLength = getIntent().getIntExtra(EXTRA_CONTENT_MAX_LENGTH, -1);
        }

        if(!TextUtils.isEmpty(mTitle))
        {
            mTitleView.setText(mTitle);
        }

        // Types 0, 1 and 3 share the single text field: type 1 switches to number input, type 3
        // sets the cap-characters flag, and type 0 keeps the layout's input type. Types other than
        // these and 4 change neither view's visibility.
        if(1 == mType
                || 3 == mType
                || 0 == mType) {
            // 输入框显示
            mContentEdit.setVisibility(View.VISIBLE);
            mPhoneLayout.setVisibility(View.GONE);
            if(1 == mType) {
                mContentEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if(3 == mType) {
                mContentEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            }

            if(!TextUtils.isEmpty(mContent)) {
                mContentEdit.setText(mContent);
            }
            mContentEdit.setHint(TextUtils.isEmpty(mContentHint) ? getString(R.string.input_hint) : mContentHint);
            if(mContentMaxLength > 0) {
                // setFilters replaces any filters from the layout with this single length limit.
                mContentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mContentMaxLength)});
            }
        } else if(4 == mType) {
            mContentEdit.setVisibility(View.GONE);
            mPhoneLayout.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(mContent)) {
                // For type 4, content must be JSON object text such as
                // {"areaCode":"010","telephone":"12345678"}. Each key is optional, and an empty
                // value leaves its field blank.
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(mContent).getAsJsonObject();
                if(jsonObject.has("areaCode")) {
                    String areaCode = jsonObject.get("areaCode").getAsString();
                    if(!TextUtils.isEmpty(areaCode)) {
                        mAreaCodeEdit.setText(areaCode);
                    }
                }

                if(jsonObject.has("telephone")) {
                    String telephone = jsonObject.get("telephone").getAsString();
                    if(!TextUtils.isEmpty(telephone)) {
                        mPhoneEdit.setText(telephone);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(R.id.imgv_back == id)
        {
            finish();
        } else if(R.id.txt_confirm == id) {
            String contentString = mContentEdit.getText().toString();
            // Type 4 always produces a non-empty JSON string, even with both fields blank, so the
            // empty check only applies to the text types.
            if(4 == mType) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("areaCode", mAreaCodeEdit.getText().toString());
                jsonObject.addProperty("telephone", mPhoneEdit.getText().toString());
                contentString = jsonObject.toString();
            }

            // The comparison is on exact text. For type 4, the caller's JSON must match Gson's
            // compact output with areaCode before telephone to count as unchanged.
            if(TextUtils.isEmpty(contentString) || TextUtils.equals(contentString, mContent)) {
                setResult(Activity.RESULT_CANCELED);
            } else {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_CONTENT, contentString);
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
        }
    }
}
