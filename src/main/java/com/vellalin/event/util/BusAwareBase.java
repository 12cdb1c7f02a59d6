/*
 * Abstract base that gives subclasses a shared EventBusProvider field.
 */
package com.vellalin.event.util;

public abstract class BusAwareBase<T> {
    protected EventBusProvider provider;
}
