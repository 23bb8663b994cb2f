package media;

/**
 * A picture or video of the picker and the viewers: a local file or a remote one.
 */
public interface LocalMediaItem {
    int getWidth();

    int getHeight();

    boolean isVideo();

    /** The remote id (above 0), or 0 or below for a local item. */
    long getId();

    long getLocalId();

    /** Milliseconds, for a video. */
    long getDuration();

    long getSize();

    String getName();

    String getPath();

    /** The content:// uri of a MediaStore item, or empty. */
    String getPathUri();

    String getThumb();

    String getFrom();

    String getLatitude();

    void setLatitude(String latitude);

    String getLongitude();

    void setLongitude(String longitude);
}
