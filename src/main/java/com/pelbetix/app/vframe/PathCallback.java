/*
 * Receives the cover file path once the cover screen ends.
 */
package com.pelbetix.app.vframe;

public interface PathCallback {
    void onPathReady(String path);
}
