package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class TimePositionChangedEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public TimePositionChangedEvent(NodeAnimation source, double arg1) {
		super(source);
	}
}
