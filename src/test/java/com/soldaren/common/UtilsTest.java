package com.soldaren.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.GeoTagUtils;
import com.soldaren.common.utils.Md5Utils;
import com.soldaren.common.utils.UriUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fileUtilsCopySizeSaveAndDelete() throws Exception {
        File source = folder.newFile("a.txt");
        Files.write(source.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        File target = new File(folder.getRoot(), "deep/er/b.txt");
        assertTrue(FileUtils.copyFile(source, target));
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(target.toPath()));
        assertFalse(FileUtils.copyFile(new File(folder.getRoot(), "none"), new File(folder.getRoot(), "c")));
        assertFalse(FileUtils.isExistingFilePath(new File(folder.getRoot(), "c").getPath()));
        assertEquals(10, FileUtils.calculateSize(folder.getRoot()));

        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        String dir = new File(folder.getRoot(), "shots").getPath();
        assertTrue(FileUtils.saveBitmap(bitmap, dir, "s.jpg", 70));
        assertEquals(8, BitmapFactory.decodeFile(dir + "/s.jpg").getWidth());

        File deep = new File(folder.getRoot(), "deep");
        assertTrue(FileUtils.deleteRecursively(deep));
        assertFalse(FileUtils.isExistingFile(deep));
        assertTrue(FileUtils.createDirectoryStrict(deep.getPath() + "/x"));
    }

    @Test
    public void videoLocationParsesEverySignOfIso6709() throws Exception {
        String east = folder.newFile("east.mp4").getPath();
        String west = folder.newFile("west.mp4").getPath();
        String none = folder.newFile("none.mp4").getPath();
        ShadowMediaMetadataRetriever.addMetadata(east, MediaMetadataRetriever.METADATA_KEY_LOCATION, "+39.9000+116.4000/");
        ShadowMediaMetadataRetriever.addMetadata(west, MediaMetadataRetriever.METADATA_KEY_LOCATION, "-33.8500-070.6500+520.0/");
        ShadowMediaMetadataRetriever.addMetadata(none, MediaMetadataRetriever.METADATA_KEY_LOCATION, "");
        assertArrayEquals(new String[]{"39.9000", "116.4000"}, GeoTagUtils.getLocationStrings(east, null, true));
        assertArrayEquals(new String[]{"-33.8500", "-070.6500"}, GeoTagUtils.getLocationStrings(west, null, true));
        assertNull(GeoTagUtils.getLocationStrings(none, null, true));
    }

    @Test
    public void md5IsRightWhenHashedOnManyThreads() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<Boolean>> results = new ArrayList<>();
        for (int i = 0; i < 400; i++) {
            String text = "item-" + i + "-" + "x".repeat(20000 + i);
            results.add(pool.submit(() -> Md5Utils.utf8Md5(text).equals(Md5Utils.stringMd5(text))));
        }
        for (Future<Boolean> result : results) {
            assertTrue(result.get());
        }
        pool.shutdown();
    }

    @Test
    public void uriChecks() {
        assertTrue(UriUtils.isLocalUri("content://media/external/images/1"));
        assertTrue(UriUtils.isLocalUri("file:///sdcard/a.jpg"));
        assertFalse(UriUtils.isLocalUri("https://host/a.jpg"));
        assertFalse(UriUtils.isLocalUri(" "));
        assertTrue(UriUtils.isValidUri("https://host/a.jpg"));
        assertFalse(UriUtils.isValidUri("/sdcard/a.jpg"));
    }
}
