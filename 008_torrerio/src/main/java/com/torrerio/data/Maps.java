/*
 * Maps exposes the map collection of a workspace, whose data lives on the native side and is
 * reached through the workspace's handle. Every public data method first checks that the owning
 * workspace is still present with a nonzero handle, then validates its arguments in Java and
 * passes the call to MapsNative with that handle. Overloads that take a name turn it into an index
 * with indexOf, and most then call the index-based version. Remove, clear and rename fire a
 * cancellable "-ing" event before the native call and a "-ed" event only after it; add and insert
 * fire only the added event, and only on success. After clearHandle, every data method throws
 * IllegalStateException, while the listener methods keep working.
 */
package com.torrerio.data;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>
 * 地图集。地图集中维护着所有用 xml 表示的地图，该类提供对地图集中地图的添加( add )、插入( insert )、通过
 * XML 设置地图内容( setMapXML )、获取地图内容( getMapXML )、删除地图( remove )、清空地图集( clear )以及重命名( rename )
 * 等方法，同时，还提供了地图集中地图名称集合的查询方法 indexOf 。
 * </p>
 * <p>
 * 工作空间不允许地图名称为 null 或去除空白后长度为 0 的字符串，添加或插入地图时也不允许使用已被占用的地图名称。
 * </p>
 * 
 */
public class Maps {
	/**
	 * Source of the native handle for every call. It becomes null after clearHandle, and a handle
	 * of 0 is treated the same way, as a disposed object.
	 */
	private Workspace m_workspace;

	/**
	 * These seven listener lists stay null until the matching add*Listener method first runs. A
	 * CopyOnWriteArrayList lets the fire* loops walk a snapshot, so a listener that adds or
	 * removes listeners during dispatch causes no ConcurrentModificationException.
	 */
	transient CopyOnWriteArrayList<MapRenamingListener> m_mapRenamingListeners;
	transient CopyOnWriteArrayList<MapRenamedListener> m_mapRenamedListeners;
	transient CopyOnWriteArrayList<MapRemovingListener> m_mapRemovingListeners;
	transient CopyOnWriteArrayList<MapRemovedListener> m_mapRemovedListeners;
	transient CopyOnWriteArrayList<MapAddedListener> m_mapAddedListeners;
	transient CopyOnWriteArrayList<MapClearingListener> m_mapClearingListeners;
	transient CopyOnWriteArrayList<MapClearedListener> m_mapClearedListeners;

	/**
	 * Only code in the same package can construct a Maps. The workspace given here is the only
	 * source of the handle used by every native call.
	 */
	Maps(Workspace workspace) {
		m_workspace = workspace;
	}

	/**
	 * 返回地图集中地图的个数。
	 * 
	 * @return 当前地图集中包含的地图个数。
	 */
	public int getCount() {
		// This dispose guard is repeated at the top of every public data method, so no native call
		// is ever made with a missing or zero handle.
		if (m_workspace == null || m_workspace.getHandle() == 0) {
			String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		// Nothing is cached in Java. Each call asks the native collection, so the bounds checks in
		// other methods always compare against the current count.
		return MapsNative.jni_GetCount(m_workspace.getHandle());
	}

	/**
	 * 返回地图集中指定索引的地图名称。
	 * 
	 * @param index
	 *            欲获取的地图名称的索引值。
	 * @return 获取的地图名称。
	 */
	public String get(int index) {
		if (m_workspace == null || m_workspace.getHandle() == 0) {
			String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		// Valid indexes are 0 to count-1. For example, with 3 maps, indexes 0, 1 and 2 pass and 3
		// throws.
		if (index < 0 || index >= getCount()) {
			String message = InternalResource.loadString("index", "Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(message);
		}

		return MapsNative.jni_GetItem(m_workspace.getHandle(), index);
	}

	/**
	 * 向工作空间中添加新地图，保存在当前版本的工作空间中。
	 * 
	 * @param name
	 *            地图名称。
	 * @param mapXML
	 *            描述地图的 xml 字符串。
	 * @return 新添加地图的地图名称在地图集中的索引值。
	 */
	public int add(String name, String mapXML) {
		if (m_workspace == null || m_workspace.getHandle() == 0) {
			String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		// The blank test uses a trimmed copy, so a name like "  " is rejected. An accepted name
		// still goes to native code untrimmed, with its spaces kept.
		if (name == null || name.trim().length() == 0) {
			String message = InternalResource.loadString("name", "Global_StringIsNullOrEmpty", "data_resources");
			throw new IllegalArgumentException(message);
		}

		// A null map description becomes an empty string, so the native add never receives null.
		if (mapXML == null) {
			mapXML = "";
		}
		// The name must be free. Whether the match is exact is decided by the native jni_IndexOf,
		// not here.
		if (indexOf(name) >= 0) {
			String message = InternalResource.loadString("name", "Maps_NameIsOcuupied", "data_resources");
			throw new IllegalArgumentException(message);
		}
		// The native add returns the new map's index. A negative value means failure, and then no
		// event fires and the caller gets that negative value back.
		int result = -1;
		result = MapsNative.jni_Add(m_workspace.getHandle(), name, mapXML);
		// A return of 0 counts as success: it is the index of a map added to an empty collection.
		if (result > -1) {
			fireAdded(new MapAddedEvent(this, name));
		}
		return result;
	}

	/**
	 * 向工作空间中添加新地图，可以指定地图所属的工作空间版本。
	 * 
	 * @param name
	 *            地图名称。
	 * @param mapXML
	 *            描述地图的 xml 字符串。
	 * @param version
	 *            地图所属的工作空间版本。
	 * @return 新添加地图的地图名称在地图集中的索引值。
	 */
	public int add(String name, String mapXML, WorkspaceVersion version) {
		if (m_workspace == null || m_workspace.getHandle() == 0) {
			String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		if (name == null || name.trim().length() == 0) {
			String message = InternalResource.loadString("name", "Global_StringIsNullOrEmpty", "data_resources");
			throw new IllegalArgumentException(message);
		}

		if (mapXML == null) {
			mapXML = "";
		}
		if (indexOf(name) >= 0) {
			String message = InternalResource.loadString("name", "Maps_NameIsOcuupied", "data_resources");
			throw new IllegalArgumentException(message);
		}
		int result = -1;
		// The version is dereferenced only after the handle, name and duplicate checks, so a null
		// version throws NullPointerException only once those have passed.
		int iVersion = version.value();
		result = MapsNative.jni_Add2(m_workspace.getHandle(), name, mapXML, iVersion);
		if (result > -1) {
			fireAdded(new MapAddedEvent(this, name));
		}
		return result;
	}

	/**
	 * 向工作空间中指定索引处插入新地图，保存在当前版本的工作空间中。
	 * 
	 * @param index
	 *            要将新地图插入到地图集中的位置的索引值。
	 * @param name
	 *            地图名称。
	 * @param mapXML
	 *            描述地图的 xml 字符串。
	 * @return true 表示操作成功，否则为 false 。
	 */
	public boolean insert(int index, String name, String mapXML) {
		if (m_workspace == null || m_workspace.getHandle() == 0) {
			String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		// Unlike get, insert accepts index == count, which appends at the end. For example, with 3
		// maps, indexes 0 to 3 are allowed.
		if (index < 0 || index > getCount()) {
			String message = InternalResource.loadString("index", "Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(message);
		}

		if (name == null || name.trim().length() == 0) {
			String message = InternalResource.loadString("name", "Global_StringIsNullOrEmpty", "data_resources");
			throw new IllegalArgumentException(message);
		}

		if (mapXML == null) {
			mapXML = "";
		}
		if (indexOf(name) >= 0) {
			String message = InternalResource.loadString("name", "Maps_NameIsOcuupied", "data_resources");
			throw new IllegalArgumentException(message);
		}

		// Like add, insert fires the added event only when the native call succeeds.
		boolean result = MapsNative.jni_Insert(m_workspace.getHandle(), index, name, mapXML);
		if (result) {
			fireAdded(new MapAddedEvent(this, name));
		}
		return result;
	}

	/**
	 * 向工作空间中指定索引处插入新地图，可以指定地图所属的工作空间版本。
	 * 
	 * @param index
	 *            要将新地图插入到地图集中的位置的索引值。
	 * @param name
	 *            地图名称。
	 * @param mapXML
	 *            描述地图的 xml 字符串。
	 * @param version
	 *            地图所属的工作空间版本。
	 * @return true 表示操作成功，否则为 false 。
	 */
	public boolean insert(int index, String name, String mapXML, WorkspaceVersion version) {
		if (m_workspace == null || m_workspace.getHandle() == 0) {
			String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		if (index < 0 || index > getCount()) {
			String message = InternalResource.loadString("index", "Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(message);
		}

		if (name == null || name.trim().length() == 0) {
			String message = InternalResource.loadString("name", "Global_StringIsNullOrEmpty", "data_resources");
			throw new IllegalArgumentException(message);
		}

		if (mapXML == null) {
			mapXML = "";
		}
		if (indexOf(name) >= 0) {
			String message = InternalResource.loadString("name", "Maps_NameIsOcuupied", "data_resources");
			throw new IllegalArgumentException(message);
		}

		// The version becomes its int value for native code, the same way the versioned add does
		// it.
		int iVersion = version.value();
		boolean result = MapsNative.jni_Insert2(m_workspace.getHandle(), index, name, mapXML, iVersion);
		if (result) {
			fireAdded(new MapAddedEvent(this, name));
		}
		return result;
	}

	/**
	 * 根据地图名称在地图集中的索引值设置指定地图的内容，保存在工作空间的当前版本中。
	 * 
	 * @param index
	 *            地图名称在地图集中的索引值。
	 * @param mapXML
	 *            描述地图的 xml 字符串。
	 * @return true 表示操作成功，否则为 false 。
	 */
	public boolean setMapXML(int index, String mapXML) {
		if (m_workspace == null || m_workspace.getHandle() == 0) {
			String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		// Replacing content needs an existing slot, so the bound is count-1, unlike insert.
		if (index < 0 || index >= getCount()) {
			String message = InternalResource.loadString("index", "Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(message);
		}

		if (mapXML == null) {
			mapXML = "";
		}
		// Changing a map's content fires no event. Only the native success flag is returned.
		return MapsNative.jni_SetMapXML(m_workspace.getHandle(), index, mapXML);
	}

	/**
	 * 根据地图名称在地图集中的索引值设置指定地图的内容，可以指定工作空间版本。
	 * 
	 * @param index
	 *            地图名称在地图集中的索引值。
	 * @param mapXML
	 *            描述地图的 xml 字符串。
	 * @param version
	 *            地图所属的工作空间版本。
	 * @return true 表示操作成功，否则为 false 。
	 */
	public boolean setMapXML(int index, String mapXML, WorkspaceVersion version) {
		if (m_workspace == null || m_workspace.getHandle() == 0) {
			String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		if (index < 0 || index >= getCount()) {
			String message = InternalResource.loadString("index", "Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(message);
		}

		if (mapXML == null) {
			mapXML = "";
		}
		int iVersion = version.value();
		return MapsNative.jni_SetMapXML2(m_workspace.getHandle(), index, mapXML, iVersion);
	}

	/**
	 * 根据地图名称设置指定地图的内容，保存在工作空间的当前版本中。
	 * 
	 * @param name
	 *            地图名称。
	 * @param mapXML
	 *            描述地图的 xml 字符串。
	 * @return true 表示操作成功，否则为 false 。
	 */
	public boolean setMapXML(String name, String mapXML) {
		if (m_workspace == null || m_workspace.getHandle() == 0) {
			String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		if (name == null || name.trim().length() == 0) {
			String message = InternalResource.loadString("name", "Global_StringIsNullOrEmpty", "data_resources");
			throw new IllegalArgumentException(message);
		}

		if (mapXML == null) {
			mapXML = "";
		}
		// The name is turned into an index first. The index overload then repeats the handle and
		// bounds checks before the native call.
		int index = indexOf(name);
		if (index == -1) {
			String message = InternalResource.loadString("name", "Maps_NameIsNotInMaps", "data_resources");
			throw new IllegalArgumentException(message);
		}

		return setMapXML(index, mapXML);
	}

	/**
	 * 根据地图名称设置指定地图的内容，可以指定工作空间版本。
	 * 
	 * @param name
	 *            地图名称。
	 * @param mapXML
	 *            描述地图的 xml 字符串。
	 * @param version
	 *            地图所属的工作空间版本。
	 * @return true 表示操作成功，否则为 false 。
	 */
	public boolean setMapXML(String name, String mapXML, WorkspaceVersion version) {
		if (m_workspace == null || m_workspace.getHandle() == 0) {
			String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		if (name == null || name.trim().length() == 0) {
			String message = InternalResource.loadString("name", "Global_StringIsNullOrEmpty", "data_resources");
			throw new IllegalArgumentException(message);
		}

		if (mapXML == null) {
			mapXML = "";
		}
		int index = indexOf(name);
		if (index == -1) {
			String message = InternalResource.loadString("name", "Maps_NameIsNotInMaps", "data_resources");
			throw new IllegalArgumentException(message);
		}

		// The version is passed through unchanged to the versioned index overload.
		return setMapXML(index, mapXML, version);
	}

	/**
	 * 根据地图名称在地图集中的索引值，返回指定地图的内容。
	 * 
	 * @param index
	 *            地图名称在地图集中的索引值。
	 * @return 地图内容。
	 */
	public String getMapXML(int index) {
		if (m_workspace == null || m_workspace.getHandle() == 0) {
			String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		if (index < 0 || index >= getCount()) {
			String message = InternalResource.loadString("index", "Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(message);
		}

		return MapsNative.jni_GetMapXML(m_workspace.getHandle(), index);
	}

	/**
	 * 根据地图名称，返回指定地图的内容。
	 * 
	 * @param name
	 *            地图名称。
	 * @return 地图内容。
	 */
	public String getMapXML(String name) {
		if (m_workspace == null || m_workspace.getHandle() == 0) {
			String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		if (name == null || name.trim().length() == 0) {
			String message = InternalResource.loadString("name", "Global_StringIsNullOrEmpty", "data_resources");
			throw new IllegalArgumentException(message);
		}
		int index = indexOf(name);
		if (index == -1) {
			String message = InternalResource.loadString("name", "Maps_NameIsNotInMaps", "data_resources");
			throw new IllegalArgumentException(message);
		}
		// This path calls native code directly instead of going through getMapXML(int), so the
		// index from indexOf is not bounds-checked again.
		return MapsNative.jni_GetMapXML(m_workspace.getHandle(), index);
	}

	/**
	 * 删除地图集中指定索引处的地图。
	 * 
	 * @param index
	 *            要删除的地图所在的索引值。
	 * @return true 表示删除成功，否则为 false 。
	 */
	public boolean remove(int index) {
		if (m_workspace == null || m_workspace.getHandle() == 0) {
			String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		if (index < 0 || index >= getCount()) {
			String message = InternalResource.loadString("index", "Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(message);
		}
		// The name is read before removal because afterwards the index may refer to a different
		// map or to none. Both events carry this name.
		String name = get(index);

		MapRemovingEvent e = new MapRemovingEvent(this, name);
		// A listener can cancel through the shared event object. A cancelled removal returns false
		// without touching the native collection.
		fireRemoving(e);
		if (e.isCancel()) {
			return false;
		}

		boolean result = false;
		result = MapsNative.jni_Remove(m_workspace.getHandle(), index);
		if (result) {
			// The removed event fires only when native code reports success.
			fireRemoved(new MapRemovedEvent(this, name));
		}
		return result;
	}

	/**
	 * 删除地图集中指定名称的地图。
	 * 
	 * @param name
	 *            要删除的地图名称。
	 * @return true 表示操作成功，否则为 false 。
	 */
	public boolean remove(String name) {
		if (m_workspace == null || m_workspace.getHandle() == 0) {
			String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		boolean result = false;
		// This overload does not validate the name. A null or blank name makes indexOf return -1,
		// so the result is false instead of an IllegalArgumentException.
		int index = indexOf(name);
		if (index != -1) {
			// Removal goes through remove(int), so the removing and removed events and the cancel
			// check apply here too.
			result = remove(index);
		}
		return result;
	}

	/**
	 * 清空地图集，地图集中不再存在地图。
	 */
	public void clear() {
		if (m_workspace == null || m_workspace.getHandle() == 0) {
			String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		// Clearing is cancellable. If any clearing listener sets cancel, the method returns and
		// the collection stays as it was.
		MapClearingEvent e = new MapClearingEvent(this);
		fireClearing(e);
		if (e.isCancel()) {
			return;
		}

		// The count is taken before clearing so the cleared event reports how many maps were
		// removed. For example, 5 maps give a count of 5, and an empty collection gives 0.
		int count = getCount();
		MapsNative.jni_Clear(m_workspace.getHandle());
		// jni_Clear returns no result, so the cleared event fires every time the operation was not
		// cancelled.
		fireCleared(new MapClearedEvent(this, count));
	}

	/**
	 * 返回指定地图名称在地图集中的索引值。
	 * 
	 * @param name
	 *            地图名称。
	 * @return 地图名称在地图集中的索引值，为 -1 时表示地图集中不包含该地图名称。
	 */
	public int indexOf(String name) {
		if (m_workspace == null || m_workspace.getHandle() == 0) {
			String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		int result = -1;
		// A null or blank name returns -1 without a native call. This is why the name-based
		// methods can treat -1 as "not found".
		if (name != null && name.trim().length() != 0) {
			result = MapsNative.jni_IndexOf(m_workspace.getHandle(), name);
		}

		return result;
	}

	/**
	 * 根据指定的地图名称在当前工作空间中获取一个未占用的地图名称。
	 * 
	 * @param name
	 *            地图名称。
	 * @return 未占用的地图名称。
	 */
	public String getAvailableMapName(String name) {
		if (m_workspace == null || m_workspace.getHandle() == 0) {
			String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// A null base name becomes an empty string. The free name itself is produced by native
		// code.
		if (name == null) {
			name = "";
		}
		return MapsNative.jni_GetUnoccupiedMapName(m_workspace.getHandle(), name);
	}

	/**
	 * 重命名地图。
	 * 
	 * @param oldName
	 *            地图原名称。
	 * @param newName
	 *            地图新名称。
	 * @return true 表示重命名成功，否则为 false 。
	 */
	public boolean rename(String oldName, String newName) {
		if (m_workspace == null || m_workspace.getHandle() == 0) {
			String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		if (oldName == null || oldName.trim().length() == 0) {
			String message = InternalResource.loadString("oldName", "Global_StringIsNullOrEmpty", "data_resources");
			throw new IllegalArgumentException(message);
		}

		if (newName == null || newName.trim().length() == 0) {
			String message = InternalResource.loadString("newName", "Global_StringIsNullOrEmpty", "data_resources");
			throw new IllegalArgumentException(message);
		}

		// The old name must exist before anything else is compared. Otherwise
		// IllegalArgumentException is thrown.
		int indexOld = indexOf(oldName);
		if (indexOld == -1) {
			String message = InternalResource.loadString("oldName", "Maps_NameIsNotInMaps", "data_resources");
			throw new IllegalArgumentException(message);
		}
		// Names that differ only in case count as the same here. Renaming "Roads" to "ROADS"
		// returns false before any event fires and before any native call.
		if (newName.equalsIgnoreCase(oldName)) {
			return false;
		}
		// The occupied check comes after the same-name check, so renaming a map to its own name
		// gives false, not an exception.
		if (indexOf(newName) >= 0) {
			String message = InternalResource.loadString("newName", "Maps_NameIsOcuupied", "data_resources");
			throw new IllegalArgumentException(message);
		}

		// Listeners see both names and can cancel. A cancelled rename returns false and makes no
		// native call.
		MapRenamingEvent e = new MapRenamingEvent(this, oldName, newName);
		fireRenaming(e);
		if (e.isCancel()) {
			return false;
		}

		boolean result = false;
		// Native rename is keyed by the old name, not by the index found above.
		result = MapsNative.jni_Rename(m_workspace.getHandle(), oldName, newName);
		if (result) {
			fireRenamed(new MapRenamedEvent(this, oldName, newName));
		}
		return result;
	}

	/**
	 * Drops the workspace reference. After this, each data method fails its dispose guard, but
	 * registered listeners stay in their lists.
	 */
	protected void clearHandle() {
		m_workspace = null;
	}

	/**
	 * 添加重命名地图时触发的事件的监听器。
	 * 
	 * @param l
	 *            重命名地图时触发的事件的监听器类。
	 */
	public synchronized void addRenamingListener(MapRenamingListener l) {
		if (m_mapRenamingListeners == null) {
			m_mapRenamingListeners = new CopyOnWriteArrayList<MapRenamingListener>();
		}

		// The contains check keeps each listener once, so a listener registered twice is notified
		// once per event.
		if (!m_mapRenamingListeners.contains(l)) {
			m_mapRenamingListeners.add(l);
		}
	}

	/**
	 * 从监听器容器中移除指定的重命名地图时触发的事件监听器。
	 * 
	 * @param l
	 *            要移除的重命名地图时触发的事件监听器类。
	 */
	public void removeRenamingListener(MapRenamingListener l) {
		// Does nothing when no list exists yet or when the listener is not registered.
		if (m_mapRenamingListeners != null && m_mapRenamingListeners.contains(l)) {
			m_mapRenamingListeners.remove(l);
		}
	}

	/**
	 * Listeners run in registration order and share one event object. A cancel set by an earlier
	 * listener is therefore visible to later ones and to rename. An exception thrown by a listener
	 * propagates out of rename before the native call.
	 */
	protected void fireRenaming(MapRenamingEvent e) {
		if (m_mapRenamingListeners != null) {
			for (MapRenamingListener l : m_mapRenamingListeners) {
				l.mapRenaming(e);
			}
		}
	}

	/**
	 * 添加重命名地图后触发的事件的监听器。
	 * 
	 * @param l
	 *            重命名地图后触发的事件的监听器类。
	 */
	public synchronized void addRenamedListener(MapRenamedListener l) {
		if (m_mapRenamedListeners == null) {
			m_mapRenamedListeners = new CopyOnWriteArrayList<MapRenamedListener>();
		}
		if (!m_mapRenamedListeners.contains(l)) {
			m_mapRenamedListeners.add(l);
		}
	}

	/**
	 * 从监听器容器中移除指定的重命名地图后触发的事件监听器。
	 * 
	 * @param l
	 *            重命名地图后触发的事件监听器类。
	 */
	public void removeRenamedListener(MapRenamedListener l) {
		if (m_mapRenamedListeners != null && m_mapRenamedListeners.contains(l)) {
			m_mapRenamedListeners.remove(l);
		}
	}

	/**
	 * Runs only after a successful native rename, so listeners can rely on the new name being in
	 * place.
	 */
	protected void fireRenamed(MapRenamedEvent e) {
		if (m_mapRenamedListeners != null) {
			for (MapRenamedListener l : m_mapRenamedListeners) {
				l.mapRenamed(e);
			}
		}
	}

	/**
	 * 添加删除地图时触发的事件的监听器。
	 * 
	 * @param l
	 *            删除地图时触发的事件的监听器类。
	 */
	public synchronized void addRemovingListener(MapRemovingListener l) {
		// The same lazy creation and no-duplicate rules apply as for the renaming listeners.
		if (m_mapRemovingListeners == null) {
			m_mapRemovingListeners = new CopyOnWriteArrayList<MapRemovingListener>();
		}
		if (!m_mapRemovingListeners.contains(l)) {
			m_mapRemovingListeners.add(l);
		}
	}

	/**
	 * 从监听器容器中移除指定的删除地图时触发的事件监听器。
	 * 
	 * @param l
	 *            删除地图时触发的事件监听器类。
	 */
	public void removeRemovingListener(MapRemovingListener l) {
		if (m_mapRemovingListeners != null && m_mapRemovingListeners.contains(l)) {
			m_mapRemovingListeners.remove(l);
		}
	}

	/**
	 * Called from remove(int) before the native removal. Each listener gets the same
	 * MapRemovingEvent, whose cancel flag remove checks afterwards.
	 */
	protected void fireRemoving(MapRemovingEvent e) {
		if (m_mapRemovingListeners != null) {
			for (MapRemovingListener l : m_mapRemovingListeners) {
				l.mapRemoving(e);
			}
		}
	}

	/**
	 * 添加删除地图后触发的事件的监听器。
	 * 
	 * @param l
	 *            删除地图后触发的事件的监听器类。
	 */
	public synchronized void addRemovedListener(MapRemovedListener l) {
		if (m_mapRemovedListeners == null) {
			m_mapRemovedListeners = new CopyOnWriteArrayList<MapRemovedListener>();
		}

		if (!m_mapRemovedListeners.contains(l)) {
			m_mapRemovedListeners.add(l);
		}
	}

	/**
	 * 从监听器容器中移除指定的删除地图后触发的事件监听器。
	 * 
	 * @param l
	 *            删除地图后触发的事件监听器类。
	 */
	public void removeRemovedListener(MapRemovedListener l) {
		if (m_mapRemovedListeners != null && m_mapRemovedListeners.contains(l)) {
			m_mapRemovedListeners.remove(l);
		}
	}

	/**
	 * Called only after jni_Remove returns true, with the name read before removal.
	 */
	protected void fireRemoved(MapRemovedEvent e) {
		if (m_mapRemovedListeners != null) {
			for (MapRemovedListener l : m_mapRemovedListeners) {
				l.mapRemoved(e);
			}
		}
	}

	/**
	 * 添加增加地图后触发的事件的监听器。
	 * 
	 * @param l
	 *            地图添加时触发的事件的监听器类。
	 */
	public synchronized void addAddedListener(MapAddedListener l) {
		if (m_mapAddedListeners == null) {
			m_mapAddedListeners = new CopyOnWriteArrayList<MapAddedListener>();
		}

		if (!m_mapAddedListeners.contains(l)) {
			m_mapAddedListeners.add(l);
		}
	}

	/**
	 * 从监听器容器中移除指定的地图添加后触发的事件监听器。
	 * 
	 * @param l
	 *            地图添加后触发的事件监听器类。
	 */
	public void removeAddedListener(MapAddedListener l) {
		if (m_mapAddedListeners != null && m_mapAddedListeners.contains(l)) {
			m_mapAddedListeners.remove(l);
		}
	}

	/**
	 * Called by both add overloads and both insert overloads, only after the native call
	 * succeeded.
	 */
	protected void fireAdded(MapAddedEvent e) {
		if (m_mapAddedListeners != null) {
			for (MapAddedListener l : m_mapAddedListeners) {
				l.mapAdded(e);
			}
		}
	}

	/**
	 * 添加清空地图集时触发的事件的监听器。
	 * 
	 * @param l
	 *            清空地图集时触发的事件的监听器类。
	 */
	public synchronized void addClearingListener(MapClearingListener l) {
		if (m_mapClearingListeners == null) {
			m_mapClearingListeners = new CopyOnWriteArrayList<MapClearingListener>();
		}

		if (!m_mapClearingListeners.contains(l)) {
			m_mapClearingListeners.add(l);
		}
	}

	/**
	 * 从监听器容器中移除指定的清空地图集时触发的事件监听器。
	 * 
	 * @param l
	 *            清空地图集时触发的事件监听器类。
	 */
	public void removeClearingListener(MapClearingListener l) {
		if (m_mapClearingListeners != null && m_mapClearingListeners.contains(l)) {
			m_mapClearingListeners.remove(l);
		}
	}

	/**
	 * Dispatch happens before the count is read and before jni_Clear, so a listener can cancel the
	 * clear.
	 */
	protected void fireClearing(MapClearingEvent e) {
		if (m_mapClearingListeners != null) {
			for (MapClearingListener l : m_mapClearingListeners) {
				l.mapClearing(e);
			}
		}
	}

	/**
	 * 添加清空地图集后触发的事件的监听器。
	 * 
	 * @param l
	 *            清空地图集后触发的事件的监听器类。
	 */
	public synchronized void addClearedListener(MapClearedListener l) {
		if (m_mapClearedListeners == null) {
			m_mapClearedListeners = new CopyOnWriteArrayList<MapClearedListener>();
		}
		if (!m_mapClearedListeners.contains(l)) {
			m_mapClearedListeners.add(l);
		}
	}

	/**
	 * 从监听器容器中移除指定的清空地图集后触发的事件监听器。
	 * 
	 * @param l
	 *            清空地图集后触发的事件监听器类。
	 */
	public void removeClearedListener(MapClearedListener l) {
		if (m_mapClearedListeners != null && m_mapClearedListeners.contains(l)) {
			m_mapClearedListeners.remove(l);
		}
	}

	/**
	 * Runs after every clear that was not cancelled, including one on an already empty collection,
	 * where the event count is 0.
	 */
	protected void fireCleared(MapClearedEvent e) {
		if (m_mapClearedListeners != null) {
			for (MapClearedListener l : m_mapClearedListeners) {
				l.mapCleared(e);
			}
		}
	}
}
