/*
 * SettingItemView variant that restyles the inherited name and description text views: grey name
 * text at 14sp and lighter grey description text at 13sp.
 */
package com.elrebex.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.base.util.FormatUtils;

public class AccountManagerItemView extends SettingItemView {
    public AccountManagerItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Runs after the superclass constructor, which is where nameView and descView must already
        // have been set.
        applyTextStyles();
    }

    private void applyTextStyles() {
        nameView.setTextColor(FormatUtils.parseColor("#666666"));
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);

        descView.setTextColor(FormatUtils.parseColor("#888888"));
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
    }
}
