// Stand-in for the Flutter engine (not served by any registry): a messenger whose method calls
// pass in-process, with no codec and no Dart VM behind it.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Registers (or, with null, removes) the platform-side handler of a channel. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Sends a call from the platform side to the Dart side of a channel. */
    void send(String channel, MethodCall call, MethodChannel.Result reply);
}
