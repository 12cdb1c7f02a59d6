package com.framework.lite.model.event;

/**
 * Carries no data; only its type tells it apart.
 */
public class RefreshEvent {
}
