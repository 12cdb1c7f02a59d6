package protect.privacy.security.app.lock.antivirus;

import android.os.Looper;

import com.framework.lite.event.EventBus;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Waits for the app's background work: runs the main looper 100 ms of its clock at a time until
 * the condition holds, for at most 15 s.
 */
public final class Waits {

    private Waits() {
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * Waits until the bus's serial thread has run the handlers of the events posted before.
     */
    public static void awaitBus() throws Exception {
        BusMark mark = new BusMark();
        EventBus.getDefault().register(mark);
        EventBus.getDefault().post(mark);
        await(() -> mark.reached);
        EventBus.getDefault().unregister(mark);
    }

    public static class BusMark {
        volatile boolean reached;

        public void onEventAsync(BusMark mark) {
            reached = true;
        }
    }
}
