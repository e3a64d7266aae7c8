/*
 * Wraps a native list of rotation items, addressed by handle, through RouteStopNative. Every
 * operation first rejects a zero handle with IllegalStateException. Heading and tilt are kept in
 * degrees on the Java side. They are converted to radians when written and back to degrees when
 * read, while altitude passes through unchanged.
 */
package com.torrerio.realspace;

public class RotationItems extends InternalHandle {

	protected RotationItems(long handle) {
		this.setHandle(handle);
	}

	public int getCount() {
		if (this.getHandle() == 0) {
			String info = InternalResource.loadString("getCount()",
					"Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}
		return RouteStopNative.jni_GetRotationCount(getHandle());
	}

	/**
	 * DTOR turns 90 degrees into about 1.5708 radians, and RTOD reverses that at about 57.2958
	 * degrees per radian.
	 */
	static double RTOD = 180.0 / Math.PI, DTOR = Math.PI / 180.0;

	public void add(RotationItem item) {
		if (this.getHandle() == 0) {
			String info = InternalResource.loadString(
					"add(RotationItem rotationItem)",
					"Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}
		RouteStopNative.jni_AddRotationItem(this.getHandle(), item.getHeading() * DTOR,
				item.getAltitude(), item.getTilt() * DTOR, item.isClockWise());
	}

	public void remove(int index) {
		if (this.getHandle() == 0) {
			String info = InternalResource.loadString("remove(int index)",
					"Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}
		// The index is passed straight to the native call with no bounds check on the Java side.
		RouteStopNative.jni_RemoveRotationItem(this.getHandle(), index);
	}

	public void clear() {
		if (this.getHandle() == 0) {
			String info = InternalResource.loadString("clear()",
					"Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}
		RouteStopNative.jni_ClearRotationItems(this.getHandle());
	}

	public RotationItem get(int index) {
		if (this.getHandle() == 0) {
			String info = InternalResource.loadString("get(int index)",
					"Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}
		double[] retObj = new double[4];
		// The native call fills heading, altitude, tilt and a clockwise flag in that order; a flag
		// of 1.0 or more reads as clockwise.
		RouteStopNative.jni_GetRotationItem(this.getHandle(), index, retObj);
		RotationItem ret = new RotationItem(retObj[0] * RTOD, retObj[1],
				retObj[2] * RTOD, false);
		if (retObj[3] >= 1.0)
			ret.setClockWise(true);
		return ret;
	}

	public void set(int index, RotationItem item) {
		if (this.getHandle() == 0) {
			String info = InternalResource.loadString(
					"set(int index, RotationItem item)",
					"Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}
		RouteStopNative.jni_SetRotationItem(getHandle(), index,
				item.getHeading() * DTOR, item.getAltitude(), item.getTilt() * DTOR,
				item.isClockWise());
	}

	/**
	 * Zeroing the handle makes every later call throw the disposed-object error.
	 */
	protected void clearHandle() {
		this.setHandle(0);
	}
}
