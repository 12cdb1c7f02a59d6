package com.framework.lite.page;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.framework.lite.event.EventBus;

import java.lang.reflect.Method;

/**
 * A page of a screen: it inflates the layout named by style; doInit runs when the host first takes
 * getView() for its screen. The host forwards the lifecycle. A page with onEvent handlers is on the bus
 * until it is destroyed.
 */
public abstract class BasePage {

    protected Context context;
    private final View rootView;
    private final boolean needBack;
    private boolean visible;
    private boolean initialized;

    public BasePage(Context context, int style, boolean needBack) {
        this.context = context;
        this.needBack = needBack;
        this.rootView = LayoutInflater.from(context).inflate(style, null);
    }

    private boolean hasEventHandlers() {
        for (Method method : getClass().getMethods()) {
            if (method.getName().startsWith("onEvent") && method.getParameterTypes().length == 1) {
                return true;
            }
        }
        return false;
    }

    protected abstract void doInit();

    /**
     * The page's view, set up on the first call.
     */
    public View getView() {
        if (!initialized) {
            initialized = true;
            doInit();
            if (hasEventHandlers()) {
                EventBus.getDefault().register(this);
            }
        }
        return rootView;
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public <T extends View> T findViewById(Class<T> type, int id) {
        return type.cast(rootView.findViewById(id));
    }

    public void bindClicks(int[] ids, View.OnClickListener listener) {
        for (int id : ids) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    /**
     * The host tells the page when it is shown or hidden.
     */
    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            onVisibleChanged(visible);
        }
    }

    protected void onVisibleChanged(boolean isVisible) {
    }

    protected void pageOnResume() {
    }

    /**
     * The host calls this when its screen resumes.
     */
    public void onHostResume() {
        pageOnResume();
    }

    public void pageOnDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * True when the page handled the back key; a page with a back button closes its screen.
     */
    public boolean onBackPressed() {
        if (needBack && context instanceof Activity) {
            ((Activity) context).finish();
            return true;
        }
        return false;
    }
}
