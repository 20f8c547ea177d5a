package com.dalnevel.poster.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalnevel.poster.util.ColorUtils;

/**
 * A setting row whose title and value use smaller grey text than the base SettingItemView.
 */
public class AccountManagerItemView extends SettingItemView {
    public AccountManagerItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        applyTextStyles();
    }

    private void applyTextStyles() {
        // The text is styled after super returns, so it overrides what the base constructor set.
        titleView.setTextColor(ColorUtils.parseColor("#666666"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);

        valueView.setTextColor(ColorUtils.parseColor("#888888"));
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
    }
}
