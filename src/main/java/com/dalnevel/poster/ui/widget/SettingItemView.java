/*
 * Setting row with an icon, a name and a description, and either an end icon or a switch. The XML
 * type attribute chooses the layout, so attributes must be read before inflating. They are applied
 * only after inflating, once the views exist. The background is always set to opaque white.
 */
package com.dalnevel.poster.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.dalnevel.poster.R;

public class SettingItemView extends FrameLayout {

    protected TextView tvDesc;
    protected TextView tvName;
    protected ImageView ivIcon;
    private SwitchCompat switchCompat;
    private ImageView ivEnd;
    private String name;
    private String desc;
    private Drawable iconDrawable;
    private Drawable endDrawable;
    private int type = 0;

    public SettingItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
        initLayout();
        applyAttributes();
        setBackgroundColor(0xffffffff);
    }

    private void initAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext()
                    .obtainStyledAttributes(attrs, R.styleable.SettingItemView);
            // Styleable indices: 2 name, 0 description, 1 icon, 3 end icon, 4 type (default 0).
            // The array is recycled right after reading.
            if (typedArray != null) {
                name = typedArray.getString(2);
                desc = typedArray.getString(0);
                iconDrawable = typedArray.getDrawable(1);
                endDrawable = typedArray.getDrawable(3);
                type = typedArray.getInteger(4, 0);
                typedArray.recycle();
            }
        }
    }

    private void applyAttributes() {
        if (iconDrawable != null) {
            ivIcon.setImageDrawable(iconDrawable);
        }
        if (!TextUtils.isEmpty(name)) {
            tvName.setText(name);
        }
        if (!TextUtils.isEmpty(desc)) {
            tvDesc.setText(desc);
        }
        // ivEnd exists only in the default layout, so a switch row skips the end icon.
        if (endDrawable != null && ivEnd != null) {
            ivEnd.setImageDrawable(endDrawable);
        }
    }

    private void initLayout() {
        // Only type 1 inflates the switch layout; 0 and any other value use the default layout
        // with the end icon.
        if (1 == type) {
            inflateSwitchLayout();
        } else {
            inflateDefaultLayout();
        }
    }

    private void inflateDefaultLayout() {
        inflate(getContext(), R.layout.item_setting, this);
        ivIcon = findViewById(R.id.ivIcon);
        tvName = findViewById(R.id.tvName);
        tvDesc = findViewById(R.id.tvDesc);
        ivEnd = findViewById(R.id.ivEnd);
    }

    private void inflateSwitchLayout() {
        inflate(getContext(), R.layout.item_setting_switch, this);
        ivIcon = findViewById(R.id.ivIcon);
        tvName = findViewById(R.id.tvName);
        tvDesc = findViewById(R.id.tvDesc);
        switchCompat = findViewById(R.id.switchSetting);
    }

    public String getDesc() {
        // Reads the text shown on screen, not the stored desc field, so it also reflects the
        // layout's default text.
        return tvDesc.getText().toString();
    }

    public void setDesc(String desc) {
        this.desc = desc;
        tvDesc.setText(desc);
    }

    public void setName(String name) {
        this.name = name;
        tvName.setText(name);
    }

    public void setSwitchChecked(boolean checked) {
        // Both checks are needed. With type 2 the default layout is inflated and switchCompat
        // stays null, yet type != 0 still passes.
        if (type != 0 && switchCompat != null) {
            switchCompat.setChecked(checked);
        }
    }
}
