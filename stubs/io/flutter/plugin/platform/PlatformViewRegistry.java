// Stand-in for the Flutter engine (not served by any registry): a type only; no platform views.
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
}
