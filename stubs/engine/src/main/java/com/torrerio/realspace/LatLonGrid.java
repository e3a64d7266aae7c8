package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: engine work goes through LatLonGridNative.
 */
public class LatLonGrid extends com.torrerio.data.InternalHandleDisposable {

	public LatLonGrid() {
	}

	public LatLonGrid(Scene arg0) {
		setHandle(LatLonGridNative.jni_New(arg0), true);
	}

	public boolean isTextVisible() {
		return LatLonGridNative.jni_IsTextVisible(getHandle());
	}

	public boolean isVisible() {
		return LatLonGridNative.jni_IsVisible(getHandle());
	}
}
