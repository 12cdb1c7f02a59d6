package protect.privacy.security.app.lock.antivirus.model.pojo;

import java.io.Serializable;

/**
 * An app, by package name.
 */
public class AppItemInfo implements Serializable {
    public String packageName;
}
