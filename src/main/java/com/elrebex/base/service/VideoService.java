/*
 * Android service that owns one MediaPlayer: every start command releases any existing player and
 * creates a new one, and destruction stops and releases it. Binding returns a new, empty binder
 * object each time. A prepared listener attaches only once a start command has created the player;
 * before that the call does nothing.
 */
package com.elrebex.base.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

public class VideoService extends Service
{
    private MediaPlayer mediaPlayer;

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(mediaPlayer != null)
        {
            try
            {
                mediaPlayer.stop();
            }
            catch (IllegalStateException e)
            {
                Log.d("VideoService", "stop skipped: player not started");
            }
            // If stop() throws IllegalStateException, the catch above lets release() still run so
            // the player's resources are freed.
            mediaPlayer.release();
            mediaPlayer = null;
        }

        Log.d("VideoService", "onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Releasing the old player before replacing it stops repeated start commands from leaving
        // players behind; a listener set on the old player does not carry over to the new one.
        if(mediaPlayer != null)
        {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();

        Log.d("VideoService", "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        return new VideoBinder();
    }

    /**
     * Takes effect only on the player that exists at call time, so it must be called after
     * onStartCommand and again after any later start command.
     */
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        if(mediaPlayer != null)
        {
            mediaPlayer.setOnPreparedListener(listener);
        }
    }

    public class VideoBinder extends Binder
    {

    }
}
