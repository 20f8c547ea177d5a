/*
 * Shows one video player per list item, each item filling the list. setPaths stores the caller's
 * list and rebinds, while onBindViewHolder skips missing or empty paths. bind passes the path
 * through the application object's getVideoPath, loads the result into the VideoView and wires
 * four listeners. The start button hides the cover and starts playback; the prepared listener
 * hides the spinner and button; completion shows the cover again; and tapping the video toggles
 * between pause and play, with the cover following.
 */
package com.dalnevel.poster.adapter;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnevel.poster.DesignApplication;
import com.dalnevel.poster.R;

import java.util.List;

/**
 * 预览视频适配器
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {

    /**
     * The adapter holds the caller's list reference rather than a copy; null counts as zero items.
     */
    private List<String> paths;

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is inflated without a parent, so no parent-typed params come from the layout
        // root and MATCH_PARENT params are set here explicitly.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_video_item, null, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        // Positions past the list end and empty paths return before bind, so the holder is not
        // reconfigured for them.
        if (paths != null && position < paths.size()) {
            String path = paths.get(position);
            if (TextUtils.isEmpty(path)) {
                return;
            }
            holder.bind(path);
        }
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return paths == null ? 0 : paths.size();
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverImage;
        private ImageView startButton;
        private ProgressBar progressBar;
        private VideoView videoView;

        public VideoViewHolder(View view) {
            super(view);
            // The views are looked up once per holder and reused on every rebind.
            startButton = view.findViewById(R.id.start_button);
            videoView = view.findViewById(R.id.video_view);
            coverImage = view.findViewById(R.id.cover_image);
            progressBar = view.findViewById(R.id.progress_bar);
        }

        public void bind(String path) {
            if (TextUtils.isEmpty(path)) {
                return;
            }
            // Each bind starts with the cover showing, so a recycled holder does not keep the
            // previous item's playing state visible.
            coverImage.setVisibility(View.VISIBLE);
            String decryptPath = DesignApplication.getInstance().getVideoPath(path);
            videoView.setVideoPath(decryptPath);
            // A new listener replaces the old one on each bind, so every tap acts on the path of
            // the current item.
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    coverImage.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.start();
                }
            });
            //视频加载完成，隐藏加载进度条，隐藏开始按钮
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Preparation can finish before or after the start tap. Playback is started
                    // here only if the cover is already gone, that is, only if the tap came first;
                    // otherwise the start in the click listener handles it.
                    progressBar.setVisibility(View.GONE);
                    startButton.setVisibility(View.INVISIBLE);
                    if (coverImage.getVisibility() != View.VISIBLE && mp != null) {
                        mp.start();
                    }
                }
            });
            //播放完成时，显示封面
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The cover returns when playback ends, while the video view keeps its
                    // visibility.
                    coverImage.setVisibility(View.VISIBLE);
                }
            });
            //点击播放
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pausing also shows the cover and resuming hides it, so the cover's state
                    // follows the playing state.
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        coverImage.setVisibility(View.VISIBLE);
                    } else {
                        videoView.start();
                        coverImage.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

}
