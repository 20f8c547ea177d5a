/*
 * Shows the personal membership price options as a horizontal list, tracks which option is chosen,
 * and reports choices and any running discount to a listener. initView binds the views, sets up
 * the list and adapter, and then calls loadComboList. Its response fills the adapter, makes the
 * first option the selection and looks for a running discount. Taps on a price arrive through
 * onPriceClick and replace the selection. Only listeners set before the response arrives see the
 * load-time callbacks.
 */
package com.dalnevel.poster.fragment;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;
import com.dalnevel.poster.activity.WebViewActivity;
import com.dalnevel.poster.adapter.VipPersonalPriceListAdapter;
import com.dalnevel.poster.api.ApiClient;
import com.dalnevel.poster.api.ResponseSubscriber;
import com.dalnevel.poster.fragment.common.BaseFragment;
import com.dalnevel.poster.model.VipComboContent;
import com.dalnevel.poster.response.BaseListResponse;
import com.dalnevel.poster.util.DensityUtils;
import com.dalnevel.poster.util.ToastUtils;
import com.dalnevel.poster.util.UrlConfig;

import java.util.List;

public class VipPersonalDetailFragment extends BaseFragment implements VipPersonalPriceListAdapter.PersonalPriceClickListener {

    @BindView(R.id.tv_vip_agreement)
    TextView mAgreementTxtView;
    @BindView(R.id.rv_vip_price_list)
    RecyclerView mPriceListRecyView;
    private VipPersonalPriceListAdapter priceAdapter;
    private VipComboContent selectedCombo;
    /**
     * Optional, and each use is null-checked, so the page still works when no host listener is
     * set.
     */
    private OnVipPersonalDetailListener detailListener;

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        super.initView();
        // Must follow inflation of rootView and come before any bound field is used below, because
        // this call is what fills those fields.
        ButterKnife.bind(this, rootView);
        // setFlags sets the paint's flags to exactly the underline flag and does not add it to the
        // flags already present.
        mAgreementTxtView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        mPriceListRecyView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        priceAdapter = new VipPersonalPriceListAdapter();
        priceAdapter.setOnPriceClickListener(this);
        mPriceListRecyView.setAdapter(priceAdapter);
        // Each item gets dp2px(8) on the left, right and bottom and nothing on top, so adjacent
        // items sit twice dp2px(8) apart.
        mPriceListRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(DensityUtils.dp2px(8.0F), DensityUtils.dp2px(0.0F), DensityUtils.dp2px(8.0F), DensityUtils.dp2px(8.0F));
            }
        });

        // Runs on every initView, so each recreated view requests the list again.
        loadComboList();
    }

    /**
     * Returns null until a load yields at least one item or a price is tapped.
     */
    public VipComboContent getSelectedCombo() {
        return selectedCombo;
    }

    /**
     * 加载套餐列表
     */
    public void loadComboList() {
        // Passes 0 where the enterprise page passes 1; results are handled in onResponse, and the
        // other two callbacks only defer to ResponseSubscriber.
        ApiClient.getInstance()
                .getVipComboList(0)
                .subscribe(new ResponseSubscriber<BaseListResponse<VipComboContent>>() {
                    @Override
                    public void onResponse(BaseListResponse<VipComboContent> response) {
                        if (response == null) {
                            return;
                        }
                        if (response.isSucceed()) {
                            List<VipComboContent> comboList = response.getResultList().getList();
                            // A null or empty list changes nothing and fires no callbacks.
                            if (comboList != null && !comboList.isEmpty()) {
                                if (priceAdapter != null) {
                                    priceAdapter.setItems(comboList);
                                }
                                // The first item is the selection until the user taps another
                                // price.
                                selectedCombo = comboList.get(0);

                                if (detailListener != null) {
                                    detailListener.onComboSelected(selectedCombo);
                                }

                                // Report the first combo whose discount is still running
                                for (VipComboContent comboContent : comboList) {
                                    // A combo counts only if its discount text is non-empty and
                                    // its end time, in milliseconds, is still later than now.
                                    // Example: if the time now is T, an end time of T+1 counts and
                                    // T does not. The loop stops at the first match, and if
                                    // nothing matches no discount callback is sent.
                                    if (!TextUtils.isEmpty(comboContent.discount)
                                            && comboContent.discountEndTime > System.currentTimeMillis()) {
                                        if (detailListener != null) {
                                            detailListener.onDiscountChanged(comboContent.discount,
                                                    comboContent.discountPrice, comboContent.discountEndTime);
                                        }
                                        break;
                                    }
                                }
                            }
                        } else {
                            // A failed response shows the server message as a toast, and nothing
                            // is shown when that message is empty.
                            if (!TextUtils.isEmpty(response.getMsg())) {
                                ToastUtils.show(response.getMsg());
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
    public int getLayoutId() {
        return R.layout.fragment_vip_personal_detail;
    }

    @OnClick(R.id.tv_vip_agreement)
    public void onAgreementClick() {
        WebViewActivity.start(getContext(), "会员服务协议", UrlConfig.getVipAgreementUrl());
    }

    public void setOnVipPersonalDetailListener(OnVipPersonalDetailListener listener) {
        detailListener = listener;
    }

    @Override
    public void onPriceClick(VipComboContent comboContent) {
        // Overrides the first-item default, and a null value is stored and forwarded to the
        // listener unchanged.
        selectedCombo = comboContent;
        if (detailListener != null) {
            detailListener.onComboSelected(comboContent);
        }
    }

    /**
     * The host implements this: onDiscountChanged carries the first running discount with its
     * price and end time, and onComboSelected carries each selection, first from the load and then
     * from taps.
     */
    public interface OnVipPersonalDetailListener {

        void onDiscountChanged(String discount, String discountPrice, long discountEndTime);

        void onComboSelected(VipComboContent comboContent);
    }
}
