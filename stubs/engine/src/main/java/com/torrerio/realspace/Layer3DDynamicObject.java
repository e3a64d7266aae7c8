package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: engine work goes through Layer3DDynamicObjectNative.
 */
public class Layer3DDynamicObject extends Layer3D {

	public Layer3DDynamicObject(long arg0, Layer3Ds arg1) {
		super(arg0, arg1);
	}
}
