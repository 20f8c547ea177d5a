/*
 * Shows the enterprise membership price options as a horizontal list, tracks which option is
 * chosen, and reports choices and any running discount to a listener. initView binds the views,
 * builds the list and its adapter, and then starts loadComboList. When the response arrives it
 * fills the adapter, selects the first option, sets the rights image for that option and looks for
 * a running discount. Later taps come in through onPriceClick, which replaces the selection and
 * the image. A listener set before the response arrives gets both callbacks. A listener set
 * afterwards only sees the selections made by taps.
 */
package com.dalnevel.poster.fragment;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;
import com.dalnevel.poster.activity.WebViewActivity;
import com.dalnevel.poster.adapter.VipEnterprisePriceListAdapter;
import com.dalnevel.poster.api.ApiClient;
import com.dalnevel.poster.api.ResponseSubscriber;
import com.dalnevel.poster.fragment.common.BaseFragment;
import com.dalnevel.poster.model.VipComboContent;
import com.dalnevel.poster.response.BaseListResponse;
import com.dalnevel.poster.util.DensityUtils;
import com.dalnevel.poster.util.ToastUtils;
import com.dalnevel.poster.util.UrlConfig;

import java.util.List;

public class VipEnterpriseDetailFragment extends BaseFragment implements VipEnterprisePriceListAdapter.EnterprisePriceClickListener {

    @BindView(R.id.tv_vip_agreement)
    TextView mAgreementTxtView;
    @BindView(R.id.rv_vip_price_list)
    RecyclerView mPriceListRecyView;

    @BindView(R.id.iv_vip_enterprise_right_detail)
    ImageView mVipRightDetailImgView;
    private VipEnterprisePriceListAdapter priceAdapter;
    private VipComboContent selectedCombo;
    /**
     * Optional, and every call through it is null-checked, so the page works without a host
     * listener.
     */
    private OnVipEnterpriseDetailListener detailListener;

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        super.initView();
        super.initView();
        // Needs rootView already inflated, and fills the bound fields and the agreement click
        // handler, so it must come before any use of them below.
        ButterKnife.bind(this, rootView);
        // setFlags replaces the paint's whole flag set with the underline flag; it does not add to
        // the flags already set.
        mAgreementTxtView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        mPriceListRecyView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        priceAdapter = new VipEnterprisePriceListAdapter();
        priceAdapter.setOnPriceClickListener(this);
        mPriceListRecyView.setAdapter(priceAdapter);
        // Offsets apply to each item, so two neighbours are separated by one item's right offset
        // plus the next item's left offset, twice dp2px(8) in all, and no top offset is added.
        mPriceListRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(DensityUtils.dp2px(8.0F), DensityUtils.dp2px(0.0F), DensityUtils.dp2px(8.0F), DensityUtils.dp2px(8.0F));
            }
        });

        // Called on every initView, so a recreated view sends the request again.
        loadComboList();
    }

    /**
     * Null until a load returns at least one item or the user taps a price.
     */
    public VipComboContent getSelectedCombo() {
        return selectedCombo;
    }

    /**
     * 加载套餐列表
     */
    public void loadComboList() {
        // Asks for the list with argument 1, where the personal page passes 0; results are handled
        // in onResponse, and onCompleted and onError only defer to ResponseSubscriber.
        ApiClient.getInstance()
                .getVipComboList(1)
                .subscribe(new ResponseSubscriber<BaseListResponse<VipComboContent>>() {
                    @Override
                    public void onResponse(BaseListResponse<VipComboContent> response) {
                        // A null response is dropped without any message.
                        if (response == null) {
                            return;
                        }
                        if (response.isSucceed()) {
                            List<VipComboContent> comboList = response.getResultList().getList();
                            // A null or empty list leaves the adapter, the selection and the image
                            // unchanged and fires no callbacks.
                            if (comboList != null && !comboList.isEmpty()) {
                                if (priceAdapter != null) {
                                    priceAdapter.setItems(comboList);
                                }
                                // The first item becomes the selection before any tap, so
                                // getSelectedCombo has a value as soon as the list appears.
                                selectedCombo = comboList.get(0);
                                // Show the rights image that belongs to the selected combo
                                if (selectedCombo != null && mVipRightDetailImgView != null) {
                                    // Only three ids have a matching image, and any other id keeps
                                    // whatever image was shown before; onPriceClick repeats the
                                    // same mapping, so both places must change together.
                                    if (4024599196270657L == selectedCombo.id) {
                                        mVipRightDetailImgView.setImageResource(R.drawable.vip_enterprise_right_detail_monthly);
                                    } else if (4024599196270658L == selectedCombo.id) {
                                        mVipRightDetailImgView.setImageResource(R.drawable.vip_enterprise_right_detail_quarterly);
                                    } else if (4024599196270660L == selectedCombo.id) {
                                        mVipRightDetailImgView.setImageResource(R.drawable.vip_enterprise_right_detail_annual);
                                    }
                                }

                                if (detailListener != null) {
                                    detailListener.onComboSelected(selectedCombo);
                                }

                                // Report the first combo whose discount is still running
                                for (VipComboContent comboContent : comboList) {
                                    // Example: if the time now is T, a combo whose discountEndTime
                                    // is T+60000 qualifies and one ending at T does not, since
                                    // both values are milliseconds. Only the first match is
                                    // reported, and if none qualifies onDiscountChanged is not
                                    // called.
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
                            // A failed response shows the server message as a toast, and shows
                            // nothing when that message is empty.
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
        return R.layout.fragment_vip_enterprise_detail;
    }

    @OnClick(R.id.tv_vip_agreement)
    public void onAgreementClick() {
        WebViewActivity.start(getContext(), "会员服务协议", UrlConfig.getVipAgreementUrl());
    }

    @Override
    public void onPriceClick(VipComboContent comboContent) {
        // Replaces the default chosen in loadComboList. A null comboContent is stored as it is,
        // skips the image update, and is still passed to the listener.
        selectedCombo = comboContent;
        if (selectedCombo != null && mVipRightDetailImgView != null) {
            if (4024599196270657L == selectedCombo.id) {
                mVipRightDetailImgView.setImageResource(R.drawable.vip_enterprise_right_detail_monthly);
            } else if (4024599196270658L == selectedCombo.id) {
                mVipRightDetailImgView.setImageResource(R.drawable.vip_enterprise_right_detail_quarterly);
            } else if (4024599196270660L == selectedCombo.id) {
                mVipRightDetailImgView.setImageResource(R.drawable.vip_enterprise_right_detail_annual);
            }
        }

        if (detailListener != null) {
            detailListener.onComboSelected(comboContent);
        }
    }

    public void setOnVipEnterpriseDetailListener(OnVipEnterpriseDetailListener listener) {
        detailListener = listener;
    }

    /**
     * The host implements this: onDiscountChanged receives the first running discount with its
     * price and end time, and onComboSelected receives each selection, first from the load and
     * then from taps.
     */
    public interface OnVipEnterpriseDetailListener {

        void onDiscountChanged(String discount, String price, long endTime);

        void onComboSelected(VipComboContent comboContent);
    }
}
