/*
 * Drives a ZVideoView inside a Robolectric activity, with Robolectric's shadow MediaPlayer playing
 * the video. One test plays, pauses and resumes through the DefaultVideoController's button,
 * seeks, enters and leaves fullscreen, captures a frame, pauses during buffering and releases. The
 * other registers an IOException for the file and expects the error state and the controller's
 * error layout. In both tests, recordStates must be attached before setVideoPath and start, and
 * the main looper is idled after start and again after the render view is handed a SurfaceTexture,
 * because state changes are checked only after those idles.
 */
package com.soldaren.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldaren.videoplayer.VideoConstants.PlayMode;
import com.soldaren.videoplayer.VideoConstants.PlayState;
import com.soldaren.videoplayer.controller.DefaultVideoController;
import com.soldaren.videoplayer.render.VideoTextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import playerlistener.SimpleStateChangeListener;

@RunWith(RobolectricTestRunner.class)
public class ZVideoViewTest {
    private static final String PATH = "/sdcard/movie.mp4";

    /**
     * Depth-first search that returns the first VideoTextureView under group, testing each child
     * before descending into it, or null when there is none. It is used on the ZVideoView and also
     * on the activity's content view, because fullscreen moves the render view's container out of
     * the ZVideoView.
     */
    private static VideoTextureView findRenderView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof VideoTextureView) {
                return (VideoTextureView) child;
            }
            if (child instanceof ViewGroup) {
                VideoTextureView found = findRenderView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every play state the view reports, oldest first. */
    private static List<Integer> recordStates(ZVideoView videoView) {
        List<Integer> states = new ArrayList<>();
        // Listeners only see changes made after they are added, so this must run before
        // setVideoPath and start, or the PREPARING entry the first test compares against would be
        // lost.
        videoView.addOnStateChangeListener(new SimpleStateChangeListener() {
            @Override
            public void onStateChanged(int state) {
                states.add(state);
            }
        });
        return states;
    }

    @Test
    public void playsPausesSeeksGoesFullScreenAndCapturesAFrame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The shadow player can only prepare a data source with registered media info; 90 000 is
        // the duration in ms that getDuration must report, and 0 is the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(PATH), null),
                new ShadowMediaPlayer.MediaInfo(90_000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created from here on; the test treats the last one created as
        // the player behind the view.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        ZVideoView videoView = new ZVideoView(activity);
        root.addView(videoView, new FrameLayout.LayoutParams(320, 180));
        DefaultVideoController controller = new DefaultVideoController(activity);
        videoView.setController(controller);
        List<Integer> states = recordStates(videoView);
        videoView.setVideoPath(PATH);
        videoView.start();
        shadowOf(Looper.getMainLooper()).idle();

        // The device hands the render view its surface; then the player prepares and starts.
        VideoTextureView renderView = findRenderView(videoView);
        assertNotNull(renderView);
        AtomicBoolean textureReleased = new AtomicBoolean();
        // Overriding release lets the test check, after videoView.release(), that the texture
        // handed to the view was freed.
        renderView.onSurfaceTextureAvailable(new SurfaceTexture(0) {
            @Override
            public void release() {
                textureReleased.set(true);
            }
        }, 320, 180);
        shadowOf(Looper.getMainLooper()).idle();
        // An exact match means no state was reported before the surface arrived, only preparing
        // and prepared after it.
        assertEquals(List.of(PlayState.STATE_PREPARING, PlayState.STATE_PREPARED), states);
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isPlaying());
        // The view is checked as playing only after this rendering-start info is fired at it.
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        assertTrue(videoView.isPlaying());
        assertEquals(90_000, videoView.getDuration());

        View playPause = controller.findViewById(R.id.play_pause_button);
        // The same button toggles: this first click pauses both the view and the shadow player,
        // the click after the seek resumes them, and the last recorded state must then be
        // STATE_PLAYING.
        playPause.performClick();
        assertTrue(videoView.isPaused());
        assertFalse(player.isPlaying());
        // The shadow seek completes on the main looper, so the position reads 30 000 only after
        // the idle.
        videoView.seekTo(30_000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30_000, videoView.getCurrentPosition());
        playPause.performClick();
        assertTrue(player.isPlaying());
        assertEquals(PlayState.STATE_PLAYING, (int) states.get(states.size() - 1));

        controller.findViewById(R.id.fullscreen_button).performClick();
        assertTrue(videoView.isFullScreen());
        assertEquals(PlayMode.MODE_FULLSCREEN, videoView.getPlayMode());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // In fullscreen the render view's container sits directly in android.R.id.content, so the
        // render view's grandparent is the content view itself.
        assertSame(content, findRenderView(content).getParent().getParent());
        assertTrue(videoView.exitFullScreen());
        assertEquals(PlayMode.MODE_NORMAL, videoView.getPlayMode());

        // Measuring and laying out the root at 320x180 gives the render view a real size after
        // leaving fullscreen; the captured bitmap's width is compared with that size.
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(180, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 180);
        Bitmap frame = videoView.captureFrame(true);
        assertNotNull(frame);
        assertEquals(renderView.getWidth(), frame.getWidth());

        // A pause made while buffering holds when the buffering ends.
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        videoView.pause();
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertTrue(videoView.isPaused());

        // After release the view must be idle, the SurfaceTexture it was given must be released,
        // and the controller's current-time text must read 00:00.
        videoView.release();
        assertTrue(videoView.isIdle());
        assertTrue(textureReleased.get());
        assertEquals("00:00", ((TextView) controller.findViewById(R.id.current_time_tv)).getText().toString());
    }

    @Test
    public void aFileThatCannotBeOpenedEndsInTheErrorState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every attempt to open this data source throws the IOException, so preparing fails once
        // the surface is supplied.
        ShadowMediaPlayer.addException(DataSource.toDataSource(activity, Uri.parse("/sdcard/gone.mp4"), null),
                new IOException("no such file"));
        ZVideoView videoView = new ZVideoView(activity);
        activity.setContentView(videoView);
        DefaultVideoController controller = new DefaultVideoController(activity);
        videoView.setController(controller);
        List<Integer> states = recordStates(videoView);
        videoView.setVideoPath("/sdcard/gone.mp4");
        videoView.start();
        shadowOf(Looper.getMainLooper()).idle();
        findRenderView(videoView).onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the last recorded state is checked, so earlier states such as preparing don't
        // affect the result.
        assertEquals(PlayState.STATE_ERROR, (int) states.get(states.size() - 1));
        assertEquals(View.VISIBLE, controller.findViewById(R.id.error_layout).getVisibility());
    }
}
