/*
 * Loads all ScanCache rows into a map keyed by md5. It saves batches of verdicts inside one
 * database transaction, replacing rows with the same md5.
 */
package protect.privacy.security.app.lock.antivirus.model.dao;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import protect.privacy.security.app.lock.antivirus.model.pojo.ScanCache;

/**
 * The cloud verdicts kept on the device, by APK md5.
 */
public class ScanCacheStore {

    public static Map<String, ScanCache> getScanCache() {
        Map<String, ScanCache> map = new HashMap<>();
        List<ScanCache> list = new Select().from(ScanCache.class).execute();
        for (ScanCache cache : list) {
            // If two rows share an md5, the one read later wins in the map.
            map.put(cache.md5, cache);
        }
        return map;
    }

    /**
     * Stores the verdicts, each replacing an older one of the same md5.
     */
    public static void saveLionScanCacheList(List<ScanCache> list) {
        ActiveAndroid.beginTransaction();
        try {
            for (ScanCache cache : list) {
                // Each item deletes then saves, so if one list repeats an md5, only its last entry
                // remains.
                new Delete().from(ScanCache.class).where("md5=?", cache.md5).execute();
                cache.save();
            }
            // This is reached only when every delete and save succeeded. Otherwise endTransaction
            // in the finally block rolls the whole batch back.
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}
