/*
 * Callback that receives the viewer's last page position when the viewer closes.
 */
package com.pelbetix.app.imageviewer.detail;

public interface PositionListener {
    void onPositionChanged(int position);
}
