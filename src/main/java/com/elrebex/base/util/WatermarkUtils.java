/*
 * Adds elements such as photos, SVG stickers, text and watermark groups to a canvas editor, then
 * sizes and centres them against the visible editing area. Each add path calls the controller's
 * create method, then fitElementScale, then a layout call, so the size is fixed before the
 * position is computed. VIP, matting and canvas-purpose flags are merged into each element's
 * customData JSON string and read back with defaults of 0. Two static views hold shared state
 * across calls: a lazily created background watermark and a corner watermark button. The nested
 * adjuster moves the edit layout's bottom margin up when the selected element would sit under a
 * bottom panel.
 */
package com.elrebex.base.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentActivity;

import app.BaseApplication;
import app.bitmap.BitmapUtils;
import com.elrebex.base.R;
import com.elrebex.base.edit.CanvasEditController;
import com.elrebex.base.edit.CanvasEditElementGroup;
import com.elrebex.base.edit.CanvasTextElement;
import com.elrebex.base.edit.EditElement;
import com.elrebex.base.edit.PhotoEditElement;
import com.elrebex.base.edit.SvgEditElement;
import com.elrebex.base.edit.model.CanvasContent;
import com.elrebex.base.edit.model.CanvasGroupContent;
import com.elrebex.base.edit.model.CanvasTextContent;
import com.elrebex.base.edit.view.CanvasEditLayout;
import com.elrebex.base.edit.view.ContentTransformLayout;
import com.elrebex.base.model.EditElementCustomData;
import com.elrebex.base.nativecode.NativeImageUtils;
import com.elrebex.base.ui.dialog.DesignRemoveWatermarkDialog;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class WatermarkUtils {

    /**
     * Single shared background watermark, created lazily by getWatermarkView; reusing the same
     * instance lets removeCustomView find the view that addCustomView added.
     */
    private static View watermarkView;

    /**
     * 添加或删除底图水印
     */
    public static void applyBackgroundVipState(CanvasEditController editor, int isVip) {
        // Any missing link in the controller → model → data → background chain makes the call a
        // no-op, so neither the flag nor the overlay changes.
        if (editor == null
                || editor.getCanvasModel() == null
                || editor.getCanvasModel().data == null
                || editor.getCanvasModel().data.background == null) {
            return;
        }

        // 水印设置在底图自定义数据字段中
        String customJson = buildVipFlagJson(editor.getCanvasModel().data.background.customData, isVip);
        // The merged JSON replaces the background's customData. When the existing data fails to
        // parse, buildVipFlagJson returns an empty string, so the background ends up with empty
        // custom data.
        editor.getCanvasModel().data.background.customData = customJson;

        // 底图水印展示
        if (isVip != 0) {
            // Any non-zero value counts as VIP and shows the overlay. Zero removes the same shared
            // instance.
            editor.addCustomView(WatermarkUtils.getWatermarkView());
        } else {
            editor.removeCustomView(WatermarkUtils.getWatermarkView());
        }
    }

    /**
     * 元素布局到指定位置
     */
    public static void layoutElementAtPosition(CanvasEditController editor, CanvasEditLayout editLayout, EditElement editElement, int bottomMargin) {
        // Finds the visible content size in screen pixels, converts it back to content units, and
        // centres the element's scaled box in it. An offset is added when the zoomed content
        // overflows the layout. With a non-zero bottomMargin, the vertical centre moves into the
        // part left above that margin.
        float contentScale = editLayout.getContentScale();
        int contentWidth = (int) (editLayout.getContentWidth() * contentScale);
        int contentHeight = (int) (editLayout.getContentHeight() * contentScale);
        // The visible width is capped at the screen width and the height at the layout height,
        // because only the on-screen part of the zoomed content counts.
        contentWidth = contentWidth > DisplayUtils.getScreenWidth(BaseApplication.getInstance()) ? DisplayUtils.getScreenWidth(BaseApplication.getInstance()) : contentWidth;
        contentHeight = contentHeight > editLayout.getHeight() ? editLayout.getHeight() : contentHeight;
        // 可见区域高度（未除以内容缩放）
        float visibleHeight = contentHeight;
        //画布的缩放
        float canvasScale = editor.getScale();
        //控件位置
        float contentX = editLayout.getContentPositionX();
        float contentY = editLayout.getContentPositionY();
        float scaleY = editElement.getContentData().transform.scaleY;
        float scaleX = editElement.getContentData().transform.scaleX;
        float transformWidth = editElement.getContentData().transform.width;
        float transformHeight = editElement.getContentData().transform.height;
        transformWidth = transformWidth * scaleX;
        transformHeight = transformHeight * scaleY;
        // Dividing by contentScale returns the clamped sizes to unscaled content units.
        // visibleHeight keeps the screen-pixel value for the keyboard factor below.
        contentHeight = (int) (contentHeight / contentScale);
        contentWidth = (int) (contentWidth / contentScale);
        float dx0 = 0f;
        float dy0 = 0f;
        // When zoomed content is wider than the layout, dx0 is the distance in content units from
        // the scaled content's left edge to the visible left edge. It comes from half the extra
        // width, contentWidth*(scale−1)/2, minus the current X position.
        if (editLayout.getContentWidth() * contentScale > editLayout.getWidth()) {
            float totalScaledWidth = editLayout.getContentWidth() * (contentScale - 1) / 2f;
            dx0 = (totalScaledWidth - contentX) / contentScale;
        }
        if (editLayout.getContentHeight() * contentScale > editLayout.getHeight()) {
            float totaScaledlHeight = editLayout.getContentHeight() * (contentScale - 1) / 2f;
            dy0 = (totaScaledlHeight - contentY) / contentScale;
        }
        // Centring example: contentWidth 1000, canvasScale 1 and a 400-wide element at scaleX 1
        // give dx1 = 500 − 200 = 300, which puts the element's centre at the middle.
        float dx1 = contentWidth / 2f / canvasScale - transformWidth / 2f;
        float dy1 = contentHeight / 2f / canvasScale - transformHeight / 2f;
        // With a bottom panel, the usable height is the visible height plus 60 dp plus any
        // letterbox gap, minus bottomMargin. For example, 1200 + 180 + 0 − 780 = 600 gives factor
        // 0.5, so the element is centred in the top half instead of the full height.
        if (0 != bottomMargin) {
            float emptyHeight = (editLayout.getHeight() - editLayout.getContentHeight() * contentScale) / 2f;
            emptyHeight = emptyHeight < 0 ? 0 : emptyHeight;
            float maxContentHeight = DisplayUtils.dpToPx(60) + emptyHeight + visibleHeight;
            float keyboardHeight = maxContentHeight - bottomMargin;
            float factor = keyboardHeight / visibleHeight;
            dy1 = contentHeight * factor / 2f / canvasScale - transformHeight / 2f;
        }
        // dx0 and dy0 are divided by canvasScale once more here, while dx1 and dy1 already include
        // it.
        editElement.setPosition(dx0 / canvasScale + dx1, dy0 / canvasScale + dy1);
    }

    /**
     * 根据模板需要动态添加自定义控件，目前用于水印
     */
    public static void updateCustomTopView(EditElement editElement, int isVip) {
        // A null element or null content data leaves both the custom data and the top view
        // unchanged.
        if (editElement == null) {
            return;
        }

        CanvasContent content = editElement.getContentData();
        if (content == null) {
            return;
        }

        // The VIP flag is merged into the element's existing customData rather than replacing it,
        // unless that data fails to parse.
        String customJson = buildVipFlagJson(content.customData, isVip);
        editElement.setCustomData(customJson);

        // 动态设置顶层水印视图
        if (isVip != 0) {
            // The element-type check comes first, so the cast to CanvasGroupContent only happens
            // for group elements. Groups whose mode is "repeat" get bg_watermark, and all other
            // VIP elements get bg_watermark2.
            if (EditElement.TYPE_ELEMENT_GROUP == editElement.getElementType() && TextUtils.equals("repeat", ((CanvasGroupContent) content).mode)) {
                editElement.setCustomTopView(new WatermarkView(editElement.getEditView().getContext(), R.drawable.bg_watermark));
            } else {
                editElement.setCustomTopView(new WatermarkView(editElement.getEditView().getContext(), R.drawable.bg_watermark2));
            }
        } else {
            // Passing null clears any top view set by an earlier VIP call.
            editElement.setCustomTopView(null);
        }
    }

    /**
     * 图片元素标记透明抠图
     */
    public static void applyNeedMatting(PhotoEditElement element, int needMatting) {
        // Null elements and elements without content data are ignored.
        if (element == null) {
            return;
        }
        CanvasContent content = element.getContentData();
        if (content == null) {
            return;
        }

        // Writes the need_matting flag the same way the VIP flag is merged, keeping other keys in
        // the element's custom data.
        String customJson = buildNeedMattingJson(content.customData, needMatting);
        element.setCustomData(customJson);
    }

    /**
     * 图片压缩预处理
     */
    public static void setCompressedImage(PhotoEditElement element, String path)
    {
        // Empty paths and paths that FileUtils does not accept as images leave the element's
        // current photo untouched.
        if (element == null || TextUtils.isEmpty(path) || !FileUtils.isImageFile(path)) {
            return;
        }

        // 超过2M的图片需要压缩
        String compressImagePath = processImageForCanvas(path);
        // A non-empty result means processImageForCanvas wrote a temporary copy. That copy is
        // imported and then deleted straight away, so importPhoto is relied on to have read the
        // file before it returns. A null result imports the original path.
        if (!TextUtils.isEmpty(compressImagePath)) {
            element.importPhoto(compressImagePath);
            FileUtils.deleteFile(compressImagePath);
        } else {
            element.importPhoto(path);
        }
    }

    /**
     * 添加水印按钮，带有关闭按钮类型
     */
    private static ImageView watermarkImage;
    /**
     * Only one corner watermark button exists at a time: any earlier one is removed from the
     * editor before a new one is built and stored in the static field.
     */
    public static void addWatermarkWithCloseButton(FragmentActivity activity, CanvasEditController editor) {
        if (activity == null || editor == null || editor.getEditLayout() == null)
            return;

        removeWatermark(editor);
        watermarkImage = new ImageView(activity);
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_edit_watermark_with_close);
        watermarkImage.setImageBitmap(bitmap);
        // The button is 21.4% of the screen width, and its height keeps the bitmap's aspect ratio.
        // For example, screen 1080 gives width 231.12, and a 200×100 bitmap gives height 115.56,
        // cast to 231×115.
        float btnWidth =  DisplayUtils.getScreenWidth(activity) * 0.214f;
        float btnHeight = bitmap.getHeight() * btnWidth / bitmap.getWidth();
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams((int) btnWidth,
                (int) btnHeight);
        // Constrained to the parent's right and bottom edges, inset by 7 dp and 6 dp, so the
        // button sits in the bottom-right corner of the edit area.
        params.rightToRight = ConstraintSet.PARENT_ID;
        params.bottomToBottom = ConstraintSet.PARENT_ID;
        params.rightMargin = DisplayUtils.dpToPx(7);
        params.bottomMargin = DisplayUtils.dpToPx(6);
        watermarkImage.setLayoutParams(params);
        // Tapping the button opens the remove-watermark dialog on the activity's support fragment
        // manager.
        watermarkImage.setOnClickListener(v -> showRemoveWatermarkDialog(activity, v));
        editor.addCustomView(watermarkImage);
    }

    public static CanvasEditElementGroup addWatermarkGroup(CanvasEditController editor, CanvasEditLayout editLayout,
                                                            String json, String type, String tag, float x, float y, float maxWidth, float rotation, boolean resizable, int bottomMargin) {
        // Builds the group from JSON through the controller. A null result stops the call before
        // rotation, scaling or layout are applied.
        CanvasEditElementGroup editElementGroup = editor.createGroupFromJson(json, type, tag, x, y, maxWidth, resizable);
        if (editElementGroup == null) {
            return null;
        }

        // 水印类型设置
        editElementGroup.setRotation(rotation);

        // 元素需要合适的缩放
        fitElementScale(editLayout, editElementGroup, bottomMargin);

        // Layout runs after fitElementScale because it reads transform.scaleX and scaleY to size
        // the element's box; centring with the old scale would place it off centre.
        layoutElementAtPosition(editor, editLayout, editElementGroup, bottomMargin);

        return editElementGroup;
    }

    /**
     * 添加图片水印
     *
     * @param path 图片本地路径
     */
    public static CanvasEditElementGroup addWatermarkImageGroup(CanvasEditController editor,
                                                                CanvasEditLayout editLayout, String path, String tag, float x, float y,
                                                                float maxWidth, float rotation, int bottomMargin) {
        // Rejects empty paths and non-image files before any group is created, returning null.
        if (TextUtils.isEmpty(path) || !FileUtils.isImageFile(path)) {
            return null;
        }

        // The fixed template name and a content range of 0..0 are used for every image watermark.
        // The image path is handed to addPhotoGroup in its first data argument.
        final String contentTemplate = "wmk.image_1";
        String contentData = String.format("{\"wmk_min_content_num\": %d, \"wmk_max_content_num\": %d}", 0, 0);
        return addWatermarkGroupWithTemplate(editor, editLayout, path, contentTemplate, contentData, tag, x, y, maxWidth, rotation, false, bottomMargin);
    }

    public static CanvasEditElementGroup addWatermarkGroupWithRange(CanvasEditController editor, CanvasEditLayout editLayout,
                                                            String json, String tag,  float x, float y, float maxWidth, float rotation,
                                                              int minContentNum, int maxContentNum, int bottomMargin) {
        // Encodes the range as JSON; for example, min 1 and max 3 give {"wmk_min_content_num": 1,
        // "wmk_max_content_num": 3}. The string is passed in the type position of
        // addWatermarkGroup.
        String contentData = String.format("{\"wmk_min_content_num\": %d, \"wmk_max_content_num\": %d}", minContentNum, maxContentNum);
        return addWatermarkGroup(editor, editLayout, json, contentData, tag, x, y, maxWidth, rotation, false, bottomMargin);
    }


    public static CanvasEditElementGroup addWatermarkGroupWithTemplate(CanvasEditController editor, CanvasEditLayout editLayout,
                                                                             String json, String contentTemplate, String contentData,
                                                                             String tag, float x, float y, float maxWidth,
                                                                             float rotation, boolean resizable, int bottomMargin) {
        // Same rotate → fit → layout sequence as addWatermarkGroup, but the group is created
        // through addPhotoGroup with the template name and content data.
        CanvasEditElementGroup editElementGroup = editor.addPhotoGroup(json, contentTemplate, contentData, tag, x, y, maxWidth, resizable);
        if (editElementGroup == null) {
            return null;
        }

        // 水印类型设置
        editElementGroup.setRotation(rotation);

        // 元素需要合适的缩放
        fitElementScale(editLayout, editElementGroup, bottomMargin);

        // As in addWatermarkGroup, positioning has to follow fitElementScale so the centring uses
        // the new scale.
        layoutElementAtPosition(editor, editLayout, editElementGroup, bottomMargin);

        return editElementGroup;
    }


    private static void replaceDefaultColor(SvgEditElement svgEditElement, List colors) {
        // Only an SVG with exactly one colour equal to the first parsed colour value is
        // recoloured, with slot 0 replaced by the second value. SVGs with several colours keep
        // theirs.
        if(svgEditElement.getColorList().size() == 1 && svgEditElement.getColorList().get(0) == FormatUtils.toColorInt("#999999")) {
            svgEditElement.replaceColor(0, FormatUtils.toColorInt("#333333"), false);
        }
    }

    /**
     * 元素按照正确比例缩放，避免出现太大或者太小问题
     */
    public static void fitElementScale(CanvasEditLayout editLayout, EditElement editElement, int bottomMargin) {
        // Scales the element uniformly so that its on-screen box fills at most half of the visible
        // width and half of the available height, whichever limit is tighter. Text elements also
        // get their font size multiplied by the same factor.
        if ((editLayout == null) || (editElement == null)) {
            return;
        }
        //当前屏幕宽高
        float screenWidth = DisplayUtils.getScreenWidth(BaseApplication.getInstance());
        float screenHeight = DisplayUtils.getScreenHeight(BaseApplication.getInstance());

        //布局缩放值
        float layoutScale = editLayout.getZoomFactor();
        float editLayoutScale = editLayout.getContentScale();
        // The element's displayed size is its transform size times its own scale, times the layout
        // zoom factor, times the content scale.
        float scaleY = editElement.getContentData().transform.height * editElement.getContentData().transform.scaleY;
        float scaleX = editElement.getContentData().transform.width * editElement.getContentData().transform.scaleX;
        scaleX = scaleX * layoutScale * editLayoutScale;
        scaleY = scaleY * layoutScale * editLayoutScale;
        // A zero or negative displayed size would make the factors below infinite or negative, so
        // the element is left as it is.
        if (scaleX <= 0 || scaleY <= 0) {
            return;
        }
        //底图屏幕占用比例
        float imageSizeScaleX = editLayout.getContentWidth() * editLayoutScale;
        float imageSizeScaleY = editLayout.getContentHeight() * editLayoutScale;
        imageSizeScaleX = imageSizeScaleX > screenWidth ? screenWidth : imageSizeScaleX;
        imageSizeScaleY = imageSizeScaleY > editLayout.getHeight() ? editLayout.getHeight() : imageSizeScaleY;
        //是否弹起键盘
        if (bottomMargin > 0) {
            // With a bottom panel open, the available height becomes the screen height minus the
            // title bar, the status bar and bottomMargin. When the content does not fill the
            // layout vertically, half of the empty gap is also taken off.
            imageSizeScaleY = screenHeight - BaseApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.edit_title_bar_height) - DisplayUtils.getStatusBarHeight(BaseApplication.getInstance()) - (float) bottomMargin;
            float contentScaleY = editLayout.getContentHeight() * editLayoutScale;
            if (!(contentScaleY > editLayout.getHeight())) {//图片没有充满
                imageSizeScaleY = imageSizeScaleY - (editLayout.getHeight() - contentScaleY) / 2;
            }
        }
        // If subtracting the panel leaves no room, the unscaled content height is used instead, so
        // the factor stays positive.
        imageSizeScaleY = imageSizeScaleY <= 0f ? editLayout.getContentHeight() : imageSizeScaleY;

        // Example: an available area of 1000×1200 and a displayed element of 400×200 give factors
        // 1.25 and 3. The element is scaled by 1.25, so its width becomes half of the visible
        // width.
        float scaleFactorX = imageSizeScaleX / 2f / scaleX;
        float scaleFactorY = imageSizeScaleY / 2f / scaleY;
        // 以比较小的为基准改变缩放
        float scale = Math.min(scaleFactorX, scaleFactorY);
        editElement.setScale(scale, scale);

        // 文字需要单独处理，水印缩放需要改变文字字号大小
        if (EditElement.TYPE_ELEMENT_TEXT == editElement.getElementType()) {
            CanvasTextContent textData = (CanvasTextContent) editElement.getContentData();
            CanvasTextElement textEditElement = (CanvasTextElement) editElement;
            // Text size is multiplied by the same factor as the element scale, so text is resized
            // along with the element rather than only stretched.
            textEditElement.applyTextSize(textData.textSize * scale, true, false);
        }
    }

    /**
     * 将vip标志写入自定义数据
     */
    public static String buildVipFlagJson(String customData, int isVip) {
        // No existing data produces a one-key object; for example, isVip 1 gives {"is_vip": 1}.
        if (TextUtils.isEmpty(customData)) {
            customData = String.format("{\"is_vip\": %d}", isVip);
            return customData;
        }

        // 解析后再重新生成JSON
        try {
            // Existing keys are kept and only is_vip is added or overwritten; for example, {"a":1}
            // with isVip 0 gives an object with both a and is_vip.
            JSONObject object = new JSONObject(customData);
            object.put("is_vip", isVip);
            customData = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed input returns an empty string, which drops every other key the data held.
            customData = "";
        }
        return customData;
    }

    public static String buildNeedMattingJson(String customData, int needMatting) {
        // Same merge rules as buildVipFlagJson, applied to the need_matting key.
        if (TextUtils.isEmpty(customData)) {
            customData = String.format("{\"need_matting\": %d}", needMatting);
            return customData;
        }

        // 解析后再重新生成JSON
        try {
            JSONObject object = new JSONObject(customData);
            object.put("need_matting", needMatting);
            customData = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            customData = "";
        }

        return customData;
    }

    public static String buildCanvasPurposeJson(String customData, int canvasPurpose) {
        // Same merge rules as buildVipFlagJson, applied to the canvas_purpose key.
        if (TextUtils.isEmpty(customData)) {
            customData = String.format("{\"canvas_purpose\": %d}", canvasPurpose);
            return customData;
        }

        // 解析后再重新生成JSON
        try {
            JSONObject object = new JSONObject(customData);
            object.put("canvas_purpose", canvasPurpose);
            customData = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            customData = "";
        }

        return customData;
    }

    /**
     * Empty or malformed data, and a missing key, all read as 0. optInt also accepts a numeric
     * string value.
     */
    public static int parseVipFlag(String customData) {
        if (TextUtils.isEmpty(customData)) {
            return 0;
        }

        int isVip = 0;
        try {
            JSONObject object = new JSONObject(customData);
            isVip = object.optInt("is_vip", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isVip;
    }

    /**
     * Reads need_matting with the same fallbacks to 0 as parseVipFlag.
     */
    public static int parseNeedMatting(String customData) {
        if (TextUtils.isEmpty(customData)) {
            return 0;
        }

        int needMatting = 0;
        try {
            JSONObject object = new JSONObject(customData);
            needMatting = object.optInt("need_matting", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return needMatting;
    }

    /**
     * Reads canvas_purpose with the same fallbacks to 0 as parseVipFlag.
     */
    public static int parseCanvasPurpose(String customData) {
        if (TextUtils.isEmpty(customData)) {
            return 0;
        }

        int canvasPurpose = 0;
        try {
            JSONObject object = new JSONObject(customData);
            canvasPurpose = object.optInt("canvas_purpose", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return canvasPurpose;
    }

    public static View getWatermarkView() {
        // Built with the application instance as its context, so the one shared view does not
        // belong to any single activity.
        if (watermarkView == null) {
            watermarkView = new WatermarkView(BaseApplication.getInstance(), R.drawable.bg_watermark);
        }

        return watermarkView;
    }

    public static PhotoEditElement addImageElement(CanvasEditController editor, CanvasEditLayout editLayout,
                                                       int bottomMargin, int elementIndex, String path, boolean resizable) {
        PhotoEditElement photoElement;
        // 网络图片
        if (path.startsWith("http")) {
            photoElement = editor.addPhoto(path, bottomMargin, elementIndex, null, true);
        } else {
            // 针对照片导入进行预处理，大于2M则缩小压缩
            String compressImagePath = processImageForCanvas(path);
            // A temporary compressed copy is imported and deleted at once, just as in
            // setCompressedImage.
            if (!TextUtils.isEmpty(compressImagePath)) {
                photoElement = editor.addPhotoFromPath(compressImagePath, true);
                FileUtils.deleteFile(compressImagePath);
            } else {
                photoElement = editor.addPhotoFromPath(path,  true);
            }
        }
        // Every branch ends in applyStickyInfo, which also returns null when the photo could not
        // be added.
        photoElement = applyStickyInfo(editor, editLayout, photoElement, resizable);
        return photoElement;
    }

    public static PhotoEditElement addStickyPhotoElement(CanvasEditController editor, CanvasEditLayout editLayout,
                                                         Bitmap bitmap, boolean autoRemoveExif, boolean resizable, long stickyTagId) {
        // Unlike the path-based adders, this takes an already decoded bitmap. A null result skips
        // the custom data and layout steps.
        PhotoEditElement photoEditElement = editor.addPhotoFromBitmap(bitmap, autoRemoveExif, null, true);
        if (photoEditElement == null) {
            return null;
        }
        // Resizable stickers get custom data marked sticky, of type PHOTO_EFFECT, carrying the
        // sticky tag id. Non-resizable ones keep whatever custom data the controller set.
        if (resizable) {
            EditElementCustomData customData = new EditElementCustomData();
            EditElementCustomData.PhotoEffectInfo effectInfo = new EditElementCustomData.PhotoEffectInfo();
            customData.setSticky(true);
            customData.setData(effectInfo);
            customData.setCustomType(EditElementCustomData.PHOTO_EFFECT);
            effectInfo.setStickyTagId(stickyTagId);
            photoEditElement.setCustomData(customData.toJson());
        }
        // Stickers are fitted and centred with no bottom margin, so the full visible height
        // counts.
        fitElementScale(editLayout, photoEditElement, 0);
        layoutElement(editor, editLayout, photoEditElement);
        return photoEditElement;
    }

    /**
     * 完整元素配置
     */
    public static PhotoEditElement applyStickyInfo(CanvasEditController editor, CanvasEditLayout editLayout,
                                                   PhotoEditElement photoElement, boolean resizable) {
        // Returns null for a null photo, so callers can pass the add result straight through.
        if (photoElement == null) {
            return null;
        }

        // Sticky marking replaces the photo's customData with a fresh object, so earlier flags in
        // that string are not kept.
        if (resizable) {
            EditElementCustomData customData = new EditElementCustomData();
            customData.setSticky(true);
            photoElement.setCustomData(customData.toJson());
        }

        // Sized and then centred with a margin of 0, the same order as the other add paths.
        fitElementScale(editLayout, photoElement, 0);

        layoutElement(editor, editLayout, photoElement);

        return photoElement;
    }


    public static SvgEditElement addColorPaletteElement(CanvasEditController editor, CanvasEditLayout editLayout, long stickyTagId, String svgPath, int elementLayer, int zoomFactor) {
        // Adds the SVG at the given layer and zoom factor. A null result stops the call before any
        // colour, scale or data work.
        SvgEditElement svgEditElement = editor.addSvg(svgPath, elementLayer, zoomFactor, true);
        if (svgEditElement == null) {
            return null;
        }
        // The colour list is fetched asynchronously, so the default-colour replacement may run
        // after this method has returned.
        svgEditElement.getColorListAsync(colors -> replaceDefaultColor(svgEditElement, colors));
        fitElementScale(editLayout, svgEditElement, 0);
        layoutElement(editor, editLayout, svgEditElement);
        // After layout, custom data of type STICKY_INFO holding the tag id is written, replacing
        // any custom data the SVG had.
        EditElementCustomData.StickyInfo stickyInfo = new EditElementCustomData.StickyInfo();
        EditElementCustomData customData = new EditElementCustomData<>();
        customData.setCustomType(EditElementCustomData.STICKY_INFO);
        stickyInfo.setStickyTagId(stickyTagId);
        customData.setData(stickyInfo);
        String data = customData.toJson();
        svgEditElement.setCustomData(data);
        return svgEditElement;
    }


    /**
     * 居中布局
     */
    public static void layoutElement(CanvasEditController editor, CanvasEditLayout editLayout, EditElement editElement) {
        // Centres the element using the full visible height, with no bottom panel taken into
        // account.
        layoutElementAtPosition(editor, editLayout, editElement, 0);
    }



    /**
     * 照片处理：采样缩放、修正方向，必要时压缩后另存为新文件
     */
    public static String processImageForCanvas(String srcPath) {
        // Returns the path of a new temporary file when the image needed downsampling, rotating or
        // recompression, and null when the source can be used as it is or the write fails.
        if (!FileUtils.isImageFile(srcPath)) {
            return null;
        }

        // 首先采用自带采样压缩缩放
        int inSampleSize = BitmapUtils.calculateInSampleSize(srcPath);
        // Decodes at the sample size BitmapUtils picks for the file. Any factor above 1 means the
        // decoded bitmap differs from the file and has to be saved.
        Bitmap bitmap = BitmapUtils.decodeSampledFile(srcPath, inSampleSize);
        boolean needSaveFile = inSampleSize > 1 ? true : false;

        // 然后修正图片方向
        int rotateAngle = ImageUtil.getExifRotation(srcPath);
        // EXIF rotation is applied to the pixels, so the saved copy no longer depends on the
        // orientation tag.
        if (rotateAngle != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotateAngle);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() , bitmap.getHeight(), matrix , true);
            needSaveFile = true;
        }

        // 存在透明像素对原图片压缩会有影响
        boolean isTransparent = NativeImageUtils.hasTransparentPixels(bitmap);
        // Images with transparent pixels skip the size-based compression, so their alpha is not
        // lost to lossy recompression.
        boolean needCompress = false;
        // 不小于2M需要压缩
        long fileSize = FileUtils.getFileSize(srcPath);
        // The threshold is 2,097,152 bytes. Only opaque files at or above it are recompressed.
        if (!isTransparent && fileSize >= 1024 * 1024 * 2) {
            if (bitmap.getWidth() > 4096 || bitmap.getHeight() > 4096) {
                // Bitmaps wider or taller than 4096 pixels are scaled to fit 4096 on both sides.
                // For example, 6000×4000 gives min(0.683, 1.024) = 0.683, about 4096×2731.
                float scaleMax = Math.min(4096 / (float) bitmap.getWidth(), 4096 / (float) bitmap.getHeight());
                bitmap = ImageUtil.resizeBitmap(bitmap, scaleMax, scaleMax);
                needSaveFile = true;
            }

            needCompress = true;
        }

        // 不需要进行文件拷贝
        if (!needSaveFile && !needCompress) {
            // Nothing changed and no compression is needed, so no file is written.
            return null;
        }

        String pngSuffix = "png";
        String fileName = StringUtils.getFileExtension(srcPath);
        // The destination name is a random UUID, and the png flag comes from comparing the source
        // extension with "png".
        String destPath = CacheKeyUtil.getPhotoPath(UUID.randomUUID().toString(), TextUtils.equals(fileName, pngSuffix));
        boolean writeFile = false;
        // Transparent bitmaps are saved with the true flag at quality 100. Opaque ones use false,
        // with quality 90 only when compression was requested and 100 otherwise.
        if (isTransparent) {
            writeFile = ImageUtil.saveBitmapToFile(bitmap, destPath, true, 100);
        } else {
            writeFile = ImageUtil.saveBitmapToFile(bitmap, destPath, false, needCompress ? 90 : 100);
        }
        // A failed write returns null, so callers fall back to the original path.
        return writeFile ? destPath : null;
    }

    /**
     * 初始化默认文字
     */
    public static CanvasTextElement addDefaultTextElement(CanvasEditController editor, CanvasEditLayout editLayout) {
        return addTextElement(editor, editLayout, 0);
    }

    public static CanvasTextElement addTextElement(CanvasEditController editor, CanvasEditLayout editLayout, int bottomMargin) {
        // The default font size scales inversely with the content scale; for example, contentScale
        // 0.5 gives 60 / 0.5 × 2 = 240. fitElementScale then multiplies it again.
        CanvasTextElement textElement = editor.addText(editLayout.getResources().getString(R.string.input_text_content),
                60.0f / editLayout.getContentScale() * 2.0f, "", "left", "horizontal", false, false, false, 0.0f, 1.2f, true);
        if (textElement == null) {
            return null;
        }

        // 根据底图布局大小设置合适的文字大小
        fitElementScale(editLayout, textElement, bottomMargin);

        // Positioned with the same bottomMargin used for scaling, so text added while the keyboard
        // is open lands above it.
        layoutElementAtPosition(editor, editLayout, textElement, bottomMargin);
        return textElement;
    }

    private static void showRemoveWatermarkDialog(FragmentActivity activity, View view) {
        // The tapped view is not used; only the activity's fragment manager is needed to show the
        // dialog.
        DesignRemoveWatermarkDialog.showRemoveWatermark(activity.getSupportFragmentManager());
    }

    public static void removeWatermark(CanvasEditController editor) {
        // Without a stored button, or without an editor, there is nothing to remove. Clearing the
        // field lets the next add start fresh.
        if (editor == null || watermarkImage == null) return;
        editor.removeCustomView(watermarkImage);
        watermarkImage = null;
    }

    /**
     * 选中组内成员
     */
    public static void selectGroupMemberByName(CanvasEditElementGroup canvasEditElementGroup, String elementName) {
        if (canvasEditElementGroup == null
                || TextUtils.isEmpty(elementName)
                || canvasEditElementGroup.getGroupMemberList() == null) {
            return;
        }

        // Only the first member whose content name equals elementName is selected, and the loop
        // stops there.
        for(CanvasEditElementGroup.GroupMember member : canvasEditElementGroup.getGroupMemberList()) {
            if(TextUtils.equals(member.element.getContentData().name, elementName)) {
                canvasEditElementGroup.setGroupMemberSelected(member);
                break;
            }
        }
    }

    /**
     * Thin alias that forwards every argument unchanged to the image watermark adder.
     */
    public static CanvasEditElementGroup addImageGroup(CanvasEditController editor, CanvasEditLayout editLayout, String path, String tag, float x, float y, float maxWidth, float rotation, int bottomMargin) {
        return addWatermarkImageGroup(editor, editLayout, path, tag, x, y, maxWidth, rotation, bottomMargin);
    }

    public static CanvasEditElementGroup addTextGroup(CanvasEditController editor, CanvasEditLayout editLayout, String json, String type, String tag, float x, float y, float maxWidth, float rotation, boolean resizable, int bottomMargin) {
        return addWatermarkGroup(editor, editLayout, json, type, tag, x, y, maxWidth, rotation, resizable, bottomMargin);
    }

    public static PhotoEditElement addPhoto(CanvasEditController editor, CanvasEditLayout editLayout, int bottomMargin, int elementIndex, String path, boolean resizable) {
        return addImageElement(editor, editLayout, bottomMargin, elementIndex, path, resizable);
    }

    public static PhotoEditElement addPhotoSticky(CanvasEditController editor, CanvasEditLayout editLayout, Bitmap bitmap, boolean autoRemoveExif, boolean resizable, long stickyTagId) {
        return addStickyPhotoElement(editor, editLayout, bitmap, autoRemoveExif, resizable, stickyTagId);
    }

    public static SvgEditElement addSvgSticky(CanvasEditController editor, CanvasEditLayout editLayout, long stickyTagId, String svgPath, int elementLayer, int zoomFactor) {
        return addColorPaletteElement(editor, editLayout, stickyTagId, svgPath, elementLayer, zoomFactor);
    }

    /**
     * Overload of addWatermarkGroup told apart by its int range parameters; it routes to the
     * min/max version.
     */
    public static CanvasEditElementGroup addWatermarkGroup(CanvasEditController editor, CanvasEditLayout editLayout, String json, String tag, float x, float y, float maxWidth, float rotation, int minContentNum, int maxContentNum, int bottomMargin) {
        return addWatermarkGroupWithRange(editor, editLayout, json, tag, x, y, maxWidth, rotation, minContentNum, maxContentNum, bottomMargin);
    }

    /**
     * Alias for the default text adder, which uses a bottom margin of 0.
     */
    public static CanvasTextElement addText(CanvasEditController editor, CanvasEditLayout editLayout) { return addDefaultTextElement(editor, editLayout); }

    public static CanvasTextElement addQuickText(CanvasEditController editor, CanvasEditLayout editLayout, int bottomMargin) { return addTextElement(editor, editLayout, bottomMargin); }

    public static void addWatermark(FragmentActivity activity, CanvasEditController editor) { addWatermarkWithCloseButton(activity, editor); }

    public static View getBackgroundWatermarkView() { return getWatermarkView(); }

    public static int getVipFlag(String customData) { return parseVipFlag(customData); }

    public static int getMattingFlag(String customData) { return parseNeedMatting(customData); }

    public static int getRemovableMode(String customData) { return parseCanvasPurpose(customData); }

    /**
     * Despite the setter-style name, this returns the merged canvas_purpose JSON and changes
     * nothing itself.
     */
    public static String updateCustomData(String customData, int canvasPurpose) { return buildCanvasPurposeJson(customData, canvasPurpose); }

    public static void setVipFlag(EditElement editElement, int isVip) { updateCustomTopView(editElement, isVip); }

    public static void setEffectVipFlag(CanvasEditController editor, int isVip) { applyBackgroundVipState(editor, isVip); }

    public static void setCutImageFlag(PhotoEditElement element, int needMatting) { applyNeedMatting(element, needMatting); }

    public static void replacePhoto(PhotoEditElement element, String path) { setCompressedImage(element, path); }

    public static void setGroupText(CanvasEditElementGroup canvasEditElementGroup, String elementName) { selectGroupMemberByName(canvasEditElementGroup, elementName); }

    /**
     * Holds the editor, the element, an optional group and the edit layout given to bind. The
     * margin methods do nothing until bind has supplied a non-null element and layout.
     */
    public static class WatermarkLayoutAdjuster {
        private CanvasEditElementGroup group;
        private CanvasEditLayout layout;
        private CanvasEditController editor;

        private EditElement element;

        public WatermarkLayoutAdjuster() {

        }

        /**
         * Restores the layout to fill the space below the title bar, with height 0 meaning
         * constraint-sized in ConstraintLayout, and a 60 dp bottom margin.
         */
        public void resetLayoutParams(EditElement element) {
            if(layout != null) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) layout.getLayoutParams();
                params.height = 0;
                params.topToBottom = R.id.editTitleBar;
                params.bottomMargin = DisplayUtils.dpToPx(60);
                layout.setLayoutParams(params);
            }
        }

        /**
         * Photos use 276 dp and text uses 286 dp. On screens wider than 375 dp the value is scaled
         * by width; for example, 1440 px against 1125 px gives 1440/1125 × 828 = 1059.
         */
        public void updateLayoutForElementType() {
            if (element != null && layout != null) {
                int bottomMarginDp = 0;
                if (element instanceof PhotoEditElement) {
                    bottomMarginDp = DisplayUtils.dpToPx(276);
                } else if (element instanceof CanvasTextElement) {
                    bottomMarginDp = DisplayUtils.dpToPx(286);
                }

                int screenWidth = DisplayUtils.getScreenWidth(BaseApplication.getInstance());
                if (screenWidth > DisplayUtils.dpToPx(375)) {
                    bottomMarginDp = (int) (screenWidth * 1.0f / DisplayUtils.dpToPx(375) * bottomMarginDp);
                }
                setBottomMargin(bottomMarginDp);
            }
        }

        /**
         * Must be called before the other methods; the group, when not null, is used instead of
         * the element for position measurements.
         */
        public void bind(CanvasEditController editor,
                         EditElement element,
                         CanvasEditElementGroup group,
                         CanvasEditLayout layout) {
            this.element = element;
            this.group = group;
            this.layout = layout;
            this.editor = editor;
        }

        public void reset() {
            resetLayoutParams(null);
        }

        public void setBottomMargin(int dp) {
            // The value is passed as the panel offset, with 0 as the extra layout height, so the
            // visible-frame height is allowed in the adjustment.
            postLayoutUpdate(dp, 0);
        }

        public void postLayoutUpdate(int offset, int layoutHeight) {
            if (element != null && layout != null) {
                // Posting to the layout's view defers the measurement until queued layout work has
                // run. Note that the arguments swap order: the adjust method takes layoutHeight
                // first.
                layout.post(() -> adjustBottomMarginForKeyboard(layoutHeight, offset));
            }
        }

        private void adjustBottomMarginForKeyboard(int layoutHeight, int targetOffset) {
            // The element is checked again because the posted runnable may run after bind has
            // changed the fields.
            if (element == null) return;

            // For grouped elements, the group's view is measured so the whole group is kept clear
            // of the panel.
            EditElement targetElement = (group != null) ? group : element;
            ContentTransformLayout elementLayout = targetElement.getEditView();

            float scale = layout.getContentScale();
            float y = elementLayout.getContentPosY();

            float scaledHeight = layout.getContentHeight() * scale;
            float offsetY = 0;
            // The same overflow offset as layoutElementAtPosition, here applied to the vertical
            // axis only.
            if (scaledHeight > layout.getHeight()) {
                float overflow = layout.getContentHeight() * (scale - 1) / 2f;
                offsetY = (overflow - layout.getContentPositionY()) / scale;
            }

            // When the scaled content is shorter than the layout, half of the spare height sits
            // above it as topMargin.
            float margin = layout.getHeight() - layout.getContentHeight() * scale;
            float topMargin = (margin > 0) ? margin / 2f : 0;

            float height = elementLayout.getContentHeight() * scale;
            float[] paddings = elementLayout.getContentAuxPadding();
            if (paddings != null && paddings.length == 4) {
                height += paddings[3]; // 增加 paddingBottom
            }

            // 元素底部在屏幕中的纵向位置
            float relativeY = DisplayUtils.getStatusBarHeight(BaseApplication.getInstance()) + BaseApplication.getInstance().getResources().getDimension(R.dimen.edit_title_bar_height) + topMargin + (y - offsetY) * scale;
            // Adds the scaled element height and bottom padding to its top position, giving the
            // element's bottom edge in screen pixels.
            relativeY += height;

            // The default limit is the real screen height; the context must be an Activity for the
            // window lookup below.
            int screenRealHeight = DisplayUtils.getScreenRealHeight(BaseApplication.getInstance());
            Rect rect = new Rect();
            Activity activity = (Activity) layout.getContext();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // The visible frame is used only when it is non-empty and no explicit layout height
            // was given.
            if (!rect.isEmpty() && layoutHeight == 0) {
                // 使用窗口可见区域高度，并加上状态栏高度
                screenRealHeight = rect.height() + DisplayUtils.getStatusBarHeight(BaseApplication.getInstance());
            }

            // The room left above the panel: the limit minus the layout height and the offset. For
            // example, 2400 − 0 − 828 leaves 1572.
            float needSubtracted = screenRealHeight - layoutHeight - targetOffset;
            // A negative value means the element's bottom is already above the panel, so the
            // margin is left as it is.
            float bottomOverflow = relativeY - needSubtracted;
            // 元素底部没有超出可见范围
            if (bottomOverflow < 0) {
                return;
            }
            // 多加30dp
            bottomOverflow = bottomOverflow + DisplayUtils.dpToPx(30);

            // After adding 30 dp, the shift is capped at layoutHeight plus the offset. For
            // example, bottom 1800 against 1572 gives 228 + 90 = 318, which is below the 828 cap.
            if (bottomOverflow > layoutHeight + targetOffset) {
                // 不超过当前可用的最大范围
                bottomOverflow = layoutHeight + targetOffset;
            }

            if (bottomOverflow > 0) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) layout.getLayoutParams();
                // The current height is fixed and the top constraint is dropped, so the larger
                // bottom margin shifts the layout up instead of shrinking it.
                params.height = layout.getHeight();
                params.topToBottom = -1;
                params.bottomMargin = (int) bottomOverflow;
                layout.setLayoutParams(params);
            }
        }
    }
}
