/*
 * A FrameLayout that plays one local video path through a BasePlayer and shows it on a
 * VideoTextureView. Playback starts in steps: setVideoPath stores the path, start() creates the
 * render view, the surface listener keeps the first SurfaceTexture and calls startPlayback, and
 * PlayerListener moves the state through PREPARING, PREPARED and PLAYING from player callbacks.
 * Every state or mode change goes through setPlayState or setPlayMode, which tell the controller
 * and then the registered listeners. The render view and controller sit in one black container,
 * which full-screen mode moves between this view and the activity's content view. release() tears
 * everything down and returns to STATE_IDLE.
 */
package com.soldaren.videoplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import com.soldaren.common.log.Logger;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.videoplayer.VideoConstants.AspectRatio;
import com.soldaren.videoplayer.VideoConstants.PlayMode;
import com.soldaren.videoplayer.VideoConstants.PlayState;
import com.soldaren.videoplayer.controller.BaseVideoController;
import com.soldaren.videoplayer.player.AndroidMediaPlayer;
import com.soldaren.videoplayer.player.BasePlayer;
import com.soldaren.videoplayer.player.PlayerFactory;
import com.soldaren.videoplayer.render.VideoMeasureHelper;
import com.soldaren.videoplayer.render.VideoTextureView;

import model.VideoSource;
import listener.OnStateChangeListener;
import listener.SurfaceListener;
import listener.VideoStateListener;
import listener.VideoViewControl;

import static com.soldaren.videoplayer.VideoConstants.AspectRatio.ASPECT_FIT;
import static com.soldaren.videoplayer.VideoConstants.PlayMode.MODE_FULLSCREEN;
import static com.soldaren.videoplayer.VideoConstants.PlayMode.MODE_NORMAL;
import static com.soldaren.videoplayer.VideoConstants.PlayState.STATE_BUFFERING;
import static com.soldaren.videoplayer.VideoConstants.PlayState.STATE_COMPLETED;
import static com.soldaren.videoplayer.VideoConstants.PlayState.STATE_ERROR;
import static com.soldaren.videoplayer.VideoConstants.PlayState.STATE_IDLE;
import static com.soldaren.videoplayer.VideoConstants.PlayState.STATE_PAUSED;
import static com.soldaren.videoplayer.VideoConstants.PlayState.STATE_PLAYING;
import static com.soldaren.videoplayer.VideoConstants.PlayState.STATE_PREPARED;
import static com.soldaren.videoplayer.VideoConstants.PlayState.STATE_PREPARING;

public class ZVideoView extends FrameLayout implements VideoViewControl, VideoMeasureHelper.VideoSizeProvider {
    private static final String TAG = ZVideoView.class.getSimpleName();

    private Context context = null;
    /**
     * Holds the render view and the controller. Full-screen mode moves this container as a unit,
     * so both always travel together.
     */
    private FrameLayout container;
    private BasePlayer mediaPlayer;
    private BaseVideoController controller;
    private VideoTextureView renderView;
    @PlayState
    private int playState = STATE_IDLE;
    @PlayMode
    private int playMode = MODE_NORMAL;
    @AspectRatio
    private int aspectRatio = ASPECT_FIT;
    private List<OnStateChangeListener> stateListeners;
    private boolean looping = false;
    private boolean mute = false;
    /**
     * Set by pause() and cleared by start() and replay(). onPrepared reads it, so a pause made
     * before preparation finishes keeps the video from starting.
     */
    private boolean userPaused = false;
    private String videoPath;
    /**
     * The first texture handed over by the render view. It is kept across re-attachments so the
     * player keeps drawing into the same texture, and only release() frees it.
     */
    private SurfaceTexture surfaceTexture;
    /**
     * When false, onPrepared seeks to position 1 instead of starting playback.
     */
    private boolean playOnPrepared = true;

    private final SurfaceListener surfaceListener = new SurfaceListener() {
        @Override
        public void onSurfaceAvailable(SurfaceTexture surface) {
            try {
                // The first surface is stored and starts playback. Any later surface, such as
                // after the render view is attached again, gets the kept texture set back on the
                // render view, so the player's Surface stays valid without a new prepare.
                if (surfaceTexture == null) {
                    surfaceTexture = surface;
                    startPlayback();
                } else {
                    renderView.setSurfaceTexture(surfaceTexture);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean onSurfaceDestroyed(SurfaceTexture surface) {
            // Returns true only when no texture is kept. While one is kept, the texture outlives
            // the render view until release() frees it.
            return surfaceTexture == null;
        }
    };

    public ZVideoView(Context context) {
        this(context, null);
    }

    public ZVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initContainer();
    }

    @Override
    public void replay() {
        userPaused = false;
        if (isPlayerValid()) {
            mediaPlayer.start();
            setPlayState(STATE_PLAYING);
        } else if (playState == STATE_ERROR) {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                startPlayback();
            }
        }
    }

    /**
     * Updates the field and the controller before any listener is told; null entries in the
     * listener list are skipped.
     */
    private void setPlayMode(@PlayMode int mode) {
        Logger.log(TAG, "setPlayMode() == " + mode);
        playMode = mode;
        if (controller != null) {
            controller.setPlayerScreenMode(mode);
        }
        if (stateListeners != null) {
            for (OnStateChangeListener listener : ScreenUtils.copyList(stateListeners)) {
                if (listener != null) {
                    listener.onPlayModeChanged(mode);
                }
            }
        }
    }

    /**
     * The single entry point for state changes. The field is set first, so isPlayerValid and the
     * getters already reflect the new state while the controller and then each non-null listener
     * are notified.
     */
    private void setPlayState(@PlayState int state) {
        Logger.log(TAG, "setPlayState() == " + state);
        playState = state;
        if (controller != null) {
            controller.setPlayState(state);
        }
        if (stateListeners != null) {
            for (OnStateChangeListener listener : ScreenUtils.copyList(stateListeners)) {
                if (listener != null) {
                    listener.onPlayStateChanged(state);
                }
            }
        }
    }

    /**
     * Called once from the constructor. The container fills this view with a black background,
     * which setBgColor can change.
     */
    private void initContainer() {
        container = new FrameLayout(context);
        container.setBackgroundColor(Color.BLACK);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        this.addView(container, params);
    }

    /**
     * Needs both the kept surface texture and videoPath and does nothing if either is missing, so
     * the path must be set before start() lets the surface become available. An existing player is
     * reused, and each call gives it a new Surface and a new listener before preparing.
     */
    private void startPlayback() {

        if (surfaceTexture != null && videoPath != null) {
            if (mediaPlayer == null) {
                mediaPlayer = PlayerFactory.create(AndroidMediaPlayer.class);
            }

            if (mediaPlayer != null) {
                mediaPlayer.setSurface(new Surface(surfaceTexture));
                mediaPlayer.setListener(new PlayerListener());
                setPlayState(STATE_PREPARING);
                mediaPlayer.prepare(context, new VideoSource(videoPath, ""));
            }
        }
    }

    /**
     * Reached only from start() in STATE_IDLE. The new view takes the stored aspect ratio and asks
     * this view for video sizes through VideoSizeProvider.
     */
    private void initRenderView() {
        renderView = new VideoTextureView(context);
        renderView.setAspectRatio(aspectRatio);
        renderView.setVideoSizeProvider(this);
        renderView.setSurfaceListener(surfaceListener);
        renderView.reparent(container, renderView);
    }

    /**
     * COMPLETED and PAUSED count as valid, so the getters keep reporting duration and position
     * after playback ends. Every getter below returns 0 while this is false.
     */
    public boolean isPlayerValid() {
        return mediaPlayer != null &&
                playState != STATE_ERROR &&
                playState != STATE_IDLE &&
                playState != STATE_PREPARING;
    }


    /**
     * 退出全屏。
     *
     * @return 是否成功。
     */
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public boolean exitFullScreen() {
        // Acts only in full screen and returns false otherwise. It puts the container back under
        // this view, forces portrait orientation and shows the system UI again, even when full
        // screen was entered in portrait.
        if (playMode == MODE_FULLSCREEN) {
            Activity activity = ActivityUtils.getActivity(context);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // 从 content 视图中移除 container。
            ViewGroup contentView = activity.findViewById(android.R.id.content);
            contentView.removeView(container);
            // 重新添加到当前 VideoView 中。
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            this.addView(container, params);

            ScreenUtils.showSystemUi(context);
            setPlayMode(MODE_NORMAL);
            return true;
        }
        return false;
    }

    /**
     * 是不是全屏。
     */
    @Override
    public boolean isFullScreen() {
        return playMode == MODE_FULLSCREEN;
    }

    /**
     * 当前是否暂停了。
     */
    @Override
    public boolean isPaused() {
        return playState == STATE_PAUSED;
    }

    /**
     * 开始全屏。
     *
     * @return 是否成功。
     */
    @Override
    public boolean startFullScreen() {
        // Acts only from normal mode. The container leaves this view and is laid over the
        // activity's content, landscape is requested and the system UI is hidden. The controller
        // moves too, because it lives in the container.
        if (playMode == MODE_NORMAL) {
            Activity activity = ActivityUtils.getActivity(context);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // 从当前 VideoPlayer 中移除 container。
            removeView(container);
            // 添加到 content 视图中。
            ViewGroup contentView = activity.findViewById(android.R.id.content);
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            contentView.addView(container, params);

            ScreenUtils.hideSystemUi(context);
            setPlayMode(MODE_FULLSCREEN);
            return true;
        }
        return false;
    }

    /**
     * 竖屏全屏，横屏使用 {@link #startFullScreen()}。
     */
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public boolean startFullScreenPortrait() {
        // Same steps as startFullScreen but requests portrait orientation; exitFullScreen undoes
        // either one.
        if (playMode == MODE_NORMAL) {
            Activity activity = ActivityUtils.getActivity(context);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // 从当前 VideoPlayer 中移除 container。
            removeView(container);
            // 添加到 content 视图中。
            ViewGroup contentView = activity.findViewById(android.R.id.content);
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            contentView.addView(container, params);

            ScreenUtils.hideSystemUi(context);
            setPlayMode(MODE_FULLSCREEN);
            return true;
        }
        return false;
    }

    @Override
    public boolean isIdle() {
        return playState == STATE_IDLE;
    }

    @Override
    public int getBufferedPercentage() {
        return isPlayerValid() ? mediaPlayer.getBufferPercent() : 0;
    }


    /**
     * @return 是不是播放中。
     */
    @Override
    public boolean isPlaying() {
        return isPlayerValid() && mediaPlayer.isPlaying();
    }

    /**
     * @return 视频是不是处于缓冲状态。
     */
    @Override
    public boolean isBuffering() {
        return playState == STATE_BUFFERING;
    }

    public BaseVideoController getController() {
        return controller;
    }

    /**
     * 如果你需要自定义进度条刷新间隔时间，你可以根据此方法返回的播放位置自行设定刷新间隔
     *
     * @return 当前播放位置。
     */
    @Override
    public long getCurrentPosition() {
        return isPlayerValid() ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getCurrentVideoHeight() {
        return isPlayerValid() ? mediaPlayer.getVideoHeight() : 0;
    }

    @Override
    public int getCurrentVideoWidth() {
        return isPlayerValid() ? mediaPlayer.getVideoWidth() : 0;
    }

    @Override
    public long getDuration() {
        return isPlayerValid() ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getPlayMode() {
        return playMode;
    }


    /**
     * Only stores the path. It takes effect at the next startPlayback, so changing it while a
     * video plays does not switch videos.
     */
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    @Override
    public void start() {
        // Builds the render view only from STATE_IDLE. In any other state it just clears
        // userPaused and leaves the player alone, so a paused video is resumed with replay().
        userPaused = false;
        if (playState == STATE_IDLE) {
            initRenderView();
        }
    }

    @Override
    public void pause() {
        // userPaused is set even when the player cannot pause yet, so a pause during PREPARING
        // makes onPrepared seek instead of starting. A completed video keeps STATE_COMPLETED.
        userPaused = true;
        if (isPlayerValid() && playState != STATE_COMPLETED) {
            mediaPlayer.pause();
            setPlayState(STATE_PAUSED);
        }
    }

    /**
     * 停止播放，释放播放器资源，并切换到初始状态
     */
    @Override
    public void release() {
        // stop() must run before mediaPlayer is cleared, since it checks the player. The kept
        // texture is released here, since no render view owns it any more; clearing
        // surfaceTexture lets the next surface start a fresh playback. Ending in STATE_IDLE lets
        // start() build a new render view.
        if (container != null) {
            container.removeView(renderView);
            renderView = null;
        }
        if (mediaPlayer != null) {
            stop();
            mediaPlayer.releaseSurface();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }

        if (controller != null) {
            controller.reset();
        }
        setPlayState(STATE_IDLE);
    }

    @Override
    public void stop() {
        // Stops the player only and leaves playState unchanged; use release() to get back to IDLE.
        if (isPlayerValid()) {
            mediaPlayer.stop();
        }
    }

    @Override
    public void seekTo(int position) {
        // Ignored until the player is prepared, so a seek requested earlier is lost.
        if (isPlayerValid()) {
            mediaPlayer.seekTo(position);
        }
    }

    /**
     * Stored for render views created later, and applied at once to the current one, followed by a
     * relayout.
     */
    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        if (renderView != null) {
            renderView.setAspectRatio(aspectRatio);
            requestLayout();
        }
    }

    public void setBgColor(@ColorInt int color) {
        if (container != null) {
            container.setBackgroundColor(color);
        }
    }

    public void setController(BaseVideoController controller) {
        // A null controller is ignored and the current one is kept.
        if (controller == null) {
            return;
        }
        // The previous controller is removed from the container; the new one is then reset, bound
        // to this view and added to fill the container.
        container.removeView(this.controller);
        this.controller = controller;
        this.controller.reset();
        this.controller.setVideoPlayer(this);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        container.addView(this.controller, params);
    }

    /**
     * 循环播放片源
     *
     * @param looping 是否循环播放
     */
    public void setLooping(boolean looping) {
        // Stored so onPrepared can apply it, and applied now only if the player is already
        // prepared.
        this.looping = looping;
        if (isPlayerValid()) {
            mediaPlayer.setLooping(looping);
        }
    }

    @Override
    public void setNeedMute(boolean mute) {
        // The stored value takes effect when the first frame renders (see onInfo); until then
        // onPrepared keeps the player muted.
        this.mute = mute;
        if (isPlayerValid()) {
            mediaPlayer.setMuted(mute);
        }
    }

    /**
     * Replaces every registered listener with this one, whereas addOnStateChangeListener appends.
     */
    public void setOnStateChangeListener(@NonNull OnStateChangeListener listener) {
        if (stateListeners == null) {
            stateListeners = new ArrayList<>();
        } else {
            stateListeners.clear();
        }
        stateListeners.add(listener);
    }

    public void setPlayOnPrepared(boolean playOnPrepared) {
        this.playOnPrepared = playOnPrepared;
    }

    /**
     * The same listener can be added more than once and is then called once per entry.
     */
    public void addOnStateChangeListener(@NonNull OnStateChangeListener listener) {
        if (stateListeners == null) {
            stateListeners = new ArrayList<>();
        }
        stateListeners.add(listener);
    }

    public void removeOnStateChangeListener(@NonNull OnStateChangeListener listener) {
        if (stateListeners != null) {
            // List.remove drops only the first matching entry.
            stateListeners.remove(listener);
        }
    }

    public void clearOnStateChangeListeners() {
        if (stateListeners != null) {
            stateListeners.clear();
        }
    }

    /**
     * Creates a bitmap at the render view's current pixel size and has the render view fill it.
     * Returns null before start() or before layout. ARGB_8888 uses 4 bytes per pixel and RGB_565
     * uses 2, so a 1080x608 view needs 2,626,560 or 1,313,280 bytes.
     */
    public Bitmap captureFrame(boolean highQuality) {
        if (renderView != null) {
            int width = renderView.getWidth();
            int height = renderView.getHeight();
            if (width > 0 && height > 0) {
                Bitmap bitmap = Bitmap.createBitmap(width, height,
                        highQuality ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                return renderView.getBitmap(bitmap);
            }
        }
        return null;
    }

    private class PlayerListener extends VideoStateListener {
        @Override
        public void onVideoSizeChanged(BasePlayer mp, int width, int height) {
            // getCurrentVideoWidth and getCurrentVideoHeight return 0 until the state is PREPARED
            // or later, so size reports that arrive during preparation are dropped. A positive
            // size triggers a relayout so the render view can measure again.
            if (getCurrentVideoWidth() <= 0 || getCurrentVideoHeight() <= 0) {
                return;
            }
            if (renderView != null) {
                renderView.requestLayout();
            }
        }

        @Override
        public void onPrepared(BasePlayer mp) {
            // Sets PREPARED before starting playback. The player is muted here, and the stored
            // mute setting is applied only once rendering starts in onInfo.
            setPlayState(STATE_PREPARED);
            mp.setLooping(looping);
            mp.setMuted(true);
            if (!userPaused && playOnPrepared) {
                mp.start();
            } else {
                // The state stays PREPARED here; replay() later starts the player.
                mp.seekTo(1);
            }
        }

        @Override
        public void onCompletion(BasePlayer mp) {
            // With looping on, completion leaves the state unchanged, so the controller and
            // listeners see no end of playback.
            if (!looping) {
                setPlayState(STATE_COMPLETED);
            }
        }

        @Override
        public boolean onError(BasePlayer mp, int what, int extra) {
            // Any error moves the state to ERROR, from which replay() can reset the player and
            // prepare it again.
            setPlayState(STATE_ERROR);
            return true;
        }

        @Override
        public boolean onInfo(BasePlayer mp, int what, int extra) {
            // PLAYING is set on the first rendered frame rather than when start() is called, and
            // the stored mute setting is applied at the same moment.
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                setPlayState(STATE_PLAYING);
                mp.setMuted(mute);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                setPlayState(STATE_BUFFERING);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && playState == STATE_BUFFERING) {
                // A pause made while buffering stays paused.
                setPlayState(STATE_PLAYING);
            }
            return true;
        }
    }
}
