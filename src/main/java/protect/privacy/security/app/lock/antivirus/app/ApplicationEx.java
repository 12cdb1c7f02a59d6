package protect.privacy.security.app.lock.antivirus.app;

import com.framework.lite.ApplicationFramework;

/**
 * The application class of the app.
 */
public class ApplicationEx extends ApplicationFramework {

    public static ApplicationEx getInstance() {
        return (ApplicationEx) ApplicationFramework.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
