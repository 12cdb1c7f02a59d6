/*
 * Adapts the base dialog's three callbacks to SecurityLockListener: either button becomes
 * onBtnClicked, with true for left and false for right, and cancel passes straight through.
 */
package protect.privacy.security.app.lock.antivirus.view.dialog;

import android.content.Context;

/**
 * Suggests locking a screen with a password.
 */
public class SecurityLockDialog extends ConfirmDialog {

    public interface SecurityLockListener {
        void onBtnClicked(boolean isLeftBtn);

        void onCancel();
    }

    public SecurityLockDialog(Context context) {
        super(context);
    }

    /**
     * Overloads the base setListener; each call replaces the wrapper set before.
     */
    public void setListener(final SecurityLockListener listener) {
        setListener(new OnButtonClickListener() {
            @Override
            public void onLeftClick() {
                listener.onBtnClicked(true);
            }

            @Override
            public void onRightClick() {
                listener.onBtnClicked(false);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }
}
