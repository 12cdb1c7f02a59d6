/*
 * Exercises the app's database layer through its DAO static methods and direct ActiveAndroid
 * queries. Each test saves rows, then reads them back to check counts, merges and replacements.
 * Later assertions in a test depend on the rows that earlier steps leave behind. Some DAO writes
 * are checked through the polling helper await rather than at once. Server configuration is read
 * through ServerConfigManager, which answers built-in defaults until a JSON document is saved, and
 * again after that document is removed.
 */
package protect.privacy.security.app.lock.antivirus.model.dao;

import com.activeandroid.query.Select;
import com.framework.lite.config.ServerConfigManager;
import com.framework.lite.model.config.ServerConfigDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import protect.privacy.security.app.lock.antivirus.caller.dao.CallBlackNumber;
import protect.privacy.security.app.lock.antivirus.caller.dao.IdentifyNumber;
import protect.privacy.security.app.lock.antivirus.model.pojo.SecurityLogModel;
import protect.privacy.security.app.lock.antivirus.model.pojo.SecurityProblemInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Polls the condition every 20 ms until it returns true, failing with "timed out" once 5
     * seconds have passed. The condition is checked before the clock, so a condition that is
     * already true returns at once without sleeping. An exception thrown by the condition
     * propagates and fails the test.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Saves one log row of the given type for a package and version, marked as not scanned through
     * the string form of false, and returns the saved model.
     */
    private static SecurityLogModel appLog(int type, String pkg, int version) {
        SecurityLogModel model = SecurityLogModel.createLogMode(type);
        model.pkgName = pkg;
        model.appVersionCode = version;
        model.hasScanned = Boolean.toString(false);
        model.save();
        return model;
    }

    @Test
    public void theDatabaseFileIsOpenedAtStart() {
        // The database file lite.db must already exist under the application's database path,
        // although this test touches no table first.
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("lite.db").exists());
    }

    @Test
    public void securityLogQueriesUpdatesAndDeletes() {
        // Four unscanned rows: com.a at versions 3, 5 and 5, and com.b at version 1.
        appLog(2048, "com.a", 3);
        appLog(8192, "com.a", 5);
        appLog(2048, "com.b", 1);
        appLog(32, "com.a", 5);
        // The highest version is taken over all rows of the package, so com.a gives 5 rather than
        // 3, the first one saved. A package with no rows gives 0 rather than failing.
        assertEquals(5, SecurityLogDao.queryHighestAppVersion("com.a"));
        assertEquals(0, SecurityLogDao.queryHighestAppVersion("com.none"));
        // Of the four unscanned rows, the query counts 2 with false and 3 with true, so at least
        // one saved row is left out either way.
        assertEquals(2, SecurityLogDao.queryUnScanAppSync(false).size());
        assertEquals(3, SecurityLogDao.queryUnScanAppSync(true).size());

        // Marking com.a as scanned leaves one row in the wider count. The call with no package
        // then marks every remaining row.
        SecurityLogDao.setAppScanStatusSync("com.a");
        assertEquals(1, SecurityLogDao.queryUnScanAppSync(true).size());
        SecurityLogDao.setAppScanStatusSync();
        assertTrue(SecurityLogDao.queryUnScanAppSync(true).isEmpty());

        // With 5 and 32, the first delete removes exactly one com.a row (4 rows to 3). The second,
        // with 0 and 4096, removes the other two, so only the com.b row survives.
        SecurityLogDao.deleteByPkgNameSync("com.a", 5, 32);
        assertEquals(3, new Select().from(SecurityLogModel.class).execute().size());
        SecurityLogDao.deleteByPkgNameSync("com.a", 0, 4096);
        List<SecurityLogModel> left = new Select().from(SecurityLogModel.class).execute();
        assertEquals(1, left.size());
        assertEquals("com.b", left.get(0).pkgName);
    }

    @Test
    public void wifiConnectionsMergeTheirTimes() {
        // The stored row carries its times in a string. listToStr is called before save, and
        // strToList is called on the queried row before its list is read.
        SecurityLogModel old = SecurityLogModel.createLogMode(1024);
        old.BSSID = "aa:bb";
        old.wifi_name = "\"Home\"";
        old.timeList.add(100L);
        old.listToStr();
        old.save();

        // The lookup matches the name with its surrounding quotes kept.
        SecurityLogModel found = SecurityLogDao.queryWiFiConnectedBySSIDSync("\"Home\"");
        SecurityLogModel now = SecurityLogModel.createLogMode(1024);
        now.BSSID = "aa:bb";
        now.wifi_name = "\"Home\"";
        // Merging the new connection into the found row keeps a single row and appends a second
        // time after the stored 100, instead of saving another row.
        SecurityLogDao.updateWiFiConnectedLog(now, found);

        List<SecurityLogModel> logs = SecurityLogDao.queryWiFiConnectedByBSSIDSync();
        assertEquals(1, logs.size());
        assertEquals(2, logs.get(0).strToList().timeList.size());
        assertEquals(100L, (long) logs.get(0).timeList.get(0));
        // A name with no stored row yields null.
        assertNull(SecurityLogDao.queryWiFiConnectedBySSIDSync("\"Other\""));
    }

    @Test
    public void problemsAndUnknownsAreStored() throws Exception {
        SecurityProblemInfo info = new SecurityProblemInfo();
        info.packageName = "com.bad";
        info.apkPath = "/data/app/bad.apk";
        // A second problem for the same package replaces the first instead of adding a row. After
        // the wait, a single row remains and its apk path is the second one's null.
        SecurityProblemDao.addProblemInfo(info, true);
        SecurityProblemInfo again = new SecurityProblemInfo();
        again.packageName = "com.bad";
        SecurityProblemDao.addProblemInfo(again, false);
        await(() -> {
            List<SecurityProblemInfo> stored = SecurityProblemDao.getUnHandleProblem();
            return stored.size() == 1 && stored.get(0).apkPath == null;
        });
        // Removal is checked without waiting, so with true it must take effect before the call
        // returns.
        SecurityProblemDao.removeProblemInfo(again, true);
        assertTrue(SecurityProblemDao.getUnHandleProblem().isEmpty());

        // The unknown entry is added by package with its digest, found through the digest list,
        // then removed by package alone.
        UnknownSecurityDao.addUnknownSecurityInfo("com.new", "md5-1");
        await(() -> UnknownSecurityDao.getUnknownSecurityInfoListForMd5().contains("md5-1"));
        UnknownSecurityDao.removeUnknownSecurityInfo("com.new");
        assertTrue(UnknownSecurityDao.getUnknownSecurityInfoFullList().isEmpty());
    }

    @Test
    public void serverConfigAnswersStoredValuesElseDefaults() throws Exception {
        // Before any configuration is saved, each key answers a built-in default: false, 24, and 0
        // for a key with no default.
        assertFalse(ServerConfigManager.getServerConfig("go_through_by_splash", Boolean.class));
        assertEquals(24, (int) ServerConfigManager.getServerConfig("notification_invalid_time", Integer.class));
        assertEquals(0, (int) ServerConfigManager.getServerConfig("unknown_key", Integer.class));

        // Saved keys override the defaults once the wait sees them. Removing the stored
        // configuration brings the default back.
        ServerConfigDao.saveConfiguration("{\"go_through_by_splash\":true,\"cloud_scan_type\":2}");
        await(() -> ServerConfigManager.getServerConfig("go_through_by_splash", Boolean.class));
        assertEquals(2, (int) ServerConfigManager.getServerConfig("cloud_scan_type", Integer.class));
        ServerConfigDao.removeConfigurationInfo();
        assertFalse(ServerConfigManager.getServerConfig("go_through_by_splash", Boolean.class));
    }

    @Test
    public void callerNumbersKeepOneRowPerNumber() {
        // Saving a second row with the same number replaces the first as a whole. One row remains
        // with the new title, and the flag that was set only on the first row reads false again.
        IdentifyNumber first = new IdentifyNumber();
        first.number = "+15550100";
        first.isTopSpam = true;
        first.save();
        IdentifyNumber second = new IdentifyNumber();
        second.number = "+15550100";
        second.title = "Delivery";
        second.save();
        List<IdentifyNumber> rows = new Select().from(IdentifyNumber.class).where("number=?", "+15550100").execute();
        assertEquals(1, rows.size());
        assertEquals("Delivery", rows.get(0).title);
        assertFalse(rows.get(0).isTopSpam);

        // Rows sort by timestamp descending, so the one saved with 2 comes first. The or-query
        // matches only the older number, so executeSingle returns that row.
        CallBlackNumber older = new CallBlackNumber();
        older.number = "+15550111";
        older.timestamp = 1;
        older.save();
        CallBlackNumber newer = new CallBlackNumber();
        newer.number = "+15550122";
        newer.contactName = "Sam";
        newer.timestamp = 2;
        newer.save();
        List<CallBlackNumber> black = new Select().from(CallBlackNumber.class).orderBy("timestamp desc").execute();
        assertEquals("Sam", black.get(0).contactName);
        assertEquals(older.number, ((CallBlackNumber) new Select().from(CallBlackNumber.class).where("number=? or number=?", "x", "+15550111").executeSingle()).number);
    }
}
