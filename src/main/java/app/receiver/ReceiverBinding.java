/*
 * Contract for attaching a ReceiverProvider's broadcast receiver and later detaching it.
 */
package app.receiver;

import androidx.annotation.NonNull;

public interface ReceiverBinding {

    /**
     * 绑定广播提供器
     */
    void bind(@NonNull ReceiverProvider receiverProvider);

    /**
     * 解除绑定
     */
    void unbind();
}
