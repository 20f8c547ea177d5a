/*
 * Lets the user enter a custom canvas size in pixels or millimetres and hands the result to a
 * listener. The static show method stores the unit, both size pairs and the lock flag before the
 * view exists, and onViewCreated then pushes that state into the views. Each edit in either field
 * runs afterTextChanged, which reads both fields and, when locked, keeps the aspect ratio. It then
 * stores the size in the active unit, derives the other unit through the dpi, and re-checks the
 * range that enables the create button. Unit switches and the first display rewrite the fields
 * with the text watcher detached, so those writes do not count as edits.
 */
package com.dalnevel.poster.ui.dialog;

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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.dalnevel.poster.R;
import com.dalnevel.poster.k.DesignActions;
import com.dalnevel.poster.l.ColorUtils;
import com.dalnevel.poster.l.KeyboardUtils;

public class DesignCustomSizeDialog extends DialogFragment implements TextWatcher {

    /**
     * Inclusive pixel bounds for each side; updateCreateButton disables creation when either side
     * is below 40 or above 6000.
     */
    private static final int PX_MIN = 40;
    private static final int PX_MAX = 6000;
    /**
     * Inclusive millimetre bounds, applied the same way when the unit is millimetres.
     */
    private static final int MM_MIN = 13;
    private static final int MM_MAX = 2000;

    @BindView(R.id.layout_size_value)
    LinearLayout mSizeValueLayout;
    @BindView(R.id.layout_size_unit)
    LinearLayout mSizeUnitLayout;
    @BindView(R.id.layout_et_width)
    LinearLayout mWidthLayout;
    @BindView(R.id.layout_et_height)
    LinearLayout mHeightLayout;
    @BindView(R.id.et_width)
    EditText mWidthEditText;
    @BindView(R.id.et_height)
    EditText mHeightEditText;
    @BindView(R.id.img_lock)
    ImageView mLockImgView;
    @BindView(R.id.txt_unit_name)
    TextView mUnitNameTxtView;
    @BindView(R.id.txt_px_unit)
    TextView mPxUnitTxtView;
    @BindView(R.id.txt_mm_unit)
    TextView mMmUnitTxtView;
    @BindView(R.id.txt_create)
    TextView mCreateTxtView;

    /*1: px, 2: mm*/
    private int unitType;
    /**
     * Both unit pairs are held at once. afterTextChanged writes the active unit's pair from the
     * fields and derives the other pair from it, so either pair can be shown right after a unit
     * switch.
     */
    private int pxWidth;
    private int pxHeight;
    private int mmWidth;
    private int mmHeight;

    /*dpi*/
    private int dpi;

    /**
     * When true, editing one side recomputes the other from aspectRatio, which is width over
     * height taken from the millimetre sizes.
     */
    private boolean locked;
    /*宽高比*/
    private float aspectRatio;

    /**
     * Receives the chosen size on create; when null, create only dismisses.
     */
    private OnCustomSizeListener listener;

    private View rootView;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Makes the window a full-width strip at the bottom edge with no padding, then inflates
        // the layout and binds the annotated fields that every later method reads.
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.windowAnimations = 2131820774;
        window.setAttributes(layoutParams);
        // A ColorDrawable with no colour set is transparent, so only the layout's own background
        // shows.
        window.setBackgroundDrawable(new ColorDrawable());
        rootView = inflater.inflate(2131427665, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    /**
     * Parses the field as an int and falls back to its hint when the text is empty or does not
     * parse, for example a value too large for an int; in pixel mode an empty width reads as 1242.
     * The hint parse is outside the try, so the hint must be numeric, which updateUnitViews sets
     * for both units.
     */
    private int readEditValue(EditText editText) {
        int result = Integer.parseInt(editText.getHint().toString().trim());
        String value = editText.getText().toString().trim();
        if (!TextUtils.isEmpty(value)) {
            try {
                result = Integer.parseInt(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Enables create only when both sides of the active unit lie within its inclusive range; 30 by
     * 500 pixels is disabled because 30 is below 40. For a unit type other than 1 or 2 the button
     * keeps its current state.
     */
    private void updateCreateButton() {
        int w = 0;
        int h = 0;
        if (1 == unitType) {
            w = pxWidth;
            h = pxHeight;
            if (w < PX_MIN || w > PX_MAX || h < PX_MIN || h > PX_MAX) {
                mCreateTxtView.setEnabled(false);
                return;
            }
        } else if (2 == unitType) {
            w = mmWidth;
            h = mmHeight;
            if (w < MM_MIN || w > MM_MAX || h < MM_MIN || h > MM_MAX) {
                mCreateTxtView.setEnabled(false);
                return;
            }
        } else {
            return;
        }
        mCreateTxtView.setEnabled(true);
    }

    /**
     * Sets the unit label, the fallback hints that readEditValue uses for empty fields, and a grey
     * background on the selected unit choice with white on the other.
     */
    private void updateUnitViews() {
        if (1 == unitType) {
            mUnitNameTxtView.setText(2131755433);
            mWidthEditText.setHint(String.valueOf(1242));
            mHeightEditText.setHint(String.valueOf(2208));
        } else if (2 == unitType) {
            mUnitNameTxtView.setText(2131755311);
            mWidthEditText.setHint(String.valueOf(400));
            mHeightEditText.setHint(String.valueOf(400));
        }
        mPxUnitTxtView.setBackgroundColor(1 == unitType ? Color.parseColor("#EEEEEE") :
                Color.parseColor("#FFFFFF"));
        mMmUnitTxtView.setBackgroundColor(2 == unitType ? Color.parseColor("#EEEEEE") :
                Color.parseColor("#FFFFFF"));
    }

    /**
     * The watcher is detached while the texts are replaced, because each setText would otherwise
     * run afterTextChanged, and with lock on that would overwrite the other field from a
     * half-updated pair. Every add follows a remove on the same field, so each field holds one
     * registration.
     */
    private void refreshEditTexts() {
        mWidthEditText.removeTextChangedListener(this);
        mHeightEditText.removeTextChangedListener(this);
        if (1 == unitType) {
            mWidthEditText.setText(String.valueOf(pxWidth));
            mHeightEditText.setText(String.valueOf(pxHeight));
        } else if (2 == unitType) {
            mWidthEditText.setText(String.valueOf(mmWidth));
            mHeightEditText.setText(String.valueOf(mmHeight));
        }
        mWidthEditText.addTextChangedListener(this);
        mHeightEditText.addTextChangedListener(this);
    }

    private void setUnitType(int unitType) {
        this.unitType = unitType;
    }

    /**
     * Stores the starting state through the setters and shows the dialog; a null fragment manager
     * returns without showing anything. The state must be set before the view exists, because
     * onViewCreated reads it.
     */
    public static void show(FragmentManager fragmentManager, int unitType, int pxWidth, int pxHeight, int mmWidth, int mmHeight,
                            boolean locked, OnCustomSizeListener listener) {
        if (null == fragmentManager) {
            return;
        }
        DesignCustomSizeDialog dialog = new DesignCustomSizeDialog();
        dialog.setUnitType(unitType);
        dialog.setSizes(pxWidth, pxHeight, mmWidth, mmHeight);
        dialog.setLocked(locked);
        dialog.setOnCustomSizeListener(listener);
        // Kept across a rotation, so the unit, sizes and lock set here still reach the new view.
        dialog.setRetainInstance(true);
        dialog.show(fragmentManager, "");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The listener is the host that shows this dialog, so after a rotation the chosen size
        // goes to the recreated host rather than the destroyed one.
        if (getParentFragment() instanceof OnCustomSizeListener) {
            listener = (OnCustomSizeListener) getParentFragment();
        } else if (context instanceof OnCustomSizeListener) {
            listener = (OnCustomSizeListener) context;
        }
    }

    /**
     * Highlights the wrapper of whichever size field has focus, and clears it when focus leaves.
     */
    @OnFocusChange({R.id.et_width, R.id.et_height})
    public void onFocusChange(View view, boolean hasFocus) {
        int resId = view.getId();
        if (R.id.et_width == resId) {
            mWidthLayout.setSelected(hasFocus);
        } else if (R.id.et_height == resId) {
            mHeightLayout.setSelected(hasFocus);
        }
    }

    /**
     * Swaps the value entry panel for the unit picker; onPxUnitClick swaps them back.
     */
    @OnClick(R.id.layout_size_unit_txt)
    public void onInputUnitClick() {
        mSizeValueLayout.setVisibility(View.GONE);
        mSizeUnitLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles the lock and its icon. The ratio is captured only when locking, from the current
     * millimetre sizes, so 400 by 200 mm gives 2.0. The division is done in float, so a zero
     * height gives Infinity or NaN rather than an exception.
     */
    @OnClick(R.id.img_lock)
    public void onLockClick() {
        locked = !locked;
        mLockImgView.setImageResource(locked ? 2131165708 : 2131165962);
        if (locked) {
            aspectRatio = (float) mmWidth / mmHeight;
        }
    }

    /**
     * Picks the unit from the clicked view's id, then reapplies the labels, rewrites the fields
     * from the new unit's stored pair and re-checks the range. No conversion is done here because
     * afterTextChanged keeps both pairs current.
     */
    @OnClick({R.id.txt_px_unit, R.id.txt_mm_unit})
    public void onPxUnitClick(View view) {
        int resId = view.getId();
        if (R.id.txt_px_unit == resId) {
            unitType = 1;
        } else if (R.id.txt_mm_unit == resId) {
            unitType = 2;
        }
        mSizeValueLayout.setVisibility(View.VISIBLE);
        mSizeUnitLayout.setVisibility(View.GONE);
        updateUnitViews();
        refreshEditTexts();
        updateCreateButton();
    }

    /**
     * Reports all four values whatever the unit, so the listener must pick the pair that matches
     * unitType. The dialog closes whether or not a listener is set.
     */
    @OnClick(R.id.txt_create)
    public void onCreateClick() {
        if (null != listener) {
            listener.onCustomSizeChosen(unitType, pxWidth, pxHeight, mmWidth, mmHeight);
        }
        dismiss();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Stores both pairs, derives the lock ratio from the millimetre pair and computes the dpi used
     * by later conversions between pixels and millimetres.
     */
    public void setSizes(int pxWidth, int pxHeight, int mmWidth, int mmHeight) {
        this.pxWidth = pxWidth;
        this.pxHeight = pxHeight;
        this.mmWidth = mmWidth;
        this.mmHeight = mmHeight;
        aspectRatio = (float) mmWidth / mmHeight;
        dpi = DesignActions.getInstance().calculateDpi(this.mmWidth, this.mmHeight);
    }

    /**
     * Order matters: updateUnitViews sets numeric hints before refreshEditTexts attaches the
     * watcher, so readEditValue has a hint to fall back on from the first edit. The width field
     * starts highlighted, and the keyboard opens on it.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mWidthLayout.setSelected(true);
        mHeightLayout.setSelected(false);
        KeyboardUtils.showSoftInput(mWidthEditText);
        // 默认显示尺寸输入区域
        mSizeValueLayout.setVisibility(View.VISIBLE);
        mSizeUnitLayout.setVisibility(View.GONE);
        mLockImgView.setImageResource(locked ? 2131165708 : 2131165962);
        updateUnitViews();
        refreshEditTexts();
        updateCreateButton();
    }

    public void setOnCustomSizeListener(OnCustomSizeListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Runs after either field changes and reads both fields, so an empty field counts as its hint.
     */
    @Override
    public void afterTextChanged(Editable s) {
        int w = readEditValue(mWidthEditText);
        int h = readEditValue(mHeightEditText);
        if (locked) {
            // 临时移除监听器
            mWidthEditText.removeTextChangedListener(this);
            mHeightEditText.removeTextChangedListener(this);
            // Comparing by identity against each field's live buffer tells which field was edited.
            // With a ratio of 2.0, typing 301 as the width sets the height to 150, because the
            // cast truncates 150.5. The watcher is off during this step, so the programmatic
            // change does not trigger a second adjustment back.
            if (s == mWidthEditText.getText()) {
                int tempHeight = (int) ((float) w / aspectRatio);
                mHeightEditText.setText(String.valueOf(tempHeight));
                h = tempHeight;
            } else if (s == mHeightEditText.getText()) {
                int tempWidth = (int) ((float) h * aspectRatio);
                mWidthEditText.setText(String.valueOf(tempWidth));
                w = tempWidth;
            }
            mWidthEditText.addTextChangedListener(this);
            mHeightEditText.addTextChangedListener(this);
        }
        // In millimetre mode the dpi is recomputed from the new size before pixels are derived. In
        // pixel mode the existing dpi is kept and only millimetres are derived. Any other unit
        // type leaves every stored size unchanged.
        if (2 == unitType) {
            mmWidth = w;
            mmHeight = h;
            dpi = DesignActions.getInstance().calculateDpi(mmWidth, mmHeight);
            pxWidth = ColorUtils.mmToPx(mmWidth, dpi);
            pxHeight = ColorUtils.mmToPx(mmHeight, dpi);
        } else if (1 == unitType) {
            pxWidth = w;
            pxHeight = h;
            mmWidth = ColorUtils.pxToMm(pxWidth, dpi);
            mmHeight = ColorUtils.pxToMm(pxHeight, dpi);
        }
        updateCreateButton();
    }

    /**
     * Callback for the create button, carrying the dialog's current unit code together with both
     * size pairs.
     */
    public interface OnCustomSizeListener {

        void onCustomSizeChosen(int unitType, int pxWidth, int pxHeight, int mmWidth, int mmHeight);
    }
}
