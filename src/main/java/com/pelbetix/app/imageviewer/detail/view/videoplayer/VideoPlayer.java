/*
 * Defines the contract that DVideoView drives for any video backend. A backend supplies a view to
 * embed and accepts a PlayerListener for rendering, play-start, buffering and error events, plus
 * the canPlay query. It also takes play, start, stop, pause, resume and release calls.
 */
package com.pelbetix.app.imageviewer.detail.view.videoplayer;

import android.view.View;

import media.LocalMediaItem;

public interface VideoPlayer {

    interface PlayerListener {

        /**
         * 播放错误
         */
        void onError(String errorMsg);

        /**
         * 首帧出现时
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

        /**
         * 缓冲开始
         */
        void onBufferingStart();

        /**
         * 缓冲结束
         */
        void onBufferingEnd();
    }

    //获取视频播放View，用来添加到父容器中
    View getView();

    //设置播放器内部事件的监听器
    void setListener(PlayerListener listener);

    //播放视频
    void play(String url, LocalMediaItem localMediaItem);

    //开始播放视频
    void start();

    //停止视频播放
    void stop();

    //页面暂停时调用
    void onPause();

    //释放播放器
    void release();

    /**
     * Counterpart to onPause, called when the hosting page resumes.
     */
    void onResume();
}
