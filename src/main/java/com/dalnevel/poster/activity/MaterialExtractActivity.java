/*
 * Lets the user paste or type a link, sends it to the extract API and shows the returned videos,
 * images and text in a tabbed panel. onCreate binds the views and builds the video and image
 * pager/indicator pairs, and every onResume checks the clipboard for a link and offers to extract
 * it. extractMaterial shows a loading indicator, stores a successful result in extractContent and
 * passes it to showContent. showContent decides which tabs and dividers appear and selects the
 * first non-empty tab through switchTab. The save and copy buttons read currentTab and
 * extractContent, so they act only on the last successful extraction and the tab in view.
 */
package com.dalnevel.poster.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;
import com.dalnevel.poster.adapter.ImageListAdapter;
import com.dalnevel.poster.adapter.IndicatorAdapter;
import com.dalnevel.poster.adapter.VideoListAdapter;
import com.dalnevel.poster.g.ApiClient;
import com.dalnevel.poster.g.ResponseSubscriber;
import com.dalnevel.poster.k.DesignContentManager;
import com.dalnevel.poster.l.ActivityUtil;
import com.dalnevel.poster.l.DensityUtils;
import com.dalnevel.poster.l.LoadingUtils;
import com.dalnevel.poster.l.PermissionUtils;
import com.dalnevel.poster.l.ToastUtils;
import com.dalnevel.poster.model.ExtractMaterialContent;
import com.dalnevel.poster.response.BaseResponse;
import com.dalnevel.poster.ui.dialog.BaseTipDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 素材提取
 */
public class MaterialExtractActivity extends BaseFragmentActivity implements TextView.OnEditorActionListener {

    /**
     * Tab identifiers compared against currentTab and the argument of switchTab. They are public
     * and non-final, so the tab logic relies on them keeping three distinct values.
     */
    public static int TAB_VIDEO = 0;
    public static int TAB_IMAGE = 1;
    public static int TAB_TEXT = 2;

    /**
     * Assigned by MaterialExtractActivity_ViewBinding when ButterKnife.bind runs in onCreate.
     * These fields are null before that call and again after the binding's unbind.
     */
    @BindView(R.id.url_et)
    EditText mUrlEditText;
    @BindView(R.id.extract_txt_view)
    TextView mExtractTxtView;
    @BindView(R.id.material_tab_layout)
    LinearLayout mMaterialTabLayout;
    @BindView(R.id.content_layout)
    ConstraintLayout mMaterialContentLayout;
    @BindView(R.id.video_txt_view)
    TextView mVideoTxtView;
    @BindView(R.id.image_txt_view)
    TextView mImageTxtView;
    @BindView(R.id.wenan_txt_view)
    TextView mWenanTxtView;
    @BindView(R.id.line1)
    View mLine1View;
    @BindView(R.id.line2)
    View mLine2View;
    @BindView(R.id.video_display_layout)
    ConstraintLayout mVideoDisplayLayout;
    @BindView(R.id.image_display_layout)
    ConstraintLayout mImageDisplayLayout;
    @BindView(R.id.wenan_display_layout)
    ConstraintLayout mWenanDisplayLayout;
    @BindView(R.id.video_content_viewpager)
    ViewPager2 mVideoContentViewPager;
    @BindView(R.id.video_content_indicator_recyview)
    RecyclerView mVideoContentIndicatorRecyView;
    @BindView(R.id.image_content_viewpager)
    ViewPager2 mImageContentViewPager;
    @BindView(R.id.image_content_indicator_recyview)
    RecyclerView mImageContentIndicatorRecyView;
    @BindView(R.id.wenan_content_txt_view)
    TextView mWenanContentTxtView;
    @BindView(R.id.save_album_txt_view)
    TextView mSaveAlbumTxtView;
    @BindView(R.id.copy_txt_view)
    TextView mCopyTxtView;

    /**
     * Created in setupVideoContent and setupImageContent. showContent null-checks them, but
     * switchTab calls videoAdapter directly, so switchTab must only run after setupVideoContent.
     */
    private VideoListAdapter videoAdapter;
    private IndicatorAdapter videoIndicatorAdapter;
    private ImageListAdapter imageAdapter;
    private IndicatorAdapter imageIndicatorAdapter;

    /**
     * Replaced only by a successful response with a non-null result. A later failed request leaves
     * the earlier content here, and save and copy keep acting on it.
     */
    private ExtractMaterialContent extractContent;

    /**
     * Starts as the video tab even before anything is extracted. It decides which list
     * onSaveAlbumClick saves and whether onCopyClick copies anything.
     */
    private int currentTab = TAB_VIDEO;

    /**
     * Links the image pager to its dot indicator. Selecting a page marks the same index in
     * imageIndicatorAdapter, and each indicator item gets 3dp of margin on its left and right, so
     * neighbouring dots sit 6dp apart.
     */
    private void setupImageContent() {
        imageAdapter = new ImageListAdapter();
        mImageContentViewPager.setAdapter(imageAdapter);
        mImageContentViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // The callback is registered before imageIndicatorAdapter is assigned below, hence
                // the null check.
                if (imageIndicatorAdapter != null) {
                    imageIndicatorAdapter.setSelectedIndex(position);
                }
            }
        });

        imageIndicatorAdapter = new IndicatorAdapter();
        mImageContentIndicatorRecyView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mImageContentIndicatorRecyView.setAdapter(imageIndicatorAdapter);
        mImageContentIndicatorRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int spacing = DensityUtils.dpToPx(3.0F);
                outRect.set(spacing, 0, spacing, 0);
            }
        });
    }

    /**
     * Mirrors setupImageContent for the video pager and its indicator, using videoIndicatorAdapter
     * for the selected dot.
     */
    private void setupVideoContent() {
        videoAdapter = new VideoListAdapter();
        mVideoContentViewPager.setAdapter(videoAdapter);
        mVideoContentViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Registered before videoIndicatorAdapter is assigned a few lines down, so the
                // adapter may still be null here.
                if (videoIndicatorAdapter != null) {
                    videoIndicatorAdapter.setSelectedIndex(position);
                }
            }
        });

        videoIndicatorAdapter = new IndicatorAdapter();
        mVideoContentIndicatorRecyView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mVideoContentIndicatorRecyView.setAdapter(videoIndicatorAdapter);
        mVideoContentIndicatorRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int spacing = DensityUtils.dpToPx(3.0F);
                outRect.set(spacing, 0, spacing, 0);
            }
        });
    }

    /**
     * Reads the clipboard text, takes the first http or https link found anywhere in it, and asks
     * in a dialog whether to extract it. The left button fills the field and starts extraction.
     * Both buttons clear the clipboard, so the same link is not offered again on the next
     * onResume.
     */
    private void checkClipboardUrl() {
        String content = ActivityUtil.getClipboardText(this);
        String url = "";
        if (!TextUtils.isEmpty(content)) {
            String regex = "((http|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?)";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(content);
            // find() stops at the first link, so any later links in the clipboard text are
            // ignored.
            if (m.find()) {
                url = m.group(1);
            }
        }
        if (!TextUtils.isEmpty(url)) {
            // Copied into a final local so the anonymous dialog listener can use it.
            final String clipUrl = url;
            String tip = "要提取该链接吗?\n" + url;
            BaseTipDialog dialog = new BaseTipDialog(this);
            dialog.setTexts(tip, "提取", "取消");
            dialog.setOnButtonClickListener(new BaseTipDialog.OnButtonClickListener() {
                @Override
                public void onLeftButtonClick() {
                    mUrlEditText.setText(clipUrl);
                    extractMaterial(clipUrl);

                    //清除剪切板
                    ActivityUtil.clearClipboard(MaterialExtractActivity.this);
                }

                @Override
                public void onRightButtonClick() {
                    //清除剪切板
                    ActivityUtil.clearClipboard(MaterialExtractActivity.this);
                }
            });
            dialog.show();
        }
    }

    /**
     * Starts the screen with a plain intent and no extras; the activity reads nothing from its
     * intent.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MaterialExtractActivity.class);
        context.startActivity(intent);
    }

    /**
     * Shows the loading indicator and requests extraction of the url. The indicator is dismissed
     * in onCompleted or onError. onResponse changes state only when the response succeeded and
     * carries a result; otherwise it toasts the server message.
     */
    private void extractMaterial(String url) {
        LoadingUtils.show(this, getString(R.string.loading), 0);
        ApiClient.getInstance().extract(url, 0, 0)
                .subscribe(new ResponseSubscriber<BaseResponse<ExtractMaterialContent>>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        LoadingUtils.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LoadingUtils.dismiss();
                    }

                    @Override
                    public void onResponse(BaseResponse<ExtractMaterialContent> response) {
                        // A null response returns silently, with no toast and no change to the
                        // shown content.
                        if (response == null) {
                            return;
                        }
                        if (response.isSucceed() && response.getResult() != null) {
                            extractContent = response.getResult();
                            showContent(extractContent);
                        } else {
                            ToastUtils.showToast(response.getMsg());
                        }
                    }
                });
    }

    /**
     * Records the tab, marks its label selected and shows its panel. The video panel is hidden
     * with INVISIBLE, keeping its layout space, while the image and text panels use GONE. Save is
     * offered on the video and image tabs, copy only on text. A value other than the three tabs
     * hides every panel and shows save.
     */
    private void switchTab(int tab) {
        currentTab = tab;
        mVideoTxtView.setSelected(TAB_VIDEO == tab);
        mVideoDisplayLayout.setVisibility(TAB_VIDEO == tab ? View.VISIBLE : View.INVISIBLE);
        // Every switch away from video re-notifies the video adapter, so its pages are rebound.
        if (tab != TAB_VIDEO) {
            videoAdapter.notifyDataSetChanged();
        }
        mImageTxtView.setSelected(TAB_IMAGE == tab);
        mImageDisplayLayout.setVisibility(TAB_IMAGE == tab ? View.VISIBLE : View.GONE);
        mWenanTxtView.setSelected(TAB_TEXT == tab);
        mWenanDisplayLayout.setVisibility(TAB_TEXT == tab ? View.VISIBLE : View.GONE);
        mSaveAlbumTxtView.setVisibility(TAB_TEXT == tab ? View.GONE : View.VISIBLE);
        mCopyTxtView.setVisibility(TAB_TEXT == tab ? View.VISIBLE : View.GONE);
    }

    /**
     * Counts which categories have content. Text counts only when its first entry is non-empty.
     * With one category the tab bar is hidden, and with two or three only the labels of the
     * present ones show. For example, images plus text gives image and text labels, only line2,
     * and the image tab selected.
     */
    private void showContent(ExtractMaterialContent content) {
        if (content == null) {
            return;
        }
        boolean videoExist = false;
        if (content.videos != null && !content.videos.isEmpty()) {
            videoExist = true;
        }
        boolean imageExist = false;
        if (content.images != null && !content.images.isEmpty()) {
            imageExist = true;
        }
        boolean wenanExist = false;
        // Only the first text entry matters; a list whose first string is empty counts as no text
        // even if later entries exist.
        if (content.text != null && !content.text.isEmpty() && !TextUtils.isEmpty(content.text.get(0))) {
            wenanExist = true;
        }

        int validCount = 0;
        if (videoExist) {
            ++validCount;
        }
        if (imageExist) {
            ++validCount;
        }
        if (wenanExist) {
            ++validCount;
        }
        if (validCount > 0) {
            mMaterialContentLayout.setVisibility(View.VISIBLE);
            if (1 == validCount) {
                mMaterialTabLayout.setVisibility(View.GONE);
            } else {
                mMaterialTabLayout.setVisibility(View.VISIBLE);
                mVideoTxtView.setVisibility(videoExist ? View.VISIBLE : View.GONE);
                mImageTxtView.setVisibility(imageExist ? View.VISIBLE : View.GONE);
                mWenanTxtView.setVisibility(wenanExist ? View.VISIBLE : View.GONE);
                // line1 shows whenever video is paired with another category, and line2 whenever
                // images and text are both present; all three categories show both.
                if (videoExist && imageExist && wenanExist) {
                    mLine1View.setVisibility(View.VISIBLE);
                    mLine2View.setVisibility(View.VISIBLE);
                } else if (videoExist && imageExist) {
                    mLine1View.setVisibility(View.VISIBLE);
                    mLine2View.setVisibility(View.GONE);
                } else if (videoExist && wenanExist) {
                    mLine1View.setVisibility(View.VISIBLE);
                    mLine2View.setVisibility(View.GONE);
                } else if (imageExist && wenanExist) {
                    mLine1View.setVisibility(View.GONE);
                    mLine2View.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // When nothing usable came back, both panels are hidden. switchTab below still runs
            // and lands on TAB_TEXT, because neither video nor image exists.
            ToastUtils.showToast(R.string.extract_material_fail);
            mMaterialTabLayout.setVisibility(View.GONE);
            mMaterialContentLayout.setVisibility(View.GONE);
        }

        // Video takes priority over images, and images over text. The tab is switched before the
        // adapters receive the new lists below.
        switchTab(videoExist ? TAB_VIDEO : (imageExist ? TAB_IMAGE : TAB_TEXT));

        if (videoExist) {
            if (videoAdapter != null) {
                videoAdapter.setPaths(content.videos);
            }
            // The dot indicator appears only for more than one item; a single video gets no dots.
            mVideoContentIndicatorRecyView
                    .setVisibility(content.videos.size() > 1 ? View.VISIBLE : View.GONE);
            if (videoIndicatorAdapter != null) {
                videoIndicatorAdapter.setCount(content.videos.size());
            }
        }

        if (imageExist) {
            if (imageAdapter != null) {
                imageAdapter.setImages(content.images);
            }
            mImageContentIndicatorRecyView
                    .setVisibility(content.images.size() > 1 ? View.VISIBLE : View.GONE);
            if (imageIndicatorAdapter != null) {
                imageIndicatorAdapter.setCount(content.images.size());
            }
        }

        if (wenanExist) {
            // Only the first text entry is displayed, matching what onCopyClick copies.
            mWenanContentTxtView.setText(content.text.get(0));
        }
    }

    @OnClick(R.id.back)
    public void onBackClick() {
        finish();
    }

    /**
     * Copies only while the text tab is shown and the first text entry is non-empty; other taps do
     * nothing.
     */
    @OnClick(R.id.copy_txt_view)
    public void onCopyClick() {
        if (extractContent == null || currentTab != TAB_TEXT
                || extractContent.text == null || extractContent.text.isEmpty()
                || TextUtils.isEmpty(extractContent.text.get(0))) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // getSystemService may return null, in which case nothing is copied and no toast appears.
        if (clipboard != null) {
            // The clip label is empty; only the first text entry is placed on the clipboard.
            ClipData clip = ClipData.newPlainText("", extractContent.text.get(0));
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * setContentView must come before ButterKnife.bind, and bind must come before the setup calls,
     * because both setup methods use the bound pager and indicator views.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_extract);
        ButterKnife.bind(this);
        mUrlEditText.setOnEditorActionListener(this);
        setupVideoContent();
        setupImageContent();
    }

    /**
     * Reacts only to the keyboard's done action and ignores an empty field. Returning false leaves
     * the event unconsumed, so the default handling of the action still runs.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            String url = mUrlEditText.getText().toString();
            if (!TextUtils.isEmpty(url)) {
                extractMaterial(url);
            }
        }
        return false;
    }

    /**
     * Same empty-field rule as onEditorAction; the text is sent exactly as typed, without the
     * clipboard pattern check.
     */
    @OnClick(R.id.extract_txt_view)
    public void onExtractClick() {
        String url = mUrlEditText.getText().toString();
        if (!TextUtils.isEmpty(url)) {
            extractMaterial(url);
        }
    }

    @OnClick(R.id.image_txt_view)
    public void onImageClick() {
        switchTab(TAB_IMAGE);
    }

    /**
     * Posting to the decor view runs the clipboard check on the main thread after onResume
     * returns. It happens on every resume, including returns from other screens and permission
     * prompts.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().post(() -> checkClipboardUrl());
    }

    /**
     * If either storage permission is denied, it requests both and returns, so that tap saves
     * nothing. Otherwise it saves the video list on the video tab or the image list on the image
     * tab. On the text tab nothing is saved.
     */
    @OnClick(R.id.save_album_txt_view)
    public void onSaveAlbumClick() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (PermissionUtils.isPermissionDenied(permissions)) {
            ActivityCompat.requestPermissions(this, permissions, 10160);
            return;
        }

        if (extractContent == null) {
            return;
        }
        if (TAB_VIDEO == currentTab && extractContent.videos != null && !extractContent.videos.isEmpty()) {
            DesignContentManager.saveMaterials(this, extractContent.videos, true, true);
        } else if (TAB_IMAGE == currentTab && extractContent.images != null && !extractContent.images.isEmpty()) {
            DesignContentManager.saveMaterials(this, extractContent.images, false, true);
        }
    }

    @OnClick(R.id.video_txt_view)
    public void onVideoClick() {
        switchTab(TAB_VIDEO);
    }

    @OnClick(R.id.wenan_txt_view)
    public void onWenanClick() {
        switchTab(TAB_TEXT);
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean isStatusBarTintEnabled() {
        return true;
    }
}
