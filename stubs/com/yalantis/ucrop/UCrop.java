// Small working replacement for uCrop (no served build fits): UCrop.of(source, destination)
// .withOptions(options).start(activity, requestCode) opens UCropActivity, which crops the source
// to the aspect ratio at once (centred, no gestures), scales it down to the max size, writes the
// destination as JPEG and returns it.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {
    static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    static final String EXTRA_OPTIONS = "com.yalantis.ucrop.Options";

    private final Intent intent = new Intent();

    private UCrop(Uri source, Uri destination) {
        intent.putExtra(EXTRA_INPUT_URI, source);
        intent.putExtra(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(Options options) {
        intent.putExtra(EXTRA_OPTIONS, options.bundle);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        intent.setClass(activity, UCropActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static class Options {
        final Bundle bundle = new Bundle();

        public void withAspectRatio(float x, float y) {
            bundle.putFloat("aspect_x", x);
            bundle.putFloat("aspect_y", y);
        }

        public void withMaxResultSize(int width, int height) {
            bundle.putInt("max_width", width);
            bundle.putInt("max_height", height);
        }

        /** Kept for the screen's look; this replacement shows no controls. */
        public void setHideBottomControls(boolean hide) {
            bundle.putBoolean("hide_bottom_controls", hide);
        }

        public void setStatusBarColor(int color) {
            bundle.putInt("status_bar_color", color);
        }

        public void setToolbarColor(int color) {
            bundle.putInt("toolbar_color", color);
        }

        public void setAllowedGestures(int tabScale, int tabRotate, int tabAspectRatio) {
            bundle.putIntArray("allowed_gestures", new int[]{tabScale, tabRotate, tabAspectRatio});
        }
    }
}
