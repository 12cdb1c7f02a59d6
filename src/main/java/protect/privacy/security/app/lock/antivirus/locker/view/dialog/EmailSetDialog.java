/*
 * Shows a dialog with no title and one e-mail field. The OK button accepts only text that matches
 * Android's e-mail pattern, stores it for the given owner through PasswordChecker, closes the
 * dialog and reports the address. The optional listener hears of success and of every dismissal,
 * including a cancel when the dialog is cancelable.
 */
package protect.privacy.security.app.lock.antivirus.locker.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.locker.password.PasswordChecker;

/**
 * Asks for the e-mail address that recovers the owner's password, and keeps it.
 */
public class EmailSetDialog extends Dialog {

    public interface EmailSetListener {
        void onEmailSetSuc(String emailAddress);

        void onDismiss();
    }

    private EmailSetListener listener;

    public EmailSetDialog(Context context, final int ownerId, boolean cancelable) {
        super(context);
        // The window feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_email_set);
        setCancelable(cancelable);
        final EditText input = (EditText) findViewById(R.id.et_email);
        findViewById(R.id.btn_email_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing spaces are dropped before both the check and the save.
                String email = input.getText().toString().trim();
                // A failed match shows the error on the field and leaves the dialog open with
                // nothing stored.
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    input.setError(getContext().getString(R.string.email_invalid));
                    return;
                }
                new PasswordChecker(getContext(), ownerId).setEmailAddress(email);
                dismiss();
                // The listener may be unset, so each callback is guarded.
                if (listener != null) {
                    listener.onEmailSetSuc(email);
                }
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    public void showInputMethod(boolean show) {
        // Passing false changes nothing and does not hide a keyboard that is already shown.
        if (show) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    public void setData(String email) {
        ((EditText) findViewById(R.id.et_email)).setText(email);
    }

    public void setListener(EmailSetListener listener) {
        this.listener = listener;
    }
}
