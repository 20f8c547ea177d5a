/*
 * Lists the user's drafts in the same two-column grid as the collect list. The drafts are read
 * through DesignActions.queryDrafts instead of the network, without paging. initData loads drafts
 * when a user is logged in and shows the logged-out page otherwise, and pull-to-refresh calls
 * loadDrafts directly. Each EditContent becomes a DesignWorksContent marked local, and the adapter
 * list is replaced every time. Tapping a local draft opens it through DesignActions.openDesign.
 * Action 1 saves the draft as a design and, if the save succeeds, dispatches an event carrying its
 * works id half a second later.
 */
package com.dalnevel.poster.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnevel.poster.R;
import com.dalnevel.poster.ResultCallback;
import com.dalnevel.poster.ResultCallback2;
import com.dalnevel.poster.adapter.DesignContentListAdapter;
import com.dalnevel.poster.fragment.common.BaseFragment;
import com.dalnevel.poster.manager.DesignActions;
import com.dalnevel.poster.manager.EventDispatcher;
import com.dalnevel.poster.util.DensityUtils;
import com.dalnevel.poster.util.LoadingUtils;
import com.dalnevel.poster.util.ToastUtils;
import com.dalnevel.poster.model.DesignContent;
import com.dalnevel.poster.model.DesignSaveResult;
import com.dalnevel.poster.model.DesignWorksContent;
import com.dalnevel.poster.model.EditContent;
import com.dalnevel.poster.ui.dialog.DesignMoreOperateDialog;
import com.dalnevel.poster.ui.dialog.LoginPromptDialog;
import com.dalnevel.poster.ui.widget.EmptyPageView;
import com.dalnevel.poster.user.UserCache;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Only a refresh listener is implemented, since loadDrafts always fetches every draft at once and
 * there is nothing to page.
 */
public class DraftListFragment extends BaseFragment implements OnRefreshListener, DesignContentListAdapter.OnDesignContentListener {

    private DesignContentListAdapter contentAdapter;

    /**
     * Bound in initView through DraftListFragment_ViewBinding and set to null again by its unbind.
     */
    @BindView(R.id.draft_refresh_layout)
    SmartRefreshLayout mDraftRefreshLayout;
    // 草稿列表
    @BindView(R.id.recy_draft_list)
    RecyclerView mDraftListRecyView;

    @BindView(R.id.page_empty_view)
    EmptyPageView mEmptyPageView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_draft_list;
    }

    @Override
    public void initView() {
        super.initView();

        ButterKnife.bind(this, rootView);

        mDraftListRecyView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        contentAdapter = new DesignContentListAdapter();
        // Filter type 3 is given to the same adapter class the collect list configures with 4.
        contentAdapter.setFilterType(3);
        contentAdapter.setOnDesignContentListener(this);
        mDraftListRecyView.setAdapter(contentAdapter);
        mDraftListRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(DensityUtils.dpToPx(6.0F),
                        DensityUtils.dpToPx(6.0F),
                        DensityUtils.dpToPx(3.0F),
                        DensityUtils.dpToPx(3.0F));
            }
        });
        mDraftListRecyView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int width = right - left;
                int oldWidth = oldRight - oldLeft;

                // Recomputed only on a real width change; a 1080 px grid with dpToPx(22.0F)
                // returning 66 gives items 540 - 66 = 474 px wide.
                if (width != oldWidth) {
                    contentAdapter.setItemWidth((width / 2) - DensityUtils.dpToPx(22.0F));
                }
            }
        });

        mDraftRefreshLayout.F(this);
    }

    @Override
    public void initData() {
        super.initData();

        if(UserCache.getInstance().isUserLogin()) {
            reloadDrafts();
        } else {
            showLoggedOutState();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Skips the view reset in reloadDrafts; loadDrafts sets the grid and empty page visibility
        // itself from the result.
        loadDrafts();
    }

    public void loadDrafts() {

        // Drafts are looked up for the current user id from UserCache.
        DesignActions.getInstance().queryDrafts(UserCache.getInstance().getUserId(), new ResultCallback<List<EditContent>>() {
            @Override
            public void onComplete(List<EditContent> value) {
                List<DesignWorksContent> contents = new ArrayList<>();

                // A null or empty result leaves the list empty, which both shows the empty state
                // and clears the adapter below.
                if (value != null && !value.isEmpty()) {
                    DesignWorksContent content;
                    for (EditContent item : value) {
                        content = item.toWorksContent();
                        // Marking each item local is what lets onItemClick open it, because taps
                        // on non-local works are ignored.
                        content.isLocal = true;

                        contents.add(content);
                    }
                }

                if (!contents.isEmpty()) {
                    mDraftListRecyView.setVisibility(View.VISIBLE);
                    mEmptyPageView.setVisibility(View.GONE);
                } else {
                    showEmptyState();
                }

                if (contentAdapter != null) {
                    // The whole list is replaced on every load, so a refresh drops drafts that are
                    // gone and shows new ones.
                    contentAdapter.setContents(contents);
                }
                if (mDraftRefreshLayout != null) {
                    mDraftRefreshLayout.p();
                }
            }
        });
    }

    /**
     * If the last draft is removed, the empty page shows straight away without waiting for a
     * reload.
     */
    public void removeContent(long worksId) {
        if (contentAdapter != null) {
            contentAdapter.removeById(worksId);

            // 如果没有草稿则显示空页面
            boolean isEmpty = contentAdapter.getContents() == null || contentAdapter.getContents().isEmpty();

            if (isEmpty) {
                showEmptyState();
            }
        }
    }

    /**
     * Shows the grid before loading; loadDrafts may switch to the empty state once the query
     * returns nothing.
     */
    public void reloadDrafts() {

        if (mDraftRefreshLayout != null) {
            mDraftRefreshLayout.C(true);
            mDraftRefreshLayout.a(true);
        }

        if (mDraftListRecyView != null) {
            mDraftListRecyView.setVisibility(View.VISIBLE);
        }
        if (mEmptyPageView != null) {
            mEmptyPageView.setVisibility(View.GONE);
        }

        loadDrafts();
    }

    /**
     * Passes true to the refresh layout calls, like reloadDrafts and unlike showLoggedOutState,
     * while hiding the grid behind the empty message.
     */
    public void showEmptyState() {
        if (mDraftRefreshLayout != null) {
            mDraftRefreshLayout.C(true);
            mDraftRefreshLayout.a(true);
        }

        if (mDraftListRecyView != null) {
            mDraftListRecyView.setVisibility(View.GONE);
        }
        if (mEmptyPageView != null) {
            mEmptyPageView.setVisibility(View.VISIBLE);
            mEmptyPageView.setIsError(false);
            mEmptyPageView.setContent(getResources().getString(R.string.empty_page_tip_collects));
        }
    }

    public void showLoggedOutState(){

        if (mDraftRefreshLayout != null) {
            mDraftRefreshLayout.C(false);
            mDraftRefreshLayout.a(false);
        }

        if (mDraftListRecyView != null) {
            mDraftListRecyView.setVisibility(View.GONE);
        }
        if (mEmptyPageView != null) {
            mEmptyPageView.setVisibility(View.VISIBLE);
            mEmptyPageView.setIsError(false);
            mEmptyPageView.setContent(getResources().getString(R.string.empty_page_not_login_tip_collects));
        }
    }

    public void updateContent(long worksId, String name) {
        if (contentAdapter != null) {
            contentAdapter.setName(worksId, name);
        }
    }

    @Override
    public void onItemActionClick(DesignContent content, int position, int action) {
        if (content == null) {
            return;
        }

        if (action == 0) {
            // Action 0 opens the operations dialog with true in the second and third flag
            // positions, where the collect list passes false.
            DesignMoreOperateDialog.show(getChildFragmentManager(), content, false, true, true, false, true);
        } else if (1 == action) {
            // 从草稿编辑作品
            EditContent editContent = EditContent.fromWorksContent(UserCache.getInstance().getUserId(), (DesignWorksContent) content);

            if (editContent == null) {
                return;
            }

            LoadingUtils.showLoadingDialog(getContext(), getString(R.string.loading_txt_saving), 0, true, false, -1, null);
            DesignActions.getInstance().saveDesign(editContent, new ResultCallback2<Integer, String, DesignSaveResult>() {
                @Override
                public void onResult(Integer code, String msg, DesignSaveResult designSaveResult) {
                    // The loading dialog is dismissed first, so it closes whatever code the save
                    // returns.
                    LoadingUtils.dismissLoading();
                    // Code 0 means the save succeeded; 40101 shows the login prompt, and any other
                    // code shows a save-failed toast.
                    if (0 == code) {
                        // 保存草稿成功之后进入作品编辑界面
                        // 延迟0.5s跳转编辑界面
                        new Handler().postDelayed(() -> {
                            Intent intent = new Intent();
                            intent.putExtra("EXTRA_WORKS_ID", editContent.worksId);
                            EventDispatcher.getInstance().dispatch(intent, 3);
                        }, 500L);
                    } else {
                        if (40101 == code) {
                            LoginPromptDialog.Companion.show(getContext(), v -> {});
                        } else {
                            ToastUtils.showToast(R.string.toast_save_failed);
                        }
                    }
                }
            });

        }
    }

    @Override
    public void onItemClick(DesignContent content, int position) {
        if (content == null) {
            return;
        }

        // Only local works content is opened; any other item type, or a work not marked local,
        // ignores the tap.
        if (content instanceof DesignWorksContent) {
            if (content.isLocal()) {
                LoadingUtils.showLoading(getContext(), "", 0);

                DesignActions.getInstance().openDesign(getActivity(), 0, content, false, new ResultCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean value) {
                        LoadingUtils.dismissLoading();
                        // A false result from openDesign shows a failure toast after the loading
                        // indicator is dismissed.
                        if (!value) {
                            ToastUtils.showToast(R.string.toast_opt_failure);
                        }
                    }
                });
            }
        }
    }
}
