package com.torrerio.services.util;

/**
 * Listens to the events of an {@link EventActuation}.
 */
public interface EventListener<S, A> {
    /**
     * Called on the firing thread when the actuation is synchronous, otherwise on its own thread.
     */
    void eventActivated(Event<S, A> event);
}
