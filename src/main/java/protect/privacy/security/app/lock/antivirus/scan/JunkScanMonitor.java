/*
 * Runs a background junk pre-scan and reports its size. tryPreScanJunk returns early if a full or
 * half clean was recorded today, or a full clean was less than five hours ago. Otherwise it posts
 * a TimestampHolder with the stored preScanDataSize, unless a preload already started today. If no
 * size is stored, it starts a preload through JunkScanner with this object as callback. onScanEnd
 * clears isPreloading and, unless JunkCleanActivity is cleaning and no full clean happened today,
 * stores and posts the scanner's total junk size.
 */
package protect.privacy.security.app.lock.antivirus.scan;

import android.content.Context;

import com.framework.lite.event.EventBus;
import com.framework.lite.preference.PreferenceUtils;
import com.framework.lite.task.ThreadUtils;
import com.framework.lite.utils.DateUtils;
import com.vellalin.cache.JunkScanner;
import com.vellalin.cache.ScanCallback;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import protect.privacy.security.app.lock.antivirus.activity.JunkCleanActivity;
import protect.privacy.security.app.lock.antivirus.app.ApplicationEx;
import protect.privacy.security.app.lock.antivirus.model.bean.TimestampHolder;

public class JunkScanMonitor implements ScanCallback {

    private static JunkScanMonitor instance;

    /**
     * Application context from ApplicationEx, held for the life of the singleton.
     */
    private Context context;

    /**
     * Set before the preload is posted to the UI thread, so a second call in between cannot start
     * another; cleared when the scan ends or is interrupted.
     */
    private AtomicBoolean isPreloading=new AtomicBoolean(false);

    private long cleanedSize=0;
    private Set<String> clearedPaths=new HashSet<>();

    /**
     * Start time of the last preloadJunk; tryPreScanJunk posts a stored size only if this is not
     * today.
     */
    private long lastPreloadTime;
    /**
     * Last known total junk size; zero means none is known, and tryPreScanJunk then starts a
     * preload.
     */
    private long preScanDataSize;


    private JunkScanMonitor(){
        context= ApplicationEx.getInstance();
    }

    public static JunkScanMonitor getInstance(){
        if (instance == null) {
            synchronized (JunkScanMonitor.class) {
                if (instance == null) {
                    instance = new JunkScanMonitor();
                }
            }
        }
        return instance;

    }



    @Override
    public void onScanStart(int scanVersion) {
        // Reset so that a size from an earlier scan is not posted while a new one runs.
        preScanDataSize=0;
    }

    @Override
    public void onSucScanOnePath(int scanVersion, String path) {

    }

    @Override
    public void onJunkDataUpdate(int scanVersion, int junkKey) {

    }

    @Override
    public void onScanSectionEnd(int scanVersion, int tabType) {

    }

    @Override
    public void onScanEnd(int scanVersion) {
        isPreloading.set(false);

        // No size is stored or posted while JunkCleanActivity reports a clean in progress.
        if(!JunkCleanActivity.cleaning){
            long lastJunkClean = PreferenceUtils.getLong("last_junk_clean", 0L);
            boolean isSameDay= DateUtils.isToday(lastJunkClean);
            if(!isSameDay) {
                preScanDataSize = JunkScanner.getInstance(context).getTotalJunkSize();
                EventBus.getDefault().post(new TimestampHolder(JunkScanner.getInstance(context).getTotalJunkSize()));
            }
        }
    }

    @Override
    public void onScanInterrupted(int scanVersion) {
        isPreloading.set(false);
    }

    public void setPreScanDataSize(long scanDataSize){
        this.preScanDataSize=scanDataSize;
    }


    public void onFullApkCleaned(){
        cleanedSize=0;
        clearedPaths.clear();
    }

    public void tryPreScanJunk(){

        // Example: a full clean yesterday at 23:00 and now 02:00 passes the isToday test, but 3
        // hours is under the 5-hour limit, so nothing happens.
        long lastHalfJunkClean= PreferenceUtils.getLong("last_half_junk_clean", 0L);

        if(DateUtils.isToday(lastHalfJunkClean)){
            return;
        }
        long lastJunkClean = PreferenceUtils.getLong("last_junk_clean", 0L);
        if(DateUtils.isToday(lastJunkClean)){
            return;
        }
            // 距离上次一清理时间小于5小时

        if((System.currentTimeMillis()-lastJunkClean)<5*60 *60 * 1000){
            return ;
        }

        // A positive stored size is posted without scanning again, at most while no preload has
        // started today.
        if(preScanDataSize > 0) {

            boolean isSameDay= DateUtils.isToday(lastPreloadTime);
            if(!isSameDay) {
                EventBus.getDefault().post(new TimestampHolder(preScanDataSize));
            }
        } else {
            preloadJunk();
        }

    }


    private void  preloadJunk(){
        // Also skips when the scanner already holds junk data from an earlier scan.
        if(isPreloading.get()||  JunkScanner.getInstance(context).getTotalJunkSize()>0){
            return;
        }
        isPreloading.set(true);
        lastPreloadTime=System.currentTimeMillis();
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag takes the boolean returned by startPreload, so if that is false a later
                // preloadJunk is no longer blocked.
                isPreloading.set(JunkScanner.getInstance(context).startPreload(29, JunkScanMonitor.this));

            }
        });
    }
}
