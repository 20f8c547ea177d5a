/*
 * Small loading popup with an animated image and an optional prompt; its width comes from the
 * prompt's measured text. It can reveal a cancel row later. showLoading starts the frame animation
 * and shows the dialog. dismissLoading stops the animation, drops the cancel callback and
 * dismisses. showCancelAfterDelay posts a task that grows the content and the window to 120 dp and
 * shows the divider and cancel text; clicking the cancel text runs the stored callback.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrebex.base.R;
import com.elrebex.base.util.DisplayUtils;

public class LoadingDialog extends Dialog {

    private LinearLayout contentLayout;
    private ImageView loadingImage;
    private TextView promptText;
    private View dividerView;
    private TextView cancelText;

    private AnimationDrawable loadingAnimation;
    /**
     * Set by showCancel and cleared by dismissLoading. While it is null, the cancel click does
     * nothing.
     */
    private Runnable cancelCallback;

    public LoadingDialog(@NonNull Context context, String prompt) {
        super(context, R.style.LoadingDialog);
        setContentView(R.layout.dialog_loading);
        contentLayout = findViewById(R.id.llayout_content);
        loadingImage = findViewById(R.id.imgv_loading);
        promptText = findViewById(R.id.txt_prompt);
        dividerView = findViewById(R.id.view_line);
        cancelText = findViewById(R.id.txt_cancel);
        cancelText.setOnClickListener(this::onCancelClicked);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        int textWidth = 0;
        // The prompt is measured at 15 sp, the size used for the window width.
        if (!TextUtils.isEmpty(prompt)) {
            Paint promptTextPain = new TextPaint();
            promptTextPain.setTextSize(DisplayUtils.spToPx(15));
            textWidth = (int) promptTextPain.measureText(prompt);
        }
        // Width is the prompt width plus 48 dp, never less than 96 dp, so an empty prompt gives a
        // 96 dp square. A prompt measuring 200 px gives 200 px plus 48 dp, unless that total is
        // under 96 dp.
        params.width = Math.max(textWidth + DisplayUtils.dpToPx(48), DisplayUtils.dpToPx(96));
        params.height = DisplayUtils.dpToPx(96);
        getWindow().setAttributes(params);
        if (!TextUtils.isEmpty(prompt)) {
            promptText.setText(prompt);
        }
        // The frame animation stays still until showLoading starts it.
        loadingAnimation = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.animation_drawable_loading);
        loadingImage.setImageDrawable(loadingAnimation);

    }

    private void onCancelClicked(View v) {
        if (cancelCallback != null){
            cancelCallback.run();
        }
    }

    /**
     * Both the content layout and the window are raised to 120 dp so the added cancel row fits.
     * The content layout must carry ConstraintLayout params, or the cast fails.
     */
    private void showCancel(Runnable onCancel) {
        cancelCallback = onCancel;
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) contentLayout.getLayoutParams();
        layoutParams.height = DisplayUtils.dpToPx(120);
        contentLayout.setLayoutParams(layoutParams);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = DisplayUtils.dpToPx(120);
        getWindow().setAttributes(params);
        dividerView.setVisibility(View.VISIBLE);
        cancelText.setVisibility(View.VISIBLE);
    }

    /**
     * An IllegalArgumentException from dismiss, thrown when the window is no longer attached, is
     * printed instead of crashing.
     */
    public void dismissLoading() {
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
        cancelCallback = null;
        try {
            dismiss();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Value 0 selects the first background with grey text, and 1 the second background with white
     * prompt and cancel text. Any other value leaves the current look.
     */
    public void setTheme(int themeType) {
        if (0 == themeType) {
            contentLayout.setBackground(getContext().getDrawable(R.drawable.bg_dialog_shape));
            promptText.setTextColor(Color.parseColor("#ff999999"));
            dividerView.setBackgroundColor(Color.parseColor("#ff999999"));
            cancelText.setTextColor(Color.parseColor("#ff999999"));
        } else if (1 == themeType) {
            contentLayout.setBackground(getContext().getDrawable(R.drawable.bg_dialog_shape_2));
            promptText.setTextColor(Color.parseColor("#ffffffff"));
            dividerView.setBackgroundColor(Color.parseColor("#ff999999"));
            cancelText.setTextColor(Color.parseColor("#ffffffff"));
        }
    }

    /**
     * A negative delay does nothing. new Handler() binds to the calling thread's looper, so this
     * must be called from a thread that has one, normally the main thread.
     */
    public void showCancelAfterDelay(int delay, Runnable onCancel) {
        if (delay < 0){
            return;
        }
        new Handler().postDelayed(()->{
            showCancel(onCancel);
        },delay);
    }

    /**
     * The animation is started before show, so the first frame drawn is already animating.
     */
    public void showLoading() {
        if (loadingAnimation != null) {
            loadingAnimation.start();
        }
        show();
    }
}
