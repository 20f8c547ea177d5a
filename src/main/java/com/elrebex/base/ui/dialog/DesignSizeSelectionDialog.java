/*
 * Full-height dialog that lists preset design sizes in a two-column grid. Depending on mMode, it
 * either starts a new design from the chosen size (mode 0) or resizes the open design (mode 1).
 * Presets are fetched through ApiManager when the view is created and on pull-to-refresh, with a
 * placeholder entry put first. A preset tap lands in onDimensionClick. A custom size comes back
 * through onSizeConfirmed and, after a low-resolution check, reaches applySize. Opening and
 * dismiss() each run a circular reveal anchored at the layout's bottom-right corner plus a
 * rotation of the close icon, and the actual dismissal waits for the closing animation to end.
 */
package com.elrebex.base.ui.dialog;

import android.animation.Animator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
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

import com.elrebex.base.R;
import com.elrebex.base.activity.TemplateCreateActivity;
import com.elrebex.base.adapter.TemplateDimensionListAdapter;
import com.elrebex.base.edit.CanvasEditController;
import com.elrebex.base.model.DesignTemplateDimension;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.ui.TitleBar;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.ResultCallback;
import app.editor.BroadcastEventDispatcher;
import app.editor.DesignEditManager;
import app.network.ApiManager;
import app.network.ResponseSubscriber;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

/**
 * Acts as its own refresh listener, adapter listener, custom-size listener and event receiver, so
 * all of those callbacks arrive on this instance.
 */
public class DesignSizeSelectionDialog extends DialogFragment implements
        OnRefreshListener, TemplateDimensionListAdapter.OnTemplateDimensionListener,
        DesignCustomSizeDialog.CustomSizeListener, BroadcastEventDispatcher.EventReceiver
{
    /**
     * Milliseconds, shared by the reveal and the rotation in both directions.
     */
    private final long ANIM_DURATION = 300;
    private View mContentLayout;
    private TitleBar mTitleBar;
    private ImageView mCloseIcon;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mContentsList;
    private TemplateDimensionListAdapter mDimensionAdapter;
    /**
     * Set by show through setMode, and carried across recreation by onSaveInstanceState and
     * onCreate. A value other than 0 or 1 matches none of the mode branches, so no size is applied
     * and the title and close icon visibility is not changed.
     */
    private int mMode;

    /**
     * In mode 0, a loading dialog is shown and DesignEditManager creates a blank design of the
     * given size. The dialog closes only on success; on failure it stays open with a toast so
     * another size can be chosen. In mode 1, DesignAdjustSizeDialog opens on the current editor,
     * and nothing happens when no editor exists.
     */
    private void applySize(int sizeType, int width, int height, int mmWidth, int mmHeight)
    {
        if(0 == mMode)
        {
            LoadingDialogUtils.showLoading(getContext(), getString(R.string.creating), 0);
            DesignEditManager.getInstance().createBlankDesign(getActivity(), 0, sizeType, width,
                    height, mmWidth, mmHeight, 0, true, new ResultCallback<Boolean>()
                    {
                        @Override
                        public void onComplete(Boolean isSuccess)
                        {
                            LoadingDialogUtils.dismiss();
                            if(isSuccess)
                            {
                                dismissAllowingStateLoss();
                            }
                            else
                            {
                                ToastUtils.showToastById(R.string.create_failed);
                            }
                        }
                    });
        }
        else if(1 == mMode)
        {
            CanvasEditController canvasEditController = DesignEditManager.getInstance().getEditor();
            if(canvasEditController != null)
            {
                DesignAdjustSizeDialog.show(getChildFragmentManager(), canvasEditController, sizeType, width, height, mmWidth, mmHeight);
            }
        }
    }

    /**
     * Shrinks the layout's reveal circle from a radius equal to its measured height down to 0,
     * centred on its bottom-right corner. Meanwhile the close icon turns from 0 to 135 degrees,
     * and fillAfter holds it at the final angle.
     */
    private void animateClose()
    {
        try
        {
            // 圆圈收起动画
            int centerX = mContentLayout.getMeasuredWidth();
            int centerY = mContentLayout.getMeasuredHeight();
            int startRadius = mContentLayout.getMeasuredHeight();
            int endRadius = 0;
            Animator anim = ViewAnimationUtils.createCircularReveal(mContentLayout, centerX, centerY, startRadius, endRadius);
            anim.setDuration(ANIM_DURATION);
            anim.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {

                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    // Dismissal is tied to the animation: it happens on normal end and also on
                    // cancel, so an interrupted animation still closes the dialog.
                    dismissAllowingStateLoss();
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {
                    dismissAllowingStateLoss();
                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {

                }
            });
            anim.start();

            // 关闭按钮旋转关闭
            RotateAnimation rotateAnimation = new RotateAnimation(0, 135,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(ANIM_DURATION);
            rotateAnimation.setFillAfter(true);
            mCloseIcon.startAnimation(rotateAnimation);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of animateClose: the reveal grows from radius 0 to the measured height at the same
     * corner, and the icon turns back from 135 to 0. No listener is attached, because nothing has
     * to wait for it.
     */
    private void animateOpen()
    {
        try
        {
            // 圆圈展开动画
            int centerX = mContentLayout.getMeasuredWidth();
            int centerY = mContentLayout.getMeasuredHeight();
            int startRadius = 0;
            int endRadius = mContentLayout.getMeasuredHeight();
            Animator anim = ViewAnimationUtils.createCircularReveal(mContentLayout, centerX, centerY, startRadius, endRadius);
            anim.setDuration(ANIM_DURATION);
            anim.start();

            // 关闭按钮旋转打开
            RotateAnimation rotateAnimation = new RotateAnimation(135, 0,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(ANIM_DURATION);
            rotateAnimation.setFillAfter(true);
            mCloseIcon.startAnimation(rotateAnimation);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Posting queues the reveal behind the new view's pending layout, so the measured width and
     * height used as centre and radius have been set. It is skipped when no view has been created.
     */
    private void startOpenAnimation()
    {
        if(null == mContentLayout)
        {
            return;
        }

        mContentLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                animateOpen();
            }
        });
    }

    public static void show(FragmentManager fragmentManager, final int mode)
    {
        if(fragmentManager == null)
        {
            return;
        }

        DesignSizeSelectionDialog dialog = new DesignSizeSelectionDialog();
        dialog.setMode(mode);
        dialog.show(fragmentManager, "");
    }

    @Override
    public void onSizeConfirmed(final int sizeType, final int width, final int height, final int mmWidth, final int mmHeight)
    {
        // A size with any pixel or millimetre value of zero or less is dropped silently.
        if(width <= 0 || height <= 0 || mmWidth <= 0 || mmHeight <= 0)
        {
            return;
        }

        // The warning appears only when both sides are under 400 pixels. For example, 300x300 is
        // warned, while 300x500 goes straight to applySize.
        if (width < 400 && height < 400 ) //宽高尺寸小于400
        {
            TipDialog tipDialog = new TipDialog(getContext());
            tipDialog.setTextRes(R.string.low_resolution_prompt, R.string.confirm, R.string.reset);
            tipDialog.setOnButtonClickListener(new TipDialog.TipDialogListener()
            {
                @Override
                public void onSave()
                {
                    // The reset button reopens the custom size editor with the same values,
                    // letting the user enter a larger size; the confirm button applies the small
                    // size anyway.
                    DesignCustomSizeDialog.showDialog(getChildFragmentManager(), sizeType, width, height, mmWidth, mmHeight,
                            0 != mMode, 0 == mMode ? "EXTRA_DATA_CREATE" : "EXTRA_DATA_CONFIRM", DesignSizeSelectionDialog.this);

                }

                @Override
                public void onGiveUp()
                {
                    // Confirming the warning applies the small size unchanged.
                    applySize(sizeType, width, height, mmWidth, mmHeight);
                }
            });
            tipDialog.show();
        }
        else
        {
            applySize(sizeType, width, height, mmWidth, mmHeight);
        }
    }

    @Override
    public void onCustomDimensionClick()
    {
        // The custom editor opens at a default of 1242x2208 px, with millimetre values from
        // computeThumbSize. In mode 1 the open design's unit and sizes replace these defaults when
        // a design exists, and the editor opens in edit mode. The last string tells
        // DesignCustomSizeDialog whether it was opened for creating or for confirming.
        int sizeType = EditContent.SIZE_UNIT_PX;
        int width = 1242;
        int height = 2208;
        DesignEditManager designEditManager = DesignEditManager.getInstance();
        int[] mmSize = designEditManager.computeThumbSize(width, height);
        int mmWidth = mmSize[0];
        int mmHeight = mmSize[1];
        boolean isEdit;
        if(1 == mMode)
        {
            EditContent editModel = DesignEditManager.getInstance().getCurrentContent();
            if(editModel != null)
            {
                sizeType = editModel.sizeUnit;
                width = editModel.width;
                height = editModel.height;
                mmWidth = editModel.mmWidth;
                mmHeight = editModel.mmHeight;
            }
            isEdit = true;
        }
        else
        {
            isEdit = false;
        }
        DesignCustomSizeDialog.showDialog(getChildFragmentManager(), sizeType, width, height, mmWidth,
                mmHeight, isEdit, 0 == mMode ? "EXTRA_DATA_CREATE" : "EXTRA_DATA_CONFIRM", this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Restores the mode saved by onSaveInstanceState; with no saved entry, the current field
        // value is kept.
        if(savedInstanceState != null)
        {
            mMode = savedInstanceState.getInt("mode", mMode);
        }
        // Registered in onCreate and unregistered in onDestroy.
        BroadcastEventDispatcher.getInstance().registerEventReceive(this);
    }

    @Override
    public void onDestroy()
    {
        // Stops receiving events before the fragment is torn down; the matching register call is
        // in onCreate.
        BroadcastEventDispatcher.getInstance().unregisterEventReceive(this);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("mode", mMode);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        Window window = getDialog().getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Height is the real screen height minus the status bar and the navigation bar. For
        // example, 2400 - 80 - 130 = 2190 px.
        windowParams.height = DisplayUtils.getScreenRealHeight(getContext()) - DisplayUtils.getStatusBarHeight(getContext()) - DisplayUtils.getNavBarHeight(getContext());
        windowParams.gravity = Gravity.BOTTOM;
        window.setAttributes(windowParams);

        window.setBackgroundDrawable(new ColorDrawable());

        mContentLayout = inflater.inflate(R.layout.view_design_size_selection, container, false);
        mTitleBar = mContentLayout.findViewById(R.id.customv_titlebar);
        mRefreshLayout = mContentLayout.findViewById(R.id.srlayout_contents_refresh);
        mContentsList = mContentLayout.findViewById(R.id.recyv_content_list);
        mCloseIcon = mContentLayout.findViewById(R.id.imgv_close);
        mCloseIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closeByButton(v);
            }
        });
        return mContentLayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        // 适配Recyclerview
        mContentsList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // The adapter reports item taps to this dialog through the listener set on it.
        mDimensionAdapter = new TemplateDimensionListAdapter();
        mDimensionAdapter.setOnTemplateDimensionListener(this);
        mContentsList.setAdapter(mDimensionAdapter);
        mContentsList.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);
                // Each item gets 4dp left and right and 6dp top and bottom, so neighbouring items
                // sit 8dp apart across and 12dp apart down.
                outRect.set(DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(6), DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(6));
            }
        });

        mContentsList.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                // The item size is recomputed only when the list width changes. For a 1080 px list
                // where dpToPx(16) gives 48, each item is 540 - 48 = 492 px.
                int width = right - left;
                int oldWidth = oldRight - oldLeft;
                if (width != oldWidth)
                {
                    mDimensionAdapter.setItemSize(width / 2 - DisplayUtils.dpToPx(16));
                }
            }
        });

        mRefreshLayout.setOnRefreshListener(DesignSizeSelectionDialog.this);
        mTitleBar.setOnBackBtnClickListener(new TitleBar.OnBackClickListener()
        {
            @Override
            public void onBackClick()
            {
                closeByBack();
            }
        });

        // When the display height exceeds the screen height plus the navigation bar height, that
        // surplus is added to the close icon's bottom margin. A zero or negative offset leaves the
        // margin unchanged.
        int offset = DisplayUtils.getDisplayHeight(getContext()) - DisplayUtils.getScreenHeight(getContext()) - DisplayUtils.getNavBarHeight(getContext());
        if(offset > 0)
        {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)mCloseIcon.getLayoutParams();
            layoutParams.bottomMargin += offset;
            mCloseIcon.setLayoutParams(layoutParams);
        }

        // 根据当前编辑模式修改UI
        if(0 == mMode)
        {
            // Mode 0 shows the floating close icon and mode 1 shows the title bar's back button.
            // Both routes call dismiss(), so both close with the animation.
            mTitleBar.setVisibility(View.GONE);
            mCloseIcon.setVisibility(View.VISIBLE);
        }
        else if(1 == mMode)
        {
            mTitleBar.setVisibility(View.VISIBLE);
            mCloseIcon.setVisibility(View.GONE);
        }
        // Calls onRefresh directly, so the first load happens without a pull gesture while the
        // open reveal runs.
        onRefresh(mRefreshLayout);
        startOpenAnimation();
    }

    @Override
    public void onDimensionClick(DesignTemplateDimension templateDimension)
    {
        if(templateDimension == null)
        {
            return;
        }

        // 跳转到模板创建界面
        if(0 == mMode)
        {
            // Mode 0 starts TemplateCreateActivity with the preset's tag, unit, sizes and blend,
            // then closes at once without animation. Mode 1 keeps this dialog open underneath the
            // adjust dialog.
            TemplateCreateActivity.start(getContext(), templateDimension.templateTagId, templateDimension.sizeType,
                    templateDimension.width, templateDimension.height,
                    templateDimension.mmWidth, templateDimension.mmHeight, templateDimension.blend);
            dismissAllowingStateLoss();
        }
        else if(1 == mMode)
        {
            CanvasEditController canvasEditController = DesignEditManager.getInstance().getEditor();
            if(canvasEditController != null)
            {
                DesignAdjustSizeDialog.show(getChildFragmentManager(), canvasEditController, templateDimension.sizeType,
                        templateDimension.width, templateDimension.height, templateDimension.mmWidth, templateDimension.mmHeight);
            }
        }
    }

    private void closeByButton(View v)
    {
        dismiss();
    }

    private void closeByBack()
    {
        dismiss();
    }

    private void loadDimensions()
    {
        ApiManager.getInstance().getTemplateDimensions(1, 30, "").subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateDimension>>()
        {
            @Override
            public void onResponse(BaseListResponse<DesignTemplateDimension> response)
            {
                if(response != null)
                {
                    if(response.isSucceed() && response.getResultList() != null)
                    {
                        List<DesignTemplateDimension> designList = response.getResultList().getList();
                        if(mDimensionAdapter != null && designList != null)
                        {
                            // The returned list is changed in place: a placeholder with
                            // templateCommonId -1 goes in at index 0, shifting every real preset
                            // down by one.
                            DesignTemplateDimension dimension = new DesignTemplateDimension();
                            dimension.templateCommonId = -1;
                            designList.add(0, dimension);
                            mDimensionAdapter.setDimensions(designList);
                        }
                    }
                }
            }

            @Override
            public void onCompleted()
            {
                super.onCompleted();
                // finishRefresh runs both here and in onError, so the refresh indicator stops
                // whether the request succeeds or fails.
                mRefreshLayout.finishRefresh();
            }

            @Override
            public void onError(Throwable error)
            {
                super.onError(error);
                mRefreshLayout.finishRefresh();
            }
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshView)
    {
        loadDimensions();
    }

    @Override
    public void dismiss()
    {
        // Any dismiss() call, including the close icon and back button, runs the closing animation
        // first. The dismissAllowingStateLoss calls used elsewhere skip this override and close
        // immediately.
        dismissWithAnimation();
    }

    @Override
    public int getTheme()
    {
        return R.style.create_design_dialog;
    }

    public void dismissWithAnimation()
    {
        // Posted so the animation reads measured sizes after any pending layout.
        mContentLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                animateClose();
            }
        });
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog)
    {
        super.onDismiss(dialog);
    }

    public void setMode(int mode)
    {
        mMode = mode;
    }

    @Override
    public void onEvent(int code, Intent intent)
    {
        if(11 == code)
        {
            // Code 11 closes the dialog immediately, without the animation; other codes are
            // ignored.
            dismissAllowingStateLoss();
        }
    }
}
