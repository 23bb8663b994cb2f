/*
 * Event record queued for upload, holding a type tag, a JSON info string, its creation time and an
 * id drawn from a persisted counter. The no-argument constructor and setters let fastjson rebuild
 * instances from stored JSON.
 */
package com.melnodex.msg.analysis.message;

import com.melnodex.msg.utils.CommonUtils;
import com.melnodex.msg.utils.PrefsUtil;

public class Message {
    private int id;
    private long createTime;
    private String info;

    public static int EVENT_TYPE_NULL = 0;
    public static int EVENT_TYPE_LIFECYCLE = 1;
    public static int EVENT_TYPE_IAP = 2;
    public static int EVENT_TYPE_AD_PRICE = 3;
    public static int EVENT_TYPE_AD_STATIC = 4;
    public static int EVENT_TYPE_CUSTOM = 100;

    private static String KEY_MSG_ID = "key_msg_id";
    private int type;

    public Message() {
    }

    public Message(int type, String info) {
        this.info = info;
        this.type = type;
        this.createTime = System.currentTimeMillis();
        // Takes the stored counter as the id and stores id + 1. With no stored value, the main
        // process starts at 1 and other processes at 10001.
        this.id = PrefsUtil.getInt(KEY_MSG_ID, CommonUtils.isMainProcess() ? 1 : 10001);
        PrefsUtil.putInt(KEY_MSG_ID, id + 1);
    }

    public static boolean isEmpty() {
        // True while no counter value above 0 has been stored.
        return PrefsUtil.getInt(KEY_MSG_ID, 0) <= 0;
    }

    public long getCreateTime() { return createTime; }
    public int getId() { return id; }
    public String getInfo() { return info; }
    public int getType() { return type; }

    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public void setId(int id) { this.id = id; }
    public void setInfo(String info) { this.info = info; }
    public void setType(int type) { this.type = type; }
}
