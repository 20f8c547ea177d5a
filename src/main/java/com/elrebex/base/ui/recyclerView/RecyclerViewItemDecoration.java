/*
 * Item decoration that gives every item the same four fixed insets. The no-argument constructor
 * leaves all four at zero. The chainable setters return this, and the spacing-named setters all
 * change only the right inset. getItemOffsets copies the four values into each item's rectangle.
 */
package com.elrebex.base.ui.recyclerView;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {

    private int left;
    private int top;
    private int right;
    private int bottom;

    public RecyclerViewItemDecoration() { }

    public RecyclerViewItemDecoration(int left, int top, int right, int bottom) {
        this();
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public final RecyclerViewItemDecoration setLeft(int left) {
        this.left = left;
        return this;
    }

    public final RecyclerViewItemDecoration setRight(int right) {
        this.right = right;
        return this;
    }

    /**
     * setSpace, setItemSpace and setSpacing all delegate to setRight: setSpacing(16) leaves left,
     * top and bottom unchanged and puts 16 px on the right of each item.
     */
    public final RecyclerViewItemDecoration setSpace(int space) {
        return setRight(space);
    }

    public final RecyclerViewItemDecoration setItemSpace(int space) {
        return setRight(space);
    }

    public final RecyclerViewItemDecoration setSpacing(int space) {
        return setRight(space);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Fails fast with an exception if the framework passes null for any argument.
        Intrinsics.checkNotNullParameter(outRect, "outRect");
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(parent, "parent");
        Intrinsics.checkNotNullParameter(state, "state");
        super.getItemOffsets(outRect, view, parent, state);
        // Set after super, which would otherwise leave the rectangle empty; the first and last
        // items get the same insets as the rest.
        outRect.set(this.left, this.top, this.right, this.bottom);
    }
}
