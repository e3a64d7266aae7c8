package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class Layer3DEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public Layer3DEvent(Object source, Layer3D arg1) {
		super(source);
	}
}
