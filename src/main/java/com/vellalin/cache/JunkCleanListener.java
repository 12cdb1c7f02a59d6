package com.vellalin.cache;

/**
 * Callbacks for junk cleaning progress
 */
public interface JunkCleanListener {

    /**
     * Posted on the UI thread once the item's cleaning is done or scheduled.
     */
    public void onJunkCleanItemEnd(int position);

    /**
     * Posted on the UI thread with a path being removed.
     */
    public void onJunkDeletePath(int position, String path);
}
