package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: engine work goes through RotationItemNative.
 */
public class RotationItem extends com.torrerio.data.InternalHandleDisposable {

	public RotationItem() {
	}

	public RotationItem(double arg0, double arg1, double arg2, boolean arg3) {
		setHandle(RotationItemNative.jni_New(arg0, arg1, arg2, arg3), true);
	}

	public Object getAltitude() {
		return RotationItemNative.jni_GetAltitude(getHandle());
	}

	public double getHeading() {
		return RotationItemNative.jni_GetHeading(getHandle());
	}

	public double getTilt() {
		return RotationItemNative.jni_GetTilt(getHandle());
	}

	public Object isClockWise() {
		return RotationItemNative.jni_IsClockWise(getHandle());
	}

	public void setClockWise(boolean value) {
		RotationItemNative.jni_SetClockWise(getHandle(), value);
	}
}
