/*
 * Wraps one native route stop behind a long handle and passes every property read or write to
 * RouteStopNative, converting camera angles between degrees on the Java side and radians on the
 * native side. Every getter and setter first checks that the handle is non-zero and throws
 * IllegalStateException once it has been cleared. When m_flyManager is set, each setter and
 * fromXML fire a STOP_PROPERTIES_CHANGED event after the native write, so listeners observe the
 * new value. Ownership is fixed at construction: the public constructor creates a disposable
 * native object, while the handle constructor and the non-disposable copy wrap objects that
 * dispose() refuses to delete.
 */
package com.torrerio.realspace;

import com.torrerio.data.AltitudeMode;
import com.torrerio.data.GeoStyle3D;

/** 
路线点类。
*/
public class RouteStop extends InternalHandleDisposable
{
	/**
	 * Set by RouteStops when this stop belongs to a collection; while it is null, property changes
	 * raise no event.
	 */
	FlyManager m_flyManager;
	/**
	 * Filled lazily by getStyle from the native style handle and dropped again in clearHandle.
	 */
	GeoStyle3D m_geoStyle3D;
	/**
	 * Created on the first getRotationItems call and reused afterwards; it is bound to this stop's
	 * native handle.
	 */
	RotationItems m_rotationItems;

	/**
	 * Degrees to radians, pi/180: 90 degrees times this gives about 1.5708 radians, the unit sent
	 * to native camera calls.
	 */
	private static final double DTOR = 0.017453292519943295;
	/**
	 * Radians to degrees, 180/pi: 0.5 radians returned by native code becomes about 28.65 degrees.
	 */
	private static final double RTOD = 57.29577951308232;

	/** 
	初始化 RouteStop 类的新实例。
	*/
	public RouteStop()
	{
		// The native object is created here, so this instance is marked disposable and dispose()
		// deletes it.
		long handle = RouteStopNative.jni_New();
		setHandle(handle, true);
	}

	/** 
	通过一个已存在的 RouteStop 对象，创建一个该路线点的备份。

	@param routeStop 路线点对象。
	*/
	public RouteStop(RouteStop routeStop)
	{
		this(routeStop, true);
	}

	/** 
	根据指定的句柄构造对象。

	@param handle 路线点对象的句柄。
	*/
	protected RouteStop(long handle)
	{
		// Wraps an existing native stop without taking ownership, so dispose() throws for it and
		// its owner clears the handle instead.
		setHandle(handle, false);
	}

	/** 
	通过一个已存在的 RouteStop 对象，创建一个该路线点的备份。

	@param routeStop 指定的路线点。
	@param isDisposable 实例是否能够被非托管内存回收。
	*/
	protected RouteStop(RouteStop routeStop, boolean isDisposable)
	{
		if (routeStop == null)
		{
			throw new IllegalArgumentException(InternalResource.loadString("routeStop", "Global_ArgumentNull", "realspace_resources"));
		}
		if (routeStop.getHandle() == 0L)
		{
			throw new IllegalArgumentException(InternalResource.loadString("routeStop", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		// The copy gets its own native handle from jni_Clone rather than sharing the source's
		// handle.
		long handle = RouteStopNative.jni_Clone(routeStop.getHandle());

		setHandle(handle, isDisposable);
		// Keeps the source wrapper reachable until the native clone has finished reading from its
		// handle.
		InternalHandleDisposable.makeSureNativeObjectLive(routeStop);
	}

	/** 
	获取限定当前路线点的相机。

	@return  限定当前路线点的相机。
	*/
	
	public Camera getCamera()
	{
		if (getHandle() == 0L)
		{
			throw new IllegalStateException(InternalResource.loadString("getCamera()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}

		// Native code fills six slots: longitude, latitude, altitude, altitude mode code, heading
		// and tilt, the same order setCamera sends.
		double[] p = new double[6];
		long lHandle = RouteStopNative.jni_GetCamera(getHandle(), p);

		Camera camera = null;
		// A zero return means native code reported no camera, and null is returned instead of a
		// Camera built from the unfilled zeros.
		if (lHandle != 0l)
		{
			AltitudeMode altitudeMode = (AltitudeMode) InternalEnum.parse(AltitudeMode.class, (int)p[3]);
			// Longitude, latitude, heading and tilt come back in radians and are scaled by RTOD;
			// the altitude in p[2] is passed through unchanged.
			camera = new Camera(p[0]*RTOD, p[1]*RTOD, p[2], altitudeMode, p[4]*RTOD, p[5]*RTOD);
		}
		return camera;
	}

	/** 
	设置限定当前路线点的视角。

	@param camera 限定当前路线点的视角。
	@return 无返回值。
	*/
	
	public void setCamera(Camera camera)
	{
		if (getHandle() == 0L)
		{
			throw new IllegalStateException(InternalResource.loadString("setCamera(camera)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		if (null == camera)
		{
			throw new NullPointerException(InternalResource.loadString("camera", "Global_ArgumentNull", "realspace_resources"));
		}
		
		// Angles are sent in radians, so a heading of 180 degrees reaches native code as about
		// 3.1416; the altitude mode is sent as its native integer code.
		RouteStopNative.jni_SetCameraValue(getHandle(), camera.getLongitude() * DTOR, camera.getLatitude() * DTOR, camera.getAltitude(), InternalEnum.getUGCValue(camera.getAltitudeMode()), camera.getHeading()*DTOR, camera.getTilt() *DTOR);
		if (m_flyManager != null)
		{
			PropertiesChangedEvent propertiesChangedEvent = new PropertiesChangedEvent(this, FlyEventType.STOP_PROPERTIES_CHANGED);
			m_flyManager.firePropertiesChanged(propertiesChangedEvent);
		}
	}

	/** 
	获取飞行线路上一转折点轨迹的样式。

	@return 样式参数。
	*/
	
	public GeoStyle3D getStyle()
	{
		if (getHandle() == 0L)
		{
			throw new IllegalStateException(InternalResource.loadString("getStyle()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		// Only the first successful call reaches native code; later calls return the same cached
		// GeoStyle3D until clearHandle drops it, and a zero native handle leaves the cache empty
		// so the next call tries again.
		if (m_geoStyle3D == null)
		{
			long lHandle = RouteStopNative.jni_GetStyle(getHandle());
			if (lHandle != 0l)
			{
				m_geoStyle3D = InternalGeoStyle3D.createInstance(lHandle);
			}
		}
		return m_geoStyle3D;
	}

	/** 
	设置飞行线路上一转折点轨迹的样式。

	@param value 样式参数。
	@return 无返回值。
	*/
	
	public void setStyle(GeoStyle3D value)
	{
		if (getHandle() == 0L)
		{
			throw new IllegalStateException(InternalResource.loadString("setStyle", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		if (value == null)
		{
			throw new IllegalArgumentException(InternalResource.loadString("setStyle", "Global_ArgumentNull", "realspace_resources"));
		}

		// A clone of value is passed to native code rather than value itself, so the caller keeps
		// its own style object.
		GeoStyle3D style = value.clone();
		RouteStopNative.jni_SetStyle(getHandle(), InternalHandle.getHandle(style));
		if (m_flyManager != null)
		{
			PropertiesChangedEvent propertiesChangedEvent = new PropertiesChangedEvent(this, FlyEventType.STOP_PROPERTIES_CHANGED);
			m_flyManager.firePropertiesChanged(propertiesChangedEvent);
		}
		// Keeps value and its clone reachable until the clone has been handed to native code.
		InternalHandleDisposable.makeSureNativeObjectLive(value);
		InternalHandleDisposable.makeSureNativeObjectLive(style);
	}

	/** 
	获取限定该路线点的飞行持续时间，单位为毫秒。
	*/
	
	public double getDuration()
	{
		if (getHandle() == 0L)
		{
			throw new IllegalStateException(InternalResource.loadString("getDuration()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		return RouteStopNative.jni_GetDuration(getHandle());
	}

	/** 
	设置限定该路线点的飞行持续时间（毫秒）。

	@param value 飞行持续时间（毫秒）。
	@return 无返回值。
	*/
	
	public void setDuration(double value)
	{
		if (getHandle() == 0L)
		{
			throw new IllegalStateException(InternalResource.loadString("setDuration(double value)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		RouteStopNative.jni_SetDuration(getHandle(), value);
		if (m_flyManager != null)
		{
			PropertiesChangedEvent propertiesChangedEvent = new PropertiesChangedEvent(this, FlyEventType.STOP_PROPERTIES_CHANGED);
			m_flyManager.firePropertiesChanged(propertiesChangedEvent);
		}
	}

	/** 
	获取限定该路线点完成旋转变化所需要的持续时间。

	@return 该路线点完成旋转变化所需要的持续时间。
	*/
	
	public double getRotationDuration()
	{
		if (getHandle() == 0L)
		{
			throw new IllegalStateException(InternalResource.loadString("getRotationDuration()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		return RouteStopNative.jni_GetRotationDuration(getHandle());
	}

	/** 
	获取飞行经过该路线点的飞行模式。
	*/
	
	public StopMode getMode()
	{
		if (getHandle() == 0L)
		{
			throw new IllegalStateException(InternalResource.loadString("getMode()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		int mode = RouteStopNative.jni_GetMode(getHandle());
		// The native integer code is mapped back to the StopMode constant with the same value.
		return (StopMode) com.torrerio.data.Enum.parse(StopMode.class, mode);
	}

	/** 
	设置飞行经过该路线点的飞行模式。

	@param value 飞行模式。
	@return 无返回值。
	*/
	
	public void setMode(StopMode value)
	{
		if (getHandle() == 0L)
		{
			throw new IllegalStateException(InternalResource.loadString("setMode(StopMode value)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		// Sends the enum's integer value, which getMode maps back to a StopMode.
		RouteStopNative.jni_SetMode(getHandle(), value.value());
		if (m_flyManager != null)
		{
			PropertiesChangedEvent propertiesChangedEvent = new PropertiesChangedEvent(this, FlyEventType.STOP_PROPERTIES_CHANGED);
			m_flyManager.firePropertiesChanged(propertiesChangedEvent);
		}
	}

	/** 
	获取限定该路线点的等待时间，单位为毫秒，只在飞行模式为等待模式下生效。
	*/
	
	public double getWaitTime()
	{
		if (getHandle() == 0L)
		{
			throw new IllegalStateException(InternalResource.loadString("getWaitTime()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		return RouteStopNative.jni_GetWaitTime(getHandle());
	}

	/** 
	设置限定该路线点的等待时间，单位为毫秒，只在飞行模式为等待模式下生效。

	@param value 等待时间，单位为毫秒，只在飞行模式为等待模式下生效。
	@return 无返回值。
	*/
	
	public void setWaitTime(double value)
	{
		if (getHandle() == 0L)
		{
			throw new IllegalStateException(InternalResource.loadString("setWaitTime(double value)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		// Zero and negative times are rejected: 0 throws, while 0.5 is accepted.
		if (value <= 0)
		{
			throw new IllegalArgumentException(InternalResource.loadString("value", "Argument_ShouldBePositive", "realspace_resources"));
		}
		RouteStopNative.jni_SetWaitTime(getHandle(), value);
		if (m_flyManager != null)
		{
			PropertiesChangedEvent propertiesChangedEvent = new PropertiesChangedEvent(this, FlyEventType.STOP_PROPERTIES_CHANGED);
			m_flyManager.firePropertiesChanged(propertiesChangedEvent);
		}
	}

	/** 
	获取标识该路线点是否被排除转折。
	*/
	
	public boolean isExcluded()
	{
		if (getHandle() == 0L)
		{
			throw new IllegalStateException(InternalResource.loadString("isExcluded()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		return RouteStopNative.jni_GetIsExcluded(getHandle());
	}

	/** 
	设置标识该路线点是否被排除转折。

	@param value 是否被排除转折。
	@return 无返回值。
	*/
	
	public void setExcluded(boolean value)
	{
		if (getHandle() == 0L)
		{
			throw new IllegalStateException(InternalResource.loadString("setExcluded(boolean value)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		RouteStopNative.jni_SetIsExcluded(getHandle(), value);
		if (m_flyManager != null)
		{
			PropertiesChangedEvent propertiesChangedEvent = new PropertiesChangedEvent(this, FlyEventType.STOP_PROPERTIES_CHANGED);
			m_flyManager.firePropertiesChanged(propertiesChangedEvent);
		}
	}

	/** 
	获取该路线点的名称。
	*/
	
	public String getName()
	{
		if (getHandle() == 0L)
		{
			throw new IllegalStateException(InternalResource.loadString("getName()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		return RouteStopNative.jni_GetName(getHandle());
	}

	/** 
	设置该路线点的名称。

	@param value 该路线点的名称。
	@return 无返回值。
	*/
	
	public void setName(String value)
	{
		if (getHandle() == 0L)
		{
			throw new IllegalStateException(InternalResource.loadString("setName(String value)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		if (value == null)
		{
			// Only null is rejected; an empty or blank name is passed to native code as is.
			throw new IllegalArgumentException(InternalResource.loadString("setName", "Global_ArgumentNull", "realspace_resources"));
		}

		RouteStopNative.jni_SetName(getHandle(), value);
		if (m_flyManager != null)
		{
			PropertiesChangedEvent propertiesChangedEvent = new PropertiesChangedEvent(this, FlyEventType.STOP_PROPERTIES_CHANGED);
			m_flyManager.firePropertiesChanged(propertiesChangedEvent);
		}
	}

	/** 
	获取飞行到该路线点时的速度。
	*/
	
	public double getSpeed()
	{
		if (getHandle() == 0L)
		{
			throw new IllegalStateException(InternalResource.loadString("getSpeed()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		return RouteStopNative.jni_GetSpeed(getHandle());
	}

	/** 
	设置飞行到该路线点时的速度。

	@param value 飞行到该路线点时的速度。
	@return 无返回值。
	*/
	
	public void setSpeed(double value)
	{
		if (getHandle() == 0L)
		{
			throw new IllegalStateException(InternalResource.loadString("setSpeed(double value)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		RouteStopNative.jni_SetSpeed(getHandle(), value);
		if (m_flyManager != null)
		{
			PropertiesChangedEvent propertiesChangedEvent = new PropertiesChangedEvent(this, FlyEventType.STOP_PROPERTIES_CHANGED);
			m_flyManager.firePropertiesChanged(propertiesChangedEvent);
		}
	}

	/** 
	获取进出路线转角线处时的加减速时间。
	*/
	
	public double getTurnTime()
	{
		if (getHandle() == 0L)
		{
			throw new IllegalStateException(InternalResource.loadString("getTurnTime()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		return RouteStopNative.jni_GetTurnTime(getHandle());
	}

	/** 
	设置进出路线转角线处时的加减速时间（毫秒）。

	@param value 进出路线转角线处时的加减速时间。
	@return 无返回值。
	*/
	
	public void setTurnTime(double value)
	{
		if (getHandle() == 0L)
		{
			throw new IllegalStateException(InternalResource.loadString("setTurnTime(double value)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		RouteStopNative.jni_SetTurnTime(getHandle(), value);
		if (m_flyManager != null)
		{
			PropertiesChangedEvent propertiesChangedEvent = new PropertiesChangedEvent(this, FlyEventType.STOP_PROPERTIES_CHANGED);
			m_flyManager.firePropertiesChanged(propertiesChangedEvent);
		}
	}

	/** 
	获取旋转点集合。
	*/
	
	public RotationItems getRotationItems()
	{
		if (getHandle() == 0L)
		{
			throw new IllegalStateException(InternalResource.loadString("getRotationItems()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		if (null == m_rotationItems)
		{
			// The collection is bound to the handle current at the first call, after the non-zero
			// check above.
			m_rotationItems = new RotationItems(this.getHandle());
		}
		return m_rotationItems;
	}

	/** 
	获取是否在该路线点慢速转向。
	*/
	public boolean isSlowTurning()
	{
		if (getHandle() == 0L)
		{
			throw new IllegalStateException(InternalResource.loadString("isTurnSlowly()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		return RouteStopNative.jni_IsTurnSlowly(getHandle());
	}

	/** 
	设置是否在该路线点慢速转向。

	@param value 是否在该路线点慢速转向。
	@return 无返回值。
	*/
	
	public void setSlowTurning(boolean value)
	{
		if (getHandle() == 0L)
		{
			throw new IllegalStateException(InternalResource.loadString("setTurnSlowly(boolean value)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		RouteStopNative.jni_SetTurnSlowly(getHandle(), value);
		if (m_flyManager != null)
		{
			PropertiesChangedEvent propertiesChangedEvent = new PropertiesChangedEvent(this, FlyEventType.STOP_PROPERTIES_CHANGED);
			m_flyManager.firePropertiesChanged(propertiesChangedEvent);
		}
	}

	/** 
	获取到该路线点时的旋转角速度。
	*/
	
	public double getAngularSpeed()
	{
		if (getHandle() == 0L)
		{
			throw new IllegalStateException(InternalResource.loadString("getAngularSpeed()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		return RouteStopNative.jni_GetAngularSpeed(getHandle());
	}

	/** 
	设置到该路线点时的旋转角速度。

	@param value 到该路线点时的旋转角速度。
	@return 无返回值。
	*/
	
	public void setAngularSpeed(double value)
	{
		if (getHandle() == 0L)
		{
			throw new IllegalStateException(InternalResource.loadString("setAngularSpeed(double value)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		RouteStopNative.jni_SetAngularSpeed(getHandle(), value);
		if (m_flyManager != null)
		{
			PropertiesChangedEvent propertiesChangedEvent = new PropertiesChangedEvent(this, FlyEventType.STOP_PROPERTIES_CHANGED);
			m_flyManager.firePropertiesChanged(propertiesChangedEvent);
		}
	}

	/** 
	释放该路线点所占用资源。
	*/
	
	public void dispose()
	{
		// Stops that wrap a native object owned elsewhere, such as the copies stored in
		// RouteStops, cannot be disposed directly.
		if (!getIsDisposable())
		{
			throw new UnsupportedOperationException(InternalResource.loadString("dispose()", "Handle_UndisposableObject", "realspace_resources"));
		}

		// Once the handle is cleared, a second dispose() does nothing.
		if (getHandle() != 0l)
		{
			RouteStopNative.jni_Delete(getHandle());
			clearHandle();
		}
	}

	/** 
	将飞行线路信息转换成 xml 描述字符串。

	@return xml描述字符串。
	*/
	
	public String toXML()
	{
		if (getHandle() == 0L)
		{
			throw new IllegalStateException(InternalResource.loadString("toXML", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		return RouteStopNative.jni_ToXML(getHandle());
	}

	/** 
	根据 xml 描述设置飞行线路信息。

	@param value 已存在的 xml 描述字符串。
	@return 设置结果。设置成功时返回 true,失败返回 false。
	*/
	
	public boolean fromXML(String value)
	{
		if (getHandle() == 0L)
		{
			throw new IllegalStateException(InternalResource.loadString("fromXML", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
		}
		if (value == null)
		{
			throw new IllegalArgumentException(InternalResource.loadString("fromXML", "Global_ArgumentNull", "realspace_resources"));
		}
		// The change event below fires whether or not parsing succeeded, including when result is
		// false.
		boolean result = RouteStopNative.jni_FromXML(getHandle(), value);
		if (m_flyManager != null)
		{
			PropertiesChangedEvent propertiesChangedEvent = new PropertiesChangedEvent(this, FlyEventType.STOP_PROPERTIES_CHANGED);
			m_flyManager.firePropertiesChanged(propertiesChangedEvent);
		}
		return result;
	}

	/**
	 * Drops the cached style and zeroes the handle without deleting the native object; RouteStops
	 * calls this after removing or clearing stops and when it clears its own handle, and any later
	 * accessor then throws IllegalStateException.
	 */
	@Override protected void clearHandle()
	{
		if (m_geoStyle3D != null)
		{
			m_geoStyle3D = null;
		}
		setHandle(0l);
	}
}
