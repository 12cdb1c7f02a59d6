/*
 * Pulls readable text out of a posted Notification. getTexts first tries the title and text
 * extras; when they yield nothing it parses the private action list of the contentView
 * RemoteViews, sorts those strings by length and keeps at most two. serviceIsWorking combines the
 * notification permission with two preference switches.
 */
package protect.privacy.security.app.lock.antivirus.helper;

import android.app.Notification;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.framework.lite.log.Logger;
import com.framework.lite.preference.PreferenceUtils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import protect.privacy.security.app.lock.antivirus.scan.NotificationPermissions;

public class NotificationHelper {
    /**
     * Returns null below KitKat so getTexts falls back to RemoteViews. Otherwise it returns at
     * most two entries, title then text, leaving out empty ones; a caught exception is logged and
     * whatever was collected is returned.
     */
    private static List<String> extractExtrasTexts(Notification notification) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return null;
        }

        List<String> remoteViewsText = new ArrayList<>();

        try {
            try {
                CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
                if (!TextUtils.isEmpty(title)) {
                    remoteViewsText.add(title.toString());
                }

                CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
                if (!TextUtils.isEmpty(text)) {
                    remoteViewsText.add(text.toString());
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        } catch (Throwable t){}

        return remoteViewsText;
    }

    /**
     * Reads RemoteViews' private mActions list by reflection and writes each action into a Parcel
     * to read its fields in order. A leading int must equal 2, followed by a view id and a method
     * name. For setText one int is skipped and a CharSequence is read; for setTime one int is
     * skipped and a long is formatted. Returns null when there is no content view.
     */
    private static List<String> extractRemoteViewTexts(Notification notification) {
        // 获取 Notification 的所有显示 TextView.
        RemoteViews remoteViews = notification.contentView;
        if (remoteViews == null) {
            return null;
        }
        List<String> remoteViewsText = new ArrayList<>();
        try {
            try {
                //noinspection unchecked
                Field actions = remoteViews.getClass().getDeclaredField("mActions");
                actions.setAccessible(true);
                ArrayList<Parcelable> actionList = (ArrayList<Parcelable>) actions.get(remoteViews);
                for (Parcelable p : actionList) {
                    // Each Parcel from obtain() is recycled before the loop moves on: on a non-2
                    // tag, on a null method name, and after reading.
                    Parcel itemPair = Parcel.obtain();
                    p.writeToParcel(itemPair, 0);
                    itemPair.setDataPosition(0);
                    int tag = itemPair.readInt();
                    if (tag != 2) {
                        itemPair.recycle();
                        continue;
                    }
                    itemPair.readInt();  // viewId, unused, discard it.
                    String methodName = itemPair.readString();

                    if (methodName == null) {
                        itemPair.recycle();
                        continue;
                    }

                    if (methodName.equals("setText")) {
                        itemPair.readInt();
                        String text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(itemPair).toString();
                        text = text.trim();
                        // Blank strings and the literal "null" are dropped after trimming.
                        if (!TextUtils.isEmpty(text) && !text.equals("null")) {
                            remoteViewsText.add(text);
                        }
                    } else if (methodName.equals("setTime")) {
                        itemPair.readInt();
                        // Formatted with the default locale and time zone as hour, minutes and
                        // AM/PM, e.g. "3:05 PM".
                        String timeString = new SimpleDateFormat("h:mm a").format(new Date(itemPair.readLong()));
                        if (!TextUtils.isEmpty(timeString)) {
                            remoteViewsText.add(timeString);
                        }
                    }

                    itemPair.recycle();
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        } catch (Throwable t){}
        return remoteViewsText;
    }


    /**
     * Orders strings longest first. Collections.sort is stable, so strings of equal length keep
     * their input order.
     */
    static class LengthComparator implements Comparator<String> {

        @Override
        public int compare(String a, String b) {

            if (a.length() > b.length()) {
                return -1;
            }
            else if (a.length() < b.length()) {
                return 1;
            }
            else
                return 0;

        }

    }

    /**
     * Example: ["ok", "Subject line", "Hello there friend"] sorts to longest first and returns
     * ["Subject line", "Hello there friend"], second-longest then longest. One text gives [text,
     * ""]; none, or no content view, gives an empty list.
     */
    public static List<String> getRemoteViewsText(Notification notification) {
        List<String> remoteViewsText = extractRemoteViewTexts(notification);

        List<String> filteredText = new ArrayList<>();
        if (remoteViewsText != null) {
            for (String text : remoteViewsText) {
                if (!TextUtils.isEmpty(text)) {
                    filteredText.add(text);
                }
            }
        }

        List<String> res = new ArrayList<>();
        Collections.sort(filteredText, new LengthComparator());

        if (filteredText.size() == 1) {
            res.add(filteredText.get(0));
            res.add("");
        } else if (filteredText.size() > 1) {
            res.add(filteredText.get(1));
            res.add(filteredText.get(0));
        }

        return res;
    }

    public static List<String> getTexts(Notification notification) {
        List<String> infosList = extractExtrasTexts(notification);
        if (infosList == null || infosList.size() <= 0) { // 使用extras方式获取到的内容为空，使用RemoteViews方式获取, 否则以extras为准
            infosList = getRemoteViewsText(notification);
        }

        return infosList;
    }

    /**
     * True only when the permission is granted and at least one of the notification manager or
     * message security switches is on.
     */
    public static boolean serviceIsWorking() {
        boolean isNotificationPermissionAllow = NotificationPermissions.isNotificationPermissionAllow();
        boolean notificationIsOpen = isNotificationManagerEnable();
        boolean msgSecurityIsOpen = isMessageSecurityEnable();

        if (isNotificationPermissionAllow && (notificationIsOpen || msgSecurityIsOpen)) {
            return true;
        }

        return false;
    }

    public static boolean isNotificationManagerEnable() {
        return PreferenceUtils.getBoolean("notify_manager_enable", false);
    }

    public static boolean isMessageSecurityEnable() {
        return PreferenceUtils.getBoolean("message_security_enable", false);
    }
}
