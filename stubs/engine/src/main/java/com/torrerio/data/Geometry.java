package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: base of all geometry objects. Each wraps a native
 * geometry; the geometric work goes through GeometryNative. A geometry made without a native
 * object (the no-argument constructors) holds the JSON form it is given and gives it back, so that
 * the clients that carry geometries from the server's JSON (the Android library) run without the
 * engine.
 */
public class Geometry extends InternalHandleDisposable {
	/** The JSON form given to fromJson while no native object backs this geometry. */
	private String m_json;

	public Geometry() {
	}

	/** Wraps the native geometry with the Java class of its type. */
	protected static Geometry createInstance(long handle) {
		return GeometryNative.jni_CreateInstance(handle);
	}

	protected static Geometry createInstance2(long handle) {
		return createInstance(handle);
	}

	protected static Geometry createInstance2(long handle, Workspace workspace) {
		return createInstance(handle);
	}

	protected static Geometry internalCreateInstance(long handle) {
		return createInstance(handle);
	}

	protected static int[] internalGetSpatialData(long handle) {
		return GeometryNative.jni_InternalGetSpatialData(handle);
	}

	protected void refreshHandle(long handle) {
		setHandle(handle);
	}

	@Override
	public Geometry clone() {
		return GeometryNative.jni_Clone(getHandle());
	}

	@Override
	public void dispose() {
		if (getIsDisposable() && getHandle() != 0) {
			GeometryNative.jni_Delete(getHandle());
		}
		clearHandle();
	}

	public GeometryType getType() {
		return (GeometryType) Enum.parseUGCValue(GeometryType.class, GeometryNative.jni_GetType(getHandle()));
	}

	public int getID() {
		return GeometryNative.jni_GetID(getHandle());
	}

	public void setID(int id) {
		GeometryNative.jni_SetID(getHandle(), id);
	}

	public Rectangle2D getBounds() {
		return GeometryNative.jni_GetBounds(getHandle());
	}

	public void setBounds(Rectangle2D bounds) {
		GeometryNative.jni_SetBounds(getHandle(), bounds);
	}

	public Point2D getInnerPoint() {
		return GeometryNative.jni_GetInnerPoint(getHandle());
	}

	public GeoStyle getStyle() {
		return GeometryNative.jni_GetStyle(getHandle());
	}

	public void setStyle(GeoStyle style) {
		GeometryNative.jni_SetStyle(getHandle(), style);
	}

	public boolean isEmpty() {
		return GeometryNative.jni_IsEmpty(getHandle());
	}

	public void setEmpty() {
		GeometryNative.jni_SetEmpty(getHandle());
	}

	public void offset(double dx, double dy) {
		GeometryNative.jni_Offset(getHandle(), dx, dy);
	}

	public void rotate(Point2D basePoint, double angle) {
		GeometryNative.jni_Rotate(getHandle(), basePoint, angle);
	}

	public Geometry mirror(Point2D startPoint, Point2D endPoint) {
		return GeometryNative.jni_Mirror(getHandle(), startPoint, endPoint);
	}

	public String toJson() {
		if (getHandle() == 0) {
			return m_json;
		}
		return GeometryNative.jni_ToJson(getHandle());
	}

	public boolean fromJson(String json) {
		if (getHandle() == 0) {
			m_json = json;
			return json != null;
		}
		return GeometryNative.jni_FromJson(getHandle(), json);
	}

	public String toXML() {
		return GeometryNative.jni_ToXML(getHandle());
	}

	public boolean fromXML(String xml) {
		return GeometryNative.jni_FromXML(getHandle(), xml);
	}
}
