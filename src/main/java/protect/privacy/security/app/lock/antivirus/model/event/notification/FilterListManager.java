package protect.privacy.security.app.lock.antivirus.model.event.notification;

import android.service.notification.StatusBarNotification;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import protect.privacy.security.app.lock.antivirus.model.pojo.NotificationWhiteListInfo;

/**
 * The notification manager's lists: apps whose notifications are blocked (filter list) and apps
 * always let through (white list), kept in the database.
 */
public class FilterListManager {

    public static final int TYPE_FILTER = 1;
    public static final int TYPE_WHITE = 2;

    private static FilterListManager instance;

    private final Set<String> filterList = new HashSet<>();
    private final Set<String> whiteList = new HashSet<>();

    private FilterListManager() {
        List<NotificationWhiteListInfo> rows = new Select().from(NotificationWhiteListInfo.class).execute();
        for (NotificationWhiteListInfo row : rows) {
            (row.type == TYPE_FILTER ? filterList : whiteList).add(row.packageName);
        }
    }

    public static synchronized FilterListManager getInstance() {
        if (instance == null) {
            instance = new FilterListManager();
        }
        return instance;
    }

    public synchronized boolean inFilterList(String packageName) {
        return filterList.contains(packageName);
    }

    public synchronized boolean inWhiteList(String packageName) {
        return whiteList.contains(packageName);
    }

    /**
     * Puts the app on one list (TYPE_FILTER or TYPE_WHITE), off the other.
     */
    public synchronized void setListType(String packageName, int type) {
        new Delete().from(NotificationWhiteListInfo.class).where("packageName=?", packageName).execute();
        filterList.remove(packageName);
        whiteList.remove(packageName);
        NotificationWhiteListInfo row = new NotificationWhiteListInfo();
        row.packageName = packageName;
        row.type = type;
        row.save();
        (type == TYPE_FILTER ? filterList : whiteList).add(packageName);
    }

    /**
     * A clearable notification of a blocked app is taken away.
     */
    public boolean shouldIntercept(StatusBarNotification sbn) {
        return sbn.isClearable() && inFilterList(sbn.getPackageName());
    }

    /**
     * A clearable notification of an app on neither list is recorded, so the user can decide.
     */
    public boolean shouldRecur(StatusBarNotification sbn) {
        return sbn.isClearable() && !inFilterList(sbn.getPackageName()) && !inWhiteList(sbn.getPackageName());
    }
}
