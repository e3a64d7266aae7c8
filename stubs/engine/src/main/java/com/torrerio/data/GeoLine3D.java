package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through GeoLine3DNative.
 */
public class GeoLine3D extends Geometry3D {

	public GeoLine3D() {
	}

	public GeoLine3D(Point3Ds arg0) {
		setHandle(GeoLine3DNative.jni_New(arg0), true);
	}

	public GeoLine3D(GeoLine3D arg0) {
		setHandle(GeoLine3DNative.jni_New(arg0), true);
	}

	public void addPart(Point3Ds arg0) {
		GeoLine3DNative.jni_AddPart(getHandle(), arg0);
	}

	public int getPartCount() {
		return GeoLine3DNative.jni_GetPartCount(getHandle());
	}

	public Point3Ds getPart(int arg0) {
		return GeoLine3DNative.jni_GetPart(getHandle(), arg0);
	}

	public void refrashPartsList() {
		GeoLine3DNative.jni_RefrashPartsList(getHandle());
	}

	public void setStyle3D(GeoStyle3D value) {
		GeoLine3DNative.jni_SetStyle3D(getHandle(), value);
	}
}
