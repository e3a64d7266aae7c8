/*
 * Wraps one node of a native dataset-group tree owned by a datasource. Reads and writes go through
 * DatasetGroupNative using the stored handle, while the parent link, the datasource and the child
 * collection are kept on the Java side. Every public accessor first checks that the handle is
 * non-zero, so each of them throws IllegalStateException once clearHandle has run. Renaming and
 * removing fire a cancellable before-event, call native code only if no listener cancelled, and
 * then fire an after-event; adding fires only the after-event. Datasets are matched to group
 * entries through their table names.
 */
package com.torrerio.data;

import java.util.Vector;

public class DatasetGroup extends InternalHandle {

	private DatasetGroup m_parent;
	/**
	 * Created on the first call to getChildGroups, so a group whose children are never asked for
	 * never builds wrappers for them.
	 */
	private DatasetGroups m_childGroups;
	private Datasource m_datasource;
	/**
	 * Each listener list stays null until its first add call, and the fire methods treat null as
	 * having no listeners.
	 */
	private Vector<DatasetGroupRenamedListener> m_renamedListeners;
	private Vector<DatasetGroupRenamingListener> m_renamingListeners;
	private Vector<DatasetGroupItemAddedListener> m_addedListeners;
	private Vector<DatasetGroupItemRemovingListener> m_removingListeners;
	private Vector<DatasetGroupItemRemovedListener> m_removedListeners;
	
	/**
	 * Package-private: DatasetGroups makes these from a native child handle, passing its own
	 * owner's datasource and that owner as the parent.
	 */
	DatasetGroup(long handle, Datasource datasource, DatasetGroup parent) {
		setHandle(handle);
		this.m_datasource = datasource;
		this.m_parent = parent;
	}
	
	/**
	 * @return 返回数据集分组的父节点。
	 */
	public DatasetGroup getParent() {
		
		if(getHandle() == 0) {
			String message = InternalResource.loadString("", "Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		
		return m_parent;
	}
	
	/**
	 * @return 返回子节点的集合。
	 */
	public DatasetGroups getChildGroups() {

		if(getHandle() == 0) {
			String message = InternalResource.loadString("", "Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if(m_childGroups == null) {
			// The DatasetGroups constructor reads the native children at once, so the list
			// reflects native state as of this first call.
			m_childGroups = new DatasetGroups(this);
		}
		
		return m_childGroups;
	}
	
	/**
	 * @return 返回数据集分组名称。
	 */
	public String getName() {
		if(getHandle() == 0) {
			String message = InternalResource.loadString("", "Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		
		return DatasetGroupNative.jni_GetName(getHandle());
	}
	
	/**
	 * @param newName 设置数据集分组名称
	 */
	public void setName(String newName) {
		if(getHandle() == 0) {
			String message = InternalResource.loadString("", "Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// The name clash is checked among the siblings in the parent's child collection; a group
		// with no parent skips this check.
		if(m_parent != null && m_parent.getChildGroups().contains(newName)) {
			String message = InternalResource.loadString("name", "Global_SpecifiedNameAlreadyExist", "data_resources");
			throw new IllegalArgumentException(message);
		}
		
		String oldName = getName();
		// The cancel flag starts false; a renaming listener can set it to stop the change, and
		// then neither the native rename nor the renamed event happens.
		DatasetGroupRenamingEvent renamingEvent = new DatasetGroupRenamingEvent(this, oldName, newName, false);
		this.fireRenaming(renamingEvent);
		if(!renamingEvent.isCancel()) {
			DatasetGroupNative.jni_SetName(getHandle(), newName);
			DatasetGroupRenamedEvent renamedEvent = new DatasetGroupRenamedEvent(this, oldName, newName);
			this.fireRenamed(renamedEvent);
		}
	}
	
	/**
	 * @param index 指定数据集的索引值。
	 * @return 返回指定索引处的数据集实例
	 */
	public Dataset get(int index) {
		if(getHandle() == 0) {
			String message = InternalResource.loadString("", "Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		
		Dataset dataset = null;
		// The native side gives back a table name for the position, which is resolved to a Dataset
		// through the datasource's dataset collection; the result is whatever
		// getDatasetByTableName returns for that name.
		String tableName = DatasetGroupNative.jni_GetDatasetTableName(getHandle(), index);
		dataset = this.getDatasource().getDatasets().getDatasetByTableName(tableName);
		
		return dataset;
	}
	
	/**
	 * @return 所在分组的数据源
	 */
	public Datasource getDatasource() {
		if(getHandle() == 0) {
			String message = InternalResource.loadString("", "Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		return m_datasource;
	}
	
	/**
	 * @return 返回指定数据集分组中数据集的数量。
	 */
	public int getCount() {
		if(getHandle() == 0) {
			String message = InternalResource.loadString("", "Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		
		return DatasetGroupNative.jni_GetDatasetCount(getHandle());
	}
	
	/**
	 * @param dataset 要添加的数据集
	 */
	public int add(Dataset dataset) {
		
		if(getHandle() == 0) {
			String message = InternalResource.loadString("", "Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		
		// The duplicate check goes through indexOf, which first maps the dataset's name to its
		// table name.
		if(this.indexOf(dataset.getName()) != -1) {
			String message = InternalResource.loadString("", "Global_SpecifiedNameAlreadyExist", "data_resources");
			throw new IllegalArgumentException(message);
		}
		
		// Reference comparison: the dataset must belong to this very datasource object, not merely
		// an equal one.
		if(dataset.getDatasource() != this.getDatasource()) {
			String message = InternalResource.loadString("", "DatasetGroup_AndDatasetMustBeInTheSameDatasource", "data_resources");
			throw new IllegalArgumentException(message);
		}
		
		int index = -1;
		// The native call supplies the index that add returns; the added event then carries the
		// dataset's name, not its index.
		index = DatasetGroupNative.jni_AddDataset(getHandle(), dataset.getHandle());
		DatasetGroupItemAddedEvent event = new DatasetGroupItemAddedEvent(this, dataset.getName());
		this.fireAdded(event);
		
		return index;
	}
	
	/**
	 * @param datasetName 要移除的数据集名称
	 * @return 是否移除成功。
	 */
	public boolean remove(String datasetName) {
		
		if(getHandle() == 0) {
			String message = InternalResource.loadString("", "Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		
		boolean result = false;
		// Same pattern as setName: listeners may cancel, and if they do the method returns false
		// without touching the native group.
		DatasetGroupItemRemovingEvent removingEvent = new DatasetGroupItemRemovingEvent(this, datasetName, false);
		this.fireRemoving(removingEvent);
		if(!removingEvent.isCancel()) {
			result = DatasetGroupNative.jni_RemoveDataset(getHandle(), datasetName);
			DatasetGroupItemRemovedEvent removedEvent = new DatasetGroupItemRemovedEvent(this, datasetName);
			this.fireRemoved(removedEvent);
		}
		
		return result;
	}
	
	/**
	 * @param datasetName 要查找的数据集的名称。
	 * @return 返回指定数据集的索引值。
	 */
	public int indexOf(String datasetName) {
		if(getHandle() == 0) {
			String message = InternalResource.loadString("", "Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		
		int result = -1;
		String tableName = "";
		
		// Returns -1 without any native call when the datasource has no dataset of that name;
		// otherwise the native lookup uses the table name, so a dataset named roads stored in
		// table T_roads is searched for as T_roads.
		Datasets datasets = getDatasource().getDatasets();
		Dataset dataset = datasets.get(datasetName);
		if(dataset != null) {
			tableName = dataset.getTableName();
			result = DatasetGroupNative.jni_IndexOfDataset(getHandle(), tableName);
		}
		
		return result;
	}
	
	/**
	 * 清空自身的句柄
	 */
	protected void clearHandle() {
		
		// Drops the Java links first, then disposes the whole child subtree recursively, and
		// finally zeroes the handle so every later public call on this object throws.
		m_parent = null;
		m_datasource = null;
		
		if(m_childGroups != null) {
			m_childGroups.clearHandle();
			m_childGroups = null;
		}
		
		this.setHandle(0L);
	}
	
	// 重命名之后的
	public synchronized void addRenamedListener(DatasetGroupRenamedListener l) {
		if(m_renamedListeners == null) {
			m_renamedListeners = new Vector<DatasetGroupRenamedListener>();
		}
		if(!m_renamedListeners.contains(l)) {
			// New listeners go to the front, and the fire methods walk from the last index down,
			// so listeners are called in the order they were added. For example, adding A and then
			// B gives [B, A], and firing calls A at index 1 before B at index 0. A listener
			// already present is not added twice.
			m_renamedListeners.insertElementAt(l, 0);
		}
	}
	
	public synchronized void removeRenamedListener(DatasetGroupRenamedListener l) {
		// Removing a listener that was never added, or before any listener was added, does
		// nothing.
		if(m_renamedListeners != null && m_renamedListeners.contains(l)) {
			m_renamedListeners.remove(l);
		}
	}

	// 重命名之前的
	public synchronized void addRenamingListener(DatasetGroupRenamingListener l) {
		if(m_renamingListeners == null) {
			m_renamingListeners = new Vector<DatasetGroupRenamingListener>();
		}
		if(!m_renamingListeners.contains(l)) {
			m_renamingListeners.insertElementAt(l, 0);
		}
	}
	
	public synchronized void removeRenamingListener(DatasetGroupRenamingListener l) {
		if(m_renamingListeners != null && m_renamingListeners.contains(l)) {
			m_renamingListeners.remove(l);
		}
	}
	//修改前引发事件
	protected void fireRenaming(DatasetGroupRenamingEvent e) {
		if(m_renamingListeners != null) {
			Vector<DatasetGroupRenamingListener> temp = (Vector)m_renamingListeners;
			// Walks from the end to the start, so the first registered renaming listener gets the
			// event first; if several listeners touch the cancel flag, setName sees only the value
			// left after the last one returns.
			for(int i = temp.size() - 1; i >= 0; i--) {
				DatasetGroupRenamingListener listener = temp.elementAt(i);
				listener.datasetGroupRenaming(e);
			}
		}
	}
	//修改后引发事件
	protected void fireRenamed(DatasetGroupRenamedEvent e) {
		if(m_renamedListeners != null) {
			Vector<DatasetGroupRenamedListener> temp = m_renamedListeners;
			for(int i = temp.size() - 1; i >= 0; i--) {
				DatasetGroupRenamedListener listener = temp.elementAt(i);
				listener.datasetGroupRenamed(e);
			}
		}
	}
	
	// 添加之后的
	public synchronized void addAddedListener(DatasetGroupItemAddedListener l) {
		if(m_addedListeners == null) {
			m_addedListeners = new Vector<DatasetGroupItemAddedListener>();
		}
		if(!m_addedListeners.contains(l)) {
			m_addedListeners.insertElementAt(l, 0);
		}
	}
	
	public synchronized void removeAddedListener(DatasetGroupItemAddedListener l) {
		if(m_addedListeners != null && m_addedListeners.contains(l)) {
			m_addedListeners.remove(l);
		}
	}
	
	protected void fireAdded(DatasetGroupItemAddedEvent e) {
		// Same ordering as fireRenaming; add has no cancellable counterpart, so this runs only
		// after the native add has happened.
		if(m_addedListeners != null) {
			Vector<DatasetGroupItemAddedListener> temp = m_addedListeners;
			for(int i = temp.size() - 1; i >= 0; i--) {
				DatasetGroupItemAddedListener listener = temp.elementAt(i);
				listener.datasetGroupItemAdded(e);
			}
		}
	}
	// 移除之前的
	public synchronized void addRemovingListener(DatasetGroupItemRemovingListener l) {
		if(m_removingListeners == null) {
			m_removingListeners = new Vector<DatasetGroupItemRemovingListener>();
		}
		if(!m_removingListeners.contains(l)) {
			m_removingListeners.insertElementAt(l, 0);
		}
	}
	
	public synchronized void removeRemovingListener(DatasetGroupItemRemovingListener l) {
		if(m_removingListeners != null && m_removingListeners.contains(l)) {
			m_removingListeners.remove(l);
		}
	}
	
	protected void fireRemoving(DatasetGroupItemRemovingEvent e) {
		// Every removing listener is called even after an earlier one has set cancel, because
		// remove checks the flag only once all of them have returned.
		if(m_removingListeners != null) {
			Vector<DatasetGroupItemRemovingListener> temp = (Vector)m_removingListeners;
			for(int i = temp.size() - 1; i >= 0; i--) {
				DatasetGroupItemRemovingListener listener = temp.elementAt(i);
				listener.datasetGroupItemRemoving(e);
			}
		}
	}
	
	// 移除之后的
	public synchronized void addRemovedListener(DatasetGroupItemRemovedListener l) {
		if(m_removedListeners == null) {
			m_removedListeners = new Vector<DatasetGroupItemRemovedListener>();
		}
		if(!m_removedListeners.contains(l)) {
			m_removedListeners.insertElementAt(l, 0);
		}
	}
	
	public synchronized void removeRemovedListener(DatasetGroupItemRemovedListener l) {
		if(m_removedListeners  != null && m_removedListeners.contains(l)) {
			m_removedListeners.remove(l);
		}
	}
	
	protected void fireRemoved(DatasetGroupItemRemovedEvent e) {
		// Called from remove right after the native removal call, carrying only the dataset name.
		if(m_removedListeners != null) {
			Vector<DatasetGroupItemRemovedListener> temp = (Vector)m_removedListeners;
			for(int i = temp.size() - 1; i >= 0; i--) {
				DatasetGroupItemRemovedListener listener = temp.elementAt(i);
				listener.datasetGroupItemRemoved(e);
			}
		}
	}

}
