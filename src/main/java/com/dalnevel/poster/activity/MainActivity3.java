/*
 * Runs the app's three-tab main screen: a ViewPager holds a home, a template search and a mine
 * fragment, and three text tabs stay in step with it through onPageSelected and currentPage.
 * Startup work runs once onCreate has returned. A bkdesign link opens a template or a work in the
 * editor. Without one, the update check and the unfinished-draft prompt run instead, and invite
 * status is fetched either way. onEvent re-runs some of these or shows one prompt, and onResume
 * previews any template id left pending in DesignContentManager.
 */
package com.dalnevel.poster.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.DesignApplication;
import com.dalnevel.poster.R;
import com.dalnevel.poster.ResultCallback;
import com.dalnevel.poster.fragment.HomeFragment3;
import com.dalnevel.poster.fragment.MineFragment;
import com.dalnevel.poster.fragment.TemplateSearchFragment;
import com.dalnevel.poster.network.ApiClient;
import com.dalnevel.poster.network.RequestHelper;
import com.dalnevel.poster.network.ResponseSubscriber;
import com.dalnevel.poster.manager.AppConfig;
import com.dalnevel.poster.manager.DesignActions;
import com.dalnevel.poster.manager.DesignContentManager;
import com.dalnevel.poster.manager.GuideManager;
import com.dalnevel.poster.util.DeviceUtils;
import com.dalnevel.poster.util.LoadingUtils;
import com.dalnevel.poster.util.PrefUtils;
import com.dalnevel.poster.util.ToastUtils;
import com.dalnevel.poster.util.statusbar.StatusBarUtil;
import com.dalnevel.poster.model.DesignCollectContent;
import com.dalnevel.poster.model.DesignContent;
import com.dalnevel.poster.model.DesignTemplateContent;
import com.dalnevel.poster.model.DesignWorksContent;
import com.dalnevel.poster.model.EditContent;
import com.dalnevel.poster.response.AppUpdateModel;
import com.dalnevel.poster.response.BaseResponse;
import com.dalnevel.poster.response.BaseResponseAppUpdate;
import com.dalnevel.poster.response.InviteStatusResponse;
import com.dalnevel.poster.ui.dialog.BaseTipDialog;
import com.dalnevel.poster.ui.dialog.DesignContentPreviewDialog;
import com.dalnevel.poster.ui.dialog.RateDialog;
import com.dalnevel.poster.ui.dialog.UpdateDialog;
import com.dalnevel.poster.ui.popupWindow.NotifyPopup;
import com.dalnevel.poster.user.ShanyanSDK;
import com.dalnevel.poster.user.TikTokSDK;
import com.dalnevel.poster.user.UmengSdk;
import com.dalnevel.poster.user.UserCache;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.umeng.message.PushAgent;

import i.d_2;
import i.t;

import java.util.ArrayList;
import java.util.List;

public class MainActivity3 extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {

    @BindView(R.id.iv_status_view)
    View mPlaceholderView;
    @BindView(R.id.vp_content)
    ViewPager mContentVp;
    @BindView(R.id.txv_design)
    TextView mDesignTxtView;
    @BindView(R.id.txv_template)
    TextView mTemplateTxtView;
    @BindView(R.id.txv_mine)
    TextView mMineTxtView;

    /**
     * Pages in tab order (0 home, 1 template search, 2 mine). These indices match the tab click
     * handlers and onPageSelected. The adapter reads this list whenever it needs a page, so the
     * list must be filled before setupViewPager runs.
     */
    private List<Fragment> fragments;
    /**
     * Index of the shown page, set only in onPageSelected; tab clicks compare against it so the
     * current tab is not selected again.
     */
    private int currentPage = 0;
    /**
     * Time of the last back press that showed the exit toast, or -1 before the first press.
     */
    private long lastBackPressTime = -1;

    @Override
    protected boolean isStatusBarTintEnabled() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    /**
     * Asks the server about a newer build, passing the EXTRA_APP_UPDATE flag from the launch
     * intent (0 when absent). It shows an UpdateDialog only when the response carries data; errors
     * go only to the base subscriber.
     */
    private void checkAppUpdate() {
        Intent intent = getIntent();
        int appUpdate = 0;
        if (intent != null) {
            appUpdate = intent.getIntExtra("EXTRA_APP_UPDATE", 0);
        }
        ApiClient.getInstance().checkUpdate(getPackageName(), "oppo_psCom.dalnevel.poster", DeviceUtils.getVersionName(), appUpdate)
                .v(new ResponseSubscriber<BaseResponseAppUpdate<AppUpdateModel>>() {
                    @Override
                    public void onResponse(BaseResponseAppUpdate<AppUpdateModel> appUpdate) {
                        if (appUpdate != null && appUpdate.getData() != null) {
                            AppUpdateModel update = appUpdate.getData();
                            new UpdateDialog(MainActivity3.this, update, true).show();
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
     * Returns false only when there is no intent, no data URI or a scheme other than bkdesign. Any
     * bkdesign link returns true, even when its type is neither template nor works or its id is
     * missing, so callers skip their usual startup checks for it.
     */
    private boolean handleSchemeIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            return false;
        }
        if (!TextUtils.equals(uri.getScheme(), "bkdesign")) {
            return false;
        }
        uri = Uri.parse(uri.toString().replaceFirst("//", "//host.example?"));
        String type = uri.getQueryParameter("type");
        if (TextUtils.equals(type, "template")) {
            // -1 marks a missing or non-numeric id, since parseLong throws on null or bad text; no
            // request is made in that case.
            long id = -1;
            try {
                id = Long.parseLong(uri.getQueryParameter("id"));
            } catch (Exception e) {
                // ignore
            }
            if (id != -1) {
                // The loading indicator stays up until the editor callback, a failed response or
                // an error dismisses it.
                LoadingUtils.show(this, "", 0);
                ApiClient.getInstance().getTemplateDetail(id)
                        .v(new ResponseSubscriber<BaseResponse<DesignTemplateContent>>() {
                            @Override
                            public void onResponse(BaseResponse<DesignTemplateContent> baseResponse) {
                                if (baseResponse == null) {
                                    return;
                                }
                                if (baseResponse.isSucceed() && baseResponse.getResult() != null) {
                                    // startEdit reports through the callback; the loading
                                    // indicator is dismissed there, and a false result shows an
                                    // error toast.
                                    DesignActions.getInstance().startEdit(MainActivity3.this, 0, baseResponse.getResult(), true,
                                            new ResultCallback<Boolean>() {
                                                @Override
                                                public void onComplete(Boolean result) {
                                                    LoadingUtils.dismiss();
                                                    if (!result) {
                                                        ToastUtils.showRes(2131755386);
                                                    }
                                                }
                                            });
                                } else {
                                    LoadingUtils.dismiss();
                                    ToastUtils.showText(baseResponse.getMsg());
                                }
                            }

                            @Override
                            public void onCompleted() {
                                super.onCompleted();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A network or parse failure dismisses loading and shows a generic
                                // error toast.
                                super.onError(e);
                                LoadingUtils.dismiss();
                                ToastUtils.showRes(2131755561);
                            }
                        });

            }
        } else if (TextUtils.equals(type, "works")) {
            long id = -1;
            try {
                id = Long.parseLong(uri.getQueryParameter("id"));
            } catch (Exception e) {
                // ignore
            }
            if (id != -1) {
                LoadingUtils.show(this, "", 0);
                ApiClient.getInstance().getWorksDetail(id)
                        .v(new ResponseSubscriber<BaseResponse<DesignWorksContent>>() {
                            @Override
                            public void onResponse(BaseResponse<DesignWorksContent> baseResponse) {
                                if (baseResponse == null) {
                                    return;
                                }
                                if (baseResponse.isSucceed() && baseResponse.getResult() != null) {
                                    // The work detail is wrapped as a collect record: it is
                                    // serialized to JSON and parsed back as the detail object,
                                    // with collectId -1 and type 2. typeId is taken from the
                                    // design content the detail converts to, and is left unset
                                    // when conversion gives null.
                                    Gson gson = new Gson();
                                    String json = gson.toJson(baseResponse.getResult());
                                    DesignCollectContent result = new DesignCollectContent();
                                    result.collectId = -1;
                                    result.type = 2;
                                    result.detail = new JsonParser().parse(json).getAsJsonObject();
                                    DesignContent content = result.detailToDesignContent();
                                    if (content != null) {
                                        result.typeId = content.getConcreteID();
                                    }
                                    DesignActions.getInstance().startEdit(MainActivity3.this, 0, result, true,
                                            new ResultCallback<Boolean>() {
                                                @Override
                                                public void onComplete(Boolean result) {
                                                    LoadingUtils.dismiss();
                                                    if (!result) {
                                                        ToastUtils.showRes(2131755386);
                                                    }
                                                }
                                            });
                                } else {
                                    LoadingUtils.dismiss();
                                    ToastUtils.showText(baseResponse.getMsg());
                                }
                            }

                            @Override
                            public void onCompleted() {
                                super.onCompleted();
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                LoadingUtils.dismiss();
                                ToastUtils.showRes(2131755561);
                            }
                        });
            }
        }
        return true;
    }

    /**
     * Loads the current user's edit contents (passing 1). When at least one comes back, it offers
     * to resume the first one in a two-button dialog.
     */
    private void checkUnfinishedEdit() {
        DesignActions.getInstance().loadEditContents(UserCache.getInstance().getUserId(), 1,
                new ResultCallback<List<EditContent>>() {
                    @Override
                    public void onComplete(List<EditContent> result) {
                        if (result != null && result.size() > 0) {
                            EditContent editContent = result.get(0);
                            BaseTipDialog dialog = new BaseTipDialog(MainActivity3.this);
                            dialog.setTextResources(2131755364, 2131755080, 2131755110);
                            dialog.setOnButtonClickListener(new BaseTipDialog.OnButtonClickListener() {
                                @Override
                                public void onLeftButtonClick() {
                                    // The left button closes the prompt and saves the draft with
                                    // state 2.
                                    dialog.dismiss();
                                    editContent.state = 2;
                                    editContent.saveToDB();
                                }

                                @Override
                                public void onRightButtonClick() {
                                    dialog.dismiss();
                                    // The right button reopens the draft in the editor as local
                                    // works content, with no result callback.
                                    DesignWorksContent content = editContent.toWorksContent();
                                    content.isLocal = true;
                                    DesignActions.getInstance().startEdit(MainActivity3.this, 0,
                                            content, false, null);
                                }
                            });
                            dialog.show();
                        }
                    }
                });
    }

    private void setupViewPager() {
        // With a limit of 3, all three page fragments stay attached when tabs change. The adapter
        // behaviour lets only the shown fragment reach the resumed state.
        mContentVp.setOffscreenPageLimit(3);
        mContentVp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public @NonNull
            Fragment getItem(int position) {
                return (fragments == null || position >= fragments.size()) ? null : fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments == null ? 0 : fragments.size();
            }
        });
        // The activity itself listens, so currentPage and the tab highlight follow swipes as well
        // as clicks.
        mContentVp.addOnPageChangeListener(this);
    }

    /**
     * A handled bkdesign link replaces the update check and the draft prompt for this launch.
     */
    private void checkStartupTasks() {
        if (!handleSchemeIntent(getIntent())) {
            checkAppUpdate();
            checkUnfinishedEdit();
        }

        fetchInviteStatus();
    }

    /**
     * Runs only for logged-in users. It stores the invite flag under PREF_KEY_IS_RECEIVE_VIP, and
     * ignores results of other types and failures.
     */
    private void fetchInviteStatus() {
        if (!UserCache.getInstance().isUserLogin()) {
            return;
        }
        d_2 call = ApiClient.getInstance().getService().getInviteStatus();
        RequestHelper.enqueue(call, new RequestHelper.ApiCallback() {
            @Override
            public void onResponse(d_2 call, t response, Object result, @Nullable Object tag) {
                if (result != null && result instanceof InviteStatusResponse) {
                    boolean isReceiveVip = ((InviteStatusResponse) result).getInviteStatus();
                    PrefUtils.putBoolean("PREF_KEY_IS_RECEIVE_VIP", isReceiveVip);
                }
            }

            @Override
            public void onFailure(d_2 call, Throwable e, @Nullable Object tag) {

            }
        });
    }

    /**
     * Event 10 re-checks for updates and event 0 re-fetches invite status. Event 12 shows at most
     * one prompt: the guide if one is running, otherwise the notification popup when notifications
     * are off, otherwise the rate dialog.
     */
    @Override
    public void onEvent(final int eventId, final Intent data) {
        super.onEvent(eventId, data);
        if (10 == eventId) {
            checkAppUpdate();
        } else if (12 == eventId) {
            if (GuideManager.getInstance().isGuiding()) {
                GuideManager.getInstance().showGuide(this, getWindow().getDecorView());
            } else if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                long lastShowTime = -1;
                // The timestamp is read from the current store when the key exists there,
                // otherwise from the legacy store, and defaults to -1.
                if (PrefUtils.contains("PREF_SYSTEM_NOTIFY_DIALOG_LAST_SHOW_TIMESTAMP")) {
                    lastShowTime = PrefUtils.getLong("PREF_SYSTEM_NOTIFY_DIALOG_LAST_SHOW_TIMESTAMP", -1);
                } else {
                    lastShowTime = PrefUtils.getLegacyLong("PREF_SYSTEM_NOTIFY_DIALOG_LAST_SHOW_TIMESTAMP", -1);
                }
                //从未显示或上次显示与当前相隔超过7天
                if (-1 == lastShowTime || ((System.currentTimeMillis() - lastShowTime) > 604800000L)) {
                    // Example: last shown 8 days ago gives 691,200,000 ms > 604,800,000 ms (7 × 24
                    // × 3600 × 1000), so the popup shows. The stored time is then reset to now,
                    // which holds off the next popup for another week.
                    NotifyPopup notifyPopup = new NotifyPopup(this);
                    notifyPopup.show(getWindow().getDecorView());
                    PrefUtils.putLong("PREF_SYSTEM_NOTIFY_DIALOG_LAST_SHOW_TIMESTAMP", System.currentTimeMillis());
                }
            } else {
                boolean isNeedShow;
                // The flag defaults to true in both stores, so the rate dialog stays eligible
                // until false is stored.
                if (PrefUtils.contains("PREF_NEED_SHOW_RATE_DIALOG")) {
                    isNeedShow = PrefUtils.getBoolean("PREF_NEED_SHOW_RATE_DIALOG", true);
                } else {
                    isNeedShow = PrefUtils.getLegacyBoolean("PREF_NEED_SHOW_RATE_DIALOG", true);
                }
                if (isNeedShow) {
                    long lastShowTime = -1;
                    if (PrefUtils.contains("PREF_RATE_DIALOG_LAST_SHOW_TIMESTAMP")) {
                        lastShowTime = PrefUtils.getLong("PREF_RATE_DIALOG_LAST_SHOW_TIMESTAMP", -1);
                    } else {
                        lastShowTime = PrefUtils.getLegacyLong("PREF_RATE_DIALOG_LAST_SHOW_TIMESTAMP", -1);
                    }
                    //从未显示或上次显示与当前相隔超过7天
                    if (-1 == lastShowTime || ((System.currentTimeMillis() - lastShowTime) > 604800000L)) {
                        // Uses the same weekly gate as the notification popup, with its own
                        // timestamp key.
                        RateDialog rateDialog = new RateDialog(this);
                        rateDialog.showDialog();
                        PrefUtils.putLong("PREF_RATE_DIALOG_LAST_SHOW_TIMESTAMP", System.currentTimeMillis());
                    }
                }
            }
        } else if (eventId == 0) {
            fetchInviteStatus();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving needs two presses within 2000 ms. A press at 0 ms shows the toast and one at
        // 1500 ms calls super. A second press at 3000 ms instead restarts the window from 3000 ms
        // and shows the toast again.
        if (-1 == lastBackPressTime) {
            lastBackPressTime = System.currentTimeMillis();
            ToastUtils.showRes(2131755425);
        } else {
            long diff = System.currentTimeMillis() - lastBackPressTime;
            if (diff <= 2000L) {
                super.onBackPressed();
            } else {
                lastBackPressTime = System.currentTimeMillis();
                ToastUtils.showRes(2131755425);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2131427368);
        ButterKnife.bind(this);

        // Sizes the placeholder to the status bar height so the content below starts under the
        // bar.
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        ViewGroup.LayoutParams params = mPlaceholderView.getLayoutParams();
        params.height = statusBarHeight;
        mPlaceholderView.setLayoutParams(params);

        // The fragments are created here, before setupViewPager, because the adapter reads this
        // list.
        fragments = new ArrayList<>();
        fragments.add(new HomeFragment3());
        fragments.add(new TemplateSearchFragment());
        fragments.add(new MineFragment());
        setupViewPager();

        int pageIndex = 0;
        Intent intent = getIntent();
        if (intent != null) {
            pageIndex = intent.getIntExtra("EXTRA_PAGE_INDEX", 0);
        }
        // EXTRA_PAGE_INDEX chooses the start page and defaults to 0.
        mContentVp.setCurrentItem(pageIndex);
        //默认选中设计标签
        mDesignTxtView.setSelected(0 == mContentVp.getCurrentItem());

        // Posting defers the startup tasks to the main thread's message queue, so they run after
        // onCreate has returned.
        mContentVp.post(() -> checkStartupTasks());

        //初始化友盟
        UmengSdk.init(DesignApplication.getInstance());
        PushAgent mPushAgent = PushAgent.getInstance(DesignApplication.getInstance());
        mPushAgent.onAppStart();

        TikTokSDK.init(DesignApplication.getInstance());
        ShanyanSDK.init(DesignApplication.getInstance());

        AppConfig.getInstance().load();
    }

    @OnClick(R.id.txv_design)
    public void onDesignClick() {
        // Clicking the tab already shown does nothing. Otherwise the page change fires
        // onPageSelected, which moves the highlight.
        if (0 == currentPage) {
            return;
        }
        if (null != mContentVp) {
            mContentVp.setCurrentItem(0);
        }
    }

    @OnClick(R.id.txv_template)
    public void onTemplateClick() {
        if (1 == currentPage) {
            return;
        }
        if (null != mContentVp) {
            mContentVp.setCurrentItem(1);
        }
    }

    @OnClick(R.id.txv_mine)
    public void onMineClick() {
        if (2 == currentPage) {
            return;
        }
        if (null != mContentVp) {
            mContentVp.setCurrentItem(2);
        }
    }

    /**
     * For a reused instance, switches to EXTRA_PAGE_INDEX (0 when absent) and handles any bkdesign
     * link. Unlike a launch, no update check or draft prompt runs here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        int pageIndex = intent.getIntExtra("EXTRA_PAGE_INDEX", 0);
        if (mContentVp != null) {
            mContentVp.setCurrentItem(pageIndex);
        }
        handleSchemeIntent(intent);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Exactly one tab is selected, matching the position.
        currentPage = position;
        mDesignTxtView.setSelected(0 == position);
        mTemplateTxtView.setSelected(1 == position);
        mMineTxtView.setSelected(2 == position);
        // 引导进行到第2步时，若未跳过则在此页继续引导
        if (2 == position && GuideManager.getInstance().isGuiding() && 2 == GuideManager.getInstance().getStep()) {
            // Guide step 2 continues only on the mine page. A skip flag set elsewhere suppresses
            // one showing and is cleared here either way.
            if (!GuideManager.getInstance().isSkipped()) {
                GuideManager.getInstance().showGuide(this, getWindow().getDecorView());
            }
            GuideManager.getInstance().setSkipped(false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * A positive pending template id opens a preview dialog once its detail arrives, with result
     * type 1 passed as the favourite flag. The id is reset to -1 right after the request is sent,
     * so each pending id is requested on one resume only.
     */
    @Override
    protected void onResume() {
        super.onResume();
        long id = DesignContentManager.getInstance().getPendingTemplateId();
        if (id > 0) {
            ApiClient.getInstance().getTemplateDetail(id)
                    .v(new ResponseSubscriber<BaseResponse<DesignTemplateContent>>() {
                        @Override
                        public void onResponse(BaseResponse<DesignTemplateContent> baseResponse) {
                            if (baseResponse == null) {
                                return;
                            }
                            if (baseResponse.isSucceed() && baseResponse.getResult() != null) {
                                boolean isFav = 1 == baseResponse.getResult().type;
                                DesignContentPreviewDialog.show(getSupportFragmentManager(),
                                        baseResponse.getResult(), 0, isFav);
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
            DesignContentManager.getInstance().setPendingTemplateId(-1);
        }
    }

}
