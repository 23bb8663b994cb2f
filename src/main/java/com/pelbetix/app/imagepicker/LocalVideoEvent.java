package com.pelbetix.app.imagepicker;

/**
 * Holds only string keys: an event name and its payload key.
 */
public class LocalVideoEvent {
    public static final String EVENT_LOCAL_VIDEO_CHANGED = "video_event_local_video_changed";
    public static final String KEY_VIDEO_DATA = "key_params_video_data";
}
