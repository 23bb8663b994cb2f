// Stand-in for the Flutter engine (not served by any registry): a FragmentActivity that hosts a
// FlutterFragment and an engine, and hands the engine to configureFlutterEngine on create.
package io.flutter.embedding.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Hosts an empty FlutterFragment under a fixed tag; unlike Flutter, where the fragment creates and
 * configures the engine, this stub builds its own FlutterEngine on each onCreate and passes it to
 * configureFlutterEngine.
 */
public class FlutterFragmentActivity extends FragmentActivity {
    protected static final String TAG_FLUTTER_FRAGMENT = "flutter_fragment";
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportFragmentManager().findFragmentByTag(TAG_FLUTTER_FRAGMENT) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(new FlutterFragment(), TAG_FLUTTER_FRAGMENT).commitNow();
        }
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
    }

    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
    }

    @Nullable
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public static class NewEngineIntentBuilder {
        private final Class<? extends FlutterFragmentActivity> activityClass;
        private String backgroundMode = FlutterActivityLaunchConfigs.BackgroundMode.opaque.name();

        public NewEngineIntentBuilder(@NonNull Class<? extends FlutterFragmentActivity> activityClass) {
            this.activityClass = activityClass;
        }

        public NewEngineIntentBuilder backgroundMode(@NonNull FlutterActivityLaunchConfigs.BackgroundMode mode) {
            backgroundMode = mode.name();
            return this;
        }

        public Intent build(@NonNull Context context) {
            return new Intent(context, activityClass)
                    .putExtra("background_mode", backgroundMode)
                    .putExtra("destroy_engine_with_activity", true);
        }
    }
}
