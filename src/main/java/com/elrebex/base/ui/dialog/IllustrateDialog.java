/*
 * Small explanation dialog built on BaseDialogFragment, placed at the top of the screen and 224dp
 * wide. Its layout and style come from the overrides below. setDescription must be called before
 * setupViews for the text to show.
 */
package com.elrebex.base.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.util.DisplayUtils;

public class IllustrateDialog extends BaseDialogFragment
{
    private TextView titleText;
    private TextView descText;
    private String description;

    @Override
    public void setupViews(@NonNull View rootView, @Nullable Bundle savedInstanceState)
    {
        titleText = rootView.findViewById(R.id.txt_title);
        descText = rootView.findViewById(R.id.txt_desc);
        //设置描述文字
        if(!TextUtils.isEmpty(description))
        {
            // A null or empty description keeps whatever text the layout already holds.
            descText.setText(description);
        }
    }

    @Override
    public int getGravity()
    {
        return Gravity.TOP;
    }

    @Override
    public int getDialogWidth()
    {
        return DisplayUtils.dpToPx(224);
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.dialog_illustrate;
    }

    @Override
    public int getStyleRes()
    {
        return R.style.dialog;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }
}
