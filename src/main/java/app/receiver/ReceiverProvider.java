/*
 * Supplies a BroadcastReceiver, which the annotation marks as never null.
 */
package app.receiver;

import android.content.BroadcastReceiver;

import androidx.annotation.NonNull;

/**
 * 广播提供器
 */
public interface ReceiverProvider {

    @NonNull
    BroadcastReceiver getReceiver();
}
