/*
 * ORs status flags together; nothing here clears them, so after any nonzero flag isNoPopupVisible
 * stays false.
 */
package protect.privacy.security.app.lock.antivirus.animation;

public class PopupStatusTracker {
    private int status;

    public void setCurrentStatus(int flag) {
        status = status | flag;
    }

    public boolean isNoPopupVisible() {
        return status == 0;
    }
}
