/*
 * Keeps at most one loading dialog in a static field. Every show first dismisses and drops the
 * previous dialog, then builds, configures and shows a new LoadingDialog. All other show and
 * showLoading overloads end in the seven-argument show. The short overloads pass cancelable and
 * cancel-on-touch-outside as true, a delay of -1 and no callback.
 */
package com.elrebex.base.util;

import android.content.Context;

import app.dialog.LoadingDialog;

public class LoadingDialogUtils {
    private static LoadingDialog dialog;

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismissLoading();
        }
        // Cleared even when the dialog was no longer showing, so no dialog reference survives a
        // dismiss.
        dialog = null;
    }

    /**
     * 显示Loading层
     * @param context 上下文对象
     * @param text  显示文本
     */
    public static void show(Context context, String text, int theme, boolean isCancelable, boolean isCanceledOnTouchOutside, int showCancelAfter, Runnable cancelCallback){
        //隐藏之前显示的loading层
        dismiss();

        dialog = new LoadingDialog(context, text);

        dialog.setTheme(theme);
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        // All settings, including the delayed cancel option, are applied before showLoading.
        dialog.showCancelAfterDelay(showCancelAfter, cancelCallback);
        dialog.showLoading();
    }

    public static void showLoading(Context context, String text, int theme) {
        show(context, text, theme, true, true, -1, null);
    }

    public static void showMessage(Context context, String text, int theme) { showLoading(context, text, theme); }

    public static void showLoadingDialog(Context context, String text, int theme, boolean isCancelable, boolean isCanceledOnTouchOutside, int showCancelAfter, Runnable cancelCallback) {
        show(context, text, theme, isCancelable, isCanceledOnTouchOutside, showCancelAfter, cancelCallback);
    }

    public static void showLoading(Context context, String text, int theme, boolean isCancelable, boolean isCanceledOnTouchOutside, int showCancelAfter, Runnable cancelCallback) {
        show(context, text, theme, isCancelable, isCanceledOnTouchOutside, showCancelAfter, cancelCallback);
    }

    public static void show(Context context, String text, int theme) { showLoading(context, text, theme); }
}
