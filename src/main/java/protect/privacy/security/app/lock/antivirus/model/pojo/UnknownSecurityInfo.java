/*
 * ActiveAndroid model: each saved instance becomes one row of unknown_security, with the package
 * name, the md5 and a timestamp as its columns.
 */
package protect.privacy.security.app.lock.antivirus.model.pojo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * An app whose hash the cloud didn't know.
 */
@Table(name = "unknown_security")
public class UnknownSecurityInfo extends Model {
    @Column(name = "packageName")
    public String packageName;
    @Column(name = "md5")
    public String md5;
    @Column(name = "timestamp")
    public long timestamp;
}
