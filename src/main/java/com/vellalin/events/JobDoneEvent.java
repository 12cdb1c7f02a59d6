package com.vellalin.events;

/**
 * A scan job ended: its job type and scan version.
 */
public class JobDoneEvent {
    public final int jobType;
    public final int version;

    public JobDoneEvent(int jobType, int version) {
        this.jobType = jobType;
        this.version = version;
    }
}
