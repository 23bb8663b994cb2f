/*
 * Concrete controller that binds its views from video_player_controller and wires clicks and
 * seek-bar drags to the player. setPlayState maps each player state to a set of visible views and
 * starts or stops the base class's timers. Positions are shown on a seek bar scaled to 0..1000,
 * converted to milliseconds against the player's duration. The flags centerPauseVisible and
 * bottomPauseVisible decide whether the state and show/hide logic touches the center and bottom
 * play/pause buttons. Taps on the control area toggle the controls and restart the auto-hide
 * timer.
 */
package com.soldaren.videoplayer.controller;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soldaren.videoplayer.R;
import com.soldaren.videoplayer.VideoConstants.PlayMode;
import com.soldaren.videoplayer.VideoConstants.PlayState;

import player.OnVideoBackListener;
import utils.VideoUtils;

public class DefaultVideoController extends BaseVideoController implements View.OnClickListener {
    private ImageView thumbImage;
    private ProgressBar loadingProgress;

    private ImageView backBtn;
    private TextView titleTv;
    private ImageView playPauseBtn;
    private TextView currentTimeTv;
    private TextView totalTimeTv;
    private SeekBar seekBar;
    private ImageView fullscreenBtn;

    private View changePositionLayout;
    private TextView changePositionTv;
    private View errorLayout;
    private View completedLayout;
    private View topCtrl;
    private View bottomCtrl;
    private View controlLayout;
    private TextView replayView;
    private ImageView bottomPauseBtn;


    /**
     * Records whether hideControls or showControls ran last; a tap on the control area reads it to
     * choose which one to call next.
     */
    private boolean controlsHidden = false;
    private boolean centerPauseVisible = true; // 是否显示中间位置暂停按钮，默认显示
    private boolean bottomPauseVisible = false; // 是否显示底部暂停按钮，默认不显示

    /**
     * Used only when back is tapped outside full screen.
     */
    private OnVideoBackListener videoBackListener;


    public DefaultVideoController(Context context) {
        super(context);
    }


    /**
     * Registers this object as the click handler for the six clickable views and installs the
     * seek-bar drag listener.
     */
    private void initListeners() {
        VideoUtils.setClickListener(backBtn, this);
        VideoUtils.setClickListener(playPauseBtn, this);
        VideoUtils.setClickListener(bottomPauseBtn, this);
        VideoUtils.setClickListener(fullscreenBtn, this);
        VideoUtils.setClickListener(replayView, this);
        VideoUtils.setClickListener(controlLayout, this);

        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags update the time text; setProgress calls from updateProgress
                    // and showSeekPreview arrive with fromUser false.
                    if (!fromUser) {
                        return;
                    }
                    updateSeekTime(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // While seeking is true, updateProgress skips its refresh and the hide timer
                    // does not hide, so the bar is not pulled back during a drag.
                    seeking = true;
                    cancelProgressTimer();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    seeking = false;
                    if (videoPlayer != null) {
                        // Converts bar progress to milliseconds. Example: progress 250 of duration
                        // 200000 gives 50000.
                        int newPosition = (int) (videoPlayer.getDuration() * seekBar.getProgress() / 1000.0f);
                        videoPlayer.seekTo(newPosition);
                        // Playback starts after every drag, even one made while paused.
                        videoPlayer.start();
                    }
                    // Restarts updates and the hide countdown that the drag paused.
                    startProgressTimer();
                    startHideTimer();
                }
            });
        }
    }

    @Override
    protected void hideChangePosition() {
        setViewVisible(changePositionLayout, false);
    }

    @Override
    public void hideControls() {
        controlsHidden = true;
        setViewVisible(topCtrl, false);
        setViewVisible(bottomCtrl, false);
        // The center button is left alone when it has been turned off.
        if (centerPauseVisible) {
            setViewVisible(playPauseBtn, false);
        }
    }

    @Override
    protected void initViews() {
        backBtn = contentView.findViewById(R.id.back_iv);
        controlLayout = contentView.findViewById(R.id.layout_ctrl);
        titleTv = contentView.findViewById(R.id.video_title);
        thumbImage = contentView.findViewById(R.id.thumb);
        playPauseBtn = contentView.findViewById(R.id.play_pause_button);
        currentTimeTv = contentView.findViewById(R.id.current_time_tv);
        totalTimeTv = contentView.findViewById(R.id.total_time_tv);
        seekBar = contentView.findViewById(R.id.seek_progress);
        fullscreenBtn = contentView.findViewById(R.id.fullscreen_button);
        loadingProgress = contentView.findViewById(R.id.loading_progress);
        topCtrl = contentView.findViewById(R.id.top_ctrl);
        bottomCtrl = contentView.findViewById(R.id.bottom_ctrl);
        errorLayout = contentView.findViewById(R.id.error_layout);
        completedLayout = contentView.findViewById(R.id.completed_layout);
        replayView = contentView.findViewById(R.id.replay);
        changePositionLayout = contentView.findViewById(R.id.change_position_layout);
        changePositionTv = contentView.findViewById(R.id.change_position_tv);
        bottomPauseBtn = contentView.findViewById(R.id.bottom_pause_button);

        if (seekBar != null) {
            // 1000 is the shared scale used by showSeekPreview, updateProgress, updateSeekTime and
            // onStopTrackingTouch.
            seekBar.setMax(1000);
        }

        initListeners();

        // reset needs the view fields above, so it comes after every lookup.
        reset();
    }

    /**
     * 根据当前屏幕正方向或全屏，改变控制器大小
     */
    @Override
    public void setPlayerScreenMode(int playMode) {
        // Any mode other than the two handled leaves this at 0, so both views get zero width and
        // height.
        int buttonSize = 0;
        switch (playMode) {
            case PlayMode.MODE_NORMAL: // 普通
                buttonSize = (int) (context.getResources().getDimension(R.dimen.video_play_button_w_h_normal));
                // The full-screen button follows the stored preference in normal mode and is
                // always hidden in full screen.
                setViewVisible(fullscreenBtn, fullBtnVisible);
                break;
            case PlayMode.MODE_FULLSCREEN: // 全屏
                buttonSize = (int) (context.getResources().getDimension(R.dimen.video_play_button_w_h_fullscreen));
                setViewVisible(fullscreenBtn, false);
                break;
            default:
                break;
        }
        setViewSize(playPauseBtn, buttonSize, buttonSize);
        setViewSize(loadingProgress, buttonSize, buttonSize);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_player_controller;
    }

    @Override
    public ImageView getThumbImage() {
        return thumbImage;
    }

    @Override
    public void setPlayState(int playState) {
        // Values not listed leave the views unchanged. PLAYING starts both timers. PAUSED stops
        // only progress updates. BUFFERING changes only the spinner and the center button.
        // COMPLETED hides the center button even when centerPauseVisible is false.
        switch (playState) {
            case PlayState.STATE_IDLE: // 空闲
                setViewVisible(topCtrl, false);
                setViewVisible(bottomCtrl, false);
                setViewVisible(thumbImage, true);
                setViewVisible(loadingProgress, false);
                setViewVisible(errorLayout, false);
                setViewVisible(completedLayout, false);
                if (centerPauseVisible) {
                    setViewVisible(playPauseBtn, true);
                }
                break;
            case PlayState.STATE_PREPARING: // 准备中
                setViewVisible(topCtrl, false);
                setViewVisible(bottomCtrl, false);
                setViewVisible(loadingProgress, true);
                setViewVisible(errorLayout, false);
                setViewVisible(completedLayout, false);
                if (centerPauseVisible) {
                    setViewVisible(playPauseBtn, false);
                }
                break;
            case PlayState.STATE_PREPARED: // 准备完成
                setViewVisible(topCtrl, true);
                setViewVisible(bottomCtrl, true);
                // The spinner is left visible when preparation finishes; a later PLAYING or PAUSED
                // state hides it.
                setViewVisible(loadingProgress, true);
                if (centerPauseVisible) {
                    setViewVisible(playPauseBtn, true);
                }
                break;
            case PlayState.STATE_PLAYING: // 播放中
                setViewVisible(topCtrl, true);
                setViewVisible(bottomCtrl, true);
                setViewVisible(loadingProgress, false);
                setViewVisible(thumbImage, false);
                setViewVisible(errorLayout, false);
                setViewVisible(completedLayout, false);
                startProgressTimer();
                startHideTimer();
                if (centerPauseVisible) {
                    setViewVisible(playPauseBtn, true);
                    setImageRes(playPauseBtn, R.drawable.video_btn_pause_selector);
                }
                if (bottomPauseVisible) {
                    setImageRes(bottomPauseBtn, R.drawable.video_icon_bottom_pause);
                }
                break;
            case PlayState.STATE_PAUSED: // 暂停
                setViewVisible(topCtrl, true);
                setViewVisible(bottomCtrl, true);
                setViewVisible(loadingProgress, false);
                cancelProgressTimer();
                if (centerPauseVisible) {
                    setViewVisible(playPauseBtn, true);
                    setImageRes(playPauseBtn, R.drawable.video_btn_play_selector);
                }
                if (bottomPauseVisible) {
                    setImageRes(bottomPauseBtn, R.drawable.video_icon_bottom_play);
                }
                break;
            case PlayState.STATE_BUFFERING: // 缓冲中
                setViewVisible(loadingProgress, true);
                if (centerPauseVisible) {
                    setViewVisible(playPauseBtn, false);
                }
                break;
            case PlayState.STATE_ERROR: // 出错
                setViewVisible(topCtrl, false);
                setViewVisible(bottomCtrl, false);
                setViewVisible(loadingProgress, false);
                setViewVisible(completedLayout, false);
                setViewVisible(errorLayout, true);
                cancelProgressTimer();
                if (centerPauseVisible) {
                    setViewVisible(playPauseBtn, false);
                }
                break;
            case PlayState.STATE_COMPLETED: // 播放完成
                setViewVisible(topCtrl, false);
                setViewVisible(bottomCtrl, false);
                setViewVisible(playPauseBtn, false);
                setViewVisible(loadingProgress, false);
                setViewVisible(thumbImage, true);
                setViewVisible(errorLayout, false);
                setViewVisible(completedLayout, true);
                cancelProgressTimer();
                break;
        }
    }

    @Override
    public void reset() {
        controlsHidden = false;
        // These views are used without null checks, unlike those passed to setViewVisible.
        titleTv.setText("");
        currentTimeTv.setText("00:00");
        totalTimeTv.setText("00:00");
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);

        setViewVisible(thumbImage, true);
        setViewVisible(playPauseBtn, centerPauseVisible);
        setImageRes(playPauseBtn, R.drawable.video_btn_play_selector);

        setViewVisible(bottomPauseBtn, bottomPauseVisible);
        setImageRes(bottomPauseBtn, R.drawable.video_icon_bottom_play);

        setViewVisible(loadingProgress, false);
        setViewVisible(topCtrl, false);
        setViewVisible(bottomCtrl, false);
        setViewVisible(errorLayout, false);
        setViewVisible(completedLayout, false);

        // Stopping both timers keeps progress or hide callbacks from undoing the reset state.
        cancelProgressTimer();
        cancelHideTimer();
    }

    /**
     * 显示seek操作时的时间提示
     * @param duration
     * @param progress
     */
    @Override
    protected void showSeekPreview(long duration, int progress) {
        setViewVisible(changePositionLayout, true);
        // Example: duration 60000, progress 416 gives 24960 ms, shown both here and as the current
        // time.
        changePositionTv.setText(VideoUtils.formatTime((int) ((duration * progress) / 1000.0f)));
        seekBar.setProgress(progress);
        currentTimeTv.setText(VideoUtils.formatTime((int) ((duration * progress) / 1000.0f)));
    }

    @Override
    public void showControls() {
        controlsHidden = false;
        setViewVisible(topCtrl, true);
        setViewVisible(bottomCtrl, true);
        if (centerPauseVisible) {
            setViewVisible(playPauseBtn, true);
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Idle starts playback, playing, paused or buffering toggles the controls, and any other
        // state ignores the tap. The hide timer runs only while controls are shown.
        if (id == R.id.layout_ctrl) {
            if (videoPlayer.isIdle()) {
                // 空闲时点击开始播放
                videoPlayer.start();
            } else if (videoPlayer.isPlaying() || videoPlayer.isPaused() || videoPlayer.isBuffering()) {
                // 只允许播放、暂停或缓冲状态下点击控制器
                if (controlsHidden) {
                    showControls();
                    startHideTimer();
                } else {
                    hideControls();
                    cancelHideTimer();
                }
            }
        } else if (id == R.id.back_iv) {
            // 退出全屏
            if (videoPlayer.isFullScreen()) {
                videoPlayer.exitFullScreen();
            } else {
                // 退出播放页
                if (videoBackListener != null) {
                    videoBackListener.onVideoBack();
                }
            }
        } else if (id == R.id.play_pause_button || id == R.id.bottom_pause_button) {
            // Paused resumes through replay rather than start; preparing, buffering, error and
            // completed do nothing.
            if (videoPlayer != null) {
                if (videoPlayer.isIdle()) {
                    videoPlayer.start();
                } else if (videoPlayer.isPlaying()) {
                    videoPlayer.pause();
                } else if (videoPlayer.isPaused()) {
                    videoPlayer.replay();
                }
            }
        } else if (id == R.id.fullscreen_button) {
            if (videoPlayer != null) {
                if (videoPlayer.isFullScreen()) {
                    videoPlayer.exitFullScreen();
                } else {
                    videoPlayer.startFullScreen();
                }
            }
        } else if (id == R.id.replay) {
            if (videoPlayer != null) {
                videoPlayer.replay();
            }
        }
    }

    @Override
    protected void updateProgress() {
        // Skipped while the user drags so the thumb does not jump.
        if (videoPlayer != null && !seeking) {
            long position = videoPlayer.getCurrentPosition();
            long duration = videoPlayer.getDuration();
            int bufferPercentage = videoPlayer.getBufferedPercentage();
            // The buffer comes as 0..100; the bar runs 0..1000.
            seekBar.setSecondaryProgress(bufferPercentage * 10);
            // Example: position 30000 of duration 120000 gives 250.
            int progress = (int) (1000.0f * position / duration);
            seekBar.setProgress(progress);
            currentTimeTv.setText(VideoUtils.formatTime((int) position));
            totalTimeTv.setText(VideoUtils.formatTime((int) videoPlayer.getDuration()));
        }
    }

    @Override
    protected void updateSeekTime(int progress) {
        // 更新显示正在seek的时间
        int seekPosition = (int) (videoPlayer.getDuration() * progress / 1000.0f);
        currentTimeTv.setText(VideoUtils.formatTime(seekPosition));
    }

    /**
     * 底部暂停播放按钮的显示行为
     * @param show true: 显示；
     *             false: 不显示
     */
    public void setBottomPauseBtnVisible(boolean show) {
        // The stored flag also governs later setPlayState and reset calls, not just the visibility
        // set here.
        bottomPauseVisible = show;
        setViewVisible(bottomPauseBtn, show);
    }

    /**
     * 设置中间位置暂停按钮的显示行为
     *
     * @param show true 显示，false 不显示
     */
    public void setCenterPauseBtnVisible(boolean show) {
        // As with the bottom button, the flag also governs later state changes, hiding and
        // showing.
        centerPauseVisible = show;
        setViewVisible(playPauseBtn, show);
    }

    /**
     * 设置非全屏时是否显示全屏按钮
     * @param visible
     */
    @Override
    public void setFullBtnVisible(boolean visible) {
        // The field lives in the base class and is read again by setPlayerScreenMode in normal
        // mode.
        fullBtnVisible = visible;
        setViewVisible(fullscreenBtn, fullBtnVisible);
    }

    /**
     * 设置VideoPlayer退出处理。如果需要在非全屏时点击back退出activity，需要设置此处理
     *
     * @param listener back监听
     */
    public void setOnVideoBackListener(OnVideoBackListener listener) {
        // Tapping back outside full screen does nothing until this is set.
        this.videoBackListener = listener;
    }

    @Override
    public void setTitle(String title) {
        // reset clears this back to an empty string.
        titleTv.setText(title);
    }
}
