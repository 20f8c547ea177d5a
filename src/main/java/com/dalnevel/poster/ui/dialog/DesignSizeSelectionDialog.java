/*
 * Lets the user pick a canvas size from a two-column grid of template dimensions loaded from the
 * API, or enter a custom size, and then acts on that size according to mode. Mode 0 opens template
 * creation or creates a design, and mode 1 opens the adjust-size dialog for the current canvas
 * editor. Custom sizes come back from DesignCustomSizeDialog through onCustomSizeChosen, which
 * asks for confirmation before applySize when both width and height are under 400. Showing the
 * dialog and every dismiss() run a circular reveal from the bottom-right corner together with a
 * rotating close icon. mode must be set before show, and it survives recreation through the
 * saved-state bundle.
 */
package com.dalnevel.poster.ui.dialog;

import android.animation.Animator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;
import com.dalnevel.poster.ResultCallback;
import com.dalnevel.poster.activity.TemplateCreateActivity;
import com.dalnevel.poster.adapter.TemplateDimensionListAdapter;
import com.dalnevel.poster.edit.CanvasEditor;
import com.dalnevel.poster.manager.DesignActions;
import com.dalnevel.poster.manager.EventBus;
import com.dalnevel.poster.model.DesignTemplateDimension;
import com.dalnevel.poster.model.EditContent;
import com.dalnevel.poster.network.ApiClient;
import com.dalnevel.poster.network.ResponseSubscriber;
import com.dalnevel.poster.response.BaseListResponse;
import com.dalnevel.poster.ui.TitleBar;
import com.dalnevel.poster.util.DensityUtils;
import com.dalnevel.poster.util.LoadingUtils;
import com.dalnevel.poster.util.ToastUtils;
import com.dalnevel.poster.util.screen.DisplayUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.i_2;
import com.scwang.smartrefresh.layout.g.d_2;

import java.util.List;

/**
 * Besides d_2, whose U reloads the list, the dialog receives grid taps, custom sizes and bus
 * events through the listener interfaces below.
 */
public class DesignSizeSelectionDialog extends DialogFragment implements d_2, TemplateDimensionListAdapter.OnTemplateDimensionListener, DesignCustomSizeDialog.OnCustomSizeListener, EventBus.EventReceiver {

    /**
     * DesignSizeSelectionDialog_ViewBinding writes these fields directly, so they cannot be
     * private; they stay null until ButterKnife.bind runs in onCreateView.
     */
    @BindView(R.id.title_bar_view)
    TitleBar mTitleBarView;
    @BindView(R.id.content_list_recy_view)
    RecyclerView mContentListRecyView;
    @BindView(R.id.content_list_refresh_layout)
    SmartRefreshLayout mContentsRefreshLayout;
    @BindView(R.id.close_iv)
    ImageView mCloseImgView;

    /**
     * Holds the inflated root, which is also the target of both reveal animations; it is null
     * until onCreateView runs, and postShowAnimation checks for that.
     */
    private View rootView;
    /**
     * Created in onViewCreated; the network callback checks it for null before handing it data.
     */
    private TemplateDimensionListAdapter adapter;
    // 0: create a new design, 1: adjust the size of the current design
    private int mode;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Window settings are applied before inflating: full width, bottom gravity, and a height
        // of screen minus status bar minus navigation bar (for example 2340 - 80 - 130 = 2130 px).
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // 宽度持平
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = DensityUtils.getScreenHeight(getContext()) - DisplayUtils.getStatusBarHeight(getContext()) - DisplayUtils.getNavigationBarHeight(getContext());
        lp.gravity = Gravity.BOTTOM;

        window.setAttributes(lp);
        // A bare ColorDrawable is transparent, so it replaces the theme's window background and
        // only the inflated layout is drawn.
        window.setBackgroundDrawable(new ColorDrawable());
        rootView = inflater.inflate(2131427669, container, false);
        // Fills the @BindView fields and wires the close click; onViewCreated relies on these
        // being set.
        ButterKnife.bind(this, rootView);
        return rootView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // Lays items out in two vertically scrolling columns; each item's size is set later from
        // the measured list width.
        mContentListRecyView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new TemplateDimensionListAdapter();
        adapter.setOnTemplateDimensionListener(this);
        mContentListRecyView.setAdapter(adapter);
        // Every item gets 4dp on the left and right and 6dp on the top and bottom, so neighbouring
        // items end up 8dp apart across and 12dp apart down.
        mContentListRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(DensityUtils.dp2px(4), DensityUtils.dp2px(6),
                        DensityUtils.dp2px(4), DensityUtils.dp2px(6));
            }
        });
        // Recomputes the item size only when the list width changes, as half the width less 16dp;
        // for example, a width of 1080 px with dp2px(16) = 48 gives 540 - 48 = 492 px per item.
        mContentListRecyView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int width = right - left;
                if (width != oldRight - oldLeft) {
                    adapter.setItemSize(width / 2 - DensityUtils.dp2px(16));
                }
            }
        });
        mContentsRefreshLayout.F(this);
        mTitleBarView.setOnBackBtnClickListener(() -> onBackClick());

        // Computes the extra bottom space as real screen height minus usable display height minus
        // navigation bar height. When it is positive (for example 2400 - 2200 - 130 = 70), the
        // close button's bottom margin grows by that amount; zero or a negative value leaves the
        // layout margin unchanged.
        int spaceHeight = DisplayUtils.getRealScreenHeight(getContext()) - DensityUtils.getDisplayHeight(getContext()) - DisplayUtils.getNavigationBarHeight(getContext());
        if (spaceHeight > 0) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) mCloseImgView.getLayoutParams();
            lp.bottomMargin += spaceHeight;
            mCloseImgView.setLayoutParams(lp);
        }
        // Mode 0 uses the floating close icon and mode 1 uses the title bar with its back button;
        // any other value leaves both as the layout declares them.
        if (mode == 0) {
            mTitleBarView.setVisibility(View.GONE);
            mCloseImgView.setVisibility(View.VISIBLE);
        } else if (1 == mode) {
            mTitleBarView.setVisibility(View.VISIBLE);
            mCloseImgView.setVisibility(View.GONE);
        }
        // Calls the refresh callback directly so the first load starts without a pull gesture.
        U(mContentsRefreshLayout);
        postShowAnimation();
    }

    /**
     * Posting defers the reveal until after layout, when rootView has a measured width and height
     * to use as the reveal centre and radius.
     */
    private void postShowAnimation() {
        if (rootView == null) {
            return;
        }
        rootView.post(() -> animateShow());
    }

    /**
     * Routes through the overridden dismiss, so the back button also animates.
     */
    private void onBackClick() {
        dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Wired through a debouncing listener in the binding class; the dismiss call here animates as
     * well.
     */
    @OnClick(R.id.close_iv)
    public void onCloseClick() {
        dismiss();
    }

    /**
     * DialogFragment builds its dialog with the style resource returned here.
     */
    @Override
    public int getTheme() {
        return 2131821290;
    }

    /**
     * Runs on each refresh and on the initial direct call from onViewCreated; the layout argument
     * is not used.
     */
    @Override
    public void U(@NonNull i_2 refreshLayout) {
        loadDimensions();
    }

    /**
     * Requests the dimension list with arguments 1 and 30. On success the adapter receives the
     * server list with one blank entry prepended. Both onCompleted and onError call p on the
     * refresh layout, so the same step follows success and failure.
     */
    private void loadDimensions() {
        ApiClient.getInstance().getTemplateDimensionList(1, 30)
                .v(new ResponseSubscriber<BaseListResponse<DesignTemplateDimension>>() {
                    @Override
                    public void onResponse(BaseListResponse<DesignTemplateDimension> response) {
                        // A null response, a failed result, a missing result list, a null list or
                        // an adapter that does not exist yet all leave the grid unchanged.
                        if (response != null && response.isSucceed() && response.getResultList() != null) {
                            List<DesignTemplateDimension> list = response.getResultList().getList();
                            if (adapter != null && list != null) {
                                // The prepended entry has only templateCommonId = -1 set, which
                                // sets it apart from server items. The server list is modified in
                                // place, so a 30-item reply becomes 31 entries.
                                DesignTemplateDimension templateDimension = new DesignTemplateDimension();
                                templateDimension.templateCommonId = -1;
                                list.add(0, templateDimension);
                                adapter.setDimensions(list);
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        mContentsRefreshLayout.p();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mContentsRefreshLayout.p();
                    }
                });
    }

    @Override
    public void onDimensionSelected(DesignTemplateDimension item) {
        // A null item is ignored; any mode other than 0 or 1 also does nothing.
        if (item == null) {
            return;
        }
        // Mode 0 opens template creation with the item's size fields and closes this dialog at
        // once. dismissAllowingStateLoss is not overridden, so it skips the reveal and still works
        // after the host has saved its state.
        if (mode == 0) {
            TemplateCreateActivity.start(getContext(), item.templateTagId,
                    item.sizeType, item.width,
                    item.height, item.mmWidth, item.mmHeight,
                    item.blend);
            dismissAllowingStateLoss();
        } else if (1 == mode) {
            // Mode 1 resizes the open design: without a current CanvasEditor nothing happens;
            // otherwise the adjust dialog opens as a child of this one, which stays shown.
            CanvasEditor editor = DesignActions.getInstance().getCanvasEditor();
            if (editor != null) {
                DesignAdjustSizeDialog.showAdjustDialog(getChildFragmentManager(), editor, item.sizeType, item.width, item.height, item.mmWidth, item.mmHeight);
            }
        }
    }

    @Override
    public void onCustomSizeChosen(int sizeType, int width, int height, int mmWidth, int mmHeight) {
        // Any non-positive dimension is dropped. When both width and height are under 400 (for
        // example 300 x 350), a tip dialog asks first; 300 x 500 skips the tip because only one
        // side is small.
        if (width <= 0 || height <= 0 || mmWidth <= 0 || mmHeight <= 0) {
            return;
        }
        if (width < 400 && height < 400) {
            BaseTipDialog tipDialog = new BaseTipDialog(getContext());
            tipDialog.setTextResources(2131755285, 2131755099, 2131755459);
            // The left button applies the size as entered. The right button reopens
            // DesignCustomSizeDialog with the same values, passing mode != 0 as its flag and this
            // dialog as the listener again.
            tipDialog.setOnButtonClickListener(new BaseTipDialog.OnButtonClickListener() {
                @Override
                public void onLeftButtonClick() {
                    applySize(sizeType, width, height, mmWidth, mmHeight);
                }

                @Override
                public void onRightButtonClick() {
                    DesignCustomSizeDialog.show(getChildFragmentManager(), sizeType, width, height, mmWidth, mmHeight, mode != 0, DesignSizeSelectionDialog.this);
                }
            });
            tipDialog.show();
        } else {
            applySize(sizeType, width, height, mmWidth, mmHeight);
        }
    }


    /**
     * 使用设置的尺寸
     *
     * @param sizeType 尺寸类型
     * @param width    宽
     * @param height   高
     * @param mmWidth  毫米宽
     * @param mmHeight 毫米高
     */
    private void applySize(int sizeType, int width, int height, int mmWidth, int mmHeight) {
        // Mode 0 shows a loading indicator and asks DesignActions to create a design of this size.
        // The callback hides the indicator, then closes this dialog on true, or on false shows a
        // toast and leaves the dialog open.
        if (mode == 0) {
            LoadingUtils.show(getContext(), getString(2131755126), 0);
            DesignActions.getInstance().createDesign(getActivity(), 0, sizeType, width, height, mmWidth, mmHeight, 0, true, new ResultCallback<Boolean>() {
                @Override
                public void onComplete(Boolean data) {
                    LoadingUtils.dismiss();
                    if (data) {
                        dismissAllowingStateLoss();
                    } else {
                        ToastUtils.show(2131755124);
                    }
                }
            });
        } else if (1 == mode) {
            // Mode 1 takes the same path as a grid tap in that mode.
            CanvasEditor editor = DesignActions.getInstance().getCanvasEditor();
            if (editor != null) {
                DesignAdjustSizeDialog.showAdjustDialog(getChildFragmentManager(), editor, sizeType, width, height, mmWidth, mmHeight);
            }
        }
    }

    /**
     * dismiss fragment with a reveal animation, without animation below API 21
     */
    public void dismissWithAnimation() {
        // Older devices close at once. On API 21 and later animateDismiss is posted, and the
        // fragment is removed only when that animator ends or is cancelled.
        if (Build.VERSION.SDK_INT < 21) {
            super.dismissAllowingStateLoss();
        } else {
            rootView.post(() -> animateDismiss());
        }
    }

    /**
     * Every dismiss() call, including the back button and the close icon, is redirected to the
     * animated path; code that must close immediately calls dismissAllowingStateLoss instead.
     */
    @Override
    public void dismiss() {
        dismissWithAnimation();
    }

    /**
     * 显示出现动画
     */
    private void animateShow() {
        // The reveal runs only on API 21 and later, but the close icon rotates on every level. Any
        // exception from building or starting either animation is printed and swallowed, and the
        // dialog then stays shown without that animation.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int quadWidth = rootView.getMeasuredWidth();
                int quadHeight = rootView.getMeasuredHeight();
                // 以右下角为圆心，半径从0展开到视图高度
                Animator animator = ViewAnimationUtils.createCircularReveal(rootView, quadWidth, quadHeight, 0, quadHeight);
                animator.setDuration(300);
                animator.start();
            }
            // Rotates the close icon from 135 to 0 degrees around its centre over the same 300 ms;
            // fillAfter keeps the final angle.
            RotateAnimation animation = new RotateAnimation(135, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(300);
            animation.setFillAfter(true);
            mCloseImgView.startAnimation(animation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示消失动画
     */
    private void animateDismiss() {

        // There is no API check here because dismissWithAnimation posts this only on API 21 and
        // later.
        try {
            int quadWidth = rootView.getMeasuredWidth();
            int quadHeight = rootView.getMeasuredHeight();
            // 以右下角为圆心，半径从视图高度收缩到0
            Animator animator = ViewAnimationUtils.createCircularReveal(rootView, quadWidth, quadHeight, quadHeight, 0);
            animator.setDuration(300);
            // End and cancel both call DialogFragment's own dismissAllowingStateLoss through
            // super, so the fragment is removed whichever way the animator stops.
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    DesignSizeSelectionDialog.super.dismissAllowingStateLoss();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    DesignSizeSelectionDialog.super.dismissAllowingStateLoss();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();

            // Turns the close icon back from 0 to 135 degrees, the reverse of the show rotation.
            RotateAnimation animation = new RotateAnimation(0, 135, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(300);
            animation.setFillAfter(true);
            mCloseImgView.startAnimation(animation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null manager is ignored. The mode is set before show so that onViewCreated and later
     * selections see it; the tag is an empty string.
     */
    public static void showForMode(FragmentManager fragmentManager, int mode) {
        if (fragmentManager == null) {
            return;
        }
        DesignSizeSelectionDialog dialog = new DesignSizeSelectionDialog();
        dialog.setMode(mode);
        dialog.show(fragmentManager, "");
    }

    /**
     * mode is read when the view is created and on every selection; changing it after the view
     * exists does not update the visibility of the title bar or the close icon.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void onCustomSelected() {
        // Prepares the starting values for DesignCustomSizeDialog: 1242 x 2208 with size type 1,
        // plus millimetre sizes from calculateMmSize, read as width at index 0 and height at index
        // 1. In mode 1 the flag is set, and when an EditContent exists its current unit and sizes
        // replace these defaults. The chosen size returns through onCustomSizeChosen.
        int sizeType = 1;
        int width = 1242;
        int height = 2208;
        int[] sizes = DesignActions.getInstance().calculateMmSize(width, height);
        int mmWidth = sizes[0];
        int mmHeight = sizes[1];
        boolean hasCountMM = false;
        if (1 == mode) {
            hasCountMM = true;
            EditContent content = DesignActions.getInstance().getEditContent();
            if (content != null) {
                sizeType = content.sizeUnit;
                width = content.width;
                height = content.height;
                mmWidth = content.mmWidth;
                mmHeight = content.mmHeight;
            }
        }
        DesignCustomSizeDialog.show(getChildFragmentManager(), sizeType, width, height, mmWidth, mmHeight, hasCountMM, this);
    }

    @Override
    public void onActivityResult(int requestCode, Intent data) {
        // Request code 11 from the bus closes this dialog at once without the reveal; other codes
        // are ignored.
        if (11 == requestCode) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Restores the mode saved in onSaveInstanceState when the fragment is recreated, keeping
        // the current value if the key is absent, then registers with the event bus. onDestroy
        // unregisters, so the bus holds this dialog only between those two calls.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mode = savedInstanceState.getInt("mode", mode);
        }
        EventBus.getInstance().registerEventReceive(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getInstance().unregisterEventReceive(this);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same "mode" key that onCreate reads back.
        outState.putInt("mode", mode);
    }

}
