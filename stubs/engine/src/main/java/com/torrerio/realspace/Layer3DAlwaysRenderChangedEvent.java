package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class Layer3DAlwaysRenderChangedEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public Layer3DAlwaysRenderChangedEvent(Layer3Ds source, Layer3D arg1, boolean arg2) {
		super(source);
	}
}
