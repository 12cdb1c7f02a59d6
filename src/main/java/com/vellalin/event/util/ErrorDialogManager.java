package com.vellalin.event.util;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;

import com.framework.lite.event.EventBus;

public class ErrorDialogManager {

    /**
     * Registers with the bus only while resumed, so events reach this fragment only between
     * onResume and onPause.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class HoneycombManagerFragment extends Fragment {
        private EventBus eventBus;

        public void onEventMainThread(ErrorEvent event) {
        }

        @Override
        public void onPause() {
            eventBus.unregister(this);
            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();
            // The bus is looked up on every resume and kept, so onPause unregisters from the same
            // bus.
            eventBus = BusAwareHolder.current.provider.getBus();
            eventBus.register(this);
        }
    }
}
