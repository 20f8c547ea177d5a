/*
 * Hosts the app's main screen: three pages (home, toolbox, mine) in a ViewPager, switched by three
 * tab labels whose selected state follows the shown page. onCreate builds the views and pages,
 * then posts initAfterLayout so that, once layout is done, it opens an incoming bkdesign link or,
 * when none is handled, checks for an app update and for an unfinished draft. The invite status
 * and a delayed promotion page are started on every such launch. onResume opens a preview for a
 * design the exporter has recorded, and onEventResult re-runs the update, invite or home-page VIP
 * checks when other screens post event codes.
 */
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
import com.elrebex.base.fragment.HomeFragment;
import com.elrebex.base.fragment.MineFragment;
import com.elrebex.base.fragment.ToolboxFragment;
import com.elrebex.base.model.DesignCollectContent;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.response.AppUpdateModel;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.BaseResponseAppUpdate;
import com.elrebex.base.response.InviteStatusResponse;
import com.elrebex.base.ui.dialog.TipDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.AppUtils;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.base.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import app.BaseApplication;
import app.ResultCallback;

import app.network.ApiManager;
import app.network.RequestHelper;
import app.network.ResponseSubscriber;

import app.editor.DesignEditManager;
import app.editor.DesignExporter;
import app.editor.VipPromotionManager;

import app.dialog.AppUpdateDialog;

import retrofit2.Call;
import retrofit2.Response;

import com.elrebex.base.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own page-change and click listener, so the tab labels and the pager drive each other
 * through onClick and onPageSelected.
 */
public class MainActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener
{
    private View placeholderView;
    private ViewPager contentViewPager;
    private TextView designTab;
    private TextView toolboxTab;
    private TextView mineTab;
    /**
     * Order is fixed in onCreate as HomeFragment, ToolboxFragment, MineFragment; onClick,
     * onPageSelected and the HomeFragment cast in onEventResult all depend on those indices 0, 1
     * and 2.
     */
    private List<Fragment> fragments;

    /**
     * Mirrors the pager's shown index, written only by onPageSelected, so onClick can ignore taps
     * on the tab already shown.
     */
    private int currentPage = 0;

    // 上一次返回键时间记录
    private long lastBackPressTime = -1;

    // True when the system recreated the activity (e.g. rotation); its launch link is not opened again
    private boolean isRestored;

    /**
     * Returns true for any non-null bkdesign URI, even when the type is neither template nor works
     * or the id cannot be parsed, so initAfterLayout then skips the update and draft checks. It
     * returns false only for a null intent, a missing URI or another scheme; the detail request
     * runs asynchronously after it has returned.
     */
    private boolean handleDeepLink(Intent intent) {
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
        // 补全主机部分, 使查询参数可被解析
        uri = Uri.parse(uri.toString().replaceFirst("//", "//app.example?"));
        String type = uri.getQueryParameter("type");
        if (TextUtils.equals(type, "template")) {
            // 模板
            long templateId = -1;
            // A missing id makes parseLong throw on null and a non-numeric one throws
            // NumberFormatException; both are caught, leaving -1 so no request is sent.
            try {
                templateId = Long.parseLong(uri.getQueryParameter("id"));
            } catch (Exception e) {}

            if (templateId != -1L) {
                // 加载数据
                LoadingDialogUtils.show(this,"", 0);

                // 获取单个设计数据
                ApiManager.getInstance().getTemplateDetail(templateId).subscribe(new ResponseSubscriber<BaseResponse<DesignTemplateContent>>()
                {
                    @Override
                    public void onError(Throwable e)
                    {
                        super.onError(e);
                        LoadingDialogUtils.dismiss();
                        ToastUtils.showToastById(R.string.unknown_error);
                    }

                    @Override
                    public void onResponse(BaseResponse<DesignTemplateContent> response)
                    {
                        if(response == null)
                        {
                            return;
                        }

                        if(response.isSucceed() && response.getResult() != null)
                        {
                            // The dialog stays up while the design opens and is dismissed in this
                            // callback, with a toast only when the open reports false.
                            DesignEditManager.getInstance().openSplicedDesign(MainActivity.this, 0, response.getResult(), true, new ResultCallback<Boolean>() {
                                @Override
                                public void onComplete(Boolean result) {
                                    LoadingDialogUtils.dismiss();
                                    if (!result) {
                                        ToastUtils.showToastById(R.string.open_failed);
                                    }
                                }
                            });
                        }
                        else
                        {
                            LoadingDialogUtils.dismiss();
                            ToastUtils.showMsg(response.getMsg());
                        }
                    }

                    @Override
                    public void onCompleted()
                    {
                        super.onCompleted();
                    }
                });
            }
        } else if (TextUtils.equals(type, "works")) {
            // 作品
            long worksId = -1;
            try {
                worksId = Long.parseLong(uri.getQueryParameter("id"));
            } catch (Exception e) {}

            if (worksId != -1L) {
                // 加载数据
                LoadingDialogUtils.show(this,"", 0);

                // 获取单个设计数据
                ApiManager.getInstance().getWorksDetail(worksId).subscribe(new ResponseSubscriber<BaseResponse<DesignWorksContent>>()
                {
                    @Override
                    public void onError(Throwable e)
                    {
                        super.onError(e);
                        LoadingDialogUtils.dismiss();
                        ToastUtils.showToastById(R.string.unknown_error);
                    }

                    @Override
                    public void onResponse(BaseResponse<DesignWorksContent> response)
                    {
                        if(response == null)
                        {
                            return;
                        }

                        if(response.isSucceed() && response.getResult() != null)
                        {
                            // 作品列表未保存数据, 伪造一下结构
                            String worksDetailStr = new Gson().toJson(response.getResult());
                            DesignCollectContent collectContent = new DesignCollectContent();
                            // -1 marks the wrapper as not backed by a real collection entry.
                            collectContent.collectId = -1;
                            // 是个作品
                            collectContent.type = 2;
                            // 作品数据
                            collectContent.detail = new JsonParser().parse(worksDetailStr).getAsJsonObject();
                            // 作品数据
                            DesignContent designContent = collectContent.detailToDesignContent();
                            if (designContent != null) {
                                // typeId stays at its default when the detail cannot be turned
                                // into a DesignContent.
                                collectContent.typeId = designContent.getConcreteID();
                            }

                            DesignEditManager.getInstance().openSplicedDesign(MainActivity.this, 0, collectContent, true, new ResultCallback<Boolean>() {
                                @Override
                                public void onComplete(Boolean result) {
                                    LoadingDialogUtils.dismiss();
                                    if (!result) {
                                        ToastUtils.showToastById(R.string.open_failed);
                                    }
                                }
                            });
                        }
                        else
                        {
                            LoadingDialogUtils.dismiss();
                            ToastUtils.showMsg(response.getMsg());
                        }
                    }

                    @Override
                    public void onCompleted()
                    {
                        super.onCompleted();
                    }
                });
            }
        }
        return true;
    }

    private void setupViewPager()
    {
        // A limit of 3 exceeds the two pages beside any current page, so all three fragments stay
        // attached once created instead of being destroyed when swiped away.
        contentViewPager.setOffscreenPageLimit(3);
        // With this behavior only the shown page reaches the resumed state; the others stop at
        // started, so page code that runs in onResume runs when that tab is shown.
        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        {
            @NonNull
            @Override
            public Fragment getItem(int position)
            {
                // Pages are taken from the prebuilt list rather than created here, so each tab
                // keeps the same fragment instance for this adapter's life.
                return fragments != null && position < fragments.size() ? fragments.get(position) : null;
            }

            @Override
            public int getCount()
            {
                return fragments == null ? 0 : fragments.size();
            }
        };
        contentViewPager.setAdapter(fragmentPagerAdapter);
        contentViewPager.addOnPageChangeListener(this);
    }

    /**
     * 获取页面布局后初始化数据
     */
    private void initAfterLayout() {
        // 处理深度链接
        if (isRestored || !handleDeepLink(getIntent())) {
            // 检查app更新
            checkAppUpdate();
            // 检查是否有草稿
            checkUnfinishedEdits();
        }

        // Runs on every launch, whether or not a link was handled.
        fetchInviteStatus();

        // 展示闪屏activity引导
        new Handler().postDelayed(() -> showSplashScreen(), 1000);
    }

    private void fetchInviteStatus() {
        // Without a logged-in user nothing is requested and the stored invite value is left as it
        // was.
        if (!UserCache.getInstance().isUserLogin()) {
            return;
        }

        RequestHelper.request(ApiManager.getInstance().getApiService().getInviteStatus(), new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(Call apiCall, Response httpResponse, Object data, @Nullable Object tag) {
                if (data != null && data instanceof InviteStatusResponse) {
                    // Only an InviteStatusResponse is stored; any other payload and any failure
                    // leave the saved value untouched.
                    PreferenceUtils.putInt("PREF_KEY_IS_RECEIVE_VIP", ((InviteStatusResponse) data).getInviteStatus());
                }
            }

            @Override
            public void onFailure(Call apiCall, Throwable throwable, @Nullable Object tag) {

            }
        });
    }
    
    /**
     * 检测app更新数据获取
     */
    private void checkAppUpdate()
    {
        // The EXTRA_APP_UPDATE extra, default 0, is passed through as the last request argument.
        // getIntent() is not replaced in onNewIntent, so re-checks via event code 10 still read
        // the extra from the launching intent.
        int testFlag = 0;
        // 加载数据
        if(getIntent() != null)
        {
            testFlag = getIntent().getIntExtra("EXTRA_APP_UPDATE", 0);
        }
        // Unlike the other requests here, this subscription is passed to addSubscription.
        addSubscription(ApiManager.getInstance().getAppUpdate(getPackageName(),
                BaseApplication.getInstance().getChannel(),
                AppUtils.getVersionCode(),
                testFlag).subscribe(new ResponseSubscriber<BaseResponseAppUpdate<AppUpdateModel>>()
        {
            @Override
            public void onResponse(BaseResponseAppUpdate<AppUpdateModel> response)
            {
                // A response without data shows nothing; any returned model opens the update
                // dialog.
                if(response == null || response.getData() == null)
                {
                    return;
                }

                AppUpdateModel appUpdateModel = response.getData();
                // 弹出更新弹框
                AppUpdateDialog appUpdateDialog = new AppUpdateDialog(MainActivity.this, appUpdateModel, true);
                appUpdateDialog.show();
            }

            @Override
            public void onCompleted()
            {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e)
            {
                super.onError(e);
            }
        }));
    }

    @Override
    public void onBackPressed()
    {
        // Exits only on a second press within 2000 ms. A press at 10000 records the time and shows
        // the toast; another at 11500 is 1500 ms later and exits, while one at 12500 is 2500 ms
        // later and only restarts the wait. -1 means no earlier press.
        if(-1 == lastBackPressTime || System.currentTimeMillis() - lastBackPressTime > 2000)
        {
            lastBackPressTime = System.currentTimeMillis();
            ToastUtils.showToastById(R.string.press_again_exit);
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // Taps only move the pager; currentPage and the tab highlights change later in
        // onPageSelected.
        if(R.id.txt_design == id)
        {
            // 相同页
            if(currentPage == 0)
            {
                return;
            }

            if(null != contentViewPager)
            {
                contentViewPager.setCurrentItem(0);
            }
        }
        else if(R.id.txt_toolbox == id)
        {
            // 相同页
            if(1 == currentPage)
            {
                return;
            }

            if(null != contentViewPager)
            {
                contentViewPager.setCurrentItem(1);
            }
        }
        else if(R.id.txt_mine == id)
        {
            // 相同页
            if(2 == currentPage)
            {
                return;
            }

            if(null != contentViewPager)
            {
                contentViewPager.setCurrentItem(2);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // A non-null saved state means the system recreated the activity, and initAfterLayout uses
        // the flag to skip the link.
        isRestored = savedInstanceState != null;
        needsClipboardCheck = true;

        placeholderView = findViewById(R.id.view_placeholder);
        contentViewPager = (ViewPager) findViewById(R.id.vp_main_content);
        designTab = (TextView) findViewById(R.id.txt_design);
        toolboxTab = (TextView) findViewById(R.id.txt_toolbox);
        mineTab = (TextView) findViewById(R.id.txt_mine);
        designTab.setOnClickListener(this);
        toolboxTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);

        // 占位视图高度设为状态栏高度
        int statusBarHeigth = DisplayUtils.getStatusBarHeight(this);
        ViewGroup.LayoutParams layoutParams = placeholderView.getLayoutParams();
        // The placeholder's height matches the status bar, so the content below starts beneath it.
        layoutParams.height = statusBarHeigth;
        placeholderView.setLayoutParams(layoutParams);
        // 初始化fragment
        fragments = new ArrayList<>();
        fragments.add(new HomeFragment());
        fragments.add(new ToolboxFragment());
        fragments.add(new MineFragment());
        setupViewPager();
        int pageIndex = 0;
        if(getIntent() != null)
        {
            // Defaults to 0 when the extra is absent; setCurrentItem is given the value unchecked.
            pageIndex = getIntent().getIntExtra("EXTRA_PAGE_INDEX", 0);
        }
        // Set by hand because the pager reports only a change of page; when the start index is 0
        // onPageSelected may not run, while any other index triggers it and corrects all three
        // tabs.
        designTab.setSelected(true);
        contentViewPager.setCurrentItem(pageIndex);

        // 布局完成后处理链接、更新及邀请信息
        contentViewPager.post(new Runnable() {
            @Override
            public void run() {
                initAfterLayout();
            }
        });
        // 更新通知
        BaseApplication.getInstance().updateNotification();
        // 清空
        DesignEditManager.getInstance().purgeDeletedContents(null);

        // 设置第一次启动
        PreferenceUtils.putBoolean("PREF_NEED_SPLASH_GUIDE", false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        if(intent != null)
        {
            // An intent without EXTRA_PAGE_INDEX returns the pager to page 0. Links arriving here
            // are opened without the restore check, and the update and draft checks are not
            // repeated.
            int pageIndex = intent.getIntExtra("EXTRA_PAGE_INDEX", 0);
            if(null != contentViewPager)
            {
                contentViewPager.setCurrentItem(pageIndex);
            }
            // 处理深度链接
            handleDeepLink(intent);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageSelected(int position)
    {
        // Called for both swipes and tab taps, so this is the single place where currentPage and
        // the tab highlights are kept in step; exactly one of the three tabs is selected
        // afterwards.
        currentPage = position;

        designTab.setSelected(position == 0);
        toolboxTab.setSelected(1 == position);
        mineTab.setSelected(2 == position);
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    @Override
    protected int getStatusBarColor()
    {
        return -1;
    }

    @Override
    protected boolean useStatusBarColor()
    {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 上次导出作品状态
        long designId = DesignExporter.getInstance().getLastModifiedTime();
        if(designId > 0)
        {
            // 请求数据
            ApiManager.getInstance().getTemplateDetail(designId).subscribe(new ResponseSubscriber<BaseResponse<DesignTemplateContent>>()
            {
                @Override
                public void onResponse(BaseResponse<DesignTemplateContent> response)
                {
                    if(response == null)
                    {
                        return;
                    }

                    if(response.isSucceed() && response.getResult() != null)
                    {
                        // The share option is offered only when the template's type is 1.
                        boolean showShare = (1 == response.getResult().type);
                        // 显示预览
                        DesignEditManager.getInstance().showDesignPreviewDefault(getSupportFragmentManager(), response.getResult(), 0, 0, true, showShare, null);
                    }
                }

                @Override
                public void onCompleted()
                {
                    super.onCompleted();
                }

                @Override
                public void onError(Throwable e)
                {
                    super.onError(e);
                }
            });
            // 标记处理
            DesignExporter.getInstance().setLastModifiedTime(-1);
        }
    }

    @Override
    public void onEventResult(int requestCode, Intent data) {
        super.onEventResult(requestCode, data);
        // Request code 10 re-checks for an update, 0 refreshes invite status, and 21 or 6666
        // reload the VIP discount on the home tab.
        if(10 == requestCode) {
            // 检查app版本更新
            checkAppUpdate();
        } else if(requestCode == 0) {
            // 重新获取邀请信息
            fetchInviteStatus();
        } else if(21 == requestCode || 6666 == requestCode) {
            if(fragments != null && fragments.size() > 0) {
                // Safe to cast only because index 0 is filled with a HomeFragment in onCreate.
                HomeFragment homeFragment = (HomeFragment) fragments.get(0);
                if(homeFragment != null) {
                    homeFragment.loadVipDiscount();
                }
            }
        }
    }

    /**
     * 检测是否有未完成的编辑作品
     */
    private void checkUnfinishedEdits() {
        // Asks for this user's edits in state 1; the callback offers only the first one returned
        // and ignores the rest.
        DesignEditManager.getInstance().listEditContentsByState(UserCache.getInstance().getUserId(), 1, new ResultCallback<List<EditContent>>() {
            @Override
            public void onComplete(List<EditContent> result) {
                if (result != null && result.size() > 0) {
                    // 有草稿的话弹出弹框询问是否前往编辑
                    EditContent editContent = result.get(0);
                    final TipDialog tipDialog = new TipDialog(MainActivity.this);
                    tipDialog.setTextRes(R.string.need_edit_save_failed_content, R.string.cancel, R.string.continue_edit);
                    tipDialog.setOnButtonClickListener(new TipDialog.TipDialogListener() {
                        @Override
                        public void onGiveUp() {
                            // 取消保存
                            tipDialog.dismiss();
                            // 更新为未完成
                            editContent.updateState(2, true);
                        }

                        @Override
                        public void onSave() {
                            // 前往编辑
                            tipDialog.dismiss();
                            // 获取设计内容
                            DesignWorksContent content = editContent.toWorksContent();
                            // 标记为本地内容
                            content.setLocal(true);
                            // 打开编辑页读取数据
                            DesignEditManager.getInstance().openSplicedDesign(MainActivity.this, 0, content, false, null);
                        }
                    });
                    tipDialog.show();
                }
            }
        });
    }

    /**
     * 显示闪屏引导
     */
    private void showSplashScreen() {
        // Called 1000 ms after initAfterLayout through the Handler posted there, on each launch.
        VipPromotionManager.getInstance().showActivityPage(this);
    }
}
