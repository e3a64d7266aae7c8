package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through GeoCoordSysNative.
 */
public class GeoCoordSys extends com.torrerio.data.InternalHandleDisposable {

	public GeoCoordSys() {
	}

	public GeoCoordSys(com.torrerio.data.GeoCoordSysType arg0, com.torrerio.data.GeoSpatialRefType arg1) {
		setHandle(GeoCoordSysNative.jni_New(arg0, arg1), true);
	}

	public com.torrerio.data.Unit getCoordUnit() {
		return GeoCoordSysNative.jni_GetCoordUnit(getHandle());
	}

	public com.torrerio.data.GeoDatum getGeoDatum() {
		return GeoCoordSysNative.jni_GetGeoDatum(getHandle());
	}

	public com.torrerio.data.GeoPrimeMeridian getGeoPrimeMeridian() {
		return GeoCoordSysNative.jni_GetGeoPrimeMeridian(getHandle());
	}

	public Object getGeoSpatialRefType() {
		return GeoCoordSysNative.jni_GetGeoSpatialRefType(getHandle());
	}

	public String getName() {
		return GeoCoordSysNative.jni_GetName(getHandle());
	}

	public com.torrerio.data.GeoCoordSysType getType() {
		return GeoCoordSysNative.jni_GetType(getHandle());
	}

	public void setCoordUnit(com.torrerio.data.Unit arg0) {
		GeoCoordSysNative.jni_SetCoordUnit(getHandle(), arg0);
	}

	public void setGeoDatum(com.torrerio.data.GeoDatum arg0) {
		GeoCoordSysNative.jni_SetGeoDatum(getHandle(), arg0);
	}

	public void setGeoPrimeMeridian(com.torrerio.data.GeoPrimeMeridian arg0) {
		GeoCoordSysNative.jni_SetGeoPrimeMeridian(getHandle(), arg0);
	}

	public void setName(String arg0) {
		GeoCoordSysNative.jni_SetName(getHandle(), arg0);
	}

	public void setType(com.torrerio.data.GeoCoordSysType arg0) {
		GeoCoordSysNative.jni_SetType(getHandle(), arg0);
	}
}
