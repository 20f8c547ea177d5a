package com.elrebex.base.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elrebex.base.R;
import com.elrebex.base.fragment.HomeFragmentForZuotu;
import com.elrebex.base.fragment.MineFragment;
import com.elrebex.base.fragment.TemplateSearchFragment;
import com.elrebex.base.model.DesignCollectContent;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.response.AppUpdateModel;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.BaseResponseAppUpdate;
import com.elrebex.base.response.InviteStatusResponse;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.ui.dialog.TipDialog;
import com.elrebex.base.util.AppUtils;
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import app.AdExitListener;
import app.BaseApplication;
import app.ResultCallback;

import app.network.ApiManager;
import app.network.RequestHelper;
import app.network.ResponseSubscriber;

import app.dialog.AppUpdateDialog;

import app.editor.AppConfigManager;
import app.editor.DesignEditManager;
import app.editor.DesignExporter;
import app.editor.VipPromotionManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;
import retrofit2.Call;

import com.elrebex.base.util.DisplayUtils;

public class MainActivityForZuotu extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    // 系统状态栏占位View
    private View placeholderView;
    // viewpager
    private ViewPager viewPager;
    // design page
    private TextView designTab;
    // template page
    private TextView templateTab;
    // minePage
    private TextView mineTab;

    /**
     * Page order is fixed by onCreate: index 0 home, 1 template search, 2 mine; the tab indexes in
     * onPageSelected and onClick and the cast in onActivityResult depend on it.
     */
    private List<Fragment> fragments;
    // 当前界面
    private int currentPage = 0;
    // 上次按下返回键的时间
    private long lastBackPressTime = -1;
    // True when the system recreated the activity (e.g. rotation); its launch link is not opened again
    private boolean isRestored;

    @Override
    protected int getStatusBarColor() {
        return -1;
    }

    @Override
    protected boolean useStatusBarColor() {
        return true;
    }

    /**
     * Builds the tabs and pager and selects the requested page. It defers deep-link and dialog
     * work until after layout, then runs one-time startup work.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_for_zuotu);
        isRestored = savedInstanceState != null;
        needsClipboardCheck = true;

        // 系统状态栏占位View
        placeholderView = findViewById(R.id.view_placeholder);
        // 主体ViewPager
        viewPager = findViewById(R.id.vp_main_content);
        // 创意Tab
        designTab = findViewById(R.id.txt_design);
        // 模板页Tab
        templateTab = findViewById(R.id.txt_template);
        // 我的Tab
        mineTab = findViewById(R.id.txt_mine);
        // set clicklistener
        designTab.setOnClickListener(this);
        templateTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);
        // The placeholder takes the status bar's height so content starts below it.
        int statusBarHeight = DisplayUtils.getStatusBarHeight(this);
        // 根据状态栏高度修改占位View的高度
        ViewGroup.LayoutParams params = placeholderView.getLayoutParams();
        params.height = statusBarHeight;
        placeholderView.setLayoutParams(params);

        fragments = new ArrayList<>();
        HomeFragmentForZuotu homeFragment = new HomeFragmentForZuotu();
        fragments.add(homeFragment);
        fragments.add(new TemplateSearchFragment());
        fragments.add(new MineFragment());
        // The list must be filled before setupViewPager, because the adapter reads it to return
        // pages and the page count.
        setupViewPager();

        int pageIndex = 0;
        Intent intent = getIntent();
        if (null != intent) {
            // A missing extra falls back to page 0, the home tab.
            pageIndex = intent.getIntExtra("EXTRA_PAGE_INDEX", 0);
        }
        viewPager.setCurrentItem(pageIndex);
        designTab.setSelected(pageIndex == 0);

        // Posting to the pager queues initAfterLayout until the view hierarchy has been laid out,
        // so dialogs open on a ready window.
        viewPager.post(() -> initAfterLayout());
        BaseApplication.getInstance().initModules();

        // Passing null means no callback is notified when the purge finishes.
        DesignEditManager.getInstance().purgeDeletedContents(null);
        PreferenceUtils.putBoolean("PREF_NEED_SPLASH_GUIDE", false);

        // The VIP dialog shows at most once per install: the preference defaults to true and is
        // set to false right after the dialog is shown.
        if (BaseApplication.getInstance().isFeatureEnabled() && AppConfigManager.getInstance().isGuideVipEnabled() && PreferenceUtils.getBoolean("PREF_NEED_EXPEND_VIP_DIALOG", true)) {
            NavigationUtils.showVipDialogOnly(MainActivityForZuotu.this);
            PreferenceUtils.putBoolean("PREF_NEED_EXPEND_VIP_DIALOG", false);
        }
        BaseApplication.getInstance().attachMainActivity(this);
    }

    /**
     * A relaunch of the running activity can switch tabs and open a deep link; a missing page
     * extra returns to page 0.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            int pageIndex = intent.getIntExtra("EXTRA_PAGE_INDEX", 0);
            if (viewPager != null) {
                viewPager.setCurrentItem(pageIndex);
            }

            handleSchemeIntent(intent);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Keeps exactly one tab selected by matching the new index against each tab's fixed position,
     * and records it so onClick can ignore taps on the current tab.
     */
    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        designTab.setSelected(position == 0);
        templateTab.setSelected(1 == position);
        mineTab.setSelected(2 == position);
    }

    /**
     * A positive value from the exporter is used as a template id to fetch and preview on the home
     * screen. It is reset to -1 as soon as the request is issued, so the preview is requested only
     * once even if the activity resumes again before the response.
     */
    @Override
    protected void onResume() {
        super.onResume();

        long lastTemplateId = DesignExporter.getInstance().getLastModifiedTime();
        if (lastTemplateId > 0) {
            ApiManager.getInstance().getTemplateDetail(lastTemplateId)
                    .subscribe(new ResponseSubscriber<BaseResponse<DesignTemplateContent>>() {
                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }

                        @Override
                        public void onResponse(BaseResponse<DesignTemplateContent> response) {
                            if (response == null) {
                                return;
                            }

                            if (response.isSucceed() && response.getResult() != null) {
                                // A result type of 1 is previewed as a template; any other type is
                                // previewed as a non-template.
                                boolean isTemplate = 1 == response.getResult().type;
                                DesignEditManager.getInstance().showDesignPreviewDefault(getSupportFragmentManager(),
                                        response.getResult(), 0, 0, true, isTemplate, null);
                            }
                        }
                    });
            DesignExporter.getInstance().setLastModifiedTime(-1);
        }
    }

    /**
     * With the feature flag off, exit ads enabled and a non-VIP user, the exit ad decides when to
     * leave through its onExit callback. Otherwise two presses within 2000 ms are needed to exit.
     */
    @Override
    public void onBackPressed() {
        if (!BaseApplication.getInstance().isFeatureEnabled()
                && AppConfigManager.getInstance().isExitAdEnabled()
                && !UserCache.getInstance().isVip()) {
            BaseApplication.getInstance().showExitAd(this, new AdExitListener() {
                @Override
                public void onExit() {
                    // 退出应用
                    MainActivityForZuotu.super.onBackPressed();
                }
            });
        } else {
            // -1 marks that no earlier press has been recorded. The first press only starts the
            // timer and shows the hint.
            if (-1 == lastBackPressTime) {
                lastBackPressTime = System.currentTimeMillis();
                ToastUtils.showToastById(R.string.press_again_exit);
                return;
            }
            // A stale press restarts the window instead of exiting. Example: presses at t=0 and
            // t=1500 ms exit; presses at t=0 and t=2500 ms show the hint again and restart the
            // timer at 2500.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                lastBackPressTime = System.currentTimeMillis();
                ToastUtils.showToastById(R.string.press_again_exit);
                return;
            }
            // finish activity
            super.onBackPressed();
        }
    }

    /**
     * Dispatches on request codes from screens opened elsewhere in the app. The codes are matched
     * only by value here.
     */
    @Override
    public void onEventResult(int requestCode, Intent data) {
        super.onEventResult(requestCode, data);
        if (10 == requestCode) {
            // 检查升级
            checkAppUpdate();
        } else if (0 == requestCode) {
            // 邀请码更新
            checkInviteStatus();
        } else if (21 == requestCode || 6666 == requestCode) {
            // 请求首页更新VIP折扣
            if (fragments != null && fragments.size() > 0) {
                // The cast relies on index 0 always holding the HomeFragmentForZuotu added in
                // onCreate.
                HomeFragmentForZuotu homeFragment = (HomeFragmentForZuotu) fragments.get(0);
                if (homeFragment != null) {
                    homeFragment.loadVipDiscount();
                }
            }
        }
    }

    /**
     * Each tab maps to its fixed page index; tapping the tab already shown returns early so the
     * pager is not asked to re-select it.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.txt_design == id) {
            if (currentPage == 0) {
                return;
            }

            if (viewPager != null) {
                viewPager.setCurrentItem(0);
            }
        } else if (R.id.txt_template == id) {
            if (1 == currentPage) {
                return;
            }

            if (viewPager != null) {
                viewPager.setCurrentItem(1);
            }
        } else if (R.id.txt_mine == id) {
            if (2 == currentPage) {
                return;
            }

            if (viewPager != null) {
                viewPager.setCurrentItem(2);
            }
        }
    }

    /**
     * 提示继续编辑保存失败的草稿
     */
    private void showUnsavedEditDialog() {
        // Queries the current user's edit contents in state 1. When the list is null or empty
        // nothing is shown; otherwise only the first entry is offered.
        DesignEditManager.getInstance().listEditContentsByState(UserCache.getInstance().getUserId(), 1, new ResultCallback<List<EditContent>>() {
            @Override
            public void onComplete(List<EditContent> contentList) {
                if (contentList == null || contentList.size() <= 0) {
                    return;
                }
                // 弹出需要编辑保存的数据
                EditContent toBeEditedContent = contentList.get(0);
                // 弹窗提示需要保存的草稿
                TipDialog dialog = new TipDialog(MainActivityForZuotu.this);
                dialog.setTextRes(R.string.need_edit_save_failed_content, R.string.cancel, R.string.continue_edit);
                dialog.setOnButtonClickListener(new TipDialog.TipDialogListener() {
                    @Override
                    public void onGiveUp() {
                        dialog.dismiss();
                        // 忽略保存
                        toBeEditedContent.updateState(2, true);
                    }

                    @Override
                    public void onSave() {
                        dialog.dismiss();
                        // 去编辑
                        DesignWorksContent workContent = toBeEditedContent.toWorksContent();
                        workContent.setLocal(true);
                        DesignEditManager.getInstance().openSplicedDesign(MainActivityForZuotu.this, 0, workContent, false, null);
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Attaches a FragmentPagerAdapter backed by the fragments list and registers this activity for
     * page changes, which keeps the tab selection updated.
     */
    private void setupViewPager() {
        // A limit of 3 is at least the page count, so all three fragments stay attached while the
        // user swipes.
        viewPager.setOffscreenPageLimit(3);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the resumed
        // state; the other attached pages stay started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                if (null == fragments || position >= fragments.size()) {
                    return null;
                }
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return null == fragments ? 0 : fragments.size();
            }
        });

        viewPager.addOnPageChangeListener(this);
    }

    /**
     * A handled deep link takes priority over the update check and the draft prompt, which run
     * only when handleSchemeIntent returns false or is skipped on a recreation. The invite check
     * and the delayed startup page always run.
     */
    private void initAfterLayout() {
        if (isRestored || !handleSchemeIntent(getIntent())) {
            checkAppUpdate();
            showUnsavedEditDialog();
        }
        checkInviteStatus();
        // 延迟1秒展示活动页
        new Handler().postDelayed(() -> {
            showStartupDialog();
        }, 1000);
    }

    private void showStartupDialog() {
       VipPromotionManager.getInstance().showActivityPage(this);
    }

    /**
     * Does nothing when no user is logged in. A response that isn't an InviteStatusResponse is
     * ignored, and failures are dropped silently.
     */
    private void checkInviteStatus() {
        if (!UserCache.getInstance().isUserLogin()) {
            return;
        }

        Call call = ApiManager.getInstance().getApiService().getInviteStatus();
        RequestHelper.request(call, new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(Call call, Response response, Object basResponse, @Nullable Object requestData) {
                if ((null == basResponse) || !(basResponse instanceof InviteStatusResponse)) {
                    return;
                }

                InviteStatusResponse statusResponse = (InviteStatusResponse) basResponse;
                // The latest invite status is cached in preferences under PREF_KEY_IS_RECEIVE_VIP
                // for other screens to read.
                PreferenceUtils.putInt("PREF_KEY_IS_RECEIVE_VIP", statusResponse.getInviteStatus());
            }

            @Override
            public void onFailure(Call call, Throwable t, @Nullable Object requestData) {
            }
        });
    }

    /**
     * The update flag comes from the activity's current intent and defaults to 0. The request also
     * sends the package name, channel name and version code.
     */
    private void checkAppUpdate() {
        int updateFlag = 0;
        Intent intent = getIntent();
        if (null != intent) {
            updateFlag = intent.getIntExtra("EXTRA_APP_UPDATE", 0);
        }

        addSubscription(ApiManager.getInstance().getAppUpdate(getPackageName(), BaseApplication.getInstance().getChannelName(), AppUtils.getVersionCode(), updateFlag)
                .subscribe(new ResponseSubscriber<BaseResponseAppUpdate<AppUpdateModel>>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onResponse(BaseResponseAppUpdate<AppUpdateModel> baseResponse) {
                        // Missing data means there is nothing to show; any present model is shown
                        // in the update dialog, built with true as its third argument.
                        if (baseResponse == null || baseResponse.getData() == null) {
                            return;
                        }

                        AppUpdateModel updateModel = baseResponse.getData();
                        AppUpdateDialog appUpdateDialog = new AppUpdateDialog(MainActivityForZuotu.this, updateModel, true);
                        appUpdateDialog.show();
                    }
                }));
    }

    /**
     * Returns false only when there is no intent, no data URI or a scheme other than bkdesign. Any
     * bkdesign URI returns true, even with an unknown type or an unparsable id, so the caller
     * still skips its startup prompts.
     */
    private boolean handleSchemeIntent(Intent intent) {
        if (null == intent) {
            return false;
        }

        Uri uri = intent.getData();
        if (null == uri) {
            return false;
        }

        if (!TextUtils.equals(uri.getScheme(), "bkdesign")) {
            return false;
        }

        // 补上主机名以便解析查询参数
        String uriString = uri.toString().replaceFirst("//", "//host.example?");
        uri = Uri.parse(uriString);

        String type = uri.getQueryParameter("type");
        if (TextUtils.equals(type, "template")) {
            String id = uri.getQueryParameter("id");
            long templateId = -1;
            try {
                // A missing or non-numeric id makes parseLong throw; the catch leaves the -1
                // sentinel, so no request is made.
                templateId = Long.parseLong(id);
            } catch (Exception e) {
                // 非法id
            }

            if (templateId != -1) {
                // The loading dialog stays up until one of the paths below dismisses it: an error,
                // a failed response, or the editor's open callback.
                LoadingDialogUtils.showLoading(this, "", 0);
                ApiManager.getInstance().getTemplateDetail(templateId)
                        .subscribe(new ResponseSubscriber<BaseResponse<DesignTemplateContent>>() {
                            @Override
                            public void onCompleted() {
                                super.onCompleted();
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                LoadingDialogUtils.dismiss();
                                ToastUtils.showToastById(R.string.unknown_error);
                            }

                            @Override
                            public void onResponse(BaseResponse<DesignTemplateContent> response) {
                                // A null response returns before dismissing, so the loading dialog
                                // stays open in that case.
                                if (response == null) {
                                    return;
                                }

                                if (response.isSucceed() && response.getResult() != null) {
                                    // The template opens at position 0 with true as the fourth
                                    // argument. The loading dialog is dismissed only when the
                                    // editor reports back, and a false result shows the
                                    // open-failed toast.
                                    DesignEditManager.getInstance().openSplicedDesign(MainActivityForZuotu.this, 0, response.getResult(), true, new ResultCallback<Boolean>() {
                                        @Override
                                        public void onComplete(Boolean success) {
                                            LoadingDialogUtils.dismiss();
                                            if (!success) {
                                                ToastUtils.showToastById(R.string.open_failed);
                                            }
                                        }
                                    });
                                } else {
                                    LoadingDialogUtils.dismiss();
                                    // An unsuccessful response, or one without a result, shows the
                                    // server's message.
                                    ToastUtils.showToastWithAppContext(response.getMsg());
                                }
                            }
                        });
            }
        } else if (TextUtils.equals(type, "works")) {
            // Uses the same id parsing and -1 sentinel as the template branch, but fetches works
            // detail.
            String id = uri.getQueryParameter("id");
            long worksId = -1;
            try {
                worksId = Long.parseLong(id);
            } catch (Exception e) {
                // 非法id
            }

            if (worksId != -1) {
                LoadingDialogUtils.showLoading(this, "", 0);
                ApiManager.getInstance().getWorksDetail(worksId)
                        .subscribe(new ResponseSubscriber<BaseResponse<DesignWorksContent>>() {
                            @Override
                            public void onCompleted() {
                                super.onCompleted();
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                LoadingDialogUtils.dismiss();
                                ToastUtils.showToastById(R.string.unknown_error);
                            }

                            @Override
                            public void onResponse(BaseResponse<DesignWorksContent> response) {
                                if (response == null) {
                                    return;
                                }

                                if (response.isSucceed() && response.getResult() != null) {
                                    // 转换为收藏内容后打开
                                    String dataJson = new Gson().toJson(response.getResult());
                                    DesignCollectContent collectContent = new DesignCollectContent();
                                    collectContent.collectId = -1;
                                    collectContent.type = 2;
                                    collectContent.detail = new JsonParser().parse(dataJson).getAsJsonObject();
                                    // typeId is filled from the parsed design content's concrete
                                    // id only when detailToDesignContent returns non-null;
                                    // otherwise it keeps its default.
                                    DesignContent designContent = collectContent.detailToDesignContent();
                                    if (designContent != null) {
                                        collectContent.typeId = designContent.getConcreteID();
                                    }
                                    // Opens like the template branch: position 0, true as the
                                    // fourth argument, and the loading dialog closed in the
                                    // callback, with a toast on failure.
                                    DesignEditManager.getInstance().openSplicedDesign(MainActivityForZuotu.this, 0, collectContent, true, new ResultCallback<Boolean>() {
                                        @Override
                                        public void onComplete(Boolean success) {
                                            LoadingDialogUtils.dismiss();
                                            if (!success) {
                                                ToastUtils.showToastById(R.string.open_failed);
                                            }
                                        }
                                    });
                                } else {
                                    LoadingDialogUtils.dismiss();
                                    ToastUtils.showToastWithAppContext(response.getMsg());
                                }
                            }
                        });
            }
        }
        // Reached for every bkdesign URI, whichever branch ran.
        return true;
    }
}
