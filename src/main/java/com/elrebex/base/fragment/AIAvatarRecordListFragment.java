/*
 * Shows the user's AI avatar generation records as a paged, pull-to-refresh list that fetches 30
 * records per request, and keeps records that are still waiting or processing up to date by
 * polling. initView sets up the list, adapter, item spacing and refresh listeners, creates the
 * Handler and loads page 1. Refresh resets the page to 1, while load-more reuses the next page
 * index stored by the last non-empty load. After each load, the records held by the adapter are
 * scanned for pending ones: if there are any, a repeating 10-second poll starts and the host
 * listener gets them; otherwise polling stops. Each poll re-fetches only the pending records by id
 * and hands each result to the adapter, and polling is stopped when the view is destroyed.
 */
package com.elrebex.base.fragment;

import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.network.ApiManager;
import app.network.ResponseSubscriber;

import com.elrebex.base.R;
import com.elrebex.base.activity.AIAvatarPreviewActivity;
import com.elrebex.base.adapter.AIAvatarRecordListAdapter;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.model.AIAvatarDetail;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own refresh, load-more and record-click listener, so initView registers `this` for
 * each.
 */
public class AIAvatarRecordListFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener, AIAvatarRecordListAdapter.OnRecordClickListener
{
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecordListRecyv;
    private LinearLayout mNoRecordLayout;

    /**
     * Host callback, which may be unset; every use checks it for null first.
     */
    private OnRecordListListener mOnRecordListListener;

    private AIAvatarRecordListAdapter mAIAvatarRecordListAdapter;

    /**
     * Next 1-based page to request; set to 1 by initView and refresh, and advanced only after a
     * non-empty page arrives.
     */
    private int mPageIndex = 1;

    private Handler mHandler;
    /**
     * Non-null only while a poll is scheduled; startPolling and stopPolling use it as the on/off
     * flag.
     */
    private Runnable mPollRunnable;

    @Override
    public void onRecordPhotoClick(AIAvatarDetail detail, int index)
    {
        // Only records whose generation succeeded open the preview; taps on any other record are
        // ignored.
        if (detail == null || AIAvatarDetail.GENERATE_STATUS_SUCCEED != detail.status)
        {
            return;
        }

        AIAvatarPreviewActivity.start(getContext(), detail, index);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout)
    {
        // Page 1 makes the response replace the adapter's list instead of appending to it.
        mPageIndex = 1;
        loadRecords();
    }

    @Override
    public void initView()
    {
        super.initView();
        mRefreshLayout = rootView.findViewById(R.id.srlayout_record_refresh);
        mRecordListRecyv = rootView.findViewById(R.id.recyv_record_list);
        mNoRecordLayout = rootView.findViewById(R.id.llayout_no_record);
        mRecordListRecyv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mAIAvatarRecordListAdapter = new AIAvatarRecordListAdapter();
        mAIAvatarRecordListAdapter.setOnRecordClickListener(this);
        mRecordListRecyv.setAdapter(mAIAvatarRecordListAdapter);
        // Each item gets 15dp on both sides and 14dp above, and no bottom gap; the first item gets
        // 16dp above instead and the last item gets 16dp below.
        mRecordListRecyv.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(DisplayUtils.dpToPx(15.0f), DisplayUtils.dpToPx(14.0f), DisplayUtils.dpToPx(15.0f), DisplayUtils.dpToPx(0.0f));

                int index = parent.getChildAdapterPosition(view);
                if (0 == index)
                {
                    outRect.top = DisplayUtils.dpToPx(16.0f);
                }
                if (parent.getAdapter().getItemCount() - 1 == index)
                {
                    outRect.bottom = DisplayUtils.dpToPx(16.0f);
                }
            }
        });

        mRefreshLayout.setOnLoadMoreListener(this);
        mRefreshLayout.setOnRefreshListener(this);

        // Created before the first load, because a response with pending records calls
        // startPolling, which posts nothing while mHandler is null.
        mHandler = new Handler();

        // 刷新
        mPageIndex = 1;
        loadRecords();
    }

    @Override
    public void initData()
    {
        super.initData();
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_ai_avatar_record_list;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        }
    }

    @Override
    public void onRemakeClick(AIAvatarDetail detail)
    {
        // A remake tap is passed to the host as a status change; nothing in the list itself is
        // changed here.
        if (null != mOnRecordListListener)
        {
            mOnRecordListListener.onRecordStatusChanged(detail);
        }
    }

    private void loadRecords()
    {
        // Keeps the page number this request was sent with, so the page-1 check in the response
        // still reflects this request even if mPageIndex changes before it returns.
        final int requestPageIndex = mPageIndex;
        ApiManager.getInstance().getAvatarList(mPageIndex, 30).subscribe(new ResponseSubscriber<BaseListResponse<AIAvatarDetail>>()
        {
            @Override
            public void onResponse(BaseListResponse<AIAvatarDetail> response)
            {
                if (null != response)
                {
                    if (response.isSucceed() && null != response.getResultList())
                    {
                        List<AIAvatarDetail> list = response.getResultList().getList();
                        if (null != list)
                        {
                            BaseListResponse.PageInfoBean pageInfoBean = response.getResultList().getPageInfo();
                            // An empty page leaves mPageIndex as it is, so the next load-more asks
                            // for the same page again.
                            boolean loadSuccess = !list.isEmpty();

                            if (null != mAIAvatarRecordListAdapter)
                            {
                                // Only a response for page 1 replaces the list. Any other page is
                                // appended to what is already shown; when no page info comes
                                // back, the requested page number decides.
                                if (1 == (null != pageInfoBean ? pageInfoBean.getPageNum() : requestPageIndex))
                                {
                                    mAIAvatarRecordListAdapter.setDetails(list);
                                }
                                else
                                {
                                    mAIAvatarRecordListAdapter.appendDetails(list);
                                }

                                List<AIAvatarDetail> avatarDetailList = mAIAvatarRecordListAdapter.getDetails();
                                // The result decides whether the list or the empty-state layout is
                                // shown, based on all records held, not just this page.
                                boolean isEmpty = null == avatarDetailList || mAIAvatarRecordListAdapter.getDetails().isEmpty();

                                if (null != mRecordListRecyv)
                                {
                                    mRecordListRecyv.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                                }

                                if (null != mNoRecordLayout)
                                {
                                    mNoRecordLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                                }
                            }

                            // 刷新成功后, 页码更新
                            if (loadSuccess)
                            {
                                if (null != pageInfoBean)
                                {
                                    // The server's page number wins: if it reports page 2, the
                                    // next request asks for page 3; without page info the local
                                    // index is just incremented.
                                    mPageIndex = pageInfoBean.getPageNum() + 1;
                                }
                                else
                                {
                                    mPageIndex++;
                                }
                            }

                            // Scans every record held by the adapter, so a pending record from an
                            // earlier page keeps polling alive.
                            List<AIAvatarDetail> processingList = getProcessingDetails();
                            if (null != processingList && !processingList.isEmpty())
                            {
                                // Does nothing if a poll is already scheduled, so repeated loads
                                // never stack extra runnables.
                                startPolling();

                                if (null != mOnRecordListListener)
                                {
                                    mOnRecordListListener.onProcessingRecordsLoaded(processingList);
                                }
                            }
                            else
                            {
                                stopPolling();
                            }
                        }
                    }
                    else
                    {
                        // A failed response only shows the server message; the refresh indicators
                        // are still closed in onCompleted or onError.
                        ToastUtils.showToastWithAppContext(response.getMsg());
                    }
                }
            }

            @Override
            public void onCompleted()
            {
                super.onCompleted();
                if (null != mRefreshLayout)
                {
                    // The same request serves both refresh and load-more, so both indicators are
                    // finished whichever one started it.
                    mRefreshLayout.finishRefresh();
                    mRefreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onError(Throwable e)
            {
                super.onError(e);
                if (null != mRefreshLayout)
                {
                    mRefreshLayout.finishRefresh();
                    mRefreshLayout.finishLoadMore();
                }
            }
        });
    }

    /**
     * Returns null when there is no adapter or no records, otherwise a list that may be empty; the
     * caller treats both cases as nothing to poll.
     */
    private List<AIAvatarDetail> getProcessingDetails()
    {
        if (null == mAIAvatarRecordListAdapter)
        {
            return null;
        }

        List<AIAvatarDetail> detailList = mAIAvatarRecordListAdapter.getDetails();
        if (null == detailList || detailList.isEmpty())
        {
            return null;
        }

        List<AIAvatarDetail> processingList = new ArrayList<>();
        for (AIAvatarDetail detail : detailList)
        {
            if (AIAvatarDetail.GENERATE_STATUS_WAIT == detail.status || AIAvatarDetail.GENERATE_STATUS_PROCESSING == detail.status)
            {
                processingList.add(detail);
            }
        }

        return processingList;
    }

    private void pollProcessingStatus()
    {
        if (null == mAIAvatarRecordListAdapter || null == mAIAvatarRecordListAdapter.getDetails() || mAIAvatarRecordListAdapter.getDetails().isEmpty())
        {
            return;
        }

        // Collects the ids of waiting or processing records as a comma-separated list; ids 7 and 9
        // give "7,9," and the trailing comma is cut below to leave "7,9".
        StringBuilder stringBuilder = new StringBuilder();
        for (AIAvatarDetail detail : mAIAvatarRecordListAdapter.getDetails())
        {
            if (AIAvatarDetail.GENERATE_STATUS_WAIT == detail.status || AIAvatarDetail.GENERATE_STATUS_PROCESSING == detail.status)
            {
                stringBuilder.append(detail.aiPortraitId).append(",");
            }
        }

        String ids = stringBuilder.toString();
        if (TextUtils.isEmpty(ids))
        {
            // With no pending records left, this clears mPollRunnable, so the runnable that called
            // us sees the change and does not post itself again.
            stopPolling();
            return;
        }

        ids = ids.substring(0, ids.length() - 1);
        ApiManager.getInstance().getAvatarListByKey(ids).subscribe(new ResponseSubscriber<BaseListResponse<AIAvatarDetail>>()
        {
            @Override
            public void onResponse(BaseListResponse<AIAvatarDetail> response)
            {
                if (null == response)
                {
                    return;
                }

                if (response.isSucceed())
                {
                    List<AIAvatarDetail> list = null != response.getResultList() ? response.getResultList().getList() : null;
                    if (null == list)
                    {
                        return;
                    }
                    for (AIAvatarDetail aiAvatarDetail : list)
                    {
                        // The returned records are handed to the adapter one by one; once a
                        // record's status has left waiting or processing, the next poll no longer
                        // asks for it.
                        mAIAvatarRecordListAdapter.updateDetail(aiAvatarDetail);
                    }
                }
                else
                {
                    ToastUtils.showToastWithAppContext(response.getMsg());
                }

            }

            @Override
            public void onCompleted()
            {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e)
            {
                super.onError(e);
            }
        });
    }

    private void stopPolling()
    {
        if (null != mPollRunnable)
        {
            if (null != mHandler)
            {
                // Removes a poll that is posted but not yet run; a run already in progress sees
                // the field set to null and does not reschedule.
                mHandler.removeCallbacks(mPollRunnable);
            }
            mPollRunnable = null;
        }
    }

    private void startPolling()
    {
        // Only one runnable is ever created while polling is on.
        if (null == mPollRunnable)
        {
            mPollRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    pollProcessingStatus();
                    //  重新调起下次轮询
                    if (null != mHandler && mPollRunnable == this)
                    {
                        // Polls again every 10 seconds (10 * 1000 ms).
                        mHandler.postDelayed(this, 10 * 1000);
                    }
                }
            };

            //  延迟后执行首次轮询
            if (null != mHandler)
            {
                // The first poll waits the same 10 seconds, since the records were just loaded.
                mHandler.postDelayed(mPollRunnable, 10 * 1000);
            }
        }
    }

    @Override
    public void onDestroyView()
    {
        // Stopped before the view goes away so no poll runs against a destroyed view.
        stopPolling();
        super.onDestroyView();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout)
    {
        // Load-more requests mPageIndex as left by the last non-empty load, without resetting it.
        loadRecords();
    }

    public void setOnAIAvatarRecordListListener(OnRecordListListener onRecordListDataChangeListener)
    {
        mOnRecordListListener = onRecordListDataChangeListener;
    }

    /**
     * onRecordStatusChanged is called for a remake tap; onProcessingRecordsLoaded is called after
     * each list load that leaves pending records, with those records.
     */
    public interface OnRecordListListener
    {
        void onRecordStatusChanged(AIAvatarDetail aiAvatarDetail);

        void onProcessingRecordsLoaded(List<AIAvatarDetail> processingList);
    }
}
