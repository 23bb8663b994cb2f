/*
 * Integer constant sets for the player's playback state, screen mode and aspect-ratio setting,
 * each paired with an @IntDef so that lint flags ints outside the set wherever these annotations
 * are used. SOURCE retention keeps the annotations for those checks only; they leave nothing at
 * run time.
 */
package com.soldaren.videoplayer;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class VideoConstants {
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PlayState.STATE_IDLE, PlayState.STATE_PREPARING, PlayState.STATE_PREPARED,
            PlayState.STATE_PLAYING, PlayState.STATE_PAUSED, PlayState.STATE_BUFFERING,
            PlayState.STATE_ERROR, PlayState.STATE_COMPLETED})
    public @interface PlayState {
        // Numbering starts at 1, so 0 is in no set and an int left at its default is never a valid
        // state.
        int STATE_IDLE = 1;
        int STATE_PREPARING = 2;
        int STATE_PREPARED = 3;
        int STATE_PLAYING = 4;
        int STATE_PAUSED = 5;
        int STATE_BUFFERING = 6;
        int STATE_ERROR = 7;
        int STATE_COMPLETED = 8;
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PlayMode.MODE_NORMAL, PlayMode.MODE_FULLSCREEN})
    public @interface PlayMode {
        int MODE_NORMAL = 1;
        int MODE_FULLSCREEN = 2;
    }

    /**
     * ZVideoView stores the chosen value and passes it to its render view.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({AspectRatio.ASPECT_FIT, AspectRatio.ASPECT_16_9, AspectRatio.ASPECT_4_3,
            AspectRatio.ASPECT_FILL, AspectRatio.ASPECT_MATCH_PARENT})
    public @interface AspectRatio {
        // 自适应大小。
        int ASPECT_FIT = 1;

        // 16:9
        int ASPECT_16_9 = 2;

        // 4:3
        int ASPECT_4_3 = 3;

        // 填充视图区域。
        int ASPECT_FILL = 4;

        // 铺满视图，不保持比例。
        int ASPECT_MATCH_PARENT = 5;
    }

}
