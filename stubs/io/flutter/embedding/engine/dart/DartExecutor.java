// Stand-in for the Flutter engine (not served by any registry). Calls from the platform go to the
// one Dart program of the process, which is whoever set the DartHandler (the start example); calls
// from that program reach the platform handlers through dispatch. No Dart runs here.
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    /** The Dart side: receives every call the platform sends. */
    public interface DartHandler {
        void onPlatformCall(String channel, MethodCall call, MethodChannel.Result reply);
    }

    private static volatile DartHandler dartHandler;
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public static void setDartHandler(DartHandler handler) {
        dartHandler = handler;
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public synchronized void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        DartHandler dart = dartHandler;
        MethodChannel.Result result = reply != null ? reply : new MethodChannel.Result() {
            @Override
            public void success(Object value) {
            }

            @Override
            public void error(String code, String message, Object details) {
            }

            @Override
            public void notImplemented() {
            }
        };
        if (dart == null) {
            result.notImplemented();
        } else {
            dart.onPlatformCall(channel, call, result);
        }
    }

    /** A call from the Dart side to the platform handler of a channel. */
    public void dispatch(String channel, MethodCall call, MethodChannel.Result reply) {
        MethodChannel.MethodCallHandler handler;
        synchronized (this) {
            handler = handlers.get(channel);
        }
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(call, reply);
        }
    }
}
