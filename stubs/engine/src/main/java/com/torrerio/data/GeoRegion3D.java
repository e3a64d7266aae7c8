package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through GeoRegion3DNative.
 */
public class GeoRegion3D extends Geometry3D {

	public GeoRegion3D() {
	}

	public void addPart(Point3Ds arg0) {
		GeoRegion3DNative.jni_AddPart(getHandle(), arg0);
	}

	public int getPartCount() {
		return GeoRegion3DNative.jni_GetPartCount(getHandle());
	}

	public Point3Ds getPart(int arg0) {
		return GeoRegion3DNative.jni_GetPart(getHandle(), arg0);
	}

	public void refrashPartsList() {
		GeoRegion3DNative.jni_RefrashPartsList(getHandle());
	}
}
