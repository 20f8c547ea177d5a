/*
 * Placeholder page with an icon, a message and an action button. It chooses one of three states
 * every time setVisibility runs: no network, a one-off error, or empty. The action text, content
 * text and light or dark theme come from XML attributes. setError only stores its values, so it
 * must be called before setVisibility for the error state to show.
 */
package com.elrebex.base.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.util.NetworkUtils;

public class EmptyPageView extends LinearLayout {
    private TextView contentView;
    private Button actionButton;
    private ImageView iconView;

    private String actionText;
    private String contentText;
    private String errorText;
    /**
     * A theme of 0 selects the light drawables; any other value selects the _black variants.
     */
    private int pageTheme = 0;
    private boolean isError;

    public EmptyPageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_null_page_layout, this, true);
        contentView = findViewById(R.id.tvContent);
        actionButton = findViewById(R.id.btnAction);
        iconView = findViewById(R.id.ivImage);
        // Without attributes the view stays as inflated, and nothing is applied until
        // setVisibility is first called.
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.EmptyPageView);
            actionText = typedArray.getString(R.styleable.EmptyPageView_actionText);
            contentText = typedArray.getString(R.styleable.EmptyPageView_trip_content);
            pageTheme = typedArray.getInt(R.styleable.EmptyPageView_page_theme, 0);
            typedArray.recycle();
            if (TextUtils.isEmpty(contentText)) {
                contentText = getContext().getString(R.string.nothing);
            }

            if (!TextUtils.isEmpty(actionText)) {
                actionButton.setText(actionText);
                actionButton.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the button's space, so the layout does not shift when it is
                // shown later.
                actionButton.setVisibility(View.INVISIBLE);
            }
            updateView();
        }
    }

    private void updateView() {
        // The network check comes first, so an error flag set while offline is not shown. The flag
        // stays set until a visible refresh happens with the network up.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            iconView.setImageResource(pageTheme == 0 ? R.drawable.bg_network_not_available : R.drawable.bg_network_not_available_black);
            contentView.setText(R.string.load_failed_check_network);
            actionButton.setText(R.string.pull_down_refresh);
        } else if (isError) {
            iconView.setImageResource(pageTheme == 0 ? R.drawable.bg_network_not_available : R.drawable.bg_network_not_available_black);
            contentView.setText(errorText);
            actionButton.setText(R.string.pull_down_refresh);
            // 刷新过后将异常状态设为：false
            isError = false;
            actionButton.setVisibility(View.GONE);
        } else {
            iconView.setImageResource(pageTheme == 0 ? R.drawable.bg_null_page : R.drawable.bg_null_page_black);
            contentView.setText(contentText);
            // With no action text, the button keeps whatever visibility it last had, for example
            // GONE after the error state.
            if (!TextUtils.isEmpty(actionText)) {
                actionButton.setText(actionText);
                actionButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setError(boolean error, String errorText) {
        this.isError = error;
        this.errorText = errorText;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
        actionButton.setText(actionText);
        actionButton.setVisibility(View.VISIBLE);
    }

    public void setContent(String contentText) {
        this.contentText = contentText;
        contentView.setText(contentText);
    }

    /**
     * The same listener goes on the whole page, the icon, the text and the button, so a tap
     * anywhere triggers the action.
     */
    public void setOnActionButtonClickListener(OnClickListener onClickListener) {
        actionButton.setOnClickListener(onClickListener);
        setOnClickListener(onClickListener);
        iconView.setOnClickListener(onClickListener);
        contentView.setOnClickListener(onClickListener);
    }

    @Override
    public void setVisibility(int visibility) {
        // updateView runs for every visibility value, including GONE, so the network check is
        // repeated on each call.
        super.setVisibility(visibility);
        updateView();
    }

    public void setIsError(boolean isError) {
        setError(isError, getContext().getString(R.string.bad_network));
    }
}
