/*
 * Shows a membership paywall with a swipeable feature banner, a list of plans fetched from the
 * server, and a continue button that leads to payment. initView builds the banner and price list,
 * positions the header from compactLayout, then requests plans. The response handler filters and
 * labels the plans, fills the adapter and preselects one, and every selection updates the
 * description text and notifies the listener. Continue sends the selected plan's name, price and
 * id either straight to PaymentMethodActivity or, for a logged-out user, into PendingToolStore
 * before opening LoginActivity. compactLayout is read while the view is built, so it must be set
 * before initView runs.
 */
package com.elrebex.base.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.activity.LoginActivity;
import com.elrebex.base.activity.PaymentMethodActivity;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.adapter.VipPersonalPriceListAdapter2;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.ui.recyclerView.AutoScrollRecycleView;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.ToastUtils;
import com.elrebex.base.util.UrlUtils;

import app.network.ApiManager;
import app.network.ResponseSubscriber;

import java.util.ArrayList;
import java.util.List;

import app.editor.PendingToolStore;
import app.editor.VipPromotionManager;

/**
 * Reports dismiss and plan-selection events to the host through OnVipPersonalDetailListener, and
 * serves as the click listener for its own views and as the price adapter's row-tap listener.
 */
public class VipFragment extends BaseFragment implements View.OnClickListener, VipPersonalPriceListAdapter2.OnPriceClickListener {
    private TextView continueText;
    private TextView productDescText;
    private ConstraintLayout continueButton;
    private ImageView dismissView;
    private RecyclerView priceListView;
    private AutoScrollRecycleView bannerView;
    private VipPersonalPriceListAdapter2 priceAdapter;
    /**
     * Null until the plan response arrives or the user taps a row; onClick checks for null and
     * shows a prompt instead of paying.
     */
    private VipComboContent selectedCombo;
    private OnVipPersonalDetailListener listener;
    /**
     * Holds only the plans kept by loadVipCombos, and is replaced as a whole on each successful
     * non-empty response.
     */
    List<VipComboContent> comboList;
    /**
     * Read only in initView, where it chooses the header margins; changing it afterwards has no
     * effect on an already built view.
     */
    private boolean compactLayout;
    /**
     * Passed through to payment unchanged; the value "vippage_guide" also forces the discount
     * status to 1 in onClick.
     */
    private String source;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_vip;
    }

    @Override
    public void initView() {
        super.initView();

        dismissView = rootView.findViewById(R.id.ivDismiss);
        dismissView.setOnClickListener(this);

        continueButton = rootView.findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(this);
        continueText = rootView.findViewById(R.id.txt_continue);
        productDescText = rootView.findViewById(R.id.txt_product_desc2);

        rootView.findViewById(R.id.txt_vip_agreement).setOnClickListener(this);
        rootView.findViewById(R.id.txt_privary_policy).setOnClickListener(this);

        // The banner starts with auto-scroll off; resumeAutoScroll turns it on later, while touch
        // scrolling stays enabled.
        bannerView = rootView.findViewById(R.id.autoScrollRecycleView);
        bannerView.initView();
        bannerView.setAutoScrollable(false);
        bannerView.setMaxFlingVelocity(0);
        bannerView.setTouchScrollable(true);
        bannerView.setMillsecondsPreInch(20f);
        // Decodes eight banner images from drawables again on every initView call.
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

        // Eight captions, listed in the same order as the eight images and handed to the banner
        // separately through setSubs.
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
        // Puts an 8dp gap above every price row; the other three sides stay at 0.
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

        // Compact mode moves the app name's top margin from 37dp to 57dp and the dismiss icon's
        // from 22dp to 42dp; the 19dp left and 22dp right margins are the same in both branches.
        if (compactLayout) {
            ((ConstraintLayout.LayoutParams) rootView.findViewById(R.id.txt_appname).getLayoutParams())
                    .setMargins(
                            DisplayUtils.dpToPx(19f),
                            DisplayUtils.dpToPx(57f),
                            DisplayUtils.dpToPx(0f),
                            DisplayUtils.dpToPx(0f)
                    );
            // The margins were changed on the existing params object, so passing it back through
            // setLayoutParams is what makes the view request a new layout and pick them up.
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

        // Plans are requested only after priceAdapter exists, so the response can fill it.
        loadVipCombos();
    }

    @Override
    public void onPriceSelected(VipComboContent combo) {
        selectedCombo = combo;
        updateSelectedComboUI();
    }

    /**
     * Sets fixed description text for the two known plan ids; any other id leaves the previous
     * text in place. It then forwards the plan to the listener, so the host hears about both
     * tapped and preselected plans.
     */
    private void updateSelectedComboUI() {
        // 4024593746313280L: lifetime plan, 4024599196270656L: monthly plan
        if (selectedCombo.id == 4024593746313280L) {
            productDescText.setText("一次付费，终身享受");
        } else if (selectedCombo.id == 4024599196270656L) {
            productDescText.setText("一个月内无限制使用");
        }

        if (listener != null) {
            listener.onComboSelected(selectedCombo);
        }
    }

    public interface OnVipPersonalDetailListener {
        void onDismiss();
        void onComboSelected(VipComboContent combo);
    }

    @Override
    public void initData() {
        super.initData();
    }

    /**
     * Does nothing when called before initView, because bannerView is still null then.
     */
    public void resumeAutoScroll() {
        if (bannerView != null) {
            bannerView.setAutoScrollable(true);
        }
    }

    /**
     * Requests the plan list with both arguments set to 0; everything after that happens in the
     * subscriber callbacks below.
     */
    public void loadVipCombos() {
        ApiManager.getInstance()
                .getVipComboList(0, 0)
                .subscribe(new ResponseSubscriber<BaseListResponse<VipComboContent>>() {
                    @Override
                    public void onResponse(BaseListResponse<VipComboContent> response) {
                        // A null response leaves the current list and selection untouched.
                        if (response == null) {
                            return;
                        }

                        if (response.isSucceed()) {
                            // A missing result or an empty list also returns early, keeping the
                            // previous comboList and selection.
                            List<VipComboContent> comboList = response.getResultList() != null ? response.getResultList().getList() : null;
                            if (comboList == null || comboList.isEmpty()) {
                                return;
                            }

                            // A fresh list replaces the old one, so loading more than once does
                            // not append duplicate rows.
                            VipFragment.this.comboList = new ArrayList<>();
                            for (VipComboContent combo : comboList) {
                                // Only the lifetime and monthly plans are offered here
                                if (4024599196270656L != combo.id
                                        && 4024593746313280L != combo.id) {
                                    continue;
                                }

                                // The discount price is preferred and the list price is the
                                // fallback when it is empty; onClick applies the same rule, so the
                                // shown price and the charged price agree.
                                String priceStr = combo.discountPrice;
                                if (TextUtils.isEmpty(priceStr)) {
                                    priceStr = combo.price;
                                }
                                combo.priceDesc = "¥" + priceStr;
                                // The lifetime suffix is fixed text and is not derived from the
                                // price.
                                if (4024593746313280L == combo.id) {
                                    combo.priceDesc = combo.priceDesc + "（0.1元/天）";
                                } else if (4024599196270656L == combo.id) {
                                    // The monthly per-day figure is the price divided by 30 with
                                    // one decimal, for example "29.9" gives 0.9967, shown as
                                    // "1.0". If the price does not parse, the exception is
                                    // swallowed and priceDesc stays "¥" plus the price, with no
                                    // suffix.
                                    try {
                                        combo.priceDesc = combo.priceDesc
                                                + String.format("（%.1f元/天）", Float.parseFloat(priceStr) / 30);
                                    } catch (Exception e) {
                                    }
                                }
                                VipFragment.this.comboList.add(combo);
                            }
                            // Preselects index 1 of the kept plans, in the order the server
                            // returned them. Both the adapter highlight and selectedCombo are set,
                            // and updateSelectedComboUI then notifies the listener.
                            if (!VipFragment.this.comboList.isEmpty()) {
                                if (priceAdapter != null) {
                                    priceAdapter.setPriceList(VipFragment.this.comboList);
                                    priceAdapter.setSelectedPosition(1);
                                }
                                selectedCombo = VipFragment.this.comboList.get(1);
                                updateSelectedComboUI();
                            }
                        } else {
                            // On a failed response a toast is shown only when the server sent a
                            // non-empty message.
                            if (!TextUtils.isEmpty(response.getMsg())) {
                                ToastUtils.showToastWithAppContext(response.getMsg());
                            }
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

    @Override
    public void onClick(View v) {
        // Dispatches on view id; ids not listed here are ignored.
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
            // The promotion manager supplies the discount status unless the page was opened from
            // the "vippage_guide" source, which always uses 1.
            int discountStatus = VipPromotionManager.getInstance().getDiscountStatus();
            if (TextUtils.equals("vippage_guide", source)) {
                discountStatus = 1;
            }
            String price = selectedCombo.discountPrice;
            if (TextUtils.isEmpty(price)) {
                price = selectedCombo.price;
            }
            // When logged out, stores ACTION_MARK plus the same payment arguments, serialized as
            // JSON by toJsonString in the same order the logged-in branch passes to start, then
            // opens the login screen instead of paying.
            if (!UserCache.getInstance().isUserLogin()) {
                PendingToolStore.getInstance().setPendingAction(PendingToolStore.ACTION_MARK);
                String payJson = PaymentMethodActivity.toJsonString(
                        selectedCombo.name, price, selectedCombo.id,
                        1, 1, discountStatus, "",
                        source, "");
                PendingToolStore.getInstance().setPendingToolType(payJson);
                LoginActivity.start(VipFragment.this.getContext());
            } else {
                PaymentMethodActivity.start(getContext(), selectedCombo.name, price, selectedCombo.id,
                        1, 1, discountStatus, "", source, "");
            }
        } else if (R.id.txt_vip_agreement == id) {
            // Opens the membership agreement in the in-app web view, titled with the string
            // resource.
            WebViewActivity.start(getContext(), getString(R.string.vip_agreement), UrlUtils.getVipUrl());
        } else if (R.id.txt_privary_policy == id) {
            WebViewActivity.start(getContext(), getString(R.string.privacy_policy), UrlUtils.getPrivacyPolicyUrl());
        }
    }

    /**
     * Must be called before initView, the only place the flag is read.
     */
    public void setCompactLayout(boolean compactLayout) {
        this.compactLayout = compactLayout;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Replaces any earlier listener; with none set, dismiss taps and selections are not reported.
     */
    public void setOnVipPersonalDetailListener(OnVipPersonalDetailListener listener) {
        this.listener = listener;
    }
}
