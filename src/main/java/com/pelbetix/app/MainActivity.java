package com.pelbetix.app;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnodex.msg.MsgSdk;
import com.pelbetix.app.plugin.ImagePickerPluginHandler;
import com.pelbetix.app.plugin.ImageViewerPluginHandler;
import com.pelbetix.app.plugin.IonicDataPlugin;
import com.pelbetix.app.plugin.VideoCachePlugin;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;

import java.lang.ref.WeakReference;

/**
 * The Flutter host activity: registers every channel on its engine's messenger.
 */
public class MainActivity extends FlutterFragmentActivity {
    /** True while an instance lives. */
    public static boolean isRunning;
    private static WeakReference<MainActivity> instance = new WeakReference<>(null);

    @Nullable
    public static MainActivity getInstance() {
        return instance.get();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        instance = new WeakReference<>(this);
        isRunning = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        BinaryMessenger messenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        ImagePickerPluginHandler.register(this, messenger);
        ImageViewerPluginHandler.register(this, messenger);
        IonicDataPlugin.register(messenger);
        VideoCachePlugin.registerWith(messenger);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Unsent messages of the message SDK are saved to be sent after a restart.
        if (MsgSdk.getApplication() != null) {
            MsgSdk.flushMessages(outState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance.get() == this) {
            instance = new WeakReference<>(null);
            isRunning = false;
        }
    }
}
