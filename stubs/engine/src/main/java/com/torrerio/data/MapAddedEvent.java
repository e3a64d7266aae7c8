package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class MapAddedEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public MapAddedEvent(com.torrerio.data.Maps arg0, String arg1) {
		super(arg0);
	}
}
