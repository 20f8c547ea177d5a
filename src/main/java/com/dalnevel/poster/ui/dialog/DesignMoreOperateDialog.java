/*
 * Shows a menu at the bottom of the screen with actions for one design item: view details, save to
 * the album, rename, copy, delete and cancel. The static show method stores the item and one
 * visibility flag per action before the view is created, and onViewCreated hides the disabled
 * buttons together with their divider lines. Most actions dismiss the menu first and then open
 * another screen or start a request. Deleting goes through a confirmation dialog and then either
 * removes a work or cancels a collection. Server successes are announced by posting an Intent on
 * the app's EventBus under a numeric code, and failures show the server's message as a toast.
 */
package com.dalnevel.poster.ui.dialog;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.AppConfig;
import com.dalnevel.poster.R;
import com.dalnevel.poster.activity.DesignDetailActivity;
import com.dalnevel.poster.activity.WorksRenameActivity;
import com.dalnevel.poster.g.ApiClient;
import com.dalnevel.poster.g.ResponseSubscriber;
import com.dalnevel.poster.k.DesignContentManager;
import com.dalnevel.poster.k.EventBus;
import com.dalnevel.poster.l.FileUtils;
import com.dalnevel.poster.l.PathUtils;
import com.dalnevel.poster.l.PermissionUtils;
import com.dalnevel.poster.l.ToastUtils;
import com.dalnevel.poster.model.DesignCollectContent;
import com.dalnevel.poster.model.DesignContent;
import com.dalnevel.poster.model.DesignTemplateContent;
import com.dalnevel.poster.model.DesignWorksContent;
import com.dalnevel.poster.model.EditContent;
import com.dalnevel.poster.response.BaseResponse;
import com.dalnevel.poster.user.UserCache;

import org.litepal.LitePal;

public class DesignMoreOperateDialog extends DialogFragment {

    @BindView(R.id.btn_detail)
    Button mDetailBtn;
    @BindView(R.id.btn_save)
    Button mSaveAlbumBtn;
    @BindView(R.id.btn_rename)
    Button mRenameBtn;
    @BindView(R.id.btn_copy)
    Button mCopyBtn;
    @BindView(R.id.btn_delete)
    Button mDeleteBtn;

    @BindView(R.id.line0)
    View mLine0View;
    @BindView(R.id.line1)
    View mLine1View;
    @BindView(R.id.line2)
    View mLine2View;
    @BindView(R.id.line3)
    View mLine3View;
    @BindView(R.id.line4)
    View mLine4View;

    /**
     * The item the actions apply to; its runtime type decides which actions do anything.
     */
    private DesignContent content;

    /**
     * Every action is visible unless show passes false for it.
     */
    private boolean showDetail = true;
    private boolean showSave = true;
    private boolean showRename = true;
    private boolean showCopy = true;
    private boolean showDelete = true;

    private View rootView;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Makes the window a full-width strip at the bottom with no padding and a transparent
        // background, then inflates and binds the layout.
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.windowAnimations = 2131820774;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawable(new ColorDrawable());
        rootView = inflater.inflate(2131427666, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    /**
     * Only called when the content is a DesignCollectContent, so the cast holds. The request
     * carries the collect's type and typeId. On success the typeId is posted under code 16 as
     * EXTRA_CONCRETE_ID; a failed result shows the server message, and a null response is ignored.
     */
    private void removeCollect() {
        DesignCollectContent collectContent = (DesignCollectContent) content;
        int typeId = collectContent.type;
        long concreteId = collectContent.typeId;
        ApiClient.getInstance()
                .cancelCollect(typeId, concreteId)
                .subscribe(new ResponseSubscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onResponse(BaseResponse response) {
                        if (null == response) {
                            return;
                        }
                        if (response.isSucceed()) {
                            Intent intent = new Intent();
                            intent.putExtra("EXTRA_CONCRETE_ID", concreteId);
                            EventBus.getInstance().post(intent, 16);
                        } else {
                            ToastUtils.show(response.getMsg());
                        }
                    }
                });
    }

    /**
     * On success an empty Intent is posted under code 18. A failed result shows the server
     * message, and a null response is ignored.
     */
    private void copyWorks() {
        if (content.isLocal()) {
            //在线才能复制
            return;
        }
        ApiClient.getInstance().copyWorks(content.getID())
                .subscribe(new ResponseSubscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onResponse(BaseResponse response) {
                        if (null == response) {
                            return;
                        }
                        if (response.isSucceed()) {
                            Intent intent = new Intent();
                            EventBus.getInstance().post(intent, 18);
                        } else {
                            ToastUtils.show(response.getMsg());
                        }
                    }
                });
    }

    /**
     * A local work's files under the works directory and its EditContent rows for this user are
     * removed before the request is sent, and this does not depend on the request's result. The
     * server delete then runs for local and online works alike. On success the cached copy is
     * removed and the id is posted under code 8 in a one-element EXTRA_WORKS_ID_LIST array.
     */
    private void deleteWorks() {
        long userId = UserCache.getInstance().getUserId();
        if (content.isLocal()) {
            //本地作品
            FileUtils.delete(PathUtils.getWorksPath(AppConfig.WORKS_DIR, userId, content.getID()));
            LitePal.deleteAll(EditContent.class, "userId=? and worksId=?", String.valueOf(userId), String.valueOf(content.getID()));
        }

        ApiClient.getInstance().deleteWorks(content.getID())
                .subscribe(new ResponseSubscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onResponse(BaseResponse response) {
                        if (null == response) {
                            return;
                        }
                        if (response.isSucceed()) {
                            FileUtils.delete(PathUtils.getWorksPath(AppConfig.WORKS_CACHE_DIR, userId, content.getID()));
                            long[] templateIdList = new long[]{content.getID()};
                            Intent intent = new Intent();
                            intent.putExtra("EXTRA_WORKS_ID_LIST", templateIdList);
                            EventBus.getInstance().post(intent, 8);
                        } else {
                            ToastUtils.show(response.getMsg());
                        }
                    }
                });
    }

    /**
     * Stores the item and the flags, then shows the dialog; does nothing when the fragment manager
     * is null. The flags must be set before the dialog is shown, because onViewCreated reads them.
     */
    public static void show(FragmentManager fragmentManager, DesignContent content,
                            boolean showDetail, boolean showSave, boolean showRename,
                            boolean showCopy, boolean showDelete) {
        if (null == fragmentManager) {
            return;
        }
        DesignMoreOperateDialog dialog = new DesignMoreOperateDialog();
        dialog.setContent(content);
        dialog.setShowDetail(showDetail);
        dialog.setShowSave(showSave);
        dialog.setShowRename(showRename);
        dialog.setShowCopy(showCopy);
        dialog.setShowDelete(showDelete);
        dialog.show(fragmentManager, "");
    }

    public void setContent(DesignContent content) {
        this.content = content;
    }

    public void setShowDetail(boolean showDetail) {
        this.showDetail = showDetail;
    }

    public void setShowSave(boolean showSave) {
        this.showSave = showSave;
    }

    public void setShowRename(boolean showRename) {
        this.showRename = showRename;
    }

    public void setShowCopy(boolean showCopy) {
        this.showCopy = showCopy;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    /**
     * Only works and templates open the detail screen; for any other type the menu just closes.
     */
    @OnClick(R.id.btn_detail)
    public void onDetailClick() {
        dismiss();
        if (null != content
                && (content instanceof DesignWorksContent
                || content instanceof DesignTemplateContent)) {
            DesignDetailActivity.start(getContext(), content);
        }
    }

    /**
     * Leaves the menu open. Without both storage permissions it only requests them with code 10160
     * and returns, so saving needs another tap after they are granted. With a non-zero bleed, the
     * tip text is formatted with the getBleedMM value and saving runs only from its right button;
     * otherwise saving starts at once.
     */
    @OnClick(R.id.btn_save)
    public void onSaveAlbumClick() {
        if (null == getActivity()) {
            return;
        }
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (PermissionUtils.lacksPermissions(permissions)) {
            //no permission
            ActivityCompat.requestPermissions(getActivity(), permissions, 10160);
        } else {
            if (content.getBleedMM() != 0) {
                //有出血线时先提示
                BaseTipDialog tipDialog = new BaseTipDialog(getContext());
                tipDialog.setTexts(String.format(getContext().getString(2131755154), content.getBleedMM()), "", getContext().getString(2131755099));
                tipDialog.setOnButtonClickListener(new BaseTipDialog.OnButtonClickListener() {
                    @Override
                    public void onLeftButtonClick() {
                        // do nothing
                    }

                    @Override
                    public void onRightButtonClick() {
                        DesignContentManager.saveToAlbum(getActivity(), content, true);
                    }
                });
                tipDialog.show();
            } else {
                DesignContentManager.saveToAlbum(getActivity(), content, true);
            }
        }
    }

    /**
     * Only works can be renamed. The rename screen receives a one-element id array, the current
     * name and whether the work is local.
     */
    @OnClick(R.id.btn_rename)
    public void onRenameClick() {
        dismiss();
        if (null != content && content instanceof DesignWorksContent) {
            long[] worksIds = new long[]{content.getID()};
            WorksRenameActivity.start(getContext(), worksIds, content.getName(), content.isLocal());
        }
    }

    /**
     * Only online works are copied; for local works and other types the menu just closes.
     */
    @OnClick(R.id.btn_copy)
    public void onCopyClick() {
        dismiss();
        if (null != content && content instanceof DesignWorksContent) {
            if (!content.isLocal()) {
                copyWorks();
            }
        }
    }

    /**
     * Works and collections ask for confirmation first. The right button deletes a work or cancels
     * a collection, depending on the content's type, and the left button does nothing.
     */
    @OnClick(R.id.btn_delete)
    public void onDeleteClick() {
        dismiss();
        if (null != content
                && (content instanceof DesignWorksContent
                || content instanceof DesignCollectContent)) {
            BaseTipDialog tipDialog = new BaseTipDialog(getActivity());
            tipDialog.setTextResources(2131755102, 2131755080, 2131755099);
            tipDialog.setOnButtonClickListener(new BaseTipDialog.OnButtonClickListener() {
                @Override
                public void onLeftButtonClick() {
                    // do nothing
                }

                @Override
                public void onRightButtonClick() {
                    if (content instanceof DesignWorksContent) {
                        deleteWorks();
                    } else if (content instanceof DesignCollectContent) {
                        removeCollect();
                    }
                }
            });
            tipDialog.show();
        }
    }

    @OnClick(R.id.btn_cancel)
    public void onCancelClick() {
        dismiss();
    }

    /**
     * Each flag hides its button and that button's divider line. Save, rename and copy each take a
     * replacement background resource when the button listed before them is hidden. Delete takes
     * it only when both rename and copy are hidden; for example, with detail hidden, save takes
     * that background.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mDetailBtn.setVisibility(showDetail ? View.VISIBLE : View.GONE);
        mLine0View.setVisibility(showDetail ? View.VISIBLE : View.GONE);

        mSaveAlbumBtn.setVisibility(showSave ? View.VISIBLE : View.GONE);
        mLine1View.setVisibility(showSave ? View.VISIBLE : View.GONE);
        if (!showDetail) {
            mSaveAlbumBtn.setBackgroundResource(2131165375);
        }

        mRenameBtn.setVisibility(showRename ? View.VISIBLE : View.GONE);
        mLine2View.setVisibility(showRename ? View.VISIBLE : View.GONE);
        if (!showSave) {
            mRenameBtn.setBackgroundResource(2131165375);
        }

        mCopyBtn.setVisibility(showCopy ? View.VISIBLE : View.GONE);
        mLine3View.setVisibility(showCopy ? View.VISIBLE : View.GONE);
        if (!showRename) {
            mCopyBtn.setBackgroundResource(2131165375);
        }

        mDeleteBtn.setVisibility(showDelete ? View.VISIBLE : View.GONE);
        if (!showRename && !showCopy) {
            mDeleteBtn.setBackgroundResource(2131165375);
        }
    }
}
