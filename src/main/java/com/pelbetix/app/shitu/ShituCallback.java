package com.pelbetix.app.shitu;

import java.util.List;

/**
 * The outcome of one recognition, on the main thread.
 */
public interface ShituCallback {
    /** The image's size and what was found in it, each with the path of its crop. */
    void onResult(int originWidth, int originHeight, List<ShituResult> results);

    void onError(String message);
}
