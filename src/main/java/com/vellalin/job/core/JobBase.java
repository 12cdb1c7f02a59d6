package com.vellalin.job.core;

import com.vellalin.task.TaskExecutor;

/**
 * A job that runs on a background thread once started.
 */
public abstract class JobBase implements Runnable {

    public void start() {
        TaskExecutor.run(this);
    }

    @Override
    public abstract void run();
}
