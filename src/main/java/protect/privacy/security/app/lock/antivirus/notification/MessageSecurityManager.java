/*
 * Keeps the list of package names whose notifications are intercepted, plus an in-memory cache of
 * intercepted messages grouped by package. getInstance builds the single instance and runs
 * initialize. initialize loads the rules from ProtectionDao, adds the default protected list only
 * once (guarded by a preference flag) and then fills the cache from stored notifications.
 * canIntercept checks a notification's package against the filter list and the rule list, and
 * cacheMessages stores converted items and bumps a counter. The clear methods empty the cache and
 * then call updateNotificationStatus, which refreshes the status notification and posts
 * MessageChangedEvent. The rule and cache methods lock on blockList or cachedMessages themselves.
 */
package protect.privacy.security.app.lock.antivirus.notification;

import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.framework.lite.data.protect.DefaultProtectList;
import com.framework.lite.event.EventBus;
import com.framework.lite.preference.PreferenceUtils;

import protect.privacy.security.app.lock.antivirus.model.dao.NotificationDao;
import protect.privacy.security.app.lock.antivirus.model.dao.ProtectionDao;
import protect.privacy.security.app.lock.antivirus.model.event.NotificationRefreshEvent;
import protect.privacy.security.app.lock.antivirus.model.event.notification.FilterListManager;
import protect.privacy.security.app.lock.antivirus.model.event.notification.MessageChangedEvent;
import protect.privacy.security.app.lock.antivirus.model.pojo.MessageItem;
import protect.privacy.security.app.lock.antivirus.model.pojo.MessageSecurityConfigInfo;
import protect.privacy.security.app.lock.antivirus.model.pojo.NotificationInfo;

/**
 * 消息防护管理
 */

public class MessageSecurityManager {
    /**
     * Created in getInstance under the class lock.
     */
    private static MessageSecurityManager instance = null;
    /**
     * Replaced with a fresh list in initialize, so a reference taken earlier through getBlockList
     * stops tracking later changes.
     */
    private List<String> blockList;
    /**
     * Intercepted messages keyed by package name, each list in arrival order; the map object
     * itself is the lock for every cache method.
     */
    private HashMap<String, List<MessageItem>> cachedMessages = new HashMap<>();

    private MessageSecurityManager() {
        // Registering here lets onEventMainThread receive NotificationRefreshEvent for the life of
        // the singleton.
        EventBus.getDefault().register(this);
    }

    public static MessageSecurityManager getInstance() {
        synchronized (MessageSecurityManager.class) {
            if (instance == null) {
                instance = new MessageSecurityManager();
                // initialize runs inside the class lock, so a concurrent caller waits until rules
                // and cache are loaded.
                instance.initialize();
            }
        }
        return instance;
    }

    public boolean isInProtectList(String pkg) {
        // Unlike canIntercept, this ignores FilterListManager and takes no lock.
        return blockList.contains(pkg);
    }

    public void initialize() {
        // load rule
        blockList = new ArrayList<>();
        List<MessageSecurityConfigInfo> list = ProtectionDao.selectMessageSecurityConfigs();
        for (MessageSecurityConfigInfo configInfo : list) {
            blockList.add(configInfo.packageName);
        }
        // After the flag is set, only rules stored through ProtectionDao are reloaded, so a
        // default package removed later does not come back on the next start.
        boolean initialized = PreferenceUtils.getBoolean("message_security_initialized", false);
        if (!initialized) {
            List<String> protectList = DefaultProtectList.getProtectedList();
            for (String pkg : protectList) {
                blockList.add(pkg);
                // The line above already added pkg, so the contains check inside skips a second
                // add; this call mainly stores the rule through ProtectionDao.
                addMessageSecurityRule(pkg);
            }
            PreferenceUtils.setBoolean("message_security_initialized", true);
        }
        loadCachedMessages();
    }

    private void loadCachedMessages() {
        synchronized (cachedMessages) {
            // A package with no stored notifications gets no map entry, because a list is created
            // only when its first item arrives.
            List<String> pkgs = ProtectionDao.getPackages();
            for (String pkg : pkgs) {
                List<NotificationInfo> notificationList = NotificationDao.getPackageNotificationList(pkg);
                for (NotificationInfo info : notificationList) {
                    // Items rebuilt from storage carry a null Notification, so only ids, key,
                    // texts and post time survive a restart.
                    MessageItem item = new MessageItem(pkg, info.id, info.tag, info.key, info.text, info.subText, info.postTime, null);
                    List<MessageItem> list = cachedMessages.get(pkg);
                    if (list == null) {
                        list = new ArrayList<>();
                        cachedMessages.put(pkg, list);
                    }
                    list.add(item);
                }
            }
        }
    }

    public boolean canIntercept(StatusBarNotification sbn) {
        String pkg = sbn.getPackageName();
        // The filter list wins: a package on it is never intercepted, even when it is in
        // blockList.
        if (FilterListManager.getInstance().inFilterList(pkg)) {
            return false;
        }
        // The scan runs under the blockList lock, so it cannot overlap addMessageSecurityRule or
        // removeMessageSecurityRule.
        synchronized (blockList) {
            for (String s : blockList) {
                if (s.equals(pkg)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void cacheMessages(List<StatusBarNotification> list) {
        synchronized (cachedMessages) {
            for (StatusBarNotification sbn : list) {
                MessageItem item = NotificationCache.convert(sbn);
                List<MessageItem> messages = cachedMessages.get(item.packageName);
                if (messages == null) {
                    messages = new ArrayList<>();
                    cachedMessages.put(item.packageName, messages);
                }
                // Remove-then-add moves an equal item to the end, so a repeated notification keeps
                // one entry, placed last; "equal" is whatever MessageItem.equals defines.
                synchronized (messages) {
                    if (messages.contains(item)) {
                        messages.remove(item);
                    }
                    messages.add(item);
                }
                // Incremented once per notification passed in, replaced ones included, so it
                // counts interceptions, not distinct cached messages.
                PreferenceUtils.getAndIncrease("message_security_protect_count");
            }
        }
    }

    /**
     * The inner lists are the cached objects themselves, not copies, so later cacheMessages calls
     * change what the caller holds.
     */
    public List<List<MessageItem>> getLocalMessageSnapList() {
        List<List<MessageItem>> list = new ArrayList<>();
        synchronized (cachedMessages) {
            for (String key : cachedMessages.keySet()) {
                list.add(cachedMessages.get(key));
            }
        }
        return list;
    }

    /**
     * 防护消息数量
     */
    public int getMessageSecurityCount() {
        // Sums the list sizes across packages; for example, 3 items for one app and 2 for another
        // give 5.
        int count = 0;
        synchronized (cachedMessages) {
            for (String key : cachedMessages.keySet()) {
                count += cachedMessages.get(key).size();
            }
        }
        return count;
    }

    /**
     * 获取被拦截消息的应用包名
     */
    public List<String> getMessageSecurityAppPackageNames() {
        synchronized (cachedMessages) {
            // A copy of the key set, so the caller can iterate it without holding the lock.
            return new ArrayList<>(cachedMessages.keySet());
        }
    }

    public void updateNotificationStatus() {
        // The preference decides whether the status notification is sent or withdrawn; listeners
        // get MessageChangedEvent in both cases.
        if (PreferenceUtils.getBoolean("message_security_enable", false)) {
            NotificationSender.getInstance().sendMessageSecurityNotification();
        } else {
            NotificationSender.getInstance().disableMessageSecurityNotification();
        }
        EventBus.getDefault().post(new MessageChangedEvent());
    }

    public void clearMessages(String packageName) {
        synchronized (cachedMessages) {
            if (cachedMessages.containsKey(packageName)) {
                cachedMessages.remove(packageName);
            }
        }
        // Runs after the lock is released, so the sender and event listeners do not run while
        // cachedMessages is held.
        updateNotificationStatus();
    }

    public void clearMessages() {
        synchronized (cachedMessages) {
            cachedMessages.clear();
        }
        updateNotificationStatus();
    }

    public void addMessageSecurityRule(String pkg) {
        // The rule is stored first, then added in memory only if absent, so repeated calls leave
        // one entry in blockList.
        ProtectionDao.addMessageSecurityRule(pkg);
        synchronized (blockList) {
            if (!blockList.contains(pkg)) {
                blockList.add(pkg);
            }
        }
    }

    public void removeMessageSecurityRule(String pkg) {
        ProtectionDao.removeMessageSecurityRule(pkg);
        synchronized (blockList) {
            blockList.remove(pkg);
        }
    }

    public List<String> getBlockList() {
        // Returns the live list without locking.
        return blockList;
    }

    public void onEventMainThread(NotificationRefreshEvent e) {
        updateNotificationStatus();
    }
}
