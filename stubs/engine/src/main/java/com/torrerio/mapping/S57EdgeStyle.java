package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: engine work goes through S57EdgeStyleNative.
 */
public class S57EdgeStyle extends com.torrerio.data.InternalHandleDisposable {

	public S57EdgeStyle() {
	}

	public long getEdgeID() {
		return S57EdgeStyleNative.jni_GetEdgeID(getHandle());
	}

	public com.torrerio.data.GeoStyle getStyle() {
		return S57EdgeStyleNative.jni_GetStyle(getHandle());
	}

	public boolean isVisible() {
		return S57EdgeStyleNative.jni_IsVisible(getHandle());
	}

	public void setEdgeID(long value) {
		S57EdgeStyleNative.jni_SetEdgeID(getHandle(), value);
	}

	public void setStyle(com.torrerio.data.GeoStyle value) {
		S57EdgeStyleNative.jni_SetStyle(getHandle(), value);
	}

	public void setVisible(boolean value) {
		S57EdgeStyleNative.jni_SetVisible(getHandle(), value);
	}
}
