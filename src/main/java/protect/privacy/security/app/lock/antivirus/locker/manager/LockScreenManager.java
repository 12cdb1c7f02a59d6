/*
 * Lazily created singleton that decides whether message security should lock and stores the
 * lock_when_screen_on preference. Its constructor registers it with the framework EventBus, so a
 * RelockEvent sets that preference back to true. shouldMessageSecurityLock reads that preference
 * together with lock_when_screen_off.
 */
package protect.privacy.security.app.lock.antivirus.locker.manager;

import com.framework.lite.preference.PreferenceUtils;
import com.framework.lite.event.EventBus;
import com.framework.lite.model.event.LockDelayEvent;
import com.framework.lite.model.event.RelockEvent;
import com.framework.lite.utils.BitUtils;

import protect.privacy.security.app.lock.antivirus.app.ApplicationEx;
import protect.privacy.security.app.lock.antivirus.locker.password.PasswordChecker;
import protect.privacy.security.app.lock.antivirus.helper.MessageSecurityHelper;

public class LockScreenManager {
    private static LockScreenManager instance = null;

    public static LockScreenManager getInstance() {
        if (instance == null) {
            synchronized (LockScreenManager.class) {
                if (instance == null) {
                    instance = new LockScreenManager();
                }
            }
        }
        return instance;
    }

    private LockScreenManager() {
        EventBus.getDefault().register(this);

    }

    /**
     * Requires BitUtils.typeMatch of the current status against 8, and then either screen-off
     * locking disabled or the screen-on flag set. For example, with lock_when_screen_off true and
     * lock_when_screen_on false it returns false.
     */
    public boolean shouldMessageSecurityLock() {
        return BitUtils.typeMatch(MessageSecurityHelper.getCurrentStatus(), 8) &&
                (!PreferenceUtils.getBoolean("lock_when_screen_off", false)
                || PreferenceUtils.getBoolean("lock_when_screen_on", false));
    }

    public void resetLockStatus(boolean isLocked) {
        PreferenceUtils.setBoolean("lock_when_screen_on", isLocked);
    }

    public void onEventAsync(LockDelayEvent event) {
    }

    /**
     * A new PasswordChecker is built on every call; the result is true when its current password
     * for ownerId is not empty.
     */
    public boolean hasPwdSet(int ownerId) {
        return !(new PasswordChecker(ApplicationEx.getInstance(), ownerId)).isCurrentPasswordEmpty();
    }

    /**
     * Handles RelockEvent posts delivered through the EventBus registration made in the
     * constructor, turning the screen-on lock flag back on.
     */
    public void onEventAsync(RelockEvent event) {
        resetLockStatus(true);
    }
}
