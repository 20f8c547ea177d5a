/*
 * Collects a feedback report made of a text description, up to nine photos and a phone number or
 * email address, then uploads it. The photo grid's adapter list holds the chosen photos in order.
 * After them comes one add tile whenever there are fewer than nine, and onCreate, onActivityResult
 * and onPhotoDelete each rebuild that shape. On send, sendFeedback checks the form and compresses
 * every still-existing photo into a fresh directory for that send. It then zips that directory and
 * passes the zip path with the text fields to ApiManager. Both temporary locations are deleted
 * whether the upload succeeds or fails.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import rx.android.schedulers.AndroidSchedulers;

import com.elrebex.base.R;
import com.elrebex.base.adapter.FeedbackPhotoListAdapter;
import com.elrebex.base.model.FeedbackPhotoContent;
import com.elrebex.base.util.AccountUtil;
import com.elrebex.base.util.DeviceUtil;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.CacheKeyUtil;
import com.elrebex.base.util.ToastUtils;
import com.elrebex.base.util.UrlUtils;
import com.elrebex.base.util.ZipUtil;

import okhttp3.ResponseBody;

import app.network.ApiManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * 问题反馈
 */
public class FeedbackActivity extends BaseFragmentActivity implements View.OnClickListener, FeedbackPhotoListAdapter.OnFeedbackPhotoListener
{
    private ConstraintLayout mTopbarLayout;
    private LinearLayout mCommonQuestionsLayout;
    private EditText mDescEdit;
    private RecyclerView mPhotoRecyclerView;
    private EditText mContactEdit;

    private FeedbackPhotoListAdapter mPhotoListAdapter;
    /**
     * Counter used to name compressed files. It is never reset, so numbering continues across
     * repeated sends in the same activity instance: a first send of two photos writes 0 and 1, and
     * the next send starts at 2.
     */
    private int mCurrentPhotoIndex = 0;

    private Subscription mFeedbackSubscription;

    /**
     * Removes the tapped photo, then appends the add tile if the list no longer ends with one.
     * That only happens when the list was full: deleting one of nine photos leaves eight photos
     * and no tile, so a tile is added to give eight plus the tile. With eight photos and a tile, a
     * deletion leaves the tile last and nothing is added.
     */
    @Override
    public void onPhotoDelete(int position, FeedbackPhotoContent content)
    {
        mPhotoListAdapter.removePhoto(position);
        // 检查最后一项是否是加号
        List<FeedbackPhotoContent> photoContentList = mPhotoListAdapter.getPhotos();
        FeedbackPhotoContent lastPhotoContent = photoContentList.get(photoContentList.size() - 1);
        if(!lastPhotoContent.mIsAddPhotoItem)
        {
            mPhotoListAdapter.addPhoto(new FeedbackPhotoContent("", true));
        }
    }

    /**
     * Only the add tile reacts to taps, and tapping a real photo does nothing here. The picker's
     * result returns through onActivityResult under the same request code, 3012.
     */
    @Override
    public void onPhotoClick(int position, FeedbackPhotoContent content)
    {
        if(content != null && content.mIsAddPhotoItem)
        {
            // 打开图片选择器
            PhotoPickerActivity.launchPicker(this, 3012, true, 9, "");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Rebuilds the whole list instead of inserting into it, so existing photos keep their
        // order and new picks go after them.
        if(3012 == requestCode && Activity.RESULT_OK == resultCode)
        {
            ArrayList<String> photoPathList = data.getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST");
            if(photoPathList == null || photoPathList.isEmpty())
            {
                return;
            }

            // Collects the current real photos and drops the add tile, which is added back at the
            // end only if there is still room.
            List<FeedbackPhotoContent> photoList = mPhotoListAdapter.getPhotos();
            List<FeedbackPhotoContent> addPhotoList = new ArrayList<>();
            for(FeedbackPhotoContent photo : photoList)
            {
                if(!photo.mIsAddPhotoItem)
                {
                    addPhotoList.add(photo);
                }
            }

            for(String photoPath : photoPathList)
            {
                // Stops once nine photos are held, so extra picks are ignored. With seven photos
                // shown and four picked, only the first two picks whose files exist are added, and
                // no add tile follows.
                if(addPhotoList.size() >= 9)
                    break;

                if(FileUtils.exists(photoPath))
                {
                    addPhotoList.add(new FeedbackPhotoContent(photoPath, false));
                }
            }

            if(addPhotoList.size() < 9)
            {
                addPhotoList.add(new FeedbackPhotoContent("", true));
            }
            mPhotoListAdapter.setPhotos(addPhotoList);
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if(R.id.imgv_back == id)
        {
            finish();
        }
        else if(R.id.txt_question == id)
        {
            WebViewActivity.start(this, getString(R.string.common_question), UrlUtils.getQuestionUrl());
        }
        else if(R.id.txt_send_feedback == id)
        {
            sendFeedback();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        mTopbarLayout = (ConstraintLayout)findViewById(R.id.clayout_topbar);
        mCommonQuestionsLayout = (LinearLayout)findViewById(R.id.llayout_common_questions);
        mDescEdit = (EditText)findViewById(R.id.et_feedback_desc);
        mPhotoRecyclerView = (RecyclerView)findViewById(R.id.recyv_feedback_photo_list);
        mContactEdit = (EditText)findViewById(R.id.et_contact_info);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.txt_question).setOnClickListener(this);
        findViewById(R.id.txt_send_feedback).setOnClickListener(this);

        mTopbarLayout.setElevation(DisplayUtils.dpToPx(2.0F));

        // On overseas locales the common-questions entry is hidden, so the question web page
        // cannot be opened from this screen.
        if(DeviceUtil.isOverseasLocale())
        {
            mCommonQuestionsLayout.setVisibility(View.GONE);
        }

        mPhotoRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mPhotoListAdapter = new FeedbackPhotoListAdapter();
        mPhotoListAdapter.setOnFeedbackPhotoListener(this);
        mPhotoRecyclerView.setAdapter(mPhotoListAdapter);
        mPhotoRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration(){
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);
                // Each tile gets 3dp on every side, so neighbouring tiles end up 6dp apart and the
                // outer edge of the grid has 3dp.
                int spacing = DisplayUtils.dpToPx(3.0F);
                outRect.set(spacing, spacing, spacing, spacing);
            }
        });

        String content = "";
        List<FeedbackPhotoContent> photoList = new ArrayList<>();
        if(getIntent() != null)
        {
            // Both extras are optional. start(Context) sets neither, so getStringExtra returns
            // null and setText(null) leaves the description empty. Paths whose files no longer
            // exist are dropped.
            content = getIntent().getStringExtra("EXTRA_CONTENT");
            List<String> photoPathList = getIntent().getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST");
            if(photoPathList != null && !photoPathList.isEmpty())
            {
                for(String photoPath : photoPathList)
                {
                    if(FileUtils.exists(photoPath))
                    {
                        photoList.add(new FeedbackPhotoContent(photoPath, false));
                    }
                }
            }
        }
        // 未满9张时在末尾追加加号项
        if(photoList.size() < 9)
        {
            photoList.add(new FeedbackPhotoContent("", true));
        }

        mDescEdit.setText(content);
        mPhotoListAdapter.setPhotos(photoList);
    }

    /**
     * Reads the form, checks it and starts the asynchronous upload. The loading dialog stays up
     * until the stream reports a response or an error.
     */
    private void sendFeedback()
    {
        String description = mDescEdit.getText().toString().trim();

        final List<String> photoPathList = new ArrayList<>();
        for(FeedbackPhotoContent photoContent : mPhotoListAdapter.getPhotos())
        {
            if(!photoContent.mIsAddPhotoItem)
            {
                photoPathList.add(photoContent.mPhotoPath);
            }
        }

        // A report needs text or at least one photo. Text made only of whitespace with no photos
        // is rejected before anything is written to disk.
        if(TextUtils.isEmpty(description) && photoPathList.isEmpty())
        {
            ToastUtils.showToastById(R.string.add_text_or_image);
            return;
        }

        String contact = mContactEdit.getText().toString().trim();
        // The contact must pass either the phone check or the email check. Otherwise nothing is
        // uploaded and the form keeps what was entered.
        if(!AccountUtil.isValidPhone(contact) && !AccountUtil.isValidEmail(contact))
        {
            ToastUtils.showToastById(R.string.input_correct_phone_or_email_please);
            return;
        }

        LoadingDialogUtils.showLoading(this, getString(R.string.uploading), 0);
        // One random UUID names both the compression directory and the zip location, so the
        // cleanup in onError and onNext can derive both paths from it.
        String uuid = UUID.randomUUID().toString();
        final String zipKey = uuid;
        final String compressSubPath = CacheKeyUtil.getSubDirectory(uuid);

        // The stages pass each photo path to isExistingFile and then to compressPhotosObservable
        // with the shared compressSubPath. Next they hand compressedPhotoList to
        // zipFeedbackPhotos, and finally pass the resulting zip path to submitFeedback.
        mFeedbackSubscription = Observable.from(photoPathList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                // 检查图片文件是否存在
                .filter(photoPath -> {
                    return isExistingFile(photoPath);
                })
                // 压缩图片到compressSubPath目录下
                .flatMap(photoPath -> {
                    // Every compressed file for this send goes into compressSubPath, the directory
                    // that zipFeedbackPhotos later zips as a whole.
                    return compressPhotosObservable(compressSubPath, photoPath);

                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .toList()
                // 压缩图片成功后， 进行zip压缩
                .map(compressedPhotoList -> {
                    // If compressedPhotoList is null or empty, zipFeedbackPhotos returns null, and
                    // that null is passed on as the feedback file path.
                    return zipFeedbackPhotos(zipKey, compressSubPath, compressedPhotoList);
                })
                // 上传反馈以及待上传文件
                .flatMap(feedbackFilePath -> {
                    return submitFeedback(description, contact, feedbackFilePath);
                })
                .observeOn(AndroidSchedulers.mainThread())
                // 设置反馈上传结果监听
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted()
                    {

                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        LoadingDialogUtils.dismiss();
                        // 删除整个反馈目录
                        FileUtils.deleteRecursively(CacheKeyUtil.getUserSubDirectory(zipKey));
                        FileUtils.deleteRecursively(compressSubPath);
                    }

                    @Override
                    public void onNext(ResponseBody response)
                    {
                        LoadingDialogUtils.dismiss();
                        // 删除整个反馈目录
                        FileUtils.deleteRecursively(CacheKeyUtil.getUserSubDirectory(zipKey));
                        FileUtils.deleteRecursively(compressSubPath);

                        ToastUtils.showToastWithAppContext(getString(R.string.toast_thanks_your_feedback));
                        FeedbackActivity.this.finish();
                    }
                });
    }

    /**
     * Null or empty paths count as missing without touching the file system; any other path
     * depends on File.exists.
     */
    private static Boolean isExistingFile(String photoPath)
    {
        if(TextUtils.isEmpty(photoPath))
        {
            return false;
        }

        File photoFile = new File(photoPath);
        return photoFile.exists();
    }

    /**
     * Picks the output extension from the source name. Only names ending in lowercase .png keep
     * .png, so .PNG, .jpeg or .webp sources are all written as .jpg. The subscriber gets the
     * output path and completion right after compressImageFile returns.
     */
    private void compressPhotoTo(String srcPhotoPath, String destDirectory, Emitter subscriber) {
        String fileSuffix = ".jpg";
        if (srcPhotoPath.endsWith(".png")) {
            fileSuffix = ".png";
        }

        // The directory string is joined to the name with no separator added, so the file lands
        // inside the directory only if that string ends with one. For example, ".../x/" with
        // counter 2 and a PNG source gives ".../x/2.png".
        String path;
        synchronized (this) {
            path = destDirectory + mCurrentPhotoIndex + fileSuffix;
            mCurrentPhotoIndex++;
        }
        ImageUtil.compressImageFile(
                srcPhotoPath,
                path,
                720,
                90);

        subscriber.onNext(path);
        subscriber.onCompleted();
    }

    /**
     * Wraps one compressPhotoTo call for a single photo and passes the lambda's subscriber
     * straight through to it.
     */
    private Observable<String> compressPhotosObservable(String destDirectory, String srcPhotoPath) {
        return Observable.<String>create(subscriber -> compressPhotoTo(srcPhotoPath, destDirectory, subscriber), Emitter.BackpressureMode.NONE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Zips the whole compression directory, not just the listed files, into the user subdirectory
     * named by zipKey, and returns that location. A null or empty list returns null without
     * zipping. If zipping throws IOException, the stack traces are printed and the failure is
     * rethrown unchecked.
     */
    private static String zipFeedbackPhotos(String zipKey, String zipDirectory, List photoList)
    {
        if(photoList == null || photoList.isEmpty())
        {
            return null;
        }

        String zipPath = CacheKeyUtil.getUserSubDirectory(zipKey);
        try
        {
            ZipUtil.zipPath(zipDirectory, zipPath, true);
        }
        catch (IOException e)
        {
            try
            {
                throw new IOException(e);
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        return zipPath;
    }

    /**
     * Wrapper that lets the stream pass the description, contact and zip path to ApiManager's
     * submitFeedback in one call.
     */
    private static Observable<ResponseBody> submitFeedback(String description, String contact, String path) {
        return ApiManager.getInstance().submitFeedback(description, contact, path);
    }

    @Override
    protected boolean useStatusBarColor()
    {
        return true;
    }

    @Override
    protected int getStatusBarColor()
    {
        return -1;
    }

    @Override
    protected void onDestroy()
    {
        if(mFeedbackSubscription != null)
        {
            mFeedbackSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    public static void start(Context context)
    {
        start(context, "", null);
    }

    /**
     * Extras are added only when present, so an empty content string or an empty list starts the
     * screen exactly as start(Context) does.
     */
    public static void start(Context context, String content, ArrayList<String> imagePathList)
    {
        Intent intent = new Intent(context, FeedbackActivity.class);
        if(!TextUtils.isEmpty(content))
        {
            intent.putExtra("EXTRA_CONTENT", content);
        }
        if(imagePathList != null && !imagePathList.isEmpty())
        {
            intent.putStringArrayListExtra("EXTRA_PHOTO_PATH_LIST", imagePathList);
        }
        context.startActivity(intent);
    }
}
