/*
 * Hosts the Flutter engine and registers the app's channel handlers on its messenger in
 * configureFlutterEngine. onCreate and onNewIntent both pass the intent to handleIntent, which
 * forwards shared text, link or push actions, and IM offline messages to DDPluginHandler. A static
 * weak reference and the isRunning flag expose the live instance, and onDestroy clears them only
 * for the instance that set them.
 */
package com.pelbetix.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnodex.msg.MsgSdk;
import com.pelbetix.app.plugin.BcsUploadPlugin;
import com.pelbetix.app.plugin.DDPluginHandler;
import com.pelbetix.app.plugin.ImagePickerPluginHandler;
import com.pelbetix.app.plugin.ImageViewerPluginHandler;
import com.pelbetix.app.plugin.IonicDataPlugin;
import com.pelbetix.app.plugin.PermissionPlugin;
import com.pelbetix.app.plugin.UmengPlugin;
import com.pelbetix.app.umeng.share.ShareManager;
import com.pelbetix.app.plugin.VideoCachePlugin;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;

import java.lang.ref.WeakReference;

/**
 * The Flutter host activity: registers every channel on its engine's messenger.
 */
public class MainActivity extends FlutterFragmentActivity {
    /** The extras a push click hands over: the action to open and its parameters. */
    private static final String EXTRA_ACTION = "action";
    private static final String EXTRA_PARAMS = "params";
    /**
     * Also used as the action name when the offline message is forwarded.
     */
    private static final String EXTRA_IM_OFFLINE_MESSAGE = "key_extra_im_offline_message";
    /** True while an instance lives. */
    public static boolean isRunning;
    /**
     * Weak, so a destroyed activity can be collected; getInstance then returns null.
     */
    private static WeakReference<MainActivity> instance = new WeakReference<>(null);

    @Nullable
    public static MainActivity getInstance() {
        return instance.get();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate, so getInstance already returns this activity during the
        // superclass's setup.
        instance = new WeakReference<>(this);
        isRunning = true;
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent rather than the one that
        // first started the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Hands to Dart what the intent brings: shared text, a scheme link or a push message's
     * action and params, and an IM offline message.
     */
    private void handleIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }
        if (Intent.ACTION_SEND.equals(intent.getAction()) && intent.getStringExtra(Intent.EXTRA_TEXT) != null) {
            DDPluginHandler.setShareText(intent.getStringExtra(Intent.EXTRA_TEXT));
        }
        Uri link = intent.getData();
        // A VIEW link sends its host as the action and its query as the params, e.g. host "open"
        // with query "id=3" gives ("open", "id=3"). Otherwise the action and params extras are
        // used, so only one of the two paths runs.
        if (link != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            DDPluginHandler.dispatchSchemeMessage(link.getHost(), link.getQuery());
        } else if (intent.getStringExtra(EXTRA_ACTION) != null) {
            DDPluginHandler.dispatchSchemeMessage(intent.getStringExtra(EXTRA_ACTION), intent.getStringExtra(EXTRA_PARAMS));
        }
        // Checked apart from the branches above, so a single intent can forward both an action and
        // an offline message.
        String imMessage = intent.getStringExtra(EXTRA_IM_OFFLINE_MESSAGE);
        if (imMessage != null) {
            DDPluginHandler.dispatchSchemeMessage(EXTRA_IM_OFFLINE_MESSAGE, imMessage);
        }
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        BinaryMessenger messenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        DDPluginHandler.register(this, messenger);
        ImagePickerPluginHandler.register(this, messenger);
        ImageViewerPluginHandler.register(this, messenger);
        // Given the Flutter fragment found by its tag rather than the activity; findFragmentByTag
        // returns null when no fragment carries that tag.
        PermissionPlugin.register(getSupportFragmentManager().findFragmentByTag(TAG_FLUTTER_FRAGMENT), messenger);
        UmengPlugin.register(this, messenger);
        IonicDataPlugin.register(messenger);
        VideoCachePlugin.registerWith(messenger);
        BcsUploadPlugin.registerWith(messenger);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A share or sign-in waiting for the target app's answer may need the result.
        ShareManager.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Unsent messages of the message SDK are saved to be sent after a restart.
        if (MsgSdk.getApplication() != null) {
            // Skipped when MsgSdk has no application set.
            MsgSdk.flushMessages(outState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the instance that is still registered clears the reference and the flag, so a newer
        // instance stays registered when an older one is destroyed.
        if (instance.get() == this) {
            instance = new WeakReference<>(null);
            isRunning = false;
        }
    }
}
