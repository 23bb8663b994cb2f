/*
 * Receives events from EventObservable on the main thread, with the sender and the event.
 */
package event;

public interface EventObserver {
    void onUpdate(EventObservable observable, EventInfo eventInfo);
}
