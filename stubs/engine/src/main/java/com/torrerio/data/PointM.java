package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through PointMNative.
 */
public class PointM extends com.torrerio.data.InternalHandleDisposable {

	public PointM() {
	}

	public PointM(com.torrerio.data.PointM arg0) {
		setHandle(PointMNative.jni_New(arg0), true);
	}

	public double getM() {
		return PointMNative.jni_GetM(getHandle());
	}

	public double getX() {
		return PointMNative.jni_GetX(getHandle());
	}

	public double getY() {
		return PointMNative.jni_GetY(getHandle());
	}

	public void setX(double arg0) {
		PointMNative.jni_SetX(getHandle(), arg0);
	}

	public void setY(double arg0) {
		PointMNative.jni_SetY(getHandle(), arg0);
	}
}
