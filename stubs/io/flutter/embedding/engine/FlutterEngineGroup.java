// Stand-in for the Flutter engine (not served by any registry): a type only.
package io.flutter.embedding.engine;

public class FlutterEngineGroup {
}
