package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class Layer3DAddedEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public Layer3DAddedEvent(Layer3Ds source, Layer3DDataset arg1) {
		super(source);
	}

	public Layer3DAddedEvent(Layer3Ds source, Layer3D arg1) {
		super(source);
	}

	public Layer3DAddedEvent(Layer3Ds source, Layer3D arg1, int arg2, Object arg3, boolean arg4) {
		super(source);
	}

	public Layer3DAddedEvent(Layer3DGroup source, Layer3D arg1, int arg2, Layer3DGroup arg3, boolean arg4) {
		super(source);
	}
}
