/*
 * Wraps a native selection (a list of geometry IDs tied to a vector dataset, plus a display style)
 * and checks every handle before each SelectionNative call. A selection runs in one of two modes.
 * Standalone ones come from the public constructors, create or clone their own native object and
 * keep their own dataset and datasource caches. Layer-bound ones come from the package-private
 * constructor: they take a handle and lock from a Layer, and their dataset is fixed to that
 * layer's. Most methods first check that the handle is non-zero; in layer-bound mode they also
 * check that the layer and its dataset are live, then validate arguments and call native code.
 * Methods that change membership run their native call while holding m_lock.
 */
package com.torrerio.mapping;

import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.Recordset;

import java.util.concurrent.locks.ReentrantLock;

public class Selection extends com.torrerio.data.InternalHandleDisposable {

	/**
	 * Wrapper built lazily by getStyle around the native style handle; fromRecordset (on success)
	 * and clearHandle detach it and set it to null.
	 */
	private GeoStyle m_geoStyle = null;
	/**
	 * Datasource of the last dataset set; getDataset in standalone mode needs it non-null before
	 * it can wrap the native dataset handle.
	 */
	private Datasource m_datasource = null;
	/**
	 * Cached dataset wrapper, returned by getDataset while non-null.
	 */
	private DatasetVector m_datasetVector = null;

	/**
	 * True only for selections from the layer constructor; it turns on the owner checks in each
	 * method and makes setDataset always throw.
	 */
	private boolean isUserLayer = false;

	/**
	 * Owning layer, assigned only by the layer constructor; stays null for standalone selections.
	 */
	private Layer m_layer = null;
	/**
	 * Own lock for standalone selections; the layer constructor uses the layer's lock object
	 * instead, so both share one lock.
	 */
	private ReentrantLock m_lock ;

	/**
	 * Passes true to setHandle, unlike the layer constructor's false. No dataset is set, so
	 * getDataset returns null and toRecordset throws until setDataset or fromRecordset supplies
	 * one.
	 */
	public Selection() {
		setHandle(SelectionNative.jni_New(), true);
		this.isUserLayer = false;
		m_lock = new ReentrantLock();
	}

	/**
	 * The argument is checked before any native object is created, so a null or disposed dataset
	 * leaves nothing to clean up.
	 */
	public Selection(DatasetVector dataset) {
		if (dataset == null) {
			String message = InternalResource.loadString("dataset", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(message);
		}
		if (InternalHandle.getHandle(dataset) == 0) {
			String message = InternalResource.loadString("dataset", "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(message);

		}
		m_lock = new ReentrantLock();
		// The handle must be set before setDataset, because setDataset throws
		// IllegalStateException while getHandle() is 0; isUserLayer is still false here, so
		// setDataset takes its normal path.
		this.setHandle(SelectionNative.jni_New(), true);
		this.setDataset(dataset);
		this.isUserLayer = false;
	}

	/**
	 * Copies a selection through a native clone; the copy is always standalone with its own lock,
	 * even when the source is layer-bound.
	 */
	public Selection(Selection selection) {
		if (selection == null) {
			String message = InternalResource.loadString("selection", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(message);
		}
		if (selection.getHandle() == 0) {
			String message = InternalResource.loadString("selection", "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(message);

		}

		m_lock = new ReentrantLock();
		this.setHandle(SelectionNative.jni_Clone(selection.getHandle()), true);
		this.isUserLayer = false;
		// For a layer-bound source this returns the layer's dataset; for a standalone source with
		// no datasource cached it returns null, and the copy then gets no dataset.
		DatasetVector dataset = selection.getDataset();
		if (dataset != null) {
			this.setDataset(dataset);
		}

		// Keeps the source referenced until after the clone and the dataset lookup have used its
		// handle.
		InternalHandleDisposable.makeSureNativeObjectLive(selection);
	}

	/**
	 * Takes a handle from the layer and passes false to setHandle, so this object does not create
	 * the native selection.
	 */
	Selection(long handle, Layer layer) {
		this.setHandle(handle, false);
		m_lock = layer.m_lock;
		this.m_layer = layer;
		
		// A layer dataset that is not a DatasetVector throws ClassCastException here; a null one
		// makes setDataset throw IllegalArgumentException.
		Dataset ds = layer.getDataset();
		// This must run before isUserLayer is set to true, since setDataset throws
		// UnsupportedOperationException for layer-bound selections.
		setDataset((DatasetVector) ds);
		this.isUserLayer = true;
	}

	/**
	 * <p>
	 * 获取选中对象的个数。
	 * </p>
	 */
	public int getCount() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getCount()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);

		}
		// Owner checks, repeated in most methods: the layer must be non-null with a live handle,
		// and its dataset must be non-null with a live handle; each failure throws
		// IllegalStateException.
		if (this.isUserLayer) {
			if (m_layer == null) {
				String message = InternalResource.loadString("getCount()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			if (InternalHandle.getHandle(m_layer) == 0) {
				String message = InternalResource.loadString("getCount()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);

			}
			Dataset dataset = m_layer.getDataset();
			if (dataset == null) {
				String message = InternalResource.loadString("getCount()", "Selection_DatasetOfOwnerLayerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			if (InternalHandle.getHandle(dataset) == 0) {
				String message = InternalResource.loadString("getCount()", "Selection_DatasetOfOwnerLayerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
		}

		return SelectionNative.jni_GetCount(getHandle());
	}

	/**
	 * 返回 Selection 的数据集。
	 */
	public DatasetVector getDataset() {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("getDataset()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}

		// Checks only the layer, not the layer's dataset, so it can return a dataset the other
		// methods would reject as disposed.
		if (isUserLayer) {
			if (m_layer == null) {
				String message = InternalResource.loadString("getDataset()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}

			if (InternalHandle.getHandle(m_layer) == 0) {
				String message = InternalResource.loadString("getDataset()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			// The layer constructor already filled the cache, so this lookup runs only if the
			// cache was cleared and the layer is still live.
			if (m_datasetVector == null) {
				m_datasetVector = (DatasetVector) m_layer.getDataset();
			}
		} else {
			if (m_datasetVector == null) {
				// Wrapping needs the datasource, so a standalone selection that never had a
				// dataset set returns null even if the native object reports one.
				if (m_datasource != null) {
					long handle = SelectionNative.jni_GetDataset(getHandle());
					if (handle != 0) {
						m_datasetVector = InternalDatasetVector.createInstanc(handle, m_datasource);
					}
				}
			}
		}
		return m_datasetVector;
	}

	/**
	 * <p>
	 * 设置Selection的数据集
	 * </p>
	 */
	public void setDataset(DatasetVector dataset) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setDataset(DatasetVector dataset)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);

		}
		// For layer-bound selections every path through this block throws: IllegalStateException
		// if the owner is gone, otherwise UnsupportedOperationException.
		if (isUserLayer) {
			if (m_layer == null) {
				String message = InternalResource.loadString("setDataset(DatasetVector dataset)", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}

			if (InternalHandle.getHandle(m_layer) == 0) {
				String message = InternalResource.loadString("setDataset(DatasetVector dataset)", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			{
				String message = InternalResource.loadString("setDataset(DatasetVector dataset)", "Selection_TheOperationOfSetDatasteIsUnsupported", "mapping_resources");
				throw new UnsupportedOperationException(message);
			}

		}
		if (dataset == null) {
			String message = InternalResource.loadString("dataset", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(message);
		}
		long datasetHandle = InternalHandle.getHandle(dataset);
		if (datasetHandle == 0) {
			String message = InternalResource.loadString("dataset", "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(message);
		}
		// The native side is updated first; the caches are set only after it returns. Caching the
		// datasource is what lets getDataset rebuild the wrapper later. The style cache is left as
		// is.
		SelectionNative.jni_SetDataset(getHandle(), datasetHandle);
		m_datasetVector =dataset;
		m_datasource =dataset.getDatasource() ;

	}

	/**
	 * <p>
	 * 获取索引所表示的选中对象的ID
	 * </p>
	 */
	public int get(int index) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getItem(int index)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		if (isUserLayer) {
			if (m_layer == null) {
				String message = InternalResource.loadString("getItem(int index)", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}

			if (InternalHandle.getHandle(m_layer) == 0) {
				String message = InternalResource.loadString("getItem(int index)", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			Dataset dataset = m_layer.getDataset();
			if (dataset == null) {
				String message = InternalResource.loadString("getItem(int index)", "Selection_DatasetOfOwnerLayerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			if (InternalHandle.getHandle(dataset) == 0) {
				String message = InternalResource.loadString("getItem(int index)", "Selection_DatasetOfOwnerLayerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
		}

		// getCount repeats all the liveness checks. For example, with 3 items selected, indexes 0
		// to 2 pass and index 3 or -1 throws IllegalArgumentException.
		if (index < 0 || index >= getCount()) {
			String message = InternalResource.loadString("index", "Global_IndexOutOfBounds", "mapping_resources");
			throw new IllegalArgumentException(message);
		}
		return SelectionNative.jni_GetItem(getHandle(), index);
	}

	/**
	 * <p>
	 * 获取用于显示 Selection 中的对象的风格。
	 * </p>
	 */
	public GeoStyle getStyle() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getStyle()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);

		}
		if (isUserLayer) {
			if (m_layer == null) {
				String message = InternalResource.loadString("getStyle()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}

			if (InternalHandle.getHandle(m_layer) == 0) {
				String message = InternalResource.loadString("getStyle()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			Dataset dataset = m_layer.getDataset();
			if (dataset == null) {
				String message = InternalResource.loadString("getStyle()", "Selection_DatasetOfOwnerLayerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			if (InternalHandle.getHandle(dataset) == 0) {
				String message = InternalResource.loadString("getStyle()", "Selection_DatasetOfOwnerLayerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
		}
		// The wrapper is made once and then reused; if the native style handle is 0, null is
		// returned and a later call tries again.
		if (m_geoStyle == null) {
			long handle = SelectionNative.jni_GetStyle(getHandle());
			if (handle != 0) {
				m_geoStyle = InternalGeoStyle.createInstance(handle);
			}
		}

		return m_geoStyle;
	}

	/**
	 * <p>
	 * 设置用于显示 Selection 中的对象的风格。
	 * </p>
	 */
	public void setStyle(GeoStyle style) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setStyle(GeoStyle style)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		if (isUserLayer) {
			if (m_layer == null) {
				String message = InternalResource.loadString("setStyle(GeoStyle style)", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}

			if (InternalHandle.getHandle(m_layer) == 0) {
				String message = InternalResource.loadString("setStyle(GeoStyle style)", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}

			Dataset dataset = m_layer.getDataset();
			if (dataset == null) {
				String message = InternalResource.loadString("setStyle(GeoStyle style)", "Selection_DatasetOfOwnerLayerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			if (InternalHandle.getHandle(dataset) == 0) {
				String message = InternalResource.loadString("setStyle(GeoStyle style)", "Selection_DatasetOfOwnerLayerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
		}
		if (style == null) {
			String message = InternalResource.loadString("style", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(message);
		}
		if (com.torrerio.data.InternalHandle.getHandle(style) == 0) {
			String message = InternalResource.loadString("style", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(message);

		}
		// The native object receives the handle of a clone, not the caller's object, so the style
		// the caller passed is not itself stored in this selection.
		GeoStyle geoStyle = style.clone();

		long handle = com.torrerio.data.InternalHandle.getHandle(geoStyle);
		SelectionNative.jni_SetStyle(getHandle(), handle);

		// Both the clone and the caller's style stay referenced until after the native call has
		// used their handles.
		InternalHandleDisposable.makeSureNativeObjectLive(geoStyle);
		InternalHandleDisposable.makeSureNativeObjectLive(style);

	}

	/**
	 * <p>
	 * 判断是否使用默认风格。
	 * </p>
	 */
	public boolean isDefaultStyleEnabled() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("isUseDefaultStyle()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		if (isUserLayer) {
			if (m_layer == null) {
				String message = InternalResource.loadString("isUseDefaultStyle()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}

			if (InternalHandle.getHandle(m_layer) == 0) {
				String message = InternalResource.loadString("isUseDefaultStyle()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}

			Dataset dataset = m_layer.getDataset();
			if (dataset == null) {
				String message = InternalResource.loadString("isUseDefaultStyle()", "Selection_DatasetOfOwnerLayerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			if (InternalHandle.getHandle(dataset) == 0) {
				String message = InternalResource.loadString("isUseDefaultStyle()", "Selection_DatasetOfOwnerLayerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
		}
		return SelectionNative.jni_IsUseDefaultStyle(getHandle());
	}

	/**
	 * <p>
	 * 设置是否使用默认风格。
	 * </p>
	 */
	public void setDefaultStyleEnabled(boolean value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setUseDefaultStyle(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);

		}
		if (isUserLayer) {
			if (m_layer == null) {
				String message = InternalResource.loadString("setUseDefaultStyle(boolean value)", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}

			if (InternalHandle.getHandle(m_layer) == 0) {
				String message = InternalResource.loadString("setUseDefaultStyle(boolean value)", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			Dataset dataset = m_layer.getDataset();
			if (dataset == null) {
				String message = InternalResource.loadString("setUseDefaultStyle(boolean value)", "Selection_DatasetOfOwnerLayerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			if (InternalHandle.getHandle(dataset) == 0) {
				String message = InternalResource.loadString("setUseDefaultStyle(boolean value)", "Selection_DatasetOfOwnerLayerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
		}
		SelectionNative.jni_SetUseDefaultStyle(getHandle(), value);
	}

	public int add(int geometryID) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("add(int geometryID)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);

		}
		if (isUserLayer) {
			if (m_layer == null) {
				String message = InternalResource.loadString("add(int geometryID)", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			if (InternalHandle.getHandle(m_layer) == 0) {
				String message = InternalResource.loadString("add(int geometryID)", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			Dataset dataset = m_layer.getDataset();
			if (dataset == null) {
				String message = InternalResource.loadString("add(int geometryID)", "Selection_DatasetOfOwnerLayerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			if (InternalHandle.getHandle(dataset) == 0) {
				String message = InternalResource.loadString("add(int geometryID)", "Selection_DatasetOfOwnerLayerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
		}

		// IDs must be positive: 0 and negative values are rejected before the lock is taken.
		if (geometryID <= 0) {
			String message = InternalResource.loadString("geometryID", "Selection_TheArgumentOfGeometryIDShouldBePositive", "mapping_resources");
			throw new IllegalArgumentException(message);
		}

		// Only the native call runs under the lock; the checks above run without it. The native
		// return value is passed back unchanged.
		m_lock.lock();
		int add = SelectionNative.jni_Add(getHandle(), geometryID);
		m_lock.unlock();
		return add;
	}

	public int addRange(int[] geometryIDs) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("addRange(int[] geometryIDs)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);

		}
		if (isUserLayer) {
			if (m_layer == null) {
				String message = InternalResource.loadString("addRange(int[] geometryIDs)", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}

			if (InternalHandle.getHandle(m_layer) == 0) {
				String message = InternalResource.loadString("addRange(int[] geometryIDs)", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}

			Dataset dataset = m_layer.getDataset();
			if (dataset == null) {
				String message = InternalResource.loadString("addRange(int[] geometryIDs)", "Selection_DatasetOfOwnerLayerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			if (InternalHandle.getHandle(dataset) == 0) {
				String message = InternalResource.loadString("addRange(int[] geometryIDs)", "Selection_DatasetOfOwnerLayerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
		}
		if (geometryIDs == null) {
			String message = InternalResource.loadString("geometryIDs", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(message);
		}

		// Every ID is checked before any is added, so a bad value anywhere in the array rejects
		// the whole call. An empty array passes and goes to native code.
		for (int i : geometryIDs) {
			if (i <= 0) {
				String message = InternalResource.loadString("geometryIDs", "Selection_TheArgumentOfGeometryIDShouldBePositive",
						"mapping_resources");
				throw new IllegalArgumentException(message);
			}
		}
		m_lock.lock();
		int arg = SelectionNative.jni_AddRange(getHandle(), geometryIDs);
		m_lock.unlock();
		return arg;
	}

	public boolean remove(int geometryID) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("remove(int geometryID)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);

		}
		if (isUserLayer) {
			if (m_layer == null) {
				String message = InternalResource.loadString("remove(int geometryID)", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}

			if (InternalHandle.getHandle(m_layer) == 0) {
				String message = InternalResource.loadString("remove(int geometryID)", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}

			Dataset dataset = m_layer.getDataset();
			if (dataset == null) {
				String message = InternalResource.loadString("remove(int geometryID)", "Selection_DatasetOfOwnerLayerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			if (InternalHandle.getHandle(dataset) == 0) {
				String message = InternalResource.loadString("remove(int geometryID)", "Selection_DatasetOfOwnerLayerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
		}
		// Finds the position of the ID outside the lock; -1 means the ID is not selected and
		// throws IllegalArgumentException rather than returning false.
		int index = SelectionNative.jni_IndexOf(getHandle(), geometryID);
		if (index == -1) {
			String message = InternalResource.loadString("geometryID", "Selection_TheGeometryIDIsNotInSelection", "mapping_resources");
			throw new IllegalArgumentException(message);
		}
		m_lock.lock();
		// Removes by the position found above, not by ID.
		boolean arg = SelectionNative.jni_Remove(getHandle(), index);
		m_lock.unlock();
		return arg;
	}

	public int removeRange(int index, int count) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("removeRange(int index, int count)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);

		}
		if (isUserLayer) {
			if (m_layer == null) {
				String message = InternalResource.loadString("removeRange(int index, int count)", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}

			if (InternalHandle.getHandle(m_layer) == 0) {
				String message = InternalResource.loadString("removeRange(int index, int count)", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}


			Dataset dataset = m_layer.getDataset();
			if (dataset == null) {
				String message = InternalResource.loadString("removeRange(int index, int count)", "Selection_DatasetOfOwnerLayerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			if (InternalHandle.getHandle(dataset) == 0) {
				String message = InternalResource.loadString("removeRange(int index, int count)", "Selection_DatasetOfOwnerLayerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
		}
		// index must lie in [0, count), so an empty selection always rejects the call. The second
		// check, index + count < index, catches a negative count and int overflow. With 4
		// selected: index 2, count 2 passes (4 is not above 4); count 3 gives 5 and fails; count
		// -1 gives 1 < 2 and fails; index 1, count Integer.MAX_VALUE wraps negative and fails. A
		// count of 0 passes.
		int selectionCount = getCount();
		if (index < 0 || index >= getCount()) {
			String message = InternalResource.loadString("index", "Global_IndexOutOfBounds", "mapping_resources");
			throw new IllegalArgumentException(message);
		}
		if (index + count < index || index + count > selectionCount) {
			String message = InternalResource.loadString("count", "Selection_TheArgumentOfCountIsInvalid", "mapping_resources");
			throw new IllegalArgumentException(message);
		}

		m_lock.lock();
		int arg = SelectionNative.jni_RemoveRange(getHandle(), index, count);
		m_lock.unlock();
		return arg;
	}

	public void clear() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("clear()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		if (isUserLayer) {
			if (m_layer == null) {
				String message = InternalResource.loadString("clear()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}

			if (InternalHandle.getHandle(m_layer) == 0) {
				String message = InternalResource.loadString("clear()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}

			Dataset dataset = m_layer.getDataset();
			if (dataset == null) {
				String message = InternalResource.loadString("clear()", "Selection_DatasetOfOwnerLayerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			if (InternalHandle.getHandle(dataset) == 0) {
				String message = InternalResource.loadString("clear()", "Selection_DatasetOfOwnerLayerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}

		}

		// Clears the native list under the lock; the dataset and style caches are kept.
		m_lock.lock();
		SelectionNative.jni_Clear(getHandle());
		m_lock.unlock();
	}

	public boolean fromRecordset(Recordset recordset) {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("fromRecordset(Recordset recordset)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		if (isUserLayer) {
			if (m_layer == null) {
				String message = InternalResource.loadString("fromRecordset(Recordset recordset)", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}

			if (InternalHandle.getHandle(m_layer) == 0) {
				String message = InternalResource.loadString("fromRecordset(Recordset recordset)", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			Dataset dataset = m_layer.getDataset();
			if (dataset == null) {
				String message = InternalResource.loadString("fromRecordset(Recordset recordset)", "Selection_DatasetOfOwnerLayerHasBeenDisposed",
						"mapping_resources");
				throw new IllegalStateException(message);
			}
			if (InternalHandle.getHandle(dataset) == 0) {
				String message = InternalResource.loadString("fromRecordset(Recordset recordset)", "Selection_DatasetOfOwnerLayerHasBeenDisposed",
						"mapping_resources");
				throw new IllegalStateException(message);
			}
		}

		if (recordset == null) {
			String message = InternalResource.loadString("recordset", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(message);
		}
		long recordsetHandle = com.torrerio.data.InternalHandle.getHandle(recordset);
		if (recordsetHandle == 0) {
			String message = InternalResource.loadString("recordset", "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(message);
		}
		// A closed recordset is rejected after the null and handle checks, so it is known to be
		// live when isClosed is called.
		if (recordset.isClosed()) {
			String message = InternalResource.loadString("recordset", "Selection_RecordsetHasBeenClosed", "mapping_resources");
			throw new IllegalArgumentException(message);
		}

		// A layer-bound selection accepts only a recordset from the layer's own dataset, compared
		// by native handle.
		if (isUserLayer) {
			if (InternalHandle.getHandle(m_layer.getDataset()) != InternalHandle.getHandle(recordset.getDataset())) {
				String message = InternalResource.loadString("recoreset", "Selection_TheDatasetShouldBeIdentical", "mapping_resources");
				throw new IllegalArgumentException(message);
			}

		}
		m_lock.lock();
		// On success the native object now takes its content from the recordset. The style wrapper
		// is detached so the next getStyle fetches a new one, and both caches switch to the
		// recordset's dataset. On failure the caches are left untouched.
		boolean result = SelectionNative.jni_FromRecordset(getHandle(), recordsetHandle);
		if (result) {
			if (m_geoStyle != null) {
				InternalGeoStyle.clearHandle(m_geoStyle);
				m_geoStyle = null;
			}
			this.m_datasetVector = recordset.getDataset();
			this.m_datasource = recordset.getDataset().getDatasource();
		}

		// Keeps the recordset referenced until the native call and the dataset lookups above have
		// finished.
		InternalHandleDisposable.makeSureNativeObjectLive(recordset);

		m_lock.unlock();

		return result;
	}

	public Recordset toRecordset() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("toRecordset(boolean geometryOnly)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		if (isUserLayer) {
			if (m_layer == null) {
				String message = InternalResource.loadString("toRecordset(boolean geometryOnly)", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}

			if (InternalHandle.getHandle(m_layer) == 0) {
				String message = InternalResource.loadString("toRecordset(boolean geometryOnly)", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			Dataset dataset = m_layer.getDataset();
			if (dataset == null) {
				String message = InternalResource.loadString("toRecordset(boolean geometryOnly)", "Selection_DatasetOfOwnerLayerHasBeenDisposed",
						"mapping_resources");
				throw new IllegalStateException(message);
			}
			if (InternalHandle.getHandle(dataset) == 0) {
				String message = InternalResource.loadString("toRecordset(boolean geometryOnly)", "Selection_DatasetOfOwnerLayerHasBeenDisposed",
						"mapping_resources");
				throw new IllegalStateException(message);
			}
		}
		Recordset recordset = null;
		// getDataset may fill m_datasetVector as a side effect; the fallback below relies on that
		// cache. A selection with no live dataset throws IllegalStateException before the lock is
		// taken.
		DatasetVector datasetVector = getDataset();
		if (datasetVector == null || InternalHandle.getHandle(datasetVector) == 0) {
			String message = InternalResource.loadString("Dataset", "Selection_TheDatasetVectorNotHasBeenSetted", "mapping_resources");
			throw new IllegalStateException(message);
		}
		m_lock.lock();
		// Passes false to native code. A non-zero handle is wrapped with the dataset; on 0 the
		// method instead returns a dynamic-cursor recordset taken from the cached dataset.
		long recordsetHandle = SelectionNative.jni_ToRecordset(getHandle(),false);
		if (recordsetHandle != 0) {
			recordset = InternalRecordset.createInstance(recordsetHandle, datasetVector);
		}else {
			recordset=m_datasetVector.getRecordset(true, CursorType.DYNAMIC);
		}
		m_lock.unlock();
		return recordset;
	}

	public void dispose() {
		// Throws UnsupportedOperationException when getIsDisposable() is false. Once the handle is
		// 0, calling again does nothing.
		if (!getIsDisposable()) {
			String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "mapping_resources");
			throw new UnsupportedOperationException(message);
		}

		if (getHandle() != 0) {
			SelectionNative.jni_Delete(getHandle());
			clearHandle();
		}
	}

	@Override
	protected void clearHandle() {
		if (m_geoStyle != null) {
			InternalGeoStyle.clearHandle(m_geoStyle);
			m_geoStyle = null;
		}
		m_datasource = null;
		m_datasetVector = null;
		setHandle(0);
	}
	/**
	 * @param isEnable true 表示使能此风格标志 ; false 表示不使能此风格标志
	 */
	public void setStyleOptions(StyleOptions styleOptions, boolean isEnable){
		// Unlike most methods this skips the owner checks, and a null styleOptions throws
		// IllegalStateException. The option is sent to native code as styleOptions.value()
		// together with the flag.
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setStyleOptions(StyleOptions styleOptions, boolean isEnable)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		
		if (styleOptions == null) {
			String message = InternalResource.loadString("styleOptions", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalStateException(message);
		}
		SelectionNative.jni_SetStyleOptions(getHandle(), styleOptions.value(),isEnable);
	}
	/**
	 * @return 返回当前是否使能风格信息
	 */
	public boolean getStyleOptions(StyleOptions styleOptions){
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setStyleOptions(StyleOptions styleOptions, boolean isEnable)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		
		if (styleOptions == null) {
			String message = InternalResource.loadString("styleOptions", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// Asks native code whether the option given by styleOptions.value() is enabled; it runs
		// the same checks as setStyleOptions and no owner checks.
		return SelectionNative.jni_GetStyleOptions(getHandle(), styleOptions.value());
	}

}
