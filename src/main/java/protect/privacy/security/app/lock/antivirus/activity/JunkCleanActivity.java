/*
 * Runs a junk scan and shows the size found in each of five sections as the scanner reports
 * progress. After the scan ends it enables cleaning of the checked items. A second button stops
 * running apps to free memory. Section keys 1 to 5 index the two arrays at key - 1, and the
 * scanner is the shared JunkScanner instance, queried for sizes and data on each callback.
 */
package protect.privacy.security.app.lock.antivirus.activity;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.framework.lite.activity.BaseActivity;
import com.framework.lite.model.domain.ItemRecord;
import com.framework.lite.preference.PreferenceUtils;
import com.vellalin.cache.JunkScanner;
import com.vellalin.cache.ScanCallback;
import com.vellalin.model.JunkInfo;
import com.vellalin.model.JunkNode;

import java.util.ArrayList;
import java.util.List;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.scan.JunkCleanQueue;
import protect.privacy.security.app.lock.antivirus.scan.MemoryBoostManager;

/**
 * Junk clean: scans all junk kinds, shows each section's size, cleans the checked items, and boosts
 * memory.
 */
public class JunkCleanActivity extends BaseActivity implements View.OnClickListener, ScanCallback {

    /**
     * True from the start of a clean until the screen closes.
     */
    public static boolean cleaning;

    /**
     * The rows of sections 1 to 5, with their titles.
     */
    private static final int[] SECTION_VIEWS = {R.id.tv_junk_apks, R.id.tv_junk_cache, R.id.tv_junk_residual, R.id.tv_junk_ad, R.id.tv_junk_memory};
    /**
     * Paired with SECTION_VIEWS by index; for example, key 3 uses index 2, the residual-files row
     * and its title.
     */
    private static final int[] SECTION_TITLES = {R.string.junk_obsolete_apks, R.string.junk_cache_junk, R.string.junk_redisual_junk_files, R.string.junk_ad_cache, R.string.junk_memory_boost};

    private JunkScanner scanner;
    /**
     * Set only by onScanEnd; onDestroy reads it to know whether a scan is still running.
     */
    private boolean scanEnded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_clean);
        setPageTitle(R.string.junk_clean_title);
        bindClicks(new int[]{R.id.btn_clean, R.id.btn_boost}, this);
        // Cleaning stays off until onScanEnd, so it never runs on partial scan data.
        findViewById(R.id.btn_clean).setEnabled(false);
        scanner = JunkScanner.getInstance(getApplicationContext());
        scanner.startScan(0x1d, this);
    }

    @Override
    protected void onDestroy() {
        cleaning = false;
        if (!scanEnded) {
            // Leaving the screen stops the scan.
            scanner.stopAllJob();
        }
        super.onDestroy();
    }

    private String size(long bytes) {
        return Formatter.formatFileSize(this, bytes);
    }

    private void showSection(int key) {
        // Assumes key is 1 to 5; each row reads as title, two spaces and the formatted size.
        findViewById(TextView.class, SECTION_VIEWS[key - 1]).setText(getString(SECTION_TITLES[key - 1]) + "  " + size(scanner.getSectionJunkSize(key)));
    }

    @Override
    public void onScanStart(int scanVersion) {
        // Shows every row at once with whatever size the scanner holds at the start.
        for (int key = 1; key <= 5; key++) {
            showSection(key);
        }
    }

    @Override
    public void onSucScanOnePath(int scanVersion, String path) {
        findViewById(TextView.class, R.id.tv_junk_status).setText(path);
    }

    @Override
    public void onJunkDataUpdate(int scanVersion, int junkKey) {
        // Only keys 1 to 5 have rows; the total is updated for any key.
        if (junkKey >= 1 && junkKey <= 5) {
            showSection(junkKey);
        }
        findViewById(TextView.class, R.id.tv_junk_total).setText(size(scanner.getTotalJunkSize()));
    }

    @Override
    public void onScanSectionEnd(int scanVersion, int tabType) {
        showSection(tabType);
    }

    @Override
    public void onScanEnd(int scanVersion) {
        scanEnded = true;
        for (int key = 1; key <= 5; key++) {
            showSection(key);
        }
        findViewById(TextView.class, R.id.tv_junk_total).setText(size(scanner.getTotalJunkSize()));
        findViewById(TextView.class, R.id.tv_junk_status).setText(R.string.junk_scan_finished);
        findViewById(R.id.btn_clean).setEnabled(true);
    }

    @Override
    public void onScanInterrupted(int scanVersion) {
    }

    /**
     * Hands the checked items to the clean queue; a clean of every item is a full clean, else a
     * half one.
     */
    private void clean() {
        // Sums the sizes of the checked nodes across all five sections. For example, nodes of 100
        // and 50 bytes checked with one node unchecked give freed = 150 and all = false, so the
        // time goes to "last_half_junk_clean".
        List<JunkNode<JunkInfo>> checked = new ArrayList<>();
        // Stays true when no node is unchecked, including when the sections are empty.
        boolean all = true;
        long freed = 0;
        for (int key = 1; key <= 5; key++) {
            for (JunkNode<JunkInfo> node : scanner.getSectionJunkData(key)) {
                if (node.isChecked()) {
                    checked.add(node);
                    freed += node.getContent().size;
                } else {
                    all = false;
                }
            }
        }
        cleaning = true;
        // The deletion is queued to run in the background; the size shown as freed is the sum
        // computed above, not a measured result.
        JunkCleanQueue.getInstance().doJunkCleanInBackground(checked, 0);
        PreferenceUtils.setLong(all ? "last_junk_clean" : "last_half_junk_clean", System.currentTimeMillis());
        // Clears the scanner's cached results, so the total is shown as 0 and cleaning is disabled
        // until a new scan.
        scanner.clearJunkCacheInfo();
        findViewById(R.id.btn_clean).setEnabled(false);
        findViewById(TextView.class, R.id.tv_junk_total).setText(size(0));
        findViewById(TextView.class, R.id.tv_junk_status).setText(getString(R.string.junk_cleaned, size(freed)));
    }

    /**
     * Stops the running apps not boosted in the last hour, and remembers them.
     */
    private void boost() {
        final MemoryBoostManager manager = MemoryBoostManager.getInstance();
        // The list is filtered by removeLastBoostSaveInfo before the clean, and the same filtered
        // list is saved in onCleanFinish.
        final ArrayList<ItemRecord> apps = manager.getCanCleanListWrapper(true, true, true);
        manager.removeLastBoostSaveInfo(apps);
        // Disabled until onCleanFinish, so a second boost cannot start while one is running.
        findViewById(R.id.btn_boost).setEnabled(false);
        manager.doMemoryClean(new MemoryBoostManager.MemoryCleanCallback() {
            @Override
            public void onCleanStart() {
            }

            @Override
            public void onClean(String appName, long memory) {
                findViewById(TextView.class, R.id.tv_junk_status).setText(getString(R.string.boost_stopping, appName, size(memory)));
            }

            @Override
            public void onCleanFinish() {
                for (ItemRecord app : apps) {
                    // Each app is stored under its name, so an app boosted again replaces its
                    // earlier entry.
                    PreferenceUtils.boostSaveInfo.put(app.name, app);
                }
                PreferenceUtils.setLong("last_boost_time", System.currentTimeMillis());
                findViewById(TextView.class, R.id.tv_junk_status).setText(getString(R.string.boost_result, manager.getPromotionInfo(apps.size())));
                findViewById(R.id.btn_boost).setEnabled(true);
            }
        }, apps, 300);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_clean) {
            clean();
        } else if (v.getId() == R.id.btn_boost) {
            boost();
        }
    }
}
