/*
 * Wraps a layout collection that lives in native code and belongs to a workspace. Each query and
 * change is a LayoutsNative call keyed by the workspace handle, made only after Java-side checks
 * for a disposed handle, bad indexes, blank names and name clashes. Removing, renaming and
 * clearing first fire a cancellable "-ing" event and stop if a listener cancels. They then call
 * native code and fire the matching "-ed" event, while adding fires only the after event. Listener
 * lists are created lazily on first registration, and once clearHandle drops the workspace every
 * collection method throws IllegalStateException.
 */
package com.torrerio.data;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>
 * 布局的主要功能为：批量管理它所在的工作空间中的所有布局。
 * </p>
 * <p>
 * 用户可以通过工作空间的
 * {@link com.torrerio.data.Workspace#getLayouts()} 属性来获取该对象，但不可直接创建该对象。
 * </p>
 * <p>
 * <strong>可执行的主要操作有</strong>
 * </p>
 * <ul>
 * <li>批量管理布局对象，如添加、移除、插入、重命名布局对象等。
 * <ul>
 * <li>{@link #add(java.lang.String, java.lang.String)}</li>
 * <li>{@link #remove(int)}</li>
 * <li>{@link #clear()}</li>
 * <li>{@link #insert(int, java.lang.String, java.lang.String)}</li>
 * <li>{@link #rename(java.lang.String, java.lang.String)}</li>
 * <li>{@link #setLayoutXML(int, java.lang.String)}</li>
 * <li>...</li>
 * </ul>
 * </li>
 * <li>查询/检索布局对象。
 * <ul>
 * <li>{@link #get(int)}</li>
 * <li>{@link #getCount()}</li>
 * <li>{@link #getAvailableLayoutName(java.lang.String)}</li>
 * <li>...</li>
 * </ul>
 * </li>
 * <li>获取布局的 XML 信息。
 * <ul>
 * <li>{@link #getLayoutXML(int)}</li>
 * <li>{@link #getLayoutXML(java.lang.String)}</li>
 * </ul>
 * </li>
 * </ul>
 * <p>
 * <strong>代码示例</strong>
 * </p>
 * <p>
 * 本示例先向工作空间批量添加两个布局，再将其进行删除操作。<br>
 * <blockquote>
 * <pre>
 * Workspace workspace = new Workspace();
 * String layoutName1 = workspace.getLayouts().getAvailableLayoutName("Layout1");
 * String layoutXML1 = "...";  //假设 layoutXML1 是一个已经存在的名为 Layout1 布局的 XML
 * workspace.getLayouts().add(layoutName1, layoutXML1);
 * String layoutName2 = workspace.getLayouts().getAvailableLayoutName("Layout2");
 * String layoutXML2 = "...";  //假设 layoutXML2 是一个已经存在的名为 Layout2 布局的 XML
 * workspace.getLayouts().add(layoutName2, layoutXML2);
 * workspace.getLayouts().remove(layoutName1);
 * workspace.getLayouts().remove(layoutName2);
 * </pre>
 * </blockquote>
 * </p>
 * 
 * @see Workspace#getLayouts()
 */
public class Layouts {

	/** 工作空间对象 */
	private Workspace m_workspace;

	 
	/**
	 * 创建 Layouts 的实例。
	 * 
	 * @param workspace
	 *            工作空间。
	 */
	Layouts(Workspace workspace) {
		// The collection keeps no copy of the layouts; every call reads the workspace handle when
		// it runs, so results always follow the workspace's current native state.
		m_workspace = workspace;
	}

	/**
	 * 返回布局对象的集合中包含的布局对象的个数。
	 * 
	 * @return 布局对象的集合中包含的布局对象的数目。
	 */
	public int getCount() {
		// A null workspace, as left by clearHandle, and a zero handle are both treated as
		// disposed; this same guard opens every collection method, so no native call is made with
		// a zero handle.
		if (m_workspace == null || m_workspace.getHandle() == 0) {
			String info = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
		// Nothing is cached, so each bounds check elsewhere that calls getCount makes its own
		// native round trip.
		return LayoutsNative.jni_GetCount(m_workspace.getHandle());
	}

	/**
	 * 返回布局对象的集合中指定位置的布局对象的名称。
	 * 
	 * @param index
	 *            要返回的布局名称的索引位置。
	 * @return 在指定位置的布局对象的名称。
	 * 
	 */
	public String get(int index) {
		if (m_workspace == null || m_workspace.getHandle() == 0) {
			String info = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
		// Valid indexes run from 0 to count-1: with 3 layouts, index 3 is rejected here before any
		// native call.
		if (index < 0 || index >= getCount()) {
			String info = InternalResource.loadString("index","Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(info);
		}
		return LayoutsNative.jni_GetItem(m_workspace.getHandle(), index);
	}

	/**
	 * 将指定名称、布局信息的布局对象添加到布局对象集合中。布局对象集合将包含已添加的布局对象。
	 * 
	 * @param name
	 *            要添加的指定名称的布局对象，name 不能为空（ null ）或长度为0，name 参数不能与当前工作空间中已有布局对象名称相重名
	 * @param layoutXml
	 *            新添加的布局对象的 XML 信息。
	 * 
	 * @return 如果成功添加返回添加项在布局集合中的索引位置，否则返回 -1。
	 * 
	 */
	public int add(String name, String layoutXml) {
		if (m_workspace == null || m_workspace.getHandle() == 0) {
			String info = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
		// trim() makes names of only spaces count as empty, so "  " is rejected, but a valid name
		// is passed on untrimmed, with its spaces kept.
		if (name == null || name.trim().length() == 0) {
			String info = InternalResource.loadString("name","Global_StringIsNullOrEmpty", "data_resources");
			throw new IllegalArgumentException(info);
		}
		// A null XML is sent as an empty string, so the native side never receives null.
		if (layoutXml == null) {
			layoutXml = "";
		}
		// Uniqueness is checked in Java through indexOf before the native add, so a clash throws
		// instead of returning -1.
		if (indexOf(name) >= 0) {
			String info = InternalResource.loadString("name","Layouts_NameIsOcuupied", "data_resources");
			throw new IllegalArgumentException(info);
		}
		int result = -1;
		// The native result, the new index or a negative value on failure, is returned unchanged.
		result = LayoutsNative.jni_Add(m_workspace.getHandle(), name, layoutXml);
		// Added listeners hear only about successful adds; the event carries the requested name,
		// not the index.
		if (result > -1) {
			fireAdded(new LayoutAddedEvent(this, name));
		}
		return result;
	}

	/**
	 * 在指定的索引位置插入指定名称、布局信息的布局对象。
	 * 
	 * @param index
	 *            要插入布局对象的索引位置。
	 * @param name
	 *            布局名称，不能为空，如果已经存在同名的布局，则抛出 IllegalArgumentException。
	 * @param layoutXml
	 *            新插入的布局对象的 XML 信息。
	 * 
	 * @return 如果成功添加则返回 true，否则返回 false。
	 * 
	 */
	public boolean insert(int index, String name, String layoutXml) {
		if (m_workspace == null || m_workspace.getHandle() == 0) {
			String info = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
		// Unlike get, an index equal to the count is accepted and puts the layout at the end: with
		// 3 layouts, 0 to 3 pass and 4 throws. The index is checked before the name, so a bad
		// index and a blank name together give IndexOutOfBoundsException.
		if (index < 0 || index > getCount()) {
			String info = InternalResource.loadString("index","Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(info);
		}
		if (name == null || name.trim().length() == 0) {
			String info = InternalResource.loadString("name","Global_StringIsNullOrEmpty", "data_resources");
			throw new IllegalArgumentException(info);
		}
		if (layoutXml == null) {
			layoutXml = "";
		}
		if (indexOf(name) >= 0) {
			String info = InternalResource.loadString("name","Layouts_NameIsOcuupied", "data_resources");
			throw new IllegalArgumentException(info);
		}
		// Like add, insert fires the added event only when the native call succeeds.
		boolean result = LayoutsNative.jni_Insert(m_workspace.getHandle(), index, name, layoutXml);
		if (result) {
			fireAdded(new LayoutAddedEvent(this, name));
		}
		return result;
	}

	/**
	 * 根据索引设置指定布局的 LayoutXml。
	 * 
	 * @param index
	 *            待设置的布局的索引。
	 * @param layoutXml
	 *            要设置的布局的 XML。
	 * @return 如果设置成功则返回 true，否则返回 false。
	 * 
	 */
	public boolean setLayoutXML(int index, String layoutXml) {
		if (m_workspace == null || m_workspace.getHandle() == 0) {
			String info = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
		// This bounds check also covers the by-name overload, which delegates here after finding
		// the index.
		if (index < 0 || index >= getCount()) {
			String info = InternalResource.loadString("index","Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(info);
		}
		if (layoutXml == null) {
			layoutXml = "";
		}
		// Changing a layout's XML fires no listener, in contrast to add, remove, rename and clear.
		return LayoutsNative.jni_SetLayoutXML(m_workspace.getHandle(), index, layoutXml);
	}

	/**
	 * 通过指定名称设置指定布局的 LayoutXml。
	 * 
	 * @param name
	 *            布局的名称。
	 * @param layoutXml
	 *            要设置的布局的 XML 信息。
	 * @return 如果设置成功则返回 true，否则返回 false。
	 * 
	 */
	public boolean setLayoutXML(String name, String layoutXml) {
		if (m_workspace == null || m_workspace.getHandle() == 0) {
			String info = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
		if (name == null || name.trim().length() == 0) {
			String info = InternalResource.loadString("name","Global_StringIsNullOrEmpty", "data_resources");
			throw new IllegalArgumentException(info);
		}
		if (layoutXml == null) {
			layoutXml = "";
		}
		// Looking up the index first makes an unknown name an IllegalArgumentException rather than
		// a bounds error from the index overload.
		int index = indexOf(name);
		if (index == -1) {
			String info = InternalResource.loadString("name","Layouts_NameIsNotInLayouts", "data_resources");
			throw new IllegalArgumentException(info);
		}
		// The delegate repeats the handle and bounds checks; the index came from indexOf, so the
		// bounds check passes unless the collection changes between the two calls.
		return setLayoutXML(index, layoutXml);
	}

	/**
	 * 返回指定位置的布局的 LayoutXml。
	 * 
	 * @param index
	 *            要获取的布局的索引。
	 * 
	 * @return 返回指定位置的布局的 LayoutXml。
	 * 
	 */
	public String getLayoutXML(int index) {
		if (m_workspace == null || m_workspace.getHandle() == 0) {
			String info = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
		if (index < 0 || index >= getCount()) {
			String info = InternalResource.loadString("index","Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(info);
		}
		return LayoutsNative.jni_GetLayoutXML(m_workspace.getHandle(), index);
	}

	/**
	 * 获取指定名称的布局的 LayoutXml。
	 * 
	 * @param name
	 *            要获取的布局的名称。
	 * 
	 * @return 返回指定名称的布局的 LayoutXml。
	 * 
	 */
	public String getLayoutXML(String name) {
		if (m_workspace == null || m_workspace.getHandle() == 0) {
			String info = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
		if (name == null || name.trim().length() == 0) {
			String info = InternalResource.loadString("name","Global_StringIsNullOrEmpty", "data_resources");
			throw new IllegalArgumentException(info);
		}
		// An unknown name throws here instead of reaching native code with -1.
		int index = indexOf(name);
		if (index == -1) {
			String info = InternalResource.loadString("name","Layouts_NameIsNotInLayouts", "data_resources");
			throw new IllegalArgumentException(info);
		}
		// Reads by the index just found, without a separate bounds check, since indexOf only
		// returns existing positions or -1.
		return LayoutsNative.jni_GetLayoutXML(m_workspace.getHandle(), index);
	}

	/**
	 * 将指定位置的布局对象从布局对象集合中移除。
	 * 
	 * @param index
	 *            要移除的布局对象的索引值。
	 * @return 如果移除成功则返回 true，否则返回 false，如果索引异常则抛出 IndexOutOfBoundsException。
	 * 
	 */
	public boolean remove(int index) {
		if (m_workspace == null || m_workspace.getHandle() == 0) {
			String info = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
		boolean result = false;
		// The bounds check comes before anything else that touches the layout, so no event fires
		// for a bad index.
		if (index < 0 || index >= getCount()) {
			String info = InternalResource.loadString("index","Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(info);
		}
		// The name is read before the native removal because afterwards the index points to
		// another layout or none, and both events must carry the removed name.
		String layoutName = get(index);
		LayoutRemovingEvent removingEvent = new LayoutRemovingEvent(this, layoutName);
		// Every registered removing listener runs even after an earlier one cancels; the flag is
		// only read once all have run.
		fireRemoving(removingEvent);
		if (removingEvent.isCancel()) {
			// A cancel returns false with no native call and no removed event.
			return false;
		} else {
			// Removed listeners are told only when the native removal reports success; a failed
			// removal returns false silently.
			result = LayoutsNative.jni_Remove(m_workspace.getHandle(), index);
			if (result) {
				fireRemoved(new LayoutRemovedEvent(this, layoutName));
			}
			return result;
		}
	}

	/**
	 * 将指定名称的布局对象从布局对象集合中移除。
	 * 
	 * @param name
	 *            要移除的布局对象的名称。
	 * @return 如果移除的时候成功则返回 true，否则返回 false，如果布局对象的名称不存在，则移除失败。
	 * 
	 */
	public boolean remove(String name) {
		if (m_workspace == null || m_workspace.getHandle() == 0) {
			String info = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
		boolean result = false;
		// indexOf returns -1 for null, blank or unknown names without throwing, so remove(null)
		// just returns false and fires no events.
		int index = indexOf(name);
		if (index != -1) {
			// Delegating to remove(int) gives removal by name the same cancellable removing and
			// removed pair.
			result = remove(index);
		}
		return result;
	}

	/**
	 * 从布局对象集合中移除所有布局对象。
	 */
	public void clear() {
		if (m_workspace == null || m_workspace.getHandle() == 0) {
			String info = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
		LayoutClearingEvent clearingEvent = new LayoutClearingEvent(this);
		// Clearing listeners may cancel, in which case nothing is cleared and no cleared event
		// follows.
		fireClearing(clearingEvent);
		if (clearingEvent.isCancel()) {
			return;
		}
		// The count is taken before the native clear so the cleared event can report how many
		// layouts were present, e.g. 5 layouts give an event carrying 5.
		int count = getCount();
		// The native clear gives no result here, so the cleared event fires without a success
		// check.
		LayoutsNative.jni_Clear(m_workspace.getHandle());
		// Only the clearing and cleared pair fires; no per-layout removing or removed events are
		// raised for the cleared layouts.
		fireCleared(new LayoutClearedEvent(this, count));
	}

	/**
	 * 搜索指定的布局对象，并返回布局对象的索引值。
	 * 
	 * @param layoutName
	 *            要在集合中查询的布局对象的名称
	 * @return 如果找到该布局对象则为其索引值，否则返回 -1。
	 * 
	 */
	public int indexOf(String layoutName) {
		if (m_workspace == null || m_workspace.getHandle() == 0) {
			String info = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
		int result = -1;
		// Blank names short-circuit to -1 without a native lookup, which is what lets
		// remove(String) treat them as not found.
		if (layoutName == null || layoutName.trim().length() == 0) {
			return result;
		} else {
			// How names are matched, including letter case, is decided by the native lookup, not
			// here.
			result = LayoutsNative.jni_IndexOf(m_workspace.getHandle(), layoutName);
		}
		return result;
	}

	/**
	 * 获取可用的布局名称。如果期望使用的布局名称已经存在，则返回一个不重名的可用布局名。
	 * 如果指定的名称本身是可用的，将直接返回该名称。
	 * 
	 * @param desiredName
	 *            期望使用的布局对象的名称。
	 * @return 与期望使用的名称相同或不重名的可用名称。
	 * 
	 */
	public String getAvailableLayoutName(String desiredName) {
		if (m_workspace == null || m_workspace.getHandle() == 0) {
			String info = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
		// A null desired name is passed on as an empty string instead of being rejected.
		if (desiredName == null) {
			desiredName = "";
		}
		// The native side picks the alternative name; the result is not rechecked with indexOf
		// before it is returned.
		return LayoutsNative.jni_GetUnoccupiedLayoutName(m_workspace.getHandle(), desiredName);
	}

	/**
	 * 重命名布局。
	 * 
	 * @param oldName
	 *            待重命名的布局的旧的名称。
	 * @param newName
	 *            待重命名的布局的新的名称，不区分字母大小写。如果新的名称与旧的名称相同，则直接返回 false 而不执行重命名操作。
	 * @return 如果重命名成功则返回 true，否则返回 false。
	 * 
	 */
	public boolean rename(String oldName, String newName) {
		if (m_workspace == null || m_workspace.getHandle() == 0) {
			String info = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
		if (oldName == null || oldName.trim().length() == 0) {
			String info = InternalResource.loadString("oldName","Global_StringIsNullOrEmpty", "data_resources");
			throw new IllegalArgumentException(info);
		}
		if (newName == null || newName.trim().length() == 0) {
			String info = InternalResource.loadString("newName","Global_StringIsNullOrEmpty", "data_resources");
			throw new IllegalArgumentException(info);
		}
		// Checks run in a fixed order: both names non-blank, the old name present, then the
		// same-name case, then the new name free.
		if (indexOf(oldName) == -1) {
			String info = InternalResource.loadString("oldName","Layouts_NameIsNotInLayouts", "data_resources");
			throw new IllegalArgumentException(info);
		}
		// The comparison ignores case, so renaming "Layout1" to "LAYOUT1" returns false before any
		// event or native call, and before the occupied-name check.
		if (newName.equalsIgnoreCase(oldName)) {
			return false;
		}
		// Validation finishes before the renaming event, so listeners only see renames that passed
		// every check.
		if (indexOf(newName) >= 0) {
			String info = InternalResource.loadString("newName","Layouts_NameIsOcuupied", "data_resources");
			throw new IllegalArgumentException(info);
		}

		LayoutRenamingEvent renamingEvent = new LayoutRenamingEvent(this,
				oldName, newName);
		// Every renaming listener runs; a cancel by any of them returns false with no native call.
		fireRenaming(renamingEvent);
		if (renamingEvent.isCancel()) {
			return false;
		}
		boolean result = false;
		result = LayoutsNative.jni_Rename(m_workspace.getHandle(), oldName, newName);
		// Renamed listeners run only after a successful native rename, with the same old and new
		// names given to the renaming event.
		if (result)
			fireRenamed(new LayoutRenamedEvent(this, oldName, newName));
		return result;
	}

	/**
	 * <p>
	 * 清除对工作空间的引用。
	 * </p>
	 */
	protected void clearHandle() {
		// After this every collection method throws IllegalStateException, while the listener
		// lists are kept and their add, remove and fire methods still work.
		m_workspace = null;
	}

	// 重命名开始事件
	transient CopyOnWriteArrayList<LayoutRenamingListener> m_layoutRenamingListeners;

	/**
	 * <p>
	 * 注册布局重命名开始事件监听器。当工作空间中的布局将要重命名时，相应的事件监听器被执行。
	 * </p>
	 * 
	 * @param listener
	 *            布局重命名开始事件监听者或观察者。
	 */
	public synchronized void addRenamingListener(LayoutRenamingListener listener) {
		// m_layoutRenamingListeners应该线程安全
		if (m_layoutRenamingListeners == null) {
			// Created lazily under this object's lock, so two first registrations on different
			// threads cannot each build a list and lose one; until then it stays null, which is
			// why the remove and fire methods check for null.
			m_layoutRenamingListeners = new CopyOnWriteArrayList<LayoutRenamingListener>();
		}
		// The contains check, which relies on the listener's equals, keeps one listener from being
		// registered twice and so from being called twice per event.
		if (!m_layoutRenamingListeners.contains(listener)) {
			m_layoutRenamingListeners.add(listener);
		}
	}

	/**
	 * <p>
	 * 移除布局重命名开始事件监听器。
	 * </p>
	 * 
	 * @param listener
	 *            布局重命名开始事件监听者或者观察者。
	 */
	public void removeRenamingListener(LayoutRenamingListener listener) {
		// Removing a listener that was never added, or removing one before any registration, does
		// nothing.
		if (m_layoutRenamingListeners != null
				&& m_layoutRenamingListeners.contains(listener)) {
			m_layoutRenamingListeners.remove(listener);
		}
	}

	/**
	 * <p>
	 * 触发布局重命名开始事件。通知相应的事件监听器。
	 * </p>
	 * 
	 * @param args
	 *            布局重命名开始事件。
	 */
	protected void fireRenaming(LayoutRenamingEvent args) {
		if (m_layoutRenamingListeners != null) {
			// CopyOnWriteArrayList iterates over a snapshot, so a listener that adds or removes
			// listeners during this call does not disturb the loop. Listeners run in registration
			// order on the calling thread, and an exception from one skips the rest and propagates
			// out of rename.
			for (LayoutRenamingListener listener : m_layoutRenamingListeners) {
				listener.layoutRenaming(args);
			}
		}
	}

	// 重命名结束事件
	transient CopyOnWriteArrayList<LayoutRenamedListener> m_layoutRenamedListeners;

	/**
	 * <p>
	 * 注册布局重命名结束事件监听器。当工作空间中的布局重命名成功后，相应的事件监听器被执行。
	 * </p>
	 * 
	 * @param listener
	 *            布局重命名结束事件监听者或观察者。
	 */
	public synchronized void addRenamedListener(LayoutRenamedListener listener) {
		// m_layoutRenamedListeners应该线程安全
		if (m_layoutRenamedListeners == null) {
			// Same lazy creation under the lock as the renaming list.
			m_layoutRenamedListeners = new CopyOnWriteArrayList<LayoutRenamedListener>();
		}
		if (!m_layoutRenamedListeners.contains(listener)) {
			m_layoutRenamedListeners.add(listener);
		}
	}

	/**
	 * <p>
	 * 移除布局重命名结束事件监听器。
	 * </p>
	 * 
	 * @param listener
	 *            布局重命名结束事件监听者或者观察者。
	 */
	public void removeRenamedListener(LayoutRenamedListener listener) {
		if (m_layoutRenamedListeners != null
				&& m_layoutRenamedListeners.contains(listener)) {
			m_layoutRenamedListeners.remove(listener);
		}
	}

	/**
	 * <p>
	 * 触发布局重命名结束事件。通知相应的事件监听器。
	 * </p>
	 * 
	 * @param args
	 *            布局重命名结束事件。
	 */
	protected void fireRenamed(LayoutRenamedEvent args) {
		if (m_layoutRenamedListeners != null) {
			// These run after the native rename succeeded, so a listener that throws leaves the
			// layout renamed while rename exits with the exception.
			for (LayoutRenamedListener listener : m_layoutRenamedListeners) {
				listener.layoutRenamed(args);
			}
		}
	}

	// 移除开始事件
	transient CopyOnWriteArrayList<LayoutRemovingListener> m_layoutRemovingListeners;

	/**
	 * <p>
	 * 注册布局移除开始事件侦听。
	 * 当工作空间中的布局将要被移除时，相应的事件侦听器将被执行。
	 * </p>
	 * 
	 * @param listener
	 *            布局移除开始事件监听者或观察者。
	 */
	public synchronized void addRemovingListener(LayoutRemovingListener listener) {
		// m_layoutRemovingListeners应该线程安全
		if (m_layoutRemovingListeners == null) {
			// Same lazy creation under the lock as the other lists.
			m_layoutRemovingListeners = new CopyOnWriteArrayList<LayoutRemovingListener>();
		}
		if (!m_layoutRemovingListeners.contains(listener)) {
			m_layoutRemovingListeners.add(listener);
		}
	}

	/**
	 * <p>
	 * 移除布局移除开始事件侦听。
	 * </p>
	 * 
	 * @param listener
	 *            布局移除开始事件监听者或观察者。
	 */
	public void removeRemovingListener(LayoutRemovingListener listener) {
		if (m_layoutRemovingListeners != null
				&& m_layoutRemovingListeners.contains(listener)) {
			m_layoutRemovingListeners.remove(listener);
		}
	}

	/**
	 * <p>
	 * 触发布局移除开始事件。通知相应的事件监听器。
	 * </p>
	 * 
	 * @param args
	 *            布局移除开始事件。
	 */
	protected void fireRemoving(LayoutRemovingEvent args) {
		if (m_layoutRemovingListeners != null) {
			for (LayoutRemovingListener listener : m_layoutRemovingListeners) {
				// All listeners share one event object, so a cancel set by one is visible to the
				// listeners after it and to remove once the loop ends.
				listener.layoutRemoving(args);
			}
		}
	}

	// 移除结束事件
	transient CopyOnWriteArrayList<LayoutRemovedListener> m_layoutRemovedListeners;

	/**
	 * <p>
	 * 注册布局移除结束事件侦听。
	 * 当工作空间中的布局被成功移除后，相应的事件侦听器将被执行。
	 * </p>
	 * 
	 * @param listener
	 *            布局移除结束事件监听者或观察者。
	 */
	public synchronized void addRemovedListener(LayoutRemovedListener listener) {
		// m_layoutRemovedListeners应该线程安全
		if (m_layoutRemovedListeners == null) {
			m_layoutRemovedListeners = new CopyOnWriteArrayList<LayoutRemovedListener>();
		}
		// Registration ignores a listener already in the list.
		if (!m_layoutRemovedListeners.contains(listener)) {
			m_layoutRemovedListeners.add(listener);
		}
	}

	/**
	 * <p>
	 * 移除布局移除结束事件侦听。
	 * </p>
	 * 
	 * @param listener
	 *            布局移除结束事件监听者或观察者。
	 */
	public void removeRemovedListener(LayoutRemovedListener listener) {
		if (m_layoutRemovedListeners != null
				&& m_layoutRemovedListeners.contains(listener)) {
			m_layoutRemovedListeners.remove(listener);
		}
	}

	/**
	 * <p>
	 * 触发布局移除结束事件。通知相应的事件监听器。
	 * </p>
	 * 
	 * @param args
	 *            布局移除结束事件。
	 */
	protected void fireRemoved(LayoutRemovedEvent args) {
		if (m_layoutRemovedListeners != null) {
			for (LayoutRemovedListener listener : m_layoutRemovedListeners) {
				// By the time these run, the native removal has succeeded and the index no longer
				// refers to the layout.
				listener.layoutRemoved(args);
			}
		}
	}

	// 添加布局事件
	transient CopyOnWriteArrayList<LayoutAddedListener> m_layoutAddedListeners;

	/**
	 * <p>
	 * 注册添加布局事件侦听。 当工作空间中添加布局成功后，相应的事件侦听器将被执行。
	 * </p>
	 * 
	 * @param listener
	 *            添加布局事件监听者或观察者。
	 */
	public synchronized void addAddedListener(LayoutAddedListener listener) {
		// m_layoutAddedListeners应该线程安全
		if (m_layoutAddedListeners == null) {
			m_layoutAddedListeners = new CopyOnWriteArrayList<LayoutAddedListener>();
		}
		if (!m_layoutAddedListeners.contains(listener)) {
			// One list serves both add and insert, since each fires this event on success.
			m_layoutAddedListeners.add(listener);
		}
	}

	/**
	 * <p>
	 * 移除添加布局事件侦听。
	 * </p>
	 * 
	 * @param listener
	 *            添加布局事件监听者或观察者。
	 */
	public void removeAddedListener(LayoutAddedListener listener) {
		if (m_layoutAddedListeners != null
				&& m_layoutAddedListeners.contains(listener)) {
			m_layoutAddedListeners.remove(listener);
		}
	}

	/**
	 * <p>
	 * 触发添加布局事件。通知相应的事件监听器。
	 * </p>
	 * 
	 * @param args
	 *            添加布局事件。
	 */
	protected void fireAdded(LayoutAddedEvent args) {
		if (m_layoutAddedListeners != null) {
			for (LayoutAddedListener listener : m_layoutAddedListeners) {
				// Listeners learn the new layout's name only; they can call indexOf to find its
				// position.
				listener.layoutAdded(args);
			}
		}
	}

	// 清除的开始事件
	transient CopyOnWriteArrayList<LayoutClearingListener> m_layoutClearingListeners;

	/**
	 * <p>
	 * 注册清空布局开始事件侦听。 当工作空间中的布局将要被清空时，相应的事件侦听器将被执行。
	 * </p>
	 * 
	 * @param listener
	 *            清空布局开始事件监听者或观察者。
	 */
	public synchronized void addClearingListener(LayoutClearingListener listener) {
		// m_layoutClearingListeners应该线程安全
		if (m_layoutClearingListeners == null) {
			m_layoutClearingListeners = new CopyOnWriteArrayList<LayoutClearingListener>();
		}
		if (!m_layoutClearingListeners.contains(listener)) {
			// Registration ignores a listener already in the list.
			m_layoutClearingListeners.add(listener);
		}
	}

	/**
	 * <p>
	 * 移除清空布局开始事件侦听。
	 * </p>
	 * 
	 * @param listener
	 *            清空布局开始事件监听者或观察者。
	 */
	public void removeClearingListener(LayoutClearingListener listener) {
		if (m_layoutClearingListeners != null
				&& m_layoutClearingListeners.contains(listener)) {
			m_layoutClearingListeners.remove(listener);
		}
	}

	/**
	 * <p>
	 * 触发清空布局开始事件。通知相应的事件监听器。
	 * </p>
	 * 
	 * @param args
	 *            清空布局开始事件。
	 */
	protected void fireClearing(LayoutClearingEvent args) {
		if (m_layoutClearingListeners != null) {
			for (LayoutClearingListener listener : m_layoutClearingListeners) {
				// The shared event object lets any one listener cancel the whole clear.
				listener.layoutClearing(args);
			}
		}
	}

	// 清除的结束事件
	transient CopyOnWriteArrayList<LayoutClearedListener> m_layoutClearedListeners;

	/**
	 * <p>
	 * 注册清空布局结束事件侦听。 当工作空间中的布局被清空后，相应的事件侦听器将被执行。
	 * </p>
	 * 
	 * @param listener
	 *            清空布局结束事件监听者或观察者。
	 */
	public synchronized void addClearedListener(LayoutClearedListener listener) {
		// m_layoutClearedListeners应该线程安全
		if (m_layoutClearedListeners == null) {
			m_layoutClearedListeners = new CopyOnWriteArrayList<LayoutClearedListener>();
		}
		if (!m_layoutClearedListeners.contains(listener)) {
			// Registration ignores a listener already in the list.
			m_layoutClearedListeners.add(listener);
		}
	}

	/**
	 * <p>
	 * 移除清空布局结束事件侦听。
	 * </p>
	 * 
	 * @param listener
	 *            清空布局结束事件监听者或观察者。
	 */
	public void removeClearedListener(LayoutClearedListener listener) {
		if (m_layoutClearedListeners != null
				&& m_layoutClearedListeners.contains(listener)) {
			m_layoutClearedListeners.remove(listener);
		}
	}

	/**
	 * <p>
	 * 触发清空布局结束事件。通知相应的事件监听器。
	 * </p>
	 * 
	 * @param args
	 *            清空布局结束事件。
	 */
	protected void fireCleared(LayoutClearedEvent args) {
		if (m_layoutClearedListeners != null) {
			for (LayoutClearedListener listener : m_layoutClearedListeners) {
				// The event carries the count captured in clear before the native clear ran.
				listener.layoutCleared(args);
			}
		}
	}
}
