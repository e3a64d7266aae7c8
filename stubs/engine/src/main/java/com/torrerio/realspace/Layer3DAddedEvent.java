package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class Layer3DAddedEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public Layer3DAddedEvent(com.torrerio.realspace.Layer3Ds arg0, com.torrerio.realspace.Layer3DDataset arg1) {
		super(arg0);
	}

	public Layer3DAddedEvent(com.torrerio.realspace.Layer3Ds arg0, com.torrerio.realspace.Layer3D arg1) {
		super(arg0);
	}

	public Layer3DAddedEvent(com.torrerio.realspace.Layer3Ds arg0, com.torrerio.realspace.Layer3D arg1, int arg2, Object arg3, boolean arg4) {
		super(arg0);
	}

	public Layer3DAddedEvent(com.torrerio.realspace.Layer3DGroup arg0, com.torrerio.realspace.Layer3D arg1, int arg2, com.torrerio.realspace.Layer3DGroup arg3, boolean arg4) {
		super(arg0);
	}
}
