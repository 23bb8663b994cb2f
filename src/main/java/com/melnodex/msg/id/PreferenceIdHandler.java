/*
 * Keeps the device id through PrefsUtil, reading and writing the same key held in EMPTY.
 */
package com.melnodex.msg.id;

import com.melnodex.msg.utils.PrefsUtil;

public class PreferenceIdHandler extends DeviceIdHandler {
    private static final String EMPTY = "";

    @Override
    String readId() {
        return PrefsUtil.getString(EMPTY);
    }

    @Override
    void writeId(String id) {
        PrefsUtil.putString(EMPTY, id);
    }
}
