/*
 * Drives the crop-and-rotate panel for one photo element: a row of aspect-ratio buttons, a
 * 90-degree rotate button and a degree dial all act on the element's edit view. setEditElement
 * stores the element and its starting width-to-height ratio, and has to run before initView, which
 * reads the element to decide whether the disable view is shown. Clicks arrive through onClick and
 * go to rotate90 or onRatioClick, while the dial reports through onDegreeChanged and onTouchUp.
 * lastRotation holds the dial angle already applied, so each dial change rotates only by the
 * difference.
 */
package com.elrebex.base.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrebex.base.R;
import com.elrebex.base.edit.PhotoEditElement;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.ui.RotateDegreeView;
import com.elrebex.base.util.DisplayUtils;

public class EditPhotoTransformFragment extends BaseFragment implements View.OnClickListener, RotateDegreeView.RotateDegreeListener
{
    private RotateDegreeView rotateDegreeView = null;
    private TextView origionRatioText = null;
    private TextView boundFreeRatioText = null;
    private TextView squareRatioText = null;
    private TextView ratio2x3Text = null;
    private TextView ratio3x2Text = null;
    private TextView ratio3x4Text = null;
    private TextView ratio4x3Text = null;
    private TextView ratio9x16Text = null;
    private TextView ratio16x9Text = null;
    private View radioDisableView = null;
    private FrameLayout containerLayout = null;

    private PhotoEditElement editElement = null;
    /**
     * Width-to-height ratio of the element's transformed content, set in setEditElement; stays 0
     * when the element has no transform, which onRatioClick treats as no usable origin ratio.
     */
    private float originalRatio = 0;

    /**
     * Dial angle already passed to the edit view; each new dial value is compared against it so
     * the view rotates only by the change.
     */
    private float lastRotation = 0;

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_edit_photo_transform;
    }

    @Override
    public void initView()
    {
        super.initView();

        // The container height starts at 136dp and is multiplied by a whole-number factor on
        // screens wider than 375dp. The division is integer, so a screen 1.5 times as wide as
        // 375dp gives factor 1 and the height is unchanged, while one at least twice as wide
        // doubles it.
        int radioButtonHeight = DisplayUtils.dpToPx(136);
        int screenWidth = DisplayUtils.getScreenWidth(getContext());
        if(screenWidth > DisplayUtils.dpToPx(375))
        {
            int scale = screenWidth / DisplayUtils.dpToPx(375);
            radioButtonHeight = scale * radioButtonHeight;
        }

        rotateDegreeView = rootView.findViewById(R.id.customv_rotate_degree);

        origionRatioText = rootView.findViewById(R.id.txt_crop_ratio_origin);
        boundFreeRatioText = rootView.findViewById(R.id.txt_crop_ratio_boundfree);
        squareRatioText = rootView.findViewById(R.id.txt_crop_ratio_square);
        ratio2x3Text = rootView.findViewById(R.id.txt_crop_ratio_2x3);
        ratio3x2Text = rootView.findViewById(R.id.txt_crop_ratio_3x2);
        ratio3x4Text = rootView.findViewById(R.id.txt_crop_ratio_3x4);
        ratio4x3Text = rootView.findViewById(R.id.txt_crop_ratio_4x3);
        ratio9x16Text = rootView.findViewById(R.id.txt_crop_ratio_9x16);
        ratio16x9Text = rootView.findViewById(R.id.txt_crop_ratio_16x9);
        radioDisableView = rootView.findViewById(R.id.view_set_radio_disable);

        rootView.findViewById(R.id.imgv_rotate_90).setOnClickListener(this);
        origionRatioText.setOnClickListener(this);
        boundFreeRatioText.setOnClickListener(this);
        squareRatioText.setOnClickListener(this);
        ratio2x3Text.setOnClickListener(this);
        ratio3x2Text.setOnClickListener(this);
        ratio3x4Text.setOnClickListener(this);
        ratio4x3Text.setOnClickListener(this);
        ratio9x16Text.setOnClickListener(this);
        ratio16x9Text.setOnClickListener(this);

        // The container belongs to the host activity, not to this fragment's view; its layout
        // params are cast to LinearLayout params, so the activity must place frameContainer inside
        // a LinearLayout or the cast throws.
        containerLayout = getActivity().findViewById(R.id.frameContainer);
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) containerLayout.getLayoutParams();
        linearLayoutParams.height = radioButtonHeight;
        containerLayout.setLayoutParams(linearLayoutParams);

        rotateDegreeView.setListener(this);

        // Takes effect only when setEditElement ran before initView. An element with a parent
        // group gets the disable view shown; otherwise that view is hidden and the free-ratio
        // button starts selected.
        if(editElement != null)
        {
            if(editElement.getParentGroup() != null)
            {
                radioDisableView.setVisibility(View.VISIBLE);
            }
            else
            {
                radioDisableView.setVisibility(View.GONE);
                boundFreeRatioText.setSelected(true);
            }
        }
    }

    public void setEditElement(PhotoEditElement element)
    {
        editElement = element;

        if(element == null || element.getContentData() == null || element.getContentData().transform == null)
        {
            return;
        }

        CanvasTransform transform = element.getContentData().transform;
        // Both scales are applied, e.g. width 400 at scaleX 1.5 over height 300 at scaleY 1 gives
        // 600 / 300 = 2.0. Float division by a zero height or scaleY does not throw; it yields
        // infinity or NaN.
        originalRatio = (transform.width * transform.scaleX) / (transform.height * transform.scaleY);
    }

    public void onRatioClick(View view)
    {
        // Each button's selected state is set from an id comparison, so exactly the clicked ratio
        // ends up selected and all others are cleared.
        int id = view.getId();
        origionRatioText.setSelected(R.id.txt_crop_ratio_origin == id);
        boundFreeRatioText.setSelected(R.id.txt_crop_ratio_boundfree == id);
        squareRatioText.setSelected(R.id.txt_crop_ratio_square == id);
        ratio2x3Text.setSelected(R.id.txt_crop_ratio_2x3 == id);
        ratio3x2Text.setSelected(R.id.txt_crop_ratio_3x2 == id);
        ratio3x4Text.setSelected(R.id.txt_crop_ratio_3x4 == id);
        ratio4x3Text.setSelected(R.id.txt_crop_ratio_4x3 == id);
        ratio9x16Text.setSelected(R.id.txt_crop_ratio_9x16 == id);
        ratio16x9Text.setSelected(R.id.txt_crop_ratio_16x9 == id);

        if(editElement != null)
        {
            // 仅自由比例时为1，其余为0
            int applyInnerCropRotate = 0;
            if (R.id.txt_crop_ratio_origin == id)
            {
                // originalRatio is 0 when no transform was found, and NaN also fails this test, so
                // the origin button then changes only the selection and the crop-rotate flag.
                if(originalRatio > 0)
                {
                    editElement.applyCropScale(originalRatio);
                }
            }
            else if(R.id.txt_crop_ratio_boundfree == id)
            {
                applyInnerCropRotate = 1;
            }
            else if(R.id.txt_crop_ratio_square == id)
            {
                editElement.applyCropScale(1.0f);
            }
            else if(R.id.txt_crop_ratio_2x3 == id)
            {
                // Values are width over height: 2:3 is 1 / 1.5 ≈ 0.667, 3:4 is 0.75, 4:3 is
                // 1.3333334, 9:16 is 0.5625 and 16:9 is 1.7777778.
                editElement.applyCropScale(1 / 1.5f);
            }
            else if(R.id.txt_crop_ratio_3x2 == id)
            {
                editElement.applyCropScale(1.5f);
            }
            else if(R.id.txt_crop_ratio_3x4 == id)
            {
                editElement.applyCropScale(0.75f);
            }
            else if(R.id.txt_crop_ratio_4x3 == id)
            {
                editElement.applyCropScale(1.3333334f);
            }
            else if(R.id.txt_crop_ratio_9x16 == id)
            {
                editElement.applyCropScale(0.5625f);
            }
            else if(R.id.txt_crop_ratio_16x9 == id)
            {
                editElement.applyCropScale(1.7777778f);
            }

            // Runs after every ratio click, including origin with no usable ratio, so any fixed
            // ratio passes 0 after the free ratio has passed 1.
            editElement.adjustCropRotate(applyInnerCropRotate);
        }
    }

    public void rotate90()
    {
        if(editElement == null || editElement.getEditView() == null)
        {
            return;
        }

        // Turns by a fixed 90 degrees without touching lastRotation, so the dial's next change
        // still rotates only by its own difference.
        editElement.getEditView().rotate(90);
        editElement.getEditView().fitImage(false);
    }

    @Override
    public void onTouchDown()
    {
        
    }

    @Override
    public void onTouchUp()
    {
        if(editElement != null && editElement.getEditView() != null)
        {
            // On dial release the image is refitted with true, unlike the false passed right after
            // a 90-degree turn.
            editElement.getEditView().fitImage(true);
        }
    }

    @Override
    public void onDegreeChanged(int degree)
    {
        // Dial values are ints and lastRotation only ever holds past dial values, so the
        // comparison is exact. Moving the dial from 10 to 25 rotates the view by 15.
        if(lastRotation != degree)
        {
            if(editElement != null && editElement.getEditView() != null)
            {
                editElement.getEditView().rotate(degree - lastRotation);
                // Updated only when the rotation was applied, so dial changes made while there is
                // no edit view are applied in full once one exists.
                lastRotation = degree;
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // The rotate image goes to rotate90 and all nine ratio buttons go to onRatioClick; any
        // other id is ignored.
        if(R.id.imgv_rotate_90 == id)
        {
            rotate90();
        }
        else if(R.id.txt_crop_ratio_origin == id
             || R.id.txt_crop_ratio_boundfree == id
             || R.id.txt_crop_ratio_square == id
             || R.id.txt_crop_ratio_2x3 == id
             || R.id.txt_crop_ratio_3x2 == id
             || R.id.txt_crop_ratio_4x3 == id
             || R.id.txt_crop_ratio_3x4 == id
             || R.id.txt_crop_ratio_9x16 == id
             || R.id.txt_crop_ratio_16x9 == id)
        {
            onRatioClick(v);
        }
    }
}
