package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: engine work goes through Layer3DKMLNative.
 */
public class Layer3DKML extends Layer3D {

	public Layer3DKML(long arg0, Layer3Ds arg1) {
		super(arg0, arg1);
	}
}
