/*
 * Tests small shared utilities under Robolectric. It parses ISO 6709 location strings from the
 * shadow metadata retriever and decodes a picture with and without size bounds. It also matches a
 * dimension lookup against the app's resources and runs MD5 hashing from two threads at once.
 */
package com.soldaren.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.soldaren.common.utils.BitmapUtil;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.GeoTagUtils;
import com.soldaren.common.utils.Md5Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void videoLocationParsesEverySignOfIso6709() throws Exception {
        String east = folder.newFile("east.mp4").getPath();
        String west = folder.newFile("west.mp4").getPath();
        String none = folder.newFile("none.mp4").getPath();
        // Each string gives a signed latitude and a signed longitude, then an optional altitude
        // and a trailing slash. The expected output drops a leading plus, keeps a minus and
        // leading zeros, and ignores the altitude.
        ShadowMediaMetadataRetriever.addMetadata(east, MediaMetadataRetriever.METADATA_KEY_LOCATION, "+39.9000+116.4000/");
        ShadowMediaMetadataRetriever.addMetadata(west, MediaMetadataRetriever.METADATA_KEY_LOCATION, "-33.8500-070.6500+520.0/");
        ShadowMediaMetadataRetriever.addMetadata(none, MediaMetadataRetriever.METADATA_KEY_LOCATION, "");
        assertArrayEquals(new String[]{"39.9000", "116.4000"}, GeoTagUtils.getLocationStrings(east, null, true));
        assertArrayEquals(new String[]{"-33.8500", "-070.6500"}, GeoTagUtils.getLocationStrings(west, null, true));
        // An empty location string must give null rather than an array.
        assertNull(GeoTagUtils.getLocationStrings(none, null, true));
    }

    @Test
    public void aPictureDecodedWithoutSizeLimitKeepsItsSize() throws Exception {
        String path = folder.newFile("p.png").getPath();
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Bounds of 0, 0 mean no limit, so the full 300 px width is kept.
        Bitmap bitmap = BitmapUtil.decodeFileSampled(path, 0, 0);
        assertEquals(300, bitmap.getWidth());
        // A 100x100 bound on a 300x200 picture must give a height of 100, matching a halving to
        // 150x100.
        assertEquals(100, BitmapUtil.decodeFileSampled(path, 100, 100).getHeight());
    }

    @Test
    public void appDimensionsAreReadFromTheAppResources() {
        // dimenToPx must return the same pixel size that the app's resources give for the id.
        assertEquals(RuntimeEnvironment.getApplication().getResources().getDimensionPixelSize(com.pelbetix.app.R.dimen.video_play_button_w_h_normal),
                DensityUtils.dimenToPx(com.pelbetix.app.R.dimen.video_play_button_w_h_normal));
    }

    @Test
    public void md5HashesStayRightWhenTwoThreadsHashAtOnce() throws Exception {
        // Holds the first wrong hash seen; both loops stop once it is set.
        AtomicReference<String> wrong = new AtomicReference<>();
        Thread[] threads = new Thread[2];
        for (int t = 0; t < threads.length; t++) {
            String text = "text of thread " + t;
            // The expected hash is computed on the test thread before the threads start. The text
            // is ASCII, so getBytes gives the same bytes as UTF-8.
            String expected = Md5Utils.utf8Md5(text);
            threads[t] = new Thread(() -> {
                // Two threads, each hashing 20,000 times at once, would show any mix-up between
                // calls as a mismatch.
                for (int i = 0; i < 20000 && wrong.get() == null; i++) {
                    String hash = Md5Utils.bytesMd5(text.getBytes());
                    if (!expected.equals(hash)) {
                        wrong.set(hash);
                    }
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) {
            // Joining makes sure both threads have finished before the shared result is checked.
            thread.join();
        }
        assertNull(wrong.get());
    }
}
