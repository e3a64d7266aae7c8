package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class LayoutClearedEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public LayoutClearedEvent(Layouts source, int arg1) {
		super(source);
	}
}
