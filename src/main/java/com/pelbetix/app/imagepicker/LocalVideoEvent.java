package com.pelbetix.app.imagepicker;

/**
 * The event that LocalVideoProcessor sends when a video's thumb, duration or size is filled in,
 * and the key of its payload.
 */
public class LocalVideoEvent {
    public static final String EVENT_LOCAL_VIDEO_CHANGED = "video_event_local_video_changed";
    public static final String KEY_VIDEO_DATA = "key_params_video_data";
}
