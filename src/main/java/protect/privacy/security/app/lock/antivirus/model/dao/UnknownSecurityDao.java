/*
 * Keeps UnknownSecurityInfo rows pairing a package name with an md5 and a save-time timestamp.
 * Inserts are handed to ThreadUtils.run as a Runnable, while deletes by package name run on the
 * calling thread. Reads return either the full rows or just their md5 values.
 */
package protect.privacy.security.app.lock.antivirus.model.dao;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.framework.lite.task.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import protect.privacy.security.app.lock.antivirus.model.pojo.UnknownSecurityInfo;

/**
 * Database dao of unknown security info.
 */

public class UnknownSecurityDao {
    /**
     * Maps every row to its md5 in query order, keeping duplicates. Query exceptions are not
     * caught here.
     */
    public static List<String> getUnknownSecurityInfoListForMd5() {
        List<UnknownSecurityInfo> infoFullList = new Select().
                from(UnknownSecurityInfo.class).
                execute();
        List<String> md5List = new ArrayList<String>();
        for (UnknownSecurityInfo info : infoFullList) {
            md5List.add(info.md5);
        }
        return md5List;
    }

    public static List<UnknownSecurityInfo> getUnknownSecurityInfoFullList() {
        return new Select().
                from(UnknownSecurityInfo.class).
                execute();
    }

    public static void addUnknownSecurityInfo(final String packageName, final String md5) {
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                // The timestamp is taken when the Runnable runs, not when this method is called. A
                // new row is inserted even if the package already has one.
                UnknownSecurityInfo info = new UnknownSecurityInfo();
                info.packageName = packageName;
                info.md5 = md5;
                info.timestamp = System.currentTimeMillis();
                info.save();
            }
        });
    }

    /**
     * Removes every row with this package name; exceptions are swallowed, so a failed delete is
     * silent.
     */
    public static void removeUnknownSecurityInfo(final String packageName) {
        try {
            new Delete().from(UnknownSecurityInfo.class).
                    where("packageName=?", packageName).
                    execute();
        } catch (Exception e) {
        }
    }
}
