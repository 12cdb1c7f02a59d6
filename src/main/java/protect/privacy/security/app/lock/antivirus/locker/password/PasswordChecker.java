/*
 * Stores one owner's lock password as a SHA-256 hex digest and its recovery e-mail as plain text.
 * Both go in the "locker_password" preferences under keys ending in the owner id, so all owners
 * share the file but not the entries.
 */
package protect.privacy.security.app.lock.antivirus.locker.password;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The lock password and recovery e-mail of one owner (2 is message security), kept as a hash and
 * an address in the locker's settings.
 */
public class PasswordChecker {

    private final SharedPreferences prefs;
    private final int ownerId;

    public PasswordChecker(Context context, int ownerId) {
        this.prefs = context.getSharedPreferences("locker_password", Context.MODE_PRIVATE);
        this.ownerId = ownerId;
    }

    /**
     * Digests the UTF-8 bytes and writes each byte as two lowercase hex digits, giving 64
     * characters. Any failure is rethrown as an unchecked exception.
     */
    private static String hash(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isCurrentPasswordEmpty() {
        // An absent key reads as "", so a password that was never set counts as empty. Owner 1
        // reads the key password_1.
        return prefs.getString("password_" + ownerId, "").isEmpty();
    }

    public void setPassword(String password) {
        prefs.edit().putString("password_" + ownerId, hash(password)).apply();
    }

    public boolean verify(String password) {
        // With no stored password this returns false for every input, before any hashing.
        return !isCurrentPasswordEmpty() && hash(password).equals(prefs.getString("password_" + ownerId, ""));
    }

    public boolean hasEmailAddress() {
        return !prefs.getString("email_" + ownerId, "").isEmpty();
    }

    public void setEmailAddress(String email) {
        prefs.edit().putString("email_" + ownerId, email).apply();
    }
}
