package protect.privacy.security.app.lock.antivirus;

import com.framework.lite.event.EventBus;

import java.lang.reflect.Field;

import protect.privacy.security.app.lock.antivirus.app.ApplicationEx;

/**
 * The app as each test starts it (robolectric.properties). Robolectric empties the main looper
 * between tests; a main-thread event that the bus had queued for the looper is lost with it, and
 * the bus then waits for it forever and hands no event posted off the main thread to a main-thread
 * handler again. Each start drops what is left of that queue, so the bus queues anew.
 */
public class TestApplication extends ApplicationEx {

    @Override
    public void onCreate() {
        try {
            Object bus = field(EventBus.getDefault(), "bus");
            Object mainPoster = field(bus, "mainThreadPoster");
            Object queue = field(mainPoster, "queue");
            synchronized (mainPoster) {
                set(queue, "head", null);
                set(queue, "tail", null);
                set(mainPoster, "handlerActive", false);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void set(Object owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
