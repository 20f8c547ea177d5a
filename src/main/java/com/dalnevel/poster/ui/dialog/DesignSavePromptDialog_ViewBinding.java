/*
 * Binds the prompt dialog's three fields and four click targets from its root view. The icon, pay
 * layout and text view are stored on the dialog. Taps on the pay layout, the text view, the VIP
 * button and the cancel view call onHDPayClick, onSDClick, onHDVipClick and onCancelClick. Each
 * view that got a listener is kept in a field here, so unbind can detach it later.
 */
package com.dalnevel.poster.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class DesignSavePromptDialog_ViewBinding implements Unbinder {
    private DesignSavePromptDialog target;

    /**
     * Holds the pay layout view itself, which unbind uses to detach its listener.
     */
    private View hdPayLayoutClickListener;

    private View sdDescClickListener;

    private View hdVipClickListener;

    private View cancelClickListener;

    @UiThread
    public DesignSavePromptDialog_ViewBinding(DesignSavePromptDialog target, View source) {
        this.target = target;

        View view;
        target.mHDVipIconImgView = Utils.findRequiredViewAsType(source, R.id.hd_vip_icon_img_view, "field 'mHDVipIconImgView'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.hd_pay_layout, "field 'mHDPayLayout' and method 'onHDPayClick'");
        target.mHDPayLayout = Utils.castView(view, R.id.hd_pay_layout, "field 'mHDPayLayout'", ConstraintLayout.class);
        hdPayLayoutClickListener = view;
        // Debounced, so a quick double tap runs onHDPayClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onHDPayClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.sd_desc_txt_view, "field 'mSDDescTxtView' and method 'onSDClick'");
        target.mSDDescTxtView = Utils.castView(view, R.id.sd_desc_txt_view, "field 'mSDDescTxtView'", TextView.class);
        sdDescClickListener = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onSDClick();
            }
        });
        // The VIP button and the cancel view have no field on the dialog; the references kept here
        // are the only ones this binding holds.
        view = Utils.findRequiredView(source, R.id.hd_vip_btn, "method 'onHDVipClick'");
        hdVipClickListener = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onHDVipClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.save_prompt_cancel_view, "method 'onCancelClick'");
        cancelClickListener = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onCancelClick();
            }
        });
    }

    /**
     * Nulls the three dialog fields, then detaches all four listeners; each listener holds the
     * dialog captured at construction, so without this step the views would keep that dialog
     * reachable. A second call throws IllegalStateException because target is already null.
     */
    @Override
    @CallSuper
    public void unbind() {
        DesignSavePromptDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mHDVipIconImgView = null;
        target.mHDPayLayout = null;
        target.mSDDescTxtView = null;

        hdPayLayoutClickListener.setOnClickListener(null);
        hdPayLayoutClickListener = null;
        sdDescClickListener.setOnClickListener(null);
        sdDescClickListener = null;
        hdVipClickListener.setOnClickListener(null);
        hdVipClickListener = null;
        cancelClickListener.setOnClickListener(null);
        cancelClickListener = null;
    }
}
