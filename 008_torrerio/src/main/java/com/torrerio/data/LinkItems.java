/*
 * Pairs a native link-item collection with a Java list of non-owning LinkItem wrappers, kept so
 * that the wrapper at index i stands for the native entry at index i. add and insert pass the
 * caller's item handle to native code, wrap the entry the native side reports at that position,
 * and then refreshHandle rebinds every wrapper to the handle jni_Get gives for its index. remove
 * deletes the native entry first, then clears and drops its wrapper. getCount and get read only
 * the Java list. Disposing clears every wrapper, so references obtained from get then throw
 * IllegalStateException.
 */
package com.torrerio.data;

import java.util.ArrayList;

/**
 * <p>
 * LinkItem(数据集表间关联对象)集合。<br>
 * 数据集表间关联是指按一定的规则建立数据集与数据集间属性表的连接关系。该连接通路一旦建立，相应的属性表内数据便
 * 在符号化、查询时方便地参与运算。例如当数据 A 表间关联了数据 B 之后，A 的属性字段内容也变成了 A、B 的属性字段内容。<br>
 * 创建数据集的表间关联之后，可以在专题图生成及查询中使用被链接表的数据。
 * 在查询空间对象时，除源表之外可以同时按被链接表的字段值查询对象。<br>
 * </p>
 */
public class LinkItems extends InternalHandleDisposable {
	/**
	 * Wrappers in native order; null once clearHandle has run.
	 */
	private ArrayList<LinkItem> m_linkItems = null;

	/**
	 * @brief 构造函数
	 */
	public LinkItems() {
		m_linkItems = new ArrayList<LinkItem>();
		setHandle(LinkItemsNative.jni_New(), true);
	}

	/**
	 * Each element goes through add, so a disposed element throws IllegalArgumentException and a
	 * null element or null array throws NullPointerException.
	 */
	public LinkItems(LinkItem[] linkItems) {
		this();

		for (int i = 0; i < linkItems.length; i++) {
			this.add(linkItems[i]);
		}

		makeSureNativeObjectLive(linkItems);
	}

	public LinkItems(LinkItems linkItems) {
		if (linkItems == null) {
			String message = InternalResource.loadString("linkItems",
					"Global_ArgumentNull",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		if (linkItems.getHandle() == 0) {
			String message = InternalResource.loadString("linkItems",
					"GlobalArgument_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(message);
		}

		// A new empty native collection is created and each item from the source is added to it,
		// so native entries and wrappers stay in step.
		long handle = LinkItemsNative.jni_New();
		m_linkItems = new ArrayList<LinkItem>();
		setHandle(handle, true);

		int count = linkItems.getCount();
		for (int i = 0; i < count; i++) {
			this.add(linkItems.get(i));
		}

		makeSureNativeObjectLive(linkItems);
	}

	/**
	 * Wraps a native collection owned elsewhere. The Java list starts empty, and getCount reports
	 * only wrappers added through this object.
	 */
	LinkItems(long handle) {
		m_linkItems = new ArrayList<LinkItem>();
		setHandle(handle, false);
	}

	/**
	 * @brief 获取 LinkItem 对象的个数
	 * @return 集合元素（LinkItem 对象）的个数
	 **/
	public int getCount() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// The count comes from the Java wrapper list, not from a native query.
		return this.m_linkItems.size();
	}

	/**
	 * @brief 获取指定索引处的 LinkItem 对象
	 * @param index 指定的索引值
	 * @return 返回指定索引值处的 LinkItem
	 **/
	public LinkItem get(int index) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (index < 0 || index >= getCount()) {
			String message = InternalResource.loadString("index",
					"Global_IndexOutOfBounds",
					"data_resources");
			throw new IndexOutOfBoundsException(message);
		}

		// Returns the shared wrapper, not a copy; it is cleared when its entry is removed or the
		// collection is disposed.
		return this.m_linkItems.get(index);
	}

	/**
	 * @brief 设置指定索引处的 LinkItem 对象
	 * @param index 指定的索引值
	 * @param value 指定的 LinkItem 对象
	 **/
	public void set(int index, LinkItem value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (index < 0 || index >= getCount()) {
			String message = InternalResource.loadString("index",
					"Global_IndexOutOfBounds",
					"data_resources");
			throw new IndexOutOfBoundsException(message);
		}

		// A null value reaches this dereference and throws NullPointerException.
		if (value.getHandle() == 0) {
			String message = InternalResource.loadString("value",
					"LinkItems_SetLinkItemDisposed",
					"data_resources");
			throw new IllegalArgumentException(message);
		}

		// The native set receives the handle of the existing entry's wrapper and the new value's
		// handle. The wrapper at index is kept, and no refresh follows.
		LinkItemsNative.jni_Set(this.get(index).getHandle(), value.getHandle());

		makeSureNativeObjectLive(value);
	}

	/**
	 * @brief 克隆一个源对象的备份。
	 * @return 克隆的新对象。
	 */
	public LinkItems clone() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// Built through the copy constructor, which makes a new owned native collection and adds
		// each item to it.
		return new LinkItems(this);
	}

	/**
	 * @brief 添加一个 LinkItem 对象到当前集合中
	 * @param linkItem 指定的 LinkItem 对象
	 * @return 添加成功返回新对象的索引，失败返回 -1
	 **/
	public int add(LinkItem linkItem) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (linkItem.getHandle() == 0) {
			String message = InternalResource.loadString("linkItem",
					"LinkItems_SetLinkItemDisposed",
					"data_resources");
			throw new IllegalArgumentException(message);
		}

		// jni_Add returns the native index of the new entry, or -1 on failure.
		int index = LinkItemsNative.jni_Add(getHandle(), linkItem.getHandle());
		if (index != -1) {
			long linkItemHandle = LinkItemsNative.jni_Get(getHandle(), index);
			LinkItem linkItemTemp = new LinkItem(linkItemHandle);
			m_linkItems.add(linkItemTemp);

			this.refreshHandle();

			makeSureNativeObjectLive(linkItem);
			// The result is the Java list position: adding to a collection of two returns 2.
			return getCount() - 1;
		} else {
			makeSureNativeObjectLive(linkItem);
			return -1;
		}

	}

	/**
	 * @brief 添加一个 LinkItem 对象数组到当前集合中
	 * @param linkItems 指定的 LinkItem 数组
	 * @return 返回实际添加的 LinkItem 对象的个数
	 **/
	public int addRange(LinkItem[] linkItems) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// All elements are checked before any is added, so a null or disposed element fails with
		// nothing changed. After that, every add is counted even if it returns -1, so three valid
		// items always return 3.
		int returnCount = 0, numOfLinkItems = linkItems.length;
		for (int i = 0; i < numOfLinkItems; i++) {
			LinkItem linkItemTemp = linkItems[i];
			if (linkItemTemp == null) {
				String message = InternalResource.loadString("linkItems[" + i
						+ "]", "Global_ArgumentNull",
						"data_resources");
				throw new IllegalArgumentException(message);
			}

			if (linkItemTemp.getHandle() == 0) {
				String message = InternalResource
						.loadString(
								"linkItems[" + i + "]",
								"GlobalArgument_ObjectHasBeenDisposed",
								"data_resources");
				throw new IllegalArgumentException(message);
			}
		}
		for (int i = 0; i < numOfLinkItems; i++) {
			this.add(linkItems[i]);
			returnCount++;
		}

		makeSureNativeObjectLive(linkItems);
		return returnCount;
	}

	/**
	 * @brief 在指定的位置添加指定的 LinkItem 对象
	 * @param index 指定的索引位置
	 * @param linkItem 指定的 LinkItem 对象
	 * @return 添加成功，返回 true；添加失败，返回 false。
	 **/
	public boolean insert(int index, LinkItem linkItem) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// index may equal the count; that case is an append and is delegated to add.
		if (index < 0 || index > getCount()) {
			String message = InternalResource.loadString("index",
					"Global_IndexOutOfBounds",
					"data_resources");
			throw new IndexOutOfBoundsException(message);
		}

		if (linkItem.getHandle() == 0) {
			String message = InternalResource
					.loadString(
							"insert(int index, LinkItem linkItem)",
							"LinkItems_SetLinkItemDisposed",
							"data_resources");
			throw new IllegalArgumentException(message);
		}

		if (index == getCount()) {
			makeSureNativeObjectLive(linkItem);
			return this.add(linkItem) != -1;
		}
		// jni_Insert returns the inserted native entry's handle, or 0 on failure, in which case
		// the Java list is left unchanged.
		long linkItemHandle = LinkItemsNative.jni_Insert(getHandle(), index,
				linkItem.getHandle());
		if (linkItemHandle == 0) {
			makeSureNativeObjectLive(linkItem);
			return false;
		} else {
			LinkItem linkItemTemp = new LinkItem(linkItemHandle);
			// As in add, every wrapper is rebound to its current native handle after inserting.
			m_linkItems.add(index, linkItemTemp);
			this.refreshHandle();
			makeSureNativeObjectLive(linkItem);
			return true;
		}
	}

	/**
	 * @brief 在指定的位置添加指定的 LinkItem 对象数组
	 * @param index 指定的索引位置
	 * @param linkItems 指定的 LinkItem 对象数组
	 * @return 实际添加的 LinkItem 对象的个数
	 **/
	public int insertRange(int index, LinkItem[] linkItems) {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (index < 0 || index > getCount()) {
			String message = InternalResource.loadString("index",
					"Global_IndexOutOfBounds",
					"data_resources");
			throw new IndexOutOfBoundsException(message);
		}

		int numOfLinkItems = linkItems.length;
		for (int i = 0; i < numOfLinkItems; i++) {
			LinkItem linkItemTemp = linkItems[i];
			if (linkItemTemp == null) {
				String message = InternalResource.loadString("linkItems[" + i
						+ "]", "Global_ArgumentNull",
						"data_resources");
				throw new IllegalArgumentException(message);
			}

			if (linkItemTemp.getHandle() == 0) {
				String message = InternalResource
						.loadString(
								"linkItems[" + i + "]",
								"GlobalArgument_ObjectHasBeenDisposed",
								"data_resources");
				throw new IllegalArgumentException(message);
			}
		}

		// count and success always move together. Each successful insert advances the position, so
		// items keep array order: inserting [a,b] at 1 into [x,y] gives [x,a,b,y].
		int count = 0, success = 0;
		for (int i = 0; i < numOfLinkItems; i++) {
			if (this.insert(index + count, linkItems[i])) {
				count++;
				success++;
			}
		}

		makeSureNativeObjectLive(linkItems);
		return success;
	}

	/**
	 * @brief 删除指定位置的 LinkItem 对象
	 * @param index 指定的索引，删除该位置的 LinkItem 对象
	 * @return 删除成功，返回 true。
	 **/
	public boolean remove(int index) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (index < 0 || index >= getCount()) {
			String message = InternalResource.loadString("index",
					"Global_IndexOutOfBounds",
					"data_resources");
			throw new IndexOutOfBoundsException(message);
		}

		// The native entry is removed first; the wrapper is then cleared so outside references to
		// it fail, and finally dropped from the list. The remaining wrappers are not refreshed
		// here.
		LinkItemsNative.jni_Remove(getHandle(), index);
		this.get(index).clearHandle();
		this.m_linkItems.remove(index);
		return true;
	}

	/**
	 * @brief 在索引位置 index 处开始，删除 count 个 LinkItem 对象
	 * @param index 指定的索引位置
	 * @param count 指定的删除对象的个数
	 * @return 实际删除的 LinkItem 对象的个数
	 **/
	public int removeRange(int index, int count) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (index < 0 || index >= getCount()) {
			String message = InternalResource.loadString("index",
					"Global_IndexOutOfBounds",
					"data_resources");
			throw new IndexOutOfBoundsException(message);
		}

		// count 0 removes nothing and returns 0, but index must still be below the count, so
		// removeRange(0, 0) on an empty collection throws.
		if (count < 0 || count > getCount() - index) {
			String message = InternalResource.loadString("count",
					"LinkItems_RemoveRangeCountInvalid",
					"data_resources");
			throw new IllegalArgumentException(message);
		}

		int returnCount = 0;
		// Removal runs from the highest index down so lower indexes stay valid: index 1 with count
		// 3 removes 3, 2, then 1. Exceptions are swallowed, so the return value counts only
		// removals that succeeded.
		for (int i = index + count - 1; i >= index; i--) {
			try {
				this.remove(i);
				returnCount++;
			} catch (Exception e) {

			}
		}
		return returnCount;
	}

	/**
	 * @brief 清空当前集合中的所有对象
	 **/
	public void clear() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// Runs backwards for the same reason as removeRange; each step removes the native entry
		// and clears its wrapper.
		for (int i = getCount() - 1; i >= 0; i--) {
			this.remove(i);
		}
	}

	/**
	 * @brief 获取当前集合中各 LinkItem 对象副本组成的数组
	 * @return 返回 LinkItem 对象数组
	 **/

	public LinkItem[] toArray() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		int count = m_linkItems.size();
		LinkItem[] linkItems = new LinkItem[count];
		for (int i = 0; i < count; i++) {

			// Each element is a new owned native clone made by the LinkItem copy constructor. It
			// is independent of this collection and can be disposed by the caller.
			linkItems[i] = new LinkItem(get(i));
		}
		return linkItems;
	}

	/**
	 * @brief 释放对象所占用的资源。
	 */
	public void dispose() {
		// Only a collection that owns its handle may be disposed; one wrapped from a handle throws
		// here.
		if (!super.getIsDisposable()) {
			String message = InternalResource.loadString("dispose()",
					"Handle_UndisposableObject",
					"data_resources");
			throw new UnsupportedOperationException(message);
		}

		if (super.getHandle() != 0) {
			LinkItemsNative.jni_Delete(getHandle());
			clearHandle();
		}
	}

	@Override
	protected void clearHandle() {
		// get(i) rejects a zero handle, so the wrappers are cleared before setHandle(0) runs at
		// the end.
		if (m_linkItems != null) {
			int count = m_linkItems.size();
			for (int i = 0; i < count; i++) {
				get(i).clearHandle();
			}

			m_linkItems.clear();
			m_linkItems = null;
		}

		setHandle(0);
	}

	/**
	 * For each index, the wrapper's old state is cleared, then it is rebound to the handle the
	 * native collection now reports for that index. LinkItem.refreshHandle throws
	 * IllegalArgumentException if that handle is 0.
	 */
	protected void refreshHandle() {
		int count = this.getCount();
		for (int i = 0; i < count; i++) {
			this.m_linkItems.get(i).clearHandle();
			long handle = LinkItemsNative.jni_Get(getHandle(), i);
			this.m_linkItems.get(i).refreshHandle(handle);
		}
	}
}
