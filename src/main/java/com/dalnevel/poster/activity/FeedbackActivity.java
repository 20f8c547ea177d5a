/*
 * Collects feedback text, a contact entry and optional photos, then uploads them through
 * ApiClient. The photo grid is backed by photoModels, which starts with an "add" placeholder;
 * tapping it requests storage permissions or opens BackgroundWindow, and onPhotoSelected inserts
 * each chosen path just before the last entry. clickSendBtn checks the text and calls
 * submitFeedback. That method passes each existing photo through BitmapUtils.compress into a temp
 * directory named by a random UUID, zips that directory and calls uploadFeedback. On both success
 * and error it deletes the zip and the temp directory.
 */
package com.dalnevel.poster.activity;

import android.Manifest;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;
import com.dalnevel.poster.adapter.BaseRecyclerAdapter;
import com.dalnevel.poster.adapter.FeedbackPublishPhotoAdapter;
import com.dalnevel.poster.api.ApiClient;
import com.dalnevel.poster.model.PublishPhotoModel;
import com.dalnevel.poster.ui.popupWindow.BackgroundWindow;
import com.dalnevel.poster.ui.popupWindow.OptionPopWindow;
import com.dalnevel.poster.util.BitmapUtils;
import com.dalnevel.poster.util.DensityUtils;
import com.dalnevel.poster.util.FileUtils;
import com.dalnevel.poster.util.LoadingUtils;
import com.dalnevel.poster.util.PathUtils;
import com.dalnevel.poster.util.PermissionUtils;
import com.dalnevel.poster.util.ToastUtils;
import com.dalnevel.poster.util.UrlConfig;
import com.dalnevel.poster.util.ZipUtils;

import f.k0;

import j.d_2;
import j.e_2;
import j.k;
import j.m.b.a;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import rx.schedulers.Schedulers;

public class FeedbackActivity extends BaseFragmentActivity implements BaseRecyclerAdapter.OnItemEventListener, BackgroundWindow.OnPhotoSelectListener, OptionPopWindow.OnOptionSelectListener {

    @BindView(R.id.et_feedback)
    EditText etFeedback;
    @BindView(R.id.et_contact_info)
    EditText etContactInfo;
    @BindView(R.id.mRvPhoto)
    RecyclerView mRvPhoto;

    @BindView(R.id.llSelectContactType)
    LinearLayout llSelectContactType;
    @BindView(R.id.tvContactType)
    TextView tvContactType;

    /**
     * Counter that becomes the file name of each compressed copy, so copies are named 0.jpg, 1.png
     * and so on; it is incremented once per photo.
     */
    int photoCount = 0;

    FeedbackPublishPhotoAdapter photoAdapter;

    /**
     * Prefix of the contact string built in clickSendBtn; the default equals the first option
     * offered in onClickContactTypeSelector, and onContactTypeSelected replaces it.
     */
    private String contactType = "手机号";

    private OptionPopWindow contactTypePopup;

    /**
     * initViews hands this same list to the adapter, so every change to it here is followed by a
     * notify call on photoAdapter.
     */
    private List<PublishPhotoModel> photoModels = new ArrayList<>();

    /**
     * Entries whose photoPath is null or empty are left out, so only real selected photos become
     * upload candidates.
     */
    private ArrayList<String> getPhotoPaths() {
        ArrayList<String> photoPaths = new ArrayList<>();
        for (PublishPhotoModel photoMode : photoModels) {
            if (photoMode instanceof PublishPhotoModel && !TextUtils.isEmpty(photoMode.photoPath)) {
                photoPaths.add(photoMode.photoPath);
            }
        }
        return photoPaths;
    }

    /**
     * The emitter lambda calls compressPhotoTo, which emits one compressed path and then
     * completes; submitFeedback's j call builds one of these per source photo.
     */
    private e_2 compressAndUploadPhoto(final String dir, String photo) {
        return e_2.f(emitter -> {
            compressPhotoTo(photo, dir, emitter);
        }, d_2.a.NONE)
                .y(Schedulers.io())
                .r(a.b());
    }

    /**
     * Only a ".png" source keeps that extension; everything else is written as ".jpg". Example:
     * dir "/t/", photoCount 2 and "a.png" give "/t/2.png". dir is joined to the name without a
     * separator, so it must already end with one.
     */
    private void compressPhotoTo(String img, String dir, d_2 emitter) {
        String ext = img.endsWith(".png") ? ".png" : ".jpg";
        String imgPath;
        synchronized (this) {
            imgPath = dir + photoCount + ext;
            photoCount++;
        }

        BitmapUtils.compress(img, imgPath, 1080, 90);
        // The path is emitted only after compress has returned, so downstream steps see a finished
        // file.
        emitter.onNext(imgPath);
        emitter.onCompleted();
    }

    private void finishWithSuccess() {
        ToastUtils.show(getString(R.string.send_success));
        finish();
    }

    private void pickPhotos() {
        final String[] permission = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};

        // When either permission still needs requesting, only the request is made and the picker
        // is not opened in this call.
        if (PermissionUtils.needsRequest(permission)) {
            ActivityCompat.requestPermissions(this, permission, 10160);
        } else {
            BackgroundWindow.show(mRvPhoto, 2);
            // The listener is set on the shared instance returned by getInstance after show, so
            // selections come back to onPhotoSelected.
            BackgroundWindow.getInstance().setOnSelectPhotoListener(this);
        }
    }

    @Override
    public void onItemEvent(RecyclerView.ViewHolder holder, String eventType, View view, Object obj, int pos) {
        // "delete" removes by position after a bounds check; "click" opens the picker only for the
        // placeholder, and clicks on real photos do nothing here.
        switch (eventType) {
            case "delete":
                if (pos >= 0 && pos < photoModels.size()) {
                    photoModels.remove(pos);
                    photoAdapter.notifyItemRemoved(pos);
                }
                break;
            case "click":
                if (!(obj instanceof PublishPhotoModel)) {
                    return;
                }
                PublishPhotoModel temp = (PublishPhotoModel) obj;
                if (temp.isAddPhotoItem) {
                    pickPhotos();
                }

                break;

        }
    }

    public void submitFeedback(String feedback, String contactInfo) {
        List<String> photoPaths = getPhotoPaths();
        // clickSendBtn already rejects empty text, so this check only matters for other callers of
        // this public method.
        if (TextUtils.isEmpty(feedback) && photoPaths.size() == 0) {
            ToastUtils.show("请添加文字或图片");
            return;
        }
        LoadingUtils.show(this, "上传中...", 0);
        String uuid = UUID.randomUUID().toString();
        // The same uuid names both the temp directory and the zip, which lets both callbacks
        // recompute the zip path for cleanup.
        final String tempFileDir = PathUtils.getTempDir(uuid);

        e_2.k(getPhotoPaths())
                .y(Schedulers.io())
                .r(a.b())
                .i(photo -> {
                    // The predicate passed to i returns false for an empty path or a file that no
                    // longer exists, so those photos are not compressed.
                    if (TextUtils.isEmpty(photo)) {
                        return false;
                    }
                    File file = new File(photo);
                    return file.exists();
                })
                .j(img -> compressAndUploadPhoto(tempFileDir, img))
                .y(Schedulers.io())
                .r(a.b())
                .C()
                .p(list -> {
                    // The lambda passed to p returns null instead of a zip path when it receives a
                    // null or empty list.
                    if (list == null || list.isEmpty()) {
                        return null;
                    }
                    String zipFilePath = PathUtils.getZipPath(uuid);
                    try {
                        ZipUtils.zip(tempFileDir, zipFilePath, true);
                    } catch (IOException e) {
                        try {
                            throw new IOException(e);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        e.printStackTrace();
                        throw new RuntimeException(e);
                    }
                    return zipFilePath;
                })
                .j(zipFile -> ApiClient.getInstance().uploadFeedback(feedback, contactInfo, zipFile))
                .v(new k<k0>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingUtils.dismiss();
                        FileUtils.delete(PathUtils.getZipPath(uuid));
                        FileUtils.delete(tempFileDir);
                    }

                    @Override
                    public void onNext(k0 uploadResponse) {
                        LoadingUtils.dismiss();
                        FileUtils.delete(PathUtils.getZipPath(uuid));
                        FileUtils.delete(tempFileDir);
                        finishWithSuccess();
                    }
                });
    }

    public void initViews() {
        ButterKnife.bind(this);

        // The placeholder entry that the adapter shows as the add button; a click on it reaches
        // onItemEvent with isAddPhotoItem true.
        PublishPhotoModel addModel = new PublishPhotoModel();
        addModel.isAddPhotoItem = true;

        photoModels.add(addModel);
        photoAdapter = new FeedbackPublishPhotoAdapter(photoModels);

        // Three columns; each item gets a 3dp inset on every side, so neighbouring photos end up
        // 6dp apart.
        mRvPhoto.setLayoutManager(new GridLayoutManager(this, 3));
        mRvPhoto.setAdapter(photoAdapter);
        photoAdapter.setOnItemEventListener(this);
        mRvPhoto.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int offset = DensityUtils.dp2px(3f);
                outRect.set(offset, offset, offset, offset);
            }
        });
    }

    @OnClick(R.id.tvQuestion)
    void clickQuestion() {
        WebViewActivity.startWebView(this, getString(R.string.help_feedback), UrlConfig.getHelpUrl());
    }

    @OnClick(R.id.tvSend)
    void clickSendBtn() {
        String txt = etFeedback.getText().toString().trim();
        // The prefix and colon are included even when the contact field is empty.
        String contactInfo = contactType + ":" + etContactInfo.getText().toString().trim();
        // Validation works on the trimmed text: empty shows one tip, and fewer than 10 characters
        // shows another. Example: "  too short " trims to 9 characters and is rejected.
        if (TextUtils.isEmpty(txt)) {
            ToastUtils.show(getString(R.string.empty_text_tip));
        } else if (txt.length() < 10) {
            ToastUtils.show(getString(R.string.we_need_more));
        } else {
            // api upload
            submitFeedback(txt, contactInfo);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean isStatusBarTintEnabled() {
        return true;
    }

    @Override
    public void onPopupDismissed() {

    }

    @Override
    public void onContactTypeSelected(OptionPopWindow optionPopWindow, String value, int pos, Object data) {
        // Stores the chosen label, shows it next to the selector and closes the popup if it is
        // still open.
        this.contactType = value;
        tvContactType.setText(value);
        if (contactTypePopup != null && contactTypePopup.isShowing()) {
            contactTypePopup.dismiss();
        }
    }

    @Override
    public void onPhotoPopupReady(BackgroundWindow photoPopup) {

    }

    @Override
    public void onPhotoSelected(String photoPath, int pos, int ratioCode, boolean isCropNeeded) {
        // pos, ratioCode and isCropNeeded are ignored; the path is inserted before the last entry.
        // Example: [A, add] becomes [A, B, add], and the whole grid is refreshed.
        PublishPhotoModel photo = new PublishPhotoModel();
        photo.photoPath = photoPath;
        photoModels.add(photoModels.size() - 1, photo);
        photoAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.llSelectContactType)
    void onClickContactTypeSelector() {
        // A new popup is built on every tap, and contactTypePopup is replaced so
        // onContactTypeSelected dismisses the most recent one.
        OptionPopWindow.Builder builder = new OptionPopWindow.Builder(this);
        builder.addOption("手机号");
        builder.addOption("QQ号");
        builder.addOption("微信");
        builder.setOutsideTouchable(true);
        builder.setOnOptionSelectListener(this);
        contactTypePopup = builder.build();
        contactTypePopup.show(llSelectContactType);
    }

}
