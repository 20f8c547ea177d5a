/*
 * Edits a single text value for the profile and returns it to the caller. The request code is sent
 * twice: as the result request code and as an extra. The extra decides the hint, the line limit
 * and the title. The confirm action in the title bar returns the edited text under CONTENT_KEY
 * with RESULT_OK.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elrebex.base.R;
import com.elrebex.base.ui.TitleBar;

public class EditPersonalDataActivity extends BaseFragmentActivity {
    private TitleBar titleBar;
    private EditText contentEdit;


    /**
     * oldContent pre-fills the field; only request codes 0, 1 and 2 get a matching hint.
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
        loadOldContent();
    }

    private void loadOldContent() {
        Intent intent = getIntent();
        if (intent != null) {
            int requestCode = intent.getIntExtra("requestCode", 0);
            String oldContent = intent.getStringExtra("oldContent");
            contentEdit.setText(oldContent);
            // Codes 0 and 2 limit the field to one line and code 1 to two lines; only code 2 also
            // changes the title. Any other code keeps the layout defaults, and a missing extra
            // falls back to 0.
            switch (requestCode) {
                case 0: {
                    contentEdit.setMaxLines(1);
                    contentEdit.setHint(R.string.personal_edit_nick_name);
                }
                break;

                case 1: {
                    contentEdit.setMaxLines(2);
                    contentEdit.setHint(R.string.personal_edit_introduce);
                }
                break;

                case 2: {
                    contentEdit.setMaxLines(1);
                    contentEdit.setHint(R.string.personal_edit_invite_code);
                    titleBar.setTitle(R.string.invite_code);
                }
                break;
            }
        }
    }

    private void initViews() {
        contentEdit = findViewById(R.id.etEdit);
        titleBar = findViewById(R.id.titleBar);
        titleBar.setTvRightText(getString(R.string.confirm));
        titleBar.setOnRightTextViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm(v);
            }
        });
    }

    /**
     * The text is returned as typed, including an empty string; nothing is validated here.
     */
    private void onConfirm(View view) {
        Intent intent = new Intent();
        intent.putExtra("CONTENT_KEY", contentEdit.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean useStatusBarColor() {
        return true;
    }
}
