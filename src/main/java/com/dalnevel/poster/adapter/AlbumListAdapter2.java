/*
 * Lists album folders with a center-cropped thumbnail and a "name (count)" title, and reports taps
 * on a row to an optional OnAlbumClickListener. setAlbums copies the given folders into the
 * adapter's own list and refreshes all rows. onBindViewHolder passes each non-null folder to its
 * holder's bind, which loads the thumbnail through Glide, sets the title and installs the click
 * handler.
 */
package com.dalnevel.poster.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalnevel.poster.R;
import com.dalnevel.poster.albumloader.AlbumFolder;

import java.util.ArrayList;
import java.util.List;

public class AlbumListAdapter2 extends RecyclerView.Adapter<AlbumListAdapter2.AlbumViewHolder> {

    /**
     * Null until the first setAlbums call; getItemCount and onBindViewHolder treat null as an
     * empty list.
     */
    private List<AlbumFolder> albums;
    private OnAlbumClickListener listener;

    class AlbumViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbView;
        private TextView nameView;

        public AlbumViewHolder(View itemView) {
            super(itemView);

            thumbView = itemView.findViewById(R.id.iv_album);
            nameView = itemView.findViewById(R.id.tv_album_title);
        }

        public void bind(AlbumFolder folder) {
            // An empty path skips the image load and clears the image, so a recycled row never
            // shows the previous folder's thumbnail.
            if(folder == null) return;
            if(!TextUtils.isEmpty(folder.getPath())) {
                RequestOptions options = new RequestOptions();
                Glide.with(itemView)
                        .load(folder.getPath())
                        .apply(options.centerCrop())
                        .into(thumbView);
            } else {
                Glide.with(itemView).clear(thumbView);
                thumbView.setImageDrawable(null);
            }
            // A folder with null images still gets a count of zero, e.g. "Camera (0)", instead of
            // failing on size().
            String title = String.format("%s (%d)", folder.getName(), folder.getImages() != null ? folder.getImages().size() : 0);
            nameView.setText(title);

            // The click handler is re-attached on every bind so it captures the folder shown now,
            // not one from an earlier bind of this recycled holder. The listener field is read at
            // click time, so a listener set later still receives taps.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onAlbumClick(folder);
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumListAdapter2.AlbumViewHolder holder, int position) {
        // Positions past the end of the list and null folders are skipped, which leaves the row's
        // previous content in place.
        if(albums != null && position < albums.size()) {
            AlbumFolder folder = albums.get(position);
            if(folder != null) {
                holder.bind(folder);
            }
        }
    }

    @NonNull
    @Override
    public AlbumListAdapter2.AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        Context context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(2131427483, parent, false);
        return new AlbumViewHolder(itemView);
    }

    public void setAlbums(List<AlbumFolder> albums) {
        if(this.albums == null) this.albums = new ArrayList<>();
        this.albums.clear();
        // Passing null just leaves the list empty.
        if(albums != null) {
            this.albums.addAll(albums);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return albums == null ? 0 : albums.size();
    }

    public interface OnAlbumClickListener {
        void onAlbumClick(AlbumFolder albumFolder);
    }

    public void setOnAlbumClickListener(OnAlbumClickListener listener) {
        this.listener = listener;
    }
}
