/*
 * A BasePlayer that does nothing: every control is empty and every query returns 0 or false, so it
 * can fill a player slot without touching any media.
 */
package com.soldaren.videoplayer.player;

import android.content.Context;
import android.view.Surface;

import model.DataSource;

public class DummyPlayer extends BasePlayer {

    @Override
    public int getBufferPercent() {
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        // Always false, so code that checks isPlaying treats this player as idle.
        return false;
    }

    @Override
    public void pause() {

    }

    @Override
    public void prepare(Context context, DataSource source) {

    }

    @Override
    public void release() {

    }

    @Override
    public void releaseSurface() {

    }

    @Override
    public void reset() {

    }

    @Override
    public void seekTo(int position) {

    }

    @Override
    public void setLooping(boolean isLooping) {

    }

    @Override
    public void setMuted(boolean isMuted) {

    }

    @Override
    public void setSurface(Surface surface) {

    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }
}
