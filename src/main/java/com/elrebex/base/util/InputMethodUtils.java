/*
 * Shows and hides the soft keyboard through the system InputMethodManager, either for an
 * activity's window or for a single view; the short methods at the end are aliases.
 */
package com.elrebex.base.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputMethodUtils {
    /**
     * 隐藏输入法
     */
    public static void hideSoftInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView does not create the decor view, so nothing is hidden when the window has
        // none yet.
        View rootView = activity.getWindow().peekDecorView();
        if (null != rootView) {
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }

    /**
     * 隐藏输入法
     */
    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 显示输入法
     */
    public static void showSoftInput(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showKeyboard(EditText editText) {
        // Focus is requested first, and the show call is posted to the view's queue. It therefore
        // runs after the current UI-thread work, once the focus change has been handled.
        editText.requestFocus();
        editText.post(new Runnable() {
                          @Override
                          public void run() {
                              showSoftInput(editText);
                          }
                      }
        );
    }

    public static void hideKeyboard(Activity activity) { hideSoftInput(activity); }

    public static void hideKeyboard(View view) { hideSoftInput(view); }

    public static void hide(View view) { hideSoftInput(view); }

    public static void hideKeyboardFromView(View view) { hideSoftInput(view); }

    public static void hideSoftInputFromView(View view) { hideSoftInput(view); }

}
