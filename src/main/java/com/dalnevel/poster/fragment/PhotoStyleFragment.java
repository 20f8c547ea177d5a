/*
 * Lets the user restyle one bound photo element from a sliding bottom panel. Two local tags open
 * round-corner and stroke editors, and the other tags open a paged grid of downloadable effect
 * styles. Tags load once from ApiClient. Choosing a tag either fills an editor from the element's
 * current content or resets the grid and pages styles in on scroll, guarded by mLoading and
 * mLoadGeneration. Editor, frame-window and grid callbacks write into mPhotoElement through
 * CanvasPhotoElement updates or CanvasEditor, turning slider ratios into pixels from the element's
 * scaled size, while drags and animations slide the activity's bottom container by its negative
 * bottom margin.
 */
package com.dalnevel.poster.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.dalnevel.poster.App;
import com.dalnevel.poster.R;
import com.dalnevel.poster.activity.EditActivity;
import com.dalnevel.poster.adapter.EditStyleListAdapter;
import com.dalnevel.poster.adapter.EditTagListAdapter;
import com.dalnevel.poster.edit.model.CanvasEffectStyle;
import com.dalnevel.poster.edit.model.CanvasFrame;
import com.dalnevel.poster.edit.model.CanvasPhotoContent;
import com.dalnevel.poster.edit.model.CanvasRoundCorner;
import com.dalnevel.poster.edit.model.CanvasStroke;
import com.dalnevel.poster.edit.model.CanvasTransform;
import com.dalnevel.poster.edit.CanvasPhotoElement;
import com.dalnevel.poster.edit.CanvasEditor;
import com.dalnevel.poster.fragment.common.BaseFragment;
import com.dalnevel.poster.network.ApiClient;
import com.dalnevel.poster.network.ResponseSubscriber;
import com.dalnevel.poster.util.display.DisplayUtils;
import com.dalnevel.poster.util.DensityUtils;
import com.dalnevel.poster.util.StyleVipHelper;
import com.dalnevel.poster.util.FileUtils;
import com.dalnevel.poster.listener.OnRecyclerViewItemClickListener;
import com.dalnevel.poster.model.EditStyleContent;
import com.dalnevel.poster.model.EditStyleTag;
import com.dalnevel.poster.response.BaseListResponse;
import com.dalnevel.poster.ui.EditRoundCornerStyleView;
import com.dalnevel.poster.ui.EditStrokeStyleView;
import com.dalnevel.poster.ui.popupWindow.PhotoFrameAdjustWindow;
import com.dalnevel.poster.ui.recyclerView.SwipePopupRecyclerView;
import com.dalnevel.poster.user.UserCache;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Each callback below comes from the tag list, the style grid, the frame adjust window, the
 * round-corner or stroke editor, or touches on the grid, and acts on the element passed to
 * bindEditor.
 */
public class PhotoStyleFragment extends BaseFragment implements EditTagListAdapter.OnTagClickListener,
        EditStyleListAdapter.OnStyleClickListener, PhotoFrameAdjustWindow.FrameAdjustListener,
        EditRoundCornerStyleView.RoundCornerEditListener,
        EditStrokeStyleView.StrokeEditListener, View.OnTouchListener {

    @BindView(R.id.rv_style_tag)
    RecyclerView mTagRecyclerView = null;

    /**
     * Touches on this grid also drive the panel drag in onTouch, and its item touches drive style
     * selection through StyleItemClickListener.
     */
    @BindView(R.id.rv_style)
    SwipePopupRecyclerView mStyleRecyclerView = null;

    @BindView(R.id.round_corner_style_view)
    EditRoundCornerStyleView mRoundCornerEditView;

    @BindView(R.id.stroke_style_view)
    EditStrokeStyleView mStrokeEditView;

    private EditTagListAdapter mTagAdapter = null;
    private EditStyleListAdapter mStyleAdapter = null;

    /**
     * Set only by bindEditor; used to apply and reset styles, toggle the auxiliary overlay and
     * compute element keys.
     */
    private CanvasEditor mEditPresenter = null;

    private CanvasPhotoElement mPhotoElement = null;

    /**
     * Its id decides whether refreshTagContent shows an editor or the style grid; after tags load
     * it is the round-corner tag.
     */
    private EditStyleTag mSelectedTag = null;
    /**
     * Last grid item tapped; read when an animation ends to scroll it back into view, and when a
     * downloaded style is applied to set the VIP mark.
     */
    private EditStyleContent mSelectedStyle = null;

    /**
     * Next server page to request for the selected tag. It starts at 1, is reset to 1 on a tag
     * change, and advances only when a page returns at least one style.
     */
    private int mPageIndex = 1;

    private boolean mLoading = false;

    /**
     * Bumped on each tag change. A request keeps the value it started with, and its callbacks do
     * nothing if the value has moved on, so a slow page for an old tag never lands in the new
     * tag's grid.
     */
    private int mLoadGeneration = 0;

    private PhotoFrameAdjustWindow mFrameAdjustWindow = null;

    @Override
    public void onFrameClick() {
        // Opens the frame adjust window, seeded from the element's current frame.
        showFrameAdjustWindow();
    }

    @Override
    public void onWidthChanged(int width) {
        if (mPhotoElement == null)
            return;
        CanvasPhotoContent content = (CanvasPhotoContent) mPhotoElement.getContentData();
        CanvasFrame frame = content.imageFrame;
        // Width and opacity only adjust an existing enabled frame; without one the change is
        // ignored.
        if (frame == null || !frame.isEnable())
            return;
        // The value is treated as a percentage of a maximum scale of 3, applied to both axes: 50
        // gives 50 / 100 * 3 = 1.5. showFrameAdjustWindow applies the inverse.
        float scale = width / 100f * 3f;
        mPhotoElement.updateFrame(frame.mode, frame.uri, frame.stretchArea, frame.displayArea, scale, scale, frame.opacity, false);
    }

    @Override
    public void onOpacityChanged(int opacity) {
        if (mPhotoElement == null)
            return;
        CanvasPhotoContent content = (CanvasPhotoContent) mPhotoElement.getContentData();
        CanvasFrame frame = content.imageFrame;
        if (frame == null || !frame.isEnable())
            return;
        // Opacity arrives as a percentage and is stored divided by 100, so 80 becomes 0.8; mode,
        // uri, areas and scales are copied unchanged.
        mPhotoElement.updateFrame(frame.mode, frame.uri, frame.stretchArea, frame.displayArea, frame.scaleX, frame.scaleY, opacity / 100f, false);
    }

    @Override
    public void onAdjustStart() {
        // Shows the editor's auxiliary overlay while the frame sliders are dragged, and
        // onAdjustEnd hides it; both the presenter and its auxiliary are checked because either
        // may be absent.
        if (mEditPresenter != null && mEditPresenter.getAuxiliary() != null) {
            mEditPresenter.getAuxiliary().setIsShowAuxilary(true);
        }
    }

    @Override
    public void onAdjustEnd() {
        if (mEditPresenter != null && mEditPresenter.getAuxiliary() != null) {
            mEditPresenter.getAuxiliary().setIsShowAuxilary(false);
        }
    }

    @Override
    public void initData() {
        super.initData();

        // The no-argument Handler binds to the thread running initData; applySelectedStyle later
        // posts downloaded styles back through it.
        mHandler = new Handler();

        // Its response selects the first tag and fills the panel.
        loadEditTags();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_style_photo;
    }

    @Override
    public void initView() {
        super.initView();

        // Views must be bound before the recycler and editor setup below use them.
        ButterKnife.bind(this, rootView);

        initTagRecycler();
        initStyleRecycler();
        mRoundCornerEditView.setParentActivity(getActivity());
        mRoundCornerEditView.setOnRoundCornerEditListener(this);
        mStrokeEditView.setParentActivity(getActivity());
        mStrokeEditView.setOnStrokeEditListener(this);

        // The list height is 215dp, multiplied on screens wider than 375dp by the whole number of
        // 375dp widths that fit. At density 3, a 1440px screen gives 1440 / 1125 = 1, so the
        // height stays 645px; the factor reaches 2 only at 2250px.
        int expandHeight = DensityUtils.dp2px(215f);
        int screenWidth = DensityUtils.getScreenWidth(getContext());
        int itemHeight = expandHeight;
        if (screenWidth > DensityUtils.dp2px(375)) {
            itemHeight = expandHeight * (screenWidth / DensityUtils.dp2px(375));
        }
        mStyleListHeight = itemHeight;

        // The room the panel may fill when fully open: screen height minus the status bar,
        // navigation bar, search_view_height dimension and a further 69dp.
        mContainerHeight = DensityUtils.getScreenHeight(getContext()) - DisplayUtils.getStatusBarHeight(getContext())
                - DisplayUtils.getNavigationBarHeight(getContext()) - App.getInstance().getResources().getDimensionPixelOffset(R.dimen.search_view_height) - DensityUtils.dp2px(69f);
        // Negative margin that pushes all but mStyleListHeight of the container below the screen
        // edge. Margin 0 shows the full container, and -mContainerHeight hides it.
        mExpandedMargin = -(mContainerHeight - mStyleListHeight);

        // The bottom container belongs to the activity layout; every slide animation and drag
        // changes its bottom margin.
        mBottomContainer = getActivity().findViewById(R.id.layout_bottom_container);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBottomContainer.getLayoutParams();
        layoutParams.height = mContainerHeight;
        layoutParams.bottomMargin = mExpandedMargin;

        // Both lists start at the expanded height, and animateBottomMargin later resizes them to
        // the visible part of the container.
        FrameLayout.LayoutParams tagLayoutParams = (FrameLayout.LayoutParams) mTagRecyclerView.getLayoutParams();
        tagLayoutParams.height = mStyleListHeight;

        ConstraintLayout.LayoutParams styleLayoutParams = (ConstraintLayout.LayoutParams) mStyleRecyclerView.getLayoutParams();
        styleLayoutParams.height = mStyleListHeight;
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mFrameAdjustWindow != null && mFrameAdjustWindow.isShowing()) {
            // The frame popup is dismissed whenever the fragment stops.
            mFrameAdjustWindow.dismiss();
        }

        // Recomputes the element key after editing and passes saveStyleKey both this key and the
        // one captured in bindEditor.
        if (mEditPresenter != null && mPhotoElement != null) {
            String newKey = mEditPresenter.getElementKey(mPhotoElement);
            mEditPresenter.saveStyleKey(mPhotoElement, elementKey, newKey);
        }
    }

    @Override
    public void onOuterStrokeChanged(boolean hasStroke, float width, String color) {
        if (mPhotoElement == null)
            return;
        if (hasStroke) {
            // Turning the stroke on first clears any frame by setting an empty mode and uri with
            // unit scales and full opacity, so this path never leaves a frame and an outer stroke
            // together.
            mPhotoElement.updateFrame("", "", null, null, 1f, 1f, 1f, false);
            mPhotoElement.updateStroke("outer", strokeRatioToPixels(width), color, false);
        } else {
            // Turning it off keeps the outer type but sets a zero width and an empty color.
            mPhotoElement.updateStroke("outer", 0f, "", false);
        }
    }

    @Override
    public void onCornerStyleChanged(float slideRatio, boolean isLeftTopEnable, boolean isRightTopEnable,
                                     boolean isRightBottomEnable, boolean isLeftBottomEnable) {
        if (mPhotoElement == null)
            return;

        // Rounding is removed, with all four radii set to zero, when the ratio is not positive or
        // no corner is checked. The negated test also catches NaN, since any comparison with NaN
        // is false.
        if (!(slideRatio > 0f) || (!isLeftTopEnable && !isRightTopEnable && !isRightBottomEnable && !isLeftBottomEnable)) {
            mPhotoElement.updateRoundCorner(0f, 0f, 0f, 0f, false);
        } else {
            // One radius is used for every checked corner: for a 400 by 300 element at scale 1,
            // the shorter side 300 gives a maximum of 150, so ratio 0.25 yields 37.5 px.
            float radius = radiusRatioToPixels(slideRatio);
            float ltRadius = isLeftTopEnable ? radius : 0f;
            float rtRadius = isRightTopEnable ? radius : 0f;
            float lbRadius = isLeftBottomEnable ? radius : 0f;
            float rbRadius = isRightBottomEnable ? radius : 0f;
            // As with the stroke, enabling rounding clears any frame first. The radii are passed
            // in the order lt, rt, rb, lb.
            mPhotoElement.updateFrame("", "", null, null, 1f, 1f, 1f, false);
            mPhotoElement.updateRoundCorner(ltRadius, rtRadius, rbRadius, lbRadius, false);
        }
    }

    @Override
    public void onStrokeColorChanged(String colorValue) {
        if (mPhotoElement == null)
            return;
        CanvasPhotoContent content = (CanvasPhotoContent) mPhotoElement.getContentData();
        CanvasStroke stroke = content.imageStroke;
        // Color and width changes only edit an existing stroke and keep its type; with no stroke
        // object they are ignored.
        if (stroke == null)
            return;
        mPhotoElement.updateStroke(stroke.type, stroke.width, colorValue, false);
    }

    @Override
    public void onStrokeWidthChanged(float width) {
        if (mPhotoElement == null)
            return;
        CanvasPhotoContent content = (CanvasPhotoContent) mPhotoElement.getContentData();
        CanvasStroke stroke = content.imageStroke;
        if (stroke == null)
            return;
        // The slider ratio becomes pixels against a tenth of the element's scaled width, as in
        // strokeRatioToPixels.
        mPhotoElement.updateStroke(stroke.type, strokeRatioToPixels(width), stroke.color, false);
    }

    @Override
    public void onRoundCornerEditStart() {
        // Round-corner slider drags show the auxiliary overlay, as the frame sliders do.
        if (mEditPresenter != null && mEditPresenter.getAuxiliary() != null) {
            mEditPresenter.getAuxiliary().setIsShowAuxilary(true);
        }
    }

    @Override
    public void onRoundCornerEditEnd() {
        if (mEditPresenter != null && mEditPresenter.getAuxiliary() != null) {
            mEditPresenter.getAuxiliary().setIsShowAuxilary(false);
        }
    }

    @Override
    public void onRadiusTouchStart() {
        // Radius touches work the other way round: the overlay is hidden while the radius control
        // is touched and shown again on release.
        if (mEditPresenter != null && mEditPresenter.getAuxiliary() != null) {
            mEditPresenter.getAuxiliary().setIsShowAuxilary(false);
        }
    }

    @Override
    public void onRadiusTouchEnd() {
        if (mEditPresenter != null && mEditPresenter.getAuxiliary() != null) {
            mEditPresenter.getAuxiliary().setIsShowAuxilary(true);
        }
    }

    /**
     * Grid selection is handled here through item touches, since onStyleClick is empty. A holder
     * being removed reports a negative adapter position, so the index is range-checked.
     */
    class StyleItemClickListener extends OnRecyclerViewItemClickListener {

        public StyleItemClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            if (mStyleAdapter == null || mStyleAdapter.getStyles() == null)
                return;
            List<EditStyleContent> styles = mStyleAdapter.getStyles();
            if (styles == null || styles.isEmpty())
                return;
            int index = vh.getAdapterPosition();
            if (index < 0 || index >= styles.size())
                return;
            // The tapped style becomes the selection and is highlighted by id before it is
            // applied.
            mSelectedStyle = styles.get(index);
            if (mSelectedStyle != null) {
                mStyleAdapter.setSelectedStyleId(mSelectedStyle.styleId);
            }
            applySelectedStyle();
        }
    }

    private void initTagRecycler() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        mTagRecyclerView.setLayoutManager(manager);

        mTagAdapter = new EditTagListAdapter();
        mTagAdapter.setOnTagClickListener(this);
        mTagRecyclerView.setAdapter(mTagAdapter);
    }

    private void initStyleRecycler() {
        // GridLayoutManager extends LinearLayoutManager, so the three-column grid takes its
        // vertical orientation through that type.
        LinearLayoutManager manager = new GridLayoutManager(getContext(), 3);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mStyleRecyclerView.setLayoutManager(manager);
        // onTouch returns false, so the panel drag runs alongside normal scrolling and item taps.
        mStyleRecyclerView.setOnTouchListener(this);

        mStyleAdapter = new EditStyleListAdapter();
        // Each item gets a third of the width left after 105dp, minus 12dp. At density 3 on a
        // 1080px screen that is (1080 - 315) / 3 - 36 = 219 px.
        mStyleAdapter.setItemSize((DensityUtils.getScreenWidth(getContext()) - DensityUtils.dp2px(105)) / 3 - DensityUtils.dp2px(12));
        mStyleAdapter.setOnStyleClickListener(this);
        mStyleRecyclerView.setAdapter(mStyleAdapter);
        mStyleRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every item gets 4dp on each side, so neighbours end up 8dp apart.
                outRect.set(DensityUtils.dp2px(4), DensityUtils.dp2px(4), DensityUtils.dp2px(4), DensityUtils.dp2px(4));
            }
        });
        mStyleRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only scrolling toward the end, with dy above 0, can start paging.
                if (dy > 0) {
                    // Despite the names, both values are pixels: extent plus offset is the bottom
                    // of the visible window and range is the full content height, so loading
                    // starts within 76dp of the end.
                    int visibleItemCount = recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset();
                    int totalItemCount = recyclerView.computeVerticalScrollRange();
                    if (visibleItemCount >= totalItemCount - DensityUtils.dp2px(76)) {
                        loadMoreStyles();
                    }
                }
            }
        });
        mStyleRecyclerView.addOnItemTouchListener(new StyleItemClickListener(mStyleRecyclerView));
    }

    public void loadEditTags() {
        // Errors only reach the base subscriber, so after a failure the tag list stays empty and
        // no tag is selected.
        ApiClient.getInstance()
                .getStyleTags(-1)
                .subscribe(new ResponseSubscriber<BaseListResponse<EditStyleTag>>() {
                    @Override
                    public void onResponse(BaseListResponse<EditStyleTag> response) {
                        if (response != null && response.isSucceed() && response.getResultList() != null) {
                            List<EditStyleTag> tags = response.getResultList().getList();
                            // Two local tags go in front of the server tags, round corner first
                            // and stroke second; they open editors instead of a style grid.
                            tags.add(0, new EditStyleTag(EditStyleTag.ID_ROUND_CORNER, getString(R.string.text_round_corner)));
                            tags.add(1, new EditStyleTag(EditStyleTag.ID_STROKE, getString(R.string.text_stroke)));
                            if (!tags.isEmpty()) {
                                // Selecting index 0, the round-corner tag, opens the panel on the
                                // round-corner editor.
                                mSelectedTag = tags.get(0);
                                if (mTagAdapter != null) {
                                    mTagAdapter.setTags(tags);
                                    mTagAdapter.setSelectedTagId(mSelectedTag.styleTagId);
                                }
                            }
                            if (mSelectedTag != null)
                                refreshTagContent();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    private void loadMoreStyles() {
        if (mSelectedTag == null) {
            return;
        }
        if (mLoading) {
            return;
        }
        // mLoading blocks overlapping page requests. It is cleared on every response path and on
        // error of the current request, and when the tag changes. If it stayed set, scrolling
        // would never load more.
        mLoading = true;
        // Generation at request time, compared in both callbacks below.
        final int generation = mLoadGeneration;
        ApiClient.getInstance()
                .getStyleList(mSelectedTag.styleTagId, mPageIndex, 20)
                .subscribe(new ResponseSubscriber<BaseListResponse<EditStyleContent>>() {
                    @Override
                    public void onResponse(BaseListResponse<EditStyleContent> response) {
                        // A response for an older tag is dropped without touching mLoading, which
                        // refreshTagContent already cleared for the current tag.
                        if (generation != mLoadGeneration)
                            return;
                        if (response == null || !response.isSucceed() || response.getResultList() == null) {
                            mLoading = false;
                            return;
                        }
                        List<EditStyleContent> styles = response.getResultList().getList();
                        // An empty page leaves mPageIndex unchanged, so the next scroll near the
                        // end asks for the same page again.
                        if (styles != null && !styles.isEmpty()) {
                            mPageIndex++;
                            if (mStyleAdapter != null) {
                                mStyleAdapter.addStyles(styles);
                            }
                        }
                        mLoading = false;
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Only the current generation clears the flag, so an old request's error
                        // cannot unblock a newer request still in flight.
                        if (generation == mLoadGeneration)
                            mLoading = false;
                    }
                });
    }

    private void refreshTagContent() {
        if (mSelectedTag == null)
            return;
        // The local editor tags hide the grid and show one of the two editors; any other tag shows
        // the grid and reloads it.
        if (EditStyleTag.ID_ROUND_CORNER == mSelectedTag.styleTagId ||
                EditStyleTag.ID_STROKE == mSelectedTag.styleTagId) {
            mStyleRecyclerView.setVisibility(View.GONE);
            if (EditStyleTag.ID_ROUND_CORNER == mSelectedTag.styleTagId) {
                mStrokeEditView.setVisibility(View.GONE);
                mRoundCornerEditView.setVisibility(View.VISIBLE);
                // Editor defaults come first: off, ratio 0.25, all four corners checked. They stay
                // when the element has no enabled rounding.
                mRoundCornerEditView.setRoundCornerEnable(false);
                mRoundCornerEditView.setRoundCornerRadius(0.25f);
                mRoundCornerEditView.setLeftTopEnable(true);
                mRoundCornerEditView.setRightTopEnable(true);
                mRoundCornerEditView.setLeftBottomEnable(true);
                mRoundCornerEditView.setRightBottomEnable(true);
                
                // 初始化圆角状态
                if (mPhotoElement != null) {
                    CanvasPhotoContent content = (CanvasPhotoContent) mPhotoElement.getContentData();
                    CanvasRoundCorner roundCorner = content.imageRoundCorner;
                    if (roundCorner != null && roundCorner.isEnable()) {
                        mRoundCornerEditView.setRoundCornerEnable(true);
                        // The largest radius seeds the slider, and a corner is checked only when
                        // its own radius is positive. Radii 37.5, 37.5, 0, 0 on a 300px shorter
                        // side give ratio 0.25 with only the top corners checked.
                        float radius = Math.max(Math.max(roundCorner.ltRadius, roundCorner.rtRadius),
                                Math.max(roundCorner.lbRadius, roundCorner.rbRadius));
                        mRoundCornerEditView.setRoundCornerRadius(radiusPixelsToRatio(radius));
                        mRoundCornerEditView.setLeftTopEnable(roundCorner.ltRadius > 0);
                        mRoundCornerEditView.setRightTopEnable(roundCorner.rtRadius > 0);
                        mRoundCornerEditView.setLeftBottomEnable(roundCorner.lbRadius > 0);
                        mRoundCornerEditView.setRightBottomEnable(roundCorner.rbRadius > 0);
                    }
                }
            } else {
                mRoundCornerEditView.setVisibility(View.GONE);
                mStrokeEditView.setVisibility(View.VISIBLE);
                // Stroke defaults are off, ratio 0.25 and grey, replaced by the element's stroke
                // when one is enabled. On a 400px wide element, a 10 px stroke maps back to 10 /
                // 40 = 0.25.
                mStrokeEditView.setStrokeEnable(false);
                mStrokeEditView.setStrokeWidth(0.25f);
                mStrokeEditView.setStrokeColor("#999999");
                if (mPhotoElement != null) {
                    CanvasPhotoContent content = (CanvasPhotoContent) mPhotoElement.getContentData();
                    CanvasStroke stroke = content.imageStroke;
                    if (stroke != null && stroke.isEnable()) {
                        mStrokeEditView.setStrokeEnable(true);
                        mStrokeEditView.setStrokeWidth(strokePixelsToRatio(stroke.width));
                        mStrokeEditView.setStrokeColor(stroke.color);
                    }
                }
            }
            // Slides the panel to its expanded position.
            animateBottomMargin(mExpandedMargin);
        } else {
            mRoundCornerEditView.setVisibility(View.GONE);
            mStrokeEditView.setVisibility(View.GONE);
            mStyleRecyclerView.setVisibility(View.VISIBLE);
            // Order matters here. The grid is cut back to the none entry and paging restarts at
            // page 1. The generation then moves on so the old tag's pending responses are ignored,
            // and mLoading is cleared so loadMoreStyles is not blocked by a request whose result
            // will be discarded.
            resetStyleList();
            mPageIndex = 1;
            mLoadGeneration++;
            mLoading = false;
            loadMoreStyles();
        }
    }

    private void resetStyleList() {
        // The grid always starts with a single none entry, which removes the element's style when
        // applied; server pages are appended after it.
        List<EditStyleContent> defaultStyles = new ArrayList<>();
        EditStyleContent noneStyle = new EditStyleContent();
        noneStyle.styleId = EditStyleContent.ID_NONE_STYLE;
        defaultStyles.add(noneStyle);

        if (mStyleAdapter != null) {
            mStyleAdapter.setStyles(defaultStyles);
        }
    }

    public void bindEditor(CanvasEditor editor, CanvasPhotoElement element) {
        this.mEditPresenter = editor;
        this.mPhotoElement = element;
        // Edits reach the element only after this call. The key taken here is the before value
        // that onStop passes to saveStyleKey along with the key it computes.
        if (mEditPresenter != null && mPhotoElement != null) {
            elementKey = mEditPresenter.getElementKey(mPhotoElement);
        }
    }

    private void applySelectedStyle() {
        if (mEditPresenter == null || mPhotoElement == null)
            return;

        if (mSelectedStyle == null)
            return;

        // The none entry resets the element's style at once on the calling thread; any other style
        // is downloaded first.
        if (EditStyleContent.ID_NONE_STYLE == mSelectedStyle.styleId) {
            mEditPresenter.resetElementStyle(mPhotoElement);
        } else {
            // Captured so the worker fetches and flags the style that was tapped, even if the
            // selection changes during the download.
            final EditStyleContent selectedStyle = mSelectedStyle;
            new Thread() {

                private void applyStyle(CanvasEffectStyle style) {
                    mEditPresenter.applyEffectStyle(mPhotoElement, style, 1f);

                    // The element is marked 1 when the user is not VIP and the style's isVip flag
                    // is non-zero, and 0 otherwise.
                    if (!UserCache.getInstance().isVip() && mSelectedStyle.isVip != 0) {
                        StyleVipHelper.markVipStyle(mPhotoElement, 1);
                    } else {
                        StyleVipHelper.markVipStyle(mPhotoElement, 0);
                    }

                    CanvasFrame frame = style.frame;
                    // A style whose frame is enabled is recorded as having a frame, both on the
                    // style object and in the adapter by id.
                    if (frame != null && frame.isEnable()) {
                        selectedStyle.hasFrame = true;
                        if (mStyleAdapter != null) {
                            mStyleAdapter.setStyleFrame(selectedStyle.styleId, true);
                        }
                    }
                }

                @Override
                public void run() {
                    // Glide's download future blocks until the file is ready, which is why this
                    // runs on a worker thread; any failure leaves the content empty.
                    String jsonContent = "";
                    try {
                        File file = Glide.with((Context) context)
                                .load(selectedStyle.jsonUrl)
                                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                .get();
                        jsonContent = FileUtils.readFileToString(file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Empty content or a Gson failure ends the thread without applying anything. A
                    // parsed style is posted to mHandler, so the editor and adapter are changed on
                    // the handler's thread.
                    if (!TextUtils.isEmpty(jsonContent)) {
                        CanvasEffectStyle style = null;
                        try {
                            style = new Gson().fromJson(jsonContent, CanvasEffectStyle.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        CanvasEffectStyle finalStyle = style;
                        if (finalStyle != null)
                            mHandler.post(() -> applyStyle(finalStyle));
                    }
                }
            }.start();
        }

        // Runs right after the tap rather than after the download, so the panel returns to its
        // expanded position while the style is still loading.
        animateBottomMargin(mExpandedMargin);
    }

    /**
     * Empty; grid taps are handled by StyleItemClickListener instead.
     */
    @Override
    public void onStyleClick(EditStyleContent style) {
    }

    @Override
    public void onTagClick(EditStyleTag tag) {
        // Tapping the current tag again does nothing, so its grid and paging state are not reset.
        if (mSelectedTag != null && tag.styleTagId == mSelectedTag.styleTagId) {
            return;
        }
        mSelectedTag = tag;
        refreshTagContent();
    }

    /**
     * Panel geometry and drag state shared by initView, the animations and onTouch. Margins are
     * zero or negative: 0 is fully open, mExpandedMargin shows only the list height, and
     * -mContainerHeight hides the panel.
     */
    private FrameLayout mBottomContainer = null;
    private Handler mHandler = null;
    private int mContainerHeight = 0;
    private int mExpandedMargin = 0;
    /**
     * Raw y of the previous touch event, so each move applies only the change since the last one.
     */
    private float mLastTouchY = 0f;
    /**
     * Margin at ACTION_DOWN, used on release to measure the whole drag.
     */
    private int mTouchStartMargin = 0;
    private int mStyleListHeight = 0;
    private String elementKey;

    private void showFrameAdjustWindow() {
        // One window is reused, and the listener is set again on every show.
        if (mFrameAdjustWindow == null) {
            mFrameAdjustWindow = new PhotoFrameAdjustWindow(getContext(), getActivity());
        }
        mFrameAdjustWindow.setOnFrameChangedListener(this);
        CanvasPhotoContent content = (CanvasPhotoContent) mPhotoElement.getContentData();
        CanvasFrame frame = content.imageFrame;
        if (frame != null && frame.isEnable()) {
            // Progress is the inverse of onWidthChanged and onOpacityChanged: scaleX 1.5 shows 1.5
            // / 3 * 100 = 50, and opacity 0.8 shows 80. Without an enabled frame the window keeps
            // its current progress.
            mFrameAdjustWindow.setScaleProgress((int) (frame.scaleX / 3f * 100f));
            mFrameAdjustWindow.setOpacityProgress((int) (frame.opacity * 100f));
        }
        if (!mFrameAdjustWindow.isShowing()) {
            mFrameAdjustWindow.show();
        }

        animateBottomMargin(mExpandedMargin);
    }

    private void animateBottomMargin(int targetMargin) {
        int startMargin = getBottomMargin();
        // No animation when already at the target, which also skips the list resize done when an
        // animation ends.
        if (startMargin == targetMargin)
            return;
        ValueAnimator animator = ValueAnimator.ofInt(startMargin, targetMargin);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                setBottomMargin(value);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When the slide ends, the selected style is scrolled back into view, and both
                // lists take the container's visible height, mContainerHeight plus the final
                // negative margin. At mExpandedMargin that equals mStyleListHeight; at 0 it is the
                // whole container.
                if (mStyleRecyclerView != null) {
                    if (mStyleAdapter != null && mSelectedStyle != null) {
                        int styleIndex = mStyleAdapter.indexOfStyle(mSelectedStyle.styleId);
                        mStyleRecyclerView.scrollToPosition(styleIndex);
                    }

                    FrameLayout.LayoutParams tagLayoutParams = (FrameLayout.LayoutParams) mTagRecyclerView.getLayoutParams();
                    tagLayoutParams.height = mContainerHeight + (int)((ValueAnimator) animation).getAnimatedValue();
                    mTagRecyclerView.setLayoutParams(tagLayoutParams);

                    ConstraintLayout.LayoutParams styleLayoutParams = (ConstraintLayout.LayoutParams) mStyleRecyclerView.getLayoutParams();
                    styleLayoutParams.height = mContainerHeight + (int)((ValueAnimator) animation).getAnimatedValue();
                    mStyleRecyclerView.setLayoutParams(styleLayoutParams);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    private void animateHidePanel() {
        int startMargin = getBottomMargin();
        // Slides the whole container below the screen, then has EditActivity clear its toolbar
        // selection and hide the frame container.
        int endMargin = -mContainerHeight;

        ValueAnimator animator = ValueAnimator.ofInt(startMargin, endMargin);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                setBottomMargin(value);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (getActivity() instanceof EditActivity) {
                    EditActivity editActivity = (EditActivity) getActivity();
                    editActivity.selectToolBar(null);
                    editActivity.hideFrameContainer();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    private void setBottomMargin(int margin) {
        // Both margin helpers tolerate a missing container: setting does nothing and reading gives
        // 0.
        if (mBottomContainer == null)
            return;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBottomContainer.getLayoutParams();
        params.bottomMargin = margin;
        mBottomContainer.setLayoutParams(params);
    }

    private int getBottomMargin() {
        if (mBottomContainer == null)
            return 0;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBottomContainer.getLayoutParams();
        return params.bottomMargin;
    }

    // 拖动底部面板，松手后展开、收起或隐藏
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        // Raw screen coordinates are used, and these do not shift as the panel itself moves under
        // the finger.
        float currentY = event.getRawY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchY = currentY;
                mTouchStartMargin = getBottomMargin();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging up gives a negative delta and raises the margin toward 0, opening the
                // panel; the margin is clamped so it never goes above 0.
                float deltaY = currentY - mLastTouchY;
                int newMargin = (int) (getBottomMargin() - deltaY);
                if (newMargin > 0)
                    newMargin = 0;
                setBottomMargin(newMargin);
                mLastTouchY = currentY;
                break;
            case MotionEvent.ACTION_UP:
                int margin = getBottomMargin();
                // Below the expanded position, more than 150dp hides the panel and less snaps it
                // back. At density 3 with mExpandedMargin -1155, a release at -1400 gives drag
                // -245, under 450, so it snaps back.
                int drag = margin - mExpandedMargin;
                if (drag < 0) {
                    if (Math.abs(drag) > DensityUtils.dp2px(150)) {
                        animateHidePanel();
                    } else {
                        animateBottomMargin(mExpandedMargin);
                    }
                } else {
                    // At or above the expanded position, the whole drag since ACTION_DOWN decides.
                    // Starting fully open, more than 100dp collapses to expanded; from any other
                    // start, more than 100dp opens fully, and otherwise the panel returns to
                    // expanded.
                    drag = Math.abs(margin - mTouchStartMargin);
                    if (mTouchStartMargin == 0) {
                        animateBottomMargin(drag > DensityUtils.dp2px(100) ? mExpandedMargin : 0);
                    } else {
                        animateBottomMargin(drag > DensityUtils.dp2px(100) ? 0 : mExpandedMargin);
                    }
                }
                break;
        }
        // Returning false lets the RecyclerView keep scrolling and the item touch listener keep
        // seeing taps.
        return false;
    }

    /**
     * Inverse of radiusRatioToPixels: the radius becomes a fraction of half the shorter scaled
     * side. A zero or negative size gives 0 instead of dividing by zero.
     */
    private float radiusPixelsToRatio(float radius) {
        if (mPhotoElement == null)
            return 0f;
        CanvasTransform transform = mPhotoElement.getContentData().transform;

        // 计算元素中较小的边长
        float width = transform.width * transform.scaleX;
        float height = transform.height * transform.scaleY;
        float minSize = width < height ? width : height;

        // 计算最大圆角半径（最小边长的一半）
        float maxRadius = minSize * 0.5f;

        // 将像素值转换为比例值
        return (maxRadius <= 0) ? 0f : radius / maxRadius;
    }

    /**
     * Ratio 1 gives the largest radius, half the shorter side: a 400 by 300 element scaled 2 by 1
     * measures 800 by 300, so ratio 1 gives 150 px.
     */
    private float radiusRatioToPixels(float ratio) {
        if (mPhotoElement == null)
            return 0f;
        CanvasTransform transform = mPhotoElement.getContentData().transform;

        // 计算元素中较小的边长
        float width = transform.width * transform.scaleX;
        float height = transform.height * transform.scaleY;
        float minSize = width < height ? width : height;

        // 计算最大圆角半径（最小边长的一半）
        float maxRadius = minSize * 0.5f;

        // 将比例值转换为像素值
        return maxRadius * ratio;
    }

    /**
     * Stroke width is measured only against a tenth of the scaled width, and height plays no part.
     * A zero width returns 0 rather than dividing by zero.
     */
    private float strokePixelsToRatio(float width) {
        if (mPhotoElement == null)
            return 0f;
        CanvasTransform transform = mPhotoElement.getContentData().transform;

        // 计算元素的宽度
        float elementWidth = transform.width * transform.scaleX;

        // 计算最大描边宽度（宽度的十分之一）
        float maxStrokeWidth = elementWidth * 0.1f;

        // 将像素值转换为比例值
        return (maxStrokeWidth <= 0) ? 0f : width / maxStrokeWidth;
    }

    /**
     * Ratio 1 is a tenth of the scaled width: a 400 px wide element at scaleX 1.5 is 600 wide, so
     * ratio 0.5 gives 30 px.
     */
    private float strokeRatioToPixels(float ratio) {
        if (mPhotoElement == null)
            return 0f;
        CanvasTransform transform = mPhotoElement.getContentData().transform;

        // 计算元素的宽度
        float width = transform.width * transform.scaleX;

        // 计算最大描边宽度（宽度的十分之一）
        float maxStrokeWidth = width * 0.1f;

        // 将比例值转换为像素值
        return maxStrokeWidth * ratio;
    }
}
