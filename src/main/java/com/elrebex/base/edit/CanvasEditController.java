/*
 * Coordinates a canvas editor by keeping three things in step: the CanvasModel document, an
 * ordered list of EditElement objects, and the child views of a CanvasEditLayout. Adding,
 * removing, copying, reordering, grouping, resizing and background edits all funnel through a few
 * private helpers. Most of those helpers take a pushCommand flag that records an ElementAnimation
 * on an undo list, which undo and redo replay and shift between two lists. The scale field, the
 * ratio of on-screen pixels to canvas units, is recomputed whenever the model loads or the layout
 * or canvas size changes, and captures, masks, frames and effects multiply by it. The controller
 * registers itself for the layout's size, selection, box-select, mark-drawing and background
 * callbacks, and defers model loading with post so the layout already has a size.
 */
package com.elrebex.base.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.base.edit.model.CanvasBackground;
import com.elrebex.base.edit.model.CanvasColour;
import com.elrebex.base.edit.model.CanvasContent;
import com.elrebex.base.edit.model.CanvasEffectColor;
import com.elrebex.base.edit.model.CanvasEffectLayer;
import com.elrebex.base.edit.model.CanvasEffectStyle;
import com.elrebex.base.edit.model.CanvasFrame;
import com.elrebex.base.edit.model.CanvasGroupContent;
import com.elrebex.base.edit.model.CanvasMarkContent;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.edit.model.CanvasPhotoContent;
import com.elrebex.base.edit.model.CanvasShadow;
import com.elrebex.base.edit.model.CanvasStroke;
import com.elrebex.base.edit.model.CanvasSvgContent;
import com.elrebex.base.edit.model.CanvasTextContent;
import com.elrebex.base.edit.model.CanvasTexture;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.edit.view.CanvasBgView;
import com.elrebex.base.edit.view.CanvasBoxSelectView;
import com.elrebex.base.edit.view.CanvasEditLayout;
import com.elrebex.base.edit.view.CanvasMarkDrawView;
import com.elrebex.base.edit.view.CanvasRepeatGroupContainer;
import com.elrebex.base.edit.view.ContentTransformLayout;
import com.elrebex.base.edit.view.EditViewContainer;
import com.elrebex.base.edit.view.EditableImageView;
import com.elrebex.base.nativecode.NativeImageUtils;
import com.elrebex.base.util.DeviceUtil;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.FileDownloader;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.FormatUtils;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.animation.AnimationGroup;
import app.animation.CanvasSizeCommand;
import app.animation.ElementAddRemoveCommand;
import app.animation.ElementAnimation;
import app.animation.GroupCommand;
import app.animation.PropertyAnimation;
import app.animation.PropertyCommand;
import app.animation.TextAttrCommand;
import app.animation.TransformAnimation;
import app.animation.ZOrderAnimation;
import effect.EffectBuilder;
import filter.BlurEffect;
import filter.MosaicEffect;

/**
 * Implements each callback interface whose setter the constructor calls on the edit layout. A
 * single instance therefore reacts to layout size changes, content zoom, background redraws, loss
 * of focus, multi-view transforms, mark drawing, box selection and repeat-group taps.
 */
public class CanvasEditController implements View.OnLayoutChangeListener, CanvasEditLayout.OnContentScaleChangeListener, CanvasBgView.OnBgUpdateListener,
        EditViewContainer.OnNoViewFocusListener, EditViewContainer.OnMutilViewsTransformListener, CanvasMarkDrawView.OnMarkDrawListener, CanvasBoxSelectView.BoxSelectListener,
        CanvasRepeatGroupContainer.OnGroupLayoutSelectedListener {
    /**
     * The log tag is the runtime class name, so a subclass logs under its own name rather than
     * this one.
     */
    private final String logTag = this.getClass().getName();
    private Context context;
    /**
     * Base storage path. The constructor makes sure it ends with a slash or backslash, because
     * initDesignDirs and resolveImagePath append relative paths to it by plain concatenation.
     */
    private String rootPath;
    /**
     * The view hierarchy being edited. The children of its view container must match the elements
     * list in count and order, and insertElement checks the count before every insert.
     */
    private CanvasEditLayout editLayout;
    /**
     * Receives selection, undo-availability and background notifications. Every call site checks
     * it for null, so the controller works without one; it is also handed to each inserted
     * element.
     */
    private EditElementListener editListener;

    /**
     * The document being edited. Its data.contents list holds the content objects of top-level
     * elements, and insertElement and removeElement add and remove those objects alongside the
     * views when asked to.
     */
    private CanvasModel canvasModel;
    //当前编辑框与画布大小缩放比例，该比例不持久化
    private float scale = 1.0f;
    //画布目录相对路径
    private String relativeDir = null;
    //画布根目录绝对路径
    private String rootDir = null;
    //图片URL前缀
    private String imageUrlPrefix = null;

    /**
     * Top-level elements in drawing order, with index 0 at the bottom (moveToBottom moves to index
     * 0). Group members sit inside their group element and are not listed here separately.
     */
    private List<EditElement> elements = null;
    /**
     * Commands that undo can revert, newest last. pushCommand appends to it, undo takes from the
     * end, and redo moves commands back onto it.
     */
    private List<ElementAnimation> undoStack = null;
    /**
     * Commands that have been undone and can be redone, newest last. Any new pushCommand empties
     * this list.
     */
    private List<ElementAnimation> redoStack = null;
    //需要做标记的图片元素
    private PhotoEditElement markTargetElement = null;
    /**
     * Transforms cloned when a multi-view drag starts, keyed by element, so onEndTransform can
     * compare before and after values and record them for undo.
     */
    private Map<EditElement, CanvasTransform> transformBackup = null;
    //图片缓存
    private Map<String, Bitmap> bitmapCache = null;

    /**
     * A Handler bound to the looper of the thread that built the controller. The worker threads in
     * the save routines post their model updates through it, so those updates run on that thread.
     */
    private Handler mainHandler = null;

    /**
     * Stores the collaborators, builds the per-owner directories, wires this controller into every
     * layout callback, and defers model loading with post. The deferral matters because loadModel
     * divides the layout's width and height by the canvas size, and those view sizes are only
     * known once layout has run.
     */
    public CanvasEditController(Context context, CanvasModel canvasModel, long userId, long componentId, long tempId, String rootPath, String imageUrlPrefix, CanvasEditLayout editLayout, EditElementListener listener) {
        this.context = context;
        this.canvasModel = canvasModel;
        this.editLayout = editLayout;
        this.editListener = listener;
        this.rootPath = rootPath;
        // Adds a separator unless one is already present: "/data/app" becomes "/data/app/", while
        // "/data/app/" or a path ending in a backslash is left unchanged.
        if (rootPath.charAt(rootPath.length() - 1) != '/' && this.rootPath.charAt(this.rootPath.length() - 1) != '\\') {
            this.rootPath += "/";
        }
        // Must run after rootPath is normalised, because rootDir is built by appending the
        // relative directory to rootPath.
        initDesignDirs(userId, componentId, tempId);
        this.imageUrlPrefix = imageUrlPrefix;

        elements = new ArrayList<>();
        undoStack = new ArrayList<>();
        redoStack = new ArrayList<>();

        mainHandler = new Handler();

        //设置编辑画布回调
        editLayout.setImageUrlPrefix(imageUrlPrefix);
        editLayout.setOnLayoutContentScaleListener(this);
        editLayout.setOnBgViewUpdateListener(this);
        editLayout.setOnNoViewFocusListener(this);
        editLayout.setOnMutilViewsTransformListener(this);
        editLayout.setOnMarkDrawListener(this);
        editLayout.setOnBoxSelectListener(this);
        editLayout.setOnGroupLayoutSelectedListener(this);

        // Size changes of the layout reach onLayoutChange, which refits the canvas scale.
        editLayout.addOnLayoutChangeListener(this);

        //画布加载模型
        editLayout.post(() -> onModelLoaded(canvasModel));
    }

    /**
     * Scans top-level elements for the group whose layout is this exact view instance (compared by
     * identity). Returns null when the layout is null, the list is empty, or nothing matches.
     */
    private CanvasEditElementGroup findGroupByLayout(FrameLayout groupLayout) {
        CanvasEditElementGroup editElementGroup = null;
        if (null == groupLayout || null == elements || elements.isEmpty()) {
            return editElementGroup;
        }

        for (EditElement editElement : elements) {
            if (EditElement.TYPE_ELEMENT_GROUP == editElement.getElementType()) {
                editElementGroup = (CanvasEditElementGroup) editElement;
                if (groupLayout == editElementGroup.getGroupLayout()) {
                    return editElementGroup;
                }
            }
        }

        return null;
    }

    public Context getContext() {
        return context;
    }

    public String getRootPath() {
        return rootPath;
    }

    public CanvasEditLayout getEditLayout() {
        return editLayout;
    }

    public CanvasModel getCanvasModel() {
        return canvasModel;
    }

    public int getCanvasWidth() {
        return canvasModel.data.width;
    }

    public int getCanvasHeight() {
        return canvasModel.data.height;
    }

    public List<EditElement> getElements() {
        return elements;
    }

    public String getRelativeDir() {
        return relativeDir;
    }

    public String getRootDir() {
        return rootDir;
    }

    public String getImageUrlPrefix() {
        return imageUrlPrefix;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Builds relativeDir as user/<userId>/design_new/<componentId>/<tempId>/, so ids 7, 3 and 9
     * give user/7/design_new/3/9/, and sets rootDir to rootPath plus that. It also creates the
     * images subfolder, where this controller writes every copied photo, saved bitmap, mark and
     * mask. Calling it again, as updateOwner does, only changes where later files go; relative
     * URIs already in the model are not rewritten.
     */
    public void initDesignDirs(long userId, long componentId, long tempId) {
        relativeDir = String.format("user/%s/design_new/%s/%s/", Long.valueOf(userId), Long.valueOf(componentId), Long.valueOf(tempId));
        rootDir = rootPath + relativeDir;
        File imageDir = new File(rootDir + "images");
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
    }

    /**
     * Inserts before the first element whose ZOrder is strictly larger, otherwise at the end. For
     * ZOrders 0, 2, 5 a new ZOrder of 3 gives index 2. A new ZOrder of 2 also gives index 2, so an
     * equal value lands after the existing element.
     */
    public boolean insertElementSorted(EditElement editElement, boolean insertToModel, boolean pushCommand) {
        int insertIndex = -1;

        for (int i = 0; i < elements.size(); i++) {
            if (editElement.getZOrder() < elements.get(i).getZOrder()) {
                insertIndex = i;
                break;
            }
        }

        if (-1 == insertIndex) {
            insertIndex = elements.size();
        }

        return insertElement(editElement, insertIndex, insertToModel, pushCommand);
    }

    /**
     * The shared insert behind appendElement and insertElementSorted. It renders the element's
     * view, attaches it to the layout at the position, mirrors it in elements, and applies the
     * current zoom. Optionally it adds the content to the model and records an add command.
     */
    private boolean insertElement(EditElement editElement, int position, boolean insertToModel, boolean pushCommand) {
        //错误状态检查
        int cacheViewCount = editLayout.getViewContainer().getChildCount();
        // Guards the invariant that views and elements line up one to one. If they have drifted
        // apart, positions no longer correspond, so the insert is refused and false is returned.
        if (cacheViewCount != elements.size()) {
            Log.e(logTag, "view count not equal elem count!!");
            return false;
        }

        //位置越界时不做插入
        if (position < 0 || position > cacheViewCount) {
            // A position outside 0 to count inserts nothing and still returns true; appendElement
            // always passes the current count, which is in range.
            return true;
        }

        editElement.setEditListener(editListener);

        //添加元素对于的编辑视图
        if (EditElement.TYPE_ELEMENT_GROUP == editElement.getElementType()) {
            CanvasEditElementGroup editElementGroup = (CanvasEditElementGroup) editElement;
            // A group rebuilds its whole view together with its members, while a plain element
            // renders only its own edit view.
            editElementGroup.resetAndRenderGroupView();
        } else {
            editElement.renderEditView();
        }

        // Android throws when a view that already has a parent is added to another one, so a view
        // still attached elsewhere is detached before addEditView.
        ContentTransformLayout editView = editElement.getEditView();

        //从其他布局中移除后添加到编辑器中
        if (null != editView.getParent()) {
            ((ViewGroup) editView.getParent()).removeView(editView);
        }

        editLayout.addEditView(editView, position);
        elements.add(position, editElement);
        // A new view takes the layout's current content zoom, so it matches the elements already
        // on screen.
        applyElementScale(editElement, editLayout.getContentScale());

        //添加元素到画布模型中
        if (insertToModel) {
            if (null == canvasModel.data.contents) {
                canvasModel.data.contents = new ArrayList<>();
            }
            // Model order is append order. Drawing order after a reload comes from ZOrder, because
            // loadElementsFromModel sorts by it.
            canvasModel.data.contents.add(editElement.getContentData());
        }

        if (pushCommand) {
            // Action 1 marks an addition; removeElement records the same command type with action
            // 2, and undo and redo branch on these values.
            ElementAddRemoveCommand elementAddRemoveCommand = new ElementAddRemoveCommand(context, editElement, this, 1);
            pushCommand(elementAddRemoveCommand);
        }

        return true;
    }

    /**
     * Sets area interpolation on every photo element, including photos one level inside a group.
     * exportBitmap turns it on before drawing at full size, and restoreLayoutAfterExport turns it
     * off again.
     */
    private void setPhotoElementsFlag(boolean isForbidFormat) {
        if (elements == null) {
            return;
        }

        for (EditElement element : elements) {
            if (EditElement.TYPE_ELEMENT_PHOTO == element.getElementType()) {
                ((PhotoEditElement) element).setAreaInterpolation(isForbidFormat);
            } else if (EditElement.TYPE_ELEMENT_GROUP == element.getElementType()) {
                List<CanvasEditElementGroup.GroupMember> groupMemberList = ((CanvasEditElementGroup) element).getGroupMemberList();
                if (groupMemberList == null || groupMemberList.isEmpty()) {
                    continue;
                }

                for (CanvasEditElementGroup.GroupMember groupMember : groupMemberList) {
                    if (groupMember == null || groupMember.element == null) {
                        continue;
                    }

                    if (EditElement.TYPE_ELEMENT_PHOTO == groupMember.element.getElementType()) {
                        ((PhotoEditElement) groupMember.element).setAreaInterpolation(isForbidFormat);
                    }
                }
            }
        }
    }

    /**
     * Walks the same elements as setPhotoElementsFlag but passes the value to setTransformMaxSize.
     * Export raises it to 5000, and restoreLayoutAfterExport sets it back to 2000.
     */
    private void setPhotoElementsLayer(int layer) {
        if (elements == null) {
            return;
        }

        for (EditElement element : elements) {
            if (EditElement.TYPE_ELEMENT_PHOTO == element.getElementType()) {
                ((PhotoEditElement) element).setTransformMaxSize(layer);
            } else if (EditElement.TYPE_ELEMENT_GROUP == element.getElementType()) {
                List<CanvasEditElementGroup.GroupMember> groupMemberList = ((CanvasEditElementGroup) element).getGroupMemberList();
                if (groupMemberList == null || groupMemberList.isEmpty()) {
                    continue;
                }

                for (CanvasEditElementGroup.GroupMember groupMember : groupMemberList) {
                    if (groupMember == null || groupMember.element == null) {
                        continue;
                    }

                    if (EditElement.TYPE_ELEMENT_PHOTO == groupMember.element.getElementType()) {
                        ((PhotoEditElement) groupMember.element).setTransformMaxSize(layer);
                    }
                }
            }
        }
    }

    /**
     * Walks top-level text elements and text members of groups and sets their forbid-format flag.
     * exportBitmap sets it to true, and notifyExportDone clears it once the bitmap is delivered.
     */
    private void setTextElementsFlag(boolean isForbidFormat) {
        if (elements == null) {
            return;
        }

        for (EditElement element : elements) {
            if (EditElement.TYPE_ELEMENT_TEXT == element.getElementType()) {
                ((CanvasTextElement) element).setForbidFormat(isForbidFormat);
            } else if (EditElement.TYPE_ELEMENT_GROUP == element.getElementType()) {
                List<CanvasEditElementGroup.GroupMember> groupMemberList = ((CanvasEditElementGroup) element).getGroupMemberList();
                if (groupMemberList == null || groupMemberList.isEmpty()) {
                    continue;
                }

                for (CanvasEditElementGroup.GroupMember groupMember : groupMemberList) {
                    if (groupMember == null || groupMember.element == null) {
                        continue;
                    }

                    if (EditElement.TYPE_ELEMENT_TEXT == groupMember.element.getElementType()) {
                        ((CanvasTextElement) groupMember.element).setForbidFormat(isForbidFormat);
                    }
                }
            }
        }
    }

    /**
     * Pushes a zoom factor to an element's view and, for a group, to each member view that exists.
     * Member views are separate views and would otherwise keep the old factor.
     */
    private void applyElementScale(EditElement element, float scale) {
        if (element.getEditView() != null) {
            element.getEditView().setContentZoomFactor(scale);
        }

        if (EditElement.TYPE_ELEMENT_GROUP == element.getElementType()) {
            List<CanvasEditElementGroup.GroupMember> groupMemberList = ((CanvasEditElementGroup) element).getGroupMemberList();
            if (groupMemberList == null || groupMemberList.isEmpty()) {
                return;
            }

            for (CanvasEditElementGroup.GroupMember groupMember : groupMemberList) {
                if (groupMember == null || groupMember.element == null || groupMember.element.getEditView() == null) {
                    continue;
                }

                groupMember.element.getEditView().setContentZoomFactor(scale);
            }
        }
    }

    /**
     * Last export step, posted after the layout has been shrunk back. Re-enables touch and text
     * formatting before handing the bitmap to the callback, so the callback sees an editable
     * state.
     */
    private void notifyExportDone(CanvasRenderer.RenderCallback<Bitmap> callback, Bitmap bitmap) {
        editLayout.setIsForbidTouch(false);
        setTextElementsFlag(false);
        if (callback != null) {
            callback.accept(bitmap);
        }
    }

    /**
     * Second export step, run once the layout has taken the canvas size. It draws the whole
     * layout, restores the photo flags and the transparency display, and sets the old layout size
     * back. The callback is posted rather than called directly, so it runs in a later message than
     * the size restore.
     */
    private void restoreLayoutAfterExport(ViewGroup.LayoutParams layoutParams, int oldWidth, int oldHeight, CanvasRenderer.RenderCallback<Bitmap> callback) {
        CanvasModel.CanvasData canvasData = canvasModel.data;
        // The bitmap is canvasData.width by canvasData.height, for example 2000 by 1500, which is
        // the size exportBitmap gave the layout, so the layout draws at one pixel per canvas unit.
        Bitmap bitmap = Bitmap.createBitmap(canvasData.width, canvasData.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        //绘制画布
        editLayout.draw(canvas);

        setPhotoElementsFlag(false);
        setPhotoElementsLayer(2000);

        //还原非透明
        if (editLayout.getBackgroundView() != null && editLayout.getBackgroundView().isTransparent()) {
            editLayout.getBackgroundView().setTransparentVisibility(true);
        }

        //还原控件大小
        layoutParams.width = oldWidth;
        layoutParams.height = oldHeight;
        editLayout.setLayoutParams(layoutParams);
        editLayout.post(() -> notifyExportDone(callback, bitmap)
        );
    }

    /**
     * Runs from the constructor's post once the layout has a size. The listener is told that
     * elements were cleared only after every element of the new model exists.
     */
    private void onModelLoaded(CanvasModel canvasModel) {
        loadModel(canvasModel);
        if (editListener != null) {
            editListener.onElementsCleared();
        }
    }

    /**
     * Captures background and elements into the mark view's blend bitmap. While a target photo is
     * set, its opacity is dropped to zero around the capture so the photo is not drawn into its
     * own blend image, then restored; -1 only means no opacity was saved.
     */
    private void refreshMarkBlend() {
        float lastTargetElementOpacity = -1.0f;
        if (markTargetElement != null) {
            //如果是标记某个元素，则渲染之前需要将元素设置设置不可见,防止叠加
            lastTargetElementOpacity = markTargetElement.getOpacity();
            markTargetElement.setOpacity(0.0f);
        }
        // Passing true leaves the transparency display as it is during this capture.
        Bitmap captureBitmap = captureCanvas(true);
        editLayout.getMarkDrawView().setMarkBlendBitmap(captureBitmap);

        if (markTargetElement != null && lastTargetElementOpacity != -1.0f) {
            markTargetElement.setOpacity(lastTargetElementOpacity);
        }
    }

    /**
     * Reverse of insertElement: detaches the view, drops the element from the list and, for a
     * group, removes its repeat layout. It then optionally removes the content from the model and
     * records a remove command with action 2. It returns true even if the element was not in the
     * list.
     */
    private boolean removeElement(EditElement editElement, boolean removeFromModel, boolean pushCommand) {
        //删除编辑区域的视图
        editLayout.removeEditView(editElement.getEditView());

        //删除元素数组
        elements.remove(editElement);

        //删除重复分组
        if (EditElement.TYPE_ELEMENT_GROUP == editElement.getElementType()) {
            editLayout.getRepeatGroupContainer()
                    .removeGroup(((CanvasEditElementGroup) editElement).getGroupLayout());
        }

        //从编辑器模型内容中删除
        if (removeFromModel && canvasModel.data.contents != null) {
            // List.remove matches by equals, so the content removed is the first one in the model
            // equal to this element's content.
            canvasModel.data.contents.remove(editElement.getContentData());
        }

        if (pushCommand) {
            ElementAddRemoveCommand elementDelAnimation = new ElementAddRemoveCommand(context, editElement, this, 2);
            pushCommand(elementDelAnimation);
        }

        return true;
    }

    /**
     * Clones the element's content, gives the clone ZOrders above the current top element, and
     * shifts it 20 dp right and down so it does not sit exactly on the original. It then builds a
     * new element from the clone and appends it. Group content is cloned as a whole, with its
     * members adjusted one by one.
     */
    private EditElement copyElement(EditElement editElement, boolean addToModel, boolean pushCommand) {
        CanvasContent contentData = null;

        //clone新的模型数据，修改位置、Order等参数
        if (EditElement.TYPE_ELEMENT_GROUP == editElement.getElementType()) {
            CanvasGroupContent canvasGroupContent = ((CanvasGroupContent) editElement.getContentData()).clone();
            for (int i = 0; i < canvasGroupContent.members.size(); i++) {
                CanvasContent memberContent = canvasGroupContent.members.get(i);
                // Members take consecutive ZOrders above the last list entry: a top ZOrder of 7
                // and three members give 8, 9 and 10. The last entry is read directly, so the list
                // must not be empty.
                memberContent.zorder = elements.get(elements.size() - 1).getZOrder() + i + 1;
                memberContent.transform.left += DisplayUtils.dpToPx(context, 20.0f);
                memberContent.transform.top += DisplayUtils.dpToPx(context, 20.0f);
            }
            contentData = canvasGroupContent;
        } else {
            if (EditElement.TYPE_ELEMENT_PHOTO == editElement.getElementType()) {
                contentData = ((CanvasPhotoContent) editElement.getContentData()).clone();
            } else if (EditElement.TYPE_ELEMENT_TEXT == editElement.getElementType()) {
                contentData = ((CanvasTextContent) editElement.getContentData()).clone();
            } else if (EditElement.TYPE_ELEMENT_SVG == editElement.getElementType()) {
                contentData = ((CanvasSvgContent) editElement.getContentData()).clone();
            }
            // Only photo, text and svg are cloned in this branch; for any other type contentData
            // stays null and nothing is copied.
            if (contentData == null) {
                return null;
            }
            // A top ZOrder of 7 gives the copy 8, so it is drawn above everything else.
            contentData.zorder = elements.get(elements.size() - 1).getZOrder() + 1;
            contentData.transform.left += DisplayUtils.dpToPx(context, 20.0f);
            contentData.transform.top += DisplayUtils.dpToPx(context, 20.0f);
        }

        if (contentData == null) {
            return null;
        }

        // constructEditElement picks the element class from the content type. A null result ends
        // the copy with null, and nothing is added.
        EditElement newEditElement = EditElement.constructEditElement(context, this, contentData);
        if (null == newEditElement) {
            return null;
        }

        // The new element is returned only if appendElement accepted it; otherwise the caller gets
        // null.
        return appendElement(newEditElement, addToModel, pushCommand) ? newEditElement : null;
    }

    /**
     * Converts background effects from canvas units to on-screen pixels by multiplying offsets and
     * widths by scale. Output layer 0 carries the stroke and shadow, either of which may be null,
     * followed by clones of the effect layers. Shadow blur is not scaled. At scale 0.5, a stroke
     * width of 8 becomes 4 and a shadow offset of 6, 4 becomes 3, 2. Returns null when there is
     * nothing to show.
     */
    private List<CanvasEffectLayer> scaleEffectLayers(CanvasStroke stroke, CanvasShadow shadow, List<CanvasEffectLayer> effectLayers) {
        //校验参数
        if (stroke == null && shadow == null && (effectLayers == null || effectLayers.isEmpty())) {
            return null;
        }

        List<CanvasEffectLayer> scaledEffectLayers = new ArrayList<>();
        //加入描边、阴影
        CanvasEffectLayer backgroundEffectLayer = new CanvasEffectLayer();
        // The background stroke and shadow are scaled even when disabled. In the effect layers
        // below, stroke and shadow are scaled only when isEnable reports true.
        backgroundEffectLayer.stroke = stroke != null ? new CanvasStroke(stroke.type, stroke.width * scale, stroke.color) : null;
        backgroundEffectLayer.shadow = shadow != null ? new CanvasShadow(shadow.dx * scale, shadow.dy * scale, shadow.blur, shadow.color) : null;
        scaledEffectLayers.add(backgroundEffectLayer);
        //加入效果图层
        if (effectLayers != null && !effectLayers.isEmpty()) {
            for (int i = 0; i < effectLayers.size(); i++) {
                // Each layer is cloned before scaling, so the model keeps canvas units and only
                // the copies handed to the view change.
                CanvasEffectLayer canvasEffectLayer = effectLayers.get(i).clone();
                canvasEffectLayer.dx *= scale;
                canvasEffectLayer.dy *= scale;
                if (canvasEffectLayer.stroke != null && canvasEffectLayer.stroke.isEnable()) {
                    canvasEffectLayer.stroke.width *= scale;
                }
                if (canvasEffectLayer.shadow != null && canvasEffectLayer.shadow.isEnable()) {
                    canvasEffectLayer.shadow.dx *= scale;
                    canvasEffectLayer.shadow.dy *= scale;
                }
                scaledEffectLayers.add(canvasEffectLayer);
            }
        }

        return scaledEffectLayers;
    }

    /**
     * 渲染底图的擦除/恢复遮罩，大小与画布内容区域相同
     */
    private Bitmap renderEraseMask(int markType, Bitmap markBitmap, float destX, float destY) {
        // Builds the new background mask at the content size. It starts from the current rendered
        // mask, or solid black when there is none, and composites the stroke bitmap, scaled to
        // view pixels, at its position. Type 7 uses DST_OUT, so stroke pixels cut holes in the
        // mask. Type 8 uses SRC_OVER, so stroke pixels are drawn back in; any other type draws
        // normally.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // The stroke arrives in canvas units. Resizing by scale fits it to the view-sized mask, so
        // a 400-pixel stroke at scale 0.5 becomes 200.
        markBitmap = ImageUtil.resizeBitmap(markBitmap, scale, scale);
        //创建相同大小的图片
        Bitmap maskBitmap = Bitmap.createBitmap((int) editLayout.getContentWidth(), (int) editLayout.getContentHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskBitmap);
        //填充整个区域
        if (editLayout.getBackgroundView().getRenderMaskBitmap() == null) {
            canvas.drawColor(Color.BLACK);
        } else {
            canvas.drawBitmap(editLayout.getBackgroundView().getRenderMaskBitmap(), 0, 0, paint);
        }
        if (7 == markType) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        } else if (8 == markType) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        }

        // The position is scaled too and floored to whole pixels: destX 101 at scale 0.5 gives 50.
        canvas.drawBitmap(markBitmap, (int) Math.floor(destX * scale), (int) Math.floor(destY * scale), paint);
        paint.setXfermode(null);

        return maskBitmap;
    }

    /**
     * 渲染生成截取了元素里边标色区域范围的Bitmap
     */
    private Bitmap renderMaskedBitmap(PhotoEditElement targetElement, int markType, Bitmap markBitmap, float destX, float destY) {
        // Builds the updated mask of one target photo. The stroke is drawn in black on a
        // content-sized layer, the area under the photo's rotated bounds is cropped out, and that
        // is composited with the photo's current mask. With type 7, SRC_OUT keeps the existing
        // mask only where the stroke is absent. With type 8, SRC_OVER draws the existing mask over
        // the stroke, so both areas remain. Without an existing mask the cropped stroke is
        // returned alone.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        //上色
        markBitmap = ImageUtil.resizeBitmap(markBitmap, scale, scale);
        Bitmap canvasBitmap = Bitmap.createBitmap((int) editLayout.getContentWidth(), (int) editLayout.getContentHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasTemp = new Canvas(canvasBitmap);
        // SRC_IN with black recolours every stroke pixel to black while keeping its alpha, so only
        // coverage counts later.
        paint.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN));
        canvasTemp.drawBitmap(markBitmap, (int) Math.floor(destX * scale), (int) Math.floor(destY * scale), paint);
        paint.setColorFilter(null);

        //截取与元素图片同样的范围
        Bitmap markedBitmap;
        CanvasTransform transform = targetElement.getContentData().transform;
        // The crop rectangle is the photo's canvas rectangle times scale. Left 100, width 300 and
        // scaleX 2 at scale 0.5 give 50 to 350 horizontally, and the photo's rotation is applied.
        markedBitmap = ImageUtil.cropRotatedRegion(canvasBitmap, transform.left * scale, transform.top * scale, (transform.left + transform.width * transform.scaleX) * scale, (transform.top + transform.height * transform.scaleY) * scale, transform.rotate);

        //擦除时去掉元素遮罩中的标记区域，恢复时将标记区域叠加到遮罩中
        EditableImageView editableImageView = null;
        if (targetElement.getEditView() != null) {
            editableImageView = (EditableImageView) targetElement.getEditView().getContentView();
        }
        if (editableImageView != null && editableImageView.getMaskBitmap() != null) {
            // The result has the photo's on-screen size: width times scaleX times scale, and the
            // same for height.
            Bitmap tempMaskedBitmap = Bitmap.createBitmap((int) (transform.width * transform.scaleX * scale), (int) (transform.height * transform.scaleY * scale), Bitmap.Config.ARGB_8888);

            Canvas maskEditCanvas = new Canvas(tempMaskedBitmap);
            maskEditCanvas.drawBitmap(markedBitmap, 0, 0, paint);

            if (7 == markType) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            } else if (8 == markType) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            }

            Matrix maskScaleMatrix = new Matrix();
            // Scales the stored mask from its own pixel size to the image view's content size
            // before it is composited.
            maskScaleMatrix.postScale(editableImageView.getContentWidth() / editableImageView.getMaskBitmap().getWidth(), editableImageView.getContentHeight() / editableImageView.getMaskBitmap().getHeight());

            maskEditCanvas.drawBitmap(editableImageView.getMaskBitmap(), maskScaleMatrix, paint);
            paint.setXfermode(null);

            markedBitmap = tempMaskedBitmap;
        }

        return markedBitmap;
    }

    /**
     * Builds elements from the model contents and skips any content that constructEditElement
     * cannot turn into an element. It sorts them by ZOrder and appends them without touching the
     * model or the undo history, since they came from the model.
     */
    private void loadElementsFromModel() {
        if (canvasModel.data.contents == null) {
            return;
        }

        //将CanvasContent构造成EditElement
        List<EditElement> elementList = new ArrayList<>();
        for (CanvasContent canvasContent : canvasModel.data.contents) {
            EditElement editElement = EditElement.constructEditElement(context, this, canvasContent);
            if (editElement == null) {
                continue;
            }
            elementList.add(editElement);
        }

        //根据ZOrder对元素进行排序
        Collections.sort(elementList, new Comparator<EditElement>() {
            @Override
            public int compare(EditElement editElement1, EditElement editElement2) {
                return editElement1.getZOrder() - editElement2.getZOrder();
            }
        });

        //将编辑元素加载到画布中
        for (EditElement editElement : elementList) {
            // Both flags are false: the contents are already in the model, and loading is not an
            // undoable edit.
            appendElement(editElement, false, false);
        }
    }

    /**
     * Appends at the end of the list, which puts the element on top of the drawing order whatever
     * its ZOrder says.
     */
    public boolean appendElement(EditElement editElement, boolean addToModel, boolean pushCommand) {
        return insertElement(editElement, elements.size(), addToModel, pushCommand);
    }

    /**
     * Picks a long-clickable photo, top-level or one level inside a group, that the rotated area
     * covers. A photo is taken if the native intersection covers at least 98% of its bound area,
     * or exceeds the best overlap so far, which starts at minIntersectArea. Later matches
     * overwrite earlier ones. With minIntersectArea 100, photo A overlapping 400 of its 1000 sets
     * the best to 400, and a later photo B covering all 300 of its 300 still wins by full
     * coverage.
     */
    public PhotoEditElement findPhotoElementInArea(RectF area, float areaRotate, float minIntersectArea) {
        if (area == null || area.isEmpty() || elements == null || elements.isEmpty()) {
            return null;
        }

        PhotoEditElement result = null;
        for (EditElement element : elements) {
            if (EditElement.TYPE_ELEMENT_PHOTO == element.getElementType() && element.getLongClickEnable()) {
                RectF boundRect = element.getContentData().transform.getBoundRect();
                float rotate = element.getContentData().transform.rotate;
                float intersectArea = NativeImageUtils.getRotatedRectIntersectArea(area.left, area.top, area.right, area.bottom, areaRotate, boundRect.left, boundRect.top, boundRect.right, boundRect.bottom, rotate);
                //元素几乎完全在区域内，或者相交面积更大
                if (intersectArea >= boundRect.width() * boundRect.height() * 0.98f || intersectArea > minIntersectArea) {
                    if (intersectArea > minIntersectArea) {
                        minIntersectArea = intersectArea;
                    }
                    result = (PhotoEditElement) element;
                }
            } else if (EditElement.TYPE_ELEMENT_GROUP == element.getElementType()) {
                for (CanvasEditElementGroup.GroupMember member : ((CanvasEditElementGroup) element).getGroupMemberList()) {
                    if (EditElement.TYPE_ELEMENT_PHOTO == member.element.getElementType() && member.element.getLongClickEnable()) {
                        RectF boundRect = member.element.getContentData().transform.getBoundRect();
                        float rotate = member.element.getContentData().transform.rotate;
                        float intersectArea = NativeImageUtils.getRotatedRectIntersectArea(area.left, area.top, area.right, area.bottom, areaRotate, boundRect.left, boundRect.top, boundRect.right, boundRect.bottom, rotate);
                        if (intersectArea >= boundRect.width() * boundRect.height() * 0.98f || intersectArea > minIntersectArea) {
                            if (intersectArea > minIntersectArea) {
                                minIntersectArea = intersectArea;
                            }
                            result = (PhotoEditElement) member.element;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Copies the file into the images folder under a random name, keeping the png extension only
     * when the extension equals "png" and using jpg otherwise. It reads only the image bounds,
     * corrects the size for EXIF rotation, and adds a photo element. Returns null when the path is
     * empty, the file is missing, or the copy fails.
     */
    public PhotoEditElement addPhotoFromPath(String photoPath, boolean pushCommand) {
        if (TextUtils.isEmpty(photoPath)) {
            return null;
        }

        if (!FileUtils.exists(photoPath)) {
            Log.e(logTag, "not exist photo to add, path: " + photoPath);
            return null;
        }

        //将图片文件拷贝至编辑器内
        boolean isPngType = TextUtils.equals(StringUtils.getFileExtension(photoPath), "png");
        String photoName = "images/" + UUID.randomUUID().toString() + (isPngType ? ".png" : ".jpg");
        String photoAbsPath = rootDir + photoName;
        if (!FileUtils.copyFile(photoPath, photoAbsPath)) {
            Log.e(logTag, "copy photo failed, path: " + photoPath);
            return null;
        }

        //读取图片大小
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds fills only outWidth and outHeight and allocates no pixels, so even
        // large photos are measured cheaply.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoAbsPath, options);

        int width = options.outWidth;
        int height = options.outHeight;
        int rotateDegree = ImageUtil.getExifRotation(photoPath);
        // EXIF is read from the source file. A 4000 by 3000 file rotated by 90 or 270 is recorded
        // as 3000 by 4000, its displayed size.
        if (90 == rotateDegree || 270 == rotateDegree) {
            width = options.outHeight;
            height = options.outWidth;
        }

        //插入新元素
        return addPhoto(photoName, width, height, null, pushCommand);
    }

    /**
     * Writes the bitmap, and an optional mask that is always png, into the images folder through
     * native code, then adds a photo that refers to those relative paths. A mask that fails to
     * save is dropped instead of failing the whole add.
     */
    public PhotoEditElement addPhotoFromBitmap(Bitmap bitmap, boolean isPng, Bitmap maskBitmap, boolean pushCommand) {
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return null;
        }

        //保存图片至编辑器内
        String photoName = "images/" + UUID.randomUUID().toString() + (isPng ? ".png" : ".jpg");
        if (!NativeImageUtils.writeBitmap(bitmap, rootDir + photoName)) {
            return null;
        }

        //保存遮罩图片，失败时不使用遮罩
        String maskName = null;
        if (maskBitmap != null && maskBitmap.getWidth() > 0 && maskBitmap.getHeight() > 0) {
            maskName = "images/" + UUID.randomUUID().toString() + ".png";
            if (!NativeImageUtils.writeBitmap(maskBitmap, rootDir + maskName)) {
                maskName = null;
            }
        }

        return addPhoto(photoName, bitmap.getWidth(), bitmap.getHeight(), maskName, pushCommand);
    }

    /**
     * Creates photo content of the given pixel size and stacks it one ZOrder above the top
     * element, or at 0 on an empty canvas. It appends the element to view, list and model and
     * selects it. Returns null on invalid arguments or a refused insert.
     */
    public PhotoEditElement addPhoto(String photoUri, int photoWidth, int photoHeight, String maskUri, boolean pushCommand) {
        //参数校验
        if (canvasModel == null || canvasModel.data == null || editLayout == null ||
                TextUtils.isEmpty(photoUri) || photoWidth <= 0 || photoHeight <= 0) {
            return null;
        }

        PhotoEditElement photoEditElement = new PhotoEditElement(context, this);
        CanvasPhotoContent photoContentData = new CanvasPhotoContent(photoUri, photoWidth, photoHeight);

        //计算添加的元素应该的层次位置
        if (elements.isEmpty()) {
            photoContentData.zorder = 0;
        } else {
            // The top is the last list entry, the highest in drawing order; a top ZOrder of 4
            // gives the new photo 5.
            photoContentData.zorder = elements.get(elements.size() - 1).getZOrder() + 1;
        }

        photoContentData.imageMaskURI = maskUri;
        photoEditElement.setContentData(photoContentData);
        if (!appendElement(photoEditElement, true, pushCommand)) {
            return null;
        }
        editLayout.setSelectedEditView(photoEditElement.getEditView());
        return photoEditElement;
    }

    /**
     * Exchanges the image URIs of two photo elements and calls setImageTransform with 0, 0, 0, 1
     * on both. It records a single undo step that groups four property animations. The old
     * transforms are cloned before the reset, so they keep the values the undo needs.
     */
    public void swapPhotos(PhotoEditElement firstElement, PhotoEditElement secondElement) {
        if (firstElement == null || secondElement == null) {
            return;
        }

        CanvasPhotoContent firstContent = (CanvasPhotoContent) firstElement.getContentData();
        CanvasPhotoContent secondContent = (CanvasPhotoContent) secondElement.getContentData();
        String firstImageUri = firstContent.imageURI;
        CanvasTransform firstImageTransform = firstContent.imageTransform.clone();
        String secondImageUri = secondContent.imageURI;
        CanvasTransform secondImageTransform = secondContent.imageTransform.clone();

        //交换图片并重置图片变换
        firstElement.setPhotoUri(secondImageUri, false);
        firstElement.setImageTransform(0.0f, 0.0f, 0.0f, 1.0f);
        secondElement.setPhotoUri(firstImageUri, false);
        secondElement.setImageTransform(0.0f, 0.0f, 0.0f, 1.0f);

        List<ElementAnimation> animationList = new ArrayList<>();
        // Code 4096 pairs with URI values and 4099 with image transforms. The new transforms are
        // cloned after the reset, so they hold the reset state.
        animationList.add(new PropertyAnimation<>(context, firstElement, 4096, firstImageUri, secondImageUri));
        animationList.add(new PropertyAnimation<>(context, firstElement, 4099, firstImageTransform, firstContent.imageTransform.clone()));
        animationList.add(new PropertyAnimation<>(context, secondElement, 4096, secondImageUri, firstImageUri));
        animationList.add(new PropertyAnimation<>(context, secondElement, 4099, secondImageTransform, secondContent.imageTransform.clone()));
        pushCommand(new AnimationGroup(context, animationList));
    }

    /**
     * Same flow as addPhoto for SVG content: checks the size, stacks the SVG one ZOrder above the
     * top, appends it with a model update, then selects it.
     */
    public SvgEditElement addSvg(String svgUri, int svgWidth, int svgHeight, boolean pushCommand) {
        //参数校验
        if (canvasModel == null || canvasModel.data == null || editLayout == null ||
                TextUtils.isEmpty(svgUri) || svgWidth <= 0 || svgHeight <= 0) {
            return null;
        }

        SvgEditElement svgEditElement = new SvgEditElement(context, this);
        CanvasSvgContent svgContentData = new CanvasSvgContent(svgUri, svgWidth, svgHeight);

        //计算添加的元素应该的层次位置
        if (elements.isEmpty()) {
            svgContentData.zorder = 0;
        } else {
            svgContentData.zorder = elements.get(elements.size() - 1).getZOrder() + 1;
        }

        svgEditElement.setContentData(svgContentData);
        if (!appendElement(svgEditElement, true, pushCommand)) {
            return null;
        }
        editLayout.setSelectedEditView(svgEditElement.getEditView());
        return svgEditElement;
    }

    /**
     * Builds text content, measures it with the chosen typeface to size its transform, stacks it
     * above the top element and selects it. An empty typeface name uses the default asset font. A
     * named font is loaded from CanvasRenderer's font path only if that file exists; otherwise the
     * transform keeps the size CanvasTextContent gave it.
     */
    public CanvasTextElement addText(String text, float textSize, String textTypeface, String textColor, String orientation, boolean isBold, boolean isItalic, boolean hasUnderline, float lineSpacing, float wordSpacing, boolean pushCommand) {
        //参数校验
        if (canvasModel == null || canvasModel.data == null || editLayout == null) {
            return null;
        }

        CanvasTextElement textEditElement = new CanvasTextElement(context, this);
        CanvasTextContent textContentData = new CanvasTextContent(text, textSize, textColor, orientation, isBold, isItalic, hasUnderline, lineSpacing, wordSpacing);
        textContentData.textTypeface = textTypeface;

        //获取字体
        Typeface typeface = null;
        if (TextUtils.isEmpty(textTypeface)) {
            typeface = getDefaultTypeface();
        } else {
            String fontPath = CanvasRenderer.getInstance().getFontPath(textTypeface);
            if (FileUtils.exists(fontPath)) {
                typeface = Typeface.createFromFile(fontPath);
            }
        }
        if (typeface != null) {
            TextPaint textPaint = new TextPaint();
            textPaint.setTextSize(textSize);
            textPaint.setTypeface(typeface);
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // Width is the single-line advance of the whole string. Height adds the absolute
            // ascent, descent and leading, so ascent -37, descent 10 and leading 0 give 47.
            textContentData.transform.width = textPaint.measureText(text);
            textContentData.transform.height = Math.abs(fontMetrics.descent) + Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.leading);
        }

        //计算添加的元素应该的层次位置
        if (elements.isEmpty()) {
            textContentData.zorder = 0;
        } else {
            textContentData.zorder = elements.get(elements.size() - 1).getZOrder() + 1;
        }

        textEditElement.setContentData(textContentData);
        if (!appendElement(textEditElement, true, pushCommand)) {
            return null;
        }
        editLayout.setSelectedEditView(textEditElement.getEditView());
        return textEditElement;

    }

    /**
     * Saves the stroke bitmap as png under a random name and adds a mark element of the bitmap's
     * pixel size; returns null if saving fails.
     */
    public MarkEditController addMarkFromBitmap(Bitmap bitmap, String markStyle, boolean pushCommand) {
        if (bitmap == null) {
            return null;
        }
        String markUri = "images/" + UUID.randomUUID().toString() + ".png";
        String markPath = rootDir + markUri;
        boolean result = ImageUtil.saveBitmapDefault(bitmap, markPath, true);
        if (!result) {
            return null;
        }
        return addMark(markUri, bitmap.getWidth(), bitmap.getHeight(), markStyle, pushCommand);
    }

    /**
     * Like addPhoto, but a non-empty style is required and the new mark is not selected.
     * onMarkFinished positions it afterwards.
     */
    public MarkEditController addMark(String markUri, int markWidth, int markHeight, String markStyle, boolean pushCommand) {
        //参数校验
        if (canvasModel == null || canvasModel.data == null || editLayout == null ||
                TextUtils.isEmpty(markUri) || markWidth <= 0 || markHeight <= 0 || TextUtils.isEmpty(markStyle)) {
            return null;
        }

        MarkEditController markEditElement = new MarkEditController(context, this);
        CanvasMarkContent markContentData = new CanvasMarkContent(markUri, markWidth, markHeight);
        markContentData.style = markStyle;

        //计算添加的元素应该的层次位置
        if (elements.isEmpty()) {
            markContentData.zorder = 0;
        } else {
            markContentData.zorder = elements.get(elements.size() - 1).getZOrder() + 1;
        }

        markEditElement.setContentData(markContentData);

        if (!appendElement(markEditElement, true, pushCommand)) {
            return null;
        }

        return markEditElement;
    }

    /**
     * Wraps the given contents in group content with mode "normal" or "repeat"; only repeat stores
     * scale, spacing and crisscross. Negative spacing or crisscross is refused. The name argument
     * goes into customData, and addElement adds the group with a model update and an undo command.
     */
    public CanvasEditElementGroup createGroup(List<CanvasContent> canvasContents, String name, String mode, float adjustScale, float adjustSpacing, float adjustCrisscross, boolean isSubSelectable) {
        //参数校验，必须存在画布编辑器
        if (canvasModel == null || canvasModel.data == null || editLayout == null ||
                canvasContents == null || canvasContents.isEmpty()) {
            return null;
        }

        //参数检验，分组模式重复或者为普通模式
        if (!TextUtils.equals("normal", mode) && !TextUtils.equals("repeat", mode)) {
            return null;
        }
        if (adjustSpacing < 0 || adjustCrisscross < 0) {
            return null;
        }

        //构造分组模型数据
        CanvasGroupContent canvasGroupContent = new CanvasGroupContent();
        canvasGroupContent.customData = name;
        canvasGroupContent.mode = mode;
        if (TextUtils.equals("repeat", mode)) {
            canvasGroupContent.repeatParam = new CanvasGroupContent.CanvasRepeatParam();
            canvasGroupContent.repeatParam.scale = adjustScale;
            canvasGroupContent.repeatParam.spacing = adjustSpacing;
            canvasGroupContent.repeatParam.crisscross = adjustCrisscross;
        }
        canvasGroupContent.memberSelectivity = isSubSelectable;
        for (int i = 0; i < canvasContents.size(); i++) {
            CanvasContent editContent = canvasContents.get(i);
            if (elements.isEmpty()) {
                editContent.zorder = 0;
            } else {
                // Member i gets the top ZOrder plus i plus 1, so a top of 5 and three members give
                // 6, 7 and 8. On an empty canvas every member gets 0.
                editContent.zorder = elements.get(elements.size() - 1).getZOrder() + i + 1;
            }
            canvasGroupContent.members.add(editContent);
        }

        //基于分组模型数据构造分组编辑元素
        CanvasEditElementGroup editElementGroup = (CanvasEditElementGroup) EditElement.constructEditElement(context, this, canvasGroupContent);
        if (!addElement(editElementGroup)) {
            return null;
        }

        //设置选中分组为编辑视图
        editLayout.setSelectedEditView(editElementGroup.getEditView());

        return editElementGroup;
    }

    /**
     * Copies an image file the way addPhotoFromPath does, then creates a one-member group around a
     * photo content. The name parameter becomes the photo's name, and customData becomes the
     * group's name through createGroup.
     */
    public CanvasEditElementGroup addPhotoGroup(String filePath, String name, String customData, String mode, float adjustScale, float adjustSpacing, float adjustCrisscross, boolean isSubSelectable) {
        //参数校验，必须存在画布编辑器
        if (canvasModel == null || canvasModel.data == null ||
                TextUtils.isEmpty(filePath) || !FileUtils.exists(filePath)) {
            return null;
        }

        //参数检验，分组模式重复或者为普通模式
        if (!TextUtils.equals("normal", mode) && !TextUtils.equals("repeat", mode)) {
            return null;
        }
        if (adjustSpacing < 0 || adjustCrisscross < 0) {
            return null;
        }

        //将图片文件拷贝至编辑器内
        boolean isPngType = TextUtils.equals(StringUtils.getFileExtension(filePath), "png");
        String photoName = "images/" + UUID.randomUUID().toString() + (isPngType ? ".png" : ".jpg");
        String photoAbsPath = rootDir + photoName;
        if (!FileUtils.copyFile(filePath, photoAbsPath)) {
            return null;
        }

        //读取图片大小
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoAbsPath, options);

        int width = options.outWidth;
        int height = options.outHeight;
        int rotateDegree = ImageUtil.getExifRotation(filePath);
        if (90 == rotateDegree || 270 == rotateDegree) {
            width = options.outHeight;
            height = options.outWidth;
        }

        List<CanvasContent> canvasContents = new ArrayList<>();
        CanvasContent canvasContent = new CanvasPhotoContent(photoName, width, height);
        canvasContent.name = name;
        if (elements.isEmpty()) {
            canvasContent.zorder = 0;
        } else {
            // createGroup later overwrites this ZOrder with the same rule, top plus one.
            canvasContent.zorder = elements.get(elements.size() - 1).getZOrder() + 1;
        }
        canvasContents.add(canvasContent);

        return createGroup(canvasContents, customData, mode, adjustScale, adjustSpacing, adjustCrisscross, isSubSelectable);
    }

    /**
     * Parses a JSON array of contents with the CanvasContent deserialiser registered for the base
     * type, which lets concrete content classes be built. The resulting list goes to createGroup,
     * which returns null if the list is null or empty.
     */
    public CanvasEditElementGroup createGroupFromJson(String memberContentsJson, String name, String mode, float adjustScale, float adjustSpacing, float adjustCrisscross, boolean isSubSelectable) {
        //参数校验，必须存在画布编辑器
        if (canvasModel == null || canvasModel.data == null || TextUtils.isEmpty(memberContentsJson)) {
            return null;
        }

        //参数检验，分组模式重复或者为普通模式
        if (!TextUtils.equals("normal", mode) && !TextUtils.equals("repeat", mode)) {
            return null;
        }
        if (adjustSpacing < 0 || adjustCrisscross < 0) {
            return null;
        }

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(CanvasContent.class, new CanvasContent.Deserialiser());
        Gson parser = gsonBuilder.create();

        List<CanvasContent> memberContents = null;
        if (parser != null) {
            memberContents = parser.fromJson(memberContentsJson, new TypeToken<List<CanvasContent>>() {
            }.getType());
        }

        return createGroup(memberContents, name, mode, adjustScale, adjustSpacing, adjustCrisscross, isSubSelectable);
    }

    /**
     * Moves an arbitrary view into the custom container, detaching it from any current parent
     * first. Such views are not elements and take no part in the model, the undo history or the
     * capture routines that draw only background and element container.
     */
    public void addCustomView(View customView) {
        if (null == customView || null == editLayout || null == editLayout.getCustomContainerLayout()) {
            return;
        }

        if (null != customView.getParent()) {
            ((ViewGroup) customView.getParent()).removeView(customView);
        }

        editLayout.getCustomContainerLayout().addView(customView);
    }

    /**
     * Removes the view only if it is a direct child of the custom container; anything else is
     * ignored.
     */
    public void removeCustomView(View customView) {
        if (null == customView || null == editLayout || null == editLayout.getCustomContainerLayout()) {
            return;
        }
        ViewGroup viewGroup = editLayout.getCustomContainerLayout();
        if (viewGroup.indexOfChild(customView) >= 0) {
            viewGroup.removeView(customView);
        }
    }

    /**
     * Shortcut that appends the element, writes it to the model and records an undo command.
     */
    public boolean addElement(EditElement editElement) {
        return appendElement(editElement, true, true);
    }

    /**
     * Replaces the document being edited. It clears elements, both command lists and all element
     * views, recomputes the fit scale, restores the background, then rebuilds elements from the
     * model. The layout must already have its size, because the scale divides its width and
     * height.
     */
    public void loadModel(CanvasModel canvasModel) {
        if (canvasModel == null || editLayout == null) {
            return;
        }
        this.canvasModel = canvasModel;

        elements.clear();
        undoStack.clear();
        redoStack.clear();

        if (editLayout.getViewContainer() != null) {
            // Selection is cleared before the views are removed, so the container does not keep a
            // removed view selected.
            if (editLayout.getViewContainer().getSelectedEditView() != null) {
                editLayout.getViewContainer().setSelectedEditView(null);
            }
            editLayout.getViewContainer().removeAllViews();
        }

        //计算缩放比例
        float scaleH = (float) editLayout.getWidth() / canvasModel.data.width;
        float scaleV = (float) editLayout.getHeight() / canvasModel.data.height;
        float scale = scaleH < scaleV ? scaleH : scaleV;
        applyCanvasScale(scale);
        //1.0.0版本纯色默认为白色，其余版本默认透明
        if (null != canvasModel.data) {
            if (null != canvasModel.data.background) {
                String bgDefaultColor = TextUtils.equals(canvasModel.version, "1.0.0") ? "#FFFFFF" : "#00000000";
                //处理背景数据
                CanvasBackground canvasBackground = canvasModel.data.background;
                // A missing texture gives empty mode and URI. Only the first colour of a colour
                // list is used.
                String bgMode = canvasBackground.texture == null ? "" : canvasBackground.texture.mode;
                String bgUri = canvasBackground.texture == null ? "" : canvasBackground.texture.uri;
                String bgColor = bgDefaultColor;
                if (canvasBackground.colour != null && canvasBackground.colour.colors != null && !canvasBackground.colour.colors.isEmpty()) {
                    bgColor = canvasModel.data.background.colour.colors.get(0);
                }
                // pushCommand is false because restoring the saved background is not a user edit.
                setBackground(bgMode, bgUri, bgColor, canvasBackground.transform, canvasBackground.maskURI, canvasBackground.frame, canvasBackground.stroke, canvasBackground.shadow, canvasBackground.effectLayers, false);
            }

            if (null != canvasModel.data.contents && !canvasModel.data.contents.isEmpty()) {
                //加载内容元素
                loadElementsFromModel();
            }
        }
    }

    /**
     * Stores the new view-to-canvas ratio and sizes the layout to the canvas rounded up. It then
     * reapplies everything that depends on the ratio: the background frame, the background effects
     * and every element view. A 1001-unit width at 0.5 gives 500.5, rounded up to 501.
     */
    public boolean applyCanvasScale(float scale) {
        if (canvasModel == null || editLayout == null) {
            return false;
        }

        //记录当前编辑器与画布比例
        this.scale = scale;
        //计算画布真实的长宽
        int canvasWidth = (int) Math.ceil(canvasModel.data.width * scale);
        int canvasHeight = (int) Math.ceil(canvasModel.data.height * scale);
        //显示并缩放
        editLayout.setZoomFactorAndFit(scale, canvasWidth, canvasHeight);
        //处理背景模型
        if (canvasModel.data.background != null) {
            CanvasFrame frame = canvasModel.data.background.frame;
            if (frame != null) {
                // Frames and effects are stored in canvas units and converted with scale only when
                // applied, so they must be sent again after every scale change.
                setBackgroundFrame(frame.mode, frame.uri, frame.stretchArea, frame.displayArea, frame.scaleX, frame.opacity, false);
            }
            //存在描边、阴影或效果图层时重新设置背景效果
            if (canvasModel.data.background.stroke != null && canvasModel.data.background.stroke.isEnable()) {
                setBackgroundEffects(canvasModel.data.background.stroke, canvasModel.data.background.shadow, canvasModel.data.background.effectLayers, false);
            } else if (canvasModel.data.background.shadow != null && canvasModel.data.background.shadow.isEnable()) {
                setBackgroundEffects(canvasModel.data.background.stroke, canvasModel.data.background.shadow, canvasModel.data.background.effectLayers, false);
            } else if (canvasModel.data.background.effectLayers != null && !canvasModel.data.background.effectLayers.isEmpty()) {
                setBackgroundEffects(canvasModel.data.background.stroke, canvasModel.data.background.shadow, canvasModel.data.background.effectLayers, false);
            }
        }
        //处理元素模型
        if (elements != null) {
            for (EditElement element : elements) {
                if (EditElement.TYPE_ELEMENT_GROUP == element.getElementType()) {
                    CanvasEditElementGroup group = (CanvasEditElementGroup) element;
                    for (CanvasEditElementGroup.GroupMember member : group.getGroupMemberList()) {
                        if (member == null || member.element == null) {
                            continue;
                        }

                        if (EditElement.TYPE_ELEMENT_TEXT == member.element.getElementType()) {
                            //对于文本，设置文本格式化因子，优化清晰度
                            ((CanvasTextElement) member.element).setFormatFactor(1.0f / this.scale);
                        }
                    }

                    //重置编辑视图
                    group.resetAndRenderGroupView();
                } else {
                    //对于文本，设置文本格式化因子，优化清晰度
                    if (EditElement.TYPE_ELEMENT_TEXT == element.getElementType()) {
                        ((CanvasTextElement) element).setFormatFactor(1.0f / this.scale);
                    }
                    element.renderEditView();
                }
            }
        }

        return true;
    }

    /**
     * Changes the document size, refits the layout, and asks each element type to shift and scale
     * itself by alignX, alignY and adjustScale. When asked, it then records a command holding the
     * old and new sizes. Text elements, including text in groups, also get the new format factor.
     */
    public boolean changeCanvasSize(int canvasWidth, int canvasHeight, float alignX, float alignY, float adjustScale, boolean pushCommand) {
        if (canvasModel == null || editLayout == null) {
            return false;
        }

        //保留操作前的大小信息
        int[] originSize = null;
        if (pushCommand) {
            originSize = new int[2];
            originSize[0] = canvasModel.data.width;
            originSize[1] = canvasModel.data.height;
        }

        //数据设置
        canvasModel.data.width = canvasWidth;
        canvasModel.data.height = canvasHeight;

        //比例设置
        float scaleH = (float) editLayout.getWidth() / canvasWidth;
        float scaleV = (float) editLayout.getHeight() / canvasHeight;
        // Writes the scale field directly. A new canvas of 1000 by 2000 in a 1080 by 1500 layout
        // gives the smaller of 1.08 and 0.75, so 0.75.
        scale = (scaleH < scaleV ? scaleH : scaleV);
        int realCanvasWidth = (int) Math.ceil(canvasModel.data.width * scale);
        int realCanvasHeight = (int) Math.ceil(canvasModel.data.height * scale);

        //画布视图刷新
        editLayout.setZoomFactorAndFit(scale, realCanvasWidth, realCanvasHeight);

        //元素同步
        if (elements != null) {
            for (EditElement element : elements) {
                int elementType = element.getElementType();
                if (EditElement.TYPE_ELEMENT_PHOTO == elementType) {
                    PhotoEditElement photoEditElement = (PhotoEditElement) element;
                    photoEditElement.applyScaleAndOffset(alignX, alignY, adjustScale);
                } else if (EditElement.TYPE_ELEMENT_TEXT == elementType) {
                    CanvasTextElement textEditElement = (CanvasTextElement) element;
                    textEditElement.setFormatFactor(1.0f / scale);
                    textEditElement.scaleContent(alignX, alignY, adjustScale);
                } else if (EditElement.TYPE_ELEMENT_SVG == elementType) {
                    SvgEditElement svgEditElement = (SvgEditElement) element;
                    svgEditElement.rescale(alignX, alignY, adjustScale);
                } else if (EditElement.TYPE_ELEMENT_MARK == elementType) {
                    MarkEditController markEditElement = (MarkEditController) element;
                    markEditElement.applyScaledTransform(alignX, alignY, adjustScale);
                } else if (EditElement.TYPE_ELEMENT_GROUP == elementType) {
                    CanvasEditElementGroup editElementGroup = (CanvasEditElementGroup) element;
                    for (CanvasEditElementGroup.GroupMember member : editElementGroup.getGroupMemberList()) {
                        if (member == null || member.element == null) {
                            continue;
                        }

                        if (EditElement.TYPE_ELEMENT_TEXT == member.element.getElementType()) {
                            //对于文本，设置文本格式化因子，优化清晰度
                            ((CanvasTextElement) member.element).setFormatFactor(1.0f / scale);
                        }
                    }

                    editElementGroup.adjustGroupContent(alignX, alignY, adjustScale);
                }
            }
        }

        //Command记录
        if (pushCommand) {
            int[] curSize = new int[]{canvasWidth, canvasHeight};
            CanvasSizeCommand canvasSizeCommand = new CanvasSizeCommand(context, this, originSize, curSize, alignX, alignY, adjustScale);
            pushCommand(canvasSizeCommand);
        }

        return true;
    }

    /**
     * Lets the model compute the alignment and scale for a size change and forwards its first
     * three values as alignX, alignY and adjustScale. A null result or fewer than three values
     * aborts with false.
     */
    public boolean adjustCanvasSize(int originWidth, int originHeight, int newWidth, int newHeight, boolean pushCommand) {
        if (canvasModel == null || editLayout == null) {
            return false;
        }

        float[] adjustMatrix = canvasModel.getAdjustTransform(originWidth, originHeight, newWidth, newHeight);
        if (adjustMatrix == null || adjustMatrix.length < 3) {
            return false;
        }

        return changeCanvasSize(newWidth, newHeight, adjustMatrix[0], adjustMatrix[1], adjustMatrix[2], pushCommand);
    }

    /**
     * Clears single and box selection, shows the full canvas frame, and reports the current
     * background to the listener. onSelectionCleared routes here.
     */
    public void showBackgroundSelected() {
        if (editLayout != null) {
            editLayout.setSelectedEditView(null);
            editLayout.setBoxedEditViewList(null);
            if (editLayout.getViewContainer() != null) {
                editLayout.getViewContainer().setFullFrameVisible(true);
            }
        }

        if (editListener != null && canvasModel != null && canvasModel.data != null && canvasModel.data.background != null) {
            editListener.onBackgroundChanged(canvasModel.data.background);
        }
    }

    public CanvasBgView getBackgroundView() {
        if (editLayout == null) {
            return null;
        }
        return editLayout.getBackgroundView();
    }

    /**
     * Applies the background to the layout in order: texture and colour, then texture transform
     * (default 0, 0, 1, 1, 0), frame scaled to view pixels, mask, and scaled effect layers. Only
     * the first step can abort. It then copies the same values into the model, creating missing
     * parts. With pushCommand it records one command holding clones of the background before and
     * after, skipped when they are equal.
     */
    public CanvasBackground setBackground(String texMode, String texUri, String bgColor, CanvasTransform transform, String maskUri, CanvasFrame frame, CanvasStroke stroke, CanvasShadow shadow, List<CanvasEffectLayer> effectLayers, boolean pushCommand) {
        if (editLayout == null || canvasModel == null || canvasModel.data == null) {
            return null;
        }

        // Relative URIs are resolved for the view, while the model keeps the caller's URI exactly
        // as given.
        String absTexUri = TextUtils.isEmpty(texUri) ? "" : resolveImagePath(texUri);
        //设置底图
        if (!editLayout.setBackground(texMode, absTexUri, bgColor, canvasModel.data.width, canvasModel.data.height)) {
            return null;
        }
        //底图变换
        if (transform != null) {
            editLayout.setBackgroundAdjust(transform.left, transform.top, transform.scaleX, transform.scaleY, transform.rotate);
        } else {
            editLayout.setBackgroundAdjust(0.0f, 0.0f, 1.0f, 1.0f, 0.0f);
        }
        if (frame != null) {
            String frameAbsUri = TextUtils.isEmpty(frame.uri) ? "" : resolveImagePath(frame.uri);
            // The frame's scaleX is stored in canvas units and converted to view pixels here.
            editLayout.setBackgroundWithCrop(frame.mode, frameAbsUri, frame.stretchArea, frame.displayArea, frame.scaleX * scale, frame.opacity);
        } else {
            editLayout.setBackgroundWithCrop(null, null, null, null, 0.0f, 1.0f);
        }
        String maskAbsUri = TextUtils.isEmpty(maskUri) ? "" : resolveImagePath(maskUri);
        editLayout.setMaskImage(maskAbsUri);
        //处理图层1. 描边、阴影，2. 效果模板元素
        List<CanvasEffectLayer> scaledEffectLayers = scaleEffectLayers(stroke, shadow, effectLayers);
        editLayout.setEffectLayers(scaledEffectLayers);

        //设置模型数据
        if (canvasModel.data.background == null) {
            canvasModel.data.background = new CanvasBackground();
        }
        // The before-state is cloned before any field changes; without pushCommand no clone is
        // made.
        CanvasBackground prevBackground = pushCommand ? canvasModel.data.background.clone() : null;
        if (canvasModel.data.background.colour == null) {
            canvasModel.data.background.colour = new CanvasColour();
        }
        canvasModel.data.background.colour.type = "solid";
        // The model's colour always becomes a single solid colour, replacing any gradient it held.
        canvasModel.data.background.colour.colors = Arrays.asList(bgColor);
        if (canvasModel.data.background.texture == null) {
            canvasModel.data.background.texture = new CanvasTexture();
        }
        canvasModel.data.background.texture.mode = texMode;
        canvasModel.data.background.texture.uri = texUri;
        canvasModel.data.background.transform = transform;
        canvasModel.data.background.maskURI = maskUri;
        canvasModel.data.background.frame = frame;
        canvasModel.data.background.stroke = stroke;
        canvasModel.data.background.shadow = shadow;
        canvasModel.data.background.effectLayers = effectLayers;
        if (pushCommand && (!canvasModel.data.background.equals(prevBackground))) {
            PropertyCommand<CanvasBackground> backgroundPropertyCommand = new PropertyCommand<CanvasBackground>(context, this, 0, prevBackground, canvasModel.data.background.clone());
            pushCommand(backgroundPropertyCommand);
        }
        return canvasModel.data.background;
    }

    /**
     * Convenience overload that clears mask, frame and effects in both view and model.
     */
    public CanvasBackground setBackgroundWithTransform(String texMode, String texUri, String bgColor, CanvasTransform transform, boolean pushCommand) {
        return setBackground(texMode, texUri, bgColor, transform, "", null, null, null, null, pushCommand);
    }

    /**
     * Same as above without a texture transform; the transform falls back to the default
     * adjustment.
     */
    public CanvasBackground setBackground(String texMode, String texUri, String bgColor, boolean pushCommand) {
        return setBackground(texMode, texUri, bgColor, null, "", null, null, null, null, pushCommand);
    }

    /**
     * Updates only the texture transform, first in the view and then in the model. It records
     * clones of the old and new values under code 1 when they differ.
     */
    public boolean setBackgroundTransform(float alignLeft, float alignTop, float scaleX, float scaleY, float rotate, boolean pushCommand) {
        // If the view refuses the values, the model is left untouched and false is returned.
        if (canvasModel == null || canvasModel.data == null || editLayout == null || !editLayout.setBackgroundAdjust(alignLeft, alignTop, scaleX, scaleY, rotate)) {
            return false;
        }

        if (canvasModel.data.background == null) {
            canvasModel.data.background = new CanvasBackground();
        }
        if (canvasModel.data.background.transform == null) {
            canvasModel.data.background.transform = new CanvasTransform();
        }
        CanvasTransform prevTransform = pushCommand ? canvasModel.data.background.transform.clone() : null;
        canvasModel.data.background.transform.left = alignLeft;
        canvasModel.data.background.transform.top = alignTop;
        canvasModel.data.background.transform.scaleX = scaleX;
        canvasModel.data.background.transform.scaleY = scaleY;
        canvasModel.data.background.transform.rotate = rotate;

        if (pushCommand && !canvasModel.data.background.transform.equals(prevTransform)) {
            pushCommand(new PropertyCommand<CanvasTransform>(context, this, 1, prevTransform, canvasModel.data.background.transform.clone()));
        }
        return true;
    }

    /**
     * Writes the bitmap on a new thread, then on mainHandler's thread installs it as the texture
     * through setBackground, which clears mask and effects. The callback receives the new
     * background, or null if the write failed. The return value only says that the thread was
     * started.
     */
    public boolean saveBackgroundBitmapAsync(String mode, Bitmap bitmap, boolean isPng, String bgColor, CanvasTransform transform, CanvasFrame frame, boolean pushCommand, CanvasRenderer.RenderCallback<CanvasBackground> callback) {
        if (TextUtils.isEmpty(mode) || bitmap == null) {
            return false;
        }

        new Thread() {
            @Override
            public void run() {
                String imagePath = "images/" + UUID.randomUUID().toString() + (isPng ? ".png" : ".jpg");
                String absPath = rootDir + imagePath;
                //保存
                boolean result;
                result = NativeImageUtils.writeBitmap(bitmap, absPath);
                //设置
                final boolean applyResult = result;
                // Model and view changes must happen on the handler's thread, so only the file
                // write runs on the worker.
                mainHandler.post(() -> applyBackground(applyResult, mode, imagePath, bgColor, transform, frame, pushCommand, callback));
            }

            private void applyBackground(boolean success, String mode, String texUri, String bgColor, CanvasTransform transform,
                                         CanvasFrame frame, boolean pushCommand, CanvasRenderer.RenderCallback callback) {
                CanvasBackground result = null;

                if (success) {
                    result = setBackground(mode, texUri, bgColor, transform, "", frame, null, null, null, pushCommand);
                }

                if (callback != null) {
                    callback.accept(result);
                }
            }
        }.start();

        return true;
    }

    /**
     * Applies a style's frame with its scale fitted to the canvas. autoScale is the canvas width
     * over the style's reference width, so 1800 over 900 gives 2 and doubles frame.scaleX. A style
     * without a frame clears the frame using empty mode and URI.
     */
    public boolean applyFrameStyle(CanvasEffectStyle effectStyle, boolean pushCommand) {
        if (canvasModel == null || canvasModel.data == null || editLayout == null) {
            return false;
        }

        if (effectStyle != null && effectStyle.frame != null) {
            float autoScale = 1.0f;
            if (effectStyle.imageAdjustSize != null && effectStyle.imageAdjustSize.size() >= 2) {
                autoScale = canvasModel.data.width / effectStyle.imageAdjustSize.get(0).floatValue();
            }
            CanvasFrame frame = effectStyle.frame;
            return setBackgroundFrame(frame.mode, frame.uri, frame.stretchArea, frame.displayArea, frame.scaleX * autoScale, frame.opacity, pushCommand);
        } else {
            return setBackgroundFrame("", "", null, null, 0.0f, 0.0f, pushCommand);
        }
    }

    /**
     * Sends the frame to the layout with scaleX converted to view pixels, then stores it in the
     * model in canvas units, with scaleY set equal to scaleX. Records clones of the old and new
     * frame under code 2 when they differ.
     */
    public boolean setBackgroundFrame(String mode, String uri, List<Float> stretchArea, List<Float> displayArea, float scaleX, float opacity, boolean pushCommand) {
        if (canvasModel == null || canvasModel.data == null || editLayout == null) {
            return false;
        }

        String frameAbsUri = TextUtils.isEmpty(uri) ? "" : resolveImagePath(uri);
        if (!editLayout.setBackgroundWithCrop(mode, frameAbsUri, stretchArea, displayArea, scaleX * scale, opacity)) {
            return false;
        }

        if (canvasModel.data.background == null) {
            canvasModel.data.background = new CanvasBackground();
        }
        if (canvasModel.data.background.frame == null) {
            canvasModel.data.background.frame = new CanvasFrame();
        }

        CanvasFrame prevFrame = pushCommand ? canvasModel.data.background.frame.clone() : null;
        canvasModel.data.background.frame.mode = mode;
        canvasModel.data.background.frame.uri = uri;
        canvasModel.data.background.frame.stretchArea = stretchArea;
        canvasModel.data.background.frame.displayArea = displayArea;
        canvasModel.data.background.frame.scaleX = scaleX;
        canvasModel.data.background.frame.scaleY = scaleX;
        canvasModel.data.background.frame.opacity = opacity;

        if (pushCommand && !canvasModel.data.background.frame.equals(prevFrame)) {
            pushCommand(new PropertyCommand<CanvasFrame>(context, this, 2, prevFrame, canvasModel.data.background.frame.clone()));
        }

        return true;
    }

    /**
     * Loads the mask into the layout and stores its URI. Records the change under code 3 when the
     * URI strings differ.
     */
    public boolean setBackgroundMask(String maskUri, boolean pushCommand) {
        if (canvasModel == null || canvasModel.data == null || editLayout == null) {
            return false;
        }

        String maskAbsUri = TextUtils.isEmpty(maskUri) ? "" : resolveImagePath(maskUri);
        if (!editLayout.setMaskImage(maskAbsUri)) {
            return false;
        }

        if (canvasModel.data.background == null) {
            canvasModel.data.background = new CanvasBackground();
        }

        String prevMaskUri = canvasModel.data.background.maskURI;
        canvasModel.data.background.maskURI = maskUri;
        if (pushCommand && !TextUtils.equals(maskUri, prevMaskUri)) {
            pushCommand(new PropertyCommand<String>(context, this, 3, prevMaskUri, canvasModel.data.background.maskURI));
        }

        return true;
    }

    /**
     * Shows the effects scaled to view pixels, then stores stroke, shadow and layers in canvas
     * units. The undo compares JSON snapshots from serializeBackgroundEffects taken before and
     * after, so a command under code 4 is recorded only when the serialised form changes.
     */
    public boolean setBackgroundEffects(CanvasStroke stroke, CanvasShadow shadow, List<CanvasEffectLayer> effectLayers, boolean pushCommand) {
        if (canvasModel == null || canvasModel.data == null || editLayout == null) {
            return false;
        }

        //处理为适应一起变换比例的图层，并设置效果到底图编辑控件内
        List<CanvasEffectLayer> scaledEffectLayers = scaleEffectLayers(stroke, shadow, effectLayers);
        if (!editLayout.setEffectLayers(scaledEffectLayers)) {
            return false;
        }

        //原先的数据
        String prevEffectLayersJson = pushCommand ? serializeBackgroundEffects() : "";

        if (canvasModel.data.background == null) {
            canvasModel.data.background = new CanvasBackground();
        }
        canvasModel.data.background.stroke = stroke;
        canvasModel.data.background.shadow = shadow;
        if (effectLayers != null) {
            if (canvasModel.data.background.effectLayers == null) {
                canvasModel.data.background.effectLayers = new ArrayList<CanvasEffectLayer>();
            }
            // The copy is taken first because the caller may pass the very list the model holds,
            // which clear would otherwise empty before addAll.
            List<CanvasEffectLayer> layersCopy = new ArrayList<>(effectLayers);
            canvasModel.data.background.effectLayers.clear();
            canvasModel.data.background.effectLayers.addAll(layersCopy);
        } else {
            canvasModel.data.background.effectLayers = null;
        }
        //效果不相等，添加修改效果动画
        if (pushCommand) {
            String curEffectLayersJson = serializeBackgroundEffects();
            if (!TextUtils.equals(curEffectLayersJson, prevEffectLayersJson)) {
                PropertyCommand<String> effectLayersCommand = new PropertyCommand<String>(context, this, 4, prevEffectLayersJson, curEffectLayersJson);
                pushCommand(effectLayersCommand);
            }
        }

        return true;
    }

    /**
     * Returns "" when no background exists; otherwise the JSON of buildEffectStyleFromBackground.
     */
    public String serializeBackgroundEffects() {
        CanvasEffectStyle effectStyle = buildEffectStyleFromBackground();
        if (effectStyle == null) {
            return "";
        }

        Gson gson = new Gson();
        return gson.toJson(effectStyle);
    }

    /**
     * Parses the JSON and delegates; a parse exception returns false without changing anything.
     */
    public boolean applyEffectStyleJson(String effectStyleJson, float contentScale, boolean pushCommand) {
        //检查状态
        if (canvasModel == null || canvasModel.data == null || editLayout == null) {
            return false;
        }

        //解析为CanvasEffectStyle
        CanvasEffectStyle effectStyle = null;
        try {
            Gson gson = new Gson();
            effectStyle = gson.fromJson(effectStyleJson, CanvasEffectStyle.class);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return applyEffectStyle(effectStyle, contentScale, pushCommand);
    }

    /**
     * Splits a style into background stroke and shadow, taken from the first effect, and extra
     * layers, the rest. Everything is scaled by canvas width over the style's reference width,
     * times contentScale, and then stored with setBackgroundEffects. A disabled stroke or shadow
     * becomes null. Width 1200, reference 600 and contentScale 1.5 give 3, so a stroke width of 4
     * becomes 12. A null style clears all effects.
     */
    public boolean applyEffectStyle(CanvasEffectStyle effectStyle, float contentScale, boolean pushCommand) {
        //检查状态
        if (canvasModel == null || canvasModel.data == null || editLayout == null) {
            return false;
        }

        //调整比例
        float autoScale = 1.0f;
        if (effectStyle != null && effectStyle.imageAdjustSize != null && effectStyle.imageAdjustSize.size() >= 2) {
            autoScale = canvasModel.data.width / effectStyle.imageAdjustSize.get(0).floatValue();
        }
        // This local scale hides the field: it converts style units to canvas units, not canvas
        // units to view pixels.
        float scale = autoScale * contentScale;

        CanvasStroke stroke = null;
        CanvasShadow shadow = null;
        List<CanvasEffectLayer> effectLayers = null;
        if (effectStyle != null) {
            //背景效果配置
            CanvasEffectLayer backgroundEffectLayer = null;
            if (effectStyle.effects != null && !effectStyle.effects.isEmpty()) {
                backgroundEffectLayer = effectStyle.effects.get(0);
            }
            if (backgroundEffectLayer != null) {
                if (backgroundEffectLayer.stroke != null && backgroundEffectLayer.stroke.isEnable()) {
                    stroke = backgroundEffectLayer.stroke.clone();
                    stroke.width *= scale;
                }
                if (backgroundEffectLayer.shadow != null && backgroundEffectLayer.shadow.isEnable()) {
                    shadow = backgroundEffectLayer.shadow.clone();
                    shadow.dx *= scale;
                    shadow.dy *= scale;
                }
            }

            //效果特效图层样式
            if (effectStyle.effects != null && effectStyle.effects.size() > 1) {
                effectLayers = new ArrayList<>();
                for (int i = 1; i < effectStyle.effects.size(); i++) {
                    CanvasEffectLayer canvasEffectLayer = effectStyle.effects.get(i).clone();
                    canvasEffectLayer.dx *= scale;
                    canvasEffectLayer.dy *= scale;
                    if (canvasEffectLayer.stroke != null && canvasEffectLayer.stroke.isEnable()) {
                        canvasEffectLayer.stroke.width *= scale;
                    }
                    if (canvasEffectLayer.shadow != null && canvasEffectLayer.shadow.isEnable()) {
                        canvasEffectLayer.shadow.dx *= scale;
                        canvasEffectLayer.shadow.dy *= scale;
                    }

                    effectLayers.add(canvasEffectLayer);
                }
            }
        }

        return setBackgroundEffects(stroke, shadow, effectLayers, pushCommand);
    }

    /**
     * Reverses applyEffectStyle's split. The reference size is the current canvas size, effect 0
     * holds the background stroke and shadow, and the stored layers follow. The layer objects are
     * added as references, not clones.
     */
    public CanvasEffectStyle buildEffectStyleFromBackground() {
        if (canvasModel == null || canvasModel.data == null || canvasModel.data.background == null) {
            return null;
        }

        CanvasEffectStyle effectStyle = new CanvasEffectStyle();
        effectStyle.imageAdjustSize = new ArrayList<>();
        effectStyle.imageAdjustSize.add((float) canvasModel.data.width);
        effectStyle.imageAdjustSize.add((float) canvasModel.data.height);

        effectStyle.effects = new ArrayList<>();
        //背景的图层
        CanvasEffectLayer effectLayer = new CanvasEffectLayer();
        effectLayer.stroke = canvasModel.data.background.stroke;
        effectLayer.shadow = canvasModel.data.background.shadow;
        effectStyle.effects.add(effectLayer);
        //单独的效果图层样式
        if (canvasModel.data.background.effectLayers != null && !canvasModel.data.background.effectLayers.isEmpty()) {
            effectStyle.effects.addAll(canvasModel.data.background.effectLayers);
        }

        return effectStyle;
    }

    public CanvasMarkDrawView getMarkDrawView() {
        if (editLayout == null) {
            return null;
        }
        return editLayout.getMarkDrawView();
    }

    /**
     * Prepares the image the mark view blends with, by mark type. Types 5 and 6 build a mosaic of
     * size 30 or a BlurEffect built with 5 from the background's rendered bitmap. Type 7 posts a
     * full capture through refreshMarkBlend. Type 8 builds a tinted overlay of the area that can
     * be painted back, with the current mask subtracted.
     */
    public void refreshMarkDrawBlend() {
        if (editLayout == null || editLayout.getMarkDrawView() == null) {
            return;
        }

        int markType = editLayout.getMarkDrawView().getMarkType();
        if (5 == markType || 6 == markType) {
            Bitmap srcBitmap = null;
            if (editLayout.getBackgroundView() != null) {
                srcBitmap = editLayout.getBackgroundView().getRenderBitmap();
            }
            if (srcBitmap == null || srcBitmap.getWidth() <= 0 || srcBitmap.getHeight() <= 0) {
                return;
            }

            EffectBuilder effectBuilder = new EffectBuilder(context);
            if (5 == markType) {
                MosaicEffect mosaicEffect = new MosaicEffect();
                mosaicEffect.setSize(30.0f);
                effectBuilder.addEffect(mosaicEffect);
            } else if (6 == markType) {
                BlurEffect blurEffect = new BlurEffect(5.0f);
                effectBuilder.addEffect(blurEffect);
            }
            effectBuilder.setSource(srcBitmap);
            editLayout.getMarkDrawView().setMarkBlendBitmap(effectBuilder.build());
        } else if (7 == markType) {
            editLayout.post(() -> refreshMarkBlend());
        } else if (8 == markType) {
            Bitmap captureBitmap = Bitmap.createBitmap((int) editLayout.getContentWidth(), (int) editLayout.getContentHeight(), Bitmap.Config.ARGB_8888);
            Matrix matrix = new Matrix();
            Bitmap clipMaskBitmap;

            if (markTargetElement != null) {
                //绘制可恢复图片的矩形区域
                CanvasTransform recoverTransform = markTargetElement.getContentData().transform;
                // With a target photo, only the photo's rotated rectangle in view pixels is
                // tinted, using the same colour literal that onMarkPointsChanged uses for type 8.
                captureBitmap = ImageUtil.drawRotatedRegion(captureBitmap, new RectF(recoverTransform.left * scale, recoverTransform.top * scale, (recoverTransform.left + recoverTransform.width * recoverTransform.scaleX) * scale, (recoverTransform.top + recoverTransform.height * recoverTransform.scaleY) * scale), recoverTransform.rotate, FormatUtils.toColorInt("#99FF0000"));

                if (markTargetElement.getEditView() != null && markTargetElement.getEditView().getContentView() != null) {
                    clipMaskBitmap = ((EditableImageView) markTargetElement.getEditView().getContentView()).getMaskBitmap();
                } else {
                    clipMaskBitmap = null;
                }
                if (clipMaskBitmap != null && clipMaskBitmap.getWidth() > 0 && clipMaskBitmap.getHeight() > 0) {
                    // Maps the photo mask from its pixel size onto the photo's on-screen
                    // rectangle: scale first, then rotate about the rectangle's centre, then move
                    // it to its position.
                    matrix.postScale(recoverTransform.width * recoverTransform.scaleX * scale / clipMaskBitmap.getWidth(), recoverTransform.height * recoverTransform.scaleY * scale / clipMaskBitmap.getHeight());
                    matrix.postRotate(recoverTransform.rotate, recoverTransform.width * recoverTransform.scaleX * scale / 2.0f, recoverTransform.height * recoverTransform.scaleY * scale / 2.0f);
                    matrix.postTranslate(recoverTransform.left * scale, recoverTransform.top * scale);
                }
            } else {
                // Without a target, the whole content area is tinted, and the background mask,
                // stretched to the content size, is subtracted.
                captureBitmap.eraseColor(FormatUtils.toColorInt("#99FF0000"));
                clipMaskBitmap = editLayout.getBackgroundView().getMaskBitmap();
                if (clipMaskBitmap != null && clipMaskBitmap.getWidth() > 0 && clipMaskBitmap.getHeight() > 0) {
                    matrix.postScale(editLayout.getContentWidth() / clipMaskBitmap.getWidth(), editLayout.getContentHeight() / clipMaskBitmap.getHeight());
                }
            }

            Bitmap subtractBitmap = null;
            if (captureBitmap != null && clipMaskBitmap != null) {
                // With no mask available the blend bitmap is set to null.
                subtractBitmap = ImageUtil.subtractBitmap(captureBitmap, clipMaskBitmap, matrix);
            }

            editLayout.getMarkDrawView().setMarkBlendBitmap(subtractBitmap);
        }
    }

    /**
     * Only photo and text contents carry an effect style; any other type, or a null element,
     * returns null.
     */
    public CanvasEffectStyle getEffectStyle(EditElement element) {
        if (element == null) {
            return null;
        }

        CanvasEffectStyle elementEffectStyle = null;
        int elementType = element.getElementType();
        if (EditElement.TYPE_ELEMENT_PHOTO == elementType) {
            CanvasPhotoContent photoContent = (CanvasPhotoContent) element.getContentData();
            elementEffectStyle = photoContent.getEffectStyle();
        } else if (EditElement.TYPE_ELEMENT_TEXT == elementType) {
            CanvasTextContent textContent = (CanvasTextContent) element.getContentData();
            elementEffectStyle = textContent.getEffectStyle();
        }

        return elementEffectStyle;
    }

    public List<EditElement> pasteWithUndo(List<EditElement> copyElements) {
        return pasteElements(copyElements, true, true);
    }

    public boolean moveToBottom(EditElement element) {
        if (editLayout == null || element == null) {
            return false;
        }

        // Index 0 is the bottom of the drawing order; the move is recorded for undo.
        return moveElementToIndex(element, 0, true);
    }

    public boolean moveToTop(EditElement element) {
        if (editLayout == null || elements == null || element == null) {
            return false;
        }

        // The last index is the top of the drawing order; the move is recorded for undo.
        return moveElementToIndex(element, elements.size() - 1, true);
    }

    /**
     * Moves an element to the same index in both the list and the view container, then renumbers
     * all ZOrders from 0 in list order so they match drawing order. Group members each take their
     * own number, and the group's own content is not renumbered. For a list A, G(m1, m2), B this
     * gives A 0, m1 1, m2 2, B 3.
     */
    public boolean moveElementToIndex(EditElement element, int targetIndex, boolean pushCommand) {
        if (editLayout == null || elements == null || element == null || targetIndex < 0 || targetIndex >= elements.size()) {
            return false;
        }

        //查找元素位置
        int beginIndex = elements.indexOf(element);
        // An element not in the list, or already at the target, returns false and records nothing.
        if (beginIndex < 0 || beginIndex == targetIndex) {
            return false;
        }

        //变更队列中的顺序
        elements.remove(beginIndex);
        // Removing and re-adding the view keeps the container's order identical to the list's.
        editLayout.removeEditView(element.getEditView());
        elements.add(targetIndex, element);
        editLayout.addEditView(element.getEditView(), targetIndex);

        //变更对象的ZOrder属性
        int targetZOrder = 0;
        for (EditElement tempElem : elements) {
            if (EditElement.TYPE_ELEMENT_GROUP == tempElem.getElementType()) {
                List<CanvasEditElementGroup.GroupMember> memberList = ((CanvasEditElementGroup) tempElem).getGroupMemberList();
                for (CanvasEditElementGroup.GroupMember member : memberList) {
                    member.element.mContentData.zorder = targetZOrder++;
                }
            } else {
                tempElem.mContentData.zorder = targetZOrder++;
            }
        }

        //添加命令
        if (pushCommand) {
            ZOrderAnimation zOrderAnimation = new ZOrderAnimation(context, this, element, beginIndex, targetIndex);
            pushCommand(zOrderAnimation);
        }

        return true;
    }

    /**
     * Reverts the newest command with applyStart, moves it to the redo list, reports undo and redo
     * availability, and reselects the affected element if it is in free mode. Add/remove and group
     * commands with action 1 are not reselected; action 1 is what insertElement records for
     * additions.
     */
    public void undo() {
        if (undoStack.isEmpty()) {
            return;
        }

        ElementAnimation lastAnimation = undoStack.get(undoStack.size() - 1);
        lastAnimation.applyStart();
        undoStack.remove(lastAnimation);
        redoStack.add(lastAnimation);

        if (editListener != null) {
            // onLockChanged receives undo availability and onVisibilityChanged redo availability,
            // the same pairing pushCommand uses.
            editListener.onLockChanged(hasUndo());
            editListener.onVisibilityChanged(hasRedo());
        }

        //类型判断
        boolean isValidPropertyChange;
        // Plain property commands always qualify for reselection; the two command types checked
        // here depend on their action.
        isValidPropertyChange = !ElementAddRemoveCommand.class.isInstance(lastAnimation) && !GroupCommand.class.isInstance(lastAnimation);

        if (isValidPropertyChange ||
                ElementAddRemoveCommand.class.isInstance(lastAnimation) && ((ElementAddRemoveCommand) lastAnimation).getAction() != 1 ||
                GroupCommand.class.isInstance(lastAnimation) && ((GroupCommand) lastAnimation).getAction() != 1) {
            EditElement editElement = lastAnimation.getElement();
            if (editElement != null && editElement.getMode() == EditElement.MODE_ELEMENT_FREE && editElement.getEditView() != null) {
                editLayout.setSelectedEditView(editElement.getEditView());
            }
        }
    }

    /**
     * Mirror of undo using applyEnd. Here commands with action 2, which removeElement records for
     * removals, are the ones not reselected.
     */
    public void redo() {
        if (redoStack.isEmpty()) {
            return;
        }

        ElementAnimation lastAnimation = redoStack.get(redoStack.size() - 1);
        lastAnimation.applyEnd();
        redoStack.remove(lastAnimation);
        undoStack.add(lastAnimation);

        if (editListener != null) {
            editListener.onLockChanged(hasUndo());
            editListener.onVisibilityChanged(hasRedo());
        }

        //类型判断
        boolean isAddOrRemove;
        isAddOrRemove = ElementAddRemoveCommand.class.isInstance(lastAnimation) || GroupCommand.class.isInstance(lastAnimation);

        if (!isAddOrRemove ||
                ElementAddRemoveCommand.class.isInstance(lastAnimation) && ((ElementAddRemoveCommand) lastAnimation).getAction() != 2 ||
                GroupCommand.class.isInstance(lastAnimation) && ((GroupCommand) lastAnimation).getAction() != 2) {
            EditElement editElement = lastAnimation.getElement();
            if (editElement != null && editElement.getMode() == EditElement.MODE_ELEMENT_FREE && editElement.getEditView() != null) {
                editLayout.setSelectedEditView(editElement.getEditView());
            }
        }
    }

    public boolean hasUndo() {
        return !undoStack.isEmpty();
    }

    public boolean hasRedo() {
        return !redoStack.isEmpty();
    }

    /**
     * Appending a new command empties the redo list, so redo is only possible straight after undo.
     * Null commands are ignored.
     */
    public void pushCommand(ElementAnimation command) {
        if (command == null) {
            return;
        }

        undoStack.add(command);
        redoStack.clear();

        if (editListener != null) {
            editListener.onLockChanged(!undoStack.isEmpty());
            editListener.onVisibilityChanged(!redoStack.isEmpty());
        }
    }

    /**
     * Records a controller-level property change. Null values, or values equal by equals, record
     * nothing.
     */
    public <T> void pushPropertyChange(int property, T oldValue, T newValue) {
        if (oldValue == null || newValue == null) {
            return;
        }

        if (oldValue.equals(newValue)) {
            return;
        }

        pushCommand(new PropertyCommand<T>(context, this, property, oldValue, newValue));
    }

    /**
     * Same as pushPropertyChange, but for one element's property, recorded as a PropertyAnimation
     * on that element.
     */
    public <T> void pushElementChange(EditElement editElement, int property, T oldValue, T newValue) {
        if (editElement == null || oldValue == null || newValue == null) {
            return;
        }

        if (oldValue.equals(newValue)) {
            return;
        }
        pushCommand(new PropertyAnimation<T>(context, editElement, property, oldValue, newValue));
    }

    /**
     * Records an attribute string change for photo and text elements only, and only when the old
     * and new strings differ.
     */
    public void pushTextAttrChange(EditElement element, String oldAttr, String newAttr) {
        //校验参数
        if (element == null) {
            return;
        }

        int elementType = element.getElementType();
        if (elementType != EditElement.TYPE_ELEMENT_PHOTO && elementType != EditElement.TYPE_ELEMENT_TEXT) {
            return;
        }

        if (TextUtils.equals(oldAttr, newAttr)) {
            return;
        }

        pushCommand(new TextAttrCommand(context, element, this, oldAttr, newAttr));
    }

    /**
     * True when the element is in the list and not last; index 1 of 3 qualifies, index 2 of 3 does
     * not.
     */
    public boolean canMoveUp(EditElement element) {
        if (elements == null || element == null) {
            return false;
        }

        int index = elements.indexOf(element);
        if (index < 0 || index >= elements.size() - 1) {
            return false;
        }

        return true;
    }

    /**
     * True when the element is in the list and not first; index 0 or a missing element gives
     * false.
     */
    public boolean canMoveDown(EditElement element) {
        if (elements == null || element == null) {
            return false;
        }

        int index = elements.indexOf(element);
        if (index <= 0 || index >= elements.size()) {
            return false;
        }

        return true;
    }

    /**
     * Refits the canvas only when this layout's size really changes. Zero sizes and position-only
     * moves are ignored, so the layout is not rescaled needlessly.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        //注意需要内容区域产生变化
        if (v != editLayout) {
            return;
        }

        int height = oldBottom - oldTop;
        int width = oldRight - oldLeft;
        int newWidth = right - left;
        int newHeight = bottom - top;

        //调整比例
        if (canvasModel == null || canvasModel.data == null || newWidth == 0 || newHeight == 0) {
            return;
        }

        if (newWidth == width && newHeight == height) {
            return;
        }

        //计算缩放比例
        float scaleH = (float) newWidth / canvasModel.data.width;
        float scaleV = (float) newHeight / canvasModel.data.height;
        float scale = scaleH < scaleV ? scaleH : scaleV;
        applyCanvasScale(scale);
    }

    /**
     * Passes the layout's new content zoom on to every element view, including group members.
     */
    @Override
    public void onContentScaleChanged(float newScale) {
        if (elements == null || elements.isEmpty()) {
            return;
        }

        for (EditElement editElement : elements) {
            applyElementScale(editElement, newScale);
        }
    }

    /**
     * Reports that nothing is selected as onElementInserted with 0 and null, the same call
     * clearSelection makes.
     */
    @Override
    public void onNoViewFocus() {
        if (null != editListener) {
            editListener.onElementInserted(0, null);
        }
    }

    @Override
    public void onSelectionCleared() {
        showBackgroundSelected();
    }

    /**
     * Passes a double tap on a repeat-group layout to the listener as onElementRemoved with code
     * 10 and the group.
     */
    @Override
    public void onGroupDoubleClick(FrameLayout groupLayout) {
        if (null == groupLayout) {
            return;
        }
        if (null == elements || elements.isEmpty()) {
            return;
        }

        CanvasEditElementGroup editElementGroup = findGroupByLayout(groupLayout);
        if (editElementGroup != null && editListener != null) {
            editListener.onElementRemoved(10, editElementGroup);
        }
    }

    /**
     * Selects the tapped group's edit view and reports it as onElementInserted with code 10.
     */
    @Override
    public void onGroupClick(FrameLayout groupLayout) {
        if (null == groupLayout) {
            return;
        }
        if (null == elements || elements.isEmpty()) {
            return;
        }

        CanvasEditElementGroup editElementGroup = findGroupByLayout(groupLayout);
        if (null != editElementGroup) {
            editLayout.setSelectedEditView(editElementGroup.getEditView());
            if (null != editListener) {
                editListener.onElementInserted(10, editElementGroup);
            }
        }
    }

    /**
     * After the background redraws, mark elements refresh their blurred background and a visible
     * mark view rebuilds its blend image, since both sample the background.
     */
    @Override
    public void onBgUpdate() {
        if (editLayout == null || editLayout.getBackgroundView() == null) {
            return;
        }

        //更新模糊控件的模糊效果
        if (elements != null) {
            for (EditElement element : elements) {
                if (EditElement.TYPE_ELEMENT_MARK == element.getElementType()) {
                    ((MarkEditController) element).updateBlurBackground();
                }
            }
        }

        //更新处于编辑中的标记画布的模糊效果
        if (editLayout.getMarkDrawView() != null && editLayout.getMarkDrawView().getVisibility() == View.VISIBLE) {
            refreshMarkDrawBlend();
        }
    }

    /**
     * Only types 7 and 8 react. The magnifier is shown with a fresh canvas capture as its source,
     * taken with the transparency display switched off.
     */
    @Override
    public void onMarkStart(int type, float width, int color) {
        if (7 != type && 8 != type) {
            return;
        }

        if (editLayout != null) {
            editLayout.setIsShowMarkMagnifier(true);
            Bitmap bitmap = captureCanvas(false);
            editLayout.setMaskSourceBitmap(bitmap);
        }
    }

    /**
     * Passes the stroke points to the magnifier. Type 8 uses the translucent colour literal and
     * type 7 uses white; empty points or a non-positive width are ignored.
     */
    @Override
    public void onMarkPointsChanged(int type, float width, List<PointF> points) {
        if ((7 != type && 8 != type) || width <= 0 || points == null || points.isEmpty()) {
            return;
        }

        if (editLayout != null) {
            editLayout.setIsShowMarkMagnifier(true);
            int markColor = 8 == type ? FormatUtils.toColorInt("#99FF0000") : Color.WHITE;
            editLayout.setMarkData(type, width, markColor, points);
        }
    }

    /**
     * Ends a stroke. Types other than 7 and 8 become a mark element saved from the stroke bitmap,
     * with style "mosaic" for 5, "blur" for 6 and "none" otherwise, and are placed at destX,
     * destY. Types 7 and 8 instead edit a mask: the target photo's mask when a target is set,
     * otherwise the background mask, which is saved asynchronously with undo.
     */
    @Override
    public void onMarkFinished(int type, Bitmap bitmap, float destX, float destY) {
        if (bitmap == null) {
            return;
        }

        if (editLayout != null) {
            editLayout.setIsShowMarkMagnifier(false);
            editLayout.setMaskSourceBitmap(null);
        }

        if (7 != type && 8 != type) {
            String markStyle = "none";
            if (5 == type) {
                markStyle = "mosaic";
            } else if (6 == type) {
                markStyle = "blur";
            }
            MarkEditController markEditElement = addMarkFromBitmap(bitmap, markStyle, true);
            if (markEditElement != null) {
                markEditElement.setPosition(destX, destY);
                if (5 == type || 6 == type) {
                    // Moves mosaic and blur marks beneath every other element, without a second
                    // undo step beyond the add.
                    moveElementToIndex(markEditElement, 0, false);
                }
            }
        } else {
            if (markTargetElement != null) {
                Bitmap maskedBitmap = renderMaskedBitmap(markTargetElement, type, bitmap, destX, destY);
                markTargetElement.setMaskBitmap(maskedBitmap, true);
            } else {
                Bitmap maskBitmap = renderEraseMask(type, bitmap, destX, destY);
                setMaskBitmapAsync(maskBitmap, true);
            }

            // After a type 8 stroke the overlay is rebuilt, so it shows the paintable area left by
            // the new mask.
            if (8 == type) {
                refreshMarkDrawBlend();
            }
        }
    }

    /**
     * Clones into transformBackup the transform of each element whose edit view is among the
     * dragged views, replacing any earlier backup.
     */
    @Override
    public void onStartTransform(List<ContentTransformLayout> viewList) {
        if (viewList == null || viewList.isEmpty() || elements == null || elements.isEmpty()) {
            return;
        }

        //备份要变换的元素的变换属性，用于Undo/Redo使用
        if (transformBackup == null) {
            transformBackup = new HashMap<EditElement, CanvasTransform>();
        }
        transformBackup.clear();

        int addCount = 0;
        for (EditElement element : elements) {
            for (ContentTransformLayout contentTransformView : viewList) {
                if (element.getEditView() == contentTransformView) {
                    transformBackup.put(element, element.getContentData().transform.clone());
                    addCount++;
                    if (addCount == viewList.size()) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Compares each backed-up element's transform with its saved clone and records one grouped
     * command for all that changed; unchanged elements add nothing. The backup is then cleared, so
     * the next gesture starts empty.
     */
    @Override
    public void onEndTransform() {
        if (transformBackup == null || transformBackup.isEmpty() || elements == null || elements.isEmpty()) {
            return;
        }

        List<ElementAnimation> animationList = new ArrayList<>();
        int addCount = 0;
        for (EditElement element : elements) {
            if (!transformBackup.containsKey(element)) {
                continue;
            }
            CanvasTransform preTransform = transformBackup.get(element);
            if (!element.getContentData().transform.equals(preTransform)) {
                TransformAnimation transformAnimation = new TransformAnimation(context, element, preTransform, element.getContentData().transform.clone());
                animationList.add(transformAnimation);
            }
            addCount++;
            if (addCount == transformBackup.size()) {
                break;
            }
        }
        if (!animationList.isEmpty()) {
            AnimationGroup animationGroup = new AnimationGroup(context, animationList);
            pushCommand(animationGroup);
        }

        transformBackup.clear();
    }

    /**
     * Changes one colour in an element's effect style. Index -1 edits effect 0 (fill, stroke,
     * shadow) or the text background. Index k from 0 edits effect k+1, so k runs from 0 to
     * effects.size() minus 2; three effects allow k 0 or 1. Changes go through the element's
     * setters without undo, and the result is true even when nothing changed.
     */
    public boolean applyEffectColor(EditElement element, int effectLayerIndex, String colorType, int colorIndex, int resultColor) {
        CanvasEffectStyle effectStyle = getEffectStyle(element);
        if (effectStyle == null || effectStyle.effects == null) {
            return false;
        }

        String colorStr = FormatUtils.toHexColor(resultColor, true);
        boolean needUpdate = false;
        if (-1 == effectLayerIndex) {
            CanvasColour bgColour = effectStyle.effects.get(0).colour;
            CanvasStroke bgStroke = effectStyle.effects.get(0).stroke;
            CanvasShadow bgShadow = effectStyle.effects.get(0).shadow;
            CanvasBackground background = effectStyle.background;
            if (colorType.equals("solid") || colorType.equals("gradient")) {
                if (bgColour != null && bgColour.colors != null && colorIndex < bgColour.colors.size()) {
                    if (!TextUtils.equals(colorStr, bgColour.colors.get(colorIndex))) {
                        // A copy of the colour list is edited, so the element's list changes only
                        // through its setter.
                        String newGradientType = colorType.equals("gradient") ? "gradient" : "solid";
                        List<String> colors = new ArrayList<>(bgColour.colors);
                        colors.set(colorIndex, colorStr);
                        if (EditElement.TYPE_ELEMENT_PHOTO == element.getElementType()) {
                            ((PhotoEditElement) element).setColour(newGradientType, colors, bgColour.positions, bgColour.direction, false);
                        } else if (EditElement.TYPE_ELEMENT_TEXT == element.getElementType()) {
                            ((CanvasTextElement) element).setTextColour(newGradientType, colors, bgColour.positions, bgColour.direction, false);
                        }
                    }
                }
            } else if (colorType.equals("stroke")) {
                if (bgStroke != null && !TextUtils.equals(colorStr, bgStroke.color)) {
                    if (EditElement.TYPE_ELEMENT_PHOTO == element.getElementType()) {
                        ((PhotoEditElement) element).setStroke(bgStroke.type, bgStroke.width, colorStr, false);
                    } else if (EditElement.TYPE_ELEMENT_TEXT == element.getElementType()) {
                        ((CanvasTextElement) element).setTextStroke(bgStroke.type, bgStroke.width, colorStr, false);
                    }
                }
            } else if (colorType.equals("shadow")) {
                if (bgShadow != null && !TextUtils.equals(colorStr, bgShadow.color)) {
                    if (EditElement.TYPE_ELEMENT_PHOTO == element.getElementType()) {
                        ((PhotoEditElement) element).setShadow(bgShadow.dx, bgShadow.dy, bgShadow.blur, colorStr, false);
                    } else if (EditElement.TYPE_ELEMENT_TEXT == element.getElementType()) {
                        ((CanvasTextElement) element).setTextShadow(bgShadow.dx, bgShadow.dy, bgShadow.blur, colorStr, false);
                    }
                }
            } else if (colorType.equals("background_solid") || colorType.equals("background_gradient")) {
                if (background != null && background.colour != null && background.colour.colors != null && colorIndex < background.colour.colors.size()) {
                    if (!TextUtils.equals(colorStr, background.colour.colors.get(colorIndex))) {
                        // The background's colour list is changed in place before the whole
                        // background is passed to the text element.
                        background.colour.colors.set(colorIndex, colorStr);
                        if (EditElement.TYPE_ELEMENT_TEXT == element.getElementType()) {
                            ((CanvasTextElement) element).setTextBackground(background, false);
                        }
                    }
                }
            }
        } else if (effectLayerIndex >= 0 && effectStyle.effects.size() > 1 && effectLayerIndex < effectStyle.effects.size() - 1) {
            // subList is a view backed by the style's list, so the colour edits below change those
            // layer objects before they go to the element.
            List<CanvasEffectLayer> newEffectLayers = effectStyle.effects.subList(1, effectStyle.effects.size());
            CanvasEffectLayer secLayer = newEffectLayers.get(effectLayerIndex);
            if (colorType.equals("solid") || colorType.equals("gradient")) {
                if (secLayer.colour != null && secLayer.colour.colors != null && colorIndex < secLayer.colour.colors.size()) {
                    if (!TextUtils.equals(colorStr, secLayer.colour.colors.get(colorIndex))) {
                        secLayer.colour.colors.set(colorIndex, colorStr);
                        needUpdate = true;
                    }
                }
            } else if (colorType.equals("stroke")) {
                if (secLayer.stroke != null) {
                    if (!TextUtils.equals(colorStr, secLayer.stroke.color)) {
                        secLayer.stroke.color = colorStr;
                        needUpdate = true;
                    }
                }
            } else if (colorType.equals("shadow")) {
                if (secLayer.shadow != null) {
                    if (!TextUtils.equals(colorStr, secLayer.shadow.color)) {
                        secLayer.shadow.color = colorStr;
                        needUpdate = true;
                    }
                }
            }
            if (needUpdate) {
                if (EditElement.TYPE_ELEMENT_PHOTO == element.getElementType()) {
                    ((PhotoEditElement) element).setEffectLayers(newEffectLayers);
                } else if (EditElement.TYPE_ELEMENT_TEXT == element.getElementType()) {
                    ((CanvasTextElement) element).setTextEffectLayers(newEffectLayers);
                }
            }
        }

        return true;
    }

    /**
     * Returns null when the style has neither effects nor a background.
     */
    public List<CanvasEffectColor> getEffectStyleColors(EditElement element) {
        CanvasEffectStyle effectStyle = getEffectStyle(element);
        if (effectStyle == null || (effectStyle.effects == null && effectStyle.background == null)) {
            return null;
        }

        return effectStyle.getEffectStyleColors();
    }

    public boolean removeElementsWithUndo(List<EditElement> elements) {
        return removeElements(elements, true, true);
    }

    /**
     * Removes each element without individual commands. When asked, it records all of them in one
     * AnimationGroup, so they form a single undo step. Selection is cleared afterwards.
     */
    public boolean removeElements(List<EditElement> elements, boolean removeFromModel, boolean pushCommand) {
        if (editLayout == null || elements == null || elements.isEmpty()) {
            return false;
        }

        List<ElementAnimation> elementAnimations = null;
        if (pushCommand) {
            elementAnimations = new ArrayList<>();
        }

        for (EditElement element : elements) {
            removeElement(element, removeFromModel, false);
            if (pushCommand) {
                elementAnimations.add(new ElementAddRemoveCommand(context, element, this, 2));
            }
        }

        if (pushCommand && elementAnimations != null && !elementAnimations.isEmpty()) {
            AnimationGroup animationGroup = new AnimationGroup(context, elementAnimations);
            pushCommand(animationGroup);
        }

        clearSelection();

        return true;
    }

    /**
     * Clears single and box selection and reports it as onElementInserted with 0 and null.
     */
    public void clearSelection() {
        if (editLayout == null) {
            return;
        }

        editLayout.setSelectedEditView(null);
        editLayout.setBoxedEditViewList(null);
        if (editListener != null) {
            editListener.onElementInserted(0, null);
        }
    }

    /**
     * Removes one element and clears selection; returns false only for a missing layout or
     * element.
     */
    public boolean removeElementAndClear(EditElement element, boolean removeFromModel, boolean pushCommand) {
        if (editLayout == null || element == null) {
            return false;
        }

        removeElement(element, removeFromModel, pushCommand);
        clearSelection();

        return true;
    }

    public boolean removeElementsWithUndo(EditElement element) {
        return removeElementAndClear(element, true, true);
    }

    /**
     * Duplicates each element through copyElement and gathers the additions into one undo step,
     * then box-selects the copies. Each copy becomes the new top, so successive copies get rising
     * ZOrders. Copies that return null are skipped.
     */
    public List<EditElement> pasteElements(List<EditElement> copyElements, boolean addToModel, boolean pushCommand) {
        if (copyElements == null || copyElements.isEmpty()) {
            return null;
        }

        List<ElementAnimation> elementAnimations = null;
        if (pushCommand) {
            elementAnimations = new ArrayList<>();
        }

        List<EditElement> result = new ArrayList<>();
        for (EditElement editElement : copyElements) {
            // A copy can be null for an unsupported type; such a copy is skipped.
            EditElement copyElement = copyElement(editElement, addToModel, false);
            if (copyElement == null) {
                continue;
            }
            result.add(copyElement);
            if (pushCommand) {
                elementAnimations.add(new ElementAddRemoveCommand(context, copyElement, this, 1));
            }
        }

        if (pushCommand && elementAnimations != null && !elementAnimations.isEmpty()) {
            AnimationGroup animationGroup = new AnimationGroup(context, elementAnimations);
            pushCommand(animationGroup);
        }

        setBoxedElements(result);

        return result;
    }

    /**
     * Shows the given elements as a multi-selection and reports them to the listener; a null or
     * empty list changes nothing.
     */
    public void setBoxedElements(List<EditElement> elements) {
        if (editLayout != null && elements != null && !elements.isEmpty()) {
            List<ContentTransformLayout> editViews = new ArrayList<>();
            for (EditElement element : elements) {
                editViews.add(element.getEditView());
            }
            editLayout.setBoxedEditViewList(editViews);
            if (editListener != null) {
                editListener.onElementsChanged(elements);
            }
        }
    }

    @Override
    public void onBoxSelectStart() {
    }

    /**
     * Multiplies the dragged rectangle by scale, then box-selects every element whose on-screen
     * frame lies wholly inside it. Repeat groups and empty frames are skipped, and if nothing is
     * enclosed the current selection stays.
     */
    @Override
    public void onBoxSelectEnd(float cornerLeftDp, float cornerTopDp, float cornerRightDp, float cornerBottomDp) {
        //隐藏框选控件
        hideBoxSelect();

        //框选区域转换为图片区域
        RectF cornerRect = new RectF(cornerLeftDp * scale, cornerTopDp * scale, cornerRightDp * scale, cornerBottomDp * scale);
        if (cornerRect.isEmpty()) {
            return;
        }

        if (elements == null) {
            return;
        }

        List<EditElement> boxedElements = new ArrayList<>();
        for (EditElement element : elements) {
            if (EditElement.TYPE_ELEMENT_GROUP == element.getElementType() && TextUtils.equals("repeat", ((CanvasGroupContent) element.getContentData()).mode)) {
                continue;
            }
            RectF boundRect = element.getEditView().getContentViewFrame();
            if (boundRect.isEmpty()) {
                continue;
            }
            if (cornerRect.contains(boundRect)) {
                boxedElements.add(element);
            }
        }

        if (!boxedElements.isEmpty()) {
            setBoxedElements(boxedElements);
        }
    }

    public void hideBoxSelect() {
        if (editLayout == null || editLayout.getBoxSelectView() == null) {
            return;
        }

        editLayout.getBoxSelectView().setVisibility(View.INVISIBLE);
    }

    public List<EditElement> ungroupWithUndo(CanvasEditElementGroup ungroup) {
        return ungroup(ungroup, true);
    }

    /**
     * Removes the group from canvas and model without its own command and detaches each member. It
     * resets each member's content-view position and rotation and reinserts the member by ZOrder
     * into canvas and model. Optionally it records one GroupCommand with action 2. Returns the
     * members in group order, or null when the group view is not attached.
     */
    public List<EditElement> ungroup(CanvasEditElementGroup ungroup, boolean pushCommand) {
        if (ungroup == null) {
            return null;
        }

        if ((ViewGroup) ungroup.getEditView().getParent() == null) {
            return null;
        }

        List<EditElement> members = new ArrayList<>();
        removeElementAndClear(ungroup, true, false);
        for (CanvasEditElementGroup.GroupMember member : ungroup.getGroupMemberList()) {
            member.element.setParentGroup(null);
            member.element.getEditView().setHasGroup(false);
            //重置位置和旋转
            View contentView = member.element.getEditView().getContentView();
            if (contentView != null) {
                contentView.setX(0.0f);
                contentView.setY(0.0f);
                contentView.setRotation(0.0f);
            }
            //将成员元素重新添加到画布中
            insertElementSorted(member.element, true, false);
            members.add(member.element);
        }

        if (pushCommand) {
            GroupCommand groupCommand = new GroupCommand(context, ungroup, this, 2);
            pushCommand(groupCommand);
        }

        return members;
    }

    /**
     * Reverse of ungroup: reinserts the group by ZOrder and links each member back to it. It then
     * removes the members from canvas and model and positions their content views inside the group
     * view. Records no command.
     */
    public boolean restoreGroup(CanvasEditElementGroup group) {
        if (group == null) {
            return false;
        }

        CanvasGroupContent groupContent = (CanvasGroupContent) group.getContentData();
        insertElementSorted(group, true, false);
        float[] contentPadding = group.getEditView().getContentPadding();
        for (CanvasEditElementGroup.GroupMember member : group.getGroupMemberList()) {
            member.element.setParentGroup(group);
            member.element.getEditView().setHasGroup(true);
            member.element.getEditView().setGroupRotate(groupContent.rotate);
            //成员元素从画布中移除，由分组显示
            removeElement(member.element, true, false);
            View contentView = member.element.getEditView().getContentView();
            if (contentView != null) {
                // Offsets scale with the group and shift by the view's padding, so offset 40,
                // scaleX 1.5 and padding 12 give x 72. Alpha is the member's opacity times the
                // group's.
                contentView.setX(member.offsetX * group.getContentData().transform.scaleX + contentPadding[0]);
                contentView.setY(member.offsetY * group.getContentData().transform.scaleY + contentPadding[1]);
                contentView.setRotation(member.rotation);
                contentView.setAlpha(member.opacity * group.getOpacity());
            }
        }

        return true;
    }

    /**
     * Returns "" when the element has no effect style.
     */
    public String getEffectStyleJson(EditElement element) {
        CanvasEffectStyle effectStyle = getEffectStyle(element);
        return effectStyle == null ? "" : effectStyle.toJsonString();
    }

    /**
     * Downloads the font subset named by textMinTypeface. A value that does not start with http is
     * treated as a key, and the URL becomes imageUrlPrefix + key + ".ttf"; a full URL is used as
     * given.
     */
    public void loadTextTypeface(CanvasTextContent textContent) {
        if (textContent == null || TextUtils.isEmpty(textContent.textMinTypeface)) {
            return;
        }

        String fontDownloadUrl = textContent.textMinTypeface;
        if (!textContent.textMinTypeface.startsWith("https") && !textContent.textMinTypeface.startsWith("http")) {
            fontDownloadUrl = imageUrlPrefix + textContent.textMinTypeface + ".ttf";
        }
        downloadTypeface(textContent.textMinTypeface, fontDownloadUrl, new FontCheckCallback(this, textContent));
    }

    /**
     * Downloads to CanvasRenderer's min-font path for the key. On success, every text element
     * using that key, top-level or one level inside a group, reloads it. The callback gets the
     * success flag either way.
     */
    public void downloadTypeface(String minFontKey, String downLoadUrl, CanvasRenderer.RenderCallback<Boolean> callback) {
        if (TextUtils.isEmpty(minFontKey) || TextUtils.isEmpty(downLoadUrl)) {
            return;
        }

        FileDownloader.downloadFile(downLoadUrl, CanvasRenderer.getInstance().getMinFontPath(minFontKey), new FileDownloader.ProgressCallback() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onFinished(boolean success) {
                //下载完成后，更新所有使用该字体的文本元素
                if (success && elements != null) {
                    for (EditElement editElement : elements) {
                        if (EditElement.TYPE_ELEMENT_TEXT == editElement.getElementType()) {
                            CanvasTextContent textContent = (CanvasTextContent) editElement.getContentData();
                            if (TextUtils.equals(textContent.textMinTypeface, minFontKey)) {
                                ((CanvasTextElement) editElement).setTextMinTypeface(minFontKey, true, false);
                            }
                        } else if (EditElement.TYPE_ELEMENT_GROUP == editElement.getElementType()) {
                            List<CanvasEditElementGroup.GroupMember> groupMembers = ((CanvasEditElementGroup) editElement).getGroupMemberList();
                            for (CanvasEditElementGroup.GroupMember groupMember : groupMembers) {
                                if (EditElement.TYPE_ELEMENT_TEXT == groupMember.element.getElementType()) {
                                    CanvasTextContent memberTextContent = (CanvasTextContent) groupMember.element.getContentData();
                                    if (TextUtils.equals(memberTextContent.textMinTypeface, minFontKey)) {
                                        ((CanvasTextElement) groupMember.element).setTextMinTypeface(minFontKey, true, false);
                                    }
                                }
                            }
                        }
                    }
                }
                if (callback != null) {
                    callback.accept(success);
                }
            }
        });
    }

    /**
     * Renders the document at full canvas resolution. It hides selection and frames, switches off
     * the transparency display, sets export flags on text and photos, blocks touch, and resizes
     * the layout to the canvas size in pixels. Drawing is deferred with post because new layout
     * params apply only on the next layout pass. restoreLayoutAfterExport then draws, reverts each
     * change, and delivers the bitmap.
     */
    public void exportBitmap(CanvasRenderer.RenderCallback<Bitmap> callback) {
        if (editLayout == null || canvasModel == null || canvasModel.data == null || callback == null) {
            return;
        }

        editLayout.setSelectedEditView(null);
        if (editLayout.getViewContainer() != null) {
            editLayout.getViewContainer().setFullFrameVisible(false);
        }

        if (editLayout.getBackgroundView() != null && editLayout.getBackgroundView().isTransparent()) {
            //临时关闭透明背景显示
            editLayout.getBackgroundView().setTransparentVisibility(false);
        }

        //设置导出时文本、图片元素的渲染标志
        setTextElementsFlag(true);
        setPhotoElementsLayer(5000);
        setPhotoElementsFlag(true);

        editLayout.setIsForbidTouch(true);

        //设置控件大小为文档原始大小
        ViewGroup.LayoutParams layoutParams = editLayout.getLayoutParams();
        int oldWidth = layoutParams.width;
        int oldHeight = layoutParams.height;
        layoutParams.width = canvasModel.data.width;
        layoutParams.height = canvasModel.data.height;
        editLayout.setLayoutParams(layoutParams);
        //布局生效后再绘制
        editLayout.post(() -> restoreLayoutAfterExport(layoutParams, oldWidth, oldHeight, callback)
        );
    }

    /**
     * Draws only the background view into a bitmap of canvas size times scale, truncated, so 2000
     * by 1500 at 0.5 gives 1000 by 750. With isForbidTransparentMode false, the transparency
     * display is switched off around the draw and back on afterwards; with true it is left as it
     * is.
     */
    public Bitmap captureBackground(boolean isForbidTransparentMode) {
        if (editLayout == null || canvasModel == null || canvasModel.data == null) {
            return null;
        }

        //创建相同大小的图片
        Bitmap bitmap = Bitmap.createBitmap((int) (canvasModel.data.width * scale), (int) (canvasModel.data.height * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        //绘制背景
        if (editLayout.getBackgroundView() != null) {
            if (editLayout.getBackgroundView().isTransparent()) {
                if (!isForbidTransparentMode) {
                    editLayout.getBackgroundView().setTransparentVisibility(false);
                }
            }

            editLayout.getBackgroundView().draw(canvas);

            if (editLayout.getBackgroundView().isTransparent()) {
                if (!isForbidTransparentMode) {
                    editLayout.getBackgroundView().setTransparentVisibility(true);
                }
            }
        }

        return bitmap;
    }

    /**
     * Same as captureBackground, then draws the element container on top, giving the edited image
     * at view resolution.
     */
    public Bitmap captureCanvas(boolean isForbidTransparentMode) {
        if (editLayout == null || canvasModel == null || canvasModel.data == null) {
            return null;
        }

        //创建相同大小的图片
        Bitmap bitmap = Bitmap.createBitmap((int) (canvasModel.data.width * scale), (int) (canvasModel.data.height * scale), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        //绘制背景
        if (editLayout.getBackgroundView() != null) {
            if (editLayout.getBackgroundView().isTransparent()) {
                if (!isForbidTransparentMode) {
                    editLayout.getBackgroundView().setTransparentVisibility(false);
                }
            }

            editLayout.getBackgroundView().draw(canvas);

            if (editLayout.getBackgroundView().isTransparent()) {
                if (!isForbidTransparentMode) {
                    editLayout.getBackgroundView().setTransparentVisibility(true);
                }
            }
        }

        if (editLayout.getViewContainer() != null) {
            editLayout.getViewContainer().draw(canvas);
        }

        return bitmap;
    }

    /**
     * Measures the layout with unspecified specs and lays it out at its natural size. It then
     * draws the whole layout into a bitmap of that size, with the same transparency handling as
     * captureCanvas.
     */
    public Bitmap captureFullCanvas(boolean isForbidTransparentMode) {
        if (editLayout == null) {
            return null;
        }

        if (editLayout.getBackgroundView() != null) {
            if (editLayout.getBackgroundView().isTransparent()) {
                //临时关闭透明背景显示
                if (!isForbidTransparentMode) {
                    editLayout.getBackgroundView().setTransparentVisibility(false);
                }
            }
        }

        //重新测量
        editLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        editLayout.layout(0, 0, editLayout.getMeasuredWidth(), editLayout.getMeasuredHeight());

        //创建相同大小的图片
        Bitmap bitmap = Bitmap.createBitmap(editLayout.getMeasuredWidth(), editLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        editLayout.draw(canvas);

        if (editLayout.getBackgroundView() != null) {
            if (editLayout.getBackgroundView().isTransparent()) {
                if (!isForbidTransparentMode) {
                    editLayout.getBackgroundView().setTransparentVisibility(true);
                }
            }
        }

        return bitmap;
    }

    //只绘制元素容器，不包含背景
    public Bitmap captureContentView() {
        // Uses the same size as captureCanvas, so the two bitmaps line up pixel for pixel.
        if (editLayout == null || canvasModel == null || canvasModel.data == null) {
            return null;
        }

        //创建相同大小的图片
        Bitmap bitmap = Bitmap.createBitmap((int) (canvasModel.data.width * scale), (int) (canvasModel.data.height * scale), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        if (editLayout.getViewContainer() != null) {
            editLayout.getViewContainer().draw(canvas);
        }

        return bitmap;
    }

    /**
     * Shows the new mask at once, then saves it as png on a worker thread. On mainHandler's thread
     * it stores the new URI in the model and records a code 3 change. The model is updated only
     * after a successful save.
     */
    public boolean setMaskBitmapAsync(Bitmap maskBitmap, boolean pushCommand) {
        if (canvasModel == null || canvasModel.data == null || editLayout == null || editLayout.getBackgroundView() == null || maskBitmap == null || maskBitmap.getWidth() <= 0 || maskBitmap.getHeight() <= 0) {
            return false;
        }

        //设置并生成新的图片
        editLayout.getBackgroundView().setMaskBitmap(maskBitmap);

        //异步保存遮罩图片
        new Thread() {
            @Override
            public void run() {
                String maskUri = "images/" + UUID.randomUUID().toString() + ".png";
                String maskPath = rootDir + maskUri;
                final boolean result = NativeImageUtils.writeBitmap(maskBitmap, maskPath);

                mainHandler.post(() -> {
                    if (result) {
                        //设置当前底图的maskURI
                        if (canvasModel.data.background == null) {
                            canvasModel.data.background = new CanvasBackground();
                        }
                        // A missing URI is compared as "", so a first mask counts as a change.
                        String srcMaskUri = canvasModel.data.background.maskURI != null ? canvasModel.data.background.maskURI : "";
                        canvasModel.data.background.maskURI = maskUri;

                        if (pushCommand && !TextUtils.equals(canvasModel.data.background.maskURI, srcMaskUri)) {
                            PropertyCommand propertyCommand = new PropertyCommand<>(context, CanvasEditController.this, 3, srcMaskUri, canvasModel.data.background.maskURI);
                            pushCommand(propertyCommand);
                        }

                    }
                });
            }
        }.start();

        return true;
    }

    /**
     * Asks the model for image paths under images and returns them made absolute under rootDir; a
     * null model gives null.
     */
    public List<String> listImages() {
        if (canvasModel == null) {
            return null;
        }
        List<String> imageList = canvasModel.getImageList(new String[]{"images"});
        List<String> urlList = new ArrayList<>();
        if (imageList != null && !imageList.isEmpty()) {
            for (int i = 0; i < imageList.size(); i++) {
                urlList.add(rootDir + imageList.get(i));
            }
        }

        return urlList;
    }

    /**
     * Shows the crop mask over a target view with its rectangle, rotation and alpha area, switches
     * it to crop mode 1, and refreshes the resume-size button.
     */
    public boolean enterCropMode(float alignLeft, float alignTop, float actualWidth, float actualHeight, float rotate, Bitmap alphaBitmap, boolean isAllCornerVisible, ContentTransformLayout targetTransformView) {
        if (editLayout == null || editLayout.getCropMaskView() == null || actualWidth <= 0 || actualHeight <= 0 || alphaBitmap == null || targetTransformView == null) {
            return false;
        }

        editLayout.getCropMaskView().setVisibility(View.VISIBLE);
        editLayout.getCropMaskView().setCropRect(alignLeft, alignTop, actualWidth, actualHeight, rotate);
        editLayout.getCropMaskView().setAlphaAreaBitmap(alphaBitmap);
        editLayout.getCropMaskView().setAllAlphaAreaCornerVisible(isAllCornerVisible);

        editLayout.getCropMaskView().setCropMode(1);
        editLayout.getCropMaskView().setCropContent(targetTransformView);

        //更新尺寸恢复按钮的可见性
        editLayout.updateResumeSizeBtnVisibility();

        return true;
    }

    /**
     * Hides the crop mask and refreshes the resume-size button, whose visibility depends on the
     * mask.
     */
    public void hideCropMask() {
        if (editLayout == null || editLayout.getCropMaskView() == null) {
            return;
        }

        editLayout.getCropMaskView().setVisibility(View.INVISIBLE);

        //更新尺寸恢复按钮的可见性
        editLayout.updateResumeSizeBtnVisibility();
    }

    /**
     * Loads one of two bundled asset fonts depending on whether the device is a tablet, creating a
     * new Typeface on each call.
     */
    public Typeface getDefaultTypeface() {
        if (DeviceUtil.isTablet()) {
            return Typeface.createFromAsset(context.getAssets(), "font/Roboto-Regular.ttf");
        } else {
            return Typeface.createFromAsset(context.getAssets(), "font/SourceHanSansSC-Regular.ttf");
        }
    }

    /**
     * Ignored unless the crop mask is visible and the ratio is positive.
     */
    public void setCropRatio(float cropRatio) {
        if (editLayout == null || editLayout.getCropMaskView() == null) {
            return;
        }

        if (cropRatio <= 0) {
            return;
        }

        if (editLayout.getCropMaskView().getVisibility() != View.VISIBLE) {
            return;
        }

        editLayout.getCropMaskView().setCropRatio(cropRatio);
    }

    /**
     * Ignored unless the crop mask is visible.
     */
    public void setCropMode(int cropMode) {
        if (editLayout == null || editLayout.getCropMaskView() == null) {
            return;
        }

        if (editLayout.getCropMaskView().getVisibility() != View.VISIBLE) {
            return;
        }

        editLayout.getCropMaskView().setCropMode(cropMode);
    }

    /**
     * Detaches the layout size listener and empties the bitmap cache.
     */
    public void release() {
        if (editLayout != null) {
            editLayout.removeOnLayoutChangeListener(this);
        }

        if (bitmapCache != null) {
            bitmapCache.clear();
        }
    }

    /**
     * Clears selection, hides box select, configures the mark view, and remembers the target
     * photo. Blend images are prepared for types 5 to 8. A target's image view switches to display
     * mode 2 for type 8 and to 0 otherwise; hideMarkDraw resets mode 2.
     */
    public boolean enterMarkDrawMode(int markDrawMode, float markDrawWidth, String markDrawColor, PhotoEditElement targetElement) {
        if (editLayout == null || editLayout.getMarkDrawView() == null) {
            return false;
        }

        clearSelection();

        hideBoxSelect();

        editLayout.getMarkDrawView().setVisibility(View.VISIBLE);
        editLayout.getMarkDrawView().setMarkType(markDrawMode);
        editLayout.getMarkDrawView().setMarkWidth(markDrawWidth);
        editLayout.getMarkDrawView().setMarkColor(markDrawColor);
        markTargetElement = targetElement;

        //刷新模糊、马赛克、橡皮、恢复的混合图
        if (5 == markDrawMode || 6 == markDrawMode || 7 == markDrawMode || 8 == markDrawMode) {
            refreshMarkDrawBlend();
        }

        // 如果是恢复操作，同时需要将编辑视图中的mask标识为编辑状态
        if (targetElement != null && targetElement.getEditView() != null && targetElement.getEditView().getContentView() != null) {
            EditableImageView targetEditImageView = (EditableImageView) targetElement.getEditView().getContentView();
            if (8 == markDrawMode) {
                targetEditImageView.setDisplayMode(2);
            } else {
                targetEditImageView.setDisplayMode(0);
            }
        }
        return true;
    }

    /**
     * Restores the content size, clears selection and mark drawing, then shows the box-select
     * view.
     */
    public boolean enterBoxSelectMode() {
        if (editLayout == null || editLayout.getBoxSelectView() == null) {
            return false;
        }

        editLayout.resumeContentSize();

        clearSelection();

        hideMarkDraw();

        editLayout.getBoxSelectView().setVisibility(View.VISIBLE);

        return true;
    }

    /**
     * Hides the mark view, returns the target's display mode from 2 to 0, and forgets the target.
     * It then brings the box-select, repeat-group and custom containers to the front in that
     * order, which leaves the custom container on top.
     */
    public void hideMarkDraw() {
        if (editLayout == null || editLayout.getMarkDrawView() == null) {
            return;
        }

        editLayout.getMarkDrawView().setVisibility(View.INVISIBLE);

        if (markTargetElement != null) {
            if (markTargetElement != null && markTargetElement.getEditView() != null && markTargetElement.getEditView().getContentView() != null) {
                EditableImageView targetEditImageView = (EditableImageView) markTargetElement.getEditView().getContentView();
                if (2 == targetEditImageView.getDisplayMode()) {
                    targetEditImageView.setDisplayMode(0);
                }
            }
            markTargetElement = null;
        }

        editLayout.getBoxSelectView().bringToFront();
        editLayout.getRepeatGroupContainer().bringToFront();
        editLayout.getCustomContainerLayout().bringToFront();
    }

    /**
     * Returns a cached bitmap for the unresolved path, or resolves the path and loads it. Remote
     * paths load through Glide asynchronously; local files are decoded synchronously with EXIF
     * rotation applied. Loads are cached under the original path string.
     */
    public void loadBitmap(String path, CanvasRenderer.RenderCallback<Bitmap> callback) {
        //参数校验
        if (TextUtils.isEmpty(path) || callback == null) {
            return;
        }

        if (bitmapCache == null) {
            bitmapCache = new HashMap<>();
        }

        //直接返回缓存中的内容
        if (bitmapCache.containsKey(path)) {
            callback.accept(bitmapCache.get(path));
            return;
        }

        //重构路径
        String absPath = resolveImagePath(path);
        if (TextUtils.isEmpty(absPath)) {
            callback.accept(null);
            return;
        }

        if (absPath.startsWith("http") || absPath.startsWith("https")) {
            //加载网络图片
            Glide.with(context).asBitmap().load(absPath).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    if (resource != null) {
                        bitmapCache.put(path, resource);
                    }
                    callback.accept(resource);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    callback.accept(null);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        } else {
            //解码本地图片，校正旋转角度
            Bitmap bitmap = BitmapFactory.decodeFile(absPath);
            int rotateDegree = ImageUtil.getExifRotation(absPath);
            if (rotateDegree != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotateDegree);
                // The rotation matrix gives an upright copy, so a 4000 by 3000 file rotated 90
                // becomes 3000 by 4000.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            bitmapCache.put(path, bitmap);
            callback.accept(bitmap);
        }
    }

    /**
     * Turns a stored image reference into a loadable location. http(s) and existing paths pass
     * through; then rootPath + path and rootDir + path are tried on disk; anything else gets the
     * imageUrlPrefix. "images/a.png" resolves to rootDir + "images/a.png" when only that file
     * exists.
     */
    public String resolveImagePath(String path) {
        String result = null;

        if (path.startsWith("http") || path.startsWith("https") || FileUtils.exists(path)) {
            //标准路径，不用处理
            result = path;
        } else {
            //依次尝试根路径、画布目录，最后使用图片URL前缀
            String tempPath = rootPath + path;
            if (FileUtils.exists(tempPath)) {
                result = tempPath;
            } else {
                tempPath = rootDir + path;
                if (FileUtils.exists(tempPath)) {
                    result = tempPath;
                } else {
                    result = imageUrlPrefix + path;
                }
            }
        }

        return result;
    }

    public EditElement duplicateElementWithUndo(EditElement editElement) {
        return duplicateElement(editElement, true, true);
    }

    /**
     * Copies an element, clears the copy's custom data, and selects the copy; returns null if the
     * copy fails.
     */
    public EditElement duplicateElement(EditElement editElement, boolean addToModel, boolean pushCommand) {
        if (editElement == null) {
            return null;
        }

        EditElement newElement = copyElement(editElement, addToModel, pushCommand);
        if (newElement == null) {
            return null;
        }

        //重置自定义信息
        newElement.setCustomData("");

        //选中新添加的元素
        selectElement(newElement);

        return newElement;
    }

    public void selectElement(EditElement element) {
        if (editLayout == null || element == null) {
            return;
        }

        editLayout.setSelectedEditView(element.getEditView());
    }

    /**
     * Registers a repeat-mode group with the repeat container. Without repeat parameters it passes
     * scale 1, spacing 0 and crisscross 0; groups in other modes are ignored.
     */
    public void applyRepeatGroup(CanvasEditElementGroup editElementGroup) {
        if (editLayout == null || editLayout.getRepeatGroupContainer() == null || editElementGroup == null || editElementGroup.getGroupLayout() == null || editElementGroup.getGroupBitmap() == null) {
            return;
        }

        CanvasGroupContent groupContent = (CanvasGroupContent) editElementGroup.getContentData();
        if (!TextUtils.equals("repeat", groupContent.mode)) {
            return;
        }

        float scale = groupContent.repeatParam == null ? 1.0f : groupContent.repeatParam.scale;
        float spacing = groupContent.repeatParam == null ? 0.0f : groupContent.repeatParam.spacing;
        float crisscross = groupContent.repeatParam == null ? 0.0f : groupContent.repeatParam.crisscross;
        editLayout.getRepeatGroupContainer().addGroup(editElementGroup.getGroupLayout(), editElementGroup.getGroupBitmap(), editElementGroup.getCustomTopView(), scale, spacing, crisscross, groupContent.rotate);
    }

    /**
     * Removes the group's layout from the repeat container, if both exist.
     */
    public void removeRepeatGroup(CanvasEditElementGroup ungroup) {
        if (editLayout == null || editLayout.getRepeatGroupContainer() == null || ungroup == null || ungroup.getGroupLayout() == null) {
            return;
        }

        editLayout.getRepeatGroupContainer().removeGroup(ungroup.getGroupLayout());
    }

    /**
     * Replaces the whole style of a photo or text element without recording undo. Missing parts
     * are replaced with default objects, so passing nulls resets them. Effect 0 supplies fill,
     * stroke, shadow, texture and, for photos, the mask. The remaining effects become the
     * element's effect layers, or null when no effects are given.
     */
    public boolean applyStyleToElement(EditElement element, CanvasBackground background, CanvasFrame frame, List<CanvasEffectLayer> effectLayers) {
        //检查参数
        if (element == null) {
            return false;
        }

        int elementType = element.getElementType();
        if (EditElement.TYPE_ELEMENT_PHOTO != elementType && EditElement.TYPE_ELEMENT_TEXT != elementType) {
            return false;
        }

        if (EditElement.TYPE_ELEMENT_TEXT == elementType) {
            background = background != null ? background : new CanvasBackground();
            ((CanvasTextElement) element).setTextBackground(background, false);
        }

        if (EditElement.TYPE_ELEMENT_PHOTO == elementType) {
            frame = frame != null ? frame : new CanvasFrame();
            ((PhotoEditElement) element).setFrame(frame.mode, frame.uri, frame.stretchArea, frame.displayArea, frame.scaleX, frame.scaleY, frame.opacity, false);
        }

        CanvasEffectLayer backgroundEffectLayer = null;
        List<CanvasEffectLayer> contentLayerList = null;
        if (effectLayers != null && !effectLayers.isEmpty()) {
            backgroundEffectLayer = effectLayers.get(0);
            // subList(1, size) is empty for a single effect and otherwise a view of the caller's
            // list.
            contentLayerList = effectLayers.subList(1, effectLayers.size());
        }
        backgroundEffectLayer = backgroundEffectLayer != null ? backgroundEffectLayer : new CanvasEffectLayer();
        CanvasColour backgroundColour = backgroundEffectLayer.colour != null ? backgroundEffectLayer.colour : new CanvasColour();
        CanvasStroke backgroundStroke = backgroundEffectLayer.stroke != null ? backgroundEffectLayer.stroke : new CanvasStroke();
        CanvasShadow backgroundShadow = backgroundEffectLayer.shadow != null ? backgroundEffectLayer.shadow : new CanvasShadow();
        CanvasTexture backgroundTexture = backgroundEffectLayer.texture != null ? backgroundEffectLayer.texture : new CanvasTexture();

        if (EditElement.TYPE_ELEMENT_PHOTO == elementType) {
            PhotoEditElement photoEditElement = (PhotoEditElement) element;
            photoEditElement.setColour(backgroundColour.type, backgroundColour.colors, backgroundColour.positions, backgroundColour.direction, false);
            photoEditElement.setStroke(backgroundStroke.type, backgroundStroke.width, backgroundStroke.color, false);
            photoEditElement.setShadow(backgroundShadow.dx, backgroundShadow.dy, backgroundShadow.blur, backgroundShadow.color, false);
            photoEditElement.setTexture(backgroundTexture.mode, backgroundTexture.uri, false);
            photoEditElement.setMaskUri(backgroundEffectLayer.maskURI, false);
        } else if (EditElement.TYPE_ELEMENT_TEXT == elementType) {
            CanvasTextElement textEditElement = (CanvasTextElement) element;
            textEditElement.setTextColour(backgroundColour.type, backgroundColour.colors, backgroundColour.positions, backgroundColour.direction, false);
            textEditElement.setTextStroke(backgroundStroke.type, backgroundStroke.width, backgroundStroke.color, false);
            textEditElement.setTextShadow(backgroundShadow.dx, backgroundShadow.dy, backgroundShadow.blur, backgroundShadow.color, false);
            textEditElement.setTextTexture(backgroundTexture.mode, backgroundTexture.uri, false);
        }

        //效果图层
        if (EditElement.TYPE_ELEMENT_PHOTO == elementType) {
            ((PhotoEditElement) element).setEffectLayers(contentLayerList);
        } else if (EditElement.TYPE_ELEMENT_TEXT == elementType) {
            ((CanvasTextElement) element).setTextEffectLayers(contentLayerList);
        }

        return true;
    }

    public boolean resetElementStyle(EditElement element) {
        return applyStyleToElement(element, null, null, null);
    }

    /**
     * Scales a style to the element before applying it. Text uses its font size over the style's
     * textAdjustSize; photos use their displayed width over the reference width; both are
     * multiplied by contentScale. Text size 48 with textAdjustSize 24 and contentScale 1 gives 2,
     * doubling offsets, stroke widths, shadow offsets, text shadow blur and background expand
     * sizes.
     */
    public boolean applyEffectStyleToElement(EditElement element, CanvasEffectStyle effectStyle, float contentScale) {
        //检查参数
        if (element == null || effectStyle == null) {
            return false;
        }

        int elementType = element.getElementType();
        if (EditElement.TYPE_ELEMENT_PHOTO != elementType && EditElement.TYPE_ELEMENT_TEXT != elementType) {
            return false;
        }

        //调整比例
        float autoScale = 1.0f;
        if (EditElement.TYPE_ELEMENT_TEXT == elementType && effectStyle.textAdjustSize != 0) {
            float baseSize = ((CanvasTextContent) element.getContentData()).textSize;
            autoScale = baseSize / effectStyle.textAdjustSize;
        } else if (EditElement.TYPE_ELEMENT_PHOTO == elementType && effectStyle.imageAdjustSize != null && effectStyle.imageAdjustSize.size() >= 2) {
            float baseSize = element.getContentData().transform.width * element.getContentData().transform.scaleX;
            autoScale = baseSize / effectStyle.imageAdjustSize.get(0).floatValue();
        }
        float scale = autoScale * contentScale;

        CanvasBackground background = null;
        CanvasFrame frame = null;
        if (EditElement.TYPE_ELEMENT_TEXT == elementType) {
            background = effectStyle.background != null ? effectStyle.background.clone() : new CanvasBackground();
            //在应用背景时，进行尺寸调整
            if (background.expandSize != null) {
                for (int i = 0; i < background.expandSize.size(); i++) {
                    float size = background.expandSize.get(i);
                    background.expandSize.set(i, size * scale);
                }
            }
        } else if (EditElement.TYPE_ELEMENT_PHOTO == elementType) {
            frame = effectStyle.frame != null ? effectStyle.frame.clone() : new CanvasFrame();
            frame.scaleX *= scale;
            frame.scaleY *= scale;
        }

        List<CanvasEffectLayer> effectLayers = null;
        if (effectStyle.effects != null && !effectStyle.effects.isEmpty()) {
            effectLayers = new ArrayList<>();
            for (CanvasEffectLayer effectLayer : effectStyle.effects) {
                CanvasEffectLayer currentLayer = effectLayer.clone();
                currentLayer.dx *= scale;
                currentLayer.dy *= scale;
                if (currentLayer.stroke != null && currentLayer.stroke.isEnable()) {
                    currentLayer.stroke.width *= scale;
                }
                if (currentLayer.shadow != null && currentLayer.shadow.isEnable()) {
                    currentLayer.shadow.dx *= scale;
                    currentLayer.shadow.dy *= scale;
                    if (EditElement.TYPE_ELEMENT_TEXT == elementType) {
                        //文本阴影模糊同样按比例缩放
                        currentLayer.shadow.blur *= scale;
                    }
                }
                effectLayers.add(currentLayer);
            }
        }

        return applyStyleToElement(element, background, frame, effectLayers);
    }

    /**
     * A parse error does not return early here; the null style then makes
     * applyEffectStyleToElement return false.
     */
    public boolean applyEffectStyleJsonToElement(EditElement element, String effectStyleJson, float contentScale) {
        //检查状态
        if (element == null || TextUtils.isEmpty(effectStyleJson)) {
            return false;
        }

        int elementType = element.getElementType();
        if (EditElement.TYPE_ELEMENT_PHOTO != elementType && EditElement.TYPE_ELEMENT_TEXT != elementType) {
            return false;
        }

        //解析为CanvasEffectStyle
        CanvasEffectStyle effectStyle = null;
        try {
            Gson gson = new Gson();
            effectStyle = gson.fromJson(effectStyleJson, CanvasEffectStyle.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return applyEffectStyleToElement(element, effectStyle, contentScale);
    }

    // Names other screens call these members by.
    public void appendEffectStyleRecord(EditElement element, String oldAttr, String newAttr) { pushTextAttrChange(element, oldAttr, newAttr); }
    /**
     * This name and its neighbours on either side forward to pushTextAttrChange unchanged.
     */
    public void recordEffectStyleChange(EditElement element, String oldAttr, String newAttr) { pushTextAttrChange(element, oldAttr, newAttr); }
    public void saveStyleJson(EditElement element, String oldAttr, String newAttr) { pushTextAttrChange(element, oldAttr, newAttr); }
    public boolean applyEffectStyleScaled(EditElement element, CanvasEffectStyle effectStyle, float contentScale) { return applyEffectStyleToElement(element, effectStyle, contentScale); }
    public CanvasEffectStyle getElementEffectStyle(EditElement element) { return getEffectStyle(element); }
    public String getResDomain() { return getImageUrlPrefix(); }
    public boolean removeElementWithUndo(EditElement element) { return removeElementsWithUndo(element); }
    public CanvasBackground setBackgroundSimple(String texMode, String texUri, String bgColor, boolean pushCommand) { return setBackground(texMode, texUri, bgColor, pushCommand); }
    public boolean setBackgroundTextureTransform(float alignLeft, float alignTop, float scaleX, float scaleY, float rotate, boolean pushCommand) { return setBackgroundTransform(alignLeft, alignTop, scaleX, scaleY, rotate, pushCommand); }
    /**
     * Only redirects where later files are saved; see initDesignDirs.
     */
    public void updateOwner(long userId, long componentId, long tempId) { initDesignDirs(userId, componentId, tempId); }
    /**
     * This public overload duplicates with undo and selection, while the private copyElement only
     * clones and appends.
     */
    public EditElement copyElement(EditElement element) { return duplicateElementWithUndo(element); }
    /**
     * Uses a content scale of 1, so the style is fitted by canvas width alone.
     */
    public boolean applyEffectStyle(CanvasEffectStyle effectStyle, boolean pushCommand) { return applyEffectStyle(effectStyle, 1.0f, pushCommand); }
}
