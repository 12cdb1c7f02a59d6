/*
 * Supplies an EventBus: the assigned bus, or else the default bus.
 */
package com.vellalin.event.util;

import com.framework.lite.event.EventBus;

public class EventBusProvider {
    EventBus bus;

    EventBus getBus() {
        return bus != null ? bus : EventBus.getDefault();
    }
}
