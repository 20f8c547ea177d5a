/*
 * Shows a dimmed popup, 48 sp narrower than the screen, built from the window_unlock_prompt layout
 * with a close button and an experience button. Close dismisses it. Experience opens the VIP page
 * through NavigationUtils, tagged "vippage_unlock_pop", and then dismisses.
 */
package app.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.elrebex.base.R;
import com.elrebex.base.ui.popupWindow.BasePopupWindow;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.DisplayUtils;

public class UnlockPromptPopup extends BasePopupWindow implements View.OnClickListener {

    public UnlockPromptPopup(Context context) {
        super(context);
    }

    @Override
    protected void initContent() {
        setDimAmount(0.4f);
        View contentView = View.inflate(context, R.layout.window_unlock_prompt, null);
        setContentView(contentView);

        // Screen width less 48 sp in total, leaving a margin on the left and right.
        setWidth(DisplayUtils.getScreenWidth(context) - DisplayUtils.spToPx(48.0f));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setBackgroundDrawable(new BitmapDrawable());

        View closeImgView = contentView.findViewById(R.id.imgv_close);
        closeImgView.setOnClickListener(this);

        View experienceTextView = contentView.findViewById(R.id.txt_experience);
        experienceTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.imgv_close == viewId) {
            dismiss();
        } else if (R.id.txt_experience == viewId) {
            // The VIP page is opened before the popup dismisses itself.
            NavigationUtils.openVipDefault(context, "vippage_unlock_pop");
            dismiss();
        }
    }
}
