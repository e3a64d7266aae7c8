package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through PointMNative.
 */
public class PointM extends InternalHandleDisposable {

	public PointM() {
	}

	public PointM(double x, double y, double m) {
		setHandle(PointMNative.jni_New(x, y, m), true);
	}

	public PointM(PointM arg0) {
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

	public void setX(double value) {
		PointMNative.jni_SetX(getHandle(), value);
	}

	public void setY(double value) {
		PointMNative.jni_SetY(getHandle(), value);
	}
}
