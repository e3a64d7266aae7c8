package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through PrjCoordSysNative.
 */
public class PrjCoordSys extends com.torrerio.data.InternalHandleDisposable {

	public PrjCoordSys(com.torrerio.data.PrjCoordSysType arg0) {
		setHandle(PrjCoordSysNative.jni_New(arg0), true);
	}

	public PrjCoordSys(int arg0) {
		setHandle(PrjCoordSysNative.jni_New(arg0), true);
	}

	public PrjCoordSys() {
	}

	public PrjCoordSys(com.torrerio.data.GeoCoordSys arg0, com.torrerio.data.Projection arg1, com.torrerio.data.PrjParameter arg2, String arg3) {
		setHandle(PrjCoordSysNative.jni_New(arg0, arg1, arg2, arg3), true);
	}

	public PrjCoordSys(Object arg0, com.torrerio.data.Projection arg1, com.torrerio.data.PrjParameter arg2, String arg3) {
		setHandle(PrjCoordSysNative.jni_New(arg0, arg1, arg2, arg3), true);
	}

	public static com.torrerio.data.PrjCoordSys createInstance(long arg0, boolean arg1) {
		return PrjCoordSysNative.jni_CreateInstance(arg0, arg1);
	}

	public boolean fromEPSGCode(int arg0) {
		return PrjCoordSysNative.jni_FromEPSGCode(getHandle(), arg0);
	}

	public static com.torrerio.data.PrjCoordSys fromEPSG(int arg0) {
		return PrjCoordSysNative.jni_FromEPSG(arg0);
	}

	public boolean fromXML(String arg0) {
		return PrjCoordSysNative.jni_FromXML(getHandle(), arg0);
	}

	public boolean fromXML(String arg0, int arg1) {
		return PrjCoordSysNative.jni_FromXML(getHandle(), arg0, arg1);
	}

	public com.torrerio.data.Unit getCoordUnit() {
		return PrjCoordSysNative.jni_GetCoordUnit(getHandle());
	}

	public com.torrerio.data.Unit getDistanceUnit() {
		return PrjCoordSysNative.jni_GetDistanceUnit(getHandle());
	}

	public int getEPSGCode() {
		return PrjCoordSysNative.jni_GetEPSGCode(getHandle());
	}

	public com.torrerio.data.GeoCoordSys getGeoCoordSys() {
		return PrjCoordSysNative.jni_GetGeoCoordSys(getHandle());
	}

	public String getName() {
		return PrjCoordSysNative.jni_GetName(getHandle());
	}

	public com.torrerio.data.PrjParameter getPrjParameter() {
		return PrjCoordSysNative.jni_GetPrjParameter(getHandle());
	}

	public com.torrerio.data.Projection getProjection() {
		return PrjCoordSysNative.jni_GetProjection(getHandle());
	}

	public com.torrerio.data.PrjCoordSysType getType() {
		return PrjCoordSysNative.jni_GetType(getHandle());
	}

	public void setCoordUnit(com.torrerio.data.Unit arg0) {
		PrjCoordSysNative.jni_SetCoordUnit(getHandle(), arg0);
	}

	public void setDistanceUnit(com.torrerio.data.Unit arg0) {
		PrjCoordSysNative.jni_SetDistanceUnit(getHandle(), arg0);
	}

	public void setEPSGCode(int arg0) {
		PrjCoordSysNative.jni_SetEPSGCode(getHandle(), arg0);
	}

	public void setGeoCoordSys(com.torrerio.data.GeoCoordSys arg0) {
		PrjCoordSysNative.jni_SetGeoCoordSys(getHandle(), arg0);
	}

	public void setName(String arg0) {
		PrjCoordSysNative.jni_SetName(getHandle(), arg0);
	}

	public void setPrjParameter(com.torrerio.data.PrjParameter arg0) {
		PrjCoordSysNative.jni_SetPrjParameter(getHandle(), arg0);
	}

	public void setProjection(com.torrerio.data.Projection arg0) {
		PrjCoordSysNative.jni_SetProjection(getHandle(), arg0);
	}

	public void setType(com.torrerio.data.PrjCoordSysType arg0) {
		PrjCoordSysNative.jni_SetType(getHandle(), arg0);
	}

	public int toEPSGCode() {
		return PrjCoordSysNative.jni_ToEPSGCode(getHandle());
	}

	public String toXML() {
		return PrjCoordSysNative.jni_ToXML(getHandle());
	}

	public String toXML(int arg0) {
		return PrjCoordSysNative.jni_ToXML(getHandle(), arg0);
	}
}
