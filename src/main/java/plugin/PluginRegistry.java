package plugin;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Set;

/**
 * Central plugin management interface that collects references to all plugins and supports their
 * removal.
 */
public interface PluginRegistry {
  /**
   * hasPlugin, getPlugin and removePlugin all match by plugin class, not by instance.
   */
  void add(@NonNull FlutterPlugin plugin);

  void addAllPlugins(@NonNull Set<FlutterPlugin> plugins);

  boolean hasPlugin(@NonNull Class<? extends FlutterPlugin> pluginClass);

  /**
   * Null when no plugin of that class is registered.
   */
  @Nullable
  FlutterPlugin getPlugin(@NonNull Class<? extends FlutterPlugin> pluginClass);

  void removePlugin(@NonNull Class<? extends FlutterPlugin> pluginClass);

  void removeAllByType(@NonNull Set<Class<? extends FlutterPlugin>> pluginClasses);

  void removeAll();
}
