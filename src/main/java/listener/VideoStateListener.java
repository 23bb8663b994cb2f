/*
 * Subclasses can extend this class instead of implementing all six PlayerEventListener callbacks.
 */
package listener;

import com.soldaren.videoplayer.player.BasePlayer;

/**
 * A PlayerEventListener that ignores every event; subclasses override those they handle.
 */
public class VideoStateListener implements PlayerEventListener {
    @Override
    public void onPrepared(BasePlayer player) {
    }

    @Override
    public boolean onInfo(BasePlayer player, int what, int extra) {
        // False reports the info event as not handled.
        return false;
    }

    @Override
    public void onBufferingUpdate(BasePlayer player, int percent) {
    }

    @Override
    public void onCompletion(BasePlayer player) {
    }

    @Override
    public boolean onError(BasePlayer player, int what, int extra) {
        // False reports the error as not handled. A subclass that consumes the error should return
        // true.
        return false;
    }

    @Override
    public void onVideoSizeChanged(BasePlayer player, int width, int height) {
    }
}
