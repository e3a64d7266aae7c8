package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: engine work goes through Layer3DGridNative.
 */
public class Layer3DGrid extends Layer3D {

	public Layer3DGrid(long arg0, Layer3Ds arg1) {
		super(arg0, arg1);
	}
}
