/*
 * Defines what every player backend must supply, from asynchronous prepare through playback
 * control to surface and resource release, plus the one listener field that subclasses report
 * events to.
 */
package com.soldaren.videoplayer.player;

import android.content.Context;
import android.view.Surface;

import listener.PlayerEventListener;
import model.DataSource;

/**
 * 抽象播放器接口，Android原生的播放器为{@link AndroidMediaPlayer}
 */
public abstract class BasePlayer {
    /**
     * Shared with subclasses for event reporting; AndroidMediaPlayer checks it for null before
     * each callback, so it may stay unset.
     */
    protected PlayerEventListener listener;

    public void setListener(PlayerEventListener listener) {
        this.listener = listener;
    }

    public abstract int getBufferPercent();

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract int getVideoHeight();

    public abstract int getVideoWidth();

    public abstract boolean isPlaying();

    public abstract void pause();

    public abstract void prepare(Context context, DataSource source);

    public abstract void release();

    public abstract void releaseSurface();

    public abstract void reset();

    public abstract void seekTo(int position);

    public abstract void setLooping(boolean isLooping);

    public abstract void setMuted(boolean isMuted);

    public abstract void setSurface(Surface surface);

    public abstract void start();

    public abstract void stop();
}
