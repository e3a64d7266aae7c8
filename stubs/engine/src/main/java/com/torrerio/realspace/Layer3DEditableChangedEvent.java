package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class Layer3DEditableChangedEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public Layer3DEditableChangedEvent(Layer3Ds source, Layer3D arg1, boolean arg2) {
		super(source);
	}
}
