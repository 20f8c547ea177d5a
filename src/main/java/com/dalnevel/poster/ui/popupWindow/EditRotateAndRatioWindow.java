/*
 * Shows a bottom popup for rotating an image and picking its crop ratio, forwarding each action to
 * a RotateDegreeChangeListener. Degree changes from RotateDegreeView are passed on as they come,
 * the 90-degree button sends its own event, and the ratio buttons act as a single-choice group
 * kept in ratioIndex. The confirm button only dismisses the window and sends nothing.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;
import com.dalnevel.poster.utils.DensityUtils;
import com.dalnevel.poster.ui.RotateDegreeView;

public class EditRotateAndRatioWindow extends PopupWindow implements RotateDegreeView.RotateListener
{
    @BindView(R.id.edit_rotate_custom_view)
    RotateDegreeView mRotateCustomView = null;
    @BindView(R.id.edit_ratio_origin_textview)
    TextView mRatioOriginTxtView = null;
    @BindView(R.id.edit_ratio_boundfree_textview)
    TextView mRatioBoundfreeTxtView = null;
    @BindView(R.id.edit_ratio_square_textview)
    TextView mRatioSquareTxtView = null;
    @BindView(R.id.edit_ratio_2x3_textview)
    TextView mRatio2x3TxtView = null;
    @BindView(R.id.edit_ratio_3x2_textview)
    TextView mRatio3x2TxtView = null;
    @BindView(R.id.edit_ratio_3x4_textview)
    TextView mRatio3x4TxtView = null;
    @BindView(R.id.edit_ratio_4x3_textview)
    TextView mRatio4x3TxtView = null;
    @BindView(R.id.edit_ratio_9x16_textview)
    TextView mRatio9x16TxtView = null;
    @BindView(R.id.edit_ratio_16x9_textview)
    TextView mRatio16x9TxtView = null;

    private Activity activity = null;
    /**
     * Index of the selected ratio button, 0 to 8 in the order used by onRatioClick; it starts at
     * 1, the bound-free button.
     */
    private int ratioIndex = 1;
    private RotateDegreeChangeListener listener = null;

    public EditRotateAndRatioWindow(Context context, Activity activity)
    {
        super(context);

        this.activity = activity;

        View contentView = View.inflate(context, R.layout.edit_rotate_and_ratio_view, null);

        ButterKnife.bind(this, contentView);

        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // Full width and 186 dp tall.
        setHeight(DensityUtils.dpToPx(186.0f));
        setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.popup_window_shadow_vertical));
        setAnimationStyle(R.style.AnimationFade);

        mRotateCustomView.setListener(this);

        // The starting selection is marked without calling the listener, which has not been set
        // yet.
        ratioIndex = 1;
        mRatioBoundfreeTxtView.setSelected(true);
    }

    @Override
    public void onRotateStarted() {

    }

    @Override
    public void onRotateFinished() {

    }

    @Override
    public void onDegreeChanged(int degree) {
        if(listener != null){
            listener.onRotateChanged(degree);
        }
    }

    @OnClick(R.id.edit_rotate_confirm_textview)
    public void onConfirmClick(){
        dismiss();
    }

    @OnClick({R.id.edit_ratio_origin_textview,
            R.id.edit_ratio_boundfree_textview,
            R.id.edit_ratio_square_textview,
            R.id.edit_ratio_2x3_textview,
            R.id.edit_ratio_3x2_textview,
            R.id.edit_ratio_4x3_textview,
            R.id.edit_ratio_3x4_textview,
            R.id.edit_ratio_9x16_textview,
            R.id.edit_ratio_16x9_textview,})
    public void onRatioClick(View view){
        // Maps the id to an index: origin 0, bound-free 1, square 2, 2x3 3, 3x2 4, 3x4 5, 4x3 6,
        // 9x16 7, 16x9 8. An id outside these keeps index 0.
        int id = view.getId();

        int index = 0;
        if(R.id.edit_ratio_origin_textview == id){
            index = 0;
        }
        else if(R.id.edit_ratio_boundfree_textview == id){
            index = 1;
        }
        else if(R.id.edit_ratio_square_textview == id){
            index = 2;
        }
        else if(R.id.edit_ratio_2x3_textview == id){
            index = 3;
        }
        else if(R.id.edit_ratio_3x2_textview == id){
            index = 4;
        }
        else if(R.id.edit_ratio_3x4_textview == id){
            index = 5;
        }
        else if(R.id.edit_ratio_4x3_textview == id){
            index = 6;
        }
        else if(R.id.edit_ratio_9x16_textview == id){
            index = 7;
        }
        else if(R.id.edit_ratio_16x9_textview == id){
            index = 8;
        }

        // Tapping the ratio that is already selected does nothing and sends no callback.
        if(ratioIndex == index) return;

        ratioIndex = index;

        // Exactly one button ends up selected; e.g. tapping square sets index 2, selects it and
        // clears the other eight.
        mRatioOriginTxtView.setSelected(index == 0);
        mRatioBoundfreeTxtView.setSelected(1 == index);
        mRatioSquareTxtView.setSelected(2 == index);
        mRatio2x3TxtView.setSelected(3 == index);
        mRatio3x2TxtView.setSelected(4 == index);
        mRatio3x4TxtView.setSelected(5 == index);
        mRatio4x3TxtView.setSelected(6 == index);
        mRatio9x16TxtView.setSelected(7 == index);
        mRatio16x9TxtView.setSelected(8 == index);

        // The listener receives the index, not a ratio value.
        if(listener != null){
            listener.onRatioSelected(ratioIndex);
        }
    }

    @OnClick(R.id.edit_rotate_90_imagebutton)
    public void onRotate90Click(){
        if(listener != null){
            listener.onRotate90Clicked();
        }
    }

    /**
     * onRatioSelected takes the index from the mapping in onRatioClick.
     */
    public interface RotateDegreeChangeListener {
        void onRotateChanged(int degree);
        void onRatioSelected(int index);
        void onRotate90Clicked();
    }

    /**
     * Holds one listener; a new one replaces the old, and null stops all events.
     */
    public void setOnEditRotateAndRatioListener(RotateDegreeChangeListener listener){
        this.listener = listener;
    }
}
