package com.vellalin.events;

/**
 * A scan job ended: job type a, scan version b.
 */
public class JobDoneEvent {
    public final int a;
    public final int b;

    public JobDoneEvent(int jobType, int version) {
        this.a = jobType;
        this.b = version;
    }
}
