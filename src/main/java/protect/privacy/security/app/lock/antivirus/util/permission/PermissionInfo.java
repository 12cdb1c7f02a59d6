package protect.privacy.security.app.lock.antivirus.util.permission;

/**
 * A permission of an app, as the app's risk report groups them.
 */
public class PermissionInfo {
}
