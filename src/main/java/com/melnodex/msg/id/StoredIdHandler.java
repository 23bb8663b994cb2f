package com.melnodex.msg.id;

import com.melnodex.msg.MsgSdk;
import messaging.LogoImageStore;

public class StoredIdHandler extends DeviceIdHandler {
    @Override
    String readId() {
        return LogoImageStore.getLogoFileName(MsgSdk.getApplication());
    }

    @Override
    void writeId(String id) {
        LogoImageStore.updateLogo(MsgSdk.getApplication(), id);
    }
}
