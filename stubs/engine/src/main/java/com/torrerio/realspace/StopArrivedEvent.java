package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class StopArrivedEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public StopArrivedEvent(com.torrerio.realspace.FlyManager arg0, com.torrerio.realspace.Route arg1, com.torrerio.realspace.RouteStop arg2) {
		super(arg0);
	}
}
