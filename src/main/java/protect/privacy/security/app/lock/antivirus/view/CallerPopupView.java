/*
 * Inflates one popup view at construction and reuses it: updateUI fills its texts from an
 * IncomingCallInfo, show adds it to the window manager as a top-aligned overlay, and hide removes
 * it. The showing flag tracks whether the view is attached, so show and hide can be called
 * repeatedly without adding or removing the view twice.
 */
package protect.privacy.security.app.lock.antivirus.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.caller.dao.IncomingCallInfo;

/**
 * The caller ID shown over other apps while a call rings: the caller's name or number, where the
 * number is from, and a warning for spam.
 */
public class CallerPopupView {

    private final Context context;
    private final View view;
    private boolean showing;

    public CallerPopupView(Context context) {
        this.context = context;
        this.view = LayoutInflater.from(context).inflate(R.layout.layout_caller_popup, null);
    }

    public void updateUI(IncomingCallInfo info) {
        // A null info leaves the texts of the previous call in place.
        if (info == null) {
            return;
        }
        ((TextView) view.findViewById(R.id.tv_caller_name)).setText(TextUtils.isEmpty(info.contactName) ? info.number : info.contactName);
        ((TextView) view.findViewById(R.id.tv_caller_regine)).setText(info.location == null ? "" : info.location);
        view.findViewById(R.id.tv_caller_status).setVisibility(info.isSpam || info.isBlackNumber ? View.VISIBLE : View.GONE);
    }

    @SuppressWarnings("deprecation")
    public void show() {
        if (showing) {
            return;
        }
        // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays, so older releases
        // use TYPE_PHONE; FLAG_NOT_FOCUSABLE keeps key input with the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        try {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(view, params);
            // Set only after addView succeeds, so a failed add leaves it false and a later show
            // tries again.
            showing = true;
        } catch (Exception e) {
            // no permission to draw over other apps
        }
    }

    public void hide() {
        if (showing) {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(view);
            showing = false;
        }
    }

    public boolean isShowing() {
        return showing;
    }
}
