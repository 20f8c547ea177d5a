/*
 * Provides the common setup for the app's dialog fragments. Subclasses supply a layout and a
 * window animation style, may override size and gravity, and implement setupViews to bind their
 * views. onCreateView configures the dialog window from those hooks before inflating the layout,
 * and onViewCreated then passes the inflated root to setupViews, so subclass views are ready
 * there. showDialog adds the fragment with a commit that tolerates state loss, and onDismiss
 * forwards each dismissal to an optional listener.
 */
package com.elrebex.base.ui.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.reflect.Field;

/**
 * dialog基类
 */
public abstract class BaseDialogFragment extends DialogFragment
{
    /**
     * Holds the layout inflated in onCreateView; it is null before then.
     */
    protected View rootView = null;
    private OnDismissListener dismissListener;

    /**
     * 显示对话框
     * @param manager Fragment管理器
     * @param tag tag
     */
    public void showDialog(@NonNull FragmentManager manager, @Nullable String tag)
    {
        // Uses reflection to set DialogFragment's private mDismissed to false and mShownByMe to
        // true, the same flags its own show method sets, so later dismissal treats this as a
        // normal show. Any reflection failure is only printed, and showing continues.
        try
        {
            Object o = this;
            Field mDismissed = null;
            mDismissed = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissed.setAccessible(true);
            mDismissed.set(o,false);
            Field mShownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMe.setAccessible(true);
            mShownByMe.set(o,true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Adding only when the fragment is not yet added prevents a second add for a dialog
        // already in the manager. commitAllowingStateLoss lets this run even after the host's
        // state has been saved.
        if(!isAdded())
        {
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            fragmentTransaction.add(this, tag);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The dialog already exists when onCreateView runs, so its window is sized here. Width,
        // height and gravity come from overridable hooks, and getStyleRes is used as the window
        // animation style.
        Window window = getDialog().getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = getDialogWidth();
        lp.height = getDialogHeight();
        lp.gravity = getGravity();
        lp.windowAnimations = getStyleRes();
        window.setAttributes(lp);
        // An empty ColorDrawable is transparent, so only the inflated layout's own background
        // shows.
        window.setBackgroundDrawable(new ColorDrawable());
        rootView = inflater.inflate(getLayoutRes(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        setupViews(view, savedInstanceState);
    }

    /**
     * 获取dialog的位置
     * @return 位置
     */
    public int getGravity()
    {
        return Gravity.CENTER;
    };

    /**
     * 初始化视图
     * @param rootView 根布局
     * @param savedInstanceState saveInstance
     */
    public abstract void setupViews(@NonNull View rootView, @Nullable Bundle savedInstanceState);

    /**
     * 获取布局文件资源
     * @return 资源id
     */
    @LayoutRes
    public abstract int getLayoutRes();

    /**
     * 获取窗口样式
     * @return 样式资源
     */
    @StyleRes
    public abstract int getStyleRes();

    public int getDialogHeight()
    {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public int getDialogWidth()
    {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog)
    {
        super.onDismiss(dialog);
        if(dismissListener != null)
        {
            // Runs after the superclass handling, on every dismissal that reaches onDismiss.
            dismissListener.onDismiss(this);
        }
    }

    public void setOnDismissListener(OnDismissListener listener)
    {
        this.dismissListener = listener;
    }

    public interface OnDismissListener
    {
        void onDismiss(BaseDialogFragment dialog);
    }
}
