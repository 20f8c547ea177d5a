/*
 * Turns the current design's template config into a server-rendered video and reports progress and
 * results through listener callbacks. setContent parses the first item's JSON into the singleton's
 * templateConfig. generateVideo clones that config and uploads each local image on a background
 * AsyncTask, forwarding upload progress as generate progress. When every upload succeeds, it posts
 * hand-built image and text JSON arrays to request generation. setContent must run first, or
 * generateVideo returns without any callback. queryGenerateStatus later checks one video by id and
 * maps its generateStatus the same way requestGenerate does.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.network.ApiManager;
import app.network.ResponseSubscriber;

import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignContentItem;
import com.elrebex.base.model.DesignTemplateItem;
import com.elrebex.base.model.DesignWorksItem;
import com.elrebex.base.model.VideoTemplateConfig;
import com.elrebex.base.model.VideoTemplateContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.TemplateModel;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.CacheKeyUtil;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.ImageUtil;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Observable;

public class VideoTemplateManager {
    /**
     * Created lazily by getInstance under a class lock, so all callers share the same content and
     * templateConfig.
     */
    private static VideoTemplateManager instance = null;
    /**
     * Replaced only by setContent; loadTemplate reads its template id and generateVideo reads its
     * first item.
     */
    private DesignContent content = null;
    /**
     * Parsed in setContent and left null when there is no usable first item or JSON; generateVideo
     * sends a clone() of it, not this reference.
     */
    private VideoTemplateConfig templateConfig = null;

    public interface TemplateListener {
        void onLoaded(TemplateModel templateModel);
        void onLoadError(String hint);
    }
    /**
     * onGenerated fires for status 1 with the video id and finish time. onGenerateResult carries
     * ret 0 with the content for status 2, and -1 or the server's ret for failures.
     * onGenerateProgress carries upload percentages.
     */
    public interface GenerateListener {
        void onGenerated(long templateId, String path, long id, long finishTimeStamp);
        void onGenerateResult(long templateId, String path, int ret, String msg, VideoTemplateContent videoTemplateContent);
        void onGenerateProgress(long templateId, String path, int progress);
    }

    public interface UploadListener {
        void onUploadStart(long templateId, String path);
        void onUploadProgress(long templateId, String path, int progress);
        void onUploadFinished(long templateId, String path, boolean isSuccess);
    }

    /**
     * Second null check inside the lock keeps two threads that both saw null from creating two
     * instances.
     */
    public static VideoTemplateManager getInstance() {
        if (instance == null) {
            synchronized (VideoTemplateManager.class) {
                if (instance == null) {
                    instance = new VideoTemplateManager();
                }
            }
        }

        return instance;
    }

    /**
     * Returns false when the source is missing or cannot be decoded. Otherwise it applies the EXIF
     * rotation and returns writeBitmapToPath's result at quality 90.
     */
    private boolean rotateAndSaveImage(String srcImagePath, String dstImagePath) {
        final File file = new File(srcImagePath);
        if (!file.exists()) {
            return false;
        }

        Bitmap srcBitmap = BitmapFactory.decodeFile(srcImagePath);
        if (srcBitmap == null) {
            return false;
        }

        int orientation = ImageUtil.getExifRotation(srcImagePath);
        // An orientation of 0 writes the decoded bitmap unchanged; 90, for example, builds a new
        // rotated bitmap whose width and height are swapped.
        if (orientation != 0) {
            Matrix m = new Matrix();
            m.postRotate(orientation);
            srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), m, true);
        }

        return ImageUtil.writeBitmapToPath(srcBitmap, dstImagePath, 90);
    }

    /**
     * 上传模板所需要的图片资源
     */
    class UploadImagesTask extends AsyncTask<Void, Integer, List<Observable<BaseResponse>>> {
        /**
         * path keys the cache directory that the rotated copies are written to and that is deleted
         * afterwards; templateId is passed to every upload and callback.
         */
        private String path;
        private long templateId;
        private VideoTemplateConfig config;
        private UploadListener listener;

        public UploadImagesTask(String path, long templateId, VideoTemplateConfig config, UploadListener listener) {
            this.path = path;
            this.templateId = templateId;
            this.config = config;
            this.listener = listener;
        }

        @Override
        protected List<Observable<BaseResponse>> doInBackground(Void... voids) {
            // Runs off the main thread because decoding, rotating and writing bitmaps is slow; it
            // only builds the request list, which onPostExecute subscribes to.
            List<Observable<BaseResponse>> requests = new ArrayList<>();
            // imageParam entry i describes asset i, so the lists must line up; if they do not, no
            // uploads are built and the list stays empty.
            if (config != null && config.assets != null && config.imageParam != null && config.assets.size() == config.imageParam.size()) {
                for (int i = 0; i < config.imageParam.size(); i++) {
                    String fileName = config.imageParam.get(i) != null ? config.imageParam.get(i).fileName : null;
                    // Skips entries with no file, with a remote URL that is already on the server,
                    // or whose local file is gone.
                    if (TextUtils.isEmpty(fileName) || fileName.startsWith("http") || fileName.startsWith("https") || !FileUtils.isFileExists(fileName)) {
                        continue;
                    }

                    String assetPath = config.assets.get(i).p;
                    // The rotated copy is named after the asset's p inside the cache directory for
                    // path, so the upload and the asset share a name.
                    String dstImagePath = CacheKeyUtil.getDirectory(path) + assetPath;
                    boolean result = rotateAndSaveImage(fileName, dstImagePath);
                    // If rotation or saving fails, the original file is uploaded instead.
                    if (result) {
                        fileName = dstImagePath;
                    }
                    // 上传照片
                    requests.add(ApiManager.getInstance().uploadTemplateFile(path, templateId, assetPath, fileName));
                }
            }

            return requests;
        }

        @Override
        protected void onPostExecute(List<Observable<BaseResponse>> requests) {
            super.onPostExecute(requests);
            // One-element arrays let the anonymous subscriber update these counters; index starts
            // at 1 so the first response reports 1/n.
            int [] index = new int[] {1};
            // 记录是否全部上传成功
            boolean[] isSuccess = new boolean[] { true };
            // concat runs the uploads one after another in list order. An empty list completes at
            // once, so onCompleted reports success and generation goes ahead with no uploads.
            Observable.concat(requests).subscribe(new ResponseSubscriber<BaseResponse>() {
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    if (listener != null) {
                        listener.onUploadFinished(templateId, path, false);
                    }

                    // 删除转换图的目录
                    FileUtils.deleteFile(CacheKeyUtil.getDirectory(path));
                }

                @Override
                public void onResponse(BaseResponse response) {
                    if (listener != null) {
                        int progress = 100;
                        // With 4 requests, the responses report 25, 50, 75 and 100; if index ever
                        // passes the list size, 100 is reported.
                        if (!requests.isEmpty() && index[0] <= requests.size()) {
                            // 计算上传进度
                            progress = (int)(((float)index[0] / requests.size()) * 100);
                        }

                        index[0]++;
                        listener.onUploadProgress(templateId, path, progress);
                    }

                    // The flag is only ANDed, so once one response fails, onCompleted reports
                    // false even if later ones succeed.
                    if (null == response) {
                        isSuccess[0] &= false;
                    } else {
                        isSuccess[0] &= response.isSucceed();
                    }
                }

                @Override
                public void onCompleted() {
                    super.onCompleted();
                    if (listener != null) {
                        listener.onUploadFinished(templateId, path, isSuccess[0]);
                    }

                    // 上传完成，删除缓存目录
                    FileUtils.deleteFile(CacheKeyUtil.getDirectory(path));
                }
            });
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Empty path or null config returns without any callback, so the caller's listener hears
     * nothing.
     */
    private void startUpload(String path, long templateId, VideoTemplateConfig config, UploadListener listener) {
        if (TextUtils.isEmpty(path) || config == null) {
            return;
        }

        if (listener != null) {
            listener.onUploadStart(templateId, path);
        }

        new UploadImagesTask(path, templateId, config, listener).execute();
    }

    /**
     * Builds the image and text JSON arrays as strings, requests generation, and maps the response
     * onto the GenerateListener.
     */
    private void requestGenerate(String path, long id, VideoTemplateConfig clone, GenerateListener listener) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        if (clone == null) {
            return;
        }

        String imageJson = "[";
        // Images are sent only for config type 1 with aligned lists; otherwise imageJson stays
        // "[]".
        if (1 == clone.type && clone.imageParam != null && clone.assets != null && clone.imageParam.size() == clone.assets.size()) {
            for (int i = 0; i < clone.imageParam.size(); i++) {
                String assetPath = clone.assets.get(i).p;
                VideoTemplateConfig.ImageBean imageBean = clone.imageParam.get(i);
                // 如果是用户更新的图片，那么更新filename为服务器上保存的路径
                if (imageBean != null && !TextUtils.isEmpty(imageBean.fileName) && (imageBean.fileName.startsWith("http") || imageBean.fileName.startsWith("https"))) {
                    assetPath = imageBean.fileName;
                }

                // Entries whose bean is null add nothing to the array.
                if (imageBean != null && !TextUtils.isEmpty(assetPath)) {
                    // Values are inserted with String.format without escaping, so a quote or
                    // backslash in a name breaks the JSON.
                    imageJson += String.format(Locale.US, "{\"fileName\":\"%s\", \"x\":%d, \"y\":%d, \"width\":%d, \"height\":%d, \"scale\":%f, \"rotate\":%f, \"dstWidth\":%d, \"dstHeight\":%d}",
                            assetPath, imageBean.x, imageBean.y, imageBean.width, imageBean.height, imageBean.scale, imageBean.rotate, clone.assets.get(i).w, clone.assets.get(i).h);
                    // clone.imageParam.size()-1是数组最后个元素索引，不加逗号
                    if (i < clone.imageParam.size() - 1) {
                        imageJson += ",";
                    }
                }
            }
        }
        // A comma follows every written element except index size-1, so skipped trailing entries
        // can leave one behind: with beans a, b, null the string "[{a},{b}," becomes "[{a},{b}]".
        if (imageJson.endsWith(",")) {
            imageJson = imageJson.substring(0, imageJson.length() - 1);
        }
        imageJson += "]";

        // Every non-null TextBean is written in list order, whatever its content.
        String textJson = "[";
        if (clone.textParam != null) {
            for (int i = 0; i < clone.textParam.size(); i++) {
                VideoTemplateConfig.TextBean textBean = clone.textParam.get(i);
                if (textBean != null) {
                    textJson += String.format("{\"idx\":%d, \"text\":\"%s\", \"bgImgUrl\":\"%s\"}",
                            textBean.idx, textBean.text, textBean.bgImgUrl);
                    // clone.textParam.size()-1是数组最后个元素索引，不加逗号
                    if (i < clone.textParam.size() - 1) {
                        textJson += ",";
                    }
                }
            }
        }
        if (textJson.endsWith(",")) {
            textJson = textJson.substring(0, textJson.length() - 1);
        }
        textJson += "]";

        // Sends the path, the template id, the cached user name and both arrays in one request.
        ApiManager.getInstance().getVideoTemplate(path, id, UserCache.getInstance().getUserName(), imageJson, textJson)
                .subscribe(new ResponseSubscriber<BaseResponse<VideoTemplateContent>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (listener != null) {
                            // Network errors reach the listener as ret -1 with an empty message.
                            listener.onGenerateResult(id, path, -1, "", null);
                        }
                    }

                    @Override
                    public void onResponse(BaseResponse<VideoTemplateContent> response) {
                        // A null response reports -1 and an empty message; a failed response
                        // passes on the server's ret and msg.
                        if (response == null || !response.isSucceed()) {
                            if (listener != null) {
                                listener.onGenerateResult(id, path, response == null ? -1 : response.getRet(), response == null ? "" : response.getMsg(), null);
                            }

                            return;
                        }

                        VideoTemplateContent videoTemplateContent = response.getResult();
                        // A null listener or an empty result ends here with no callback.
                        if (listener == null || videoTemplateContent == null) {
                            return;
                        }

                        // Status 1 means the video is finished, and 2 returns the content with ret
                        // 0; any other status is reported as -1.
                        int generateStatus = videoTemplateContent.generateStatus;
                        if (1 == generateStatus) {
                            listener.onGenerated(id, path, videoTemplateContent.videoId, videoTemplateContent.finishTimeStamp);
                        } else if (2 == generateStatus) {
                            listener.onGenerateResult(id, path, 0, "", videoTemplateContent);
                        } else {
                            listener.onGenerateResult(id, path, -1, "", null);
                        }
                    }
                });
    }

    /**
     * Requests page page of 10 template models, relative to the current content's template id, or
     * 0 when no content is set.
     */
    public void loadTemplate(int page, TemplateListener listener) {
        long currentTemplateId = 0;
        if (content != null) {
            currentTemplateId = content.getTemplateID();
        }

        ApiManager.getInstance().getTemplateModels(currentTemplateId, page, 10).subscribe(new ResponseSubscriber<BaseResponse<TemplateModel>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onLoadError("onError.");
                }
            }

            @Override
            public void onResponse(BaseResponse<TemplateModel> response) {
                if (response == null || !response.isSucceed()) {
                    if (listener != null) {
                        // A null response reports an empty hint; a successful response with a null
                        // result produces no callback at all.
                        listener.onLoadError(response == null ? "" : response.getMsg());
                    }

                    return;
                }

                TemplateModel templateModels = response.getResult();
                if (listener != null && templateModels != null) {
                    listener.onLoaded(templateModels);
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }
        });
    }

    /**
     * Any missing precondition returns without calling the listener. The template id comes from
     * the first item's getTypeTemplateID.
     */
    public void generateVideo(String path, GenerateListener listener) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        if (content == null || content.getItemList() == null || content.getItemList().isEmpty()) {
            return;
        }

        DesignContentItem itemBeen = content.getItemList().get(0);
        if (itemBeen == null) {
            return;
        }

        long id = itemBeen.getTypeTemplateID();
        // The clone is captured by the callback below, so a later setContent, which replaces
        // templateConfig, does not change what this run sends.
        VideoTemplateConfig clone = templateConfig != null ? templateConfig.clone() : null;
        if (clone == null) {
            return;
        }

        // Adapts upload callbacks to generate callbacks: the start reports progress 0, and
        // progress is passed through unchanged.
        startUpload(path, id, clone, new UploadListener() {
            @Override
            public void onUploadStart(long id, String path) {
                if (listener != null) {
                    listener.onGenerateProgress(id, path, 0);
                }
            }

            @Override
            public void onUploadProgress(long id, String path, int progress) {
                if (listener != null) {
                    listener.onGenerateProgress(id, path, progress);
                }
            }

            @Override
            public void onUploadFinished(long id, String path, boolean isSuccess) {
                // Any failed upload ends the flow with "upload error"; only full success goes on
                // to requestGenerate.
                if (!isSuccess) {
                    if (listener != null) {
                        listener.onGenerateResult(id, path, -1, "upload error", null);
                    }

                    return;
                }

                requestGenerate(path, id, clone, listener);
            }
        });
    }

    /**
     * Clears templateConfig first, so content without a parsable first item never keeps the
     * previous config.
     */
    public void setContent(DesignContent content) {
        this.content = content;
        templateConfig = null;

        if (content != null && content.getItemList() != null && !content.getItemList().isEmpty()) {
            DesignContentItem itemBeen = content.getItemList().get(0);
            if (itemBeen == null) {
                return;
            }

            if (itemBeen instanceof DesignTemplateItem) {
                // The string itself is parsed as JSON, not fetched.
                String jsonUrl = itemBeen.getJsonURL();
                if (!TextUtils.isEmpty(jsonUrl)) {
                    Gson gson = new Gson();
                    templateConfig = gson.fromJson(jsonUrl, VideoTemplateConfig.class);
                }
            } else if (itemBeen instanceof DesignWorksItem) {
                DesignWorksItem worksItem = (DesignWorksItem)itemBeen;
                if (worksItem.videoInfo != null) {
                    Gson gson = new Gson();
                    templateConfig = gson.fromJson(worksItem.videoInfo, VideoTemplateConfig.class);
                }
            }

            // Pads a missing imageParam with one null per asset, e.g. 3 assets give [null, null,
            // null]. The size checks in the upload task and requestGenerate then pass, and the
            // null entries are skipped there.
            if (templateConfig != null && templateConfig.assets != null && templateConfig.imageParam == null) {
                templateConfig.imageParam = new ArrayList<>();
                for (int i = 0; i < templateConfig.assets.size(); i++) {
                    templateConfig.imageParam.add(null);
                }
            }
        }
    }

    /**
     * Returns the live object, so edits made by callers are what the next generateVideo clones.
     */
    public VideoTemplateConfig getTemplateConfig() {
        return templateConfig;
    }

    /**
     * id selects the generated video to query; templateId and path are only passed back to the
     * listener.
     */
    public void queryGenerateStatus(final String path, final long templateId, long id, GenerateListener listener) {
        ApiManager.getInstance().getVideoTemplates(String.valueOf(id)).subscribe(new ResponseSubscriber<BaseListResponse<VideoTemplateContent>>() {
            @Override
            public void onError(Throwable e) {
                // Network errors produce no listener callback here.
                super.onError(e);
            }

            @Override
            public void onResponse(BaseListResponse<VideoTemplateContent> response) {
                if (response == null || !response.isSucceed() || response.getResultList() == null) {
                    if (listener != null) {
                        listener.onGenerateResult(templateId, path, -1, "", null);
                    }
                    return;
                }

                List<VideoTemplateContent> videoTemplateContent = response.getResultList().getList();
                if (listener == null || videoTemplateContent == null || videoTemplateContent.isEmpty()) {
                    return;
                }

                // Only the first returned entry is checked, with the same status mapping as
                // requestGenerate.
                VideoTemplateContent videoTemplate = videoTemplateContent.get(0);
                int generateStatus = videoTemplate.generateStatus;
                if (1 == generateStatus) {
                    listener.onGenerated(templateId, path, videoTemplate.videoId, videoTemplate.finishTimeStamp);
                } else if (2 == generateStatus) {
                    listener.onGenerateResult(templateId, path, 0, "", videoTemplate);
                } else {
                    listener.onGenerateResult(templateId, path, -1, "", null);
                }
            }
        });
    }
}
