/*
 * Lets the user set a canvas element's opacity with a slider that runs from 0 to 100. initData
 * reads the element's current opacity and shows it on the slider and in a text label. While the
 * slider moves, the element's opacity and the label follow the slider value. When a drag ends, one
 * change record holding the old and new opacity is added, so each drag produces one record. Views
 * are looked up once by id and kept in a map until the view is destroyed.
 */
package com.dalnevel.poster.fragment;

import android.view.View;
import android.widget.TextView;

import com.dalnevel.poster.R;
import com.dalnevel.poster.edit.CanvasElement;
import com.dalnevel.poster.fragment.common.BaseFragment;
import com.dalnevel.poster.ui.CustomSeekBar;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class EditTransparencyFragment extends BaseFragment implements CustomSeekBar.SeekBarChangeListener {
    private CanvasElement editElement;
    /**
     * Opacity at the start of the current drag; it starts at 1.0 until initData reads the element,
     * and each finished drag updates it.
     */
    private float lastOpacity = 1.0f;
    private HashMap viewCache;

    @Override // com.dalnevel.poster.ui.CustomSeekBar.SeekBarChangeListener
    public void onProgressChanged(CustomSeekBar seekBar, int curValue) {
        CanvasElement canvasElement = this.editElement;
        if (canvasElement != null) {
            // Maps the slider value to opacity, so a value of 75 gives 0.75 and 0 makes the
            // element fully transparent.
            canvasElement.setOpacity(((float) curValue) / 100.0f);
        }
        TextView tvProgress = (TextView) findCachedView(R.id.tvProgress);
        Intrinsics.checkNotNullExpressionValue(tvProgress, "tvProgress");
        tvProgress.setText(String.valueOf(curValue));
    }

    @Override // com.dalnevel.poster.ui.CustomSeekBar.SeekBarChangeListener
    public void onStartTrackingTouch(CustomSeekBar seekBar) {
    }

    @Override // com.dalnevel.poster.ui.CustomSeekBar.SeekBarChangeListener
    public void onStopTrackingTouch(CustomSeekBar seekBar) {
        CanvasElement canvasElement = this.editElement;
        if (canvasElement != null) {
            canvasElement.appendModifyRecord(34952, this.lastOpacity, canvasElement.getOpacity());
            this.lastOpacity = canvasElement.getOpacity();
        }
    }

    @Override // com.dalnevel.poster.fragment.common.BaseFragment
    public void initData() {
        CanvasElement canvasElement = this.editElement;
        if (canvasElement != null) {
            this.lastOpacity = canvasElement.getOpacity();
            // Converts opacity to a slider value by truncating it, so an opacity of 0.5 gives 50.
            int opacityProgress = (int) (this.lastOpacity * ((float) 100));
            TextView tvProgress = (TextView) findCachedView(R.id.tvProgress);
            Intrinsics.checkNotNullExpressionValue(tvProgress, "tvProgress");
            tvProgress.setText(String.valueOf(opacityProgress));
            CustomSeekBar csbTransparency = (CustomSeekBar) findCachedView(R.id.csbTransparency);
            Intrinsics.checkNotNullExpressionValue(csbTransparency, "csbTransparency");
            csbTransparency.setProgress(opacityProgress);
        }
    }

    @Override // com.dalnevel.poster.fragment.common.BaseFragment
    public void initView() {
        // Registers this fragment for slider callbacks so that drags update the element.
        super.initView();
        ((CustomSeekBar) findCachedView(R.id.csbTransparency)).setOnSeekBarChangeListener(this);
    }

    public final void setEditElement(CanvasElement element) {
        Intrinsics.checkNotNullParameter(element, "element");
        this.editElement = element;
    }

    @Override // com.dalnevel.poster.fragment.common.BaseFragment
    public int getLayoutId() {
        return 2131427448;
    }

    /**
     * Looks the id up in the map first and falls back to the fragment's root view on a miss,
     * storing the result. It returns null without storing anything if the fragment has no view
     * yet.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        HashMap hashMap = this.viewCache;
        View view = (View) hashMap.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            // A null lookup result is stored as well, but it reads as a miss on the next call, so
            // the lookup is tried again.
            hashMap.put(Integer.valueOf(i), view);
        }
        return view;
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        // Clears the map after the view hierarchy is destroyed so that views from it are not
        // returned once a new view is created.
        super.onDestroyView();
        clearViewCache();
    }
}
