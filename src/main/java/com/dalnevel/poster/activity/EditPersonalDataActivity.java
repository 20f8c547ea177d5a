/*
 * Lets the user edit one text value handed in by a caller and returns it as an activity result.
 * start puts the request code and the old text into the intent and launches for result under that
 * same code. onCreate inflates the layout, initViews wires the title bar's right-hand confirm
 * text, and initData then fills the field and chooses line limit, hint and sometimes the title
 * from the request code. initViews must run first because initData uses both editText and
 * titleBar.
 */
package com.dalnevel.poster.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dalnevel.poster.R;
import com.dalnevel.poster.ui.TitleBar;

public class EditPersonalDataActivity extends BaseFragmentActivity {

    private EditText editText;
    private TitleBar titleBar;

    private void initViews() {
        editText = (EditText) findViewById(R.id.edit_text);
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTvRightText(getString(R.string.confirm));
        titleBar.setOnRightTextViewOnClickListener(v -> onRightTextClick(v));
    }

    /**
     * Returns the field's current text with RESULT_OK even when it is empty or unchanged; the
     * caller reads it under "CONTENT_KEY".
     */
    private void onRightTextClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("CONTENT_KEY", editText.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra defaults to 0, so the screen falls back to the single-line name
            // mode.
            int requestCode = intent.getIntExtra("requestCode", 0);
            String oldContent = intent.getStringExtra("oldContent");
            editText.setText(oldContent);
            // Only code 2 also changes the title; any other code keeps the layout's hint and line
            // settings but still shows the old text.
            switch (requestCode) {
                case 0:
                    editText.setMaxLines(1);
                    editText.setHint(R.string.name_hint);
                    break;
                case 1:
                    editText.setMaxLines(2);
                    editText.setHint(R.string.intro_hint);
                    break;
                case 2:
                    editText.setMaxLines(1);
                    editText.setHint(R.string.wechat_hint);
                    titleBar.setTitle(R.string.wechat_number);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The request code serves twice: it routes the result back to the caller and selects the edit
     * mode in initData, so only 0, 1 or 2 get a matching hint.
     */
    public static void start(Activity activity, int requestCode, String oldContent) {
        Intent intent = new Intent(activity, EditPersonalDataActivity.class);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("oldContent", oldContent);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_personal_data);
        initViews();
        initData();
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
