package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class LayoutClearedEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public LayoutClearedEvent(com.torrerio.data.Layouts arg0, int arg1) {
		super(arg0);
	}
}
