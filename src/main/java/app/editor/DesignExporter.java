/*
 * Exports designs: checks and downloads the font files that a canvas's text elements use, saves
 * design images or videos to the device gallery, and keeps a singleton holding the last, editing
 * and saved designs plus a modification time. The static helpers finish through FileDownloader or
 * Glide callbacks, so results arrive after they return, by ExportCallback, toasts and the loading
 * dialog. The font helpers all hinge on isFontMissing, which is true for an empty name or when the
 * mapped font file exists. saveDesignToAlbum stores the design as the editing design before asking
 * for permission, so it is still reachable after the permission result.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.BaseApplication;

import com.elrebex.base.R;
import com.elrebex.base.edit.CanvasEditController;
import com.elrebex.base.edit.CanvasEditElementGroup;
import com.elrebex.base.edit.CanvasRenderer;
import com.elrebex.base.edit.CanvasTextElement;
import com.elrebex.base.edit.EditElement;
import com.elrebex.base.edit.model.CanvasContent;
import com.elrebex.base.edit.model.CanvasGroupContent;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.edit.model.CanvasTextContent;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignContentItem;
import com.elrebex.base.util.FileDownloader;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.StringUtils;
import com.elrebex.base.util.CacheKeyUtil;
import com.elrebex.base.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DesignExporter
{
    private static DesignExporter instance;

    /**
     * These design holders and the time are plain state shared through the singleton; in this
     * class only saveDesignToAlbum writes one of them, editingDesign.
     */
    private DesignContent savedDesign = null;
    private DesignContent lastDesign = null;
    private DesignContent editingDesign = null;
    /**
     * Stays -1 until setLastModifiedTime is called.
     */
    private long lastModifiedTime = -1;

    /**
     * Returns true when the element is a text whose isFontMissing check is false, or a group with
     * at least one such text member; null element, null content or any other type gives false.
     * Example: a text whose font file exists makes isFontMissing true, so this returns false.
     */
    public static boolean hasMissingFont(EditElement element)
    {
        if(element == null)
        {
            return false;
        }

        CanvasContent canvasContent = element.getContentData();
        if(canvasContent == null)
        {
            return false;
        }

        if(TextUtils.equals("text", canvasContent.type))
        {
            // The type string decides the cast, so content tagged "text" must be a
            // CanvasTextContent.
            CanvasTextContent textContent = (CanvasTextContent)canvasContent;
            return !isFontMissing(textContent.textTypeface);
        }
        else if(TextUtils.equals("group", canvasContent.type))
        {
            CanvasGroupContent canvasGroupContent = (CanvasGroupContent)element.getContentData();
            // Returns on the first qualifying member; only direct members are checked, and
            // non-text members, including nested groups, are passed over.
            for(CanvasContent child : canvasGroupContent.members)
            {
                if(TextUtils.equals("text", child.type))
                {
                    CanvasTextContent textContent = (CanvasTextContent)child;
                    if(!isFontMissing(textContent.textTypeface))
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * A null or empty name gives true without a lookup; otherwise the result is whether a file
     * exists at the path CanvasRenderer maps the name to.
     */
    public static boolean isFontMissing(String fontName)
    {
        if(TextUtils.isEmpty(fontName))
        {
            return true;
        }

        String fontUrl = CanvasRenderer.getInstance().getFontPath(fontName);
        return FileUtils.isFileExists(fontUrl);
    }

    /**
     * 下载字体文件并且返回设计的json
     */
    public static void downloadFonts(CanvasModel canvasModel, final String fontDirectory, final ExportCallback callback)
    {
        // A null model reports failure with an empty string. Otherwise the JSON is built before
        // any download, so every later callback gets the model as it was at this call.
        if(canvasModel == null)
        {
            callback.onFinish(false, "");
            return;
        }

        // canvasModel.data must be non-null; a null contents list counts as nothing to download
        // and succeeds at once.
        final List<CanvasContent> children = canvasModel.data.contents;
        final String json = new Gson().toJson(canvasModel);
        if(children == null)
        {
            callback.onFinish(true, json);
            return;
        }

        // 遍历子元素
        List<String> targetFontPathList = new ArrayList<>();
        List<String> downloadUrlList = new ArrayList<>();
        List<CanvasTextContent> canvasTextContentList = new ArrayList<>();
        // Collects text contents from the top level and from the direct members of each group
        // only.
        for(CanvasContent canvasContent : children)
        {
            if("text".equals(canvasContent.type))
            {
                canvasTextContentList.add((CanvasTextContent)canvasContent);
            }
            else if("group".equals(canvasContent.type))
            {
                CanvasGroupContent groupContent = (CanvasGroupContent)canvasContent;
                for(CanvasContent child : groupContent.members)
                {
                    if("text".equals(child.type))
                    {
                        canvasTextContentList.add((CanvasTextContent)child);
                    }
                }
            }
        }

        // 下载字体
        for(CanvasTextContent textContent : canvasTextContentList)
        {
            // Skips empty typefaces and those whose file already exists, so only non-empty names
            // without a local file are queued.
            boolean isFontMissing = isFontMissing(textContent.textTypeface);
            if(isFontMissing)
            {
                continue;
            }

            // 添加下载路径
            String fontFileName = textContent.textTypeface;
            // The target name always ends in .ttf and is joined to fontDirectory without a
            // separator: typeface "Foo" becomes fontDirectory + "Foo.ttf", while "Foo.ttf" is kept
            // as is.
            if(!fontFileName.endsWith(".ttf"))
            {
                fontFileName += ".ttf";
            }
            String targetFontFilePath = fontDirectory + fontFileName;
            // The download source is the same renderer path that the existence check looked at.
            String downloadFontUrl = CanvasRenderer.getInstance().getFontPath(textContent.textTypeface);
            // Deduplicates by target path and appends to both lists together, keeping them
            // index-aligned so each path pairs with its URL; two texts with the same font cause
            // one download.
            if(!targetFontPathList.contains(targetFontFilePath))
            {
                targetFontPathList.add(targetFontFilePath);
                downloadUrlList.add(downloadFontUrl);
            }
        }

        // Nothing left to fetch counts as success.
        if(targetFontPathList.isEmpty())
        {
            callback.onFinish(true, json);
            return;
        }

        // The success flag from FileDownloader is passed through unchanged, together with the
        // precomputed JSON.
        FileDownloader.downloadFiles(targetFontPathList, downloadUrlList, new FileDownloader.ProgressCallback()
        {
            @Override
            public void onProgress(float progress)
            {
                callback.onProgress(progress);
            }

            @Override
            public void onFinished(boolean success)
            {
                callback.onFinish(success, json);
            }
        });
    }

    /**
     * Double-checked lazy creation; unlike AppConfigManager this lock is taken only while the
     * instance is still null.
     */
    public static DesignExporter getInstance()
    {
        if(instance == null)
        {
            synchronized(DesignExporter.class)
            {
                if(instance == null)
                {
                    instance = new DesignExporter();
                }
            }
        }
        return instance;
    }

    /**
     * 保存设计作品到相册
     */
    public static void saveDesignToAlbum(final FragmentActivity activity, final DesignContent designContent, final boolean showLoading)
    {
        if(activity == null || designContent == null)
        {
            return;
        }

        // When permission is still needed, the design is parked as the editing design and the save
        // stops here; this method does not resume it.
        if(PermissionUtil.isPermissionNeeded())
        {
            DesignExporter.getInstance().setEditingDesign(designContent);
            PermissionUtil.requestPermission(activity, 10171);
            return;
        }

        // Type 1 saves every item's image and type 2 saves the first item's video; any other type
        // does nothing.
        int designType = designContent.getDesignType();
        if(1 == designType)
        {
            if(designContent.getItemList() == null || designContent.getItemList().isEmpty())
            {
                return;
            }

            if(showLoading)
            {
                LoadingDialogUtils.showLoading(activity, activity.getString(R.string.saving), 0);
            }

            // 用于计算下载完成时判断全部下载完了
            final int[] downloadFinishCount = {0};
            for(final DesignContentItem contentItem : designContent.getItemList())
            {
                // Whether the image is PNG is judged from the URL's extension and passed to the
                // gallery save along with quality 100.
                String extension = StringUtils.getFileExtension(contentItem.getImageURL());
                final boolean isPngExtension = TextUtils.equals(extension, "png");
                // Each image is fetched fresh, bypassing Glide's memory and disk caches.
                Glide.with(activity)
                        .asBitmap()
                        .load(contentItem.getImageURL())
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new CustomTarget<Bitmap>()
                        {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                            {
                                downloadFinishCount[0] = downloadFinishCount[0] + 1;

                                // The watermark mode is derived from the design's vip and bought
                                // flags.
                                ImageUtil.WatermarkMode watermarkMode = ImageUtil.getWatermarkMode(designContent.isVip(), designContent.isBuy());
                                ImageUtil.saveWatermarkedToGallery(activity, resource, isPngExtension, 100, watermarkMode);
                                if(downloadFinishCount[0] >= designContent.getItemList().size())
                                {
                                    if(showLoading)
                                    {
                                        LoadingDialogUtils.dismiss();
                                    }
                                    ToastUtils.showToastById(R.string.image_save_album_succeed);
                                }
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable)
                            {
                                downloadFinishCount[0] = downloadFinishCount[0] + 1;
                                if(downloadFinishCount[0] >= designContent.getItemList().size())
                                {
                                    if(showLoading)
                                    {
                                        LoadingDialogUtils.dismiss();
                                    }
                                    ToastUtils.showToastById(R.string.save_failed);
                                }
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder)
                            {
                            }
                        });
            }
        }
        else if(2 == designType)
        {
            if(designContent.getItemList() == null || designContent.getItemList().isEmpty())
            {
                return;
            }

            // Only the first item is used; a null item or an empty video URL stops without any
            // feedback.
            DesignContentItem contentItem = designContent.getItemList().get(0);
            if(contentItem == null || TextUtils.isEmpty(contentItem.getVideoURL()))
            {
                return;
            }

            // Always saves as a video with the loading dialog shown, regardless of showLoading.
            saveUrlToAlbum(activity, contentItem.getVideoURL(), true, true);
        }
    }

    /**
     * 下载图片或者视频到相册
     */
    public static void saveImagesToAlbum(final FragmentActivity activity, final List<String> imageUrls, final boolean isVideo, final boolean isShowLoading)
    {
        if(activity == null || imageUrls == null || imageUrls.isEmpty())
        {
            return;
        }

        if(PermissionUtil.isPermissionNeeded())
        {
            PermissionUtil.requestPermission(activity, 10100);
            return;
        }

        // Images go to the pictures directory and videos to the movies directory, each under a
        // fresh random UUID file name.
        final String savedDir = CacheKeyUtil.getPicturesDirectory() + File.separator;
        final String ext = "png";
        final String targetDir;
        if(isVideo)
        {
            targetDir = CacheKeyUtil.getMoviesDirectory() + File.separator;
        }
        else
        {
            targetDir = savedDir;
        }

        List<String> savedPath = new ArrayList<>();
        for(int i = 0; i < imageUrls.size(); i++)
        {
            String extension = StringUtils.getFileExtension(imageUrls.get(i));
            // An extension longer than three characters is replaced: "jpeg" from a URL becomes
            // "png" for images or "mp4" for videos, while "jpg" is kept.
            if(TextUtils.isEmpty(extension) || extension.length() > 3)
            {
                if(isVideo)
                {
                    extension = "mp4";
                }
                else
                {
                    extension = ext;
                }
            }
            // savedPath stays index-aligned with imageUrls, one destination per URL.
            savedPath.add(targetDir + UUID.randomUUID().toString() + "." + extension);
        }

        if(isShowLoading)
        {
            LoadingDialogUtils.showLoading(activity, activity.getString(R.string.saving), 0);
        }

        // Progress is ignored; onFinished shows one toast for the whole batch and then closes the
        // loading dialog.
        FileDownloader.downloadFiles(imageUrls, savedPath, new FileDownloader.ProgressCallback()
        {
            @Override
            public void onProgress(float progress)
            {
            }

            @Override
            public void onFinished(boolean success)
            {
                if(success)
                {
                    // Scans the individual saved files so they appear in the gallery.
                    MediaScannerConnection.scanFile(BaseApplication.getInstance(), savedPath.toArray(new String[0]), null, null);
                    // 保存成功
                    ToastUtils.showToastById(R.string.save_succeed);
                }
                else
                {
                    ToastUtils.showToastById(R.string.save_failed);
                }

                if(isShowLoading)
                {
                    LoadingDialogUtils.dismiss();
                }
            }
        });
    }

    /**
     * Single-URL counterpart of saveImagesToAlbum, with the same permission request code and the
     * same extension rule.
     */
    public static void saveUrlToAlbum(FragmentActivity activity, String url, boolean isVideo, boolean isShowLoading)
    {
        if(activity == null || TextUtils.isEmpty(url))
        {
            return;
        }

        if(PermissionUtil.isPermissionNeeded())
        {
            PermissionUtil.requestPermission(activity, 10100);
            return;
        }

        String ext = "png";
        String extension = StringUtils.getFileExtension(url);
        if(TextUtils.isEmpty(extension) || extension.length() > 3)
        {
            if(isVideo)
            {
                extension = "mp4";
            }
            else
            {
                extension = ext;
            }
        }
        final String picturePath = CacheKeyUtil.getPicturesDirectory() + File.separator + UUID.randomUUID().toString() + "." + extension;
        final String savedPath;
        // The video destination gets its own random UUID name in the movies directory.
        if(isVideo)
        {
            savedPath = CacheKeyUtil.getMoviesDirectory() + File.separator + UUID.randomUUID().toString() + "." + extension;
        }
        else
        {
            savedPath = picturePath;
        }

        if(isShowLoading)
        {
            LoadingDialogUtils.showLoading(activity, activity.getString(R.string.saving), 0);
        }

        String previewPath = savedPath;
        FileDownloader.downloadFile(url, savedPath, new FileDownloader.ProgressCallback()
        {
            @Override
            public void onProgress(float progress)
            {
            }

            @Override
            public void onFinished(boolean success)
            {
                if(success)
                {
                    // Only the path written by the download is scanned, so it can appear in the
                    // gallery.
                    MediaScannerConnection.scanFile(BaseApplication.getInstance(), new String[]{previewPath}, null, null);
                    // 保存成功
                    ToastUtils.showToastById(R.string.save_succeed);
                }
                else
                {
                    ToastUtils.showToastById(R.string.save_failed);
                }

                if(isShowLoading)
                {
                    LoadingDialogUtils.dismiss();
                }
            }
        });
    }

    /**
     * 替换缺失的字体
     */
    public static void replaceMissingFonts(CanvasEditController canvasEditController)
    {
        // For top-level text elements, and text members directly inside groups, whose
        // isFontMissing is true, calls setTextTypeface with the content's own typeface and font
        // name so the font is applied again.
        List<EditElement> editElements = canvasEditController.getElements();
        for(EditElement editElement : editElements)
        {
            if(editElement instanceof CanvasTextElement)
            {
                CanvasTextElement textElement = (CanvasTextElement)editElement;
                CanvasTextContent textContent = (CanvasTextContent)textElement.getContentData();
                if(isFontMissing(textContent.textTypeface))
                {
                    textElement.setTextTypeface(textContent.textTypeface, textContent.textFontName, true, false);
                    // continue skips the group check for this element once its font has been
                    // applied.
                    continue;
                }
            }

            if(editElement instanceof CanvasEditElementGroup)
            {
                CanvasEditElementGroup groupElement = (CanvasEditElementGroup)editElement;
                List<CanvasEditElementGroup.GroupMember> groupMembers = groupElement.getGroupMemberList();
                for(CanvasEditElementGroup.GroupMember groupMember : groupMembers)
                {
                    if(groupMember.element instanceof CanvasTextElement)
                    {
                        CanvasTextElement textElement = (CanvasTextElement)groupMember.element;
                        CanvasTextContent textContent = (CanvasTextContent)textElement.getContentData();
                        if(isFontMissing(textContent.textTypeface))
                        {
                            textElement.setTextTypeface(textContent.textTypeface, textContent.textFontName, true, false);
                        }
                    }
                }
            }
        }
    }

    public DesignContent getLastDesign()
    {
        return lastDesign;
    }

    public DesignContent getEditingDesign()
    {
        return editingDesign;
    }

    public DesignContent getSavedDesign()
    {
        return savedDesign;
    }

    public long getLastModifiedTime()
    {
        return lastModifiedTime;
    }

    public void setLastDesign(DesignContent design)
    {
        this.lastDesign = design;
    }

    public void setEditingDesign(DesignContent design)
    {
        this.editingDesign = design;
    }

    public void setSavedDesign(DesignContent design)
    {
        this.savedDesign = design;
    }

    public void setLastModifiedTime(long lastModifiedTime)
    {
        this.lastModifiedTime = lastModifiedTime;
    }

    /**
     * onFinish receives the model JSON on every path with a non-null model, whether or not the
     * downloads succeeded; onProgress is only called while FileDownloader runs.
     */
    public interface ExportCallback
    {
        void onProgress(float progress);

        void onFinish(boolean success, String json);
    }

    public static boolean isFontInstalled(String fontName) { return isFontMissing(fontName); } // despite its name, isFontMissing is true when the font file is there
}
