/*
 * Dialog fragment base with a no-argument constructor whose view creation simply defers to
 * DialogFragment.
 */
package com.dalnevel.poster.fragment.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {
    public BaseDialogFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inherited implementation is used as is; with the no-argument constructor it inflates
        // no layout of its own.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }
}
