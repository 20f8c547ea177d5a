/*
 * Hosts the poster editing canvas as six stacked layers: background, edit-view container, crop
 * mask, mark drawing, repeat-group container and custom container. setContentPosition,
 * setContentSize and setContentScale each apply one position, size or scale to all six layers, so
 * the layers stay registered over one another. Pan and pinch are handled inside
 * onInterceptTouchEvent, which updates mContentMatrix, reads the unscaled layer position back from
 * it, clamps it with clampContentPosition and pushes the result to the layers. After the children
 * draw, dispatchDraw paints the selection frame, its buttons, the whole-canvas frame and the mark
 * magnifier on top, all mapped through the same position and scale. Background, frame and mask
 * bitmaps are loaded with Glide and handed to the background view when ready, and a resume button
 * appears when the scaled content overflows this view outside crop mode.
 */
package com.dalnevel.poster.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalnevel.poster.R;
import com.dalnevel.poster.edit.AlignmentLineManager;
import com.dalnevel.poster.edit.model.CanvasEffectLayer;
import com.dalnevel.poster.util.ColorUtils;
import com.dalnevel.poster.util.DensityUtils;

import java.util.List;

public class CanvasEditLayout extends FrameLayout {

    /**
     * Receives the new scale whenever setContentScale accepts a positive value, which includes
     * every move handled in onInterceptTouchEvent and every fit done by resumeContentSize.
     */
    public interface OnContentScaleListener {
        void onContentScaleChanged(float scale);
    }

    /**
     * Layer views bound by ButterKnife in the constructor; they stay null until ButterKnife.bind
     * runs, and the setters below check each one for null before use.
     */
    @BindView(R.id.layout_container)
    ConstraintLayout mContainerLayout;

    @BindView(R.id.layout_custom_container)
    ConstraintLayout mCustomContainerLayout;

    @BindView(R.id.group_container)
    CanvasRepeatGroupContainer mRepeatGroupContainer;

    @BindView(R.id.image_bg)
    CanvasBgView mBGViewCtrl;

    @BindView(R.id.layout_crop_mask)
    CanvasCropMaskView mCropMaskViewCtrl;

    @BindView(R.id.layout_mark_draw)
    CanvasMarkDrawView mMarkDrawViewCtrl;

    /**
     * Shown by updateResumeSizeBtnVisibility when the scaled canvas overflows this view;
     * onResumeSizeClick refits the canvas.
     */
    @BindView(R.id.btn_resume_size)
    Button mResumeSizeBtn;

    // 缩放系数
    private float mZoomFactor = 1.0f;

    // 图片地址前缀
    private String mImageUrlPrefix = null;

    // 编辑视图容器
    private EditViewContainer mViewContainer = null;

    // 对齐校准线管理类
    private AlignmentLineManager mAlignmentLineManager = null;

    // 画布缩放变化监听
    private OnContentScaleListener mContentScaleListener = null;

    // 背景样式设置序号，用于忽略过期的背景图加载结果
    private int mBgLoadVersion = 0;

    // 触摸模式
    private static final int TOUCH_MODE_NONE = 0;
    private static final int TOUCH_MODE_DRAG = 1;
    private static final int TOUCH_MODE_ZOOM = 2;
    /**
     * Gesture state: DRAG from the first finger down, ZOOM once a second finger lands, NONE after
     * any finger lifts. ACTION_MOVE still pans in NONE and DRAG mode; only ZOOM adds scaling.
     */
    private int mTouchMode = TOUCH_MODE_NONE;
    // 手指在屏幕上按下时屏幕坐标
    private float mDownX = 0;
    private float mDownY = 0;
    // 手指抬起时与按下点的距离
    private float mMoveDistance = 0;
    // 当前触摸点
    private float mTouchX = -1;
    /**
     * -1 in both marks that no finger is down. Because -1 passes both of drawMarkMagnifier's
     * top-left tests, the magnifier sits at the top right while these values hold.
     */
    private float mTouchY = -1;
    // 双指所按的中心点
    private float mZoomCenterX = -1;
    /**
     * Pivot for pinch scaling in view coordinates: set to the two-finger midpoint on
     * ACTION_POINTER_DOWN, then shifted by each move's touch delta so it follows the fingers.
     */
    private float mZoomCenterY = -1;
    // 上一次处理时的触摸点，用于计算偏移量
    private float mLastTouchX = -1;
    /**
     * -1 in both means there is no previous point. The next event copies the current point in, so
     * its delta is zero instead of a jump measured from (-1,-1).
     */
    private float mLastTouchY = -1;
    // 上一次双指间距，用于计算缩放变化
    private float mLastPointerSpacing = 1.0f;
    // 是否禁用触摸
    private boolean mIsForbidTouch = false;

    // 内容宽
    private float mContentWidth = 0;
    // 内容高
    private float mContentHeight = 0;
    // 位移x
    private float mContentPosX = 0;
    // 位移y
    private float mContentPosY = 0;
    // 缩放
    private float mContentScale = 1.0f;
    // 触摸拖动、缩放时的画布变换矩阵
    private Matrix mContentMatrix = null;

    // 是否显示辅助信息，如辅助按钮(删除、上下移动等)，编辑状态框等
    public boolean mIsShowAuxiliary = true;
    // 是否显示对齐校准线
    private boolean mIsShowAlignLine = true;
    // 是否显示注记放大器
    private boolean mIsShowMarkMagnifier = false;

    // 放大器中绘制的背景图
    private Bitmap mMagnifierBitmap = null;
    // 笔刷粗细
    private float mMarkStrokeWidth = 0;
    // 笔刷颜色
    private int mMarkStrokeColor = 0;
    // 绘制曲线点集合
    private List<PointF> mMarkPoints = null;
    // 放大器中背景图的放大倍数
    private float mMagnifierScale = 2;

    // 编辑框画笔
    private Paint mFramePaint = null;
    // 编辑框虚线画笔
    private Paint mFrameDashPaint = null;
    // 注记画笔
    private Paint mMarkPaint = null;

    public CanvasEditLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CanvasEditLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates the layer layout into this view and binds the fields before anything touches
        // them. The edit view container is created here and added to the content layer, so it
        // moves and scales with that layer.
        LayoutInflater.from(context).inflate(R.layout.layout_canvas_edit, this);
        ButterKnife.bind(this);
        mViewContainer = new EditViewContainer(context, this);
        mContainerLayout.addView(mViewContainer);

        // Every layer and the alignment manager get a reference to this layout. The manager is
        // also shared with the container, and dispatchDraw draws the lines it holds.
        mBGViewCtrl.setParentEditLayout(this);
        mMarkDrawViewCtrl.setParentEditLayout(this);
        mCropMaskViewCtrl.setParentEditLayout(this);
        mRepeatGroupContainer.setParentEditLayout(this);

        mAlignmentLineManager = new AlignmentLineManager(context, this);
        mViewContainer.setAlignmentLineManager(mAlignmentLineManager);

        mContentMatrix = new Matrix();

        // Magnifier defaults: a 4dp white stroke until setMarkPath supplies real values, and
        // content shown at twice its current on-screen scale.
        mMarkStrokeWidth = DensityUtils.dpToPx(4.0f);
        mMarkStrokeColor = Color.WHITE;
        mMagnifierScale = 2.0f;
        mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFrameDashPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mFrameDashPaint.setStyle(Paint.Style.STROKE);
        mFrameDashPaint.setStrokeWidth(DensityUtils.dpToPx(context, 1));
        // Dashed frame paint: 1dp wide, with 5dp dashes and 4dp gaps. dispatchDraw strokes it over
        // a solid white rectangle, giving a dark dashed line on white.
        mFrameDashPaint.setPathEffect(new DashPathEffect(new float[] { DensityUtils.dpToPx(context, 5), DensityUtils.dpToPx(context, 4) }, 0));
        mFrameDashPaint.setColor(ColorUtils.parseColor("#4D4D4D"));
        mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Round joins and caps for the smoothed mark path drawn inside the magnifier.
        mMarkPaint.setStrokeJoin(Paint.Join.ROUND);
        mMarkPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * 向画布添加编辑视图
     * @param contentView 编辑内容视图
     * @param index 编辑视图层级位置，该参数不能小于0
     * @return 添加编辑视图结果，true代表成功，false代表失败
     */
    public boolean addEditView(CropContent contentView, int index) {
        // The index may run from 0 to the current child count inclusive; the count itself appends
        // after every existing child. For example, with 3 views index 3 is accepted and index 4
        // returns false.
        if(mViewContainer == null
                || contentView == null
                || index < 0
                || index > mViewContainer.getChildCount()) {
            return false;
        }
        mViewContainer.addView(contentView, index);

        return true;
    }

    /**
     * 从画布删除编辑视图
     * @param contentView 编辑内容视图
     * @return 删除编辑视图结果，true代表成功，false代表失败
     */
    public boolean removeEditView(CropContent contentView) {
        // Returns true whenever both references are non-null, whether or not the view was a child
        // of the container.
        if(mViewContainer == null
                || contentView == null) {
            return false;
        }
        mViewContainer.removeView(contentView);

        return true;
    }
    /**
     * 设置是否禁止触摸
     * @param isForbid true时onInterceptTouchEvent()直接拦截所有触摸事件
     */
    public void setIsForbidTouch(boolean isForbid) {
        // While set, the intercept returns before any gesture code, so pan and zoom stop too and
        // the stored gesture state is left untouched.
        mIsForbidTouch = isForbid;
    }
    /**
     * 设置view渲染辅助线状态
     * @param isShow 是否显示辅助线
     */
    public void setIsShowAlignLine(boolean isShow) {
        mIsShowAlignLine = isShow;
    }
    /**
     * 设置view渲染辅助按钮(删除、上下移动等)、编辑状态框状态
     * @param isShow 是否显示辅助
     */
    public void setIsShowAuxilary(boolean isShow) {
        mIsShowAuxiliary = isShow;
        // Redraws at once because dispatchDraw reads this flag. The align-line and magnifier
        // setters do not invalidate, so their changes show on the next redraw.
        invalidate();
    }

    /**
     * Read by dispatchDraw; ACTION_POINTER_DOWN also clears it when a second finger lands.
     */
    public void setIsShowMarkMagnifier(boolean isShow) {
        mIsShowMarkMagnifier = isShow;
    }
    /**
     * 获取画布内容视图
     * @return 返回编辑视图集合
     */
    public EditViewContainer getViewContainer() {

        return mViewContainer;
    }

    /**
     * 获取画布当前选中视图
     * @return 返回当前选中的视图
     */
    public CropContent getSelectedEditView() {

        return mViewContainer != null ? mViewContainer.getSelectedEditView() : null;
    }

    /**
     * 设置画布当前选中视图
     * @param contentView 画布选中视图
     */
    public void setSelectedEditView(CropContent contentView) {
        if(mViewContainer == null) {
            return;
        }
        mViewContainer.setSelectedEditView(contentView);
    }

    /**
     * 设置画布内容位置
     * @param left 内容左上角x
     * @param top 内容左上角y
     */
    public void setContentPosition(float left, float top) {
        // Stores the unscaled top-left and applies it to all six layers. dispatchDraw treats the
        // visible top-left as this value plus size*(1-scale)/2, which is the result of scaling
        // about the layer centre.
        mContentPosX = left;
        mContentPosY = top;

        // bg image
        if(null != mBGViewCtrl) {
            mBGViewCtrl.setX(mContentPosX);
            mBGViewCtrl.setY(mContentPosY);
        }

        // edit view container
        if(null != mContainerLayout) {
            mContainerLayout.setX(mContentPosX);
            mContainerLayout.setY(mContentPosY);
        }

        // mask view
        if(null != mCropMaskViewCtrl) {
            mCropMaskViewCtrl.setX(mContentPosX);
            mCropMaskViewCtrl.setY(mContentPosY);
        }

        // draw mark view
        if(null != mMarkDrawViewCtrl) {
            mMarkDrawViewCtrl.setX(mContentPosX);
            mMarkDrawViewCtrl.setY(mContentPosY);
        }

        // repeat view
        if(null != mRepeatGroupContainer) {
            mRepeatGroupContainer.setX(mContentPosX);
            mRepeatGroupContainer.setY(mContentPosY);
        }

        // custom container
        if(null != mCustomContainerLayout) {
            mCustomContainerLayout.setX(mContentPosX);
            mCustomContainerLayout.setY(mContentPosY);
        }
    }

    /**
     * 设置画布大小
     * @param contentWidth, contentHeight 画布大小尺寸
     */
    public void setContentSize(float contentWidth, float contentHeight) {
        // 内容容器尺寸必须大于0
        if(contentWidth <= 0 || contentHeight <= 0) {
            return;
        }

        // Non-positive sizes above leave the previous size in place. The layout params below
        // truncate to whole pixels (1079.7 becomes 1079), while these float fields keep the exact
        // values for the frame and clamp math.
        mContentWidth = contentWidth;
        mContentHeight = contentHeight;

        // 更新背景图容器尺寸
        if(null != mBGViewCtrl) {
            ViewGroup.LayoutParams bgPs = mBGViewCtrl.getLayoutParams();
            bgPs.width = (int)contentWidth;
            bgPs.height = (int)contentHeight;
            mBGViewCtrl.setLayoutParams(bgPs);
        }

        // 更新画布内容容器尺寸
        if(null != mContainerLayout) {
            ViewGroup.LayoutParams ps = mContainerLayout.getLayoutParams();
            ps.width = (int)contentWidth;
            ps.height = (int)contentHeight;
            mContainerLayout.setLayoutParams(ps);
        }

        // 更新裁剪区域尺寸
        if(null != mCropMaskViewCtrl) {
            ViewGroup.LayoutParams lps = mCropMaskViewCtrl.getLayoutParams();
            lps.width = (int)contentWidth;
            lps.height = (int)contentHeight;
            mCropMaskViewCtrl.setLayoutParams(lps);
        }

        // 更新注记容器尺寸
        if(null != mMarkDrawViewCtrl) {
            ViewGroup.LayoutParams lps = mMarkDrawViewCtrl.getLayoutParams();
            lps.width = (int)contentWidth;
            lps.height = (int)contentHeight;
            mMarkDrawViewCtrl.setLayoutParams(lps);
        }

        // 更新分组容器尺寸
        if(null != mRepeatGroupContainer) {
            ViewGroup.LayoutParams lps = mRepeatGroupContainer.getLayoutParams();
            lps.width = (int)contentWidth;
            lps.height = (int)contentHeight;
            mRepeatGroupContainer.setLayoutParams(lps);
        }

        // 更新自定义内容容器尺寸
        if(null != mCustomContainerLayout) {
            ViewGroup.LayoutParams lps = mCustomContainerLayout.getLayoutParams();
            lps.width = (int)contentWidth;
            lps.height = (int)contentHeight;
            mCustomContainerLayout.setLayoutParams(lps);
        }

        // 更新还原按钮显示状态
        updateResumeSizeBtnVisibility();
    }

    /**
     * 设置内容缩放系数
     * @param scale 缩放系数
     */
    public void setContentScale(float scale) {
        // 缩放必须大于0
        if(scale <= 0) {
            return;
        }
        // Applies the same scale to all six layers, then refreshes the resume button and notifies
        // the listener. clampContentPosition and dispatchDraw read this field, so it must match
        // the layers' view scale.
        mContentScale = scale;

        // 背景容器缩放
        if(null != mBGViewCtrl) {
            mBGViewCtrl.setScaleX(scale);
            mBGViewCtrl.setScaleY(scale);
        }

        // 画布内容容器缩放
        if(null != mContainerLayout) {
            mContainerLayout.setScaleX(scale);
            mContainerLayout.setScaleY(scale);
        }

        // 裁剪区域容器缩放
        if(null != mCropMaskViewCtrl) {
            mCropMaskViewCtrl.setScaleX(scale);
            mCropMaskViewCtrl.setScaleY(scale);
        }

        // 注记容器缩放
        if(null != mMarkDrawViewCtrl) {
            mMarkDrawViewCtrl.setScaleX(scale);
            mMarkDrawViewCtrl.setScaleY(scale);
        }

        // 分组容器缩放
        if(null != mRepeatGroupContainer) {
            mRepeatGroupContainer.setScaleX(scale);
            mRepeatGroupContainer.setScaleY(scale);
        }

        // 自定义内容容器缩放
        if(null != mCustomContainerLayout) {
            mCustomContainerLayout.setScaleX(scale);
            mCustomContainerLayout.setScaleY(scale);
        }

        // 更新还原按钮显示状态
        updateResumeSizeBtnVisibility();

        // 事件通知外部
        if(null != mContentScaleListener) {
            mContentScaleListener.onContentScaleChanged(scale);
        }
    }

    /**
     * 更新还原按钮显示状态
     * 缩放后的画布内容超出外层容器时显示还原按钮，裁剪模式下不显示
     */
    public void updateResumeSizeBtnVisibility() {
        // Compares the scaled content with this view's own size. For example, content 1000x1000 at
        // scale 1.2 in a 1080x1920 view gives 1200 > 1080, so the button shows unless the crop
        // mask is visible. Before layout getWidth() is 0, so any positive content counts as
        // overflowing.
        if(mContentWidth * mContentScale > getWidth() || mContentHeight * mContentScale > getHeight()) {
            if (mCropMaskViewCtrl.getVisibility() == VISIBLE) {
                // 裁剪模式下，不显示还原按钮
                mResumeSizeBtn.setVisibility(GONE);
            } else {
                mResumeSizeBtn.setVisibility(VISIBLE);
            }
        } else {
            mResumeSizeBtn.setVisibility(GONE);
        }
    }

    /**
     * 该方法设置画布背景样式
     * @param colValue 画布背景颜色
     * @param bgImgUrl 画布背景图片url地址
     * @param bgImgRenderType 渲染类型
     * @param bgImgRotation 背景图旋转
     * @return 是否设置画布背景成功
     */
    public boolean setCanvasStyle(String imgId, String bgImgUrl, String colValue, int bgImgRenderType, int bgImgRotation) {
        if(mBGViewCtrl == null) {
            return false;
        }
        mBGViewCtrl.setColor(colValue);
        // An empty URL also increments the counter, so clearing the texture cancels any load still
        // in flight. Example: call 1 loads A with version 1, call 2 clears with version 2, and A
        // arriving afterwards is ignored.
        final int version = ++mBgLoadVersion;
        if (!TextUtils.isEmpty(bgImgUrl)) {
            // The texture is set asynchronously once the bitmap loads, while the colour is applied
            // immediately. A load superseded by a later call is ignored when it finishes.
            Glide.with(this).asBitmap().load(bgImgUrl).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    if (version != mBgLoadVersion) {
                        return;
                    }
                    mBGViewCtrl.setTexture(imgId, resource, bgImgRenderType, bgImgRotation);
                }
            });
        } else { //clear bg image
            // Cleared synchronously; imgId, render type and rotation are still passed along with
            // the null bitmap.
            mBGViewCtrl.setTexture(imgId, null, bgImgRenderType, bgImgRotation);
        }
        return true;
    }

    /**
     * Forwards the effect layer list to the background view as given; returns false only when the
     * background view is not bound.
     */
    public boolean setEffectLayers(List<CanvasEffectLayer> elrSegment) {
        if(mBGViewCtrl == null) {
            return false;
        }
        mBGViewCtrl.setEffectLayers(elrSegment);
        return true;
    }

    /**
     * Passes the texture position, per-axis scale and adjustment straight to the background view,
     * with no range checks here.
     */
    public boolean setTextureTransform(float posx, float posy, float scalex, float scaley, float scaleAdjust) {
        if(mBGViewCtrl == null) {
            return false;
        }
        mBGViewCtrl.setTextureTransform(posx, posy, scalex, scaley, scaleAdjust);
        return true;
    }

    /***
     * 设置画布相框
     * @param fmId 相框ID
     * @param framePath 相框图片
     * @param border 相框图片的源区域边框
     * @param outerBorder 相框图片的外层边框
     * @param bgImgRenderType 大于0时加载相框，否则清除相框
     * @return 是否设置成功
     */
    public boolean setCanvasFrame(String fmId, String framePath, List<Float> border, List<Float> outerBorder, float bgImgRenderType, float sticker_scale_ratio) {
        if(mBGViewCtrl == null) {
            return false;
        }
        // A frame is loaded only when a path is given and bgImgRenderType is positive. Otherwise
        // the frame is cleared at once with a null id, bitmap and rects and both ratios at 1.
        if (!TextUtils.isEmpty(framePath) && bgImgRenderType > 0) {
            Glide.with(this).asBitmap().load(framePath).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    Rect resRect = new Rect(0, 0, resource.getWidth(), resource.getHeight());
                    // border and outerBorder are read as left, top, right and bottom, truncated to
                    // ints; a null list or one shorter than four gives null.
                    Rect srcRect = border != null && border.size() >= 4 ? new Rect(border.get(0).intValue(), border.get(1).intValue(), border.get(2).intValue(), border.get(3).intValue()) : null;
                    // A missing rect, or one not fully inside the bitmap, falls back to the whole
                    // bitmap. For a 300x200 bitmap, [10,10,290,190] is kept, while [0,0,400,200]
                    // becomes [0,0,300,200].
                    if (srcRect == null || !resRect.contains(srcRect)) srcRect = resRect;
                    Rect borderRect = outerBorder != null && outerBorder.size() >= 4 ? new Rect(outerBorder.get(0).intValue(), outerBorder.get(1).intValue(), outerBorder.get(2).intValue(), outerBorder.get(3).intValue()) : null;
                    if(null == borderRect || !resRect.contains(borderRect)) borderRect = resRect;
                    mBGViewCtrl.setFrame(fmId, resource, srcRect, borderRect, bgImgRenderType, sticker_scale_ratio);
                }

                // The empty onLoadCleared leaves the frame already handed to the background view
                // as it is.
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        } else { // clear frame
            mBGViewCtrl.setFrame(null, null, null, null, 1.0f, 1.f);
        }
        return true;
    }

    public boolean setFrameMask(String frameMaskPath) {
        if(mBGViewCtrl == null) {
            return false;
        }
        // An empty path clears the mask immediately. Otherwise the current mask stays until the
        // new bitmap arrives.
        if (TextUtils.isEmpty(frameMaskPath)) { //clear mask bitmap
            mBGViewCtrl.setMaskBitmap(null);
        } else {
            Glide.with(this).asBitmap().load(frameMaskPath).into(new CustomTarget<Bitmap>() {

                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                    if (resource != null) {
                        mBGViewCtrl.setMaskBitmap(resource);
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });
        }
        return true;
    }

    /**
     * 绘制画布编辑框
     * @param canvas 画布
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so every frame, button and the magnifier drawn below land on top of
        // the layers.
        super.dispatchDraw(canvas);
        if(null == mViewContainer) {
            return;
        }
        // Re-applies the stored position to all six layers on every draw pass.
        setContentPosition(mContentPosX, mContentPosY);
        // 以画布中点为缩放中心，计算缩放后画布左上角
        float left = mContentPosX + mContentWidth * (1 - mContentScale) / 2;
        // Visible top-left of the scaled canvas. For example, posX 40, width 1000 and scale 0.8
        // give left 40 + 1000*0.2/2 = 140. Every frame coordinate below is a content coordinate
        // times the scale, plus this corner.
        float top = mContentPosY + mContentHeight * (1 - mContentScale) / 2;
        // 绘制画布内容编辑框
        CropContent selectedView = mViewContainer.getSelectedEditView();
        if(null != selectedView) {
            // Alignment lines are drawn before the layer and rotation, so they are neither clipped
            // to the canvas area nor rotated with the selection.
            if(mIsShowAlignLine && mAlignmentLineManager != null)
            {
                // 绘制吸附校准辅助线
                mAlignmentLineManager.drawAlignLines(canvas, left, top);
            }
            // Offscreen layer bounded to the scaled canvas, so the frame and its buttons are
            // clipped to the canvas area. restoreToCount(count) at the end pops both this layer
            // and the rotation.
            int count = canvas.saveLayer(left, top,
                    left + mContentWidth * mContentScale,
                    top + mContentHeight * mContentScale, mFramePaint, Canvas.ALL_SAVE_FLAG);
            // 处理旋转
            Matrix rotateMatrix = new Matrix();
            // Rotates by the selected view's rotation about its centre in screen space. Example:
            // content pos (100,50), size 200x100, scale 0.5 and corner (140,160) give the pivot
            // (140+100, 160+50) = (240,210).
            rotateMatrix.postRotate(selectedView.getRotation(),
                    left + (selectedView.getContentPosX()
                            + selectedView.getContentWidth() / 2) * mContentScale,
                    top + (selectedView.getContentPosY()
                            + selectedView.getContentHeight() / 2) * mContentScale);
            canvas.concat(rotateMatrix);
            // 编辑框
            Rect rect = new Rect((int) (left + (selectedView.getContentPosX() * mContentScale)), (int) (top + (selectedView.getContentPosY()) * mContentScale),
                    (int) (left + (selectedView.getContentPosX() + selectedView.getContentWidth()) * mContentScale), (int) (top + (selectedView.getContentPosY() + selectedView.getContentHeight()) * mContentScale));
            // 是否绘制辅助按钮
            boolean auxSwitch = (mIsShowAuxiliary && !selectedView.isLocked() && !selectedView.isFixed());
            // The frame depends on the selected view's own flag, but the buttons below depend only
            // on auxSwitch, so buttons can appear without a frame.
            if (selectedView.getSelectedFrameVisible()) {
                // Group content (a FrameLayout) gets a white solid frame under the dashed paint
                // plus an outline of its selected child. A repeat-group layout instead gets a
                // border around the whole canvas and no buttons.
                if (selectedView.getContentView() instanceof FrameLayout) {
                    // 组合视图
                    if (!isRepeatGroupLayout((FrameLayout)selectedView.getContentView())) {
                        // 非重复组布局，绘制编辑框及选中子视图边框
                        mFramePaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 1));
                        mFramePaint.setColor(ColorUtils.parseColor(
                                "#FFFFFF"
                        ));
                        canvas.drawRect(rect, mFramePaint);

                        canvas.drawRect(rect, mFrameDashPaint);
                        List<PointF> pointFList = selectedView.getSelectedChildLocalBound();
                        // The child bound holds corners in content units relative to the frame's
                        // top-left, scaled like the frame. The path visits them in the order 0, 1,
                        // 3, 2 and needs at least four entries.
                        if (pointFList != null) {
                            Path path = new Path();
                            path.moveTo(rect.left + pointFList.get(0).x * mContentScale, rect.top + pointFList.get(0).y * mContentScale);
                            path.lineTo(rect.left + pointFList.get(1).x * mContentScale, rect.top + pointFList.get(1).y * mContentScale);
                            path.lineTo(rect.left + pointFList.get(3).x * mContentScale, rect.top + pointFList.get(3).y * mContentScale);
                            path.lineTo(rect.left + pointFList.get(2).x * mContentScale, rect.top + pointFList.get(2).y * mContentScale);
                            path.close();

                            // Two-pass stroke: 2dp light grey underneath, then 1dp white on top,
                            // leaving a thin grey edge on each side of the white line.
                            mFramePaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 2));
                            mFramePaint.setColor(ColorUtils.parseColor(
                                    "#E0E0E0"
                            ));
                            canvas.drawPath(path, mFramePaint);
                            mFramePaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 1));
                            mFramePaint.setColor(ColorUtils.parseColor(
                                    "#FFFFFF"
                            ));
                            canvas.drawPath(path, mFramePaint);
                        }
                        // A fixed child hides the buttons even when the group itself is neither
                        // locked nor fixed.
                        if (selectedView.getSelectedChildView() != null && selectedView.getSelectedChildView().isFixed()) {
                            auxSwitch = false;
                        }
                    } else {
                        // restore() pops the layer and the rotation pushed above, so this border
                        // is drawn unrotated and unclipped. The restoreToCount(count) at the end
                        // then has nothing left to pop.
                        canvas.restore();
                        // 重复组布局，绘制整个画布的边框
                        int border = DensityUtils.dpToPx(getContext(), 1);
                        // Sized from the edit view container's size times the scale, and inset by
                        // one stroke width per side so the 1dp stroke, centred on the edge, stays
                        // inside the canvas.
                        RectF rectFull = new RectF(left + border, top + border,
                                left + mViewContainer.getWidth() * mContentScale - border,
                                top + mViewContainer.getHeight() * mContentScale - border);
                        mFramePaint.setStrokeWidth(border);
                        mFramePaint.setColor(ColorUtils.parseColor(
                                "#FFFFFF"
                        ));
                        canvas.drawRect(rectFull, mFramePaint);

                        canvas.drawRect(rectFull, mFrameDashPaint);

                        auxSwitch = false;
                    }
                } else {
                    // 设置画笔样式：描边
                    mFramePaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 2));
                    mFramePaint.setColor(ColorUtils.parseColor(
                            "#E0E0E0"
                    ));
                    // Plain content views get the same grey-under-white double stroke, drawn
                    // straight around the rotated rect.
                    canvas.drawRect(rect, mFramePaint);
                    mFramePaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 1));
                    mFramePaint.setColor(ColorUtils.parseColor(
                            "#FFFFFF"
                    ));
                    canvas.drawRect(rect, mFramePaint);
                }
            }
            // 绘制缩放，删除，左翻转，右翻转等按钮
            if (auxSwitch) {
                for (CropContent.AuxiliaryItem item : selectedView.getAuxiliaryList()) {
                    if (item.visible && item.enabled && null != item.drawable) {
                        // Button bounds come from the frame rect on the rotated canvas, so each
                        // button turns with the frame. Hidden, disabled or drawable-less items are
                        // skipped.
                        Rect tmp = item.computeBounds(rect, 1);
                        item.drawable.setBounds(tmp);
                        item.drawable.draw(canvas);
                    }
                }
            }
            canvas.restoreToCount(count);
        }
        // The whole-canvas frame is independent of selection; onEmptyClick turns it off through
        // the container.
        if(mViewContainer.isFullFrameVisible()) {
            int border = DensityUtils.dpToPx(getContext(), 1);
            RectF rectFull = new RectF(left + border, top + border,
                        left + mViewContainer.getWidth() * mContentScale - border,
                        top + mViewContainer.getHeight() * mContentScale - border);
            mFramePaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 2));
            mFramePaint.setColor(ColorUtils.parseColor(
                    "#E0E0E0"
            ));
            canvas.drawRect(rectFull, mFramePaint);

            mFramePaint.setStrokeWidth(border);
            mFramePaint.setColor(ColorUtils.parseColor(
                    "#FFFFFF"
            ));
            canvas.drawRect(rectFull, mFramePaint);
        }

        if (mIsShowMarkMagnifier) {
            // Drawn last, so the magnifier sits above every frame and button.
            drawMarkMagnifier(canvas);
        }
    }

    /**
     * Clamps the unscaled position per axis, then rebuilds mContentMatrix to match. Where the
     * scaled canvas is at least as large as this view, it must cover the view edge to edge; where
     * it is smaller, it is centred. The visible left is posX + w(1-s)/2 and the visible right is
     * posX + w(1+s)/2.
     */
    private void clampContentPosition() {
        float x = mContentPosX;
        float y = mContentPosY;
        // 缩放后内容大于容器时，限制位移使内容不露出容器边缘
        if(mContentWidth * mContentScale >= getWidth()) {
            // The visible left may not pass 0, and the visible right may not fall short of the
            // view width. For example, w 1000, s 2 and view 1080 allow posX from 1080-1500 = -420
            // up to 500; at 500 the visible left is 500-500 = 0.
            if(mContentPosX > (mContentScale - 1) * mContentWidth / 2) {
                x = (mContentScale - 1) * mContentWidth / 2;
            }
            else if(mContentPosX < (getWidth() - mContentWidth * (mContentScale + 1) / 2)) {
                x = getWidth() - mContentWidth * (mContentScale + 1) / 2;
            }
        }
        // 内容小于容器时，居中
        else {
            // Scaling keeps the centre, so centring the unscaled rect also centres the scaled one.
            // For example, view 1080 and w 1000 give 40 at any scale.
            x = (getWidth() - mContentWidth) / 2;
        }

        // 同上
        if(mContentHeight * mContentScale >= getHeight()) {
            if(mContentPosY > (mContentScale - 1) * mContentHeight / 2) {
                y = (mContentScale - 1) * mContentHeight / 2;
            }
            else if(mContentPosY < (getHeight() - mContentHeight * (mContentScale + 1) / 2)) {
                y = getHeight() - mContentHeight * (mContentScale + 1) / 2;
            }
        }
        // 同上
        else {
            y = (getHeight() - mContentHeight) / 2;
        }
        mContentPosX = x;
        mContentPosY = y;
        float points[] = new float[] { x, y };
        Matrix matrix = new Matrix();
        // Scaling the top-left about the canvas centre gives the visible top-left, x + w(1-s)/2.
        matrix.postScale(mContentScale, mContentScale, mContentPosX + mContentWidth / 2, mContentPosY + mContentHeight / 2);
        matrix.mapPoints(points);
        mContentMatrix.reset();
        mContentMatrix.postScale(mContentScale, mContentScale);
        // The rebuilt matrix scales by s, then shifts so the centred rest rect, whose left is
        // (W-w)/2, lands on that visible corner: s*(W-w)/2 plus the translate equals points[0].
        // ACTION_MOVE relies on this to read the position back from the matrix.
        mContentMatrix.postTranslate(points[0] - (getWidth() - mContentWidth) / 2 * mContentScale, points[1] - (getHeight() - mContentHeight) / 2 * mContentScale);
    }

    /**
     * 绘制注记放大器，默认位于左上角，触摸点落在该区域时移到右上角
     * @param canvas 画布
     */
    private void drawMarkMagnifier(Canvas canvas) {
        // Nothing is drawn without a positive stroke width and at least one point; the last point
        // is the one magnified.
        if ((mMarkStrokeWidth <= 0)
                || mMarkPoints == null || mMarkPoints.isEmpty()) {
            return;
        }

        float top = DensityUtils.dpToPx(3);

        // The radius scales with the canvas width. For example, 1080 px gives 144, a 288 px lens
        // inset by a 3dp margin.
        float radius = canvas.getWidth() / 7.5f;
        float left;
        // A touch inside the lens's top-left square (side 2*radius plus the margin) moves the lens
        // to the top right.
        if (mTouchX <= 2*radius + top && mTouchY <= 2*radius + top) {
            left = canvas.getWidth() - 2*radius - top;
        } else {
            left = top;
        }
        float centerX = left + radius;
        float centerY = top + radius;

        Path magnifierPath = new Path();
        magnifierPath.addCircle(centerX, centerY, radius, Path.Direction.CCW);
        mMarkPaint.setColor(Color.WHITE);
        mMarkPaint.setStyle(Paint.Style.STROKE);
        mMarkPaint.setStrokeWidth(DensityUtils.dpToPx(4));
        // The 4dp ring is stroked before clipping, so where magnified content is drawn it covers
        // the ring's inner half and only the outer half stays visible.
        canvas.drawPath(magnifierPath, mMarkPaint);
        PointF pointF = mMarkPoints.get(mMarkPoints.size() - 1);

        canvas.save();
        canvas.clipPath(magnifierPath);

        // Translate, then scale, so content point (x, y) lands at the lens centre at magnification
        // s*m. For example, s 0.5 and m 2 draw content at 1x, with the last mark point in the
        // middle.
        canvas.translate(centerX - pointF.x * mContentScale * mMagnifierScale,
                centerY - pointF.y * mContentScale * mMagnifierScale);
        canvas.scale(mContentScale * mMagnifierScale, mContentScale * mMagnifierScale);
        if(mMagnifierBitmap != null)
        {
            // The bitmap's pixel (0,0) sits at the content origin, one bitmap pixel per content
            // unit before the lens scale.
            canvas.drawBitmap(mMagnifierBitmap, 0,0, null);
        }

        mMarkPaint.setColor(mMarkStrokeColor);
        mMarkPaint.setStrokeWidth(mMarkStrokeWidth);

        Path path = new Path();
        for(int i = 0; i < mMarkPoints.size(); ++i) {
            PointF point = mMarkPoints.get(i);
            if (i == 0) {
                path.moveTo(point.x, point.y);
            } else {
                PointF pointpre = mMarkPoints.get(i - 1);
                // Each segment is a quadratic curve that uses the previous point as its control
                // and ends at the midpoint. The path therefore stops short of the last point. For
                // example, (0,0),(10,0),(10,10) ends at (10,5).
                path.quadTo(pointpre.x, pointpre.y, (point.x + pointpre.x) / 2, (point.y + pointpre.y) / 2);
            }
        }
        canvas.drawPath(path, mMarkPaint);
        canvas.restore();

        mMarkPaint.setColor(Color.WHITE);
        mMarkPaint.setStrokeWidth(DensityUtils.dpToPx(1));
        // Crosshair through the lens centre, which is exactly where the last point is drawn.
        canvas.drawLine(left, centerY,
                2 * radius + left, centerY, mMarkPaint);
        canvas.drawLine(centerX, top,
                centerX, 2 * radius + top, mMarkPaint);

        // The centre dot's radius is the stroke width at screen scale, capped at 90% of the lens
        // radius. For example, width 12 at scale 0.5 gives 6.
        float centerR = mMarkStrokeWidth * mContentScale;
        float maxR = radius * 0.9f;
        if(centerR >= maxR) {
            centerR = maxR;
        }
        mMarkPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerY, centerR, mMarkPaint);
    }
    /**
     * True only for a non-null layout that the repeat-group container reports holding;
     * dispatchDraw uses it to switch to the whole-canvas border.
     */
    public boolean isRepeatGroupLayout(FrameLayout contentView) {
        return (contentView != null
                && mRepeatGroupContainer != null
                && mRepeatGroupContainer.containsLayout(contentView));
    }
    /**
     * Pan and pinch are applied here, not in onTouchEvent, so they take effect while events still
     * reach the children; the return value only decides who gets the rest of the stream.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if(mIsForbidTouch) {
            return true;
        }

        // 画布有选中视图时不拦截，由选中视图处理触摸
        if(null != getSelectedEditView()) {
            return false;
        }
        // In mark mode, a single-finger drag is left to the mark draw view: ACTION_MOVE skips
        // panning and the method returns false. Two fingers still zoom and pan.
        boolean mark = null != mMarkDrawViewCtrl && mMarkDrawViewCtrl.getVisibility() == VISIBLE;
        // Coordinates come from the pointer at getActionIndex(), which is 0 for ACTION_MOVE, so
        // pan deltas follow the first pointer.
        int actionType = ev.getActionIndex();
        float x = ev.getX(actionType);
        float y = ev.getY(actionType);
        this.mTouchX = x;
        this.mTouchY = y;
        if (-1 == mLastTouchX && -1 == mLastTouchY) {
            mLastTouchX = mTouchX;
            mLastTouchY = mTouchY;
        }
        switch (ev.getActionMasked()) {
            // 有手指触摸view
            case MotionEvent.ACTION_DOWN:
                mTouchMode = TOUCH_MODE_DRAG;
                // 记录按下点坐标
                mDownX = mTouchX;
                mDownY = mTouchY;
                // Travel distance is reset here and recomputed only on up events, so an earlier
                // gesture's value does not carry into a new one.
                mMoveDistance = 0;
                break;
            // 新手指按下
            case MotionEvent.ACTION_POINTER_DOWN:
                mTouchMode = TOUCH_MODE_ZOOM;
                // 获取两个手指距离
                mLastPointerSpacing = PointerSpacing.spacing(ev);
                // 获取两个手指中心点
                PointF po = PointerSpacing.midpoint(ev);
                mZoomCenterX = po.x;
                mZoomCenterY = po.y;
                // A second finger switches to zoom mode and also hides the magnifier.
                mIsShowMarkMagnifier = false;
                break;
            // 有手指(多个手指)触摸move时
            case MotionEvent.ACTION_MOVE:
                if (mark && TOUCH_MODE_DRAG == mTouchMode) {
                    break;
                }
                // 处理缩放
                if (TOUCH_MODE_ZOOM == mTouchMode) {
                    // 获取本次两个手指距离
                    float newDist = PointerSpacing.spacing(ev);
                    // 本次缩放系数相对于上次系数，总缩放限制在1到10之间
                    float variedDist = newDist / mLastPointerSpacing;
                    // Clamps the ratio so the total scale stays within 1..10. Scale 9 with ratio
                    // 1.5 would give 13.5, so the ratio becomes 10/9 and the scale lands on 10. A
                    // fitted scale below 1, such as 0.5, jumps to 1 on the first pinch step.
                    if (mContentScale * variedDist < 1) {
                        variedDist = 1 / mContentScale;
                    } else if (mContentScale * variedDist > 10) {
                        variedDist = 10 / mContentScale;
                    }

                    // 更新缩放系数
                    mContentScale *= variedDist;

                    // Moves the pivot by the same delta as the pan below, so scaling stays about
                    // the midpoint as the fingers travel.
                    mZoomCenterX += mTouchX - mLastTouchX;
                    mZoomCenterY += mTouchY - mLastTouchY;

                    mContentMatrix.postScale(variedDist, variedDist, mZoomCenterX, mZoomCenterY);

                    // 更新前一次的距离
                    mLastPointerSpacing = newDist;
                }
                // 处理拖曳
                mContentMatrix.postTranslate(mTouchX - mLastTouchX, mTouchY - mLastTouchY);
                RectF rectF = new RectF();
                // Starts from the content rect centred in this view at rest, then maps it through
                // the matrix to get the visible, scaled rect.
                rectF.left = (getWidth() - mContentWidth) / 2;
                rectF.top = (getHeight() - mContentHeight) / 2;
                rectF.right = (rectF.left + mContentWidth);
                rectF.bottom = (rectF.top + mContentHeight);
                mContentMatrix.mapRect(rectF);
                Matrix matrix1 = new Matrix();
                // Undoes the scale about that rect's centre, leaving the unscaled rect whose
                // top-left is the layer position. For example, a visible rect 0..2000 wide at
                // scale 2 gives 500..1500, so posX is 500.
                matrix1.postScale(1 / mContentScale, 1 / mContentScale, rectF.centerX(), rectF.centerY());
                matrix1.mapRect(rectF);
                mContentPosX = rectF.left;
                mContentPosY = rectF.top;
                // Clamping rewrites both the position and mContentMatrix, so the next move starts
                // from the corrected state. Pushing the scale afterwards notifies the listener on
                // every move, even a pure pan.
                clampContentPosition();
                setContentPosition(mContentPosX, mContentPosY);
                // 更新缩放系数，并通知外部
                setContentScale(mContentScale);
                // Stored after use, so the next move's delta is relative to this event.
                mLastTouchX = mTouchX;
                mLastTouchY = mTouchY;
                invalidate();

                break;
            // 仅响应当前up的手指(可能仍然有其他手指持续按住view)
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                mTouchMode = TOUCH_MODE_NONE;
                // Distance from the down point to the pointer now lifting. For example, down
                // (100,100) and up (106,108) give 10, which is not enough to intercept.
                mMoveDistance = (float) Math.sqrt((mTouchX - mDownX) * (mTouchX - mDownX) + (mTouchY - mDownY) * (mTouchY - mDownY));
                mTouchX = -1;
                mTouchY = -1;
                mLastTouchX = -1;
                mLastTouchY = -1;
                invalidate();
                break;
            default:
                break;
        }
        // Mark-mode drags stay with the children. mMoveDistance is non-zero only after an up in
        // this gesture, so interception starts at an up that ended more than 10 px from the down
        // point and covers later events of the same gesture. The children then receive
        // ACTION_CANCEL.
        if (mark && TOUCH_MODE_DRAG == mTouchMode) {
            return false;
        }
        // 按下后移动超过一定距离时拦截，后续事件自己处理
        return mMoveDistance > 10 || super.onInterceptTouchEvent(ev);
    }

    @OnClick(R.id.btn_resume_size)
    public void onResumeSizeClick() {
        // Refits only once both this view and the content have a size, because the fit divides the
        // view size by the content size.
        if(getWidth() > 0 && getHeight() > 0
                && mContentWidth > 0 && mContentHeight > 0)
        {
            resumeContentSize(mContentWidth, mContentHeight);
        }
    }

    public void resumeContentSize(float contentWidth, float contentHeight) {
        if (contentWidth <= 0 || contentHeight <= 0) {
            return;
        }
        // Re-applies the size first, so the resume-button check and the fit below both use it.
        setContentSize(contentWidth, contentHeight);
        // resume size时，需要将画布同时缩放，居中
        float xRatio = getWidth() / contentWidth;
        float yRatio = getHeight() / contentHeight;
        // The smaller ratio fits the whole canvas. For example, view 1080x1920 and content
        // 2160x2160 give 0.5 and 0.889, so the scale is 0.5.
        float scale = xRatio < yRatio ? xRatio : yRatio;
        // 画布缩放
        setContentScale(scale);
        // 画布居中
        float x = (getWidth() - contentWidth) / 2;
        // Centres the unscaled rect. In that example x is -540, and scaling about the centre shows
        // the canvas from 0 to 1080.
        float y = (getHeight() - contentHeight) / 2;
        setContentPosition(x, y);
        // Resets the gesture matrix to the fitted scale about the view centre, so the next move
        // starts from the centred canvas.
        mContentMatrix.reset();
        mContentMatrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
    }

    /**
     * Tap on the empty-area button. It deselects unless crop mode is active or the selected view
     * must stay selected, then notifies the container's no-focus listener after the selection and
     * whole-canvas frame are already cleared.
     */
    @OnClick(R.id.btn_empty)
    public void onEmptyClick() {
        // 裁剪模式下，点击背景不做处理
        if (mCropMaskViewCtrl != null && mCropMaskViewCtrl.getVisibility() == VISIBLE) {
            return;
        }

        // 选中视图需始终保持选中时不取消选中
        CropContent selectedEditView = getSelectedEditView();
        if (selectedEditView != null
                && selectedEditView.getSelectEnable()
                && selectedEditView.getAlwaysSelected()) {
            return;
        }

        setSelectedEditView(null);
        if(mViewContainer != null) {
            mViewContainer.setFullFrameVisible(false);
            if (mViewContainer.getOnNoViewFocusListener() != null) {
                mViewContainer.getOnNoViewFocusListener().onNoViewFocus();
            }
        }
    }

    /**
     * Stores the stroke style and point list used by drawMarkMagnifier, then redraws. The list is
     * kept by reference, so later changes to it show on the next draw.
     */
    public void setMarkPath(float width, int color, List<PointF> points) {
        mMarkStrokeWidth = width;
        mMarkStrokeColor = color;
        mMarkPoints = points;
        invalidate();
    }

    public void setZoomFactor(float zoomFactor, float contentWidth, float contentHeight) {
        // All three values must be positive. The factor is stored for getZoomFactor, and the
        // canvas is resized and refitted to the given size.
        if (zoomFactor <= 0 || contentWidth <= 0 || contentHeight <= 0) {
            return;
        }
        mZoomFactor = zoomFactor;
        resumeContentSize(contentWidth, contentHeight);
    }

    /**
     * Lens background, drawn in content units; set without invalidate, so it shows on the next
     * redraw.
     */
    public void setMagnifierBitmap(Bitmap bitmap) {
        mMagnifierBitmap = bitmap;
    }

    public ConstraintLayout getContentContainerLayout() {
        return mContainerLayout;
    }
    public ConstraintLayout getCustomContainerLayout() {
        return mCustomContainerLayout;
    }
    public CanvasBgView getBackgroundView() {
        return mBGViewCtrl;
    }

    public CanvasCropMaskView getCropMaskView() {
        return mCropMaskViewCtrl;
    }

    public CanvasMarkDrawView getMarkDrawView() { return mMarkDrawViewCtrl; }

    public CanvasRepeatGroupContainer getRepeatGroupContainer() {
        return mRepeatGroupContainer;
    }

    public Button getResumeSizeBtn() {
        return mResumeSizeBtn;
    }

    public float getZoomFactor() { return mZoomFactor; }

    /**
     * Null listeners are ignored here and in the next two setters and setOnNoViewFocusListener, so
     * these setters cannot clear a listener once it is set.
     */
    public void setOnBgViewUpdateListener(CanvasBgView.BgUpdateListener listener) {
        if (null != mBGViewCtrl && null != listener) {
            mBGViewCtrl.setOnBgUpdateListener(listener);
        }
    }

    public void setOnMarkDrawListener(CanvasMarkDrawView.OnMarkDrawListener listener) {
        if (null != mMarkDrawViewCtrl && null != listener) {
            mMarkDrawViewCtrl.setOnMarkDrawListener(listener);
        }
    }

    public void setOnGroupLayoutSelectedListener(CanvasRepeatGroupContainer.OnGroupLayoutSelectedListener listener) {
        if (null != mRepeatGroupContainer && null != listener) {
            mRepeatGroupContainer.setOnGroupLayoutSelectedListener(listener);
        }
    }


    /**
     * Unlike the other listener setters, null is accepted here and removes the scale listener.
     */
    public void setOnLayoutContentScaleListener(OnContentScaleListener listener) {
        mContentScaleListener = listener;
    }

    public void setOnNoViewFocusListener(EditViewContainer.NoViewFocusListener listener) {
        if (null != mViewContainer && null != listener) {
            mViewContainer.setOnNoViewFocusListener(listener);
        }
    }

    public void setImageUrlPrefix(String prefix) { mImageUrlPrefix = prefix; }

    public String getImageUrlPrefix() { return mImageUrlPrefix; }

    public float getContentWidth() {
        return mContentWidth;
    }

    public float getContentHeight() {
        return mContentHeight;
    }

    public float getContentPositionX() {
        return mContentPosX;
    }

    public float getContentPositionY() {
        return mContentPosY;
    }

    public float getContentScale() {
        return mContentScale;
    }
}
