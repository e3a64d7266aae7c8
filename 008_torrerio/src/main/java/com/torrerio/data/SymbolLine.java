/*
 * Wraps a native line-symbol object behind a long handle and keeps a Java list of SymbolLineBase
 * wrappers that mirrors the native line bases index for index. Both constructors build that list
 * from the native side through refreshLineBaseList. add, insert, remove and the four reordering
 * calls change the native collection first and then mirror the change in the Java list; all of
 * them except add do so only when the native call reports success. Drawing renders into an
 * offscreen buffer padded by 10 pixels on each side, shifts the shape into that buffer, and then
 * copies the buffer back at the shape's own position. Most public methods reject a zero handle
 * first, and dispose and clearHandle release the line base wrappers along with this object.
 */
package com.torrerio.data;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * <p>
 * 线型符号类。
 * </p>
 */
public class SymbolLine extends Symbol {
	/**
	 * Java wrappers for the native line bases, kept in the same order so that position i here
	 * stands for native index i. get reads from this list while the index checks use the native
	 * count, so every edit must keep both sides aligned.
	 */
	private ArrayList<SymbolLineBase> m_symbolLineBaseList;

	/**
	 * Wraps an existing native handle. setHandle gets false here, whereas the public constructor,
	 * which creates the native object itself through jni_New, passes true. The list is built
	 * straight away from whatever line bases the native object already holds.
	 */
	protected SymbolLine(long handle) {
		setHandle(handle, false);
		setLibrary(null);

		refreshLineBaseList(handle);
	}

	// 释放句柄时同时清除线基础结构
	protected void clearHandle() {
		// The line base wrappers are cleared before the base class clears this handle, so none of
		// them outlive the symbol that owns them. The null check covers a call made before the
		// list was ever built.
		if (m_symbolLineBaseList != null) {
			clearLineBaseList();
		}
		super.clearHandle();
	}

	// 清除LineBase
	protected void clearLineBaseList() {
		// Each wrapper gets clearHandle before the list is emptied, so wrappers handed out earlier
		// by get are cleared as well, not just dropped from the list.
		for (int i = 0; i < m_symbolLineBaseList.size(); i++) {
			m_symbolLineBaseList.get(i).clearHandle();
		}
		m_symbolLineBaseList.clear();
	}

	/**
	 * <p>
	 * 构造函数
	 * </p>
	 */
	public SymbolLine() {
		// Creates a fresh native line symbol and marks its handle with true, unlike the wrapping
		// constructor, then mirrors whatever line bases the native object reports.
		long handle = SymbolLineNative.jni_New();
		setHandle(handle, true);
		setLibrary(null);

		refreshLineBaseList(handle);
	}

	// 更新listLineBase
	private void refreshLineBaseList(long handle) {
		// 先清空
		if (m_symbolLineBaseList != null) {
			clearLineBaseList();
		} else {
			m_symbolLineBaseList = new ArrayList<SymbolLineBase>();
		}

		// 重新构建
		int Ycount = SymbolLineNative.jni_GetCount(handle);
		if (Ycount > 0) {
			for (int i = 0; i < Ycount; i++) {
				// 通过句柄构造一个SymbolLineBase
				long lineBaseHandle = SymbolLineNative.jni_Get(handle, i);

				SymbolLineBase symbolLineBase = new SymbolLineBase(
						lineBaseHandle);

				m_symbolLineBaseList.add(symbolLineBase);
			}
		}
	}

	/**
	 * <p>
	 * 绘制单个SymbolLine对象。
	 * </p>
	 * 
	 * @param graphics
	 *            要绘制的java.awt.Graphics对象。
	 * @param geometry
	 *            要绘制的Geometry对象。
	 * @return 若绘制成功，返回 true，否则，返回 false。
	 */
	@Override
	public boolean draw(Graphics graphics, Geometry geometry) {
		// Three checks come first. A disposed symbol raises IllegalStateException, while a null or
		// disposed geometry raises IllegalArgumentException.
		if (getHandle() == 0L) {
			String str = InternalResource
					.loadString(
							"draw(Graphics graphics, Geometry geometry)",
							"Handle_ObjectHasBeenDisposed",
							"data_resources");
			throw new IllegalStateException(str);
		}

		if (geometry == null) {
			String str = InternalResource.loadString("geometry",
					"Global_ArgumentNull",
					"data_resources");
			throw new IllegalArgumentException(str);
		}

		if (InternalHandle.getHandle(geometry) == 0L) {
			String str = InternalResource.loadString("geometry",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(str);
		}

		boolean booResult = false;

		GeometryType geometryType = geometry.getType();
		// Only these fifteen types are drawn. For any other type the branch is skipped, booResult
		// stays false, and nothing is painted.
		if ((geometryType.equals(GeometryType.GEOLINE))
				|| (geometryType.equals(GeometryType.GEOREGION))
				|| (geometryType.equals(GeometryType.GEOARC))
				|| (geometryType.equals(GeometryType.GEOLINEM))
				|| (geometryType.equals(GeometryType.GEOBSPLINE))
				|| (geometryType.equals(GeometryType.GEOCARDINAL))
				|| (geometryType.equals(GeometryType.GEOPIE))
				|| (geometryType.equals(GeometryType.GEOPIECYLINDER))
				|| (geometryType.equals(GeometryType.GEOROUNDRECTANGLE))
				|| (geometryType.equals(GeometryType.GEOELLIPTICARC))
				|| (geometryType.equals(GeometryType.GEOCIRCLE))
				|| (geometryType.equals(GeometryType.GEOELLIPSE))
				|| (geometryType.equals(GeometryType.GEORECTANGLE))
				|| (geometryType.equals(GeometryType.GEOCURVE))
				|| (geometryType.equals(GeometryType.GEOCHORD))) {
			Rectangle2D nonEmptyBounds = geometry.getBounds();

			InternalBufferImage internalBufferImage = null;
			try {
				// The buffer is the bounds plus 20 pixels in each direction, which leaves a
				// 10-pixel margin on every side of the shape. For bounds with left 100, bottom 50,
				// width 30 and height 20, the buffer is 50 by 40. If the buffer constructor
				// rejects the size, the method returns false without drawing.
				internalBufferImage = new InternalBufferImage(
						(int) nonEmptyBounds.getWidth()+ 20,
						(int) nonEmptyBounds.getHeight() + 20);
			} catch (IllegalArgumentException e) {
				return false;
			}

			// 将几何对象平移到缓冲图像的范围内
			geometry.offset(-(int) nonEmptyBounds.getLeft() + 10, -(int) nonEmptyBounds.getBottom() + 10);

			// A null library yields handle 0, and the native draw receives 0 in that case.
			long libHandle = 0L;
			if (m_lib != null) {
				libHandle = m_lib.getHandle();
			}

			booResult = SymbolLineNative.jni_Draw(getHandle(), libHandle,
					internalBufferImage.getHandle(), geometry.getHandle());
			// The geometry is shifted back by the opposite amounts right after the native draw, so
			// the caller's object ends up where it began. Without this step it would stay moved by
			// the margin offset.
			geometry.offset((int) nonEmptyBounds.getLeft() - 10, (int) nonEmptyBounds.getBottom() - 10);

			// Only a successful native draw is copied onto the caller's graphics. The buffer goes
			// to (left - 10, bottom - 10), which is (90, 40) in the example, so the buffer margin
			// lines up with the shape's real position.
			if (booResult) {
				graphics.drawImage(internalBufferImage.getMemoryImage(),
						(int) nonEmptyBounds.getLeft() - 10, (int) nonEmptyBounds.getBottom()- 10, null);
			}
			// These calls come after the native work, so the buffer and the geometry stay
			// referenced until drawing is done.
			internalBufferImage.makeSureNativeObjectLive();
		}

		geometry.makeSureNativeObjectLive();

		return booResult;
	}

	/**
	 * <p>
	 * 绘制单个SymbolLine对象。
	 * </p>
	 * 
	 * @param image
	 *            要绘制的java.awt.image.BufferedImage对象。
	 * @param geometry
	 *            要绘制的Geometry对象。
	 * @return 若绘制成功，返回 true，否则，返回 false。
	 */
	@Override
	public boolean draw(BufferedImage image, Geometry geometry) {
		// Repeats the checks of the Graphics overload and then draws through image.getGraphics().
		// The image therefore receives exactly what that overload would paint, including the false
		// result for unsupported types.
		if (getHandle() == 0L) {
			String str = InternalResource
					.loadString(
							"draw(BufferedImage image, Geometry geometry)",
							"Handle_ObjectHasBeenDisposed",
							"data_resources");
			throw new IllegalStateException(str);
		}

		if (geometry == null) {
			String str = InternalResource.loadString("geometry",
					"Global_ArgumentNull",
					"data_resources");
			throw new IllegalArgumentException(str);
		}

		if (InternalHandle.getHandle(geometry) == 0L) {
			String str = InternalResource.loadString("geometry",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(str);
		}

		geometry.makeSureNativeObjectLive();

		return draw(image.getGraphics(), geometry);
	}

	/**
	 * <p>
	 * 根据给定的 SymbolLine 对象和点串在指定的画布上绘制该线符号。
	 * </p>
	 * 
	 * @param graphics
	 *            要绘制的 java.awt.Graphics 对象。
	 * @param points
	 *            线符号上的点串，即线符号的框架。
	 * @param style
	 *            线符号的风格设置。
	 * @return 若绘制成功，返回 true，否则，返回 false。
	 */
	@Override
	public boolean draw(Graphics graphics, Point2Ds points, GeoStyle style) {
		if (getHandle() == 0L) {
			String str = InternalResource
					.loadString(
							"draw(Graphics graphics, Point2Ds points, GeoStyle style)",
							"Handle_ObjectHasBeenDisposed",
							"data_resources");
			throw new IllegalStateException(str);
		}

		if (points == null) {
			String str = InternalResource.loadString("points",
					"Global_ArgumentNull",
					"data_resources");
			throw new IllegalArgumentException(str);
		}

		// A temporary GeoLine built from the points supplies the bounds and is the object shifted
		// into the buffer. The same 10-pixel margin scheme as in the geometry overloads applies.
		GeoLine tempGeoLine = new GeoLine(points);
		Rectangle2D nonEmptyBounds = tempGeoLine.getBounds();

		InternalBufferImage internalBufferImage = null;
		int temp = 0;
		try {
			internalBufferImage = new InternalBufferImage(
					(int) nonEmptyBounds.getWidth()+ 20,
					(int) nonEmptyBounds.getHeight()+ 20);
		} catch (IllegalArgumentException e) {
			return false;
		}

		// 将线对象平移到缓冲图像的范围内
		tempGeoLine.offset(-(nonEmptyBounds.getLeft()) + 10, -(nonEmptyBounds.getBottom()) + 10);

		int j;
		double[] dArray1 = null;
		double[] dArray2 = null;
		// Only the first part of the temporary line is read. Its shifted coordinates are split
		// into parallel x and y arrays, the form that jni_Draw2 takes. With a left bound of 0, x
		// values 0 and 5 become 10 and 15.
		Point2Ds pointPart = tempGeoLine.getPart(0);
		int Ycount = pointPart.getCount();
		dArray1 = new double[Ycount];
		dArray2 = new double[Ycount];

		for (j = 0; j < Ycount; ++j) {
			dArray1[j] = pointPart.getItem(j).getX();
			dArray2[j] = pointPart.getItem(j).getY();
		}

		long libHandle = 0L;
		if (m_lib != null) {
			libHandle = m_lib.getHandle();
		}

		boolean booResult = false;
		// A null style is passed to the native draw as handle 0L instead of being rejected, which
		// makes style the only optional argument.
		if (style == null) {
			booResult = SymbolLineNative.jni_Draw2(getHandle(), libHandle,
					internalBufferImage.getHandle(), dArray1, dArray2, 0L);
		} else {
			booResult = SymbolLineNative.jni_Draw2(getHandle(), libHandle,
					internalBufferImage.getHandle(), dArray1, dArray2,
					style.getHandle());
		}

		// As in the geometry overload, the buffer is copied back only on success, offset by the
		// 10-pixel margin.
		if (booResult) {
			graphics.drawImage(internalBufferImage.getMemoryImage(),
					(int) (nonEmptyBounds.getLeft()) - 10, (int) (nonEmptyBounds.getBottom()) - 10, null);
		}
		internalBufferImage.makeSureNativeObjectLive();
		// style is touched after the native draw only when one was given.
		if (style != null) {
			style.makeSureNativeObjectLive();
		}

		return booResult;
	}

	/**
	 * <p>
	 * 根据给定的 SymbolLine 对象和点串在指定的画布上绘制该线符号。
	 * </p>
	 * 
	 * @param image
	 *            要绘制的 java.awt.image.BufferedImage 对象。
	 * @param points
	 *            线符号上的点串，即线符号的框架。
	 * @param style
	 *            线符号的风格设置。
	 * @return 若绘制成功，返回 true，否则，返回 false。
	 */
	@Override
	public boolean draw(BufferedImage image, Point2Ds points, GeoStyle style) {
		if (getHandle() == 0L) {
			String str = InternalResource
					.loadString(
							"draw(BufferedImage image, Point2Ds points, GeoStyle style)",
							"Handle_ObjectHasBeenDisposed",
							"data_resources");
			throw new IllegalStateException(str);
		}

		if (points == null) {
			String str = InternalResource.loadString("points",
					"Global_ArgumentNull",
					"data_resources");
			throw new IllegalArgumentException(str);
		}
		// Follows the same steps as the Graphics point overload, except that the result is painted
		// through image.getGraphics() instead of a caller-supplied graphics object.
		GeoLine tempGeoLine = new GeoLine(points);
		Rectangle2D nonEmptyBounds = tempGeoLine.getBounds();
		InternalBufferImage internalBufferImage = null;
		int temp = 0;
		try {
			internalBufferImage = new InternalBufferImage(
					(int) nonEmptyBounds.getWidth() + 20,
					(int) nonEmptyBounds.getHeight() + 20);
		} catch (IllegalArgumentException e) {
			return false;
		}

		// 将线对象平移到缓冲图像的范围内
		tempGeoLine.offset(-(nonEmptyBounds.getLeft()) + 10, -(nonEmptyBounds.getBottom()) + 10);

		int j;
		double[] dArray1 = null;
		double[] dArray2 = null;
		Point2Ds tempList = tempGeoLine.getPart(0);
		int Ycount = tempList.getCount();

		// 将Point2Ds里面的坐标存到数组中用来画图
		dArray1 = new double[Ycount];
		dArray2 = new double[Ycount];

		for (j = 0; j < Ycount; ++j) {
			dArray1[j] = tempList.getItem(j).getX();
			dArray2[j] = tempList.getItem(j).getY();
		}

		long libHandle = 0L;
		if (m_lib != null) {
			libHandle = m_lib.getHandle();
		}

		boolean booResult = false;
		if (style == null) {
			booResult = SymbolLineNative.jni_Draw2(getHandle(), libHandle,
					internalBufferImage.getHandle(), dArray1, dArray2, 0L);
		} else {
			booResult = SymbolLineNative.jni_Draw2(getHandle(), libHandle,
					internalBufferImage.getHandle(), dArray1, dArray2,
					style.getHandle());
		}

		if (booResult) {
			image.getGraphics().drawImage(
					internalBufferImage.getMemoryImage(),
					(int) (nonEmptyBounds.getLeft()) - 10,
					(int) (nonEmptyBounds.getBottom()) - 10, null);
		}
		internalBufferImage.makeSureNativeObjectLive();
		if (style != null) {
			style.makeSureNativeObjectLive();
		}

		return booResult;
	}

	/**
	 * <p>
	 * 释放SymbolLine对象
	 * </p>
	 */
	@Override
	public void dispose() {
		// Objects not marked disposable refuse dispose with UnsupportedOperationException.
		// Otherwise the native object is deleted only while the handle is nonzero, so a second
		// dispose does nothing.
		if (!getIsDisposable()) {
			String str = InternalResource
					.loadString(
							"dispose()",
							"Handle_UndisposableObject",
							"data_resources");
			throw new UnsupportedOperationException(str);
		}

		if (getHandle() != 0L) {
			SymbolLineNative.jni_Delete(getHandle());
			// The handle is zeroed before clearHandle runs, and clearHandle also clears every line
			// base wrapper.
			setHandle(0L);
			clearHandle();
		}
	}

	/**
	 * <p>
	 * 返回该符号的类型。
	 * </p>
	 * 
	 */
	@Override
	public SymbolType getType() {
		// Returns LINE for this class without checking the handle.
		return SymbolType.LINE;
	}

	/**
	 * <p>
	 * 绘制单个SymbolLine对象
	 * 
	 * @param graphics
	 *            要绘制的java.awt.Graphics对象。
	 * @param geometry
	 *            要绘制的Geometry对象。
	 * @return 若绘制成功，返回 true，否则，返回 false。
	 */
	protected boolean internalDraw(Graphics graphics, Geometry geometry) {

		// Uses the same checks, type filter, buffer margin and offset round trip as draw(Graphics,
		// Geometry). The only difference is that the native call is jni_InternalDraw. The
		// disposed-object message reuses the draw signature as its label.
		if (getHandle() == 0L) {
			String str = InternalResource
					.loadString(
							"draw(Graphics graphics, Geometry geometry)",
							"Handle_ObjectHasBeenDisposed",
							"data_resources");
			throw new IllegalStateException(str);
		}

		if (geometry == null) {
			String str = InternalResource.loadString("geometry",
					"Global_ArgumentNull",
					"data_resources");
			throw new IllegalArgumentException(str);
		}

		if (InternalHandle.getHandle(geometry) == 0L) {
			String str = InternalResource.loadString("geometry",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(str);
		}

		boolean booResult = false;

		GeometryType geometryType = geometry.getType();
		if ((geometryType.equals(GeometryType.GEOLINE))
				|| (geometryType.equals(GeometryType.GEOREGION))
				|| (geometryType.equals(GeometryType.GEOARC))
				|| (geometryType.equals(GeometryType.GEOLINEM))
				|| (geometryType.equals(GeometryType.GEOBSPLINE))
				|| (geometryType.equals(GeometryType.GEOCARDINAL))
				|| (geometryType.equals(GeometryType.GEOPIE))
				|| (geometryType.equals(GeometryType.GEOPIECYLINDER))
				|| (geometryType.equals(GeometryType.GEOROUNDRECTANGLE))
				|| (geometryType.equals(GeometryType.GEOELLIPTICARC))
				|| (geometryType.equals(GeometryType.GEOCIRCLE))
				|| (geometryType.equals(GeometryType.GEOELLIPSE))
				|| (geometryType.equals(GeometryType.GEORECTANGLE))
				|| (geometryType.equals(GeometryType.GEOCURVE))
				|| (geometryType.equals(GeometryType.GEOCHORD))) {
			Rectangle2D nonEmptyBounds = geometry.getBounds();

			InternalBufferImage internalBufferImage = null;
			try {
				internalBufferImage = new InternalBufferImage(
						(int) nonEmptyBounds.getWidth()+ 20,
						(int) nonEmptyBounds.getHeight() + 20);
			} catch (IllegalArgumentException e) {
				return false;
			}

			// 将几何对象平移到缓冲图像的范围内
			geometry.offset(-(int) nonEmptyBounds.getLeft() + 10, -(int) nonEmptyBounds.getBottom() + 10);

			long libHandle = 0L;
			if (m_lib != null) {
				libHandle = m_lib.getHandle();
			}

			booResult = SymbolLineNative.jni_InternalDraw(getHandle(),
					libHandle, internalBufferImage.getHandle(),
					geometry.getHandle());
			geometry.offset((int) nonEmptyBounds.getLeft() - 10, (int) nonEmptyBounds.getBottom() - 10);

			if (booResult) {
				graphics.drawImage(internalBufferImage.getMemoryImage(),
						(int) nonEmptyBounds.getLeft() - 10,
						(int) nonEmptyBounds.getBottom() - 10, null);
			}
			internalBufferImage.makeSureNativeObjectLive();
		}

		geometry.makeSureNativeObjectLive();

		return booResult;
	}

	// 间接调用internalDraw，供内部使用
	protected static boolean internalDraw(SymbolLine line,
			Graphics graphics, Geometry geometry) {
		// Static entry point that forwards to the instance method on line. A null line throws
		// NullPointerException here.
		return line.internalDraw(graphics, geometry);
	}

	/**
	 * <p>
	 * 获取符号所包含的线基础结构的个数。
	 * </p>
	 * 
	 * @return 符号所包含的线基础结构的个数。
	 */
	public int getCount() {
		if (getHandle() == 0L) {
			String str = InternalResource
					.loadString(
							"draw(Graphics graphics, Geometry geometry)",
							"Handle_ObjectHasBeenDisposed",
							"data_resources");
			throw new IllegalStateException(str);
		}

		// The count comes from the native object on each call rather than from the Java list. The
		// index checks in the methods below rely on it.
		int itemCount = SymbolLineNative.jni_GetCount(getHandle());

		return itemCount;
	}

	/**
	 * <p>
	 * 获取逻辑线基础结构。
	 * </p>
	 * 
	 * @param index 
	 *            整型变量，表示待获取的线基础结构的索引值。
	 * @return 逻辑线基础结构。
	 */
	public SymbolLineBase get(int index) {
		if (getHandle() == 0L) {
			String str = InternalResource.loadString("get",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(str);
		}

		// Bounds are checked against the native count, but the result is the cached wrapper from
		// the list. Repeated calls for the same index therefore return the same SymbolLineBase
		// instance.
		if (index >= getCount() || index < 0) {
			String str = InternalResource.loadString("index",
					"Global_IndexOutOfBounds",
					"data_resources");
			throw new IndexOutOfBoundsException(str);
		}

		return m_symbolLineBaseList.get(index);
	}

	/**
	 * <p>
	 * 覆盖指定的逻辑线基础结构。
	 * </p>
	 * 
	 * @param index 
	 *            整型变量，表示待覆盖的线基础结构的索引值。
	 * @param lineBase 
	 *            新的线基础数据。
	 */
	public void set(int index, SymbolLineBase lineBase) {
		if (getHandle() == 0L) {
			String str = InternalResource.loadString("set",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(str);
		}

		if (index >= getCount() || index < 0) {
			String str = InternalResource.loadString("index",
					"Global_IndexOutOfBounds",
					"data_resources");
			throw new IndexOutOfBoundsException(str);
		}

		if (lineBase == null) {
			String str = InternalResource.loadString("lineBase",
					"Global_ArgumentNull",
					"data_resources");
			throw new IllegalArgumentException(str);
		}

		// Arguments are validated in order: disposed symbol, index range, null lineBase, then
		// disposed lineBase. After that, the lineBase handle is handed to jni_Set for that index.
		long lineBaseHandle = InternalHandle.getHandle(lineBase);
		if (lineBaseHandle == 0L) {
			String str = InternalResource.loadString("lineBase",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(str);
		}

		SymbolLineNative.jni_Set(getHandle(), index, lineBaseHandle);

		lineBase.makeSureNativeObjectLive();
	}

	/**
	 * <p>
	 * 在符号的线基础结构集合的尾部增加一个逻辑线基础结构。
	 * <p>
	 * 
	 * @param lineBase 
	 *            SymbolLineBase对象。
	 * @return 添加到的逻辑结构中的索引值。
	 */
	public int add(SymbolLineBase lineBase) {
		if (getHandle() == 0L) {
			String str = InternalResource.loadString("add",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(str);
		}

		if (lineBase == null) {
			String str = InternalResource.loadString("lineBase",
					"Global_ArgumentNull",
					"data_resources");
			throw new IllegalArgumentException(str);
		}

		long lineBaseHandle = InternalHandle.getHandle(lineBase);
		if (lineBaseHandle == 0L) {
			String str = InternalResource.loadString("lineBase",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(str);
		}

		// The value returned by jni_Add is passed straight back to the caller. The lineBase object
		// itself is appended to the Java list without a success check, so get returns it at the
		// last index.
		int count = SymbolLineNative.jni_Add(getHandle(), lineBaseHandle);
		m_symbolLineBaseList.add(lineBase);

		lineBase.makeSureNativeObjectLive();

		return count;
	}

	/**
	 * <p>
	 * 将逻辑线基础结构前移一位，即将所有线基础结构中指定索引值的项向前移动一位；
	 * <p>
	 * 
	 * @param index 
	 *            整型变量，表示待前移的线基础结构的索引值 
	 * @return 若逻辑线基础结构被成功前移，则返回 true，否则返回 false。
	 */
	public boolean bringForward(int index) {
		if (getHandle() == 0L) {
			String str = InternalResource.loadString("bringForward",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(str);
		}

		if (index >= getCount() || index < 0) {
			String str = InternalResource.loadString("index",
					"Global_IndexOutOfBounds",
					"data_resources");
			throw new IndexOutOfBoundsException(str);
		}

		boolean bRet = SymbolLineNative.jni_BringForward(getHandle(), index);
		// On success the wrapper at index moves one slot toward the front, matching the native
		// order. For [A, B, C] and index 2, the list becomes [A, C, B].
		if (bRet) {
			SymbolLineBase base = m_symbolLineBaseList.remove(index);
			m_symbolLineBaseList.add(index - 1, base);
		}

		return bRet;
	}

	/**
	 * <p>
	 * 将逻辑线基础结构前移到开头，即将线基础结构中指定索引值的项移到所有线基础结构的开头；
	 * <p>
	 * 
	 * @param index 
	 *            整型变量，表示待前移的线基础结构的索引值。
	 * @return 若逻辑线基础结构被成功前移，则返回 true，否则返回 false。
	 */
	public boolean bringToFront(int index) {
		if (getHandle() == 0L) {
			String str = InternalResource.loadString("bringToFront",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(str);
		}

		if (index >= getCount() || index < 0) {
			String str = InternalResource.loadString("index",
					"Global_IndexOutOfBounds",
					"data_resources");
			throw new IndexOutOfBoundsException(str);
		}

		boolean bRet = SymbolLineNative.jni_BringToFront(getHandle(), index);
		// On success the wrapper moves to position 0. For [A, B, C] and index 2, the list becomes
		// [C, A, B].
		if (bRet) {
			SymbolLineBase base = m_symbolLineBaseList.remove(index);
			m_symbolLineBaseList.add(0, base);
		}

		return bRet;
	}

	/**
	 * <p>
	 * 在逻辑线基础结构集合中的指定位置插入一个新的逻辑线基础结构。
	 * <p>
	 * 
	 * @param index
	 *            线基础结构在线集合中的插入位置。
	 * @param lineBase
	 *            SymbolLineBase对象。
	 * @return 若逻辑线基础结构被成功插入，则返回 true，否则返回 false。
	 */
	public boolean insert(int index, SymbolLineBase lineBase) {
		if (getHandle() == 0L) {
			String str = InternalResource.loadString("insert",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(str);
		}

		// The index must be below the current count, so insert cannot place an item at the end;
		// add covers that case. On an empty symbol every index fails this check.
		if (index >= getCount() || index < 0) {
			String str = InternalResource.loadString("index",
					"Global_IndexOutOfBounds",
					"data_resources");
			throw new IndexOutOfBoundsException(str);
		}

		if (lineBase == null) {
			String str = InternalResource.loadString("lineBase",
					"Global_ArgumentNull",
					"data_resources");
			throw new IllegalArgumentException(str);
		}

		long symbolLineBaseHandle = InternalHandle.getHandle(lineBase);
		if (symbolLineBaseHandle == 0L) {
			String str = InternalResource.loadString("lineBase",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(str);
		}

		boolean bRet = SymbolLineNative.jni_Insert(getHandle(), index,
				symbolLineBaseHandle);
		// The caller's lineBase goes into the Java list at the same index only when the native
		// insert succeeds. For [A, B] and index 1, the list becomes [A, X, B].
		if (bRet) {
			m_symbolLineBaseList.add(index, lineBase);
		}

		lineBase.makeSureNativeObjectLive();

		return bRet;
	}

	/**
	 * 从集合中删除指定索引值的逻辑线基础结构。
	 * 
	 * @param index
	 *            欲删除的逻辑线基础结构的索引值。
	 * @return 若逻辑线基础结构被成功删除，则返回 true，否则返回 false。
	 */
	public boolean remove(int index) {
		if (getHandle() == 0L) {
			String str = InternalResource.loadString("remove",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(str);
		}

		if (index >= getCount() || index < 0) {
			String str = InternalResource.loadString("index",
					"Global_IndexOutOfBounds",
					"data_resources");
			throw new IndexOutOfBoundsException(str);
		}

		boolean bRet = SymbolLineNative.jni_Remove(getHandle(), index);
		// On success the wrapper leaves the list and clearHandle is called on it, the same
		// treatment clearLineBaseList gives every wrapper.
		if (bRet) {
			SymbolLineBase base = m_symbolLineBaseList.remove(index);
			base.clearHandle();
		}

		return bRet;
	}

	/**
	 * <p>
	 * 将逻辑线基础结构后移一位，即将线基础结构中指定索引值的项向后移动一位；
	 * <p>
	 * 
	 * @param index
	 *            整型变量，表示待后移的逻辑线基础结构的索引值
	 * @return 若逻辑线基础结构被成功后移，则返回 true，否则返回 false。
	 */
	public boolean sendBackward(int index) {
		if (getHandle() == 0L) {
			String str = InternalResource.loadString("sendBackward",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(str);
		}

		if (index >= getCount() || index < 0) {
			String str = InternalResource.loadString("index",
					"Global_IndexOutOfBounds",
					"data_resources");
			throw new IndexOutOfBoundsException(str);
		}

		boolean bRet = SymbolLineNative.jni_SendBackward(getHandle(), index);
		// On success the wrapper moves one slot toward the end. For [A, B, C] and index 0, the
		// list becomes [B, A, C].
		if (bRet) {
			SymbolLineBase base = m_symbolLineBaseList.remove(index);
			m_symbolLineBaseList.add(index + 1, base);
		}

		return bRet;
	}

	/**
	 * <p>
	 * 将逻辑线基础结构后移到末尾，即将逻辑线基础结构中指定索引值的项移到所有项的末尾；
	 * <p>
	 * 
	 * @param index
	 *            整型变量，表示待后移的线基础结构的索引值。
	 * @return 若逻辑线基础结构被成功后移，则返回 true，否则返回 false。
	 */
	public boolean sendToBack(int index) {
		if (getHandle() == 0L) {
			String str = InternalResource.loadString("sendToBack",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(str);
		}

		if (index >= getCount() || index < 0) {
			String str = InternalResource.loadString("index",
					"Global_IndexOutOfBounds",
					"data_resources");
			throw new IndexOutOfBoundsException(str);
		}

		boolean bRet = SymbolLineNative.jni_SendToBack(getHandle(), index);
		if (bRet) {
			SymbolLineBase base = m_symbolLineBaseList.remove(index);
			// After the remove, the list is one shorter than the native count, so getCount() - 1
			// equals the list size and add appends. For [A, B, C] and index 0, the list goes to
			// [B, C] and then [B, C, A].
			m_symbolLineBaseList.add(getCount() - 1, base);
		}

		return bRet;
	}

	/**
	 * <p>
	 * 获取指定位置的打断修饰符。
	 * </p>
	 * 
	 * @param position
	 *            表示待获取的打断修饰风格所在的位置。
	 * @return 位于指定位置的打断修饰风格集合。
	 */
	public SymbolLineDecoration getDecoration(DecorationPositionType position) {
		if (getHandle() == 0L) {
			String str = InternalResource.loadString("getDecoration",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(str);
		}

		// The position is passed as its UGC value. Each call wraps the returned native handle in a
		// new SymbolLineDecoration, so two calls give two distinct Java objects.
		long handle = SymbolLineNative.jni_GetDecoration(getHandle(),
				position.getUGCValue());

		SymbolLineDecoration lineDecoration = new SymbolLineDecoration(handle);

		return lineDecoration;
	}

	/**
	 * <p>
	 * 设置指定位置的打断修饰风格集合。
	 * <p>
	 * 
	 * @param position
	 *            表示待设置的打断修饰风格所在的位置。
	 * @param decoration
	 *            线修饰风格，即修饰图像列表。
	 */
	public void setDecoration(DecorationPositionType position,
			SymbolLineDecoration decoration) {
		if (getHandle() == 0L) {
			String str = InternalResource.loadString("setDecoration",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(str);
		}

		if (decoration == null) {
			String str = InternalResource.loadString("decoration",
					"Global_ArgumentNull",
					"data_resources");
			throw new IllegalArgumentException(str);
		}

		// A disposed decoration is rejected just like a null one. The valid handle is then given
		// to jni_SetDecoration for the position's UGC value, and the decoration is referenced
		// again after the native call.
		long decorationHandle = InternalHandle.getHandle(decoration);
		if (decorationHandle == 0L) {
			String str = InternalResource.loadString("lineBase",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(str);
		}

		SymbolLineNative.jni_SetDecoration(getHandle(), position.getUGCValue(),
				decorationHandle);

		decoration.makeSureNativeObjectLive();
	}
}
