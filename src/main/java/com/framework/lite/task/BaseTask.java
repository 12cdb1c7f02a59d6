package com.framework.lite.task;

/**
 * A task that runs on a worker thread once its checkValid() passes.
 */
public abstract class BaseTask implements Runnable {

    public void start() {
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                if (checkValid()) {
                    BaseTask.this.run();
                }
            }
        });
    }

    protected boolean checkValid() {
        return true;
    }

    @Override
    public abstract void run();
}
