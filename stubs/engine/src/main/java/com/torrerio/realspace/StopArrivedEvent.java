package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class StopArrivedEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public StopArrivedEvent(FlyManager source, Route arg1, RouteStop arg2) {
		super(source);
	}
}
