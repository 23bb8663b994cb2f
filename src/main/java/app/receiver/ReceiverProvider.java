package app.receiver;

import android.content.BroadcastReceiver;

import androidx.annotation.o0_2;

/**
 * 广播提供器
 */
public interface ReceiverProvider {

    @o0_2
    BroadcastReceiver getReceiver();
}
