package protect.privacy.security.app.lock.antivirus.scan;

/**
 * The security core: made once at start, it makes the managers that follow package changes and
 * scans (security log, caches, unscanned apps, the install scan).
 */
public class CoreManager {

    private static CoreManager instance;

    private CoreManager() {
        SecurityLogManager.getInstance();
        SecurityCacheManager.getInstance();
        UnScannedAppCache.getsInstance();
        InstallQuitScanManager.getInstance();
    }

    public static synchronized CoreManager getInstance() {
        if (instance == null) {
            instance = new CoreManager();
        }
        return instance;
    }
}
