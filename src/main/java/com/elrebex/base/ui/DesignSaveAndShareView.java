/*
 * Provides a panel of save and share buttons for one design: the constructor inflates the buttons,
 * and each click is routed through onClick to one action. Button visibility is set in three
 * layers, and each later call overwrites the earlier ones: a feature flag in the constructor, then
 * the design type and content class in setDesignContent, then setSupportSave and
 * setSupportShareTeam. Most actions return silently until both setDesignContent and
 * setParentActivity have been called with non-null values; copyLink needs only the content.
 * Platform sharing passes a numeric platform code, the design's name and a generated description
 * to ShareHelper.
 */
package com.elrebex.base.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.R;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.model.DesignWorksItem;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.ui.dialog.TipDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ToastUtils;
import com.elrebex.base.util.UrlUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.BaseApplication;

import app.editor.DesignExporter;
import app.editor.ShareHelper;

public class DesignSaveAndShareView extends LinearLayout implements View.OnClickListener {

    /**
     * 画作保存到相册布局
     */
    private LinearLayout saveAlbumLayout;
    /**
     * 复制链接布局
     */
    private LinearLayout copyLinkLayout;
    /**
     * 团队分享布局
     */
    private LinearLayout teamShareLayout;
    /**
     * facebook分享布局
     */
    private LinearLayout facebookShareLayout;
    /**
     * messenger分享布局
     */
    private LinearLayout messengerShareLayout;
    /**
     * instagram分享布局
     */
    private LinearLayout instagramShareLayout;
    /**
     * 微信分享布局
     */
    private LinearLayout wechatShareLayout;
    /**
     * 朋友圈分享布局
     */
    private LinearLayout momentShareLayout;
    /**
     * qq分享布局
     */
    private LinearLayout qqShareLayout;
    /**
     * qq空间分享布局
     */
    private LinearLayout qzoneShareLayout;
    /**
     * tiktok分享布局
     */
    private LinearLayout tiktokShareLayout;
    /**
     * 更多平台分享布局
     */
    private LinearLayout moreShareLayout;

    /**
     * 设计内容
     */
    private DesignContent designContent;

    /**
     * 父容器
     */
    private FragmentActivity parentActivity;

    public DesignSaveAndShareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DesignSaveAndShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_design_save_and_share, this);
        saveAlbumLayout = findViewById(R.id.llayout_save_album);
        copyLinkLayout = findViewById(R.id.llayout_copy_link);
        teamShareLayout = findViewById(R.id.llayout_team_share);
        facebookShareLayout = findViewById(R.id.llayout_facebook_share);
        messengerShareLayout = findViewById(R.id.llayout_messenger_share);
        instagramShareLayout = findViewById(R.id.llayout_instagram_share);
        wechatShareLayout = findViewById(R.id.llayout_wechat_share);
        momentShareLayout = findViewById(R.id.llayout_moment_share);
        qqShareLayout = findViewById(R.id.llayout_qq_share);
        qzoneShareLayout = findViewById(R.id.llayout_qzone_share);
        tiktokShareLayout = findViewById(R.id.llayout_tiktok_share);
        moreShareLayout = findViewById(R.id.llayout_more_share);

        saveAlbumLayout.setOnClickListener(this);
        copyLinkLayout.setOnClickListener(this);
        teamShareLayout.setOnClickListener(this);
        facebookShareLayout.setOnClickListener(this);
        messengerShareLayout.setOnClickListener(this);
        instagramShareLayout.setOnClickListener(this);
        wechatShareLayout.setOnClickListener(this);
        momentShareLayout.setOnClickListener(this);
        qqShareLayout.setOnClickListener(this);
        qzoneShareLayout.setOnClickListener(this);
        tiktokShareLayout.setOnClickListener(this);
        moreShareLayout.setOnClickListener(this);

        // The flag switches between two groups of buttons: Facebook, Messenger, Instagram and
        // "more" when it is true, and WeChat, Moments, QQ, Qzone, team and TikTok when it is
        // false. Save and copy-link keep their layout visibility until setDesignContent runs.
        boolean isFeatureEnabled = BaseApplication.getInstance().isFeatureEnabled();
        facebookShareLayout.setVisibility(isFeatureEnabled ? VISIBLE : GONE);
        messengerShareLayout.setVisibility(isFeatureEnabled ? VISIBLE : GONE);
        instagramShareLayout.setVisibility(isFeatureEnabled ? VISIBLE : GONE);
        moreShareLayout.setVisibility(isFeatureEnabled ? VISIBLE : GONE);
        wechatShareLayout.setVisibility(isFeatureEnabled ? GONE : VISIBLE);
        momentShareLayout.setVisibility(isFeatureEnabled ? GONE : VISIBLE);
        qqShareLayout.setVisibility(isFeatureEnabled ? GONE : VISIBLE);
        qzoneShareLayout.setVisibility(isFeatureEnabled ? GONE : VISIBLE);
        teamShareLayout.setVisibility(isFeatureEnabled ? GONE : VISIBLE);
        tiktokShareLayout.setVisibility(isFeatureEnabled ? GONE : VISIBLE);
    }

    /**
     * With content set and a user logged in, share type 1 selects the recommend-template format, 2
     * the produce-works format, and any other value the works format, each filled with the user
     * name. Otherwise the recommend-template format is filled with the app name. parentActivity
     * must be non-null here; the only caller, shareTo, checks this first.
     */
    private String getShareDescription() {
        String shareDescStr = "";
        if (null != designContent && UserCache.getInstance().isUserLogin()) {
            String userName = UserCache.getInstance().getUserName();
            int shareType = designContent.getShareType();
            if (1 == shareType) {
                shareDescStr = String.format(parentActivity.getString(R.string.from_recommend_template_format), UserCache.getInstance().getUserName());
            } else if (2 == shareType) {
                shareDescStr = String.format(parentActivity.getString(R.string.from_produce_works_format), UserCache.getInstance().getUserName());
            } else {
                shareDescStr = String.format(parentActivity.getString(R.string.from_works_format), UserCache.getInstance().getUserName());
            }
        } else {
            shareDescStr = String.format(parentActivity.getString(R.string.from_recommend_template_format), parentActivity.getString(R.string.app_name));
        }
        return shareDescStr;
    }

    private void shareTo(int shareType) {
        if (null == designContent || parentActivity == null) {
            return;
        }
        // The design content is passed both as the share payload and as the source of the title.
        ShareHelper.getInstance().share(parentActivity, shareType, designContent, designContent.getName(), getShareDescription());
    }

    /**
     * 分享到微信
     */
    public void shareToWechat() {
        shareTo(0);
    }

    /**
     * 分享到朋友圈
     */
    public void shareToMoment() {
        shareTo(1);
    }

    /**
     * 分享到QQ
     */
    public void shareToQq() {
        shareTo(2);
    }

    /**
     * 分享到QQ空间
     */
    public void shareToQzone() {
        shareTo(3);
    }

    /**
     * 分享到Tiktok
     */
    public void shareToTiktok() {
        shareTo(4);
    }

    /**
     * 分享到Facebook
     */
    public void shareToFacebook() {
        shareTo(5);
    }

    /**
     * 分享到Messenger
     */
    public void shareToMessenger() {
        // Platform codes do not follow method order: Instagram is 6 and Messenger is 7.
        shareTo(7);
    }

    /**
     * 分享到Instagram
     */
    public void shareToInstagram() {
        shareTo(6);
    }

    /**
     * 更多
     */
    public void shareToMore() {
        // Code 100 is passed for the "more" option, not a specific platform.
        shareTo(100);
    }

    /**
     * 复制链接
     */
    public void copyLink() {
        // Copying only happens for design type 3 with a non-empty item list whose first item has a
        // non-empty H5 URL; otherwise nothing is copied and no toast is shown. It uses the view's
        // own context, so parentActivity is not needed.
        if (null == designContent) {
            return;
        }
        if (3 == designContent.getDesignType() && designContent.getItemList() != null && !designContent.getItemList().isEmpty()) {
            if (TextUtils.isEmpty(designContent.getItemList().get(0).getH5URL())) {
                return;
            }
            ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager == null) {
                return;
            }
            // Only the first item's URL goes to the clipboard, with an empty label.
            ClipData clipData = ClipData.newPlainText("", designContent.getItemList().get(0).getH5URL());
            clipboardManager.setPrimaryClip(clipData);
            ToastUtils.showToastById(R.string.copied_to_pasteboard);
        }
    }

    /**
     * 保存设计到相册
     */
    public void saveToAlbum() {
        if (null == designContent || parentActivity == null) {
            return;
        }
        // 存在出血值时，弹出出血提示对话框
        if (EditContent.SIZE_UNIT_MM == designContent.getSizeType()
                && designContent.getBleedMM() != 0) {
            // The dialog shows the bleed value in the prompt, an empty second text and a confirm
            // button. onGiveUp does nothing, so closing that way skips the save, while onSave runs
            // the same export as the no-bleed path.
            TipDialog tipDialog = new TipDialog(getContext());
            tipDialog.setTexts(String.format(getContext().getString(R.string.edit_bleed_prompt_format), designContent.getBleedMM()), "", getContext().getString(R.string.confirm));
            tipDialog.setOnButtonClickListener(new TipDialog.TipDialogListener() {

                @Override
                public void onGiveUp() {

                }

                @Override
                public void onSave() {
                    DesignExporter.saveDesignToAlbum(parentActivity, designContent, true);
                }
            });
            tipDialog.show();
        } else {
            DesignExporter.saveDesignToAlbum(parentActivity, designContent, true);
        }
    }

    /**
     * 分享到团队
     */
    public void shareToTeam() {
        // Only DesignWorksContent is handled; any other content returns without feedback.
        if (null == designContent || parentActivity == null) {
            return;
        }

        if (designContent instanceof DesignWorksContent) {
            // 分享作品到团队
            DesignWorksContent worksContent = (DesignWorksContent) designContent;
            // The message nests two JSON objects: the inner one holds type 1, the works id and the
            // cover list, and it is put as a string into the "content" field of an outer object
            // with type 2. Example: id 42 with two items gives the inner
            // {"type":1,"id":42,"coverList":["a","b"]}, which is then serialized into the outer
            // object's content string.
            JsonObject data = new JsonObject();
            data.addProperty("type", 1);
            data.addProperty("id", worksContent.userWorksId);

            // coverList is left out entirely when the item list is null or empty, not sent as an
            // empty array.
            if (worksContent.itemList != null && !worksContent.itemList.isEmpty()) {
                JsonArray coverList = new JsonArray();
                for (DesignWorksItem item : worksContent.itemList) {
                    coverList.add(item.imgUrl);
                }
                data.add("coverList", coverList);
            }

            JsonObject brigeMessageObject = new JsonObject();
            brigeMessageObject.addProperty("type", 2);
            brigeMessageObject.addProperty("content", data.toString());
            String message = brigeMessageObject.toString();

            WebViewActivity.startWithOptions(parentActivity, "", UrlUtils.getTeamMainUrl(), false, true, "", message);
        }
    }

    /**
     * Type 3 hides save and TikTok and shows copy-link; team is shown only for works content that
     * is not type 3. These settings replace whatever the constructor set for TikTok and team.
     * Passing null leaves visibility as it was but clears the content, so every action then
     * returns early.
     */
    public void setDesignContent(DesignContent designContent) {
        this.designContent = designContent;
        if (designContent != null) {
            saveAlbumLayout.setVisibility(3 == designContent.getDesignType() ? GONE : VISIBLE);
            copyLinkLayout.setVisibility(3 == designContent.getDesignType() ? VISIBLE : GONE);
            tiktokShareLayout.setVisibility(3 == designContent.getDesignType() ? GONE : VISIBLE);
            teamShareLayout.setVisibility((designContent instanceof DesignWorksContent) && (designContent.getDesignType() != 3) ? VISIBLE : GONE);
        }
    }

    /**
     * This overrides the save visibility set by setDesignContent, and a later setDesignContent
     * call overrides it again, so call order decides the result.
     */
    public void setSupportSave(boolean supportSave) {
        if (saveAlbumLayout != null) {
            saveAlbumLayout.setVisibility(supportSave ? VISIBLE : GONE);
        }
    }

    public void setSupportShareTeam(boolean supportShareTeam) {
        if (teamShareLayout != null) {
            boolean isFeatureEnabled = BaseApplication.getInstance().isFeatureEnabled();
            // When the feature flag is on, team stays hidden whatever supportShareTeam is.
            teamShareLayout.setVisibility(isFeatureEnabled ? GONE : (supportShareTeam ? VISIBLE : GONE));
        }
    }

    @Override
    public void onClick(View v) {
        // Ids are compared in an if-chain; an id that matches none is ignored.
        int id = v.getId();
        if (R.id.llayout_save_album == id) {
            saveToAlbum();
        } else if (R.id.llayout_copy_link == id) {
            copyLink();
        } else if (R.id.llayout_facebook_share == id) {
            shareToFacebook();
        } else if (R.id.llayout_messenger_share == id) {
            shareToMessenger();
        } else if (R.id.llayout_instagram_share == id) {
            shareToInstagram();
        } else if (R.id.llayout_wechat_share == id) {
            shareToWechat();
        } else if (R.id.llayout_moment_share == id) {
            shareToMoment();
        } else if (R.id.llayout_qq_share == id) {
            shareToQq();
        } else if (R.id.llayout_qzone_share == id) {
            shareToQzone();
        } else if (R.id.llayout_tiktok_share == id) {
            shareToTiktok();
        } else if (R.id.llayout_team_share == id) {
            shareToTeam();
        } else if (R.id.llayout_more_share == id) {
            shareToMore();
        }
    }

    /**
     * 包含这个view的父容器
     */
    public void setParentActivity(FragmentActivity parentActivity) {
        // Needed by shareTo, saveToAlbum and shareToTeam, which return early while it is null, and
        // by getShareDescription for string lookups.
        this.parentActivity = parentActivity;
    }
}
