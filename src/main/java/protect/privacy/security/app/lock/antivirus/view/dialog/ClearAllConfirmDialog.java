/*
 * Sets clear-all texts on the base ConfirmDialog along with a button listener in which only the
 * right button acts. That button first sets the chosen preference to true and then calls doDelete
 * with this dialog; cancel and the left button do nothing.
 */
package protect.privacy.security.app.lock.antivirus.view.dialog;

import android.content.Context;

import com.framework.lite.preference.PreferenceUtils;

import protect.privacy.security.app.lock.antivirus.R;

/**
 * Asks before everything is cleared; once confirmed, the preference given by setCommand is set so
 * the question isn't asked again.
 */
public class ClearAllConfirmDialog extends ConfirmDialog {

    public interface ClearAllListener {
        void doDelete(ClearAllConfirmDialog dialog);
    }

    private String command;

    public ClearAllConfirmDialog(Context context, final ClearAllListener listener) {
        super(context);
        setTitle(context.getString(R.string.clear_all_title));
        setContent(context.getString(R.string.clear_all_desc));
        setLeftBtnText(context.getString(R.string.cancel));
        setRightBtnText(context.getString(R.string.clear_all_button));
        setListener(new OnButtonClickListener() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                // With no key set through setCommand, confirming only deletes.
                if (command != null) {
                    PreferenceUtils.setBoolean(command, true);
                }
                listener.doDelete(ClearAllConfirmDialog.this);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Returns this, so the key can be set in the same expression that builds the dialog.
     */
    public ClearAllConfirmDialog setCommand(String prefKey) {
        this.command = prefKey;
        return this;
    }
}
