/*
 * Lazily creates a single instance whose construction registers a WifiConnectReceiver for
 * connectivity broadcasts on the application context, so the first getInstance call is what starts
 * listening.
 */
package protect.privacy.security.app.lock.antivirus.broadcast;

import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.framework.lite.log.Logger;
import com.framework.lite.log.StackTraceUtils;

import protect.privacy.security.app.lock.antivirus.app.ApplicationEx;

public class WifiReceiverRegistrar {
    private static WifiReceiverRegistrar instance = null;
    private WifiConnectReceiver wifiReceiver;

    public static WifiReceiverRegistrar getInstance() {
        // The second null check inside the lock keeps two racing first callers from registering
        // the receiver twice.
        if (instance == null) {
            synchronized (WifiReceiverRegistrar.class) {
                if (instance == null)
                    instance = new WifiReceiverRegistrar();
            }
        }
        return instance;
    }

    private WifiReceiverRegistrar() {
        registerWifiReceiver();
        Logger.d("app_init", StackTraceUtils.getFileLineMethod(1));
    }

    private void registerWifiReceiver() {
        Logger.d("---->", "注册广播成功");
        wifiReceiver = new WifiConnectReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The application context keeps the registration alive beyond any single activity.
        ApplicationEx.getInstance().registerReceiver(wifiReceiver, filter);
    }
}
