// Stand-in for AndroidEventBus's org.simple.eventbus.EventBus (library not served by any registry).
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers a posted event to every @Subscriber method of the registered objects (private and
 * inherited ones too) whose tag equals the post's tag and whose parameter type accepts the event.
 * MAIN subscribers run at once when posted on the main thread, else through the main looper.
 * A subscriber's exception is logged and delivery goes on.
 */
public class EventBus {
    private static final String TAG = "EventBus";
    private static final EventBus DEFAULT = new EventBus();

    private final List<Object> subscribers = new ArrayList<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public synchronized void register(Object subscriber) {
        for (Object o : subscribers) {
            if (o == subscriber) {
                return;
            }
        }
        subscribers.add(subscriber);
    }

    public synchronized void unregister(Object subscriber) {
        for (int i = subscribers.size() - 1; i >= 0; i--) {
            if (subscribers.get(i) == subscriber) {
                subscribers.remove(i);
            }
        }
    }

    public void post(Object event, String tag) {
        List<Object> copy;
        synchronized (this) {
            copy = new ArrayList<>(subscribers);
        }
        for (Object target : copy) {
            for (Method method : findMethods(target.getClass(), event, tag)) {
                deliver(target, method, event);
            }
        }
    }

    private void deliver(final Object target, final Method method, final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invoke(target, method, event);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    invoke(target, method, event);
                }
            });
        }
    }

    private static void invoke(Object target, Method method, Object event) {
        try {
            method.invoke(target, event);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "subscriber " + method + " failed", e.getCause());
        } catch (Exception e) {
            Log.e(TAG, "cannot call " + method, e);
        }
    }

    private static List<Method> findMethods(Class<?> type, Object event, String tag) {
        List<Method> found = new ArrayList<>();
        for (Class<?> c = type; c != null && !isFrameworkClass(c.getName()); c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Subscriber s = m.getAnnotation(Subscriber.class);
                if (s == null || !s.tag().equals(tag) || m.getParameterTypes().length != 1) {
                    continue;
                }
                if (event != null && !box(m.getParameterTypes()[0]).isInstance(event)) {
                    continue;
                }
                m.setAccessible(true);
                found.add(m);
            }
        }
        return found;
    }

    private static boolean isFrameworkClass(String name) {
        return name.startsWith("java.") || name.startsWith("javax.")
                || name.startsWith("android.") || name.startsWith("androidx.");
    }

    private static final Map<Class<?>, Class<?>> BOXES = new HashMap<>();

    static {
        BOXES.put(boolean.class, Boolean.class);
        BOXES.put(byte.class, Byte.class);
        BOXES.put(char.class, Character.class);
        BOXES.put(short.class, Short.class);
        BOXES.put(int.class, Integer.class);
        BOXES.put(long.class, Long.class);
        BOXES.put(float.class, Float.class);
        BOXES.put(double.class, Double.class);
    }

    private static Class<?> box(Class<?> type) {
        Class<?> boxed = BOXES.get(type);
        return boxed != null ? boxed : type;
    }
}
