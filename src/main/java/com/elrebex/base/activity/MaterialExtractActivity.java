/*
 * Sends a shared link to the server for extraction and shows the returned videos, images and text
 * under up to three tabs. A link comes from the input field, through the Done key or the extract
 * button, or from the clipboard. The clipboard is checked on every resume and its link is offered
 * through a confirm dialog handled by ExtractDialogListener. Both paths end in extractMaterial,
 * which keeps the result in mExtractContent and draws it with showContent; showContent picks the
 * visible tabs and the default one through switchTab. The tab stored in mCurrentTab then decides
 * whether saveToAlbum stores videos or images and whether copyText copies the text. The pagers and
 * their adapters are built at the end of onCreate and must exist before any result arrives.
 */
package com.elrebex.base.activity;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.elrebex.base.R;
import com.elrebex.base.adapter.ImageListAdapter;
import com.elrebex.base.adapter.IndicatorAdapter;
import com.elrebex.base.adapter.VideoListAdapter;
import com.elrebex.base.model.ExtractMaterialContent;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.ui.dialog.TipDialog;
import com.elrebex.base.util.ClipboardUtils;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.ToastUtils;

import app.network.ApiManager;
import app.network.ResponseSubscriber;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.editor.DesignExporter;

public class MaterialExtractActivity extends BaseFragmentActivity implements View.OnClickListener, TextView.OnEditorActionListener
{
    /**
     * Tab ids stored in mCurrentTab and compared by value. They are plain static ints, so
     * switchTab and the save and copy checks rely on the three keeping distinct values.
     */
    public static int TAB_VIDEO = 0;
    public static int TAB_IMAGE = 1;
    public static int TAB_TEXT = 2;

    /**
     * Starts on the video tab. Only switchTab writes it, and copyText and saveToAlbum read it to
     * decide what to act on.
     */
    private int mCurrentTab = TAB_VIDEO;

    //输入区域
    EditText mEtMaterialUrl;
    private TextView mTxtExtract;

    //中部
    private LinearLayout mLlayoutMaterialTab;
    private ConstraintLayout mClayoutMaterialContent;
    private TextView mTxtVideo;
    private TextView mTxtImage;
    private TextView mTxtWenan;
    /**
     * Dividers between the tab titles: showContent shows the first when video sits beside another
     * tab, and the second when image and text are both present.
     */
    private View mViewLine1;
    private View mViewLine2;
    //视频
    private ConstraintLayout mClayoutVideoDisplay;
    private ViewPager2 mVpContent;
    private RecyclerView mRecyclerContentIndicator;
    private VideoListAdapter mVideoListAdapter;
    private IndicatorAdapter mVideoIndicatorAdapter;

    //图片
    private ConstraintLayout mClayoutImageDisplay;
    private ViewPager2 mVpImageContent;
    private RecyclerView mRecyvImageIndicator;
    private ImageListAdapter mImageListAdapter;
    private IndicatorAdapter mImageIndicatorAdapter;

    //文案
    private ConstraintLayout mClayoutWenanDisplay;
    private TextView mTxtWenanContent;

    //底部按钮区域
    private TextView mTxtSaveAlbum;
    private TextView mTxtCopy;

    /**
     * Last successful extraction result. It stays null until a response succeeds with a result,
     * and copyText and saveToAlbum do nothing while it is null; a later failed request leaves the
     * previous result in place.
     */
    private ExtractMaterialContent mExtractContent;

    @Override
    protected int getStatusBarColor()
    {
        return Color.WHITE;
    }

    @Override
    protected boolean useStatusBarColor()
    {
        return true;
    }

    /**
     * Starts an extraction only for the Done action with a non-empty field, the same check
     * extractFromInput makes. Returning false leaves the event unconsumed, so the editor's default
     * handling of the action still runs.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        if(EditorInfo.IME_ACTION_DONE == actionId)
        {
            String url = mEtMaterialUrl.getText().toString();
            if(!TextUtils.isEmpty(url))
            {
                extractMaterial(url);
            }
        }
        return false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Posting to the decor view defers the clipboard check until the resumed window has run
        // its queued work, so the confirm dialog opens over a window that is in place. This runs
        // on every resume, which is why the dialog listener clears the clipboard, so the same link
        // is not offered again.
        getWindow().getDecorView().post(() -> checkClipboardUrl());
    }

    private void initVideoPager()
    {
        mVideoListAdapter = new VideoListAdapter();
        mVpContent.setAdapter(mVideoListAdapter);
        // Keeps the indicator dots in step with the page shown. The null check covers a page
        // selected before the indicator adapter below is created.
        mVpContent.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback()
        {
            @Override
            public void onPageSelected(int position)
            {
                if(null != mVideoIndicatorAdapter)
                {
                    mVideoIndicatorAdapter.setSelectedPosition(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        });

        mVideoIndicatorAdapter = new IndicatorAdapter();
        mRecyclerContentIndicator.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerContentIndicator.setAdapter(mVideoIndicatorAdapter);
        // Adds 3 dp on both sides of each dot, so neighbouring dots sit 6 dp apart.
        mRecyclerContentIndicator.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);
                int space = DisplayUtils.dpToPx(3.0f);
                outRect.set(space, 0, space, 0);
            }
        });
    }

    /**
     * Same wiring as initVideoPager, but for the image pager and its own indicator adapter, so the
     * two tabs keep separate page positions and dot selections.
     */
    private void initImagePager()
    {
        mImageListAdapter = new ImageListAdapter();
        mVpImageContent.setAdapter(mImageListAdapter);
        mVpImageContent.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback()
        {
            @Override
            public void onPageSelected(int position)
            {
                if(null != mImageIndicatorAdapter)
                {
                    mImageIndicatorAdapter.setSelectedPosition(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        });

        mImageIndicatorAdapter = new IndicatorAdapter();
        mRecyvImageIndicator.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRecyvImageIndicator.setAdapter(mImageIndicatorAdapter);
        mRecyvImageIndicator.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);
                int space = DisplayUtils.dpToPx(3.0f);
                outRect.set(space, 0, space, 0);
            }
        });
    }

    /**
     * Takes the first http or https link found anywhere in the clipboard text, so a shared message
     * with words around the link still yields the bare link. Nothing happens when the clipboard is
     * empty or holds no link. The dialog gets an ExtractDialogListener bound to that link, which
     * either extracts it or only clears the clipboard.
     */
    private void checkClipboardUrl()
    {
        String clipboardText = ClipboardUtils.getClipboardText(this);
        if(TextUtils.isEmpty(clipboardText))
        {
            return;
        }

        String regex = "((http|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(clipboardText);
        String url = "";
        // Only the first match is used; any later links in the same text are ignored.
        if(matcher.find())
        {
            url = matcher.group(1);
        }
        if(TextUtils.isEmpty(url))
        {
            return;
        }
        String tipText = "要提取该链接吗?\n" + url;

        //弹框确认
        TipDialog tipDialog = new TipDialog(this);
        tipDialog.setTexts(tipText, "提取", "取消");
        tipDialog.setOnButtonClickListener(new ExtractDialogListener(this, url));
        tipDialog.show();
    }

    /**
     * Opens the screen with no extras; all input comes from the field or the clipboard.
     */
    public static void start(Context context)
    {
        Intent intent = new Intent(context, MaterialExtractActivity.class);
        context.startActivity(intent);
    }

    /**
     * Package-private and final so that ExtractDialogListener can call it. It shows a loading
     * dialog, requests extraction of the url, and dismisses the dialog on both completion and
     * error.
     */
    final void extractMaterial(String url)
    {
        LoadingDialogUtils.showLoading(this, getString(R.string.extracting), 0);
        ApiManager.getInstance().extractMaterial(url, 0, 0).subscribe(new ResponseSubscriber<BaseResponse<ExtractMaterialContent>>()
        {
            @Override
            public void onCompleted()
            {
                super.onCompleted();
                LoadingDialogUtils.dismiss();
            }

            @Override
            public void onError(Throwable e)
            {
                super.onError(e);
                LoadingDialogUtils.dismiss();
            }

            @Override
            public void onResponse(BaseResponse<ExtractMaterialContent> response)
            {
                if(null == response)
                {
                    return;
                }

                // A success without a result falls through to the server message toast, as a
                // failure does; only a full success replaces mExtractContent and redraws.
                if(response.isSucceed() && (null != response.getResult()))
                {
                    mExtractContent = response.getResult();
                    showContent(mExtractContent);
                }
                else
                {
                    ToastUtils.showToastWithAppContext(response.getMsg());
                }
            }
        });
    }

    /**
     * Shows one display area and marks one tab title as selected. The video area becomes INVISIBLE
     * while the others become GONE, so it keeps its place in the layout when hidden, and leaving
     * the video tab rebinds the video adapter. Save is shown on the video and image tabs and Copy
     * on the text tab; for example, switchTab(TAB_TEXT) hides Save and shows Copy.
     */
    private void switchTab(int tab)
    {
        mCurrentTab = tab;

        //视频
        mTxtVideo.setSelected(TAB_VIDEO == tab);
        mClayoutVideoDisplay.setVisibility(TAB_VIDEO == tab ? View.VISIBLE : View.INVISIBLE);
        if(TAB_VIDEO != tab)
        {
            mVideoListAdapter.notifyDataSetChanged();
        }
        //图片
        mTxtImage.setSelected(TAB_IMAGE == tab);
        mClayoutImageDisplay.setVisibility(TAB_IMAGE == tab ? View.VISIBLE : View.GONE);

        //文案
        mTxtWenan.setSelected(TAB_TEXT == tab);
        mClayoutWenanDisplay.setVisibility(TAB_TEXT == tab ? View.VISIBLE : View.GONE);

        mTxtSaveAlbum.setVisibility( TAB_TEXT == tab ? View.GONE : View.VISIBLE);
        mTxtCopy.setVisibility( TAB_TEXT == tab ? View.VISIBLE : View.GONE);
    }

    /**
     * Counts the non-empty categories to lay out the tab bar, picks a default tab, then loads each
     * category's data into its pager or text view.
     */
    private void showContent(ExtractMaterialContent extractMaterialContent)
    {
        if(null == extractMaterialContent)
        {
            return;
        }
        boolean hasVideo = (null != extractMaterialContent.videos) && (!extractMaterialContent.videos.isEmpty());
        boolean hasImage = (null != extractMaterialContent.images) && (!extractMaterialContent.images.isEmpty());
        // Text counts only when its first entry is non-empty, since only text.get(0) is ever shown
        // or copied.
        boolean hasText = (null != extractMaterialContent.text) && (!extractMaterialContent.text.isEmpty()) && (!TextUtils.isEmpty(extractMaterialContent.text.get(0)));
        int contentTabCount = 0;
        if(hasVideo)
        {
            contentTabCount++;
        }
        if(hasImage)
        {
            contentTabCount++;
        }
        if(hasText)
        {
            contentTabCount++;
        }

        if(contentTabCount > 0)
        {
            mClayoutMaterialContent.setVisibility(View.VISIBLE);
            // With a single category the tab bar is hidden, leaving only that category's display
            // area.
            if(1 == contentTabCount)
            {
                mLlayoutMaterialTab.setVisibility(View.GONE);
            }
            else
            {
                mLlayoutMaterialTab.setVisibility(View.VISIBLE);
                mTxtVideo.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
                mTxtImage.setVisibility(hasImage ? View.VISIBLE : View.GONE);
                mTxtWenan.setVisibility(hasText ? View.VISIBLE : View.GONE);
                // Example: video and text only gives line1 visible and line2 gone; image and text
                // only gives line1 gone and line2 visible.
                if(hasVideo && hasImage && hasText)
                {
                    mViewLine1.setVisibility(View.VISIBLE);
                    mViewLine2.setVisibility(View.VISIBLE);
                }
                else if(hasVideo && hasImage)
                {
                    mViewLine1.setVisibility(View.VISIBLE);
                    mViewLine2.setVisibility(View.GONE);
                }
                else if(hasVideo && hasText)
                {
                    mViewLine1.setVisibility(View.VISIBLE);
                    mViewLine2.setVisibility(View.GONE);
                }
                else if(hasImage && hasText)
                {
                    mViewLine1.setVisibility(View.GONE);
                    mViewLine2.setVisibility(View.VISIBLE);
                }
            }
        }
        else
        {
            // With nothing extracted, the tab bar and the whole content area are hidden. The tab
            // selection below still runs and leaves the text tab selected.
            ToastUtils.showToastById(R.string.no_extract_content);
            mLlayoutMaterialTab.setVisibility(View.GONE);
            mClayoutMaterialContent.setVisibility(View.GONE);
        }

        //默认选中
        int defaultTab = TAB_TEXT;
        // Priority is video, then image, then text; for example, images plus text opens on the
        // image tab.
        if(hasVideo)
        {
            defaultTab = TAB_VIDEO;
        }
        else if(hasImage)
        {
            defaultTab = TAB_IMAGE;
        }
        switchTab(defaultTab);

        if(hasVideo)
        {
            if(null != mVideoListAdapter)
            {
                mVideoListAdapter.setVideoPaths(extractMaterialContent.videos);
            }
            // The indicator appears only with two or more items. For example, three videos show
            // three dots and a single video shows none.
            mRecyclerContentIndicator.setVisibility((extractMaterialContent.videos.size() > 1) ? View.VISIBLE : View.GONE);
            if(null != mVideoIndicatorAdapter)
            {
                mVideoIndicatorAdapter.setItemCount(extractMaterialContent.videos.size());
            }
        }

        if(hasImage)
        {
            if(null != mImageListAdapter)
            {
                mImageListAdapter.setUrls(extractMaterialContent.images);
            }
            mRecyvImageIndicator.setVisibility((extractMaterialContent.images.size() > 1) ? View.VISIBLE : View.GONE);
            if(null != mImageIndicatorAdapter)
            {
                mImageIndicatorAdapter.setItemCount(extractMaterialContent.images.size());
            }
        }

        if(hasText)
        {
            mTxtWenanContent.setText(extractMaterialContent.text.get(0));
        }
    }

    /**
     * Copies only the first text entry, and only while the text tab is current, so the call does
     * nothing on another tab; the clip label is empty.
     */
    public void copyText()
    {
        if(null == mExtractContent)
        {
            return;
        }
        if(mCurrentTab != TAB_TEXT)
        {
            return;
        }
        if((null == mExtractContent.text) || mExtractContent.text.isEmpty() || (TextUtils.isEmpty(mExtractContent.text.get(0))))
        {
            return;
        }

        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if(null != clipboardManager)
        {
            ClipData clip = ClipData.newPlainText("", mExtractContent.text.get(0));
            clipboardManager.setPrimaryClip(clip);
            Toast.makeText(this, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Button counterpart of onEditorAction with the same empty-field check. Whitespace-only input
     * is not empty and is still sent.
     */
    public void extractFromInput()
    {
        String url = mEtMaterialUrl.getText().toString();
        if(!TextUtils.isEmpty(url))
        {
            extractMaterial(url);
        }
    }

    public void saveToAlbum()
    {
        //检查权限
        if(PermissionUtil.hasWriteStoragePermission())
        {
            PermissionUtil.requestWriteStoragePermission(this, 10100);
            return;
        }

        if(null == mExtractContent)
        {
            return;
        }

        //保存视频
        if(TAB_VIDEO == mCurrentTab)
        {
           // On the video tab the video list goes to DesignExporter.saveImagesToAlbum with the
           // third argument true; the image tab passes the image list with false. On the text tab
           // nothing is saved.
           if((null != mExtractContent.videos) && !mExtractContent.videos.isEmpty())
           {
               DesignExporter.saveImagesToAlbum(this, mExtractContent.videos, true, true);
           }
        }
        else if(TAB_IMAGE == mCurrentTab)
        {
            if((null != mExtractContent.images) && !mExtractContent.images.isEmpty())
            {
                DesignExporter.saveImagesToAlbum(this, mExtractContent.images, false, true);
            }
        }
    }

    /**
     * Routes each click by view id. The tab titles only switch the shown area and never request
     * the link again.
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if(R.id.imgv_back == id)
        {
            closePage();
        }
        //提取素材
        else if(R.id.txt_extract == id)
        {
            extractFromInput();
        }
        //视频
        else if(R.id.txt_video == id)
        {
            showVideoTab();
        }
        //图片
        else if(R.id.txt_image == id)
        {
            showImageTab();
        }
        //文案
        else if(R.id.txt_wenan == id)
        {
            showTextTab();
        }
        //保存到相册
        else if(R.id.txt_save_album == id)
        {
            saveToAlbum();
        }
        //复制文案
        else if(R.id.txt_copy == id)
        {
            copyText();
        }
    }

    /**
     * Binds the views and click listeners, then builds both pagers last. initVideoPager must run
     * before any switchTab call, because switchTab uses mVideoListAdapter without a null check,
     * and before a result can reach showContent.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_extract);

        mEtMaterialUrl = findViewById(R.id.et_material_url);
        mTxtExtract = findViewById(R.id.txt_extract);

        mLlayoutMaterialTab = findViewById(R.id.llayout_material_tab);
        mClayoutMaterialContent = findViewById(R.id.clayout_material_content);

        mTxtVideo = findViewById(R.id.txt_video);
        mTxtImage = findViewById(R.id.txt_image);
        mTxtWenan = findViewById(R.id.txt_wenan);

        mViewLine1 = findViewById(R.id.view_line1);
        mViewLine2 = findViewById(R.id.view_line2);

        mClayoutVideoDisplay = findViewById(R.id.clayout_video_display);
        mClayoutImageDisplay = findViewById(R.id.clayout_image_display);
        mClayoutWenanDisplay = findViewById(R.id.clayout_wenan_display);

        mVpContent = findViewById(R.id.vp_video_content);
        mRecyclerContentIndicator = findViewById(R.id.recyv_video_content_indicator);
        mVpImageContent = findViewById(R.id.vp_image_content);
        mRecyvImageIndicator = findViewById(R.id.recyv_image_content_indicator);

        mTxtWenanContent = findViewById(R.id.txt_wenan_content);

        mTxtSaveAlbum = findViewById(R.id.txt_save_album);
        mTxtCopy = findViewById(R.id.txt_copy);

        //监听
        findViewById(R.id.imgv_back).setOnClickListener(this);
        mTxtExtract.setOnClickListener(this);
        mTxtVideo.setOnClickListener(this);
        mTxtImage.setOnClickListener(this);
        mTxtWenan.setOnClickListener(this);
        mTxtSaveAlbum.setOnClickListener(this);
        mTxtCopy.setOnClickListener(this);

        //输入框监听确认按钮
        mEtMaterialUrl.setOnEditorActionListener(this);

        //初始化视频
        initVideoPager();
        //初始化图片页面
        initImagePager();
    }

    public void closePage()
    {
        finish();
    }

    public void showImageTab()
    {
        switchTab(TAB_IMAGE);
    }

    public void showVideoTab()
    {
        switchTab(TAB_VIDEO);
    }

    public void showTextTab()
    {
        switchTab(TAB_TEXT);
    }
}
