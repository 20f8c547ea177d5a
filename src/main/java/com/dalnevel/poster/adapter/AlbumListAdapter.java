/*
 * Shows album folders in a RecyclerView, one row per folder with a preview image and a label.
 * setData replaces the adapter's own copy of the list and refreshes every row. onBindViewHolder
 * hands the folder at each position to its holder, which either loads the file at the folder's
 * path through Glide or blanks the row.
 */
package com.dalnevel.poster.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalnevel.poster.R;
import com.dalnevel.poster.albumloader.AlbumFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class AlbumListAdapter extends RecyclerView.Adapter<AlbumListAdapter.AlbumViewHolder> {
    /**
     * Adapter-owned copy of the folders that setData fills, so later changes to the caller's list
     * do not reach the adapter until setData is called again.
     */
    private final ArrayList<AlbumFolder> albums = new ArrayList<>();

    @Override
    public void onBindViewHolder(AlbumViewHolder viewHolder, int position) {
        viewHolder.bind(albums.get(position));
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_album_list, parent, false);
        return new AlbumViewHolder(view);
    }

    /**
     * 设置数据
     *
     * @param albums 专辑数据
     */
    public final void setData(List<? extends AlbumFolder> albums) {
        this.albums.clear();
        this.albums.addAll(albums);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public final class AlbumViewHolder extends RecyclerView.ViewHolder {
        public AlbumViewHolder(View itemView) {
            super(itemView);
        }

        public final void bind(AlbumFolder albumFolder) {
            // A null folder leaves the row untouched, so a recycled holder keeps whatever it
            // showed before.
            if (albumFolder != null) {
                String path = albumFolder.getPath();
                // Rows whose path is null or whose file is missing get an empty image and label.
                if (path != null && new File(albumFolder.getPath()).exists()) {
                    // The File itself is the Glide model, so the preview is the image stored at
                    // the folder's path.
                    Glide.with(itemView).load(new File(albumFolder.getPath()))
                            .listener(new AlbumImageListener())
                            .into((ImageView) itemView.findViewById(R.id.ivPreview));
                    TextView textView = itemView.findViewById(R.id.tvName);
                    // The label is the name followed by the image count, e.g. a folder named
                    // Camera holding 12 images reads "Camera (12)".
                    textView.setText(albumFolder.getName() + " (" + albumFolder.getImages().size() + ")");
                } else {
                    Glide.with(itemView).clear((ImageView) itemView.findViewById(R.id.ivPreview));
                    ((TextView) itemView.findViewById(R.id.tvName)).setText("");
                }
            }
        }
    }
}
