/*
 * Keeps a Java-side list of item wrappers that mirrors, position for position, the unique-value
 * label entries held by a native theme label, and forwards every read and edit to ThemeLabelNative
 * using that label's handle. Each mutating call first changes the native entries, then adds or
 * removes a wrapper at the same index only when the native call reports success, so list size and
 * native count stay equal. Wrappers that leave the list are detached through clearHandle. The
 * default style, offsets and visibility are read and written directly on the native label, except
 * the default text style, which is cached in a field.
 */
package com.torrerio.mapping;

import com.torrerio.data.TextStyle;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * @brief 单值分段专题标签显示风格的属性集合。该类用于表示全部待专题标签显示风格的属性信息。
 */

public class ThemeLabelUniqueItems extends InternalHandle {

	/**
	 * Wrapper list kept index-aligned with the native unique entries; it holds wrappers created
	 * with this collection as owner, not the items callers pass in.
	 */
	private ArrayList<ThemeLabelUniqueItem> m_ThemeLabelUniqueItems;
	private ThemeLabel m_ThemeLabel;
	/**
	 * Lazily filled by getDefaultStyle and replaced by setDefaultStyle; null until one of them
	 * stores a style.
	 */
	private TextStyle m_defaultTextStyle;
	/**
	 * Taken around native calls that change the entry list or the default style; plain getters and
	 * offset or visibility setters run without it.
	 */
	ReentrantLock m_lock;

	/**
	 * Fails with IllegalArgumentException when the label is null or its handle is already zero,
	 * and otherwise seeds one wrapper per existing native entry.
	 */
	protected ThemeLabelUniqueItems(ThemeLabel themeLabel) {
		m_ThemeLabelUniqueItems = null;
		m_ThemeLabel = null;
		m_defaultTextStyle = null;

		if (themeLabel == null) {
			// @formatter:off
			String temp = InternalResource.loadString("ThemeLabelUniqueItems", "Global_ArgumentNull",    "mapping_resources");
			throw new IllegalArgumentException(temp);
			// @formatter:on
		}
		if (InternalHandle.getHandle(themeLabel) == 0) {
			// @formatter:off
			String temp = InternalResource.loadString("ThemeLabelUniqueItems", "Global_ArgumentObjectHasBeenDisposed",  "mapping_resources");
			throw new IllegalArgumentException(temp);
			// @formatter:on
		}

		m_ThemeLabel = themeLabel;

		m_ThemeLabelUniqueItems = new ArrayList<ThemeLabelUniqueItem>();

		int count = ThemeLabelNative.jni_GetUniqueValueCount(InternalHandle.getHandle(m_ThemeLabel));
		// Touching themeLabel after the native call keeps it reachable until the count has been
		// read through its handle.
		InternalHandleDisposable.makeSureNativeObjectLive(themeLabel);

		// 每个底层单值项对应一个 Java 端的包装对象
		for (int i = 0; i < count; i++) {
			ThemeLabelUniqueItem item = new ThemeLabelUniqueItem(this);
			m_ThemeLabelUniqueItems.add(item);
		}

		// The lock is created only after the wrapper list is filled, and every method that locks
		// runs after construction.
		m_lock = new ReentrantLock();
	}

	/**
	 * @brief 添加一个新的单值专题标签风格信息。
	 * @return 索引值，记录添加进列表中的位置。
	 * @param labelUniqueitem
	 *            待添加的单值专题标签风格信息。
	 */
	public int add(ThemeLabelUniqueItem labelUniqueitem) {
		// Throws only when the label handle is zero and the list exists; the null-argument check
		// comes after this state check.
		if (com.torrerio.data.InternalHandle.getHandle(m_ThemeLabel) == 0 && m_ThemeLabelUniqueItems != null) {
			// @formatter:off
			String temp = InternalResource.loadString("add(ThemeLabelUniqueItem labelUniqueitem)", "Handle_ObjectHasBeenDisposed",  "mapping_resources");
			throw new IllegalStateException(temp);
			// @formatter:on
		}

		if (labelUniqueitem == null) {
			// @formatter:off
			String temp = InternalResource.loadString("item", "Global_ArgumentNull",    "mapping_resources");
			throw new IllegalArgumentException(temp);
			// @formatter:on
		}

		int index = -1;

		// The native call reads its fields from a new item built from the caller's object, and the
		// caller's object is not put into the list.
		ThemeLabelUniqueItem item = new ThemeLabelUniqueItem(labelUniqueitem);
		long style = InternalHandle.getHandle(item.getStyle());

		try {
			m_lock.lock();
			index = ThemeLabelNative
					.jni_AddUnique(com.torrerio.data.InternalHandle.getHandle(m_ThemeLabel), item.getUnique(), item.isVisible(), item.getCaption(),
							item.getOffsetX(), item.getOffsetY(), style);
			// A return of -1 means the native side added nothing, so the list is left alone and -1
			// is returned to the caller.
			if (index != -1) {
				ThemeLabelUniqueItem temp = new ThemeLabelUniqueItem(this);
				m_ThemeLabelUniqueItems.add(temp);
			}
		} finally {
			m_lock.unlock();
		}

		// Referencing item here keeps it, and so its style handle, reachable until jni_AddUnique
		// has returned.
		InternalHandleDisposable.makeSureNativeObjectLive(item);

		return index;
	}

	/**
	 * @brief 在索引 index 的位置插入新的标签信息对应的内容。
	 * @return 插入成功返回 true ，否则返回 false 。
	 * @param index
	 *            插入新标签内容的索引位置。
	 * @param item
	 *            新插入的专题标签内容。
	 */
	public boolean insert(int index, ThemeLabelUniqueItem item) {
		if (com.torrerio.data.InternalHandle.getHandle(m_ThemeLabel) == 0 && m_ThemeLabelUniqueItems != null) {
			// @formatter:off
			String temp = InternalResource.loadString("insert(int index, ThemeLabelUniqueItem item)", "Handle_ObjectHasBeenDisposed",  "mapping_resources");
			throw new IllegalStateException(temp);
			// @formatter:on
		}

		// Unlike remove and getItem, index may equal count, which means append at the end.
		int count = getCount();
		if (index < 0 || index > count) {
			// @formatter:off
			String temp = InternalResource.loadString("index", "Global_IndexOutOfBounds",    "mapping_resources");
			throw new IllegalArgumentException(temp);
			// @formatter:on
		}

		if (item == null) {
			// @formatter:off
			String temp = InternalResource.loadString("item", "Global_ArgumentNull",    "mapping_resources");
			throw new IllegalArgumentException(temp);
			// @formatter:on
		}

		ThemeLabelUniqueItem labelUniqueItem = new ThemeLabelUniqueItem(item);

		boolean result = false;

		m_lock.lock();
		try {

			long style = InternalHandle.getHandle(labelUniqueItem.getStyle());

			// Appending goes through jni_AddUnique rather than jni_InsertUnique. With count 3 and
			// index 3, success requires the native side to return 3, after which a wrapper is
			// appended as position 3.
			if (index == count) {
				int indexTemp = ThemeLabelNative
						.jni_AddUnique(com.torrerio.data.InternalHandle.getHandle(m_ThemeLabel), labelUniqueItem.getUnique(),
								labelUniqueItem.isVisible(), labelUniqueItem.getCaption(), labelUniqueItem.getOffsetX(),
								labelUniqueItem.getOffsetY(), style);
				// Any other returned index, including -1, leaves result false and adds no wrapper.
				if (indexTemp == count) {
					result = true;
					ThemeLabelUniqueItem temp = new ThemeLabelUniqueItem(this);
					m_ThemeLabelUniqueItems.add(temp);
				}
			} else {
				result = ThemeLabelNative
						.jni_InsertUnique(com.torrerio.data.InternalHandle.getHandle(m_ThemeLabel), index, labelUniqueItem.getUnique(),
								labelUniqueItem.isVisible(), labelUniqueItem.getCaption(), labelUniqueItem.getOffsetX(),
								labelUniqueItem.getOffsetY(), style);
				// On success the wrapper is placed at the same index, shifting later wrappers
				// right just as the native entries shift.
				if (result == true) {
					ThemeLabelUniqueItem temp = new ThemeLabelUniqueItem(this);
					m_ThemeLabelUniqueItems.add(index, temp);
				}

			}
		} finally {
			m_lock.unlock();
		}
		
		// Keeps the built item reachable until the native call that used its style handle has
		// finished.
		InternalHandleDisposable.makeSureNativeObjectLive(labelUniqueItem);
	
		return result;
	}

	/**
	 * @brief 根据索引移除单值专题标签风格对象。
	 * @return 移除成功返回 true ，否则返回 false 。
	 * @param index
	 *            待被移除的专题标签风格设置对象的索引。
	 */
	public boolean remove(int index) {
		if (com.torrerio.data.InternalHandle.getHandle(m_ThemeLabel) == 0 && m_ThemeLabelUniqueItems != null) {
			// @formatter:off
			String temp = InternalResource.loadString("remove(int index)", "Handle_ObjectHasBeenDisposed",  "mapping_resources");
			throw new IllegalStateException(temp);
			// @formatter:on
		}

		int count = getCount();
		// Valid indexes are 0 to count-1, where count comes from the native side.
		if (index < 0 || index >= count) {
			// @formatter:off
			String temp = InternalResource.loadString("index", "Global_IndexOutOfBounds",    "mapping_resources");
			throw new IllegalArgumentException(temp);
			// @formatter:on
		}

		boolean result = false;

		try {
			m_lock.lock();

			result = ThemeLabelNative.jni_RemoveUnique(com.torrerio.data.InternalHandle.getHandle(m_ThemeLabel), index);
			// The wrapper is detached and dropped only after the native removal succeeds, so a
			// failed removal keeps list and native entries aligned.
			if (result) {
				ThemeLabelUniqueItem item = m_ThemeLabelUniqueItems.get(index);
				// Callers still holding this wrapper keep a detached object rather than one that
				// now points at the entry that moved into this slot.
				item.clearHandle();
				m_ThemeLabelUniqueItems.remove(index);
			}

		} finally {
			m_lock.unlock();
		}

		return result;
	}

	/**
	 * @brief 根据索引获取一个单值专题标签风格设置对象。
	 * @return 指定索引处的单值专题标签风格设置对象。
	 * @param index
	 *            待返回的专题标签风格设置对象的索引。
	 */
	public ThemeLabelUniqueItem getItem(int index) {
		if (com.torrerio.data.InternalHandle.getHandle(m_ThemeLabel) == 0 && m_ThemeLabelUniqueItems != null) {
			// @formatter:off
			String temp = InternalResource.loadString("getItem(int index)", "Handle_ObjectHasBeenDisposed",  "mapping_resources");
			throw new IllegalStateException(temp);
			// @formatter:on
		}

		// Bounds are checked against the native count, and the wrapper returned is the cached one
		// at that position, so repeated calls with the same index return the same object.
		int count = getCount();
		if (index < 0 || index >= count) {
			// @formatter:off
			String temp = InternalResource.loadString("index", "Global_IndexOutOfBounds",    "mapping_resources");
			throw new IllegalArgumentException(temp);
			// @formatter:on
		}

		return m_ThemeLabelUniqueItems.get(index);
	}

	/**
	 * @brief 获取单值专题标签风格设置对象的数量。
	 * @return 单值专题标签风格设置对象的数量。
	 */
	public int getCount() {
		// Reads the count from the native label each time rather than using the size of the
		// wrapper list.
		if (com.torrerio.data.InternalHandle.getHandle(m_ThemeLabel) == 0) {
			// @formatter:off
			String temp = InternalResource.loadString("getCount()", "Handle_ObjectHasBeenDisposed",  "mapping_resources");
			throw new IllegalStateException(temp);
			// @formatter:on
		}

		return ThemeLabelNative.jni_GetUniqueValueCount(com.torrerio.data.InternalHandle.getHandle(m_ThemeLabel));
	}

	/**
	 * Returns the live list itself, so package callers that change it affect the alignment with
	 * the native entries.
	 */
	ArrayList<ThemeLabelUniqueItem> getLabelItemsList() {
		return m_ThemeLabelUniqueItems;
	}

	/**
	 * @brief 获取单值专题标签显示风格的默认文本风格。
	 * @return 获取单值专题标签设置默认的文本风格。
	 */
	public TextStyle getDefaultStyle() {
		if (InternalHandle.getHandle(getThemeLabel()) == 0) {
			// @formatter:off
			String temp = InternalResource.loadString("getDefaultStyle()", "Handle_ObjectHasBeenDisposed",  "mapping_resources");
			throw new IllegalStateException(temp);
			// @formatter:on
		}
		// The native style is fetched only on the first call. A zero handle leaves the cache null,
		// so null is returned and the fetch is tried again next time.
		if (m_defaultTextStyle == null) {
			long style = ThemeLabelNative.jni_GetDefaultUniqueStyle(InternalHandle.getHandle(getThemeLabel()));

			if (style != 0) {
				m_defaultTextStyle = InternalTextStyle.createInstance(style);
			}
		}
		return m_defaultTextStyle;
	}

	/**
	 * @brief 设置单值专题标签显示风格的默认文本风格。
	 * @param textstyle
	 *            指定的默认文本风格，将保存其副本。
	 */
	public void setDefaultStyle(TextStyle textstyle) {
		if (InternalHandle.getHandle(getThemeLabel()) == 0) {
			// @formatter:off
			String temp = InternalResource.loadString("setDefaultStyle(TextStyle style)", "Handle_ObjectHasBeenDisposed",  "mapping_resources");
			throw new IllegalStateException(temp);
			// @formatter:on
		}

		if (textstyle == null) {
			// @formatter:off
			String temp = InternalResource.loadString("textstyle", "Global_ArgumentNull",    "mapping_resources");
			throw new IllegalArgumentException(temp);
			// @formatter:on
		}

		if (InternalHandle.getHandle(textstyle) == 0) {
			// @formatter:off
			String temp = InternalResource.loadString("style", "Global_ArgumentObjectHasBeenDisposed",    "mapping_resources");
			throw new IllegalArgumentException(temp);
			// @formatter:on
		}

		// The clone is what gets cached and passed to native code, so later edits to the caller's
		// style do not reach this label.
		TextStyle cloneStyle = textstyle.clone();
		long handle = InternalHandle.getHandle(cloneStyle);

		m_defaultTextStyle = cloneStyle;

		m_lock.lock();
		ThemeLabelNative.jni_SetDefaultUniqueStyle(InternalHandle.getHandle(getThemeLabel()), handle);
		// Referencing the clone after the native call keeps it reachable until
		// jni_SetDefaultUniqueStyle has returned.
		InternalHandleDisposable.makeSureNativeObjectLive(cloneStyle);
		m_lock.unlock();
	}

	/**
	 * @brief 获取单值专题标签显示风格的默认x方向偏移。
	 * @return 返回专题标签显示风格的默认x方向偏移。
	 */
	public double getDefaultOffsetX() {
		// Offsets and the visibility flag are not cached; each getter and setter goes straight to
		// the native label.
		if (com.torrerio.data.InternalHandle.getHandle(m_ThemeLabel) == 0) {
			// @formatter:off
			String temp = InternalResource.loadString("getDefaultOffsetX()", "Handle_ObjectHasBeenDisposed",  "mapping_resources");
			throw new IllegalStateException(temp);
			// @formatter:on
		}

		return ThemeLabelNative.jni_GetDefaultUniqueOffsetX(InternalHandle.getHandle(getThemeLabel()));
	}

	/**
	 * @brief 设置单值专题标签显示风格的默认x方向偏移。
	 * @param value
	 *            指定单值专题标签显示风格的默认x方向偏移。
	 */
	public void setDefaultOffsetX(double value) {
		if (com.torrerio.data.InternalHandle.getHandle(m_ThemeLabel) == 0) {
			// @formatter:off
			String temp = InternalResource.loadString("setDefaultOffsetX(double value)", "Handle_ObjectHasBeenDisposed",  "mapping_resources");
			throw new IllegalStateException(temp);
			// @formatter:on
		}

		ThemeLabelNative.jni_SetDefaultUniqueOffsetX(InternalHandle.getHandle(getThemeLabel()), value);
	}

	/**
	 * @brief 获取单值专题标签显示风格的默认y方向偏移。
	 * @return 返回获得专题标签显示风格的默认y方向偏移。
	 */
	public double getDefaultOffsetY() {
		if (com.torrerio.data.InternalHandle.getHandle(m_ThemeLabel) == 0) {
			// @formatter:off
			String temp = InternalResource.loadString("getDefaultOffsetY()", "Handle_ObjectHasBeenDisposed",  "mapping_resources");
			throw new IllegalStateException(temp);
			// @formatter:on
		}

		return ThemeLabelNative.jni_GetDefaultUniqueOffsetY(InternalHandle.getHandle(getThemeLabel()));
	}

	/**
	 * @brief 设置单值专题标签显示风格的默认y方向偏移。
	 * @param value
	 *            指定单值专题标签显示风格的默认y方向偏移。
	 */
	public void setDefaultOffsetY(double value) {
		if (InternalHandle.getHandle(getThemeLabel()) == 0) {
			// @formatter:off
			String temp = InternalResource.loadString("setDefaultOffsetY(double value)", "Handle_ObjectHasBeenDisposed",  "mapping_resources");
			throw new IllegalStateException(temp);
			// @formatter:on
		}

		ThemeLabelNative.jni_SetDefaultUniqueOffsetY(InternalHandle.getHandle(getThemeLabel()), value);
	}

	/**
	 * @brief 判断单值专题标签显示风格的,未设定的标签风格是否显示。
	 * @return 未设定的标签风格显示返回 true ，否则返回 false 。
	 */
	public boolean isDefaultVisible() {
		// Reads the flag from the native label, so the result reflects any change made through the
		// native side.
		if (com.torrerio.data.InternalHandle.getHandle(m_ThemeLabel) == 0) {
			// @formatter:off
			String temp = InternalResource.loadString("isDefaultVisible()", "Handle_ObjectHasBeenDisposed",  "mapping_resources");
			throw new IllegalStateException(temp);
			// @formatter:on
		}

		return ThemeLabelNative.jni_GetDefaultUniqueVisible(InternalHandle.getHandle(getThemeLabel()));
	}

	/**
	 * @brief 设置单值专题标签标签风格设置对象中，显示状态为 false 的标签风格是否显示。
	 * @param value
	 *            指定未设定的标签风格是否显示。
	 */
	public void setDefaultVisible(boolean value) {
		if (InternalHandle.getHandle(getThemeLabel()) == 0) {
			// @formatter:off
			String temp = InternalResource.loadString("setDefaultVisible(boolean value)", "Handle_ObjectHasBeenDisposed",  "mapping_resources");
			throw new IllegalStateException(temp);
			// @formatter:on
		}

		ThemeLabelNative.jni_SetDefaultUniqueVisible(InternalHandle.getHandle(getThemeLabel()), value);
	}

	/**
	 * Detaches every wrapper before emptying the list, so references held elsewhere no longer
	 * reach native entries.
	 */
	private void clearLabelItemsList() {
		int count = m_ThemeLabelUniqueItems.size();
		for (int i = 0; i < count; i++) {
			ThemeLabelUniqueItem item = m_ThemeLabelUniqueItems.get(i);
			item.clearHandle();
		}
		m_ThemeLabelUniqueItems.clear();

	}

	/**
	 * Rebuilds the wrappers from the current native count, discarding the old ones. Use it after
	 * the native entries have changed without going through add, insert or remove.
	 */
	protected void refreshLabelItemsList() {
		if (m_ThemeLabelUniqueItems != null) {
			clearLabelItemsList();
		}
		int count = getCount();
		for (int i = 0; i < count; i++) {
			ThemeLabelUniqueItem temp = new ThemeLabelUniqueItem(this);
			m_ThemeLabelUniqueItems.add(temp);
		}
	}

	/**
	 * @brief 倒显示的专题标签风格设置。
	 * 
	 */
	public void reverseStyle() {
		if (com.torrerio.data.InternalHandle.getHandle(m_ThemeLabel) == 0) {
			// @formatter:off
			String temp = InternalResource.loadString("reverseStyle()", "Handle_ObjectHasBeenDisposed",  "mapping_resources");
			throw new IllegalStateException(temp);
			// @formatter:on
		}

		m_lock.lock();
		// Only the native entries change. Wrappers are not rebuilt here, and since the count is
		// unchanged the list stays the same length.
		ThemeLabelNative.jni_ReverseUniqueStyle(com.torrerio.data.InternalHandle.getHandle(m_ThemeLabel));
		m_lock.unlock();
	}

	/**
	 * A null label gives IllegalStateException, while a zero handle gives
	 * IllegalArgumentException.
	 */
	protected ThemeLabel getThemeLabel() {
		if (m_ThemeLabel == null) {
			// @formatter:off
			String temp = InternalResource.loadString("getThemeLabel()", "Handle_ObjectHasBeenDisposed",  "mapping_resources");
			throw new IllegalStateException(temp);
			// @formatter:on
		}

		if (InternalHandle.getHandle(m_ThemeLabel) == 0) {
			// @formatter:off
			String temp = InternalResource.loadString("ThemeLabel", "Global_ArgumentObjectHasBeenDisposed",  "mapping_resources");
			throw new IllegalArgumentException(temp);
			// @formatter:on
		}

		return m_ThemeLabel;
	}

	public void clear() {
		if (m_ThemeLabel == null) {
			// @formatter:off
			String temp = InternalResource.loadString("getThemeLabel()", "Handle_ObjectHasBeenDisposed",  "mapping_resources");
			throw new IllegalStateException(temp);
			// @formatter:on
		}

		// The handle is read before the disposal check and reused for the native call.
		long handle = InternalHandle.getHandle(m_ThemeLabel);

		if (InternalHandle.getHandle(m_ThemeLabel) == 0) {
			// @formatter:off
			String temp = InternalResource.loadString("ThemeLabel", "Global_ArgumentObjectHasBeenDisposed",  "mapping_resources");
			throw new IllegalArgumentException(temp);
			// @formatter:on
		}

		m_lock.lock();
		ThemeLabelNative.jni_Clear(handle);
		m_lock.unlock();

		// After the native entries are cleared, the wrapper list is emptied too, so getCount and
		// the list size both end at zero when the native clear removes everything.
		this.clearHandle();
	}

	@Override
	protected void clearHandle() {
		// Detaches and drops every wrapper but leaves m_ThemeLabel and the cached default style as
		// they were.
		int size = m_ThemeLabelUniqueItems.size();
		for (int i = 0; i < size; i++) {
			ThemeLabelUniqueItem item = m_ThemeLabelUniqueItems.get(i);
			item.clearHandle();
		}
		m_ThemeLabelUniqueItems.clear();
	}
}
