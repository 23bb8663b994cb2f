// Stand-in for the Umeng share SDK (a share and sign-in service no registry serves): a share or
// sign-in goes to the target app as the device has it; where the app is missing the listener
// hears an error.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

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

    /** The bitmap is written to the app's cache as a PNG and shared as that file. */
    public UMImage(Context context, Bitmap bitmap) {
        File target = new File(context.getCacheDir(), "umeng_share_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            file = target;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The local file of the image, or null. */
    public File getFile() {
        return file;
    }
}
