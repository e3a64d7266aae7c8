/*
 * Wraps a native map object, reached through a long handle, that holds a name, a shape geometry, a
 * border, a grid, a scale, an angle, a center and an XML description. Each public method first
 * checks that the handle is nonzero and then forwards to a static GeoMapNative call. The shape,
 * border and grid are exposed as Java wrappers that are cached in fields on first access.
 * clearHandle detaches all three cached wrappers before zeroing the handle. dispose deletes the
 * native object only when the instance is disposable.
 */
package com.torrerio.data;

/** 
是一种特殊的几何对象，是由用户定义的矩形或正方形，用于局部地显示地图的相关信息，例如比例尺、中心点坐标、角度等。地图窗口中的视角就是由地图对象展现的。
**/

public class GeoMap extends Geometry {
	/**
	 * Cached wrapper for the shape handle, marked non-disposable when created. getShape rebinds it
	 * on each call, and both setShape and clearHandle detach it and set it to null.
	 */
	private Geometry m_geometry;
	/**
	 * Border wrapper built on the first getMapBorder call that gets a nonzero handle. It is then
	 * reused without querying the native side again, until clearHandle drops it.
	 */
	private GeoMapBorder m_geoMapBorder;
	/**
	 * Grid wrapper with the same lifetime as the border cache: built once on first access and
	 * dropped only in clearHandle.
	 */
	private GeoMapGrid m_geoMapGrid;

	/** 
	 构造一新的地图对象。用户需重新设置地图对象的地图名称、范围图形等属性。
	**/

	public GeoMap() {
		// Allocates a fresh native map. Name, shape and other properties keep whatever defaults
		// the native side gives until they are set.
		setHandle(GeoMapNative.jni_New(), true);
	}

	/** 
	 利用给定的地图对象构造一新的地图对象。
	 * @param  geoMap {GeoMap}。
	**/

	public GeoMap(GeoMap geoMap) {
		// The null check comes first because the handle lookup below reads from the argument.
		if (geoMap == null) {
			String message = InternalResource.loadString("geoMap",
					"Global_ArgumentNull",
					"data_resources");
			throw new NullPointerException(message);
		}

		// A zero handle means the source has already been disposed, so it is rejected before
		// jni_Clone can be reached with 0.
		long geoMapHandle = InternalHandleDisposable.getHandle(geoMap);
		if (geoMapHandle == 0) {
			String message = InternalResource.loadString("geoMap",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(message);
		}

		// The clone is a separate native object, passed to setHandle with true. The source is
		// referenced again after the native call, so it stays reachable until jni_Clone has
		// returned.
		setHandle(GeoMapNative.jni_Clone(geoMapHandle), true);
		InternalHandleDisposable.makeSureNativeObjectLive(geoMap);
	}

	/** 
	 利用给定的地图范围图形对象构造一地图对象。使用指定的地图名称和地图范围图形对象构造一新的地图对象。
	 * @param  mapName {String}新地图的名称。
	 * @param  shape {Geometry}地图的范围图形，只支持部分几何类型。
	**/

	public GeoMap(String mapName, Geometry shape) {
		if (shape == null) {
			String message = InternalResource.loadString("shape",
					"Global_ArgumentNull",
					"data_resources");
			throw new NullPointerException(message);
		}

		// Only these geometry type values may serve as the map's shape
		boolean isValidType = false;
		// Only these geometry type values are accepted; any other value throws
		// UnsupportedOperationException before a native map is allocated. setShape holds the same
		// list, so the two must be kept in step.
		switch (shape.getType().value()) {
		case 5:
		case 12:
		case 13:
		case 15:
		case 20:
		case 21:
			isValidType = true;
			break;
		default:
			break;
		}

		if (!isValidType) {
			String message = InternalResource.loadString("shape",
					"GeoMap_UnsupprotGeometryType",
					"data_resources");
			throw new UnsupportedOperationException(message);
		}

		// The handle must exist before setMapName and setShape run, because both throw
		// IllegalStateException on a zero handle. setShape repeats the type check that has already
		// passed here.
		setHandle(GeoMapNative.jni_New(), true);
		setMapName(mapName);
		setShape(shape);
		InternalHandleDisposable.makeSureNativeObjectLive(shape);
	}

	/** 
	 利用指定的地图 XML 字符串构造地图对象。
	 * @param  mapXML {String}地图 XML 字符串。
	**/

	public GeoMap(String mapXML) {
		// The handle is created first so that setMapXML, which rejects a zero handle, can hand the
		// string to the native object.
		setHandle(GeoMapNative.jni_New(), true);
		setMapXML(mapXML);
	}

	/**
	 * Wraps an existing native handle and passes false to setHandle, unlike the public
	 * constructors, which pass true.
	 */
	GeoMap(long handle) {
		setHandle(handle, false);
	}

	/** 
	 地图范围图形对象。
	 * @return  {@link com.torrerio.data.Geometry com.torrerio.data.Geometry}
	**/

	public Geometry getShape() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getShape()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// First call: a wrapper is created only if the native shape handle is nonzero. Otherwise
		// the cache stays null and null is returned.
		if (m_geometry == null) {
			long handle = GeoMapNative.jni_GetShape(getHandle());
			if (handle != 0) {
				m_geometry = Geometry.createInstance(handle);
				InternalHandleDisposable.setIsDisposable(m_geometry, false);
			}

		} else {
			// Later calls fetch the handle again and rebind the existing wrapper. Callers
			// therefore get the same Java object each time, now pointing at the current native
			// shape.
			long handle = GeoMapNative.jni_GetShape(getHandle());
			m_geometry.clearHandle();
			m_geometry.refreshHandle(handle);
		}
		
		
		return m_geometry;
	}

	/** 
	 设置地图对象范围图形对象，只支持部分几何类型。
	 * @param  geometry {@link com.torrerio.data.Geometry com.torrerio.data.Geometry}地图的范围图形。
	**/

	public void setShape(Geometry geometry) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"setShape(Geometry geometry)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// Only these geometry type values may serve as the map's shape
		boolean isValidType = false;
		// Same accepted type list as the two-argument constructor.
		switch (geometry.getType().value()) {
		case 5:
		case 12:
		case 13:
		case 15:
		case 20:
		case 21:
			isValidType = true;
			break;
		default:
			break;
		}
		if (!isValidType) {
			String message = InternalResource.loadString("geometry",
					"GeoMap_UnsupprotGeometryType",
					"data_resources");
			throw new UnsupportedOperationException(message);
		}
		
		// The geometry's handle is passed to the native map, and the geometry is referenced again
		// afterwards so it stays reachable until jni_SetShape returns.
		long handle = InternalHandleDisposable.getHandle(geometry);
		GeoMapNative.jni_SetShape(getHandle(), handle);
		InternalHandleDisposable.makeSureNativeObjectLive(geometry);
		// The old cached wrapper is detached and discarded so that the next getShape builds a new
		// one for the new shape.
		if(m_geometry != null)
		{
			m_geometry.clearHandle();
			m_geometry = null;
		}
	}

	/** 
	  地图名称。
	 * @return  {String}
	**/

	public String getMapName() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getMapName()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		return GeoMapNative.jni_GetMapName(getHandle());
	}

	/** 
	 设置地图名称。
	 * @param  name {String}地图名称。
	**/

	public void setMapName(String name) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"setMapName(String mapName)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		GeoMapNative.jni_SetMapName(getHandle(), name);
	}

	/** 
	 地图边框对象。
	 * @return  {@link com.torrerio.data.GeoMapBorder com.torrerio.data.GeoMapBorder}
	**/

	public GeoMapBorder getMapBorder() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getMapBorder()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (m_geoMapBorder == null) {
			// If the native border handle is 0, nothing is cached and null is returned; the next
			// call asks again.
			long handle = GeoMapNative.jni_GetMapBorder(getHandle());
			if (handle != 0) {
				m_geoMapBorder = new GeoMapBorder(handle);
			}
		}
		return m_geoMapBorder;
	}

	/** 
	 设置地图边框对象。
	 * @param  geoMapBorder {GeoMapBorder}地图边框对象
	**/

	public void setMapBorder(GeoMapBorder geoMapBorder) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"setMapBorder(GeoMapBorder geoMapBorder)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// The null check runs before the disposed check because the disposed check reads the
		// argument's handle.
		if (geoMapBorder == null) {
			String message = InternalResource.loadString("geoMapBorder",
					"Global_ArgumentNull",
					"data_resources");
			throw new NullPointerException(message);
		}

		if (geoMapBorder.getHandle() == 0) {
			String message = InternalResource.loadString("geoMapBorder",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(message);
		}

		// The border's handle is passed to the native map. The cached m_geoMapBorder is not
		// replaced here.
		GeoMapNative.jni_SetMapBorder(getHandle(), geoMapBorder.getHandle());
		InternalHandleDisposable.makeSureNativeObjectLive(geoMapBorder);
	}

	/** 
	是否显示地图边框。
	 * @return  {boolean}当地图显示边框时，为true；否则为false。
	**/

	public boolean isBorderVisible() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("isBorderVisible()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		return GeoMapNative.jni_IsBorderVisible(getHandle());
	}

	/** 
	是否显示地图边框。
	 * @param  value {boolean}当地图显示边框时，为true；否则为false。
	**/

	public void setBorderVisible(boolean value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"setBorderVisible()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		GeoMapNative.jni_SetBorderVisible(getHandle(), value);
	}

	/** 
	是否显示网格。
	 * @return  {boolean}当地图显示网格时，为true；否则为false。
	**/

	public boolean isGridVisible() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("isMarginVisible()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		return GeoMapNative.jni_IsGridVisible(getHandle());
	}

	/** 
	是否显示网格。
	 * @param  value {boolean}当地图显示网格时，为true；否则为false。
	**/

	public void setGridVisible(boolean value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setMarginVisible()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		GeoMapNative.jni_SetGridVisible(getHandle(), value);
	}

	/** 
	地图网格对象。
	 * @return  {@link com.torrerio.data.GeoMapGrid com.torrerio.data.GeoMapGrid}
	**/

	public GeoMapGrid getMapGrid() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getMapGrid()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (m_geoMapGrid == null) {
			// Same lazy pattern as the border: null is returned while the native grid handle is 0.
			long handle = GeoMapNative.jni_GetMapGrid(getHandle());
			if (handle != 0) {
				m_geoMapGrid = new GeoMapGrid(handle);
			}
		}
		return m_geoMapGrid;
	}

	/** 
	地图网格对象。
	 * @param  geoMapMargin {com.torrerio.data.GeoMapGrid}地图网格对象
	**/

	public void setMapGrid(GeoMapGrid geoMapMargin) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"setMapMargin(GeoMapMargin geoMapMargin)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (geoMapMargin == null) {
			String message = InternalResource.loadString("geoMapMargin",
					"Global_ArgumentNull",
					"data_resources");
			throw new NullPointerException(message);
		}

		// A disposed grid (handle 0) is rejected with IllegalArgumentException rather than being
		// passed to jni_SetMapGrid.
		if (geoMapMargin.getHandle() == 0) {
			String message = InternalResource.loadString("geoMapMargin",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(message);
		}

		// Sends the grid's handle to the native map. The cached m_geoMapGrid stays as it was.
		GeoMapNative.jni_SetMapGrid(getHandle(), geoMapMargin.getHandle());
		InternalHandleDisposable.makeSureNativeObjectLive(geoMapMargin);
	}

	/** 
	 克隆一份当前地图对象。
	 * @return 返回一个与当前地图对象相同的地图对象。
	**/

	@Override
	public GeoMap clone() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("clone()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// Delegates to the copy constructor, so the result owns its own native object made by
		// jni_Clone.
		return new GeoMap(this);
	}

	
	/** 
	 释放当前地图所占用的资源。当完全不需要此地图对象时调用。
	**/
	
	@Override
	public void dispose() {
		// An instance that is not disposable throws here instead of deleting the native object.
		if (!getIsDisposable()) {
			String message = InternalResource.loadString("dispose()",
					"Handle_UndisposableObject",
					"data_resources");
			throw new UnsupportedOperationException(message);
		}

		// Once clearHandle has zeroed the handle, a second dispose skips the delete and does
		// nothing.
		if (getHandle() != 0) {
			// The native delete happens first. clearHandle then detaches the cached child wrappers
			// and zeroes this handle, so later accessor calls throw IllegalStateException.
			GeoMapNative.jni_Delete(getHandle());
			clearHandle();
		}
	}

	/** 
	  当前地图对象级别比例尺。
	 * @return  {double}
	**/

	public double getMapScale() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getMapScale()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		return GeoMapNative.jni_GetMapScale(getHandle());
	}

	
	 /** 
	 设置当前地图对象级别比例尺。比例尺值不能为负。
	 * @param  value {double}级别比例尺。
	**/
	
	public void setMapScale(double value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setMapScale(double value)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// Only negative scales are rejected; zero passes, for example -1.0 throws and 0.0 reaches
		// jni_SetMapScale.
		if (value < 0) {
			String message = InternalResource.loadString("value",
					"ValueShouldNotBeNeagtive",
					"data_resources");
			throw new IllegalArgumentException(message);
		}

		GeoMapNative.jni_SetMapScale(getHandle(), value);
	}

	/** 
	  当前地图对象旋转角度。
	 * @return  {double}
	**/

	public double getMapAngle() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getMapAngle()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		return GeoMapNative.jni_GetMapAngle(getHandle());
	}

	/** 
	 设置当前地图旋转角度。
	 * @param  value {double}
	**/

	public void setMapAngle(double value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setMapAngle()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		
		// No range check is made on the angle; any double value is passed through.
		GeoMapNative.jni_SetMapAngle(getHandle(), value);
	}

	/** 
	 当前地图窗口的中心点。
	 * @return  {com.torrerio.data.Point2D}
	**/

	public Point2D getMapCenter() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getCenter()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// The native call fills this two-slot buffer, index 0 as x and index 1 as y. A new Point2D
		// is built on each call, so changing it does not move the map until setMapCenter is
		// called.
		double[] values = new double[2];
		GeoMapNative.jni_GetMapCenter(getHandle(), values);

		return new Point2D(values[0], values[1]);
	}
	
	/** 
	  设置当前地图窗口的中心点。
	 * @param  value {com.torrerio.data.Point2D}
	**/
	
	public void setMapCenter(Point2D value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setCenter(Point2D value)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		
		// Only the x and y values are passed; the Point2D object itself is not kept.
		GeoMapNative.jni_SetMapCenter(getHandle(), value.getX(), value.getY());
	}


	/** 
	获取当前地图对象的XML的描述。
	 * @return  {String}
	**/

	public String getMapXML() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getMapXML()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		return GeoMapNative.jni_GetMapXML(getHandle());
	}
	
	
	/** 
	 设置当前地图的XML描述。
	 * @param  name {String}。
	**/
	
	public void setMapXML(String name) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setMapXML(String mapXML)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// The string is passed unchanged to the native side, which updates the map's state from
		// it.
		GeoMapNative.jni_SetMapXML(getHandle(), name);
	}
	// #region Dispose

	protected static void clearHandle(GeoMap map) {
		map.clearHandle();
	}

	@Override
	protected void clearHandle() {
		// The child wrappers are detached before this handle is zeroed, so none of the cached
		// shape, border or grid objects keeps pointing at a map that is gone.
		if (m_geometry != null) {
			m_geometry.clearHandle();
			m_geometry = null;
		}

		if (m_geoMapBorder != null) {
			m_geoMapBorder.clearHandle();
			m_geoMapBorder = null;
		}

		if (m_geoMapGrid != null) {
			m_geoMapGrid.clearHandle();
			m_geoMapGrid = null;
		}

		// Setting the handle to 0 makes every accessor above throw IllegalStateException and makes
		// dispose skip jni_Delete.
		setHandle(0);
	}
}
