/*
 * Wraps a native 3D selection set of object IDs that is either standalone or bound to a 3D layer.
 * The public constructor creates a new native set, while the package constructor adopts a handle
 * supplied with its layer and marks the set layer-bound. Most public methods first check that this
 * handle is nonzero and, for a layer-bound set, that the layer is present and still has a live
 * handle, throwing IllegalStateException otherwise. Methods that change membership then call
 * updateData, which pushes the change through the layer's handle. toRecordset turns the current
 * IDs into a query on the layer's vector dataset.
 */
package com.torrerio.realspace;

import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.GeoStyle3D;
import com.torrerio.data.Recordset;

public class Selection3D extends InternalHandleDisposable {
	/**
	 * Wrapper around the native style, built on the first getStyle call, reused on later calls,
	 * and detached from its handle in clearHandle.
	 */
	private GeoStyle3D m_geoStyle3D;
	/**
	 * Owning layer of a layer-bound set; it is null for a standalone set and after clearHandle,
	 * and a null value makes the owner checks fail.
	 */
	private Layer3D m_layer3D;
	/**
	 * True only when the package constructor was used; it decides whether the owner checks run and
	 * whether updateData and clear reach the layer.
	 */
	private boolean isUserLayer;
	private Layer3Ds m_layer3Ds;

	/**
	 * Creates a fresh native selection set and registers it with true as setHandle's second
	 * argument. No layer is attached, so toRecordset returns null and the bounding-box calls do
	 * nothing.
	 */
	public Selection3D() {
		setHandle(Selection3DNative.jni_New(), true);
		isUserLayer = false;
	}

	/**
	 * Adopts a handle that comes with a layer and passes false to setHandle, unlike the public
	 * constructor; from here on, the layer's native lifetime gates nearly every call through the
	 * owner checks.
	 */
	Selection3D(long handle, Layer3D layer3D, Layer3Ds layer3Ds) {
		setHandle(handle, false);
		this.m_layer3D = layer3D;
		this.m_layer3Ds = layer3Ds;
		isUserLayer = true;
	}

	public int getCount() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getCount()",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		} else if (isUserLayer) {
			if (this.m_layer3D == null) {
				String message = InternalResource.loadString("getCount()",
						"Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}

			// The layer object can outlive its native side, so its handle is tested separately
			// from the null check.
			if (InternalHandle.getHandle(this.m_layer3D) == 0) {
				String message = InternalResource.loadString("getCount()",
						"Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}
		}

		// The count comes straight from native code. get, removeRange and toRecordset call this
		// method, so they run the disposal and owner checks a second time.
		return Selection3DNative.jni_GetCount(this.getHandle());
	}

	/**
	 * Returns the object ID at a zero-based position. For example, with three entries index 2 is
	 * the last valid one and index 3 throws IndexOutOfBoundsException.
	 */
	public int get(int index) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"get(int index)", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		if (isUserLayer) {
			if (this.m_layer3D == null) {
				String message = InternalResource.loadString(
						"get(int index)", "Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}

			if (InternalHandle.getHandle(this.m_layer3D) == 0) {
				String message = InternalResource.loadString(
						"get(int index)", "Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}
		}

		// Negative indexes and indexes at or past the count are rejected before native code sees
		// them.
		if (index < 0 ||index >= this.getCount()) {
			String message = InternalResource.loadString(
					"index", "Global_IndexOutOfBounds",
					"realspace_resources");
			throw new IndexOutOfBoundsException(message);
		}
		return Selection3DNative.jni_Get(this.getHandle(), index);
	}

	public GeoStyle3D getStyle() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"getStyle()", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		if (isUserLayer) {
			if (this.m_layer3D == null) {
				String message = InternalResource.loadString(
						"getStyle()", "Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}

			if (InternalHandle.getHandle(this.m_layer3D) == 0) {
				String message = InternalResource.loadString(
						"getStyle()", "Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}
		}

		// The wrapper is built once from the native style handle. If native code returns 0, null
		// is returned and nothing is cached, so the next call asks native code again.
		if (this.m_geoStyle3D == null) {
			long handle = Selection3DNative.jni_GetStyle(getHandle());
			if (handle != 0) {
				this.m_geoStyle3D = InternalGeoStyle3D.createInstance(handle);
			}
		}
		return this.m_geoStyle3D;
	}

	public void setStyle(GeoStyle3D geoStyle3D) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"setStyle(GeoStyle3D geoStyle3D)",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		if (isUserLayer) {
			if (this.m_layer3D == null) {
				String message = InternalResource.loadString(
						"setStyle(GeoStyle3D geoStyle3D)",
						"Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}

			if (InternalHandle.getHandle(this.m_layer3D) == 0) {
				String message = InternalResource.loadString(
						"setStyle(GeoStyle3D geoStyle3D)",
						"Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}
		}

		// A null style throws NullPointerException and a released style throws
		// IllegalArgumentException, both before anything reaches native code.
		if (geoStyle3D == null) {
			String message = InternalResource.loadString("geoStyle3D", "Global_ArgumentNull",
					"realspace_resources");
			throw new NullPointerException(message);
		}
		// 抛出参数的句柄是否已经释放的异常
		if (InternalHandleDisposable.getHandle(geoStyle3D) == 0) {
			String message = InternalResource.loadString("geoStyle3D", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}

		// 传给底层的是风格的副本
		long handle = InternalHandleDisposable.getHandle(geoStyle3D.clone());
		Selection3DNative.jni_SetStyle(this.getHandle(), handle);
		// Keeps the caller's style reachable until after the native call has finished with its
		// data.
		InternalHandleDisposable.makeSureNativeObjectLive(geoStyle3D);
	}

	/**
	 * Only this set's handle is checked. A standalone set returns null, and a layer-bound set
	 * returns its layer even if that layer's native side is already gone.
	 */
	public Layer3D getLayer() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"getLayer()", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		return this.m_layer3D;
	}

	/**
	 * 
	 * @param id int 需要加入选择集的对象 ID，必须为正数。
	 * @return  返回选择集中对象的顺序索引值。
	 */
	public int add(int id) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("add(int id)", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		if (isUserLayer) {
			if (this.m_layer3D == null) {
				String message = InternalResource.loadString("add(int id)", "Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}

			if (InternalHandle.getHandle(this.m_layer3D) == 0) {
				String message = InternalResource.loadString("add(int id)", "Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}
		}

		// Zero and negative IDs are rejected; for example, add(0) throws IllegalArgumentException
		// while add(5) goes on to native code.
		if (id <= 0) {
			String message = InternalResource.loadString("id", "Selection3D_TheArgumentOfIDShouldBePositive",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}
		// The native call returns the position, and updateData then pushes the change to the layer
		// when the set is layer-bound.
		int iReturn = Selection3DNative.jni_Add(this.getHandle(), id);
		updateData();
		return iReturn;
	}

	public int addRange(int[] ids) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("addRange(int[] ids)", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		if (isUserLayer) {
			if (this.m_layer3D == null) {
				String message = InternalResource.loadString("addRange(int[] ids)", "Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}

			if (InternalHandle.getHandle(this.m_layer3D) == 0) {
				String message = InternalResource.loadString("addRange(int[] ids)", "Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}
		}

		// A null array is reported as IllegalArgumentException here, whereas setStyle reports a
		// null argument as NullPointerException.
		if (ids == null) {
			String message = InternalResource.loadString("ids", "Global_ArgumentNull", "realspace_resources");
			throw new IllegalArgumentException(message);
		}
		// Every ID is validated before the native call, so an array such as {3, 0, 7} adds none of
		// its IDs. An empty array passes straight through to native code.
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] <= 0) {
				String message = InternalResource.loadString("ids",
						"Selection3D_TheArgumentOfIDShouldBePositive",
						"realspace_resources");
				throw new IllegalArgumentException(message);
			}
		}
		// All IDs go to native code in one call, followed by a single updateData.
		int iReturn = Selection3DNative.jni_AddRange(this.getHandle(), ids);
		updateData();
		return iReturn;
	}

	public boolean remove(int id) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("remove(int id)", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		if (isUserLayer) {
			if (this.m_layer3D == null) {
				String message = InternalResource.loadString("remove(int id)", "Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}

			if (InternalHandle.getHandle(this.m_layer3D) == 0) {
				String message = InternalResource.loadString("remove(int id)", "Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}
		}

		// Removal is by ID: the ID is first turned into a position, and the native removal works
		// on that position.
		int index = Selection3DNative.jni_IndexOf(this.getHandle(), id);
		// A lookup result of -1 means the ID is absent, and that case throws
		// IllegalArgumentException rather than returning false.
		if (index == -1) {
			String message = InternalResource.loadString("id",
					"Selection3D_TheIDIsNotInSelection",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}
		boolean b = Selection3DNative.jni_Remove(this.getHandle(), index);
		updateData();

		return b;
	}

	public int removeRange(int index, int count) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("removeRange(int index, int count)", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		if (isUserLayer) {
			if (this.m_layer3D == null) {
				String message = InternalResource.loadString(
						"removeRange(int index, int count)",
						"Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}

			if (InternalHandle.getHandle(this.m_layer3D) == 0) {
				String message = InternalResource.loadString(
						"removeRange(int index, int count)",
						"Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
		}

		// index must name an existing entry, so on an empty set every call throws here, even with
		// a count of 0.
		if (index < 0 || index >= this.getCount()) {
			String message = InternalResource.loadString("index",
					"Global_IndexOutOfBounds", "realspace_resources");
			throw new IndexOutOfBoundsException(message);
		}

		int totalCount = this.getCount();
		// count may be 0, but the range must end within the set. With 5 entries, index 3 and count
		// 2 ends at 5 and passes, while count 3 ends at 6 and throws.
		if (count < 0 || index + count > totalCount) {
			String message = InternalResource.loadString("count",
					"Selection3D_TheArgumentOfCountIsInvalid", "realspace_resources");
			throw new IllegalArgumentException(message);
		}

		// The native call receives the already validated start and length, and updateData then
		// refreshes the layer.
		int iReturn = Selection3DNative.jni_RemoveRange(this.getHandle(), index, count);
		updateData();
		return iReturn;
	}

	public void clear() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("clear()", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}
		if (this.isUserLayer) {
			if (this.m_layer3D == null) {
				String message = InternalResource.loadString("clear()", "Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}

			long handle = InternalHandle.getHandle(this.m_layer3D);
			if (handle == 0) {
				String message = InternalResource.loadString("clear()", "Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}

			// For a layer-bound set, the layer's native selection is released before the set
			// itself is emptied.
			Layer3DNative.jni_ReleaseSelection(handle, 0);
		}
		Selection3DNative.jni_Clear(this.getHandle());
	}

	/**
	 * 将选择集转换为记录集
	 */
	public Recordset toRecordset() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("toRecordset()", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		if (isUserLayer) {
			if (this.m_layer3D == null) {
				String message = InternalResource.loadString("toRecordset()", "Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}

			if (InternalHandle.getHandle(this.m_layer3D) == 0) {
				String message = InternalResource.loadString("toRecordset()", "Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}
		}

		Recordset recordset = null;
		// A standalone set has no layer, so it skips the query and the method returns null.
		if (this.m_layer3D != null) {
			// Only dataset layers can be queried; any other layer type throws
			// IllegalStateException.
			if (!this.m_layer3D.getType().equals(Layer3DType.DATASET)) {
				String message = InternalResource.loadString(
						"m_layer3D", "Selection3D_Layer3DTypeMustBeDataset",
						"realspace_resources");
				throw new IllegalStateException(message);
			}

			Layer3DDataset layer3DDataset = (Layer3DDataset) (this.m_layer3D);
			Dataset dataset = layer3DDataset.getDataset();
			// The dataset must also be a vector dataset, because the query below runs on
			// DatasetVector.
			if (!InternalDataset.getIsVector(dataset)) {
				String message = InternalResource.loadString("dataset",
						"Selection3D_Layer3DDatasetTypeMustBeVector",
						"realspace_resources");
				throw new IllegalStateException(message);
			}

			// IDs are copied in selection order and then queried with a dynamic cursor; for
			// example, a set holding 12, 4 and 9 queries {12, 4, 9}.
			int count = this.getCount();
			int[] ids = new int[count];
			for (int i = 0; i < count; i++) {
				ids[i] = this.get(i);
			}
			recordset = ((DatasetVector)dataset).query(ids, CursorType.DYNAMIC);
		}
		return recordset;
	}

	/**
	 * This method is public and is also called after every add or remove. For a standalone set it
	 * only performs the disposal check.
	 */
	public void updateData() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("updateData()", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		long handle = 0;
		if (this.isUserLayer) {
			if (this.m_layer3D == null) {
				String message = InternalResource.loadString("updateData()", "Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}

			handle = InternalHandle.getHandle(this.m_layer3D);
			if (handle == 0) {
				String message = InternalResource.loadString("updateData()", "Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}
			// The native update is keyed by the layer's handle, not by this set's handle.
			Selection3DNative.jni_UpdateData(handle);
		}
	}

	/**
	 * 是否显示选中对象的包围盒
	 */
	public boolean isBoundingBoxVisible() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("Selection3D",
					"Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}

		// Unlike most methods here, a missing or released layer yields false instead of an
		// exception, and the native query is keyed by the layer's handle.
		if (m_layer3D == null || InternalHandle.getHandle(this.m_layer3D) == 0) {
			return false;
		}
		return Selection3DNative.jni_IsBoundingBoxVisible(InternalHandle.getHandle(this.m_layer3D));
	}

	/**
	 * 设置是否显示选中对象的包围盒
	 */
	public void setBoundingBoxVisible(boolean value) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("Selection3D",
					"Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}

		// When there is no live layer, the request is ignored without an error.
		if (m_layer3D == null || InternalHandle.getHandle(this.m_layer3D) == 0) {
			return;
		}
		Selection3DNative.jni_SetBoundingBoxVisible(InternalHandle.getHandle(this.m_layer3D), value);
	}

	/**
	 * Throws UnsupportedOperationException when getIsDisposable is false. Otherwise it deletes the
	 * native set once; a later call finds handle 0 and does nothing.
	 */
	public void dispose() {
		if (getIsDisposable() == false) {
			String message = InternalResource.loadString("dispose()",	"Handle_UndisposableObject",
					"realspace_resources");
			throw new UnsupportedOperationException(message);
		}

		if (this.getHandle() != 0) {
			Selection3DNative.jni_Delete(this.getHandle());
			this.clearHandle();
		}
	}

	@Override
	protected void clearHandle() {
		// The cached style wrapper is detached from its handle and the layer reference is dropped
		// before the handle is zeroed, so every later call fails the disposal check.
		if (this.m_geoStyle3D != null)
		{
			InternalGeoStyle3D.clearHandle(this.m_geoStyle3D);
			this.m_geoStyle3D = null;
		}
		this.m_layer3D = null;
		this.setHandle(0);
	}
}
