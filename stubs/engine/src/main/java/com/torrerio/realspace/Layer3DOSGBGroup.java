package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: engine work goes through Layer3DOSGBGroupNative.
 */
public class Layer3DOSGBGroup extends Layer3D {

	public Layer3DOSGBGroup(long arg0, Layer3Ds arg1) {
		super(arg0, arg1);
	}
}
