// Stand-in for the heytap (OPPO) push SDK (a service no registry serves).
package com.heytap.msp.push.mode;

/** A data message the push service delivered. */
public class DataMessage {
    private int messageType;
    private String globalId;
    private String taskID;
    private String statisticsExtra;
    private String dataExtra;

    public int getMessageType() {
        return messageType;
    }

    public String getGlobalId() {
        return globalId;
    }

    public String getTaskID() {
        return taskID;
    }

    public String getStatisticsExtra() {
        return statisticsExtra;
    }

    public String getDataExtra() {
        return dataExtra;
    }
}
