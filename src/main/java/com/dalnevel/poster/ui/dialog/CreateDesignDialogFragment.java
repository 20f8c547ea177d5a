/*
 * Shows a full-screen, bottom-anchored dialog that lists design templates in a two-column
 * staggered grid, fetched page by page and cached per page, with a custom-size entry always placed
 * first on page one. Creation starts in onViewCreated, which builds the views, loads page 1 and
 * schedules an opening reveal. The paging callbacks G and b change pageNum and reload through the
 * same refreshData, loadData and showResponse path, while network replies arrive in onResponse and
 * onFailure. A pick either starts a new editor session or opens a detail dialog over an existing
 * CanvasEditor, depending on sourceMode. Every dismissal route plays the close animation before
 * the fragment is removed.
 */
package com.dalnevel.poster.ui.dialog;

import android.animation.Animator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dalnevel.poster.R;
import com.dalnevel.poster.activity.CreateDesignTemplateListActivity;
import com.dalnevel.poster.activity.EditActivity;
import com.dalnevel.poster.adapter.DesignCommonAdapter;
import com.dalnevel.poster.net.ApiClient;
import com.dalnevel.poster.net.ApiRequest;
import com.dalnevel.poster.edit.CanvasEditor;
import com.dalnevel.poster.event.EventManager;
import com.dalnevel.poster.util.cache.CacheStore;
import com.dalnevel.poster.util.DisplayUtils;
import com.dalnevel.poster.listener.OnRecyclerViewItemClickListener;
import com.dalnevel.poster.response.BaseResponse;
import com.dalnevel.poster.response.CommonTemplateListResponse;
import com.dalnevel.poster.response.ICommon.ITemplateModel;
import com.dalnevel.poster.ui.TitleBar;
import com.dalnevel.poster.ui.popupWindow.CustomSizeInputPopupWindow;
import com.dalnevel.poster.ui.recyclerView.RecyclerViewItemDecoration;
import com.dalnevel.poster.ui.widget.EmptyPageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.i_2;
import com.scwang.smartrefresh.layout.g.b_2;
import com.scwang.smartrefresh.layout.g.d_2;

import h.t;

import java.util.List;

public class CreateDesignDialogFragment extends DialogFragment implements d_2, b_2, ApiRequest.RequestCallback, View.OnClickListener, CustomSizeInputPopupWindow.OnCustomSizeConfirmListener, EventManager.EventReceiver {

    private View rootView, headerView;
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private EmptyPageView emptyView;
    private ImageView addButton;
    private DesignCommonAdapter adapter;
    /**
     * pageNum is 1-based and names both the cache key and the page requested; pageSize feeds the
     * request and the has-more check in showResponse.
     */
    private int pageNum = 1, pageSize = 20;
    /**
     * Milliseconds shared by the circular reveal and the add button rotation, so both finish
     * together.
     */
    private long animDuration = 300L;
    /**
     * Holds the most recent list request; the callbacks compare against it by identity, so replies
     * for superseded requests are ignored.
     */
    private h.d_2<BaseResponse<CommonTemplateListResponse>> request;
    // 0: opened from the main page, 1: opened from the editor
    private int sourceMode = 0;
    /**
     * Non-null only after showWithEditor; it supplies the default custom size and is passed on to
     * detail dialogs.
     */
    private CanvasEditor editor;

    @Override
    public int getTheme() {
        return R.style.TransparentDialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable());
        rootView = inflater.inflate(R.layout.dialog_fragment_create_design, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Order matters: refreshData uses the adapter and refreshLayout created by initViews, and
        // the animation is posted so it runs after layout, when measured sizes are known.
        initViews();
        refreshData();
        scheduleOpenAnimation();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy; the registration lets onCloseResult close
        // this dialog.
        EventManager.getInstance().registerEventReceive(this);
    }

    protected void initViews() {
        headerView = rootView.findViewById(R.id.headerView);
        titleBar = rootView.findViewById(R.id.title_bar);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        emptyView = rootView.findViewById(R.id.empty_view);
        addButton = rootView.findViewById(R.id.addButton);
        adapter = new DesignCommonAdapter();
        // Two columns; the second argument 1 selects vertical orientation.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, 1));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerViewItemDecoration(DisplayUtils.dp2px(8f), DisplayUtils.dp2px(8f), DisplayUtils.dp2px(8f), DisplayUtils.dp2px(8f)));
        recyclerView.addOnItemTouchListener(new TemplateItemClickListener(recyclerView));
        refreshLayout.G(this);
        refreshLayout.H(this);
        addButton.setOnClickListener(this);
        titleBar.setOnBackBtnClickListener(() -> onBackClicked());
        // sourceMode must be set before the view is created: main-page mode shows the header and
        // add button, while editor mode shows a title bar with a back button instead.
        if (sourceMode == 0) {
            titleBar.setVisibility(View.GONE);
            headerView.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
        }
    }

    private void onBackClicked() {
        dismiss();
    }

    @Override
    public void G(@NonNull i_2 refreshLayout) {
        pageNum++;
        refreshData();
    }

    public void showWithEditor(@NonNull FragmentManager manager, CanvasEditor editor) {
        // show() commits its transaction asynchronously, so sourceMode and editor, assigned right
        // after, are already in place when initViews reads them.
        super.show(manager, " ");
        sourceMode = 1;
        this.editor = editor;
    }

    @Override
    public void b(@NonNull i_2 refreshLayout) {
        pageNum = 1;
        refreshData();
    }

    @Override
    public void onSizeConfirmed(int width, int height) {
        // From the main page, a new design opens in EditActivity at the chosen size and this
        // dialog closes; from the editor, a detail dialog is stacked on top with the editor and
        // size, and this dialog stays open.
        if (sourceMode == 0) {
            EditActivity.startNewDesign(requireContext(), width, height, 0L);
            dismiss();
        } else {
            DesignTemplateDetailFragmentDialog dialog = new DesignTemplateDetailFragmentDialog();
            dialog.showWithSize(getChildFragmentManager(), editor, width, height);
        }
    }

    class TemplateItemClickListener extends OnRecyclerViewItemClickListener {
        public TemplateItemClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            int position = vh.getAdapterPosition();
            ITemplateModel model = adapter.getItem(position);
            // Position 0 is the custom-size entry prepended by showResponse, so it opens a size
            // prompt instead of using the model. The prompt starts at 1080×1920 without an editor,
            // or at the editor's current canvas size, and its confirmation lands in
            // onSizeConfirmed.
            if (position == 0) {
                CustomSizeInputPopupWindow dialog;
                if (editor == null) {
                    dialog = new CustomSizeInputPopupWindow(sourceMode, 1080, 1920);
                } else {
                    dialog = new CustomSizeInputPopupWindow(sourceMode, editor.getCanvasWidth(), editor.getCanvasHeight());
                }
                dialog.show(getChildFragmentManager(), "");
                dialog.setOnCustomSizeConfirmListener(CreateDesignDialogFragment.this);
                return;
            }
            // Other positions are real templates: the main page opens the template list for the
            // model, and the editor opens a detail dialog sized to the model's width and height.
            if (sourceMode == 0) {
                CreateDesignTemplateListActivity.start(requireContext(), model);
            } else {
                DesignTemplateDetailFragmentDialog dialog = new DesignTemplateDetailFragmentDialog();
                dialog.showWithSize(getChildFragmentManager(), editor, model.getWidth(), model.getHeight());
            }
        }
    }

    /**
     * 开启刷新
     */
    private void refreshData() {
        // Resets the adapter's display mode on every load, including load-more pages.
        adapter.setMode(DesignCommonAdapter.getModeSizeInfo2());
        loadData();
    }

    private void loadData() {
        // Each page is cached under its own key, so page 3 reads "CREATE_DESIGN_LIST_DATA3". On a
        // hit no request is made, and the refresh layout is finished directly before the cached
        // page is shown.
        CommonTemplateListResponse commonTemplateListResponse = (CommonTemplateListResponse) CacheStore.get("CREATE_DESIGN_LIST_DATA" + pageNum);
        if (commonTemplateListResponse == null) {
            request = ApiClient.getInstance().getApiService().getCreateDesignList(pageNum, pageSize);
            ApiRequest.enqueue(request, this);
        } else {
            refreshLayout.n();
            refreshLayout.s();
            showResponse(commonTemplateListResponse);
        }
    }

    /**
     * 显示成功的结果
     */
    private void showResponse(CommonTemplateListResponse response) {
        showList();
        // Page 1 replaces the whole list: every item gets a 1080×1080 view size, and a synthetic
        // viewType 1 entry is inserted at index 0, which the click handler treats as the
        // custom-size item.
        if (response.getPageInfo().getPageNum() == 1) {
            final List<CommonTemplateListResponse.ListBean> list = response.getList();
            for (CommonTemplateListResponse.ListBean bean : list) {
                bean.setItemViewHeight(1080);
                bean.setItemViewWidth(1080);
            }
            //第一行为自定义尺寸
            CommonTemplateListResponse.ListBean model = new CommonTemplateListResponse.ListBean();
            model.setViewType(1);
            model.setItemViewWidth(1080);
            model.setItemViewHeight(1080);

            list.add(0, model);
            adapter.replaceItems(list);
        } else {
            // Later pages are appended as they come, without the size adjustment.
            adapter.appendItems(response.getList());
        }

        // Compares the items covered so far with the total: with a total of 45, page 2 gives 40 <
        // 45 and passes true, while page 3 gives 60 ≥ 45 and passes false.
        if (response.getPageInfo().getPageNum() * pageSize < response.getPageInfo().getTotal()) {
            refreshLayout.a(true);
        } else {
            refreshLayout.a(false);
        }
    }

    /**
     * 显示错误的页面
     */
    private void showError(boolean emptyOrServer) {
        // Hides the list and shows the empty view; its action button is rewired to the retry
        // handler on every call.
        emptyView.setIsError(emptyOrServer);
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        emptyView.setOnActionButtonClickListener(v -> {
            onRetryClicked(v);
        });
    }

    private void onRetryClicked(View v) {
        refreshLayout.k();
    }

    /**
     * 显示正常的recyclerView
     */
    private void showList() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismiss() {
        scheduleCloseAnimation();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Also schedules the close animation when the dialog reports its own dismissal, before the
        // normal DialogFragment handling runs.
        scheduleCloseAnimation();
        super.onDismiss(dialog);
    }

    private void scheduleOpenAnimation() {
        // Posting defers the animation until after the view is laid out, so the measured width and
        // height read in animateOpen are not zero.
        rootView.post(() -> animateOpen());
    }

    private void scheduleCloseAnimation() {
        rootView.post(() -> animateClose());
    }

    private void animateOpen() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The reveal grows from the bottom center with a radius equal to the height: for a
                // 1080×1920 root, the center is (540, 1920) and the radius goes from 0 to 1920.
                // Circular reveal exists only from Lollipop on, so older versions get just the
                // button rotation.
                int cx = rootView.getMeasuredWidth();
                int cy = rootView.getMeasuredHeight();
                int radius = cy;
                Animator animator = ViewAnimationUtils.createCircularReveal(rootView, (int) cx / 2, (int) cy, 0, radius);
                animator.setDuration(animDuration);
                animator.start();
            }

            // The add button turns from 135° back to 0° about its center; fillAfter keeps the
            // final angle after the animation ends.
            RotateAnimation rotateAnimation = new RotateAnimation(135, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(animDuration);
            rotateAnimation.setFillAfter(true);
            addButton.startAnimation(rotateAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void animateClose() {
        try {
            int cx = rootView.getMeasuredWidth();
            int cy = rootView.getMeasuredHeight();
            int radius = cy;
            // Mirrors animateOpen: the reveal shrinks from the height to 0 at the bottom center,
            // and the listener removes the fragment whether the animation ends or is cancelled.
            Animator animator = ViewAnimationUtils.createCircularReveal(rootView, (int) cx / 2, (int) cy, radius, 0);
            animator.setDuration(animDuration);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    dismissSafely();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    dismissSafely();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();

            // Turns the add button back to 135°, the angle animateOpen started from.
            RotateAnimation rotateAnimation = new RotateAnimation(0, 135, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(animDuration);
            rotateAnimation.setFillAfter(true);
            addButton.startAnimation(rotateAnimation);
        } catch (Exception e) {
            // errors from the close animation are ignored
        }
    }

    private void dismissSafely() {
        // super.dismiss is skipped when the fragment is detached, is being removed, or has already
        // saved its state, because a fragment transaction committed after state is saved throws.
        if (!isDetached() && !isStateSaved() && !isRemoving()) {
            super.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The add button closes the dialog through the animated dismiss path.
        if (v == addButton) {
            dismiss();
        }
    }

    @Override
    public void onFailure(h.d_2 call, Throwable t, Object o) {
        // Only the current request counts. A failed load-more rolls pageNum back so the next
        // attempt requests the same page, while a failed page 1 leaves pageNum at 1.
        if (call == request) {
            if (pageNum > 1) {
                pageNum--;
            }
            showError(true);
            refreshLayout.n();
            refreshLayout.s();
        }
    }

    @Override
    public void onResponse(h.d_2 call, t response, Object obj, Object o2) {
        if (call == request) {
            // The parsed body arrives as obj. Missing page info or a zero total is shown as an
            // error rather than an empty list, and only non-empty pages are cached, for 7,200,000
            // ms (two hours).
            CommonTemplateListResponse data = (CommonTemplateListResponse) obj;
            CommonTemplateListResponse.PageInfoBean pageInfoBean = data.getPageInfo();
            refreshLayout.n();
            refreshLayout.s();
            if (pageInfoBean != null && pageInfoBean.getTotal() != 0) {
                CacheStore.put("CREATE_DESIGN_LIST_DATA" + pageNum, data, 7200000L);
                showResponse(data);
            } else {
                showError(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sends event code 4 with an empty Intent, then removes the registration made in onCreate.
        EventManager.getInstance().sendEvent(new Intent(), 4);
        EventManager.getInstance().unregisterEventReceive(this);
    }

    @Override
    public void onCloseResult(int resultCode, Intent data) {
        // Only result code 7 closes this dialog, through the animated dismiss.
        if (resultCode == 7) {
            dismiss();
        }
    }
}
