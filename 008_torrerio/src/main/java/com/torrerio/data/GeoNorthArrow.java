/*
 * Wraps a native north-arrow geometry behind a long handle. Every public getter and setter first
 * rejects a zero handle with IllegalStateException, then delegates to GeoNorthArrowNative. The
 * constructors check their input and then build the native object from a style type, an image file
 * or another arrow. Bounds always go to the native side as left, bottom, right, top. The bound map
 * ID lives only in the Java field m_geoMapID, while rotation, size, image, angles and style live
 * in the native object. The style wrapper is cached lazily in m_style, and clearHandle drops that
 * cache when the native object goes away.
 */
package com.torrerio.data;

import java.io.File;

/**
 * <p>
 * 地图指北针，即指南针，是指示地图正北方方向的符号。指北针功能是对地图进行注记的手段。
 * </p>
 */
public class GeoNorthArrow extends Geometry {

	/**
	 * Holds -1 after the no-argument constructor, the given value in the map-bound constructors,
	 * and the source's value in the copy constructor. It keeps the Java default 0 in the
	 * constructors that do not assign it.
	 */
	private int m_geoMapID;
	/**
	 * Lazily created wrapper over the native style handle. It stays null until getStyle finds a
	 * nonzero handle, and clearHandle resets it to null.
	 */
	private GeoStyle m_style;

	/**
	 * Creates a new native arrow through jni_New and registers it with the true flag; the
	 * internal-handle constructor passes false instead.
	 */
	public GeoNorthArrow() {
		setHandle(GeoNorthArrowNative.jni_New(), true);
		m_geoMapID = -1;
	}

	/**
	 * A null source raises NullPointerException and a disposed source (zero handle) raises
	 * IllegalArgumentException. Otherwise the native object is cloned and the Java-only map ID is
	 * copied across.
	 */
	public GeoNorthArrow(GeoNorthArrow geoNorthArrow) {
		if (geoNorthArrow == null) {
			String info = InternalResource.loadString("geoNorthArrow", "Global_ArgumentNull",
					"data_resources");
			throw new NullPointerException(info);
		}

		long handle = InternalHandleDisposable.getHandle(geoNorthArrow);
		if (handle == 0) {
			String info = InternalResource.loadString("geoNorthArrow", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(info);
		}

		setHandle(GeoNorthArrowNative.jni_Clone(handle), true);
		m_geoMapID = geoNorthArrow.getBindingGeoMapID();
		// Placed after jni_Clone so the source stays referenced while its handle is in native use.
		InternalHandleDisposable.makeSureNativeObjectLive(geoNorthArrow);
	}

	/**
	 * A null style type raises NullPointerException, but a null rect raises
	 * IllegalArgumentException. Height is checked before width, so a 0-by-0 rect reports the
	 * height message.
	 */
	public GeoNorthArrow(NorthArrowStyleType styleType, Rectangle2D rect, double rotation) {
		if (styleType == null) {
			String info = InternalResource.loadString(
					"styleType", "Global_ArgumentNull",//$NON-NLS-1$
					"data_resources");
			throw new NullPointerException(info);
		}
		if (rect == null) {
			String info = InternalResource.loadString(
					"rect", "Global_ArgumentNull",//$NON-NLS-1$
					"data_resources");
			throw new IllegalArgumentException(info);
		}
		if (rect.getHeight() <= 0) {
			String info = InternalResource.loadString(
					"rect", "GeoNorthArrow_BoundsHeightShouldBePositive",//$NON-NLS-1$
					"data_resources");
			throw new IllegalArgumentException(info);
		}
		if (rect.getWidth() <= 0) {
			String info = InternalResource.loadString(
					"rect", "GeoNorthArrow_BoundsWidthShouldBePositive",//$NON-NLS-1$
					"data_resources");
			throw new IllegalArgumentException(info);
		}

		// The map ID is not assigned here, so it keeps the field default 0.
		setHandle(GeoNorthArrowNative.jni_New2(styleType.value(), rect.getLeft(), rect.getBottom(), 
				rect.getRight(), rect.getTop(), rotation), true);
	}

	/**
	 * The file is checked before the rect, so a missing file is reported even when the rect is
	 * also bad. A null path makes new File throw NullPointerException before any check runs.
	 */
	public GeoNorthArrow(String imageFile, Rectangle2D rect, double rotation) {
		File file = new File(imageFile);
		if (!file.exists()) {
			String info = InternalResource.loadString(
					"imageFile", "GeoNorthArrow_TheImageFileIsNotExist", "data_resources");
			throw new IllegalArgumentException(info);
		}
		if (rect == null) {
			String info = InternalResource.loadString(
					"rect", "Global_ArgumentNull", "data_resources");
			throw new IllegalArgumentException(info);
		}
		if (rect.getHeight() <= 0) {
			String info = InternalResource.loadString("rect",
					"GeoNorthArrow_BoundsHeightShouldBePositive", "data_resources");
			throw new IllegalArgumentException(info);
		}
		if (rect.getWidth() <= 0) {
			String info = InternalResource.loadString("rect",
					"GeoNorthArrow_BoundsWidthShouldBePositive", "data_resources");
			throw new IllegalArgumentException(info);
		}
		setHandle(GeoNorthArrowNative.jni_New3(imageFile, rect.getLeft(), rect.getBottom(),
				rect.getRight(), rect.getTop(), rotation), true);
		// jni_New3 takes no style type, so the type is set to IMAGEFILE afterwards. This needs the
		// handle set on the line above, because setStyleType rejects a zero handle.
		setStyleType(NorthArrowStyleType.IMAGEFILE);
	}

	/**
	 * Same checks as the style-type constructor, but rotation is fixed at 0 and the given map ID
	 * is stored once the native object exists.
	 */
	public GeoNorthArrow(int geoMapID, NorthArrowStyleType styleType, Rectangle2D rect) {
		if (styleType == null) {
			String info = InternalResource.loadString(
					"styleType", "Global_ArgumentNull",
					"data_resources");
			throw new NullPointerException(info);
		}
		if (rect == null) {
			String info = InternalResource.loadString("rect", "Global_ArgumentNull",
					"data_resources");
			throw new IllegalArgumentException(info);
		}
		if (rect.getHeight() <= 0) {
			String info = InternalResource.loadString(
					"rect", "GeoNorthArrow_BoundsHeightShouldBePositive",
					"data_resources");
			throw new IllegalArgumentException(info);
		}
		if (rect.getWidth() <= 0) {
			String info = InternalResource.loadString(
					"rect", "GeoNorthArrow_BoundsWidthShouldBePositive",
					"data_resources");
			throw new IllegalArgumentException(info);
		}

		setHandle(GeoNorthArrowNative.jni_New2(styleType.value(), rect.getLeft(), rect.getBottom(),
				rect.getRight(), rect.getTop(), 0), true);
		m_geoMapID = geoMapID;
	}

	/**
	 * Map-bound image variant: rotation is fixed at 0, the map ID is stored, and the type is then
	 * forced to IMAGEFILE as in the rotation variant.
	 */
	public GeoNorthArrow(int geoMapID, String imageFile, Rectangle2D rect) {

		File file = new File(imageFile);
		if (!file.exists()) {
			String info = InternalResource.loadString("imageFile",
					"GeoNorthArrow_TheImageFileIsNotExist", "data_resources");
			throw new IllegalArgumentException(info);
		}
		if (rect == null) {
			String info = InternalResource.loadString("rect", "Global_ArgumentNull",
					"data_resources");
			throw new IllegalArgumentException(info);
		}
		if (rect.getHeight() <= 0) {
			String info = InternalResource.loadString(
					"rect", "GeoNorthArrow_BoundsHeightShouldBePositive",
					"data_resources");
			throw new IllegalArgumentException(info);
		}
		if (rect.getWidth() <= 0) {
			String info = InternalResource.loadString(
					"rect", "GeoNorthArrow_BoundsWidthShouldBePositive",
					"data_resources");
			throw new IllegalArgumentException(info);
		}

		setHandle(GeoNorthArrowNative.jni_New3(imageFile, rect.getLeft(), rect.getBottom(),
				rect.getRight(), rect.getTop(), 0), true);
		m_geoMapID = geoMapID;
		setStyleType(NorthArrowStyleType.IMAGEFILE);
	}

	/**
	 * Wraps an existing native handle with the false flag, checks no input, and leaves m_geoMapID
	 * at the default 0.
	 */
	GeoNorthArrow(long handle) {
		setHandle(handle, false);
	}

	/**
	 * <p>
	 * 获取指北针样式类型
	 * </p>
	 * 
	 * @return NorthArrowStyleType 指北针样式类型
	 */
	public NorthArrowStyleType getStyleType() {
		if (getHandle() == 0L) {
			String info = InternalResource.loadString(
					"getStyleType()", "Handle_ObjectHasBeenDisposed",//$NON-NLS-1$
					"data_resources");
			throw new IllegalStateException(info);
		}

		// The native integer is mapped back to the enum through Enum.parse.
		int n = GeoNorthArrowNative.jni_GetStyleType(getHandle());
		return (NorthArrowStyleType) Enum.parse(NorthArrowStyleType.class, n);

	}

	/**
	 * <p>
	 * 设置指北针样式类型
	 * </p>
	 * 
	 * @param northArrowStyleType NorthArrowStyleType 指北针样式类型
	 */
	public void setStyleType(NorthArrowStyleType northArrowStyleType) {
		if (getHandle() == 0L) {
			String info = InternalResource.loadString(
					"setStyleType(NorthArrowStyleType northArrowStyleType)",
					"Handle_ObjectHasBeenDisposed",//$NON-NLS-1$
					"data_resources");
			throw new IllegalStateException(info);
		}
		if (northArrowStyleType == null) {
			String info = InternalResource.loadString(
					"northArrowStyleType", "Global_ArgumentNull",//$NON-NLS-1$
					"data_resources");
			throw new IllegalArgumentException(info);
		}

		int n = northArrowStyleType.value();
		GeoNorthArrowNative.jni_SetStyleType(getHandle(), n);
	}

	/**
	 * <p>
	 * 获取绑定的地图 ID 值
	 * </p>
	 * 
	 * @return int 地图 ID 值
	 */
	public int getBindingGeoMapID() {
		if (getHandle() == 0L) {
			String info = InternalResource.loadString(
					"getBindingGeoMapID()", "Handle_ObjectHasBeenDisposed",//$NON-NLS-1$
					"data_resources");
			throw new IllegalStateException(info);
		}
		// Returns the Java field only; the native binding accessors are not consulted.
		return m_geoMapID;
	}

	/**
	 * <p>
	 * 设置绑定的地图 ID 值
	 * </p>
	 * 
	 * @param value int 地图 ID 值
	 */
	public void setBindingGeoMapID(int value) {
		if (getHandle() == 0L) {
			String info = InternalResource.loadString(
					"setBindingGeoMapID(int value)", "Handle_ObjectHasBeenDisposed",//$NON-NLS-1$
					"data_resources");
			throw new IllegalStateException(info);
		}
		// Changes only the Java field, not the native object. The copy constructor and clone carry
		// the value over to new arrows.
		m_geoMapID = value;
	}

	/**
	 * <p>
	 * 获取指北针的旋转角度
	 * </p>
	 * 
	 * @return double 指北针的旋转角度
	 */
	public double getRotation() {
		if (getHandle() == 0L) {
			String info = InternalResource.loadString(
					"getRotation()", "Handle_ObjectHasBeenDisposed",//$NON-NLS-1$
					"data_resources");
			throw new IllegalStateException(info);
		}
		return GeoNorthArrowNative.jni_GetRotation(getHandle());
	}

	/**
	 * <p>
	 * 设置指北针的旋转角度
	 * </p>
	 * 
	 * @param value double 指北针的旋转角度
	 */
	public void setRotation(double value) {
		if (getHandle() == 0L) {
			String info = InternalResource.loadString(
					"setRotation(double value)", "Handle_ObjectHasBeenDisposed",//$NON-NLS-1$
					"data_resources");
			throw new IllegalStateException(info);
		}
		GeoNorthArrowNative.jni_SetRotation(getHandle(), value);
	}

	/**
	 * <p>
	 * 获得用于显示指北针的矩形Rectangle的宽度
	 * </p>
	 * 
	 * @return double 矩形的宽度
	 */
	public double getWidth() {
		if (getHandle() == 0L) {
			String info = InternalResource.loadString(
					"getWidth()", "Handle_ObjectHasBeenDisposed",//$NON-NLS-1$
					"data_resources");
			throw new IllegalStateException(info);
		}
		return GeoNorthArrowNative.jni_GetWidth(getHandle());
	}

	/**
	 * <p>
	 * 设置用于显示指北针的矩形Rectangle的宽度
	 * </p>
	 * 
	 * @param value double 矩形的宽度，必须大于 0
	 */
	public void setWidth(double value) {
		if (getHandle() == 0L) {
			String info = InternalResource.loadString(
					"setWidth(double value)", "Handle_ObjectHasBeenDisposed",//$NON-NLS-1$
					"data_resources");
			throw new IllegalStateException(info);
		}
		// Zero and negative widths are rejected, as in the constructors. For example, 0.0 throws
		// IllegalArgumentException and leaves the native width unchanged.
		if (value <= 0) {
			String info = InternalResource.loadString(
					"value", "GeoNorthArrow_BoundsWidthShouldBePositive",//$NON-NLS-1$
					"data_resources");
			throw new IllegalArgumentException(info);
		}
		GeoNorthArrowNative.jni_SetWidth(getHandle(), value);
	}

	/**
	 * <p>
	 * 获得用于显示指北针的矩形Rectangle的高度
	 * </p>
	 * 
	 * @return double 指北针绘制矩形的高度。
	 */
	public double getHeight() {
		if (getHandle() == 0L) {
			String info = InternalResource.loadString(
					"getHeight()", "Handle_ObjectHasBeenDisposed",//$NON-NLS-1$
					"data_resources");
			throw new IllegalStateException(info);
		}
		return GeoNorthArrowNative.jni_GetHeight(getHandle());
	}

	/**
	 * <p>
	 * 设置用于显示指北针的矩形Rectangle的高度
	 * </p>
	 * 
	 * @param value double 指北针绘制矩形的高度，必须大于 0。
	 */
	public void setHeight(double value) {
		if (getHandle() == 0L) {
			String info = InternalResource.loadString(
					"setHeight(double value)", "Handle_ObjectHasBeenDisposed",//$NON-NLS-1$
					"data_resources");
			throw new IllegalStateException(info);
		}
		// Same rule as setWidth: a value of 0 or below throws before the native height is touched.
		if (value <= 0) {
			String info = InternalResource.loadString(
					"value", "GeoNorthArrow_BoundsHeightShouldBePositive",//$NON-NLS-1$
					"data_resources");
			throw new IllegalArgumentException(info);
		}
		GeoNorthArrowNative.jni_SetHeight(getHandle(), value);
	}

	/**
	 * <p>
	 * 获取指北针的图片文件。
	 * </p>
	 * 
	 * @return String 指北针的图片文件
	 */
	public String getImageFile() {
		if (getHandle() == 0L) {
			String info = InternalResource.loadString(
					"getImageFile()", "Handle_ObjectHasBeenDisposed",//$NON-NLS-1$
					"data_resources");
			throw new IllegalStateException(info);
		}
		return GeoNorthArrowNative.jni_GetImageFile(getHandle());
	}

	/**
	 * <p>
	 * 设置指北针的图片文件。当 NorthArrow 定义为用图片显示时，需要设置图片路径通过图片来绘制指北针。
	 * </p>
	 * 
	 * @param imageFile String 指北针的图片文件
	 */
	public void setImageFile(String imageFile) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString(
					"setImageFile(String imageFile)", "Handle_ObjectHasBeenDisposed",//$NON-NLS-1$
					"data_resources");
			throw new IllegalStateException(info);
		}
		// The path must exist on disk when this is called; its content and format are not checked
		// here.
		File file = new File(imageFile);
		if (!file.exists()) {
			String info = InternalResource.loadString(
					"imageFile", "GeoNorthArrow_TheImageFileIsNotExist",//$NON-NLS-1$
					"data_resources");
			throw new IllegalArgumentException(info);
		}
		GeoNorthArrowNative.jni_SetImageFile(getHandle(), imageFile);
	}

	/**
	 * <p>
	 * 设置指北针在图纸上的显示矩形 Rectangle
	 * </p>
	 * 
	 * @param bounds Rectangle2D
	 *            指北针在图纸上的显示矩形Rectangle
	 * @return boolean 设置成功返回 true，否则返回 false
	 */
	public boolean setGeoReference(Rectangle2D bounds) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString(
					"setGeoReference(Rectangle2D bounds)", "Handle_ObjectHasBeenDisposed",//$NON-NLS-1$
					"data_resources");
			throw new IllegalStateException(info);
		}
		// Passes the bounds' edges in left, bottom, right, top order and returns the native result
		// as the success flag.
		return GeoNorthArrowNative.jni_SetGeoReference(getHandle(), bounds.getLeft(), bounds.getBottom(), 
				bounds.getRight(), bounds.getTop());
	}

	/**
	 * <p>
	 * 获取经线的角度。
	 * </p>
	 * 
	 * @return double 经线的角度。
	 */
	public double getMeridianAngle() {
		if (getHandle() == 0L) {
			String info = InternalResource.loadString(
					"getMeridianAngle()", "Handle_ObjectHasBeenDisposed",//$NON-NLS-1$
					"data_resources");
			throw new IllegalStateException(info);
		}
		return GeoNorthArrowNative.jni_GetMeridianAngle(getHandle());
	}

	/**
	 * <p>
	 * 设置经线的角度。
	 * </p>
	 * 
	 * @param value double 经线的角度。
	 */
	public void setMeridianAngle(double value) {
		if (getHandle() == 0L) {
			String info = InternalResource.loadString(
					"setMeridianAngle(double value)", "Handle_ObjectHasBeenDisposed",//$NON-NLS-1$
					"data_resources");
			throw new IllegalStateException(info);
		}
		GeoNorthArrowNative.jni_SetMeridianAngle(getHandle(), value);
	}

	/**
	 * <p>
	 * 获取磁场的角度。
	 * </p>
	 * 
	 * @return double 磁场的角度。
	 */
	public double getMagnetAngle() {
		if (getHandle() == 0L) {
			String info = InternalResource.loadString(
					"getMagnetAngle()", "Handle_ObjectHasBeenDisposed",//$NON-NLS-1$
					"data_resources");
			throw new IllegalStateException(info);
		}
		return GeoNorthArrowNative.jni_GetMagnetAngle(getHandle());
	}

	/**
	 * <p>
	 * 设置磁场的角度。
	 * </p>
	 * 
	 * @param value double 磁场的角度。
	 */
	public void setMagnetAngle(double value) {
		if (getHandle() == 0L) {
			String info = InternalResource.loadString(
					"setMagnetAngle(double value)", "Handle_ObjectHasBeenDisposed",//$NON-NLS-1$
					"data_resources");
			throw new IllegalStateException(info);
		}
		GeoNorthArrowNative.jni_SetMagnetAngle(getHandle(), value);
	}

	/**
	 * <p>
	 * 获取绘制指北针的风格
	 * </p>
	 * 
	 * @return GeoStyle 绘制指北针的风格
	 */
	@Override
	public GeoStyle getStyle() {
		if (getHandle() == 0) {
			String info = InternalResource.loadString(
					"getStyle()", "Handle_ObjectHasBeenDisposed",//$NON-NLS-1$
					"data_resources");
			throw new IllegalStateException(info);
		}
		// Creates the wrapper once and reuses it on later calls. If the native style handle is 0,
		// the method returns null and tries again on the next call.
		if (m_style == null) {
			long handle = GeoNorthArrowNative.jni_GetStyle(getHandle());
			if (handle != 0L) {
				m_style = GeoStyle.createInstance(handle);
			}
		}
		return m_style;
	}

	/**
	 * <p>
	 * 设置绘制指北针的风格
	 * </p>
	 * 
	 * @param value GeoStyle
	 *            绘制指北针的风格
	 */
	@Override
	public void setStyle(GeoStyle value) {
		if (getHandle() == 0L) {
			String info = InternalResource.loadString(
					"setStyle(GeoStyle value)", "Handle_ObjectHasBeenDisposed",//$NON-NLS-1$
					"data_resources");
			throw new IllegalStateException(info);
		}
		if (value == null || value.getHandle() == 0) {
			String info = InternalResource.loadString(
					"value", "GlobalArgument_ObjectHasBeenDisposed",//$NON-NLS-1$
					"data_resources");
			throw new IllegalArgumentException(info);
		}
		// The caller's style is cloned, and jni_SetStyle receives the clone's handle rather than
		// the caller's.
		GeoStyle tempGeoStyle = value.clone();
		GeoNorthArrowNative.jni_SetStyle(getHandle(), tempGeoStyle.getHandle());
		// Keeps value referenced until after the native call that used its clone.
		InternalHandleDisposable.makeSureNativeObjectLive(value);
	}

	/**
	 * <p>
	 * 以当前指北针为原型克隆一个新的指北针。
	 * </p>
	 * 
	 * @return GeoNorthArrow 本类的新实例
	 */
	@Override
	public GeoNorthArrow clone() {
		if (getHandle() == 0) {
			String info = InternalResource.loadString(
					"clone()", "Handle_ObjectHasBeenDisposed",//$NON-NLS-1$
					"data_resources");
			throw new IllegalStateException(info);
		}
		// Delegates to the copy constructor, which clones the native object and carries over the
		// map ID.
		return new GeoNorthArrow(this);
	}

	/**
	 * Throws UnsupportedOperationException for a wrapper marked non-disposable. Otherwise it
	 * deletes the native object once, because a zero handle skips the delete on repeat calls.
	 */
	@Override
	public void dispose() {
		// 如果当前对象不能被回收，则抛出异常
		if (!getIsDisposable()) {
			String info = InternalResource.loadString(
					"dispose()", "Handle_UndisposableObject", "data_resources");
			throw new UnsupportedOperationException(info);
		}

		if (getHandle() != 0) {
			GeoNorthArrowNative.jni_Delete(getHandle());
			clearHandle();
		}
	}

	/**
	 * Invalidates the cached style wrapper's handle before dropping it, then zeroes this wrapper's
	 * handle. After this, every getter and setter throws IllegalStateException.
	 */
	@Override
	protected void clearHandle() {
		if (m_style != null) {
			m_style.clearHandle();
			m_style = null;
		}
		setHandle(0);
	}
}
