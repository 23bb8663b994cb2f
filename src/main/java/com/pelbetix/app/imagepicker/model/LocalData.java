/*
 * Holds one local image or video as a mutable record whose public fields other code writes
 * directly, for example ThumbnailTask rewrites width, height and thumb in place. The interface
 * getters expose those fields. `fromJson` fills a new instance from a string-keyed map. `real_wh`
 * records whether width and height have been confirmed against the file.
 */
package com.pelbetix.app.imagepicker.model;

import androidx.annotation.Keep;

import com.soldaren.common.utils.ParseUtils;

import media.LocalMediaItem;

import java.util.HashMap;

@Keep
public class LocalData implements LocalMediaItem {
    public boolean isVideo;
    /**
     * `getId` returns this int widened to long, while `getLocalId` returns the separate `_id`
     * field.
     */
    public int id;
    public long _id;
    public long duration;
    public int width, height;
    public long size;
    public String from;
    public String name;
    public String path;
    public String thumb;
    public String path_uri;
    public String latitude;
    public String longitude;
    public boolean locationed;
    /**
     * Set by `fromJson` or by `setRealWH`. When false, the selection flow re-measures or reorients
     * the item before delivering it.
     */
    public boolean real_wh;

    public LocalData(boolean isVideo) {
        this.isVideo = isVideo;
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
    public boolean isVideo() {
        return isVideo;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public long getLocalId() {
        return _id;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getPathUri() {
        return path_uri;
    }

    @Override
    public String getThumb() {
        return thumb;
    }

    @Override
    public String getFrom() {
        return from;
    }

    @Override
    public String getLatitude() {
        return latitude;
    }

    @Override
    public void setLatitude(String lat) {
        this.latitude = lat;
    }

    @Override
    public String getLongitude() {
        return longitude;
    }

    @Override
    public void setLongitude(String lng) {
        this.longitude = lng;
    }

    public boolean isRealWH() {
        return real_wh;
    }

    public void setRealWH(boolean real_wh) {
        this.real_wh = real_wh;
    }

    /**
     * Returns null for a null map. Each field is read through ParseUtils with a fallback of an
     * empty string, 0 or false. `_id` and `from` are never read from the map, so they stay 0 and
     * null.
     */
    public static LocalData fromJson(HashMap<String, Object> data) {
        if (data == null) return null;
        boolean isVideo = ParseUtils.toBoolean(data.get("isVideo"), false);

        LocalData media = new LocalData(isVideo);
        media.id = ParseUtils.toInt(data.get("id"), 0);
        media.name = ParseUtils.toStringOr(data.get("name"), "");
        media.path = ParseUtils.toStringOr(data.get("path"), "");
        media.thumb = ParseUtils.toStringOr(data.get("thumb"), "");
        media.width = ParseUtils.toInt(data.get("width"), 0);
        media.height = ParseUtils.toInt(data.get("height"), 0);
        media.size = ParseUtils.toLong(data.get("size"), 0L);
        media.duration = ParseUtils.toLong(data.get("duration"), 0L);
        media.path_uri = ParseUtils.toStringOr(data.get("path_uri"), "");
        media.latitude = ParseUtils.toStringOr(data.get("latitude"), "");
        media.longitude = ParseUtils.toStringOr(data.get("longitude"), "");
        media.locationed = ParseUtils.toBoolean(data.get("locationed"), false);
        media.real_wh = ParseUtils.toBoolean(data.get("real_wh"), false);
        return media;
    }


}
