package listener;

import player.IVideoPlayer;

/**
 * All that a video view offers: what its controller drives, and the rest.
 */
public interface VideoViewControl extends IVideoPlayer {
    void stop();

    void release();

    void setNeedMute(boolean mute);

    boolean startFullScreenPortrait();

    int getCurrentVideoWidth();

    int getCurrentVideoHeight();

    int getPlayMode();
}
