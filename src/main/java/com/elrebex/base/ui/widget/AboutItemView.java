/*
 * Row view with a white background that inflates layout_about_item_view into itself and binds the
 * icon, name and value child views through AboutItemView_ViewBinding. It then fills them from the
 * XML attributes itemName, itemValue and itemIcon. The getters return the strings read from XML or
 * stored later through the setters.
 */
package com.elrebex.base.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;

import com.elrebex.base.R;

public class AboutItemView extends ConstraintLayout {
    @BindView(R.id.iv_icon)
    ImageView mIvIcon;

    @BindView(R.id.tv_item_name)
    TextView mTvItemName;

    @BindView(R.id.tv_item_value)
    TextView mTvItemValue;

    private String itemName;
    private String itemValue;

    public AboutItemView(Context context, AttributeSet attributeSet) {
        // Delegates with -1 as the default style attribute.
        this(context, attributeSet, -1);
    }

    public AboutItemView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // initView must run first, because applyAttributes writes into the child views that the
        // binding assigns.
        initView();
        applyAttributes(attributeSet);
    }

    private void initView() {
        setBackgroundColor(Color.WHITE);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_about_item_view, this);
        // The binding assigns the three view fields; the Unbinder it returns is discarded here, so
        // unbind is not called from this class.
        new AboutItemView_ViewBinding(this, this);
    }

    private void applyAttributes(AttributeSet attributeSet) {
        // With null attributes, such as when built from code, the child views stay empty and both
        // strings stay null.
        if (attributeSet != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.AboutItemView);
            if (typedArray != null) {
                itemName = typedArray.getString(R.styleable.AboutItemView_itemName);
                itemValue = typedArray.getString(R.styleable.AboutItemView_itemValue);
                Drawable mDrawable = typedArray.getDrawable(R.styleable.AboutItemView_itemIcon);
                // Recycled after every value has been read; the drawable already obtained can
                // still be used after this.
                typedArray.recycle();
                mTvItemName.setText(itemName);
                mTvItemValue.setText(itemValue);
                mIvIcon.setImageDrawable(mDrawable);
            }
        }
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemValue() {
        return itemValue;
    }

    /**
     * Only the stored field changes; the name TextView keeps the text set from XML.
     */
    public void setItemName(String name) {
        itemName = name;
    }

    public void setItemValue(String value) {
        itemValue = value;
    }
}
