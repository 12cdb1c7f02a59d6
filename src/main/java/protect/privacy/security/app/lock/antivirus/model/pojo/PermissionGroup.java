/*
 * Describes a permission group by name, label, summary and permission strings; the full
 * constructor copies the given list's entries into its own list, so later changes to the caller's
 * list do not show here.
 */
package protect.privacy.security.app.lock.antivirus.model.pojo;

import java.util.ArrayList;
import java.util.List;

public class PermissionGroup {
    public String name;
    public String label;
    public List<String> permissions = new ArrayList<>();
    public String summary;

    public PermissionGroup() {
    }

    public PermissionGroup(String name, String label, List<String> permissions, String summary) {
        this.name = name;
        this.label = label;
        this.permissions.addAll(permissions);
        this.summary = summary;
    }
}
