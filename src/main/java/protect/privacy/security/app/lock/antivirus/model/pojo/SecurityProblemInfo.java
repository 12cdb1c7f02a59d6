package protect.privacy.security.app.lock.antivirus.model.pojo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A risky app found by a scan and not handled yet.
 */
@Table(name = "security_problem")
public class SecurityProblemInfo extends Model {
    @Column(name = "packageName")
    public String packageName;
    @Column(name = "apkPath")
    public String apkPath;
}
