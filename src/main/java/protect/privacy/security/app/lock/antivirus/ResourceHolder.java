package protect.privacy.security.app.lock.antivirus;

/**
 * Final class with no members; it carries no state.
 */
public final class ResourceHolder {
}
