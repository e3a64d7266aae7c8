package com.torrerio.mapping;

import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stand-in for the native engine's Java API: a group of layers. The Java side keeps the wrappers of
 * the group's items in order, as LayerSnapshot does; the native group (LayerGroupNative) holds the
 * items themselves.
 */
public class LayerGroup extends Layer {
	protected Vector<LayerAddedListener> m_layerAddedListeners;
	protected Vector<LayerRemovedListener> m_layerRemovedListeners;
	protected ArrayList<Layer> m_layersList = new ArrayList<Layer>();
	protected ReentrantLock m_lock = new ReentrantLock();

	LayerGroup(long handle, LayerGroup parentGroup, Layers layers, Map map) {
		super(handle, layers, map);
		m_parentGroup = parentGroup;
		fillUGOItem();
	}

	LayerGroup(long handle, Layers layers, Map map, LayerSnapshot parentSnapshot) {
		this(handle, (LayerGroup) null, layers, map);
		m_parentSnapshot = parentSnapshot;
	}

	/** Wraps the native group's items, in native order; groups are wrapped with their own items. */
	protected void fillUGOItem() {
		int count = LayerGroupNative.jni_GetCount(getHandle());
		for (int i = 0; i < count; i++) {
			long itemHandle = LayerGroupNative.jni_GetItemByIndex(getHandle(), i);
			if (itemHandle == 0) {
				continue;
			}
			Layer item = LayerGroupNative.jni_IsLayerGroup(itemHandle) ? new LayerGroup(itemHandle, this, m_layers, m_map)
					: new Layer(itemHandle, m_layers, m_map);
			item.setParentGroup(this);
			m_layersList.add(item);
		}
	}

	public int getCount() {
		return m_layersList.size();
	}

	public Layer get(int index) {
		return m_layersList.get(index);
	}

	public int indexOf(Layer item) {
		return m_layersList.indexOf(item);
	}

	public void add(Layer item) {
		insert(-1, item);
	}

	public void insert(int index, Layer item) {
		m_lock.lock();
		try {
			if (LayerGroupNative.jni_Insert(getHandle(), InternalHandle.getHandle(item), index)) {
				item.setParentGroup(this);
				if (index >= 0 && index < m_layersList.size()) {
					m_layersList.add(index, item);
					fireLayerAdded(new LayerAddedEvent(this, item, index));
				} else {
					m_layersList.add(item);
					fireLayerAdded(new LayerAddedEvent(this, item));
				}
			}
		} finally {
			m_lock.unlock();
		}
	}

	public boolean remove(Layer item) {
		return removeLayer(item, true);
	}

	public boolean removeGroup(LayerGroup group) {
		return removeLayer(group, true);
	}

	boolean removeLayer(Layer item, boolean dispose) {
		m_lock.lock();
		try {
			int removeIndex = m_layersList.indexOf(item);
			String removeName = item.getName();
			boolean result = LayerGroupNative.jni_Remove(getHandle(), InternalHandle.getHandle(item), dispose);
			if (result) {
				m_layersList.remove(item);
				item.setParentGroup(null);
				fireLayerRemoved(new LayerRemovedEvent(this, item, removeName, removeIndex));
				if (dispose) {
					item.clearHandle();
				}
			}
			return result;
		} finally {
			m_lock.unlock();
		}
	}

	public String getAvailableCaption(String name) {
		return LayerGroupNative.jni_FindAvailableCaption(getHandle(), name);
	}

	public synchronized void addLayerAddedListener(LayerAddedListener listener) {
		if (m_layerAddedListeners == null) {
			m_layerAddedListeners = new Vector<LayerAddedListener>();
		}
		if (!m_layerAddedListeners.contains(listener)) {
			m_layerAddedListeners.insertElementAt(listener, 0);
		}
	}

	public synchronized void removeLayerAddedListener(LayerAddedListener listener) {
		if (m_layerAddedListeners != null) {
			m_layerAddedListeners.remove(listener);
		}
	}

	protected void fireLayerAdded(LayerAddedEvent event) {
		if (m_layerAddedListeners != null) {
			for (int i = m_layerAddedListeners.size() - 1; i >= 0; i--) {
				m_layerAddedListeners.elementAt(i).layerAdded(event);
			}
		}
	}

	public synchronized void addLayerRemovedListener(LayerRemovedListener listener) {
		if (m_layerRemovedListeners == null) {
			m_layerRemovedListeners = new Vector<LayerRemovedListener>();
		}
		if (!m_layerRemovedListeners.contains(listener)) {
			m_layerRemovedListeners.insertElementAt(listener, 0);
		}
	}

	public synchronized void removeLayerRemovedListener(LayerRemovedListener listener) {
		if (m_layerRemovedListeners != null) {
			m_layerRemovedListeners.remove(listener);
		}
	}

	protected void fireLayerRemoved(LayerRemovedEvent event) {
		if (m_layerRemovedListeners != null) {
			for (int i = m_layerRemovedListeners.size() - 1; i >= 0; i--) {
				m_layerRemovedListeners.elementAt(i).layerRemoved(event);
			}
		}
	}

	public Layer findLayer(String name) {
		Layer found = super.findLayer(name);
		for (int i = 0; found == null && i < m_layersList.size(); i++) {
			found = m_layersList.get(i).findLayer(name);
		}
		return found;
	}

	Layer findLayer(long itemHandle) {
		Layer found = super.findLayer(itemHandle);
		for (int i = 0; found == null && i < m_layersList.size(); i++) {
			found = m_layersList.get(i).findLayer(itemHandle);
		}
		return found;
	}

	void getContainedLayers(ArrayList<Layer> layers, boolean isVisibleOnly) {
		if (isVisibleOnly && !isVisible()) {
			return;
		}
		for (Layer item : m_layersList) {
			item.getContainedLayers(layers, isVisibleOnly);
		}
	}
}
