/*
 * Shows one grid whose position 0 is a single row holding a nested four-column grid of sample
 * images, followed by the photos, so a photo's index is its adapter position minus 1. Sample URLs
 * are turned into MediaItem objects with negative synthetic ids and drawn by a nested
 * PhotoListAdapter. Clicks from the nested grid and from photo cells both reach the same
 * OnPhotoOrSampleClickListener. Cells default to a quarter of the real screen width minus a small
 * margin, unless setItemSizeOverride gives a positive pixel size, which the sample row also
 * receives.
 */
package com.elrebex.base.adapter;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.BaseApplication;

import com.elrebex.base.R;
import com.elrebex.base.util.DisplayUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import album.MediaItem;

import java.util.ArrayList;
import java.util.List;

public class PhotoAndSampleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Position 0 is always the sample row, even when no samples were set, so the photos always
     * start at position 1.
     */
    private static int TYPE_SAMPLE = 1;
    private static int TYPE_PHOTO = 0;

    private List<MediaItem> photoList;
    private List<String> sampleList;
    private int itemSizeOverride = 0;
    private OnPhotoOrSampleClickListener listener;
    /**
     * Computed once when the adapter is built: a quarter of the real screen width minus
     * dpToPx(8f). For example, a 1080 px wide screen gives 270 px minus that offset.
     */
    private int photoSize = DisplayUtils.getScreenRealWidth(BaseApplication.getInstance()) / 4 - DisplayUtils.dpToPx(8f);

    public PhotoAndSampleListAdapter() {
    }

    /**
     * 强制覆盖图片列表中每个item的尺寸（单位为px）
     *
     * @param size item尺寸
     */
    public void setItemSizeOverride(int size) {
        this.itemSizeOverride = size;
        notifyDataSetChanged();
    }

    /**
     * 设置图片列表
     *
     * @param photoList 图片列表
     */
    public void setPhotos(List<MediaItem> photoList) {
        // The adapter keeps its own list and copies the caller's items into it, so later changes
        // to the argument do not reach the adapter. A null argument simply empties it.
        if (this.photoList == null) {
            this.photoList = new ArrayList<>();
        }
        this.photoList.clear();
        if (photoList != null) {
            this.photoList.addAll(photoList);
        }
        notifyDataSetChanged();
    }

    /**
     * 设置模板列表
     *
     * @param sampleList 模板列表
     */
    public void setSamples(List<String> sampleList) {
        if (this.sampleList == null) {
            this.sampleList = new ArrayList<>();
        }
        this.sampleList.clear();
        if (sampleList != null) {
            this.sampleList.addAll(sampleList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_SAMPLE;
        }

        return TYPE_PHOTO;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PhotoViewHolder) {
            if (photoList == null) {
                return;
            }

            // Maps the adapter position back to the photo index and ignores positions with no
            // photo behind them, such as the header at position 0.
            if (position - 1 < 0 || position - 1 >= photoList.size()) {
                return;
            }

            MediaItem photo = photoList.get(position - 1);
            if (photo != null) {
                ((PhotoViewHolder) holder).bind(photo);
            }
        } else if (holder instanceof SampleListViewHolder) {
            if (sampleList != null) {
                ((SampleListViewHolder)holder).bindSamples(sampleList);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // getItemViewType only yields these two types, so one branch matches for every position it
        // produces.
        if (TYPE_PHOTO == viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_5, parent, false);
            viewHolder = new PhotoViewHolder(itemView);
        } else if (TYPE_SAMPLE == viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sample_list, parent, false);
            viewHolder = new SampleListViewHolder(itemView);
        }

        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // One header row plus the photos; for example, 5 photos give 6 items, and positions 1 to 5
        // map to indices 0 to 4.
        if (photoList != null) {
            return 1 + photoList.size();
        }

        return 1;
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {

        private CardView cameraCard;
        private CardView photoCard;
        private ImageView previewImage;
        private ImageView selectImage;
        private TextView importText;

        public PhotoViewHolder(@NonNull View itemView) {
            super(itemView);

            cameraCard = itemView.findViewById(R.id.cardv_camera);
            photoCard = itemView.findViewById(R.id.cardv_photo);
            previewImage = itemView.findViewById(R.id.imgv_preview);
            selectImage = itemView.findViewById(R.id.imgv_select);
            importText = itemView.findViewById(R.id.txt_import);

            // These selection markers are hidden once here, because this adapter keeps no
            // selection state for photos.
            selectImage.setVisibility(View.GONE);
            importText.setVisibility(View.GONE);
        }

        public void bind(MediaItem photo) {
            if (photo == null) {
                return;
            }

            // The size is applied on every bind rather than at creation, because
            // setItemSizeOverride can change it later and triggers a rebind.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            int imageSize = itemSizeOverride > 0 ? itemSizeOverride : photoSize;
            layoutParams.width = imageSize;
            layoutParams.height = imageSize;
            itemView.setLayoutParams(layoutParams);

            // A photo with id -1 is drawn as the camera tile instead of a thumbnail.
            if (-1 == photo.getId()) {
                cameraCard.setVisibility(View.VISIBLE);
                photoCard.setVisibility(View.GONE);
            } else {
                cameraCard.setVisibility(View.GONE);
                photoCard.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(photo.getPath())) {
                    RequestOptions requestOptions = new RequestOptions();
                    Glide.with(itemView).load(photo.getPath()).apply(requestOptions.centerCrop()).into(previewImage);
                } else {
                    // Cancelling the Glide request and clearing the drawable stops a recycled cell
                    // from showing the previous photo's image.
                    Glide.with(itemView).clear(previewImage);
                    previewImage.setImageDrawable(null);
                }
            }

            // The listener field is read at click time, so a listener set after binding still
            // receives clicks.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPhotoOrSampleClick(photo);
                    }
                }
            });
        }
    }

    /**
     * Wraps the nested sample grid and acts as its click listener, so sample taps can be forwarded
     * to the outer listener.
     */
    class SampleListViewHolder extends RecyclerView.ViewHolder implements PhotoListAdapter.OnPhotoClickListener {

        private RecyclerView sampleRecycler;
        private PhotoListAdapter sampleAdapter;

        public SampleListViewHolder(@NonNull View itemView) {
            super(itemView);

            sampleRecycler = itemView.findViewById(R.id.recyv_photo_list);
            sampleRecycler.setLayoutManager(new GridLayoutManager(itemView.getContext(), 4));

            sampleAdapter = new PhotoListAdapter();
            // Single-select mode keeps PhotoListAdapter from drawing checkboxes or import text on
            // samples.
            sampleAdapter.setMultiSelect(false);
            sampleAdapter.setOnPhotoClickListener(this);
            sampleRecycler.setAdapter(sampleAdapter);
            sampleRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Each sample cell gets 4 dp of space on the left and right, 8 dp below, and
                    // none above.
                    outRect.set(DisplayUtils.dpToPx(4f), DisplayUtils.dpToPx(0f), DisplayUtils.dpToPx(4f), DisplayUtils.dpToPx(8f));
                }
            });
        }

        private void bindSamples(List<String> sampleList) {
            // A null or empty sample list empties the nested grid rather than leaving old samples
            // on screen.
            if (sampleList == null || sampleList.isEmpty()) {
                sampleAdapter.setPhotos(new ArrayList<>());
                return;
            }

            // The override is passed on before the items are set. A value of 0 lets the nested
            // adapter fall back to its own default size.
            sampleAdapter.setItemSizeOverride(itemSizeOverride);
            List<MediaItem> photos = new ArrayList<>();
            for (String sampleUrl : sampleList) {
                photos.add(new MediaItem(computeHash(sampleUrl), sampleUrl));
            }
            sampleAdapter.setPhotos(photos);
        }

        /**
         * Builds a negative id from the URL: it starts at -100 and subtracts each character code.
         * For example, "ab" gives -100 - 97 - 98 = -295. The result is at most -100, so a sample
         * is never mistaken for the camera tile (id -1). URLs with the same characters in a
         * different order, such as "ab" and "ba", get the same id.
         */
        private int computeHash(String pathUrl) {
            int hash = -100;
            if (!TextUtils.isEmpty(pathUrl)) {
                for (int i = 0; i < pathUrl.length(); ++i) {
                    hash -= pathUrl.charAt(i);
                }
            }
            return hash;
        }

        /**
         * A sample tap arrives as the synthetic MediaItem built in bindSamples and is passed on
         * unchanged.
         */
        @Override
        public void onPhotoClick(MediaItem item) {
            if (listener != null) {
                listener.onPhotoOrSampleClick(item);
            }
        }
    }

    public interface OnPhotoOrSampleClickListener{
        void onPhotoOrSampleClick(MediaItem item);
    }

    public void setOnPhotoOrSampleClickListener(OnPhotoOrSampleClickListener listener) {
        this.listener = listener;
    }
}
