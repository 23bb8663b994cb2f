package com.soldaren.common.imageloader;

import androidx.annotation.l1_2;

/**
 * Both methods receive the url given to loadInto. Subclasses must implement both.
 */
@l1_2
public abstract class ImageLoadCallback2 {
    public abstract void onSuccess(String url);
    public abstract void onFailure(String url, String msg);
}
