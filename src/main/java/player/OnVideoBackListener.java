package player;

/**
 * The controller's back button was pressed outside full screen.
 */
public interface OnVideoBackListener {
    void onVideoBack();
}
