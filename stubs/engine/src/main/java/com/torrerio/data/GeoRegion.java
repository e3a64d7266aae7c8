package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through GeoRegionNative.
 */
public class GeoRegion extends Geometry {

	public GeoRegion(long arg0) {
		setHandle(GeoRegionNative.jni_New(arg0), true);
	}

	public GeoRegion(Point2Ds arg0) {
		setHandle(GeoRegionNative.jni_New(arg0), true);
	}

	public GeoRegion(GeoRegion arg0) {
		setHandle(GeoRegionNative.jni_New(arg0), true);
	}

	public GeoRegion() {
	}

	protected static void refreshHandle(GeoRegion arg0, long arg1) {
		arg0.setHandle(arg1);
	}

	public void addPart(Point2Ds arg0) {
		GeoRegionNative.jni_AddPart(getHandle(), arg0);
	}

	public double getArea() {
		return GeoRegionNative.jni_GetArea(getHandle());
	}

	public int getPartCount() {
		return GeoRegionNative.jni_GetPartCount(getHandle());
	}

	public Point2Ds getPart(int arg0) {
		return GeoRegionNative.jni_GetPart(getHandle(), arg0);
	}

	public void refrashPartsList() {
		GeoRegionNative.jni_RefrashPartsList(getHandle());
	}
}
