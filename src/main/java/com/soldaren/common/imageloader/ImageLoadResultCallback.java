/*
 * Result callback that ImageLoader's LoadListener calls with the requested URL.
 */
package com.soldaren.common.imageloader;

import androidx.annotation.Keep;

@Keep
public abstract class ImageLoadResultCallback {
    public abstract void onSuccess(String url);
    public abstract void onFailure(String url, String msg);
}
