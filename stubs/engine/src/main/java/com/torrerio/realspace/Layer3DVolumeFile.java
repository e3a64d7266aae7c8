package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: engine work goes through Layer3DVolumeFileNative.
 */
public class Layer3DVolumeFile extends Layer3D {

	public Layer3DVolumeFile(long arg0, Layer3Ds arg1) {
		super(arg0, arg1);
	}
}
