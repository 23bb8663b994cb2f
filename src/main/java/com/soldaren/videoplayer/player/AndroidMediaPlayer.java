/*
 * Adapts the platform MediaPlayer to the BasePlayer contract. prepare discards any earlier
 * MediaPlayer, builds a new one wired to this class's callback adapters, attaches the stored
 * surface and starts asynchronous preparation. The adapters then forward each platform event to
 * the shared listener, with this wrapper as the source. The getters and playback controls check
 * for a missing MediaPlayer and catch exceptions the platform throws in an invalid state, so
 * callers get 0, false or nothing instead of a crash.
 */
package com.soldaren.videoplayer.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import model.DataSource;

public class AndroidMediaPlayer extends BasePlayer {
    private Context context;
    private MediaPlayer mediaPlayer;
    private Surface surface;

    /**
     * Last percentage from the buffering callback; it is not cleared on prepare or release, but
     * getBufferPercent returns 0 while no MediaPlayer exists.
     */
    private int bufferPercent;

    @Override
    public int getBufferPercent() {
        try {
            return mediaPlayer != null ? bufferPercent : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        try {
            // MediaPlayer throws IllegalStateException for queries in states where they are
            // invalid; the catch turns that into 0.
            return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public long getDuration() {
        try {
            return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int getVideoHeight() {
        try {
            return mediaPlayer != null ? mediaPlayer.getVideoHeight() : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int getVideoWidth() {
        try {
            return mediaPlayer != null ? mediaPlayer.getVideoWidth() : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void prepare(Context context, DataSource source) {
        // release drops any earlier MediaPlayer first, so only the new one below gets the
        // callbacks and the surface.
        this.context = context;
        release();
        mediaPlayer = new MediaPlayer();
        try {
            // Listeners are attached before setDataSource and prepareAsync so no event from this
            // player is missed.
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
            mediaPlayer.setDataSource(context, Uri.parse(source.getUrl()), null);

            // The surface must already be stored to reach this player: setSurface only keeps it,
            // so a surface given later takes effect at the next prepare.
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            // Preparation is asynchronous; preparedListener reports when playback can start.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure above, such as a null source or a setDataSource error, goes through the
            // same error path as asynchronous errors, with MEDIA_ERROR_UNKNOWN and extra 0.
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public boolean isPlaying() {
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void pause() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        try {
            if (mediaPlayer != null) {
                // Nulling the field makes later calls take the no-player branch instead of
                // touching a released MediaPlayer.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void releaseSurface() {
        try {
            if (surface != null) {
                // After this the next prepare attaches no surface until setSurface is called
                // again.
                surface.release();
                surface = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reset() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void seekTo(int position) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setLooping(boolean isLooping) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setLooping(isLooping);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setMuted(boolean isMuted) {
        try {
            if (mediaPlayer != null) {
                if (isMuted) {
                    // Volume is a 0 to 1 factor per channel; unmuting sets full volume (1, 1), not
                    // an earlier level.
                    mediaPlayer.setVolume(0, 0);
                } else {
                    mediaPlayer.setVolume(1, 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置播放器显示的{@link Surface}
     */
    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public void start() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            if (listener != null) {
                // Passes this wrapper, not the platform MediaPlayer, so listeners see only the
                // BasePlayer API.
                listener.onPrepared(AndroidMediaPlayer.this);
            }
        }
    };

    private final MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
            // With no listener the info event counts as handled (true).
            return listener == null || listener.onInfo(AndroidMediaPlayer.this, what, extra);
        }
    };

    private final MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
            // The percentage is stored before notifying, so getBufferPercent already returns it if
            // the listener asks.
            bufferPercent = percent;
            if (listener != null) {
                listener.onBufferingUpdate(AndroidMediaPlayer.this, percent);
            }
        }
    };

    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            if (listener != null) {
                listener.onCompletion(AndroidMediaPlayer.this);
            }
        }
    };

    private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            // With no listener, or if it returns false, the error is reported as unhandled, which
            // under MediaPlayer's contract makes it call the completion callback next.
            return listener != null && listener.onError(AndroidMediaPlayer.this, what, extra);
        }
    };

    private final MediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
            if (listener != null) {
                listener.onVideoSizeChanged(AndroidMediaPlayer.this, width, height);
            }
        }
    };
}
