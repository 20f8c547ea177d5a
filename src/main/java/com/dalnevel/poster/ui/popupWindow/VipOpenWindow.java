/*
 * Shows a modal prompt to open VIP membership. Each tappable element either just closes it or
 * opens the VIP page with a fixed source tag and then closes. Unlike the discount popup, it holds
 * no state and runs no timer.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;
import com.dalnevel.poster.activity.VipActivity;
import com.dalnevel.poster.util.DensityUtils;

/**
 * @desc 开通会员弹窗
 */
public class VipOpenWindow extends BasePopupWindow
{
    public VipOpenWindow(Context context)
    {
        super(context);
    }

    @Override
    protected void initView()
    {
        setBackgroundAlpha(0.4f);
        View contentView = View.inflate(context, R.layout.popup_window_vip_open, null);
        ButterKnife.bind(this, contentView);
        setContentView(contentView);
        setWidth(DensityUtils.dpToPx(287.0f));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
    }

    @OnClick(R.id.img_close)
    public void onCloseClick()
    {
        dismiss();
    }

    /**
     * Both txt_no_pass and txt_open_vip lead to the VIP page, so neither of them only closes the
     * prompt.
     */
    @OnClick({R.id.txt_no_pass, R.id.txt_open_vip})
    public void onFunctionClick(View view)
    {
        VipActivity.start(context, "vippage_vip_open_pop");
        dismiss();
    }
}
