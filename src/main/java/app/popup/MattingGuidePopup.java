/*
 * Full-screen popup that shows the matting guide view at a chosen step and closes itself when the
 * guide reports that it has finished.
 */
package app.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elrebex.base.ui.MattingGuideView;
import com.elrebex.base.util.DisplayUtils;

/**
 * 抠图引导界面
 */
public class MattingGuidePopup extends PopupWindow implements MattingGuideView.OnGuideFinishListener
{
    private Context mContext;
    private MattingGuideView mMattingGuideView;

    public MattingGuidePopup(Context context)
    {
        super(context);
        mContext = context;
        init();
    }

    private void init()
    {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mMattingGuideView = new MattingGuideView(mContext);
        mMattingGuideView.setOnGuideFinishListener(this);
        setContentView(mMattingGuideView);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
    }

    public void showAt(View view, int step)
    {
        // The step is set on the guide view before showing, so the popup opens on that step.
        mMattingGuideView.setIndex(step);
        DisplayUtils.getNavBarHeight(view.getContext());
        DisplayUtils.getScreenHeight(view.getContext());
        int realScreenHeight = DisplayUtils.getRealScreenSize(view.getContext())[1];
        // Anchored to the bottom with zero offsets; with match-parent width and height, the guide
        // covers the window.
        super.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onGuideFinish()
    {
        // Registered as the guide's finish listener in init, so the guide ends by dismissing this
        // popup.
        dismiss();
    }
}
