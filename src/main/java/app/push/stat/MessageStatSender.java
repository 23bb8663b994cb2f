/*
 * Builds MessageStat records tagged with the app's package name and hands them to
 * StatUtil.statisticMessage, returning the boolean it reports. The three static methods differ
 * only in how the records are built: one from a single task ID, one enriched from a DataMessage,
 * or a batch from a list of IDs. No state is kept between calls.
 */
package app.push.stat;

import android.content.Context;

import com.heytap.mcssdk.utils.StatUtil;
import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.mode.MessageStat;

import java.util.ArrayList;
import java.util.List;

public class MessageStatSender {

    public static boolean sendMessageStat(Context context, String taskID) {
        List<MessageStat> list = new ArrayList<MessageStat>();
        String pkg = context.getPackageName();
        MessageStat messageStat = new MessageStat(pkg, taskID);
        list.add(messageStat);
        return StatUtil.statisticMessage(context, list);
    }

    public static boolean sendMessageStatWithData(Context context, String taskID, DataMessage dataMessage) {
        List<MessageStat> list = new ArrayList<MessageStat>();
        String pkg = context.getPackageName();
        MessageStat messageStat;
        if (dataMessage != null) {
            // With a DataMessage, its own task ID goes in the fourth argument, the caller's taskID
            // in the fifth, and null in the sixth; without one, the record matches
            // sendMessageStat.
            messageStat = new MessageStat(dataMessage.getMessageType(), pkg, dataMessage.getGlobalId(), dataMessage.getTaskID(), taskID, null, dataMessage.getStatisticsExtra(), dataMessage.getDataExtra());
        } else {
            messageStat = new MessageStat(pkg, taskID);
        }
        list.add(messageStat);
        return StatUtil.statisticMessage(context, list);
    }

    /**
     * 批量上报
     */
    public static boolean sendMessageStats(Context context, List<String> taskIDs) {
        List<MessageStat> list = new ArrayList<MessageStat>();
        String pkg = context.getPackageName();
        // A null or empty list still reaches StatUtil.statisticMessage, as an empty list.
        if (taskIDs != null && taskIDs.size() != 0) {
            for (String item : taskIDs) {
                MessageStat messageStat = new MessageStat(pkg, item);
                list.add(messageStat);
            }
        }

        return StatUtil.statisticMessage(context, list);
    }
}
