/*
 * Wraps a native scale-bar geometry (scale type, scale value and unit, segment and division
 * settings, text style, geometry style and a bounding rectangle) behind a handle held by the
 * Geometry base class. Each public accessor first checks that the handle is nonzero, throwing
 * IllegalStateException otherwise, and then forwards to a GeoMapScaleNative call. The bound map ID
 * lives only in a Java field and is never passed to native code. Text style and geometry style
 * wrappers are created lazily and cached, and clearHandle detaches them; dispose calls it after
 * deleting the native object.
 */
package com.torrerio.data;

/**
 * <p>GeoMapScale 类描述比例尺类型、比例尺样式、以及比例尺矩形框。</p>
 */
public class GeoMapScale extends Geometry
{
	/**
	 * Cached wrapper for the native text style, filled on the first getTextStyle call that gets a
	 * nonzero handle and dropped by clearHandle.
	 */
	private TextStyle m_textStyle;
	/**
	 * Kept on the Java side only: the constructors, the binding getter and setter, and the copy
	 * constructor are the only code that reads or writes it.
	 */
	private int m_geoMapID;	//GeoMap子对象类的父对象存一个ID在自己这

	/**
	 * Cached geometry style wrapper, filled lazily by getStyle and cleared by setStyle(null) and
	 * clearHandle.
	 */
	private GeoStyle m_style;

	/**
	 * <p>创建一个无参数的默认比例尺。
	 * 使用无参数构造器实例化此类时，系统会自动创建 Geometry的非托管资源的句柄，并将GeoMapScale.IsDisposable 属性值置为 TRUE。</p>
	 */
	public GeoMapScale()
	{
		// The second argument marks the new native object as owned, so dispose may delete it; -1
		// then marks the scale as bound to no map.
		setHandle(GeoMapScaleNative.jni_New(), true);
		m_geoMapID = -1;
	}

	/**
	 * <p>通过一个已有的 GeoMapScale对象构造一个新的 GeoMapScale 对象。</p>
	 * @param geoMapScale 已有的 GeoMapScale 对象。
	 */
	public GeoMapScale(GeoMapScale geoMapScale)
	{
		long handle;
		if (geoMapScale == null)
		{
			String message = InternalResource.loadString("geoMapScale", "Global_ArgumentNull", "data_resources");
			throw new NullPointerException(message);
		}

		// Reads the source handle once, so a disposed source is rejected before any native call is
		// made.
		handle = InternalHandleDisposable.getHandle(geoMapScale);
		if (handle == 0)
		{
			String message = InternalResource.loadString("geoMapScale", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalArgumentException(message);
		}
		// The native side duplicates the source object, so the new scale owns an independent
		// handle that can be disposed on its own.
		setHandle(GeoMapScaleNative.jni_Clone(handle), true);
		// The map ID is copied by hand because the native clone knows nothing of this Java-only
		// field.
		m_geoMapID = geoMapScale.getBindingGeoMapID();
		// Referencing the source after the native clone keeps it reachable until the clone call
		// that uses its handle has finished.
		InternalHandleDisposable.makeSureNativeObjectLive(geoMapScale);
	}

	/**
	 * <p>构造一个比例尺对象。</p>
	 * @param leftBottom 比例尺矩形框左下角点坐标。
	 * @param width 比例尺矩形框的宽度。
	 * @param height 比例尺矩形框的高度。
	 */
	public GeoMapScale(Point2D leftBottom, double width, double height)
	{
		// Delegates with -1 as the map ID, the same "unbound" value the no-argument constructor
		// uses.
		this(-1, leftBottom, width, height);
	}

	/**
	 * <p>构造一个比例尺对象。</p>
	 * @param geoMapID 该比例尺对应的地图对象 id。
	 * @param leftBottom 比例尺矩形框左下角点坐标。
	 * @param width 比例尺矩形框的宽度。
	 * @param height 比例尺矩形框的高度。
	 */
	public GeoMapScale(int geoMapID, Point2D leftBottom, double width, double height)
	{
		// Width and height must be strictly positive: width 0 throws, width 0.5 passes; leftBottom
		// must be non-null, since its coordinates are read directly.
		if (width <= 0)
		{
			String message = InternalResource.loadString("width", "GeoMapScale_WidthShouldBePositive", "data_resources");
			throw new IllegalArgumentException(message);
		}

		if (height <= 0)
		{
			String message = InternalResource.loadString("height", "GeoMapScale_HeightShouldBePositive", "data_resources");
			throw new IllegalArgumentException(message);
		}

		// The corner is passed as separate x and y values, so later changes to the caller's
		// Point2D do not reach this call.
		setHandle(GeoMapScaleNative.jni_New2(leftBottom.getX(), leftBottom.getY(), width, height), true);
		m_geoMapID = geoMapID;
	}

	/**
	 * Wraps an existing native handle without ownership, so dispose on such an object throws;
	 * m_geoMapID keeps Java's default of 0 here, not -1.
	 */
	GeoMapScale(long handle)
	{
		setHandle(handle, false);
	}

	/**
	 * <p>获取此比例尺的绑定的地图 ID。</p>
	 * @return 返回此比例尺对象绑定的地图 ID。
	 */
	public int getBindingGeoMapID()
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("getBindingGeoMapID()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		return m_geoMapID; 
	}

	/**
	 * <p>设置此比例尺对象绑定的地图 ID。</p>
	 * @param value 此比例尺对象绑定的地图 ID。
	 */
	public void setBindingGeoMapID(int value)
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("setBindingGeoMapID(int value)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		m_geoMapID = value; 
	}

	/**
	 * <p>获取比例尺类型。</p>
	 * @return 返回GeoMapScaleType类型的值。
	 */
	public GeoMapScaleType getScaleType()
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("getScaleType()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		int jniResult = GeoMapScaleNative.jni_GetScaleType(this.getHandle());
		// Enum.parse maps the native integer code back to the GeoMapScaleType constant with that
		// value.
		return (GeoMapScaleType) Enum.parse(GeoMapScaleType.class, jniResult);
	}

	/**
	 * <p>设置比例尺类型。</p>
	 * @param geoMapScaleType 比例尺类型。
	 */
	public void setScaleType(GeoMapScaleType geoMapScaleType)
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("setScaleType(GeoMapScaleType geoMapScaleType)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		if (geoMapScaleType == null)
		{
			String message = InternalResource.loadString("geoMapScaleType", "Global_ArgumentNull", "data_resources");
			throw new IllegalArgumentException(message);
		}
		// The enum's integer value is what the native layer stores; the reverse mapping is done in
		// getScaleType.
		int intValue = geoMapScaleType.value();

		GeoMapScaleNative.jni_SetScaleType(this.getHandle(), intValue);
	}

	/**
	 * <p>获取比例尺比例，大于等于 0。</p>
	 * @return 返回比例尺比例。
	 */
	public double getScale()
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("getScale()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		return GeoMapScaleNative.jni_GetScale(this.getHandle());
	}

	/**
	 * <p>设置比例尺比例。值必须大于等于 0。</p>
	 * @param value 比例尺比例。
	 */
	public void setScale(double value)
	{
		if (this.getHandle() == 0) 
		{
			String message = InternalResource.loadString("setScale(double value)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		// Zero is accepted and only negative values are rejected, for example -0.1 throws while 0
		// is passed through.
		if (value < 0)
		{
			String message = InternalResource.loadString("value", "GeoMapScale_ScaleShouldBePositive", "data_resources");
			throw new IllegalArgumentException(message);
		}

		GeoMapScaleNative.jni_SetScale(this.getHandle(), value);
	}

	/**
	 * <p>获取分段比例尺（SEGMENT）的分段个数。</p>
	 * @return 返回比例尺分段个数。
	 */
	public int getSegmentCount()
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("getSegmentCount()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		return GeoMapScaleNative.jni_GetSegmentCount(this.getHandle());
	}

	/**
	 * <p>设置分段比例尺（SEGMENT）的分段个数。最小是 2，最大是 20。</p>
	 * @param value 分段比例尺（SEGMENT）的分段个数。 
	 */
	public void setSegmentCount(int value)
	{
		if (this.getHandle() == 0) 
		{
			String message = InternalResource.loadString("setSegmentCount(int value)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		// Accepts 2 to 20 inclusive: 1 and 21 throw, and the exception here is
		// IllegalStateException rather than IllegalArgumentException.
		if (value < 2 || value > 20)
		{
			String message = InternalResource.loadString("value", "GeoMapScale_SegmentCountOutOfBounds", "data_resources");
			throw new IllegalStateException(message);
		}

		GeoMapScaleNative.jni_SetSegmentCount(this.getHandle(), value);
	}

	/**
	 * <p>获取分段比例尺（SEGMENT）的分段长度。</p>
	 * @return 返回分段比例尺的分段长度。
	 */
	public double getSegmentLength()
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("getSegmentLength()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		return GeoMapScaleNative.jni_GetSegmentLength(this.getHandle());
	}

	/**
	 * <p>设置分段比例尺（SEGMENT）的分段长度。值不能小于 0。</p>
	 * @param value 分段比例尺的分段长度。 
	 */
	public void setSegmentLength(double value)
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("setSegmentLength(double value)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		// Negative lengths throw IllegalStateException; 0 is passed on to the native side.
		if (value < 0)
		{
			String message = InternalResource.loadString("value", "GeoMapScale_SegmentLengthShouldNotBeNegative", "data_resources");
			throw new IllegalStateException(message);
		}

		GeoMapScaleNative.jni_SetSegmentLength(this.getHandle(), value);
	}

	/**
	 * <p>获取框内比例尺（DIVISION）的主划分左边个数。</p>
	 * @return 返回框内比例尺（DIVISION）的主划分左边个数。
	 */
	public int getLeftDivisionCount()
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("getLeftDivisionCount()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		return GeoMapScaleNative.jni_GetLeftDivisionCount(this.getHandle());
	}

	/**
	 * <p>设置框内比例尺（DIVISION）的主划分左边个数。小于 0 的值按 0 处理。</p>
	 * @param value 框内比例尺（DIVISION）的主划分左边个数。
	 */
	public void setLeftDivisionCount(int value)
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("setLeftDivisionCount(int value)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		// Clamps instead of throwing, so -3 is stored as 0.
		if (value < 0)
		{
			value = 0;
		}

		GeoMapScaleNative.jni_SetLeftDivisionCount(this.getHandle(), value);
	}

	/**
	 * <p>获取比例尺比例的单位。</p>
	 * @return 返回的Unit对象，即比例尺比例单位。
	 */
	public Unit getScaleUnit()
	{
		if (this.getHandle()==0)
		{
			String message = InternalResource.loadString("getScaleUnit()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		int jniResult = GeoMapScaleNative.jni_GetScaleUnit(this.getHandle());
		// Same integer-to-enum mapping as getScaleType, but into the Unit enum.
		return (Unit) Enum.parse(Unit.class, jniResult);
	}

	/**
	 * <p>设置比例尺比例的单位</p>
	 * @param unit 比例尺比例的单位。 
	 */
	public void setScaleUnit(Unit unit)
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("setScaleUnit(Unit unit)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		if (unit == null)
		{
			String message = InternalResource.loadString("unit", "Global_ArgumentNull", "data_resources");
			throw new IllegalArgumentException(message);
		}
		int intValue = unit.value();

		GeoMapScaleNative.jni_SetScaleUnit(this.getHandle(), intValue);
	}

	/**
	 * <p>获取比例尺文本样式。</p>
	 * @return 返回比例尺文本样式的 TextStyle 对象。
	 */
	public TextStyle getTextStyle()
	{
		long handle;

		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("getTextStyle()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		// The wrapper is built once and then reused; if the native side returns a zero handle
		// nothing is cached, null is returned, and the next call asks again.
		if (m_textStyle == null)
		{
			handle = GeoMapScaleNative.jni_GetTextStyle(this.getHandle());
			if (handle != 0)
			{
				// This wrapper shares the native handle of this scale's text style, which is why
				// clearHandle must detach it when the scale goes away.
				m_textStyle = new TextStyle(handle);
			}
		}

		return m_textStyle;
	}

	/**
	 * <p>设置比例尺文本样式。</p>
	 * @param textStyle 比例尺文本样式。
	 */
	public void setTextStyle(TextStyle textStyle)
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("setTextStyle(TextStyle textStyle)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		if (textStyle == null)
		{
			String message = InternalResource.loadString("textStyle", "Global_ArgumentNull", "data_resources");
			throw new IllegalArgumentException(message);
		}
		// A disposed style is rejected before its zero handle could reach the native setter.
		if (textStyle.getHandle() == 0)
		{
			String message = InternalResource.loadString("textStyle", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalArgumentException(message);
		}
		GeoMapScaleNative.jni_SetTextStyle(this.getHandle(), textStyle.getHandle());
		// Keeps textStyle reachable until after the native call that used its handle.
		InternalHandleDisposable.makeSureNativeObjectLive(textStyle);
	}

	/**
	 * <p>获取比例尺的宽度。</p>
	 * @return 返回比例尺矩形框的宽度。
	 */
	public double getWidth()
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("getWidth()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		return GeoMapScaleNative.jni_GetWidth(this.getHandle());
	}

	/**
	 * <p>获取比例尺的高度。</p>
	 * @return 返回比例尺矩形框的高度。
	 */
	public double getHeight()
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("getHeight()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		return GeoMapScaleNative.jni_GetHeight(this.getHandle());
	}

	/**
	 * <p>设置比例尺的高度。</p>
	 * @param value 比例尺矩形框的高度。 
	 */
	public void setHeight(double value)
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("setHeight(double value)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		// Unlike the constructor, this setter passes the value through with no positivity check.
		GeoMapScaleNative.jni_setHeight(this.getHandle(), value);
	}

	/**
	 * <p>获取比例尺矩形框左下角位置坐标。</p>
	 * @return 返回比例尺矩形框左下角点坐标。
	 */
	public Point2D getLeftBottom()
	{
		if (this.getHandle() == 0) 
		{
			String message = InternalResource.loadString("getLeftBottom()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// The native call fills this two-slot array with x at index 0 and y at index 1.
		double[] arrayCoordinate = new double[2];

		GeoMapScaleNative.jni_getLeftBottom(this.getHandle(), arrayCoordinate);
		// A new Point2D is built on each call, so changing it does not move the scale.
		return new Point2D(arrayCoordinate[0], arrayCoordinate[1]);
	}

	/**
	 * <p>深拷贝当前比例尺对象，将创建一个与当前比例尺对象完全相同且完全独立的比例尺对象。</p>
	 * @return 返回当前比例尺深拷贝的新比例尺对象。
	 */
	@Override
	public GeoMapScale clone()
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("clone()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Reuses the copy constructor, which clones the native object and copies the bound map ID.
		return new GeoMapScale(this);
	}

	/**
	 * Deletes the native object only when it is owned; a second call finds the handle already 0
	 * and does nothing.
	 */
	@Override
	public void dispose()
	{
		// Objects built from a borrowed handle through the package constructor are not disposable,
		// so this throws for them.
		if (!this.getIsDisposable())
		{
			String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		
		if (this.getHandle() != 0)
		{
			GeoMapScaleNative.jni_Delete(this.getHandle());
			// Must follow jni_Delete so that the cached style wrappers are detached from the
			// handle that was just freed.
			clearHandle();
		}
	}

	/**
	 * <p>获取比例尺的几何对象的风格。</p>
	 * @return 几何风格。
	 */
	@Override
	public GeoStyle getStyle()
	{
		long styleHandle;
		if (this.getHandle() == 0) 
		{
			String message = InternalResource.loadString("getStyle()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		// Lazy caching as in getTextStyle, but the wrapper comes from GeoStyle.createInstance.
		if (m_style == null)
		{
			styleHandle = GeoMapScaleNative.jni_GetStyle(this.getHandle());
			if (styleHandle != 0)
			{
				m_style = GeoStyle.createInstance(styleHandle);
			}
		}

		return m_style;
	}

	/**
	 * <p>设置比例尺的几何对象的风格。传入 null 时清除风格。</p>
	 * @param value 新的风格对象。
	 */
	@Override
	public void setStyle(GeoStyle value)
	{
		if (this.getHandle() == 0) 
		{
			String message = InternalResource.loadString("setStyle(GeoStyle value)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		// A null argument clears the style: the cached wrapper is detached first, then a zero
		// handle is passed to the native side.
		if (value == null)
		{
			if (m_style != null)
			{
				m_style.clearHandle();
				m_style = null;
			}
			GeoMapScaleNative.jni_SetStyle(this.getHandle(), 0);
		}
		else
		{
			if (value.getHandle() == 0)
			{
				String message = InternalResource.loadString("value", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
				throw new IllegalArgumentException(message);
			}
			else
			{
				// The native side receives the handle of a fresh clone, not the caller's own style
				// object.
				GeoStyle styleTemp = value.clone();
				GeoMapScaleNative.jni_SetStyle(this.getHandle(), styleTemp.getHandle());
			}
			// Keeps the caller's style reachable until the clone has been made from its handle.
			InternalHandleDisposable.makeSureNativeObjectLive(value);
		}
	}

	/**
	 * Detaches both cached wrappers and then zeroes this object's handle, after which every
	 * accessor here throws IllegalStateException.
	 */
	@Override
	protected void clearHandle()
	{
		if (m_textStyle != null)
		{
			m_textStyle.clearHandle();
			m_textStyle = null;
		}

		if (m_style != null)
		{
			m_style.clearHandle();
			m_style = null;
		}

		setHandle(0);
	}

}
