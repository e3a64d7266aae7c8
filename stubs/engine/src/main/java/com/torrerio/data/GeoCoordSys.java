package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through GeoCoordSysNative.
 */
public class GeoCoordSys extends com.torrerio.data.InternalHandleDisposable {

	public GeoCoordSys() {
	}

	public com.torrerio.data.GeoDatum getGeoDatum() {
		return GeoCoordSysNative.jni_GetGeoDatum(getHandle());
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
}
