package com.vellalin.event.util;

/**
 * The bus-aware object whose bus the error dialog fragment listens on.
 */
class BusAwareHolder {
    static BusAwareBase<?> current;
}
