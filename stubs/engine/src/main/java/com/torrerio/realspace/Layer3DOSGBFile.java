package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: engine work goes through Layer3DOSGBFileNative.
 */
public class Layer3DOSGBFile extends Layer3D {

	public Layer3DOSGBFile(long arg0, Layer3Ds arg1) {
		super(arg0, arg1);
	}
}
