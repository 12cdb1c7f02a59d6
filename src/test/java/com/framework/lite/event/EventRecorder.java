package com.framework.lite.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helper: records every event of the given type posted on the app's bus.
 */
public class EventRecorder<T> {

    public final List<T> events = new CopyOnWriteArrayList<>();
    private final Class<T> type;

    public EventRecorder(Class<T> type) {
        this.type = type;
        EventBus.getDefault().register(this);
    }

    public void onEvent(Object event) {
        if (type.isInstance(event)) {
            events.add(type.cast(event));
        }
    }

    public T last() {
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    public void stop() {
        EventBus.getDefault().unregister(this);
    }
}
