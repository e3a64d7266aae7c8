/*
 * Wraps a native map-border object, reached through a long handle, that describes an inner frame,
 * an outer frame, inner and outer lines, an edge fill and a corner fill. Every getter and setter
 * first checks that the handle is not 0 and then forwards to a GeoMapBorderNative call. Enums
 * cross the boundary as ints through value() and Enum.parseUGCValue, and colors cross as ARGB
 * ints. Style getters wrap the returned native handles in GeoStyle or TextStyle objects and cache
 * them in fields. dispose deletes the native object and then calls clearHandle, which clears those
 * cached wrappers and resets the handle.
 */
package com.torrerio.data;

import java.awt.Color;
import java.io.File;

/**
 * <p>
 * GeoMapBorder 制图时的图幅框，是指地图中内外图框之间的图面范围。 通过设置 GeoMapBorder
 * 的各个边界的样式，可以修饰地图的外框，以达到满足美化地图的目的。
 * </p>
 */
public class GeoMapBorder extends Geometry {
	/**
	 * These five style fields and the two below start null. A getter fills its field only when the
	 * native side returns a nonzero handle. clearHandle clears each filled one and sets it back to
	 * null.
	 */
	private GeoStyle m_inFrameStyle;
	private GeoStyle m_outFrameStyle;
	private GeoStyle m_inLineStyle;
	private GeoStyle m_outLineStyle;
	private GeoStyle m_fillStyle;
	/**
	 * The two text-style caches follow the same pattern as the GeoStyle fields above, but they
	 * wrap the returned handle in TextStyle.
	 */
	private TextStyle m_fillTextStyle;
	private TextStyle m_cornerFillTextStyle;

	/**
	 * <p>
	 * 构造一个几何框边几何实体。
	 * </p>
	 */
	public GeoMapBorder() {
		// Allocates a new native border with jni_New and binds it with the flag true. The
		// package-private handle constructor passes false for the same argument.
		setHandle(GeoMapBorderNative.jni_New(), true);
	}

	/**
	 * <p>
	 * 构造一个几何框边几何实体。
	 * </p>
	 * 
	 * @param geoMapBorder
	 *            复制的 GeoMapBorder 对象
	 */
	public GeoMapBorder(GeoMapBorder geoMapBorder) {
		// The checks run before any native call. A null source throws NullPointerException, while
		// a disposed source (handle 0) throws IllegalArgumentException a few lines below.
		if (geoMapBorder == null) {
			String message = InternalResource.loadString("geoMapBorder",
					"Global_ArgumentNull",
					"data_resources");
			throw new NullPointerException(message);
		}

		long handle = InternalHandleDisposable.getHandle(geoMapBorder);
		if (handle == 0L) {
			String message = InternalResource.loadString("geoMapBorder",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		// This instance binds the handle returned by jni_Clone, not the source's handle, with the
		// same true flag as the no-argument constructor. Its style caches start null.
		setHandle(GeoMapBorderNative.jni_Clone(handle), true);

		// Referencing the source after the native call keeps it reachable until jni_Clone has
		// returned, so it cannot be collected while its handle is still in use.
		InternalHandleDisposable.makeSureNativeObjectLive(geoMapBorder);
	}

	/**
	 * Binds a handle obtained elsewhere with the flag false. It does not compare the handle
	 * against 0.
	 */
	GeoMapBorder(long handle) {
		setHandle(handle, false);
	}

	/**
	 * <p>
	 * 获取图面模式
	 * </p>
	 * 
	 * @return 图面模式
	 */
	public GeoMapBorderType getBorderType() {
		// A handle of 0 means there is no native object to call. The method throws
		// IllegalStateException before any native call, and the same guard opens every getter and
		// setter below.
		if (getHandle() == 0L) {
			String message = InternalResource.loadString("getType()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// The native side holds the mode as an int. Enum.parseUGCValue maps it to a constant of
		// GeoMapBorderType.class, and the cast narrows the result to that type.
		int value = GeoMapBorderNative.jni_GetBorderType(getHandle());
		return (GeoMapBorderType) Enum
				.parseUGCValue(GeoMapBorderType.class, value);
	}

	/**
	 * <p>
	 * 设置图面模式
	 * </p>
	 * 
	 * @param geoMapBorderType
	 *            图面模式
	 */
	public void setBorderType(GeoMapBorderType geoMapBorderType) {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString(
					"setType(GeoMapBorderType geoMapBorderType)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// The null check comes after the disposed check, so on a disposed object
		// IllegalStateException wins. Here null gives IllegalArgumentException, while the style
		// setters throw NullPointerException for null.
		if (geoMapBorderType == null) {
			String message = InternalResource.loadString("geoMapBorderType",
					"Global_ArgumentNull",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		// value() turns the constant into the int that the native setter takes.
		int value = geoMapBorderType.value();
		GeoMapBorderNative.jni_SetBorderType(getHandle(), value);
	}

	/**
	 * <p>
	 * 获取边框的图面填充类型
	 * </p>
	 * 
	 * @return 边框的图面填充类型
	 */
	public GeoMapBorderFillType getFillType() {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString("getFillType()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// This uses the same int-to-enum step as the border type, mapped onto
		// GeoMapBorderFillType.
		int value = GeoMapBorderNative.jni_GetFillType(getHandle());
		return (GeoMapBorderFillType) Enum.parseUGCValue(
				GeoMapBorderFillType.class, value);
	}

	/**
	 * <p>
	 * 设置边框的图面填充类型
	 * </p>
	 * 
	 * @param geoMapBorderFillType
	 *            边框的图面填充类型
	 */
	public void setFillType(GeoMapBorderFillType geoMapBorderFillType) {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString(
					"setFillType(GeoMapBorderFillType geoMapBorderFillType)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (geoMapBorderFillType == null) {
			String message = InternalResource.loadString(
					"geoMapBorderFillType",
					"Global_ArgumentNull",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		// Same null rule and int conversion as setBorderType.
		int value = geoMapBorderFillType.value();
		GeoMapBorderNative.jni_SetFillType(getHandle(), value);
	}

	/**
	 * <p>
	 * 获取边框的角点类型
	 * </p>
	 * 
	 * @return 边框的角点类型
	 */
	public GeoMapBorderFillType getCornerFillType() {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString("getCornerFillType()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// Corner fill reuses GeoMapBorderFillType, so edge and corner fill choose from the same
		// constants but are stored through separate native calls.
		int value = GeoMapBorderNative.jni_GetCornerFillType(getHandle());
		return (GeoMapBorderFillType) Enum.parseUGCValue(
				GeoMapBorderFillType.class, value);
	}

	/**
	 * <p>
	 * 设置边框的角点类型
	 * </p>
	 * 
	 * @param geoMapBorderFillType
	 *            边框的角点类型
	 */
	public void setCornerFillType(GeoMapBorderFillType geoMapBorderFillType) {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString(
					"setCornerFillType(GeoMapBorderFillType geoMapBorderFillType)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (geoMapBorderFillType == null) {
			String message = InternalResource.loadString(
					"geoMapBorderFillType",
					"Global_ArgumentNull",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		int value = geoMapBorderFillType.value();
		// The corner fill type goes to its own native setter, so setting it leaves the edge fill
		// type unchanged.
		GeoMapBorderNative.jni_SetCornerFillType(getHandle(), value);
	}

	/**
	 * <p>
	 * 获取图片填充时填充图片的文件全路径。
	 * </p>
	 */
	public String getFillImageFile() {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString(
					"getFillImageFile()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// The stored path is returned as the native object holds it. No existence check is made on
		// read, so a file removed after it was set is still reported.
		return GeoMapBorderNative.jni_GetFillImageFile(getHandle());
	}

	/**
	 * <p>
	 * 设置图片填充时填充图片的文件全路径。
	 * </p>
	 */
	public void setFillImageFile(String value) {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString(
					"setFillImageFile(String value)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// Only a non-empty path is checked. Null or "" skip File.exists and are forwarded
		// unchanged, while a path to a missing file throws IllegalArgumentException. A relative
		// path is resolved against the JVM's working directory when this call runs.
		if (value != null&&!value.equals("")&&(!(new File(value).exists()))) {
			String message = InternalResource
					.loadString(
							"value",
							"GeoMapBorder_TheFileIsNotExist",
							"data_resources");
			throw new IllegalArgumentException(message);
		}
		GeoMapBorderNative.jni_SetFillImageFile(getHandle(), value);
	}

	/**
	 * <p>
	 * 获取角点填充时填充图片的文件全路径
	 * </p>
	 * 
	 * @return 角点填充的图片的文件全路径
	 */
	public String getCornerFillImageFile() {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString(
					"getCornerFillImageFile()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// The corner image path is read separately from the edge fill image, through its own
		// native getter.
		return GeoMapBorderNative.jni_GetCornerFillImageFile(getHandle());
	}

	/**
	 * <p>
	 * 设置角点填充时填充图片的文件全路径
	 * </p>
	 * 
	 * @param value
	 *            角点填充的图片的文件全路径
	 */
	public void setCornerFillImageFile(String value) {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString(
					"setCornerFillImageFile(String value)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// Same rule as the edge fill image. Null or empty strings bypass the check, and any other
		// path must name an existing file at the moment of this call.
		if (value != null&&!value.equals("")&&(!(new File(value).exists()))) {
			String message = InternalResource
					.loadString(
							"value",
							"GeoMapBorder_TheFileIsNotExist",
							"data_resources");
			throw new IllegalArgumentException(message);
		}
		GeoMapBorderNative.jni_SetCornerFillImageFile(getHandle(), value);
	}

	/**
	 * <p>
	 * 获取当前空间对象的四至范围
	 * </p>
	 * 
	 * @return 空间对象的四至范围
	 */
	@Override
	public Rectangle2D getBounds() {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString("getBounds()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// jni_GetBounds writes four doubles into this array, which the caller allocates. They are
		// passed to the Rectangle2D constructor in index order 0 to 3, so the array must have
		// length 4 before the call.
		double[] rect = new double[4];
		GeoMapBorderNative.jni_GetBounds(getHandle(), rect);
		return new Rectangle2D(rect[0], rect[1], rect[2], rect[3]);
	}

	/**
	 * <p>
	 * 设置当前空间对象的四至范围
	 * </p>
	 * 
	 * @param rectangle2D
	 *            几何对象的限定框
	 */
	@Override
	public void setBounds(Rectangle2D rectangle2D) {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString(
					"setBounds(Rectangle2D rectangle2D)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// The bounds go to native as left, bottom, right, top. There is no null check, so a null
		// rectangle fails with NullPointerException at getLeft() after the disposed check.
		GeoMapBorderNative.jni_SetBounds(getHandle(), rectangle2D.getLeft(),
				rectangle2D.getBottom(), rectangle2D.getRight(),
				rectangle2D.getTop());
	}

	/**
	 * <p>
	 * 获取内图框的颜色
	 * </p>
	 * 
	 * @return 内图框的颜色
	 */
	public Color getInFrameColor() {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString("getInFrameColor()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// The second argument true makes Color read the int as ARGB and keep the alpha byte. For
		// example, 0x80FF0000 comes back as red with alpha 128.
		return new Color(GeoMapBorderNative.jni_GetInFrameColor(getHandle()),
				true);
	}

	/**
	 * <p>
	 * 设置内图框的颜色
	 * </p>
	 * 
	 * @param value
	 *            内图框的颜色
	 */
	public void setInFrameColor(Color value) {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// getRGB() packs alpha into the top byte, so translucency is stored as well. A null color
		// throws NullPointerException here.
		GeoMapBorderNative.jni_SetInFrameColor(getHandle(), value.getRGB());
	}

	/**
	 * <p>
	 * 获取内图框的风格
	 * </p>
	 * 
	 * @return 内图框的风格
	 */
	public GeoStyle getInFrameStyle() {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString("getInFrameStyle()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// The native handle is fetched and wrapped only while the field is null, and later calls
		// return the same GeoStyle object. If native returns 0, the field stays null, null is
		// returned, and the next call asks native again.
		if (m_inFrameStyle == null) {
			long handle = GeoMapBorderNative.jni_GetInFrameStyle(getHandle());
			if (handle != 0) {
				m_inFrameStyle = new GeoStyle(handle);
			}
		}
		return m_inFrameStyle;
	}

	/**
	 * <p>
	 * 设置内图框的风格
	 * </p>
	 * 
	 * @param geoStyle
	 *            内图框的风格
	 */
	public void setInFrameStyle(GeoStyle geoStyle) {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString(
					"setInFrameStyle(GeoStyle geoStyle)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// Null throws NullPointerException, and a style whose handle is 0 throws
		// IllegalArgumentException. This matches the exception split in the copy constructor.
		if (geoStyle == null) {
			String message = InternalResource.loadString("geoStyle",
					"Global_ArgumentNull",
					"data_resources");
			throw new NullPointerException(message);
		}
		if (geoStyle.getHandle() == 0L) {
			String message = InternalResource.loadString("geoStyle",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		// Only the style's handle crosses to native. m_inFrameStyle is left as it was, so a
		// wrapper cached earlier by getInFrameStyle is not replaced by geoStyle.
		GeoMapBorderNative.jni_SetInFrameStyle(getHandle(), geoStyle.getHandle());

		// Keeps geoStyle reachable until after the native call has used its handle.
		InternalHandleDisposable.makeSureNativeObjectLive(geoStyle);
	}

	/**
	 * <p>
	 * 获取内图框的宽度，单位为地图符号单位。
	 * </p>
	 * 
	 * @return 内图框的宽度
	 */
	public double getInFrameWidth() {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString(
					"getInFrameWidth()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// The width is returned as native holds it. The positivity rule lives only in the setter.
		return GeoMapBorderNative.jni_GetInFrameWidth(getHandle());
	}

	/**
	 * <p>
	 * 设置内图框的宽度，该参数为符号单位。
	 * </p>
	 * 
	 * @param value
	 *            内图框的宽度
	 */
	public void setInFrameWidth(double value) {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString(
					"setInFrameWidth(double value)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// Widths must be strictly positive, so 0 and negative values throw. Any positive value,
		// such as 0.1, is forwarded.
		if (value <= 0) {
			String message = InternalResource.loadString("value",
					"GeoMapBorder_WidthShouldBePositive",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		GeoMapBorderNative.jni_SetInFrameWidth(getHandle(), value);
	}

	/**
	 * <p>
	 * 获取内图框和外图框之间的间隙。
	 * </p>
	 * 
	 * @return 内外图框的间隙
	 */
	public int getInFrameInterval() {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString(
					"getInFrameInterval()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// The interval is an int, unlike the double widths.
		return GeoMapBorderNative.jni_GetInFrameInterval(getHandle());
	}

	/**
	 * <p>
	 * 设置内图框和外图框之间的间隙。
	 * </p>
	 * 
	 * @param value
	 *            内外图框的间隙
	 */
	public void setInFrameInterval(int value) {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString(
					"setInFrameInterval(int value)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// Only negative intervals are rejected: 0 is forwarded, while -1 throws
		// IllegalArgumentException.
		if (value < 0) {
			String message = InternalResource.loadString("value",
					"GeoMapBorder_IntervalShouldNotBeNegative",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		GeoMapBorderNative.jni_SetInFrameInterval(getHandle(), value);
	}

	/**
	 * <p>
	 * 获取外图框的颜色。
	 * </p>
	 * 
	 * @return 外图框的颜色
	 */
	public Color getOutFrameColor() {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString("getOutFrameColor()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// Uses the same ARGB conversion as the inner frame color, so alpha is preserved.
		return new Color(GeoMapBorderNative.jni_GetOutFrameColor(getHandle()),
				true);
	}

	/**
	 * <p>
	 * 设置外图框的颜色。
	 * </p>
	 * 
	 * @param value
	 *            外图框的颜色
	 */
	public void setOutFrameColor(Color value) {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString(
					"setOutFrameColor(Color value)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// As with the inner frame color, a null value throws NullPointerException from getRGB().
		GeoMapBorderNative.jni_SetOutFrameColor(getHandle(), value.getRGB());
	}

	/**
	 * <p>
	 * 获取外图框的风格
	 * </p>
	 * 
	 * @return 外图框的风格
	 */
	public GeoStyle getOutFrameStyle() {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString("getOutFrameStyle()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// Same lazy cache as the inner frame style, kept in its own field so clearHandle can reset
		// it separately.
		if (m_outFrameStyle == null) {
			long handle = GeoMapBorderNative.jni_GetOutFrameStyle(getHandle());
			if (handle != 0L) {
				m_outFrameStyle = new GeoStyle(handle);
			}
		}
		return m_outFrameStyle;
	}

	/**
	 * <p>
	 * 设置外图框的风格。
	 * </p>
	 * 
	 * @param geoStyle
	 *            外图框的风格
	 */
	public void setOutFrameStyle(GeoStyle geoStyle) {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString(
					"setOutFrameStyle(GeoStyle geoStyle)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (geoStyle == null) {
			String message = InternalResource.loadString("geoStyle",
					"Global_ArgumentNull",
					"data_resources");
			throw new NullPointerException(message);
		}
		if (geoStyle.getHandle() == 0L) {
			String message = InternalResource.loadString("geoStyle",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(message);
		}

		// As with the inner frame, m_outFrameStyle is not touched here. The argument is kept
		// reachable on the next line.
		GeoMapBorderNative.jni_SetOutFrameStyle(getHandle(), geoStyle.getHandle());

		InternalHandleDisposable.makeSureNativeObjectLive(geoStyle);
	}

	/**
	 * <p>
	 * 获取外图框的宽度，单位为地图符号单位。
	 * </p>
	 * 
	 * @return 外图框的宽度
	 */
	public double getOutFrameWidth() {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString(
					"getOutFrameWidth()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		return GeoMapBorderNative.jni_GetOutFrameWidth(getHandle());
	}

	/**
	 * <p>
	 * 设置外图框的宽度，单位为地图符号单位。
	 * </p>
	 * 
	 * @param value
	 *            外图框的宽度
	 */
	public void setOutFrameWidth(double value) {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString(
					"setOutFrameWidth(double value)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// Same strictly-positive rule as the inner frame width, so 0.0 throws.
		if (value <= 0) {
			String message = InternalResource.loadString("value",
					"GeoMapBorder_WidthShouldBePositive",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		GeoMapBorderNative.jni_SetOutFrameWidth(getHandle(), value);
	}

	/**
	 * <p>
	 * 获取外图框与数据范围框之间的间隙，该参数与框的宽度的单位一致。
	 * </p>
	 * 
	 * @return 外图框与数据范围框之间的间隙
	 */
	public int getOutFrameInterval() {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString(
					"getOutFrameInterval()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// Returned as native holds it. The non-negative rule is applied only in the setter.
		return GeoMapBorderNative.jni_GetOutFrameInterval(getHandle());
	}

	/**
	 * <p>
	 * 设置外图框与数据范围框之间的间隙，该参数与框的宽度的单位一致。
	 * </p>
	 * 
	 * @param value
	 *            外图框与数据范围框之间的间隙
	 */
	public void setOutFrameInterval(int value) {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString(
					"setOutFrameInterval(int value)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// 0 is accepted and negative values throw, the same as the inner frame interval.
		if (value < 0) {
			String message = InternalResource.loadString("value",
					"GeoMapBorder_IntervalShouldNotBeNegative",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		GeoMapBorderNative.jni_SetOutFrameInterval(getHandle(), value);
	}

	/**
	 * <p>
	 * 获取内侧框线的颜色
	 * </p>
	 * 
	 * @return 内侧框线的颜色
	 */
	public Color getInLineColor() {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString("getInLineColor()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// ARGB read with alpha, the same as the frame colors.
		return new Color(GeoMapBorderNative.jni_GetInLineColor(getHandle()),
				true);
	}

	/**
	 * <p>
	 * 设置内侧框线的颜色
	 * </p>
	 * 
	 * @param value
	 *            内侧框线的颜色
	 */
	public void setInLineColor(Color value) {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString(
					"setInLineColor(Color value)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// getRGB() sends alpha along with RGB, and null throws NullPointerException.
		GeoMapBorderNative.jni_SetInLineColor(getHandle(), value.getRGB());
	}

	/**
	 * <p>
	 * 获取内侧框线的风格
	 * </p>
	 * 
	 * @return 内侧框线的风格
	 */
	public GeoStyle getInLineStyle() {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString("getInLineStyle()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// Lazy cache for the inner line style. A 0 handle from native leaves the field null, and
		// the method returns null.
		if (m_inLineStyle == null) {
			long handle = GeoMapBorderNative.jni_GetInLineStyle(getHandle());
			if (handle != 0L) {
				m_inLineStyle = new GeoStyle(handle);
			}
		}
		return m_inLineStyle;
	}

	/**
	 * <p>
	 * 设置内侧框线的风格
	 * </p>
	 * 
	 * @param geoStyle
	 *            内侧框线的风格
	 */
	public void setInLineStyle(GeoStyle geoStyle) {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString(
					"setInLineStyle(GeoStyle geoStyle)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (geoStyle == null) {
			String message = InternalResource.loadString("geoStyle",
					"Global_ArgumentNull",
					"data_resources");
			throw new NullPointerException(message);
		}
		if (geoStyle.getHandle() == 0L) {
			String message = InternalResource.loadString("geoStyle",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(message);
		}

		// m_inLineStyle keeps any wrapper it already cached. Only the native side receives the new
		// handle.
		GeoMapBorderNative.jni_SetInLineStyle(getHandle(), geoStyle.getHandle());

		InternalHandleDisposable.makeSureNativeObjectLive(geoStyle);
	}

	/**
	 * <p>
	 * 获取内侧框线的线宽，单位为地图符号单位。
	 * </p>
	 * 
	 * @return 内侧框线的线宽
	 */
	public double getInLineWidth() {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString("getInLineWidth()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		return GeoMapBorderNative.jni_GetInLineWidth(getHandle());
	}

	/**
	 * <p>
	 * 设置内侧框线的线宽，单位为地图符号单位。
	 * </p>
	 * 
	 * @param value
	 *            内侧框线的线宽
	 */
	public void setInLineWidth(double value) {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString(
					"setInLineWidth(double value)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// Line width follows the frame width rule: only values above 0 reach native.
		if (value <= 0) {
			String message = InternalResource.loadString("value",
					"GeoMapBorder_WidthShouldBePositive",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		GeoMapBorderNative.jni_SetInLineWidth(getHandle(), value);
	}

	/**
	 * <p>
	 * 获取内侧框线的间隔。
	 * </p>
	 * 
	 * @return 内侧框线的间隔
	 */
	public int getInLineInterval() {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString(
					"getInLineInterval()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		return GeoMapBorderNative.jni_GetInLineInterval(getHandle());
	}

	/**
	 * <p>
	 * 设置内侧框线的间隔。
	 * </p>
	 * 
	 * @param value
	 *            内侧框线的间隔
	 */
	public void setInLineInterval(int value) {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString(
					"setInLineInterval(int value)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// Same non-negative interval rule as the frames.
		if (value < 0) {
			String message = InternalResource.loadString("value",
					"GeoMapBorder_IntervalShouldNotBeNegative",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		GeoMapBorderNative.jni_SetInLineInterval(getHandle(), value);
	}

	/**
	 * <p>
	 * 获取外侧框线的颜色
	 * </p>
	 * 
	 * @return 外侧框线的颜色
	 */
	public Color getOutLineColor() {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString("getOutLineColor()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// ARGB read with alpha, the same as the other color getters.
		return new Color(GeoMapBorderNative.jni_GetOutLineColor(getHandle()),
				true);
	}

	/**
	 * <p>
	 * 设置外侧框线的颜色
	 * </p>
	 * 
	 * @param value
	 *            外侧框线的颜色
	 */
	public void setOutLineColor(Color value) {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString(
					"setOutLineColor(Color value)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		GeoMapBorderNative.jni_SetOutLineColor(getHandle(), value.getRGB());
	}

	/**
	 * <p>
	 * 获取外侧框线的风格
	 * </p>
	 * 
	 * @return 外侧框线的风格
	 */
	public GeoStyle getOutLineStyle() {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString("getOutLineStyle()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// Lazy cache for the outer line style, cleared by clearHandle.
		if (m_outLineStyle == null) {
			long handle = GeoMapBorderNative.jni_GetOutLineStyle(getHandle());
			if (handle != 0L) {
				m_outLineStyle = new GeoStyle(handle);
			}
		}
		return m_outLineStyle;
	}

	/**
	 * <p>
	 * 设置外侧框线的风格
	 * </p>
	 * 
	 * @param geoStyle
	 *            外侧框线的风格
	 */
	public void setOutLineStyle(GeoStyle geoStyle) {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString(
					"setOutLineStyle(GeoStyle geoStyle)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		if (geoStyle == null) {
			String message = InternalResource.loadString("geoStyle",
					"Global_ArgumentNull",
					"data_resources");
			throw new NullPointerException(message);
		}
		if (geoStyle.getHandle() == 0L) {
			String message = InternalResource.loadString("geoStyle",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		// The native setter receives the style's handle. The next line keeps textStyle's
		// counterpart, geoStyle, reachable through that call.
		GeoMapBorderNative.jni_SetOutLineStyle(getHandle(), geoStyle.getHandle());
		InternalHandleDisposable.makeSureNativeObjectLive(geoStyle);
	}

	/**
	 * <p>
	 * 获取外侧框线的线宽，单位为地图符号单位。
	 * </p>
	 * 
	 * @return 外侧框线的线宽
	 */
	public double getOutLineWidth() {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString("getOutLineWidth()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		return GeoMapBorderNative.jni_GetOutLineWidth(getHandle());
	}

	/**
	 * <p>
	 * 设置外侧框线的线宽，单位为地图符号单位。
	 * </p>
	 * 
	 * @param value
	 *            外侧框线的线宽
	 */
	public void setOutLineWidth(double value) {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString(
					"setOutLineWidth(double value)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// Strictly positive, so 0 throws and 0.5 is forwarded.
		if (value <= 0) {
			String message = InternalResource.loadString("value",
					"GeoMapBorder_WidthShouldBePositive",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		GeoMapBorderNative.jni_SetOutLineWidth(getHandle(), value);
	}

	/**
	 * <p>
	 * 获取外侧框线的间隔。
	 * </p>
	 * 
	 * @return 外侧框线的间隔
	 */
	public int getOutLineInterval() {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString(
					"getOutLineInterval()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		return GeoMapBorderNative.jni_GetOutLineInterval(getHandle());
	}

	/**
	 * <p>
	 * 设置外侧框线的间隔。
	 * </p>
	 * 
	 * @param value
	 *            外侧框线的间隔
	 */
	public void setOutLineInterval(int value) {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString(
					"setOutLineInterval(int value)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// Negative values throw and 0 is forwarded.
		if (value < 0) {
			String message = InternalResource.loadString("value",
					"GeoMapBorder_IntervalShouldNotBeNegative",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		GeoMapBorderNative.jni_SetOutLineInterval(getHandle(), value);
	}

	/**
	 * <p>
	 * 获取边框的填充方向。
	 * </p>
	 * 
	 * @return 边框的填充方向
	 */
	public FillDirectionType getFillDirection() {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString("getFillDirection()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// Fill direction is stored as an int and mapped back to FillDirectionType.
		int value = GeoMapBorderNative.jni_GetFillDirection(getHandle());
		return (FillDirectionType) Enum.parseUGCValue(
				FillDirectionType.class, value);
	}

	/**
	 * <p>
	 * 设置边框的填充方向。
	 * </p>
	 * 
	 * @param fillDirectionType
	 *            边框的填充方向
	 */
	public void setFillDirection(FillDirectionType fillDirectionType) {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString(
					"setFillDirection(FillDirectionType fillDirectionType)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// Null gives IllegalArgumentException here, as in the other enum setters.
		if (fillDirectionType == null) {
			String message = InternalResource.loadString("fillDirectionType",
					"Global_ArgumentNull",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		int value = fillDirectionType.value();
		GeoMapBorderNative.jni_SetFillDirection(getHandle(), value);
	}

	/**
	 * <p>
	 * 获取角点填充从哪个边开始。
	 * </p>
	 * 
	 * @return 角点填充从哪个边开始
	 */
	public CornerFillStartMode getCornerFillStartMode() {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString(
					"getCornerFillStartMode()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// The corner fill start edge is held as an int and mapped to CornerFillStartMode.
		int value = GeoMapBorderNative.jni_GetCornerFillStartMode(getHandle());
		return (CornerFillStartMode) Enum.parseUGCValue(
				CornerFillStartMode.class, value);
	}

	/**
	 * <p>
	 * 设置角点填充从哪个边开始。
	 * </p>
	 * 
	 * @param mode
	 *            角点填充从哪个边开始
	 */
	public void setCornerFillStartMode(CornerFillStartMode mode) {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString(
					"setCornerFillStartMode(CornerFillStartMode mode)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// Null throws IllegalArgumentException before value() is called, so value() is never
		// reached with null.
		if (mode == null) {
			String message = InternalResource.loadString("mode",
					"Global_ArgumentNull",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		int value = mode.value();
		GeoMapBorderNative.jni_SetCornerFillStartMode(getHandle(), value);
	}

	/**
	 * <p>
	 * 获取边框填充风格。
	 * </p>
	 * 
	 * @return 边框填充风格
	 */
	public GeoStyle getFillStyle() {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString("getFillStyle()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// m_fillStyle caches the edge-fill style. It is one of the seven fields that clearHandle
		// resets.
		if (m_fillStyle == null) {
			long handle = GeoMapBorderNative.jni_GetFillStyle(getHandle());
			if (handle != 0L) {
				m_fillStyle = new GeoStyle(handle);
			}
		}
		return m_fillStyle;
	}

	/**
	 * <p>
	 * 设置边框填充风格。
	 * </p>
	 * 
	 * @param geoStyle
	 *            边框填充风格
	 */
	public void setFillStyle(GeoStyle geoStyle) {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString(
					"setFillStyle(GeoStyle geoStyle)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (geoStyle == null) {
			String message = InternalResource.loadString("geoStyle",
					"Global_ArgumentNull",
					"data_resources");
			throw new NullPointerException(message);
		}
		if (geoStyle.getHandle() == 0L) {
			String message = InternalResource.loadString("geoStyle",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(message);
		}

		// m_fillStyle is not replaced by geoStyle here. Only the native side receives its handle.
		GeoMapBorderNative.jni_SetFillStyle(getHandle(), geoStyle.getHandle());

		InternalHandleDisposable.makeSureNativeObjectLive(geoStyle);
	}

	/**
	 * <p>
	 * 文字填充时填充的字符串。
	 * </p>
	 */
	public String getFillText() {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString("getFillText()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		return GeoMapBorderNative.jni_GetFillText(getHandle());
	}

	/**
	 * <p>
	 * 设置文字填充时填充的字符串。
	 * </p>
	 */
	public void setFillText(String value) {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString(
					"setFillText(String value)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// Unlike the enum and style setters, the fill text has no null check. Null or any string
		// goes straight to native.
		GeoMapBorderNative.jni_SetFillText(getHandle(), value);
	}

	/**
	 * <p>
	 * 字符串填充时字符串的风格。
	 * </p>
	 */
	public TextStyle getFillTextStyle() {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString("getFillTextStyle()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// Same lazy pattern as the GeoStyle getters, but the handle is wrapped as a TextStyle.
		if (m_fillTextStyle == null) {
			long handle = GeoMapBorderNative.jni_GetFillTextStyle(getHandle());
			if (handle != 0L) {
				m_fillTextStyle = new TextStyle(handle);
			}
		}
		return m_fillTextStyle;
	}

	/**
	 * <p>
	 * 设置字符串填充时字符串的风格。
	 * </p>
	 */
	public void setFillTextStyle(TextStyle textStyle) {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString(
					"setFillTextStyle(TextStyle textStyle)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (textStyle == null) {
			String message = InternalResource.loadString("textStyle",
					"Global_ArgumentNull",
					"data_resources");
			throw new NullPointerException(message);
		}
		// A TextStyle with handle 0 is rejected before its handle could be passed to native.
		if (textStyle.getHandle() == 0L) {
			String message = InternalResource.loadString("textStyle",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(message);
		}

		// m_fillTextStyle is left unchanged. The next line keeps textStyle reachable until the
		// native call has returned.
		GeoMapBorderNative.jni_SetFillTextStyle(getHandle(), textStyle.getHandle());

		InternalHandleDisposable.makeSureNativeObjectLive(textStyle);
	}

	/**
	 * <p>
	 * 获得角点为文字填充时的字符串。
	 * </p>
	 * 
	 * @return 获得角点为文字填充时的字符串
	 */
	public String getCornerFillText() {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString(
					"getCornerFillText()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// The corner text is stored apart from the edge fill text and read through its own native
		// getter.
		return GeoMapBorderNative.jni_GetCornerFillText(getHandle());
	}

	/**
	 * <p>
	 * 设置角点为文字填充时的字符串。
	 * </p>
	 * 
	 * @param value
	 *            角点为文字填充时的字符串
	 */
	public void setCornerFillText(String value) {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString(
					"setCornerFillText(String value)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// Like setFillText, this has no null check, so null is forwarded to native.
		GeoMapBorderNative.jni_SetCornerFillText(getHandle(), value);
	}

	/**
	 * <p>
	 * 获得边框角点文字填充风格。
	 * </p>
	 * 
	 * @return 获得边框角点文字填充风格
	 */
	public TextStyle getCornerFillTextStyle() {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString(
					"getCornerFillTextStyle()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// Lazy TextStyle cache for the corner text. It stays null while native returns 0.
		if (m_cornerFillTextStyle == null) {
			long handle = GeoMapBorderNative
					.jni_GetCornerFillTextStyle(getHandle());
			if (handle != 0L) {
				m_cornerFillTextStyle = new TextStyle(handle);
			}
		}
		return m_cornerFillTextStyle;
	}

	/**
	 * <p>
	 * 设置边框角点文字填充风格。
	 * </p>
	 * 
	 * @param textStyle
	 *            边框角点文字填充风格
	 */
	public void setCornerFillTextStyle(TextStyle textStyle) {
		if (getHandle() == 0L) {
			String message = InternalResource
					.loadString(
							"setCornerFillTextStyle(TextStyle textStyle)",
							"Handle_ObjectHasBeenDisposed",
							"data_resources");
			throw new IllegalStateException(message);
		}

		if (textStyle == null) {
			String message = InternalResource.loadString("textStyle",
					"Global_ArgumentNull",
					"data_resources");
			throw new NullPointerException(message);
		}
		if (textStyle.getHandle() == 0L) {
			String message = InternalResource.loadString("textStyle",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(message);
		}

		// Only the handle is passed to native. The cached m_cornerFillTextStyle stays as it was.
		GeoMapBorderNative.jni_SetCornerFillTextStyle(getHandle(),
				textStyle.getHandle());

		InternalHandleDisposable.makeSureNativeObjectLive(textStyle);
	}

	/**
	 * Checks this object's own handle first, so a disposed object reports IllegalStateException
	 * rather than the IllegalArgumentException the copy constructor gives for a zero handle. It
	 * then delegates to the copy constructor, so the result binds a handle from jni_Clone and
	 * starts with empty style caches.
	 */
	@Override
	public GeoMapBorder clone() {
		if (getHandle() == 0L) {
			String message = InternalResource.loadString("clone()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		return new GeoMapBorder(this);
	}

	/**
	 * Throws UnsupportedOperationException when getIsDisposable() is false, before the handle is
	 * looked at. When the handle is already 0, as after an earlier dispose, nothing happens.
	 * Otherwise jni_Delete runs first and clearHandle runs after it.
	 */
	@Override
	public void dispose() {
		if (!getIsDisposable()) {
			String message = InternalResource.loadString("dispose()",
					"Handle_UndisposableObject",
					"data_resources");
			throw new UnsupportedOperationException(message);
		}

		if (getHandle() != 0L) {
			GeoMapBorderNative.jni_Delete(getHandle());

			this.clearHandle();
		}
	}

	/**
	 * Calls clearHandle on each of the seven cached wrappers and then nulls its field. A caller
	 * still holding a style returned by a getter keeps that same object, whose clearHandle has now
	 * run. setHandle(0L) comes last and resets this object's handle to the 0 that every accessor's
	 * guard tests for.
	 */
	@Override
	protected void clearHandle() {
		if (m_cornerFillTextStyle != null) {
			m_cornerFillTextStyle.clearHandle();
			m_cornerFillTextStyle = null;
		}

		if (m_fillStyle != null) {
			m_fillStyle.clearHandle();
			m_fillStyle = null;
		}
		if (m_fillTextStyle != null) {
			m_fillTextStyle.clearHandle();
			m_fillTextStyle = null;
		}
		if (m_inFrameStyle != null) {
			m_inFrameStyle.clearHandle();
			m_inFrameStyle = null;
		}
		if (m_inLineStyle != null) {
			m_inLineStyle.clearHandle();
			m_inLineStyle = null;
		}
		if (m_outFrameStyle != null) {
			m_outFrameStyle.clearHandle();
			m_outFrameStyle = null;
		}
		if (m_outLineStyle != null) {
			m_outLineStyle.clearHandle();
			m_outLineStyle = null;
		}
		setHandle(0L);
	}
}
