/*
 * Wraps a native dynamic-layer handle and keeps a Java map from tag to the Geometry wrapper stored
 * under it, so geometries added through add or set can be handed back by tag. add, set, remove and
 * setTag call native code first and change the map only when it reports success, holding m_lock
 * while they do. Display settings (visibility, symbol scaling, antialiasing) and hit testing pass
 * straight to native code. Most methods throw IllegalStateException once the handle is zero, which
 * dispose and clearHandle cause. The deprecated index methods turn an index into a tag through
 * native getTag and then follow the tag-based paths.
 */
package com.torrerio.mapping;

import com.torrerio.data.Geometry;
import com.torrerio.data.Point2D;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 动态图层是用来显示动态对象的，将需要动态显示的对象添加到动态图层。
 */
public class DynamicLayer extends InternalHandleDisposable {
	/**
	 * Java-side record of what was stored, tag to Geometry wrapper. get, contains and containsTag
	 * answer from it alone with no native call, and clearHandle sets it to null.
	 */
	HashMap<String, Geometry> m_tagGeoDic;
	/**
	 * Guards map changes together with the matching native call, though reads such as get do not
	 * take it. It is reentrant, so the deprecated index methods can hold it while calling the tag
	 * methods, which lock again.
	 */
	ReentrantLock m_lock;

	/**
	 * Creates its own native layer through jni_New; dispose later deletes that layer with
	 * jni_Delete.
	 */
	public DynamicLayer() {
		setHandle(DynamicLayerNative.jni_New(), true);
		m_tagGeoDic = new HashMap<String, Geometry>();
		m_lock = new ReentrantLock();
	}

	/**
	 * Wraps an existing native layer handle, passing false to setHandle where the no-argument
	 * constructor passes true. The fields are created before reset() so the object is complete
	 * when jni_Reset runs on the handle.
	 */
	public DynamicLayer(long handle) {
		setHandle(handle, false);
		m_tagGeoDic = new HashMap<String, Geometry>();
		m_lock = new ReentrantLock();
		reset();
	}

	/**
	 * Deletes the native layer first, then clearHandle releases the stored geometries, empties the
	 * map and zeroes the handle. This order is required because clearHandle sets the handle to 0,
	 * so jni_Delete must read it before that. A second call finds handle 0 and does nothing. A
	 * non-disposable object throws UnsupportedOperationException before any native call.
	 */
	public void dispose() {
		if (!getIsDisposable()) {
			String info = InternalResource.loadString("dispose()", "Handle_UndisposableObject",
					"mapping_resources");
			throw new UnsupportedOperationException(info);
		}

		if (getHandle() != 0) {
			DynamicLayerNative.jni_Delete(getHandle());
			clearHandle();
		}
	}

	/**
	 * 获取动态对象的个数
	 * 
	 * @return
	 */
	public int getCount() {
		// A zero handle means the layer was disposed, so this and the accessors below throw
		// IllegalStateException rather than pass 0 to native code.
		if (getHandle() == 0) {
			String info = InternalResource.loadString("getCount()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(info);
		}

		// The count comes from native code, not from the Java map, and the deprecated index checks
		// compare against it.
		return DynamicLayerNative.jni_GetCount(getHandle());
	}

	/**
	 * 动态图层是否可见
	 * 
	 * @return
	 */
	public boolean isVisible() {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("getIsVisible()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(info);
		}

		return DynamicLayerNative.jni_GetIsVisible(getHandle());
	}

	/**
	 * 设置动态图层是否可见
	 * 
	 * @param value
	 */
	public void setVisible(boolean value) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("setIsVisible(boolean value)", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(info);
		}

		DynamicLayerNative.jni_SetIsVisible(getHandle(), value);
	}

	/**
	 * 动态图层符号是否可缩放
	 * 
	 * @return
	 */
	public boolean isSymbolScalable() {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("getIsSymbolScalable()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(info);
		}

		return DynamicLayerNative.jni_GetIsSymbolScalable(getHandle());
	}

	/**
	 * 设置动态图层符号是否可缩放
	 * 
	 * @param value
	 */
	public void setSymbolScalable(boolean value) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("setIsSymbolScalable(boolean value)", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(info);
		}

		DynamicLayerNative.jni_SetIsSymbolScalable(getHandle(), value);
	}

	/**
	 * 获取动态图层符号缩放比例。仅当 IsSymbolScalable 为 true 时，才能直接使用 SymbolScale 对对象符号的大小重新设置。
	 * 
	 * @return
	 */
	public double getSymbolScale() {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("getSymbolScale()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(info);
		}

		return DynamicLayerNative.jni_GetSymbolScale(getHandle());
	}

	/**
	 * 设置动态图层符号缩放比例。仅当 IsSymbolScalable 为 true 时，才能直接使用 SymbolScale 对对象符号的大小重新设置。
	 * 
	 * @param value
	 */
	public void setSymbolScale(double value) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("setSymbolScale(double value)", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(info);
		}

		// Only negatives are refused. For example, -0.5 throws IllegalArgumentException while 0
		// reaches jni_SetSymbolScale.
		if (value < 0) {
			String info = InternalResource.loadString("value", "TrackingLayer_SymbolScaleShouldNotBeNegative",
					"mapping_resources");
			throw new IllegalArgumentException(info);
		}

		DynamicLayerNative.jni_SetSymbolScale(getHandle(), value);
	}

	/**
	 * 获取或设置一个值，该值指示动态图层是否使用抗锯齿技术绘制图像。
	 * 
	 * <p>
	 * 抗锯齿技术可以让用户看到更加平滑的图像，但同时会占用更多的系统资源。
	 * 所以，如果对图像的质量要求比较高的话，推荐使用抗锯齿技术显示图像，
	 * 如果需要快速显示图像的话，则可以不使用抗锯齿技术。
	 * </p>
	 * 
	 * @return
	 */
	public boolean isAntialias() {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("isAntialias()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(info);
		}

		return DynamicLayerNative.jni_GetIsAntialias(getHandle());
	}

	/**
	 * 设置动态图层是否使用抗锯齿技术绘制图像。
	 * 
	 * @param value
	 */
	public void setAntialias(boolean value) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("setAntialias(value)", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(info);
		}

		DynamicLayerNative.jni_SetAntialias(getHandle(), value);
	}

	/**
	 * 对动态对象进行命中测试。
	 * 
	 * @param point
	 * @param tolerance
	 * @return
	 */
	public int hitTest(Point2D point, double tolerance) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("hitTest(Point2D point, double tolerance)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}

		// A tolerance of 0 is accepted; only negative values are refused.
		if (tolerance < 0) {
			String info = InternalResource.loadString("tolerance", "TrackingLayer_InvalidTolerance",
					"mapping_resources");
			throw new IllegalArgumentException(info);
		}

		// Only the point's X and Y are sent, and the returned int comes straight from native code.
		return DynamicLayerNative.jni_HitTest(getHandle(), point.getX(), point.getY(), tolerance);
	}

	/**
	 * Adds geometry under tag and returns an index, or -1 when the native add fails. Checks run in
	 * order: disposed layer, null geometry, disposed geometry, then null tag, each throwing before
	 * any lock is taken.
	 */
	public int add(Geometry geometry, String tag) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("add(Geometry geometry, String tag)", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(info);
		}

		if (geometry == null) {
			String info = InternalResource.loadString("geometry", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(info);
		}

		// A zero handle marks a disposed geometry, which cannot be passed to native code.
		long handle = InternalHandle.getHandle(geometry);
		if (handle == 0) {
			String info = InternalResource.loadString("geometry", "Global_ArgumentObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(info);
		}

		if (tag == null || tag == "") {
			String info = InternalResource.loadString("tag", "Global_StringIsNullOrEmpty", "mapping_resources");
			throw new IllegalArgumentException(info);
		}

		// Held across the native add and the map update so that locked callers never interleave
		// between the two.
		m_lock.lock();

		int index = -1;

		// On failure, index stays -1 and neither the map nor the geometry's flag changes.
		if (DynamicLayerNative.jni_Add(getHandle(), handle, tag)) {
			// The layer now holds the geometry, so it is marked non-disposable while it stays
			// stored.
			InternalGeometry.setIsDisposable(geometry, false);
			m_tagGeoDic.put(tag, geometry);
			// The index is the map size minus one after the put, so adding a third distinct tag to
			// two returns 2. A tag already in the map is overwritten, so the size and the result
			// do not grow.
			index = m_tagGeoDic.size() - 1;
			// 确保本地对象存活
			makeSureNativeObjectLive(geometry);
		}
		m_lock.unlock();
		return index;
	}

	/**
	 * 根据名称获取几何对象。
	 * 
	 * @param tag
	 * @return
	 */
	public Geometry get(String tag) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("get(String tag)", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(info);
		}

		if (tag == null || tag == "") {
			String info = InternalResource.loadString("get(String tag)", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(info);
		}
		// Answers from the Java map only, so any tag not stored through add, set or setTag returns
		// null.
		return m_tagGeoDic.get(tag);
	}

	/**
	 * 更新几何对象。
	 * 
	 * @param tag
	 * @param geometry
	 * @return
	 */
	public boolean set(String tag, Geometry geometry) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("set(String tag, Geometry geometry)", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(info);
		}

		if (tag == null || tag == "") {
			String info = InternalResource.loadString("tag", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(info);
		}
		if (geometry == null) {
			String info = InternalResource.loadString("geometry", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(info);
		}
		long handle = InternalHandle.getHandle(geometry);
		if (handle == 0) {
			String info = InternalResource.loadString("geometry", "Global_ArgumentObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(info);
		}
		// Native set runs first, and the map and disposable flags change only if it succeeds.
		m_lock.lock();
		boolean isSucceed = DynamicLayerNative.jni_Set(getHandle(), tag, handle);
		if (isSucceed) {
			// The old geometry is dropped from the map and its owner may dispose it again;
			// the new one is marked non-disposable.
			Geometry oldGeometry = m_tagGeoDic.remove(tag);
			// The old geometry becomes disposable only if no other tag still maps to it. For
			// example, with "a" and "b" both holding g1, set("a", g2) leaves g1 non-disposable
			// because "b" keeps it.
			if (oldGeometry != null && !m_tagGeoDic.containsValue(oldGeometry)) {
				InternalGeometry.setIsDisposable(oldGeometry, true);
			}
			InternalGeometry.setIsDisposable(geometry, false);
			m_tagGeoDic.put(tag, geometry);
		}
		m_lock.unlock();
		return isSucceed;
	}

	/**
	 * 是否存在指定的对象。
	 * 
	 * @param geometry
	 * @return
	 */
	public boolean contains(Geometry geometry) {
		if (geometry == null) {
			String info = InternalResource.loadString("geometry", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(info);
		}
		long handle = InternalHandle.getHandle(geometry);
		if (handle == 0) {
			String info = InternalResource.loadString("geometry", "Global_ArgumentObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(info);
		}

		// Uses HashMap.containsValue, a linear equals-based scan over every entry, with no native
		// call and no lock.
		return m_tagGeoDic.containsValue(geometry);

	}

	/**
	 * 是否存在指定名称的对象。
	 * 
	 * @param tag
	 * @return
	 */
	public boolean containsTag(String tag) {
		if (tag == null || tag == "") {
			String info = InternalResource.loadString("tag", "Global_StringIsNullOrEmpty", "mapping_resources");
			throw new IllegalArgumentException(info);
		}
		// Key lookup in the Java map only, with no native call and no lock.
		return m_tagGeoDic.containsKey(tag);

	}

	/**
	 * 删除指定名称的对象。
	 * 
	 * @param tag
	 * @return
	 */
	public boolean remove(String tag) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("remove(String tag)", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(info);
		}

		if (tag == null || tag == "") {
			String info = InternalResource.loadString("remove(String tag)", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(info);
		}
		// The map entry is dropped only after native removal succeeds. A failed native remove
		// leaves both sides as they were and returns false.
		m_lock.lock();
		if (DynamicLayerNative.jni_Remove(getHandle(), tag)) {
			m_tagGeoDic.remove(tag);
			m_lock.unlock();
			return true;
		}

		m_lock.unlock();
		return false;
	}

	/**
	 * 删除动态图层中的全部几何对象。
	 */
	public void clear() {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("clear()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(info);
		}
		m_lock.lock();
		// Every stored wrapper goes through InternalGeometry.clearHandle before the map is
		// emptied, because this layer can no longer reach them afterwards. The native layer is
		// cleared last.
		for (Geometry geo : m_tagGeoDic.values()) {
			InternalGeometry.clearHandle(geo);
			geo = null;
		}
		m_tagGeoDic.clear();
		DynamicLayerNative.jni_Clear(getHandle());
		m_lock.unlock();
	}

	/**
	 * 判断指定的名称是否可用。
	 * 
	 * @param tag
	 * @return
	 */
	public boolean isAvailableTag(String tag) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("isAvailableTag(String tag)", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(info);
		}

		if (tag == null || tag == "") {
			String info = InternalResource.loadString("isAvailableTag(String tag)", "Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(info);
		}

		// Availability is decided by native code, not by the Java map.
		return DynamicLayerNative.jni_IsAvailableTag(getHandle(), tag);
	}

	/**
	 * 返回可用的几何图形的 tag。
	 * 
	 * @param tag
	 * @return
	 */
	public String getAvailableTag(String tag) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("getAvailableTag(String tag)", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(info);
		}

		if (tag == null || tag == "") {
			String info = InternalResource.loadString("getAvailableTag(String tag)", "Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(info);
		}

		// The candidate tag is chosen by jni_FindAvailableTag from the requested one; this method
		// does not look in the Java map.
		String availableTag = DynamicLayerNative.jni_FindAvailableTag(getHandle(), tag);
		if (availableTag.trim() == "") {
			return "";
		} else {
			return availableTag;
		}

	}

	/**
	 * Called only from the handle constructor, after both fields exist.
	 */
	private void reset() {
		DynamicLayerNative.jni_Reset(getHandle());
	}

	/**
	 * Extends handle clearing so the stored geometries lose their handles along with the layer,
	 * the map becomes null and the handle 0. dispose calls it after jni_Delete, and DynamicLayers
	 * calls it when it removes or clears layers.
	 */
	@Override
	protected void clearHandle() {
		if (m_tagGeoDic != null) {
			for (Geometry geo : m_tagGeoDic.values()) {
				InternalGeometry.clearHandle(geo);
			}
			m_tagGeoDic.clear();
			m_tagGeoDic = null;
		}

		setHandle(0);
	}

	/**
	 * @deprecated 该方法已废弃，建议使用<br/>
	 *             {@link com.torrerio.mapping.DynamicLayer#remove(String)} <br/>
	 * 
	 * @param index
	 * @return
	 */
	@Deprecated
	public boolean remove(int index) {

		if (getHandle() == 0) {
			String info = InternalResource.loadString("remove(int index)", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(info);
		}

		// The range is checked against the native count, so with 3 objects only 0 to 2 pass.
		if (index < 0 || index >= getCount()) {
			String info = InternalResource.loadString("index", "Global_IndexOutOfBounds", "mapping_resources");
			throw new IndexOutOfBoundsException(info);
		}

		// Held across the tag lookup and the removal so that locked callers cannot shift indices
		// in between. remove(String) locks again, which the reentrant lock allows.
		m_lock.lock();
		boolean result = remove(getTag(index));
		m_lock.unlock();
		return result;
	}

	/**
	 * @deprecated 该方法已废弃，建议使用<br/>
	 *             {@link com.torrerio.mapping.DynamicLayer#get(String)} <br />
	 * 
	 * @param index
	 * @return
	 */
	@Deprecated
	public Geometry get(int index) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("get(int index)", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(info);
		}
		if (index < 0 || index >= getCount()) {
			String info = InternalResource.loadString("index", "Global_IndexOutOfBounds", "mapping_resources");
			throw new IndexOutOfBoundsException(info);
		}
		// Native code turns the index into a tag and the geometry then comes from the Java map, so
		// a tag not stored there yields null.
		String tag = getTag(index);
		return m_tagGeoDic.get(tag);
	}

	/**
	 * @deprecated 该方法已废弃，建议使用<br/>
	 *             {@link com.torrerio.mapping.DynamicLayer#set(String, Geometry)} <br/>
	 * 
	 * @param index
	 * @param geometry
	 * @return
	 */
	@Deprecated
	public boolean set(int index, Geometry geometry) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("set(int index, Geometry geometry)", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(info);
		}
		if (index < 0 || index >= getCount()) {
			String info = InternalResource.loadString("index", "Global_IndexOutOfBounds", "mapping_resources");
			throw new IndexOutOfBoundsException(info);
		}
		if (geometry == null) {
			String info = InternalResource.loadString("geometry", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(info);
		}
		if (InternalHandle.getHandle(geometry) == 0) {
			String info = InternalResource.loadString("geometry", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(info);

		}
		// A geometry already held under any tag is refused with false before locking, so this path
		// never stores one geometry twice.
		if (contains(geometry)) {
			return false;
		}

		m_lock.lock();
		// Delegates to set(String, Geometry) with the tag now at index, and that call's nested
		// lock is reentrant.
		boolean isSucceed = set(getTag(index), geometry);
		m_lock.unlock();
		return isSucceed;
	}

	/**
	 * 获取指定索引处的动态图层的名称。
	 * 
	 * @param index
	 * @return
	 */
	@Deprecated
	public String getTag(int index) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("getTag(int index)", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(info);
		}
		if (index < 0 || index >= getCount()) {
			String info = InternalResource.loadString("index", "Global_IndexOutOfBounds", "mapping_resources");
			throw new IndexOutOfBoundsException(info);
		}

		return DynamicLayerNative.jni_GetTag(getHandle(), index);
	}

	/**
	 * 设定指定索引处的动态图层的名称。
	 * 
	 * @param index
	 * @param tag
	 * @return
	 */
	@Deprecated
	public boolean setTag(int index, String tag) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("setTag(int index, String tag)", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(info);
		}
		if (index < 0 || index >= getCount()) {
			String info = InternalResource.loadString("index", "Global_IndexOutOfBounds", "mapping_resources");
			throw new IndexOutOfBoundsException(info);
		}
		if (tag == null || tag == "") {
			String info = InternalResource.loadString("indexOf(String tag)", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(info);
		}

		m_lock.lock();
		// A tag already in the Java map is refused, so two entries never share a name there; the
		// Java map entry is renamed after a native success.
		if (get(tag) != null) {
			m_lock.unlock();
			return false;
		}

		// The old tag is read before jni_SetTag renames the entry, because the Java map is keyed
		// by it.
		String oldTag = getTag(index);
		boolean isSucceed = DynamicLayerNative.jni_SetTag(getHandle(), index, tag);
		if (isSucceed) {
			Geometry geo = m_tagGeoDic.remove(oldTag);
			// A native entry with no Java map entry is renamed natively only.
			if (geo != null) {
				m_tagGeoDic.put(tag, geo);
			}
		}
		m_lock.unlock();
		return isSucceed;
	}

	/**
	 * 获取几何对象在动态图层中的索引。
	 * 
	 * @param tag
	 * @return
	 */
	@Deprecated
	public int indexOf(String tag) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("indexOf(String tag)", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(info);
		}
		if (tag == null || tag == "") {
			String info = InternalResource.loadString("indexOf(String tag)", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(info);
		}
		// Native lookup by tag; the Geometry overload below looks up by handle instead, so it
		// needs a live geometry.
		return DynamicLayerNative.jni_IndexOf(getHandle(), tag);
	}

	/**
	 * 获取几何对象在动态图层中的索引。
	 * 
	 * @param geometry
	 * @return
	 */
	@Deprecated
	public int indexOf(Geometry geometry) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("indexOf(String tag)", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(info);
		}
		if (geometry == null) {
			String info = InternalResource.loadString("geometry", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(info);
		}
		long handle = InternalHandle.getHandle(geometry);
		if (handle == 0) {
			String info = InternalResource.loadString("geometry", "Global_ArgumentObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(info);
		}
		return DynamicLayerNative.jni_IndexOf(getHandle(), handle);
	}

	/**
	 * Reads the handle and discards it; add calls this last, after the geometry is stored.
	 */
	private void makeSureNativeObjectLive(InternalHandleDisposable obj) {
		InternalHandle.getHandle(obj);
	}

}
