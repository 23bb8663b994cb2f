/*
 * Holds the one ZVideoView the app treats as current, behind a lazily created singleton, and
 * passes pause, resume and release to it when one is set. setVideoView releases any previously
 * held view before storing a different one.
 */
package com.soldaren.videoplayer.manager;

import com.soldaren.videoplayer.ZVideoView;

/**
 * 视频播放器管理类（单例）
 * 控制视频播放器的唯一性
 */

public class VideoPlayerManager {
    private ZVideoView videoView;

    private VideoPlayerManager() {
    }

    public static VideoPlayerManager getInstance() {
        // The holder class is loaded on the first call, so the instance is created once without
        // explicit locking.
        return InstanceHolder.instance;
    }

    public ZVideoView getVideoView() {
        return videoView;
    }

    public boolean isPlaying() {
        return videoView != null && videoView.isPlayerValid() && videoView.isPlaying();
    }

    public void pause() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    public void resume() {
        // Only a paused view is restarted, so resume does nothing for a view that was never
        // started.
        if (videoView != null && videoView.isPaused()) {
            videoView.start();
        }
    }

    public void release() {
        if (videoView != null) {
            videoView.release();
            videoView = null;
        }
    }

    public void setVideoView(ZVideoView videoView) {
        // Passing the view already held is a no-op, so it is not released under its caller;
        // passing null releases the old view and clears the field.
        if (this.videoView != videoView) {
            if (this.videoView == null) {
                this.videoView = videoView;
            } else {
                this.videoView.release();
                this.videoView = videoView;
            }
        }
    }

    private static class InstanceHolder {
        private static final VideoPlayerManager instance = new VideoPlayerManager();
    }
}
