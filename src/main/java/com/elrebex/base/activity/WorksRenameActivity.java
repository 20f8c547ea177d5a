/*
 * Renames one or more works to a single new name, updating either server-side or local records
 * depending on the isLocal extra. The title bar's right action calls saveName, which always
 * finishes the screen: after the request settles for remote works, or immediately for local ones.
 * On success, both paths send broadcast event 9 carrying the id array and the new name.
 */
package com.elrebex.base.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.ui.TitleBar;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.FormatUtils;
import com.elrebex.base.util.ToastUtils;

import app.network.ApiManager;
import app.network.ResponseSubscriber;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

import app.editor.BroadcastEventDispatcher;

public class WorksRenameActivity extends BaseFragmentActivity {
    private TitleBar titleBar;
    private EditText nameEdit;
    /**
     * Ids from the launch intent. start refuses null or empty arrays, but saveName checks again
     * because the extra can still be missing.
     */
    private long[] worksIds;
    private boolean isLocal;
    private String originalName;

    /**
     * Silently does nothing for a null context or when there are no ids.
     */
    public static void start(Context context, long[] worksIds, String worksName, boolean isLocal) {
        if (context == null || worksIds == null || worksIds.length == 0) {
            return;
        }
        Intent intent = new Intent(context, WorksRenameActivity.class);
        intent.putExtra("EXTRA_WORKS_ID_LIST", worksIds);
        intent.putExtra("EXTRA_WORKS_NAME", worksName);
        intent.putExtra("EXTRA_WORKS_IS_LOCAL", isLocal);
        context.startActivity(intent);
    }

    /**
     * No ids, an empty name or an unchanged name just closes the screen, with no request and no
     * event.
     */
    private void saveName() {
        final String name = nameEdit.getText().toString();
        if (worksIds == null || worksIds.length == 0 || TextUtils.isEmpty(name) || TextUtils.equals(name, originalName)) {
            finish();
            return;
        }

        // For remote works, the primitive array is boxed into a List<Long> for
        // ApiManager.deleteWorksByIds, which receives the ids together with the new name.
        if (!isLocal) {
            // 把long类型的数组转换成list
            List<Long> worksIdList = new ArrayList<>();
            for (int i = 0; i < worksIds.length; ++i) {
                worksIdList.add(worksIds[i]);
            }
            ApiManager.getInstance().deleteWorksByIds(worksIdList, name)
                    .subscribe(new ResponseSubscriber<BaseResponse>() {
                        @Override
                        public void onResponse(BaseResponse response) {
                            if (response == null) {
                                return;
                            }
                            // Only a successful response broadcasts event 9; a failed one shows
                            // the server message as a toast.
                            if (response.isSucceed()) {
                                //发送事件
                                Intent intent = new Intent();
                                intent.putExtra("EXTRA_WORKS_ID_LIST", worksIds);
                                intent.putExtra("EXTRA_WORKS_NAME", name);
                                BroadcastEventDispatcher.getInstance().sendEvent(intent, 9);
                            } else {
                                ToastUtils.showToastWithAppContext(response.getMsg());
                            }
                        }

                        // Finishing in onCompleted and onError keeps the screen open while the
                        // request is pending.
                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            finish();
                        }
                    });
        } else {
            // For local works, each id updates every EditContent row with that worksId for the
            // current user, so two ids mean two updateAll calls.
            for (int i = 0; i < worksIds.length; i++) {
                ContentValues values = new ContentValues();
                values.put("name", name);
                LitePal.updateAll(EditContent.class, values, "userId=? and worksId=?", String.valueOf(UserCache.getInstance().getUserId()), String.valueOf(worksIds[i]));
            }
            //发送事件
            Intent intent = new Intent();
            intent.putExtra("EXTRA_WORKS_ID_LIST", worksIds);
            intent.putExtra("EXTRA_WORKS_NAME", name);
            BroadcastEventDispatcher.getInstance().sendEvent(intent, 9);

            // 关闭当前页面
            finish();
        }
    }

    @Override
    protected int getStatusBarColor() {
        return FormatUtils.toColorInt("#ffffff");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_works_rename);

        titleBar = findViewById(R.id.customv_titlebar);
        nameEdit = findViewById(R.id.et_name);

        // The original name prefills the field and is kept so that saving an unchanged name can be
        // detected.
        if (getIntent() != null) {
            worksIds = getIntent().getLongArrayExtra("EXTRA_WORKS_ID_LIST");
            originalName = getIntent().getStringExtra("EXTRA_WORKS_NAME");
            if (!TextUtils.isEmpty(originalName)) {
                nameEdit.setText(originalName);
            }
            isLocal = getIntent().getBooleanExtra("EXTRA_WORKS_IS_LOCAL", false);
        }

        titleBar.setOnBackBtnClickListener(new TitleBar.OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });

        titleBar.setOnRightTextViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveName();
            }
        });
    }

    @Override
    protected boolean useStatusBarColor() {
        return true;
    }
}
