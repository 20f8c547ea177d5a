/*
 * Lists enterprise VIP combos in a horizontal price list and keeps the chosen one. initView builds
 * the list and starts loadCombos, whose response fills the adapter and preselects the first combo;
 * later taps arrive through onPriceSelected. Both routes set combo, swap the detail image for
 * three fixed combo ids, and forward the combo to the registered OnDetailListener. Hosts can read
 * the selection through getCombo, and a listener set after the first response only hears later
 * selections.
 */
package com.elrebex.base.fragment;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.adapter.VipEnterprisePriceListAdapter;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.ToastUtils;
import com.elrebex.base.util.UrlUtils;

import app.network.ApiManager;
import app.network.ResponseSubscriber;

import java.util.List;

import app.editor.VipPromotionManager;

public class VipEnterpriseDetailFragment extends BaseFragment implements VipEnterprisePriceListAdapter.OnPriceClickListener
{
    private TextView agreementText;
    private RecyclerView priceList;
    private ImageView rightDetailImage;

    private VipEnterprisePriceListAdapter priceAdapter;
    private VipComboContent combo;
    private VipEnterpriseDetailFragment.OnDetailListener detailListener;

    /**
     * Called by the adapter through the listener set in initView. An id other than the three fixed
     * ones keeps the detail image that was shown before, and a null combo is still forwarded to
     * the listener.
     */
    @Override
    public void onPriceSelected(VipComboContent vipComboContent)
    {
        combo = vipComboContent;
        if (combo != null && rightDetailImage != null)
        {
            if (4024599196270703L == combo.id)
            {
                rightDetailImage.setImageResource(R.drawable.vip_team_right_detail);
            }
            else if (4024599196270658L == combo.id)
            {
                rightDetailImage.setImageResource(R.drawable.vip_company_right_detail);
            }
            else if (4024599196270660L == combo.id)
            {
                rightDetailImage.setImageResource(R.drawable.vip_profession_right_detail);
            }
        }

        if (detailListener != null)
        {
            detailListener.onComboChanged(vipComboContent);
        }
    }

    @Override
    public void initView()
    {
        super.initView();

        agreementText = rootView.findViewById(R.id.txt_vip_agreement);
        priceList = rootView.findViewById(R.id.recyv_vip_price);
        rightDetailImage = rootView.findViewById(R.id.imgv_vip_right_detail);

        // ORs in the underline flag so the paint's existing flags are kept.
        agreementText.getPaint().setFlags(agreementText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG );
        agreementText.setOnClickListener(v -> onAgreementClick(v));

        priceList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        priceAdapter = new VipEnterprisePriceListAdapter();
        priceAdapter.setOnPriceClickListener(this);
        priceList.setAdapter(priceAdapter);
        // Every item gets 15dp on each side and 8dp below; with exactly two items, the first
        // item's left and the last item's right are widened so the pair sits centered.
        priceList.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);

                outRect.set(DisplayUtils.dpToPx(15), DisplayUtils.dpToPx(0), DisplayUtils.dpToPx(15), DisplayUtils.dpToPx(8));

                int itemWidth = DisplayUtils.dpToPx(130);
                // 处理两个的范畴
                if (2 == parent.getAdapter().getItemCount())
                {
                    // Example on a 1080-pixel screen at density 3: 1080 - 48 - 780 - 90 = 162,
                    // halved to 81 pixels on each outer side.
                    int offset = (DisplayUtils.getScreenWidth(getContext()) -
                            DisplayUtils.dpToPx(8) * 2 - itemWidth * 2 - DisplayUtils.dpToPx(30)) / 2;

                    int itemPos = parent.getChildAdapterPosition(view);
                    if (0 == itemPos)
                    {
                        outRect.left = offset;
                    }
                    else if (parent.getAdapter().getItemCount() -1 == itemPos)
                    {
                        outRect.right = offset;
                    }
                }
            }
        });

        // Runs after the adapter is attached, so the response has a list to fill.
        loadCombos();
    }

    private void onAgreementClick(View view) {
        WebViewActivity.start(getContext(), getString(R.string.vip_agreement), UrlUtils.getVipUrl());
    }

    @Override
    public void initData()
    {
        super.initData();
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_vip_enterprise_detail;
    }

    public VipComboContent getCombo()
    {
        return combo;
    }

    /**
     * Passes 3 and the current discount status. A successful non-empty list replaces the adapter
     * data and selects its first combo the same way onPriceSelected does. An empty or missing list
     * changes nothing, a failed result shows its message as a toast when it has one, and errors go
     * only to the base subscriber.
     */
    public void loadCombos()
    {
        ApiManager.getInstance().getVipComboList(3, VipPromotionManager.getInstance().getDiscountStatus()).subscribe(new ResponseSubscriber<BaseListResponse<VipComboContent>>()
        {
            @Override
            public void onResponse(BaseListResponse<VipComboContent> result)
            {
                if (result == null)
                {
                    return;
                }

                if (result.isSucceed())
                {
                    List<VipComboContent> comboList = result.getResultList() != null ? result.getResultList().getList() : null;
                    if (comboList != null && !comboList.isEmpty())
                    {
                        if (priceAdapter != null)
                        {
                            priceAdapter.setPriceList(comboList);
                        }

                        // 默认设置第一个默认选中项
                        combo = comboList.get(0);
                        if (combo != null && rightDetailImage != null)
                        {
                            if (4024599196270703L == combo.id)
                            {
                                rightDetailImage.setImageResource(R.drawable.vip_team_right_detail);
                            }
                            else if (4024599196270658L == combo.id)
                            {
                                rightDetailImage.setImageResource(R.drawable.vip_company_right_detail);
                            }
                            else if (4024599196270660L == combo.id)
                            {
                                rightDetailImage.setImageResource(R.drawable.vip_profession_right_detail);
                            }
                        }

                        if (detailListener != null)
                        {
                            detailListener.onComboChanged(combo);
                        }
                    }

                }
                else
                {
                    if (!TextUtils.isEmpty(result.getMsg()))
                    {
                        ToastUtils.showToastWithAppContext(result.getMsg());
                    }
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
    }

    /**
     * Only one listener is kept; a later call replaces it, and null removes it.
     */
    public void setOnVipEnterpriseDetailListener(VipEnterpriseDetailFragment.OnDetailListener listener)
    {
        detailListener = listener;
    }

    public interface OnDetailListener
    {
        void onComboChanged(VipComboContent combo);
    }
}
