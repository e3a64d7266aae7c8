/*
 * Holds the child groups of one DatasetGroup as a Java list of DatasetGroup wrappers that mirrors
 * the native children position by position. The list is filled from native code when the
 * collection is built, grown by create and refreshManagedItem, and shrunk by delete, while lookups
 * by name and the count come straight from native calls. Creating and deleting fire events to
 * registered listeners, and deletion can be cancelled beforehand. clearHandle disposes every
 * wrapped child and leaves the collection unusable.
 */
package com.torrerio.data;

import java.util.ArrayList;
import java.util.Vector;

public class DatasetGroups {

	private DatasetGroup m_parent;	
	/**
	 * Index i here is meant to match native child i: get(int) reads this list, indexOf asks native
	 * code, and delete uses that native index to pick the wrapper to remove.
	 */
	private ArrayList<DatasetGroup> m_childGroups;
	private Vector<DatasetGroupDeletingListener> m_deletingListeners;
	private Vector<DatasetGroupDeletedListener> m_deletedListeners;
	private Vector<DatasetGroupCreatedListener> m_createdListeners;
	
	DatasetGroups(DatasetGroup parent) {
		this.m_parent = parent;
		this.initializeChildren();
	}
	
	private void initializeChildren() {
		
		m_childGroups = new ArrayList<DatasetGroup>();
		
		// The count comes from native code, and each child handle is wrapped with the owning
		// group's datasource and the owning group as parent.
		int count = getCount();
		long handle = m_parent.getHandle();
		DatasetGroup group = null;
		for(int i=0; i<count; i++) {
			long childHandle = DatasetGroupNative.jni_GetChildHanlde(handle, i);
			group = new DatasetGroup(childHandle, m_parent.getDatasource(), m_parent);
			m_childGroups.add(group);
		}
		
	} 
	
	/**
	 * @param index 索引值，从0开始。
	 * @return 返回根节点下指定索引的子节点。
	 */
	public DatasetGroup get(int index) {
		
		if(m_parent == null || m_parent.getHandle() == 0) {
			String message = InternalResource.loadString("", "Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		
		// Served from the cached list; an index outside it makes ArrayList throw
		// IndexOutOfBoundsException.
		return m_childGroups.get(index);
	}
	
	/**
	 * @param name 数据集分组名称。
	 * @return 返回指定名称的数据集分组。
	 */
	public DatasetGroup get(String name) {
		if(m_parent == null || m_parent.getHandle() == 0) {
			String message = InternalResource.loadString("", "Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		
		DatasetGroup group = null;
		
		// The native index is used directly on the cached list, so a name that exists natively
		// resolves to the wrapper at the same position.
		int index = this.indexOf(name);
		if(index != -1) {
			group = m_childGroups.get(index);
		}
		
		return group;
	}
	
	/**
	 * @return 返回子节点的数目。
	 */
	public int getCount() {
		if(m_parent == null || m_parent.getHandle() == 0) {
			String message = InternalResource.loadString("", "Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		
		return DatasetGroupNative.jni_GetChildCount(m_parent.getHandle());
	}
	
	/**
	 * @param name 数据集分组名称。
	 * @return 返回指定名称的数据集分组的索引值。
	 */
	public int indexOf(String name) {
		
		if(m_parent == null || m_parent.getHandle() == 0) {
			String message = InternalResource.loadString("", "Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		return DatasetGroupNative.jni_IndexOfChildGroup(m_parent.getHandle(), name);
	}
	
	/**
	 * @param name 要创建的数据集分组的名称
	 * @return 新创建的数据集分组
	 */
	public DatasetGroup create (String name) {
		
		if(m_parent == null || m_parent.getHandle() == 0) {
			String message = InternalResource.loadString("", "Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		
		// A name already present among the children throws before any native change is made.
		if(this.contains(name) && this.indexOf(name) != -1) {
			String message = InternalResource.loadString("name", "Global_SpecifiedNameAlreadyExist", "data_resources");
			throw new IllegalArgumentException(message);
		}
		
		DatasetGroup group = null;
		
		long handle = DatasetGroupNative.jni_CreateGroup(m_parent.getHandle(), name);
		// A zero handle from native code means nothing was created: no wrapper is added and null
		// is returned.
		if(handle != 0) {
			group = new DatasetGroup(handle, m_parent.getDatasource(), m_parent);
			m_childGroups.add(group); 
		}
		DatasetGroupCreatedEvent e = new DatasetGroupCreatedEvent(this, name);
		this.fireCreated(e);
		
		return group;
	}
	
	/**
	 * @param name 数据集分组名称。
	 * @return 此集合中是否存在指定名称的数据集分组。
	 */
	public boolean contains(String name) {
		if(m_parent == null || m_parent.getHandle() == 0) {
			String message = InternalResource.loadString("", "Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		return this.indexOf(name) != -1;
	}
	
	/**
	 * @param name 要删除的数据集分组名称
	 * @return 移除子分组是否成功
	 */
	public boolean delete(String name) {
		
		if(m_parent == null || m_parent.getHandle() == 0) {
			String message = InternalResource.loadString("", "Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		
		int index = this.indexOf(name);
		
		// An absent name counts as already deleted: the method returns true and fires no events.
		if(index == -1) {
			return true;
		}
		
		boolean bDelete = false;
		DatasetGroupDeletingEvent e = new DatasetGroupDeletingEvent(this, name, false);
		this.fireDeleting(e);
		// Listeners may cancel through the deleting event; then, or when the native delete reports
		// false, the method returns false and the cached list is left unchanged.
		if(!e.isCancel()) {
			bDelete = DatasetGroupNative.jni_DeleteChildGroup(m_parent.getHandle(), name);
			if(bDelete) {
				// The wrapper is disposed before it leaves the list, so references to it held
				// elsewhere throw on use instead of pointing at a deleted native group.
				DatasetGroup group = m_childGroups.get(index);
				group.clearHandle();
				m_childGroups.remove(index);
				DatasetGroupDeletedEvent deletedEvent = new DatasetGroupDeletedEvent(this, name);
				this.fireDeleted(deletedEvent);
			}
		}
		
		return bDelete;
	}
	
	/**
	 * 清空自身的句柄
	 */
	protected void clearHandle() {
		
		this.m_parent = null;
		// Clears every child, and each child clears its own children, so the whole subtree is
		// disposed; afterwards m_parent is null, so every public method throws.
		for(DatasetGroup group : m_childGroups) {
			group.clearHandle();
		}
		m_childGroups.clear();
		m_childGroups = null;
		
	}
	
	public synchronized void addCreatedListener(DatasetGroupCreatedListener l) {
		if(m_createdListeners == null) {
			m_createdListeners = new Vector<DatasetGroupCreatedListener>();
		}
		if(!m_createdListeners.contains(l)) {
			// Listener lists follow the same rule as in DatasetGroup: newest at the front and
			// fired from the back, so calls run in registration order, and duplicates are ignored.
			m_createdListeners.insertElementAt(l, 0);
		}
	}
	
	public synchronized void removeCreatedListener(DatasetGroupCreatedListener l) {
		if(m_createdListeners != null && m_createdListeners.contains(l)) {
			m_createdListeners.remove(l);
		}
	}

	public synchronized void addDeletingListener(DatasetGroupDeletingListener l) {
		if(m_deletingListeners == null) {
			m_deletingListeners = new Vector<DatasetGroupDeletingListener>();
		}
		if(!m_deletingListeners.contains(l)) {
			m_deletingListeners.insertElementAt(l, 0);
		}
	}

	public synchronized void removeDeletingListener(DatasetGroupDeletingListener l) {
		if(m_deletingListeners != null && m_deletingListeners.contains(l)) {
			m_deletingListeners.remove(l);
		}
	}

	public synchronized void addDeletedListener(DatasetGroupDeletedListener l) {
		if(m_deletedListeners == null) {
			m_deletedListeners = new Vector<DatasetGroupDeletedListener>();
		}
		if(!m_deletedListeners.contains(l)) {
			m_deletedListeners.insertElementAt(l, 0);
		}
	}

	public synchronized void removeDeletedListener(DatasetGroupDeletedListener l) {
		if(m_deletedListeners != null && m_deletedListeners.contains(l)) {
			m_deletedListeners.remove(l);
		}
	}
	
	protected void fireCreated(DatasetGroupCreatedEvent e) {
		if(m_createdListeners != null) {
			Vector<DatasetGroupCreatedListener> temp = (Vector)m_createdListeners;
			for(int i = temp.size() - 1; i >= 0; i--) {
				DatasetGroupCreatedListener listener = temp.elementAt(i);
				listener.datasetGroupCreated(e);
			}
		}
	}
	
	protected void fireDeleting(DatasetGroupDeletingEvent e) {
		if(m_deletingListeners != null) {
			Vector<DatasetGroupDeletingListener> temp = (Vector)m_deletingListeners;
			for(int i = temp.size() - 1; i >= 0; i--) {
				DatasetGroupDeletingListener listener = temp.elementAt(i);
				listener.datasetGroupDeleting(e);
			}
		}
	}
	
	protected void fireDeleted(DatasetGroupDeletedEvent e) {
		if(m_deletedListeners != null) {
			Vector<DatasetGroupDeletedListener> temp = (Vector)m_deletedListeners;
			for(int i = temp.size() - 1; i >= 0; i--) {
				DatasetGroupDeletedListener listener = temp.elementAt(i);
				listener.datasetGroupDeleted(e);
			}
		}
	}
		
	/**
	 * Extends the cached list up to the native child count and then does the same for every
	 * child's collection, all the way down the tree.
	 */
	void refreshManagedItem() {
		
		int size = m_childGroups.size();
		int count = getCount();
		DatasetGroup group = null;
		long handle = 0;
		long parentHandle = m_parent.getHandle();

		// Only positions from the cached size up to the native count are wrapped. For example,
		// with 2 cached wrappers and 4 native children, indices 2 and 3 are wrapped and a created
		// event fires for each, while existing wrappers are left as they are.
		for(int i=size; i<count; i++) {
			handle = DatasetGroupNative.jni_GetChildHanlde(parentHandle, i);
			group = new DatasetGroup(handle, m_parent.getDatasource(), m_parent);
			m_childGroups.add(group);
			DatasetGroupCreatedEvent e = new DatasetGroupCreatedEvent(this, group.getName());
			this.fireCreated(e);
		}
		// getChildGroups builds a child's collection from native state on first use, so recursing
		// into a fresh one adds nothing at that level but still walks further down.
		for(DatasetGroup tempGroup : m_childGroups) {
			tempGroup.getChildGroups().refreshManagedItem();
		}
	} 
	
}
