/*
 * Collects every MethodChannel.Result callback as one entry appended to values, in arrival order,
 * so the n-th reply across several dispatches sits at index n.
 */
package com.pelbetix.app;

import java.util.ArrayList;
import java.util.List;

import io.flutter.plugin.common.MethodChannel;

/** Collects the replies of channel calls: the value, "error:code" or "notImplemented". */
public class Replies implements MethodChannel.Result {
    public final List<Object> values = new ArrayList<>();

    @Override
    public void success(Object result) {
        values.add(result);
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        values.add("error:" + errorCode);
    }

    @Override
    public void notImplemented() {
        values.add("notImplemented");
    }
}
