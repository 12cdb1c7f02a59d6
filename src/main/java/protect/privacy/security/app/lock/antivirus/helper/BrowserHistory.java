/*
 * Reads browser history rows from a browser content provider, filters them by age, and deletes
 * them by URL through a reflective call to Browser.deleteFromHistory. Deletion removes the first
 * item synchronously, then re-reads history through getBrowserHistory(false) and loadHistory to
 * confirm its URL is gone, and only then hands the remaining items to a background thread. Reading
 * and deleting share the static ContentResolver taken from the application when the class loads.
 * The outcome of that first deletion is stored in the "browser_history_clean_valid" preference. A
 * separate method filters Wi-Fi history items by their last logged connection time.
 */
package protect.privacy.security.app.lock.antivirus.helper;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Browser;

import com.framework.lite.preference.PreferenceUtils;
import com.framework.lite.task.ThreadUtils;
import com.framework.lite.utils.DateUtils;
import com.framework.lite.utils.DeviceIdUtils;
import com.framework.lite.utils.PackageUtils;
import com.framework.lite.utils.StringUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import protect.privacy.security.app.lock.antivirus.app.ApplicationEx;
import protect.privacy.security.app.lock.antivirus.model.dao.SecurityLogDao;
import protect.privacy.security.app.lock.antivirus.model.pojo.SecurityLogModel;

@SuppressWarnings("WeakerAccess")
public class BrowserHistory {

	/**
	 * Resolved once in the static initializer, so ApplicationEx.getInstance() must already be
	 * usable the first time this class is touched.
	 */
	private static final ContentResolver resolver;

    static {
		resolver = ApplicationEx.getInstance().getContentResolver();
	}

    /**
     * Returns whether the first item's URL disappeared from history; items after the first are
     * deleted later on another thread and do not affect the result. A null or empty list returns
     * false without touching the preference.
     */
    public static boolean deleteFromHistoryAsync(final List<HistoryItem> browsers) {
        boolean hasDeleteSucceed = false;
        if (browsers == null || browsers.size() == 0) {
            return hasDeleteSucceed;
        }

        final List<HistoryItem> toDelete = new ArrayList<>();
        HistoryItem firstItem = browsers.get(0);
        toDelete.add(firstItem);

        // Check for the first item.
        try {
            // Any failure here, such as the method being absent or invoke throwing, is swallowed;
            // the re-read in isDeleteSucceed decides the outcome instead.
            Method deleteFromHistoryMethod = Browser.class.getMethod(
                    "deleteFromHistory", ContentResolver.class, String.class);
            deleteFromHistoryMethod.invoke(null, resolver, toDelete.get(0).url);
        } catch (Exception e) {
        }

        hasDeleteSucceed = isDeleteSucceed(toDelete);

        // The rest are deleted only if the first one worked. Example: with 5 items and the first
        // URL gone, the method returns true at once and the other 4 are deleted in the background.
        if (hasDeleteSucceed && browsers.size() > 1) {
            // Try handle others.
            List<HistoryItem> others = new ArrayList<>();
            // Copies into a new list because subList is a view backed by the caller's list, which
            // the background thread would otherwise keep reading.
            others.addAll(browsers.subList(1, browsers.size()));

            final List<HistoryItem> toDeleteOthers = others;

            ThreadUtils.run(new Runnable() {
                @Override
                public void run() {
                    // A failure on one URL is swallowed and the loop moves on to the next; no
                    // per-item result is kept.
                    for (HistoryItem browser : toDeleteOthers) {
                        try {
                            Method deleteFromHistoryMethod = Browser.class.getMethod(
                                    "deleteFromHistory", ContentResolver.class, String.class);
                            deleteFromHistoryMethod.invoke(null, resolver, browser.url);
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }


        if(PreferenceUtils.getBoolean("browser_history_clean_valid", true) && !hasDeleteSucceed) {
            String prefix = Build.VERSION.SDK_INT + "##" + Build.MANUFACTURER + "##" + Build.MODEL;
            String browserString = DeviceIdUtils.getBrowsers().toString();
            prefix += browserString;
        }
        // Overwritten on every non-empty call, so the preference reflects only the latest
        // first-item deletion.
        PreferenceUtils.setBoolean("browser_history_clean_valid", hasDeleteSucceed);
        return hasDeleteSucceed;
    }

    /**
     * True only when none of the given URLs appears in a fresh, unfiltered history read. An empty
     * read, for example after a query failure, also yields true, as does an empty toDelete list.
     */
    public static boolean isDeleteSucceed(List<HistoryItem> toDelete) {
        boolean hasDeleteSucceed = true;
        // Check if deleted or not.
        List<HistoryItem> afterItems = getBrowserHistory(false);

        // A set gives constant-time lookups; duplicate URLs in history collapse into one entry.
        HashSet<String> afterUrls  = new HashSet<>();

        for (HistoryItem item : afterItems) {
            afterUrls.add(item.url);
        }

        for (HistoryItem item : toDelete) {
            if (afterUrls.contains(item.url)) {
                hasDeleteSucceed = false;
                break;
            }
        }
        return hasDeleteSucceed;
    }

	public static List<HistoryItem> getHistoryItemsSync() {
        return loadHistory();
	}

	/**
	 * Reads Chrome's provider when Chrome is a system app and the stock browser provider
	 * otherwise. The projection comes from Browser's private HISTORY_PROJECTION field by
	 * reflection. Any exception ends the read and returns the rows collected so far, possibly
	 * none.
	 */
	private static List<HistoryItem> loadHistory() {
		List<HistoryItem> items = new ArrayList<>();

		boolean isChromeUsed = PackageUtils.isSystemApp("com.android.chrome");
		Cursor query = null;
		if(!isChromeUsed) {

			try {

				Class<Browser> browserCls = Browser.class;
				Field _STATUS_GROUP = browserCls.getDeclaredField("HISTORY_PROJECTION");
				_STATUS_GROUP.setAccessible(true);

				String[] projection;
				projection = (String[]) _STATUS_GROUP.get(browserCls);

				// The selection keeps non-bookmark rows that have a nonzero date, and "date DESC"
				// returns them newest first.
				query = resolver.query(Uri.parse("content://browser/bookmarks"), projection, "bookmark = 0  and date != 0", null, "date DESC");
				if(query != null) {
					while(query.moveToNext()) {
						HistoryItem historyItem = new HistoryItem();
						historyItem.url =query.getString(query.getColumnIndex("url"));
						historyItem.title = query.getString(query.getColumnIndex("title"));
						historyItem.timestamp = query.getLong(query.getColumnIndex("date"));
						// Only this path truncates the title; Chrome items keep their full title.
						historyItem = truncateItem(historyItem);
						items.add(historyItem);
					}
				}
			} catch (Exception e) {
			} finally {
				// Runs in finally so the cursor is closed even when reflection or reading throws.
				close(query);
			}
		} else if (items.size() == 0) {
			// Chrome's provider is read with the same projection, selection and order as the stock
			// browser.
			String uri = "content://com.android.chrome.browser/bookmarks";
			Uri uriCustom = Uri.parse(uri);
			try {

				Class<Browser> browserCls = Browser.class;
				Field _STATUS_GROUP = browserCls.getDeclaredField("HISTORY_PROJECTION");
				_STATUS_GROUP.setAccessible(true);

				String[] projection;
				projection = (String[]) _STATUS_GROUP.get(browserCls);

				query = resolver.query(uriCustom, projection, "bookmark = 0  and date != 0", null, "date DESC");
				if(query != null) {
					while(query.moveToNext()) {
						HistoryItem historyItem = new HistoryItem();
						historyItem.url =query.getString(query.getColumnIndex("url"));
						historyItem.title = query.getString(query.getColumnIndex("title"));
						historyItem.timestamp = query.getLong(query.getColumnIndex("date"));
						items.add(historyItem);
					}
				}
			} catch (Exception e) {
			} finally {
				close(query);
			}
		}
		return items;
	}

    /**
     * Keeps only items whose SSID has a logged connection with a non-empty BSSID and access-time
     * list, and whose last listed access is at least 604800000 ms (7 × 24 × 3600 × 1000) before
     * now. Items with no such log are dropped, not kept.
     */
    public static ArrayList<WifiUtils.WifiHistoryItem> wifiFilterLastTime(List<WifiUtils.WifiHistoryItem> wifiItems) {
        ArrayList<WifiUtils.WifiHistoryItem> wifiFiltered = new ArrayList<>();
        long currentTimeMillis = System.currentTimeMillis();
        for (WifiUtils.WifiHistoryItem wifiItem : wifiItems) {
            SecurityLogModel securityLogModel = SecurityLogDao.queryWiFiConnectedBySSIDSync(wifiItem.ssid);
            if (securityLogModel == null || StringUtils.isEmpty(securityLogModel.BSSID)  || StringUtils.isEmpty(securityLogModel.wifiAccessTimeListStr)) {
                continue;
            }
            List<Long> wifiAccessTimeList = securityLogModel.strToList().timeList;
            long wifiAccessTimeMillis = Long.valueOf(wifiAccessTimeList.get(securityLogModel.timeList.size() - 1));
            long timePassedMillis = currentTimeMillis - wifiAccessTimeMillis;
            // Example: a last access 8 days ago is kept; one 2 days ago is skipped.
            if (timePassedMillis >= 604800000L) {// 忽略一星期内的wifi
                wifiFiltered.add(wifiItem);
            }
        }

        return wifiFiltered;
    }

    /**
     * With needFilterTime false, the loaded list is returned as is, newest first.
     */
    public static ArrayList<HistoryItem> getBrowserHistory(boolean needFilterTime) {
        final List<HistoryItem> items = getHistoryItemsSync();
        return needFilterTime ?  browserFilterLastTime(items) : (ArrayList<HistoryItem>) items;
    }

    /**
     * Keeps items at least seven days old and inserts each one at index 0, which reverses the
     * newest-first input. Example: input ages 1d, 9d, 10d drops 1d and gives [10d, 9d].
     */
    public static ArrayList<HistoryItem> browserFilterLastTime(List<HistoryItem> historyItems) {
        long currentTimeMillis = System.currentTimeMillis();
        ArrayList<HistoryItem> urlFilteredItems = new ArrayList<>();

        for (HistoryItem historyItem: historyItems) {
            long accessTimeMillis = historyItem.timestamp;
            if ((currentTimeMillis - accessTimeMillis) >= 604800000L) {// 寿命是一星期
                urlFilteredItems.add(0, historyItem);
            }
        }

        return urlFilteredItems;
    }

    /**
     * Cuts the title to 30 characters. The URL stays whole: the history is deleted by it.
     */
    private static HistoryItem truncateItem(HistoryItem item) {
		// hard-code magic here for simplify.
		if (item.title != null) {
			// Math.min avoids an out-of-range substring for titles shorter than 30 characters.
			item.title = item.title.substring(0, Math.min(30, item.title.length()));
		}
		return item;
	}

	/** Close the cursor object. */
	public static void close(Cursor cursor) {
		// Skips null and already-closed cursors, so finally blocks can call it whether or not the
		// query succeeded.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * One history row, selectable in lists through CheckableItem. compareTo orders by timestamp
	 * ascending, and passing anything other than a HistoryItem throws ClassCastException.
	 */
	public static class HistoryItem extends CheckableItem implements Serializable, Comparable {

		/** the DateModified field of the HistoryItem. */
		public long timestamp;

		/** HistoryItem's title. */
		public String title;

		/** HistoryItem's URL. */
		public String url;

		/**
		 * Returns the string representation of HistoryItem object.
		 */
		@Override
		public String toString() {
			return "isChecked " + checked + " timestamp: " + DateUtils.formatMsTimeMMddHHmm(timestamp) + " title: " + title + " url: " + url + "\n";
		}

		@Override
		public int compareTo(Object obj) {
			long d = ((HistoryItem) obj).timestamp;
			// Identical objects compare as 0 right away. Otherwise timestamps are compared
			// directly, e.g. 100 against 200 gives -1.
			return this == obj ? 0 : timestamp < d ? -1 : timestamp > d ? 1 : 0;
		}
	}

	/**
	 * Base for list rows with a selection flag; switchCheckStatus flips it between true and false.
	 */
	public abstract static class CheckableItem {

		/** The checking status of the item. */
		public boolean checked;

		public void switchCheckStatus() {
			checked = !checked;
		}
	}



}
