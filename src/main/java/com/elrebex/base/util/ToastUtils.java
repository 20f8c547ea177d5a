/*
 * Shows short toasts through one static Toast that is created on first use; later calls only set
 * new text on it and show it again. Calls from any thread end in showToast, which shows at once on
 * the main thread and otherwise posts the same work to the application's main handler. The
 * id-based entry points resolve the string through the top activity when there is one and through
 * the application otherwise. The one-line methods at the end are aliases of these paths.
 */
package com.elrebex.base.util;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import app.BaseApplication;

public class ToastUtils {
    private static Toast toast;
    /**
     * Checked just before showing, including inside the posted runnable, so a change made before
     * the post runs still takes effect.
     */
    private static boolean enabled = true;

    public static void showToastById(int id) {
        try {
            Activity activity = null;
            // Any exception, such as an unknown resource id, is swallowed, and then no toast is
            // shown.
            if ((activity = BaseApplication.getInstance().getTopActivity()) != null) {
                showToastByIdWithContext(activity, id);
            } else {
                showToastByIdWithContext(BaseApplication.getInstance(), id);
            }
        } catch (Exception e) {
        }
    }

    public static void showToastByIdWithContext(Context context, int id) {
        showToast(context, context.getResources().getString(id));
    }

    public static void showToast(final Context context, final CharSequence text) {
        // Comparing thread ids tells whether the caller is already on the main thread.
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            if (!enabled) {
                return;
            }

            if (toast == null) {
                // The application context is kept by the static toast; later calls only change
                // the text.
                toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
            } else {
                toast.setText(text);
            }
            toast.show();
        } else {
            BaseApplication.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (!enabled) {
                        return;
                    }

                    if (toast == null) {
                        toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(text);
                    }
                    toast.show();
                }
            });
        }
    }

    public static void showToastWithAppContext(CharSequence text) {
        showToast(BaseApplication.getInstance(), text);
    }

    public static void showText(CharSequence text) { showToastWithAppContext(text); }

    public static void showMsg(CharSequence text) { showToastWithAppContext(text); }

    public static void showTextRes(int id) { showToastById(id); }

    public static void showToast(CharSequence text) { showToastWithAppContext(text); }

    public static void show(int id) { showToastById(id); }

    public static void showToast(int id) { showToastById(id); }
}
