/*
 * Shows a bottom sheet of actions for one design item (open detail, upload, save to album, copy
 * link, view messages, rename, copy, delete) and runs the chosen one. The caller builds it through
 * showMoreOperateDialog, whose setters store visibility flags. Setting the content or a derived
 * flag re-runs rules that can switch edit, save album, copy link and view message off, based on
 * the item's edit state, design type and class. onViewCreated turns the flags into visible
 * buttons, dividers and rounded backgrounds, and onClick routes each button to an action method.
 * Most actions dismiss the sheet, then call the API, local storage or another screen, and report
 * results by toast or by BroadcastEventDispatcher events 8, 16, 18 and 101.
 */
package com.elrebex.base.ui.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.elrebex.base.R;
import com.elrebex.base.activity.DesignDetailActivity;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.activity.WorksRenameActivity;
import com.elrebex.base.model.DesignCollectContent;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignSaveResult;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.model.H5MessageInfo;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.CacheKeyUtil;
import com.elrebex.base.util.ToastUtils;
import com.google.gson.Gson;

import app.PathConfig;
import app.TriCallback;
import app.editor.BroadcastEventDispatcher;
import app.editor.DesignEditManager;
import app.editor.DesignExporter;
import app.editor.PendingToolStore;
import app.network.ApiManager;
import app.network.ResponseSubscriber;

import org.litepal.LitePal;

public class DesignMoreOperateDialog extends DialogFragment implements View.OnClickListener {
    private View rootView;
    private Button btnDetail;
    private Button btnUpload;
    private Button btnSaveAlbum;
    private Button btnCopyLink;
    private Button btnViewMessage;
    private Button btnRename;
    private Button btnCopy;
    private Button btnDelete;
    private View lineDetail;
    private View lineSaveAlbum;
    private View lineRename;
    private View lineCopy;
    private View lineCopyLink;
    private View lineUpload;
    private View lineViewMessage;
    private View lineCopyLinkBottom;
    /**
     * The item every action works on; most actions return early when it is null or of a class they
     * do not handle.
     */
    private DesignContent designContent;
    /**
     * Each flag defaults to true and is read only in onViewCreated, so a button hides only when
     * its flag is set false or an update rule switches it off.
     */
    private boolean showDetailButton = true;
    private boolean supportEdit = true;
    private boolean supportSaveAlbum = true;
    private boolean supportCopyLink = true;
    private boolean supportViewMessage = true;
    private boolean supportRename = true;
    private boolean supportCopy = true;
    private boolean supportDelete = true;

    /**
     * Content is set first so that each later setter for edit, save album and copy link re-runs
     * its rule against it, and a caller's true can still end up false: supportEdit true with edit
     * state STATE_SYNCHING gives false. There is no setter for view message, so only the content
     * decides it. A null fragmentManager returns without showing anything.
     */
    public static void showMoreOperateDialog(FragmentManager fragmentManager,
                                             DesignContent designContent,
                                             boolean showDetailButton,
                                             boolean supportSaveAlbum,
                                             boolean supportCopyLink,
                                             boolean supportRename,
                                             boolean supportCopy,
                                             boolean supportDelete,
                                             boolean supportEdit) {
        if (fragmentManager == null) {
            return;
        }

        DesignMoreOperateDialog designMoreOperateDialog = new DesignMoreOperateDialog();
        designMoreOperateDialog.setDesignContent(designContent);
        designMoreOperateDialog.setShowDetailButton(showDetailButton);
        designMoreOperateDialog.setSupportEdit(supportEdit);
        designMoreOperateDialog.setSupportSaveAlbum(supportSaveAlbum);
        designMoreOperateDialog.setSupportCopyLink(supportCopyLink);
        designMoreOperateDialog.setSupportRename(supportRename);
        designMoreOperateDialog.setSupportCopy(supportCopy);
        designMoreOperateDialog.setSupportDelete(supportDelete);
        designMoreOperateDialog.show(fragmentManager, "");
    }

    /**
     * Only ever clears supportEdit and never sets it, so an item that is syncing or already synced
     * keeps the upload button hidden whatever the caller passed; null content leaves the flag
     * unchanged.
     */
    private void updateEditSupport() {
        if (designContent != null
                && (designContent.getEditState() == EditContent.STATE_SYNC_COMPLETED
                || designContent.getEditState() == EditContent.STATE_SYNCHING)) {
            supportEdit = false;
        }
    }

    /**
     * Design type 3 turns saving to the album off; other types and null content keep the caller's
     * value.
     */
    private void updateSaveAlbumSupport() {
        if (designContent != null && 3 == designContent.getDesignType()) {
            supportSaveAlbum = false;
        }
    }

    /**
     * Types 1 and 2 turn copy link off. copyLink copies only for type 3 and for any other type
     * just dismisses.
     */
    private void updateCopyLinkSupport() {
        if (designContent != null && (1 == designContent.getDesignType() ||
                2 == designContent.getDesignType())) {
            supportCopyLink = false;
        }
    }

    /**
     * Unlike the other rules, this one overwrites the flag for any non-null content. It is true
     * only when the item is a DesignWorksContent, after a collected entry is turned into its
     * detail content, and the original item's design type is 3. A collected type 3 work gets the
     * button; a template never does. Null content leaves the default true.
     */
    private void updateViewMessageSupport() {
        if (designContent != null) {
            supportViewMessage = false;
            DesignContent content = designContent;
            if (designContent instanceof DesignCollectContent) {
                content = ((DesignCollectContent) designContent).detailToDesignContent();
            }
            if (content instanceof DesignWorksContent) {
                supportViewMessage = 3 == designContent.getDesignType();
            }
        }
    }

    /**
     * Casts the content to DesignCollectContent, which confirmDelete checks before calling it. It
     * sends the collect's type and typeId. On success it broadcasts event 16 with typeId under
     * EXTRA_CONCRETE_ID; otherwise it toasts the server message. A null response does nothing.
     */
    private void cancelCollect() {
        int type = ((DesignCollectContent) designContent).type;
        long typeId = ((DesignCollectContent) designContent).typeId;

        ApiManager.getInstance().queryTaskStatus(type, typeId).subscribe(new ResponseSubscriber<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                if (response == null) {
                    return;
                }

                if (response.isSucceed()) {
                    // 取消收藏成功发送广播更新本地收藏数据
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_CONCRETE_ID", typeId);
                    BroadcastEventDispatcher.getInstance().sendEvent(intent, 16);
                } else {
                    ToastUtils.showToastWithAppContext(response.getMsg());
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    /**
     * Copies the work on the server by ID. On success it toasts and broadcasts event 18 with an
     * empty intent; on failure it toasts the server message. For design type 3 the user info is
     * refreshed whether or not the copy succeeded, because only a null response skips that step.
     */
    private void copyWorks() {
        // 本地作品不能复制
        if (designContent.isLocal()) {
            return;
        }

        ApiManager.getInstance().copyWork(designContent.getID()).subscribe(new ResponseSubscriber<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                if (response == null) {
                    return;
                }

                if (response.isSucceed()) {
                    ToastUtils.showToastById(R.string.copy_succeed);

                    // 复制成功发送更新云端作品列表广播
                    BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 18);
                } else {
                    ToastUtils.showToastWithAppContext(response.getMsg());
                }

                // 如果是H5作品类型，那么需要更新用户信息获取权益数量
                if (3 == designContent.getDesignType()) {
                    // 刷新用户信息获取最新权益信息
                    UserCache.getInstance().updateUserInfo();
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    /**
     * Local works are removed at once with no network call: their folder under LOCAL_WORKS_DIR and
     * the EditContent rows that match both userId and worksId. Cloud works are removed on the
     * server first, and the cached folder under CLOUD_WORKS_DIR is deleted only on success, so a
     * failed request leaves local files in place. Both paths broadcast event 8 with a one-element
     * long array under EXTRA_WORKS_ID_LIST.
     */
    private void deleteWorks() {
        // Read once before branching; the cloud callback uses this captured value to build the
        // folder path.
        long userId = UserCache.getInstance().getUserId();

        // 如果是本地作品，删除本地数据和文件
        if (designContent.isLocal()) {
            // 删除本地作品文件夹
            FileUtils.delete(CacheKeyUtil.getWorksPath(PathConfig.LOCAL_WORKS_DIR, userId, designContent.getID()));
            // 删除本地作品数据
            LitePal.deleteAll(EditContent.class, "userId=? and worksId=?", String.valueOf(userId), String.valueOf(designContent.getID()));

            // 发送删除广播
            long[] worksId = new long[1];
            worksId[0] = designContent.getID();
            Intent intent = new Intent();
            intent.putExtra("EXTRA_WORKS_ID_LIST", worksId);
            BroadcastEventDispatcher.getInstance().sendEvent(intent, 8);
        } else {
            // 删除云端作品
            ApiManager.getInstance().removeWork(designContent.getID()).subscribe(new ResponseSubscriber<BaseResponse>() {
                @Override
                public void onResponse(BaseResponse response) {
                    if (response == null) {
                        return;
                    }

                    if (response.isSucceed()) {
                        // 删除本地作品文件夹
                        FileUtils.delete(CacheKeyUtil.getWorksPath(PathConfig.CLOUD_WORKS_DIR, userId, designContent.getID()));

                        // 发送删除广播
                        long[] worksId = new long[1];
                        worksId[0] = designContent.getID();
                        Intent intent = new Intent();
                        intent.putExtra("EXTRA_WORKS_ID_LIST", worksId);
                        BroadcastEventDispatcher.getInstance().sendEvent(intent, 8);
                    } else {
                        ToastUtils.showToastWithAppContext(response.getMsg());
                    }
                }

                @Override
                public void onCompleted() {
                    super.onCompleted();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }
            });
        }
    }

    /**
     * Runs all four rules. Flags set before this call can be switched off by it, and view message
     * is recomputed outright, so callers set the content before the flag setters.
     */
    public void setDesignContent(DesignContent designContent) {
        this.designContent = designContent;
        // 更新编辑支持状态
        updateEditSupport();
        // 更新保存到相册支持状态
        updateSaveAlbumSupport();
        // 更新复制链接支持状态
        updateCopyLinkSupport();
        // 更新查看留言支持状态
        updateViewMessageSupport();
    }

    public void setShowDetailButton(boolean show) {
        showDetailButton = show;
    }

    /**
     * The rule runs after the assignment, so a true from the caller cannot re-enable upload for a
     * syncing or synced item.
     */
    public void setSupportEdit(boolean supportEdit) {
        this.supportEdit = supportEdit;
        // 更新编辑支持状态
        updateEditSupport();
    }

    /**
     * Re-checked after assigning, so type 3 content keeps save album off even when true is passed.
     */
    public void setSupportSaveAlbum(boolean supportSaveAlbum) {
        this.supportSaveAlbum = supportSaveAlbum;
        // 更新保存到相册支持状态
        updateSaveAlbumSupport();
    }

    /**
     * Same order for copy link: types 1 and 2 stay off whatever is passed.
     */
    public void setSupportCopyLink(boolean supportCopyLink) {
        this.supportCopyLink = supportCopyLink;
        // 更新复制链接支持状态
        updateCopyLinkSupport();
    }

    public void setSupportRename(boolean supportRename) {
        this.supportRename = supportRename;
    }

    public void setSupportCopy(boolean supportCopy) {
        this.supportCopy = supportCopy;
    }

    public void setSupportDelete(boolean supportDelete) {
        this.supportDelete = supportDelete;
    }

    /**
     * Dismisses first, then copies only a cloud DesignWorksContent; local works and other classes
     * end silently. Design type 3 goes through UnlockH5RightsDialog first and copies only from its
     * onUnlock callback; other types copy at once.
     */
    public void copyDesign() {
        dismiss();

        if (designContent == null || !(designContent instanceof DesignWorksContent)) {
            return;
        }

        // 本地作品不能进行复制
        if (designContent.isLocal()) {
            return;
        }

        if (3 == designContent.getDesignType()) {
            UnlockH5RightsDialog.showUnlockDialogWithDesc(getActivity(), getString(R.string.use_quota_to_copy), new UnlockH5RightsDialog.UnlockH5RightsListener() {
                @Override
                public void onUnlock() {
                    copyWorks();
                }
            });
        } else {
            copyWorks();
        }
    }

    /**
     * Copies the first item's H5 URL as plain text, for design type 3 only. An empty URL or a
     * missing clipboard service returns before dismiss and leaves the sheet open. Every other
     * path, including other types and an empty item list, ends by dismissing.
     */
    public void copyLink() {
        if (designContent != null && 3 == designContent.getDesignType()) {
            if (designContent.getItemList() != null && !designContent.getItemList().isEmpty()) {
                // 内容有效性校验
                if (TextUtils.isEmpty(designContent.getItemList().get(0).getH5URL())) {
                    return;
                }

                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard == null) {
                    return;
                }

                ClipData mClipData = ClipData.newPlainText("", designContent.getItemList().get(0).getH5URL());
                clipboard.setPrimaryClip(mClipData);
                ToastUtils.showToastById(R.string.copied_to_pasteboard);
            }
        }

        dismiss();
    }

    /**
     * Only works and collected items get the confirmation; for other content the sheet just
     * closes. Confirming in onSave deletes a work or cancels a collect; giving up does nothing.
     */
    public void confirmDelete() {
        dismiss();

        if (designContent != null && (designContent instanceof DesignWorksContent
                || designContent instanceof DesignCollectContent)) {
            TipDialog tipDialog = new TipDialog(getActivity());
            tipDialog.setTextRes(R.string.confirm_delete_design, R.string.cancel, R.string.confirm);
            tipDialog.setOnButtonClickListener(new TipDialog.TipDialogListener() {
                @Override
                public void onGiveUp() {
                }

                @Override
                public void onSave() {
                    if (designContent instanceof DesignWorksContent) {
                        deleteWorks();
                    } else if (designContent instanceof DesignCollectContent) {
                        cancelCollect();
                    }
                }
            });
            tipDialog.show();
        }
    }

    /**
     * Works and templates open DesignDetailActivity; collected items and other classes only close
     * the sheet.
     */
    public void openDetail() {
        dismiss();

        if (designContent != null && (designContent instanceof DesignWorksContent
                || designContent instanceof DesignTemplateContent)) {
            DesignDetailActivity.start(getContext(), designContent);
        }
    }

    /**
     * Only works are renamed. The ID goes in a one-element array together with the current name
     * and the local flag.
     */
    public void rename() {
        dismiss();

        if (designContent != null && designContent instanceof DesignWorksContent) {
            long worksId[] = new long[1];
            worksId[0] = designContent.getID();
            WorksRenameActivity.start(getContext(), worksId, designContent.getName(), designContent.isLocal());
        }
    }

    /**
     * Does not dismiss the sheet. For millimetre-sized designs with a non-zero bleed, the user
     * first sees a prompt formatted with the bleed value, and the export runs only after
     * confirming. Other size units, or zero bleed, export straight away with the same arguments.
     */
    public void saveAlbum() {
        if (getActivity() == null) {
            return;
        }

        if (EditContent.SIZE_UNIT_MM == designContent.getSizeType()
                && designContent.getBleedMM() != 0) {
            TipDialog tipDlg = new TipDialog(getContext());
            tipDlg.setTexts(String.format(getContext().getString(R.string.edit_bleed_prompt_format), designContent.getBleedMM()), "", getContext().getString(R.string.confirm));
            tipDlg.setOnButtonClickListener(new TipDialog.TipDialogListener() {
                @Override
                public void onSave() {
                    DesignExporter.saveDesignToAlbum(getActivity(), designContent, true);
                }

                @Override
                public void onGiveUp() {
                }
            });
            tipDlg.show();
        } else {
            DesignExporter.saveDesignToAlbum(getActivity(), designContent, true);
        }
    }

    /**
     * Turns a collected entry into its detail content, then needs a DesignWorksContent whose first
     * item has a non-empty code; if any piece is missing it returns with the sheet still open. The
     * code fetches message info, and a non-empty messageUrl opens in WebViewActivity.
     */
    public void viewMessage() {
        if (designContent == null) {
            return;
        }

        DesignContent content = designContent;
        if (designContent instanceof DesignCollectContent) {
            content = ((DesignCollectContent) designContent).detailToDesignContent();
        }

        if (!(content instanceof DesignWorksContent)) {
            return;
        }

        DesignWorksContent worksContent = (DesignWorksContent)content;
        if (worksContent.getItemList() == null || worksContent.getItemList().isEmpty()) {
            return;
        }

        if (TextUtils.isEmpty(worksContent.getItemList().get(0).code)) {
            return;
        }

        // 请求留言信息
        String code = worksContent.getItemList().get(0).code;
        ApiManager.getInstance().getH5MessageInfo(code).subscribe(new ResponseSubscriber<BaseResponse<H5MessageInfo>>() {
            @Override
            public void onResponse(BaseResponse<H5MessageInfo> response) {
                if (response == null) {
                    return;
                }

                if (response.isSucceed()) {
                    if (!TextUtils.isEmpty(response.getResult().messageUrl)) {
                        WebViewActivity.start(getContext(), getString(R.string.view_message), response.getResult().messageUrl);
                    }
                } else {
                    ToastUtils.showToastWithAppContext(response.getMsg());
                }
            }

            @Override
            public void onCompleted() {
                // The sheet closes only when the request ends, on completion or on error, so it
                // stays attached while onResponse runs.
                super.onCompleted();
                dismiss();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtils.showToastWithAppContext(getString(R.string.unknown_error));
                dismiss();
            }
        });
    }

    public void cancel() {
        dismiss();
    }

    /**
     * Both branches cast the content to DesignWorksContent. For a logged-out user the work is
     * stored as JSON, with ACTION_FRAME as the pending action, before the login screen opens and
     * the sheet closes.
     */
    public void upload() {
        // 如果用户未登录，那么将信息加入缓存，自动打开登录页面
        if (!UserCache.getInstance().isUserLogin()) {
            // 缓存作品数据
            PendingToolStore.getInstance().setPendingAction(PendingToolStore.ACTION_FRAME);
            PendingToolStore.getInstance().setPendingToolType(new Gson().toJson((DesignWorksContent) designContent));
            // 打开登录页面
            NavigationUtils.openLogin(getContext());
            dismiss();
            return;
        }

        dismiss();

        // 从作品详情数据获取上传数据实体类
        EditContent editContent = EditContent.fromWorksContent(UserCache.getInstance().getUserId(), (DesignWorksContent) designContent);
        // Null means no upload data could be built; the sheet is already closed and nothing is
        // reported.
        if (editContent == null) {
            return;
        }

        // Taken before the asynchronous upload, so the callback uses this context rather than
        // calling getContext on the fragment later.
        final Context context = getContext();
        LoadingDialogUtils.show(getContext(), getString(R.string.uploading), 0, true, false, -1, null);

        // 开始上传当前编辑的内容
        DesignEditManager.getInstance().uploadEditContent(editContent, new TriCallback<Integer, String, DesignSaveResult>() {
            @Override
            public void onResult(Integer code, @Nullable String msg, @Nullable DesignSaveResult result) {
                // The loading dialog closes first, whatever the result code.
                LoadingDialogUtils.dismiss();
                // Code 0 is success and broadcasts event 101 with the work's ID. 40101 opens the
                // VIP privilege dialog with an empty click handler. Any other code shows
                // upload_failed.
                if (code == 0) {
                    // 上传成功发送上传广播
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_WORKS_ID", editContent.worksId);
                    BroadcastEventDispatcher.getInstance().sendEvent(intent, 101);
                } else if (40101 == code) {
                    VipPrivilegeTipDialog.Companion.show(context, v -> {

                    });
                } else {
                    ToastUtils.showToastById(R.string.upload_failed);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A single listener serves all buttons and dispatches by view ID. Hidden buttons are GONE
        // and cannot be clicked, so the flags also decide which branches can be reached.
        int id = v.getId();
        if (R.id.btn_detail == id) {
            openDetail();
        } else if (R.id.btn_upload == id) {
            upload();
        } else if (R.id.btn_save_album == id) {
            saveAlbum();
        } else if (R.id.btn_copy_link == id) {
            copyLink();
        } else if (R.id.btn_view_message == id) {
            viewMessage();
        } else if (R.id.btn_rename == id) {
            rename();
        } else if (R.id.btn_copy == id) {
            copyDesign();
        } else if (R.id.btn_delete == id) {
            confirmDelete();
        } else if (R.id.btn_cancel == id) {
            cancel();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 设置窗口属性
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawable(new ColorDrawable());

        rootView = inflater.inflate(R.layout.view_design_more_operate, container, false);

        btnDetail = rootView.findViewById(R.id.btn_detail);
        btnUpload = rootView.findViewById(R.id.btn_upload);
        btnSaveAlbum = rootView.findViewById(R.id.btn_save_album);
        btnCopyLink = rootView.findViewById(R.id.btn_copy_link);
        btnViewMessage = rootView.findViewById(R.id.btn_view_message);
        btnRename = rootView.findViewById(R.id.btn_rename);
        btnCopy = rootView.findViewById(R.id.btn_copy);
        btnDelete = rootView.findViewById(R.id.btn_delete);

        // Divider fields map to the layout IDs view_line0 to view_line7; the divider shown and
        // hidden for copy link is view_line7.
        lineDetail = rootView.findViewById(R.id.view_line0);
        lineSaveAlbum = rootView.findViewById(R.id.view_line1);
        lineRename = rootView.findViewById(R.id.view_line2);
        lineCopy = rootView.findViewById(R.id.view_line3);
        lineCopyLink = rootView.findViewById(R.id.view_line4);
        lineUpload = rootView.findViewById(R.id.view_line5);
        lineViewMessage = rootView.findViewById(R.id.view_line6);
        lineCopyLinkBottom = rootView.findViewById(R.id.view_line7);

        btnDetail.setOnClickListener(this);
        btnUpload.setOnClickListener(this);
        btnSaveAlbum.setOnClickListener(this);
        btnCopyLink.setOnClickListener(this);
        btnViewMessage.setOnClickListener(this);
        btnRename.setOnClickListener(this);
        btnCopy.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        // Cancel has no field; it is wired only here and handled in onClick.
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Each button is shown or hidden together with its divider, so hiding an action leaves no
        // stray line; delete has no divider.
        btnDetail.setVisibility(showDetailButton ? View.VISIBLE : View.GONE);
        lineDetail.setVisibility(showDetailButton ? View.VISIBLE : View.GONE);

        btnUpload.setVisibility(supportEdit ? View.VISIBLE : View.GONE);
        lineUpload.setVisibility(supportEdit ? View.VISIBLE : View.GONE);

        btnSaveAlbum.setVisibility(supportSaveAlbum ? View.VISIBLE : View.GONE);
        lineSaveAlbum.setVisibility(supportSaveAlbum ? View.VISIBLE : View.GONE);
        // When detail and upload are both hidden, whichever of save album, copy link and view
        // message ends up on top needs rounded corners. All three get the rounded background,
        // since the code does not track which one is first.
        if (!showDetailButton && !supportEdit) {
            btnSaveAlbum.setBackgroundResource(R.drawable.bg_rounded_corner_9dp);
        }

        btnCopyLink.setVisibility(supportCopyLink ? View.VISIBLE : View.GONE);
        lineCopyLinkBottom.setVisibility(supportCopyLink ? View.VISIBLE : View.GONE);
        if (!showDetailButton && !supportEdit) {
            btnCopyLink.setBackgroundResource(R.drawable.bg_rounded_corner_9dp);
        }

        btnViewMessage.setVisibility(supportViewMessage ? View.VISIBLE : View.GONE);
        lineViewMessage.setVisibility(supportViewMessage ? View.VISIBLE : View.GONE);
        if (!showDetailButton && !supportEdit) {
            btnViewMessage.setBackgroundResource(R.drawable.bg_rounded_corner_9dp);
        }

        btnRename.setVisibility(supportRename ? View.VISIBLE : View.GONE);
        lineRename.setVisibility(supportRename ? View.VISIBLE : View.GONE);
        // Rename is rounded when save album is hidden, and copy is rounded when rename is hidden.
        if (!supportSaveAlbum) {
            btnRename.setBackgroundResource(R.drawable.bg_rounded_corner_9dp);
        }

        btnCopy.setVisibility(supportCopy ? View.VISIBLE : View.GONE);
        lineCopy.setVisibility(supportCopy ? View.VISIBLE : View.GONE);
        if (!supportRename) {
            btnCopy.setBackgroundResource(R.drawable.bg_rounded_corner_9dp);
        }

        btnDelete.setVisibility(supportDelete ? View.VISIBLE : View.GONE);
        // Delete is rounded only when rename, copy and view message are all hidden, for example a
        // template with rename and copy turned off, since templates never get view message.
        if (!supportRename && !supportCopy && !supportViewMessage) {
            btnDelete.setBackgroundResource(R.drawable.bg_rounded_corner_9dp);
        }
    }
}
