/*
 * Computes the size a video view should take from the parent's measure specs, the video's pixel
 * size, its rotation and an aspect-ratio mode. The owning view calls updateVideoSize during
 * measurement. That call pulls the size from the provider, stores the rotation and runs measure,
 * and the view then reads the result from getMeasuredWidth and getMeasuredHeight. Results persist
 * in fields, so a skipped or failed pass leaves the previous values.
 */
package com.soldaren.videoplayer.render;

import android.view.View;

import com.soldaren.videoplayer.VideoConstants.AspectRatio;

import java.lang.ref.WeakReference;

/**
 * The helper class to generate measure information.
 */
final public class VideoMeasureHelper {

    private final VideoSizeProvider sizeProvider;
    /**
     * Weak so the helper does not keep its view alive; getView returns null once the view is
     * collected.
     */
    private WeakReference<View> viewRef = null;
    private int videoWidth;
    private int videoHeight;
    /**
     * Degrees; only exactly 90 or 270 swap the specs and the fixed 16:9 and 4:3 ratios.
     */
    private int rotation;
    private int measuredWidth;
    private int measuredHeight;
    /**
     * FIT, 16_9 and 4_3 fit inside the box (the last two force their ratio), FILL fills the box,
     * MATCH_PARENT uses the specs as given, and any other value caps at the video's own size.
     */
    private int aspectRatioMode = AspectRatio.ASPECT_FIT;

    public VideoMeasureHelper(View view, VideoSizeProvider sizeProvider) {
        this.sizeProvider = sizeProvider;
        viewRef = new WeakReference<>(view);
    }

    public void measure(int measureSpecWidth, int measureSpecHeight) {
        int width;
        int height;

        int w = measureSpecWidth, h = measureSpecHeight;
        // For a quarter turn the width spec bounds the video's height and the height spec its
        // width.
        if (rotation == 90 || rotation == 270) {
            w = measureSpecHeight;
            h = measureSpecWidth;
        }

        // Result when the video size is not yet positive: getDefaultSize gives the spec size for
        // AT_MOST and EXACTLY and the video dimension for UNSPECIFIED.
        width = View.getDefaultSize(videoWidth, w);
        height = View.getDefaultSize(videoHeight, h);

        if (aspectRatioMode != AspectRatio.ASPECT_MATCH_PARENT) {
            // Without a positive video size no ratio exists, so the defaults above are kept.
            if (videoWidth > 0 && videoHeight > 0) {
                int widthSpecMode = View.MeasureSpec.getMode(w);
                int widthSpecSize = View.MeasureSpec.getSize(w);
                int heightSpecMode = View.MeasureSpec.getMode(h);
                int heightSpecSize = View.MeasureSpec.getSize(h);

                if (widthSpecMode == View.MeasureSpec.AT_MOST
                        && heightSpecMode == View.MeasureSpec.AT_MOST) {
                    width = widthSpecSize;
                    height = heightSpecSize;

                    float specAspectRatio = (float) width / (float) height;
                    float displayAspectRatio;

                    switch (aspectRatioMode) {
                        case AspectRatio.ASPECT_16_9:
                            if (rotation == 90 || rotation == 270) {
                                displayAspectRatio = 9.0f / 16.0f;
                            } else {
                                displayAspectRatio = 16.0f / 9.0f;
                            }
                            break;
                        case AspectRatio.ASPECT_4_3:
                            if (rotation == 90 || rotation == 270) {
                                displayAspectRatio = 3.0f / 4.0f;
                            } else {
                                displayAspectRatio = 4.0f / 3.0f;
                            }
                            break;
                        default:
                            displayAspectRatio = (float) videoWidth / (float) videoHeight;
                            break;
                    }

                    // True when the target is wider than the box, e.g. a 1920x1080 video (about
                    // 1.78) in a 1080x1920 box (0.5625).
                    boolean shouldBeWider = displayAspectRatio > specAspectRatio;

                    // 1~3：完整显示在父布局内；4：铺满父布局；其他：不超过视频原始尺寸
                    switch (aspectRatioMode) {
                        case AspectRatio.ASPECT_FIT:
                        case AspectRatio.ASPECT_16_9:
                        case AspectRatio.ASPECT_4_3:
                            if (shouldBeWider) {
                                // Fit pins the limiting side and shrinks the other; the example
                                // gives height (int)(1080 / 1.7777778) = 607 with width 1080.
                                height = (int) (width / displayAspectRatio);
                            } else {
                                width = (int) (height * displayAspectRatio);
                            }
                            break;
                        case AspectRatio.ASPECT_FILL:
                            if (shouldBeWider) {
                                // Fill keeps the side that does not limit fit and grows the other
                                // past the box; the example gives width (int)(1920 * 1.7777778) =
                                // 3413 with height 1920.
                                width = (int) (height * displayAspectRatio);
                            } else {
                                height = (int) (width / displayAspectRatio);
                            }
                            break;
                        default:
                            if (shouldBeWider) {
                                // Like fit but never larger than the video: the example gives
                                // width min(1920, 1080) = 1080 and height 607, while a 640x360
                                // video in that box stays 640x360.
                                width = Math.min(videoWidth, widthSpecSize);
                                height = (int) (width / displayAspectRatio);
                            } else {
                                height = Math.min(videoHeight, heightSpecSize);
                                width = (int) (height * displayAspectRatio);
                            }
                            break;
                    }
                } else if (widthSpecMode == View.MeasureSpec.EXACTLY
                        && heightSpecMode == View.MeasureSpec.EXACTLY) {
                    width = widthSpecSize;
                    height = heightSpecSize;
                    // Both sides fixed: one side shrinks to keep the video ratio, compared by
                    // cross-multiplication; a 1920x1080 video in a 1000x1000 spec gives height
                    // 1000 * 1080 / 1920 = 562 by integer division.
                    if (videoWidth * height < width * videoHeight) {
                        width = height * videoWidth / videoHeight;
                    } else if (videoWidth * height > width * videoHeight) {
                        height = width * videoHeight / videoWidth;
                    }
                } else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
                    // Width fixed: height follows the video ratio, then is clipped to an AT_MOST
                    // height bound without changing width.
                    width = widthSpecSize;
                    height = width * videoHeight / videoWidth;
                    if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                        height = heightSpecSize;
                    }
                } else if (heightSpecMode == View.MeasureSpec.EXACTLY) {
                    height = heightSpecSize;
                    // Mirror of the width-fixed case, with width clipped to an AT_MOST bound.
                    width = height * videoWidth / videoHeight;
                    if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
                        width = widthSpecSize;
                    }
                } else {
                    // Other mode mixes, such as one side UNSPECIFIED, start from the video size
                    // and scale down to each AT_MOST bound keeping the ratio; the width check runs
                    // second, so it can shrink a result the height check produced.
                    width = videoWidth;
                    height = videoHeight;
                    if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                        height = heightSpecSize;
                        width = height * videoWidth / videoHeight;
                    }
                    if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
                        width = widthSpecSize;
                        height = width * videoHeight / videoWidth;
                    }
                }
            }
        } else {
            // 该模式下直接使用传入的测量规格
            width = w;
            height = h;
        }
        measuredWidth = width;
        measuredHeight = height;
    }

    public int getMeasuredHeight() {
        return measuredHeight;
    }

    public int getMeasuredWidth() {
        return measuredWidth;
    }

    public View getView() {
        return viewRef == null ? null : viewRef.get();
    }

    public void updateVideoSize(int widthMeasureSpec, int heightMeasureSpec, int rotation) {
        // With no provider nothing changes, so the measured size stays as before (0x0 at first).
        if (sizeProvider != null) {
            try {
                int videoWidth = sizeProvider.getCurrentVideoWidth();
                int videoHeight = sizeProvider.getCurrentVideoHeight();
                // A non-positive size from the provider keeps the last known size, so layout does
                // not collapse before the video reports its dimensions.
                if (videoWidth > 0 && videoHeight > 0) {
                    setVideoSize(videoWidth, videoHeight);
                }
                setRotation(rotation);
                measure(widthMeasureSpec, heightMeasureSpec);
            } catch (Exception e) {
                // Exceptions from the provider or from measuring are swallowed, leaving the
                // previous measured size.
                e.printStackTrace();
            }
        }
    }

    public void setAspectRatioMode(int aspectRatioMode) {
        this.aspectRatioMode = aspectRatioMode;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    /**
     * The {@link VideoSizeProvider} to get the current video width/height information.
     */
    public interface VideoSizeProvider {
        int getCurrentVideoHeight();

        int getCurrentVideoWidth();
    }
}
