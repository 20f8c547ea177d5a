/*
 * Full-screen, focusable popup that shows the paste guide layout; tapping its acknowledge image is
 * the shown way to dismiss it.
 */
package app.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;

import com.elrebex.base.R;
import com.elrebex.base.util.DisplayUtils;

/**
 * 描述:粘贴引导页
 */
public class PasteGuidePopup extends PopupWindow {
    private Context mContext;
    public PasteGuidePopup(Context context) {
        super(context);
        mContext = context;
        View view = View.inflate(context, R.layout.view_paste_guide, null);
        setContentView(view);
        // Width and height are both taken from the screen size, so the guide covers the whole
        // display instead of wrapping its layout.
        setWidth(DisplayUtils.getScreenWidth(mContext));
        setHeight(DisplayUtils.getScreenHeight(mContext));
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());

        view.findViewById(R.id.imgv_guide_known).setOnClickListener(this::onKnownClick);
    }

    private void onKnownClick(View view) {
        dismiss();
    }
}
