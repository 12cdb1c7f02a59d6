package protect.privacy.security.app.lock.antivirus.caller.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.framework.lite.utils.DateUtils;

import java.util.List;

import protect.privacy.security.app.lock.antivirus.caller.dao.PhoneNumber;
import protect.privacy.security.app.lock.antivirus.caller.manager.PhoneCallManager;

/**
 * Helpers of the caller pages.
 */
public class CallerUtils {

    /**
     * Gives each number its contact's photo id, or "-1" when it has none, so rows without a photo
     * show the plain body icon without another look-up.
     */
    public static void setBodyIcon(List<? extends PhoneNumber> numbers) {
        if (numbers == null) {
            return;
        }
        for (PhoneNumber number : numbers) {
            if (TextUtils.isEmpty(number.photoId)) {
                String photoId = PhoneCallManager.getInstance().getContactPhotoId(number.number);
                number.photoId = TextUtils.isEmpty(photoId) ? "-1" : photoId;
            }
        }
    }

    /**
     * The time for a call of today, else its date and time.
     */
    public static String getSmartDateString(long time) {
        return DateUtils.formatMsTimeByIsToday(time);
    }

    /**
     * Opens the dialler with the number.
     */
    public static void call(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
