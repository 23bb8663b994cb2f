/*
 * Exercises the picture-and-video picker that image_picker_plugin "select" opens. It covers
 * listing from FakeMediaStore, type filters, the selection limit, preview, confirm, recreation,
 * the empty state and the Room dao for video data. The helpers share state: startPicker stores a
 * fresh Replies in the replies field, and selection() waits on that field, so it reads the reply
 * of the latest startPicker. openPicker registers the provider and inserts two pictures and one
 * video. It then waits for all 3 items and lays the list out so view holders exist for clicks.
 */
package com.pelbetix.app.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbetix.app.Await;
import com.pelbetix.app.MainActivity;
import com.pelbetix.app.Replies;
import com.pelbetix.app.imagepicker.db.AppDatabase;
import com.pelbetix.app.imagepicker.db.dao.LocalVideoDao;
import com.pelbetix.app.imagepicker.ui.local.LocalDataActivity;
import com.pelbetix.app.imagepicker.ui.local.LocalMediaAdapter;
import com.pelbetix.app.imageviewer.detail.LocalDetailActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import entity.LocalVideo;
import io.flutter.plugin.common.MethodCall;

@RunWith(RobolectricTestRunner.class)
public class SelectMediaTest {

    /**
     * Writes a real file under external DCIM/Camera and inserts a matching row. A picture is a
     * 40x30 JPEG, while a video is 2048 zero bytes with a duration of 65000 ms. Both rows claim a
     * size of 40x30, and date_added is in seconds (millis / 1000).
     */
    private static File media(String name, boolean video) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (video) {
                out.write(new byte[2048]);
            } else {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_display_name", name);
        values.put("title", name);
        values.put("_size", file.length());
        values.put("width", 40);
        values.put("height", 30);
        values.put("date_added", System.currentTimeMillis() / 1000);
        if (video) {
            values.put("duration", 65_000);
        }
        // Goes through the content resolver, so FakeMediaStore must be registered before any call
        // to media().
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /**
     * Set anew by each startPicker; read by selection().
     */
    private Replies replies;

    /** Picture a.jpg, b.jpg and video c.mp4 on the device; the picker opened for at most max items. */
    private LocalDataActivity openPicker(int max) throws Exception {
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        media("a.jpg", false);
        media("b.jpg", false);
        media("c.mp4", true);
        LocalDataActivity picker = startPicker(max).get();
        RecyclerView list = picker.findViewById(R.id.list_rv);
        // The media scan finishes later on the main looper; Await pumps the looper until the
        // adapter holds all 3 inserted items.
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // A manual measure and layout after the items arrive binds the view holders. The clicks
        // below need them through findViewHolderForAdapterPosition.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return picker;
    }

    /** The picker for pictures and videos, started from the channel as Dart does. */
    private ActivityController<LocalDataActivity> startPicker(int max) {
        // Granted on the application, so every activity started later sees both read permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("image", true);
        arguments.put("video", true);
        arguments.put("selectMaxSize", max);
        replies = new Replies();
        // Arguments ask for both pictures and videos with at most max items. The intent
        // MainActivity starts is what builds the picker, as it would on a device.
        main.getFlutterEngine().getDartExecutor().dispatch("image_picker_plugin", new MethodCall("select", arguments), replies);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(LocalDataActivity.class, intent).setup();
    }

    /** The selection the picker answered Dart with, once it has answered. */
    private JSONArray selection() throws Exception {
        // The reply comes back asynchronously. Its value is a map whose "list" entry is a JSON
        // array string.
        Await.until(() -> !replies.values.isEmpty());
        return new JSONArray((String) ((Map<?, ?>) replies.values.get(0)).get("list"));
    }

    @Test
    public void aDeviceWithoutMediaShowsTheNotFoundPromptAfterTheScan() throws Exception {
        // The provider is registered with no media inserted, so the scan finds nothing.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        LocalDataActivity picker = startPicker(9).get();
        // scan_ll going hidden marks the end of the scan. After that, both the main list and the
        // folder popup must show their empty prompt.
        Await.until(() -> picker.findViewById(R.id.scan_ll).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.root_list_fl).findViewById(R.id.empty_prompt_rl).getVisibility());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.folder_pop_fl).findViewById(R.id.empty_prompt_rl).getVisibility());
    }

    @Test
    public void selectAllTakesTheShownItemsUpToTheLimitAndRecreationKeepsThePicker() throws Exception {
        LocalDataActivity picker = openPicker(2);
        RecyclerView list = picker.findViewById(R.id.list_rv);
        // The pictures-only filter leaves a.jpg and b.jpg, so selecting all of them fills the
        // limit of 2 and leaves c.mp4 out.
        picker.<View>findViewById(R.id.just_look_at_pic_rb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((LocalMediaAdapter) list.getAdapter()).checkAll(true);
        picker.findViewById(R.id.confirm_tv).performClick();
        JSONArray selected = selection();
        assertEquals(2, selected.length());
        assertFalse(selected.toString().contains("c.mp4"));

        // A second picker, for up to 9 items, is started from a new MainActivity and replaces the
        // replies field. Its title must survive recreate(), and the list must load all 3 items
        // again.
        ActivityController<LocalDataActivity> again = startPicker(9);
        String title = ((TextView) again.get().findViewById(R.id.title_name_tv)).getText().toString();
        again.recreate();
        RecyclerView recreated = again.get().findViewById(R.id.list_rv);
        Await.until(() -> recreated.getAdapter() != null && recreated.getAdapter().getItemCount() == 3);
        assertEquals(title, ((TextView) again.get().findViewById(R.id.title_name_tv)).getText().toString());
    }

    @Test
    public void listsImagesAndVideosFiltersLimitsAndReturnsTheSelection() throws Exception {
        LocalDataActivity picker = openPicker(2);
        RecyclerView list = picker.findViewById(R.id.list_rv);

        // Worked case: the video filter shows 1 item and the picture filter shows 2. Clicking the
        // picture filter again shows all 3, so clicking the active filter clears it.
        picker.<View>findViewById(R.id.just_look_at_video_rb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        picker.<View>findViewById(R.id.just_look_at_pic_rb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
        picker.<View>findViewById(R.id.just_look_at_pic_rb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getItemCount());

        // The list is measured and laid out before each click, so the holder at position i is
        // bound.
        for (int i = 0; i < 3; i++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.check_iv).performClick();
        }
        // The third check click exceeds the limit of 2. It is refused with this toast, which names
        // the limit.
        assertEquals("最多选择2个图片或视频", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.confirm_tv).performClick();
        JSONArray selected = selection();
        assertEquals(2, selected.length());
        // Which two items are taken depends on list order, so only the presence of a picture name
        // is checked.
        assertTrue(selected.toString().contains("a.jpg") || selected.toString().contains("b.jpg"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void previewSelectsAnItemAndConfirmsTheChoice() throws Exception {
        LocalDataActivity picker = openPicker(9);
        RecyclerView list = picker.findViewById(R.id.list_rv);
        // Clicking the item itself, not its check mark, opens the preview screen for a result.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent preview = shadowOf(picker).getNextStartedActivityForResult().intent;
        ActivityController<LocalDetailActivity> detail = Robolectric.buildActivity(LocalDetailActivity.class, preview).setup();
        detail.get().findViewById(com.pelbetix.app.imageviewer.R.id.select_tv).performClick();
        // Selecting in the preview updates the confirm label to the count out of the maximum: 1 of
        // 9.
        assertEquals("完成(1/9)", ((TextView) detail.get().findViewById(com.pelbetix.app.imageviewer.R.id.confirm_tv)).getText().toString());
        detail.get().findViewById(com.pelbetix.app.imageviewer.R.id.confirm_tv).performClick();
        // pause() runs before the detail's result is read. That result is then passed to the
        // picker, which answers Dart with one item.
        detail.pause();
        shadowOf(picker).receiveResult(preview, shadowOf(detail.get()).getResultCode(), shadowOf(detail.get()).getResultIntent());
        assertEquals(1, selection().length());
    }

    @Test
    public void roomKeepsVideoDataByPath() {
        // Inserting id 7 twice leaves one row carrying the later duration, 6000. A lookup with a
        // null path gives null.
        LocalVideoDao dao = AppDatabase.getInstance().localVideoDao();
        dao.insert(new LocalVideo(7, "/sdcard/v.mp4", 5000, "/cache/v.jpg", 640, 360));
        dao.insert(new LocalVideo(7, "/sdcard/v.mp4", 6000, "/cache/v.jpg", 640, 360));
        LocalVideo video = dao.getByPath("/sdcard/v.mp4");
        assertEquals(6000, video.getDuration());
        assertEquals("/cache/v.jpg", video.getThumb());
        assertEquals(360, dao.getById(7).getHeight());
        assertEquals(null, dao.getByPath(null));
    }
}
