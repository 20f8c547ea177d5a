/*
 * Shows a scrollable list of videos. Each row has a preview image, a start icon, a progress bar
 * and an embedded VideoView. The adapter holds the path strings and passes each non-empty path to
 * its holder. The holder maps that path through the application's image cache to a local path,
 * loads it into the VideoView and attaches click, prepared and completion listeners. Tapping the
 * preview begins playback. Tapping the video itself toggles between pause and play, and the start
 * icon's visibility records whether playback was asked for.
 */
package com.elrebex.base.adapter;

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

import com.elrebex.base.R;

import app.BaseApplication;

import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder>
{
    /**
     * Replaced as a whole by setVideoPaths; null counts as an empty list in getItemCount.
     */
    private List<String> videoPaths;

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position)
    {
        // Positions past the end and empty paths return without touching the holder, so it keeps
        // whatever it showed before.
        if(videoPaths != null && position < videoPaths.size())
        {
            String videoPath = videoPaths.get(position);
            if(TextUtils.isEmpty(videoPath))
            {
                return;
            }

            holder.bindVideo(videoPath);
        }
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Inflated with no parent, so the layout root's own params are dropped; the next line sets
        // match-parent on both axes so each row fills the list.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, null, false);
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new VideoViewHolder(itemView);
    }

    public void setVideoPaths(List<String> videoPaths)
    {
        this.videoPaths = videoPaths;
        // A full refresh is needed because the whole list reference is swapped rather than edited.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        return videoPaths == null ? 0 : videoPaths.size();
    }

    class VideoViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView previewImage;
        private ImageView startImage;
        private VideoView videoView;
        private ProgressBar progressBar;

        public VideoViewHolder(View itemView)
        {
            super(itemView);

            previewImage = itemView.findViewById(R.id.imgv_preview);
            videoView = itemView.findViewById(R.id.custom_videov_preview);
            startImage = itemView.findViewById(R.id.imgv_start_video);
            progressBar = itemView.findViewById(R.id.prg_ready_video);
        }

        public void bindVideo(String path)
        {
            if(TextUtils.isEmpty(path))
            {
                return;
            }

            // Each bind shows the start icon again and resets the VideoView source, so a recycled
            // holder starts in the not-playing state.
            startImage.setVisibility(View.VISIBLE);

            String file = BaseApplication.getImageCache().getLocalPath(path);
            videoView.setVideoPath(file);

            previewImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    startImage.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.start();
                }
            });

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    progressBar.setVisibility(View.GONE);
                    previewImage.setVisibility(View.INVISIBLE);

                    // Auto-start happens only when the start icon is hidden, which only the
                    // preview tap or a resume tap does; if preparation finishes before any tap, it
                    // just hides the progress bar and the preview.
                    if(startImage.getVisibility() != View.VISIBLE && mp != null)
                    {
                        mp.start();
                    }
                }
            });

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer)
                {
                    // Showing the icon again after completion means the next tap on the video goes
                    // through the start branch below.
                    startImage.setVisibility(View.VISIBLE);
                }
            });

            videoView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Toggles playback and keeps the start icon visible exactly while paused.
                    if(videoView.isPlaying())
                    {
                        videoView.pause();
                        startImage.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        videoView.start();
                        startImage.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
}
