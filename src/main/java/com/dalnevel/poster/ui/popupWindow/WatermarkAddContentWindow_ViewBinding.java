/*
 * Attaches debounced click listeners in WatermarkAddContentWindow's layout to its handlers. All
 * eight content rows call onContentItemClick with the tapped view, and the cancel text calls
 * onCancelClick. Each view is kept in its own field so that unbind can detach exactly the
 * listeners set here. unbind clears the target first and throws if it has already run.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class WatermarkAddContentWindow_ViewBinding implements Unbinder
{
    private WatermarkAddContentWindow target;

    /**
     * The fields follow the binding order below: layout_content1 through layout_content8, then
     * txt_cancel.
     */
    private View view2131231143;
    private View view2131231144;
    private View view2131231145;
    private View view2131231139;
    private View view2131231146;
    private View view2131231142;
    private View view2131231137;
    private View view2131231133;
    private View view2131232112;

    @UiThread
    public WatermarkAddContentWindow_ViewBinding(WatermarkAddContentWindow target, View source)
    {
        this.target = target;

        View view;
        // Throws if the layout has no such view, so a row removed from the layout fails when
        // binding instead of silently losing its click.
        view = Utils.findRequiredView(source, R.id.layout_content1, "method 'onContentItemClick'");
        view2131231143 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                // The clicked view is passed through, and onContentItemClick uses its id to choose
                // the text and icon.
                target.onContentItemClick(v);
            }
        });
        // Every content row repeats this pattern. Adding a row needs a field, a lookup here, a
        // clear in unbind and an id in the window's @OnClick list.
        view = Utils.findRequiredView(source, R.id.layout_content2, "method 'onContentItemClick'");
        view2131231144 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onContentItemClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_content3, "method 'onContentItemClick'");
        view2131231145 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onContentItemClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_content4, "method 'onContentItemClick'");
        view2131231139 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onContentItemClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_content5, "method 'onContentItemClick'");
        view2131231146 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onContentItemClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_content6, "method 'onContentItemClick'");
        view2131231142 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onContentItemClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_content7, "method 'onContentItemClick'");
        view2131231137 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onContentItemClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_content8, "method 'onContentItemClick'");
        view2131231133 = view;
        // Each row gets its own debouncing listener, so a quick second tap on any row is ignored
        // and does not report a second entry.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onContentItemClick(v);
            }
        });
        // Cancel is bound last and only dismisses, without telling the listener.
        view = Utils.findRequiredView(source, R.id.txt_cancel, "method 'onCancelClick'");
        view2131232112 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onCancelClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind()
    {
        WatermarkAddContentWindow target = this.target;
        // Stops a second unbind. The target is cleared before the listeners are removed, so the
        // binding no longer refers to the window.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        // Each listener captured the target window, so clearing them removes those references from
        // the views.
        view2131231143.setOnClickListener(null);
        view2131231143 = null;
        view2131231144.setOnClickListener(null);
        view2131231144 = null;
        view2131231145.setOnClickListener(null);
        view2131231145 = null;
        view2131231139.setOnClickListener(null);
        view2131231139 = null;
        view2131231146.setOnClickListener(null);
        view2131231146 = null;
        view2131231142.setOnClickListener(null);
        view2131231142 = null;
        view2131231137.setOnClickListener(null);
        view2131231137 = null;
        view2131231133.setOnClickListener(null);
        view2131231133 = null;
        view2131232112.setOnClickListener(null);
        view2131232112 = null;
    }
}
