/*
 * Keeps observer lists keyed by event name. sendEvent wraps the name and bundle in an EventInfo
 * and posts a task to the main thread. That task calls onUpdate on each observer listed for that
 * name when it runs.
 */
package event;

import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Observers by event name. Events sent from any thread reach the observers on the main thread.
 */
public class EventObservable {
    private final Map<String, List<EventObserver>> observers = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void addObserver(String eventName, EventObserver observer) {
        // computeIfAbsent creates the list on the first add for a name. The contains check stops
        // the same observer from being listed twice under one name.
        List<EventObserver> list = observers.computeIfAbsent(eventName, key -> new CopyOnWriteArrayList<>());
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public void removeObserver(String eventName, EventObserver observer) {
        List<EventObserver> list = observers.get(eventName);
        if (list != null) {
            list.remove(observer);
        }
    }

    public void sendEvent(String eventName, BaseBundle params) {
        EventInfo info = new EventInfo(eventName, params);
        // The list is looked up inside the posted task, so observers added or removed before the
        // task runs are taken into account. The copy-on-write list lets an observer remove itself
        // during the loop.
        mainHandler.post(() -> {
            List<EventObserver> list = observers.get(eventName);
            if (list != null) {
                for (EventObserver observer : list) {
                    observer.onUpdate(this, info);
                }
            }
        });
    }
}
