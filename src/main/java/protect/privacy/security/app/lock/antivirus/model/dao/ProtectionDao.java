/*
 * Keeps the protected packages as MessageSecurityConfigInfo rows. Adding deletes any existing rows
 * for that package before saving a new one, and removing deletes all of them.
 */
package protect.privacy.security.app.lock.antivirus.model.dao;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import protect.privacy.security.app.lock.antivirus.model.pojo.MessageSecurityConfigInfo;

/**
 * The apps whose notifications message security protects.
 */
public class ProtectionDao {

    public static List<MessageSecurityConfigInfo> selectMessageSecurityConfigs() {
        return new Select().from(MessageSecurityConfigInfo.class).execute();
    }

    public static List<String> getPackages() {
        List<String> packages = new ArrayList<>();
        for (MessageSecurityConfigInfo info : selectMessageSecurityConfigs()) {
            packages.add(info.packageName);
        }
        return packages;
    }

    public static void addMessageSecurityRule(String packageName) {
        // Deleting first makes adds idempotent: adding the same package twice leaves one row, so
        // getPackages lists it once.
        removeMessageSecurityRule(packageName);
        MessageSecurityConfigInfo info = new MessageSecurityConfigInfo();
        info.packageName = packageName;
        info.save();
    }

    public static void removeMessageSecurityRule(String packageName) {
        // Removing a package that has no rows deletes nothing and raises no error.
        new Delete().from(MessageSecurityConfigInfo.class).where("packageName=?", packageName).execute();
    }
}
