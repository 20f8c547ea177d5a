/*
 * Connects MaterialExtractActivity to its layout. The constructor looks up each view by id, stores
 * it in the activity's field, and attaches click listeners that call the activity's @OnClick
 * methods. unbind reverses all of this. Views that carry a listener are also kept here so unbind
 * can detach them. Each lookup throws when the id is missing or has the wrong type, and the quoted
 * description names the affected field or method in the error.
 */
package com.dalnevel.poster.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

/**
 * Used once per activity. target is non-null from construction until unbind, and a second unbind
 * throws.
 */
public class MaterialExtractActivity_ViewBinding implements Unbinder {

    private MaterialExtractActivity target;

    /**
     * Kept only so unbind can remove the click listeners; nothing else reads them.
     */
    private View extractView;
    private View videoView;
    private View imageView;
    private View wenanView;
    private View saveAlbumView;
    private View copyView;
    private View backView;

    /**
     * source is the root view that ids are looked up in; for ButterKnife.bind(activity) that is
     * the window's decor view, so it must run after setContentView. Any missing required view
     * throws here and ends the binding partway through.
     */
    @UiThread
    public MaterialExtractActivity_ViewBinding(MaterialExtractActivity target, View source) {
        this.target = target;

        target.mUrlEditText = Utils.findRequiredViewAsType(source, R.id.url_et, "field 'mUrlEditText'", EditText.class);
        // Looked up and cast in two steps, because the same view both fills a field and receives a
        // listener. A view at this id that is not a TextView throws in castView.
        View extractTxtView = Utils.findRequiredView(source, R.id.extract_txt_view,
                "field 'mExtractTxtView' and method 'onExtractClick'");
        target.mExtractTxtView = Utils.castView(extractTxtView, R.id.extract_txt_view, "field 'mExtractTxtView'", TextView.class);
        this.extractView = extractTxtView;
        // DebouncingOnClickListener ignores a click that follows another before the main thread
        // has re-enabled clicks. A quick double tap therefore calls onExtractClick only once.
        extractTxtView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onExtractClick();
            }
        });

        target.mMaterialTabLayout = Utils.findRequiredViewAsType(source, R.id.material_tab_layout, "field 'mMaterialTabLayout'", LinearLayout.class);
        target.mMaterialContentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'mMaterialContentLayout'", ConstraintLayout.class);

        // The video, image and text tab labels follow the same pattern, each routing to its own
        // switchTab handler in the activity.
        View videoTxtView = Utils.findRequiredView(source, R.id.video_txt_view,
                "field 'mVideoTxtView' and method 'onVideoClick'");
        target.mVideoTxtView = Utils.castView(videoTxtView, R.id.video_txt_view, "field 'mVideoTxtView'", TextView.class);
        this.videoView = videoTxtView;
        videoTxtView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onVideoClick();
            }
        });

        View imageTxtView = Utils.findRequiredView(source, R.id.image_txt_view,
                "field 'mImageTxtView' and method 'onImageClick'");
        target.mImageTxtView = Utils.castView(imageTxtView, R.id.image_txt_view, "field 'mImageTxtView'", TextView.class);
        this.imageView = imageTxtView;
        imageTxtView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onImageClick();
            }
        });

        View wenanTxtView = Utils.findRequiredView(source, R.id.wenan_txt_view,
                "field 'mWenanTxtView' and method 'onWenanClick'");
        target.mWenanTxtView = Utils.castView(wenanTxtView, R.id.wenan_txt_view, "field 'mWenanTxtView'", TextView.class);
        this.wenanView = wenanTxtView;
        wenanTxtView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onWenanClick();
            }
        });

        // The divider views are kept as plain View, so no cast is done and any view type at these
        // ids is accepted.
        target.mLine1View = Utils.findRequiredView(source, R.id.line1, "field 'mLine1View'");
        target.mLine2View = Utils.findRequiredView(source, R.id.line2, "field 'mLine2View'");

        target.mVideoDisplayLayout = Utils.findRequiredViewAsType(source, R.id.video_display_layout, "field 'mVideoDisplayLayout'", ConstraintLayout.class);
        target.mImageDisplayLayout = Utils.findRequiredViewAsType(source, R.id.image_display_layout, "field 'mImageDisplayLayout'", ConstraintLayout.class);
        target.mWenanDisplayLayout = Utils.findRequiredViewAsType(source, R.id.wenan_display_layout, "field 'mWenanDisplayLayout'", ConstraintLayout.class);

        target.mVideoContentViewPager = Utils.findRequiredViewAsType(source, R.id.video_content_viewpager, "field 'mVideoContentViewPager'", ViewPager2.class);
        target.mVideoContentIndicatorRecyView = Utils.findRequiredViewAsType(source, R.id.video_content_indicator_recyview, "field 'mVideoContentIndicatorRecyView'", RecyclerView.class);
        target.mImageContentViewPager = Utils.findRequiredViewAsType(source, R.id.image_content_viewpager, "field 'mImageContentViewPager'", ViewPager2.class);
        target.mImageContentIndicatorRecyView = Utils.findRequiredViewAsType(source, R.id.image_content_indicator_recyview, "field 'mImageContentIndicatorRecyView'", RecyclerView.class);

        target.mWenanContentTxtView = Utils.findRequiredViewAsType(source, R.id.wenan_content_txt_view, "field 'mWenanContentTxtView'", TextView.class);

        // The save and copy buttons are bound with listeners; their visibility is controlled by
        // switchTab.
        View saveAlbumTxtView = Utils.findRequiredView(source, R.id.save_album_txt_view,
                "field 'mSaveAlbumTxtView' and method 'onSaveAlbumClick'");
        target.mSaveAlbumTxtView = Utils.castView(saveAlbumTxtView, R.id.save_album_txt_view, "field 'mSaveAlbumTxtView'", TextView.class);
        this.saveAlbumView = saveAlbumTxtView;
        saveAlbumTxtView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSaveAlbumClick();
            }
        });

        View copyTxtView = Utils.findRequiredView(source, R.id.copy_txt_view,
                "field 'mCopyTxtView' and method 'onCopyClick'");
        target.mCopyTxtView = Utils.castView(copyTxtView, R.id.copy_txt_view, "field 'mCopyTxtView'", TextView.class);
        this.copyView = copyTxtView;
        copyTxtView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCopyClick();
            }
        });

        // The back button has no field in the activity; only its view is kept here so the listener
        // can be removed later.
        this.backView = Utils.findRequiredView(source, R.id.back, "method 'onBackClick'");
        this.backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackClick();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        MaterialExtractActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling the activity's fields releases its references to the views.
        target.mUrlEditText = null;
        target.mExtractTxtView = null;
        target.mMaterialTabLayout = null;
        target.mMaterialContentLayout = null;
        target.mVideoTxtView = null;
        target.mImageTxtView = null;
        target.mWenanTxtView = null;
        target.mLine1View = null;
        target.mLine2View = null;
        target.mVideoDisplayLayout = null;
        target.mImageDisplayLayout = null;
        target.mWenanDisplayLayout = null;
        target.mVideoContentViewPager = null;
        target.mVideoContentIndicatorRecyView = null;
        target.mImageContentViewPager = null;
        target.mImageContentIndicatorRecyView = null;
        target.mWenanContentTxtView = null;
        target.mSaveAlbumTxtView = null;
        target.mCopyTxtView = null;

        // The listeners capture the activity passed to the constructor, so detaching them removes
        // the views' last path back to it even after target is nulled.
        this.extractView.setOnClickListener(null);
        this.extractView = null;
        this.videoView.setOnClickListener(null);
        this.videoView = null;
        this.imageView.setOnClickListener(null);
        this.imageView = null;
        this.wenanView.setOnClickListener(null);
        this.wenanView = null;
        this.saveAlbumView.setOnClickListener(null);
        this.saveAlbumView = null;
        this.copyView.setOnClickListener(null);
        this.copyView = null;
        this.backView.setOnClickListener(null);
        this.backView = null;
    }
}
