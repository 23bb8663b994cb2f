/*
 * Drives the "dd_plugin" channel of MainActivity through its DartExecutor and checks both the
 * replies and the calls the app sends back to Dart. The static Dart handler appends those calls to
 * toDart as a method followed by its arguments. setUp resets DDPluginHandler's static channelReady
 * flag by reflection and starts the activity with a share intent carrying text, so each test
 * begins with shared text that is held until Dart sends setMethodCallHandler. call dispatches one
 * method, runs the tasks posted to the main looper, and returns the first reply, or null if none
 * came yet. Each test goes through one group of channel methods and checks what the Robolectric
 * device state allows.
 */
package com.pelbetix.app.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import androidx.exifinterface.media.ExifInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pelbetix.app.Await;
import com.pelbetix.app.MainActivity;
import com.pelbetix.app.Replies;
import com.pelbetix.app.notification.InternalNotificationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

@RunWith(RobolectricTestRunner.class)
public class DDPluginTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /** What the app sent to Dart: method, then arguments. */
    private final List<Object> toDart = new ArrayList<>();
    /**
     * The activity is kept so tests can search its views and read the intents it started.
     */
    private MainActivity activity;
    private DartExecutor messenger;

    @Before
    public void setUp() throws Exception {
        // A fresh process: Dart has not said it listens yet.
        java.lang.reflect.Field ready = DDPluginHandler.class.getDeclaredField("channelReady");
        ready.setAccessible(true);
        ready.setBoolean(null, false);
        // Calls on every channel are recorded, and each one is answered with success(null).
        DartExecutor.setDartHandler((channel, call, reply) -> {
            toDart.add(call.method);
            toDart.add(call.arguments);
            reply.success(null);
        });
        // The text rides on the intent the activity is built with. The tests expect it to reach
        // Dart only once Dart announces it listens.
        Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "看看这个");
        activity = Robolectric.buildActivity(MainActivity.class, share).setup().get();
        messenger = activity.getFlutterEngine().getDartExecutor();
    }

    @After
    public void tearDown() {
        DartExecutor.setDartHandler(null);
    }

    /**
     * Idling the main looper lets replies posted there arrive before they are read. Methods that
     * answer later from another thread yield null here, so tests use Await or dispatch directly
     * for those.
     */
    private Object call(String method, Object arguments) {
        Replies replies = new Replies();
        messenger.dispatch("dd_plugin", new MethodCall(method, arguments), replies);
        shadowOf(Looper.getMainLooper()).idle();
        return replies.values.isEmpty() ? null : replies.values.get(0);
    }

    @Test
    public void sharedTextWaitsUntilDartListens() {
        // Nothing has reached Dart even though the activity was started with shared text.
        assertTrue(toDart.isEmpty());
        // setMethodCallHandler answers 0 and releases the held text, leaving toDart exactly
        // [onShareText, text].
        assertEquals(0, call("setMethodCallHandler", null));
        assertEquals(List.of("onShareText", "看看这个"), toDart);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void shituRecognisesThenReportsAndReleases() throws Exception {
        // Dart is announced first and the flushed share text is cleared, so toDart.get(1) below is
        // the onShitu report.
        call("setMethodCallHandler", null);
        toDart.clear();
        // The image is a 400x300 white picture with a 200x150 blue rectangle at
        // (100,75)-(300,225). The report gives origin_width 400 and one list entry whose path is
        // an existing file.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        new Canvas(bitmap).drawRect(100, 75, 300, 225, paint);
        File image = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File model = folder.newFile("model.nb");
        Files.write(model.toPath(), new byte[]{7});
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("image_path", image.getPath());
        arguments.put("model_path", model.getPath());
        // shitu answers 0 at once and delivers its result later through onShitu, hence the Await.
        assertEquals(0, call("shitu", arguments));
        Await.until(() -> toDart.contains("onShitu"));
        Map<String, Object> report = (Map<String, Object>) toDart.get(1);
        assertEquals(0, report.get("status"));
        assertEquals(400, report.get("origin_width"));
        List<Map<String, Object>> list = (List<Map<String, Object>>) report.get("list");
        assertEquals(1, list.size());
        assertTrue(new File((String) list.get(0).get("path")).exists());

        arguments.put("image_path", new File(folder.getRoot(), "none.png").getPath());
        // A missing image is answered directly with "error:1" instead of through a report.
        assertEquals("error:1", call("shitu", arguments));

        // After release, a missing model still gets the answer 0, but the later report carries
        // status 1.
        assertEquals(0, call("shituRelease", null));
        toDart.clear();
        arguments.put("image_path", image.getPath());
        arguments.put("model_path", new File(folder.getRoot(), "none.nb").getPath());
        assertEquals(0, call("shitu", arguments));
        Await.until(() -> toDart.contains("onShitu"));
        assertEquals(1, ((Map<String, Object>) toDart.get(1)).get("status"));
        call("shituRelease", null);
    }

    /**
     * Only direct children of the group are searched. The first InternalNotificationView is
     * returned, or null if there is none.
     */
    private static InternalNotificationView banner(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof InternalNotificationView) {
                return (InternalNotificationView) child;
            }
        }
        return null;
    }

    @Test
    public void bannerShowsAndItsClickReachesDart() {
        call("setMethodCallHandler", null);
        toDart.clear();
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("type", 2);
        arguments.put("title", "新消息");
        arguments.put("desp", "你有一条回复");
        arguments.put("content", "reply:42");
        assertEquals(0, call("show_internal_notification", arguments));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is added as a child of the activity's android.R.id.content view.
        InternalNotificationView view = banner(content);
        assertNotNull(view);
        // The banner is reused over later activities, so it must not hold this one.
        assertFalse(view.getContext() instanceof Activity);
        // The view is measured and laid out by hand at 1080x200, so the touch at (500,100) falls
        // inside its bounds.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 200);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a tap. The idle that follows runs
        // any work the click posted to the main thread.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 500, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The click sends onInternalNotificationClick with the banner's content, and the banner is
        // removed from the content view.
        assertEquals("onInternalNotificationClick", toDart.get(0));
        assertEquals("reply:42", ((Map<?, ?>) toDart.get(1)).get("content"));
        assertEquals(null, banner(content));
    }

    @Test
    public void wechatStoreAndVideoCoverAnswerWhatTheDeviceAllows() {
        // The test device has no wechat support, so both wxInstalledAndSupported and wxPay answer
        // false.
        assertEquals(false, call("wxInstalledAndSupported", null));
        Map<String, Object> pay = new HashMap<>();
        pay.put("app_id", "wx-app");
        pay.put("partner_id", "p");
        pay.put("prepay_id", "pp");
        pay.put("package", "Sign=WXPay");
        pay.put("noncestr", "n");
        pay.put("timestamp", 1700000000);
        pay.put("sign", "s");
        assertEquals(false, call("wxPay", pay));
        // goAppStore answers 0 and starts a market URI built from the app's package id.
        assertEquals(0, call("goAppStore", null));
        assertEquals("market://details?id=com.pelbetix.app", shadowOf(activity).getNextStartedActivity().getDataString());

        Map<String, Object> thumb = new HashMap<>();
        thumb.put("path", "/sdcard/none.mp4");
        Replies replies = new Replies();
        // This is dispatched directly because the reply comes only after the cover activity ends.
        messenger.dispatch("dd_plugin", new MethodCall("selectVideoThumb", thumb), replies);
        Intent cover = shadowOf(activity).getNextStartedActivity();
        // The cover screen has no video to show: it closes at once and the call answers error 2.
        Robolectric.buildActivity(com.pelbetix.app.vframe.VideoFrameActivity.class, cover).setup().destroy();
        assertEquals("error:2", replies.values.get(0));
        // Replies records a notImplemented answer as the string "notImplemented".
        assertEquals("notImplemented", call("unknown", null));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void locationsComeFromTheDeviceAndFromThePictures() throws Exception {
        LocationManager locations = activity.getSystemService(LocationManager.class);
        // With the network provider off and no location permission, getLocation answers "error:-1"
        // and shows a dialog. The dialog is dismissed so it does not stay open.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals("error:-1", call("getLocation", null));
        ShadowDialog.getLatestDialog().dismiss();

        // Once permissions are granted, the provider is on and a last-known location is set,
        // getLocation answers with the coordinates as strings, e.g. "39.9".
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_MEDIA_LOCATION);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.9);
        here.setLongitude(116.4);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        Map<String, Object> position = (Map<String, Object>) call("getLocation", null);
        assertEquals("39.9", position.get("latitude"));
        assertEquals("116.4", position.get("longitude"));

        // A 20x20 JPEG is written, then its EXIF position is set to 31.2, 121.5 and saved.
        File photo = folder.newFile("geo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setLatLong(31.2, 121.5);
        exif.saveAttributes();
        Map<String, Object> item = new HashMap<>();
        item.put("path", photo.getPath());
        Replies replies = new Replies();
        // getMediaLocation takes a list of maps, each with a path, and answers later with a JSON
        // string.
        messenger.dispatch("dd_plugin", new MethodCall("getMediaLocation", List.of(item)), replies);
        Await.until(() -> !replies.values.isEmpty());
        String json = (String) replies.values.get(0);
        assertTrue(json, json.contains("31.2") && json.contains("121.5"));
    }

    @Test
    public void mainPageAndInstallerStartFromWhereTheUserIs() throws Exception {
        // A second activity is set up after MainActivity, so it is the one in front. goMainPage
        // starts MainActivity from it with FLAG_ACTIVITY_SINGLE_TOP.
        android.app.Activity other = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        assertEquals(0, call("goMainPage", null));
        Intent forward = shadowOf(other).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), forward.getComponent().getClassName());
        assertTrue((forward.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);

        // The install permission is granted and an installer activity is registered to resolve an
        // ACTION_VIEW intent with the package-archive type. installApk is then given an empty apk
        // file and answers 0.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.REQUEST_INSTALL_PACKAGES);
        File apk = folder.newFile("update.apk");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(android.net.Uri.parse("content://x/y.apk"),
                "application/vnd.android.package-archive");
        android.content.pm.ResolveInfo installer = new android.content.pm.ResolveInfo();
        installer.activityInfo = new android.content.pm.ActivityInfo();
        installer.activityInfo.packageName = "com.android.packageinstaller";
        installer.activityInfo.name = "InstallActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, installer);
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("apk_path", apk.getPath());
        assertEquals(0, call("installApk", arguments));
    }
}
