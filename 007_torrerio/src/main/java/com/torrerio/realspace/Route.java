/*
 * Wraps a native flight route behind a long handle and forwards property reads and writes to
 * RouteNative calls. Most public methods first refuse to run once the handle is zero. Each then
 * either reads from the native side, or writes and, when a FlyManager is attached, fires a
 * PropertiesChangedEvent so listeners see the change. The stop collection and default style are
 * Java wrappers created lazily from native handles, cached in fields, and dropped or disposed by
 * clearHandle together with the route. A route can be exported to and loaded from XML text, and
 * converted to and from a GeoLine3D whose vertices are the stops' camera positions.
 */
package com.torrerio.realspace;

import com.torrerio.data.GeoLine3D;
import com.torrerio.data.GeoStyle3D;
import com.torrerio.data.Point3D;
import com.torrerio.data.Point3Ds;

/**
 * 飞行路线,描述一条飞行路线,可由若干个二级视点组成\n
 * 也可由第一视点所在的位置绘制出的线型数据按照连线顺序获取其节点依次构成\n
 * 该类旨在对飞行路线进行描述和封装\n
 */
public class Route extends InternalHandleDisposable {

	/**
	 * Manager that is told about changes made through this route; while it is null, every setter
	 * changes the native route without firing any event. Nothing in this class assigns it, and
	 * getStops copies it onto the cached stop collection.
	 */
	FlyManager m_flyManager;
	/**
	 * Lazily built wrapper over the native stop collection, reused by later getStops calls and
	 * detached in clearHandle.
	 */
	RouteStops m_routeStops;
	/**
	 * Lazily built wrapper over the native default style; getDefaultStyle returns this same
	 * instance on later calls, and clearHandle disposes it.
	 */
	GeoStyle3D m_geoStyle3D;

	/**
	 * 构造函数，创建一个新的 Route 对象。
	 */
	public Route() {
		// Creates a new native route and passes true as the ownership flag, so dispose on this
		// wrapper is allowed to delete it.
		setHandle(RouteNative.jni_New(), true);
	}

	/**
	 * 构造函数，根据指定的 Route 创建一个新的 Route 对象。
	 *
	 * @param route 用于创建新对象的 Route。
	 */
	public Route(Route route) {
		// A zero handle means the source route was disposed, so copying is refused before any
		// native call is made.
		if (route.getHandle() == 0) {
			String message = InternalResource.loadString(
					"route", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}

		// The handle returned by jni_Clone is registered with the true flag, so dispose on the
		// copy deletes that returned handle rather than the source's.
		setHandle(RouteNative.jni_Clone(route.getHandle()), true);
	}

	/**
	 * Wraps a native route passed in by handle with the false ownership flag, so this wrapper is
	 * not registered as the owner that dispose may delete.
	 */
	protected Route(long handle) {
		setHandle(handle, false);
		// Builds and caches the stop wrapper at once, so m_routeStops is already present for later
		// calls.
		this.getStops();
	}

	/**
	 * 将路线导出为 XML 字符串。
	 *
	 * @return 路线的 XML 字符串。
	 */
	public String toXML() {
		// Same guard as the other accessors: a disposed route throws IllegalStateException rather
		// than calling native code with handle 0.
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"toXML()", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		return RouteNative.jni_ToXML(getHandle());
	}

	/**
	 * 根据 XML 字符串设置路线。
	 *
	 * @param value 路线的 XML 字符串。
	 * @return 如果设置成功则返回 true，否则返回 false。
	 */
	public boolean fromXML(String value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"fromXML", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		// A null string is rejected before reaching native code; an empty string is passed through
		// unchanged.
		if (value == null) {
			String message = InternalResource.loadString("fromXML",
					"Global_ArgumentNull",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}

		// The native call reports success as a boolean, but the event below is fired whatever that
		// result is.
		boolean result = RouteNative.jni_FromXML(getHandle(), value);

		// Loading XML is reported as STOP_COUNT_CHANGED, the same event type fromGeoLine3D fires,
		// while the plain property setters report ROUTE_PROPERTIES_CHANGED.
		if (m_flyManager != null) {
			PropertiesChangedEvent event = new PropertiesChangedEvent(this,
					FlyEventType.STOP_COUNT_CHANGED);
			m_flyManager.firePropertiesChanged(event);
		}

		return result;
	}

	/**
	 * 将路线转换为三维线，节点取自各站点的相机位置。
	 *
	 * @return 三维线。
	 */
	public GeoLine3D toGeoLine3D() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("toGeoLine3D",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		// Goes through getStops so the cached stop wrapper is created if it does not exist yet.
		RouteStops routeStops = this.getStops();
		int stopCount = routeStops.getCount();

		Point3Ds point3Ds = new Point3Ds();

		// One vertex per stop, kept in stop order; for example three stops give a three-vertex
		// line running stop 0, then 1, then 2. With zero stops the loop does not run and the line
		// is built from an empty Point3Ds.
		for (int i = 0; i < stopCount; i++) {
			RouteStop routeStop = routeStops.get(i);
			Camera camera = routeStop.getCamera();
			// Vertex x, y and z are the camera's longitude, latitude and altitude, so the line is
			// in geographic coordinates with altitude as its height.
			Point3D point3D = new Point3D(camera.getLongitude(),
					camera.getLatitude(), camera.getAltitude());
			point3Ds.add(point3D);
		}

		GeoLine3D geoline = new GeoLine3D(point3Ds);
		// The line takes the route's default style, which is null when the native side returned no
		// style handle.
		geoline.setStyle3D(getDefaultStyle());

		return geoline;
	}

	/**
	 * 根据给定的三维线设置路线。
	 *
	 * @param value 三维线。
	 * @return 如果设置成功则返回 true，否则返回 false。
	 */
	public boolean fromGeoLine3D(GeoLine3D value) {
		if (getHandle() == 0) {

			String message = InternalResource.loadString("fromGeoLine3D",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		if (value == null) {
			String message = InternalResource.loadString("fromGeoLine3D",
					"Global_ArgumentNull",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}

		// The native call receives the handle of a copy of the line, not the handle of the
		// caller's object.
		GeoLine3D geoline = new GeoLine3D(value);
		long geolineHandle = 0;
		geolineHandle = InternalHandle.getHandle(geoline);

		// The route is rebuilt from the copy's vertices; the event below is fired whether this
		// returns true or false.
		boolean result = RouteNative.jni_FromGeoLine3D(getHandle(),
				geolineHandle);

		if (m_flyManager != null) {
			PropertiesChangedEvent event = new PropertiesChangedEvent(this,
					FlyEventType.STOP_COUNT_CHANGED);
			m_flyManager.firePropertiesChanged(event);
		}

		makeSureNativeObjectLive(value);
		return result;
	}

	// ------------------------------------------------------------------------------
	// 站点信息
	// ------------------------------------------------------------------------------
	/**
	 * 获取路线的站点集合
	 * 
	 */
	public RouteStops getStops() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getRouteStops",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		// Built once per route; if the native side returns a zero handle the cache stays null.
		if (m_routeStops == null) {
			long routeStopsHandle = RouteNative.jni_GetRouteStops(getHandle());
			if (routeStopsHandle != 0) {
				m_routeStops = new RouteStops(routeStopsHandle);
			}
		}

		// Re-copied on every call so the stop collection reports changes to the manager currently
		// attached to this route, even if it was attached after the wrapper was built.
		m_routeStops.m_flyManager = this.m_flyManager;
		return m_routeStops;
	}

	/**
	 * 设置路线的站点集合
	 * 
	 */
	public void setStops(RouteStops value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setRouteStops",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		if (value == null) {
			String message = InternalResource.loadString("setRouteStops",
					"Global_ArgumentNull",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}

		long routeStopsHandle = 0;
		// InternalHandle.getHandle gives the wrapper's native handle; a value of zero is rejected
		// with the same argument-null message used for a null value.
		routeStopsHandle = InternalHandle.getHandle(value);

		if (routeStopsHandle == 0) {
			String message = InternalResource.loadString("setRouteStops",
					"Global_ArgumentNull",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}

		// The native route takes the collection by handle; m_routeStops is not replaced here, so
		// getStops keeps returning the wrapper it cached earlier.
		RouteNative.jni_SetRouteStops(getHandle(), routeStopsHandle);

		if (m_flyManager != null) {
			PropertiesChangedEvent event = new PropertiesChangedEvent(this,
					FlyEventType.ROUTE_PROPERTIES_CHANGED);
			m_flyManager.firePropertiesChanged(event);
		}
	}

	// ------------------------------------------------------------------------------
	// 飞行路线的风格样式
	// ------------------------------------------------------------------------------
	/**
	 * 获取飞行路线的风格样式。
	 *
	 * @return 飞行路线的风格样式。
	 */
	public GeoStyle3D getDefaultStyle() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getDefaultStyle()",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		// Cached on the first call that gets a nonzero handle; if the native handle is zero the
		// method returns null and tries again on the next call.
		if (m_geoStyle3D == null) {
			long geoStyle3DHandle = RouteNative
					.jni_GetDefaultStyle(getHandle());
			if (geoStyle3DHandle != 0) {
				m_geoStyle3D = InternalGeoStyle3D
						.createInstance(geoStyle3DHandle);
			}
		}

		return m_geoStyle3D;
	}

	/**
	 * 设置飞行路线的风格样式。
	 *
	 * @param value 飞行路线的风格样式。
	 */
	public void setDefaultStyle(GeoStyle3D value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setDefaultStyle",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		if (value == null) {
			String message = InternalResource.loadString("setDefaultStyle",
					"Global_ArgumentNull",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}

		// The handle of a clone, not of the caller's style, is passed to native code; m_geoStyle3D
		// is not updated here, so getDefaultStyle keeps returning its earlier cached wrapper.
		GeoStyle3D geoStyle3D = value.clone();

		long geoStyle3DHandle = 0;
		geoStyle3DHandle = InternalHandle.getHandle(geoStyle3D);

		RouteNative.jni_SetDefaultStyle(getHandle(), geoStyle3DHandle);

		if (m_flyManager != null) {
			PropertiesChangedEvent event = new PropertiesChangedEvent(this,
					FlyEventType.ROUTE_PROPERTIES_CHANGED);
			m_flyManager.firePropertiesChanged(event);
		}

		makeSureNativeObjectLive(value);
	}

	/**
	 * 是否固定高程
	 * 
	 */
	public boolean isAltitudeFixed() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("isAltitudeFixed",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		// Getters read straight from the native route each time and cache nothing on the Java
		// side.
		return RouteNative.jni_GetIsAltitudeFixed(getHandle());
	}

	/**
	 * 是否固定高程
	 * 
	 */
	public void setAltitudeFixed(boolean value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setAltitudeFixed",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		// Setters share one pattern: write through to native, then, only if a manager is attached,
		// fire ROUTE_PROPERTIES_CHANGED with this route as source.
		RouteNative.jni_SetIsAltitudeFixed(getHandle(), value);

		if (m_flyManager != null) {
			PropertiesChangedEvent event = new PropertiesChangedEvent(this,
					FlyEventType.ROUTE_PROPERTIES_CHANGED);
			m_flyManager.firePropertiesChanged(event);
		}
	}

	/**
	 * 在飞行过程中是否固定方位角
	 * 
	 */
	public boolean isHeadingFixed() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("isHeadingFixed",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		return RouteNative.jni_GetIsHeadingFixed(getHandle());
	}

	/**
	 * 在飞行过程中是否固定方位角
	 * 
	 */
	public void setHeadingFixed(boolean value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setHeadingFixed",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		// Whether heading stays fixed during flight is stored only on the native route; this
		// wrapper keeps no copy of it.
		RouteNative.jni_SetIsHeadingFixed(getHandle(), value);

		if (m_flyManager != null) {
			PropertiesChangedEvent event = new PropertiesChangedEvent(this,
					FlyEventType.ROUTE_PROPERTIES_CHANGED);
			m_flyManager.firePropertiesChanged(event);
		}
	}

	/**
	 * 路线的折线是否可见
	 * 
	 */
	public boolean isLinesVisible() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("isLinesVisible",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		return RouteNative.jni_GetIsLinesVisible(getHandle());
	}

	/**
	 * 路线的折线是否可见
	 * 
	 */
	public void setLinesVisible(boolean value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setLinesVisible",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		// Toggles whether the route's connecting lines are drawn; the flag is stored natively and
		// reported as a route property change.
		RouteNative.jni_SetIsLinesVisible(getHandle(), value);

		if (m_flyManager != null) {
			PropertiesChangedEvent event = new PropertiesChangedEvent(this,
					FlyEventType.ROUTE_PROPERTIES_CHANGED);
			m_flyManager.firePropertiesChanged(event);
		}
	}

	/**
	 * 路线的站点是否可见
	 * 
	 */
	public boolean isStopsVisible() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("isStopsVisible",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		return RouteNative.jni_GetIsStopsVisible(getHandle());
	}

	/**
	 * 路线的站点是否可见
	 * 
	 */
	public void setStopsVisible(boolean value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setStopsVisible",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		// Toggles whether the stops themselves are drawn, independent of the line flag above.
		RouteNative.jni_SetIsStopsVisible(getHandle(), value);

		if (m_flyManager != null) {
			PropertiesChangedEvent event = new PropertiesChangedEvent(this,
					FlyEventType.ROUTE_PROPERTIES_CHANGED);
			m_flyManager.firePropertiesChanged(event);
		}
	}

	/**
	 * 是否恒定倾斜
	 * 
	 */
	public boolean isTiltFixed() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("isTiltFixed()",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		return RouteNative.jni_GetIsTiltFixed(getHandle());
	}

	/**
	 * 是否恒定倾斜
	 * 
	 */
	public void setTiltFixed(boolean value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"setTiltFixed(boolean value)",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		// Same write-then-notify pattern as the other boolean setters; the message key passed to
		// loadString differs per method only in its first argument.
		RouteNative.jni_SetIsTiltFixed(getHandle(), value);

		if (m_flyManager != null) {
			PropertiesChangedEvent event = new PropertiesChangedEvent(this,
					FlyEventType.ROUTE_PROPERTIES_CHANGED);
			m_flyManager.firePropertiesChanged(event);
		}
	}

	/**
	 * 是否循环飞行
	 * 
	 */
	public boolean isFlyingLoop() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("isFlyCircle()",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		return RouteNative.jni_GetIsFlyingLoop(getHandle());
	}

	/**
	 * 是否循环飞行
	 * 
	 */
	public void setFlyingLoop(boolean value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"setFlyCircle(boolean value)",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		// Loop flag written through to native; the change is reported with the same event type as
		// the other boolean properties.
		RouteNative.jni_SetIsFlyingLoop(getHandle(), value);

		if (m_flyManager != null) {
			PropertiesChangedEvent event = new PropertiesChangedEvent(this,
					FlyEventType.ROUTE_PROPERTIES_CHANGED);
			m_flyManager.firePropertiesChanged(event);
		}
	}

	/**
	 * 是否视点根据[飞行路线]移动
	 * 
	 */
	public boolean isFlyAlongTheRoute() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"setFlyCircle(boolean value)",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		return RouteNative.jni_GetIsFlyAlongTheRoute(getHandle());
	}

	/**
	 * 是否视点根据[飞行路线]移动
	 * 
	 */
	public void setFlyAlongTheRoute(boolean value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"setFlyAlongLine(boolean value)",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		// Whether the viewpoint moves along the route is a native flag like the others, written
		// and then reported with ROUTE_PROPERTIES_CHANGED.
		RouteNative.jni_SetIsFlyAlongTheRoute(getHandle(), value);

		if (m_flyManager != null) {
			PropertiesChangedEvent event = new PropertiesChangedEvent(this,
					FlyEventType.ROUTE_PROPERTIES_CHANGED);
			m_flyManager.firePropertiesChanged(event);
		}
	}

	/**
	 * 飞行路线的飞行速度
	 * 
	 */
	public double getSpeed() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getGlobalSpeed()",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		return RouteNative.jni_GetSpeed(getHandle());
	}

	/**
	 * 飞行路线的飞行速度
	 * 
	 */
	public void setSpeed(double value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"setGlobalSpeed(double value)",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		// Any double is passed straight to native code, including zero or negative values, with no
		// range check in this wrapper.
		RouteNative.jni_SetSpeed(getHandle(), value);

		if (m_flyManager != null) {
			PropertiesChangedEvent event = new PropertiesChangedEvent(this,
					FlyEventType.ROUTE_PROPERTIES_CHANGED);
			m_flyManager.firePropertiesChanged(event);
		}
	}

	/**
	 * 路线名称
	 * 
	 */
	public String getName() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getName()",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		return RouteNative.jni_GetName(getHandle());
	}

	/**
	 * 路线名称
	 * 
	 */
	public void setName(String value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"setName(String value)",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		// null is rejected with an argument-null message; an empty name is passed through to
		// native code.
		if (value == null) {
			String message = InternalResource.loadString("setName",
					"Global_ArgumentNull",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}

		RouteNative.jni_SetName(getHandle(), value);

		if (m_flyManager != null) {
			PropertiesChangedEvent event = new PropertiesChangedEvent(this,
					FlyEventType.ROUTE_PROPERTIES_CHANGED);
			m_flyManager.firePropertiesChanged(event);
		}
	}

	public void dispose() {
		// When getIsDisposable is false this throws UnsupportedOperationException instead of
		// deleting anything.
		if (!getIsDisposable()) {
			String message = InternalResource.loadString("dispose()",
					"Handle_UndisposableObject",
					"realspace_resources");
			throw new UnsupportedOperationException(message);
		}

		// An owning wrapper deletes the native route once; a second dispose call finds handle 0
		// and does nothing, because clearHandle has already zeroed it.
		if (getHandle() != 0) {
			RouteNative.jni_Delete(getHandle());
			clearHandle();
		}
	}

	@Override
	protected void clearHandle() {
		// The handle is zeroed first, so every guarded method on this route throws from now on.
		setHandle(0);

		if (m_routeStops != null) {
			// The stop wrapper's handle is cleared rather than disposed, and the cache field is
			// set to null so a later getStops would not reuse it.
			m_routeStops.clearHandle();
			m_routeStops = null;
		}
		if (m_geoStyle3D != null) {
			// The cached style wrapper is disposed along with the route it came from.
			m_geoStyle3D.dispose();
		}
	}

	/**
	 * A null scene is ignored; otherwise the native route is bound to the scene's native handle,
	 * with no disposed-handle check on this route beforehand.
	 */
	protected void setScene(Scene scene) {
		if (scene != null) {
			RouteNative.jni_SetScene(getHandle(), InternalHandle.getHandle(scene));
		}
	}
}
