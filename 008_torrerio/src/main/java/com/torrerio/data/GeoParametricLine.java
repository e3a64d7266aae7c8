/*
 * Wraps a native parametric line made of sub-geometries and mirrors those parts in m_geoPartsList
 * as Java wrappers marked non-disposable. refreshFromUGC1 fills the list from native handles when
 * an existing line is wrapped or copied. add appends to it and set replaces a part in place, and
 * both hand the native side a clone of the caller's geometry. The part count and emptiness come
 * from the native object, while get and set check indices against the Java list, so the two must
 * stay in step. clearHandle detaches every part wrapper when the line is disposed or emptied.
 */
package com.torrerio.data;

import java.util.ArrayList;

/**
 * <p>
 * 参数化曲线对象的类，由若干子几何对象组成。
 * </p>
 */
public class GeoParametricLine extends Geometry {
	/**
	 * Index i holds the wrapper for native part i. The list is null only when the internal
	 * constructor received a zero handle.
	 */
	private ArrayList<Geometry> m_geoPartsList; // 子对象列表

	/**
	 * <p>
	 * GeoParametricLine类的一个新的实例。
	 * </p>
	 */
	public GeoParametricLine() {
		setHandle(GeoParametricLineNative.jni_New(), true);
		m_geoPartsList = new ArrayList<Geometry>();
	}

	/**
	 * A zero handle leaves the object unset with a null parts list; otherwise the existing native
	 * parts are wrapped straight away.
	 */
	GeoParametricLine(long handle) {
		if (0 != handle) {
			setHandle(handle, false);
			m_geoPartsList = new ArrayList<Geometry>();
			refreshFromUGC1(this);
		}
	}

	/**
	 * <p>
	 * 根据指定的参数化曲线对象构造一个与其相同的参数化曲线。
	 * </p>
	 * 
	 * @param geoParametricLine
	 *            参数化曲线。
	 */
	public GeoParametricLine(GeoParametricLine geoParametricLine) {

		if (geoParametricLine == null) {
			String info = InternalResource.loadString("GeoParametricLine", "Global_ArgumentNull",
					"data_resources");
			throw new IllegalArgumentException(info);
		}

		long nHandle = InternalHandle.getHandle(geoParametricLine);

		if (nHandle == 0) {
			String info = InternalResource.loadString("GeoParametricLine", "Global_InvalidConstructorArgument",
					"data_resources");
			throw new IllegalArgumentException(info);
		}

		long newhandle = GeoParametricLineNative
				.jni_Clone(nHandle);

		// The list must exist before refreshFromUGC1 appends to it, and the handle must be set
		// first, because refreshFromUGC1 reads the count and the parts through it.
		m_geoPartsList = new ArrayList<Geometry>();
		setHandle(newhandle, true);
		refreshFromUGC1(this);
		InternalHandleDisposable.makeSureNativeObjectLive(geoParametricLine);
	}

	/**
	 * <p>
	 * 获取参数化曲线的长度。
	 * </p>
	 * 
	 * @return double 参数化曲线的长度。
	 */
	public double getLength() {

		if (getHandle() == 0) {
			String info = InternalResource.loadString("getLength()",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}

		return GeoParametricLineNative.jni_getLength(getHandle());

	}

	/**
	 * <p>
	 * 将Geometry对象的副本添加到集合中。
	 * </p>
	 * 
	 * @param geometry 子成员对象。
	 * @return int 添加成功时返回新子对象的索引，否则返回 -1。
	 */
	public int add(Geometry geometry) {

		if (getHandle() == 0) {
			String info = InternalResource
					.loadString("AddPart(Geometry geometry)", "Handle_ObjectHasBeenDisposed",
							"data_resources");
			throw new IllegalStateException(info);
		}

		if (geometry == null) {
			String info = InternalResource.loadString("geometry", "Global_ArgumentNull",
					"data_resources");
			throw new IllegalArgumentException(info);
		}

		if (InternalHandle.getHandle(geometry) == 0) {
			String info = InternalResource.loadString("geometry", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(info);
		}

		int i = -1;
		// The native line receives a clone's handle, so the caller keeps its own geometry; on
		// success the clone becomes the stored part.
		Geometry tempGeometryPart = geometry.clone();

		boolean result = GeoParametricLineNative.jni_add(getHandle(),
				tempGeometryPart.getHandle());
		if (result) {
			m_geoPartsList.add(tempGeometryPart);

			InternalHandleDisposable.setIsDisposable(tempGeometryPart, false);

			// Index of the appended part. For example, with two parts already stored the result is
			// 2; a failed native add leaves -1.
			i = m_geoPartsList.size() - 1;
		}
		InternalHandleDisposable.makeSureNativeObjectLive(tempGeometryPart);
		return i;

	}

	/**
	 * <p>
	 * 获取组成参数化曲线子对象数。
	 * </p>
	 * 
	 * @return int 组成参数化曲线子对象的数量。
	 */

	public int getCount() {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("GetCount()", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(info);
		}

		// The count comes from the native object, not from m_geoPartsList.
		return GeoParametricLineNative.jni_getCount(getHandle());

	}

	/**
	 * <p>
	 * 获取指定索引的子成员对象。
	 * </p>
	 * 
	 * @param index
	 *            指定的子成员索引。
	 * @return Geometry 指定索引的子成员对象。
	 */

	public Geometry get(int index) {

		if (getHandle() == 0) {
			String info = InternalResource.loadString("Get(int index)", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(info);
		}

		Geometry geoPart = null;

		// Bounds are checked against the Java list, and the returned wrapper is the stored part
		// itself, not a copy.
		if (index < 0 || index >= m_geoPartsList.size()) {
			String info = InternalResource.loadString("index", "Global_IndexOutOfBounds",
					"data_resources");
			throw new IndexOutOfBoundsException(info);
		}
		geoPart = m_geoPartsList.get(index);

		return geoPart;

	}

	/**
	 * <p>
	 * 替换指定索引的子成员对象。
	 * </p>
	 * 
	 * @param index
	 *            用于确定需要替换的子成员的索引。
	 * @param geometry
	 *            用于替换的子成员对象。
	 * @return boolean 若为true则替换成功，否则替换失败。
	 */
	public boolean set(int index, Geometry geometry) {

		if (getHandle() == 0L) {
			String info = InternalResource.loadString("Set(int index, Geometry geometry)",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}

		if (geometry == null) {
			String info = InternalResource.loadString("geometry", "Global_ArgumentNull",
					"data_resources");
			throw new IllegalArgumentException(info);
		}

		if (InternalHandle.getHandle(geometry) == 0) {
			String info = InternalResource.loadString("geometry", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(info);
		}

		if (index < 0 || index >= m_geoPartsList.size()) {
			String info = InternalResource.loadString("index", "Global_IndexOutOfBounds",
					"data_resources");
			throw new IndexOutOfBoundsException(info);
		}

		boolean result = false;
		Geometry tempGeoPart = geometry.clone();
		// 调用jni层函数替换指定索引的子成员
		result = GeoParametricLineNative.jni_set(getHandle(), index,
				tempGeoPart.getHandle());

		// On success the old wrapper loses its handle and the clone takes its slot, so the list
		// length stays the same. For example, set(1, g) on three parts still leaves three, with
		// g's clone at index 1.
		if (result) {
			m_geoPartsList.get(index).clearHandle();
			m_geoPartsList.remove(index);
			m_geoPartsList.add(index, tempGeoPart);
			// 子对象由本对象管理，不可单独回收
			tempGeoPart.setIsDisposable(false);
		}
		InternalHandleDisposable.makeSureNativeObjectLive(tempGeoPart);
		return result;
	}

	/**
	 * <p>
	 * 复制当前曲线对象，重新生成一个与之相同的曲线对象。
	 * </p>
	 * 
	 * @return GeoParametricLine 参数化曲线对象。
	 */
	@Override
	public GeoParametricLine clone() {

		if (getHandle() == 0L) {
			String info = InternalResource
					.loadString("Clone()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
		return new GeoParametricLine(this);
	}

	@Override
	public void dispose() {

		// Throws UnsupportedOperationException when this wrapper is not disposable. A repeat call
		// finds a zero handle and does nothing.
		if (getIsDisposable() != true) {
			String info = InternalResource.loadString("dispose()", "Handle_UndisposableObject",
					"data_resources");
			throw new UnsupportedOperationException(info);
		}

		if (getHandle() != 0) {
			GeoParametricLineNative.jni_Delete(getHandle());
			setHandle(0);
			clearHandle();

		}

	}

	/**
	 * <p>
	 * 判断当前对象是否为空。
	 * </p>
	 * 
	 * @return boolean 若当前对象为空时返回true，否则返回false。
	 */
	@Override
	public boolean isEmpty() {

		if (getHandle() == 0) {
			String info = InternalResource
					.loadString("getIsEmpty()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
		// Empty means the native part count is 0.
		return getCount() == 0;
	}

	/**
	 * <p>
	 * 将当前对象设置为空对象。
	 * </p>
	 */
	@Override
	public void setEmpty() {

		if (getHandle() == 0L) {
			String info = InternalResource
					.loadString("setEmpty()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}

		// Removes the native parts first, then clearHandle detaches the Java part wrappers so that
		// get and set see an empty list.
		GeoParametricLineNative.jni_Clear(getHandle());
		clearHandle();
	}

	/**
	 * Each part is made disposable and given a zero handle before its own clearHandle runs, and
	 * then the list is emptied. The null check covers a line built from a zero handle.
	 */
	@Override
	protected void clearHandle() {
		super.clearHandle();

		if (null != m_geoPartsList) {
			for (int i = 0; i < m_geoPartsList.size(); i++) {
				m_geoPartsList.get(i).setIsDisposable(true);
				m_geoPartsList.get(i).setHandle(0L);
				m_geoPartsList.get(i).clearHandle();
			}
			m_geoPartsList.clear();
		}
	}

	/**
	 * Sizes the array by the native count, lets jni_AllGeometrys fill it with part handles, and
	 * appends one non-disposable wrapper per handle. It appends without clearing, so the list must
	 * start empty, as it does in both constructors that call it.
	 */
	static void refreshFromUGC1(GeoParametricLine geoParamLine) {
		long[] arrHandles = new long[geoParamLine.getCount()];

		GeoParametricLineNative.jni_AllGeometrys(geoParamLine.getHandle(), arrHandles);
		for (int i = 0; i < arrHandles.length; i++) {
			Geometry geoPart = Geometry.createInstance(arrHandles[i]);

			geoPart.setIsDisposable(false);

			geoParamLine.m_geoPartsList.add(geoPart);
		}

		InternalHandleDisposable.makeSureNativeObjectLive(geoParamLine);
	}

	/**
	 * Asks each GeoRegion or GeoLine part to refresh its own parts list; parts of other types are
	 * skipped.
	 */
	void refrashPartsList() {
		for (int i = 0; i < m_geoPartsList.size(); i++) {
			if (m_geoPartsList.get(i) instanceof GeoRegion) {
				((GeoRegion) m_geoPartsList.get(i)).refrashPartsList();
			}
			if (m_geoPartsList.get(i) instanceof GeoLine) {
				((GeoLine) m_geoPartsList.get(i)).refrashPartsList();
			}
		}
	}

	/**
	 * Rejects a zero handle with IllegalArgumentException, so the constructor's zero-handle branch
	 * is never reached through this factory.
	 */
	protected static GeoParametricLine creatInstance(long handle) {
		if (0 == handle) {
			String info = InternalResource.loadString("handle", "Global_InvalidConstructorArgument",
					"data_resources");
			throw new IllegalArgumentException(info);
		}
		return new GeoParametricLine(handle);
	}
}
