/*
 * Sets up the app's shared state in onCreate and tracks the most recent live activity. onCreate
 * first wires the holders and preferences, and starts the third-party SDKs only once the privacy
 * policy is agreed. It then registers lifecycle callbacks that keep a weak reference to the
 * activity last created or resumed.
 */
package com.pelbetix.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelbetix.app.imageviewer.ImageActionHolder;
import com.pelbetix.app.push.PushManager;
import com.pelbetix.app.umeng.statistics.StatisticsHelper;
import com.pelbetix.app.utils.AppUtils;
import com.pelbetix.app.utils.FlutterImageViewerBridge;
import com.pelbetix.app.utils.MsgUtils;
import com.soldaren.common.utils.ApplicationHolder;
import com.soldaren.common.utils.PreferenceUtils;

import java.lang.ref.WeakReference;

/**
 * The application: sets up the shared holders and keeps the activity on top.
 */
public class App extends Application {
    /** The file in which the Flutter side keeps its "flutter.*" preferences. */
    private static final String FLUTTER_PREFERENCES = "FlutterSharedPreferences";

    /**
     * Set in onCreate; null before the application has been created.
     */
    private static App instance;
    /**
     * Weak, so a tracked activity can still be garbage-collected once it is gone; get() then
     * returns null.
     */
    private static WeakReference<Activity> topActivity = new WeakReference<>(null);

    public static App getInstance() {
        return instance;
    }

    /** The activity last created or resumed that is still alive; may be null. */
    @Nullable
    public static Activity getTopActivity() {
        return topActivity.get();
    }

    /**
     * Same result as getTopActivity.
     */
    @Nullable
    public static Activity getCurrentActivity() {
        return getTopActivity();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the setup calls below, so anything they reach through getInstance already
        // gets this app.
        instance = this;
        ApplicationHolder.setApplication(this);
        PreferenceUtils.init(this, FLUTTER_PREFERENCES);
        PushManager.createChannel(this);
        ImageActionHolder.setHost(new FlutterImageViewerBridge());
        StatisticsHelper.preInit(this);
        // Third-party SDKs start only after the user agreed to the privacy policy; before that,
        // umeng_plugin's initUmeng starts them.
        if (AppUtils.isPrivacyAgreed()) {
            ThirdPartySdk.init(this);
            MsgUtils.initMsg();
        }
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                // Replaced on both create and resume, so whichever happened last wins; start,
                // pause and stop leave it as it is.
                topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                // Cleared only when the destroyed activity is the tracked one; destroying an older
                // activity keeps the current one in place.
                if (topActivity.get() == activity) {
                    topActivity = new WeakReference<>(null);
                }
            }
        });
    }
}
