/*
 * Holds a single locker entry name in a public, mutable field.
 */
package protect.privacy.security.app.lock.antivirus.locker.model;

public class LockerItem {
    public String name;

    public LockerItem(String name){
        this.name = name;
    }
}
