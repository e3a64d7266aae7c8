package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class PointInputedEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public PointInputedEvent(MapControl source, double arg1, double arg2, double arg3) {
		super(source);
	}
}
