package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class MapRenamedEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public MapRenamedEvent(Maps source, String arg1, String arg2) {
		super(source);
	}
}
