/*
 * Manages designs stored on the device: it creates them, opens them in the editor, packages them
 * for upload, moves them between folders and deletes them. Each design is a LitePal EditContent
 * row plus a folder per design holding data.json, detect.json, splice.json, thumbnails and an
 * images folder. It also fills template placeholders from the user's business info or from chosen
 * photos. File and database work runs on Schedulers.io(), results come back on the Android main
 * thread through the callback types, and ids come from ApiManager. Shared state (current content,
 * editor mode flags, detect items, canvas controller, one reusable preview dialog) is written by
 * openEditContent, setEditor and the detect updaters, and read by openEditor, the element
 * export/import pair and the editor screens.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.elrebex.base.R;
import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.activity.H5EditActivity;
import com.elrebex.base.edit.CanvasEditElementGroup;
import com.elrebex.base.edit.CanvasRenderer;
import com.elrebex.base.edit.CanvasTextElement;
import com.elrebex.base.edit.EditElement;
import com.elrebex.base.edit.PhotoEditElement;
import com.elrebex.base.edit.model.CanvasColour;
import com.elrebex.base.edit.model.CanvasContent;
import com.elrebex.base.edit.model.CanvasGroupContent;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.edit.model.CanvasPhotoContent;
import com.elrebex.base.edit.model.CanvasTextContent;
import com.elrebex.base.edit.model.CanvasTexture;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.model.DesignCollectContent;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignDetectItem;
import com.elrebex.base.model.DesignIDDetail;
import com.elrebex.base.model.DesignSaveResult;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignTemplateDetectInfo;
import com.elrebex.base.model.DesignUploadDetail;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.model.DesignWorksItem;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.model.EditContentItem;
import com.elrebex.base.model.H5DesignUrl;
import com.elrebex.base.model.TypefaceUrlInfo;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.UserBusinessInfo;
import com.elrebex.base.ui.dialog.DesignContentPreviewDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DateUtils;
import com.elrebex.base.util.FileDownloader;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.FormatUtils;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.CacheKeyUtil;
import com.elrebex.base.util.StringUtils;
import com.elrebex.base.util.WatermarkUtils;
import com.elrebex.base.util.ZipUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.litepal.LitePal;

import app.BaseApplication;
import app.BiCallback;
import app.CompleteCallback;
import app.PathConfig;
import app.QuadCallback;
import app.ResultCallback;
import app.TriCallback;
import rx.functions.Func1;
import rx.functions.Action1;
import app.network.ApiManager;
import app.network.ResponseSubscriber;
import rx.Observable;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class DesignEditManager {
    /**
     * The one shared instance, created on first use by getInstance.
     */
    private static DesignEditManager sInstance = null;
    /**
     * Controller of the canvas that is open now. setEditor sets it and releaseEditor clears it.
     * While it is null, exportElementsJson returns early and loadElementsFromJson returns false.
     */
    private com.elrebex.base.edit.CanvasEditController canvasEditor;
    /**
     * Content most recently passed to openEditContent. openEditor reopens it only while its state
     * is 1. removeMissingWorks never prunes its works. syncUserContents replaces it with the
     * migrated row that has the same worksId.
     */
    private EditContent currentContent;
    /**
     * The sizeType given to openEditContent, reused by openEditor when it starts EditActivity
     * again.
     */
    private int editMode;
    /**
     * Stored by openEditContent and passed back to EditActivity by openEditor.
     */
    private boolean openInEditMode;
    /**
     * Stored by openEditContent and read only through isFromTemplate.
     */
    private boolean fromTemplate;
    /**
     * Package-visible placeholder list. setDetectValue fills in values, updateEditContentDetect
     * replaces the list after applying it, and clearDetectItems drops it.
     */
    List<DesignDetectItem> detectItems;
    /**
     * A single dialog instance reused by every showDesignPreview call and closed by
     * dismissPreview.
     */
    private DesignContentPreviewDialog previewDialog;

    public static DesignEditManager getInstance() {
        // Fast check without the lock. The second null check inside the class lock stops two
        // threads that arrive together on the first call from both building an instance.
        if (sInstance == null) {
            synchronized (DesignEditManager.class) {
                if (sInstance == null) {
                    sInstance = new DesignEditManager();
                }
            }
        }

        // Every caller gets the same object, so the shared fields below are global to the process.
        return sInstance;
    }

    public EditContent getCurrentContent() {
        return currentContent;
    }

    public void setEditor(com.elrebex.base.edit.CanvasEditController canvasEditor) {
        this.canvasEditor = canvasEditor;
    }

    public com.elrebex.base.edit.CanvasEditController getEditor() {
        return this.canvasEditor;
    }

    public int calcThumbScale(int width, int height) {
        // The longer side picks the value: 300x200 gives 300, 800x600 gives 150, and 1200x800
        // falls through to the default 72.
        int maxSize = Math.max(width, height);
        int thumbDPI = 72;
        if (maxSize < 400) {
            thumbDPI = 300;
        } else if (maxSize >= 400 && maxSize < 1000) {
            thumbDPI = 150;
        }

        return thumbDPI;
    }

    /**
     * 计算略缩图最大尺寸
     *
     * @param width
     * @param height
     * @return
     */
    public int[] computeThumbSize(int width, int height) {
        // Each side goes through pxToMmInt with 300 as the second argument. createDesignFromBitmap
        // uses the pair as the design's mmWidth and mmHeight.
        int thumbWidth = FormatUtils.pxToMmInt(width, 300);
        int thumbHeight = FormatUtils.pxToMmInt(height, 300);
        return new int[]{thumbWidth, thumbHeight};
    }

    public void openEditor(FragmentActivity activity) {
        // A null activity is ignored so the call is safe to make after the screen has gone.
        if (null == activity) {
            return;
        }

        // Only content whose state is 1 can be reopened; openEditContent sets that state. Null
        // content or any other state is ignored without notice.
        if (null != currentContent && 1 == currentContent.state) {
            // Reuses the mode and edit-mode flags saved by the last openEditContent, so this
            // restarts the editor for that same content, for example after a permission request.
            EditActivity.start(activity, editMode, PathConfig.editDir, openInEditMode);
        }
    }

    public List<DesignDetectItem> getDetectItems() {
        return detectItems;
    }

    public boolean isFromTemplate() {
        return fromTemplate;
    }

    public void setDetectValue(String name, String value) {
        // An empty name or value is ignored; it never clears an item's value.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
            return;
        }

        // A value is stored only if it starts with "http" or names a file that exists locally.
        // Anything else leaves every item as it was, and so does a null or empty list.
        if (null != detectItems && !detectItems.isEmpty()) {
            // 找到对应的检测项，并设置值
            if (value.startsWith("http") || value.startsWith("https") || FileUtils.exists(value)) {
                // 如果是网络图片或者本地图片才设置
                for (DesignDetectItem detectItem : detectItems) {
                    // Names are matched exactly, and only the first item with that name is
                    // changed.
                    if (TextUtils.equals(detectItem.name, name)) {
                        detectItem.value = value;
                        break;
                    }
                }
            }
        }
    }

    /**
     * A null content or callback returns at once and leaves the state unchanged.
     */
    public void uploadEditContent(EditContent editContent, TriCallback<Integer, String, DesignSaveResult> callback) {
        if (editContent == null || callback == null) {
            return;
        }

        // State 3 is written before packaging starts. The error handler below writes state 2, and
        // ZipGenerateListener handles what follows a produced path.
        editContent.updateState(3, true);

        // Nothing runs until subscribe, which starts the io work that builds the zip.
        Observable<String> observable = exportEditContentZip(editContent);
        // On the main thread, ZipGenerateListener receives the zip path together with this
        // manager, the content and the caller's callback.
        observable.subscribe(new ZipGenerateListener(DesignEditManager.this, editContent, callback), new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                editContent.updateState(2, true);
                // Any error while building the zip reaches the caller as code -200 with no result.
                callback.onResult(-200, "other throwable.", null);
            }
        });
    }



    /**
     * 将编辑内容打包成zip文件，方便上传到服务器上
     *
     * @param editContent
     * @return
     */
    private Observable<String> exportEditContentZip(EditContent editContent) {
        // The copying and zipping run on an io thread, and the path is delivered on the main
        // thread.
        return Observable.just(editContent)
                .subscribeOn(Schedulers.io())
                .map(new Func1<EditContent, String>() {
                    @Override
                    public String call(EditContent content) {
                        // One fresh UUID names both the temporary copy folder and the zip file, so
                        // two exports running at once never share files.
                        String random = UUID.randomUUID().toString();

                        // 拷贝数据到这个目录
                        String copyRootPath = CacheKeyUtil.getTempCopyDirectory(random);
                        // zip路径
                        String zipPath = PathConfig.zipDir + random + ".zip";

                        // Becomes false when an images folder or data.json copy fails, or when the
                        // manifest write fails. After that, the manifest and zip steps are
                        // skipped, but the path is still returned.
                        boolean success = true;
                        DesignUploadDetail uploadDetail = new DesignUploadDetail();
                        uploadDetail.version = "1.0.0";
                        uploadDetail.sizeType = content.sizeUnit;
                        uploadDetail.width = content.width;
                        uploadDetail.height = content.height;
                        uploadDetail.mmWidth = content.mmWidth;
                        uploadDetail.mmHeight = content.mmHeight;
                        uploadDetail.mmBleed = content.mmBleed;

                        // Manifest entries follow itemList order, and each index equals its
                        // position. The name is the designId as text: designId 42 gives name "42",
                        // and its files go under "<copy folder>/42/".
                        uploadDetail.items = new ArrayList<>();
                        for (int i = 0; i < content.itemList.size(); i++) {
                            EditContentItem item = content.itemList.get(i);
                            DesignUploadDetail.UploadItem uploadItem = new DesignUploadDetail.UploadItem();
                            uploadItem.index = i;
                            uploadItem.name = "" + item.designId;
                            uploadItem.typeTemplateId = item.typeTemplateId;
                            uploadItem.designId = item.designId;
                            uploadDetail.items.add(uploadItem);

                            // The source is the design's images folder in the edit directory,
                            // resolved for the logged-in user's id.
                            String srcImageFolder = CacheKeyUtil.getDesignDirectory(PathConfig.editDir, UserCache.getInstance().getUserId(), content.worksId, item.designId)
                                    + "images";
                            String dstImageFolder = copyRootPath + item.designId + File.separator + "images";
                            CacheKeyUtil.createDir(dstImageFolder);
                            // 拷贝图片，拷贝抛出异常时继续
                            boolean copyStatus = true;
                            // A missing source folder is allowed. An IOException from
                            // copyDirectory is only printed and leaves copyStatus true, so only an
                            // explicit false return stops the export.
                            if (FileUtils.exists(srcImageFolder)) {
                                try {
                                    copyStatus = FileUtils.copyDirectory(srcImageFolder, dstImageFolder, null);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (!copyStatus) {
                                success = false;
                                // Stops at the first failed item. Later items are neither copied
                                // nor listed, and because success is false, no manifest or zip is
                                // written.
                                break;
                            }

                            // 拷贝json文件
                            String dataJsonPath = copyRootPath + item.designId + File.separator + "data.json";
                            // Each design's canvas json becomes data.json in its own folder, and a
                            // failed copy ends the whole export.
                            copyStatus = FileUtils.copyFileSafe(item.jsonPath, dataJsonPath);
                            if (!copyStatus) {
                                success = false;
                                break;
                            } else {
                                // 找到略缩图文件的后缀
                                if (!TextUtils.isEmpty(item.thumbURI) && !item.thumbURI.startsWith("http") && !item.thumbURI.startsWith("https")) {
                                    // Only local thumbnails are copied. Empty URIs and remote ones
                                    // (starting with "http") are skipped, and a failed thumbnail
                                    // copy does not change success.
                                    String extension = StringUtils.getFileExtension(item.thumbURI);
                                    // An extension reported as "png" gives thumb.png; any other
                                    // extension, or none, gives thumb.jpg.
                                    String thumbName = TextUtils.equals(extension, "png") ? "thumb.png" : "thumb.jpg";
                                    String dstThumbPath = copyRootPath + item.designId + File.separator + thumbName;
                                    FileUtils.copyFileSafe(item.thumbURI, dstThumbPath);
                                }
                            }
                        }

                        // 写入设计json
                        if (success) {
                            // The top-level data.json holds the manifest, next to the per-design
                            // folders.
                            String designJsonPath = copyRootPath + "data.json";
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            success = FileUtils.writeText(gsonBuilder.create().toJson(uploadDetail), designJsonPath);
                        }

                        if (success) {
                            try {
                                // Zips the whole copy folder to zipPath. An IOException here is
                                // only printed, and the path is still returned.
                                ZipUtil.zipDirectory(copyRootPath, zipPath, true);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // 清空目录
                        FileUtils.deleteFile(copyRootPath);
                        // The copy folder has already been removed at this point, whatever the
                        // outcome. zipPath is returned on every path through this method,
                        // including when success is false.
                        return zipPath;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 下载各设计的data、detect、splice json到对应的设计目录
     *
     * @param callback
     */
    final void saveSpliceJsons(String rootPath, List<Long> idList, List<String> dataJsonUrls, List<String> detectJsonUrls,
                               List<String> spliceJsonUrls, QuadCallback<Boolean, List<String>, List<String>, List<String>> callback) {
        // The four lists must line up by index. If their sizes differ or the callback is null, the
        // method returns without calling back.
        if (idList.size() != dataJsonUrls.size() || idList.size() != detectJsonUrls.size() || idList.size() != spliceJsonUrls.size() || null == callback) {
            return;
        }

        // These three lists keep one entry per id, with "" where the URL was empty, so entry i
        // still belongs to idList.get(i) when the caller reads them.
        List<String> dataJsonPathList = new ArrayList<>();
        List<String> detectJsonPathList = new ArrayList<>();
        List<String> spliceJsonPathList = new ArrayList<>();

        // 下载到对应的设计id中
        List<String> pathList = new ArrayList<>();
        // pathList and urlList hold only the files that are really downloaded, paired by position.
        // For ids [7, 8], data URLs ["a", "b"], detect URLs ["", "d"] and splice URLs ["", ""],
        // three downloads run and the detect path list is ["", "<root>8/detect.json"].
        List<String> urlList = new ArrayList<>();
        for (int i = 0; i < idList.size(); i++) {
            // Each design gets the folder <rootPath><id>/, which is created whether or not it has
            // any files to download.
            String designRootDir = rootPath + String.valueOf(idList.get(i)) + File.separator;
            // 创建文件夹
            CacheKeyUtil.createDir(designRootDir);
            if (!TextUtils.isEmpty(dataJsonUrls.get(i))) {
                String path = designRootDir + "data.json";
                // Any earlier copy is deleted first, so a failed download cannot leave an old file
                // that looks current.
                FileUtils.deleteFile(path);
                dataJsonPathList.add(path);
                pathList.add(path);
                urlList.add(dataJsonUrls.get(i));
            } else {
                dataJsonPathList.add("");
            }

            if (!TextUtils.isEmpty(detectJsonUrls.get(i))) {
                String path = designRootDir + "detect.json";
                FileUtils.deleteFile(path);
                detectJsonPathList.add(path);
                pathList.add(path);
                urlList.add(detectJsonUrls.get(i));
            } else {
                detectJsonPathList.add("");
            }

            if (!TextUtils.isEmpty(spliceJsonUrls.get(i))) {
                String path = designRootDir + "splice.json";
                FileUtils.deleteFile(path);
                spliceJsonPathList.add(path);
                pathList.add(path);
                urlList.add(spliceJsonUrls.get(i));
            } else {
                spliceJsonPathList.add("");
            }
        }

        // All downloads run as one batch and report a single outcome; progress is ignored.
        FileDownloader.downloadFiles(urlList, pathList, new FileDownloader.ProgressCallback() {
            @Override
            public void onProgress(float progress) {

            }

            @Override
            public void onFinished(boolean success) {
                if (success) {
                    // The lists handed back include the "" placeholders for ids that had no URL.
                    callback.accept(true, dataJsonPathList, detectJsonPathList, spliceJsonPathList);
                } else {
                    // On failure the caller gets false and null lists, never a partial set.
                    callback.accept(false, null, null, null);
                }
            }
        });
    }

    /**
     * 将检测项中的照片按名称应用到指定的照片内容
     *
     * @param contentData
     * @param detectItems
     * @param editRootDir
     */
    private void applyPhotoDetect(CanvasPhotoContent contentData, List<DesignDetectItem> detectItems, String editRootDir) {
        // Absolute destination of a copied local image; contentData only ever gets the relative
        // form.
        String imageUri;
        for (DesignDetectItem detectItem : detectItems) {
            // Applies only the first item whose name equals this content's name and whose value is
            // not empty; the break below ends the search.
            if (TextUtils.equals(contentData.name, detectItem.name) && !TextUtils.isEmpty(detectItem.value)) {
                // 检测到需要替换的图片
                if (detectItem.value.startsWith("http") || detectItem.value.startsWith("https")) {
                    // A remote value is stored as is, so the image is loaded from that address.
                    contentData.imageURI = detectItem.value;
                } else if (FileUtils.exists(detectItem.value)) {
                    // A local file is copied into the design's images folder under a new
                    // "<uuid>.png" name, and imageURI gets the relative "images/..." path. If the
                    // copy fails, imageURI keeps its old value.
                    String imageName = "images/" + UUID.randomUUID().toString() + ".png";
                    imageUri = editRootDir + imageName;
                    if (FileUtils.copyFileSafe(detectItem.value, imageUri)) {
                        contentData.imageURI = imageName;
                    }
                }

                // The item's transform is cloned, not shared, so later edits to the model do not
                // touch the detect item. It is applied even when the value was neither remote nor
                // an existing file.
                if (null != detectItem.transform) {
                    contentData.imageTransform = detectItem.transform.clone();
                }
                break;
            }
        }
    }

    /**
     * 应用检测项到多个编辑对象，主要包括检测替换Logo图片，相关业务信息。
     *
     * @param editContent
     * @param callback
     */
    final void applyDetectToAllItems(EditContent editContent, long userId, UserBusinessInfo userBusinessInfo, CompleteCallback callback) {
        // With nothing to process the callback still completes, so a caller waiting on it is
        // released.
        if (null == editContent || null == editContent.itemList || editContent.itemList.isEmpty()) {
            if (null != callback) {
                callback.onComplete();
            }
            return;
        }

        // Collects the item detect files that exist; each item is still handed to
        // applyDetectToContents below, which checks its own files again.
        List<String> detectJsonPathList = new ArrayList<>();
        for (int i = 0; i < editContent.itemList.size(); i++) {
            String detectJsonPath = editContent.itemList.get(i).detectJsonPath;
            if (!TextUtils.isEmpty(detectJsonPath) && FileUtils.exists(detectJsonPath)) {
                detectJsonPathList.add(detectJsonPath);
            }
        }

        // The completion target is the number of items.
        // applyDetectToContents is still called for every item, and each call reports back once.
        int[] callbackCounter = {0};
        int callbackCount = editContent.itemList.size();
        for (EditContentItem editContentItem : editContent.itemList) {
            // Items run at the same time. Each one may finish later, after a network or download
            // callback, so they can complete in any order; only the count matters.
            applyDetectToContents(userId, editContent.worksId, editContentItem, userBusinessInfo, new CompleteCallback() {
                @Override
                public void onComplete() {
                    callbackCounter[0]++;
                    // Reaching the item count is the only trigger, so the final callback runs from
                    // whichever item reports last.
                    if (callbackCounter[0] >= callbackCount) {
                        if (null != callback) {
                            callback.onComplete();
                        }
                    }
                }
            });
        }
    }

    /**
     * 应用检测项到第一个设计item，并保存其data.json
     *
     * @param editContent
     * @param detectItems
     */
    final void applyDetectToFirstItem(EditContent editContent, List<DesignDetectItem> detectItems, long userId, CompleteCallback callback) {
        // An empty or missing item list returns without calling back.
        if (null == editContent || null == editContent.itemList || editContent.itemList.isEmpty()) {
            return;
        }

        // Only the first item is changed; the other items keep their models as they are.
        EditContentItem designItem = editContent.itemList.get(0);
        CanvasModel canvasModel = null;
        if (null != designItem && FileUtils.exists(designItem.jsonPath)) {
            // The model is read on the calling thread. Only the edit and the save below move to
            // io.
            canvasModel = CanvasModel.parseFromJsonFile(designItem.jsonPath);
        }

        // If the first item's json is missing or cannot be parsed, the method returns without
        // calling back.
        if (null == canvasModel || null == designItem) {
            return;
        }

        // Local photos copied by applyPhotoDetect go into this design's images folder, so the
        // folder is created before the background work starts.
        String editRootDir = CacheKeyUtil.getDesignDirectory(PathConfig.editDir, userId, editContent.worksId, designItem.designId);
        CacheKeyUtil.createDir(editRootDir + "images");

        CanvasModel finalCanvasModel = canvasModel;
        EditContentItem finalDesignItem = designItem;
        Observable.just(null).subscribeOn(Schedulers.io()).map(new Func1<Object, Boolean>() {
            @Override
            public Boolean call(Object o) {
                // 获取图片检测项并应用到模板中，保存
                applyPhotoDetectToModel(finalCanvasModel, detectItems, editRootDir);
                // The updated model overwrites the item's data.json on the io thread.
                finalCanvasModel.saveToJsonFile(finalDesignItem.jsonPath);
                return true;
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (null != callback) {
                            // Runs on the main thread after the file has been written.
                            callback.onComplete();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // An error still completes the callback, so the caller cannot tell success
                        // from failure through this method.
                        if (null != callback) {
                            callback.onComplete();
                        }
                    }
                });
    }

    /**
     * 创建一个空的设计json
     *
     * @param editRootPath
     * @param designId
     * @param sizeUnit
     * @param designImageUri
     */
    final void createDesignJson(String editRootPath, long designId, int sizeUnit, int width, int height, String designImageUri,
                                Bitmap designImageBitmap, boolean isTransparent, BiCallback<Boolean, String> callback) {
        // Without a callback nothing runs, because the result would have nowhere to go.
        if (null == callback) {
            return;
        }

        // 拷贝图片数据到设计文件夹
        Observable.just(null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, String>() {
                    @Override
                    public String call(Object o) {
                        // Files go under <editRootPath><designId>/, and any image goes into its
                        // images subfolder.
                        String designRootDir = editRootPath + designId + File.separator;
                        CacheKeyUtil.createDir(designRootDir + "images");

                        // Relative path of the stored background, used as the texture uri. It
                        // stays "" when no image was written.
                        String imageUri = "";
                        boolean success = true;
                        // sizeUnit 1 copies an image file. An empty or missing path leaves success
                        // true and imageUri "", so the texture gets an empty uri.
                        if (1 == sizeUnit) {
                            if (!TextUtils.isEmpty(designImageUri) && FileUtils.exists(designImageUri)) {
                                // 背景图复制到文件中
                                String extension = StringUtils.getFileExtension(designImageUri);
                                String backgroundUri = "images/" + UUID.randomUUID().toString();
                                // An extension reported as "png" keeps .png and every other one
                                // becomes .jpg: "photo.webp" is stored as images/<uuid>.jpg.
                                extension = TextUtils.equals(extension, "png") ? ".png" : ".jpg";
                                backgroundUri += extension;
                                imageUri = backgroundUri;
                                backgroundUri = designRootDir + backgroundUri;
                                success = FileUtils.copyFileSafe(designImageUri, backgroundUri);
                            }
                        } else if (2 == sizeUnit) {
                            // sizeUnit 2 writes the given bitmap through saveBitmapDefault: .png
                            // when isTransparent is true, .jpg otherwise. A null bitmap writes
                            // nothing.
                            if (null != designImageBitmap) {
                                // 克隆位图
                                String extension = isTransparent ? ".png" : ".jpg";
                                String backgroundUri = "images/" + UUID.randomUUID().toString();
                                backgroundUri += extension;
                                imageUri = backgroundUri;
                                backgroundUri = designRootDir + backgroundUri;
                                success = ImageUtil.saveBitmapDefault(designImageBitmap, backgroundUri, isTransparent);
                            }
                        } else if (0 == sizeUnit && (width <= 0 || height <= 0)) {
                            // 空白设计需要有效尺寸
                            success = false;
                        }

                        // 创建模板json
                        String dataJsonFilePath = designRootDir + "data.json";
                        // success is false here only if a copy or save failed, or if sizeUnit is 0
                        // and a side is zero or negative. Other sizeUnit values skip the size
                        // check.
                        if (success) {
                            // Version string written into each canvas json created here.
                            final String CURRENT_VERSION = "1.0.1";
                            CanvasModel designModel = new CanvasModel();
                            designModel.version = CURRENT_VERSION;
                            designModel.data = new CanvasModel.CanvasData();
                            designModel.data.width = width;
                            designModel.data.height = height;
                            designModel.data.background = new com.elrebex.base.edit.model.CanvasBackground();
                            // A solid white colour is set for sizeUnit 0, 1 and 2. Any other value
                            // leaves an empty background object.
                            if (0 == sizeUnit || 1 == sizeUnit || 2 == sizeUnit) {
                                // 创建背景颜色
                                designModel.data.background.colour = new CanvasColour();
                                designModel.data.background.colour.type = "solid";
                                designModel.data.background.colour.colors = Arrays.asList("#FFFFFF");
                                if (1 == sizeUnit || 2 == sizeUnit) {
                                    // 相应图片纹理数据
                                    designModel.data.background.texture = new CanvasTexture();
                                    // Image-based designs add a centerCrop texture that points to
                                    // the relative image path, so the folder can be moved without
                                    // rewriting the json.
                                    designModel.data.background.texture.mode = "centerCrop";
                                    designModel.data.background.texture.uri = imageUri;
                                }
                            }

                            // The result of the json save becomes the final result.
                            success = designModel.saveToJsonFile(dataJsonFilePath);
                        }

                        // A failed write removes any partial data.json; images already copied stay
                        // on disk.
                        if (!success) {
                            FileUtils.deleteFile(dataJsonFilePath);
                        }

                        // null tells the subscriber that creation failed, and the subscriber turns
                        // it into false.
                        return !success ? null : dataJsonFilePath;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String dataJsonFilePath) {
                        // Success is decided by whether a path came back, not by a separate flag.
                        callback.onResult(!TextUtils.isEmpty(dataJsonFilePath), dataJsonFilePath);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A thrown error reports false with an empty path.
                        callback.onResult(false, "");
                    }
                });
    }

    public void createBlankDesign(FragmentActivity activity, int sizeType, int sizeUnit, int width, int height, int mmWidth, int mmHeight, int mmBleed, boolean openInEditMode,
                                  ResultCallback<Boolean> callback) {
        // A null activity or a non-positive size returns without calling back. Otherwise a blank
        // design is created with designType 0 and no image or bitmap.
        if (null == activity || width <= 0 || height <= 0) {
            return;
        }

        // 请求设计id并创建空白设计
        createEditContent(0, sizeUnit, width, height, mmWidth, mmHeight, mmBleed, null,
                null, false, new BiCallback<Boolean, EditContent>() {
                    @Override
                    public void onResult(Boolean success, EditContent editContent) {
                        // The editor opens only on success, while the callback runs in both cases.
                        if (success) {
                            // Passes save=true to updateState, with fromTemplate false because
                            // nothing came from a template.
                            openEditContent(activity, sizeType, editContent, true, openInEditMode, false);
                        }

                        if (null != callback) {
                            // Reports that creation succeeded; openEditContent may still be
                            // waiting on a permission request instead of showing the editor.
                            callback.onComplete(success);
                        }
                    }
                });
    }

    /**
     * 使用bitmap创建一个设计
     *
     * @param activity
     * @param designImageBitmap
     * @param isTransparent
     * @param callback
     */
    public void createDesignFromBitmap(FragmentActivity activity, int sizeType, Bitmap designImageBitmap, boolean isTransparent, boolean openInEditMode, ResultCallback<Boolean> callback) {
        // A null activity or bitmap returns without calling back. The design is made with
        // designType 0x2 and sizeUnit 1, the bitmap's own pixel size, a bleed of 0, and the mm
        // size from computeThumbSize.
        if (null == activity || null == designImageBitmap) {
            return;
        }

        // 计算略缩图的尺寸
        int[] desSize = getInstance().computeThumbSize(designImageBitmap.getWidth(), designImageBitmap.getHeight());

        // 请求设计id并使用位图创建设计
        createEditContent(2, 1, designImageBitmap.getWidth(), designImageBitmap.getHeight(), desSize[0], desSize[1], 0, null,
                designImageBitmap, isTransparent, new BiCallback<Boolean, EditContent>() {
                    @Override
                    public void onResult(Boolean success, EditContent editContent) {
                        if (success) {
                            // The bitmap design opens exactly like a blank one: save=true, not
                            // from a template.
                            openEditContent(activity, sizeType, editContent, true, openInEditMode, false);
                        }

                        if (null != callback) {
                            callback.onComplete(success);
                        }
                    }
                });
    }

    private void createEditContent(int designType, int sizeUnit, int width, int height, int mmWidth, int mmHeight, int mmBleed,
                                   String designImageUri, Bitmap designImageBitmap, boolean isTransparent,
                                   BiCallback<Boolean, EditContent> callback) {
        // Without a callback no id request is sent.
        if (null == callback) {
            return;
        }

        // Requests two ids. createIdDetailObservable asks for the item count plus one and puts the
        // works id first, and two ids fits a single design item. Every creation parameter is
        // handed to DesignUploadResponseHandler with the response.
        ApiManager.getInstance().getDesignId(2).subscribe(new DesignUploadResponseHandler(this, designType, width, height,
                designImageUri, designImageBitmap, isTransparent, callback, sizeUnit, mmWidth, mmHeight, mmBleed));
    }

    /**
     * 抓取模板到拼图编辑
     *
     * @param activity
     * @param sizeType
     * @param editContent
     * @param fromTemplate
     * @param callback
     */
    public void openSplicedDesign(FragmentActivity activity, int sizeType, DesignContent editContent, boolean fromTemplate, ResultCallback<Boolean> callback) {
        // Null arguments return without calling back. Otherwise, fetchDesignIdDetail gets the ids
        // and LoginCheckedCallback receives the result with the activity, sizeType and
        // fromTemplate flag.
        if (null == activity || null == editContent) {
            return;
        }

        // 请求设计id
        fetchDesignIdDetail(editContent, new LoginCheckedCallback(this, editContent, activity, sizeType, fromTemplate, callback));
    }

    /**
     * 生成智能拼图模板
     *
     * @param activity
     * @param localImageList
     * @param callback
     */
    public void generateSplicedTemplate(FragmentActivity activity, List<String> localImageList, ResultCallback<Boolean> callback) {
        // A null activity or an empty image list returns without calling back.
        if (null == activity || null == localImageList || localImageList.isEmpty()) {
            return;
        }

        int spliceType = 1; // 默认多图混排
        // More than one image gives spliceType 1 and a single image gives 2. The type and the
        // image count are sent when asking the server for recommended templates.
        if (localImageList.size() > 1) {
            spliceType = 1;
        } else {
            // 单图
            spliceType = 2;
        }

        int finalSpliceType = spliceType;
        // The response arrives through ResponseSubscriber, and every outcome below reports to the
        // callback.
        ApiManager.getInstance().getRecommendTemplates(spliceType, localImageList.size()).subscribe(new ResponseSubscriber<BaseResponse<DesignTemplateContent>>() {
            @Override
            public void onResponse(BaseResponse<DesignTemplateContent> response) {
                // A null or failed response reports false, and no template is opened.
                if (null == response || !response.isSucceed()) {
                    if (null != callback) {
                        callback.onComplete(false);
                    }
                    return;
                }

                // 获取推荐模板，并开始打开智能拼图编辑
                DesignTemplateContent designTemplateContent = response.getResult();
                // spliceType 1 maps to sizeType 6 and spliceType 2 to 7, the only two values
                // spliceTemplateItems accepts. Three images give spliceType 1 and sizeType 6.
                int sizeType = 1 == finalSpliceType ? 6 : 7;
                spliceTemplateItems(activity, sizeType, designTemplateContent, localImageList, callback);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);

                // A network error also reports false.
                if (null != callback) {
                    callback.onComplete(false);
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }
        });
    }

    private void applyPhotoDetectToModel(CanvasModel finalCanvasModel, List<DesignDetectItem> detectItems, String editRootDir) {
        // Walks the top-level contents and one level of group members, changing photo contents
        // only. A group nested inside a group is not visited.
        for (CanvasContent content : finalCanvasModel.data.contents) {
            if (TextUtils.equals("photo", content.type)) {
                applyPhotoDetect((CanvasPhotoContent) content, detectItems, editRootDir);
            } else if (TextUtils.equals("group", content.type)) {
                // 分组内的，也需要应用检测项，进行替换
                CanvasGroupContent canvasGroupContent = (CanvasGroupContent) content;
                for (CanvasContent member : canvasGroupContent.members) {
                    if (TextUtils.equals("photo", member.type)) {
                        applyPhotoDetect((CanvasPhotoContent) member, detectItems, editRootDir);
                    }
                }
            }
        }
    }

    /**
     * 拷贝目录内容，源目录和目标目录相同时返回false
     *
     * @param designId
     * @param srcRootDir
     * @param desRootDir
     * @return
     */
    private boolean copyUserFileIfChanged(long designId, String srcRootDir, String desRootDir) {
        // The same source and destination counts as nothing to copy and returns false.
        // migrateUserFile checks this case first and returns true instead.
        if (TextUtils.equals(srcRootDir, desRootDir)) {
            return false;
        }

        // Both folders are resolved for the logged-in user's id. If the source folder does not
        // exist, no copy is made and the method still returns true.
        String srcDir = CacheKeyUtil.getDesignNewDirectory(srcRootDir, UserCache.getInstance().getUserId(), designId);
        if (FileUtils.exists(srcDir)) {
            String desDirWork = CacheKeyUtil.getDesignNewDirectory(desRootDir, UserCache.getInstance().getUserId(), designId);
            // The destination is cleared first, so files from an older copy cannot mix with the
            // new one.
            FileUtils.deleteFile(desDirWork);

            try {
                if (!FileUtils.copyDirectory(srcDir, desDirWork, null)) {
                    // A copy that fails or throws removes the partial destination, so no
                    // half-copied folder is left behind.
                    FileUtils.deleteFile(desDirWork);
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                FileUtils.deleteFile(desDirWork);

                return false;
            }
        }

        return true;
    }

    private boolean migrateUserFile(long designId, String srcRootDir, String desRootDir) {
        // The same root means the files are already in place, which counts as success.
        if (TextUtils.equals(srcRootDir, desRootDir)) {
            return true;
        }

        // Any copy failure ends the move here and leaves the source folder untouched.
        if (!copyUserFileIfChanged(designId, srcRootDir, desRootDir)) {
            return false;
        }

        // The source is deleted only after a successful copy, and the result of that delete is not
        // checked.
        deleteUserFile(UserCache.getInstance().getUserId(), designId, srcRootDir);
        return true;
    }

    /**
     * 删除内容
     *
     * @param designId
     * @return
     */
    private boolean deleteUserFile(long userId, long designId, String rootDir) {
        // Deletes the whole folder for that user and id, and returns deleteFile's result.
        String editDirWork = CacheKeyUtil.getDesignNewDirectory(rootDir, userId, designId);
        return FileUtils.deleteFile(editDirWork);
    }

    /**
     * 应用检测项到单个编辑对象，替换Logo图片和业务文字
     *
     * @param editContentItem
     * @param callback
     */
    private void applyDetectToContents(long userId, long worksId, EditContentItem editContentItem, UserBusinessInfo userBusinessInfo, CompleteCallback callback) {
        CanvasModel canvasModel = null;
        DesignTemplateDetectInfo templateDetectInfo = null;
        // Both the canvas json and the detect json must exist. If either is missing or unreadable,
        // or there is no business info, the callback completes at once with nothing changed.
        if (FileUtils.exists(editContentItem.jsonPath) && FileUtils.exists(editContentItem.detectJsonPath)) {
            canvasModel = CanvasModel.parseFromJsonFile(editContentItem.jsonPath);
            templateDetectInfo = DesignTemplateDetectInfo.parseFromJsonFile(editContentItem.detectJsonPath);
        }

        if (null == canvasModel || null == templateDetectInfo || null == userBusinessInfo) {
            if (null != callback) {
                callback.onComplete();
            }
            return;
        }

        CanvasModel finalCanvasModel = canvasModel;
        DesignTemplateDetectInfo finalTemplateDetectInfo = templateDetectInfo;
        // One-element arrays let the anonymous callbacks share a flag and a counter. isModified
        // decides whether the model is saved once every content has reported.
        boolean[] isModified = new boolean[]{false};
        int[] callbackCounter = {0};
        // Every top-level content counts once, including types that are skipped, so the save and
        // the callback wait for all of them.
        int callbackCount = canvasModel.data.contents.size();
        // Downloaded logos are stored in this design's folder and referenced by relative path.
        String editRootDir = CacheKeyUtil.getDesignDirectory(PathConfig.editDir, userId, worksId, editContentItem.designId);
        for (CanvasContent canvasContent : canvasModel.data.contents) {
            if (TextUtils.equals("photo", canvasContent.type)) {
                applyLogoImage((CanvasPhotoContent) canvasContent, templateDetectInfo, userBusinessInfo, editRootDir, new ResultCallback<String>() {
                    @Override
                    public void onComplete(String imageUri) {
                        // An empty uri means no logo applied or the download failed, and the photo
                        // keeps its image.
                        if (!TextUtils.isEmpty(imageUri)) {
                            ((CanvasPhotoContent) canvasContent).imageURI = imageUri;
                            isModified[0] = true;
                        }

                        callbackCounter[0]++;
                        if (callbackCounter[0] >= callbackCount) {
                            if (null != callback) {
                                if (isModified[0]) {
                                    // The save happens on the last report, whatever content type
                                    // that is, so changes made by earlier callbacks on the shared
                                    // model are included.
                                    finalCanvasModel.saveToJsonFile(editContentItem.jsonPath);
                                }

                                callback.onComplete();
                            }
                        }
                    }
                });
            } else if (TextUtils.equals("text", canvasContent.type)) {
                // 文字检测
                applyTextReplacements((CanvasTextContent) canvasContent, templateDetectInfo, userBusinessInfo, new BiCallback<String, String>() {
                    @Override
                    public void onResult(String text, String typefaceUrl) {
                        // Text and typeface are written only when the replacement changed the
                        // text. The typeface is left alone when no URL came back.
                        if (!TextUtils.equals(((CanvasTextContent) canvasContent).text, text)) {
                            ((CanvasTextContent) canvasContent).text = text;

                            if (!TextUtils.isEmpty(typefaceUrl)) {
                                ((CanvasTextContent) canvasContent).textMinTypeface = typefaceUrl;
                            }

                            isModified[0] = true;
                        }

                        // A left-aligned brand text gets three times its current horizontal scale
                        // (scaleX 1.0 becomes 3.0) whenever the user has a brand, even if the text
                        // did not change.
                        if (((CanvasTextContent) canvasContent).textAlignment.equals("left")) {
                            // 左对齐的品牌文字横向放大3倍
                            if (null != finalTemplateDetectInfo.brand && TextUtils.equals(((CanvasTextContent) canvasContent).name, finalTemplateDetectInfo.brand.name)
                                    && !TextUtils.isEmpty(userBusinessInfo.brand)) {
                                ((CanvasTextContent) canvasContent).transform.scaleX = ((CanvasTextContent) canvasContent).transform.scaleX * 3;
                                isModified[0] = true;
                            }
                        }

                        callbackCounter[0]++;
                        if (callbackCounter[0] >= callbackCount) {
                            if (null != callback) {
                                if (isModified[0]) {
                                    finalCanvasModel.saveToJsonFile(editContentItem.jsonPath);
                                }
                                callback.onComplete();
                            }
                        }
                    }
                });
            } else {
                // Contents that are neither photo nor text only move the counter forward, but they
                // can still be the report that triggers the save.
                callbackCounter[0]++;
                if (callbackCounter[0] >= callbackCount) {
                    if (null != callback) {
                        if (isModified[0]) {
                            canvasModel.saveToJsonFile(editContentItem.jsonPath);
                        }
                        callback.onComplete();
                    }
                }
            }
        }
    }

    /**
     * Calls back exactly once with the final text and a typeface URL, or "" when there is no URL.
     * The call is synchronous when nothing changed and waits for the network otherwise.
     */
    private void applyTextReplacements(CanvasTextContent canvasTextContent, DesignTemplateDetectInfo templateDetectInfo, UserBusinessInfo userBusinessInfo, BiCallback<String, String> callback) {
        // Replacements run one after another on this working copy, so several detect fields with
        // the same name all apply. String.replace changes every occurrence of the placeholder
        // value.
        String text = canvasTextContent.text;

        // 判断品牌名称
        if (null != templateDetectInfo.brand && TextUtils.equals(canvasTextContent.name, templateDetectInfo.brand.name) && !TextUtils.isEmpty(userBusinessInfo.brand)) {
            // 检测到需要替换的品牌
            text = text.replace(templateDetectInfo.brand.value, userBusinessInfo.brand);
        }

        // 判断公司名称
        if (null != templateDetectInfo.company && TextUtils.equals(canvasTextContent.name, templateDetectInfo.company.name) && !TextUtils.isEmpty(userBusinessInfo.company)) {
            // 检测到需要替换的公司名称
            text = text.replace(templateDetectInfo.company.value, userBusinessInfo.company);
        }

        // Each field, like brand and company above, applies only when its detect entry names this
        // content and the user's value is not empty. For example, "Call ACME now" with the
        // placeholder value "ACME" and the user value "Zeta" becomes "Call Zeta now".
        if (null != templateDetectInfo.personName && TextUtils.equals(canvasTextContent.name, templateDetectInfo.personName.name) && !TextUtils.isEmpty(userBusinessInfo.personName)) {
            text = text.replace(templateDetectInfo.personName.value, userBusinessInfo.personName);
        }

        if (null != templateDetectInfo.address && TextUtils.equals(canvasTextContent.name, templateDetectInfo.address.name) && !TextUtils.isEmpty(userBusinessInfo.address)) {
            text = text.replace(templateDetectInfo.address.value, userBusinessInfo.address);
        }

        if (null != templateDetectInfo.mobile && TextUtils.equals(canvasTextContent.name, templateDetectInfo.mobile.name) && !TextUtils.isEmpty(userBusinessInfo.mobile)) {
            text = text.replace(templateDetectInfo.mobile.value, userBusinessInfo.mobile);
        }

        if (null != templateDetectInfo.areaCode && TextUtils.equals(canvasTextContent.name, templateDetectInfo.areaCode.name) && !TextUtils.isEmpty(userBusinessInfo.areaCode)) {
            text = text.replace(templateDetectInfo.areaCode.value, userBusinessInfo.areaCode);
        }

        if (null != templateDetectInfo.telephone && TextUtils.equals(canvasTextContent.name, templateDetectInfo.telephone.name) && !TextUtils.isEmpty(userBusinessInfo.telephone)) {
            text = text.replace(templateDetectInfo.telephone.value, userBusinessInfo.telephone);
        }

        if (null != templateDetectInfo.website && TextUtils.equals(canvasTextContent.name, templateDetectInfo.website.name) && !TextUtils.isEmpty(userBusinessInfo.website)) {
            text = text.replace(templateDetectInfo.website.value, userBusinessInfo.website);
        }

        if (null != templateDetectInfo.email && TextUtils.equals(canvasTextContent.name, templateDetectInfo.email.name) && !TextUtils.isEmpty(userBusinessInfo.email)) {
            text = text.replace(templateDetectInfo.email.value, userBusinessInfo.email);
        }

        if (null != templateDetectInfo.wechat && TextUtils.equals(canvasTextContent.name, templateDetectInfo.wechat.name) && !TextUtils.isEmpty(userBusinessInfo.wechat)) {
            text = text.replace(templateDetectInfo.wechat.value, userBusinessInfo.wechat);
        }

        if (null != templateDetectInfo.qq && TextUtils.equals(canvasTextContent.name, templateDetectInfo.qq.name) && !TextUtils.isEmpty(userBusinessInfo.qq)) {
            text = text.replace(templateDetectInfo.qq.value, userBusinessInfo.qq);
        }

        // A typeface lookup runs only when the text really changed; unchanged text calls back at
        // once.
        if (!TextUtils.equals(canvasTextContent.text, text)) {
            String finalText = text;
            // Asks for typeface info for the content's font name and the new text.
            ApiManager.getInstance().fetchTypefaceUrls(canvasTextContent.textFontName, finalText).subscribe(new ResponseSubscriber<BaseListResponse<TypefaceUrlInfo>>() {
                @Override
                public void onResponse(BaseListResponse<TypefaceUrlInfo> baseListResponse) {
                    String typefaceUrl = "";
                    if (null != baseListResponse && baseListResponse.isSucceed()) {
                        List<TypefaceUrlInfo> list = baseListResponse.getResultList().getList();
                        // The first entry is used only if its psdTypefaceName equals the content's
                        // font name; otherwise the URL stays "".
                        if (null != list && !list.isEmpty() && TextUtils.equals(canvasTextContent.textFontName, list.get(0).psdTypefaceName)) {
                            typefaceUrl = list.get(0).url;
                        }
                    }

                    if (null != callback) {
                        // The new text is reported even when the lookup gave no typeface.
                        callback.onResult(finalText, typefaceUrl);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    if (null != callback) {
                        // A network error still returns the new text, just without a typeface URL.
                        callback.onResult(finalText, "");
                    }
                }

                @Override
                public void onCompleted() {
                    super.onCompleted();

                }
            });
        } else {
            if (null != callback) {
                // Unchanged text reports an empty URL, which callers read as no typeface change.
                callback.onResult(text, "");
            }
        }
    }

    private void applyLogoImage(CanvasPhotoContent canvasPhotoContent, DesignTemplateDetectInfo templateDetectInfo, UserBusinessInfo userBusinessInfo, String editRootDir, ResultCallback<String> callback) {
        // Relative path used both for the download target and for the value passed back. It is
        // generated even when nothing is downloaded.
        String imageUri = "images/" + UUID.randomUUID().toString() + ".png";
        String finalImageUri = editRootDir + imageUri;

        String logoUrl = null;
        // 检测到需要替换的Logo或二维码
        if (null != templateDetectInfo.logo && TextUtils.equals(canvasPhotoContent.name, templateDetectInfo.logo.name) && !TextUtils.isEmpty(userBusinessInfo.logo)) {
            // The logo wins when the content matches both entries; the qrcode is tried only if the
            // logo entry does not apply.
            logoUrl = userBusinessInfo.logo;
        } else if (null != templateDetectInfo.qrcode && TextUtils.equals(canvasPhotoContent.name, templateDetectInfo.qrcode.name) && !TextUtils.isEmpty(userBusinessInfo.qrcode)) {
            logoUrl = userBusinessInfo.qrcode;
        }

        // No matching entry, or an empty user value, reports "" with no download.
        if (!TextUtils.isEmpty(logoUrl)) {
            FileDownloader.downloadFile(logoUrl, finalImageUri, new FileDownloader.ProgressCallback() {
                @Override
                public void onProgress(float progress) {

                }

                @Override
                public void onFinished(boolean success) {
                    if (null != callback) {
                        // On success the relative "images/<uuid>.png" is returned; on failure, "".
                        callback.onComplete(success ? imageUri : "");
                    }
                }
            });
        } else {
            if (null != callback) {
                callback.onComplete("");
            }
        }
    }

    /**
     * 应用检测文字，替换业务文字。注意，矢量文字！！！
     *
     * @param textElement
     * @param templateDetectInfo
     * @param callback
     */
    public void applyDetectToText(com.elrebex.base.edit.CanvasTextElement textElement, DesignTemplateDetectInfo templateDetectInfo, ResultCallback<Boolean> callback) {
        UserBusinessInfo userBusinessInfo = null;
        CanvasTextContent canvasTextContent = null;
        // Missing arguments report false at once.
        if (null == textElement || null == templateDetectInfo) {
            if (null != callback) {
                callback.onComplete(false);
            }
            return;
        }

        // Business info comes from UserCache; without it, or without text content data, the
        // callback reports false.
        userBusinessInfo = UserCache.getInstance().getBusinessInfo();
        if (null != userBusinessInfo) {
            canvasTextContent = (CanvasTextContent) textElement.getContentData();
        }

        if (null == canvasTextContent || null == userBusinessInfo) {
            if (null != callback) {
                callback.onComplete(false);
            }
            return;
        }

        CanvasTextContent finalCanvasTextContent = canvasTextContent;
        UserBusinessInfo finalUserBusinessInfo = userBusinessInfo;
        applyTextReplacements(canvasTextContent, templateDetectInfo, userBusinessInfo, new BiCallback<String, String>() {
            @Override
            public void onResult(String text, String typefaceUrl) {
                // The live element is updated only when the text changed, and true is reported
                // only in that case.
                if (!TextUtils.equals(text, finalCanvasTextContent.text)) {
                    textElement.setTextContent(text, true, false);

                    if (!TextUtils.isEmpty(typefaceUrl)) {
                        finalCanvasTextContent.textMinTypeface = typefaceUrl;
                        // Passes the URL as both of the first two arguments, because
                        // textMinTypeface was just set to it.
                        textElement.getEditStage().downloadTypeface(finalCanvasTextContent.textMinTypeface, typefaceUrl, null);
                    }

                    // The brand scale-up is skipped while the user is transforming the view.
                    // Otherwise scaleX is tripled and scaleY is kept.
                    if (!textElement.getEditView().isTransforming() && finalCanvasTextContent.textAlignment.equals("left")) {
                        if (null != templateDetectInfo.brand && TextUtils.equals(finalCanvasTextContent.name, templateDetectInfo.brand.name) && !TextUtils.isEmpty(finalUserBusinessInfo.brand)) {
                            textElement.setScale(finalCanvasTextContent.transform.scaleX * 3, finalCanvasTextContent.transform.scaleY);
                        }
                    }

                    if (null != callback) {
                        callback.onComplete(true);
                    }
                } else {
                    if (null != callback) {
                        callback.onComplete(false);
                    }
                }
            }
        });
    }

    public void applyDetectToPhoto(com.elrebex.base.edit.PhotoEditElement photoEditElement, DesignTemplateDetectInfo templateDetectInfo, String editRootDir, ResultCallback<Boolean> callback) {
        UserBusinessInfo userBusinessInfo = null;
        CanvasPhotoContent canvasPhotoContent = null;

        if (null == photoEditElement || null == templateDetectInfo) {
            if (null != callback) {
                callback.onComplete(false);
            }
            return;
        }

        // Same guard as for text: no business info, or no photo content data, reports false.
        userBusinessInfo = UserCache.getInstance().getBusinessInfo();
        if (null != userBusinessInfo) {
            canvasPhotoContent = (CanvasPhotoContent) photoEditElement.getContentData();
        }

        if (null == canvasPhotoContent || null == userBusinessInfo) {
            if (null != callback) {
                callback.onComplete(false);
            }
            return;
        }

        // Placeholder matching and the logo download are shared with the file-based path through
        // applyLogoImage.
        applyLogoImage(canvasPhotoContent, templateDetectInfo, userBusinessInfo, editRootDir, new ResultCallback<String>() {
            @Override
            public void onComplete(String imageUri) {
                if (!TextUtils.isEmpty(imageUri)) {
                    // The photo is switched to the relative path of the downloaded logo.
                    photoEditElement.setPhotoUri(imageUri, false);

                    if (null != callback) {
                        callback.onComplete(true);
                    }
                } else {
                    if (null != callback) {
                        callback.onComplete(false);
                    }
                }
            }
        });
    }

    /**
     * 拼接模板
     *
     * @param designTemplateContent
     * @param imageUris
     * @param callback
     */
    public void spliceTemplateItems(FragmentActivity context, int spliceType, DesignTemplateContent designTemplateContent, List<String> imageUris, ResultCallback<Boolean> callback) {
        // Invalid arguments return without calling back.
        if (null == context || null == designTemplateContent || null == imageUris || imageUris.isEmpty()) {
            return;
        }

        // Only sizeType 6 and 7, the values generateSplicedTemplate produces, are accepted; any
        // other returns without calling back.
        if (spliceType != 6 && spliceType != 7) {
            return;
        }

        // Content that is not a splice template reports false.
        if (!isSpliceTemplate(designTemplateContent)) {
            if (null != callback) {
                callback.onComplete(false);
            }
            return;
        }

        // 请求设计id
        fetchDesignIdDetail(designTemplateContent, new SpliceDetectCallback(this, imageUris, context, spliceType, callback));
    }

    /**
     * 应用检测内容到组别中，暂时只应用图片和文字检测
     *
     * @param group
     * @param detectInfo
     * @param editRootPath
     * @param callback
     */
    public void applyDetectToGroup(CanvasEditElementGroup group, DesignTemplateDetectInfo detectInfo, String editRootPath, CompleteCallback callback) {
        // A null group, null member list or null detect info still completes the callback.
        if (null == group || null == group.getGroupMemberList() || null == detectInfo) {
            if (null != callback) {
                callback.onComplete();
            }
            return;
        }

        // 统计文字和图片元素个数
        int totalCounter = 0;
        // Only text and photo members are counted, because only they report back below. Other
        // member types are left out of the total.
        for (CanvasEditElementGroup.GroupMember member : group.getGroupMemberList()) {
            if (EditElement.TYPE_ELEMENT_TEXT == member.element.getElementType()) {
                totalCounter++;
            } else if (EditElement.TYPE_ELEMENT_PHOTO == member.element.getElementType()) {
                totalCounter++;
            }
        }

        // The counter is shared by the text and photo callbacks, and the group callback fires when
        // it reaches the total.
        if (totalCounter > 0) {
            int[] counter = {0};
            int finalTotalCounter = totalCounter;
            for (CanvasEditElementGroup.GroupMember member : group.getGroupMemberList()) {
                if (EditElement.TYPE_ELEMENT_TEXT == member.element.getElementType()) {
                    // 应用文字检测
                    applyDetectToText((CanvasTextElement) member.element, detectInfo, b -> onTextApplied(counter, finalTotalCounter, callback, b));
                } else if (EditElement.TYPE_ELEMENT_PHOTO == member.element.getElementType()) {
                    // 应用图片检测
                    applyDetectToPhoto((PhotoEditElement) member.element, detectInfo, editRootPath, b -> onPhotoApplied(counter, finalTotalCounter, callback, b));
                }
            }
        } else {
            // A group with no text or photo members completes at once.
            if (null != callback) {
                callback.onComplete();
            }
        }
    }

    /**
     * 更新编辑item
     *
     * @param editContent
     * @param designTemplateContent
     * @param callback
     */
    public void updateEditContent(EditContent editContent, DesignTemplateContent designTemplateContent, boolean isKeepCanvasSize,
                                  ResultCallback<Boolean> callback) {
        // Invalid arguments, including a null callback, return without calling back.
        if (null == editContent || null == editContent.itemList || editContent.itemList.isEmpty()
                || null == designTemplateContent || null == designTemplateContent.itemList || designTemplateContent.itemList.isEmpty() || null == callback) {
            return;
        }

        // Root folder of the works being updated, resolved for the logged-in user.
        String editRootDir = CacheKeyUtil.getDesignNewDirectory(PathConfig.editDir, UserCache.getInstance().getUserId(), editContent.worksId);

        // 请求设计id
        ApiManager.getInstance().getDesignId(designTemplateContent.itemList.size()).subscribe(new DesignTemplateSubscriber(DesignEditManager.this, designTemplateContent, editRootDir, editContent, isKeepCanvasSize, callback));
    }

    /**
     * 更新拼图的检测项
     *
     * @param editContent
     * @param designTemplateContent
     * @param detectUrls
     * @param callback
     */
    public void updateEditContentDetect(EditContent editContent, DesignTemplateContent designTemplateContent, List<String> detectUrls, ResultCallback<Boolean> callback) {
        // Invalid arguments, an empty detectUrls list included, return without calling back.
        if (null == editContent || null == editContent.itemList || editContent.itemList.isEmpty()
                || null == designTemplateContent || null == designTemplateContent.itemList || designTemplateContent.itemList.isEmpty()
                || null == detectUrls || detectUrls.isEmpty() || null == callback) {
            return;
        }

        // Content that is not a splice template reports false before any update.
        if (!isSpliceTemplate(designTemplateContent)) {
            callback.onComplete(false);
            return;
        }

        // 根据模板更新编辑内容，再应用检测项
        updateEditContent(editContent, designTemplateContent, false, new ResultCallback<Boolean>() {
            // Runs after the edit content has been rebuilt from the template.
            @Override
            public void onComplete(Boolean success) {
                Log.i("TEST", "updateEditContent: " + success);
                // Continues only if the update worked, there is exactly one item, and its splice
                // json exists; otherwise it reports false.
                if (success && null != editContent.itemList && editContent.itemList.size() == 1 && FileUtils.exists(editContent.itemList.get(0).spliceJsonPath)) {
                    // 从编辑内容中获取拼图json，并更新检测项
                    String spliceJsonString = FileUtils.readText(new File(editContent.itemList.get(0).spliceJsonPath));
                    // An empty splice file reports false.
                    if (TextUtils.isEmpty(spliceJsonString)) {
                        callback.onComplete(false);
                        return;
                    }

                    // 读取拼图文件，并更新图片检测项的值
                    List<DesignDetectItem> imageDetectItems = new Gson().fromJson(spliceJsonString, new TypeToken<ArrayList<DesignDetectItem>>() {
                    }.getType());
                    // Items are matched to detectUrls by position: item i gets URL i.
                    for (int i = 0; i < imageDetectItems.size(); i++) {
                        // 检测到需要替换的按顺序替换
                        String path = detectUrls.get(i);
                        // A path is used only if it starts with "http" or names an existing local
                        // file; otherwise the item keeps the value parsed from the splice json.
                        if (!TextUtils.isEmpty(path) && (path.startsWith("http") || path.startsWith("https") || FileUtils.exists(path))) {
                            imageDetectItems.get(i).value = path;
                        }
                    }

                    // 应用检测项
                    DesignEditManager.this.applyDetectToFirstItem(editContent, imageDetectItems, UserCache.getInstance().getUserId(), new CompleteCallback() {
                        @Override
                        public void onComplete() {
                            // The applied list becomes the manager's current detect items, where
                            // setDetectValue can change it later.
                            DesignEditManager.this.detectItems = imageDetectItems;
                            // 更新编辑对象结束
                            callback.onComplete(true);
                        }
                    });
                } else {
                    callback.onComplete(false);
                }
            }
        });
    }

    /**
     * 判断是不是拼图模板
     *
     * @param designTemplateContent
     * @return
     */
    private boolean isSpliceTemplate(DesignTemplateContent designTemplateContent) {
        // Only content marked as splice (isSplice not 0) can pass.
        if (0 == designTemplateContent.isSplice) {
            // 只有明确为拼图的才返回true
            return false;
        }

        // Exactly one item is required; zero or several return false.
        if (null == designTemplateContent.itemList || 1 != designTemplateContent.itemList.size()) {
            // 只含有一个item，则我们认为是拼图
            return false;
        }

        // 是否含有拼图json文件，判断是不是拼图
        return !TextUtils.isEmpty(designTemplateContent.itemList.get(0).spliceJsonUrl);
    }

    /**
     * 判断是不是证件照
     *
     * @param designTemplateContent
     * @return
     */
    private boolean isPassportTemplate(DesignTemplateContent designTemplateContent) {
        // Same checks as isSpliceTemplate, but it reads isPassport instead of isSplice and still
        // requires a splice json URL.
        if (0 == designTemplateContent.isPassport) {
            // 只有明确为证件照的才返回true
            return false;
        }

        if (null == designTemplateContent.itemList || 1 != designTemplateContent.itemList.size()) {
            // 只含有一个item
            return false;
        }

        // 是否含有拼图json文件
        return !TextUtils.isEmpty(designTemplateContent.itemList.get(0).spliceJsonUrl);
    }

    public void clearDetectItems() {
        detectItems = null;
    }

    /**
     * Shows whether exportElementsJson has left an elements.json for loadElementsFromJson to
     * paste.
     */
    public boolean hasExportedElements() {
        String copyRootPath = CacheKeyUtil.getCopyDirectory();
        String jsonFilePath = copyRootPath + "elements.json";
        return FileUtils.exists(jsonFilePath);
    }

    /**
     * Returns true when a text or photo content matches a detect placeholder for which the
     * logged-in user's business info has no value. The UI can use this to ask for that value.
     */
    public boolean needsBusinessInfo(CanvasContent canvasContent, DesignTemplateDetectInfo templateDetectInfo) {
        if (null == canvasContent || null == templateDetectInfo) {
            return false;
        }

        // Guests never need business info here.
        if (!UserCache.getInstance().isUserLogin()) {
            return false;
        }

        // Only text and photo contents can be placeholders.
        if (!TextUtils.equals("text", canvasContent.type) && !TextUtils.equals("photo", canvasContent.type)) {
            return false;
        }

        UserBusinessInfo userBusinessInfo = UserCache.getInstance().getBusinessInfo();
        if (null == userBusinessInfo) {
            return false;
        }

        // 判断品牌名称
        if (null != templateDetectInfo.brand && TextUtils.equals(canvasContent.name, templateDetectInfo.brand.name) && TextUtils.isEmpty(userBusinessInfo.brand)) {
            // Fields are checked in a fixed order, and the first empty one that matches returns
            // true.
            return true;
        }

        // 判断公司名称
        if (null != templateDetectInfo.company && TextUtils.equals(canvasContent.name, templateDetectInfo.company.name) && TextUtils.isEmpty(userBusinessInfo.company)) {
            return true;
        }

        // 判断个人姓名
        if (null != templateDetectInfo.personName && TextUtils.equals(canvasContent.name, templateDetectInfo.personName.name) && TextUtils.isEmpty(userBusinessInfo.personName)) {
            return true;
        }

        // 判断地址
        if (null != templateDetectInfo.address && TextUtils.equals(canvasContent.name, templateDetectInfo.address.name) && TextUtils.isEmpty(userBusinessInfo.address)) {
            return true;
        }

        // 判断手机号码
        if (null != templateDetectInfo.mobile && TextUtils.equals(canvasContent.name, templateDetectInfo.mobile.name) && TextUtils.isEmpty(userBusinessInfo.mobile)) {
            return true;
        }

        // 判断固话
        if (null != templateDetectInfo.telephone && TextUtils.equals(canvasContent.name, templateDetectInfo.telephone.name) && TextUtils.isEmpty(userBusinessInfo.telephone)) {
            return true;
        }

        // 判断官网
        if (null != templateDetectInfo.website && TextUtils.equals(canvasContent.name, templateDetectInfo.website.name) && TextUtils.isEmpty(userBusinessInfo.website)) {
            return true;
        }

        // 判断邮箱
        if (null != templateDetectInfo.email && TextUtils.equals(canvasContent.name, templateDetectInfo.email.name) && TextUtils.isEmpty(userBusinessInfo.email)) {
            return true;
        }

        // 判断微信
        if (null != templateDetectInfo.wechat && TextUtils.equals(canvasContent.name, templateDetectInfo.wechat.name) && TextUtils.isEmpty(userBusinessInfo.wechat)) {
            return true;
        }

        // 判断QQ
        if (null != templateDetectInfo.qq && TextUtils.equals(canvasContent.name, templateDetectInfo.qq.name) && TextUtils.isEmpty(userBusinessInfo.qq)) {
            return true;
        }

        // 判断Logo图片
        if (null != templateDetectInfo.logo && TextUtils.equals(canvasContent.name, templateDetectInfo.logo.name) && TextUtils.isEmpty(userBusinessInfo.logo)) {
            return true;
        }

        // 判断二维码
        if (null != templateDetectInfo.qrcode && TextUtils.equals(canvasContent.name, templateDetectInfo.qrcode.name) && TextUtils.isEmpty(userBusinessInfo.qrcode)) {
            return true;
        }

        // No matching placeholder lacks a value.
        return false;
    }

    public boolean needsElementBusinessInfo(EditElement element, DesignTemplateDetectInfo templateDetectInfo) {
        if (null == element || null == templateDetectInfo) {
            return false;
        }

        // Delegates using the element's content data.
        CanvasContent canvasContent = element.getContentData();
        return needsBusinessInfo(canvasContent, templateDetectInfo);
    }

    /**
     * The Boolean result is ignored; the callback fires when the shared counter reaches the total.
     */
    private static void onTextApplied(int[] counter, int total, CompleteCallback callback, Boolean b) {
        counter[0]++;
        if (counter[0] >= total) {
            if (null != callback) {
                callback.onComplete();
            }
        }
    }

    /**
     * Same counting as onTextApplied, kept separate for photo members.
     */
    private static void onPhotoApplied(int[] counter, int total, CompleteCallback callback, Boolean b) {
        counter[0]++;
        if (counter[0] >= total) {
            if (null != callback) {
                callback.onComplete();
            }
        }
    }

    public boolean loadElementsFromJson() {
        // Without an open editor there is nowhere to paste.
        if (null == canvasEditor) {
            return false;
        }

        String copyRootPath = CacheKeyUtil.getCopyDirectory();
        // 将临时文件拷贝到当前编辑对象中
        String srcImagePath = copyRootPath + "images";
        // Images go into the open design's images folder first, so the relative image paths in the
        // pasted contents resolve.
        String desImagePath = canvasEditor.getRootDir() + "images";
        if (!FileUtils.exists(desImagePath)) {
            CacheKeyUtil.createDir(desImagePath);
        }

        if (FileUtils.exists(srcImagePath)) {
            try {
                // A failed or throwing image copy aborts the paste before any element is added.
                if (!FileUtils.copyDirectory(srcImagePath, desImagePath, null)) {
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        String jsonFilePath = copyRootPath + "elements.json";
        if (!FileUtils.exists(jsonFilePath)) {
            return false;
        }

        String jsonString = FileUtils.readText(new File(jsonFilePath));
        if (TextUtils.isEmpty(jsonString)) {
            return false;
        }

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(CanvasContent.class, new CanvasContent.Deserialiser());
        // The custom deserialiser builds the right CanvasContent type for each entry.
        List<CanvasContent> content = gsonBuilder.create().fromJson(jsonString, new TypeToken<ArrayList<CanvasContent>>() {
        }.getType());
        if (null == content || content.isEmpty()) {
            return false;
        }

        List<EditElement> elements = new ArrayList<>();
        for (CanvasContent canvasContent : content) {
            // If an element cannot be built or added, the method returns false at once. Elements
            // added before that stay on the canvas, and the copy folder is kept.
            EditElement element = EditElement.constructEditElement(canvasEditor.getContext(), canvasEditor, canvasContent);
            if (null == element) {
                return false;
            } else {
                if (!canvasEditor.addElement(element)) {
                    return false;
                }

                elements.add(element);
            }
        }

        if (!elements.isEmpty() && null != canvasEditor.getEditLayout()) {
            // A single element is placed by WatermarkUtils.layoutElement and then selected.
            if (1 == elements.size()) {
                WatermarkUtils.layoutElement(canvasEditor, canvasEditor.getEditLayout(), elements.get(0));
                canvasEditor.selectElement(elements.get(0));
            } else if (elements.size() > 1) {
                // With several elements only the first is laid out, and the others are moved by
                // the same offset so their relative positions are kept. If the first moves from
                // (10, 20) to (110, 70), an element at (30, 40) goes to (130, 90).
                float offsetX = elements.get(0).getContentData().transform.left;
                float offsetY = elements.get(0).getContentData().transform.top;
                WatermarkUtils.layoutElement(canvasEditor, canvasEditor.getEditLayout(), elements.get(0));
                offsetX = elements.get(0).getContentData().transform.left - offsetX;
                offsetY = elements.get(0).getContentData().transform.top - offsetY;
                for (int i = 1; i < elements.size(); i++) {
                    float newX = elements.get(i).getContentData().transform.left;
                    float newY = elements.get(i).getContentData().transform.top;
                    elements.get(i).setPosition(newX + offsetX, newY + offsetY);
                }

                // 创建编组
                canvasEditor.setBoxedElements(elements);
            }
        }

        // 删除拷贝目录
        FileUtils.deleteFile(copyRootPath);
        return true;
    }

    public void dismissPreview() {
        // Closes the dialog only while it is showing, using state-loss-tolerant dismissal.
        if (null != previewDialog && null != previewDialog.getDialog() && previewDialog.getDialog().isShowing()) {
            previewDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * 删除设计图片目录中不在列表内的图片
     *
     * @param editContent
     * @param currentPos
     * @param urls
     */
    public void deleteUnusedImages(EditContent editContent, int currentPos, List<String> urls) {
        // Invalid content or an out-of-range position returns without changes.
        if (null == editContent || null == editContent.itemList || currentPos >= editContent.itemList.size()) {
            return;
        }

        EditContentItem editContentItem = editContent.itemList.get(currentPos);
        if (null == editContentItem) {
            return;
        }

        // An empty or null url list returns at once, so no files are deleted.
        if (null == urls || urls.isEmpty()) {
            return;
        }

        // Only files directly in this design's images folder are checked.
        String imageDirPath = CacheKeyUtil.getDesignDirectory(PathConfig.editDir, UserCache.getInstance().getUserId(), editContent.worksId, editContentItem.designId) + "images";
        if (!FileUtils.exists(imageDirPath)) {
            return;
        }

        File imageDir = new File(imageDirPath);
        File[] imageFiles = imageDir.listFiles();
        for (File imageFile : imageFiles) {
            // 查找到不匹配的文件,则需要删除
            boolean isIn = true;
            for (String url : urls) {
                File file = new File(url);
                // Matching compares file names only, ignoring folders. With urls ["images/a.png"],
                // a.png is kept and b.png is deleted.
                if (imageFile.getName().equals(file.getName())) {
                    isIn = false;
                    break;
                }
            }
            // A file whose name matches none of the urls is deleted.
            if (isIn) {
                imageFile.delete();
            }
        }
    }

    public void deleteEditContent(EditContent editContent, ResultCallback<Boolean> callback) {
        if (null == editContent || null == callback) {
            return;
        }

        Observable.just(editContent)
                .subscribeOn(Schedulers.io())
                .map(new Func1<EditContent, Boolean>() {
                    @Override
                    public Boolean call(EditContent content) {
                        // The folder is found from the worksId in the edit directory for the
                        // logged-in user.
                        boolean success = deleteUserFile(UserCache.getInstance().getUserId(), content.worksId, PathConfig.editDir);
                        // The database row is removed even if the file delete failed; only the
                        // file result is reported.
                        content.deleteFromDB();
                        return success;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        callback.onComplete(success);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.onComplete(false);
                    }
                });
    }

    public void findLatestEditContent(long userId, long worksId, ResultCallback<EditContent> callback) {
        if (null == callback) {
            return;
        }

        Observable.just(userId).subscribeOn(Schedulers.io())
                .map(new Func1<Long, EditContent>() {
                    @Override
                    public EditContent call(Long aLong) {
                        // Rows come newest first, filtered by user and works id.
                        List<EditContent> editContentList = LitePal.order("time desc")
                                .where("userId=? and worksId=?", String.valueOf(userId), String.valueOf(worksId))
                                .find(EditContent.class, true);

                        if (null != editContentList && !editContentList.isEmpty()) {
                            // Works whose files are all missing are pruned from disk, the database
                            // and this list before the newest row is picked.
                            removeMissingWorks(aLong, editContentList);
                        }
                        // Returns the newest row that survived pruning, or null when none did.
                        return null != editContentList && !editContentList.isEmpty() ? editContentList.get(0) : null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<EditContent>() {
                    @Override
                    public void call(EditContent editContent) {
                        callback.onComplete(editContent);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.onComplete(null);
                    }
                });
    }

    public void listEditContentsByState(long userId, int state, ResultCallback<List<EditContent>> callback) {
        if (null == callback) {
            return;
        }

        Observable.just(userId).subscribeOn(Schedulers.io())
                .map(new Func1<Long, List<EditContent>>() {
                    @Override
                    public List<EditContent> call(Long aLong) {
                        // Same newest-first query and pruning, filtered by state.
                        List<EditContent> editContentList = LitePal.order("time desc").where("userId=? and state=?", String.valueOf(userId), String.valueOf(state)).find(EditContent.class, true);
                        if (null != editContentList && !editContentList.isEmpty()) {
                            removeMissingWorks(aLong, editContentList);
                        }
                        return editContentList;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<EditContent>>() {
                    @Override
                    public void call(List<EditContent> editContents) {
                        callback.onComplete(editContents);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.onComplete(null);
                    }
                });
    }

    public void listEditContentsByUser(long userId, ResultCallback<List<EditContent>> callback) {
        if (null == callback) {
            return;
        }

        Observable.just(userId).subscribeOn(Schedulers.io())
                .map(new Func1<Long, List<EditContent>>() {
                    @Override
                    public List<EditContent> call(Long aLong) {
                        // Same pruning over every row of the user.
                        List<EditContent> editContentList = LitePal.order("time desc").where("userId=?", String.valueOf(userId)).find(EditContent.class, true);
                        if (null != editContentList && !editContentList.isEmpty()) {
                            removeMissingWorks(aLong, editContentList);
                        }
                        return editContentList;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<EditContent>>() {
                    @Override
                    public void call(List<EditContent> editContents) {
                        callback.onComplete(editContents);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.onComplete(null);
                    }
                });
    }

    /**
     * Without a callback nothing runs.
     */
    public void syncUserContents(ResultCallback<Boolean> callback) {
        if (null == callback) {
            return;
        }

        Observable.just(null).subscribeOn(Schedulers.io())
                .map(new Func1<Object, List<EditContent>>() {
                    @Override
                    public List<EditContent> call(Object o) {
                        // Selects rows saved under user id 0 and tries to move them to the
                        // logged-in user.
                        List<EditContent> editContentList = LitePal.order("time desc").where("userId=0").find(EditContent.class, true);
                        migrateUserWorks(editContentList);
                        return editContentList;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<EditContent>>() {
                    @Override
                    public void call(List<EditContent> editContents) {
                        // Swaps in the reloaded row with the same worksId, so currentContent shows
                        // the migrated user id and paths.
                        if (null != currentContent && null != editContents) {
                            for (EditContent editContent : editContents) {
                                if (currentContent.worksId == editContent.worksId) {
                                    currentContent = editContent;
                                    break;
                                }
                            }
                        }
                        // Reports true whenever no error was thrown, even if nothing was migrated.
                        callback.onComplete(true);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.onComplete(false);
                    }
                });
    }

    private void migrateUserWorks(List<EditContent> editContents) {
        if (null == editContents || editContents.isEmpty()) {
            return;
        }

        for (EditContent editContent : editContents) {
            // A works counts as present if at least one item has data.json under user 0.
            boolean hasSync = false;
            for (EditContentItem editContentItem : editContent.itemList) {
                String desDirPath = CacheKeyUtil.getDesignDirectory(PathConfig.editDir, 0, editContent.worksId, editContentItem.designId);
                if (FileUtils.exists(desDirPath + "data.json")) {
                    hasSync = true;
                    break;
                }
            }

            if (hasSync) {
                // Nothing moves while logged out, so the rows stay under user 0.
                if (UserCache.getInstance().isUserLogin()) {
                    String srcRootDir = PathConfig.editDir;
                    String desRootDir = PathConfig.editDir;
                    long userId = UserCache.getInstance().getUserId();
                    String srcDir = CacheKeyUtil.getDesignNewDirectory(srcRootDir, 0, editContent.worksId);
                    String desDir = CacheKeyUtil.getDesignNewDirectory(desRootDir, userId, editContent.worksId);

                    try {
                        // Copies the whole works folder from user 0 to the current user, and the
                        // source folder is kept.
                        if (FileUtils.copyDirectory(srcDir, desDir)) {
                            editContent.userId = userId;
                            for (EditContentItem editContentItem : editContent.itemList) {
                                String desDirWork = CacheKeyUtil.getDesignDirectory(PathConfig.editDir, userId, editContent.worksId, editContentItem.designId);
                                // Item paths are rewritten to the new user's folder before the row
                                // is saved. If the copy fails, the row is not changed.
                                editContentItem.jsonPath = desDirWork + "data.json";
                                editContentItem.imageResRoot = desDirWork + "images";
                            }

                            editContent.saveToDB();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 移除丢失的编辑设计
     *
     * @param userId id
     * @param editContentList 编辑内容
     */
    private void removeMissingWorks(long userId, List<EditContent> editContentList) {
        if (null == editContentList || editContentList.isEmpty()) {
            return;
        }

        // i moves forward only when no row was removed, because a remove shifts the next row into
        // slot i.
        for (int i = 0; i < editContentList.size(); ) {
            EditContent editContent = editContentList.get(i);
            // The content currently open is never pruned.
            if (null != currentContent && currentContent.worksId == editContent.worksId) {
                i++;
                continue;
            }

            int missingItems = 0;
            for (EditContentItem editContentItem : editContent.itemList) {
                boolean missingItem = true;
                String designDir = CacheKeyUtil.getDesignDirectory(PathConfig.editDir, userId, editContent.worksId, editContentItem.designId);
                // An item is present only if it has data.json and either thumb.jpg or thumb.png.
                if (FileUtils.exists(designDir + "data.json")
                        && (FileUtils.exists(designDir + "thumb.jpg") || FileUtils.exists(designDir + "thumb.png"))) {
                    missingItem = false;
                }

                if (missingItem) {
                    missingItems++;
                }
            }

            // The works is removed only when every item is missing: with three items and two
            // missing, it is kept. An empty item list also matches, since 0 equals 0.
            if (missingItems == editContent.itemList.size()) {
                // 所有作品都需要移除
                String designRootDir = CacheKeyUtil.getDesignNewDirectory(PathConfig.editDir, userId, editContent.worksId);
                // Deletes the works folder, then the list entry and the database row.
                FileUtils.deleteFile(designRootDir);

                // 删除对象
                editContentList.remove(i);

                // 删除数据库对象
                editContent.deleteFromDB();
            } else {
                i++;
            }
        }
    }

    /**
     * 移动编辑内容到设计
     *
     * @param editContent
     * @param wasDeleted
     * @param callback
     */
    public void deleteOrMigrateContent(EditContent editContent, boolean wasDeleted, ResultCallback<Boolean> callback) {
        // A null argument returns without calling back.
        if (null == editContent || null == callback) {
            return;
        }

        // 拷贝编辑内容到作品目录
        Observable.just(editContent)
                .subscribeOn(Schedulers.io())
                .map(new Func1<EditContent, Boolean>() {
                    @Override
                    public Boolean call(EditContent editContent) {
                        boolean success;
                        // For deleted content the files are moved from the edit folder to the
                        // works folder, and the row is removed whether or not the move worked.
                        if (wasDeleted) {
                            success = migrateUserFile(editContent.worksId, PathConfig.editDir, PathConfig.worksDir);
                            editContent.deleteFromDB();
                        } else {
                            // For content that is kept, the files are only copied, and the edit
                            // folder stays in place.
                            success = copyUserFileIfChanged(editContent.worksId, PathConfig.editDir, PathConfig.worksDir);
                        }

                        return success;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        callback.onComplete(success);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.onComplete(false);
                    }
                });
    }

    /**
     * Nothing is exported, and no callback runs, without a selection or an open editor.
     */
    public void exportElementsJson(List<EditElement> selectList, ResultCallback<Boolean> callback) {
        if (null == selectList || selectList.isEmpty() || null == canvasEditor) {
            return;
        }

        String copyRootPath = CacheKeyUtil.getCopyDirectory();
        // Clears any earlier export so elements.json holds only this selection.
        if (FileUtils.exists(copyRootPath)) {
            FileUtils.deleteFile(copyRootPath);
        } else {
            CacheKeyUtil.createDir(copyRootPath);
        }

        // Shared by the renderer callbacks, which can arrive in any order; contents are added in
        // the order they arrive.
        int[] counter = {0};
        boolean[] success = {true};
        List<CanvasContent> canvasContentList = new ArrayList<>();
        int total = selectList.size();
        for (EditElement editElement : selectList) {
            // Each element's content is exported by CanvasRenderer into the copy folder, using the
            // editor's folders and image URL prefix.
            CanvasRenderer.getInstance().exportContent(editElement.getContentData(), canvasEditor.getRootPath(), canvasEditor.getRelativeDir(), canvasEditor.getImageUrlPrefix(), copyRootPath, new CanvasRenderer.RenderCallback<CanvasContent>() {
                @Override
                public void accept(CanvasContent newData) {
                    counter[0]++;
                    // One null result fails the whole export, and later results are no longer
                    // collected.
                    success[0] = success[0] && (null != newData);

                    if (success[0]) {
                        canvasContentList.add(newData);
                    }

                    // The last report writes the json and calls back once.
                    if (counter[0] >= total) {
                        // 将剪切板内容保存
                        if (success[0] && !canvasContentList.isEmpty()) {
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            // The custom serializer pairs with the Deserialiser used in
                            // loadElementsFromJson.
                            gsonBuilder.registerTypeAdapter(CanvasContent.class, new CanvasContent.Serializer());
                            String jsonString = gsonBuilder.create().toJson(canvasContentList);

                            String jsonFilePath = copyRootPath + "elements.json";
                            success[0] = FileUtils.writeText(jsonString, jsonFilePath);
                        }

                        if (null != callback) {
                            callback.onComplete(success[0]);
                        }
                    }
                }
            });
        }
    }

    public void purgeDeletedContents(CompleteCallback completeCallback) {
        Observable.just(null).subscribeOn(Schedulers.io())
                .map(new Func1<Object, Void>() {
                    @Override
                    public Void call(Object o) {
                        // Loads every row, for all users.
                        List<EditContent> editContentList = LitePal.findAll(EditContent.class, true);

                        for (EditContent editContent : editContentList) {
                            // Only rows in state 4 are purged: the files go first, under the row's
                            // own user id, then the row.
                            if (4 == editContent.state) {
                                deleteUserFile(editContent.userId, editContent.worksId, PathConfig.editDir);
                                editContent.deleteFromDB();
                            }
                        }

                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // The callback runs whether the purge succeeded or threw.
                        if (null != completeCallback) {
                            completeCallback.onComplete();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (null != completeCallback) {
                            completeCallback.onComplete();
                        }
                    }
                });
    }

    public void showDesignPreviewReadOnly(FragmentManager fragmentManager, DesignContent designContent, int sizeType, DesignContentPreviewDialog.OnPreviewDismissListener onPreviewDismissListener) {
        // Read-only preview: mode 1, source -1, collect option shown, recommendations hidden.
        showDesignPreview(fragmentManager, designContent, sizeType, 1, -1, true, false, onPreviewDismissListener);
    }

    public void showDesignPreviewDefault(FragmentManager activity, DesignContent designContent, int sizeType, int localImagePos, boolean localImageMode, boolean showExample, DesignContentPreviewDialog.OnPreviewDismissListener onPreviewDismissListener) {
        // Default preview: mode 0 with the caller's source position and flags.
        showDesignPreview(activity, designContent, sizeType, 0, localImagePos, localImageMode, showExample, onPreviewDismissListener);
    }

    /**
     * A null manager or null content shows nothing.
     */
    public void showDesignPreview(FragmentManager fragmentManager, DesignContent designContent, int sizeType, int spliceType, int localImagePos, boolean localImageMode, boolean showExample, DesignContentPreviewDialog.OnPreviewDismissListener onPreviewDismissListener) {
        if (null == fragmentManager || null == designContent) {
            return;
        }

        // The same dialog is reused, and any copy still showing is closed before it is set up
        // again.
        if (null == previewDialog) {
            previewDialog = new DesignContentPreviewDialog();
        } else {
            if (null != previewDialog.getDialog() && previewDialog.getDialog().isShowing()) {
                previewDialog.dismissAllowingStateLoss();
            }
        }
        // spliceType goes to setMode, localImagePos to setSourceType, localImageMode to
        // setCollectVisible and showExample to setRecommendVisible.
        previewDialog.setMode(spliceType);
        previewDialog.setType(sizeType);
        previewDialog.setContent(designContent);
        previewDialog.setSourceType(localImagePos);
        previewDialog.setCollectVisible(localImageMode);
        previewDialog.setRecommendVisible(showExample);
        previewDialog.setOnDismissListener(onPreviewDismissListener);
        previewDialog.showDialog(fragmentManager, "");
    }

    public void openEditContent(FragmentActivity activity, int sizeType, EditContent editContent, boolean save, boolean openInEditMode, boolean fromTemplate) {
        if (null == activity || null == editContent) {
            return;
        }

        // Saves the shared state that openEditor and removeMissingWorks read.
        currentContent = editContent;
        // State 1 is what openEditor checks before reopening.
        editContent.updateState(1, save);
        editMode = sizeType;
        this.openInEditMode = openInEditMode;
        this.fromTemplate = fromTemplate;

        // 这些类型需要更新画布的自定义数据
        if (1 == sizeType || 2 == sizeType || 3 == sizeType || 4 == sizeType || 5 == sizeType) {
            List<EditContentItem> itemList = editContent.itemList;
            if (null != itemList) {
                for (EditContentItem item : itemList) {
                    CanvasModel canvasModel = CanvasModel.parseFromJsonFile(item.jsonPath);
                    if (null != canvasModel) {
                        CanvasModel.CanvasData data = canvasModel.data;
                        data.customData = WatermarkUtils.updateCustomData(data.customData, 1);
                        canvasModel.saveToJsonFile(item.jsonPath);
                    }
                }
            }
        }

        // When permission is still needed, only the request (code 10100) is made and the editor is
        // not started. openEditor can start it later from the saved state.
        if (PermissionUtil.needRequestPermission()) {
            PermissionUtil.requestPermission(activity, 10100);
        } else {
            EditActivity.start(activity, sizeType, PathConfig.editDir, openInEditMode);
        }
    }

    public void openH5Design(FragmentActivity activity, DesignContent designContent, ResultCallback<Boolean> callback) {
        if (null == activity || null == designContent) {
            return;
        }

        // Opens the H5 editor only when the response has both a code and a design URL; everything
        // else reports false.
        ResponseSubscriber<BaseResponse<H5DesignUrl>> subscriber = new ResponseSubscriber<BaseResponse<H5DesignUrl>>() {
            @Override
            public void onResponse(BaseResponse<H5DesignUrl> response) {
                if (null != response && response.isSucceed()) {
                    H5DesignUrl h5DesignUrl = response.getResult();
                    if (null != h5DesignUrl && !TextUtils.isEmpty(h5DesignUrl.code) && !TextUtils.isEmpty(h5DesignUrl.designUrl)) {
                        H5EditActivity.start(activity, h5DesignUrl.code, h5DesignUrl.designUrl);
                        if (null != callback) {
                            callback.onComplete(true);
                        }
                        return;
                    }
                }

                if (null != callback) {
                    callback.onComplete(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (null != callback) {
                    callback.onComplete(false);
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }
        };

        // Collected content is first turned into its detail content, so it takes the template or
        // works branch below.
        DesignContent content = designContent;
        if (content instanceof DesignCollectContent) {
            content = ((DesignCollectContent) content).detailToDesignContent();
        }

        if (content instanceof DesignTemplateContent) {
            // Templates are looked up by template id with an empty code.
            ApiManager.getInstance().getH5DesignUrl(content.getTemplateID(), "").subscribe(subscriber);
        } else if (content instanceof DesignWorksContent) {
            DesignWorksContent worksContent = (DesignWorksContent) content;
            // Works are looked up by the first item's code, with -1 as the template id. Works with
            // no items or no code report false.
            if (null != worksContent.itemList && !worksContent.itemList.isEmpty() && !TextUtils.isEmpty(worksContent.itemList.get(0).code)) {
                ApiManager.getInstance().getH5DesignUrl(-1L, worksContent.itemList.get(0).code).subscribe(subscriber);
            } else if (null != callback) {
                callback.onComplete(false);
            }
        }
    }

    /**
     * 将证件照模板打开到编辑页面
     *
     * @param activity
     * @param designContent
     * @param imageRootPath
     * @param transform
     * @param callback
     */
    public void prepareTemplateDesign(FragmentActivity activity, DesignTemplateContent designContent, String imageRootPath, CanvasTransform transform, ResultCallback<Boolean> callback) {
        // An invalid activity, content or image folder returns without calling back.
        if (null == activity || null == designContent || TextUtils.isEmpty(imageRootPath) || !FileUtils.exists(imageRootPath)) {
            return;
        }

        // Only single-item passport templates that have a splice json URL continue.
        if (!isPassportTemplate(designContent)) {
            // 不符合证件照，直接返回
            if (null != callback) {
                callback.onComplete(false);
            }
            return;
        }

        // 请求设计id
        fetchDesignIdDetail(designContent, new TransformSpliceCallback(this, imageRootPath, transform, activity, callback));
    }

    /**
     * 获取设计id detail
     *
     * @param callback
     */
    private void fetchDesignIdDetail(DesignContent designTemplateContent, BiCallback<Boolean, EditContent> callback) {
        // Content without items, or a null callback, returns without calling back.
        if (null == designTemplateContent || null == designTemplateContent.getItemList() || designTemplateContent.getItemList().isEmpty() || null == callback) {
            return;
        }

        Observable<BaseResponse<DesignIDDetail>> observable = createIdDetailObservable(designTemplateContent);
        // Content types that createIdDetailObservable does not handle report false with no
        // content.
        if (null == observable) {
            callback.onResult(false, null);
            return;
        }
        // DesignIdDetailHandler receives the id list together with the content and the callback.
        observable.subscribe(new DesignIdDetailHandler(this, designTemplateContent, callback));
    }

    /**
     * Names a new design with a compact date stamp. "Works-" is the prefix unless there is a top
     * activity to supply the localized string.
     */
    final String createDefaultName() {
        // 生成默认名称
        String name = "Works-" + DateUtils.formatDateCompact(DateUtils.now());
        Context context = BaseApplication.getInstance().getTopActivity();
        if (null != context) {
            name = context.getString(R.string.shejigao) + "-" + DateUtils.formatDateCompact(DateUtils.now());
        }
        return name;
    }

    private Observable<BaseResponse<DesignIDDetail>> createIdDetailObservable(DesignContent designTemplateContent) {
        Observable<BaseResponse<DesignIDDetail>> observable = null;
        if (designTemplateContent instanceof DesignTemplateContent || designTemplateContent instanceof DesignCollectContent) {
            // Templates and collected content ask the server for item count plus one ids.
            observable = ApiManager.getInstance().getDesignId(designTemplateContent.getItemList().size() + 1);
        } else if (designTemplateContent instanceof DesignWorksContent) {
            DesignWorksContent worksContent = (DesignWorksContent) designTemplateContent;

            // Works already have ids, so the response is built locally on io instead of through a
            // network request.
            observable = Observable.just(worksContent).subscribeOn(Schedulers.io())
                    .map(new Func1<DesignWorksContent, BaseResponse<DesignIDDetail>>() {
                        @Override
                        public BaseResponse<DesignIDDetail> call(DesignWorksContent worksContent) {
                            long worksId = worksContent.userWorksId;
                            List<Long> designWorksIdList = new ArrayList<>();
                            for (DesignWorksItem worksItem : worksContent.itemList) {
                                designWorksIdList.add(worksItem.designId);
                            }

                            // 非本地作品，且作品文件齐全时拷贝到草稿目录
                            if (!worksContent.isLocal()) {
                                // A works that is not local is copied into the edit folder only if
                                // every design has data.json in the works folder; otherwise
                                // nothing is copied.
                                boolean hasSync = true;
                                for (long designId : designWorksIdList) {
                                    String jsonPath = CacheKeyUtil.getDesignDirectory(PathConfig.worksDir, UserCache.getInstance().getUserId(), worksId, designId) + "data.json";
                                    if (!FileUtils.exists(jsonPath)) {
                                        hasSync = false;
                                        break;
                                    }
                                }
                                if (hasSync) {
                                    copyUserFileIfChanged(worksId, PathConfig.worksDir, PathConfig.editDir);
                                }
                            }

                            BaseResponse<DesignIDDetail> response = new BaseResponse<>();
                            DesignIDDetail designIDDetail = new DesignIDDetail();
                            designIDDetail.idList = new ArrayList<>();
                            // The works id comes first, then the design ids in item order: works
                            // 100 with designs 5 and 6 gives [100, 5, 6].
                            designIDDetail.idList.add(worksId);
                            designIDDetail.idList.addAll(designWorksIdList);

                            // Ret 0 marks the built response as successful for
                            // DesignIdDetailHandler.
                            response.setRet(0);
                            response.setResult(designIDDetail);

                            return response;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread());
        }

        // null for any other content type, which fetchDesignIdDetail reports as failure.
        return observable;
    }

    /**
     * Same answer as needsElementBusinessInfo.
     */
    public boolean hasBusinessDetect(EditElement element, DesignTemplateDetectInfo templateDetectInfo) { return needsElementBusinessInfo(element, templateDetectInfo); }
    /**
     * Same as showDesignPreviewReadOnly.
     */
    public void showDesignPreviewNoSplice(FragmentManager fragmentManager, DesignContent designContent, int sizeType, DesignContentPreviewDialog.OnPreviewDismissListener listener) { showDesignPreviewReadOnly(fragmentManager, designContent, sizeType, listener); }
    /**
     * Same as openH5Design.
     */
    public void openDesignAsH5(FragmentActivity activity, DesignContent designContent, ResultCallback<Boolean> callback) { openH5Design(activity, designContent, callback); }
    public void releaseEditor() {
        if (canvasEditor != null) {
            // The controller is released before the field is cleared, so later calls see no
            // editor.
            canvasEditor.release();
        }
        canvasEditor = null;
    }
}
