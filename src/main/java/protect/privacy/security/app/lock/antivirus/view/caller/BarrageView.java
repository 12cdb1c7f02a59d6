/*
 * startAnim collects one label per call log and contact (the name, else the number), stamps the
 * start time and asks for a draw. onDraw then places every item from the elapsed time alone and
 * requests the next frame until stopAnim clears running. No per-item position is stored between
 * frames.
 */
package protect.privacy.security.app.lock.antivirus.view.caller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import protect.privacy.security.app.lock.antivirus.caller.dao.CallLog;
import protect.privacy.security.app.lock.antivirus.caller.dao.Contact;

/**
 * The names and numbers being scanned, drifting right to left across the view in rows.
 */
public class BarrageView extends View {

    private static final int ROWS = 4;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> items = new ArrayList<>();
    private long startTime;
    private boolean running;

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void startAnim(List<CallLog> callLogs, List<Contact> contacts) {
        items.clear();
        if (callLogs != null) {
            for (CallLog log : callLogs) {
                items.add(TextUtils.isEmpty(log.contactName) ? log.number : log.contactName);
            }
        }
        if (contacts != null) {
            for (Contact contact : contacts) {
                items.add(TextUtils.isEmpty(contact.contactName) ? contact.number : contact.contactName);
            }
        }
        startTime = System.currentTimeMillis();
        running = true;
        invalidate();
    }

    public void stopAnim() {
        running = false;
        invalidate();
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running || items.isEmpty() || getWidth() == 0) {
            return;
        }
        // Pixels per millisecond, so each item crosses the full width in 4 seconds.
        float speed = getWidth() / 4000f;
        long elapsed = System.currentTimeMillis() - startTime;
        float rowHeight = getHeight() / (float) ROWS;
        for (int i = 0; i < items.size(); i++) {
            String text = items.get(i) == null ? "" : items.get(i);
            // Item i enters 600 ms after item i-1; with width 800 (speed 0.2) at 1000 ms, item 0
            // is at x 600, item 1 at 720, and item 2 is still off screen at 840.
            float x = getWidth() - (elapsed - i * 600) * speed;
            // Drawn from the moment it enters at the right edge until its whole measured width has
            // passed the left edge.
            if (x < getWidth() && x > -paint.measureText(text)) {
                // Items take the 4 rows in turn, and each baseline sits at the vertical middle of
                // its row.
                canvas.drawText(text, x, rowHeight * (i % ROWS) + rowHeight / 2, paint);
            }
        }
        postInvalidateOnAnimation();
    }
}
