/*
 * Checks that the event bus runs each kind of handler on the thread it promises, and that async
 * handlers keep post order. Posting handlers run on the caller's thread, main-thread handlers go
 * through the main looper, background handlers run off the main thread, and async handlers run one
 * after another. One Subscriber records what each handler saw. The test posts from the main thread
 * and from a worker, runs the Robolectric main looper, then polls until the off-thread handlers
 * catch up. After unregistering, no further event may arrive.
 */
package com.framework.lite.event;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    /**
     * Handlers append from bus threads while the test thread reads, so each record is a
     * CopyOnWriteArrayList.
     */
    public static class Subscriber {
        final List<String> posting = new CopyOnWriteArrayList<>();
        final List<Thread> main = new CopyOnWriteArrayList<>();
        final List<Thread> background = new CopyOnWriteArrayList<>();
        final List<Integer> async = new CopyOnWriteArrayList<>();
        /**
         * Volatile so the polling test thread sees the thread of the last async handler that ran.
         */
        volatile Thread asyncThread;

        public void onEvent(String event) {
            // The suffix names the delivering thread, e.g. "from-worker@worker" proves the posting
            // handler ran on the poster's own thread.
            posting.add(event + "@" + Thread.currentThread().getName());
        }

        public void onEventMainThread(String event) {
            main.add(Thread.currentThread());
        }

        public void onEventBackgroundThread(String event) {
            background.add(Thread.currentThread());
        }

        /**
         * Takes Integer, so only the int posts reach it; the String posts never do.
         */
        public void onEventAsync(Integer event) throws InterruptedException {
            // A slow first handler must not let the second one pass it.
            if (event == 0) {
                Thread.sleep(100);
            }
            asyncThread = Thread.currentThread();
            async.add(event);
        }
    }

    @Test
    public void handlersRunOnTheirThreadsAndAsyncOnesInPostOrder() throws Exception {
        Subscriber subscriber = new Subscriber();
        EventBus bus = EventBus.getDefault();
        bus.register(subscriber);
        assertTrue(bus.isRegistered(subscriber));

        bus.post("hello");
        // From the worker, the posting handler runs at once on "worker", while the main-thread
        // delivery is only queued on the main looper.
        Thread worker = new Thread(() -> bus.post("from-worker"), "worker");
        worker.start();
        worker.join();
        // Runs the queued main-thread delivery of "from-worker"; without it main would hold one
        // entry and the size check of 2 fails.
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 5; i++) {
            // Autoboxed to Integer, so only onEventAsync receives these five events.
            bus.post(i);
        }
        // Polls for up to 5 s and stops early once all five async events and at least one
        // background event are recorded.
        long end = System.currentTimeMillis() + 5000;
        while ((subscriber.async.size() < 5 || subscriber.background.size() < 1) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }

        Thread mainThread = Looper.getMainLooper().getThread();
        assertEquals("hello@" + mainThread.getName(), subscriber.posting.get(0));
        assertEquals("from-worker@worker", subscriber.posting.get(1));
        assertEquals(2, subscriber.main.size());
        assertEquals(mainThread, subscriber.main.get(1));
        assertNotEquals(mainThread, subscriber.background.get(0));
        // Event 0 sleeps 100 ms, so handlers run in parallel would let 1 to 4 overtake it; the
        // exact list 0..4 proves serial delivery.
        assertEquals(java.util.Arrays.asList(0, 1, 2, 3, 4), subscriber.async);
        assertNotEquals(mainThread, subscriber.asyncThread);

        bus.unregister(subscriber);
        assertFalse(bus.isRegistered(subscriber));
        bus.post(9);
        // Gives a delivery of 9 time to happen; the count stays at 5 only if unregistering took
        // effect.
        Thread.sleep(50);
        assertEquals(5, subscriber.async.size());
    }
}
