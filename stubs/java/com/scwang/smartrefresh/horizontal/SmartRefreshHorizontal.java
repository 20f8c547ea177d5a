// Stand-in for SmartRefreshHorizontal of SmartRefreshLayout 1.x (refresh-layout-horizontal is not served): a
// served 2.x SmartRefreshLayout whose content scrolls sideways. When a RecyclerView child is scrolled to its right
// end, the load-more listener is called (if load-more is on and more data may come) until finishLoadMore.
package com.scwang.smartrefresh.horizontal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

public class SmartRefreshHorizontal extends SmartRefreshLayout {
    private boolean loadingAtEnd;

    public SmartRefreshHorizontal(Context context) {
        super(context);
    }

    public SmartRefreshHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RecyclerView) {
                ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        if (dx > 0 && !recyclerView.canScrollHorizontally(1) && !loadingAtEnd && mEnableLoadMore
                                && !mFooterNoMoreData && mState == RefreshState.None && mLoadMoreListener != null) {
                            loadingAtEnd = true;
                            mLoadMoreListener.onLoadMore(SmartRefreshHorizontal.this);
                        }
                    }
                });
            }
        }
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed, boolean success, boolean noMoreData) {
        if (loadingAtEnd) {
            loadingAtEnd = false;
            return noMoreData ? setNoMoreData(true) : this;
        }
        return super.finishLoadMore(delayed, success, noMoreData);
    }
}
