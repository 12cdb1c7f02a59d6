/*
 * Static ActiveAndroid queries over SecurityLogModel rows, told apart by integer type codes: 1024
 * for WiFi connection events, 2048 for app installs, 8192 for upgrades and 32 for one delete case.
 * Install and upgrade rows carry a hasScanned column stored as the text of Boolean.toString. The
 * query methods return unscanned rows, and the two setAppScanStatusSync overloads later flip them
 * to scanned. Nearly every method swallows database exceptions and returns null, an empty or
 * partial list, false or 0 instead of throwing. Several methods wrap their work in
 * beginTransaction/endTransaction, and endTransaction always runs in finally.
 */
package protect.privacy.security.app.lock.antivirus.model.dao;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.framework.lite.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import protect.privacy.security.app.lock.antivirus.model.pojo.SecurityLogModel;

public class SecurityLogDao {
    private static String logTag = "-security-log-";

    /**
     * WiFi安全检测事件专用
     * WiFi Security check for SSID
     */
    public static SecurityLogModel queryWiFiConnectedBySSIDSync(String ssid) {
        // Stays null when no type-1024 row has this wifi_name or the query throws, so callers must
        // null-check the result.
        SecurityLogModel model = null;
        try {
            List<SecurityLogModel> lists = new Select().
                    from(SecurityLogModel.class).
                    where("type == ? and " +
                                    "wifi_name == ? ",
                            1024,
                            ssid)
                    .execute();
            // When several rows share the SSID, only the first one the query returns is used.
            if (lists != null && lists.size() > 0) {
                model = lists.get(0);
            }
        } catch (Exception e) {
        }
        return model;
    }

    /**
     * Returns every type-1024 row, whatever its BSSID or SSID, copied into a new list; on any
     * query exception the list is empty, never null.
     */
    public static List<SecurityLogModel> queryWiFiConnectedByBSSIDSync() {
        List<SecurityLogModel> models = new ArrayList<SecurityLogModel>();
        try {
            List<SecurityLogModel> lists = new Select().
                            from(SecurityLogModel.class).
                            where("type == ? ",
                                    1024).
                            execute();
            if (lists != null && lists instanceof List) {
                models.addAll(lists);
            }
        } catch (Exception e) {
        }
        return models;
    }

    /**
     * Merges the time list of removeLog into log and adds the start time of log. It then deletes
     * the old row and saves log in one transaction. Returns false when that transaction is rolled
     * back.
     */
    public static boolean updateWiFiConnectedLog(SecurityLogModel log, SecurityLogModel removeLog) {

        // The new time list is removeLog's times followed by log's start time. For example,
        // removeLog times [100, 200] and log start 300 give [100, 200, 300].
        ArrayList<Long> shouldBeList = new ArrayList<Long>();
        shouldBeList.addAll(removeLog.strToList().timeList);
        shouldBeList.add(log.eventStartedTime);
        log.timeList = shouldBeList;
        // The merged list is put into log before listToStr and save run, so the saved row is built
        // from it.
        log.listToStr();
        try {
            ActiveAndroid.beginTransaction();
            new Delete().from(SecurityLogModel.class)
                    .where("wifi_SSID == ? ", removeLog.BSSID).execute();
            // The delete and the save share one transaction: if either throws,
            // setTransactionSuccessful is skipped and neither change is committed.
            log.save();
            ActiveAndroid.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * 安装事件和升级事
     * 取未刷新的新安装APP
     */
    public static synchronized List<SecurityLogModel> queryUnScanAppSync(boolean needUpgrated) {
        // Synchronized so that two callers cannot run this read transaction at the same time.
        // Install rows (2048) come first, then upgrade rows (8192) when needUpgrated is true.
        List<SecurityLogModel> ModelList = new ArrayList<SecurityLogModel>();
        try {
            ActiveAndroid.beginTransaction();

            List<SecurityLogModel> lists = new Select().
                    from(SecurityLogModel.class).
                    where("type == ? and hasScanned == ?", 2048, Boolean.toString(false)).
                    execute();
            if (lists != null) {
                ModelList.addAll(lists);
            }
            if (needUpgrated) {
                List<SecurityLogModel> upgradeLists = new Select().
                        from(SecurityLogModel.class).
                        where("type == ? and hasScanned == ?", 8192, Boolean.toString(false)).
                        execute();
                if (upgradeLists != null) {
                    ModelList.addAll(upgradeLists);
                }
            }
            // If the upgrade query throws after the install rows were added, the catch keeps that
            // partial list and returns it.
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
        } catch (Throwable e) {
        } finally {
            ActiveAndroid.endTransaction();
        }
        return ModelList;
    }


    /**
     * upgrade事
     * 取未刷新的升级项
     */
    public static synchronized List<SecurityLogModel> queryUnScanUpgratedAppSync() {
        // Synchronized like queryUnScanAppSync; returns only unscanned upgrade rows (8192), or an
        // empty list on any Throwable.
        List<SecurityLogModel> ModelList = new ArrayList<SecurityLogModel>();
        try {
            ActiveAndroid.beginTransaction();

            List<SecurityLogModel> listA = new Select().
                    from(SecurityLogModel.class).
                    where("type == ? and hasScanned == ?", 8192, Boolean.toString(false)).
                    execute();
            if (listA != null) {
                ModelList.addAll(listA);
            }
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
        } catch (Throwable e) {
        } finally {
            ActiveAndroid.endTransaction();
        }
        return ModelList;
    }


    /**
     * 删除指定包名的SecurityLogModel记录
     */
    public static void deleteByPkgNameSync(String pkgName, int lastVersion, int ignoreType) {
        // ignoreType 4096 deletes every row for the package, whatever its type, inside a
        // transaction. ignoreType 32 deletes only type-32 rows for that package whose
        // currentVersion equals lastVersion, with no transaction. Any other value deletes nothing.
        if (4096 == ignoreType) {
            try {
                ActiveAndroid.beginTransaction();

                new Delete().from(SecurityLogModel.class).where("pkgName = ? ", pkgName).execute();
                ActiveAndroid.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                ActiveAndroid.endTransaction();
            }
        } else if (32 == ignoreType) {
            try {
                new Delete().from(SecurityLogModel.class).where(
                        "type = ? and pkgName = ? and currentVersion = ? ",
                        32,
                        pkgName,
                        lastVersion
                ).execute();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 将指定包名未扫描的记录标记为已扫描
     */
    public static void setAppScanStatusSync(String pkgName) {
        // Does nothing for an empty package name; otherwise it marks all of that package's
        // unscanned rows of any type as scanned.
        if (!StringUtils.isEmpty(pkgName)) {
            try {
                ActiveAndroid.beginTransaction();
                new Update(SecurityLogModel.class).set("hasScanned = ?",
                        Boolean.toString(true))
                        .where("pkgName = ? and hasScanned = ? ",
                                pkgName,
                                Boolean.toString(false)).execute();
                ActiveAndroid.setTransactionSuccessful();
            } catch (Exception e) {
            } catch (Throwable e) {
            } finally {
                ActiveAndroid.endTransaction();
            }
        }

    }


    /**
     * 安装/更新事件
     * 刷新所有APP
     */
    public static void setAppScanStatusSync() {
        try {
            ActiveAndroid.beginTransaction();
            // Both updates run in one transaction, so install and upgrade rows are either both
            // marked scanned or neither is.
            new Update(SecurityLogModel.class).set("hasScanned = ?",
                    Boolean.toString(true))
                    .where("type = ? and " +
                                    "hasScanned = ? ",
                            2048,
                            Boolean.toString(false)).execute();
            new Update(SecurityLogModel.class).set("hasScanned = ?",
                    Boolean.toString(true))
                    .where("type = ? and " +
                                    "hasScanned = ? ",
                            8192,
                            Boolean.toString(false)).execute();

            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            ActiveAndroid.endTransaction();
        }
    }



    /**
     * Rows are sorted by currentVersion descending and the appVersionCode of the first row is
     * returned.
     */
    public static int queryHighestAppVersion(String pkgName) {
        List<SecurityLogModel> lists = new ArrayList<SecurityLogModel>();
        try {
            lists = new Select().
                    from(SecurityLogModel.class).
                    where(" ( type == ?  or type == ?  ) and pkgName == ? ",
                            8192,
                            2048,
                            pkgName)
                    .orderBy("currentVersion DESC ").execute();
        } catch (Exception e) {
        }
        // Defaults to 0 when the package has no install or upgrade rows or the query throws,
        // because lists then stays the initial empty list.
        int appVersionCode = 0;
        if (lists.size() > 0) {
            appVersionCode = lists.get(0).appVersionCode;
        }
        return appVersionCode;
    }
}
