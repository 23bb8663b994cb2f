/*
 * Implements VideoPlayer on an android.widget.VideoView. play records the URL, resets prepared and
 * hands the URL from VideoCacheManager.getProxyUrl to the VideoView. Once prepared, playback
 * starts muted, and an info listener waits for the first rendered frame. At that frame prepared
 * becomes true, and the listener's canPlay decides between turning the sound up and sending
 * onPlayStart, or pausing. start only takes effect after that frame. Completion restarts the clip
 * in a loop, and errors while a URL is set are reported to the listener and shown as a toast.
 */
package com.pelbetix.app.imageviewer.detail.view.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.soldaren.common.VideoCacheManager;
import com.soldaren.common.log.Logger;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.common.utils.UriUtils;

import media.LocalMediaItem;

import java.lang.reflect.Field;

/**
 * 用MediaPlayer实现的播放器
 */
public class VideoViewPlayer implements VideoPlayer {
    private static final String TAG = "VideoViewPlayer";

    /**
     * Static and public, so it is shared by every instance; each play call sets it to the current
     * wall-clock time in milliseconds.
     */
    public static long lastPlayStartTime = 0;
    private final Context context;
    private VideoView videoView;
    private PlayerListener listener;
    private String videoUrl;
    /**
     * True only from the first rendered frame until the next play, stop or release call; start
     * checks it.
     */
    private boolean prepared = false;


    public VideoViewPlayer(Context context) {
        this.context = context;
        setupVideoView();
    }

    private void setupVideoView() {
        videoView = new VideoView(context);
        // This controller is attached at setup, but play removes it before every load.
        videoView.setMediaController(new MediaController(context));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Logger.info(TAG, "onPrepared: ");

                // 先静音播放，首帧渲染后再决定是否出声
                mp.setVolume(0, 0);
                mp.start();

                // Installed anew on each prepare, replacing the previous info listener.
                videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                            if (listener != null) {
                                listener.onBufferingStart();
                            }

                        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                            if (listener != null) {
                                listener.onBufferingEnd();
                            }

                        } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            Logger.info(TAG, "onInfo: MEDIA_INFO_VIDEO_RENDERING_START");
                            // Set before the listener callbacks, so a start call made from inside
                            // them passes the prepared check.
                            prepared = true;
                            if (listener != null) {
                                listener.onRenderingStart();
                            }
                            // With no listener, the video becomes audible without asking.
                            if (listener == null || listener.canPlay()) {
                                mp.setVolume(1f, 1f);
                                if (listener != null) {
                                    listener.onPlayStart();
                                }
                            } else {
                                try {
                                    // Pauses only when actually playing, and any exception is
                                    // logged rather than thrown.
                                    if (videoView != null && videoView.isPlaying()){
                                        videoView.pause();
                                    }
                                } catch (Exception e) {
                                    Logger.error(TAG, "onPrepared: " + e.getMessage());
                                }
                            }
                            // Only the first-frame event is reported as handled; buffering and
                            // other info codes return false.
                            return true;
                        }
                        return false;
                    }
                });
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Logger.info(TAG, "onCompletion: ");
                try {
                    // Restarts after the first completion; setLooping(true) then lets MediaPlayer
                    // loop later passes itself.
                    mediaPlayer.start();
                    mediaPlayer.setLooping(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.info(TAG, "onError: what " + what + " , extra " + extra);
                // Errors are reported only when a URL has been set. Returning true marks the error
                // as handled, so MediaPlayer does not go on to call the completion listener.
                if (videoView != null && !UriUtils.isEmpty(videoUrl)) {
                    if (listener != null) {
                        String errorMsg = "what=" + what + "|extra=" + extra;
                        listener.onError(errorMsg);
                    }
                    ToastUtil.show("出现错误，该视频无法播放");
                }
                return true;
            }
        });
    }

    //通过反射设置音量
    private void setVolumeByReflection(float volume, Object videoView) {
        try {
            // Reads VideoView's private mMediaPlayer field; any failure, such as the field being
            // absent, is swallowed and the volume stays as it was.
            Class<?> mediaPlayerClazz = Class.forName("android.widget.VideoView");
            Field mediaPlayerField = mediaPlayerClazz.getDeclaredField("mMediaPlayer");
            mediaPlayerField.setAccessible(true);
            MediaPlayer mp = (MediaPlayer) mediaPlayerField.get(videoView);
            if (null != mp) {
                mp.setVolume(volume, volume);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public View getView() {
        return videoView;
    }

    /**
     * 设置播放器状态监听
     */
    @Override
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * 播放视频
     */
    @Override
    public void play(String url, LocalMediaItem localMediaItem) {
        videoUrl = url;
        // Reset so that start is refused until this new URL renders its first frame.
        prepared = false;
        try {
            lastPlayStartTime = System.currentTimeMillis();
            // Stops the previous clip and removes the media controller before the new URI is set.
            videoView.stopPlayback();
            videoView.setMediaController(null);
            // The URL is not given to the VideoView directly but replaced with the one returned by
            // VideoCacheManager.getProxyUrl.
            Uri uri = Uri.parse(VideoCacheManager.getProxyUrl(videoUrl));
            videoView.setVideoURI(uri);
            videoView.requestFocus();
            videoView.start();
        } catch (IllegalStateException | SecurityException | IllegalArgumentException e) {
            ToastUtil.show("准备播放视频失败。");
            e.printStackTrace();
        }
    }

    /**
     * 开始播放视频
     */
    @Override
    public void start() {
        // Ignored before the first frame of the current URL has rendered, or when no URL is set.
        if (videoView == null || UriUtils.isEmpty(videoUrl) || !prepared) {
            return;
        }

        try {
            // The MediaPlayer is only handed to the callbacks, so the volume is raised through
            // reflection here.
            setVolumeByReflection(1f, videoView);
            videoView.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (listener != null) {
            // onPlayStart is sent even if videoView.start threw, since the exception is caught
            // above.
            listener.onPlayStart();
        }
    }

    @Override
    public void stop() {
        // Clears prepared so that a later start is ignored until the next play call reaches its
        // first frame.
        prepared = false;
        if (videoView != null) {
            try {
                videoView.stopPlayback();
                videoView.setVideoURI(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void release() {
        prepared = false;
        if (videoView != null) {
            try {
                videoView.stopPlayback();
                videoView.setVideoURI(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
