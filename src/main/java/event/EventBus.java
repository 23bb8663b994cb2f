package event;

/**
 * The app's one event bus.
 */
public final class EventBus extends EventObservable {
    private static final EventBus INSTANCE = new EventBus();

    private EventBus() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }
}
