/*
 * A BasePage built on an Activity that also keeps that activity in a WeakReference for subclasses.
 */
package com.framework.lite.page;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * A page of an activity, which it holds weakly.
 */
public abstract class ActivityPage extends BasePage {

    protected WeakReference<Activity> activityRef;

    public ActivityPage(Activity activity, int style, boolean needBack) {
        super(activity, style, needBack);
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void pageOnResume() {
        // Only forwards to BasePage, whose version does nothing.
        super.pageOnResume();
    }
}
