package playerlistener;

import listener.OnStateChangeListener;

/**
 * An OnStateChangeListener for those who care about the play state only: every state change
 * reaches onStateChanged, which subclasses override.
 */
public class SimpleStateChangeListener implements OnStateChangeListener {
    @Override
    public void onPlayModeChanged(int playMode) {
    }

    @Override
    public void onPlayStateChanged(int playState) {
        onStateChanged(playState);
    }

    public void onStateChanged(int state) {
    }
}
