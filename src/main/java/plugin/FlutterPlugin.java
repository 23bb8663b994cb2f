package plugin;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineGroup;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformViewRegistry;
import io.flutter.view.TextureRegistry;

/**
 * Interface for all Flutter plugins.
 */
public interface FlutterPlugin {
  /**
   * Receives the binding that carries the messenger, context, registries and path resolver.
   */
  void onAttachedToEngine(@NonNull FlutterPluginBinding binding);

  /**
   * Counterpart of onAttachedToEngine, taking a binding of the same type.
   */
  void onDetachedFromEngine(@NonNull FlutterPluginBinding binding);

  /** Encapsulates something capable of resolving a particular path. */
  interface PathResolver {
    String getFilesPath(@NonNull String resource);

    String getCachePath(@NonNull String resource);

    String getSubPath(@NonNull String path, @NonNull String subpath);

    /**
     * Argument order is key then path, unlike getSubPath which takes path first.
     */
    String getChildPath(@NonNull String key, @NonNull String path);
  }

  /**
   * Provides Flutter plugins access the necessary resources to initialize and setup their plugin.
   */
  public static class FlutterPluginBinding {
    /**
     * The only field marked nullable; every other field is annotated non-null.
     */
    private final FlutterEngineGroup engineGroup;
    private final BinaryMessenger binaryMessenger;
    private final Context applicationContext;
    private final FlutterEngine flutterEngine;
    private final PlatformViewRegistry platformViewRegistry;
    private final TextureRegistry textureRegistry;
    private final PathResolver pathResolver;

    /** Constructs a {@code FlutterPluginBinding} with the following parameters. */
    public FlutterPluginBinding(
        @NonNull Context applicationContext,
        @NonNull FlutterEngine flutterEngine,
        @NonNull BinaryMessenger binaryMessenger,
        @NonNull TextureRegistry textureRegistry,
        @NonNull PlatformViewRegistry platformViewRegistry,
        @NonNull PathResolver pathResolver,
        @Nullable FlutterEngineGroup engineGroup) {
      this.applicationContext = applicationContext;
      this.flutterEngine = flutterEngine;
      this.binaryMessenger = binaryMessenger;
      this.textureRegistry = textureRegistry;
      this.platformViewRegistry = platformViewRegistry;
      this.pathResolver = pathResolver;
      // Arguments are stored as given; none is checked, and only the last may be null.
      this.engineGroup = engineGroup;
    }

    /** The {@link Context} passed in at construction. */
    @NonNull
    public Context getApplicationContext() {
      return applicationContext;
    }

    /** Encapsulates a {@code BinaryMessenger} which can be used for communication over a channel. */
    @NonNull
    public BinaryMessenger getBinaryMessenger() {
      return binaryMessenger;
    }

    /** The optional last constructor argument; may be {@code null}. */
    @Nullable
    public FlutterEngineGroup getEngineGroup() {
      return engineGroup;
    }

    /** Encapsulates a {@code PathResolver} which can be used to resolve resources. */
    @NonNull
    public PathResolver getPathResolver() {
      return pathResolver;
    }

    /**
     * Encapsulates the {@code FlutterEngine} for which this {@code FlutterPlugin} is being
     * attached.
     */
    @Deprecated
    @NonNull
    public FlutterEngine getFlutterEngine() {
      // Deprecated; the messenger and registries are also available from their own getters on this
      // binding.
      return flutterEngine;
    }

    /** Encapsulates a {@link PlatformViewRegistry}. */
    @NonNull
    public PlatformViewRegistry getPlatformViewRegistry() {
      return platformViewRegistry;
    }

    /** Encapsulates a {@link TextureRegistry}. */
    @NonNull
    public TextureRegistry getTextureRegistry() {
      return textureRegistry;
    }
  }
}
