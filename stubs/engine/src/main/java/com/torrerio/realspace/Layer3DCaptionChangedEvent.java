package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class Layer3DCaptionChangedEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public Layer3DCaptionChangedEvent(Layer3Ds source, Layer3D arg1, String arg2, String arg3) {
		super(source);
	}
}
