/*
 * Lists photo albums (PhotoDirectory), each row showing a cover image loaded with Glide and the
 * name followed by the photo count. setAlbums copies the given list into an adapter-owned one, and
 * a tap hands the bound album to the listener. An optional text color is applied to the name when
 * the color string is not empty.
 */
package com.elrebex.base.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import album.PhotoDirectory;

import java.util.ArrayList;
import java.util.List;

public class AlbumListAdapter2 extends RecyclerView.Adapter<AlbumListAdapter2.AlbumViewHolder> {
    private List<PhotoDirectory> albums;
    private OnAlbumClickListener clickListener;
    private String textColor;

    public interface OnAlbumClickListener {
        public void onAlbumClick(PhotoDirectory album);
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverView;
        private TextView nameView;

        public AlbumViewHolder(@NonNull View itemView) {
            super(itemView);

            coverView = itemView.findViewById(R.id.imgv_cover);
            nameView = itemView.findViewById(R.id.txt_name);
        }

        public void bind(PhotoDirectory album) {
            if (album == null) {
                return;
            }

            // Without a cover path no load is started and the cover is cleared, so a recycled row
            // never keeps the previous album's cover.
            if (!TextUtils.isEmpty(album.getCoverPath())) {
                // The cover is center-cropped to fill the image view whatever its aspect ratio.
                RequestOptions requestOptions = new RequestOptions();
                Glide.with(itemView)
                        .load(album.getCoverPath())
                        .apply(requestOptions.centerCrop())
                        .into(coverView);
            } else {
                Glide.with(itemView).clear(coverView);
                coverView.setImageDrawable(null);
            }

            // The name is followed by the photo count, so an album named Camera with 12 photos
            // shows "Camera (12)"; a null photo list counts as 0.
            String string = String.format("%s (%d)", album.getName(), album.getPhotos() != null ? album.getPhotos().size() : 0);
            nameView.setText(string);

            // Color.parseColor needs a string such as "#333333", and the color is only set when a
            // string is present, so otherwise the layout's text color is kept.
            if (!TextUtils.isEmpty(textColor)) {
                nameView.setTextColor(Color.parseColor(textColor));
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onAlbumClick(album);
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumViewHolder holder, int position) {
        if (albums == null || position >= albums.size()) {
            return;
        }

        PhotoDirectory album = albums.get(position);
        if (album != null) {
            holder.bind(album);
        }
    }

    @NonNull
    @Override
    public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_2, parent, false);
        return new AlbumViewHolder(itemView);
    }

    public void setAlbums(List<PhotoDirectory> albums) {
        // The adapter keeps its own list, so later changes to the caller's list do not affect the
        // rows; passing null empties the list.
        if (this.albums == null) {
            this.albums = new ArrayList<>();
        }

        this.albums.clear();
        if (albums != null) {
            this.albums.addAll(albums);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return albums == null ? 0 : albums.size();
    }

    public void setOnAlbumClickListener(OnAlbumClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
