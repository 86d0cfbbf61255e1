// Stand-in for AndroidEventBus (org.simple.eventbus), which no reachable registry serves: delivers
// each posted event to the @Subscriber methods of its tag whose one parameter takes the event, on
// the main thread.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventBus {

    private static final EventBus instance = new EventBus();

    private final List<Object> subscribers = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EventBus getDefault() {
        return instance;
    }

    /**
     * Registering an object twice keeps it once; an object without subscriber methods is kept
     * and never called.
     */
    public synchronized void register(Object subscriber) {
        if (!subscribers.contains(subscriber))
            subscribers.add(subscriber);
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    /**
     * Delivers at once when called on the main thread, otherwise posts the delivery to it.
     */
    public void post(final Object event, final String tag) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event, tag);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(event, tag);
                }
            });
        }
    }

    private void deliver(Object event, String tag) {
        Object[] targets;
        synchronized (this) {
            targets = subscribers.toArray();
        }
        for (Object target : targets) {
            // A subscriber unregistered by an earlier delivery of this event is skipped.
            synchronized (this) {
                if (!subscribers.contains(target))
                    continue;
            }
            for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    Subscriber subscriber = method.getAnnotation(Subscriber.class);
                    if (subscriber == null || !subscriber.tag().equals(tag) || method.getParameterTypes().length != 1)
                        continue;
                    if (!accepts(method.getParameterTypes()[0], event))
                        continue;
                    try {
                        method.setAccessible(true);
                        method.invoke(target, event);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException)
                            throw (RuntimeException) cause;
                        throw new IllegalStateException(cause);
                    }
                }
            }
        }
    }

    private static boolean accepts(Class<?> type, Object event) {
        if (event == null)
            return !type.isPrimitive();
        if (type == int.class)
            return event instanceof Integer;
        if (type == boolean.class)
            return event instanceof Boolean;
        if (type == long.class)
            return event instanceof Long;
        return type.isInstance(event);
    }
}
