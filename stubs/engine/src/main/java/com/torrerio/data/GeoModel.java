package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through GeoModelNative.
 */
public class GeoModel extends Geometry3D {

	public GeoModel() {
	}

	protected static GeoModel createInstance(long arg0) {
		GeoModel instance = new GeoModel();
		instance.setHandle(arg0, false);
		return instance;
	}

	public boolean fromFile(String arg0) {
		return GeoModelNative.jni_FromFile(getHandle(), arg0);
	}

	public BoundingBox getBoundingBox() {
		return GeoModelNative.jni_GetBoundingBox(getHandle());
	}

	public String getName() {
		return GeoModelNative.jni_GetName(getHandle());
	}

	public void setName(String value) {
		GeoModelNative.jni_SetName(getHandle(), value);
	}

	public void setPosition(Point3D value) {
		GeoModelNative.jni_SetPosition(getHandle(), value);
	}

	public boolean toSGZ(String arg0) {
		return GeoModelNative.jni_ToSGZ(getHandle(), arg0);
	}

	public boolean toStreamFile(String arg0) {
		return GeoModelNative.jni_ToStreamFile(getHandle(), arg0);
	}

	public void setRotationX(double value) {
		GeoModelNative.jni_SetRotationX(getHandle(), value);
	}

	public void setRotationY(double value) {
		GeoModelNative.jni_SetRotationY(getHandle(), value);
	}

	public void setRotationZ(double value) {
		GeoModelNative.jni_SetRotationZ(getHandle(), value);
	}

	public void setScaleX(double value) {
		GeoModelNative.jni_SetScaleX(getHandle(), value);
	}

	public void setScaleY(double value) {
		GeoModelNative.jni_SetScaleY(getHandle(), value);
	}

	public void setScaleZ(double value) {
		GeoModelNative.jni_SetScaleZ(getHandle(), value);
	}

	public void setBoundingBox(BoundingBox value) {
		GeoModelNative.jni_SetBoundingBox(getHandle(), value);
	}
}
