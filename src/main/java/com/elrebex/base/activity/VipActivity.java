/*
 * Runs the membership purchase screen, with a personal tab and an enterprise tab in a ViewPager.
 * Each tab's fragment reports its chosen combo back through a listener, and the activity keeps
 * that choice in selectedCombo together with currentPage, buyerNumber and the server-quoted price
 * and discountPrice. onPageSelected is the central refresh: it restyles the tabs, the header and
 * the bottom bar for the visible tab. submitOrder either opens the payment screen or stores the
 * order as pending and sends the user to log in. A Timer posts a limited-time discount countdown
 * to the main thread through a Handler.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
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

import com.elrebex.base.R;
import com.elrebex.base.fragment.VipEnterpriseDetailFragment;
import com.elrebex.base.fragment.VipPersonalDetailFragment;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.base.util.DateUtils;
import com.elrebex.base.util.StatisticsUtils;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.ToastUtils;
import com.bumptech.glide.Glide;

import app.BaseApplication;

import app.network.ApiManager;
import app.network.ResponseSubscriber;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import app.image.GlideOptions;

import app.editor.BroadcastEventDispatcher;
import app.editor.PendingToolStore;
import app.editor.VipPromotionManager;

import app.dialog.SingleButtonDialog;

import app.popup.OptionPopup;

/**
 * Implements the pager listener and both fragment listener interfaces itself, so the two fragments
 * and the pager all call back into this one instance, and every callback touches the same shared
 * fields.
 */
public class VipActivity extends BaseFragmentActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener, VipPersonalDetailFragment.OnVipPersonalDetailListener, VipEnterpriseDetailFragment.OnDetailListener {

    private ImageView avatarImage;
    private TextView usernameText;
    private ImageView vipIconImage;
    private TextView usefulDateText;
    private TextView personalVipText;
    private View personalUnderline;
    private TextView enterpriseVipText;
    private View enterpriseUnderline;
    private ViewPager viewPager;

    private LinearLayout discountLayout;
    private TextView discountDescText;
    private TextView countdownText;

    private LinearLayout buyerNumberLayout;
    private LinearLayout openVipLayout;
    private LinearLayout totalPersonLayout;
    private TextView personNumberText;
    private TextView vipPriceText;
    private TextView buyerNumberText;
    private TextView commitOrderText;

    /**
     * Index of the visible tab: 0 is personal and 1 is enterprise. Combo callbacks and the header
     * text are filtered by it.
     */
    private int currentPage = 0;
    /**
     * Seat count for the combo sold per buyer. The decrease and increase handlers keep it between
     * 2 and 10, and onCreate resets it to 2.
     */
    private int buyerNumber = 2;

    /**
     * Code entered through the coupon dialog (request 7001). It is sent with price queries and
     * orders, and it is cleared after a payment screen is opened.
     */
    private String couponCode;
    /**
     * Where the page was opened from. It is reported on exit, passed to payment and checked in
     * onDestroy, and it becomes "unknown" when the intent has none.
     */
    private String launchSource;
    private String extraData;

    private VipPersonalDetailFragment personalFragment;
    private VipEnterpriseDetailFragment enterpriseFragment;

    /**
     * Total price returned by the server for the per-buyer combo. It is filled only by
     * confirmBuyerNumber.
     */
    private String price;
    /**
     * Discounted total for the per-buyer combo. When it is empty, the undiscounted price is shown
     * and charged.
     */
    private String discountPrice;

    /**
     * The combo the bottom bar and the order refer to. Only applyCombo sets it, and it is null
     * until a fragment reports a choice.
     */
    private VipComboContent selectedCombo;

    /**
     * Created lazily on the main thread in startDiscountCountdown, so the timer thread can post UI
     * updates through it.
     */
    private Handler handler = null;
    /**
     * At most one countdown runs at a time. It is cancelled before a new one starts, when it
     * reaches zero, and in onDestroy.
     */
    private Timer countdownTimer = null;

    /**
     * Builds the two-page adapter. Fragments are created on demand and cached in fields so
     * onPageSelected and the countdown can reach them. An offscreen limit of 2 keeps both pages
     * alive, and code elsewhere null-checks the fields because getItem may not have run yet.
     */
    private void initViewPager() {
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                BaseFragment fragment = null;
                if (position == 0) {
                    if (personalFragment == null) {
                        personalFragment = new VipPersonalDetailFragment();
                        personalFragment.setOnVipPersonalDetailListener(VipActivity.this);
                    }
                    fragment = personalFragment;
                } else {
                    if (enterpriseFragment == null) {
                        enterpriseFragment = new VipEnterpriseDetailFragment();
                        enterpriseFragment.setOnVipEnterpriseDetailListener(VipActivity.this);
                    }
                    fragment = enterpriseFragment;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        // Registering this activity means setCurrentItem on a different page triggers
        // onPageSelected, which onCreate and the tab buttons rely on.
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected int getStatusBarColor() {
        return Color.parseColor("#3B3B3B");
    }

    @Override
    protected boolean useStatusBarColor() {
        return true;
    }

    /**
     * Handles results from the code-entry screens started by showCouponDialog. A 7001 result
     * stores the coupon code for later price queries and orders. A 7002 result sends the
     * activation code to the server and refreshes the cached user on success, or shows the server
     * message on failure.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (7001 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                couponCode = data.getStringExtra("EXTRA_CONTENT");
            }
        } else if (7002 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                String code = data.getStringExtra("EXTRA_CONTENT");

                // 请求校验
                ApiManager.getInstance().getHandleResult(code)
                        .subscribe(new ResponseSubscriber<BaseResponse>() {
                            @Override
                            public void onResponse(BaseResponse response) {
                                if (response.isSucceed()) {
                                    UserCache.getInstance().updateUserInfo();
                                } else {
                                    ToastUtils.showToastWithAppContext(response.getMsg());
                                }
                            }
                        });
            }
        }
    }

    /**
     * Routes every registered click by view id to the matching handler. The avatar, name and VIP
     * icon all lead to login when the user is not signed in.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_avatar == id || R.id.txt_username == id || R.id.imgv_vip_icon == id) {
            loginIfNeeded();
        } else if (R.id.imgv_back == id) {
            exitPage();
        } else if (R.id.imgv_contact_us == id) {
            showContactDialog();
        } else if (R.id.imgv_more == id) {
            showCouponDialog();
        } else if (R.id.clayout_personal_vip == id) {
            switchToPersonal();
        } else if (R.id.clayout_enterprise_vip == id) {
            switchToEnterprise();
        } else if (R.id.imgv_reduce_buyer_number == id) {
            decreaseBuyerNumber();
        } else if (R.id.imgv_add_buyer_number == id) {
            increaseBuyerNumber();
        } else if (R.id.txt_confirm_buyer_number == id) {
            confirmBuyerNumber();
        } else if (R.id.llayout_total_person == id) {
            showTotalPerson();
        } else if (R.id.txt_commit_order == id) {
            submitOrder();
        }
    }

    /**
     * Binds all views and listeners before initViewPager and onPageSelected run, because both
     * write to those views.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);

        avatarImage = (ImageView) findViewById(R.id.imgv_avatar);
        usernameText = (TextView) findViewById(R.id.txt_username);
        vipIconImage = (ImageView) findViewById(R.id.imgv_vip_icon);
        usefulDateText = (TextView) findViewById(R.id.txt_useful_date);

        personalVipText = (TextView) findViewById(R.id.txt_personal_vip);
        personalUnderline = findViewById(R.id.view_personal_underline);
        enterpriseVipText = (TextView) findViewById(R.id.txt_enterprise_vip);
        enterpriseUnderline = findViewById(R.id.view_enterprise_underline);
        viewPager = (ViewPager) findViewById(R.id.vp_vip_detail);

        discountLayout = (LinearLayout) findViewById(R.id.llayout_vip_discount_content);
        discountDescText = (TextView) findViewById(R.id.txt_vip_discount_desc);
        countdownText = (TextView) findViewById(R.id.txt_vip_discount_countdown);

        buyerNumberLayout = (LinearLayout) findViewById(R.id.llayout_buyer_number);
        openVipLayout = (LinearLayout) findViewById(R.id.llayout_open_vip);
        totalPersonLayout = (LinearLayout) findViewById(R.id.llayout_total_person);
        personNumberText = (TextView) findViewById(R.id.txt_person_number);
        vipPriceText = (TextView) findViewById(R.id.txt_vip_price);
        buyerNumberText = (TextView) findViewById(R.id.txt_buyer_number);
        commitOrderText = (TextView) findViewById(R.id.txt_commit_order);

        avatarImage.setOnClickListener(this);
        usernameText.setOnClickListener(this);
        vipIconImage.setOnClickListener(this);
        totalPersonLayout.setOnClickListener(this);
        commitOrderText.setOnClickListener(this);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.imgv_contact_us).setOnClickListener(this);
        findViewById(R.id.imgv_more).setOnClickListener(this);
        findViewById(R.id.clayout_personal_vip).setOnClickListener(this);
        findViewById(R.id.clayout_enterprise_vip).setOnClickListener(this);
        findViewById(R.id.imgv_reduce_buyer_number).setOnClickListener(this);
        findViewById(R.id.imgv_add_buyer_number).setOnClickListener(this);
        findViewById(R.id.txt_confirm_buyer_number).setOnClickListener(this);

        initViewPager();

        couponCode = "";
        int pageIndex = 0;
        Intent intent = getIntent();
        if (intent != null) {
            // The page index defaults to 0. The launch source and extra data are forwarded later
            // to statistics and payment.
            pageIndex = getIntent().getIntExtra("EXTRA_PAGE_INDEX", 0);
            launchSource = getIntent().getStringExtra("EXTRA_LAUNCH_SOURCE");
            extraData = getIntent().getStringExtra("EXTRA_DATAS");
        }
        if (TextUtils.isEmpty(launchSource)) {
            launchSource = "unknown";
        }

        // Page 0 is already current, so setCurrentItem(0) would not fire onPageSelected. It is
        // called directly so the tabs, header and bottom bar are initialised.
        if (pageIndex == 0) {
            onPageSelected(pageIndex);
        } else {
            if (viewPager != null) {
                viewPager.setCurrentItem(pageIndex);
            }
        }
        buyerNumber = 2;
        buyerNumberText.setText(String.valueOf(buyerNumber));
        // Underlines the seat-count text that opens the count editor when tapped.
        personNumberText.getPaint().setFlags(personNumberText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // 刷新用户信息
        UserCache.getInstance().updateUserInfo();
        // A discount status of 1 starts the countdown. If no end time is stored, the -1 default
        // gives a negative remaining time, and the first tick hides the banner at once.
        if (VipPromotionManager.getInstance().getDiscountStatus() == 1) {
            String discountValue = VipPromotionManager.getInstance().getDiscountValue();
            long expireTime = PreferenceUtils.getLong("PREF_VIP_DISCOUNT_END_TIMESTAMP", -1L);
            //倒计时
            startDiscountCountdown(discountValue, expireTime);
        }
    }

    /**
     * Stops the countdown so no further ticks post to a destroyed activity. For non-VIP users it
     * sends event 19 when a discount should be shown, unless the page came from one of the two
     * named sources. Otherwise it sends event 20.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (!UserCache.getInstance().isVip()) {
            if (VipPromotionManager.getInstance().shouldShowDiscount()) {
                if (!TextUtils.equals(launchSource, "vippage_main_page_check")
                        && !TextUtils.equals(launchSource, "vippage_unlock_pop")) {
                    BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 19);
                }
            } else {
                BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 20);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps the tab highlight and underline in step with the page. It then refreshes the button
     * and header, and applies the visible tab's current combo so the price bar never shows the
     * other tab's choice. When that tab has no combo yet, the selection and price are cleared.
     */
    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        if (personalVipText != null) {
            personalVipText.setSelected(position == 0);
        }
        if (enterpriseVipText != null) {
            enterpriseVipText.setSelected(1 == position);
        }
        if (personalUnderline != null) {
            personalUnderline.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        }
        if (enterpriseUnderline != null) {
            enterpriseUnderline.setVisibility(1 == position ? View.VISIBLE : View.GONE);
        }
        refreshRenewButton();
        refreshUserInfo();
        selectedCombo = null;
        openVipLayout.setVisibility(View.VISIBLE);
        buyerNumberLayout.setVisibility(View.GONE);
        totalPersonLayout.setVisibility(View.GONE);
        vipPriceText.setText("");
        if (position == 0) {
            if (personalFragment != null) {
                applyCombo(personalFragment.getSelectedCombo());
            }
        }
        if (1 == position && enterpriseFragment != null) {
            applyCombo(enterpriseFragment.getCombo());
        }
    }

    /**
     * Fragment request callback: 6666 refreshes the header, and 14 closes the page.
     */
    @Override
    public void onEventResult(int requestCode, Intent data) {
        if (6666 == requestCode) {
            refreshUserInfo();
        } else if (14 == requestCode) {
            finish();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Shows the discount banner and starts a once-per-second countdown to expireTime, which is in
     * epoch milliseconds. For example, a discountValue of "0.8" is shown as 8 after multiplying by
     * 10 and truncating. When the feature flag is on, the raw format resource is shown instead.
     */
    private void startDiscountCountdown(String discountValue, long expireTime) {
        if (discountLayout != null) {
            discountLayout.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(discountValue) && discountDescText != null) {
            if (!BaseApplication.getInstance().isFeatureEnabled()) {
                float value = Float.parseFloat(discountValue);
                int showVaule = (int) (value * 10);
                discountDescText.setText(String.format(getString(R.string.vip_time_limit_discount_format), showVaule));
            } else {
                discountDescText.setText(R.string.vip_time_limit_discount_format);
            }
        }

        // Cancels any earlier timer so repeated calls never leave two tasks updating the same
        // text.
        if (null != countdownTimer) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        if (handler == null) {
            handler = new Handler();
        }

        countdownTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer thread, so only the remaining whole seconds are computed
                // here. Integer division truncates, so 999 ms left gives 0 and ends the countdown.
                // The view update is posted to the handler.
                long now = System.currentTimeMillis();
                long second = (expireTime - now) / 1000;

                if (handler != null) {
                    handler.post(() -> updateCountdown(second));
                }
            }

            private void updateCountdown(long second) {
                // At zero the banner hides and both fragments reload their combos, so the prices
                // lose the discount. The reload is skipped when the activity is finishing.
                if (second <= 0) {//倒计时结束
                    if (null != countdownTimer) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }

                    if (discountLayout != null) {
                        discountLayout.setVisibility(View.GONE);
                    }
                    if (isFinishing()) {
                        return;
                    }
                    if (personalFragment != null) {
                        personalFragment.loadComboList();
                    }
                    if (enterpriseFragment != null) {
                        enterpriseFragment.loadCombos();
                    }
                } else {
                    // Splits the remaining seconds and zero-pads each part. For example, 3725 s
                    // gives 1 h, 2 min and 5 s, shown as "01：02：05". Hours are not wrapped at 24,
                    // so 90000 s shows "25：00：00".
                    long hour = second / 3600;
                    long minute = (second % 3600) / 60;
                    long seconds = second % 60;
                    if (countdownText != null) {
                        countdownText.setText(
                                String.format("%s：%s：%s"
                                        , String.valueOf(hour < 10 ? "0" + hour : "" + hour)
                                        , String.valueOf(minute < 10 ? "0" + minute : "" + minute)
                                        , String.valueOf(seconds < 10 ? "0" + seconds : "" + seconds)));
                    }
                }
            }
        };
        // A delay of 0 makes the first tick run immediately, so the banner never shows stale text
        // for a second.
        countdownTimer.schedule(task, 0, 1000);
    }

    /**
     * The default label is "renew". On the personal tab, a lifetime member sees "already opened",
     * and a user with no personal expiry time on record sees "open now". On the enterprise tab,
     * "open now" appears only when neither a team nor a company expiry time exists. Each tab also
     * sets its own button background.
     */
    private void refreshRenewButton() {
        if (null == commitOrderText) {
            return;
        }

        commitOrderText.setText(R.string.renew_immediately);
        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        if (0 == currentPage) {
            commitOrderText.setBackgroundResource(R.drawable.bg_rounded_corner_29dp_2);
            if (UserCache.getInstance().isPersonalForeverVip()) {
                commitOrderText.setText(R.string.life_member_has_opened);
            } else {
                if (userInfo != null && userInfo.getVipExpireTime() == null) {
                    commitOrderText.setText(R.string.open_immediately);
                }
            }
        } else if (1 == currentPage) {
            commitOrderText.setBackgroundResource(R.drawable.bg_rounded_corner_29dp);
            if (userInfo != null && userInfo.getTeamVipExpireTime() == null && userInfo.getCompanyVipExpireTime() == null) {
                commitOrderText.setText(R.string.open_immediately);
            }
        }
    }

    /**
     * Fills the avatar, name, expiry line and VIP icon for the visible tab. It returns early when
     * logged out or when no user info is cached, leaving the layout defaults. A null expiry time
     * means never opened, while a past one means expired.
     */
    private void refreshUserInfo() {
        if (!UserCache.getInstance().isUserLogin()) {
            return;
        }

        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        if (userInfo == null) {
            return;
        }

        String userImg = userInfo.getUserImg();
        if (!TextUtils.isEmpty(userImg)) {
            Glide.with(this).load(userImg).apply(GlideOptions.avatarOptions()).into(avatarImage);
        }
        String userName = userInfo.getUserName();
        if (!TextUtils.isEmpty(userName)) {
            usernameText.setText(userName);
        }

        if (0 == currentPage) {
            if (UserCache.getInstance().isPersonalVip()) {
                if (UserCache.getInstance().isPersonalForeverVip()) {
                    usefulDateText.setText(R.string.life_member);
                } else {
                    if (userInfo.getVipExpireTime() != null) {
                        String date = DateUtils.formatDate(new Date(userInfo.getVipExpireTime()), "yyyy-MM-dd");
                        usefulDateText.setText(String.format(getString(R.string.individual_vip_expired_format), date));
                    }
                }
            } else {
                usefulDateText.setText(getString(userInfo.getVipExpireTime() == null ? R.string.not_open_individual_vip : R.string.individual_vip_has_expired));
            }
            // For two specific package names, personal VIPs get a different icon than in other
            // builds of the app.
            if (TextUtils.equals(getPackageName(), "com.dalnevel.poster")
                    || TextUtils.equals(getPackageName(), "com.pinma.poster")) {
                vipIconImage.setImageResource(UserCache.getInstance().isVip() ? R.drawable.ic_mypage_vip : R.drawable.ic_mypage_vip_unavailable);
            } else {
                vipIconImage.setImageResource(UserCache.getInstance().isVip() ? R.drawable.ic_mypage_vip_per : R.drawable.ic_mypage_vip_unavailable);
            }
        } else if (1 == currentPage) {
            // Enterprise expiry is shown with company taking priority over team, and team over
            // professional. Only the first non-null date is displayed.
            if (UserCache.getInstance().isEnterpriseVip()) {
                if (userInfo.getCompanyVipExpireTime() != null) {
                    String date = DateUtils.formatDate(new Date(userInfo.getCompanyVipExpireTime()), "yyyy-MM-dd");
                    usefulDateText.setText(String.format(getString(R.string.company_vip_expired_format), date));
                } else if (userInfo.getTeamVipExpireTime() != null) {
                    String date = DateUtils.formatDate(new Date(userInfo.getTeamVipExpireTime()), "yyyy-MM-dd");
                    usefulDateText.setText(String.format(getString(R.string.team_vip_expired_format), date));
                } else if (userInfo.getProfessionalVipExpireTime() != null) {
                    String date = DateUtils.formatDate(new Date(userInfo.getProfessionalVipExpireTime()), "yyyy-MM-dd");
                    usefulDateText.setText(String.format(getString(R.string.professional_vip_expired_format), date));
                }
            } else {
                boolean notOpen = userInfo.getTeamVipExpireTime()
                        == null && userInfo.getCompanyVipExpireTime() == null && userInfo.getProfessionalVipExpireTime() == null;
                usefulDateText.setText(notOpen ? "尚未开通企业会员" : "企业会员已过期");
            }
            vipIconImage.setImageResource(UserCache.getInstance().isVip() ? R.drawable.ic_mypage_vip : R.drawable.ic_mypage_vip_unavailable);
        }
    }

    /**
     * Opens login only for a guest. A signed-in user's tap on the avatar or name does nothing.
     */
    public void loginIfNeeded() {
        if (UserCache.getInstance().isUserLogin()) {
            return;
        }

        LoginActivity.start(this);
    }

    public void exitPage() {
        // Reports the exit with the launch source before closing the page.
        StatisticsUtils.reportPaymentPage(launchSource, "0");
        finish();
    }

    /**
     * Does nothing when the tab is already shown. Otherwise the pager change triggers
     * onPageSelected, which does the refresh.
     */
    public void switchToPersonal() {
        if (currentPage == 0) {
            return;
        }

        if (viewPager != null) {
            viewPager.setCurrentItem(0);
        }
    }

    public void switchToEnterprise() {
        if (1 == currentPage) {
            return;
        }

        if (viewPager != null) {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Shows help text whose last four characters act as a styled link. Tapping the link copies a
     * fixed text to the clipboard and shows a toast. The span offsets assume the prompt string is
     * at least four characters long.
     */
    public void showContactDialog() {
        String text = getString(R.string.pay_help_prompt);
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", "example_service");
                cm.setPrimaryClip(mClipData);
                ToastUtils.showToastById(R.string.copy_succeed);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
                ds.linkColor = Color.parseColor("#FF0B7FFC");
            }
        };
        // The clickable span and the colour span cover the same last-four-character range. The
        // link colour alone depends on the text view honouring linkColor, so the colour span makes
        // the tint visible either way.
        ssb.setSpan(clickableSpan, ssb.length() - 4, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF0B7FFC"));
        ssb.setSpan(colorSpan, ssb.length() - 4, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        SingleButtonDialog dialog = new SingleButtonDialog(this);
        dialog.setButtonText(getString(R.string.confirm));
        dialog.setContent(ssb);
        dialog.show();
    }

    /**
     * Offers coupon entry (request 7001, up to 6 characters) and activation-code entry (request
     * 7002, up to 16 characters). Activation requires login. The entered text comes back through
     * onActivityResult.
     */
    public void showCouponDialog() {
        OptionPopup popup = new OptionPopup.OptionBuilder(this)
                .addItem(getString(R.string.input_coupon_code))
                .addItem(getString(R.string.input_activate_code))
                .setShowCancel(true)
                .setListener(new OptionPopup.OptionListener() {
                    @Override
                    public void onItemClick(OptionPopup popup, String text, int position, Object obj) {
                        popup.dismiss();
                        if (position == 0) {
                            String couponCode = VipActivity.this.getString(R.string.coupon_code);
                            String hint = String.format(getString(R.string.input_hint_format), couponCode, 6, VipActivity.this.getString(R.string.character));
                            InfoEditActivity.start(VipActivity.this,
                                    7001,
                                    3,
                                    couponCode,
                                    "",
                                    hint,
                                    6);
                        } else {
                            if (UserCache.getInstance().isUserLogin()) {
                                String activateCode = VipActivity.this.getString(R.string.activate_code);
                                String hint = String.format(VipActivity.this.getString(R.string.input_hint_format), activateCode, 16, VipActivity.this.getString(R.string.character));
                                InfoEditActivity.start(VipActivity.this,
                                        7002,
                                        3,
                                        activateCode,
                                        "",
                                        hint,
                                        16);
                            } else {
                                NavigationUtils.openLogin(VipActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                }).build();
        popup.showAtBottom(contentView);
    }

    /**
     * Pre-decrement, then clamp: at 2, the count drops to 1 and is set back to 2.
     */
    public void decreaseBuyerNumber() {
        if (--buyerNumber < 2) {
            buyerNumber = 2;
        }

        buyerNumberText.setText(String.valueOf(buyerNumber));
    }

    /**
     * Pre-increment, then clamp: at 10, the count rises to 11 and is set back to 10.
     */
    public void increaseBuyerNumber() {
        if (++buyerNumber > 10) {
            buyerNumber = 10;
        }

        buyerNumberText.setText(String.valueOf(buyerNumber));
    }

    /**
     * Asks the server to price the selected combo for buyerNumber seats, including the coupon and
     * the discount status. On success it switches from the count editor to the price bar and
     * stores the quoted totals for refreshPrice and submitOrder. A network error shows a
     * price-failed toast.
     */
    public void confirmBuyerNumber() {
        if (!UserCache.getInstance().isUserLogin()) {
            LoginActivity.start(this);
            return;
        }

        ApiManager.getInstance().getVipCombos(selectedCombo.id, 1, buyerNumber, couponCode,
                VipPromotionManager.getInstance().getDiscountStatus())
                .subscribe(new ResponseSubscriber<BaseResponse<VipComboContent>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ToastUtils.showToastById(R.string.get_price_failed);
                    }

                    @Override
                    public void onResponse(BaseResponse<VipComboContent> response) {
                        if (response == null || !response.isSucceed()) {
                            ToastUtils.showToastWithAppContext(response.getMsg());
                            return;
                        }
                        openVipLayout.setVisibility(View.VISIBLE);
                        buyerNumberLayout.setVisibility(View.GONE);
                        //刷新价格
                        price = response.getResult().price;
                        discountPrice = response.getResult().discountPrice;
                        refreshPrice();
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }
                });

    }

    /**
     * Reopens the seat-count editor. The last quoted prices stay until the count is confirmed
     * again.
     */
    public void showTotalPerson() {
        openVipLayout.setVisibility(View.GONE);
        buyerNumberLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Orders the selected combo. A lifetime personal member is refused on the personal tab. The
     * pay price is the combo's discount price when set, otherwise its list price. The per-buyer
     * combo instead uses the seat count and the server-quoted total.
     */
    public void submitOrder() {
        if (selectedCombo == null) {
            ToastUtils.showToastById(R.string.select_pay_prompt);
            return;
        }

        if (0 == currentPage && UserCache.getInstance().isPersonalForeverVip()) {
            ToastUtils.showToastById(R.string.personal_forever_vip_prompt);
            return;
        }

        String payPrice = selectedCombo.price;
        if (!TextUtils.isEmpty(selectedCombo.discountPrice)) {
            payPrice = selectedCombo.discountPrice;
        }
        int count = 1;
        if (4024599196270703L == selectedCombo.id) {
            count = buyerNumber;
            payPrice = TextUtils.isEmpty(discountPrice) ? price : discountPrice;
        }

        // A guest's order is serialised to JSON and stored with a pending action before login
        // starts, so the purchase can continue after signing in.
        if (!UserCache.getInstance().isUserLogin()) {
            // 未登录时记录待支付的订单，登录后继续
            PendingToolStore.getInstance().setPendingAction(PendingToolStore.ACTION_MARK);
            String json = PaymentMethodActivity.toJsonString(selectedCombo.name, payPrice,
                    selectedCombo.id, 1, count, VipPromotionManager.getInstance().getDiscountStatus(),
                    couponCode, launchSource, extraData);
            PendingToolStore.getInstance().setPendingToolType(json);
            LoginActivity.start(this);
            return;
        }

        // After the payment screen opens, the coupon is cleared so one code is not reused on the
        // next order from this page.
        PaymentMethodActivity.start(this, selectedCombo.name, payPrice, selectedCombo.id, 1, count,
                VipPromotionManager.getInstance().getDiscountStatus(), couponCode, launchSource, extraData);
        couponCode = "";
    }

    // VipPersonalDetailFragment.OnVipPersonalDetailListener
    @Override
    public void onComboSelected(VipComboContent combo) {
        // Ignores choices from the personal fragment while the enterprise tab is visible. The
        // choice is applied later by onPageSelected.
        if (0 != currentPage) {
            return;
        }

        applyCombo(combo);
    }

    // VipEnterpriseDetailFragment.OnDetailListener
    @Override
    public void onComboChanged(VipComboContent combo) {
        // Ignores enterprise choices while the personal tab is visible, for the same reason.
        if (1 != currentPage) {
            return;
        }

        applyCombo(combo);
    }

    /**
     * Records the combo. The per-buyer combo shows the seat editor first, and its price appears
     * only after confirmBuyerNumber. Any other combo shows its price at once.
     */
    private void applyCombo(VipComboContent combo) {
        if (combo == null) {
            return;
        }
        selectedCombo = combo;
        refreshRenewButton();
        if (4024599196270703L == combo.id) {
            openVipLayout.setVisibility(View.GONE);
            buyerNumberLayout.setVisibility(View.VISIBLE);
        } else {
            openVipLayout.setVisibility(View.VISIBLE);
            buyerNumberLayout.setVisibility(View.GONE);
            refreshPrice();
        }
    }

    /**
     * The per-buyer combo shows the seat count and the quoted total, in red when discounted. Other
     * combos show the discounted price only when discountPrice and discount are both set and the
     * discount status is not 0. For example, price "30" and discountPrice "20" show red ¥20, but
     * with status 0 they show black ¥30.
     */
    private void refreshPrice() {
        if (selectedCombo == null) {
            return;
        }
        // 按人数购买的套餐显示人数和总价
        if (4024599196270703L == selectedCombo.id) {
            totalPersonLayout.setVisibility(View.VISIBLE);
            vipPriceText.setTextSize(15);
            personNumberText.setText(String.valueOf(buyerNumber));
            if (TextUtils.isEmpty(discountPrice)) {//无折扣
                vipPriceText.setTextColor(Color.parseColor("#000000"));
                if (!TextUtils.isEmpty(price)) {
                    vipPriceText.setText("¥" + price);
                }
            } else {
                vipPriceText.setTextColor(Color.parseColor("#F1413D"));
                vipPriceText.setText("¥" + discountPrice);
            }
        } else {
            totalPersonLayout.setVisibility(View.GONE);
            vipPriceText.setTextSize(18);
            if (TextUtils.isEmpty(selectedCombo.discountPrice)
                    || TextUtils.isEmpty(selectedCombo.discount)
                    || VipPromotionManager.getInstance().getDiscountStatus() == 0) {
                vipPriceText.setTextColor(Color.parseColor("#000000"));
                vipPriceText.setText("¥" + selectedCombo.price);
            } else {
                vipPriceText.setTextColor(Color.parseColor("#F1413D"));
                vipPriceText.setText("¥" + selectedCombo.discountPrice);
            }
        }
        // A combo priced "0" relabels the button to "invite", overriding the label set by
        // refreshRenewButton.
        if (TextUtils.equals("0", selectedCombo.price)) {
            commitOrderText.setText(R.string.invite_immediately);
        }
    }

    /**
     * Starts this page with the tab index and launch source. Data is attached only when it is
     * non-empty. An Application context needs FLAG_ACTIVITY_NEW_TASK, because it has no task to
     * start the activity in.
     */
    public static void launch(Context context, int pageIndex, String launchSource, String data) {
        Intent intent = new Intent(context, VipActivity.class);
        intent.putExtra("EXTRA_PAGE_INDEX", pageIndex);
        intent.putExtra("EXTRA_LAUNCH_SOURCE", launchSource);
        if (!TextUtils.isEmpty(data)) {
            intent.putExtra("EXTRA_DATAS", data);
        }
        if (context instanceof Application) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
