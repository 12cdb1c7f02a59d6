/*
 * Database row holding one APK's verdict, looked up by md5, with the package name, a score and a
 * virus name.
 */
package protect.privacy.security.app.lock.antivirus.model.pojo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A cloud verdict kept locally, by APK md5.
 */
@Table(name = "scan_cache")
public class ScanCache extends Model {
    @Column(name = "md5")
    public String md5;
    @Column(name = "pkgName")
    public String pkgName;
    @Column(name = "score")
    public int score;
    /**
     * The virus name.
     */
    @Column(name = "problem")
    public String problem;

    /**
     * Only builds the object. Nothing is stored until save, which
     * ScanCacheStore.saveLionScanCacheList calls.
     */
    public static ScanCache createScanLocalCache(String md5, String pkgName, int score, String virusName) {
        ScanCache cache = new ScanCache();
        cache.md5 = md5;
        cache.pkgName = pkgName;
        cache.score = score;
        cache.problem = virusName;
        return cache;
    }
}
