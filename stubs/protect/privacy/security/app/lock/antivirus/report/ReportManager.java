// Stand-in for the statistics reports (an outside service): the pings are only logged.
package protect.privacy.security.app.lock.antivirus.report;

import android.util.Log;

public class ReportManager {

    public static void reportRetention() {
        Log.i("report", "retention");
    }

    public static void reportActivity() {
        Log.i("report", "activity");
    }
}
