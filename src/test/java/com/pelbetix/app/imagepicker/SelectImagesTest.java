/*
 * Drives the image_picker_plugin "select_images" call from Dart's side to its reply. MainActivity
 * starts SelectPicActivity for a result, and the test itself plays the camera, the album and the
 * uCrop screen. Results are never delivered on their own: each hop needs receiveResult with the
 * intent the caller started, in the order crop, then picker, then main. Checked outcomes are a
 * camera photo and an album picture both coming back as square crops, and a dismissed picker
 * answering with error code 2.
 */
package com.pelbetix.app.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.pelbetix.app.MainActivity;
import com.pelbetix.app.Replies;
import com.pelbetix.app.imagepicker.model.LocalData;
import com.soldaren.common.utils.LargeObjectDepository;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;

@RunWith(RobolectricTestRunner.class)
public class SelectImagesTest {

    /**
     * Arguments passed with every select_images call, holding the texts under cameraReason and
     * albumReason.
     */
    private static Map<String, Object> reasons() {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("cameraReason", "拍照需要相机权限");
        arguments.put("albumReason", "需要读取相册");
        return arguments;
    }

    @Test
    public void cameraPhotoIsCroppedSquareAndItsPathComesBack() throws Exception {
        // CAMERA is granted before the activities are built; the take-photo click is then expected
        // to start the capture intent read below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Replies replies = new Replies();
        main.getFlutterEngine().getDartExecutor().dispatch("image_picker_plugin", new MethodCall("select_images", reasons()), replies);
        ShadowActivity mainShadow = shadowOf(main);
        // The started intent is kept because receiveResult later matches the result to it.
        Intent pickIntent = mainShadow.getNextStartedActivityForResult().intent;
        SelectPicActivity picker = Robolectric.buildActivity(SelectPicActivity.class, pickIntent).setup().get();

        picker.findViewById(R.id.take_photos_tv).performClick();
        // Runs the work posted by the click, so the capture intent has been started before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera app writes its photo where it was asked to.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        try (OutputStream out = picker.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);

        Intent cropIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The crop screen's result code and intent are read straight after its setup and handed
        // back to the picker.
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropIntent).setup().get();
        shadowOf(picker).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // Once the crop result arrives, the picker has finished itself and holds a result for
        // MainActivity.
        assertTrue(picker.isFinishing());
        mainShadow.receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        String path = (String) replies.values.get(0);
        assertNotNull(path);
        assertTrue(path, path.contains("/select_pic/"));
        // inJustDecodeBounds reads only the size of the file, without decoding its pixels.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // The 1200x800 photo comes back as 600x600, so the square crop is also scaled down. The
        // 300x900 album picture in the last test keeps a 300 side.
        assertEquals(600, bounds.outWidth);
        assertEquals(600, bounds.outHeight);
    }

    @Test
    public void cancelGivesErrorTwo() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Replies replies = new Replies();
        main.getFlutterEngine().getDartExecutor().dispatch("image_picker_plugin", new MethodCall("select_images", reasons()), replies);
        Intent pickIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        SelectPicActivity picker = Robolectric.buildActivity(SelectPicActivity.class, pickIntent).setup().get();
        // Clicking the root view closes the picker. Passing its result on gives the Dart reply
        // "error:2".
        picker.findViewById(R.id.root_view).performClick();
        shadowOf(main).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("error:2", replies.values.get(0));
    }

    @Test
    public void albumPictureIsCroppedToo() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Replies replies = new Replies();
        main.getFlutterEngine().getDartExecutor().dispatch("image_picker_plugin", new MethodCall("select_images", reasons()), replies);
        Intent pickIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        SelectPicActivity picker = Robolectric.buildActivity(SelectPicActivity.class, pickIntent).setup().get();
        picker.findViewById(R.id.album_choose_tv).performClick();
        Intent album = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The album intent carries only an int key. The config object is fetched from
        // LargeObjectDepository with that key, and it limits this path to one picture.
        MediaPickConfig config = LargeObjectDepository.get(album.getIntExtra("key_object_identify", 0));
        assertEquals(1, config.getSelectMaxSize());

        // The album hands back one picture, by its content uri.
        File file = new File(picker.getCacheDir(), "album.jpg");
        Bitmap photo = Bitmap.createBitmap(300, 900, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new java.io.FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Instead of running the album screen, the test calls the config's select listener with
        // one item, keyed by its path, as the album would.
        LocalData item = new LocalData(false);
        item.path = file.getPath();
        item.path_uri = Uri.fromFile(file).toString();
        LinkedHashMap<String, media.LocalMediaItem> selection = new LinkedHashMap<>();
        selection.put(item.path, item);
        // Handing over the selection makes the picker start the crop screen, whose intent is read
        // next.
        config.getSelectListener().onSelected(selection);

        Intent cropIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropIntent).setup().get();
        shadowOf(picker).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        shadowOf(main).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile((String) replies.values.get(0), bounds);
        // The 300x900 picture is cropped to its short side: 300x300.
        assertEquals(300, bounds.outWidth);
        assertEquals(300, bounds.outHeight);
    }
}
