/*
 * A service that refuses binding, since onBind returns null, so it can only be started.
 */
package protect.privacy.security.app.lock.antivirus.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ForegroundToolBarService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
