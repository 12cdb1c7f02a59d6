package protect.privacy.security.app.lock.antivirus.locker.manager;

/**
 * Starts the locker once: its lock manager then follows the screen and lock events.
 */
public class LockerInitializer {

    private static LockerInitializer instance;

    private LockerInitializer() {
        LockScreenManager.getInstance();
    }

    public static synchronized LockerInitializer getInstance() {
        if (instance == null) {
            instance = new LockerInitializer();
        }
        return instance;
    }
}
