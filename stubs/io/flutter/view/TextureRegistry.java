// Stand-in for the Flutter engine (not served by any registry): a type only; no textures.
package io.flutter.view;

public interface TextureRegistry {
}
