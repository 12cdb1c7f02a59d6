/*
 * Shows a library-update screen, starts the top-spam download, and after a fixed delay records the
 * new local count and update time. It then posts a CallerUpdateEvent and shows the count.
 */
package protect.privacy.security.app.lock.antivirus.activity;

import android.os.Bundle;

import com.framework.lite.event.EventBus;
import com.framework.lite.preference.PreferenceUtils;
import com.framework.lite.task.ThreadUtils;
import com.framework.lite.utils.FormatUtils;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.caller.event.CallerUpdateEvent;
import protect.privacy.security.app.lock.antivirus.caller.manager.CallerManager;

/**
 * Updates the local caller library: downloads the top spam numbers, then records the server's
 * number count as the local one and the update time, and tells the caller pages.
 */
public class CallerLibUpdateActivity extends PlainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageTitle(R.string.caller_security_update);
        setContent(getString(R.string.caller_lib_updating));
        // The download is only started here; the scheduled task below does not wait for it to
        // finish.
        CallerManager.getInstance().updateLocalTopSpams();
        // Once the 1500 delay passed to ThreadUtils has run, the server count saved under
        // "current_server_call_number" is copied to "current_local_call_number". Both read 0 when
        // nothing was saved.
        ThreadUtils.scheduleTaskOnUiThread(1500, new Runnable() {
            @Override
            public void run() {
                long count = PreferenceUtils.getLong("current_server_call_number", 0);
                PreferenceUtils.setLong("current_local_call_number", count);
                PreferenceUtils.setLong("last_caller_update_time", System.currentTimeMillis());
                EventBus.getDefault().post(new CallerUpdateEvent());
                // The preferences and the event are written even if the screen is closing; only
                // the text update is skipped then.
                if (!isFinishing()) {
                    setContent(getString(R.string.caller_lib_updated, FormatUtils.formatLocaleLong(count)));
                }
            }
        });
    }
}
