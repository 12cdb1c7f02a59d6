package protect.privacy.security.app.lock.antivirus.model.dao;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import protect.privacy.security.app.lock.antivirus.model.pojo.ScanCache2;

/**
 * The cloud verdicts kept on the device, by APK md5.
 */
public class ScanCacheStore {

    public static Map<String, ScanCache2> getScanCache() {
        Map<String, ScanCache2> map = new HashMap<>();
        List<ScanCache2> list = new Select().from(ScanCache2.class).execute();
        for (ScanCache2 cache : list) {
            map.put(cache.md5, cache);
        }
        return map;
    }

    /**
     * Stores the verdicts, each replacing an older one of the same md5.
     */
    public static void saveLionScanCacheList(List<ScanCache2> list) {
        ActiveAndroid.beginTransaction();
        try {
            for (ScanCache2 cache : list) {
                new Delete().from(ScanCache2.class).where("md5=?", cache.md5).execute();
                cache.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}
