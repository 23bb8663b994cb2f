/*
 * Takes the device id from the SDK controller and returns null when there is none. It never stores
 * ids, since writeId does nothing.
 */
package com.melnodex.msg.id;

import com.melnodex.msg.MsgSdk;

public class ProvidedIdHandler extends DeviceIdHandler {
    @Override
    String readId() {
        if(MsgSdk.getController() != null) {
            return MsgSdk.getController().getDeviceId();
        }

        return null;
    }

    @Override
    void writeId(String id) {

    }
}
