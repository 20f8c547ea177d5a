/*
 * Shows a three-column grid of the media in one album, with a header that opens a dialog listing
 * every album. The constructor inflates the layout, sets up the grid and asks AlbumLoader to load
 * albums, with this view as the listener; onAlbumsLoaded stores the list and sets the current
 * album id to "ALL". Both adapters read the shared albums list and currentAlbumId through
 * findAlbumById on every bind and count, so switching albums only needs a data-set refresh.
 * Selected paths are kept in a list that outside code edits through updateSelection, and taps on a
 * grid cell are reported through MediaSelectionListener.
 */
package com.elrebex.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrebex.base.R;
import com.elrebex.base.util.DisplayUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import album.AlbumLoader;
import album.MediaItem;
import album.PhotoDirectory;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class MediaSelectionView extends FrameLayout implements AlbumLoader.LoadListener
{
    private TextView categoryNameView = null;
    private ImageView expandArrow = null;
    private RecyclerView mediaListView = null;

    /**
     * Null until onAlbumsLoaded; both adapters and findAlbumById read this list directly.
     */
    private List<PhotoDirectory> albums = null;
    /**
     * Paths shown with the selection badge; it may hold duplicates, because adding does not check
     * for an existing entry.
     */
    private List<String> selectedPaths = null;

    /**
     * Null until the first load; the grid never caches the album, so every bind and count resolves
     * this id again with a linear scan.
     */
    private String currentAlbumId;

    /**
     * Both rotations are built on first use and reused; fillAfter keeps the arrow in its end
     * position after the 200 ms run.
     */
    private RotateAnimation expandAnimation = null;
    private RotateAnimation collapseAnimation = null;
    /**
     * Created on first toggle and reused for the view's lifetime, so its listeners are registered
     * only once.
     */
    private AlbumListDialog albumDialog = null;

    private MediaSelectionListener listener = null;

    public MediaSelectionView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public MediaSelectionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        // Inflated with this view as root, so the layout's children are attached here; the
        // findViewById calls below depend on it.
        LayoutInflater.from(context).inflate(R.layout.view_media_selection, this);

        categoryNameView = findViewById(R.id.txt_media_selection_album_category_name);
        expandArrow = findViewById(R.id.imgv_media_selection_album_category_expand);
        mediaListView = findViewById(R.id.recyv_media_selection_media_list);

        findViewById(R.id.clayout_media_selection_album_category).setOnClickListener(v -> {
            onAlbumCategoryClick(v);
        });

        // Created before the grid is set up and the load starts, because binding reads this list.
        selectedPaths = new ArrayList<>();

        setupMediaList();

        // The context is cast to FragmentActivity, so inflating this view with any other kind of
        // context throws ClassCastException. The load is started last so the header and grid
        // already exist when the callback arrives.
        AlbumLoader.loadAlbums((FragmentActivity) context, null, this);
    }

    private void onAlbumCategoryClick(View v)
    {
        toggleAlbumDialog(true);
    }

    private void setupMediaList()
    {
        // Three columns, scrolling vertically.
        mediaListView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));

        mediaListView.setAdapter(new MediaItemAdapter());
        mediaListView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);

                // Each cell gets 4dp on every side, so neighbouring cells end up 8dp apart and the
                // outer cells sit 4dp from the edge.
                outRect.set(DisplayUtils.dp2px(4),
                        DisplayUtils.dp2px(4),
                        DisplayUtils.dp2px(4),
                        DisplayUtils.dp2px(4));
            }
        });
    }

    /**
     * With show true the dialog opens only if it is not already showing; with show false it is
     * dismissed whether or not it is showing.
     */
    private void toggleAlbumDialog(boolean show)
    {
        if (albumDialog == null)
        {
            albumDialog = new AlbumListDialog(getContext());
            albumDialog.setOnShowListener(new DialogInterface.OnShowListener()
            {
                @Override
                public void onShow(DialogInterface dialog)
                {
                    if (expandAnimation == null)
                    {
                        // Pivot is the centre of the arrow image, turning it from 0 to 180
                        // degrees; the collapse rotation below reverses this.
                        expandAnimation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                        expandAnimation.setDuration(200);
                        expandAnimation.setFillAfter(true);
                    }

                    expandArrow.startAnimation(expandAnimation);
                }
            });
            albumDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    if (collapseAnimation == null)
                    {
                        collapseAnimation = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                        collapseAnimation.setDuration(200);
                        collapseAnimation.setFillAfter(true);
                    }

                    expandArrow.startAnimation(collapseAnimation);
                }
            });
        }

        // Skips show when the dialog is already open, so a repeat tap does not call show again.
        if (show && !albumDialog.isShowing())
        {
            albumDialog.show();
        }
        else if (!show)
        {
            albumDialog.dismiss();
        }
    }

    /**
     * An id equal to the current one returns at once, so the header and grid are left as they are;
     * TextUtils.equals also treats two nulls as equal.
     */
    private void setCurrentAlbumID(String albumID)
    {
        if (TextUtils.equals(currentAlbumId, albumID))
        {
            return;
        }

        // The id is stored before the lookup, so an id with no matching album still becomes
        // current and the adapters then resolve it to no album.
        currentAlbumId = albumID;

        PhotoDirectory targetAlbum = findAlbumById(currentAlbumId);
        if (targetAlbum == null)
        {
            return;
        }

        categoryNameView.setText(targetAlbum.getName());
        // The whole grid is refreshed because both the item count and the items change with the
        // album.
        if (mediaListView.getAdapter() != null)
        {
            mediaListView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Returns the first album whose id matches, or null when albums are not loaded or nothing
     * matches.
     */
    private PhotoDirectory findAlbumById(String albumId)
    {
        if (albums == null)
        {
            return null;
        }

        PhotoDirectory targetAlbum = null;
        for (PhotoDirectory album : albums)
        {
            if (TextUtils.equals(album.getId(), albumId))
            {
                targetAlbum = album;
                break;
            }
        }

        return targetAlbum;
    }

    @Override
    public void onAlbumsLoaded(List<PhotoDirectory> directories)
    {
        // A null result is ignored and any earlier list stays in place.
        if (directories == null)
        {
            return;
        }

        albums = directories;

        // The grid only shows items if the loaded list contains a directory whose id is "ALL".
        setCurrentAlbumID("ALL");
    }

    /**
     * Public entry for outside code to mark a path as selected or not; a null or empty path is
     * ignored.
     */
    public void updateSelection(String path, boolean selected)
    {
        if (TextUtils.isEmpty(path))
        {
            return;
        }

        if (!selected)
        {
            // Removes only the first equal entry; a path that is not in the list leaves it
            // unchanged.
            for (int i = 0; i < selectedPaths.size(); i++)
            {
                if (selectedPaths.get(i).equals(path))
                {
                    selectedPaths.remove(i);
                    break;
                }
            }
        }
        else
        {
            // Appended without a duplicate check: selecting the same path twice adds two entries,
            // and one later deselect still leaves the badge showing.
            selectedPaths.add(path);
        }

        PhotoDirectory targetDirectory = findAlbumById(currentAlbumId);
        if (targetDirectory == null || targetDirectory.getMediaItems() == null)
        {
            return;
        }

        // Only the cell holding this path in the current album is refreshed. If the path is in
        // another album, the list still changes and that cell picks it up when it is next bound.
        for (int i = 0; i < targetDirectory.getMediaItems().size(); i++)
        {
            MediaItem mediaItem = targetDirectory.getMediaItems().get(i);
            if (TextUtils.equals(mediaItem.getPath(), path))
            {
                if (mediaListView.getAdapter() != null)
                {
                    mediaListView.getAdapter().notifyItemChanged(i);
                }

                break;
            }
        }
    }

    /**
     * Full-screen transparent dialog listing the albums; as an inner class, its adapter reads the
     * outer view's albums list.
     */
    class AlbumListDialog extends Dialog
    {
        private RecyclerView albumList = null;

        public AlbumListDialog(@NonNull Context context)
        {
            this(context, R.style.dialog_transparent_fullscreen);
        }

        public AlbumListDialog(@NonNull Context context, int themeResId)
        {
            super(context, themeResId);

            // Inflated with no parent, then set as the dialog's content.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_media_album_list, null);
            setContentView(view);

            albumList = view.findViewById(R.id.recyv_media_album_list);

            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            manager.setOrientation(RecyclerView.VERTICAL);
            albumList.setLayoutManager(manager);
            albumList.setAdapter(new AlbumAdapter());
        }

        @Override
        public void show()
        {
            super.show();

            // Placement is reapplied on each show: pinned to the top, pushed 43dp down, full
            // width, with height fitting the list.
            Window window = getWindow();
            window.setGravity(Gravity.TOP);
            window.setWindowAnimations(R.style.albumlist_dialog_anim);

            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.y = DisplayUtils.dp2px(43);
            attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
            attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attrs);
        }
    }

    /**
     * Lists the albums, one row per entry in the shared albums list; tapping a row makes that
     * album current.
     */
    class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder>
    {
        @NonNull
        @Override
        public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false);
            return new AlbumViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull AlbumViewHolder holder, int position)
        {
            // Guards against binding before load, or against a position past the end of the list.
            if (albums == null || position >= albums.size())
            {
                return;
            }

            PhotoDirectory album = albums.get(position);
            if (album == null)
            {
                return;
            }

            // Title is the name plus the photo count, e.g. "Camera" with 12 photos becomes "Camera
            // (12)".
            String albumName = album.getName();
            albumName += " (";
            albumName += String.valueOf(album.getPhotoList().size());
            albumName += ")";
            holder.titleView.setText(albumName);

            BaseRequestOptions options;
            // Covers get 6dp rounded corners; the memory cache is skipped, so each bind loads
            // again from the disk cache or the file.
            options = RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtils.dp2px(6)));
            options.skipMemoryCache(true);
            options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

           // Without a cover path no load is started, and the cover view is cleared so a recycled
           // holder does not keep the previous album's cover.
           if (holder.coverView != null && !TextUtils.isEmpty(album.getCoverPath()))
           {
               Glide.with(mediaListView)
                    .load(album.getCoverPath())
                    .apply(options)
                    .into(holder.coverView);
           }
           else if (holder.coverView != null)
           {
               Glide.with(mediaListView).clear(holder.coverView);
               holder.coverView.setImageDrawable(null);
           }

           // The listener captures this row's album; a tap makes it current, which refreshes the
           // header and grid, then closes the dialog.
           holder.itemView.setOnClickListener(new OnClickListener()
           {
               @Override
               public void onClick(View v)
               {
                   if (album != null)
                   {
                       setCurrentAlbumID(album.getId());

                       toggleAlbumDialog(false);
                   }
               }
           });
        }

        @Override
        public int getItemCount()
        {
            // Zero rows until albums are loaded.
            if (albums == null)
            {
                return 0;
            }

            return albums.size();
        }

        class AlbumViewHolder extends RecyclerView.ViewHolder
        {
            ImageView coverView = null;
            TextView titleView = null;

            public AlbumViewHolder(View itemView)
            {
                super(itemView);

                coverView = itemView.findViewById(R.id.imgv_album_item_cover);
                titleView = itemView.findViewById(R.id.txt_album_item_title);
            }
        }
    }

    /**
     * Grid adapter whose items are always those of the album currently selected by currentAlbumId.
     */
    class MediaItemAdapter extends RecyclerView.Adapter<MediaItemAdapter.MediaItemViewHolder>
    {
        @NonNull
        @Override
        public MediaItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false);
            return new MediaItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull MediaItemViewHolder holder, int position)
        {
            // Resolved on every bind, so a bind after an album switch reads from the new album's
            // list.
            PhotoDirectory targetDirectory = findAlbumById(currentAlbumId);
            final MediaItem mediaItem;
            if (targetDirectory != null && targetDirectory.getMediaItems() != null)
            {
                // The position is valid because getItemCount reports the size of this same list.
                mediaItem = targetDirectory.getMediaItems().get(position);
            }
            else
            {
                mediaItem = null;
            }

            // With no item the holder is left as it was, including its previous image and click
            // listener.
            if (mediaItem == null)
            {
                return;
            }

            // Forces each cell to a 113dp square.
            holder.itemView.setLayoutParams(new ConstraintLayout.LayoutParams(DisplayUtils.dp2px(113), DisplayUtils.dp2px(113)));

            // The badge shows when the item's path equals any entry in selectedPaths.
            if (selectedPaths != null && selectedPaths.contains(mediaItem.getPath()))
            {
                holder.importStateView.setVisibility(VISIBLE);
            }
            else
            {
                holder.importStateView.setVisibility(GONE);
            }

            BaseRequestOptions options;
            options = RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtils.dp2px(6)));
            options.skipMemoryCache(true);
            options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            // The holder also keeps coverView as a strong field, so the soft reference's target
            // stays reachable for as long as the holder exists.
            if (holder.coverRef != null && holder.coverRef.get() != null)
            {
                Glide.with(mediaListView)
                        .load(mediaItem.getPath())
                        .apply(options)
                        .into(holder.coverRef.get());
            }

            // The final mediaItem captured here is the one reported; rebinding the holder replaces
            // this listener with one for the new item.
            holder.coverView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (listener != null)
                    {
                        listener.onItemSelected(mediaItem);
                    }
                }
            });
        }

        @Override
        public void onViewRecycled(@NonNull MediaItemViewHolder holder)
        {
            super.onViewRecycled(holder);

            // Cancels the pending load for a recycled cell so a late result does not land in a
            // cell that now shows another item.
            if (holder.coverRef != null && holder.coverRef.get() != null)
            {
                Glide.with(mediaListView)
                        .clear(holder.coverRef.get());
            }
        }

        @Override
        public int getItemCount()
        {
            // Follows the current album and is 0 before load or when the id matches no album.
            PhotoDirectory targetDirectory = findAlbumById(currentAlbumId);
            if (targetDirectory == null || targetDirectory.getMediaItems() == null)
            {
                return 0;
            }

            return targetDirectory.getMediaItems().size();
        }

        class MediaItemViewHolder extends RecyclerView.ViewHolder
        {
            ImageView coverView = null;
            /**
             * Points at the same ImageView as coverView; image loads and clears go through it.
             */
            SoftReference<ImageView> coverRef = null;
            /**
             * Selection badge; onBindViewHolder toggles it between visible and gone.
             */
            Button importStateView = null;

            public MediaItemViewHolder(View itemView)
            {
                super(itemView);

                coverView = itemView.findViewById(R.id.imgv_photo_item);
                coverRef = new SoftReference<ImageView>(coverView);
                importStateView = itemView.findViewById(R.id.btn_photo_item_import_state);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // The open dialog is dismissed before the view leaves its window, and that also runs the
        // collapse animation.
        if (albumDialog != null && albumDialog.isShowing())
        {
            albumDialog.dismiss();
        }

        super.onDetachedFromWindow();
    }

    /**
     * Single listener; passing null stops tap reports.
     */
    public void setListener(MediaSelectionListener listener)
    {
        this.listener = listener;
    }

    /**
     * Receives the MediaItem of a grid cell whose image was tapped.
     */
    public interface MediaSelectionListener
    {
        void onItemSelected(MediaItem item);
    }
}
