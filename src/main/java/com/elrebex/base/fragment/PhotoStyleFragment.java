/*
 * Runs the style panel of the photo editor for one photo element. A vertical tag list sits beside
 * either a paged three-column grid of server styles or, for the two local tags, a round-corner or
 * stroke editor. setEditor supplies the controller and element, initData loads the tags, and
 * initView sizes the panels; each tag change goes through updateEditMode, which resets paging and
 * fetches further pages as the grid nears its end. A tapped grid style has its JSON downloaded and
 * parsed on a worker thread and is then applied on the Handler's thread. The panel's visible
 * height is the bottom margin of the activity's frame container, which drags and 150 ms animations
 * move between the collapsed margin, zero (fully expanded) and an exit position.
 */
package com.elrebex.base.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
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

import app.BaseApplication;
import app.network.ApiManager;
import app.network.ResponseSubscriber;
import com.elrebex.base.util.DisplayUtils;

import com.elrebex.base.R;
import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.adapter.EditStyleListAdapter;
import com.elrebex.base.adapter.EditTagListAdapter;
import com.elrebex.base.edit.CanvasEditController;
import com.elrebex.base.edit.PhotoEditElement;
import com.elrebex.base.edit.model.CanvasEffectStyle;
import com.elrebex.base.edit.model.CanvasFrame;
import com.elrebex.base.edit.model.CanvasPhotoContent;
import com.elrebex.base.edit.model.CanvasRoundCorner;
import com.elrebex.base.edit.model.CanvasStroke;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.listener.OnRecyclerViewItemClickListener;
import com.elrebex.base.model.EditStyleContent;
import com.elrebex.base.model.EditStyleTag;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.ui.EditRoundCornerStyleView;
import com.elrebex.base.ui.EditStrokeStyleView;
import com.elrebex.base.ui.popupWindow.FrameAdjustPopup;
import com.elrebex.base.ui.recyclerView.SwipePopupRecyclerView;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.WatermarkUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoStyleFragment extends BaseFragment implements EditTagListAdapter.OnTagClickListener, EditStyleListAdapter.OnStyleClickListener, FrameAdjustPopup.FrameAdjustListener, EditRoundCornerStyleView.OnRoundCornerEditListener, EditStrokeStyleView.OnStrokeEditListener, View.OnTouchListener {

    private RecyclerView tagRecyclerView;
    private SwipePopupRecyclerView contentRecyclerView;
    private EditRoundCornerStyleView roundCornerView;
    private EditStrokeStyleView strokeView;

    private EditTagListAdapter tagAdapter = null;
    private EditStyleListAdapter styleAdapter = null;

    /**
     * editPresenter and editItem are set only through setEditor; most handlers below return early
     * while either is still null.
     */
    private CanvasEditController editPresenter = null;
    private PhotoEditElement editItem = null;
    private EditStyleTag selectedTag = null;
    private EditStyleContent selectedStyle = null;

    /**
     * pageIndex is the 1-based page the next request asks for; loadingStyles keeps requests to one
     * at a time; loadGeneration is bumped on every switch to a grid tag so replies for an older
     * tag can be recognised and dropped.
     */
    private int pageIndex = 1;
    private boolean loadingStyles = false;
    private int loadGeneration = 0;

    private FrameAdjustPopup framePopup = null;
    /**
     * Style JSON captured in setEditor; onStop passes it as the baseline next to the current JSON,
     * and nothing here changes it afterwards.
     */
    private String savedStyleJson;
    /**
     * Created in initData on the thread running it; applyStyle posts its results here, so initData
     * must run before any style is applied.
     */
    private Handler handler = null;

    /**
     * frameContainer's bottom margin positions the whole panel: hiddenBottomMargin (negative)
     * leaves only panelHeight showing, and 0 shows all of expandedHeight. touchStartMargin and
     * lastTouchY hold drag state for onTouch.
     */
    private FrameLayout frameContainer = null;
    private int hiddenBottomMargin = 0;
    private int touchStartMargin = 0;
    private int panelHeight = 0;
    private int expandedHeight = 0;
    private float lastTouchY = 0;

    /**
     * Returns 0 before initView has found the container, which onTouch and the animations treat
     * the same as fully expanded. The cast requires the container's parent to be a LinearLayout.
     */
    private int getFrameBottomMargin() {
        if (frameContainer == null) return 0;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) frameContainer.getLayoutParams();
        return lp.bottomMargin;
    }

    /**
     * Item width is (screen width − 105dp) / 3 − 12dp; with 1080 px and dpToPx giving 315 for
     * 105dp and 36 for 12dp, that is (1080 − 315) / 3 − 36 = 219 px.
     */
    private void setupContentRecycler() {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        contentRecyclerView.setLayoutManager(layoutManager);
        contentRecyclerView.setOnTouchListener(this);

        styleAdapter = new EditStyleListAdapter();
        int padding = DisplayUtils.dpToPx(105.0f);
        int picWidth = (DisplayUtils.getScreenWidth(getContext()) - padding) / 3;
        picWidth -= DisplayUtils.dpToPx(12.0f);
        styleAdapter.setItemWidth(picWidth);
        styleAdapter.setOnStyleClickListener(this);
        contentRecyclerView.setAdapter(styleAdapter);
        // 4dp on every side of each item, so neighbouring items end up 8dp apart.
        contentRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int margin = DisplayUtils.dpToPx(4.0f);
                outRect.set(margin, margin, margin, margin);
            }
        });

        contentRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires only while scrolling down, once the visible bottom (extent + offset) is
                // within 76dp of the full content range. It runs on each scroll step, and the
                // loadingStyles flag in loadMoreStyles keeps that to one request.
                if (dy > 0) {
                    if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange() - DisplayUtils.dpToPx(76.0f)) {
                        loadMoreStyles();
                    }
                }
            }
        });

        // Grid taps reach applyStyle through this touch listener rather than the adapter's
        // onStyleClick, which is empty.
        contentRecyclerView.addOnItemTouchListener(new StyleItemClickListener(contentRecyclerView));
    }

    private void setupTagRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        tagRecyclerView.setLayoutManager(layoutManager);

        tagAdapter = new EditTagListAdapter();
        tagAdapter.setOnTagClickListener(this);
        tagRecyclerView.setAdapter(tagAdapter);
    }

    /**
     * Maps a tapped view holder to its style, marks it selected in the adapter and applies it.
     */
    class StyleItemClickListener extends OnRecyclerViewItemClickListener {
        public StyleItemClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder viewHolder) {
            if (styleAdapter == null || styleAdapter.getStyles() == null) {
                return;
            }

            List<EditStyleContent> styles = styleAdapter.getStyles();
            if (styles == null || styles.isEmpty()) {
                return;
            }

            // The adapter position is -1 while the holder is between layout passes, and the list
            // may have been replaced since, hence the bounds check.
            int adapterPosition = viewHolder.getAdapterPosition();
            if (adapterPosition < 0 || adapterPosition >= styles.size()) {
                return;
            }

            selectedStyle = styles.get(adapterPosition);
            if (selectedStyle != null) {
                styleAdapter.setSelectedStyleId(selectedStyle.styleId);
            }

            applyStyle();
        }
    }

    /**
     * At most one request per tag runs at a time. A page that comes back empty leaves pageIndex
     * unchanged, so any later scroll to the end asks for the same page again.
     */
    private void loadMoreStyles() {
        // Skipped when no tag is selected or when a request is already in flight.
        if (selectedTag == null || loadingStyles)
            return;

        loadingStyles = true;
        // Captured so a reply can be compared with loadGeneration when it arrives.
        final int generation = loadGeneration;
        // Pages of 20 styles are requested for the selected tag.
        ApiManager.getInstance().getEditStyles(selectedTag.styleTagId, pageIndex, 20)
                .subscribe(new ResponseSubscriber<BaseListResponse<EditStyleContent>>() {
                    @Override
                    public void onResponse(BaseListResponse<EditStyleContent> response) {
                        // A page requested for an earlier tag is dropped.
                        if (generation != loadGeneration)
                            return;
                        // A failed reply or a missing result list adds nothing but still clears
                        // the flag below, so the next scroll near the end retries the same page.
                        if (response != null && response.isSucceed() && response.getResultList() != null) {
                            List<EditStyleContent> styles = response.getResultList().getList();

                            if (styles != null && !styles.isEmpty()) {
                                pageIndex++;
                                if (styleAdapter != null) {
                                    styleAdapter.addStyles(styles);
                                }
                            }
                        }
                        // Only reached for the current generation. For a stale reply the flag is
                        // left alone, since updateEditMode already cleared it when the tag
                        // changed.
                        loadingStyles = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A stale error is ignored for the same reason as a stale reply.
                        if (generation == loadGeneration)
                            loadingStyles = false;
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }
                });
    }

    /**
     * Replaces the whole grid list with a single "none" entry, so each grid tag starts with it and
     * fetched pages are appended after it.
     */
    private void addNoneStyleItem() {
        List<EditStyleContent> styles = new ArrayList<>();
        EditStyleContent noneStyle = new EditStyleContent();
        noneStyle.styleId = EditStyleContent.ID_NONE_STYLE;
        styles.add(noneStyle);
        if (styleAdapter != null) {
            styleAdapter.setStyles(styles);
        }
    }

    /**
     * Maps a normalized slider value to pixels against half of the shorter displayed side. For
     * example, 800×600 at scale 1 gives min 600 and half 300, so 0.25 becomes 75.
     */
    private float toContentDimension(float normalized) {
        if (editItem == null) {
            return 0f;
        }

        CanvasTransform transform = editItem.getContentData().transform;
        float width = transform.width * transform.scaleX;
        float height = transform.height * transform.scaleY;
        float min = width < height ? width : height;

        return min * 0.5f * normalized;
    }

    /**
     * Inverse of toContentDimension: 75 over half of 600 gives back 0.25. A non-positive side
     * returns 0 instead of dividing by zero.
     */
    private float toRelativeRadius(float radius) {
        if (editItem == null) {
            return 0f;
        }

        CanvasTransform transform = editItem.getContentData().transform;
        float width = transform.width * transform.scaleX;
        float height = transform.height * transform.scaleY;
        float min = width < height ? width : height;
        if (min <= 0) {
            return 0f;
        }

        return radius / (min * 0.5f);
    }

    /**
     * Reassigns the params so the container is laid out again with the new margin on every
     * animation frame or drag step.
     */
    private void setFrameBottomMargin(int bottomMargin) {
        if (frameContainer == null) {
            return;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) frameContainer.getLayoutParams();
        layoutParams.bottomMargin = bottomMargin;
        frameContainer.setLayoutParams(layoutParams);
    }

    /**
     * The popup is built once and reused, but its listener is set again on each show.
     */
    private void showFramePopup() {
        if (framePopup == null) {
            framePopup = new FrameAdjustPopup(getContext(), getActivity());
        }
        framePopup.setOnFrameChangedListener(this);

        // Sync the popup's sliders with the current frame
        CanvasPhotoContent contentData = (CanvasPhotoContent) editItem.getContentData();
        CanvasFrame canvasFrame = contentData.imageFrame;
        if (canvasFrame != null && canvasFrame.isEnable()) {
            // The stored frame scale runs 0–3 and the slider 0–100: scale 1.5 shows as 50 and
            // opacity 0.8 as 80. With no frame, or a disabled one, the sliders keep their previous
            // values.
            framePopup.setFrameWidth((int) (canvasFrame.scaleX / 3 * 100));
            framePopup.setOpacity((int) (canvasFrame.opacity * 100));
        }

        if (!framePopup.isShowing()) {
            framePopup.show();
        }
        // Collapses the panel to its normal height while the popup is open.
        animateBottomMargin(hiddenBottomMargin);
    }

    /**
     * Animates the container margin from its current value to targetMargin over 150 ms. When the
     * margin is already there nothing runs, including the end-of-animation work below.
     */
    private void animateBottomMargin(int targetMargin) {
        int startMargin = getFrameBottomMargin();
        if (startMargin == targetMargin) return;

        ValueAnimator animator = ValueAnimator.ofInt(startMargin, targetMargin);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                setFrameBottomMargin(value);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (contentRecyclerView != null) {
                    if (styleAdapter != null && selectedStyle != null) {
                        // Brings the selected style back into view once the panel has finished
                        // moving.
                        int selectedPosition = styleAdapter.indexOfStyle(selectedStyle.styleId);
                        contentRecyclerView.scrollToPosition(selectedPosition);
                    }
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tagRecyclerView.getLayoutParams();
                    // Both lists are resized to expandedHeight plus the final margin. For example,
                    // with expandedHeight 1800 and panelHeight 645 the collapsed margin is −1155,
                    // giving 645; at margin 0 they get the full 1800.
                    layoutParams.height = expandedHeight + (int) ((ValueAnimator) animation).getAnimatedValue();
                    tagRecyclerView.setLayoutParams(layoutParams);

                    ConstraintLayout.LayoutParams paramsV = (ConstraintLayout.LayoutParams) contentRecyclerView.getLayoutParams();
                    paramsV.height = expandedHeight + (int) ((ValueAnimator) animation).getAnimatedValue();
                    contentRecyclerView.setLayoutParams(paramsV);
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

    /**
     * Slides the container down to −expandedHeight, entirely out of view. It then clears the
     * activity's bar selection and removes this fragment, but only when hosted in EditActivity.
     */
    private void animateHideAndExit() {
        int startMargin = getFrameBottomMargin();
        int targetMargin = -(expandedHeight);

        ValueAnimator animator = ValueAnimator.ofInt(startMargin, targetMargin);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                setFrameBottomMargin(value);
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
                    editActivity.selectBarView(null);
                    editActivity.removeFragment();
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

    /**
     * Expresses a stroke width as a fraction of 10% of the displayed width. For example, width
     * 1000 at scale 0.5 gives 500, 10% of that is 50, and stroke 12.5 maps to 0.25. Unlike the
     * corner radius, only the width is used.
     */
    private float toRelativeStrokeWidth(float width) {
        if (editItem == null) {
            return 0f;
        }

        CanvasTransform transform = editItem.getContentData().transform;
        float itemWidth = transform.width * transform.scaleX;
        if (itemWidth <= 0) {
            return 0f;
        }

        return width / (itemWidth * 0.1f);
    }

    /**
     * Inverse of toRelativeStrokeWidth: with the same 500 px displayed width, 0.25 gives 12.5. No
     * divisor, so no zero check.
     */
    private float toStrokeWidth(float normalized) {
        if (editItem == null) {
            return 0f;
        }

        CanvasTransform transform = editItem.getContentData().transform;
        return transform.width * transform.scaleX * 0.1f * normalized;
    }

    /**
     * The two local tags show an editor view and return before any network call; every other tag
     * shows the grid and restarts paging from page 1.
     */
    private void updateEditMode() {
        if (selectedTag == null) {
            return;
        }

        if (EditStyleTag.ID_ROUND_CORNER == selectedTag.styleTagId
                || EditStyleTag.ID_STROKE == selectedTag.styleTagId) {
            contentRecyclerView.setVisibility(View.GONE);
            if (EditStyleTag.ID_ROUND_CORNER == selectedTag.styleTagId) {
                strokeView.setVisibility(View.GONE);
                roundCornerView.setVisibility(View.VISIBLE);
                // The editor is first reset to defaults (off, 0.25, all four corners ticked) so no
                // values carry over from a previously edited element.
                roundCornerView.setRoundCornerEnable(false);
                roundCornerView.setRoundCornerRadius(0.25f);
                roundCornerView.setLeftTopEnable(true);
                roundCornerView.setRightTopEnable(true);
                roundCornerView.setLeftBottomEnable(true);
                roundCornerView.setRightBottomEnable(true);

                if (editItem != null) {
                    CanvasPhotoContent contentData = (CanvasPhotoContent) editItem.getContentData();
                    CanvasRoundCorner canvasRoundCorner = contentData.imageRoundCorner;
                    if (canvasRoundCorner != null && canvasRoundCorner.isEnable()) {
                        roundCornerView.setRoundCornerEnable(true);
                        // The slider shows the largest of the four radii, and only corners with a
                        // positive radius stay ticked. For example, radii 60, 0, 60, 0 give slider
                        // 60 and ticks on the left-top and left-bottom corners.
                        float maxTop = Math.max(canvasRoundCorner.ltRadius, canvasRoundCorner.rtRadius);
                        float maxBottom = Math.max(canvasRoundCorner.lbRadius, canvasRoundCorner.rbRadius);
                        float radius = Math.max(maxTop, maxBottom);
                        roundCornerView.setRoundCornerRadius(toRelativeRadius(radius));
                        roundCornerView.setLeftTopEnable(canvasRoundCorner.ltRadius > 0);
                        roundCornerView.setRightTopEnable(canvasRoundCorner.rtRadius > 0);
                        roundCornerView.setLeftBottomEnable(canvasRoundCorner.lbRadius > 0);
                        roundCornerView.setRightBottomEnable(canvasRoundCorner.rbRadius > 0);
                    }
                }
            } else {
                roundCornerView.setVisibility(View.GONE);
                strokeView.setVisibility(View.VISIBLE);
                // Same reset pattern for the stroke: off, 0.25 and a grey default, then
                // overwritten from the element's stroke when one is enabled.
                strokeView.setStrokeEnable(false);
                strokeView.setStrokeWidth(0.25f);
                strokeView.setStrokeColor("#999999");
                if (editItem != null) {
                    CanvasPhotoContent contentData = (CanvasPhotoContent) editItem.getContentData();
                    CanvasStroke canvasStroke = contentData.imageStroke;
                    if (canvasStroke != null && canvasStroke.isEnable()) {
                        strokeView.setStrokeEnable(true);
                        strokeView.setStrokeWidth(toRelativeStrokeWidth(canvasStroke.width));
                        strokeView.setStrokeColor(canvasStroke.color);
                    }
                }
            }
            // Local editors always open collapsed to the panel height.
            animateBottomMargin(hiddenBottomMargin);
            return;
        } else {
            roundCornerView.setVisibility(View.GONE);
            strokeView.setVisibility(View.GONE);
            contentRecyclerView.setVisibility(View.VISIBLE);
        }

        // Order matters: the list is reset to the "none" entry before the new generation starts.
        // The flag is cleared so a request still running for the previous tag cannot block the
        // first page of this one.
        addNoneStyleItem();
        pageIndex = 1;
        loadGeneration++;
        loadingStyles = false;
        loadMoreStyles();
    }

    /**
     * Returns without any action, not even the collapse, unless the controller, element and
     * selection are all set.
     */
    private void applyStyle() {
        if (editPresenter == null) {
            return;
        }
        if (editItem == null) {
            return;
        }
        if (selectedStyle == null) {
            return;
        }

        if (EditStyleContent.ID_NONE_STYLE == selectedStyle.styleId) {
            // The "none" entry resets the element's style synchronously, with no download.
            editPresenter.resetElementStyle(editItem);
        } else {
            // The style is captured so a later tap cannot change which URL is downloaded. The VIP
            // check below reads the selectedStyle field when the posted block runs instead.
            final EditStyleContent style = selectedStyle;
            new Thread() {
                @Override
                public void run() {
                    String jsonString = "";

                    try {
                        // Glide downloads the JSON to a file and get() blocks until it is done,
                        // which is why this runs on its own thread. Any failure leaves jsonString
                        // empty, and then nothing is applied.
                        File file = Glide.with(context).load(style.jsonUrl).
                                downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).
                                get();
                        jsonString = FileUtils.readFileToString(file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (!TextUtils.isEmpty(jsonString)) {
                        Gson gson = new Gson();
                        CanvasEffectStyle canvasEffectStyle = null;
                        try {
                            // A parse exception leaves canvasEffectStyle null; the frame check
                            // below tests for null before reading it.
                            canvasEffectStyle = gson.fromJson(jsonString, CanvasEffectStyle.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        final CanvasEffectStyle finalCanvasEffectStyle = canvasEffectStyle;
                        // Applying the style and updating the adapter happen on the Handler's
                        // thread, not the download thread, always at scale 1.0.
                        handler.post(() -> {
                            editPresenter.applyEffectStyleScaled(editItem, finalCanvasEffectStyle, 1.0f);
                            // A VIP-only style picked by a non-VIP user still gets applied. The
                            // VIP dialog is shown and the watermark flag is set to 1; otherwise it
                            // is set to 0.
                            if (!UserCache.getInstance().isVip() && selectedStyle.isVip != 0) {
                                NavigationUtils.showVipDialogDefault(getContext(), "", "");
                                WatermarkUtils.updateCustomTopView(editItem, 1);
                            } else {
                                WatermarkUtils.updateCustomTopView(editItem, 0);
                            }
                            // Styles whose parsed frame is enabled are marked as having a frame,
                            // both on the style object and in the adapter.
                            if (finalCanvasEffectStyle != null && finalCanvasEffectStyle.frame != null && finalCanvasEffectStyle.frame.isEnable()) {
                                style.hasFrame = true;
                                if (styleAdapter != null) {
                                    styleAdapter.setStyleHasFrame(style.styleId, true);
                                }
                            }
                        });
                    }
                }
            }.start();
        }

        // The collapse starts right away and does not wait for the download.
        animateBottomMargin(hiddenBottomMargin);
    }

    /**
     * Fetches the tag list (passing -1) and inserts the round-corner and stroke tags at positions
     * 0 and 1. The list returned by getList() must therefore accept add().
     */
    public void loadTags() {
        ApiManager.getInstance().getEditStyleTags(-1)
                .subscribe(new ResponseSubscriber<BaseListResponse<EditStyleTag>>() {

                    @Override
                    public void onResponse(BaseListResponse<EditStyleTag> response) {
                        if (response != null && response.isSucceed() && response.getResultList() != null) {
                            List<EditStyleTag> tags = response.getResultList().getList();
                            tags.add(0, new EditStyleTag(EditStyleTag.ID_ROUND_CORNER, getString(R.string.round_corner)));
                            tags.add(1, new EditStyleTag(EditStyleTag.ID_STROKE, getString(R.string.stroke)));

                            // Always true after the two insertions, so the round-corner tag
                            // becomes the initial selection. The panel therefore opens in the
                            // corner editor without fetching any styles.
                            if (tags.size() > 0) {
                                selectedTag = tags.get(0);
                                if (tagAdapter != null) {
                                    tagAdapter.setTags(tags);
                                    tagAdapter.setSelectedTagId(selectedTag.styleTagId);
                                }
                            }

                            if (selectedTag != null) {
                                updateEditMode();
                            }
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

    @Override
    public int getLayoutId() {
        return R.layout.fragment_photo_style;
    }

    @Override
    public void initData() {
        super.initData();
        // The Handler must exist before loadTags, whose reply can lead to styles being applied.
        handler = new Handler();
        loadTags();
    }

    @Override
    public void initView() {
        super.initView();
        tagRecyclerView = rootView.findViewById(R.id.recyv_photo_style_tag);
        contentRecyclerView = rootView.findViewById(R.id.recyv_photo_style_content);
        roundCornerView = rootView.findViewById(R.id.customv_photo_round_corner);
        strokeView = rootView.findViewById(R.id.customv_photo_stroke);

        setupTagRecycler();
        setupContentRecycler();
        roundCornerView.setParentActivity(getActivity());
        roundCornerView.setOnRoundCornerEditListener(this);
        strokeView.setParentActivity(getActivity());
        strokeView.setOnStrokeEditListener(this);
        //设置总高度
        int originalHeight = DisplayUtils.dpToPx(215.0f);//原本的风格、效果界面的高度
        int screenWidth = DisplayUtils.getScreenWidth(getContext());
        int standardScreenWidth = DisplayUtils.dpToPx(375.0f);
        if (screenWidth > standardScreenWidth) {
            int ratio = screenWidth / standardScreenWidth;
            originalHeight = originalHeight * ratio;
        }
        panelHeight = originalHeight;

        int realScreenHeight = DisplayUtils.getScreenRealHeight(getContext());
        // The expanded height is the real screen height minus the status bar, navigation bar, edit
        // title bar and a further 69dp.
        expandedHeight = realScreenHeight - DisplayUtils.getStatusBarHeight(getContext()) - DisplayUtils.getNavBarHeight(getContext()) - BaseApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.edit_title_bar_height) - DisplayUtils.dpToPx(30.0f + 36.0f + 3.0f);
        // A negative margin that pushes all but panelHeight below the container's bottom edge:
        // with expanded 1800 and panel 645 it is −1155.
        hiddenBottomMargin = -(expandedHeight - panelHeight);

        // These params objects are changed in place without setLayoutParams, so the new sizes take
        // effect on the next layout pass.
        frameContainer = getActivity().findViewById(R.id.frameContainer);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) frameContainer.getLayoutParams();
        layoutParams.height=expandedHeight;
        layoutParams.bottomMargin = hiddenBottomMargin;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tagRecyclerView.getLayoutParams();
        params.height = panelHeight;

        ConstraintLayout.LayoutParams paramsV = (ConstraintLayout.LayoutParams) contentRecyclerView.getLayoutParams();
        paramsV.height = panelHeight;
    }

    /**
     * On every stop the popup is closed and the controller receives the baseline JSON from
     * setEditor together with the element's current style JSON.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (framePopup != null && framePopup.isShowing()) {
            framePopup.dismiss();
        }

        if (editPresenter != null && editItem != null) {
            String nowJson = editPresenter.getEffectStyleJson(editItem);
            editPresenter.saveStyleJson(editItem, savedStyleJson, nowJson);
        }
    }

    /**
     * Adapter callback for the "none" entry; it opens the frame adjustment popup.
     */
    @Override
    public void onNoneStyleClick() {
        showFramePopup();
    }

    /**
     * Left empty; grid taps are handled by StyleItemClickListener instead.
     */
    @Override
    public void onStyleClick(EditStyleContent style) {
    }

    /**
     * Tapping the tag that is already selected is ignored, so the grid is not reset or reloaded.
     */
    @Override
    public void onTagClick(EditStyleTag tag) {
        if (selectedTag != null && tag.styleTagId == selectedTag.styleTagId) {
            return;
        }
        selectedTag = tag;
        updateEditMode();
    }

    /**
     * The auxiliary guides in the edit layout are turned on when frame or stroke adjusting starts
     * and when the corner editor shows. The handlers below turn them off on corner hide, at the
     * start of seek tracking and when frame adjusting ends.
     */
    @Override
    public void onFrameAdjustStart() {
        if (editPresenter != null && editPresenter.getEditLayout() != null) {
            editPresenter.getEditLayout().setIsShowAuxilary(true);
        }
    }

    @Override
    public void onStrokeAdjustStart() {
        if (editPresenter != null && editPresenter.getEditLayout() != null) {
            editPresenter.getEditLayout().setIsShowAuxilary(true);
        }
    }

    @Override
    public void onRoundCornerShow() {
        if (editPresenter != null && editPresenter.getEditLayout() != null) {
            editPresenter.getEditLayout().setIsShowAuxilary(true);
        }
    }

    @Override
    public void onRoundCornerHide() {
        if (editPresenter != null && editPresenter.getEditLayout() != null) {
            editPresenter.getEditLayout().setIsShowAuxilary(false);
        }
    }

    @Override
    public void onSeekTrackingStarted() {
        if (editPresenter != null && editPresenter.getEditLayout() != null) {
            editPresenter.getEditLayout().setIsShowAuxilary(false);
        }
    }

    @Override
    public void onFrameAdjustEnd() {
        if (editPresenter != null && editPresenter.getEditLayout() != null) {
            editPresenter.getEditLayout().setIsShowAuxilary(false);
        }
    }

    /**
     * Corners are applied only when the radius is positive and at least one corner is ticked. For
     * example, 0.5 with a shorter side of 600 gives 150 px on each ticked corner and 0 on the
     * rest; anything else clears all four.
     */
    @Override
    public void onCornerChanged(float cornerRadius, boolean lt, boolean rt, boolean lb, boolean rb) {
        if (editItem == null) return;

        float radius = 0f;
        if (cornerRadius > 0 && (lt || rt || lb || rb)) {
            radius = toContentDimension(cornerRadius);
            float ltRadius = lt ? radius : 0;
            float rtRadius = rt ? radius : 0;
            float rbRadius = rb ? radius : 0;
            float lbRadius = lb ? radius : 0;

            // Turning corners on clears the frame first (empty mode and uri, scales and opacity
            // 1). The radii are passed in the order lt, rt, lb, rb.
            editItem.setFrame("", "", null, null, 1.0f, 1.0f, 1.0f, false);
            editItem.setRoundCorner(ltRadius, rtRadius, lbRadius, rbRadius, false);
        } else {
            editItem.setRoundCorner(0f, 0f, 0f, 0f, false);
        }
    }

    /**
     * Only the width changes; the type and color come from the current stroke. Nothing happens
     * when the element has no stroke object.
     */
    @Override
    public void onStrokeWidthChanged(float width) {
        if (editItem == null) return;

        CanvasPhotoContent contentData = (CanvasPhotoContent) editItem.getContentData();
        CanvasStroke canvasStroke = contentData.imageStroke;
        if (canvasStroke == null) {
            return;
        }

        editItem.setStroke(canvasStroke.type, toStrokeWidth(width), canvasStroke.color, false);
    }

    /**
     * Only the color changes; the type and width are kept. Nothing happens when the element has no
     * stroke object.
     */
    @Override
    public void onStrokeColorChanged(String color) {
        if (editItem == null) return;

        CanvasPhotoContent contentData = (CanvasPhotoContent) editItem.getContentData();
        CanvasStroke canvasStroke = contentData.imageStroke;
        if (canvasStroke == null) {
            return;
        }

        editItem.setStroke(canvasStroke.type, canvasStroke.width, color, false);
    }

    /**
     * Enabling an outer stroke clears the frame just as the corner editor does; disabling it sets
     * width 0 and an empty color.
     */
    @Override
    public void onOuterStrokeChanged(boolean isEnabled, float width, String color) {
        if (editItem == null) return;

        if (isEnabled) {
            editItem.setFrame("", "", null, null, 1.0f, 1.0f, 1.0f, false);
            editItem.setStroke("outer", toStrokeWidth(width), color, false);
        } else {
            editItem.setStroke("outer", 0f, "", false);
        }
    }

    /**
     * The inverse of the popup mapping: slider 50 becomes 50 / 100 × 3 = 1.5, applied to both
     * scales, with everything else kept. Ignored when there is no enabled frame.
     */
    @Override
    public void onFrameWidthChanged(int value) {
        if (editItem == null) return;

        CanvasPhotoContent contentData = (CanvasPhotoContent) editItem.getContentData();
        CanvasFrame canvasFrame = contentData.imageFrame;
        if (canvasFrame == null || !canvasFrame.isEnable()) {
            return;
        }

        float scale = value / 100f * 3;
        editItem.setFrame(canvasFrame.mode, canvasFrame.uri,
                canvasFrame.stretchArea, canvasFrame.displayArea,
                scale, scale, canvasFrame.opacity, false);
    }

    /**
     * Slider 80 becomes opacity 0.8; the existing scales, mode and areas are kept.
     */
    @Override
    public void onFrameOpacityChanged(int value) {
        if (editItem == null) return;

        CanvasPhotoContent contentData = (CanvasPhotoContent) editItem.getContentData();
        CanvasFrame canvasFrame = contentData.imageFrame;
        if (canvasFrame != null && canvasFrame.isEnable()) {
            editItem.setFrame(canvasFrame.mode, canvasFrame.uri, canvasFrame.stretchArea, canvasFrame.displayArea, canvasFrame.scaleX, canvasFrame.scaleY, (float) value / 100f, false);
        }
    }

    /**
     * Drags on the grid move the panel. Raw Y is used because the grid itself moves with the
     * margin. Returning false lets the RecyclerView still scroll and receive taps.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        float y = event.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = y;
                touchStartMargin = getFrameBottomMargin();
                break;

            case MotionEvent.ACTION_MOVE:
                float dy = y - lastTouchY;
                // Moving the finger up (negative dy) raises the margin. It is capped at 0 so the
                // panel never rises past fully expanded; there is no lower cap while dragging.
                int newBottomMargin = (int) (getFrameBottomMargin() - dy);
                if (newBottomMargin > 0) {
                    newBottomMargin = 0;
                }
                setFrameBottomMargin(newBottomMargin);
                lastTouchY = y;
                break;

            case MotionEvent.ACTION_UP:
                int currentMargin = getFrameBottomMargin();
                int differenceFromHidden = currentMargin - hiddenBottomMargin;
                // Released below the collapsed position: more than 150dp below closes the
                // fragment, anything less snaps back to collapsed.
                if (differenceFromHidden < 0) {
                    if (Math.abs(differenceFromHidden) > DisplayUtils.dpToPx(150)) {
                        animateHideAndExit();
                    } else {
                        animateBottomMargin(hiddenBottomMargin);
                    }
                } else {
                    // Otherwise the result depends on where the drag began. From fully expanded
                    // (margin 0), moving more than 100dp collapses and less stays expanded. From
                    // anywhere else, moving more than 100dp expands and less collapses.
                    int distance = Math.abs(currentMargin - touchStartMargin);
                    if (touchStartMargin == 0) {
                        if (distance > DisplayUtils.dpToPx(100)) {
                            animateBottomMargin(hiddenBottomMargin);
                        } else {
                            animateBottomMargin(0);
                        }
                    } else {
                        if (distance > DisplayUtils.dpToPx(100)) {
                            animateBottomMargin(0);
                        } else {
                            animateBottomMargin(hiddenBottomMargin);
                        }
                    }
                }
                break;
        }
        return false;
    }

    /**
     * The style JSON captured here is the baseline that onStop saves next to the element's JSON at
     * that time; it is captured only when both arguments are non-null.
     */
    public void setEditor(CanvasEditController editPresenter, PhotoEditElement editItem) {
        this.editPresenter = editPresenter;
        this.editItem = editItem;
        if (this.editPresenter != null && this.editItem != null) {
            savedStyleJson = this.editPresenter.getEffectStyleJson(this.editItem);
        }
    }
}
