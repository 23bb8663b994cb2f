/*
 * Pulls a fixed number of evenly spaced frames from a video on a background executor. Each decoded
 * bitmap, and then completion, is handed back through the main-thread executor. Listeners are read
 * only when each posted task runs, so clearing them drops results that are still queued.
 */
package com.pelbetix.app.vframe;

import android.graphics.Bitmap;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.utils.BitmapUtil;

public class FrameLoader {

    private static final String TAG = "FrameLoader";
    private FrameListener frameListener;
    private FinishListener finishListener;

    private void notifyFinished() {
        AppExecutors.getInstance().getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (finishListener != null) {
                    finishListener.onFinished();
                }
            }
        });
    }

    private void notifyFrame(Bitmap bitmap, long timestamp) {
        AppExecutors.getInstance().getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (frameListener != null) {
                    frameListener.onFrame(bitmap, timestamp);
                }
            }
        });
    }

    public void extractFrames(String videoPath, long totalDuration, int frameCount, int maxDimension) {
        AppExecutors.getInstance().getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Spacing puts the first frame at 0 and the last at the full duration. For
                    // example, duration 10000 with 11 frames gives a step of 1000 and timings 0,
                    // 1000, …, 10000; integer division drops any remainder.
                    long step = totalDuration / (frameCount - 1);
                    for (int i = 0; i < frameCount; i++) {
                        long currentTiming = step * i;
                        // The timing is multiplied by 1000 before extraction, and listeners
                        // receive the same scaled value.
                        Bitmap bitmap = BitmapUtil.extractVideoFrame(videoPath, currentTiming * 1000, maxDimension);
                        // Frames that fail to decode are skipped, so fewer than frameCount bitmaps
                        // may arrive.
                        if (bitmap != null) {
                            notifyFrame(bitmap, currentTiming * 1000);
                        }
                    }
                } catch (Exception ignore) {

                }
                // Reached after the loop or after any exception, so the finish listener fires even
                // when extraction stops early.
                notifyFinished();
            }
        });
    }

    public void setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    public interface FinishListener {
        void onFinished();
    }

    public interface FrameListener {
        void onFrame(Bitmap bitmap, long timestamp);
    }
}
