/*
 * Shows the toolbox grid and turns each tile tap into a launch. Most tiles open the photo picker
 * from the hosting activity with request code 3007 and a tool-type tag, while the others open the
 * login screen, the material extractor, a web page or the template search. Every handler first
 * goes through isRapidClick, which keeps one timestamp for all tiles, so a tap on any tile within
 * a second of the previous tap on any tile is dropped. Each accepted tap logs an analytics event
 * named after its tool, even when the user is sent to log in instead. Clicks reach these handlers
 * through ToolboxFragment_ViewBinding, which initView attaches with ButterKnife.
 */
package com.dalnevel.poster.fragment;

import android.text.TextUtils;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;
import com.dalnevel.poster.activity.LoginActivity;
import com.dalnevel.poster.activity.MaterialExtractActivity;
import com.dalnevel.poster.activity.PhotoPickerActivity;
import com.dalnevel.poster.activity.TemplateSearchActivity;
import com.dalnevel.poster.activity.WebViewActivity;
import com.dalnevel.poster.fragment.common.BaseFragment;
import com.dalnevel.poster.manager.AppConfig;
import com.dalnevel.poster.utils.AnalyticsUtil;
import com.dalnevel.poster.utils.ToastUtils;
import com.dalnevel.poster.utils.UrlConfig;
import com.dalnevel.poster.user.UserCache;

/**
 * 工具箱
 */
public class ToolboxFragment extends BaseFragment {

    /**
     * Time in milliseconds of the last call to isRapidClick, whether that call passed or not; it
     * starts at 0, so the first tap always passes.
     */
    private long lastClickTime;

    // 距上次点击不少于1秒时返回true
    private boolean isRapidClick(){
        // Returns true when the gap is 1000 ms or more, and stores the current time on every call,
        // including rejected ones. Example: taps at t, t+800 and t+1600 give pass, fail, fail,
        // because each gap is measured from the previous tap (800 ms), not from the last accepted
        // one.
        long current=System.currentTimeMillis();
        long timeD=current-lastClickTime;
        lastClickTime=current;
        return timeD >= 1000;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_toolbox;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        super.initView();

        // Attaches the listeners from ToolboxFragment_ViewBinding; none of the handlers below is
        // reached until this runs.
        ButterKnife.bind(this, rootView);
    }

    @OnClick(R.id.imageEditView)
    public void onImageEditClick() {
        if (isRapidClick()) {
            // 无论有没有登录都能使用
            PhotoPickerActivity.startPickerForResult(getActivity(), 3007, false, 0, "TOOL_TYPE_PSPHOTO");
            AnalyticsUtil.onEvent("TOOL_TYPE_PSPHOTO");
        }
    }

    @OnClick(R.id.imageMattingView)
    public void onImageMattingClick() {
        if (isRapidClick()) {
            // Matting needs a signed-in user: without one, the tap shows the login toast and opens
            // LoginActivity instead of the picker, and nothing here reopens the picker once login
            // finishes.
            if (!UserCache.getInstance().isUserLogin()) {
                ToastUtils.showResource(R.string.toast_login_first);
                LoginActivity.start(getContext());
            }else {
                PhotoPickerActivity.startPickerForResult(getActivity(), 3007, false, 0, "TOOL_TYPE_AIMATTING");
            }
            // Logged on both branches, so this event counts tile taps, not successful launches.
            AnalyticsUtil.onEvent("TOOL_TYPE_AIMATTING");
        }
    }

    @OnClick(R.id.imageAddWmkView)
    public void onImageAddWmkClick() {
        if (isRapidClick()) {
            // 无论有没有登录都能使用
            PhotoPickerActivity.startPickerForResult(getActivity(), 3007, false, 0, "TOOL_TYPE_WATERMARK");
            AnalyticsUtil.onEvent("TOOL_TYPE_WATERMARK");
        }
    }

    @OnClick(R.id.imageRemoveWmkView)
    public void onImageRemoveWmkClick() {
        if (isRapidClick()) {
            if (!UserCache.getInstance().isUserLogin()) {
                ToastUtils.showResource(R.string.toast_login_first);
                LoginActivity.start(getContext());
            }else {
                PhotoPickerActivity.startPickerForResult(getActivity(), 3007, false, 0, "TOOL_TYPE_ELIMINATE");
            }
            AnalyticsUtil.onEvent("TOOL_TYPE_ELIMINATE");
        }
    }

    @OnClick(R.id.materialCollectView)
    public void onMaterialCollectClick() {
        if (isRapidClick()) {
            if (!UserCache.getInstance().isUserLogin()) {
                ToastUtils.showResource(R.string.toast_login_first);
                LoginActivity.start(getContext());
            }else if(AppConfig.getInstance().isMaterialExtractEnabled()){
                MaterialExtractActivity.start(getContext());
            }else {
                ToastUtils.showText("功能正在开发中");
            }
            AnalyticsUtil.onEvent("TOOL_TYPE_EXTRACT_MATERIAL");
        }
    }

    @OnClick(R.id.momentMaterialView)
    public void onMomentMaterialClick() {
        if (isRapidClick()) {
            if (!UserCache.getInstance().isUserLogin()) {
                ToastUtils.showResource(R.string.toast_login_first);
                LoginActivity.start(getContext());
            }else {
                String url = UrlConfig.getMomentMaterialUrl();
                // When UrlConfig returns an empty URL the tap opens nothing, though the event
                // below is still logged.
                if (!TextUtils.isEmpty(url)) {
                    WebViewActivity.start(getContext(), "", url, false, true, "", "");
                }
            }
            AnalyticsUtil.onEvent("TOOL_TYPE_MOMENT_MATERIAL");
        }
    }

    @OnClick(R.id.dailySigninView)
    public void onDailySigninClick() {
        if (isRapidClick()) {
            if (!UserCache.getInstance().isUserLogin()) {
                ToastUtils.showResource(R.string.toast_login_first);
                LoginActivity.start(getContext());
            }else {
                String url = UrlConfig.getDailySigninUrl();
                // Same flow as the moment-material tile, using the daily sign-in URL.
                if (!TextUtils.isEmpty(url)) {
                    WebViewActivity.start(getContext(), "", url, false, true, "", "");
                }
            }
            AnalyticsUtil.onEvent("TOOL_TYPE_DAILY_SIGNIN");
        }
    }

    @OnClick(R.id.textView)
    public void onTextClick() {
        if (isRapidClick()) {
            // 无论有没有登录都能使用
            PhotoPickerActivity.startPickerForResult(getActivity(), 3007, false, 0, "TOOL_TYPE_TEXT");
            AnalyticsUtil.onEvent("TOOL_TYPE_TEXT");
        }
    }

    @OnClick(R.id.markView)
    public void onMarkClick() {
        if (isRapidClick()) {
            // 无论有没有登录都能使用
            PhotoPickerActivity.startPickerForResult(getActivity(), 3007, false, 0, "TOOL_TYPE_MARK");
            AnalyticsUtil.onEvent("TOOL_TYPE_MARK");
        }
    }

    @OnClick(R.id.picturePuzzleView)
    public void onPicturePuzzleClick() {
        if (isRapidClick()) {
            // No login check for this tile: it opens template search titled with the puzzle tab
            // string instead of the photo picker.
            TemplateSearchActivity.start(getActivity(), getString(R.string.first_tab_puzzle), 1, 1);
            AnalyticsUtil.onEvent("TOOL_TYPE_PICTURE_PUZZLE");
        }
    }

    @OnClick(R.id.frameView)
    public void onFrameClick() {
        if (isRapidClick()) {
            // 无论有没有登录都能使用
            PhotoPickerActivity.startPickerForResult(getActivity(), 3007, false, 0, "TOOL_TYPE_FRAME");
            AnalyticsUtil.onEvent("TOOL_TYPE_FRAME");
        }
    }

    @OnClick(R.id.cropView)
    public void onCropClick() {
        if (isRapidClick()) {
            // 无论有没有登录都能使用
            PhotoPickerActivity.startPickerForResult(getActivity(), 3007, false, 0, "TOOL_TYPE_CROP");
            AnalyticsUtil.onEvent("TOOL_TYPE_CROP");
        }
    }

    @OnClick(R.id.modifyDimensionView)
    public void onModifyDimensionClick() {
        if (isRapidClick()) {
            // 无论有没有登录都能使用
            PhotoPickerActivity.startPickerForResult(getActivity(), 3007, false, 0, "TOOL_TYPE_MODIFY_DIMENSION");
            AnalyticsUtil.onEvent("TOOL_TYPE_MODIFY_DIMENSION");
        }
    }

    @OnClick(R.id.formatConvertView)
    public void onFormatConvertClick() {
        if (isRapidClick()) {
            // 无论有没有登录都能使用
            PhotoPickerActivity.startPickerForResult(getActivity(), 3007, false, 0, "TOOL_TYPE_FORMAT_CONVERT");
            AnalyticsUtil.onEvent("TOOL_TYPE_FORMAT_CONVERT");
        }
    }
}
