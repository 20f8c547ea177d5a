package app.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.elrebex.base.R;
import com.elrebex.base.ui.popupWindow.BasePopupWindow;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.NavigationUtils;

/**
 * 开通会员弹窗: a dimmed, centered prompt whose buttons open the VIP page.
 */
public class PromotionPopup extends BasePopupWindow implements View.OnClickListener {
    public PromotionPopup(Context context) {
        super(context);
    }

    @Override
    protected void initContent() {
        setDimAmount(0.4f);
        View contentView = View.inflate(context, R.layout.popup_window_vip_open, null);
        setContentView(contentView);
        setWidth(DisplayUtils.dpToPx(287.0f));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A background drawable lets touches outside and the back key dismiss the window.
        setBackgroundDrawable(new BitmapDrawable());
        contentView.findViewById(R.id.img_close).setOnClickListener(this);
        contentView.findViewById(R.id.txt_no_pass).setOnClickListener(this);
        contentView.findViewById(R.id.txt_open_vip).setOnClickListener(this);
    }

    public void show(View anchor) {
        showAtCenter(anchor);
    }

    @Override
    public void onClick(View v) {
        // Both buttons, including the one named no_pass, open the VIP page.
        if (R.id.img_close != v.getId()) {
            NavigationUtils.openVipDefault(context, "vippage_vip_open_pop");
        }
        dismiss();
    }
}
