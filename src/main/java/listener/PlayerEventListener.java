/*
 * Callbacks a BasePlayer makes, in the shape of MediaPlayer's listeners. onInfo and onError return
 * whether the listener handled the event.
 */
package listener;

import com.soldaren.videoplayer.player.BasePlayer;

/**
 * Events of a BasePlayer, as MediaPlayer reports them.
 */
public interface PlayerEventListener {
    void onPrepared(BasePlayer player);

    boolean onInfo(BasePlayer player, int what, int extra);

    void onBufferingUpdate(BasePlayer player, int percent);

    void onCompletion(BasePlayer player);

    boolean onError(BasePlayer player, int what, int extra);

    void onVideoSizeChanged(BasePlayer player, int width, int height);
}
