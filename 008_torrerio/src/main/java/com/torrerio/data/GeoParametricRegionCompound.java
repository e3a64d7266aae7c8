/*
 * Wraps a native compound parametric region through a handle and mirrors its children in a Java
 * list of Geometry wrappers kept in native index order. Constructors get or adopt a native handle,
 * and the wrapping and copy constructors then call refreshFromUGC1 to fill the list from the
 * native children. The add, insert, set and remove methods change the native object first and
 * touch the list only when the native call reports success, so list positions keep matching native
 * indices. Children held in the list are marked non-disposable, and clearHandle detaches them
 * again when the compound is emptied or released.
 */
package com.torrerio.data;

import java.util.ArrayList;

/**
 * <p>
 * 数学参数复合面对象
 * </p>
 * <p>
 * GeoParametricRegionCompound 类主要用于实现表示数学参数复合面对象的相关功能。
 * </p>
 */
public class GeoParametricRegionCompound extends GeoParametricRegion {

	/**
	 * Java mirror of the native children, in the same order as the native indices; the wrappers in
	 * it are created and detached only by this class.
	 */
	private ArrayList<Geometry> m_ChildGeometryList;

	// /**
	// * 构造函数
	// */
	public GeoParametricRegionCompound() {
		super(0L);
		// A newly created native compound has no children, so the list starts empty and no refresh
		// is needed.
		setHandle(GeoParametricRegionCompoundNative.jni_New(), true);
		m_ChildGeometryList = new ArrayList<Geometry>();
	}

	/**
	 * Wraps a native object that already exists, passing false where the constructors that create
	 * a native object pass true, then rebuilds the child list from it.
	 */
	GeoParametricRegionCompound(long handle) {
		super(0L);
		setHandle(handle, false);
		m_ChildGeometryList = new ArrayList<Geometry>();
		// This must follow setHandle, because the refresh reads getHandle and getCount to find the
		// native children.
		refreshFromUGC1(this);
	}

	/**
	 * 复制构造函数
	 * 
	 * @param geoCompRegion
	 */
	public GeoParametricRegionCompound(GeoParametricRegionCompound geoCompRegion) {
		// A null source and a source whose handle is zero both raise IllegalArgumentException.
		if (geoCompRegion == null) {
			String message = InternalResource.loadString("GeoParametricRegionCompound", "Global_ArgumentNull",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		long geoPointHandle = InternalHandle.getHandle(geoCompRegion);
		if (geoPointHandle == 0) {
			String message = InternalResource.loadString("GeoParametricRegionCompound", "Global_InvalidConstructorArgument",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		// The clone is a separate native object, and refreshFromUGC1 builds new child wrappers
		// from it, so no child wrapper is shared with the source.
		long newHandle = GeoParametricRegionCompoundNative.jni_Clone(geoPointHandle);
		m_ChildGeometryList = new ArrayList<Geometry>();
		setHandle(newHandle, true);
		refreshFromUGC1(this);
		// Keeps the source referenced until the native clone has been taken from its handle.
		InternalHandleDisposable.makeSureNativeObjectLive(geoCompRegion);
	}

	/**
	 * 获取复合面的周长。
	 * 
	 * @return 当前复合面的周长。
	 */
	@Override
	public double getPerimeter() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getLength()", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// Perimeter and area come from the native object, not from the Java child list.
		return GeoParametricRegionCompoundNative.jni_getPerimeter(getHandle());
	}

	/**
	 * 获取复合面几何对象的面积。
	 * 
	 * @return 复合面几何对象的面积，单位同数据集坐标系的单位。
	 */
	@Override
	public double getArea() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getArea()", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		return GeoParametricRegionCompoundNative.jni_getArea(getHandle());
	}

	/**
	 * 在复合面的末尾添加一个几何对象。该几何对象必须是 DGPolygon 或者 GeoParametricRegion 对象
	 * 
	 * @param geometry
	 *            要添加到当前 GeoParametricRegionCompound 中的
	 *            {@link com.torrerio.data.Geometry Geometry} 对象。传入的 Geometry
	 *            必须是 DGPolygon 或者 GeoParametricRegion 对象。
	 * @return 添加成功返回添加的 GeoParametricRegion 所在的位置序号，否则返回-1。
	 */
	@Override
	public int add(Geometry geometry) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("AddPart(Geometry geometry)", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// 参数检验
		if (geometry == null) {
			String message = InternalResource.loadString("geometry", "Global_ArgumentNull", "data_resources");
			throw new IllegalArgumentException(message);
		}
		long geometryHandle = InternalHandle.getHandle(geometry);
		if (geometryHandle == 0) {
			String message = InternalResource.loadString("geometry", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(message);
		}

		// The compound stores a clone, so the caller's geometry stays separate and remains the
		// caller's to dispose.
		Geometry newGeometry = geometry.clone();
		boolean result = GeoParametricRegionCompoundNative.jni_add(getHandle(), newGeometry.getHandle());
		int index = -1;
		// On success the clone is appended and marked non-disposable, and the returned index is
		// its position; for example, with two children already present it returns 2. On failure
		// the clone is not kept and -1 is returned.
		if (result) {
			m_ChildGeometryList.add(newGeometry);
			InternalHandleDisposable.setIsDisposable(newGeometry, false);
			index = m_ChildGeometryList.size() - 1;
		}
		InternalHandleDisposable.makeSureNativeObjectLive(newGeometry);
		return index;
	}

	/**
	 * 获取复合面中子对象的数目。
	 * 
	 * @return 当前复合面对象中的子对象个数。
	 */
	@Override
	public int getCount() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("GetSubCount()", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// Index checks in get, remove, insert and set use the Java list size, which equals this
		// native count while the list mirrors the native children.
		return GeoParametricRegionCompoundNative.jni_getCount(getHandle());
	}

	// /**
	// * 在复合面中删除指定序号的子对象。
	// *
	// * @param index 要删除的部分的序号， 为 0 到 {@link #getCount() getCount()} - 1 的值。
	// * @return 成功删除返回 true，否则返回 false。
	// */
	public boolean remove(int index) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("RemoveSub(int index)", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// 参数检验
		if (index < 0 || index >= m_ChildGeometryList.size()) {
			String message = InternalResource.loadString("index", "Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(message);
		}

		boolean result = false;
		result = GeoParametricRegionCompoundNative.jni_remove(getHandle(), index);
		if (result) {
			// The detached wrapper has its handle cleared and is made disposable again before it
			// leaves the list, so it no longer refers to the native child that was removed.
			m_ChildGeometryList.get(index).clearHandle();
			InternalHandleDisposable.setIsDisposable(m_ChildGeometryList.get(index), true);
			m_ChildGeometryList.remove(index);
		}
		return result;
	}

	/**
	 * 获取复合面中指定处的子对象，子对象可以为 DGPolygon 或 GeoParametricRegion 。
	 * 
	 * @param index
	 *            所要获取的 Geometry 在复合面中所处位置的序号，为 0 到 {@link #getCount() getCount()} - 1
	 *            的值。
	 * @return 指定的子对象，可以为 DGPolygon 或 GeoParametricRegion。
	 */
	@Override
	public Geometry get(int index) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("GetPart(int index)", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// 参数检验
		if (index < 0 || index >= m_ChildGeometryList.size()) {
			String message = InternalResource.loadString("index", "Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(message);
		}
		// Returns the wrapper held in the list rather than a copy, so repeated calls give the same
		// object.
		return m_ChildGeometryList.get(index);
	}

	// /**
	// * 在复合面的指定位置插入一个几何对象。
	// *
	// * @param index 所要插入的 Geometry 在复合面中的序号， 为 0 到 {@link #getCount() getCount()} 的值，
	// * 超出该范围时抛出 IndexOutOfBoundsException。
	// * @param geometry 要插入到当前 GeoParametricRegionCompound 中的 Geometry 对象。传入的
	// * Geometry 必须是 DGPolygon 或 GeoParametricRegion 对象。
	// * @return 成功插入返回 true，否则返回 false。
	// */
	public boolean insert(int index, Geometry geometry) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("InsertSub(int index, Geometry geometry)",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		// 参数检验
		if (geometry == null) {
			String message = InternalResource.loadString("geometry", "Global_ArgumentNull", "data_resources");
			throw new IllegalArgumentException(message);
		}
		long geometryHandle = InternalHandle.getHandle(geometry);
		if (geometryHandle == 0) {
			String message = InternalResource.loadString("geometry", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(message);
		}

		// Unlike get and set, insert accepts index == size, which appends; with two children,
		// index 2 adds at the end.
		if (index < 0 || index > m_ChildGeometryList.size()) {
			String message = InternalResource.loadString("index", "Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(message);
		}
		Geometry newGeometry = geometry.clone();
		boolean result = GeoParametricRegionCompoundNative.jni_insert(getHandle(), index, newGeometry.getHandle());
		if (result) {
			// Inserting at the same index in the list keeps the Java order aligned with the native
			// order.
			m_ChildGeometryList.add(index, newGeometry);
			InternalHandleDisposable.setIsDisposable(newGeometry, false);
		}
		InternalHandleDisposable.makeSureNativeObjectLive(newGeometry);
		return result;
	}

	// /**
	// * 将当前复合面中指定位置处的几何对象设置为参数指定的对象。
	// *
	// * @param index 数学参数复合面的指定位置。
	// * @param geometry 用来替换复合面中指定位置处的几何对象的新对象，必须是 GeoCompoundRegionDG 或
	// * GeoParametricRegion 几何对象。
	// * @return 成功返回 true，否则返回 false。
	// */
	@Override
	public boolean set(int index, Geometry geometry) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("SetSub(int index, Geometry geometry)",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		// 参数检验
		if (geometry == null) {
			String message = InternalResource.loadString("geometry", "Global_ArgumentNull", "data_resources");
			throw new IllegalArgumentException(message);
		}
		long geometryHandle = InternalHandle.getHandle(geometry);
		if (geometryHandle == 0) {
			String message = InternalResource.loadString("geometry", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(message);
		}

		if (index < 0 || index >= m_ChildGeometryList.size()) {
			String message = InternalResource.loadString("index", "Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(message);
		}

		Geometry newGeometry = geometry.clone();
		boolean result = GeoParametricRegionCompoundNative.jni_set(getHandle(), index, newGeometry.getHandle());
		if (result) {
			// The replaced wrapper's handle is cleared first, because the native child it pointed
			// to has been replaced.
			m_ChildGeometryList.get(index).clearHandle();
			m_ChildGeometryList.remove(index);
			m_ChildGeometryList.add(index, newGeometry);
			newGeometry.setIsDisposable(false);
		}
		InternalHandleDisposable.makeSureNativeObjectLive(newGeometry);
		return result;
	}

	@Override
	public GeoParametricRegionCompound clone() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("Clone()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Copies through the copy constructor, which clones the native object and all of its
		// children.
		return new GeoParametricRegionCompound(this);
	}
	
	// /**
	// * 释放当前对象，释放所占用的所有资源。
	// */
	@Override
	public void dispose() {
		// A wrapper flagged non-disposable, such as one held as a child in a list like this one,
		// refuses disposal with UnsupportedOperationException.
		if (getIsDisposable() == false) {
			String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject",
					"data_resources");
			throw new UnsupportedOperationException(message);
		}

		if (getHandle() != 0) {
			// The native object is deleted before the handle is zeroed and the child wrappers are
			// detached; a second call finds a zero handle and does nothing.
			GeoParametricRegionCompoundNative.jni_Delete(getHandle());
			setHandle(0);
			clearHandle();
		}
	}

	// /**
	// * 判断数学参数复合面是否为空。
	// *
	// * @return 如果数学参数复合面为空，则返回值为 true；否则返回为 false。
	// */
	@Override
	public boolean isEmpty() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getIsEmpty()", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// Emptiness is taken from the native child count.
		return getCount() == 0 ? true : false;
	}

	// /**
	// * 清空数学参数复合面所有子对象。
	// */
	@Override
	public void setEmpty() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setEmpty()", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// After the native compound is cleared, clearHandle detaches every child wrapper and
		// empties the list, so the list again matches zero native children.
		GeoParametricRegionCompoundNative.jni_Clear(getHandle());
		clearHandle();
	}

	@Override
	protected void clearHandle() {
		super.clearHandle();
		// 该几何对象完全释放，子对象也都需要释放
		for (int i = 0; i < m_ChildGeometryList.size(); i++) {
			// Each child becomes disposable and gets handle 0 before its own clearHandle runs, so
			// a wrapper still held elsewhere can no longer reach its native child; the list is
			// cleared last.
			m_ChildGeometryList.get(i).setIsDisposable(true);
			m_ChildGeometryList.get(i).setHandle(0);
			m_ChildGeometryList.get(i).clearHandle();
		}
		m_ChildGeometryList.clear();
	}

	protected static GeoParametricRegionCompound creatInstance(long handle) {
		// A zero handle is rejected with IllegalArgumentException before the non-owning
		// constructor wraps the handle.
		if (handle == 0) {
			String message = InternalResource.loadString("handle", "Global_InvalidConstructorArgument",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		return new GeoParametricRegionCompound(handle);
	}
	
	 static void refreshFromUGC1(GeoParametricRegionCompound geoCompound) {
        // The array is sized from the native count and filled with one child handle per slot;
        // Geometry.createInstance wraps each handle, and each wrapper is marked non-disposable.
        // Entries are appended, so the list must be empty beforehand, as it is in the
        // constructors.
        long[] handleArray = new long[geoCompound.getCount()];
        GeoParametricRegionCompoundNative.jni_AllGeometrys(geoCompound.getHandle(), handleArray);
        for (int i = 0; i < handleArray.length; i++) {
            Geometry ge = Geometry.createInstance(handleArray[i]);
            ge.setIsDisposable(false);
            geoCompound.m_ChildGeometryList.add(ge);
        }
        InternalHandleDisposable.makeSureNativeObjectLive(geoCompound);
    }
	 
	/**********************************************************
	 * 功能：将c++中编辑后的子对象同步到Java中的m_ChildGeometryList
	 * 说明：Java端的编辑功能会导致c++端的子对象编辑，之后需要同步操作c++端的编辑
	 **********************************************************/
	@Override
	 void refrashPartsList() {
		// Only children that are GeoRegion or GeoLine are asked to resync their own part lists;
		// other child types are skipped.
		for (int i = 0; i < m_ChildGeometryList.size(); i++) {
			if (m_ChildGeometryList.get(i) instanceof GeoRegion) {
				((GeoRegion) m_ChildGeometryList.get(i)).refrashPartsList();
			}
			if (m_ChildGeometryList.get(i) instanceof GeoLine) {
				((GeoLine) m_ChildGeometryList.get(i)).refrashPartsList();
			}
		}
	}

}
