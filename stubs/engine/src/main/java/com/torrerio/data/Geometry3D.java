package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through Geometry3DNative.
 */
public class Geometry3D extends Geometry {

	public Geometry3D() {
	}

	protected void clearHandle() {
		setHandle(0);
	}

	public Point3D getPosition() {
		return Geometry3DNative.jni_GetPosition(getHandle());
	}

	public double getRotationX() {
		return Geometry3DNative.jni_GetRotationX(getHandle());
	}

	public double getRotationY() {
		return Geometry3DNative.jni_GetRotationY(getHandle());
	}

	public double getRotationZ() {
		return Geometry3DNative.jni_GetRotationZ(getHandle());
	}

	public double getScaleX() {
		return Geometry3DNative.jni_GetScaleX(getHandle());
	}

	public double getScaleY() {
		return Geometry3DNative.jni_GetScaleY(getHandle());
	}

	public double getScaleZ() {
		return Geometry3DNative.jni_GetScaleZ(getHandle());
	}

	public double getVolume() {
		return Geometry3DNative.jni_GetVolume(getHandle());
	}

	public GeoModel3D convertToGeoModel3D(boolean isLonLat) {
		return Geometry3DNative.jni_ConvertToGeoModel3D(getHandle(), isLonLat);
	}

	public void setPosition(Point3D value) {
		Geometry3DNative.jni_SetPosition(getHandle(), value);
	}

	public void setRotationX(double value) {
		Geometry3DNative.jni_SetRotationX(getHandle(), value);
	}

	public void setRotationY(double value) {
		Geometry3DNative.jni_SetRotationY(getHandle(), value);
	}

	public void setRotationZ(double value) {
		Geometry3DNative.jni_SetRotationZ(getHandle(), value);
	}

	public void setScaleX(double value) {
		Geometry3DNative.jni_SetScaleX(getHandle(), value);
	}

	public void setScaleY(double value) {
		Geometry3DNative.jni_SetScaleY(getHandle(), value);
	}

	public void setScaleZ(double value) {
		Geometry3DNative.jni_SetScaleZ(getHandle(), value);
	}
}
