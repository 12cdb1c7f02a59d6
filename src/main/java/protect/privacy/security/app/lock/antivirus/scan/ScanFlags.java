/*
 * Holds one global scanning flag in a plain static field.
 */
package protect.privacy.security.app.lock.antivirus.scan;

public class ScanFlags {

    public static boolean scanning=false;

}
