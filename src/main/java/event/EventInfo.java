/*
 * Pairs an event name with its parameter bundle. EventObservable.sendEvent builds one per send and
 * hands it to every observer's onUpdate.
 */
package event;

import android.os.BaseBundle;

/**
 * An event: its name and its parameters.
 */
public class EventInfo {
    private final String eventName;
    private final BaseBundle params;

    public EventInfo(String eventName, BaseBundle params) {
        this.eventName = eventName;
        this.params = params;
    }

    public String getEventName() {
        return eventName;
    }

    public BaseBundle getParams() {
        return params;
    }
}
