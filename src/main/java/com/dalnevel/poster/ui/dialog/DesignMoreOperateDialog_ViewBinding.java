/*
 * Connects the views of a DesignMoreOperateDialog layout to that dialog. The constructor looks up
 * each required view, stores five buttons and five line views in the dialog's fields, and routes
 * clicks on six buttons to the dialog's matching handler methods. It also keeps its own reference
 * to every view that got a listener, so unbind can detach those listeners later. Construction must
 * run first, on the UI thread. unbind may run only once, and afterwards the dialog's bound fields
 * are null.
 */
package com.dalnevel.poster.ui.dialog;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class DesignMoreOperateDialog_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, and a null value here is how a second unbind call is detected.
     */
    private DesignMoreOperateDialog target;

    /**
     * Kept only so unbind can remove the click listener; the dialog holds the same view separately
     * as mDetailBtn.
     */
    private View detailButtonView;

    private View saveAlbumButtonView;

    private View renameButtonView;

    private View copyButtonView;

    private View deleteButtonView;

    private View cancelButtonView;

    @UiThread
    public DesignMoreOperateDialog_ViewBinding(DesignMoreOperateDialog target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the layout has no view with this id, so a missing button
        // fails at bind time rather than at first use; the description string is used in that
        // error message.
        view = Utils.findRequiredView(source, R.id.detail_btn, "field 'mDetailBtn' and method 'onDetailClick'");
        // castView fails in the same way if the found view is not a Button.
        target.mDetailBtn = Utils.castView(view, R.id.detail_btn, "field 'mDetailBtn'", Button.class);
        detailButtonView = view;
        // DebouncingOnClickListener ignores a click that arrives before the re-enable it posts
        // after an earlier debounced click has run, so a quick double tap calls onDetailClick
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onDetailClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.save_album_btn, "field 'mSaveAlbumBtn' and method 'onSaveAlbumClick'");
        target.mSaveAlbumBtn = Utils.castView(view, R.id.save_album_btn, "field 'mSaveAlbumBtn'", Button.class);
        saveAlbumButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onSaveAlbumClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.rename_btn, "field 'mRenameBtn' and method 'onRenameClick'");
        target.mRenameBtn = Utils.castView(view, R.id.rename_btn, "field 'mRenameBtn'", Button.class);
        renameButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onRenameClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.copy_btn, "field 'mCopyBtn' and method 'onCopyClick'");
        target.mCopyBtn = Utils.castView(view, R.id.copy_btn, "field 'mCopyBtn'", Button.class);
        copyButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onCopyClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.delete_btn, "field 'mDeleteBtn' and method 'onDeleteClick'");
        target.mDeleteBtn = Utils.castView(view, R.id.delete_btn, "field 'mDeleteBtn'", Button.class);
        deleteButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onDeleteClick();
            }
        });
        // These five views are only stored in fields; they get no listener, so unbind has nothing
        // to detach for them.
        target.mLine0View = Utils.findRequiredView(source, R.id.line0, "field 'mLine0View'");
        target.mLine1View = Utils.findRequiredView(source, R.id.line1, "field 'mLine1View'");
        target.mLine2View = Utils.findRequiredView(source, R.id.line2, "field 'mLine2View'");
        target.mLine3View = Utils.findRequiredView(source, R.id.line3, "field 'mLine3View'");
        target.mLine4View = Utils.findRequiredView(source, R.id.line4, "field 'mLine4View'");
        // The cancel button has no field on the dialog, so cancelButtonView is the only reference
        // to it that is kept.
        view = Utils.findRequiredView(source, R.id.cancel_btn, "method 'onCancelClick'");
        cancelButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onCancelClick();
            }
        });
    }

    /**
     * Clears target first so a repeated call throws, then nulls every bound field on the dialog
     * and detaches each click listener.
     */
    @Override
    @CallSuper
    public void unbind() {
        DesignMoreOperateDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDetailBtn = null;
        target.mSaveAlbumBtn = null;
        target.mRenameBtn = null;
        target.mCopyBtn = null;
        target.mDeleteBtn = null;
        target.mLine0View = null;
        target.mLine1View = null;
        target.mLine2View = null;
        target.mLine3View = null;
        target.mLine4View = null;

        // Each listener captured the dialog passed to the constructor, so nulling the fields alone
        // would not stop clicks from reaching it; removing the listener does.
        detailButtonView.setOnClickListener(null);
        detailButtonView = null;
        saveAlbumButtonView.setOnClickListener(null);
        saveAlbumButtonView = null;
        renameButtonView.setOnClickListener(null);
        renameButtonView = null;
        copyButtonView.setOnClickListener(null);
        copyButtonView = null;
        deleteButtonView.setOnClickListener(null);
        deleteButtonView = null;
        cancelButtonView.setOnClickListener(null);
        cancelButtonView = null;
    }
}
