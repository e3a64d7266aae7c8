package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class ScreenLayer3DClearedEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public ScreenLayer3DClearedEvent(ScreenLayer3D source) {
		super(source);
	}
}
