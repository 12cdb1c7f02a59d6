package com.vellalin.events;

import com.vellalin.model.JunkInfo;

/**
 * A scan job found junk, in the scan of the given version.
 */
public class JunkFoundEvent {
    public final int version;
    private final JunkInfo info;

    public JunkFoundEvent(JunkInfo info, int version) {
        this.info = info;
        this.version = version;
    }

    public JunkInfo getMessage() {
        return info;
    }
}
