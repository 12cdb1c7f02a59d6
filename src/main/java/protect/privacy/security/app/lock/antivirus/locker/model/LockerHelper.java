/*
 * Declares an empty class with no fields or methods.
 */
package protect.privacy.security.app.lock.antivirus.locker.model;

public class LockerHelper {
}
