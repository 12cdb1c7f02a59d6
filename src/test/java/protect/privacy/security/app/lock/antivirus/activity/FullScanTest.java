/*
 * Drives the full security scan through its screen and checks what it records and cleans. The
 * first test seeds a clipboard clip, a saved Wi-Fi network and a log row, starts the scan from the
 * home screen and waits for the done message. It then checks the stored log, the security status,
 * the listed problems and the privacy clean. The second test serves browser history from a test
 * provider and shadows Browser.deleteFromHistory so that the clean's deletions reach it. The
 * server rule starts a local server before each test and points the app's requests at it.
 */
package protect.privacy.security.app.lock.antivirus.activity;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Looper;
import android.provider.Browser;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;


import java.util.ArrayList;
import java.util.List;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.helper.ClipboardHelper;
import protect.privacy.security.app.lock.antivirus.helper.WifiUtils;
import protect.privacy.security.app.lock.antivirus.model.pojo.SecurityLogModel;
import protect.privacy.security.app.lock.antivirus.scan.SecurityStatusHelper;
import protect.privacy.security.app.lock.antivirus.StandInServerRule;

import static protect.privacy.security.app.lock.antivirus.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FullScanTest {

    /**
     * The Robolectric application for this test; its clipboard and string resources are the ones
     * the screens use.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Starts a local server on a free port before each test, sets lite.server to its address, and
     * stops it afterwards.
     */
    @Rule
    public final StandInServerRule stand = new StandInServerRule();


    @Test
    public void theFullScanRunsEveryStepThenCleansThePrivacyTraces() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // A non-empty clip gives the scan clipboard content to report and clean.
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", "my card number"));
        WifiConfiguration cafe = new WifiConfiguration();
        // The SSID keeps the platform's surrounding quotes; the listed problem later shows Cafe
        // without them.
        cafe.SSID = "\"Cafe\"";
        cafe.status = WifiConfiguration.Status.ENABLED;
        // WifiUtils keeps the manager of the app it first met.
        WifiUtils.wifiManager.addNetwork(cafe);
        // A log row for the same network with BSSID aa:bb, last joined eight days ago.
        SecurityLogModel joined = SecurityLogModel.createLogMode(1024);
        joined.BSSID = "aa:bb";
        joined.wifi_name = cafe.SSID;
        joined.timeList.add(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
        joined.listToStr();
        joined.save();
        // Before any scan has run, the status is NEVER_SCANNED.
        assertEquals(SecurityStatusHelper.SecurityStatus.SECURITY_NEVER_SCANNED, SecurityStatusHelper.getCurrentSecurityStatus());

        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Robolectric records the started activity but does not launch it, so the test pops the
        // intent, destroys home, and builds the scan screen from it.
        home.get().findViewById(R.id.btn_full_scan).performClick();
        Intent open = shadowOf(home.get()).getNextStartedActivity();
        home.destroy();
        SecurityFullScanActivity screen = Robolectric.buildActivity(SecurityFullScanActivity.class, open).setup().get();
        // Polls until the scan message equals full_scan_done, advancing the main looper 100 ms per
        // round for at most 15 s.
        await(() -> app.getString(R.string.full_scan_done).equals(((TextView) screen.findViewById(R.id.tv_scan_message)).getText().toString()));

        // The finished scan has stored at least one log row of type 1.
        assertFalse(new Select().from(SecurityLogModel.class).where("type == ?", 1).execute().isEmpty());
        assertEquals(SecurityStatusHelper.SecurityStatus.SECURITY_SAFE, SecurityStatusHelper.getCurrentSecurityStatus());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_clean_privacy).getVisibility());
        LinearLayout listed = (LinearLayout) screen.findViewById(R.id.layout_problems);
        // The last row added to the problems list names the network without quotes, followed by
        // its last-joined time.
        assertTrue(((TextView) listed.getChildAt(listed.getChildCount() - 1)).getText().toString().startsWith("Cafe, last joined "));

        screen.findViewById(R.id.btn_clean_privacy).performClick();
        // Runs the main-thread work posted by the click before the clipboard and button are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ClipboardHelper.hasClipContentToClean());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_clean_privacy).getVisibility());

        // A second clearing also ends on the blank clip.
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", "my new pin"));
        ClipboardHelper.clearAllClipboardContent(app);
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing leaves a single space as the primary clip, not an empty clip.
        assertEquals(" ", ClipboardHelper.getPrimaryData());
    }

    /**
     * The stock browser's history: two pages read two weeks ago, one under a long address.
     */
    public static class BrowserProvider extends ContentProvider {
        /**
         * A titled history page with a long address.
         */
        static final String PAGE = "https://news.example/2026/12/03/a-long-story-about-phones.html";
        // A page saved with no title.
        static final String UNTITLED = "https://files.example/scan-0042.pdf";
        /**
         * Static so the test can read what remains after the clean; onCreate refills it each time
         * a provider is created.
         */
        static final List<String> urls = new ArrayList<>();

        @Override
        public boolean onCreate() {
            urls.clear();
            urls.add(PAGE);
            urls.add(UNTITLED);
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every row is dated fourteen days back, and only PAGE gets a title, so UNTITLED is
            // returned with a null title.
            MatrixCursor cursor = new MatrixCursor(new String[]{"url", "title", "date"});
            for (String url : urls) {
                cursor.addRow(new Object[]{url, PAGE.equals(url) ? "A long story about phones and their owners" : null, System.currentTimeMillis() - 14 * 24 * 3600 * 1000L});
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Removes the exact address given as the first argument, reporting 1 row deleted or 0
            // if it was absent.
            return urls.remove(args[0]) ? 1 : 0;
        }

        /**
         * The abstract members the scan does not use answer with nothing.
         */
        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The platform's history delete (a no-op in this SDK): deletes the address's rows.
     */
    @Implements(Browser.class)
    public static class ShadowBrowserDelete {
        /**
         * Sends each delete to BOOKMARKS_URI, whose authority is "browser", so it lands in
         * BrowserProvider.delete.
         */
        @Implementation
        protected static void deleteFromHistory(ContentResolver resolver, String url) {
            resolver.delete(Browser.BOOKMARKS_URI, "url = ?", new String[]{url});
        }
    }

    @Test
    @Config(shadows = ShadowBrowserDelete.class)
    public void oldBrowserHistoryIsARiskThatTheCleanDeletes() throws Exception {
        // Registers the provider under the "browser" authority that BOOKMARKS_URI resolves to.
        Robolectric.setupContentProvider(BrowserProvider.class, "browser");
        // Built without an intent, the scan screen starts scanning on setup.
        SecurityFullScanActivity screen = Robolectric.buildActivity(SecurityFullScanActivity.class).setup().get();
        await(() -> app.getString(R.string.full_scan_done).equals(((TextView) screen.findViewById(R.id.tv_scan_message)).getText().toString()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_clean_privacy).getVisibility());

        screen.findViewById(R.id.btn_clean_privacy).performClick();
        // The clean must delete both history rows, titled and untitled, before the list is empty.
        await(() -> BrowserProvider.urls.isEmpty());
    }
}
