package com.vellalin.events;

import com.vellalin.model.JunkInfo;

/**
 * A scan job found junk; a is the scan version.
 */
public class JunkFoundEvent {
    public final int a;
    private final JunkInfo info;

    public JunkFoundEvent(JunkInfo info, int version) {
        this.info = info;
        this.a = version;
    }

    public JunkInfo getMessage() {
        return info;
    }
}
