package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: engine work goes through Layer3DModelNative.
 */
public class Layer3DModel extends Layer3D {

	public Layer3DModel(long arg0, Layer3Ds arg1) {
		super(arg0, arg1);
	}
}
