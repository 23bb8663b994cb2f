package listener;

/**
 * Play mode (VideoConstants.PlayMode) and play state (VideoConstants.PlayState) changes of a video view.
 */
public interface OnStateChangeListener {
    void onPlayModeChanged(int playMode);

    void onPlayStateChanged(int playState);
}
