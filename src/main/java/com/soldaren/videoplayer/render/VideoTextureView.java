/*
 * The view passes itself to its VideoMeasureHelper as both the measured view and the size
 * provider. Each measure pass therefore asks the externally set provider for the video size
 * through this view, then applies the helper's result. Surface callbacks reach the SurfaceListener
 * only after setSurfaceListener registers this view as its own texture listener. reparent detaches
 * a given texture view and re-adds it beneath a parent's other children, filling the parent and
 * centered.
 */
package com.soldaren.videoplayer.render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.widget.FrameLayout;

import listener.SurfaceListener;

/**
 * A TextureView that sizes itself through VideoMeasureHelper and forwards surface events. Video
 * size comes from sizeProvider; without one it reports 0, and the helper keeps its last
 * size.
 */
public class VideoTextureView
        extends TextureView
        implements TextureView.SurfaceTextureListener,
        VideoMeasureHelper.VideoSizeProvider {
    private SurfaceListener surfaceListener;
    private VideoMeasureHelper.VideoSizeProvider sizeProvider;
    private VideoMeasureHelper measureHelper;

    public VideoTextureView(Context context) {
        this(context, null);
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMeasureHelper();
    }

    private void initMeasureHelper() {
        measureHelper = new VideoMeasureHelper(this, this);
    }

    /**
     * Works on the passed view rather than this one, and does nothing if either argument is null;
     * index 0 puts it below the parent's other children.
     */
    public void reparent(FrameLayout oldParent, VideoTextureView textureView) {
        if (oldParent != null && textureView != null) {
            // 先从父view中移除再添加
            oldParent.removeView(textureView);
            oldParent.addView(textureView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
    }

    @Override
    public int getCurrentVideoHeight() {
        if (sizeProvider != null) {
            return sizeProvider.getCurrentVideoHeight();
        }
        return 0;
    }

    @Override
    public int getCurrentVideoWidth() {
        if (sizeProvider != null) {
            return sizeProvider.getCurrentVideoWidth();
        }
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getRotation returns degrees as a float; the cast truncates, so only whole 90 or 270
        // values make the helper swap axes.
        measureHelper.updateVideoSize(widthMeasureSpec, heightMeasureSpec, (int) getRotation());
        // onMeasure must call setMeasuredDimension; the helper's stored values are used even when
        // the update above changed nothing.
        setMeasuredDimension(measureHelper.getMeasuredWidth(), measureHelper.getMeasuredHeight());
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        if (surfaceListener != null) {
            surfaceListener.onSurfaceAvailable(surfaceTexture);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (surfaceListener != null) {
            surfaceListener.onSurfaceDestroyed(surfaceTexture);
        }
        // Returning false tells TextureView not to release the SurfaceTexture, leaving its release
        // to the code that receives onSurfaceDestroyed.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        if (surfaceListener != null) {
            surfaceListener.onSurfaceSizeChanged(surfaceTexture, width, height);
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        if (surfaceListener != null) {
            surfaceListener.onSurfaceUpdated(surfaceTexture);
        }
    }

    public void setAspectRatio(int aspectRatio) {
        if (measureHelper != null) {
            // The mode is used from the next measure pass; no relayout is requested here.
            measureHelper.setAspectRatioMode(aspectRatio);
        }
    }

    public void setVideoSizeProvider(VideoMeasureHelper.VideoSizeProvider sizeProvider) {
        this.sizeProvider = sizeProvider;
    }

    /**
     * 设置{@link SurfaceListener}，并监听本view的{@link SurfaceTexture}变化
     */
    public void setSurfaceListener(SurfaceListener surfaceListener) {
        this.surfaceListener = surfaceListener;
        setSurfaceTextureListener(this);
    }
}
