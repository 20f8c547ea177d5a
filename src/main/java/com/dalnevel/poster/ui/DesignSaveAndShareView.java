/*
 * Panel of save and share buttons that act on a DesignContent for a host Activity;
 * setDesignContent and setParentActivity must both be called first, because every click handler
 * returns early while either is null. Saving and the code-4 share first check storage permissions
 * and only request them when any is missing. Codes 0 to 3 go through shareWithPlatform, which asks
 * the API for a share URL; ShareLinkCallback then loads the cover and ShareCoverTarget passes
 * everything to ShareManager.shareLink. The team share builds a JSON payload and opens it in
 * WebViewActivity, and setSupportSave and setSupportShareTeam hide either button.
 */
package com.dalnevel.poster.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;
import com.dalnevel.poster.activity.WebViewActivity;
import com.dalnevel.poster.g.ApiClient;
import com.dalnevel.poster.k.DesignContentManager;
import com.dalnevel.poster.k.ShareManager;
import com.dalnevel.poster.l.LoadingUtils;
import com.dalnevel.poster.l.PermissionUtils;
import com.dalnevel.poster.l.ToastUtils;
import com.dalnevel.poster.l.UrlConfig;
import com.dalnevel.poster.model.DesignContent;
import com.dalnevel.poster.model.DesignContentItem;
import com.dalnevel.poster.model.DesignWorksContent;
import com.dalnevel.poster.model.DesignWorksItem;
import com.dalnevel.poster.ui.dialog.BaseTipDialog;
import com.dalnevel.poster.user.UserCache;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class DesignSaveAndShareView extends LinearLayout {

    @BindView(R.id.save_album_layout)
    LinearLayout mSaveAlbumLayout;

    @BindView(R.id.share_team_layout)
    LinearLayout mShareTeamLayout;

    /**
     * Package-private because ShareLinkCallback and ShareCoverTarget read both fields directly.
     */
    Activity activity;
    DesignContent designContent;

    public DesignSaveAndShareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DesignSaveAndShareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout must be inflated into this view before binding, since the generated binding
        // looks up each child id and fails if one is absent.
        View.inflate(context, R.layout.design_save_and_share_view, this);
        ButterKnife.bind(this);
    }

    public void setDesignContent(DesignContent designContent) {
        this.designContent = designContent;
    }

    public void setParentActivity(Activity parentActivity) {
        this.activity = parentActivity;
    }

    @OnClick(R.id.save_album_layout)
    public void onSaveAlbumClick() {
        if (designContent == null || activity == null) {
            return;
        }

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // When a permission is missing only the request is issued; the save itself is not
        // performed in this call.
        if (PermissionUtils.lacksPermissions(permissions)) {
            ActivityCompat.requestPermissions(activity, permissions, 10160);
        } else {
            // A nonzero bleed shows a dialog with the bleed value formatted into the message, and
            // saving happens only from its right button; the left button does nothing.
            if (designContent.getBleedMM() != 0) {
                BaseTipDialog tipDialog = new BaseTipDialog(getContext());

                tipDialog.setTexts(String.format(getContext().getString(R.string.dialog_tip_message_export_album), designContent.getBleedMM()), "", getContext().getString(R.string.dialog_button_continue));

                tipDialog.setOnButtonClickListener(new BaseTipDialog.OnButtonClickListener() {
                    @Override
                    public void onLeftButtonClick() {

                    }

                    @Override
                    public void onRightButtonClick() {
                        DesignContentManager.saveToAlbum(activity, designContent, true);
                    }
                });

                tipDialog.show();

            } else {
                DesignContentManager.saveToAlbum(activity, designContent, true);
            }

        }
    }

    @OnClick(R.id.share_team_layout)
    public void onShareTeamClick() {
        if (designContent == null || activity == null) {
            return;
        }

        // Only DesignWorksContent is handled; any other content type makes this click do nothing.
        if (designContent instanceof DesignWorksContent) {
            DesignWorksContent contentModel = (DesignWorksContent) designContent;
            JsonObject content = new JsonObject();
            content.addProperty("type", 1);
            content.addProperty("id", contentModel.userWorksId);

            // With no items the coverList key is left out rather than sent as an empty array.
            if (contentModel.itemList != null && !contentModel.itemList.isEmpty()) {
                JsonArray array = new JsonArray();
                for (DesignWorksItem item : contentModel.itemList) {
                    array.add(item.imgUrl);
                }

                content.add("coverList", array);
            }

            JsonObject json = new JsonObject();
            json.addProperty("type", 2);
            // The inner object is stored as a string, so the payload nests escaped JSON, e.g.
            // {"type":2,"content":"{\"type\":1,\"id\":…}"}.
            json.addProperty("content", content.toString());

            WebViewActivity.start(activity, "", UrlConfig.getShareTeamUrl(), false, true, "", json.toString());
        }
    }

    /**
     * Codes 0 to 3 are passed on unchanged through ShareLinkCallback to ShareManager.shareLink as
     * its platform argument.
     */
    @OnClick(R.id.share_wechat_layout)
    public void onShareWechatClick() {
        shareWithPlatform(0);
    }

    @OnClick(R.id.share_moment_layout)
    public void onShareMomentClick() {
        shareWithPlatform(1);
    }

    @OnClick(R.id.share_qq_layout)
    public void onShareQQClick() {
        shareWithPlatform(2);
    }

    @OnClick(R.id.share_qzone_layout)
    public void onShareQZoneClick() {
        shareWithPlatform(3);
    }

    @OnClick(R.id.share_tiktok_layout)
    public void onShareTiktokClick() {
        if (designContent == null || activity == null) {
            return;
        }

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (PermissionUtils.lacksPermissions(permissions)) {
            ActivityCompat.requestPermissions(activity, permissions, 10160);
        } else {
            // design type 2 is shared as a video, everything else as images
            if (designContent.getDesignType() == 2) {
                // Only the first item's video URL is used; if the list is empty or the URL is
                // empty, nothing is shared.
                if (designContent.getItemList() != null && !designContent.getItemList().isEmpty()) {
                    DesignContentItem item = designContent.getItemList().get(0);
                    if (item != null && !TextUtils.isEmpty(item.getVideoURL())) {
                        ShareManager.getInstance().shareVideo(activity, 4, item.getVideoURL(), "", "");
                    }
                }
            } else {
                if (designContent.getItemList() != null && !designContent.getItemList().isEmpty()) {
                    List<String> imageURLs = new ArrayList<String>();
                    // Collects each item's image URL in list order and shares them all in one
                    // call.
                    for (DesignContentItem item : designContent.getItemList()) {
                        imageURLs.add(item.getImageURL());
                    }

                    ShareManager.getInstance().shareImages(activity, 4, imageURLs, "", "");
                }
            }
        }
    }

    /**
     * Logged-in users get text naming them, picked by share type: 1 for a recommended template, 2
     * for a created work, any other value a generic work. Logged-out users, or a missing
     * designContent, get one fixed text. ShareCoverTarget calls this when building the share.
     */
    final String getShareDescription() {
        String description = "";
        if (designContent != null && UserCache.getInstance().isUserLogin()) {
            String userName = UserCache.getInstance().getUserName();
            int shareType = designContent.getShareType();
            if (1 == shareType) {
                description = "来自" + UserCache.getInstance().getUserName() + "推荐的设计模板";
            } else if (2 == shareType) {
                description = "来自" + UserCache.getInstance().getUserName() + "创作的设计作品";
            } else {
                description = "来自" + UserCache.getInstance().getUserName() + "的设计作品";
            }
        } else {
            description = "来自示例工坊推荐的设计模板";
        }

        return description;
    }

    private void shareWithPlatform(int shareMediaType) {
        if (designContent == null || activity == null) {
            return;
        }

        final int shareType = designContent.getShareType();
        final long contentID = designContent.getConcreteID();

        // A zero share type or ID stops here with a toast, before the loading indicator is shown
        // or any request is sent.
        if (shareType == 0 || contentID == 0) {
            ToastUtils.showErrorToast("获取分享链接参数错误");

            return;
        }

        // ShareLinkCallback or ShareCoverTarget hides this indicator on each outcome of the
        // request and the cover load.
        LoadingUtils.show(getContext(), getContext().getString(R.string.loading), 0);
        ApiClient.getService().getShareUrl(contentID, shareType).subscribe(new ShareLinkCallback(this, shareMediaType));
    }

    public void setSupportSave(boolean support) {
        if (mSaveAlbumLayout != null) {
            // GONE also frees the button's space in the layout; VISIBLE restores it.
            mSaveAlbumLayout.setVisibility(support ? VISIBLE : GONE);
        }
    }


    public void setSupportShareTeam(boolean support) {
        if (mShareTeamLayout != null) {
            mShareTeamLayout.setVisibility(support ? VISIBLE : GONE);
        }
    }

}
