/*
 * A named switch whose flag starts as enabled.
 */
package protect.privacy.security.app.lock.antivirus.model.pojo;

public class ToggleItem{
    public String name;
    public boolean enabled = true;
}
