/*
 * Connects WatermarkEditBar's annotated fields and click handlers to the views in its layout. The
 * constructor finds each required view by id, casts it into the target's field, and wraps each
 * click handler in a DebouncingOnClickListener. unbind reverses this: it clears the target's
 * fields and the listeners it set. The three tab labels share onEditEntryClick, which tells them
 * apart by view id.
 */
package com.dalnevel.poster.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class WatermarkEditBar_ViewBinding implements Unbinder {
    private WatermarkEditBar target;
    /**
     * Views that received click listeners, kept so unbind can detach them. The close button has no
     * field on the target, so this is the only reference to it.
     */
    private View contentTxtView;
    private View styleTxtView;
    private View tileTxtView;
    private View closeView;

    @UiThread
    public WatermarkEditBar_ViewBinding(final WatermarkEditBar target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent from source, and its message uses this
        // description to name the field and method affected.
        view = Utils.findRequiredView(source, R.id.watermark_content_txt, "field 'mContentTxtView' and method 'onEditEntryClick'");
        target.mContentTxtView = Utils.castView(view, R.id.watermark_content_txt, "field 'mContentTxtView'", TextView.class);
        contentTxtView = view;
        // The debouncing listener drops further clicks arriving before the first one is handled,
        // so a quick double tap switches tabs only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEditEntryClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.watermark_style_txt, "field 'mStyleTxtView' and method 'onEditEntryClick'");
        target.mStyleTxtView = Utils.castView(view, R.id.watermark_style_txt, "field 'mStyleTxtView'", TextView.class);
        styleTxtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEditEntryClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.watermark_tile_txt, "field 'mTileTxtView' and method 'onEditEntryClick'");
        target.mTileTxtView = Utils.castView(view, R.id.watermark_tile_txt, "field 'mTileTxtView'", TextView.class);
        tileTxtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEditEntryClick(p0);
            }
        });
        // The editor panels have no click handlers, so they are only looked up and cast, and
        // nothing is kept for unbind.
        target.mContentEditCtrl = Utils.findRequiredViewAsType(source, R.id.watermark_content_edit_ctrl, "field 'mContentEditCtrl'", WatermarkContentEditView.class);
        target.mStyleEditCtrl = Utils.findRequiredViewAsType(source, R.id.watermark_style_edit_ctrl, "field 'mStyleEditCtrl'", WatermarkStyleEditView.class);
        target.mTileEditCtrl = Utils.findRequiredViewAsType(source, R.id.watermark_tile_edit_ctrl, "field 'mTileEditCtrl'", WatermarkTileEditView.class);
        view = Utils.findRequiredView(source, R.id.edit_watermark_close, "method 'onCloseClick'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCloseClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        WatermarkEditBar target = this.target;
        // A second unbind throws rather than silently doing nothing.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls every field this binding filled, so the target no longer holds the views.
        target.mContentTxtView = null;
        target.mStyleTxtView = null;
        target.mTileTxtView = null;
        target.mContentEditCtrl = null;
        target.mStyleEditCtrl = null;
        target.mTileEditCtrl = null;

        // Listeners are removed because each one captures the target. Clearing them lets the
        // target be released even if the views outlive it.
        contentTxtView.setOnClickListener(null);
        contentTxtView = null;
        styleTxtView.setOnClickListener(null);
        styleTxtView = null;
        tileTxtView.setOnClickListener(null);
        tileTxtView = null;
        closeView.setOnClickListener(null);
        closeView = null;
    }
}
