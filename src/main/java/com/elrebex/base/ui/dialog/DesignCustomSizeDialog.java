/*
 * Bottom-sheet dialog for entering a custom canvas size, with width and height kept both in pixels
 * and in millimetres. showDialog copies the starting unit, sizes, lock flag and button action into
 * a new instance before it is shown. Each edit is parsed in afterTextChanged, which mirrors it to
 * the other field when the ratio is locked and converts it to the other unit through FormatUtils
 * and mGcd. The create button is enabled only while the active unit's pair is in range. Switching
 * units redraws the inputs from the stored values, and confirm passes all four numbers to the
 * listener.
 */
package com.elrebex.base.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.elrebex.base.R;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.util.FormatUtils;
import com.elrebex.base.util.InputMethodUtils;

import app.editor.DesignEditManager;

/**
 * Listens to its own two inputs, the lock icon, the unit choices and the create button, so every
 * user action lands in one of the overrides below.
 */
public class DesignCustomSizeDialog extends DialogFragment implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher
{
    // 自定义尺寸监听器
    public interface CustomSizeListener
    {
        /**
         * Receives all four numbers whatever unit is active, so the caller can take the pair it
         * needs without converting.
         */
        void onSizeConfirmed(int unitType, int pxWidth, int pxHeight, int mmWidth, int mmHeight);
    }

    // 是否等比例锁定
    private boolean mLockRatio;
    // 创建按钮文字
    private String mAction;
    // 单位制类型
    private int mUnitType;
    // 初始化的宽度像素值
    private int mPxWidth;
    // 初始化的高度像素值
    private int mPxHeight;
    // 初始化的宽度毫米值
    private int mMmWidth;
    // 初始化的高度毫米值
    private int mMmHeight;
    // 像素与毫米换算参数
    private int mGcd;
    // 比例系数
    private float mAspectRatio;
    // 跟布局
    private View mRootView;
    // 尺寸数值布局
    private LinearLayout mSizeValueLayout;
    // 单位选择布局
    private LinearLayout mUnitLayout;
    // 宽度布局
    private LinearLayout mWidthLayout;
    // 高度布局
    private LinearLayout mHeightLayout;
    // 宽度输入框
    private EditText mEtInputWidth;
    // 高度输入框
    private EditText mEtInputHeight;
    // 尺寸是否锁定图标
    private ImageView mImgvLock;
    // 单位的名称
    private TextView mTxtUnitName;
    // 像素单位
    private TextView mTxtPxUnit;
    // 毫米单位
    private TextView mTxtMmUnit;
    // 创建 or 确认按钮
    private TextView mTxtCreate;
    // 设计编辑尺寸监听器
    private CustomSizeListener mCustomSizeListener;

    /**
     * Does nothing when fragmentManager is null. The listener passed here can later be replaced in
     * onAttach by a parent fragment or host context that implements CustomSizeListener.
     */
    public static void showDialog(FragmentManager fragmentManager, int unitType, int pxWidth, int pxHeight, int mmWidth, int mmHeight, boolean lockRatio, String action,
            CustomSizeListener listener)
    {
        if(fragmentManager == null)
        {
            return;
        }

        DesignCustomSizeDialog designCustomSizeDialog = new DesignCustomSizeDialog();
        designCustomSizeDialog.setUnitType(unitType);
        // Must come after setUnitType only by convention; it derives mAspectRatio and mGcd from
        // the millimetre pair, whichever unit is active.
        designCustomSizeDialog.setSize(pxWidth, pxHeight, mmWidth, mmHeight);
        designCustomSizeDialog.setLockRatio(lockRatio);
        designCustomSizeDialog.setAction(action);
        designCustomSizeDialog.setOnCustomSizeListener(listener);
        // Kept across a rotation, so the unit, sizes, lock and action set here still reach the new
        // view.
        designCustomSizeDialog.setRetainInstance(true);
        // The empty tag means this dialog is not meant to be found again by tag.
        designCustomSizeDialog.show(fragmentManager, "");
    }

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        // The listener is the host that shows this dialog, so after a rotation the confirmed size
        // goes to the recreated host rather than the destroyed one.
        if(getParentFragment() instanceof CustomSizeListener)
        {
            mCustomSizeListener = (CustomSizeListener) getParentFragment();
        }
        else if(context instanceof CustomSizeListener)
        {
            mCustomSizeListener = (CustomSizeListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // getDialog() is non-null here because show() builds the dialog before the view is
        // created.
        Window dialogWindow = getDialog().getWindow();
        // With the decor padding removed and MATCH_PARENT width, the sheet spans the screen edge
        // to edge and is anchored to the bottom.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.windowAnimations = R.style.BottomDialogStyle;
        dialogWindow.setAttributes(layoutParams);
        // A ColorDrawable with no colour is transparent, so only the inflated layout's own
        // background shows.
        dialogWindow.setBackgroundDrawable(new ColorDrawable());
        mRootView = inflater.inflate(R.layout.view_design_custom_size, container, false);

        mSizeValueLayout = mRootView.findViewById(R.id.llayout_size_value);
        mUnitLayout = mRootView.findViewById(R.id.llayout_size_unit);
        mWidthLayout = mRootView.findViewById(R.id.llayout_width);
        mHeightLayout = mRootView.findViewById(R.id.llayout_height);
        mEtInputWidth = mRootView.findViewById(R.id.et_input_width);
        mEtInputHeight = mRootView.findViewById(R.id.et_input_height);
        mImgvLock = mRootView.findViewById(R.id.imgv_lock);
        mTxtUnitName = mRootView.findViewById(R.id.txt_unit_name);
        mTxtPxUnit = mRootView.findViewById(R.id.txt_px_unit);
        mTxtMmUnit = mRootView.findViewById(R.id.txt_mm_unit);
        mTxtCreate = mRootView.findViewById(R.id.txt_create);

        mImgvLock.setOnClickListener(this);
        mTxtPxUnit.setOnClickListener(this);
        mTxtMmUnit.setOnClickListener(this);
        mTxtCreate.setOnClickListener(this);
        // Tapping the unit label area opens the px/mm chooser in place of the size inputs.
        mRootView.findViewById(R.id.llayout_input_unit).setOnClickListener(this);

        // No text watcher is attached yet; refreshInputText adds it after writing the starting
        // values, so those writes do not run afterTextChanged.
        mEtInputWidth.setOnFocusChangeListener(this);
        mEtInputHeight.setOnFocusChangeListener(this);

        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        // 默认选中宽度输入框
        mWidthLayout.setSelected(true);
        mHeightLayout.setSelected(false);

        // The keyboard opens on the width field, matching the width layout that starts selected.
        InputMethodUtils.showSoftInput(mEtInputWidth);
        mSizeValueLayout.setVisibility(View.VISIBLE);
        mUnitLayout.setVisibility(View.GONE);
        mImgvLock.setImageResource(mLockRatio ? R.drawable.ic_lock : R.drawable.ic_unlock);
        // Sets the numeric hints before any watcher is attached, which parseInputValue relies on
        // when a field is empty.
        refreshUnitViews();
        // 刷新显示值
        refreshInputText();
        // Checks the starting values, so a size passed in out of range opens with the button
        // disabled.
        updateCreateEnabled();

        // Any action other than these two keeps the button text from the layout.
        if(TextUtils.equals(mAction, "EXTRA_DATA_CREATE"))
        {
            mTxtCreate.setText(R.string.create);
        }
        else if(TextUtils.equals(mAction, "EXTRA_DATA_CONFIRM"))
        {
            mTxtCreate.setText(R.string.confirm);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus)
    {
        // Selected state follows focus, so the highlighted row is always the field being edited.
        int id = view.getId();
        if(R.id.et_input_width == id)
        {
            mWidthLayout.setSelected(hasFocus);
        }
        else if(R.id.et_input_height == id)
        {
            mHeightLayout.setSelected(hasFocus);
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if(R.id.imgv_lock == id)
        {
            toggleLock();
        }
        else if(R.id.llayout_input_unit == id)
        {
            showUnitSelector();
        }
        else if(R.id.txt_px_unit == id || R.id.txt_mm_unit == id)
        {
            onUnitChanged(v);
        }
        else if(R.id.txt_create == id)
        {
            confirmSize();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Both fields are read on every change, because the watcher is shared and the unchanged
        // field still feeds the conversion.
        int width = parseInputValue(mEtInputWidth);
        int height = parseInputValue(mEtInputHeight);
        // 锁定状态时候，监听输入框修改，需要进行比例联动设置
        if(mLockRatio)
        {
            // Detached while the partner field is rewritten; otherwise that setText would re-enter
            // this method and the two fields would keep rewriting each other.
            mEtInputWidth.removeTextChangedListener(this);
            mEtInputHeight.removeTextChangedListener(this);

            // 输入宽度联动比例设置高度
            if(s == mEtInputWidth.getText())
            {
                // Which field changed is found by comparing the Editable instance. With a 0.5
                // ratio, typing 150 in width sets height to (int)(150 / 0.5) = 300; results are
                // truncated, not rounded.
                height = (int) (width / mAspectRatio);
                mEtInputHeight.setText(String.valueOf(height));
            }
            else if(s == mEtInputHeight.getText())
            {
                // 输入高度联动比例设置宽度
                width = (int) (height * mAspectRatio);
                mEtInputWidth.setText(String.valueOf(width));
            }

            mEtInputWidth.addTextChangedListener(this);
            mEtInputHeight.addTextChangedListener(this);
        }

        // Only the active unit's values come from the inputs; the other unit's pair is always
        // derived, so a later unit switch shows converted numbers.
        if(EditContent.SIZE_UNIT_MM == mUnitType)
        {
            // 毫米输入,计算像素尺寸
            mMmWidth = width;
            mMmHeight = height;
            // Millimetre edits recompute mGcd from the new pair before converting, while pixel
            // edits below reuse the last mGcd.
            mGcd = DesignEditManager.getInstance().calcThumbScale(width, height);
            mPxWidth = FormatUtils.mmToPxInt(mMmWidth, mGcd);
            mPxHeight = FormatUtils.mmToPxInt(mMmHeight, mGcd);
        }
        else if(EditContent.SIZE_UNIT_PX == mUnitType)
        {
            // 像素输入,计算毫米尺寸
            mPxWidth = width;
            mPxHeight = height;
            mMmWidth = FormatUtils.pxToMmInt(mPxWidth, mGcd);
            mMmHeight = FormatUtils.pxToMmInt(mPxHeight, mGcd);
        }

        // Re-run on every keystroke, so the button tracks the current input.
        updateCreateEnabled();
    }

    /**
     * 更新创建按钮
     */
    private void updateCreateEnabled()
    {
        // Bounds are inclusive: in pixels 40 and 6000 pass while 39 or 6001 disable the button. An
        // unknown unit type leaves the button as it was.
        if(EditContent.SIZE_UNIT_PX == mUnitType)
        {
            if(mPxWidth < 40 || mPxWidth > 6000 || mPxHeight < 40 || mPxHeight > 6000)
            {
                mTxtCreate.setEnabled(false);
            }
            else
            {
                mTxtCreate.setEnabled(true);
            }
        }
        else if(EditContent.SIZE_UNIT_MM == mUnitType)
        {
            // Millimetre bounds are 13 to 2000 inclusive, checked on the millimetre pair only.
            if(mMmWidth < 13 || mMmWidth > 2000 || mMmHeight < 13 || mMmHeight > 2000)
            {
                mTxtCreate.setEnabled(false);
            }
            else
            {
                mTxtCreate.setEnabled(true);
            }
        }
    }

    /**
     * 解析输入值
     */
    private int parseInputValue(EditText editText)
    {
        // 获取提示值
        int value = Integer.parseInt(editText.getHint().toString().trim());

        // 获取输入值
        String input = editText.getText().toString().trim();
        // An empty field falls back to its hint, so clearing width in pixel mode counts as 1242.
        if(!TextUtils.isEmpty(input))
        {
            try
            {
                value = Integer.parseInt(input);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                // Text that is not an int, including numbers too large for int, becomes
                // Integer.MAX_VALUE, which fails every range check and disables the button.
                value = Integer.MAX_VALUE;
            }
        }
        return value;
    }

    /**
     * 刷新单位相关视图
     */
    private void refreshUnitViews()
    {
        // The hints double as defaults for empty input, so each must stay a plain integer for
        // parseInputValue.
        if(EditContent.SIZE_UNIT_PX == mUnitType)
        {
            mTxtUnitName.setText(R.string.px_unit);
            mEtInputWidth.setHint(String.valueOf(1242));
            mEtInputHeight.setHint(String.valueOf(2208));
        }
        else if(EditContent.SIZE_UNIT_MM == mUnitType)
        {
            mTxtUnitName.setText(R.string.mm_unit);
            mEtInputWidth.setHint(String.valueOf(400));
            mEtInputHeight.setHint(String.valueOf(400));
        }
        // The active unit's option gets the grey background, the other white.
        mTxtPxUnit.setBackgroundColor(EditContent.SIZE_UNIT_PX == mUnitType ? Color.parseColor("#EEEEEE") : Color.parseColor("#FFFFFF"));
        mTxtMmUnit.setBackgroundColor(EditContent.SIZE_UNIT_MM == mUnitType ? Color.parseColor("#EEEEEE") : Color.parseColor("#FFFFFF"));
    }

    /**
     * 刷新输入框的文字
     */
    private void refreshInputText()
    {
        // Detaching the watcher keeps these programmatic writes from running the parse, ratio and
        // conversion logic.
        mEtInputWidth.removeTextChangedListener(this);
        mEtInputHeight.removeTextChangedListener(this);

        if(EditContent.SIZE_UNIT_PX == mUnitType)
        {
            mEtInputWidth.setText(String.valueOf(mPxWidth));
            mEtInputHeight.setText(String.valueOf(mPxHeight));
        }
        else if(EditContent.SIZE_UNIT_MM == mUnitType)
        {
            mEtInputWidth.setText(String.valueOf(mMmWidth));
            mEtInputHeight.setText(String.valueOf(mMmHeight));
        }

        mEtInputWidth.addTextChangedListener(this);
        mEtInputHeight.addTextChangedListener(this);
    }

    /**
     * 确认尺寸
     */
    public void confirmSize()
    {
        // With no listener the size is dropped, but the dialog still closes.
        if(null != mCustomSizeListener)
        {
            mCustomSizeListener.onSizeConfirmed(mUnitType, mPxWidth, mPxHeight, mMmWidth, mMmHeight);
        }
        dismiss();
    }

    /**
     * 点击单位选择
     */
    public void showUnitSelector()
    {
        // The size inputs and the unit chooser share the space; only one is visible at a time.
        mSizeValueLayout.setVisibility(View.GONE);
        mUnitLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 切换尺寸锁定状态
     */
    public void toggleLock()
    {
        // Unlocking keeps the old ratio; only locking recaptures it.
        mLockRatio = !mLockRatio;
        mImgvLock.setImageResource(mLockRatio ? R.drawable.ic_lock : R.drawable.ic_unlock);

        if(mLockRatio)
        {
            // The ratio is taken from the current millimetre pair, so locking at 200 x 400 mm
            // gives 0.5.
            mAspectRatio = mMmWidth / (float) mMmHeight;
        }
    }

    /**
     * 单位改变
     */
    public void onUnitChanged(View v)
    {
        // The chosen unit only changes which stored pair is shown; no value is recomputed here.
        int id = v.getId();
        if(R.id.txt_px_unit == id)
        {
            mUnitType = EditContent.SIZE_UNIT_PX;
        }
        else if(R.id.txt_mm_unit == id)
        {
            mUnitType = EditContent.SIZE_UNIT_MM;
        }

        mSizeValueLayout.setVisibility(View.VISIBLE);
        mUnitLayout.setVisibility(View.GONE);

        // Hints and highlights first, then the stored values for the new unit, then the range
        // check for that unit's bounds.
        refreshUnitViews();
        refreshInputText();
        updateCreateEnabled();
    }

    private void setUnitType(int unitType)
    {
        this.mUnitType = unitType;
    }

    /**
     * Fills both unit pairs at once; later edits keep them consistent through afterTextChanged.
     */
    public void setSize(int pxWidth, int pxHeight, int mmWidth, int mmHeight)
    {
        mPxWidth = pxWidth;
        mPxHeight = pxHeight;
        mMmWidth = mmWidth;
        mMmHeight = mmHeight;
        // This starting ratio applies when the dialog opens already locked.
        mAspectRatio = mMmWidth / (float) mMmHeight;
        mGcd = DesignEditManager.getInstance().calcThumbScale(mMmWidth, mMmHeight);
    }

    public void setLockRatio(boolean lockRatio)
    {
        this.mLockRatio = lockRatio;
    }

    public void setAction(String action)
    {
        this.mAction = action;
    }

    public void setOnCustomSizeListener(CustomSizeListener listener)
    {
        this.mCustomSizeListener = listener;
    }
}
