/*
 * Event object pairing a source with the FlyEventType given at construction, which getEventType
 * returns unchanged.
 */
package com.torrerio.realspace;

import java.util.EventObject;

public class PropertiesChangedEvent extends EventObject {
	private static final long serialVersionUID = 8574163001368273566L;
	private FlyEventType m_eventType;

	public PropertiesChangedEvent(Object source, FlyEventType eventType) {
		super(source);
		this.m_eventType = eventType;
	}

	public FlyEventType getEventType() {
		return m_eventType;
	}
}
