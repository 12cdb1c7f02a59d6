/*
 * Holds two in-memory caches of notifications converted to MessageItem and keyed by package. BLOCK
 * holds intercepted notifications, which are also written to NotificationDao and counted; RECUR
 * holds notifications that are only kept in memory. The constructor loads the stored blocked items
 * on a background thread, then asks NotificationSettings to update its persistent notification.
 * Every insert goes through insertNotification, which replaces an item with the same notification
 * id in place. Lists are kept newest first by TimeComparator, sorted either on each insert or once
 * after a batch. convert is the shared mapping from StatusBarNotification to MessageItem, also
 * used by MessageSecurityManager.
 */
package protect.privacy.security.app.lock.antivirus.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import com.framework.lite.preference.PreferenceUtils;
import com.framework.lite.task.ThreadUtils;

import protect.privacy.security.app.lock.antivirus.helper.NotificationHelper;
import protect.privacy.security.app.lock.antivirus.model.dao.NotificationDao;
import protect.privacy.security.app.lock.antivirus.model.pojo.MessageItem;
import protect.privacy.security.app.lock.antivirus.model.pojo.NotificationInfo;

/**
 * 通知缓存
 */

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationCache {

    /**
     * Selects which of the two maps an insert or sort works on.
     */
    public enum CacheType {
        BLOCK, RECUR,
    }

    private static NotificationCache instance = null;
    private HashMap<String, List<MessageItem>> blockMap = new HashMap<>(); // 拦截的通知
    /**
     * Same layout as blockMap; each map object is the lock for its own lists.
     */
    private HashMap<String, List<MessageItem>> recurMap = new HashMap<>();
    private Set<String> packageSet = new HashSet<>();
    /**
     * Set once the stored notifications have been loaded.
     */
    AtomicBoolean initialized = new AtomicBoolean(false);

    private NotificationCache() {
        // The load runs off the caller's thread, so getInstance returns at once; items cached
        // before the load ends are merged with loaded ones by id.
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                if (!initialized.get()) {
                    loadNotifications();
                    initialized.set(true);
                    NotificationSettings.getInstance().updateNotificationManagerNotification(PreferenceUtils.getBoolean("notify_persist_notification", true));
                }
            }
        });
    }

    public static NotificationCache getInstance() {
        synchronized (NotificationCache.class) {
            if (instance == null) {
                instance = new NotificationCache();
            }
        }
        return instance;
    }

    private void loadNotifications() {
        // Holding blockMap for the whole load makes concurrent BLOCK inserts wait until loading
        // and sorting finish.
        synchronized (blockMap) {
            NotificationDao.getNotificationList();
            List<String> pkgs = NotificationDao.getPackages();
            for (String pkg : pkgs) {
                List<NotificationInfo> infoList = NotificationDao.getPackageNotificationList(pkg);
                for (NotificationInfo info : infoList) {
                    MessageItem item = new MessageItem(pkg, info.id, info.tag, info.key, info.text, info.subText, info.postTime, null);
                    // Each item is inserted unsorted, and the package lists are sorted once at the
                    // end.
                    insertNotification(item, false, CacheType.BLOCK);
                }
            }
            sortAll(CacheType.BLOCK);
        }
    }

    private void insertNotification(MessageItem item, boolean sort, CacheType type) {
        HashMap<String, List<MessageItem>> map = type == CacheType.BLOCK ? blockMap : recurMap;
        synchronized (map) {
            List<MessageItem> list = map.get(item.packageName);
            if (list == null) {
                list = new ArrayList<>();
                map.put(item.packageName, list);
            }
            // Duplicates are matched on the integer id alone, so two notifications from one
            // package with the same id but different tags collapse into one item.
            int index = -1;
            //check every item, notification id same means duplicate.
            for (MessageItem n : list) {
                if (n.id == item.id) {
                    index = list.indexOf(n);
                    break;
                }
            }

            if (index == -1) {
                list.add(item);
            } else {
                // replace
                MessageItem origin = list.get(index);
                origin.packageName = item.packageName;
                origin.id = item.id;
                origin.text = item.text;
                origin.subText = item.subText;
                origin.notification = item.notification;
            }

            if (sort)
                sortPackage(item.packageName, type);
        }
    }

    private void persistNotification(MessageItem item) {
        // Only package, id, texts and post time are stored; tag, key and the Notification object
        // are not.
        NotificationDao.add(item.packageName, item.id, item.text, item.subText, item.postTime);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static MessageItem convert(StatusBarNotification sbn) {
        Notification n = sbn.getNotification();
        List<String> texts = NotificationHelper.getTexts(n);
        String title = "";
        String subText = "";
        // The first extracted text becomes the title and the second the subtext; for texts [A, B,
        // C], C is dropped.
        if (texts.size() > 0) {
            title = texts.get(0);
            if (texts.size() > 1) {
                subText = texts.get(1);
            }
        }
        String key = "";
        // getKey exists only from API 20; on older devices the key stays empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            key = sbn.getKey();
        }
        MessageItem item = new MessageItem(sbn.getPackageName(), sbn.getId(), sbn.getTag(), key, title, subText, sbn.getPostTime(), n);

        return item;
    }

    private void sortPackage(String pkg, CacheType type) {
        HashMap<String, List<MessageItem>> map = type == CacheType.BLOCK ? blockMap : recurMap;
        synchronized (map) {
            List<MessageItem> list = map.get(pkg);
            if (list != null)
                Collections.sort(list, new TimeComparator());
        }
    }

    private void sortAll(CacheType type) {
        HashMap<String, List<MessageItem>> map = type == CacheType.BLOCK ? blockMap : recurMap;
        synchronized (map) {
            // sortPackage takes the same map lock again, which Java's reentrant monitors allow.
            for (String k : map.keySet()) {
                sortPackage(k, type);
            }
        }
    }

    // newest post time first
    class TimeComparator implements Comparator<MessageItem> {
        @Override
        public int compare(MessageItem l, MessageItem r) {
            // Newest first: for postTimes 100 and 200, compare(100-item, 200-item) returns 1, so
            // the 200 item sorts ahead.
            return l.postTime < r.postTime ? 1 : l.postTime == r.postTime ? 0 : -1;
        }
    }

    public void cacheBlock(StatusBarNotification sbn, boolean fromOnRemoved) {
        if (sbn != null) {
            MessageItem item = convert(sbn);
            // fromOnRemoved doubles as the sort flag: a single insert is sorted only when it is
            // true, and the batch version passes false and sorts everything afterwards.
            insertNotification(item, fromOnRemoved, CacheType.BLOCK);
            persistNotification(item);
            // The block count is read and then written back through PreferenceUtils as two
            // separate calls.
            incrementBlockCount();
            updateUnreadBlockCount(item);
        }
    }

    private void incrementBlockCount() {
        int cnt = PreferenceUtils.getInt("notify_history_block_count", 0);
        PreferenceUtils.setInt("notify_history_block_count", cnt + 1);
    }

    public void updateUnreadBlockCount(MessageItem item) {
    }

    public void cacheBlock(List<StatusBarNotification> list) {
        // An empty list returns before any sorting.
        if (list.size() == 0)
            return;

        for (StatusBarNotification sbn : list) {
            cacheBlock(sbn, false);
        }
        sortAll(CacheType.BLOCK);
    }

    private void recordRecur(StatusBarNotification sbn, boolean manualSort) {
        if (sbn != null) {
            MessageItem item = convert(sbn);
            insertNotification(item, manualSort, CacheType.RECUR);
        }
    }

    public void cacheRecur(StatusBarNotification sbn) {
        // A single recorded notification is sorted into its package list immediately.
        recordRecur(sbn, true);
    }

    public void cacheRecur(List<StatusBarNotification> list) {
        if (list.size() == 0)
            return;

        for (StatusBarNotification sbn : list) {
            recordRecur(sbn, false);
        }
        // The batch is inserted unsorted, then every RECUR list is sorted once.
        sortAll(CacheType.RECUR);
    }
}
