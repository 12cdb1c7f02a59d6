/*
 * Stores SecurityProblemInfo rows keyed by packageName. Adding deletes any rows for the same
 * package and then saves, which replaces the old entry. Adding and removing run either on the
 * calling thread or as a Runnable passed to ThreadUtils.run, as the sync flag selects. Reads
 * return all stored rows.
 */
package protect.privacy.security.app.lock.antivirus.model.dao;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.framework.lite.task.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import protect.privacy.security.app.lock.antivirus.model.pojo.SecurityProblemInfo;

/**
 * Database dao of problem info.
 */

public class SecurityProblemDao {
    /**
     * Returns every stored problem row with no filter; if the query throws, the result is an empty
     * list.
     */
    public static List<SecurityProblemInfo> getUnHandleProblem() {
        List<SecurityProblemInfo> problemList = new ArrayList<SecurityProblemInfo>();
        try {
            List<SecurityProblemInfo> problems = new Select().
                    from(SecurityProblemInfo.class).
                    execute();
            problemList.addAll(problems);
        } catch (Exception e) {
        } catch (Throwable e) {
        }
        return problemList;
    }

    public static void addProblemInfo(final SecurityProblemInfo info, boolean sync) {
        if (sync) {
            // The delete must come before the save, or the new row would be removed along with the
            // old ones for that package.
            deleteProblemInfo(info);
            saveProblemInfo(info);
        } else {
            ThreadUtils.run(new Runnable() {
                @Override
                public void run() {
                    deleteProblemInfo(info);
                    saveProblemInfo(info);
                }
            });
        }
    }

    public static void removeProblemInfo(final SecurityProblemInfo info, boolean sync) {
        if (sync) {
            deleteProblemInfo(info);
        } else {
            ThreadUtils.run(new Runnable() {
                @Override
                public void run() {
                    deleteProblemInfo(info);
                }
            });
        }
    }

    /**
     * Not wrapped in try, so a save failure reaches the caller in sync mode, or the Runnable in
     * async mode.
     */
    private static void saveProblemInfo(SecurityProblemInfo info) {
        info.save();
    }

    private static void deleteProblemInfo(SecurityProblemInfo info) {
        try {
            new Delete().from(SecurityProblemInfo.class).
                    where("packageName=?", info.packageName).
                    execute();
        } catch (Exception e) {
        }
    }
}
