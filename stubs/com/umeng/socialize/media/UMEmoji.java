// Stand-in for the Umeng share SDK (a share and sign-in service no registry serves): a share or
// sign-in goes to the target app as the device has it; where the app is missing the listener
// hears an error.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMEmoji extends UMImage {
    public UMEmoji(Context context, String url) {
        super(context, url);
    }

    public UMEmoji(Context context, File file) {
        super(context, file);
    }
}
