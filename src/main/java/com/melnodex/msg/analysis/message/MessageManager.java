/*
 * Queues messages and uploads them in batches of up to 30 through an HTTP bulk request. On
 * creation it posts loadMessages to the main thread, which fills cache from DailyMessageStore.
 * Messages enqueued before that go to memory and are then put at the front of cache; once ready is
 * set, new messages go straight into cache. sendPending takes batches from the front of cache,
 * each successful upload triggers the next one, and a failed upload puts its messages back at the
 * front. persistOnDestroy saves what is left for the next start.
 */
package com.melnodex.msg.analysis.message;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.melnodex.msg.MsgSdk;
import com.melnodex.msg.ad.UserAgentCache;
import com.melnodex.msg.utils.CommonUtils;
import com.melnodex.msg.utils.NetworkStateUtil;
import com.melnodex.msg.utils.log.AppLog;
import com.melnodex.msg.utils.network.HttpCallbacks;
import com.melnodex.msg.utils.network.HttpRequestFactory;
import com.melnodex.msg.utils.network.LogRequestBuilder;
import com.melnodex.msg.utils.network.RequestConfig;

import http.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * 连接object和transport，负责发送消息队列中的内容
 */
public class MessageManager {
    private static final String TAG = "";
    private static MessageManager instance = null;
    private MessageStore store;
    private List<Message> cache;
    private List<Message> memory;

    private boolean ready;
    private boolean isFirstSend;

    public static MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }

        return instance;
    }

    private MessageManager() {
        store = new DailyMessageStore();

        cache = new CopyOnWriteArrayList<>();
        memory = new CopyOnWriteArrayList<>();
        ready = false;
        isFirstSend = true;

        // 启动后读取上次的缓存内容
        Handler handler = new Handler(Looper.getMainLooper());
        // Loading runs later on the main thread, so calls made before it runs still see ready as
        // false.
        handler.post(this::loadMessages);
    }

    private void loadMessages() {
        List<Message> msgs = store.load();
        if (msgs != null) { // 加载之前的缓存
            cache.addAll(msgs);

            AppLog.logDebug(TAG, "load msg from store:" + cache.size());
        }

        if (memory.size() > 0) { // 把早于缓存读完之前的数据加入
            // Inserted at index 0 so these newer messages come before the stored ones and go out
            // first.
            cache.addAll(0, memory);
            AppLog.logDebug(TAG, "load msg from memory:" + memory.size());

        }

        ready = true;

        // 缓存导入到数据后考虑进行一次flush
        if (NetworkStateUtil.isConnected()) {
            sendPending(false);
        }
    }

    private static final int BATCH_SIZE = 30;

    private void uploadBatch(final List<Message> msgs) {
        String content = JSON.toJSONString(msgs);
        String ua = "";
        if (msgs != null && msgs.size() > 0) {
            for (Message item : msgs) {
                // The user agent is attached only when the batch holds the message with id 1, the
                // first id numbered in the main process.
                if (item.getId() == 1) { // 第一条需要加上UA
                    ua = UserAgentCache.getInstance().getUserAgent(false);
                }
            }
        }
        RequestConfig requestConfig = LogRequestBuilder.buildBulkRequest(content, ua);

        AppLog.logDebug(TAG, "send bulk:" + msgs.size());
        HttpRequestFactory.create()
                .execute(requestConfig, null, false, new HttpCallbacks.EmptyResultCallback<JSONObject>() {
                            @Override
                            public void onResult(JSONObject result) { // 发送成功后可以进行下一组消息的上传
                                AppLog.logDebug("TAG", "");
                                sendPending(true);
                            }
                        },
                        new HttpCallbacks.ErrorCallback() {
                            @Override
                            public void onError(Response error) { // 失败后把消息重新加入到缓存
                                AppLog.logDebug(TAG, error.getMessage() + "");

                                // The batch returns to the front of cache only when the error
                                // response is not a success, so it is retried on a later send.
                                if(!error.isSuccess()) {
                                    cache.addAll(0, msgs);
                                } else {
                                    // 服务器已收到（状态200），继续发送下一组
                                    sendPending(true);
                                }
                            }
                        }, true, true);
    }

    public void track(Message msg) {
        enqueue(msg, false);
    }

    public void enqueue(Message msg, boolean force) {
        if (ready) { // 缓存加载完成，可以继续添加
            // New messages go to the front, so batches carry the newest messages first.
            cache.add(0, msg);
            AppLog.logDebug(TAG, "add msg to cache:" + cache.size());


            if (NetworkStateUtil.isConnected()) {
                sendPending(force);
            }
        } else { // 缓存加载中，先添加到内存
            memory.add(0, msg);
            AppLog.logDebug(TAG, "add msg to memory:" + memory.size());

        }
    }

    public void persistOnDestroy() {
        // app退出是把剩下的消息保存下来，留待下次发送
        AppLog.logDebug(TAG, "ondestroy");

        if (!cache.isEmpty()) {
            // save keeps only messages created in the last three days, and the in-memory queue is
            // left as it is.
            store.save(cache);
            AppLog.logDebug(TAG, "aftersave:" + cache.size());
        }
    }

    public void flush() {
        if (NetworkStateUtil.isConnected()) {
            sendPending(false);
        }
    }

    public void sendPending(boolean force) { // 尽量发送所有待发事件
        AppLog.logDebug("TAG", "");

        if (MsgSdk.getController() == null) {
            return;
        }

        // 需要等待OAID ready才能发
        if (!CommonUtils.isValidId(MsgSdk.getBackupOaid()) && !CommonUtils.isValidId(MsgSdk.getOaid())) {

            if(!MsgSdk.isOaidReady()) {
                return;
            }

            if (MsgSdk.getController().needsBackupOaid() && !MsgSdk.isBackupOaidReady()) {
                return;
            }
        }

        // 每次打开应用第一次发送不考虑队列长度，直接上传已有数据
        if (isFirstSend) {
            force = true;
            isFirstSend = false;
        }

        // The queue is topped up from the store only when fewer than 30 messages are waiting, and
        // loaded messages go to the back.
        if (cache.size() < BATCH_SIZE) { // 如果内存中缓存的消息不够，获取离线的缓存
            if (store.hasMore()) {
                List<Message> msgs = store.load();

                cache.addAll(msgs);
            }
        }

        if (cache.size() == 0) return;
        // Example: with 12 queued and no force, the method returns here. With 75 queued it sends
        // 30, and each success calls back with force true, sending 30 and then 15.
        if (!force && cache.size() < BATCH_SIZE) return;

        List<Message> batch = new ArrayList<>();
        while (cache.size() > 0) {
            batch.add(cache.remove(0));

            if (batch.size() >= BATCH_SIZE) {
                break;
            }
        }

        if (!batch.isEmpty()) {
            uploadBatch(batch);
        }
    }
}
