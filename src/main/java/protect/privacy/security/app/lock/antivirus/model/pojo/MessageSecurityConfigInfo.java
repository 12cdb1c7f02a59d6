/*
 * Database row naming one app, by package name, whose notifications are protected. ProtectionDao
 * adds and deletes these rows by package name.
 */
package protect.privacy.security.app.lock.antivirus.model.pojo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * An app whose notifications message security protects.
 */
@Table(name = "message_security_config")
public class MessageSecurityConfigInfo extends Model {
    @Column(name = "packageName")
    public String packageName;
}
