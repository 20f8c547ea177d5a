/*
 * Shows a focusable popup the size of the screen with a paste guide layout, and dismisses it when
 * its single button is tapped.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;
import com.dalnevel.poster.util.DensityUtils;

public class PasteGuideWindow extends PopupWindow {

    private Context context = null;

    public PasteGuideWindow(Context context) {
        super(context);

        this.context = context;

        View view = View.inflate(context, R.layout.window_paste_guide, null);
        ButterKnife.bind(this, view);

        this.setContentView(view);
        this.setWidth(DensityUtils.getScreenWidth(context));
        this.setHeight(DensityUtils.getScreenHeight(context));
        // Focus lets the popup receive key events while it is shown; the empty BitmapDrawable
        // gives the window a non-null background.
        this.setFocusable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * The generated binding calls this method through a debounced click listener on btn_known.
     */
    @OnClick({R.id.btn_known})
    public void onKnownClick() {
        this.dismiss();
    }
}
