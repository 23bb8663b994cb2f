package player;

/**
 * What a video controller drives.
 */
public interface IVideoPlayer {
    boolean isIdle();

    boolean isPlaying();

    boolean isPaused();

    boolean isBuffering();

    boolean isFullScreen();

    void start();

    void pause();

    /** Plays again: resumes a paused video, or starts over after completion or an error. */
    void replay();

    void seekTo(int position);

    long getCurrentPosition();

    long getDuration();

    int getBufferedPercentage();

    boolean startFullScreen();

    boolean exitFullScreen();
}
