/*
 * Shows a fixed 186 dp bottom popup with a degree dial, a rotate-90 button, a confirm button and
 * nine aspect-ratio buttons. Every click goes through onClick. Confirm dismisses the popup,
 * rotate-90 is passed to the listener, and any other view is treated as a ratio button by
 * selectRatio. selectRatio turns the view id into an index from 0 to 8, highlights only that
 * button and reports the index. Degree changes from the dial are passed straight through. The
 * touch start and end callbacks do nothing.
 */
package app.popup;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrebex.base.R;
import com.elrebex.base.ui.RotateDegreeView;
import com.elrebex.base.util.DisplayUtils;

public class RotateRatioPopup extends PopupWindow implements View.OnClickListener, RotateDegreeView.RotateDegreeListener {

    private Activity activity;

    private RotateDegreeView rotateView;
    private TextView originRatioView;
    private TextView boundFreeRatioView;
    private TextView squareRatioView;
    private TextView ratio2x3View;
    private TextView ratio3x2View;
    private TextView ratio3x4View;
    private TextView ratio4x3View;
    private TextView ratio9x16View;
    private TextView ratio16x9View;

    /**
     * Selected ratio index: 0 origin, 1 bound-free, 2 square, then 2x3, 3x2, 3x4, 4x3, 9x16 and
     * 16x9 as 3 to 8. The constructor starts it at 1 to match the pre-selected bound-free button.
     */
    private int ratioIndex = 1;
    private OnEditRotateAndRatioListener listener = null;

    public RotateRatioPopup(Context context, Activity activity) {
        super(context);
        this.activity = activity;
        View view = View.inflate(context, R.layout.view_edit_rotate_and_ratio, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(DisplayUtils.dpToPx(186.0f));

        setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.bg_photo_frame_adjust));
        setAnimationStyle(R.style.BottomDialogStyle);

        rotateView = (RotateDegreeView) view.findViewById(R.id.customv_rotate_degree);
        originRatioView = (TextView) view.findViewById(R.id.txt_ratio_origin);
        boundFreeRatioView = (TextView) view.findViewById(R.id.txt_ratio_boundfree);
        squareRatioView = (TextView) view.findViewById(R.id.txt_ratio_square);
        ratio2x3View = (TextView) view.findViewById(R.id.txt_ratio_2x3);
        ratio3x2View = (TextView) view.findViewById(R.id.txt_ratio_3x2);
        ratio3x4View = (TextView) view.findViewById(R.id.txt_ratio_3x4);
        ratio4x3View = (TextView) view.findViewById(R.id.txt_ratio_4x3);
        ratio9x16View = (TextView) view.findViewById(R.id.txt_ratio_9x16);
        ratio16x9View = (TextView) view.findViewById(R.id.txt_ratio_16x9);

        view.findViewById(R.id.imgv_confirm).setOnClickListener(this);
        view.findViewById(R.id.imgv_rotate_90).setOnClickListener(this);

        originRatioView.setOnClickListener(this);
        boundFreeRatioView.setOnClickListener(this);
        squareRatioView.setOnClickListener(this);
        ratio2x3View.setOnClickListener(this);
        ratio3x2View.setOnClickListener(this);
        ratio3x4View.setOnClickListener(this);
        ratio4x3View.setOnClickListener(this);
        ratio9x16View.setOnClickListener(this);
        ratio16x9View.setOnClickListener(this);

        rotateView.setListener(this);

        // default boundFreeRatio
        ratioIndex = 1;
        boundFreeRatioView.setSelected(true);
    }

    /**
     * An unknown id falls back to 0, the origin button. Tapping the button that is already
     * selected returns early and does not notify the listener. For example, tapping square while
     * bound-free is selected sets the index to 2, selects only square and reports 2.
     */
    public void selectRatio(View view) {
        int ratio = 0;
        int viewId = view.getId();
        if (R.id.txt_ratio_origin == viewId) {
            ratio = 0;
        } else if (R.id.txt_ratio_boundfree == viewId) {
            ratio = 1;
        } else if (R.id.txt_ratio_square == viewId) {
            ratio = 2;
        } else if (R.id.txt_ratio_2x3 == viewId) {
            ratio = 3;
        } else if (R.id.txt_ratio_3x2 == viewId) {
            ratio = 4;
        } else if (R.id.txt_ratio_3x4 == viewId) {
            ratio = 5;
        } else if (R.id.txt_ratio_4x3 == viewId) {
            ratio = 6;
        } else if (R.id.txt_ratio_9x16 == viewId) {
            ratio = 7;
        } else if (R.id.txt_ratio_16x9 == viewId) {
            ratio = 8;
        }

        if (this.ratioIndex == ratio) {
            return;
        } else {
            this.ratioIndex = ratio;
        }

        // update ratio status
        originRatioView.setSelected(0 == ratio);
        boundFreeRatioView.setSelected(1 == ratio);
        squareRatioView.setSelected(2 == ratio);
        ratio2x3View.setSelected(3 == ratio);
        ratio3x2View.setSelected(4 == ratio);
        ratio3x4View.setSelected(5 == ratio);
        ratio4x3View.setSelected(6 == ratio);
        ratio9x16View.setSelected(7 == ratio);
        ratio16x9View.setSelected(8 == ratio);

        if (null != this.listener) {
            this.listener.onRatioSelected(ratio);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.imgv_confirm == viewId) { // 完成
            dismiss();
        } else if (R.id.imgv_rotate_90 == viewId) { // 旋转90度
            if (null != this.listener) {
                this.listener.onRotate90Clicked();
            }
        } else {
            // The only other views with this click listener are the nine ratio buttons registered
            // in the constructor.
            selectRatio(v);
        }
    }

    @Override
    public void onDegreeChanged(int degree) {
        if (null != this.listener) {
            this.listener.onDegreeChanged(degree);
        }
    }

    @Override
    public void onTouchDown() {

    }

    @Override
    public void onTouchUp() {

    }

    public void setOnEditRotateAndRatioListener(OnEditRotateAndRatioListener listener) {
        this.listener = listener;
    }

    /**
     * onRatioSelected receives the same 0 to 8 index that ratioIndex uses.
     */
    public interface OnEditRotateAndRatioListener {
        void onDegreeChanged(int degree);
        void onRatioSelected(int ratio);
        void onRotate90Clicked();
    }
}
