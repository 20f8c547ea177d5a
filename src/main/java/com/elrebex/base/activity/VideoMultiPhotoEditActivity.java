/*
 * Lets the user edit the image slots and text slots of the video template held by the
 * VideoTemplateManager singleton, then hands off to VideoMakingActivity. A tab bar switches
 * between two panels. The image panel shows one lazily created VideoImageEditFragment per image
 * slot, picked from a horizontal thumbnail list. The text panel shows each text slot's background
 * preview and content, and the text is edited through a TextEditDialog. Nothing is cached locally:
 * every method reads the config back from the manager, so start must store the design content
 * first. Text edits are written into the config on dialog confirm, while image placement is copied
 * out of the fragments by saveTemplateParams on each resume and before making the video.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.fragment.VideoImageEditFragment;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.VideoTemplateConfig;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DeviceUtil;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.NavigationUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import app.dialog.ExitConfirmDialog;
import app.dialog.TextEditDialog;
import app.editor.VideoTemplateManager;

public class VideoMultiPhotoEditActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnFocusChangeListener, TextEditDialog.TextEditListener, ExitConfirmDialog.ExitConfirmListener {
    private FrameLayout editImageContainer = null;
    private LinearLayout textContentLayout = null;
    private ImageView textPreview = null;
    private EditText textEditor = null;
    private RecyclerView imageList = null;
    private RecyclerView textList = null;
    private LinearLayout selectorLayout = null;
    private TextView imageTab = null;
    private TextView textTab = null;
    private View animMask = null;

    // 当前界面
    private int imageTabIndex = 0;
    /**
     * Tab ids compared by selectTab; selectedTab starts at -1 so the first selectTab call in
     * onCreate never hits the early return and always applies the visibilities.
     */
    private int textTabIndex = 1;
    private int selectedTab = -1;

    /**
     * One entry per template image slot, null until that slot is first shown; saveTemplateParams
     * relies on its size equalling the imageParam count.
     */
    private List<VideoImageEditFragment> imageFragments = null;
    /**
     * Slot whose fragment was last shown; the thumbnail list draws its selection box on this
     * position.
     */
    private int imageIndex = 0;
    /**
     * Text slot the dialog edits and the text list highlights; onTextConfirmed writes into this
     * index.
     */
    private int textIndex = 0;
    /**
     * Stays null when the template has no text slots, which turns off the first-visit blink in
     * showTextItem.
     */
    private AlphaAnimation blinkAnimation = null;
    /**
     * One flag per text slot, set once the slot has been shown, so the mask blinks only on the
     * first visit to each slot.
     */
    private List<Boolean> textFilled = null;

    private TextEditDialog textEditDialog = null;
    private ExitConfirmDialog exitDialog = null;

    @Override
    public void onClick(View view) {
        // Routes taps on the two tabs, the close icon, the make button and the text-modify icon;
        // other ids are ignored.
        int id = view.getId();
        if (id == R.id.txt_multi_photo_edit_image) {
            // 图片 TAB
            selectTab(imageTabIndex);
        } else if (id == R.id.txt_multi_photo_edit_text) {
            // 文字 TAB
            selectTab(textTabIndex);
        } else if (id == R.id.imgv_multi_photo_edit_close) {
            // 关闭
            showExitDialog();
        } else if (id == R.id.btn_multi_photo_edit_make) {
            // 制作
            makeVideo();
        } else if (id == R.id.imgv_multi_photo_edit_text_modify) {
            // 编辑文字
            showTextEditDialog();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Views and listeners are bound before any state is shown, because showTextItem and
        // selectTab touch these fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_multi_photo_edit);

        editImageContainer = findViewById(R.id.flayout_multi_photo_edit_image_container);
        textContentLayout = findViewById(R.id.llayout_multi_photo_edit_text_content);
        textPreview = findViewById(R.id.imgv_multi_photo_edit_text_preview);
        textEditor = findViewById(R.id.et_multi_photo_edit_text_modify);
        imageList = findViewById(R.id.recyv_multi_photo_edit_image_list);
        textList = findViewById(R.id.recyv_multi_photo_edit_text_list);
        selectorLayout = findViewById(R.id.llayout_multi_photo_edit_selector);
        imageTab = findViewById(R.id.txt_multi_photo_edit_image);
        textTab = findViewById(R.id.txt_multi_photo_edit_text);
        animMask = findViewById(R.id.view_multi_photo_edit_anim_mask);

        imageTab.setOnClickListener(this);
        textTab.setOnClickListener(this);
        findViewById(R.id.imgv_multi_photo_edit_close).setOnClickListener(this);
        findViewById(R.id.btn_multi_photo_edit_make).setOnClickListener(this);
        findViewById(R.id.imgv_multi_photo_edit_text_modify).setOnClickListener(this);
        textEditor.setOnFocusChangeListener(this);

        // 如果有文字参数，则需要初始化
        VideoTemplateConfig templateConfig = VideoTemplateManager.getInstance().getTemplateConfig();
        // The text selector appears only when the template has at least one text slot; otherwise
        // textFilled and blinkAnimation stay null and the text path is inert.
        if (templateConfig != null && templateConfig.textParam != null && !templateConfig.textParam.isEmpty()) {
            selectorLayout.setVisibility(View.VISIBLE);
            textFilled = new ArrayList<>();
            for (int i = 0; i < templateConfig.textParam.size(); i++) {
                textFilled.add(false);
            }

            // 闪烁动画
            blinkAnimation = new AlphaAnimation(0.1f, 0f);
            blinkAnimation.setDuration(500);
            blinkAnimation.setRepeatCount(2);
            blinkAnimation.setRepeatMode(Animation.REVERSE);
            blinkAnimation.setFillAfter(true);

            // Showing slot 0 here, after textFilled exists, marks it filled and plays its blink
            // once.
            showTextItem(0);
        }

        // Creates the first image fragment and the list adapters, then selects the image tab last
        // so the image panel is what the user sees first.
        showImageFragment(0);
        initImageList();
        initTextList();
        selectTab(imageTabIndex);
    }

    @Override
    protected void onResume() {
        // Copies the fragments' current placement into the config on every return to this screen.
        // The refresh then redraws the thumbnails, which are bound from imageParam fileName, after
        // any change made elsewhere.
        super.onResume();

        // 更新视频参数
        saveTemplateParams();

        if (imageList.getAdapter() != null) {
            imageList.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onExitConfirmed() {
        // Only reached from the exit dialog's confirm, so closing always passes through that
        // dialog.
        finish();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // A focused text field opens the dialog instead of taking inline input; the dialog's
        // dismiss clears focus so the next tap can focus it again.
        if (hasFocus) {
            showTextEditDialog();
        }
    }

    @Override
    public void onTextConfirmed(String text) {
        // A null text is dropped. A valid one is stored in the current slot and refreshes only
        // that list row.
        if (text == null) {
            return;
        }

        // 更新视频参数
        VideoTemplateConfig templateConfig = VideoTemplateManager.getInstance().getTemplateConfig();
        // Out-of-range textIndex or a missing config skips the write, but the editor below still
        // shows the text.
        if (templateConfig != null && templateConfig.textParam != null && textIndex < templateConfig.textParam.size()) {
            templateConfig.textParam.get(textIndex).text = text;
            if (textList.getAdapter() != null) {
                textList.getAdapter().notifyItemChanged(textIndex);
            }
        }

        // 更新展示
        textEditor.setText(text);
    }

    private void initImageList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Horizontal strip; the decoration adds 5 dp on the left and right of each item, giving 10
        // dp between neighbours and no vertical padding.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageList.setLayoutManager(layoutManager);
        imageList.setAdapter(new ImageListAdapter2());
        imageList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(DisplayUtils.dpToPx(5.0f), DisplayUtils.dpToPx(0.0f), DisplayUtils.dpToPx(5.0f), DisplayUtils.dpToPx(0.0f));
            }
        });
    }

    private void initTextList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Same horizontal layout and 5 dp side spacing as the image list.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        textList.setLayoutManager(layoutManager);
        textList.setAdapter(new TextListAdapter());
        textList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(DisplayUtils.dpToPx(5.0f), DisplayUtils.dpToPx(0.0f), DisplayUtils.dpToPx(5.0f), DisplayUtils.dpToPx(0.0f));
            }
        });
    }

    public static void start(Context context, DesignContent designContent) {
        // A null content returns without launching. Otherwise the content goes into the manager
        // singleton before the activity starts, since onCreate reads the template only from there.
        if (designContent == null) {
            return;
        }

        VideoTemplateManager.getInstance().setContent(designContent);
        Intent intent = new Intent(context, VideoMultiPhotoEditActivity.class);
        context.startActivity(intent);
    }

    private void showImageFragment(int index) {
        // Does nothing, and keeps imageIndex, when there is no config or the index is out of
        // range.
        VideoTemplateConfig templateConfig = VideoTemplateManager.getInstance().getTemplateConfig();
        if (templateConfig != null && templateConfig.imageParam != null && index < templateConfig.imageParam.size()) {
            // The list is sized once, from the imageParam count at the first call. With 3 slots it
            // starts as [null, null, null], and showing index 1 fills only entry 1.
            if (imageFragments == null) {
                imageFragments = new ArrayList<>();
                for (int i = 0; i < templateConfig.imageParam.size(); i++) {
                    imageFragments.add(null);
                }
            }

            imageIndex = index;
            VideoImageEditFragment fragment = imageFragments.get(index);
            // A first visit creates and adds the slot's fragment to the container; later visits
            // reuse the stored instance through showFragment.
            if (fragment == null) {
                fragment = VideoImageEditFragment.newInstance(index);
                imageFragments.set(index, fragment);
                addFragment(R.id.flayout_multi_photo_edit_image_container, fragment);
            } else {
                showFragment(fragment);
            }
        }
    }

    private void showTextItem(int index) {
        VideoTemplateConfig templateConfig = VideoTemplateManager.getInstance().getTemplateConfig();
        // Out-of-range indexes leave textIndex and the panel unchanged.
        if (templateConfig != null && templateConfig.textParam != null && index < templateConfig.textParam.size()) {
            // 预览图
            textIndex = index;
            // The preview is loaded only when a background URL exists, skipping the memory cache
            // but keeping automatic disk caching.
            if (!TextUtils.isEmpty(templateConfig.textParam.get(index).bgImgUrl)) {
                RequestOptions options = new RequestOptions();
                options.skipMemoryCache(true);
                options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                Glide.with(this).load(templateConfig.textParam.get(index).bgImgUrl).
                        placeholder(R.drawable.ic_placeholder).
                        apply(options).
                        into(textPreview);
            }

            // 内容
            if (!TextUtils.isEmpty(templateConfig.textParam.get(index).text)) {
                // A stored text is shown as is; an empty one clears the editor.
                textEditor.setText(templateConfig.textParam.get(index).text);
            } else {
                textEditor.setText("");
            }

            // 填充动画
            if (textFilled != null && index < textFilled.size()) {
                // The blink runs only while the slot's flag is still false, and the flag is then
                // set, so revisiting a slot never blinks again.
                if (!textFilled.get(index) && blinkAnimation != null) {
                    animMask.startAnimation(blinkAnimation);
                }
                textFilled.set(index, true);
            }
        }
    }

    private void selectTab(int index) {
        // Reselecting the current tab is a no-op. Otherwise the chosen tab is marked selected, and
        // its list and panel are shown while the other tab's are set to GONE.
        if (index == selectedTab) {
            return;
        }

        selectedTab = index;
        imageTab.setSelected(imageTabIndex == index);
        textTab.setSelected(textTabIndex == index);
        imageList.setVisibility(imageTabIndex == index ? View.VISIBLE : View.GONE);
        textList.setVisibility(textTabIndex == index ? View.VISIBLE : View.GONE);
        editImageContainer.setVisibility(imageTabIndex == index ? View.VISIBLE : View.GONE);
        textContentLayout.setVisibility(textTabIndex == index ? View.VISIBLE : View.GONE);
    }

    private void showTextEditDialog() {
        // The dialog is built once and reused; its dismiss listener clears focus from the editor
        // and hides the keyboard.
        if (textEditDialog == null) {
            textEditDialog = new TextEditDialog(this);
            textEditDialog.setCanceledOnTouchOutside(true);
            textEditDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    textEditor.clearFocus();
                    // 关闭键盘
                    DeviceUtil.toggleKeyboard(VideoMultiPhotoEditActivity.this, false);
                }
            });
            textEditDialog.setListener(this);
        }

        // Both the focus listener and the modify icon can call this, so an already open dialog is
        // not shown again. Each fresh show preloads the current slot's stored text.
        if (!textEditDialog.isShowing()) {
            VideoTemplateConfig templateConfig = VideoTemplateManager.getInstance().getTemplateConfig();
            if (templateConfig != null && templateConfig.textParam != null && textIndex < templateConfig.textParam.size()) {
                textEditDialog.setText(templateConfig.textParam.get(textIndex).text);
            }
            textEditDialog.show();
        }
    }

    private void saveTemplateParams() {
        VideoTemplateConfig templateConfig = VideoTemplateManager.getInstance().getTemplateConfig();
        // Returns before the first fragment list exists or if the slot count no longer matches the
        // fragment count, so indexes below always line up.
        if (templateConfig == null || templateConfig.imageParam == null || imageFragments == null || templateConfig.imageParam.size() != imageFragments.size()) {
            return;
        }

        for (int i = 0; i < imageFragments.size(); i++) {
            VideoImageEditFragment imageEditFragment = imageFragments.get(i);
            // Slots never opened, or whose fragment has no bitmap yet, keep their previous
            // imageParam values.
            if (imageEditFragment == null || imageEditFragment.getImageBitmap() == null) {
                continue;
            }
            // Stores path, translation, bitmap size, scale and rotation; translation and rotation
            // are cast to int and so truncate toward zero, e.g. 12.7 becomes 12 and -3.9 becomes
            // -3.
            templateConfig.imageParam.get(i).set(imageEditFragment.getImagePath(), (int)imageEditFragment.getScaledTranslate().x, (int)imageEditFragment.getScaledTranslate().y,
                    imageEditFragment.getImageBitmap().getWidth(), imageEditFragment.getImageBitmap().getHeight(),
                    imageEditFragment.getImageScale(), (int)imageEditFragment.getImageRotation());
        }
    }

    /**
     * Thumbnail strip with one row per image slot, bound live from imageParam; the row count and
     * selection follow imageIndex.
     */
    class ImageListAdapter2 extends RecyclerView.Adapter<ImageListAdapter2.ImageViewHolder> {
        class ImageViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView = null;
            SoftReference<ImageView> imageRef = null;
            View selectBox = null;

            public ImageViewHolder(View itemView) {
                super(itemView);

                // 图片
                imageView = itemView.findViewById(R.id.imgv_photo_item3_edit_content);
                // Glide loads and clears go through this reference and are skipped if it has been
                // cleared.
                imageRef = new SoftReference<>(imageView);
                // 选中框
                selectBox = itemView.findViewById(R.id.view_photo_item3_select_box);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
            VideoTemplateConfig templateConfig = VideoTemplateManager.getInstance().getTemplateConfig();
            // A position past the config, or a null bean, returns without binding.
            if (templateConfig == null || templateConfig.imageParam == null || position >= templateConfig.imageParam.size()) {
                return;
            }
            VideoTemplateConfig.ImageBean imageBean = templateConfig.imageParam.get(position);
            if (imageBean == null) {
                return;
            }

            // 显示图片，使用软引用
            if (holder.imageRef != null && holder.imageRef.get() != null) {
                // Thumbnails are center-cropped with 4 dp rounded corners, bypassing the memory
                // cache.
                Glide.with(imageList)
                        .load(imageBean.fileName)
                        .transform(new CenterCrop(), new RoundedCorners(DisplayUtils.dpToPx(4.0f)))
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(holder.imageRef.get());
            }

            // 选中框
            holder.selectBox.setVisibility(position == imageIndex ? View.VISIBLE : View.GONE);

            // 点击事件
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected thumbnail does nothing. Otherwise the old index is kept
                    // so that, after switching fragments, both rows rebind and the selection box
                    // moves.
                    if (position == imageIndex) {
                        return;
                    }

                    int oldIndex = imageIndex;
                    showImageFragment(position);
                    notifyItemChanged(oldIndex);
                    notifyItemChanged(position);
                }
            });
        }

        @NonNull
        @Override
        public ImageListAdapter2.ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_3, parent, false);
            return new ImageListAdapter2.ImageViewHolder(itemView);
        }

        @Override
        public void onViewRecycled(@NonNull ImageListAdapter2.ImageViewHolder holder) {
            // Clears any pending or finished Glide load so a recycled row does not receive an
            // image meant for its old position.
            super.onViewRecycled(holder);
            // 回收，使用软引用
            if (holder.imageRef != null && holder.imageRef.get() != null) {
                Glide.with(imageList)
                        .clear(holder.imageRef.get());
            }
        }

        @Override
        public int getItemCount() {
            // Counts slots from the live config, so the list is empty when no template is loaded.
            VideoTemplateConfig templateConfig = VideoTemplateManager.getInstance().getTemplateConfig();
            if (templateConfig != null && templateConfig.imageParam != null) {
                return templateConfig.imageParam.size();
            }
            return 0;
        }
    }

    /**
     * Text-slot strip with background thumbnail, current text and a selection box on textIndex,
     * bound live from textParam.
     */
    class TextListAdapter extends RecyclerView.Adapter<TextListAdapter.TextViewHolder> {
        class TextViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView = null;
            SoftReference<ImageView> imageRef = null;
            TextView textView = null;
            View selectBox = null;

            public TextViewHolder(View itemView) {
                super(itemView);

                // 图片
                imageView = itemView.findViewById(R.id.imgv_photo_item4_edit_image);
                imageRef = new SoftReference<>(imageView);
                // 文字
                textView = itemView.findViewById(R.id.txt_photo_item4_edit_text);
                // 选中框
                selectBox = itemView.findViewById(R.id.view_photo_item4_select_box);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull TextViewHolder holder, int position) {
            VideoTemplateConfig templateConfig = VideoTemplateManager.getInstance().getTemplateConfig();
            // Rows past the config or with a null bean are left unbound.
            if (templateConfig == null || templateConfig.textParam == null || position >= templateConfig.textParam.size()) {
                return;
            }
            VideoTemplateConfig.TextBean textBean = templateConfig.textParam.get(position);
            if (textBean == null) {
                return;
            }

            // 显示图片，使用软引用
            if (holder.imageRef != null && holder.imageRef.get() != null) {
                Glide.with(textList)
                        .load(textBean.bgImgUrl)
                        .transform(new CenterCrop(), new RoundedCorners(DisplayUtils.dpToPx(4.0f)))
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(holder.imageRef.get());
            }

            // 文字
            holder.textView.setText(textBean.text);

            // 选中框
            holder.selectBox.setVisibility(position == textIndex ? View.VISIBLE : View.GONE);

            // 点击事件
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same selection move as the image list: switch the text slot, then rebind the
                    // old and new rows.
                    if (position == textIndex) {
                        return;
                    }

                    int oldIndex = textIndex;
                    showTextItem(position);
                    notifyItemChanged(oldIndex);
                    notifyItemChanged(position);
                }
            });
        }

        @NonNull
        @Override
        public TextListAdapter.TextViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_4, parent, false);
            return new TextListAdapter.TextViewHolder(itemView);
        }

        @Override
        public void onViewRecycled(@NonNull TextListAdapter.TextViewHolder holder) {
            // Cancels the row's Glide request on recycle, as in the image list.
            super.onViewRecycled(holder);
            // 回收，使用软引用
            if (holder.imageRef != null && holder.imageRef.get() != null) {
                Glide.with(textList)
                        .clear(holder.imageRef.get());
            }
        }

        @Override
        public int getItemCount() {
            // Row count follows the live textParam list and is zero without a template.
            VideoTemplateConfig templateConfig = VideoTemplateManager.getInstance().getTemplateConfig();
            if (templateConfig != null && templateConfig.textParam != null) {
                return templateConfig.textParam.size();
            }
            return 0;
        }
    }

    public void showExitDialog() {
        // Created once with this activity as listener, so confirming reaches onExitConfirmed and
        // finishes.
        if (exitDialog == null) {
            exitDialog = new ExitConfirmDialog(this);
            exitDialog.setListener(this);
        }
        if (exitDialog != null && !exitDialog.isShowing()) {
            exitDialog.show();
        }
    }

    public void makeVideo() {
        // Without a login, the user is sent to the login screen and stays here with edits kept.
        if (!UserCache.getInstance().isUserLogin()) {
            NavigationUtils.openLogin(this);
            return;
        }

        // Saving first puts the latest image placement into the shared config, and this activity
        // finishes after launching the making screen.
        saveTemplateParams();

        // 视频制作界面
        Intent intent = new Intent(VideoMultiPhotoEditActivity.this, VideoMakingActivity.class);
        startActivity(intent);

        finish();
    }
}
