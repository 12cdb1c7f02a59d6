package com.framework.lite.event;

import java.util.concurrent.Executors;

/**
 * The app's one event bus: greenrobot's EventBus 2.4 (onEvent, onEventMainThread,
 * onEventBackgroundThread, onEventAsync), its background and async handlers on one serial
 * thread so that a job's events keep their post order.
 */
public class EventBus {

    private static final EventBus defaultInstance = new EventBus();

    private final de.greenrobot.event.EventBus bus = de.greenrobot.event.EventBus.builder()
            .executorService(Executors.newSingleThreadExecutor())
            .logNoSubscriberMessages(false)
            .sendNoSubscriberEvent(false)
            .build();

    public static EventBus getDefault() {
        return defaultInstance;
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public boolean isRegistered(Object subscriber) {
        return bus.isRegistered(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }
}
