// Stand-in for the Umeng share SDK (a share and sign-in service no registry serves): a share or
// sign-in goes to the target app as the device has it; where the app is missing the listener
// hears an error.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class UMImage extends BaseMediaObject {
    File file;

    public UMImage(Context context, File file) {
        this.file = file;
    }

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public UMImage(Context context, int resourceId) {
        this.url = "android.resource://" + context.getPackageName() + "/" + resourceId;
    }

    public UMImage(Context context, Bitmap bitmap) {
    }

    /** The local file of the image, or null. */
    public File getFile() {
        return file;
    }
}
