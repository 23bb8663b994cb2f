package com.soldaren.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.media.MediaMetadataRetriever;

import com.soldaren.common.utils.GeoTagUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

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
}
