/*
 * Reads and writes the device id through DeviceIdStore, using the application context from MsgSdk.
 */
package com.melnodex.msg.id;

import com.melnodex.msg.MsgSdk;
import messaging.DeviceIdStore;

public class StoredIdHandler extends DeviceIdHandler {
    @Override
    String readId() {
        return DeviceIdStore.readId(MsgSdk.getApplication());
    }

    @Override
    void writeId(String id) {
        DeviceIdStore.writeId(MsgSdk.getApplication(), id);
    }
}
