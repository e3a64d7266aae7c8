package com.torrerio.services.util;

/**
 * An event fired by an {@link EventActuation}: its source, the parameter it carries and its type.
 *
 * @param <S> the type of the source
 * @param <A> the type of the parameter
 */
public class Event<S, A> {
    private final S source;
    private final A parameter;
    /**
     * Taken from the firing actuation, so a listener on several actuations can tell the events
     * apart.
     */
    private final int eventType;

    public Event(S source, A parameter, int eventType) {
        this.source = source;
        this.parameter = parameter;
        this.eventType = eventType;
    }

    public S getSource() {
        return source;
    }

    public A getParameter() {
        return parameter;
    }

    public int getEventType() {
        return eventType;
    }
}
