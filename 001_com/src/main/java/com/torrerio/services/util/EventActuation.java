package com.torrerio.services.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fires one kind of event of a source to its listeners: synchronously, on the caller's thread,
 * when the caller reads what the listeners did with the event; otherwise one after another on a
 * thread of its own.
 */
public class EventActuation<S, A> {
    private final S source;
    private final int eventType;
    private final boolean synchronous;
    /**
     * Copy-on-write lets listeners be added or removed during a firing, even by a listener; each
     * firing sees the list as it stood when it began.
     */
    private final List<EventListener<S, A>> listeners = new CopyOnWriteArrayList<EventListener<S, A>>();
    private ExecutorService executor;

    public EventActuation(S source, int eventType, boolean synchronous) {
        this.source = source;
        this.eventType = eventType;
        this.synchronous = synchronous;
    }

    public void addListener(EventListener<S, A> listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener<S, A> listener) {
        listeners.remove(listener);
    }

    /**
     * Fires an event of this actuation's source and type carrying the parameter.
     */
    public void active(A parameter) {
        active(new Event<S, A>(source, parameter, eventType));
    }

    public void active(final Event<S, A> event) {
        if (synchronous) {
            notifyListeners(event);
            return;
        }
        // Locked so that two first firings create only one executor, and dispose cannot null it
        // meanwhile.
        synchronized (this) {
            if (executor == null) {
                // One thread keeps the asynchronous events in the order they were fired.
                executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("EventActuation", true));
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // A listener that throws stops the listeners after it from getting this event.
                    notifyListeners(event);
                }
            });
        }
    }

    private void notifyListeners(Event<S, A> event) {
        for (EventListener<S, A> listener : listeners) {
            listener.eventActivated(event);
        }
    }

    public synchronized void dispose() {
        listeners.clear();
        if (executor != null) {
            // Queued events still run but find no listeners, since the list was cleared first; a
            // later active starts a new executor.
            executor.shutdown();
            executor = null;
        }
    }
}
