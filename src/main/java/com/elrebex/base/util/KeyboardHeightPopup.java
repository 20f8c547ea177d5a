/*
 * Measures the soft keyboard height with an invisible popup that spans the screen height at zero
 * width. The popup uses adjust-resize, so its visible frame shrinks when the keyboard opens. Each
 * global layout pass compares the frame's bottom with the display height and passes the difference
 * and the orientation to the listener. Callers construct it, set a listener, call showPopup once
 * the activity's content view is attached, and call dismissPopup when done.
 */
package com.elrebex.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.elrebex.base.R;

/**
 * 键盘高度测量窗口
 *
 */
public class KeyboardHeightPopup extends PopupWindow {
    private Activity activity;
    // 锚点视图
    private View anchorView;
    // 测量键盘视图
    private View measureView;

    // 竖屏下键盘高度
    private int portraitKeyboardHeight;

    // 横屏下键盘高度
    private int landscapeKeyboardHeight;
    private KeyboardHeightListener listener;

    public KeyboardHeightPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 加载用于测量键盘的视图
        measureView = inflater.inflate(R.layout.keyboard_height_measure_window, null, false);
        // 设置popupwindow的内容视图
        setContentView(measureView);
        // 设置输入模式为界面调整（adjust_resize）
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置输入法的模式
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // 设置锚点视图为Activity的根视图
        anchorView = activity.findViewById(android.R.id.content);
        // 宽度为0，高度全屏
        setWidth(0);
        // Zero width gives the window no area to cover or take touches on the activity, while full
        // height lets the keyboard's resize show up in its frame.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        measureView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (measureView == null) {
                    return;
                }

                // 测量键盘高度
                measureKeyboardHeight();
            }
        });
    }

    /**
     * 测量键盘高度
     */
    private void measureKeyboardHeight() {
        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        Rect rect = new Rect();
        measureView.getWindowVisibleDisplayFrame(rect);
        int orientation = getOrientation();
        // The height is how far the visible frame's bottom sits above the display bottom. For
        // example, a 2000-pixel display with a frame ending at 1200 gives 800, and 0 means the
        // keyboard is hidden.
        int keyboardHeight = screenSize.y - rect.bottom;
        // 如果键盘不可见
        if (keyboardHeight == 0) {
            notifyKeyboardHeight(0, orientation);
        } else {
            // 如果为竖屏
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // The last non-zero height is kept per orientation; a hidden keyboard leaves the
                // stored values unchanged.
                portraitKeyboardHeight = keyboardHeight;
                notifyKeyboardHeight(keyboardHeight, orientation);
            }
            // 其他方向
            else {
                landscapeKeyboardHeight = keyboardHeight;
                notifyKeyboardHeight(keyboardHeight, orientation);
            }
        }

    }

    private void notifyKeyboardHeight(int keyboardHeight, int orientation) {
        if (listener != null) {
            listener.onKeyboardHeightChanged(keyboardHeight, orientation);
        }
    }

    public void dismissPopup() {
        // The listener is cleared before dismiss, so layout passes during teardown report to no
        // one.
        listener = null;
        dismiss();
    }

    /**
     * 弹出键盘高度测量popup
     */
    public void showPopup() {
        // 如果键盘高度测量popup没在显示中且锚点视图已绑定到窗口对象
        if (!isShowing() && anchorView.getWindowToken() != null) {
            // showAtLocation needs the anchor's window token, so this does nothing until the
            // content view is attached and must then be called again. The transparent background
            // keeps the popup invisible.
            setBackgroundDrawable(new ColorDrawable(0));
            // 相对锚点视图显示
            showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * 获取方向
     */
    private int getOrientation() {
        Resources resources = activity.getResources();
        Configuration configuration = resources.getConfiguration();
        return configuration.orientation;
    }

    public void setListener(KeyboardHeightListener listener) {
        this.listener = listener;
    }

    public void start() { showPopup(); }

    public void release() { dismissPopup(); }
}
