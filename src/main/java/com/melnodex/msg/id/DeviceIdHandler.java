/*
 * Chain of id sources tried in order, where setNext appends at the tail and returns the head.
 * getId returns the first valid id found. The handler that finds it writes it to every handler
 * after it, and each earlier handler writes it as the calls unwind. An empty string means no
 * handler had one.
 */
package com.melnodex.msg.id;

import com.melnodex.msg.utils.CommonUtils;

public abstract class DeviceIdHandler {
    private DeviceIdHandler next;

    public DeviceIdHandler setNext(DeviceIdHandler next) {
        DeviceIdHandler last = this;

        while ((last.next != null)) {
            last = last.next;
        }

        last.next = next;
        return this;
    }

    public String getId() {
        String id = readId();
        if (CommonUtils.isValidId(id)) {
            if (next != null) {
                next.saveId(id);
            }

            return id;
        }

        if (next != null) {
            String nextId = next.getId();
            if (CommonUtils.isValidId(nextId)) {
                writeId(nextId);
                return nextId;
            }
        }

        return "";
    }

    void saveId(String id) {
        writeId(id);

        if (next != null) {
            next.saveId(id);
        }
    }

    abstract String readId();

    abstract void writeId(String id);

}
