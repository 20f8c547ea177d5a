/*
 * Shows a horizontal list of VIP combo prices with an underlined agreement link, and tracks which
 * combo is currently chosen. When the base class calls initView, the views are bound, the adapter
 * is set to report taps back here, and loadComboList fetches the list straight away. A successful
 * non-empty response fills the adapter and pre-selects the first combo, and later taps arrive
 * through onPriceSelected. Both paths store the combo in selectedCombo and pass it to the optional
 * OnVipPersonalDetailListener. Hosts can also read the choice through getSelectedCombo.
 */
package com.elrebex.base.fragment;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.adapter.VipPersonalPriceListAdapter;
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

public class VipPersonalDetailFragment extends BaseFragment implements VipPersonalPriceListAdapter.OnPriceClickListener
{
    private TextView agreementView;
    private RecyclerView priceRecyclerView;
    private VipPersonalPriceListAdapter priceAdapter;

    // 当前选择的套餐
    private VipComboContent selectedCombo;
    private OnVipPersonalDetailListener detailListener;

    @Override
    public void initView()
    {
        super.initView();
        agreementView = rootView.findViewById(R.id.txt_vip_agreement);
        priceRecyclerView = rootView.findViewById(R.id.recyv_vip_price);

        // OR-ing the underline flag into the current paint flags keeps every flag the text view
        // already had.
        agreementView.getPaint().setFlags(agreementView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        agreementView.setOnClickListener(this::onAgreementClick);

        priceRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        priceAdapter = new VipPersonalPriceListAdapter();
        // The fragment registers itself here, so a tapped price comes back to onPriceSelected.
        priceAdapter.setOnPriceClickListener(this);
        priceRecyclerView.setAdapter(priceAdapter);

        // Each item gets 8dp on the left, right and bottom and none on top, so two neighbouring
        // items in the horizontal row sit 16dp apart (8dp + 8dp).
        priceRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(DisplayUtils.dpToPx(8.0f), DisplayUtils.dpToPx(0.0f), DisplayUtils.dpToPx(8.0f), DisplayUtils.dpToPx(8.0f));
            }
        });

        // The fetch starts only after the adapter exists, so the response callback can hand the
        // list directly to it.
        loadComboList();
    }

    /**
     * Called by the adapter when a price is tapped; it replaces the default first-combo selection
     * made by loadComboList and notifies the listener if one is set.
     */
    @Override
    public void onPriceSelected(VipComboContent combo)
    {
        this.selectedCombo = combo;

        if(detailListener != null)
        {
            detailListener.onComboSelected(combo);
        }
    }

    /**
     * Opens the agreement page in WebViewActivity, titled with the vip_agreement string and loaded
     * from UrlUtils.getVipUrl.
     */
    private void onAgreementClick(View v)
    {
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
        return R.layout.fragment_vip_personal_detail;
    }

    /**
     * Returns null until the list has loaded with at least one entry or a price has been tapped.
     */
    public VipComboContent getSelectedCombo()
    {
        return selectedCombo;
    }

    // 获取套餐列表
    public void loadComboList()
    {
        // The request sends a fixed 0 along with the current discount status from
        // VipPromotionManager, and the result comes back through the ResponseSubscriber below.
        ApiManager.getInstance().getVipComboList(0, VipPromotionManager.getInstance().getDiscountStatus()).subscribe(new ResponseSubscriber<BaseListResponse<VipComboContent>>()
        {
            @Override
            public void onResponse(BaseListResponse<VipComboContent> response)
            {
                // A null response is dropped: no list update, no selection change and no toast.
                if(response == null)
                {
                    return;
                }

                if(response.isSucceed())
                {
                    // A missing result wrapper and a missing list both end up as null here and are
                    // handled like an empty list, so the adapter keeps its old items and the
                    // selection stays as it was.
                    List<VipComboContent> tmpList = response.getResultList() != null ? response.getResultList().getList() : null;
                    if(tmpList != null && !tmpList.isEmpty())
                    {
                        if(priceAdapter !=null)
                        {
                            priceAdapter.setPriceList(tmpList);
                        }

                        // The first entry becomes the default selection; a listener set after this
                        // response has arrived misses this notification and has to read
                        // getSelectedCombo instead.
                        selectedCombo = tmpList.get(0);
                        if(detailListener != null)
                        {
                            detailListener.onComboSelected(selectedCombo);
                        }
                    }
                }
                else
                {
                    // A failure shows the server message as a toast only when it is non-empty;
                    // otherwise it fails with no feedback.
                    if(!TextUtils.isEmpty(response.getMsg()))
                    {
                        ToastUtils.showToastWithAppContext(response.getMsg());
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
     * Only one listener is kept, so a new one replaces the old, and passing null stops
     * notifications.
     */
    public void setOnVipPersonalDetailListener(OnVipPersonalDetailListener listener)
    {
        this.detailListener = listener;
    }

    /**
     * Receives the combo each time the selection changes, whether from the initial load or a tap.
     */
    public interface OnVipPersonalDetailListener
    {
        /**
         * 选择套餐
         *
         * @param combo 选择的套餐
         */
        void onComboSelected(VipComboContent combo);
    }
}
