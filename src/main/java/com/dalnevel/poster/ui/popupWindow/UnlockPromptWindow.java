/*
 * Prompt popup offering a VIP unlock. Its close button dismisses it, and its experience button
 * sends a logged-out user to login and a logged-in user to the VIP page, both tagged with the same
 * source string.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;
import com.dalnevel.poster.activity.LoginActivity;
import com.dalnevel.poster.activity.VipActivity;
import com.dalnevel.poster.user.UserCache;
import com.dalnevel.poster.utils.DensityUtils;

public class UnlockPromptWindow extends BasePopupWindow {
    public UnlockPromptWindow(Context context) {
        super(context);
    }

    @Override
    protected void createContentView() {
        setBackgroundAlpha(0.4f);

        View contentView = View.inflate(context, R.layout.un_lock_prompt_popupwindow, null);
        // ButterKnife.bind attaches the click handlers from the generated binding class to this
        // layout before it becomes the content view.
        ButterKnife.bind(this, contentView);
        setContentView(contentView);
        // The width is the screen width minus 48 dp, split across both sides.
        setWidth(DensityUtils.screenWidth(context) - DensityUtils.dpToPx(48f));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new BitmapDrawable());
    }

    @OnClick(R.id.close_btn)
    public void onCloseClick() {
        dismiss();
    }

    @OnClick(R.id.experience_btn)
    public void onExperienceClick() {
        if (!UserCache.getInstance().isUserLogin()) {
            LoginActivity.startWithSource(context, "vippage_unlock_pop");
        } else {
            VipActivity.start(context, "vippage_unlock_pop");
        }
        dismiss();
    }
}
