/*
 * Lays out dialog_confirm and routes its two buttons and any cancel to one OnButtonClickListener;
 * the text setters write straight into the layout's views. A button click first dismisses the
 * dialog and then reports left or right, while a cancel of the dialog reports onCancel.
 */
package protect.privacy.security.app.lock.antivirus.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import protect.privacy.security.app.lock.antivirus.R;

/**
 * A question with two buttons.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    public interface OnButtonClickListener {
        void onLeftClick();

        void onRightClick();

        void onCancel();
    }

    private OnButtonClickListener listener;

    public ConfirmDialog(Context context) {
        super(context);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * A String argument picks this overload over Dialog's setTitle, so the text goes to the
     * layout's title view instead of the hidden window title.
     */
    public void setTitle(String title) {
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
    }

    public void setContent(String content) {
        ((TextView) findViewById(R.id.tv_dialog_content)).setText(content);
    }

    public void setLeftBtnText(String text) {
        ((TextView) findViewById(R.id.btn_left)).setText(text);
    }

    public void setRightBtnText(String text) {
        ((TextView) findViewById(R.id.btn_right)).setText(text);
    }

    /**
     * Replaces any earlier listener; with null, clicks only dismiss.
     */
    public void setListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener != null) {
            // Any clicked view other than the left button counts as the right button.
            if (v.getId() == R.id.btn_left) {
                listener.onLeftClick();
            } else {
                listener.onRightClick();
            }
        }
    }
}
