package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class StatusChangedEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public StatusChangedEvent(com.torrerio.realspace.FlyManager arg0, com.torrerio.realspace.FlyStatus arg1, com.torrerio.realspace.FlyStatus arg2) {
		super(arg0);
	}
}
