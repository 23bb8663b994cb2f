/*
 * Plain holder for one in-app notification, built from the key/value map sent by Flutter.
 */
package com.pelbetix.app.notification;

import com.soldaren.common.utils.ParseUtils;

import java.util.HashMap;

public class NotificationData {
    public int type;
    public String icon;
    public String title;
    public String description;
    public String content;
    public String buttonText;

    /**
     * A null map yields null, which showNotification ignores. Missing or unparsable entries become
     * 0 or empty strings. Note that description is read from the "desp" key.
     */
    public static NotificationData fromMap(HashMap<String, Object> data) {
        if (data == null) {
            return null;
        }
        NotificationData notification = new NotificationData();
        notification.type = ParseUtils.toInt(data.get("type"), 0);
        notification.icon = ParseUtils.toStringOr(data.get("icon"), "");
        notification.title = ParseUtils.toStringOr(data.get("title"), "");
        notification.description = ParseUtils.toStringOr(data.get("desp"), "");
        notification.content = ParseUtils.toStringOr(data.get("content"), "");
        notification.buttonText = ParseUtils.toStringOr(data.get("button"), "");
        return notification;
    }
}
