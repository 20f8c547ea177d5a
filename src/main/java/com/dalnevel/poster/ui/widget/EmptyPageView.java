/*
 * Placeholder page made of an image, a message and an action button, shown for empty, error or
 * offline states. XML attributes give the action text, message and style; style 0 picks one
 * drawable set and any other value picks the alternate set. Each setVisibility call refreshes the
 * contents through updateView. That method checks connectivity first, then a one-shot error flag
 * set by setErrorState or setIsError, then falls back to the normal content. The click listener is
 * attached to the button, image, text and the layout itself.
 */
package com.dalnevel.poster.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnevel.poster.R;
import com.dalnevel.poster.util.NetworkUtils;

public class EmptyPageView extends LinearLayout {
    @BindView(R.id.tvContent)
    TextView tvContent;
    @BindView(R.id.btnAction)
    Button btnAction;
    @BindView(R.id.ivImage)
    ImageView ivImage;
    /**
     * Default message, used when no content attribute is given or it is empty.
     */
    private String content = "什么也没有";
    private String actionText;
    private int style = 0;
    private boolean isError;
    private String errorText;

    public EmptyPageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_empty_page,
                this, true);
        // Binding must follow the inflate so the @BindView fields can be found in the inflated
        // children.
        ButterKnife.bind(this);
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.EmptyPageView);
            // Styleable indices: 0 is the action text, 2 the message, 1 the style (default 0).
            actionText = array.getString(0);
            content = array.getString(2);
            style = array.getInt(1, 0);
            array.recycle();
            if (TextUtils.isEmpty(content)) {
                content = "什么也没有";
            }
            if (!TextUtils.isEmpty(actionText)) {
                btnAction.setText(actionText);
                btnAction.setVisibility(VISIBLE);
            } else {
                btnAction.setVisibility(INVISIBLE);
            }
            // Without attributes the initial refresh is skipped, and the views keep the layout's
            // defaults until setVisibility is called.
            updateView();
        }
    }

    private void updateView() {
        // Being offline takes priority over the error and normal states. The button text changes
        // here, but its visibility is left as it was.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ivImage.setImageResource(style == 0 ? R.drawable.no_picture : R.drawable.no_picture_2);
            tvContent.setText(R.string.network_error);
            btnAction.setText(R.string.hint_refresh);
        } else if (isError) {
            ivImage.setImageResource(style == 0 ? R.drawable.no_picture : R.drawable.no_picture_2);
            tvContent.setText(errorText);
            btnAction.setText(R.string.hint_refresh);
            // The error is shown once: the flag is cleared, so the next refresh falls back to the
            // normal content unless setErrorState is called again. The button is hidden in this
            // state.
            isError = false;
            btnAction.setVisibility(GONE);
        } else {
            ivImage.setImageResource(style == 0 ? R.drawable.no_content : R.drawable.no_content_2);
            tvContent.setText(content);
            // The normal state never hides the button; it only shows it again when there is action
            // text.
            if (!TextUtils.isEmpty(actionText)) {
                btnAction.setText(actionText);
                btnAction.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Only stores the state; nothing changes on screen until the next setVisibility call.
     */
    public void setErrorState(boolean isError, String content) {
        this.isError = isError;
        this.errorText = content;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children still receive every event, and the layout reports whether it was handled.
        return super.dispatchTouchEvent(ev);
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
        btnAction.setText(actionText);
        // Any call makes the button visible, even with empty text.
        btnAction.setVisibility(VISIBLE);
    }

    public void setContent(String content) {
        this.content = content;
        tvContent.setText(content);
    }

    public void setIsError(boolean isError) {
        setErrorState(isError, "服务器正在升级,请稍后访问！");
    }

    public void setOnActionButtonClickListener(OnClickListener listener) {
        btnAction.setOnClickListener(listener);
        setOnClickListener(listener);
        ivImage.setOnClickListener(listener);
        tvContent.setOnClickListener(listener);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        updateView();
    }
}
