package protect.privacy.security.app.lock.antivirus.scan;

/**
 * Its class object guards the start of a background Wi-Fi scan.
 */
public final class ManagerLock {
    private ManagerLock() {
    }
}
