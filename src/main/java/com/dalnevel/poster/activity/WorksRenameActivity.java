/*
 * Lets the user rename one or more works, passed in as an id array. The new name is applied
 * through the server API or directly to the local LitePal table, depending on a flag from the
 * starting intent. startRename packs the ids, current name and flag into the intent, onCreate
 * reads them back and pre-fills the text field, and the title bar's right-hand text triggers
 * submitNewName. Both paths report success by posting an intent with the ids and new name to
 * EventCenter, then close the screen.
 */
package com.dalnevel.poster.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnevel.poster.R;
import com.dalnevel.poster.g.ApiClient;
import com.dalnevel.poster.g.ResponseSubscriber;
import com.dalnevel.poster.k.EventCenter;
import com.dalnevel.poster.l.ToastUtils;
import com.dalnevel.poster.l.ColorUtils;
import com.dalnevel.poster.model.EditContent;
import com.dalnevel.poster.response.BaseResponse;
import com.dalnevel.poster.ui.TitleBar;
import com.dalnevel.poster.user.UserCache;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class WorksRenameActivity extends BaseFragmentActivity {
  /**
   * These keys are reused in the event intent posted after a rename, so receivers read the ids and
   * name under the same keys.
   */
  private static final String EXTRA_WORKS_ID_LIST = "EXTRA_WORKS_ID_LIST";
  private static final String EXTRA_WORKS_NAME = "EXTRA_WORKS_NAME";
  private static final String EXTRA_WORKS_IS_LOCAL = "EXTRA_WORKS_IS_LOCAL";

  @BindView(2131231007)
  TitleBar mTitlebar;
  @BindView(R.id.editText_name)
  EditText mNameEditText;

  private long[] worksIds;
  private String worksName;
  private boolean isLocal;

  /**
   * Does nothing for a null context or a null or empty id array, so the caller gets neither a
   * screen nor an error.
   */
  public static void startRename(Context context, long[] worksIds, String name, boolean isLocal) {
    if (context == null || worksIds == null || worksIds.length == 0) {
      return;
    }
    Intent intent = new Intent(context, WorksRenameActivity.class);
    intent.putExtra(WorksRenameActivity.EXTRA_WORKS_ID_LIST, worksIds);
    intent.putExtra(WorksRenameActivity.EXTRA_WORKS_NAME, name);
    intent.putExtra(WorksRenameActivity.EXTRA_WORKS_IS_LOCAL, isLocal);
    context.startActivity(intent);
  }

  @Override
  protected int getStatusBarColor() {
    return ColorUtils.parseColor("#ffffff");
  }

  @Override
  protected boolean isStatusBarTintEnabled() {
    return true;
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_works_rename);
    ButterKnife.bind(this);

    if (getIntent() != null) {
      worksIds = getIntent().getLongArrayExtra(EXTRA_WORKS_ID_LIST);
      worksName = getIntent().getStringExtra(EXTRA_WORKS_NAME);
      if (!TextUtils.isEmpty(worksName)) {
        mNameEditText.setText(worksName);
      }
      // A missing flag defaults to false, which sends the rename through the server.
      isLocal = getIntent().getBooleanExtra(EXTRA_WORKS_IS_LOCAL, false);
    }

    mTitlebar.setOnBackBtnClickListener(new TitleBar.OnBackClickListener() {
      @Override
      public void onBackClick() {
        finish();
      }
    });
    mTitlebar.setOnRightTextViewOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        submitNewName();
      }
    });
  }

  /**
   * An empty name, an unchanged name or a missing id list just closes the screen, with no request
   * and no event.
   */
  private void submitNewName() {
    String newName = mNameEditText.getText().toString();
    if (worksIds == null || worksIds.length == 0 || TextUtils.isEmpty(newName) || TextUtils.equals(newName, worksName)) {
      finish();
    } else {
      if (!isLocal) {
        // The API takes a List<Long>, so each primitive id is boxed into a new list.
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < worksIds.length; i++) {
          ids.add(worksIds[i]);
        }
        ApiClient.getInstance().renameWorks(ids, newName)
            .subscribe(new ResponseSubscriber<BaseResponse>() {
              @Override
              public void onResponse(BaseResponse response) {
                if (response == null) {
                  return;
                }

                if (response.isSucceed()) {
                  Intent intent = new Intent();
                  intent.putExtra(EXTRA_WORKS_ID_LIST, worksIds);
                  intent.putExtra(EXTRA_WORKS_NAME, newName);
                  // The event code and intent layout match the local path, so receivers handle
                  // both kinds of rename the same way.
                  EventCenter.getInstance().post(intent, 9);
                } else {
                  ToastUtils.show(response.getMsg());
                }
              }

              @Override
              public void onCompleted() {
                // The screen closes here and in onError whatever the response said, so a failed
                // rename shows its toast and still returns to the previous screen.
                super.onCompleted();
                WorksRenameActivity.this.finish();
              }

              @Override
              public void onError(Throwable e) {
                super.onError(e);
                WorksRenameActivity.this.finish();
              }
            });
      } else {
        // Runs one update per id, each limited to the current cached user's rows with that
        // worksId. For example, ids {4, 7} run two updates that set name on matching EditContent
        // rows.
        for (int i = 0; i < worksIds.length; i++) {
          ContentValues values = new ContentValues();
          values.put("name", newName);
          LitePal.updateAll(EditContent.class, values, "userId=? and worksId=?", String.valueOf(UserCache.getInstance().getUserId()), String.valueOf(worksIds[i]));
        }
        // The local path posts the same event as a successful server rename and closes at once,
        // because the updates above have already run synchronously.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_WORKS_ID_LIST, worksIds);
        intent.putExtra(EXTRA_WORKS_NAME, newName);
        EventCenter.getInstance().post(intent, 9);
        finish();
      }
    }
  }
}
