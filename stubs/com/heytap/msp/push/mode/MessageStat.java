// Stand-in for the heytap (OPPO) push SDK (a service no registry serves).
package com.heytap.msp.push.mode;

import org.json.JSONException;
import org.json.JSONObject;

/** One statistic about a push message, as the push service takes it. */
public class MessageStat {
    private final int messageType;
    private final String appPackage;
    private final String globalId;
    private final String taskID;
    private final String property;
    private final String eventID;
    private final String statisticsExtra;
    private final String data;

    public MessageStat(String appPackage, String taskID) {
        this(0, appPackage, null, taskID, null, null, null, null);
    }

    public MessageStat(int messageType, String appPackage, String globalId, String taskID, String property,
                       String eventID, String statisticsExtra, String data) {
        this.messageType = messageType;
        this.appPackage = appPackage;
        this.globalId = globalId;
        this.taskID = taskID;
        this.property = property;
        this.eventID = eventID;
        this.statisticsExtra = statisticsExtra;
        this.data = data;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("messageType", messageType).put("appPackage", appPackage).put("globalId", globalId)
                .put("taskID", taskID).put("property", property).put("eventID", eventID)
                .put("statisticsExtra", statisticsExtra).put("data", data);
    }
}
