/*
 * Settings row with an icon, a name, a description, and either a sub-icon or a switch. The
 * constructor reads the XML attributes, inflates the layout chosen by settingType, then binds the
 * values. That order is required: the layout depends on the type, and binding needs the inflated
 * views. The row is given a white background.
 */
package com.elrebex.base.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.elrebex.base.R;

public class SettingItemView extends FrameLayout {
    protected TextView nameView;
    protected TextView descView;
    protected ImageView iconView;
    private ImageView subIconView;
    private SwitchCompat switchView;

    private String name;
    private String desc;
    private Drawable icon;
    private Drawable subIcon;
    /**
     * Values other than 1 all use the default layout.
     */
    private int settingType = 0;// 0:default,1,switch

    public SettingItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        initLayout();
        bindData();

        setBackgroundColor(Color.WHITE);

    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SettingItemView);
            if (typedArray != null) {
                name = typedArray.getString(R.styleable.SettingItemView_setting_name);
                desc = typedArray.getString(R.styleable.SettingItemView_setting_desc);
                icon = typedArray.getDrawable(R.styleable.SettingItemView_setting_icon);
                subIcon = typedArray.getDrawable(R.styleable.SettingItemView_setting_sub_icon);
                settingType = typedArray.getInteger(R.styleable.SettingItemView_setting_type, 0);
                // The TypedArray is recycled only after all five attributes have been read.
                typedArray.recycle();
            }
        }
    }

    private void bindData() {
        if (icon != null) {
            iconView.setImageDrawable(icon);
        }

        // Empty or missing values leave whatever text the inflated layout already holds.
        if (!TextUtils.isEmpty(name)) {
            nameView.setText(name);
        }

        if (!TextUtils.isEmpty(desc)) {
            descView.setText(desc);
        }

        // Only the default layout looks up a sub-icon view, so it is null for switch rows.
        if (subIcon != null && subIconView != null) {
            subIconView.setImageDrawable(subIcon);
        }
    }

    private void initLayout() {
        // Inflation must follow readAttributes, because settingType is still 0 until then.
        if (1 == settingType) {
            inflateSwitchLayout();
        } else {
            inflateDefaultLayout();
        }
    }

    private void inflateDefaultLayout() {
        inflate(getContext(), R.layout.item_setting, this);
        iconView = findViewById(R.id.iv_icon);
        nameView = findViewById(R.id.tv_name);
        descView = findViewById(R.id.tv_desc);
        subIconView = findViewById(R.id.iv_sub_icon);
    }

    private void inflateSwitchLayout() {
        inflate(getContext(), R.layout.item_setting_switch, this);
        iconView = findViewById(R.id.iv_icon);
        nameView = findViewById(R.id.tv_name);
        descView = findViewById(R.id.tv_desc);
        switchView = findViewById(R.id.sc_item);
    }

    public void setDesc(String desc) {
        this.desc = desc;
        this.descView.setText(desc);
    }

    public void setName(String name) {
        this.name = name;
        this.nameView.setText(name);
    }

    public void setSwitchChecked(boolean checked) {
        // Only the switch layout sets switchView, so calls on default rows are ignored.
        if (0 != settingType && null != switchView) {// not default value , has switch view
            switchView.setChecked(checked);
        }
    }

    public String getDesc() {
        // Returns the text currently shown, whether it came from the attribute, setDesc or the
        // layout itself.
        return descView.getText().toString();
    }
}
