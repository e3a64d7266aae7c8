package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: engine work goes through Layer3DVectorFileNative.
 */
public class Layer3DVectorFile extends Layer3D {

	public Layer3DVectorFile(long arg0, Layer3Ds arg1) {
		super(arg0, arg1);
	}

	public com.torrerio.data.GeoStyle3D getStyle() {
		return Layer3DVectorFileNative.jni_GetStyle(getHandle());
	}
}
