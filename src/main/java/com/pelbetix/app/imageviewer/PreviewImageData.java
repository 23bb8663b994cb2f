/*
 * Data holder for one previewable image or video, exposed through media.LocalMediaItem. getFrom,
 * getPathUri and getName return "", and getLocalId returns 0, whatever the fields hold. getId
 * widens the int id to long. Longitude and latitude come only through their setters, never from
 * fromMap.
 */
package com.pelbetix.app.imageviewer;

import com.soldaren.common.utils.ParseUtils;

import java.util.HashMap;

public class PreviewImageData implements media.LocalMediaItem {
    public int id;
    public long size;
    public String thumb;
    public int width;
    public int height;
    public String path;
    public boolean video;
    public long duration;

    public String longitude;
    public String latitude;

    /**
     * fromMap decides the video flag before constructing. The field stays public and writable
     * afterwards.
     */
    public PreviewImageData(boolean video) {
        this.video = video;
    }


    @Override
    public String getFrom() {
        return "";
    }

    @Override
    public String getPathUri() {
        return "";
    }

    @Override
    public long getLocalId() {
        return 0;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getThumb() {
        return thumb;
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public boolean isVideo() {
        return video;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public String getLatitude() {
        return latitude;
    }

    @Override
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    @Override
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    @Override
    public String getLongitude() {
        return longitude;
    }


    /**
     * A null map gives null. Each key is read through ParseUtils, with the default passed
     * alongside it.
     */
    public static PreviewImageData fromMap(HashMap<String, Object> map) {
        if (map == null) {
            return null;
        }
        // Only a value that converts to 1 marks a video. For example, 1 gives a video, while 0, 2
        // or a missing key gives an image.
        boolean video = ParseUtils.toInt(map.get("video"), 0) == 1;
        PreviewImageData imageData = new PreviewImageData(video);
        imageData.id = ParseUtils.toInt(map.get("id"), 0);
        // The path field comes from the "url" key.
        imageData.path = ParseUtils.toStringOr(map.get("url"), "");
        imageData.thumb = ParseUtils.toStringOr(map.get("thumb"), "");
        imageData.height = ParseUtils.toInt(map.get("height"), 0);
        imageData.width = ParseUtils.toInt(map.get("width"), 0);
        imageData.size = ParseUtils.toLong(map.get("size"), 0L);
        imageData.duration = ParseUtils.toLong(map.get("duration"), 0L);
        return imageData;
    }


}
