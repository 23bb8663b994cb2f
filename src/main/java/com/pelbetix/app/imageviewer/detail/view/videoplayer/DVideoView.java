/*
 * Stacks a pluggable VideoPlayer view beneath a cover image and a loading label animated by
 * JumpingBeans. setVideoPlayer inserts the player's view at index 0 and wires it to the shared
 * playerListener. loadVideo shows the cover and label, then calls play with either the local path
 * URI or the plain path. When the player reports play start, the cover and label are hidden.
 * Buffering events toggle the label, and the view becoming not visible brings the cover back. The
 * caller's VideoPlayListener is notified of the first frame and play start and answers canPlay.
 * release stops and detaches the player.
 */
package com.pelbetix.app.imageviewer.detail.view.videoplayer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;
import com.pelbetix.app.imageviewer.R;
import com.soldaren.common.imageloader.ImageLoader;
import com.soldaren.common.log.Logger;
import com.soldaren.common.ui.view.jumpingbeans.JumpingBeans;
import com.soldaren.common.utils.UriUtils;

import media.LocalMediaItem;

/**
 * 自己封装的视频播放器，需要调用 setVideoPlayer 设置播放器使用的组件
 */
public class DVideoView extends RelativeLayout {
    private static final String TAG = DVideoView.class.getSimpleName();

    /**
     * Callbacks relayed through playerListener; when no listener is set, canPlay is treated as
     * true.
     */
    public interface VideoPlayListener {
        /**
         * 首帧出现时，表示播放器可以展示了
         */
        void onRenderingStart();

        /**
         * 开始播放时
         */
        void onPlayStart();

        /**
         * 是否允许播放
         */
        boolean canPlay();
    }

    private final Context context;
    private ImageView coverView;
    private VideoPlayer player;
    private View loadingView;
    private TextView loadingText;
    /**
     * May be null; release clears it so that a stopping player cannot call back into the caller.
     */
    private VideoPlayListener playListener;
    private JumpingBeans jumpingBeans;
    /**
     * Static, so one instance is built lazily and shared by every DVideoView.
     */
    private static RequestOptions imageRequestOptions;

    public DVideoView(Context context) {
        this(context, null);
    }

    public DVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        coverView = new ImageView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        coverView.setBackgroundColor(Color.TRANSPARENT);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverView, params);

        // Inflated with a null root, so the layout's own root parameters are replaced by
        // loadingParams when it is added.
        loadingView = View.inflate(context, R.layout.local_video_loading, null);
        loadingText = loadingView.findViewById(R.id.loading_tv);
        LayoutParams loadingParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingParams.addRule(CENTER_IN_PARENT, TRUE);
        addView(loadingView, loadingParams);

    }

    private RequestOptions getImageRequestOptions() {
        // Error, fallback and placeholder all use the same transparent shape, so a missing or
        // failed thumbnail leaves the cover transparent.
        if (imageRequestOptions == null) {
            imageRequestOptions = new RequestOptions()
                    .error(R.drawable.common_transparent_bg_color_shape)
                    .fallback(R.drawable.common_transparent_bg_color_shape)
                    .placeholder(R.drawable.common_transparent_bg_color_shape);
        }
        return imageRequestOptions;
    }

    /**
     * Shows the cover and the animated loading label together; hideCover below hides both.
     */
    private void showCover() {
        if (coverView != null) {
            coverView.setVisibility(VISIBLE);
        }
        setLoadingVisible(true);
    }

    private void hideCover() {
        if (coverView != null) {
            coverView.setVisibility(GONE);
        }
        setLoadingVisible(false);
    }

    /**
     * Any held JumpingBeans is stopped and dropped first. Showing the loading text
     * therefore always starts a fresh instance over the whole text.
     */
    private void setLoadingVisible(boolean visible) {
        if (loadingView != null && loadingText != null) {
            if (jumpingBeans != null) {
                jumpingBeans.stopJumping();
                jumpingBeans = null;
            }
            if (visible) {
                loadingView.setVisibility(VISIBLE);
                // The jump range covers the whole label: for a 7-character text, characters 0 to 6
                // bounce in a loop with a 1000 ms cycle.
                jumpingBeans = JumpingBeans.with(loadingText)
                        .setJumpRange(0, loadingText.getText().length())
                        .setLoop(true)
                        .setDuration(1000)
                        .build();
            } else {
                loadingView.setVisibility(GONE);
            }
        }
    }

    /**
     * Does nothing when the item is null or before setVideoPlayer has supplied a player.
     */
    public void loadVideo(LocalMediaItem localMediaItem) {
        if (localMediaItem != null && player != null) {
            showCover();
            // Local path URIs are played as they are; all other items are played from their path
            // string.
            if (UriUtils.isLocalUri(localMediaItem.getPathUri())) {
                Logger.info(TAG, "loadVideo local: " + localMediaItem.getPathUri());
                player.play(localMediaItem.getPathUri(), localMediaItem);
            } else {
                Logger.info(TAG, "loadVideo path: " + localMediaItem.getPath());
                player.play(localMediaItem.getPath(), localMediaItem);
            }
        }
    }

    public void pausePlayer() {
        if (player != null) {
            player.onPause();
        }
    }

    public void resumePlayer() {
        if (player != null) {
            player.onResume();
        }
    }

    /**
     * Shows the cover but stops and hides the loading label, for a thumbnail that is not yet
     * playing.
     */
    public void showCoverOnly() {
        if (coverView != null) {
            coverView.setVisibility(VISIBLE);
        }
        setLoadingVisible(false);
    }

    public void startPlayer() {
        if (player != null) {
            player.start();
        }
    }

    public void loadThumb(LocalMediaItem localMediaItem) {
        if (localMediaItem != null && coverView != null) {
            // The thumbnail loads asynchronously with no callback, while the cover is made visible
            // at once.
            ImageLoader.loadImageWithCallback(localMediaItem.getThumb(), coverView, getImageRequestOptions(), null);
            showCoverOnly();
        }
    }

    public void release() {
        // Cleared first, so no callback reaches the caller while the player stops.
        playListener = null;
        if (player != null) {
            player.stop();
            player.setListener(null);
            View view = player.getView();
            if (view != null) {
                // The player's view is removed from whatever parent holds it, and after player is
                // nulled every player-driven method is a no-op until setVideoPlayer is called
                // again.
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }
            }
            player = null;
        }
        if (jumpingBeans != null) {
            jumpingBeans.stopJumping();
            jumpingBeans = null;
        }
    }

    /**
     * A single listener instance, handed to whichever player setVideoPlayer receives.
     */
    private final VideoPlayer.PlayerListener playerListener = new VideoPlayer.PlayerListener() {
        @Override
        public void onError(String errorMsg) {

        }

        @Override
        public void onRenderingStart() {
            if (playListener != null) {
                playListener.onRenderingStart();
            }
        }

        @Override
        public void onPlayStart() {
            // Play start is the only event that hides the cover and loading label together.
            hideCover();
            if (playListener != null) {
                playListener.onPlayStart();
            }
        }

        @Override
        public boolean canPlay() {
            // Without a caller listener, playback is allowed.
            return playListener == null || playListener.canPlay();
        }

        @Override
        public void onBufferingStart() {
            // Buffering brings back the animated loading label over whatever is currently shown.
            setLoadingVisible(true);
        }

        @Override
        public void onBufferingEnd() {
            setLoadingVisible(false);
        }
    };


    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Also fires when an ancestor's visibility changes, and covers both INVISIBLE and GONE;
        // the cover and label come back until playback starts again.
        if (visibility != VISIBLE) {
            showCover();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (loadingText != null) {
            // Runs when focus is gained and when it is lost, each time building a JumpingBeans
            // over the whole label text.
            jumpingBeans = JumpingBeans.with(loadingText)
                    .setJumpRange(0, loadingText.getText().length())
                    .setLoop(true)
                    .setDuration(1000)
                    .build();
        }
    }

    public void setOnVideoPlayListener(VideoPlayListener playListener){
        this.playListener = playListener;
    }

    /**
     * Passing null only clears the reference.
     */
    public void setVideoPlayer(VideoPlayer videoPlayer) {
        this.player = videoPlayer;
        if (player != null) {
            this.player.setListener(playerListener);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_IN_PARENT);
            // Inserted at index 0, beneath the cover and label added in initViews, so the cover
            // hides the video until hideCover. The view matches the width, wraps its height and is
            // centred.
            addView(player.getView(), 0, params);
        }
    }
}
