/*
 * Gives the password screen for the owner type in "extra_pref_type", with 2 as the default. Each
 * tap of OK reads and clears the field, then either checks the password or moves through the
 * two-step setting of a new one. It finishes with a result code only on success.
 */
package protect.privacy.security.app.lock.antivirus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.framework.lite.activity.BaseActivity;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.locker.password.PasswordChecker;

/**
 * The password screen of an owner (extra "extra_pref_type"). With no password yet it sets one,
 * entered twice (result 4); otherwise it unlocks with the password (result 2).
 */
public class LockActivity extends BaseActivity implements View.OnClickListener {

    public static final int RESULT_UNLOCKED = 2;
    public static final int RESULT_PASSWORD_SET = 4;

    private PasswordChecker checker;
    /**
     * The first entry of a new password, kept until the second one; null means the next entry
     * starts over.
     */
    private String firstEntry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        checker = new PasswordChecker(this, getIntent().getIntExtra("extra_pref_type", 2));
        setPageTitle(checker.isCurrentPasswordEmpty() ? R.string.lock_set_password : R.string.lock_enter_password);
        bindClicks(new int[]{R.id.btn_lock_ok}, this);
    }

    @Override
    public void onClick(View v) {
        EditText input = findViewById(EditText.class, R.id.et_password);
        String password = input.getText().toString();
        // The field is cleared on every tap, whatever the outcome.
        input.setText("");
        TextView tips = findViewById(TextView.class, R.id.tv_lock_tips);
        // The password state is read on each tap; once a password exists, every entry is checked
        // against it.
        if (!checker.isCurrentPasswordEmpty()) {
            if (checker.verify(password)) {
                setResult(RESULT_UNLOCKED);
                finish();
            } else {
                tips.setText(R.string.lock_wrong_password);
            }
        } else if (password.length() < 4) {
            tips.setText(R.string.lock_password_too_short);
        } else if (firstEntry == null) {
            firstEntry = password;
            tips.setText(R.string.lock_confirm_password);
        } else if (firstEntry.equals(password)) {
            checker.setPassword(password);
            setResult(RESULT_PASSWORD_SET);
            finish();
        } else {
            // A mismatch discards both entries: "1234" then "1235" resets, and the next entry
            // counts as a new first one.
            firstEntry = null;
            tips.setText(R.string.lock_passwords_differ);
        }
    }
}
