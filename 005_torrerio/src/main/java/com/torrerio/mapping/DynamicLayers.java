/*
 * Keeps an ordered Java list of DynamicLayer wrappers in step with a native collection of dynamic
 * layers belonging to a Map. add and insert call native code first and change the list only on
 * success, and a layer already in the list is refused. remove and clear drop each affected layer's
 * handle through clearHandle as well as removing it natively. Index checks use the native count
 * while get and indexOf read the Java list, so both must keep the same order.
 */
package com.torrerio.mapping;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class DynamicLayers extends InternalHandle {
	/**
	 * Java wrappers in native order: add to head inserts at 0, otherwise appends, and insert uses
	 * the same index it gave native code.
	 */
	private ArrayList<DynamicLayer> m_DynamicLayers;
	private Map m_map;
	ReentrantLock m_lock;
	/**
	 * Package-private; it shares the owning Map's lock object rather than creating its own.
	 */
	DynamicLayers(long handle,Map map) {
		setHandle(handle);
		m_map = map;
		m_lock = m_map.m_lock;
		m_DynamicLayers = new ArrayList<DynamicLayer>();
	}

	/**
	 * 获取动态图层的总数。
	 * 
	 * @return
	 */
	public int getCount() {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("getCount()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(info);
		}

		return DynamicLayersNative.jni_GetCount(getHandle());
	}

	/**
	 * 向动态图层集合中添加新的动态图层。
	 * 
	 * @param dynamicLayer 需要新增的动态图层。
	 * @param addToHead
	 *            是否添加在动态图层集合的头部。如果该参数为 true，则添加在图层集合的头部，位于动态图层的最上面；否则 添加在动态图层的尾部。
	 * @return int 表示当前索引。
	 */
	public int add(DynamicLayer dynamicLayer, Boolean addToHead) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("add()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(info);
		}

		if (dynamicLayer == null) {
			String info = InternalResource.loadString("dynamicLayer", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalStateException(info);
		}

		long handle = InternalHandle.getHandle(dynamicLayer);

		if (handle == 0) {
			String info = InternalResource.loadString("dynamicLayer", "Global_ArgumentObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(info);
		}

		int result = -1;
		// A layer already in the list returns -1 without any native call.
		if (indexOf(dynamicLayer) > -1) {
			return result;
		}
		boolean isSucceed = DynamicLayersNative.jni_Add(getHandle(), handle, addToHead);
		if (isSucceed) {
			InternalHandleDisposable.setIsDisposable(dynamicLayer, false);
			// The head position gives 0. The tail gives the native count minus one after adding,
			// so 3 layers plus one returns 3.
			if (addToHead) {
				m_DynamicLayers.add(0, dynamicLayer);
				result = 0;
			} else {
				m_DynamicLayers.add(dynamicLayer);
				result = getCount() - 1;
			}
		}
		return result;
	}

	/**
	 * 在动态图层集合中指定索引处插入新的动态图层。
	 * 
	 * @param index
	 *            动态图层的插入位置，0 表示在最上面，Count-1 表示添加到集合的最后面。
	 * @param dynamicLayer
	 *            需要新增的动态图层。
	 * @return boolean 表示动态图层是否插入成功。
	 * 
	 */
	public boolean insert(int index, DynamicLayer dynamicLayer) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("add()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(info);
		}

		// The index must be an existing position, so with 3 layers only 0 to 2 pass and 3 throws;
		// appending goes through add. An empty collection rejects every insert.
		if (index < 0 || index >= getCount()) {
			String info = InternalResource.loadString("index", "Global_IndexOutOfBounds", "mapping_resources");
			throw new IndexOutOfBoundsException(info);
		}

		if (dynamicLayer == null) {
			String info = InternalResource.loadString("dynamicLayer", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalStateException(info);
		}

		long handle = InternalHandle.getHandle(dynamicLayer);

		if (handle == 0) {
			String info = InternalResource.loadString("dynamicLayer", "Global_ArgumentObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(info);
		}
		if (indexOf(dynamicLayer) > -1) {
			return false;
		}
		boolean isSucceed = DynamicLayersNative.jni_Insert(getHandle(), index, handle);

		if (isSucceed) {
			InternalHandleDisposable.setIsDisposable(dynamicLayer, false);
			m_DynamicLayers.add(index, dynamicLayer);
		}
		return isSucceed;
	}

	/**
	 * 删除动态图层集合中指定的动态图层。
	 * 
	 * @param index
	 * @return 表示动态图层是否删除成功。
	 */
	public boolean remove(int index) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("add()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(info);
		}
		if (index < 0 || index >= getCount()) {
			String info = InternalResource.loadString("index", "Global_IndexOutOfBounds", "mapping_resources");
			throw new IndexOutOfBoundsException(info);
		}

		// The layer's handle and geometry map are released before native removal. The native
		// result is not checked, so a valid index always returns true.
		DynamicLayer obj = get(index);
		obj.clearHandle();
		DynamicLayersNative.jni_Remove(getHandle(), index);

		m_DynamicLayers.remove(index);
		return true;
	}

	/**
	 * 删除动态图层集合中的所有动态图层。
	 */
	public void clear() {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("add()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(info);
		}
		// Native layers are removed first, then each Java wrapper's handle is cleared and the list
		// emptied.
		DynamicLayersNative.jni_RemoveAll(getHandle());
		if (m_DynamicLayers != null) {
			for (DynamicLayer obj : m_DynamicLayers) {
				if (obj != null) {
					obj.clearHandle();
				}
			}
		}
		m_DynamicLayers.clear();
	}

	/**
	 * Releases the wrappers the same way as clear but with no native call, then zeroes this
	 * collection's handle.
	 */
	protected void cleanHandle() {
		if (m_DynamicLayers != null) {
			for (DynamicLayer obj : m_DynamicLayers) {
				if (obj != null) {
					obj.clearHandle();
				}
			}
		}
		m_DynamicLayers.clear();
		setHandle(0);
	}

	/**
	 * 获取指定索引处的动态图层。
	 * 
	 * @param index
	 *            需要获取的动态图层所在的索引。
	 * @return 动态图层。
	 */
	public DynamicLayer get(int index) {
		// There is no direct handle check here: getCount throws IllegalStateException on a
		// disposed collection before the list is read.
		if (index < 0 || index >= getCount()) {
			String info = InternalResource.loadString("index", "Global_IndexOutOfBounds", "mapping_resources");
			throw new IndexOutOfBoundsException(info);
		}
		return m_DynamicLayers.get(index);
	}

	/**
	 * 获取指定动态图层的索引。 该方法的索引是经过一次遍历得到的，因此如果动态图层集合中的动态图层个数较多时，建议不要使用该方法。
	 * 
	 * @param dynamicLayer
	 *            用来获取索引的动态图层。
	 * @return 获取到的索引。 index: 动态图层在动态图层集合中的索引，如果该值为 -1，则表示该动态图层不在动态图层集合中。
	 */
	public int indexOf(DynamicLayer dynamicLayer) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("add()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(info);
		}

		if (dynamicLayer == null) {
			String info = InternalResource.loadString("dynamicLayer", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalStateException(info);
		}
		long handle = InternalHandle.getHandle(dynamicLayer);
		if (handle == 0) {
			String info = InternalResource.loadString("dynamicLayer", "Global_ArgumentObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(info);
		}
		// The position comes from ArrayList.indexOf, a linear equals-based scan of the Java list,
		// not from native code.
		return m_DynamicLayers.indexOf(dynamicLayer);
	}

	/**
	 * Static factory for the package-private constructor.
	 */
	static protected DynamicLayers createInstance(long handle,Map map) {
		return new DynamicLayers(handle,map);
	}
}
