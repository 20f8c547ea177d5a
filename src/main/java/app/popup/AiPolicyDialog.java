/*
 * Shows a centered consent dialog that greets the user with the app name and embeds two underlined
 * links between an agree view and a disagree view. Each link opens its policy page in
 * WebViewActivity. The constructor builds the content first and then adjusts the window. A tap on
 * either view sets the agreed flag and dismisses, and the owner reads the outcome through isAgreed
 * after dismissal. Only agreeing writes a preference.
 */
package app.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elrebex.base.R;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.FormatUtils;
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.base.util.UrlUtils;

public class AiPolicyDialog extends Dialog {

    TextView mTitleTxtView;

    TextView mTxtView;

    private View contentView;
    /**
     * Result returned by isAgreed. It is set true in setupWindow before any tap, so it stays true
     * unless the disagree view is tapped.
     */
    private boolean agreed;

    public AiPolicyDialog(Context context) {
        super(context);

        // Content comes first, because setupContent fills the TextViews and setupWindow only
        // sizes the window.
        setupContent();
        setupWindow();
    }

    private void setupWindow() {
        agreed = true;
        Window window = getWindow();
        if (null == window) {
            return;
        }

        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Only width and gravity change on the existing attributes; the width is 317 dp converted
        // to pixels by DisplayUtils.
        layoutParams.width = DisplayUtils.dpToPx(317f);
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
    }

    private void setupContent() {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.user_agreement_pop_window, null);
        setContentView(contentView);
        // The TextViews used below stay null until they are looked up here, before the setText
        // calls.
        mTitleTxtView = contentView.findViewById(R.id.title_txt_view);
        mTxtView = contentView.findViewById(R.id.txt_view);
        contentView.findViewById(R.id.agree_txt_view).setOnClickListener(v -> clickAgreeTxtView());
        contentView.findViewById(R.id.disagree_txt_view).setOnClickListener(v -> clickDisAgreeTxtView());

        SpannableString privacySpan = new SpannableString("隐私权政策");
        // The span covers the whole label, from index 0 to its length, so a tap anywhere on it
        // opens the privacy page. updateDrawState recolors and underlines the label after the
        // default link styling.
        privacySpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebViewActivity.start(getContext(), "隐私权政策", UrlUtils.getPrivacyPolicyUrl());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(FormatUtils.toColorInt("#74b5fe"));
                ds.setUnderlineText(true);
            }
        }, 0, privacySpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString agreementSpan = new SpannableString("用户协议");
        // Same styling as the privacy span, but this one opens the user agreement URL.
        agreementSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebViewActivity.start(getContext(), "用户协议", UrlUtils.getUserAgreementUrl());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(FormatUtils.toColorInt("#74b5fe"));
                ds.setUnderlineText(true);
            }
        }, 0, agreementSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTitleTxtView.setText("欢迎使用" + getContext().getString(R.string.app_name));

        mTxtView.setText("为了加强对您个人信息的保护，请阅读并确认“");
        mTxtView.append(privacySpan);
        mTxtView.append("”和“");
        mTxtView.append(agreementSpan);
        mTxtView.append("”，我们将严格按照政策内容使用和保护您的个人信息，为您提供更好的服务。");
        // Without LinkMovementMethod the TextView does not pass taps to ClickableSpan, so the
        // appended links would render but do nothing.
        mTxtView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public boolean isAgreed() {
        return agreed;
    }

    void clickAgreeTxtView() {
        // Persists false under this key before dismissing; the disagree path writes nothing, so
        // the stored value only changes on agreement.
        PreferenceUtils.putBoolean("PREF_NEED_USER_AGREEMENT_POPUPWINDOW", false);
        agreed = true;
        dismiss();
    }

    void clickDisAgreeTxtView() {
        agreed = false;
        dismiss();
    }
}
