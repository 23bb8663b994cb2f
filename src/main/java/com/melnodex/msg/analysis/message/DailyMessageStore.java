/*
 * Persists unsent messages in per-day cache entries keyed by yyyy-MM-dd date strings and reads
 * them back for MessageManager. save groups messages by the day each was created and keeps only
 * today and the two days before. load walks those days from today backwards and removes each entry
 * after reading it. dayOffset keeps its position across calls.
 */
package com.melnodex.msg.analysis.message;

import com.alibaba.fastjson.JSON;
import cache.CacheManager;
import com.melnodex.msg.utils.ExpireTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
* 每日缓存，保留3日数据
* */
public class DailyMessageStore implements MessageStore {
    public static String STORE_NAME = "ANALYSIS";
    private static int DAYS = 3;
    private static int MAX_LOAD_SIZE = 100;
    private boolean hasMoreToLoad;
    private int dayOffset;
    private SimpleDateFormat dateFormat;

    public DailyMessageStore() {
        hasMoreToLoad = false;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dayOffset = 0;
    }

    public boolean save(List<Message> msgs) {
        Map<String, List<Message>> messagesByDay = new HashMap<>();

        // 每天一个文件
        for (int i = 0; i < DAYS; i++) {
            Calendar calendar = Calendar.getInstance();
            if (i > 0) {
                // On the lenient Calendar, an hour of -24 * i rolls back i days to that day's
                // midnight; for example, i = 2 yields the date two days earlier, and only the date
                // part is formatted.
                calendar.set(Calendar.HOUR_OF_DAY, -24 * i);
            }

            String dateString = dateFormat.format(calendar.getTime());
            messagesByDay.put(dateString, new ArrayList<>());
        }

        // 把数据存到对应的文件中
        if (msgs != null && msgs.size() > 0) {
            for (Message message : msgs) {
                long createTime = message.getCreateTime();
                String daystr = dateFormat.format(createTime);

                // Messages created outside the three keyed days are dropped here and not saved.
                if (messagesByDay.containsKey(daystr)) {
                    messagesByDay.get(daystr).add(message);
                }
            }
        }

        for (Map.Entry<String, List<Message>> entry : messagesByDay.entrySet()) {
            String daystr = entry.getKey();
            List<Message> messages = entry.getValue();
            if (messages == null || messages.isEmpty()) continue;

            String content = JSON.toJSONString(messages);
            CacheManager.getInstance().save(STORE_NAME,
                    ExpireTime.DAY,
                    DAYS,
                    daystr,
                    content);
        }

        return false;
    }

    public boolean hasMore() {
        return hasMoreToLoad;
    }

    public List<Message> load() {
        List<Message> msgs = new ArrayList<>();

        while (dayOffset < DAYS) {
            // The size is checked before each day is read, so one call can exceed MAX_LOAD_SIZE by
            // a whole day's entries. The remaining days wait for a later call that sees
            // hasMoreToLoad.
            if (msgs.size() > MAX_LOAD_SIZE) {
                hasMoreToLoad = true;
                break;
            }

            Calendar calendar = Calendar.getInstance();
            if (dayOffset > 0) {
                calendar.set(Calendar.HOUR_OF_DAY, -24 * dayOffset);
            }

            String daystr = dateFormat.format(calendar.getTime());
            String msgJsonString = CacheManager.getInstance().read(STORE_NAME, daystr);

            List<Message> dayMessages = null;
            try {
                // A missing or unparsable entry gives null or an exception, and that day then
                // contributes nothing.
                dayMessages = JSON.parseArray(msgJsonString, Message.class);
            } catch (Exception ex) {
                // 解析失败时忽略该日数据
            }

            if (dayMessages != null) {
                msgs.addAll(dayMessages);
            }

            // The entry is removed even when parsing failed, and dayOffset only grows, so each day
            // is read at most once per store instance.
            CacheManager.getInstance().remove(STORE_NAME, daystr);
            dayOffset++;
        }

        return msgs;
    }
}
