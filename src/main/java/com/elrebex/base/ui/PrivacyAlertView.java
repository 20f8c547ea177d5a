/*
 * Shows a full-screen overlay that asks the user to accept the user agreement and the privacy
 * policy. The constructor inflates the layout and routes taps on the mask, the close icon and the
 * agree button to onClick. It also builds two clickable link spans that open the matching page in
 * WebViewActivity, and assembles the description text from two string resources with those spans
 * placed between them. setDescriptionWithLink rebuilds the same text with one extra leading link
 * and reuses the two stored spans. Tapping the mask or the close icon hides the view, and tapping
 * agree is passed to the listener.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elrebex.base.R;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.util.FormatUtils;
import com.elrebex.base.util.UrlUtils;

public class PrivacyAlertView extends LinearLayout implements View.OnClickListener {
    private TextView descText;
    private PrivacyAlertListener listener;
    /**
     * Kept as fields so that setDescriptionWithLink can append the same spans again after it
     * replaces the text.
     */
    private SpannableString userAgreementSpan;
    private SpannableString privacyPolicySpan;

    public PrivacyAlertView(Context context) {
        this(context, null);
    }

    public PrivacyAlertView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrivacyAlertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.view_privacy_alert, this);
        // Match-parent params let the overlay cover its parent when it is added in code without
        // params of its own.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        descText = findViewById(R.id.txt_privacy_desc);

        findViewById(R.id.llayout_mask).setOnClickListener(this);
        findViewById(R.id.imgv_close).setOnClickListener(this);
        findViewById(R.id.txt_agree_and_use).setOnClickListener(this);

        // 用户协议
        userAgreementSpan = new SpannableString(getContext().getString(R.string.user_agreement));
        // The span runs from 0 to the string length, so the whole label is the link.
        userAgreementSpan.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // super applies the default link color and underline, and the next two calls
                // override them with light blue and no underline.
                super.updateDrawState(ds);
                ds.setColor(FormatUtils.toColorInt("#74b5fe"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                // The page title is the same label string the user tapped, and UrlUtils builds the
                // URL from the view's context.
                WebViewActivity.start(PrivacyAlertView.this.getContext(), getContext().getString(R.string.user_agreement), UrlUtils.buildUserAgreementUrl(PrivacyAlertView.this.getContext()));
            }
        }, 0, userAgreementSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 隐私策略
        privacyPolicySpan = new SpannableString(getContext().getString(R.string.privacy_policy));
        privacyPolicySpan.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(FormatUtils.toColorInt("#74b5fe"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                WebViewActivity.start(PrivacyAlertView.this.getContext(), getContext().getString(R.string.privacy_policy), UrlUtils.buildPrivacyPolicyUrl(PrivacyAlertView.this.getContext()));
            }
        }, 0, privacyPolicySpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The text reads desc1, the agreement link, desc2, the policy link and then "。". setText
        // clears any earlier content before the appends run.
        descText.setText(getContext().getString(R.string.agreement_new_desc1));
        descText.append(userAgreementSpan);
        descText.append(getContext().getString(R.string.agreement_new_desc2));
        descText.append(privacyPolicySpan);
        descText.append("。");
        // Without LinkMovementMethod the ClickableSpans are drawn but do not receive taps.
        descText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // 动态设置断句和链接
    public void setDescriptionWithLink(String description, String link) {
        // Rebuilds the whole text as desc1, a new link, "、", then the two standard links. Repeated
        // calls replace the text rather than stacking extra links. The description string is both
        // the link label and the WebViewActivity title.
        SpannableString spannableString = new SpannableString(description);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(FormatUtils.toColorInt("#74b5fe"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View v) {
                // description and link are captured from the method parameters, so each call's
                // span keeps its own target.
                WebViewActivity.start(getContext(), description, link);
            }
        }, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        descText.setText(getContext().getString(R.string.agreement_new_desc1));
        descText.append(spannableString);
        descText.append("、");
        descText.append(userAgreementSpan);
        descText.append(getContext().getString(R.string.agreement_new_desc2));
        descText.append(privacyPolicySpan);
        descText.append("。");
        descText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Only one listener is held, so a later call replaces the earlier one and null removes it.
     */
    public void setOnPrivacyAlertListener(PrivacyAlertListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The mask and close icon only set GONE. The listener is not told, and the view stays
        // attached to its parent.
        if (R.id.llayout_mask == id || R.id.imgv_close == id) {
            setVisibility(View.GONE);
        } else if (R.id.txt_agree_and_use == id) {
            // Agree does not hide the view, so any dismissal on agree is left to the listener.
            if (null != listener) {
                listener.onAgreeClick();
            }
        }
    }


    public interface PrivacyAlertListener {
        void onAgreeClick();
    }
}
