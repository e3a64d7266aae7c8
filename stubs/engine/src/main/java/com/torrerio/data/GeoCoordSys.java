package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through GeoCoordSysNative.
 */
public class GeoCoordSys extends InternalHandleDisposable {

	public GeoCoordSys() {
	}

	public GeoCoordSys(GeoCoordSysType arg0, GeoSpatialRefType arg1) {
		setHandle(GeoCoordSysNative.jni_New(arg0, arg1), true);
	}

	public Unit getCoordUnit() {
		return GeoCoordSysNative.jni_GetCoordUnit(getHandle());
	}

	public GeoDatum getGeoDatum() {
		return GeoCoordSysNative.jni_GetGeoDatum(getHandle());
	}

	public GeoPrimeMeridian getGeoPrimeMeridian() {
		return GeoCoordSysNative.jni_GetGeoPrimeMeridian(getHandle());
	}

	public GeoSpatialRefType getGeoSpatialRefType() {
		return GeoCoordSysNative.jni_GetGeoSpatialRefType(getHandle());
	}

	public String getName() {
		return GeoCoordSysNative.jni_GetName(getHandle());
	}

	public GeoCoordSysType getType() {
		return GeoCoordSysNative.jni_GetType(getHandle());
	}

	public void setCoordUnit(Unit value) {
		GeoCoordSysNative.jni_SetCoordUnit(getHandle(), value);
	}

	public void setGeoDatum(GeoDatum value) {
		GeoCoordSysNative.jni_SetGeoDatum(getHandle(), value);
	}

	public void setGeoPrimeMeridian(GeoPrimeMeridian value) {
		GeoCoordSysNative.jni_SetGeoPrimeMeridian(getHandle(), value);
	}

	public void setName(String value) {
		GeoCoordSysNative.jni_SetName(getHandle(), value);
	}

	public void setType(GeoCoordSysType value) {
		GeoCoordSysNative.jni_SetType(getHandle(), value);
	}
}
