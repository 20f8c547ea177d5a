/*
 * Shows the store-billing subscription paywall, with the same feature banner, a plan list built
 * locally from VipComboContent.LIST_OF_VIP_OVERSEAS, and buttons to buy, restore, and open legal
 * pages. initView clones each static plan and gives the weekly, monthly and, when yearlyEnabled,
 * yearly plans names from string resources. Their price text adds a per-week price and a percent
 * saving against the weekly price. loadCombos then fills the adapter and preselects the last plan.
 * Each selection switches the description and button between trial and plain wording and notifies
 * the listener. Continue hands the plan's store product id to BaseApplication.purchase, and
 * restore keeps a loading dialog up until BaseApplication's callback hides it.
 */
package com.elrebex.base.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.adapter.VipPersonalPriceListAdapter2;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.ui.recyclerView.AutoScrollRecycleView;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.ToastUtils;
import com.elrebex.base.util.UrlUtils;

import app.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports dismiss and plan-selection events through OnVipDetailListener, and serves as the click
 * and row-tap listener for its own views.
 */
public class VipOverseasFragment extends BaseFragment implements View.OnClickListener, VipPersonalPriceListAdapter2.OnPriceClickListener {
    private ImageView dismissView;
    private TextView termsText;
    private TextView privacyText;
    private TextView restoreText;
    private TextView productDescText;
    private TextView continueText;
    private ConstraintLayout continueButton;
    private RecyclerView priceListView;
    private AutoScrollRecycleView bannerView;
    private VipPersonalPriceListAdapter2 priceAdapter;
    private VipComboContent selectedCombo;
    private OnVipDetailListener listener;
    /**
     * Filled once per initView from the static plan list; it stays null before that, which makes
     * loadCombos a no-op.
     */
    List<VipComboContent> comboList;
    /**
     * Read only during initView, where it decides whether the yearly plan is listed and which
     * header margins apply, so it must be set first.
     */
    private boolean yearlyEnabled;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_vip_overseas;
    }

    @Override
    public void initView() {
        super.initView();
        productDescText = rootView.findViewById(R.id.txt_product_desc);

        dismissView = rootView.findViewById(R.id.ivDismiss);
        dismissView.setOnClickListener(this);

        continueButton = rootView.findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(this);
        continueText = rootView.findViewById(R.id.txt_continue);

        termsText = rootView.findViewById(R.id.txt_terms_of_use);
        termsText.setOnClickListener(this);
        privacyText = rootView.findViewById(R.id.txt_privary_policy);
        privacyText.setOnClickListener(this);
        restoreText = rootView.findViewById(R.id.txt_restore);
        restoreText.setOnClickListener(this);

        // Banner setup matches the other paywall: auto-scroll off until resumeAutoScroll, eight
        // images, and eight captions in the same order.
        bannerView = rootView.findViewById(R.id.autoScrollRecycleView);
        bannerView.initView();
        bannerView.setAutoScrollable(false);
        bannerView.setMaxFlingVelocity(0);
        bannerView.setTouchScrollable(true);
        bannerView.setMillsecondsPreInch(20f);
        ArrayList<Bitmap> bitmapList = new ArrayList<>();
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_vip_banner1));
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_vip_banner2));
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_vip_banner3));
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_vip_banner4));
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_vip_banner5));
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_vip_banner6));
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_vip_banner7));
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_vip_banner8));
        bannerView.setBitmaps(bitmapList);

        ArrayList<String> strList = new ArrayList<>();
        strList.add(getString(R.string.many_templates));
        strList.add(getString(R.string.many_fonts));
        strList.add(getString(R.string.many_stickers));
        strList.add(getString(R.string.many_labels));
        strList.add(getString(R.string.no_watermark));
        strList.add(getString(R.string.remove_background));
        strList.add(getString(R.string.magic_eraser));
        strList.add(getString(R.string.large_cloud_space));
        bannerView.setSubs(strList);
        bannerView.setRotation(0f);

        priceListView = rootView.findViewById(R.id.rv_price_list);
        priceListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Puts an 8dp gap above every price row.
        priceListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(DisplayUtils.dpToPx(0f), DisplayUtils.dpToPx(8f), DisplayUtils.dpToPx(0f), DisplayUtils.dpToPx(0f));
            }
        });
        priceAdapter = new VipPersonalPriceListAdapter2();
        priceAdapter.setOnPriceClickListener(this);
        priceListView.setAdapter(priceAdapter);

        // Name, priceDesc and descr2 are written on the object returned by clone(), not on the
        // static list entry.
        comboList = new ArrayList<>();
        // A value of 0 means the weekly price is still unknown. It takes the weekly entry's
        // priceValue only if that entry comes earlier in the static list; otherwise the first
        // monthly or yearly plan that needs it loads the fallback from
        // getPureWeeklyVipPriceValueOverseas.
        float weeklyPrice = 0;
        for (VipComboContent content : VipComboContent.LIST_OF_VIP_OVERSEAS) {
            VipComboContent clone = content.clone();
            // The weekly plan's text is its price string placed into the weekly format resource,
            // with no per-week figure or discount.
            if (TextUtils.equals(clone.googleProductId, VipComboContent.OVERSEAS_WEEKLY_SUB_PRODUCT_ID)) {
                weeklyPrice = clone.priceValue;
                clone.name = getString(R.string.vip_overseas_weekly_name);
                clone.priceDesc = String.format(getString(R.string.vip_overseas_weekly_price_desc_format), clone.price);
            } else if (TextUtils.equals(clone.googleProductId, VipComboContent.OVERSEAS_MONTHLY_SUB_PRODUCT_ID)) {
                String priceDesc = "";
                String discountDesc = "";
                // A priceValue of 0 skips both the per-week text and the discount label, leaving
                // only the plain monthly description.
                if (0 != clone.priceValue) {
                    // Price per week, assuming four weeks a month
                    priceDesc = String.format("%s%.2f", clone.priceCurrency, clone.priceValue / 4);
                    if (0 == weeklyPrice) {
                        weeklyPrice = VipComboContent.getPureWeeklyVipPriceValueOverseas();
                    }
                    if (0 != weeklyPrice) {
                        // Saving is one minus the monthly-per-week price over the weekly price,
                        // truncated to an integer percent. For example, 9.99 monthly against 4.99
                        // weekly gives 2.4975 / 4.99 ≈ 0.5005, so 49.95, shown as "49%OFF".
                        discountDesc = String.format("%d%%OFF", (int) ((1 - clone.priceValue / 4 / weeklyPrice) * 100));
                    }
                }
                clone.name = getString(R.string.vip_overseas_monthly_name);
                clone.priceDesc = String.format(getString(R.string.vip_overseas_monthly_price_desc_format), clone.price);
                if (!TextUtils.isEmpty(priceDesc)) {
                    // The per-week price is appended in full-width parentheses through the weekly
                    // format, for example a monthly 9.99 shows its currency followed by "2.50".
                    clone.priceDesc = clone.priceDesc + "（" + String.format(getString(R.string.vip_overseas_weekly_price_desc_format), priceDesc) + "）";
                }
                if (!TextUtils.isEmpty(discountDesc)) {
                    clone.descr2 = discountDesc;
                }
            } else if (TextUtils.equals(clone.googleProductId, VipComboContent.OVERSEAS_YEARLY_SUB_PRODUCT_ID)) {
                // With yearly disabled the plan is skipped before it is added, so the list is one
                // row shorter and a different plan ends up last.
                if (!yearlyEnabled) {
                    continue;
                }

                String priceDesc = "";
                String discountDesc = "";
                if (0 != clone.priceValue) {
                    // Price per week, assuming 48 weeks a year
                    priceDesc = String.format("%s%.2f", clone.priceCurrency, clone.priceValue / 48);
                    if (0 == weeklyPrice) {
                        weeklyPrice = VipComboContent.getPureWeeklyVipPriceValueOverseas();
                    }
                    if (0 != weeklyPrice) {
                        // Same saving formula as monthly: 0.833 / 4.99 ≈ 0.167, so (1 - 0.167) ×
                        // 100 ≈ 83.3, shown as "83%OFF".
                        discountDesc = String.format("%d%%OFF", (int) ((1 - clone.priceValue / 48 / weeklyPrice) * 100));
                    }
                }
                clone.name = getString(R.string.vip_overseas_yearly_name);
                clone.priceDesc = String.format(getString(R.string.vip_overseas_yearly_price_desc_format), clone.price);
                if (!TextUtils.isEmpty(priceDesc)) {
                    clone.priceDesc = clone.priceDesc + "（" + String.format(getString(R.string.vip_overseas_weekly_price_desc_format), priceDesc) + "）";
                }
                if (!TextUtils.isEmpty(discountDesc)) {
                    clone.descr2 = discountDesc;
                }
            }
            // Entries matching none of the three product ids are still added, with the values from
            // clone() unchanged.
            comboList.add(clone);
        }
        // yearlyEnabled also picks the header margins: app name top 57dp and dismiss top 42dp when
        // on, 37dp and 22dp when off.
        if (yearlyEnabled) {
            ((ConstraintLayout.LayoutParams) rootView.findViewById(R.id.txt_appname).getLayoutParams())
                    .setMargins(
                            DisplayUtils.dpToPx(19f),
                            DisplayUtils.dpToPx(57f),
                            DisplayUtils.dpToPx(0f),
                            DisplayUtils.dpToPx(0f)
                    );
            // Re-setting the same params object is what makes the view request a layout with the
            // new margins.
            rootView.findViewById(R.id.txt_appname).setLayoutParams(
                    (ConstraintLayout.LayoutParams) rootView.findViewById(R.id.txt_appname).getLayoutParams()
            );
            ConstraintLayout.LayoutParams layoutParams =
                    (ConstraintLayout.LayoutParams) dismissView.getLayoutParams();
            layoutParams.setMargins(
                    DisplayUtils.dpToPx(0f),
                    DisplayUtils.dpToPx(42f),
                    DisplayUtils.dpToPx(22f),
                    DisplayUtils.dpToPx(0f)
            );
            dismissView.setLayoutParams(layoutParams);
        } else {
            ((ConstraintLayout.LayoutParams) rootView.findViewById(R.id.txt_appname).getLayoutParams())
                    .setMargins(
                            DisplayUtils.dpToPx(19f),
                            DisplayUtils.dpToPx(37f),
                            DisplayUtils.dpToPx(0f),
                            DisplayUtils.dpToPx(0f)
                    );
            rootView.findViewById(R.id.txt_appname).setLayoutParams(
                    (ConstraintLayout.LayoutParams) rootView.findViewById(R.id.txt_appname).getLayoutParams()
            );
            ConstraintLayout.LayoutParams layoutParams =
                    (ConstraintLayout.LayoutParams) dismissView.getLayoutParams();
            layoutParams.setMargins(
                    DisplayUtils.dpToPx(0f),
                    DisplayUtils.dpToPx(22f),
                    DisplayUtils.dpToPx(22f),
                    DisplayUtils.dpToPx(0f)
            );
            dismissView.setLayoutParams(layoutParams);
        }

        // Fills the adapter from the list just built and triggers the first selection callback.
        loadCombos();
    }

    @Override
    public void onPriceSelected(VipComboContent combo) {
        selectedCombo = combo;
        updateSelectedComboUI();
    }

    /**
     * Hides the dismiss icon at once and shows it again after 3000 ms. new Handler() binds to the
     * calling thread's Looper, so this must run on the main thread and after initView has set
     * dismissView.
     */
    public void showDismissAfterDelay() {
        dismissView.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissView.setVisibility(View.VISIBLE);
            }
        }, 3000L);
    }

    public void resumeAutoScroll() {
        if (bannerView != null) {
            bannerView.setAutoScrollable(true);
        }
    }

    /**
     * Selects the last row, which is the last entry kept from the static list, and sets both the
     * adapter highlight and selectedCombo before notifying.
     */
    public void loadCombos() {
        if (comboList == null) {
            return;
        }

        if (priceAdapter != null) {
            priceAdapter.setPriceList(comboList);
            priceAdapter.setSelectedPosition(comboList.size() - 1);
        }
        selectedCombo = comboList.get(comboList.size() - 1);
        updateSelectedComboUI();
    }

    /**
     * Yearly and monthly plans show a description built from the full price plus the free-trial
     * button label; any other plan hides the description and shows the plain continue label. The
     * listener is notified in every case.
     */
    private void updateSelectedComboUI() {
        if (selectedCombo.googleProductId.equals(VipComboContent.OVERSEAS_YEARLY_SUB_PRODUCT_ID)) {
            productDescText.setVisibility(View.VISIBLE);
            productDescText.setText(String.format(getString(R.string.vip_overseas_yearly_free_end_format), selectedCombo.price));
            continueText.setText(getText(R.string.three_day_trial_free));
        } else if (selectedCombo.googleProductId.equals(VipComboContent.OVERSEAS_MONTHLY_SUB_PRODUCT_ID)) {
            productDescText.setVisibility(View.VISIBLE);
            productDescText.setText(String.format(getString(R.string.vip_overseas_monthly_free_end_format), selectedCombo.price));
            continueText.setText(getText(R.string.three_day_trial_free));
        } else {
            productDescText.setVisibility(View.GONE);
            continueText.setText(R.string.vip_continue);
        }
        if (listener != null) {
            listener.onComboSelected(selectedCombo);
        }
    }

    public interface OnVipDetailListener {
        void onDismiss();
        void onComboSelected(VipComboContent combo);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; any other id is ignored.
        int id = v.getId();
        if (R.id.ivDismiss == id) {
            if (listener != null) {
                listener.onDismiss();
            }
        } else if (R.id.btn_continue == id) {
            if (selectedCombo == null) {
                ToastUtils.showToastById(R.string.select_pay_prompt);
                return;
            }
            // Only the store product id is passed to purchase; the displayed price text plays no
            // part.
            BaseApplication.getInstance().purchase(getActivity(), selectedCombo.googleProductId);
        } else if (R.id.txt_terms_of_use == id) {
            WebViewActivity.start(getContext(), getString(R.string.user_agreement), UrlUtils.getUserAgreementUrl());
        } else if (R.id.txt_privary_policy == id) {
            WebViewActivity.start(getContext(), getString(R.string.privacy_policy), UrlUtils.getPrivacyPolicyUrl());
        } else if (R.id.txt_restore == id) {
            // The loading dialog is shown before restoring starts and is dismissed in the callback
            // handed to restorePurchases.
            LoadingDialogUtils.showLoading(getContext(), "Restoring", 1);
            BaseApplication.getInstance().restorePurchases(() -> hideLoading());
        }
    }

    /**
     * Static because it only dismisses the shared loading dialog and touches no fragment state.
     */
    private static void hideLoading() {
        LoadingDialogUtils.dismiss();
    }

    /**
     * Has to be called before initView, since the plan list and margins are fixed there.
     */
    public void setYearlyEnabled(boolean yearlyEnabled) {
        this.yearlyEnabled = yearlyEnabled;
    }

    /**
     * Replaces any earlier listener; with none set, dismiss taps and selections go unreported.
     */
    public void setOnVipPersonalDetailListener(OnVipDetailListener listener) {
        this.listener = listener;
    }
}
