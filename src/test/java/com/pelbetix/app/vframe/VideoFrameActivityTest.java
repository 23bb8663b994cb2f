/*
 * Drives the video cover picker end to end under Robolectric. setUp registers a ten-second clip
 * with the shadow media player and shadow metadata retriever and points the static callback at the
 * paths list. It then launches the activity through its start helper and hands the render view a
 * surface so playback can attach. One test scrubs to four seconds, saves the frame and accepts the
 * uCrop result. The other picks an album picture and cancels the crop. Both read what the static
 * callback received after the activity is destroyed.
 */
package com.pelbetix.app.vframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbetix.app.Await;
import com.pelbetix.app.R;
import com.pelbetix.app.imagepicker.MediaPickConfig;
import com.pelbetix.app.imagepicker.model.LocalData;
import com.soldaren.common.utils.LargeObjectDepository;
import com.soldaren.videoplayer.render.VideoTextureView;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoFrameActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Collects every value handed to VideoFrameActivity.callback, null included.
     */
    private final List<String> paths = new ArrayList<>();
    private String video;
    private ActivityController<VideoFrameActivity> controller;

    /**
     * Depth-first search for the first VideoTextureView under the group; returns null when there
     * is none.
     */
    private static VideoTextureView renderView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof VideoTextureView) {
                return (VideoTextureView) child;
            }
            if (child instanceof ViewGroup && renderView((ViewGroup) child) != null) {
                return renderView((ViewGroup) child);
            }
        }
        return null;
    }

    /** A ten-second video whose frames the device decodes as one colour per second. */
    @Before
    public void setUp() throws Exception {
        // The file is empty; the shadows supply its duration and frames, keyed by this path.
        File file = folder.newFile("clip.mp4");
        video = file.getPath();
        // Ten thousand milliseconds of duration with no preparation delay for the shadow player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(10_000, 0));
        DataSource source = DataSource.toDataSource(video);
        // The inclusive bound gives eleven frames, at 0 through 10 seconds, keyed in microseconds.
        // The red channel runs from 0 to 200 in steps of 20, so it stays in range.
        for (int second = 0; second <= 10; second++) {
            Bitmap frame = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.rgb(second * 20, 100, 200));
            ShadowMediaMetadataRetriever.addFrame(source, second * 1_000_000L, frame);
        }
        // The retriever's duration of 10000 ms matches the player's.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        // Set before the activity starts so that every delivered path lands in the list.
        VideoFrameActivity.callback = paths::add;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoFrameActivity.start(host, video, folder.newFolder("covers").getPath(), 320, 180);
        // Reads the intent the start helper launched from the host, so that intent can be used to
        // build the activity under test.
        Intent intent = shadowOf(host).getNextStartedActivity();
        shadowOf(host).getNextStartedActivityForResult();
        controller = Robolectric.buildActivity(VideoFrameActivity.class, intent).setup();
        // Robolectric creates no real surface, so the callback is fired by hand with a 320x180
        // texture to let the player attach.
        renderView((ViewGroup) controller.get().findViewById(R.id.video_view)).onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
    }

    @Test
    public void showsElevenFramesScrubsAndSavesTheCroppedFrame() throws Exception {
        VideoFrameActivity activity = controller.get();
        RecyclerView strip = activity.findViewById(R.id.seek_bar_rv);
        // Eleven thumbnails, one for each second from 0 through 10.
        Await.until(() -> strip.getAdapter().getItemCount() == 11);
        SeekBar seekBar = activity.findViewById(R.id.seek_bar_line);
        // The seek bar's range is the duration in milliseconds.
        assertEquals(10_000, seekBar.getMax());
        seekBar.setProgress(4000);
        // setProgress alone does not mark the change as from the user, so the listener is invoked
        // directly with fromUser true, as a drag would. Idling afterwards lets any posted seek
        // run.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 4000, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4000, activity.<com.soldaren.videoplayer.ZVideoView>findViewById(R.id.video_view).getCurrentPosition());

        activity.findViewById(R.id.save_tv).performClick();
        // The crop request shows up only after a delay, so the test waits for it.
        Await.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Running UCropActivity on the request and passing its result code and intent back acts as
        // the user accepting the default crop.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertTrue(activity.isFinishing());
        // The path is checked only after destroy; by then exactly one must have been delivered.
        controller.destroy();
        assertEquals(1, paths.size());
        Bitmap cover = BitmapFactory.decodeFile(paths.get(0));
        assertNotNull(cover);
        // Cropped to the video's 16:9 and at most 640 wide.
        assertTrue(cover.getWidth() <= 640);
        // For a width of 640, a 16:9 height is 360, and 1.5 px of rounding is allowed.
        assertEquals(cover.getWidth() * 9 / 16.0, cover.getHeight(), 1.5);
    }

    @Test
    public void albumPictureIsCroppedAndClosingWithoutOneGivesNull() throws Exception {
        VideoFrameActivity activity = controller.get();
        // The album tap starts a picker for a result; its MediaPickConfig is fetched from
        // LargeObjectDepository by the integer extra.
        activity.findViewById(R.id.album_ll).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        MediaPickConfig config = LargeObjectDepository.get(pick.getIntExtra("key_object_identify", 0));
        File picture = folder.newFile("pic.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        LocalData item = new LocalData(false);
        item.path = picture.getPath();
        LinkedHashMap<String, media.LocalMediaItem> selection = new LinkedHashMap<>();
        selection.put(item.path, item);
        // Calling the select listener directly acts as the picker returning this one picture,
        // which should start uCrop with the file's URI as input.
        config.getSelectListener().onSelected(selection);
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(picture), crop.getParcelableExtra("com.yalantis.ucrop.InputUri"));
        // The crop is abandoned: closing reports no picture.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_CANCELED, null);
        // After the crop is cancelled, finishing and destroying must report a single null.
        activity.finish();
        controller.destroy();
        assertEquals(1, paths.size());
        assertNull(paths.get(0));
    }
}
