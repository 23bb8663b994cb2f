package listener;

import android.graphics.SurfaceTexture;

/**
 * The life of a render view's SurfaceTexture.
 */
public interface SurfaceListener {
    void onSurfaceAvailable(SurfaceTexture surface);

    /** True when the listener has released the surface itself. */
    boolean onSurfaceDestroyed(SurfaceTexture surface);

    default void onSurfaceSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    default void onSurfaceUpdated(SurfaceTexture surface) {
    }
}
