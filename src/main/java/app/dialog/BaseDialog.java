package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * A dialog built from a layout: on creation it sets the layout, then initViews and bindData run.
 */
public abstract class BaseDialog extends Dialog {
    public BaseDialog(@NonNull Context context) {
        super(context);
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        initViews();
        bindData();
    }

    /** Shows the dialog; subclasses that override show() route it here. */
    public void showDialog() {
        super.show();
    }

    protected abstract int getLayoutResId();

    protected abstract void initViews();

    protected abstract void bindData();
}
