/*
 * Shows a bottom-anchored dialog where the user edits a width and a height in pixels, optionally
 * keeping their ratio, and passes the confirmed pair to a listener. The constructor stores the
 * lock mode and size in the fragment arguments, onCreate reads them back, onCreateView sizes the
 * window and inflates the layout, and onViewCreated calls setupViews to wire listeners and fill
 * both fields. Each edit runs afterTextChanged, which rewrites the other field through
 * syncDimension when the ratio is locked and enables the create view only while both values lie
 * between 40 and 5000. Focus changes strip the "px" suffix while a field is being edited and add
 * it back afterwards.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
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

import com.dalnevel.poster.R;
import com.dalnevel.poster.utils.ColorUtil;
import com.dalnevel.poster.utils.DisplayUtils;
import com.dalnevel.poster.utils.KeyboardUtils;
import com.dalnevel.poster.utils.ToastUtil;

import kotlin.text.StringsKt;

import java.util.HashMap;

public final class CustomSizeInputPopupWindow extends DialogFragment implements View.OnClickListener , View.OnFocusChangeListener, TextWatcher {

    /**
     * Starting size, and also the source of the locked ratio: syncDimension divides initialWidth
     * by initialHeight rather than using the current field values.
     */
    private int initialWidth;
    private int initialHeight;
    /**
     * Inclusive bounds for both dimensions, checked in afterTextChanged and updateCreateEnabled.
     */
    private final int maxSize;
    private final int minSize;
    /**
     * 尺寸比例是否被锁定
     */
    private boolean ratioLocked;
    /**
     * 0 starts unlocked and 1 starts locked; for any other value setupViews leaves ratioLocked
     * false and the lock icon as the layout defines it.
     */
    private int lockMode;
    private View contentView;

    /**
     * Receives the parsed size on create; when it is null, tapping create does nothing and the
     * dialog stays open.
     */
    private OnCustomSizeConfirmListener confirmListener;
    private HashMap viewCache;


    public CustomSizeInputPopupWindow(int lockMode, int width, int height) {
       this.lockMode = lockMode;
       this.initialWidth = width;
       this.initialHeight = height;
       this.maxSize = 5000;
       this.minSize = 40;
       // Kept in the arguments too, so the dialog the system recreates after a rotation or a
       // restore starts from the same lock and size.
       Bundle args = new Bundle();
       // The order lockMode, width, height must match the indexes onCreate reads back.
       args.putIntArray("size", new int[]{lockMode, width, height});
       setArguments(args);
    }

    /**
     * Used when the system recreates the dialog; onCreate reads the lock and size back from the
     * arguments.
     */
    public CustomSizeInputPopupWindow() {
        this(0, 0, 0);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The listener is the host that shows this dialog, so after a rotation the chosen size
        // goes to the recreated host rather than the destroyed one.
        if (getParentFragment() instanceof OnCustomSizeConfirmListener) {
            confirmListener = (OnCustomSizeConfirmListener) getParentFragment();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwrites what the constructor set, so the no-argument path ends up with the saved
        // values; this expects the arguments to hold a three-element array.
        int[] size = getArguments().getIntArray("size");
        lockMode = size[0];
        initialWidth = size[1];
        initialHeight = size[2];
    }


    @Override
    public void onClick(View v) {
        // Only the tapped row is marked selected, and tapping any other view, such as create or
        // the lock, clears both rows.
        contentView.findViewById(R.id.linearHeight).setSelected(v == contentView.findViewById(R.id.linearHeight));
        contentView.findViewById(R.id.linearWidth).setSelected(v == contentView.findViewById(R.id.linearWidth));
        if ( v == contentView.findViewById(R.id.linearWidth )) {
            // 宽度文本框获得焦点
            contentView.findViewById(R.id.etInputHeight).clearFocus();
            contentView.findViewById(R.id.etInputWidth).requestFocus();
        }
        // 点击选择高度
        if (v == contentView.findViewById(R.id.linearHeight)) {
            contentView.findViewById(R.id.etInputWidth).clearFocus();
            contentView.findViewById(R.id.etInputHeight).requestFocus();
        }

        // The range is not checked here; this relies on afterTextChanged or updateCreateEnabled
        // having disabled the create view when a value falls outside 40 to 5000, since a disabled
        // view gets no clicks.
        if (v == contentView.findViewById(R.id.tvCreate)) {
            if (confirmListener != null) {
                // 传递尺寸信息
                String width = StringsKt.replace(((EditText) contentView.findViewById(R.id.etInputWidth)).getText().toString(), "px", "", false);
                String height = StringsKt.replace(((EditText) contentView.findViewById(R.id.etInputHeight)).getText().toString(), "px", "", false);
                int width1;
                int height1;
                try {
                    width1 = Integer.parseInt(width);
                    height1 = Integer.parseInt(height);
                } catch (Exception e) {
                    ToastUtil.showToast("请输入整数");
                    return;
                }
                confirmListener.onSizeConfirmed(width1, height1);
                dismiss();
            }
        }


        // Turning the lock on keeps the width and recomputes the height from the initial ratio.
        // updateCreateEnabled is needed because syncDimension detaches the text watcher, so
        // afterTextChanged does not run for the rewritten height.
        if (v == contentView.findViewById(R.id.ivLock)) {
            ratioLocked = !ratioLocked;
            if (ratioLocked) {
                syncDimension("width");
                updateCreateEnabled();
                ((ImageView) contentView.findViewById(R.id.ivLock)).setImageResource(2131165527);
            } else {
                ((ImageView) contentView.findViewById(R.id.ivLock)).setImageResource(2131165643);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 配置窗口属性
        Dialog dialog = getDialog();
        // The window is full width, 60dp tall and pinned to the bottom, with no decor padding, so
        // the input bar spans the screen edge to edge; the default ColorDrawable is transparent.
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = DisplayUtils.dpToPx(60.0F);
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = 2131820770;
        window.setAttributes(lp);
        window.setBackgroundDrawable( new ColorDrawable());

        // Inflated without a parent; the window attributes set above decide its size.
        View view = inflater.inflate(2131427563, null);
        contentView = view;

        return contentView;
    }

    @Override
    public void afterTextChanged(@Nullable Editable s) {
        if (s == null) {
            return;
        }
        // Only the edited field is checked first, so an out-of-range entry disables create without
        // touching the other field. Text that is not an integer, such as an emptied field
        // mid-edit, lands in the catch and also disables it.
        String inputString = StringsKt.replace(s.toString(), "px", "", false);
        try {
            int isort = Integer.parseInt(inputString);
            if (isort < minSize || isort > maxSize) {
                this.contentView.findViewById(R.id.tvCreate).setEnabled(false);
                return;
            }
            EditText etInputWidth = this.contentView.findViewById(R.id.etInputWidth);
            // Focus decides which field drives the sync: the one being typed in keeps its value
            // and the other is rewritten from it.
            if (etInputWidth.isFocused()) {
                syncDimension("width");
            } else if (((EditText) this.contentView.findViewById(R.id.etInputHeight)).isFocused()) {
                syncDimension("height");
            }

            int currentWidth = Integer.parseInt(StringsKt.replace(((EditText) this.contentView.findViewById(R.id.etInputWidth)).getText().toString(), "px", "", false));
            int currentHeight = Integer.parseInt(StringsKt.replace(((EditText) this.contentView.findViewById(R.id.etInputHeight)).getText().toString(), "px", "", false));

            // These bounds are read after the sync, so a synced partner that falls out of range
            // disables create. For example, ratio 2.0 and a width of 60 give a height of 30.
            if (this.minSize > currentWidth || this.maxSize < currentWidth || this.minSize > currentHeight || this.maxSize < currentHeight) {
                this.contentView.findViewById(R.id.tvCreate).setEnabled(false);
                return;
            }
            ((TextView) this.contentView.findViewById(R.id.tvCreate)).setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
            ((TextView) this.contentView.findViewById(R.id.tvCreate)).setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * The watchers are attached before the initial setText calls, so afterTextChanged runs for
     * those values and sets the create view's state from them.
     */
    public final void setupViews() {
        // 设置监听
        contentView.findViewById(R.id.ivLock).setOnClickListener(this);
        contentView.findViewById(R.id.tvCreate).setOnClickListener(this);
        contentView.findViewById(R.id.linearHeight).setOnClickListener(this);
        contentView.findViewById(R.id.linearWidth).setOnClickListener(this);

        ((EditText) contentView.findViewById(R.id.etInputHeight)).setOnFocusChangeListener(this);
        ((EditText) contentView.findViewById(R.id.etInputWidth)).setOnFocusChangeListener(this);

        ((EditText) contentView.findViewById(R.id.etInputWidth)).addTextChangedListener(this);
        ((EditText) contentView.findViewById(R.id.etInputHeight)).addTextChangedListener(this);



        // 设置编辑框默认值
        ((EditText) contentView.findViewById(R.id.etInputHeight)).setText(initialHeight + "px");
        ((EditText) contentView.findViewById(R.id.etInputWidth)).setText(initialWidth + "px");

        // 初始化比例锁定状态
        if (lockMode == 0) {
            ratioLocked = false;
            ((ImageView) contentView.findViewById(R.id.ivLock)).setImageResource(2131165643);
        } else if (lockMode == 1) {
            ratioLocked = true;
            ((ImageView) contentView.findViewById(R.id.ivLock)).setImageResource(2131165527);
        }
    }

    @Override
    public int getTheme() {
        return 2131821282;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setupViews();
        // Opens the keyboard on the width field once the views exist, so typing can start at once.
        KeyboardUtils.showSoftInput((EditText) contentView.findViewById(R.id.etInputWidth));
    }

    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the two input fields register this listener, so anything other than the height
        // field is the width field. Gaining focus strips "px" so a bare number is edited; losing
        // focus strips and then appends, so 120 becomes 120px and 120px stays 120px rather than
        // 120pxpx. Each setText here runs afterTextChanged again.
        if (v == this.contentView.findViewById(R.id.etInputHeight)) {
            LinearLayout linearLayout = this.contentView.findViewById(R.id.linearHeight);
            linearLayout.setSelected(hasFocus);
            if (!hasFocus) {
                EditText editText = this.contentView.findViewById(R.id.etInputHeight);
                StringBuilder builder = new StringBuilder();
                EditText heightInput = this.contentView.findViewById(R.id.etInputHeight);
                editText.setText(builder.append(StringsKt.replace(heightInput.getText().toString(), "px", "", false)).append("px").toString());
            } else {
                EditText editText = this.contentView.findViewById(R.id.etInputHeight);
                EditText heightInput = this.contentView.findViewById(R.id.etInputHeight);
                editText.setText(StringsKt.replace(heightInput.getText().toString(), "px", "", false));
            }
        } else {
            LinearLayout linearLayout = this.contentView.findViewById(R.id.linearWidth);
            linearLayout.setSelected(hasFocus);
            if (!hasFocus) {
                EditText editText = this.contentView.findViewById(R.id.etInputWidth);
                StringBuilder builder = new StringBuilder();
                EditText widthInput = this.contentView.findViewById(R.id.etInputWidth);
                editText.setText(builder.append(StringsKt.replace(widthInput.getText().toString(), "px", "", false)).append("px").toString());
            } else {
                EditText editText = this.contentView.findViewById(R.id.etInputWidth);
                EditText widthInput = this.contentView.findViewById(R.id.etInputWidth);
                editText.setText(StringsKt.replace(widthInput.getText().toString(), "px", "", false));
            }
        }
    }

    /**
     * 同步尺寸，根据尺寸比例同步另外一个尺寸的大小。
     */
    private final void syncDimension(String direction) {
        if (!ratioLocked) {
            return;
        }
        // direction 控制某个尺寸确定
        if (!"width".equals(direction) && !"height".equals(direction)) {
            return;
        }
        // The ratio comes from the starting size, not from the current fields. For a 1080 by 1920
        // start it is 0.5625, so a width of 540 gives 540 / 0.5625 = 960, and a height of 960
        // gives 960 * 0.5625 = 540. The (int) casts below truncate, so 541 gives 961.77 and is
        // written as 961.
        float ratio = (float)this.initialWidth * 1.0F / (float)this.initialHeight;
        // A zero initial width gives a ratio of 0, which the width-driven branch would divide by,
        // so syncing is skipped.
        if (ratio == 0.0F) {
            return;
        }
        ((EditText)this.contentView.findViewById(R.id.etInputHeight)).removeTextChangedListener(this);
        ((EditText)this.contentView.findViewById(R.id.etInputWidth)).removeTextChangedListener(this);
        // The watchers were detached just above so that writing the partner field does not
        // re-enter afterTextChanged and sync back the other way; they are reattached at the end.
        if ("width".equals(direction)) {
            int width = ColorUtil.parseIntOrDefault(StringsKt.replace(((EditText)this.contentView.findViewById(R.id.etInputWidth)).getText().toString(), "px", "", false), 0);
            float newHeight = (float)width / ratio;
            ((EditText)this.contentView.findViewById(R.id.etInputHeight)).setText((int) newHeight + "px");
        }

        if ("height".equals(direction)) {
            int height = ColorUtil.parseIntOrDefault(StringsKt.replace(((EditText)this.contentView.findViewById(R.id.etInputHeight)).getText().toString(), "px", "", false), 0);
            float newWidth = (float)height * ratio;
            ((EditText)this.contentView.findViewById(R.id.etInputWidth)).setText((int) newWidth + "px");
        }
        ((EditText)this.contentView.findViewById(R.id.etInputHeight)).addTextChangedListener(this);
        ((EditText)this.contentView.findViewById(R.id.etInputWidth)).addTextChangedListener(this);
    }


    /**
     * Recomputes the create view's state straight from both fields, for changes made while the
     * watcher is detached. The bounds are inclusive, so 40 and 5000 pass while 39 and 5001 do not.
     */
    private void updateCreateEnabled() {
        try {
            int w = Integer.parseInt(StringsKt.replace(((EditText) contentView.findViewById(R.id.etInputWidth)).getText().toString(), "px", "", false));
            int h = Integer.parseInt(StringsKt.replace(((EditText) contentView.findViewById(R.id.etInputHeight)).getText().toString(), "px", "", false));
            contentView.findViewById(R.id.tvCreate).setEnabled(w >= minSize && w <= maxSize && h >= minSize && h <= maxSize);
        } catch (NumberFormatException e) {
            contentView.findViewById(R.id.tvCreate).setEnabled(false);
        }
    }

    /**
     * A listener set here lives only in this instance; after recreation, only onAttach supplies
     * one, and only when the parent fragment implements the interface.
     */
    public final void setOnCustomSizeConfirmListener(OnCustomSizeConfirmListener listener) {
        this.confirmListener = listener;
    }


    /**
     * Called with the parsed width and height, without the suffix, just before the dialog
     * dismisses itself.
     */
    public interface OnCustomSizeConfirmListener {
        void onSizeConfirmed(int width, int height);
    }
}
