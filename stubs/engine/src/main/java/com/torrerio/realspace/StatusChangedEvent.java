package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class StatusChangedEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public StatusChangedEvent(FlyManager source, FlyStatus arg1, FlyStatus arg2) {
		super(source);
	}
}
