/*
 * Singleton that turns a source bitmap plus effect layer settings into one composited bitmap,
 * clones design content, exports a design's images to an output folder, and creates edit
 * controllers. initFontDir must run before the other calls, since it sets the context used by
 * texture loading and createTask and the font folder used by the font path builders. In
 * applyEffects every effect layer becomes a RenderLayer whose prepare may finish asynchronously;
 * onLayerReady collects finished layers and, once all have reported, sorts them and calls
 * composite. The export methods split image paths into local files to copy and remote uris to
 * download, then report a cloned model, or null on failure, through RenderCallback.
 */
package com.elrebex.base.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.base.edit.model.CanvasColour;
import com.elrebex.base.edit.model.CanvasContent;
import com.elrebex.base.edit.model.CanvasEffectLayer;
import com.elrebex.base.edit.model.CanvasGroupContent;
import com.elrebex.base.edit.model.CanvasMarkContent;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.edit.model.CanvasPhotoContent;
import com.elrebex.base.edit.model.CanvasSvgContent;
import com.elrebex.base.edit.model.CanvasTextContent;
import com.elrebex.base.edit.view.CanvasEditLayout;
import com.elrebex.base.nativecode.NativeImageUtils;
import com.elrebex.base.util.FileDownloader;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.FormatUtils;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CanvasRenderer
{
    /**
     * Single-method callback for results that may arrive asynchronously; the export methods pass
     * null to it to signal failure.
     */
    public interface RenderCallback<T>
    {
        void accept(T t);
    }

    private final String tag = getClass().getName();
    /**
     * Stays null until initFontDir runs; createTask returns null while it is null.
     */
    private Context mContext = null;
    /**
     * Set by initFontDir to the app files folder plus "/fonts/", so it always ends with a slash
     * once set.
     */
    private String mFontDir;

    private static CanvasRenderer instance;

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls still produce
     * only one object.
     */
    public static synchronized CanvasRenderer getInstance()
    {
        if(instance == null)
        {
            instance = new CanvasRenderer();
        }
        return instance;
    }

    private CanvasRenderer()
    {
    }

    /**
     * The font file name is the uri's base name plus ".ttf"; for example "fonts/Roboto-Bold.otf"
     * maps to mFontDir + "Roboto-Bold.ttf".
     */
    public String getFontPath(String fontUri)
    {
        return mFontDir + getFileBaseName(fontUri) + ".ttf";
    }

    /**
     * Keeps the text after the last '/' or '\' and then the text before the first dot, so
     * "a/b/c.v2.ttf" gives "c".
     */
    private String getFileBaseName(String fileUri)
    {
        String[] separateStrs = fileUri.split("[/\\\\]");
        if(separateStrs.length > 0)
        {
            fileUri = separateStrs[separateStrs.length - 1];
        }

        String[] parts = fileUri.split("\\.");
        return parts.length > 0 ? parts[0] : fileUri;
    }

    /**
     * Same naming rule as getFontPath but inside a "min/" subfolder, which is created on each call
     * if it does not exist yet.
     */
    public String getMinFontPath(String fontUri)
    {
        // 创建 min 字体目录
        String minFontDir = mFontDir + "min/";
        File file = new File(minFontDir);
        if(!file.exists())
        {
            file.mkdirs();
        }

        return minFontDir + getFileBaseName(fontUri) +
                ".ttf";
    }

    /**
     * Inner, non-static class so prepare can reach mContext for texture loading. It carries one
     * effect layer's settings plus the bitmaps and paths that prepare derives from the source
     * bitmap for drawLayer.
     */
    public class RenderLayer extends CanvasEffectLayer
    {
        /**
         * Draw position after sorting: lower values are drawn first and end up underneath.
         */
        public int order = 0;
        public Bitmap colourBitmap = null;
        public List<Path> strokePaths = null;
        public Bitmap shadowBitmap = null;
        public Bitmap textureBitmap = null;

        /**
         * Copies the effect settings by reference, so the colour, stroke, shadow and texture
         * objects are shared with the source layer.
         */
        public RenderLayer(CanvasEffectLayer layer, int order)
        {
            this.dx = layer.dx;
            this.dy = layer.dy;
            this.colour = layer.colour;
            this.stroke = layer.stroke;
            this.shadow = layer.shadow;
            this.texture = layer.texture;

            this.order = order;
        }

        /**
         * 预计算
         */
        public void prepare(Bitmap bitmap, String designDir, final RenderCallback<Void> callback)
        {
            // 颜色
            if(colour != null && colour.isEnable())
            {
                // A solid fill uses only the first colour in the list; any further colours are
                // ignored.
                if(colour.type.equals("solid"))
                {
                    this.colourBitmap = ImageUtil.tintBitmap(bitmap, FormatUtils.toColorInt(colour.colors.get(0)));
                }
                else if(colour.type.equals("gradient"))
                {
                    // 创建渐变着色图
                    int[] colors = new int[colour.colors.size()];
                    for(int i = 0; i < colour.colors.size(); ++i)
                    {
                        // Colours and stop positions are built from two separate lists and passed
                        // to applyGradientMask together.
                        colors[i] = FormatUtils.toColorInt(colour.colors.get(i));
                    }
                    float[] positions = new float[colour.positions.size()];
                    for(int i = 0; i < colour.positions.size(); ++i)
                    {
                        positions[i] = colour.positions.get(i).floatValue();
                    }
                    // The four coordinates computed for the bitmap size and direction are passed
                    // in order as the gradient's start and end arguments.
                    float[] points = CanvasColour.getGradientCoordinates(bitmap.getWidth(), bitmap.getHeight(), colour.direction);
                    this.colourBitmap = ImageUtil.applyGradientMask(bitmap, points[0], points[1], points[2], points[3], colors, positions);
                }
            }

            // 描边
            if(stroke != null && stroke.isEnable())
            {
                // The list is created before contour extraction, so if extraction fails it stays
                // empty and drawLayer draws no stroke for this layer.
                this.strokePaths = new ArrayList<>();
                List<List<int[]>> contours = new ArrayList<>();
                if(NativeImageUtils.getWholeContours(bitmap, contours))
                {
                    for(int i = 0; i < contours.size(); i++)
                    {
                        // A contour with fewer than two points cannot form a line and is skipped.
                        // Each kept contour becomes a closed polygon in the source bitmap's pixel
                        // space.
                        if(contours.get(i).size() > 1) {
                            Path path = new Path();
                            path.moveTo(contours.get(i).get(0)[0], contours.get(i).get(0)[1]);
                            for(int j = 1; j < contours.get(i).size(); j++) {
                                path.lineTo(contours.get(i).get(j)[0], contours.get(i).get(j)[1]);
                            }
                            path.close();
                            strokePaths.add(path);
                        }
                    }
                }
            }

            // 阴影
            if(shadow != null && shadow.isEnable())
            {
                // The blur radius is rounded for the padding, while drawShadow shifts by the
                // unrounded blur; for example, blur 4.6 pads by 5 but shifts by 4.6.
                this.shadowBitmap = ImageUtil.addBlurPadding(bitmap, Math.round(shadow.blur));
            }

            // 纹理
            if(texture != null && texture.isEnable())
            {
                String url = texture.uri;
                // Any uri starting with "http" covers https too and is used as is. A relative uri
                // such as "tex/wood.png" with designDir "/d/" becomes "/d/tex/wood.png".
                if(!url.startsWith("http") && !texture.uri.startsWith("https")) {
                    url = designDir + texture.uri;
                }

                // 加载纹理图
                Glide.with(mContext).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                    {
                        // A mode other than "centerCrop" or "repeat" leaves textureBitmap null, so
                        // drawLayer falls back to the colour or source image.
                        if(texture.mode.equals("centerCrop"))
                        {
                            textureBitmap = ImageUtil.fillCenterCrop(bitmap, resource);
                        }
                        else if(texture.mode.equals("repeat"))
                        {
                            textureBitmap = ImageUtil.applyShaderMask(bitmap, resource);
                        }

                        if(callback != null)
                        {
                            callback.accept(null);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable)
                    {
                        // The callback still fires on failure so onLayerReady reaches its count;
                        // the layer is then drawn without a texture.
                        super.onLoadFailed(errorDrawable);
                        if(callback != null)
                        {
                            callback.accept(null);
                        }
                    }
                });
            }
            else
            {
                if(callback != null)
                {
                    callback.accept(null);
                }
            }
        }
    }

    /**
     * Layers report in completion order, and texture loads can finish in any order, so composition
     * waits until the list reaches count and then restores draw order by sorting on order.
     */
    private void onLayerReady(final List<RenderLayer> colourList, RenderLayer layer, int count, Bitmap bitmap, RenderCallback<Bitmap> callback, Void unused)
    {
        colourList.add(layer);

        if(colourList.size() == count)
        {
            // 排序
            Collections.sort(colourList, new LayerOrderComparator());

            Bitmap resultBitmap = composite(bitmap, colourList);

            if(callback != null)
            {
                callback.accept(resultBitmap);
            }
        }
    }

    /**
     * Draw order within one layer: shadow, then outer stroke beneath the fill, then the fill, then
     * any other stroke type on top of it. Every part is shifted by the layer's dx and dy.
     */
    private void drawLayer(Canvas canvas, Bitmap bitmap, RenderLayer layer, Paint paint)
    {
        Matrix matrix = new Matrix();
        matrix.postTranslate(layer.dx, layer.dy);

        // 阴影
        if(layer.shadow != null && layer.shadow.isEnable() && layer.shadowBitmap != null)
        {
            drawShadow(canvas, layer.shadowBitmap, matrix, layer.shadow.blur, layer.shadow.dx, layer.shadow.dy, FormatUtils.toColorInt(layer.shadow.color), paint);
        }

        // 描边
        if(layer.stroke != null && layer.stroke.isEnable() && layer.strokePaths != null && layer.stroke.type.equals("outer"))
        {
            // The stroke is centred on the contour and the fill drawn next covers its inner half,
            // so doubling the width leaves stroke.width visible outside; width 3 draws a 6 px line
            // with 3 px outside.
            drawStroke(canvas, layer.strokePaths, matrix, layer.stroke.width * 2, FormatUtils.toColorInt(layer.stroke.color), paint);
        }

        // 图片图层
        if(layer.texture != null && layer.texture.isEnable() && layer.textureBitmap != null)
        {
            // When a texture has loaded it takes precedence over an enabled colour.
            canvas.drawBitmap(layer.textureBitmap, matrix, paint);
        }
        else if(layer.colour != null && layer.colour.isEnable())
        {
            if(layer.colourBitmap != null)
            {
                canvas.drawBitmap(layer.colourBitmap, matrix, paint);
            }
            else
            {
                // A colour type other than solid or gradient leaves colourBitmap null, so the
                // plain source bitmap is drawn.
                canvas.drawBitmap(bitmap, matrix, paint);
            }
        }
        else
        {
            canvas.drawBitmap(bitmap, matrix, paint);
        }

        // 描边
        if(layer.stroke != null && layer.stroke.isEnable() && layer.strokePaths != null && !layer.stroke.type.equals("outer"))
        {
            drawStroke(canvas, layer.strokePaths, matrix, layer.stroke.width, FormatUtils.toColorInt(layer.stroke.color), paint);
        }
    }

    /**
     * The SRC_IN colour filter replaces every pixel's colour with the shadow colour while keeping
     * its alpha. The shift by minus blur undoes the padding added in prepare. The filter and
     * colour are reset afterwards because one Paint is shared by all layers.
     */
    private void drawShadow(Canvas canvas, Bitmap bitmap, Matrix matrix, float blur, float dx, float dy, int color, Paint paint)
    {
        int originColor = paint.getColor();
        // 设置颜色蒙版并绘制
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        // Works on a copy so the caller's matrix stays unchanged for the stroke and fill that
        // follow.
        Matrix shadowMatrix = new Matrix(matrix);
        shadowMatrix.postTranslate(dx - blur, dy - blur);
        canvas.drawBitmap(bitmap, shadowMatrix, paint);
        paint.setColorFilter(null);
        paint.setColor(originColor);
    }

    private void drawStroke(Canvas canvas, List<Path> strokePaths, Matrix matrix, float width, int color, Paint paint)
    {
        int originColor = paint.getColor();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        // A 1 dp corner effect rounds the sharp vertices of the pixel-traced contours.
        paint.setPathEffect(new CornerPathEffect(DisplayUtils.dpToPx(1.0f)));

        for(int i = 0; i < strokePaths.size(); i++)
        {
            // Each path is copied before transforming so strokePaths stay in bitmap space.
            Path path = new Path(strokePaths.get(i));
            path.transform(matrix);
            canvas.drawPath(path, paint);
        }

        // Returns the shared paint to its fill state so later drawBitmap calls and other layers
        // are unaffected.
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setColor(originColor);
        paint.setPathEffect(null);
    }

    /**
     * 合成源图像和平面位图, 返回位图
     * @param bitmap 源图
     * @param colourLayers 效果层位图列表
     */
    public Bitmap composite(Bitmap bitmap, List<RenderLayer> colourLayers)
    {
        // Returns null on empty input; onLayerReady would then pass that null to its callback.
        if(bitmap == null || colourLayers == null || colourLayers.isEmpty())
        {
            return null;
        }

        // The output is the same size as the source, so layer offsets, shadows or outer strokes
        // reaching past its edges are clipped.
        Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        // List order is draw order, so earlier layers end up underneath later ones.
        for(RenderLayer layer : colourLayers)
        {
            drawLayer(canvas, bitmap, layer, paint);
        }

        return resultBitmap;
    }


    /**
     * 应用效果层图片至源图里并生成位图
     * @param bitmap 源图
     * @param effectLayers 效果层图列表
     * @param designDir 包含根目录的相对目录
     */
    public void applyEffects(Bitmap bitmap, List<CanvasEffectLayer> effectLayers, String designDir, RenderCallback<Bitmap> callback)
    {
        // On missing or empty input the method returns without ever calling the callback.
        if(bitmap == null || effectLayers == null || effectLayers.isEmpty())
        {
            return;
        }

        int count = effectLayers.size();
        final List<RenderLayer> colourLayers = new ArrayList<>();
        // Orders run from count - 1 down to 0, so the first list entry is drawn last and ends up
        // on top; with three layers they are drawn third, second, first.
        int order = count - 1;
        for(CanvasEffectLayer layer : effectLayers)
        {
            RenderLayer colourLayer = new RenderLayer(layer, order);
            // Every callback shares colourLayers, count and callback, so the last layer to finish,
            // whether synchronous or asynchronous, triggers composition.
            colourLayer.prepare(bitmap, designDir, unused -> onLayerReady(colourLayers, colourLayer, count, bitmap, callback, unused));
            order--;
        }
    }


    /**
     * 克隆指定的模型元素
     * @param uiModel ui元素模型
     * @return 模型元素
     */
    public CanvasContent cloneContent(CanvasContent uiModel)
    {
        // Returns null for a null model or a type outside the five handled ones.
        if(uiModel == null)
        {
            return null;
        }

        CanvasContent resultUIModel = null;
        if(uiModel.type.equals("photo"))
        {
            resultUIModel = ((CanvasPhotoContent)uiModel).clone();
        }
        else if(uiModel.type.equals("text"))
        {
            resultUIModel = ((CanvasTextContent)uiModel).clone();
        }
        else if(uiModel.type.equals("svg"))
        {
            resultUIModel = ((CanvasSvgContent)uiModel).clone();
        }
        else if(uiModel.type.equals("mark"))
        {
            resultUIModel = ((CanvasMarkContent)uiModel).clone();
        }
        else if(uiModel.type.equals("group"))
        {
            resultUIModel = ((CanvasGroupContent)uiModel).clone();
        }

        return resultUIModel;
    }

    /**
     * Each image uri from the model is resolved first as designDir + uri, then as designDir +
     * targetDir + uri; an existing file goes into localImages as a full path, otherwise baseUri +
     * uri goes into remoteImages. designDir must not be empty, since its last character is read.
     */
    public void collectImageUrls(CanvasContent model, String designDir, String targetDir, String baseUri, List<String> localImages, List<String> remoteImages)
    {
        if(model == null)
        {
            return;
        }

        if(designDir.charAt(designDir.length() - 1) != '/' && designDir.charAt(designDir.length() - 1) != '\\')
        {
            designDir += "/";
        }

        // Prefix folders handed to each content type's getImageList.
        String[] dirs = {"images", targetDir};
        List<String> images = null;
        if(model.type.equals("photo"))
        {
            images = ((CanvasPhotoContent) model).getImageList(dirs);
        }
        else if(model.type.equals("text"))
        {
            images = ((CanvasTextContent) model).getImageList(dirs);
        }
        else if(model.type.equals("svg"))
        {
            images = ((CanvasSvgContent) model).getImageList(dirs);
        }
        else if(model.type.equals("mark"))
        {
            images = ((CanvasMarkContent) model).getImageList(dirs);
        }
        else if(model.type.equals("group"))
        {
            images = ((CanvasGroupContent) model).getImageList(dirs);
        }

        if(images != null && !images.isEmpty())
        {
            for(String uri : images)
            {
                String imgPath = designDir + uri;
                if(!FileUtils.fileExists(imgPath))
                {
                    imgPath = designDir + targetDir + uri;
                }
                if(FileUtils.fileExists(imgPath))
                {
                    localImages.add(imgPath);
                }
                else
                {
                    remoteImages.add(baseUri + uri);
                }
            }
        }

    }

    /**
     * 导出元素素材到指定目录
     * @param model ui模型
     * @param targetDir 根目录相对目录
     * @param callback 回调模型
     */
    public void exportContent(CanvasContent model, String designDir, String targetDir, String baseUri, String outputDir, final RenderCallback<CanvasContent> callback)
    {
        // On failure, copy or download, the output images folder is deleted and the callback gets
        // null. On success it gets a clone whose image uris point into "images/".
        if(model == null)
        {
            return;
        }

        if(designDir.charAt(designDir.length() - 1) != '/' && designDir.charAt(designDir.length() - 1) != '\\')
        {
            designDir += "/";
        }

        if(outputDir.charAt(outputDir.length() - 1) != '/' && outputDir.charAt(outputDir.length() - 1) != '\\')
        {
            outputDir += "/";
        }

        // From here outputDir includes the "images/" folder, so the deletion on copy failure
        // removes only that folder.
        outputDir += "images" + File.separator;
        File file = new File(outputDir);
        if(!file.exists())
        {
            file.mkdirs();
        }

        List<String> localImages = new ArrayList<>();
        List<String> remoteImages = new ArrayList<>();
        collectImageUrls(model, designDir, targetDir, baseUri, localImages, remoteImages);
        // Final copy of the reassigned outputDir so the download listener can capture it.
        final String imagesOutputDir = outputDir;
        // The clone is rewritten so the caller's model keeps its original image uris.
        final CanvasContent outputModel = cloneContent(model);
        replaceImagePrefix(outputModel, targetDir);

        // 拷贝本地素材
        if(!localImages.isEmpty())
        {
            for(String src : localImages)
            {
                String fileName = StringUtils.getFileName(src);
                String imgPath = outputDir + fileName;
                // A missing source file counts as a failure here, unlike exportModelImages.
                if(!FileUtils.fileExists(src) || !FileUtils.copyFile(src, imgPath))
                {
                    // 拷贝失败
                    FileUtils.deleteFile(outputDir);
                    if(callback != null)
                    {
                        callback.accept(null);
                    }
                    return;
                }
            }
        }

        if(!remoteImages.isEmpty())
        {
            List<String> destPaths = new ArrayList<>();
            for(int i = 0; i < remoteImages.size(); i++)
            {
                String fileName = StringUtils.getFileName(remoteImages.get(i));
                String imgPath = outputDir + fileName;
                destPaths.add(imgPath);
            }
            // 下载远程文件
            FileDownloader.downloadFiles(remoteImages, destPaths, new FileDownloader.ProgressCallback()
            {
                @Override
                public void onProgress(float progress)
                {

                }

                @Override
                public void onFinished(boolean result)
                {
                    // The folder is removed, including any local copies made above, before null is
                    // reported.
                    if(!result)
                    {
                        FileUtils.deleteFile(imagesOutputDir);
                    }

                    if(callback != null)
                    {
                        callback.accept(result ? outputModel : null);
                    }
                }
            });
        }
        else
        {
            if(callback != null)
            {
                callback.accept(outputModel);
            }
        }
    }

    /**
     * 导出模型素材到指定目录
     * @param model ui模型
     * @param userId 用户id
     * @param teamId 团队id
     * @param designId 作品id
     * @param versionId 版本id
     * @param designDir 根目录
     * @param callback 回调模型
     */
    public void exportModel(CanvasModel model, String designDir, long userId, long teamId, long designId, long versionId, String baseUri, String outputDir, long targetUserId, long targetDesignId,  long targetVersionId, final RenderCallback<CanvasModel> callback)
    {
        // Images are looked up under designDir, then under the source design folder, then fetched
        // from baseUri, and copied into the target design folder's "images". The model passed back
        // is a clone whose image uris are not rewritten here.
        if(model == null)
        {
            return;
        }

        if(designDir.charAt(designDir.length() - 1) != '/' && designDir.charAt(designDir.length() - 1) != '\\')
        {
            designDir += "/";
        }

        if(outputDir.charAt(outputDir.length() - 1) != '/' && outputDir.charAt(outputDir.length() - 1) != '\\')
        {
            outputDir += "/";
        }

        // 构造作品地址
        String userDir = String.format("user/%s/design_new/%s/%s/", userId, designId, versionId);
        if(teamId != 0)
        {
            userDir = String.format("team/%s/works/%s/%s/", teamId, designId, versionId);
        }

        String userDesignDir = designDir + userDir;
        String[] paths = {"images", userDir};
        List<String> images = model.getImageList(paths);

        // The target folder always follows the user layout, built from the target ids.
        String targetDir = outputDir + String.format("user/%s/design_new/%s/%s/", targetUserId, targetDesignId, targetVersionId);
        File file = new File(targetDir);
        if(!file.exists())
        {
            file.mkdirs();
        }

        if(images != null && !images.isEmpty())
        {
            List<String> localImages = new ArrayList<>();
            List<String> remoteImages = new ArrayList<>();
            for(int i = 0; i < images.size(); i++)
            {
                String imgPath = designDir + images.get(i);
                if(!FileUtils.fileExists(imgPath))
                {
                    imgPath = userDesignDir + images.get(i);
                }
                if(FileUtils.fileExists(imgPath))
                {
                    localImages.add(imgPath);
                }
                else
                {
                    remoteImages.add(baseUri + images.get(i));
                }
            }
            exportModelImages(model, localImages, remoteImages, targetDir, callback);
        }
        else
        {
            if(callback != null)
            {
                callback.accept(model.clone());
            }
        }
    }

    /**
     * outputDir must end with a separator, because "images" is appended directly; exportModel
     * supplies one.
     */
    public void exportModelImages(CanvasModel model, List<String> localImages, List<String> remoteImages, String outputDir, final RenderCallback<CanvasModel> callback)
    {
        if(model == null)
        {
            return;
        }
        // 创建文件夹
        String targetDir = outputDir + "images";
        File file = new File(targetDir);
        if(!file.exists())
        {
            file.mkdirs();
        }

        // 拷贝本地素材
        if(localImages != null && !localImages.isEmpty())
        {
            for(int i = 0; i < localImages.size(); i++)
            {
                String src = localImages.get(i);
                String filename = StringUtils.getFileName(src);
                String dest = targetDir + "/" + filename;
                // A source file that no longer exists is skipped without failing; only a failed
                // copy of an existing file stops the export.
                if(FileUtils.fileExists(src) && !FileUtils.copyFile(src, dest))
                {
                    // 拷贝失败
                    if(callback != null)
                    {
                        callback.accept(null);
                    }
                    return;
                }
            }
        }

        if(remoteImages != null && !remoteImages.isEmpty())
        {
            List<String> destPaths = new ArrayList<>();
            for(int i = 0; i < remoteImages.size(); i++)
            {
                String filename = StringUtils.getFileName(remoteImages.get(i));
                String dest = targetDir + "/" + filename;
                destPaths.add(dest);
            }
            // 下载远程文件
            FileDownloader.downloadFiles(remoteImages, destPaths, new FileDownloader.ProgressCallback()
            {
                @Override
                public void onProgress(float progress)
                {

                }

                @Override
                public void onFinished(boolean result)
                {
                    if(!result)
                    {
                        FileUtils.deleteFile(targetDir);
                    }
                    if(callback != null)
                    {
                        callback.accept(result ? model.clone() : null);
                    }
                }
            });
        }
        else
        {
            if(callback != null)
            {
                callback.accept(model.clone());
            }
        }
    }

    /**
     * Returns null if initFontDir has not run, the model or its data is missing, or the canvas
     * width or height is zero. Non-empty directories get a trailing separator; null or empty ones
     * are passed on unchanged.
     */
    public CanvasEditController createTask(CanvasModel model, long userId, long teamId, long designId, String rootDir, String designDir, CanvasEditLayout canvasLayout, EditElementListener elementListener)
    {
        if(mContext == null || model == null || model.data == null || canvasLayout == null || model.data.width == 0 || model.data.height == 0)
        {
            return null;
        }

        // 模型根目录
        if(!TextUtils.isEmpty(rootDir))
        {
            String lastCharacter = rootDir.substring(rootDir.length() - 1);
            if(!lastCharacter.equals("/") && !lastCharacter.equals("\\"))
            {
                rootDir = rootDir + "/";
            }
        }

        // 设计根目录
        if(!TextUtils.isEmpty(designDir))
        {
            String lastCharacter = designDir.substring(designDir.length() - 1);
            if(!lastCharacter.equals("/") && !lastCharacter.equals("\\"))
            {
                designDir = designDir + "/";
            }
        }

        return new CanvasEditController(mContext, model, userId, teamId, designId, rootDir, designDir, canvasLayout, elementListener);
    }

    public CanvasEditController createTaskFromFile(String jsonFilePath, long userId, long teamId, long designId, String rootDir, String designDir, CanvasEditLayout canvasLayout, EditElementListener elementListener)
    {
        if(TextUtils.isEmpty(jsonFilePath))
        {
            return null;
        }

        // If parsing yields null, createTask returns null as well.
        return createTask(CanvasModel.parseFromJsonFile(jsonFilePath), userId, teamId, designId, rootDir, designDir, canvasLayout, elementListener);
    }

    /**
     * Must be called before rendering or creating tasks; it stores the context and creates a
     * "fonts" folder inside the app's private files folder.
     */
    public boolean initFontDir(Context context)
    {
        if(context == null)
        {
            return false;
        }

        mContext = context;

        mFontDir = context.getFilesDir().getAbsolutePath();
        mFontDir = mFontDir + "/fonts/";

        File file = new File(mFontDir);
        if(!file.exists())
        {
            file.mkdirs();
        }

        return true;
    }

    /**
     * 将图片地址的指定前缀替换为 images 目录
     */
    public void replaceImagePrefix(CanvasContent designModule, String newPrefixUri)
    {
        // The argument is used as the prefix to be replaced, and it is swapped for "images/";
        // types outside the five handled ones are left unchanged.
        if(designModule == null)
        {
            return;
        }

        String[] oldPrefixs = new String[1];
        oldPrefixs[0] = newPrefixUri;
        String imagesDir = "images" + File.separator;
        if(designModule.type.equals("photo"))
        {
            ((CanvasPhotoContent) designModule).replaceImagePrefix(oldPrefixs, imagesDir);
        }
        else if(designModule.type.equals("text"))
        {
            ((CanvasTextContent) designModule).replaceImagePrefix(oldPrefixs, imagesDir);
        }
        else if(designModule.type.equals("svg"))
        {
            ((CanvasSvgContent) designModule).replaceImagePrefix(oldPrefixs, imagesDir);
        }
        else if(designModule.type.equals("mark"))
        {
            ((CanvasMarkContent) designModule).replaceImagePrefix(oldPrefixs, imagesDir);
        }
        else if(designModule.type.equals("group"))
        {
            ((CanvasGroupContent) designModule).replaceImagePrefix(oldPrefixs, imagesDir);
        }
    }

    /**
     * Same behaviour as createTask, with identical arguments.
     */
    public CanvasEditController createController(CanvasModel model, long userId, long teamId, long designId, String rootDir, String designDir, CanvasEditLayout canvasLayout, EditElementListener elementListener) { return createTask(model, userId, teamId, designId, rootDir, designDir, canvasLayout, elementListener); }
}
