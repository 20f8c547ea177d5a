/*
 * Runs the membership purchase screen as a two-page ViewPager, with page 0 for personal plans and
 * page 1 for enterprise plans, and keeps the header, price label and commit button in step with
 * whichever page is current. The child fragments report back through the listener methods with
 * their selected combo and discount data. showComboPrice stores a combo only when it comes from
 * the page now shown, and onCommitOrderClick later reads that combo together with remark and
 * launchSource to open PaymentMethodActivity. A single Timer drives the discount countdown and
 * posts each tick to the UI through mainHandler, while discountCountdownStarted stops both
 * fragments from starting it twice. currentTab is the state every update method branches on, so
 * onPageSelected must run before the button and header reflect a page.
 */
package com.dalnevel.poster.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.dalnevel.poster.R;
import com.dalnevel.poster.event.EventBus;
import com.dalnevel.poster.fragment.VipEnterpriseDetailFragment;
import com.dalnevel.poster.fragment.VipPersonalDetailFragment;
import com.dalnevel.poster.image.ImageOptions;
import com.dalnevel.poster.model.VipComboContent;
import com.dalnevel.poster.response.UserInfo;
import com.dalnevel.poster.ui.dialog.ContentDialog;
import com.dalnevel.poster.ui.popupWindow.OptionPopWindow;
import com.dalnevel.poster.user.UserCache;
import com.dalnevel.poster.util.AnalyticsUtil;
import com.dalnevel.poster.util.DateUtil;
import com.dalnevel.poster.util.ToastUtils;
import com.dalnevel.poster.util.UrlConfig;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 开通会员页面,需要传参,show开通个人会员页还是企业会员页
 */
public class VipActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, VipPersonalDetailFragment.OnVipPersonalDetailListener, VipEnterpriseDetailFragment.OnVipEnterpriseDetailListener {
    /**
     * Mirrors the ViewPager position written in onPageSelected. updateCommitButton, updateVipInfo,
     * the combo callbacks and the tab clicks all branch on it.
     */
    private int currentTab = 0;
    /**
     * Set to "unknown" in onCreate when the extra is missing or empty, then passed to payment,
     * reported on back, and compared in onDestroy.
     */
    private String launchSource;//启动该页面的来源

    @BindView(R.id.vip_avatar_img_view)
    ImageView mAvatarImgView;
    @BindView(R.id.vip_icon_img_view)
    ImageView mVipIconImgView;
    @BindView(R.id.vip_username_txt_view)
    TextView mUsernameTxtView;
    @BindView(R.id.vip_useful_date_txt_view)
    TextView mUsefulDateTxtView;
    @BindView(R.id.vip_discount_content_layout)
    LinearLayout mVipDiscountContentLayout;
    @BindView(R.id.vip_discount_countdown_txt_view)
    TextView mVipDiscountCountdownTxtView;
    @BindView(R.id.vip_discount_desc_txt_view)
    TextView mVipDiscountDescTxtView;
    @BindView(R.id.personal_vip_txt_view)
    TextView mPersonalVipTxtView;
    @BindView(R.id.enterprise_vip_txt_view)
    TextView mEnterpriseVipTxtView;


    @BindView(R.id.vip_detail_vp)
    ViewPager mVipDetailVp;//会员权益ViewPager

    @BindView(R.id.vip_personal_underline_view)
    View mPersonalUnderlineView;
    @BindView(R.id.vip_enterprise_underline_view)
    View mEnterpriseUnderlineView;

    @BindView(R.id.vip_price_txt_view)
    TextView mVipPriceTxtView;
    @BindView(R.id.commit_order_txt_view)
    TextView mCommitOrderTxtView;

    /**
     * Filled from the InfoEditActivity result for request 7001, sent with the next order, then
     * reset to "" so it goes with one order at most.
     */
    private String remark;
    private VipPersonalDetailFragment personalFragment;
    private VipEnterpriseDetailFragment enterpriseFragment;
    /**
     * Only showComboPrice writes this, and a null combo never clears it, so it keeps the last
     * non-null value across page switches.
     */
    private VipComboContent selectedCombo;//当前选中的套餐

    //使用标志变量，避免重复请求开启定时器任务
    private Boolean discountCountdownStarted = false;

    /**
     * Created lazily with the no-argument constructor, so it posts to the looper of the thread
     * that first starts the countdown.
     */
    private Handler mainHandler=null;
    /**
     * At most one timer lives at a time; every start, expiry and onDestroy cancels the old one and
     * nulls the field.
     */
    private Timer countdownTimer = null;

    @Override
    protected boolean isStatusBarTintEnabled() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return Color.parseColor("#3B3B3B");
    }

    private void setupViewPager(){
        // With only two pages, a limit of 2 keeps both fragments alive, so either page can be
        // asked for its combo at any time.
        mVipDetailVp.setOffscreenPageLimit(2);//最大加载个数为2，两个Fragment，缓存页面中的控件，加速切换
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page; the other fragment
        // stays created but not resumed.
        mVipDetailVp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Each fragment is kept in a field the first time it is built so the activity can
                // later call getSelectedCombo and loadComboList on it; the listener is attached
                // only here.
                if (position==0){
                    if (personalFragment==null){
                        personalFragment = new VipPersonalDetailFragment();
                        personalFragment.setOnVipPersonalDetailListener(VipActivity.this);
                    }
                    return personalFragment;
                }else {
                    if (enterpriseFragment==null){
                        enterpriseFragment = new VipEnterpriseDetailFragment();
                        enterpriseFragment.setOnVipEnterpriseDetailListener(VipActivity.this);
                    }
                    return enterpriseFragment;
                }
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        // The listener does not fire for the initial page 0, which is why onCreate calls
        // onPageSelected itself.
        mVipDetailVp.addOnPageChangeListener(this);
    }

    /**
     * 启动VipActivity
     *
     * @param context
     * @param pageIndex    页面索引，0表示启动个人会员页，1表示启动企业会员页
     * @param launchSource 启动该页面的来源
     */
    public static void startWithPageIndex(Context context, int pageIndex, String launchSource) {
        // These extra keys must match the ones read back in onCreate; a missing index falls back
        // to 0.
        Intent intent = new Intent(context, VipActivity.class);
        intent.putExtra("EXTRA_PAGE_INDEX", pageIndex);
        intent.putExtra("EXTRA_LAUNCH_SOURCE", launchSource);
        context.startActivity(intent);
    }

    /**
     * 启动VipActivity
     *
     * @param context      上下文
     * @param launchSource 启动该页面的来源
     */
    public static void start(Context context, String launchSource) {
        startWithPageIndex(context, 0, launchSource);
    }

    /**
     * 显示套餐信息
     */
    private void showComboPrice(VipComboContent content) {
        // A null combo leaves the current price and selection untouched.
        if (content == null) return;
        this.selectedCombo = content;
        // This label overrides the one set by updateCommitButton; onPageSelected calls that method
        // first, so the free-combo text wins for a price of "0".
        if (TextUtils.equals("0", content.price)){
            mCommitOrderTxtView.setText("立即邀请");
        }
        // The discounted price is shown only when discountPrice and discount are both non-empty
        // and the end time is still ahead; for example, an end time one millisecond in the past
        // shows the regular price in black.
        if (TextUtils.isEmpty(content.discountPrice) || TextUtils.isEmpty(content.discount) ||
                content.discountEndTime <= System.currentTimeMillis()) {
            mVipPriceTxtView.setText("¥" + content.price);
            mVipPriceTxtView.setTextColor(Color.parseColor("#000000"));
        } else {
            mVipPriceTxtView.setText("¥" + content.discountPrice);
            mVipPriceTxtView.setTextColor(Color.parseColor("#F1413D"));
        }
    }

    /**
     * 开始限时折扣的倒计时
     *
     * @param discount       折扣率，如果为空，不显示折扣描述
     * @param countDownText  倒计时文本描述
     * @param discountEndTime 折扣地结束时间，如果该时间小于当前时间，说明折扣活动过期
     */
    private void startDiscountCountdown(String discount, String countDownText, long discountEndTime) {

        // The layout is made visible even for an end time that has already passed; in that case
        // the first tick hides it again.
        if (mVipDiscountContentLayout != null) {
            mVipDiscountContentLayout.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(discount)){
            if (mVipDiscountDescTxtView!=null){
                // The rate is scaled by 10 and truncated, so "0.8" gives 8 and "0.85" also gives
                // 8. A non-numeric string makes Float.parseFloat throw NumberFormatException.
                mVipDiscountDescTxtView.setText(String.format(getString(R.string.vip_discount_desc),(int)(Float.parseFloat(discount)*10)));
            }
        }

        //销毁之前的定时器任务
        if (countdownTimer != null) {
            // Cancelling first means a restart never leaves two timers posting ticks at the same
            // time.
            countdownTimer.cancel();
            countdownTimer = null;
        }

        if (mainHandler==null){
            mainHandler=new Handler();
        }

        // The first tick runs at once and later ticks run every 1000 ms on the Timer's own thread,
        // so all view work is posted to mainHandler.
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Computed on the timer thread, where integer division drops the leftover
                // milliseconds; 3725999 ms left gives 3725 seconds.
                long offSecond = (discountEndTime - System.currentTimeMillis()) / 1000;
                if (mainHandler!=null)mainHandler.post(() -> {
                    // When the countdown reaches zero it stops the timer, hides the banner and
                    // clears the started flag so the reloaded combo lists can request a fresh
                    // countdown. The finishing check skips the reload on a closing screen.
                    if (offSecond <= 0) {
                        if (countdownTimer != null) {
                            countdownTimer.cancel();
                            countdownTimer = null;
                        }
                        if (mVipDiscountContentLayout != null) {
                            mVipDiscountContentLayout.setVisibility(View.GONE);
                        }
                        discountCountdownStarted = false;
                        //折扣过期后，重新请求套餐列表
                        if (isFinishing()) return;
                        if (personalFragment != null) {
                            personalFragment.loadComboList();
                        }
                        if (enterpriseFragment != null) {
                            enterpriseFragment.loadComboList();
                        }
                    } else {
                        // Example: 3725 seconds gives hour 1, minute 62 % 60 = 2 and second 5,
                        // shown as "01：02：05". Hours never wrap at 24, so 100000 seconds shows
                        // hour 27.
                        long hour = offSecond / 3600;
                        long minute = offSecond / 60 % 60;
                        long second = offSecond % 60;
                        if (mVipDiscountCountdownTxtView != null) {
                            mVipDiscountCountdownTxtView.setText(String.format("%s：%s：%s", (hour < 10 ? "0" + hour : "" + hour), (minute < 10 ? "0" + minute : "" + minute), (second < 10 ? "0" + second : "" + second)));
                        }
                    }
                });
            }
        }, 0L, 1000L);
    }

    /**
     * 更新提交订单按钮的UI显示
     */
    private void updateCommitButton() {
        // The renew label is the default; the branches below replace it only for forever members
        // or for users with no expiry recorded.
        if (mCommitOrderTxtView == null) return;
        mCommitOrderTxtView.setText("立即续费");
        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        //个人会员页为0，企业会员页为1
        if (0 == currentTab) {
            mCommitOrderTxtView.setBackgroundResource(R.drawable.background_personal_vip);
            if (UserCache.getInstance().isPersonalForeverVip()) {//终身会员
                mCommitOrderTxtView.setText("已开通终生会员");
            } else if (userInfo != null && userInfo.getVipExpireTime() == null) {//没有过期时间，说明从来没有开过个人会员
                mCommitOrderTxtView.setText("立即开通");
            }
        } else if (1 == currentTab) {
            mCommitOrderTxtView.setBackgroundResource(R.drawable.background_enterprise_vip);
            // Only team and company expiry are checked here, while updateVipInfo also counts the
            // professional expiry.
            if (userInfo != null && userInfo.getTeamVipExpireTime() == null && userInfo.getCompanyVipExpireTime() == null) {
                mCommitOrderTxtView.setText("立即开通");
            }
        }
    }

    /**
     * 更新会员信息
     */
    private void updateVipInfo() {
        // A logged-out user or a missing cache entry leaves the header exactly as it was.
        if (!UserCache.getInstance().isUserLogin()) return;
        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        if (userInfo == null) return;

        String avatar = userInfo.getUserImg();
        if (!TextUtils.isEmpty(avatar)) {//头像
            Glide.with(this).load(avatar).apply(ImageOptions.avatarOptions()).into(mAvatarImgView);
        }

        String username = userInfo.getUserName();
        if (!TextUtils.isEmpty(username)) {//用户名
            mUsernameTxtView.setText(username);
        }

        //会员icon,如果是会员，显示黄色皇冠，如果不是会员，显著灰色皇冠
        mVipIconImgView.setImageResource(UserCache.getInstance().isVip() ? R.drawable.icon_vip_golden : R.drawable.icon_vip_gray);

        if (0 == currentTab) {//个人会员
            if (UserCache.getInstance().isPersonalVip()) {
                if (UserCache.getInstance().isPersonalForeverVip()){
                    mUsefulDateTxtView.setText("个人终身会员");
                }else if (userInfo.getVipExpireTime() != null) {
                    // The stored expiry goes straight into new Date, so it is read as epoch
                    // milliseconds.
                    String expireDate = DateUtil.format(new Date(userInfo.getVipExpireTime()), "yyyy-MM-dd");
                    mUsefulDateTxtView.setText(String.format("个人会员 %s 到期", expireDate));
                }
            } else {//没有开通过个人会员，或者个人会员已经过期
                mUsefulDateTxtView.setText(userInfo.getVipExpireTime() == null ? "尚未开通个人会员" : "个人会员已过期");
            }
        } else if (1 == currentTab) {//企业会员
            // When several enterprise expiries exist, the first non-null one wins in this order:
            // company, team, professional.
            if (UserCache.getInstance().isEnterpriseVip()) {
                if (userInfo.getCompanyVipExpireTime() != null) {
                    String expireDate = DateUtil.format(new Date(userInfo.getCompanyVipExpireTime()), "yyyy-MM-dd");
                    mUsefulDateTxtView.setText(String.format("企业会员 %s 到期", expireDate));
                } else if (userInfo.getTeamVipExpireTime() != null) {
                    String expireDate = DateUtil.format(new Date(userInfo.getTeamVipExpireTime()), "yyyy-MM-dd");
                    mUsefulDateTxtView.setText(String.format("团队会员 %s 到期", expireDate));
                } else if (userInfo.getProfessionalVipExpireTime() != null) {
                    String expireDate = DateUtil.format(new Date(userInfo.getProfessionalVipExpireTime()), "yyyy-MM-dd");
                    mUsefulDateTxtView.setText(String.format("专业会员 %s 到期", expireDate));
                }
            } else {//企业会员从来没有开过，或者过期了
                // "Not opened" needs all three expiries to be null; any single one means the
                // membership has expired.
                String text = userInfo.getTeamVipExpireTime() == null && userInfo.getCompanyVipExpireTime() == null && userInfo.getProfessionalVipExpireTime() == null
                        ? "尚未开通企业会员" : "企业会员已过期";
                mUsefulDateTxtView.setText(text);
            }
        }
    }

    @Override
    public void handleEvent(int eventType, Intent intent) {
        if (1 == eventType) {//更新用户信息
            updateVipInfo();
        } else if (14 == eventType) {//销毁当前页面
            finish();
        }
    }

    /**
     * @param discount       折扣率
     * @param countDownText  倒计时文本描述
     * @param discountEndTime 折扣地结束时间
     */
    @Override
    public void onDiscountCountdownRequested(String discount, String countDownText, long discountEndTime) {
        // Only the first request starts the countdown, and later values are ignored until expiry
        // resets the flag. The second callback below behaves the same way.
        if (!discountCountdownStarted){
            startDiscountCountdown(discount, countDownText, discountEndTime);
            discountCountdownStarted=true;
        }
    }

    /**
     * @param discount       折扣率，如果为空，说明暂时没有折扣活动
     * @param countDownText  倒计时文本描述
     * @param discountEndTime 折扣地结束时间，如果该时间小于当前时间，说明折扣活动过期
     */
    @Override
    public void onDiscountCountdownRequested2(String discount, String countDownText, long discountEndTime) {
        if (!discountCountdownStarted){
            startDiscountCountdown(discount, countDownText, discountEndTime);
            discountCountdownStarted=true;
        }
    }

    /**
     * 企业会员套餐变化时，在企业会员页更新价格显示
     */

    @Override
    public void onEnterpriseComboLoaded(VipComboContent selectedCombo) {
        // A combo that arrives while the other page is shown is not lost; onPageSelected fetches
        // it through getSelectedCombo when the page becomes current.
        if (1 == currentTab) {
            showComboPrice(selectedCombo);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 7001 is the request code that onMoreClick passes to InfoEditActivity, which returns the
        // text under "EXTRA_CONTENT".
        if (7001==requestCode && Activity.RESULT_OK==resultCode){
            remark = data.getStringExtra("EXTRA_CONTENT");//设置备注
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // currentTab must be updated before the update calls below, since they read it.
        this.currentTab = position;
        if (mPersonalVipTxtView != null) {
            mPersonalVipTxtView.setSelected(0 == position);
        }
        if (mEnterpriseVipTxtView != null) {
            mEnterpriseVipTxtView.setSelected(1 == position);
        }

        if (mPersonalUnderlineView != null) {
            mPersonalUnderlineView.setVisibility(0 == position ? View.VISIBLE : View.GONE);
        }
        if (mEnterpriseUnderlineView != null) {
            mEnterpriseUnderlineView.setVisibility(1 == position ? View.VISIBLE : View.GONE);
        }

        // The button is refreshed before the price so that showComboPrice can replace the label
        // for a free combo.
        updateCommitButton();//更新底部按钮UI
        updateVipInfo();//更新会员信息

        //显示选中的套餐价格
        if (0 == position) {
            if (personalFragment != null) {
                // A fragment that has no selection yet yields null, which showComboPrice ignores.
                showComboPrice(personalFragment.getSelectedCombo());
            }
        }

        if (1 == position) {
            if (enterpriseFragment != null) {
                showComboPrice(enterpriseFragment.getSelectedCombo());
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);

        // Views must be bound before setupViewPager touches mVipDetailVp.
        ButterKnife.bind(this);
        setupViewPager();
        remark = "";

        int pageIndex = 0;
        Intent intent = getIntent();
        if (intent != null) {
            pageIndex = getIntent().getIntExtra("EXTRA_PAGE_INDEX", 0);
            launchSource = getIntent().getStringExtra("EXTRA_LAUNCH_SOURCE");
        }

        if (TextUtils.isEmpty(launchSource)) {
            launchSource = "unknown";
        }

        // Setting item 0 on a pager already at 0 would not fire the listener, so page 0 is
        // selected by hand. Any other index goes through setCurrentItem, which fires
        // onPageSelected.
        if (0 == pageIndex) {//表示打开个人会员页面
            onPageSelected(pageIndex);
        } else {
            if (mVipDetailVp != null) {
                mVipDetailVp.setCurrentItem(pageIndex);
            }
        }

        // The header was already drawn from cached data in onPageSelected; an event of type 1
        // later makes handleEvent redraw it.
        UserCache.getInstance().updateUserInfo();//更新用户信息
    }

    /**
     * 下拉菜单
     */
    @OnClick(R.id.more_img_view)
    public void onMoreClick() {
        OptionPopWindow.Builder builder = new OptionPopWindow.Builder(this);
        builder.addOption(getString(R.string.str_vip_custom));
        builder.setCancelable(true);
        // The menu has a single option, so the key and position are not checked.
        builder.setOnOptionSelectListener(new OptionPopWindow.OnOptionSelectListener() {
            @Override
            public void onOptionSelected(OptionPopWindow optionPopWindow, String key, int position, Object typeface) {
                optionPopWindow.dismiss();
                String desc = getString(R.string.prompt_enterprise_num);
                int inputType = 6;
                // This local remark is only the prompt handed to InfoEditActivity; the field of
                // the same name is set when the result comes back.
                String remark = String.format(VipActivity.this.getString(R.string.prompt_remark), desc, inputType, VipActivity.this.getString(R.string.str_help_center));
                InfoEditActivity.start(VipActivity.this, 7001, 3, desc, "",remark,inputType);
            }

            @Override
            public void onCancel() {

            }
        });
        OptionPopWindow optionPopWindow = builder.build();
        optionPopWindow.show(contentView);
    }

    /**
     * 切换为个人会员
     */
    @OnClick(R.id.personal_vip_layout)
    public void onPersonalVipClick() {
        // Tapping the tab that is already shown does nothing.
        if (0 == currentTab) return;
        if (mVipDetailVp != null) {
            mVipDetailVp.setCurrentItem(0);
        }
    }

    /**
     * 个人会员套餐变化时，在个人会员页更新价格显示
     */
    @Override
    public void onPersonalComboLoaded(VipComboContent selectedCombo) {
        if (0 == currentTab) {
            showComboPrice(selectedCombo);
        }
    }

    /**
     * 切换为企业会员
     */
    @OnClick(R.id.enterprise_vip_layout)
    public void onEnterpriseVipClick() {
        if (1 == currentTab) return;
        if (mVipDetailVp != null) {
            mVipDetailVp.setCurrentItem(1);
        }
    }

    /**
     * 提交订单
     */
    @OnClick(R.id.commit_order_txt_view)
    public void onCommitOrderClick() {
        //先判断是否有选中的套餐
        if (selectedCombo == null) {
            ToastUtils.show("请先选择一个套餐");
            return;
        }
        //如果选中套餐的价格是0，则跳转至活动页面
        if (TextUtils.equals("0",selectedCombo.price)){
            WebViewActivity.startWebView(this,"VIP特权免费领",UrlConfig.getFreeVipUrl());
            return;
        }

        if ((currentTab == 0) && (UserCache.getInstance().isPersonalForeverVip())) {
            ToastUtils.show("您已经是永久个人会员");
            return;
        }

        String price = selectedCombo.price;
        String payPrice = price;
        // Any non-empty discountPrice is charged here, without the end-time check that
        // showComboPrice applies to the displayed price.
        if (!TextUtils.isEmpty(selectedCombo.discountPrice)) {
            payPrice = selectedCombo.discountPrice;
        }
        PaymentMethodActivity.start(this, selectedCombo.name, payPrice, selectedCombo.id, 1, remark,launchSource);
        // Cleared as soon as payment starts so a later order does not reuse the same remark.
        remark="";
    }


    @OnClick(R.id.back_img_view)
    public void onBackClick() {
        // Reports the launch source before closing; the system back key does not pass through this
        // method.
        AnalyticsUtil.reportVipSource(launchSource, "0");
        finish();
    }

    @OnClick(R.id.contact_us_txt_view)
    public void onContactUsClick() {
        String str = "如支付遇到问题，请联系客服\n微信:support01【复制】";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // The copy action puts only the account handle on the clipboard, not the whole
                // message.
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                String target = "support01";
                ClipData mClipData = ClipData.newPlainText("Label", target);
                cm.setPrimaryClip(mClipData);
                ToastUtils.show("复制成功");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint paint) {
                // Drops the default link underline; linkColor is set to the same blue as the
                // ForegroundColorSpan below.
                paint.setUnderlineText(false);
                paint.linkColor = Color.parseColor("#FF0B7FFC");
            }
        };
        // The last 4 characters are the bracketed copy label "【复制】", so only that label is
        // clickable and coloured.
        spannableStringBuilder.setSpan(clickableSpan, spannableStringBuilder.length() - 4, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0B7FFC")), spannableStringBuilder.length() - 4, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ContentDialog dialog = new ContentDialog(this);
        dialog.setTitleText(getString(R.string.prompt_cancel_pay));
        dialog.setContentText(spannableStringBuilder);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer here keeps its thread from posting ticks to a destroyed screen.
        if (countdownTimer!=null){
            countdownTimer.cancel();
            countdownTimer=null;
        }
        //倒计时未开启时，发送事件通知刷新套餐列表
        if (!discountCountdownStarted &&
                !(TextUtils.equals(launchSource,"vippage_unlock_pop"))){//如果是在解锁弹框也里边打开了会员详情页，不要更新套餐
            EventBus.getInstance().sendEvent(new Intent(), 19);
        }
    }
}
