package com.vellalin.event.util;

/**
 * Has no fields or methods, so its instances carry no state.
 */
public class ErrorEvent {
}
