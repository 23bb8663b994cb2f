/*
 * A Room entity for the local_video table keyed by id. Room uses the no-argument constructor and
 * the setters, while callers can use the six-argument constructor. getThumb returns the same
 * thumbPath field as getThumbPath.
 */
package entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A row of local_video: what was worked out about a local video (duration, cover, size), by path.
 */
@Entity(tableName = "local_video")
public class LocalVideo {
    @PrimaryKey
    private long id;
    private String path;
    private long duration;
    private String thumbPath;
    /**
     * The six-argument constructor leaves this field out, so it stays null until setThumbUri is
     * called.
     */
    private String thumbUri;
    private int width;
    private int height;

    public LocalVideo() {
    }

    /**
     * The int id is widened into the long field. thumbUri is not set here.
     */
    public LocalVideo(int id, String path, long duration, String thumbPath, int width, int height) {
        this.id = id;
        this.path = path;
        this.duration = duration;
        this.thumbPath = thumbPath;
        this.width = width;
        this.height = height;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    /** The cover's path. */
    public String getThumb() {
        return thumbPath;
    }

    public String getThumbUri() {
        return thumbUri;
    }

    public void setThumbUri(String thumbUri) {
        this.thumbUri = thumbUri;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
