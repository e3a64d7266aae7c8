package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through PrjCoordSysNative.
 */
public class PrjCoordSys extends InternalHandleDisposable {

	public PrjCoordSys(PrjCoordSysType arg0) {
		setHandle(PrjCoordSysNative.jni_New(arg0), true);
	}

	public PrjCoordSys(int arg0) {
		setHandle(PrjCoordSysNative.jni_New(arg0), true);
	}

	public PrjCoordSys() {
	}

	public PrjCoordSys(GeoCoordSys arg0, Projection arg1, PrjParameter arg2, String arg3) {
		setHandle(PrjCoordSysNative.jni_New(arg0, arg1, arg2, arg3), true);
	}

	public PrjCoordSys(Object arg0, Projection arg1, PrjParameter arg2, String arg3) {
		setHandle(PrjCoordSysNative.jni_New(arg0, arg1, arg2, arg3), true);
	}

	public static PrjCoordSys createInstance(long arg0, boolean arg1) {
		return PrjCoordSysNative.jni_CreateInstance(arg0, arg1);
	}

	public boolean fromEPSGCode(int arg0) {
		return PrjCoordSysNative.jni_FromEPSGCode(getHandle(), arg0);
	}

	public static PrjCoordSys fromEPSG(int epsgCode) {
		return PrjCoordSysNative.jni_FromEPSG(epsgCode);
	}

	public boolean fromXML(String arg0) {
		return PrjCoordSysNative.jni_FromXML(getHandle(), arg0);
	}

	public boolean fromXML(String arg0, int arg1) {
		return PrjCoordSysNative.jni_FromXML(getHandle(), arg0, arg1);
	}

	public Unit getCoordUnit() {
		return PrjCoordSysNative.jni_GetCoordUnit(getHandle());
	}

	public Unit getDistanceUnit() {
		return PrjCoordSysNative.jni_GetDistanceUnit(getHandle());
	}

	public int getEPSGCode() {
		return PrjCoordSysNative.jni_GetEPSGCode(getHandle());
	}

	public GeoCoordSys getGeoCoordSys() {
		return PrjCoordSysNative.jni_GetGeoCoordSys(getHandle());
	}

	public String getName() {
		return PrjCoordSysNative.jni_GetName(getHandle());
	}

	public PrjParameter getPrjParameter() {
		return PrjCoordSysNative.jni_GetPrjParameter(getHandle());
	}

	public Projection getProjection() {
		return PrjCoordSysNative.jni_GetProjection(getHandle());
	}

	public PrjCoordSysType getType() {
		return PrjCoordSysNative.jni_GetType(getHandle());
	}

	public void setCoordUnit(Unit value) {
		PrjCoordSysNative.jni_SetCoordUnit(getHandle(), value);
	}

	public void setDistanceUnit(Unit value) {
		PrjCoordSysNative.jni_SetDistanceUnit(getHandle(), value);
	}

	public void setEPSGCode(int value) {
		PrjCoordSysNative.jni_SetEPSGCode(getHandle(), value);
	}

	public void setGeoCoordSys(GeoCoordSys value) {
		PrjCoordSysNative.jni_SetGeoCoordSys(getHandle(), value);
	}

	public void setName(String value) {
		PrjCoordSysNative.jni_SetName(getHandle(), value);
	}

	public void setPrjParameter(PrjParameter value) {
		PrjCoordSysNative.jni_SetPrjParameter(getHandle(), value);
	}

	public void setProjection(Projection value) {
		PrjCoordSysNative.jni_SetProjection(getHandle(), value);
	}

	public void setType(PrjCoordSysType value) {
		PrjCoordSysNative.jni_SetType(getHandle(), value);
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
