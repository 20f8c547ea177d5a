/*
 * Shows an exit-confirmation dialog with a native ad. setActivity must be called before the dialog
 * is shown, because that activity is used to create the ad loader and bind the ad. setupViews
 * sizes the views, then either shows an already loaded valid ad or sets showWhenReady and requests
 * one. onADLoaded stores the result and posts it to AdHandler, which shows it only while
 * showWhenReady is set. On dismiss the ad is destroyed and another is requested for the next
 * showing; if no ad arrives, onNoAD switches to a fallback layout.
 */
package com.elrebex.design.ui.dialog;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import app.AdExitListener;
import app.BaseApplication;

import com.elrebex.base.ui.dialog.BaseDialogFragment;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.DisplayUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elrebex.design.R;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import app.editor.AppConfigManager;

import java.util.ArrayList;
import java.util.List;

public class ExitAdDialog extends BaseDialogFragment implements View.OnClickListener, NativeADUnifiedListener {
    private CardView contentCard;
    private NativeAdContainer adContainer;
    private MediaView mediaView;
    private ImageView posterImage;
    private CheckBox muteCheckBox;
    private ImageView adLogo;
    private FrameLayout exitAdLayout;
    private View placeholderView;
    private TextView actionText;
    private TextView backText;

    /**
     * Notified only when the exit button is tapped. May be null, in which case tapping exit does
     * nothing.
     */
    private AdExitListener exitListener;

    private FragmentActivity activity;
    /**
     * The single ad currently held. It is replaced or destroyed on each load and on dismiss, and
     * setupViews reuses it while isValid reports true.
     */
    private NativeUnifiedADData adData;
    private NativeUnifiedAD nativeAd;
    /**
     * Set when setupViews has no usable ad, so the next loaded ad is displayed. Cleared once
     * AdHandler shows it, so later loads are only stored.
     */
    private boolean showWhenReady = false;
    /**
     * Created in the constructor with the default Handler constructor, so it runs on the looper of
     * the constructing thread. Message 0 shows a loaded ad; message 1 swaps the poster for the
     * video view.
     */
    private AdHandler adHandler = null;

    public ExitAdDialog() {
        adHandler = new AdHandler();
    }

    @Override
    public void setupViews(@NonNull View view, @Nullable Bundle savedInstanceState) {
        contentCard = view.findViewById(R.id.cardv_content);
        adContainer = view.findViewById(R.id.gdt_ad_container);
        mediaView = view.findViewById(R.id.gdt_media_view);
        posterImage = view.findViewById(R.id.imgv_poster);
        muteCheckBox = view.findViewById(R.id.cb_ad_mute);
        adLogo = view.findViewById(R.id.imgv_ad_logo);
        exitAdLayout = view.findViewById(R.id.flayout_ad_exit);
        placeholderView = view.findViewById(R.id.view_ad_placeholder);
        actionText = view.findViewById(R.id.txt_view_or_download);
        backText = view.findViewById(R.id.txt_back);

        view.findViewById(R.id.llayout_close_ad).setOnClickListener(this);
        view.findViewById(R.id.txt_exit).setOnClickListener(this);
        view.findViewById(R.id.imgv_close).setOnClickListener(this);
        backText.setOnClickListener(this);

        // The card is 90% of screen width, 16:9, plus a 40dp strip. On a 1080 px wide screen the
        // width is 972 and the media part is 972*9/16 = 546 after integer division, plus 40dp in
        // pixels.
        ViewGroup.LayoutParams layoutParams = contentCard.getLayoutParams();
        layoutParams.width = (int) (DisplayUtils.getScreenWidth(getContext()) * 0.9f);
        layoutParams.height = layoutParams.width * 9 / 16 + DisplayUtils.dpToPx(40f);
        contentCard.setLayoutParams(layoutParams);

        // The poster, media view and fallback layout all get the same 90% width and 16:9 height,
        // so they share one size.
        layoutParams = posterImage.getLayoutParams();
        layoutParams.width = (int) (DisplayUtils.getScreenWidth(getContext()) * 0.9f);
        layoutParams.height = layoutParams.width * 9 / 16;
        posterImage.setLayoutParams(layoutParams);

        layoutParams = mediaView.getLayoutParams();
        layoutParams.width = (int) (DisplayUtils.getScreenWidth(getContext()) * 0.9f);
        layoutParams.height = layoutParams.width * 9 / 16;
        mediaView.setLayoutParams(layoutParams);

        layoutParams = exitAdLayout.getLayoutParams();
        layoutParams.width = (int) (DisplayUtils.getScreenWidth(getContext()) * 0.9f);
        layoutParams.height = layoutParams.width * 9 / 16;
        exitAdLayout.setLayoutParams(layoutParams);
        // The loader is created lazily here or in loadAd, whichever runs first, and kept across
        // showings.
        if (nativeAd == null) {
            nativeAd = new NativeUnifiedAD(activity, AppConfigManager.getInstance().getGdtExitAdId(), this);
        }
        if (adData != null && adData.isValid()) {
            showAd(adData);
        } else {
            showWhenReady = true;
            loadAd();
        }
    }

    /**
     * Switches the views to ad mode and loads the still poster. It then binds the ad inside
     * adContainer, with mediaView, posterImage and placeholderView as click targets.
     */
    private void showAd(NativeUnifiedADData adData) {
        posterImage.setVisibility(View.VISIBLE);
        mediaView.setVisibility(View.VISIBLE);
        adLogo.setVisibility(View.VISIBLE);
        exitAdLayout.setVisibility(View.GONE);

        actionText.setVisibility(View.VISIBLE);
        backText.setVisibility(View.GONE);

        loadPoster(adData);
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(mediaView);
        clickViewList.add(posterImage);
        clickViewList.add(placeholderView);
        // The action label depends on whether the ad is for an app.
        if (adData.isAppAd()) {
            actionText.setText("\u514d\u8d39\u4e0b\u8f7d");
        } else {
            actionText.setText("\u67e5\u770b");
        }
        adData.bindAdToView(activity, adContainer, null, clickViewList);
        // 2: 视频广告
        if (2 == adData.getAdPatternType()) {
            // Message 1 hides the poster in favor of the video view on a later handler turn, after
            // the poster was made visible above.
            adHandler.sendEmptyMessage(1);
            bindVideoView(adData);
            muteCheckBox.setVisibility(View.VISIBLE);
            // Checking the box mutes the video of the ad passed to this call, and unchecking
            // unmutes it.
            muteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    adData.setVideoMute(isChecked);
                }
            });
        } else if (1 == adData.getAdPatternType() || 4 == adData.getAdPatternType()) {
            muteCheckBox.setVisibility(View.GONE);
        } else {
            muteCheckBox.setVisibility(View.GONE);
        }
        // All ad event callbacks are empty, so exposure, clicks, errors and status changes have no
        // effect in this dialog.
        adData.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADError(AdError adError) {
            }

            @Override
            public void onADStatusChanged() {
            }
        });
    }

    private void bindVideoView(NativeUnifiedADData adData) {
        VideoOption.Builder builder = new VideoOption.Builder();
        // 自动播放策略
        builder.setAutoPlayPolicy(1);
        // 播放静音策略
        builder.setAutoPlayMuted(true);
        // 详情页播放静音策略
        builder.setDetailPageMuted(false);
        // 是否需要封面图片
        builder.setNeedCoverImage(true);
        // 是否需要进度条
        builder.setNeedProgressBar(true);
        // 是否允许用户手动点开详情页
        builder.setEnableDetailPage(true);
        // 是否支持视频暂停恢复功能
        builder.setEnableUserControl(false);
        VideoOption option = builder.build();
        // The media listener is empty; playback events are not acted on here.
        adData.bindMediaView(mediaView, option, new NativeADMediaListener() {
            @Override
            public void onVideoInit() {
            }

            @Override
            public void onVideoLoading() {
            }

            @Override
            public void onVideoReady() {
            }

            @Override
            public void onVideoLoaded(int videoDuration) {
            }

            @Override
            public void onVideoStart() {
            }

            @Override
            public void onVideoPause() {
            }

            @Override
            public void onVideoResume() {
            }

            @Override
            public void onVideoCompleted() {
            }

            @Override
            public void onVideoError(AdError adError) {
            }

            @Override
            public void onVideoClicked() {
            }

            @Override
            public void onVideoStop() {
            }
        });
    }

    private void loadPoster(NativeUnifiedADData adData) {
        posterImage.setVisibility(View.VISIBLE);
        // Loads with the application context, so the request is not tied to the dialog's
        // lifecycle. It bypasses both memory and disk cache, so the poster is fetched anew each
        // time.
        Glide.with(BaseApplication.getInstance())
                .asBitmap()
                .load(adData.getImgUrl())
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (resource != null) {
                            posterImage.setImageBitmap(resource);
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    /**
     * Public, so an ad can be requested before the dialog is shown. Any held ad is destroyed
     * first, and loadData(1) asks for one ad, whose result arrives in onADLoaded or onNoAD.
     */
    public void loadAd() {
        if (nativeAd == null) {
            nativeAd = new NativeUnifiedAD(activity, AppConfigManager.getInstance().getGdtExitAdId(), this);
        }
        if (adData != null) {
            adData.destroy();
            adData = null;
        }
        //拉取广告
        nativeAd.loadData(1);
    }

    @Override
    public void onADLoaded(List<NativeUnifiedADData> list) {
        // The previous ad is released before the first of the list is taken. On an empty or null
        // list, adData stays null and nothing is posted.
        if (adData != null) {
            adData.destroy();
            adData = null;
        }
        if (list != null && list.size() > 0) {
            adData = list.get(0);
            // Passing the ad through AdHandler makes showAd run on the handler's looper rather
            // than directly inside the SDK callback.
            Message message = Message.obtain();
            message.what = 0;
            message.obj = adData;
            adHandler.sendMessage(message);
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        // Views are checked for null because the load may finish before setupViews has bound them,
        // as when loadAd runs on a dialog not yet shown.
        if (posterImage != null) {
            posterImage.setVisibility(View.GONE);
        }
        if (mediaView != null) {
            mediaView.setVisibility(View.GONE);
        }
        if (adLogo != null) {
            adLogo.setVisibility(View.GONE);
        }
        if (exitAdLayout != null) {
            exitAdLayout.setVisibility(View.VISIBLE);
        }
        if (actionText != null) {
            actionText.setVisibility(View.GONE);
        }
        if (backText != null) {
            backText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close-ad row calls NavigationUtils.openVipDefault and then dismisses. Exit only
        // notifies the listener and does not dismiss; back and close just dismiss.
        if (R.id.llayout_close_ad == id) {
            NavigationUtils.openVipDefault(activity, "unknown");
            dismissAllowingStateLoss();
        } else if (R.id.txt_exit == id) {
            if (exitListener != null) {
                exitListener.onExit();
            }
        } else if (R.id.txt_back == id || R.id.imgv_close == id) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        showWhenReady = false;
        // Destroying here releases the shown ad; loadAd then prefetches the next one for the
        // following showing.
        if (adData != null) {
            adData.destroy();
            adData = null;
        }
        loadAd();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_exit_ad;
    }

    @Override
    public int getDialogHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getStyleRes() {
        return R.style.dialog_transparent;
    }

    public void setExitListener(AdExitListener exitListener) {
        this.exitListener = exitListener;
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    private class AdHandler extends Handler {
        public AdHandler() {
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0:
                    if (showWhenReady) {
                        NativeUnifiedADData obj = (NativeUnifiedADData) msg.obj;
                        showAd(obj);
                        showWhenReady = false;
                    }
                    break;
                case 1:
                    posterImage.setVisibility(View.GONE);
                    mediaView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }
}
