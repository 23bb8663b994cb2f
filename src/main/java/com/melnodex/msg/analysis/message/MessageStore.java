/*
 * Storage contract that MessageManager uses to persist unsent messages and page them back.
 */
package com.melnodex.msg.analysis.message;

import java.util.List;

public interface MessageStore {
    public boolean save(List<Message> msgs);
    public boolean hasMore(); // 是否有更多数据需要加载
    public List<Message> load(); // 从各个存储中加载消息

}
