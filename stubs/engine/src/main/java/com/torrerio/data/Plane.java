package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through PlaneNative.
 */
public class Plane extends com.torrerio.data.InternalHandleDisposable {

	public Plane(Point3D first, Point3D second, Point3D third) {
		setHandle(PlaneNative.jni_New(first, second, third), true);
	}
}
