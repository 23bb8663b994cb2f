package app.receiver;

import android.content.BroadcastReceiver;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

/**
 * 生命周期感知的广播注册表
 */
public interface LifecycleReceiverRegistry {

    /**
     * 注册广播
     */
    void registerReceiver(@NonNull BroadcastReceiver receiver, @NonNull Lifecycle lifecycle);

    /**
     * 全部解除注册
     */
    void unregisterAll();
}
