/*
 * Base for a video controller overlay that inflates the layout its subclass names and then lets
 * the subclass bind its views. It runs two timers. A java.util.Timer calls updateProgress once a
 * second on the main thread. A 5-second CountDownTimer calls hideControls unless a seek is in
 * progress. In full screen it also turns a horizontal swipe into a seek: it pauses progress
 * updates, maps swipe distance to a share of the duration, previews the target, and on release
 * seeks and restarts updates. setVideoPlayer must be called before any touch reaches this view.
 */
package com.soldaren.videoplayer.controller;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

import player.IVideoPlayer;

public abstract class BaseVideoController extends FrameLayout implements View.OnTouchListener {
    /** 上下文**/
    protected final Context context;
    /** 视频播放器**/
    protected IVideoPlayer videoPlayer;
    /** 展示的内容view**/
    protected View contentView;
    /**
     * Timer and task are both null whenever progress updates are stopped; startProgressTimer
     * builds fresh ones each time.
     */
    private Timer progressTimer;
    private TimerTask progressTask;
    /**
     * Built once on first use and reused afterwards, because cancelHideTimer never clears it.
     */
    private CountDownTimer hideTimer;
    /**
     * TimerTask.run executes on the Timer's own thread, so UI work is posted through this
     * main-looper handler.
     */
    private Handler mainHandler;
    /**
     * Set by subclasses while the user drags the seek bar; it stops the hide timer from hiding the
     * controls mid-drag.
     */
    protected boolean seeking;
    protected boolean fullBtnVisible = true; // 非全屏时是否显示全屏按钮，默认显示

    /**
     * getLayoutId and initViews run inside this constructor, before subclass field initializers,
     * so subclass fields read there still hold Java defaults.
     */
    public BaseVideoController(Context context) {
        super(context);
        this.context = context;
        setOnTouchListener(this);
        mainHandler = new Handler(Looper.getMainLooper());
        contentView = LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        initViews();
    }

    /**
     * 取消隐藏计时器
     */
    public void cancelHideTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
        }
    }

    /**
     * 取消更新进度的计时器
     */
    public void cancelProgressTimer() {
        // A cancelled Timer or TimerTask cannot be scheduled again, so both are nulled to force
        // new instances on the next start.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    /**
     * 隐藏控制器
     */
    public abstract void hideControls();

    /**
     * 初始化
     */
    protected abstract void initViews();

    /**
     * 获取布局文件
     */
    protected abstract int getLayoutId();

    /**
     * 设置播放状态
     * @param playState
     */
    public abstract void setPlayState(int playState);

    /**
     * 获取封面
     * @return
     */
    public abstract ImageView getThumbImage();

    /**
     * 设置ImageView的资源
     * @param iv
     * @param resId
     */
    public void setImageRes(ImageView iv, int resId) {
        if (iv != null) {
            iv.setImageResource(resId);
        }
    }

    /**
     * 重置控制器，将控制器恢复到初始状态。
     */
    public abstract void reset();

    /**
     * 设置view的宽高
     * @param view
     * @param w
     * @param h
     */
    public void setViewSize(View view, int w, int h) {
        // Only the existing layout params object is edited in place.
        if (view != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = w;
            layoutParams.height = h;
        }
    }

    /**
     * 设置控件的显示或隐藏
     * @param v
     * @param visible true: 显示，false: 隐藏
     */
    public void setViewVisible(View v, boolean visible) {
        // Hiding uses GONE, and only a VISIBLE view is changed, so an INVISIBLE view stays
        // INVISIBLE when visible is false.
        if (v != null) {
            if (visible) {
                if (v.getVisibility() != View.VISIBLE) {
                    v.setVisibility(View.VISIBLE);
                }
            } else {
                if (v.getVisibility() == View.VISIBLE) {
                    v.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 隐藏调节进度框
     */
    protected abstract void hideChangePosition();

    /**
     * 开始隐藏计时器
     */
    public void startHideTimer() {
        // Cancelling first restarts the 5-second countdown rather than stacking a second one.
        cancelHideTimer();
        if (hideTimer == null) {
            // The tick interval equals the total time, so only onFinish does any work.
            hideTimer = new CountDownTimer(5000, 5000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    if (!seeking) {
                        hideControls();
                    }
                }
            };
        }
        hideTimer.start();
    }

    /********************/
    /*** touch事件处理 ***/
    /********************/
    // 水平滑动进度条
    private float downX, downY;
    /**
     * Player position captured when the swipe crosses the threshold; the seek target is offset
     * from it.
     */
    private long startPosition;
    private long seekPosition;
    private boolean horizontalSeeking = false;
    /**
     * Minimum horizontal travel, in pixels, before a move counts as a seek swipe.
     */
    private static final int SEEK_MIN_DISTANCE = 80;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 只允许全屏时有左右滑动进度条操作
        if (!videoPlayer.isFullScreen()) {
            return false;
        }

        // 只允许播放、暂停或缓冲状态下滑动
        if (!videoPlayer.isPlaying() && !videoPlayer.isPaused() && !videoPlayer.isBuffering()) {
            hideChangePosition();
            return false;
        }

        final float x = event.getX();
        final float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                horizontalSeeking = false;
                // Returning false on down leaves the gesture available to other handlers, such as
                // clicks.
                return false;

            case MotionEvent.ACTION_MOVE:
                // 向右滑动为正（前进），向左为负（后退）
                float deltaX = x - downX;

                if (!horizontalSeeking) {
                    if (Math.abs(deltaX) >= SEEK_MIN_DISTANCE) {
                        // 暂停进度自动更新
                        cancelProgressTimer();
                        horizontalSeeking = true;
                        // deltaX is still measured from the down point, so the first preview
                        // already includes the 80 pixels travelled.
                        startPosition = videoPlayer.getCurrentPosition();
                    }
                }

                if (horizontalSeeking) {
                    long duration = videoPlayer.getDuration();
                    // 滑动手势， 以进度条X轴滑动长度的距离，对应于整个视频时长的滑动
                    seekPosition = Math.max(0L, Math.min(duration, (long) (startPosition + (duration * deltaX) / getWidth())));
                    // Scales to the 0..1000 bar range; 25000 of 60000 gives 416.
                    int progress = (int) (seekPosition * 1000.0f / duration);
                    showSeekPreview(duration, progress);
                }
                return false;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (horizontalSeeking) {
                    videoPlayer.seekTo((int) seekPosition);
                    hideChangePosition();
                    // 恢复进度自动更新
                    startProgressTimer();
                    // Consuming the release keeps this view's own touch handling from also
                    // treating the swipe as a tap.
                    return true;
                }
                return false;

            default:
                return false;
        }
    }

    /**
     * 显示调节的进度
     * @param duration
     * @param progress 进度条进度：0~1000
     */
    protected abstract void showSeekPreview(long duration, int progress);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * 开始或恢复计时器
     */
    public void startProgressTimer() {
        // Cancelling first means repeated calls never leave two timers running.
        cancelProgressTimer();
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        if (progressTask == null) {
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress();
                        }
                    });
                }
            };
        }
        // Zero delay refreshes immediately, then repeats every 1000 ms.
        progressTimer.schedule(progressTask, 0, 1000);
    }

    /**
     * 更新进度条
     */
    protected abstract void updateProgress();

    /**
     * 显示控制器和切换按钮
     */
    public abstract void showControls();

    /**
     * 更新正在seek时视频的进度
     * @param progress
     */
    protected abstract void updateSeekTime(int progress);

    /**
     * 设置播放控制器的屏幕模式
     * @param playMode 1: 普通, 2: 全屏
     */
    public abstract void setPlayerScreenMode(int playMode);


    /**
     * 设置非全屏时是否显示全屏按钮，默认显示
     */
    public abstract void setFullBtnVisible(boolean visible);

    /**
     * 设置视频标题
     * @param title 标题
     */
    public abstract void setTitle(String title);

    /**
     * onTouch dereferences this field without a null check.
     */
    public void setVideoPlayer(IVideoPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;
    }
}
