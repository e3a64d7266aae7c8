/*
 * Keeps a Java list that mirrors the child layers of a native layer snapshot: fillUGOItem builds
 * the list from the native handle, and each later insert or remove calls the native side first,
 * changing the list and firing events only when that call succeeds. Child groups report their
 * changes through the shared Layers object as snapshot added or removed events, while plain layers
 * notify this snapshot's own LayerAdded and LayerRemoved listeners. Inserts and removals hold
 * m_lock, and many public methods throw IllegalStateException once the handle is 0.
 */
package com.torrerio.mapping;

import com.torrerio.data.DatasetGroup;

/**
 * 图层快照，继承于LayerGroup类，集合Layer类和LayerGroup类的方法。
 */
public class LayerSnapshot extends LayerGroup {
	 protected LayerSnapshot(long handle, Layers layers, Map map){
		 super(handle, null, layers, map);
	 }

	/**
	 * Rebuilds m_layersList from the native children in native order and skips zero handles. The
	 * chart check runs before the group check, so an item that reports both is wrapped as a
	 * LayerChart. Each child gets a null parent group and this snapshot as its parent snapshot, so
	 * a later insert or remove routes back here.
	 */
	@Override
	protected void fillUGOItem() {

		int count = LayerSnapshotNative.jni_GetCount(getHandle());
		for(int i = 0; i < count; i++)
		{
			long itemHandle = LayerSnapshotNative.jni_GetItemByIndex(getHandle(), i);
			if(itemHandle != 0)
			{
				boolean isChartLayer = LayerNative.jni_IsChartLayer(itemHandle);
				boolean isGroup = LayerGroupNative.jni_IsLayerGroup(itemHandle);
				if (isChartLayer) {
					//多维可视化
					long subDatasetGroupHandle = LayerChartNative.jni_GetDatasetGroup(itemHandle);
					// Turns the native dataset group handle into a managed DatasetGroup through
					// the map's workspace, so the chart layer holds a Java-side object.
					DatasetGroup datasetGroup = InternalToolkitMapping.toMangedDatasetGroup(
							m_map.getWorkspace(), subDatasetGroupHandle);
					LayerChart layerChart = new LayerChart(itemHandle, m_layers, m_map,datasetGroup);
					layerChart.setParentGroup(null);
					layerChart.setParentSnapshot(this);
					m_layersList.add(layerChart);
				} else if(isGroup) //LayerGroup，递归获取下层的LayerInfo信息
				{
					LayerGroup temp = new LayerGroup(itemHandle, m_layers,m_map,this);
					m_layersList.add(temp);
					temp.setParentSnapshot(this);
					temp.setParentGroup(null);
				}
				else //VectorLayer, BuildinTiledMapLayer,Layer，不会包含子项，直接添加
				{
					Layer temp = new Layer(itemHandle, m_layers, m_map);
					temp.setParentGroup(null);
					temp.setParentSnapshot(this);
					m_layersList.add(temp);
					temp.getDataset();
				}
			}

		}
	}

	@Override
	protected void clearHandle()
	{
		super.clearHandle();
	}

	/**
	 * Returns the size of the Java list, not a native count, so the result reflects fillUGOItem
	 * plus any later inserts and removals made through this class.
	 */
	public int getCount()
	{
		if(this.getHandle() == 0)
	    {
		   String message =
		    InternalResource
		    .loadString("getCount()","Handle_ObjectHasBeenDisposed","mapping_resources");
		    throw new IllegalStateException(message);
	    }
	    return m_layersList.size();
	}

	public Layer get(int index)
	{
		if(this.getHandle() == 0)
	    {
		   String message =
    		    InternalResource
    		    .loadString("getItem(int index)","Handle_ObjectHasBeenDisposed","mapping_resources");
    		    throw new IllegalStateException(message);
	    }
		// Valid indexes run from 0 to count minus 1; with 3 layers, index 3 throws
		// IndexOutOfBoundsException.
		if(index<0||index>=getCount())
		{
		   String message =
		    InternalResource
		    .loadString("index","Global_IndexOutOfBounds","mapping_resources");
		    throw new IndexOutOfBoundsException(message);
		}
		return m_layersList.get(index);
	}

	/**
	 * Does not add the snapshot itself; it hands the same collection to each child in list order.
	 * A hidden snapshot with isVisibleOnly set skips its whole subtree.
	 */
	void getContainedLayers(java.util.ArrayList<Layer> colls, boolean isVisibleOnly)
	{
		if (isVisibleOnly && !isVisible())
		{
			return;
		}
		for(Layer item :m_layersList)
		{
			item.getContainedLayers(colls, isVisibleOnly);
		}
	}

	/**
	 * Rejects null and disposed items, then returns the item's position in the Java list, or -1
	 * when it is not a direct child.
	 */
	public int indexOf(Layer item)
	{
		if(this.getHandle() == 0)
	    {
		   String message =
		    InternalResource
		    .loadString("getItem(int index)","Handle_ObjectHasBeenDisposed","mapping_resources");
		    throw new IllegalStateException(message);
	    }
		if (item == null)
		{
			throw new IllegalArgumentException(InternalResource.loadString("dataset", "Global_ArgumentNull","mapping_resources"));
		}

		long itemHandle = InternalHandle.getHandle(item);
		if (itemHandle == 0)
		{
			throw new IllegalArgumentException(InternalResource.loadString("dataset", "Global_ArgumentObjectHasBeenDisposed","mapping_resources"));
		}
		return this.m_layersList.indexOf(item);
	}

	public void add(Layer item)
	{
		if (item == null)
		{
			throw new IllegalArgumentException(InternalResource.loadString("dataset", "Global_ArgumentNull","mapping_resources"));
		}

		long itemHandle = InternalHandle.getHandle(item);
		if (itemHandle == 0)
		{
			throw new IllegalArgumentException(InternalResource.loadString("dataset", "Global_ArgumentObjectHasBeenDisposed","mapping_resources"));
		}

		// Passes -1 as the index, which internalInsert treats as an append.
		internalInsert(-1, item, itemHandle);
	}

	public void insert(int index, Layer item)
	{
		if (item == null)
		{
			throw new IllegalArgumentException(InternalResource.loadString("dataset", "Global_ArgumentNull","mapping_resources"));
		}

		long itemHandle = InternalHandle.getHandle(item);
		if (itemHandle == 0)
		{
			throw new IllegalArgumentException(InternalResource.loadString("dataset", "Global_ArgumentObjectHasBeenDisposed","mapping_resources"));
		}

		// Index may equal the count so the layer can go at the end; with 3 layers, 0 to 3 are
		// accepted.
		if (index < 0 || index > this.getCount())
		{
			throw new IllegalArgumentException(InternalResource.loadString("index", "Global_IndexOutOfBounds","mapping_resources"));
		}

		internalInsert(index, item, itemHandle);
	}

	/**
	 * Does its steps in order: reject a snapshot, detach the item from its current owner, insert
	 * natively, then update the list and fire an event. The owner is the parent group if set, else
	 * the parent snapshot, else the top-level Layers. Detaching passes false for dispose so the
	 * native layer survives the move.
	 */
	private void internalInsert(int index, Layer item, long itemHandle)
	{
		try {
			m_lock.lock();
			if (item instanceof LayerSnapshot)
			{
				throw new IllegalArgumentException(InternalResource.loadString("index", "LayerSnapshotInsertLayerSnapshotIsIllegal","mapping_resources"));
			}

			if (item.getParentGroup() != null)
			{
				item.getParentGroup().removeLayer(item, false);
			}
			else if (item.getParentSnapshot() != null)
			{
				item.getParentSnapshot().removeLayer(item, false);
			}
			else
			{
				m_layers.removeLayer(item, false);
			}

			if (LayerSnapshotNative.jni_Insert(getHandle(), itemHandle, index))
			{
				item.setParentSnapshot(this);
				if (item instanceof LayerGroup)
				{
					// For a group, an out-of-range index such as -1 appends, and index is reset to
					// the old size so the event reports the real position; appending to 4 items
					// reports 4.
					int size = m_layersList.size();
					if (index >= 0 && index < m_layersList.size())
					{
						m_layersList.add(index, item);
					}
					else
					{
						m_layersList.add(item);
						index = size;
					}

					// Group additions are announced to the Layers object's listeners, with the
					// Layers object as the source, not to this snapshot's listeners.
					LayerSnapshotAddedEvent arg = new LayerSnapshotAddedEvent(m_layers, (LayerGroup)item, this, index);
					m_layers.fireLayerSnapshotAdded(arg);
				}
				else
				{
					LayerAddedEvent arg = null;
					if (index >= 0 && index < m_layersList.size())
					{
						m_layersList.add(index, item);
						arg = new LayerAddedEvent(this, item, index);
					}
					else
					{
						// An appended plain layer gets the event form without an index.
						m_layersList.add(item);
						arg = new LayerAddedEvent(this, item);
					}

					fireLayerAdded(arg);
				}
			}
		}
		finally
		{
			m_lock.unlock();
		}
	}

	public boolean remove(Layer item)
	{
		// Public removal always disposes the native layer; moves go through removeLayer with
		// dispose false instead.
		return removeLayer(item, true);
	}

	boolean removeLayer(Layer item, boolean dispose)
	{
		try {
			m_lock.lock();
			if (item == null)
			{
				throw new IllegalArgumentException(InternalResource.loadString("dataset", "Global_ArgumentNull","mapping_resources"));
			}

			long itemHandle = InternalHandle.getHandle(item);
			if (itemHandle == 0)
			{
				throw new IllegalArgumentException(InternalResource.loadString("dataset", "Global_ArgumentObjectHasBeenDisposed","mapping_resources"));
			}

			// Index and name are read before the native call and before the list removal, so the
			// event reports where the item was; the index is -1 if the item is not a direct child.
			int removeIndex = m_layersList.indexOf(item);
			String removeName = item.getName();
			boolean result = LayerSnapshotNative.jni_Remove(getHandle(), itemHandle, dispose);
			if (result)
			{
				m_layersList.remove(item);
				item.setParentSnapshot(null);
				if (item instanceof LayerGroup)
				{
					LayerSnapshotRemovedEvent arg = new LayerSnapshotRemovedEvent(m_layers, (LayerGroup)item, this, removeIndex);
					m_layers.fireLayerSnapshotRemoved(arg);
				}
				else
				{
					LayerRemovedEvent arg = new LayerRemovedEvent(this, item, removeName, removeIndex);
					fireLayerRemoved(arg);
				}

				// The handle is cleared only after the events fire, so listeners receive the layer
				// before it is invalidated.
				if (dispose)
				{
					item.clearHandle();
				}
			}
			return result;
		}
		finally
		{
			m_lock.unlock();
		}
	}

	public LayerGroup addGroup(String name)
	{
		if(this.getHandle() == 0)
	    {
			String message =
    		    InternalResource
    		    .loadString("addGroup(String groupName)","Handle_ObjectHasBeenDisposed","mapping_resources");
    		    throw new IllegalStateException(message);
	    }
		// A null name becomes an empty string, and -1 appends the new group at the end.
		if (name == null)
		{
			name = "";
		}

		return internalInsertGroup(-1, name);
	}

	public LayerGroup insertGroup(int index, String name)
	{
		if(this.getHandle() == 0)
	    {
			String message =
    		    InternalResource
    		    .loadString("insertGroup(int index, String groupName)","Handle_ObjectHasBeenDisposed","mapping_resources");
    		    throw new IllegalStateException(message);
	    }
		// Same range rule as insert: 0 to the count inclusive.
		if (index < 0 || index > getCount())
		{
			throw new IllegalArgumentException(InternalResource.loadString("index", "Global_IndexOutOfBounds","mapping_resources"));
		}

		if (name == null)
		{
			name = "";
		}

		return internalInsertGroup(index, name);
	}

	private LayerGroup internalInsertGroup(int index, String name)
	{
		try {
			m_lock.lock();
			LayerGroup firstGroup = null;
			// The native side creates the group at the given index, and the wrapper takes this
			// snapshot as its parent, so both sides agree on placement.
			long newGroupHandle = LayerSnapshotNative.jni_InsertGroup(getHandle(), name, index);
			firstGroup = new LayerGroup(newGroupHandle, m_layers,m_map,this);
			firstGroup.setMap(m_map);
			if (index >= 0 && index < m_layersList.size())
			{
				m_layersList.add(index, firstGroup);
			}
			else
			{
				m_layersList.add(firstGroup);
				// This reports the new group's position, size after adding minus one. For example,
				// appending to 3 items reports 3.
				index = m_layersList.size() - 1;
			}

			LayerSnapshotAddedEvent arg = new LayerSnapshotAddedEvent(this, firstGroup, this, index);
			m_layers.fireLayerSnapshotAdded(arg);
			return firstGroup;
		}
		finally
		{
			m_lock.unlock();
		}
	}

	public boolean removeGroup(LayerGroup group)
	{
		if(this.getHandle() == 0)
	    {
		   String message =
    		    InternalResource
    		    .loadString("removeGroup(LayerGroup group)","Handle_ObjectHasBeenDisposed","mapping_resources");
    		    throw new IllegalStateException(message);
	    }
		// Returns false without any native call when the group is not a direct child. On success
		// the group is taken out of the list, announced through Layers, and its handle is cleared
		// last.
		int removeIndex = this.m_layersList.indexOf(group);
		if (removeIndex < 0)
		{
			return false;
		}

		boolean result = LayerSnapshotNative.jni_Remove(getHandle(), InternalHandle.getHandle(group), true);
		if (result)
		{
			m_layersList.remove(group);
			LayerSnapshotRemovedEvent arg = new LayerSnapshotRemovedEvent(this, group, this, removeIndex);
			m_layers.fireLayerSnapshotRemoved(arg);
			group.clearHandle();
		}
		return result;
	}

	/**
	 * Moves every child out to this snapshot's own position and then removes the snapshot; it
	 * always returns true. Children are taken from last to first and each is inserted at the same
	 * baseIndex, which keeps their original order. For children A, B, C at base 2, inserting C,
	 * then B, then A at 2 leaves A, B, C at 2 to 4. Without a parent group, the snapshot finds its
	 * own position in Layers by name.
	 */
	public boolean ungroup()
	{
		if(this.getHandle() == 0)
	    {
			String message =
    		    InternalResource
    		    .loadString("ungroup()","Handle_ObjectHasBeenDisposed","mapping_resources");
    		    throw new IllegalStateException(message);
	    }
		if (m_parentGroup != null)
		{
			int baseIndex = m_parentGroup.indexOf(this);
			Layer layer = null;
			for (int i = getCount() - 1; i >= 0; i--)
			{
				layer = get(i);
				m_parentGroup.insert(baseIndex, layer);
			}
			m_parentGroup.remove(this);
		}
		else
		{
			int baseIndex = this.m_layers.indexOf(getName());
			Layer layer = null;
			for (int i = m_layersList.size() - 1; i >= 0; i--)
			{
				layer = m_layersList.get(i);
				m_layers.addLayer(baseIndex, layer);
			}
			m_layers.remove(this);
		}
		return true;
	}


	/**
	 * New listeners go to the front of the Vector, and fireLayerAdded walks from the back, so
	 * listeners are called in registration order; adding one already present does nothing.
	 */
	@Override
	public synchronized void addLayerAddedListener(LayerAddedListener listener) {
		if (m_layerAddedListeners == null) {
			m_layerAddedListeners = new java.util.Vector<LayerAddedListener>();
		}

		if (!m_layerAddedListeners.contains(listener)) {
			m_layerAddedListeners.insertElementAt(listener, 0);
		}
	}

	@Override
	public synchronized void removeLayerAddedListener(LayerAddedListener listener) {
		if (m_layerAddedListeners != null && m_layerAddedListeners.contains(listener)) {
			m_layerAddedListeners.remove(listener);
		}
	}

	@Override
	protected void fireLayerAdded(LayerAddedEvent event) {
		// Walks the shared Vector directly rather than a copy, and does nothing if no listener was
		// ever added.
		if (this.m_layerAddedListeners != null) {
			java.util.Vector<LayerAddedListener> listeners = this.m_layerAddedListeners;
			for (int i = listeners.size()-1; i >= 0; i--) {
				listeners.elementAt(i).layerAdded(event);
			}
		}
	}

	/**
	 * Uses the same scheme as the added listeners: front insertion, duplicates ignored, and calls
	 * in registration order from fireLayerRemoved.
	 */
	@Override
	public synchronized void addLayerRemovedListener(LayerRemovedListener listener) {
		if (m_layerRemovedListeners == null) {
			m_layerRemovedListeners = new java.util.Vector<LayerRemovedListener>();
		}

		if (!m_layerRemovedListeners.contains(listener)) {
			m_layerRemovedListeners.insertElementAt(listener, 0);
		}
	}

	@Override
	public synchronized void removeLayerRemovedListener(LayerRemovedListener listener) {
		if (m_layerRemovedListeners != null && m_layerRemovedListeners.contains(listener)) {
			m_layerRemovedListeners.remove(listener);
		}
	}

	@Override
	protected void fireLayerRemoved(LayerRemovedEvent event) {
		if (this.m_layerRemovedListeners != null) {
			java.util.Vector<LayerRemovedListener> listeners = this.m_layerRemovedListeners;
			for (int i = listeners.size()-1; i >= 0; i--) {
				listeners.elementAt(i).layerRemoved(event);
			}
		}
	}

	@Override
	public String getAvailableCaption(String name) {
		if(this.getHandle() == 0)
	    {
			String message =
    		    InternalResource
    		    .loadString("getAvailableCaption()","Handle_ObjectHasBeenDisposed","mapping_resources");
    		    throw new IllegalStateException(message);
	    }
		// Rejects null and all-whitespace names before asking the native snapshot for a caption
		// based on the name.
		if (name == null || name.trim().isEmpty()) {
			throw new IllegalArgumentException(InternalResource.loadString("layerName", "Global_StringIsNullOrEmpty","mapping_resources"));
		}

	    String caption= LayerSnapshotNative.jni_FindAvailableCaption(getHandle(), name);
		return caption;
	}

	/**
	 * Checks this snapshot first through the superclass, then searches each child depth-first in
	 * list order; the first match wins and null means no match.
	 */
	@Override
	public Layer findLayer(String name) {
		Layer temp = super.findLayer(name);
		if(temp != null)
			return temp;
		for(int i = 0;i<m_layersList.size();i++)
		{
			temp = m_layersList.get(i).findLayer(name);
			if(temp != null)
				return temp;
		}
		return null;        
	}

	@Override
	Layer findLayer(long itemHandle) {
		Layer temp = super.findLayer(itemHandle);
		if(temp != null)
			return temp;
		for(int i = 0;i<m_layersList.size();i++)
		{
			temp = m_layersList.get(i).findLayer(itemHandle);
			if(temp != null)
				return temp;
		}
		return null;        
	}
}
