/*
 * Lets the user pick a new canvas size for a bitmap and returns an image rendered at that size.
 * start parks the source bitmap, its removeEnable flag and its placement rect in BitmapCache, and
 * passes the original width and height as extras. onCreate reads the size, posts createEditor and
 * loads the size list. When the controller reports onElementsCleared, the bitmap is added as a
 * photo element. A size picked from the list or the custom dialog goes through setCanvasSize,
 * which resizes the canvas and refits the photo. Confirm renders on an io thread and hands the
 * bitmap back through BitmapCache.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.adapter.CanvasSizeListAdapter;
import com.elrebex.base.edit.CanvasEditElementGroup;
import com.elrebex.base.edit.CanvasEditController;
import com.elrebex.base.edit.CanvasRenderer;
import com.elrebex.base.edit.CanvasTextElement;
import com.elrebex.base.edit.DesignBitmapRenderer;
import com.elrebex.base.edit.EditElement;
import com.elrebex.base.edit.EditElementListener;
import com.elrebex.base.edit.PhotoEditElement;
import com.elrebex.base.edit.model.CanvasBackground;
import com.elrebex.base.edit.model.CanvasColour;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.edit.view.CanvasEditLayout;
import com.elrebex.base.listener.OnRecyclerViewItemClickListener;
import com.elrebex.base.model.DesignTemplateDimension;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.ui.dialog.DesignCustomSizeDialog;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.ToastUtils;

import app.PathConfig;
import app.network.ApiManager;
import app.network.ResponseSubscriber;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.editor.AiBackgroundMaker;
import app.editor.BitmapCache;
import app.editor.DesignEditManager;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class EditDimensionActivity extends BaseFragmentActivity implements View.OnClickListener, EditElementListener, DesignCustomSizeDialog.CustomSizeListener {
    private ConstraintLayout topBarLayout;
    // 完成按钮view
    private TextView confirmButton;
    // 画布编辑布局view
    private CanvasEditLayout canvasLayout;

    // 画布尺寸文本view
    private TextView sizeText;

    private RecyclerView sizeListView;
    private CanvasSizeListAdapter sizeAdapter;

    // 画布的宽高
    private int canvasWidth;
    private int canvasHeight;

    /**
     * The size currently applied to the canvas. It starts equal to the original size from the
     * intent, and only setCanvasSize changes it; setCanvasSize also uses it to skip a request for
     * the same size.
     */
    private int currentWidth;
    private int currentHeight;

    // 源图 bitmap
    private Bitmap sourceBitmap;
    // 图片编辑元素
    private PhotoEditElement imageElement;

    /**
     * Placeholder ids passed to both the controller and the renderer; createEditor and the confirm
     * render use the same three values.
     */
    private final int unsetTemplateId = -101;
    private final int unsetCategoryId = -101;
    private final int unsetProjectId = -101;

    /**
     * Created asynchronously by createEditor once the canvas layout is attached, so it is null
     * until then; onClick and onDestroy check for that.
     */
    private CanvasEditController editor = null;

    /**
     * 设置画布尺寸，并重新计算并设置图片元素的位置和大小
     */
    private void setCanvasSize(int width, int height) {
        // A repeated request for the current size returns here, so the photo keeps the position,
        // scale and rotation the user gave it.
        if (currentWidth == width && currentHeight == height) {
            return;
        }
        currentWidth = width;
        currentHeight = height;
        sizeText.setText(width + "x" + height + "px");
        // 调整画布尺寸
        editor.adjustCanvasSize(1,100,width,height, false);

        // 重新设置图片元素的位置和大小
        if (imageElement != null && sourceBitmap != null) {
            // 重新计算源图的 fitRect（基于新画布尺寸）
            Rect newCanvasRect = AiBackgroundMaker.getInstance().computeCanvasRect(width, height);
            // Fits the whole source bitmap into the new canvas rect; the scale on each axis is fit
            // size over source size. Example: a 600x400 source fitted to 300x200 gets scale 0.5 on
            // both axes and is placed at the fit rect's left and top.
            Rect newSourceFitRect = AiBackgroundMaker.getInstance().computeFitRect(
                    sourceBitmap.getWidth(),
                    sourceBitmap.getHeight(),
                    newCanvasRect
            );

            // A null or empty fit rect leaves the photo unchanged, even though the canvas has
            // already been resized.
            if (newSourceFitRect != null && !newSourceFitRect.isEmpty()) {
                // 设置图片元素的位置和大小
                imageElement.setPosition(newSourceFitRect.left, newSourceFitRect.top);
                imageElement.setScale(
                        (float) newSourceFitRect.width() / sourceBitmap.getWidth(),
                        (float) newSourceFitRect.height() / sourceBitmap.getHeight()
                );
                // 重置旋转角度（如果之前有旋转）
                imageElement.setRotation(0);
            }
        }
    }

    // 创建编辑器
    private void createEditor() {
        // Builds a fresh canvas model at the requested size, with a single-colour solid
        // background, before handing it to the renderer.
        CanvasModel canvasModel = new CanvasModel();
        canvasModel.data = new CanvasModel.CanvasData();
        canvasModel.data.width = canvasWidth;
        canvasModel.data.height = canvasHeight;
        canvasModel.data.background = new CanvasBackground();
        canvasModel.data.background.colour = new CanvasColour();
        canvasModel.data.background.colour.type = "solid";
        canvasModel.data.background.colour.colors = Arrays.asList("#00000000");

        // Working directory for this screen; it is created if missing and deleted again in
        // onDestroy, together with whatever the controller wrote there.
        String rootDir = PathConfig.rootDir + "edit_dimension/";
        // 创建目录
        File file = new File(rootDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // This activity is passed as the element listener, so controller events such as
        // onElementsCleared arrive here.
        editor = CanvasRenderer.getInstance().createController(canvasModel, unsetTemplateId, unsetCategoryId, unsetProjectId, rootDir, "https://cdn.example/", canvasLayout, this);
    }

    /**
     * Invalid input (a non-positive size, a null bitmap, or a null or empty padding) returns
     * without launching. The bitmap and its settings travel through the BitmapCache singleton;
     * only the width and height travel as extras.
     */
    public static void start(Activity activity, int requestCode, int width, int height, Bitmap bitmap, boolean removeEnable, Rect padding) {
        if (width <= 0 || height <= 0 || bitmap == null || padding == null || padding.isEmpty()) {
            return;
        }
        BitmapCache.getInstance().setSource(bitmap, removeEnable, padding);
        Intent intent = new Intent(activity, EditDimensionActivity.class);
        intent.putExtra("EXTRA_WIDTH", width);
        intent.putExtra("EXTRA_HEIGHT", height);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onElementsCleared() {
        // 初始化完成后，添加图片并设置 removeEnable 和 padding
        sourceBitmap = BitmapCache.getInstance().getSourceBitmap();
        boolean removeEnable = BitmapCache.getInstance().isRemoveEnable();
        Rect padding = BitmapCache.getInstance().getPadding();

        // Returns without adding anything if the editor is not assigned, or if the cached bitmap
        // is missing or has zero width or height; this also guards the scale divisions below.
        if (editor == null || canvasLayout == null || sourceBitmap == null || sourceBitmap.getWidth() <= 0 || sourceBitmap.getHeight() <= 0) {
            return;
        }

        // 添加编辑元素
        imageElement = editor.addPhotoFromBitmap(sourceBitmap, removeEnable, null, false);
        // The padding rect places and scales the photo to fill that rect. Example: a 1000x800
        // bitmap with a 500x400 padding rect at (100, 50) is placed at (100, 50) with scale 0.5. A
        // null result from addPhotoFromBitmap skips all of this setup.
        if (imageElement != null) {
            if (null != padding && !padding.isEmpty()) {
                // 设置图片元素的位置和大小
                imageElement.setPosition(padding.left, padding.top);
                imageElement.setScale(
                        (float) padding.width() / sourceBitmap.getWidth(),
                        (float) padding.height() / sourceBitmap.getHeight()
                );
            }
            // The mode and the transform restriction are set whether or not padding was applied.
            imageElement.setMode(2);
            imageElement.setRestrictTransformEnable(true);
        }

        canvasLayout.setIsShowFullFrame(false);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.imgv_back == viewId) {
            finish();
        } else if (R.id.txt_confirm == viewId) {
            if (editor == null) {
                return;
            }
            // The button stays disabled while rendering runs on an io thread; both the success
            // path and the error path re-enable it.
            confirmButton.setEnabled(false);
            Observable.just(null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, Bitmap>() {
                    @Override
                    public Bitmap call(Object o) {
                        // Renders a separate bitmap from the controller's canvas model at the
                        // current canvas size, using the same root path and placeholder ids as the
                        // editor.
                        DesignBitmapRenderer designBitmapRenderer = new DesignBitmapRenderer(
                                editor.getCanvasModel(),
                                unsetTemplateId,
                                unsetCategoryId,
                                unsetProjectId,
                                editor.getRootPath(),
                                editor.getImageUrlPrefix()
                        );
                        return designBitmapRenderer.renderBitmap(
                                editor.getCanvasWidth(),
                                editor.getCanvasHeight()
                        );
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        confirmButton.setEnabled(true);
                        // The caller reads the image from BitmapCache, not from the Intent. When
                        // rendering returns null, RESULT_OK is still set but no result bitmap is
                        // stored.
                        if (null != bitmap) {
                            BitmapCache.getInstance().setResultBitmap(bitmap);
                        }
                        setResult(RESULT_OK);
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the activity stays open, so confirm can be tapped again.
                        confirmButton.setEnabled(true);
                        ToastUtils.showTextRes(R.string.unknown_error);
                    }
                });
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_dimension);

        topBarLayout = findViewById(R.id.clayout_topbar);
        confirmButton = findViewById(R.id.txt_confirm);
        canvasLayout = findViewById(R.id.customv_edit_layout);
        sizeText = findViewById(R.id.txt_canvas_size);
        sizeListView = findViewById(R.id.recyv_size_list);
        findViewById(R.id.imgv_back).setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        topBarLayout.setElevation(DisplayUtils.dp2px(2.0F));

        // 1200x1200 is used when the intent or its extras are missing; start always puts both
        // extras.
        canvasWidth = 1200;
        canvasHeight = 1200;
        if (getIntent() != null) {
            canvasWidth = getIntent().getIntExtra("EXTRA_WIDTH", 1200);
            canvasHeight = getIntent().getIntExtra("EXTRA_HEIGHT", 1200);
        }
        // canvasWidth and canvasHeight keep the original size for the original-size entry, while
        // currentWidth and currentHeight track the size that is applied.
        currentWidth = canvasWidth;
        currentHeight = canvasHeight;
        sizeText.setText(currentWidth + "x" + currentHeight + "px");

        // Posting defers createEditor until the canvas layout, which the controller receives, is
        // attached.
        canvasLayout.post(() -> createEditor());

        sizeListView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        sizeAdapter = new CanvasSizeListAdapter();
        sizeListView.setAdapter(sizeAdapter);
        sizeListView.addOnItemTouchListener(new DimensionItemClickListener(sizeListView));
        sizeListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(DisplayUtils.dp2px(8.0F), 0, DisplayUtils.dp2px(8.0F), 0);
                // 首项加大左边距，末项加大右边距
                int index = parent.getChildAdapterPosition(view);
                // Each item gets 8dp on both sides; the first item widens its left to 16dp and the
                // last its right to 16dp. With a single item only the left becomes 16dp, because
                // the last-item check sits in the else branch.
                if (index == 0) {
                    outRect.left = DisplayUtils.dp2px(16.0F);
                } else {
                    RecyclerView.Adapter adapter = parent.getAdapter();
                    if (adapter.getItemCount() - 1 == index) {
                        outRect.right = DisplayUtils.dp2px(16.0F);
                    }
                }
            }
        });
        loadSizeList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 清理文件夹
        if (editor != null) {
            // The working directory is deleted before the controller is released; both steps are
            // skipped if the editor was never created.
            FileUtils.deleteDirectory(editor.getRootDir());
            editor.release();
        }
    }

    /**
     * 尺寸列表点击事件
     */
    private class DimensionItemClickListener extends OnRecyclerViewItemClickListener {
        public DimensionItemClickListener(RecyclerView mRecyclerView) {
            super(mRecyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            // Positions outside the adapter's current list, including NO_POSITION, are ignored.
            int position = vh.getAdapterPosition();
            List<DesignTemplateDimension> dimensions = sizeAdapter.getDimensions();
            if (dimensions == null || position < 0 || position >= dimensions.size()) {
                return;
            }
            DesignTemplateDimension dimension = dimensions.get(position);
            // Ids -2 and -1 mark the entries inserted by loadSizeList. Any other id, including the
            // inserted 800x800 entry with id 0, applies that item's width and height.
            if (-2 == dimension.templateCommonId) {
                // 原图尺寸
                setCanvasSize(canvasWidth, canvasHeight);
            } else if (-1 == dimension.templateCommonId) {
                // 自定义
                int minAppropriateValue = currentWidth;
                int maxAppropriateValue = currentHeight;
                // The current size is passed to the dialog as its starting values, and
                // computeThumbSize derives the two limit values from it; the chosen size comes
                // back through onSizeConfirmed.
                int[] computeThumbSize = DesignEditManager.getInstance().computeThumbSize(minAppropriateValue, maxAppropriateValue);
                int minLimitValue = computeThumbSize[0];
                int maxLimitValue = computeThumbSize[1];
                boolean showMM = false;
                String proportion = "";
                DesignCustomSizeDialog.showDialog(getSupportFragmentManager(), 1,
                        minAppropriateValue, maxAppropriateValue, minLimitValue, maxLimitValue, showMM, proportion,
                        EditDimensionActivity.this);
            } else {
                setCanvasSize(dimension.width, dimension.height);
            }
        }
    }

    /**
     * 自定义尺寸弹框回调
     */
    @Override
    public void onSizeConfirmed(int sizeType, int width, int height, int widthMM, int heightMM) {
        // Only the pixel width and height are used; the size type and millimetre values are
        // ignored.
        setCanvasSize(width, height);
    }

    @Override
    protected boolean useStatusBarColor() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    private void loadSizeList() {
        ApiManager.getInstance().getTemplateDimensions(1, 50, "AI_BG").subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateDimension>>() {
            @Override
            public void onResponse(BaseListResponse<DesignTemplateDimension> response) {
                // A failed response or a null list leaves the adapter without items; errors go
                // only to the base subscriber.
                if (null == response || !response.isSucceed()) {
                    return;
                }
                List<DesignTemplateDimension> dimensions = response.getResultList().getList();
                if (null == dimensions) {
                    return;
                }

                // Three local entries are prepended in order: original size (-2) at 0, custom (-1)
                // at 1 and a fixed 800x800 at 2, so server sizes start at index 3. This changes
                // the response's own list before it is handed to the adapter.
                DesignTemplateDimension dimension = new DesignTemplateDimension();
                dimension.templateCommonId = -2;
                dimensions.add(0, dimension);

                DesignTemplateDimension dimension1 = new DesignTemplateDimension();
                dimension1.templateCommonId = -1;
                dimensions.add(1, dimension1);

                DesignTemplateDimension dimension2 = new DesignTemplateDimension();
                dimension2.templateCommonId = 0;
                dimension2.width = 800;
                dimension2.height = 800;
                dimensions.add(2, dimension2);

                if (sizeAdapter != null) {
                    sizeAdapter.setDimensions(dimensions);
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

    /**
     * The remaining element callbacks are required by EditElementListener but have no effect on
     * this screen.
     */
    @Override
    public void onElementInserted(int index, EditElement element) {

    }

    @Override
    public void onElementsChanged(List<EditElement> elements) {

    }

    @Override
    public void onElementRemoved(int index, EditElement element) {

    }

    @Override
    public void onVisibilityChanged(boolean visible) {

    }

    @Override
    public void onLockChanged(boolean isLock) {

    }

    @Override
    public void onBackgroundChanged(CanvasBackground background) {

    }

    @Override
    public void onTextSizeChanged(CanvasTextElement editElement, float newSize) {

    }

    @Override
    public void onGroupElementAdded(CanvasEditElementGroup group, int index, EditElement element) {

    }

    @Override
    public void onGroupElementRemoved(CanvasEditElementGroup group, int index, EditElement element) {

    }
}
