/*
 * Coordinates AI painting work from one shared singleton. submitImageTask sends a generation
 * request through ApiManager and then schedules PollTask on a main-thread Handler to fetch the
 * result. loadPaintingRecords and loadCartoonRecords query LitePal on an io thread, drop records
 * whose image file is gone, and deliver the list on the main thread. uploadReferenceImage shrinks
 * a bitmap, saves it to a temporary file and uploads it. The template, preview, mask and transform
 * fields hold data that one screen sets and another reads through the getters.
 */
package app.editor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elrebex.base.R;
import com.elrebex.base.model.AIPaintingRecord;
import com.elrebex.base.model.AIPaintingReferenceImage;
import com.elrebex.base.model.AIPaintingResult;
import com.elrebex.base.model.AIPaintingTemplateContent;
import com.elrebex.base.model.AIPhoto2CartoonRecord;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.CutImageResponse;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.CacheKeyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.ResultCallback;
import rx.functions.Func1;
import rx.functions.Action1;
import app.network.ApiManager;
import app.network.ResponseSubscriber;
import org.litepal.LitePal;
import rx.Observable;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class AiPaintingManager
{
    /**
     * Created on the first getInstance call and kept for the life of the process, so every field
     * below is shared by all callers.
     */
    private static AiPaintingManager sInstance;

    // 作品模板
    private AIPaintingTemplateContent m_templateContent;
    /**
     * The singleton holds these bitmaps until a setter replaces them, so they stay in memory after
     * the screen that set them is gone.
     */
    private Bitmap m_previewBitmap = null;
    private Bitmap m_maskBitmap = null;

    /**
     * 删除不存在的ai绘画记录
     */
    private void removeInvalidPaintingRecords(List<AIPaintingRecord> paintingRecords)
    {
        // 删除不存在的绘图记录
        if (paintingRecords == null || paintingRecords.isEmpty())
        {
            return;
        }

        // The index moves forward only when a record is kept, because remove(i) shifts later items
        // down. For example, with [a(missing), b(present)], i=0 removes a, b moves to index 0 and
        // is checked at i=0, then i becomes 1 and the loop ends.
        for (int i = 0; i < paintingRecords.size(); )
        {
            AIPaintingRecord record = paintingRecords.get(i);
            if (!FileUtils.exists(record.imagePath))
            {
                FileUtils.deleteFile(record.imagePath);
                // The database row and the list entry are both removed, so the caller never
                // receives a record without an image, and the record does not come back on the
                // next load.
                record.deleteFromDB();
                paintingRecords.remove(i);
            }
            else
            {
                i++;
            }
        }
    }

    /**
     * 删除不存在的ai卡通记录
     */
    private void removeInvalidCartoonRecords(List<AIPhoto2CartoonRecord> paintingRecords)
    {
        // 删除不存在的绘图记录
        if (paintingRecords == null || paintingRecords.isEmpty())
        {
            return;
        }

        // Same in-place pruning as for painting records: the index only advances past records
        // whose file exists.
        for (int i = 0; i < paintingRecords.size(); )
        {
            AIPhoto2CartoonRecord record = paintingRecords.get(i);
            if (!FileUtils.exists(record.imagePath))
            {
                FileUtils.deleteFile(record.imagePath);
                record.deleteFromDB();
                paintingRecords.remove(i);
            }
            else
            {
                i++;
            }
        }
    }

    /**
     * Double-checked locking: the synchronized block runs only while no instance exists, and the
     * inner check stops two threads from each creating one.
     */
    public static AiPaintingManager getInstance()
    {
        if (sInstance == null)
        {
            synchronized (AiPaintingManager.class)
            {
                if (sInstance == null)
                {
                    sInstance = new AiPaintingManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns false without any request when duration is 0. Otherwise it returns true at once, and
     * the outcome arrives later through the callback: null on failure or timeout, the result data
     * on success. With duration 2, polling starts after 4000 ms and stops after at most 120
     * attempts.
     */
    public boolean submitImageTask(String path, int duration, int index, String text, int sampleSteps, int sampleNumber, float declarity, boolean isBottom, ResultCallback<AIPaintingResult.AIPaintingData> callback)
    {
        if (duration == 0)
        {
            return false;
        }

        // Single-element arrays let the anonymous subscriber and every PollTask in the chain read
        // and update the same task id, counter and limit, which a captured local int could not do.
        String[] taskId = {null};
        int[] currentCount = {0};
        int[] maxCount = {duration * 60};
        // Bound to the main looper, so every poll is posted to and starts from the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        ApiManager.getInstance().startCutImage(path, duration, index, text, sampleSteps, sampleNumber, declarity, isBottom)
                .subscribe(new ResponseSubscriber<BaseResponse<CutImageResponse>>()
                {
                    @Override
                    public void onError(Throwable t)
                    {
                        super.onError(t);

                        // A failed submit request ends the task at once with a null result; no
                        // polling is scheduled.
                        if (callback != null)
                        {
                            callback.onComplete(null);
                        }
                    }

                    @Override
                    public void onCompleted()
                    {
                        super.onCompleted();
                    }

                    @Override
                    public void onResponse(BaseResponse<CutImageResponse> response)
                    {
                        // A missing, failed or id-less response means there is nothing to poll, so
                        // the caller gets null right away.
                        if (response == null || !response.isSucceed() || response.getResult() == null || TextUtils.isEmpty(response.getResult().getTaskId()))
                        {
                            if (callback != null)
                            {
                                callback.onComplete(null);
                            }
                        }
                        else
                        {
                            //记录任务id
                            taskId[0] = response.getResult().getTaskId();
                            //延迟 duration*2 秒后开始轮询，之后每秒一次，最多 duration*60 次
                            handler.postDelayed(new PollTask(AiPaintingManager.this, taskId, currentCount, callback, maxCount, handler), (duration) * 2000);
                        }
                    }
                });

        // True only means the request was sent, not that a painting was produced.
        return true;
    }


    /**
     * Does nothing without a callback. Otherwise it loads the user's painting records newest first
     * by time, loading associations eagerly. Records whose image file is missing are deleted
     * first. The callback runs on the main thread with the list, or with null if the query or
     * pruning threw.
     */
    public void loadPaintingRecords(long userId, ResultCallback<List<AIPaintingRecord>> callback)
    {
        if (callback == null)
        {
            return;
        }

        // The emitted value only starts the chain; the query uses the captured userId, not the
        // mapped argument.
        Observable.just(userId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, List<AIPaintingRecord>>()
                {
                    @Override
                    public List<AIPaintingRecord> call(Long aLong)
                    {
                        // 反序列化
                        List<AIPaintingRecord> paintingRecordList = LitePal.order("time desc").where("userId=?", String.valueOf(userId)).find(AIPaintingRecord.class, true);
                        // Pruning deletes files and database rows, so it runs inside map on the io
                        // scheduler and not on the main thread.
                        if (paintingRecordList != null && !paintingRecordList.isEmpty())
                        {
                            removeInvalidPaintingRecords(paintingRecordList);
                        }

                        return paintingRecordList;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<AIPaintingRecord>>()
                {
                    @Override
                    public void call(List<AIPaintingRecord> paintingRecords)
                    {
                        callback.onComplete(paintingRecords);
                    }
                }, new Action1<Throwable>()
                {
                    @Override
                    public void call(Throwable throwable)
                    {
                        // Any exception from the query or pruning reaches the caller as null,
                        // while an empty result arrives as the list itself.
                        callback.onComplete(null);
                    }
                });
    }

    /**
     * Same flow as loadPaintingRecords, for photo-to-cartoon records and with the cartoon pruning
     * step.
     */
    public void loadCartoonRecords(long userId, ResultCallback<List<AIPhoto2CartoonRecord>> callback)
    {
        if (callback == null)
        {
            return;
        }

        Observable.just(userId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, List<AIPhoto2CartoonRecord>>()
                {
                    @Override
                    public List<AIPhoto2CartoonRecord> call(Long aLong)
                    {
                        // 反序列化
                        List<AIPhoto2CartoonRecord> paintingRecordList = LitePal.order("time desc").where("userId=?", String.valueOf(userId)).find(AIPhoto2CartoonRecord.class, true);
                        if (paintingRecordList != null && !paintingRecordList.isEmpty())
                        {
                            removeInvalidCartoonRecords(paintingRecordList);
                        }

                        return paintingRecordList;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<AIPhoto2CartoonRecord>>()
                {
                    @Override
                    public void call(List<AIPhoto2CartoonRecord> paintingRecords)
                    {
                        callback.onComplete(paintingRecords);
                    }
                }, new Action1<Throwable>()
                {
                    @Override
                    public void call(Throwable throwable)
                    {
                        callback.onComplete(null);
                    }
                });
    }

    /**
     * Math.random() returns a value in [0, 1), so the product is in [0, 5) and the cast gives 0 to
     * 4. For example, 0.999 * 5 = 4.995 gives 4. The clamp keeps the index inside the list if the
     * product ever reaches the size.
     */
    public String randomPrompt(Activity activity)
    {
        List<String> promptList = new ArrayList<>();
        promptList.add(activity.getString(R.string.ai_painting_random_prompt1));
        promptList.add(activity.getString(R.string.ai_painting_random_prompt2));
        promptList.add(activity.getString(R.string.ai_painting_random_prompt3));
        promptList.add(activity.getString(R.string.ai_painting_random_prompt4));
        promptList.add(activity.getString(R.string.ai_painting_random_prompt5));
        int randomN = (int) (Math.random() * promptList.size());
        if (randomN >= promptList.size())
        {
            randomN = promptList.size() - 1;
        }
        return promptList.get(randomN);
    }


    /**
     * Maps style indexes 0 to 11 to their localized names. Any other index returns an empty string
     * instead of failing.
     */
    public String getModelName(Activity activity, int index)
    {
        String modelName = "";
        if (0 == index)
        {
            modelName = activity.getString(R.string.deliberate_name);
        }
        else if (1 == index)
        {
            modelName = activity.getString(R.string.anything_name);
        }
        else if (2 == index)
        {
            modelName = activity.getString(R.string.guofeng_name);
        }
        else if (3 == index)
        {
            modelName = activity.getString(R.string.chilloutmix_name);
        }
        else if (4 == index)
        {
            modelName = activity.getString(R.string.comic_name);
        }
        else if (5 == index)
        {
            modelName = activity.getString(R.string.pixar_name);
        }
        else if (6 == index)
        {
            modelName = activity.getString(R.string.thirdD_name);
        }
        else if (7 == index)
        {
            modelName = activity.getString(R.string.oil_name);
        }
        else if (8 == index)
        {
            modelName = activity.getString(R.string.cg_name);
        }
        else if (9 == index)
        {
            modelName = activity.getString(R.string.ghibli_name);
        }
        else if (10 == index)
        {
            modelName = activity.getString(R.string.sc_name);
        }
        else if (11 == index)
        {
            modelName = activity.getString(R.string.backroom_name);
        }

        return modelName;
    }

    /**
     * A null bitmap returns false with no callback. A failed save calls back with null and returns
     * false. Otherwise it returns true, and the callback later receives the uploaded image URL or
     * null.
     */
    public boolean uploadReferenceImage(Bitmap bitmap, boolean isPng, ResultCallback<String> result)
    {
        if (bitmap == null)
        {
            return false;
        }

        Bitmap previewBitmap = bitmap;
        // Only a bitmap with a side longer than 1500 px goes through fitWithinBounds; smaller ones
        // are saved unchanged.
        if (bitmap.getWidth() > 1500 || bitmap.getHeight() > 1500)
        {
            previewBitmap = ImageUtil.fitWithinBounds(bitmap, 1500, 1500);
        }
        // A random UUID names the temporary file, so uploads running at the same time each write
        // their own file.
        String tempBackgroundImagePath = CacheKeyUtil.getPhotoPath(UUID.randomUUID().toString(), isPng);
        if (!ImageUtil.saveBitmapDefault(previewBitmap, tempBackgroundImagePath, isPng))
        {
            if (null != result)
            {
                result.onComplete(null);
            }

            return false;
        }

        ApiManager.getInstance().uploadReferenceImage(tempBackgroundImagePath)
                .subscribe(new ResponseSubscriber<BaseResponse<AIPaintingReferenceImage>>()
                {
                    @Override
                    public void onCompleted()
                    {
                        super.onCompleted();
                        // The temporary file is removed on both the completion path and the error
                        // path, so it does not stay in the cache once the upload finishes.
                        FileUtils.deleteFile(tempBackgroundImagePath);
                    }

                    @Override
                    public void onError(Throwable t)
                    {
                        super.onError(t);

                        FileUtils.deleteFile(tempBackgroundImagePath);
                        if (result != null)
                        {
                            result.onComplete(null);
                        }
                    }

                    @Override
                    public void onResponse(BaseResponse<AIPaintingReferenceImage> response)
                    {
                        if (response == null || !response.isSucceed() || response.getResult() == null)
                        {
                            if (result != null)
                            {
                                result.onComplete(null);
                            }
                        }
                        else
                        {
                            if (result != null)
                            {
                                // The caller gets only the server's referenceImageUrl, not the
                                // whole response.
                                result.onComplete(response.getResult().referenceImageUrl);
                            }
                        }
                    }

                });

        return true;
    }

    /**
     * These getters and setters just pass shared screen state through the singleton; nothing here
     * copies or recycles the values.
     */
    public AIPaintingTemplateContent getTemplateContent()
    {
        return m_templateContent;
    }

    public Bitmap getPreviewBitmap()
    {
        return m_previewBitmap;
    }

    public Bitmap getMaskBitmap()
    {
        return m_maskBitmap;
    }

    public void setTemplateContent(AIPaintingTemplateContent templateContent)
    {
        m_templateContent = templateContent;
    }

    public void setPreviewBitmap(Bitmap bitmap)
    {
        m_previewBitmap = bitmap;
    }

    public void setMaskBitmap(Bitmap bitmap)
    {
        m_maskBitmap = bitmap;
    }

    /**
     * Public wrappers that delegate unchanged to randomPrompt and getModelName.
     */
    public String getRandomPrompt(Activity activity) { return randomPrompt(activity); }
    public String getStyleName(Activity activity, int index) { return getModelName(activity, index); }

    // Image handed from the photo picker to the transform screen.
    private Bitmap transformBitmap = null;
    /**
     * Like the other bitmap fields, this reference is kept until it is set again.
     */
    public Bitmap getTransformBitmap() { return transformBitmap; }
    public void setTransformBitmap(Bitmap bitmap) { this.transformBitmap = bitmap; }
}
