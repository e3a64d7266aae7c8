/*
 * Wraps a native grid unique-value theme through a handle: item count, colors, captions and values
 * all live on the native side, and this class forwards each request through ThemeGridUniqueNative.
 * Alongside the handle it keeps a Java list of item objects bound to this theme, one per native
 * item, and each item's position in that list is the index it uses to reach native data. For that
 * reason add, insert, remove, clear and fromXML change the native collection first and then grow,
 * shrink or rebuild the list to match. Mutating calls take the inherited m_lock, and once dispose
 * has zeroed the handle the handle checks turn further calls into IllegalStateException.
 */
package com.torrerio.mapping;

import com.torrerio.data.ColorGradientType;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.PixelFormat;

import java.awt.Color;
import java.util.ArrayList;

/**
 * @brief 栅格单值专题图类
 * 栅格单值专题图通过为每一个单值应用特定颜色来表现地理特征。
 **/
public class ThemeGridUnique extends Theme {

	/**
	 * Bound item objects, in the same order as the native items; an item's position here is its
	 * native index, so the list size must track the native count. clearHandle sets it to null.
	 */
	private ArrayList m_gridUniqueItems = null;

	/**
	 * @brief 构造函数
	 */
	public ThemeGridUnique(){
		super();
		// Creates a new native theme owned by this object; the default color can only be set after
		// this, because setDefaultColor refuses a zero handle.
		setHandle( ThemeGridUniqueNative.jni_New(), true);
		this.setDefaultColor(Color.black);
		m_gridUniqueItems = new ArrayList();
	}

	/**
	 * @brief 复制构造函数。
	 * 要复制的栅格单值专题图对象。
	 */
	public ThemeGridUnique(ThemeGridUnique themeGridUnique) {
		if (themeGridUnique == null) {
			String info = InternalResource.loadString("themeGridUnique","Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(info);
		}
		if (themeGridUnique.getHandle() == 0) {
			String info = InternalResource.loadString("themeGridUnique", "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(info);
		}
		// Cloning copies the native items, but the Java items of the source are not copied: fresh
		// items bound to this theme are created, one per entry in the source's list.
		long handle = ThemeGridUniqueNative.jni_Clone(themeGridUnique.getHandle());
		setHandle(handle, true);
		m_gridUniqueItems = new ArrayList();
		int count = themeGridUnique.getGridUniqueItemsList().size();
		InternalHandleDisposable.makeSureNativeObjectLive(themeGridUnique);
		for (int i = 0; i < count; ++i) {
			ThemeGridUniqueItem item = new ThemeGridUniqueItem(this);
			m_gridUniqueItems.add(item);
		}
	}

	/**
	 * @brief	构造函数
	 * @param handle 底层对象指针
	 * @param isDisposable 是否可回收
	 */
	ThemeGridUnique(long handle, boolean isDisposable) {
		// Wraps an existing native theme, as makeDefault does with an owned handle, and builds one
		// bound item per native item so that getItem can serve every index from 0 to count - 1.
		setHandle(handle, isDisposable);
		m_gridUniqueItems = new ArrayList();
		int count = getCount();
		for (int i = 0; i < count; ++i) {
			ThemeGridUniqueItem item = new ThemeGridUniqueItem(this);
			m_gridUniqueItems.add(item);
		}
	}

	/**
	 * @brief 获取栅格单值专题图中的子项。
	 * 通过该子项可以进一步获取和设置单值的外观
	 * @return  返回栅格单值专题图中指定索引处的子项。
	 * @param index 索引值（从 0 开始），表示要获取子项的索引。
	 */
	public ThemeGridUniqueItem getItem(int index) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("getItem(int index)",
			"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		// Valid indexes run from 0 to count - 1, with count read from the native side; with 3
		// items, index 3 is rejected.
		if (index < 0 || index >= getCount()) {
			String info = InternalResource.loadString("index",
			"Global_IndexOutOfBounds", "mapping_resources");
			throw new IllegalArgumentException(info);
		}
		// The returned item holds no values itself; each of its getters looks up its position in
		// this list and reads the native item at that index.
		return (ThemeGridUniqueItem) m_gridUniqueItems.get(index);
	}

	/**
	 * @brief 获取栅格单值专题图中的子项的数量。
	 * @return 栅格单值专题图中的子项的数量。
	 */
	public int getCount() {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("getCount()",
			"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		return ThemeGridUniqueNative.jni_GetCount(getHandle());
	}

	/**
	 * @brief 获取默认颜色。
	 * 默认颜色。
	 **/
	public Color getDefaultColor() {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("getDefaultColor()",
			"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		// The native side returns a packed ARGB int, and the true flag keeps its alpha byte
		// instead of forcing the color opaque.
		int argb = ThemeGridUniqueNative.jni_GetDefaultColor(getHandle());
		Color clRet = new Color( argb, true );;
		return clRet;
	}

	/**
	 * @brief 设置默认颜色。
	 * 默认颜色。
	 */
	public void setDefaultColor(Color color) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString(
					"setDefaultColor(Color color)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		if (color == null) {
			String info = InternalResource.loadString("color",
					"Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(info);
		}
		// getRGB packs alpha too, so new Color(255, 0, 0, 128) is sent as 0x80FF0000.
		int rgb = color.getRGB();
		ThemeGridUniqueNative.jni_SetDefaultColor(getHandle(), rgb);
	}

	/**
	 * @brief 向栅格单值专题图中添加子项。
	 * @return 成功添加返回数据的索引号，添加失败返回 -1。
	 * @param item 要添加的子项。
	 */
	public int add(ThemeGridUniqueItem item) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString(
					"add(ThemeGridUniqueItem item)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		if (item == null) {
			String info = InternalResource.loadString("item",
					"Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(info);
		}
		// Unique values must not repeat; the check runs before the lock is taken, against the
		// native collection.
		boolean isExist = ThemeGridUniqueNative.jni_IsExist(getHandle(),
				item.getUnique());
		if (isExist) {
			String info = InternalResource.loadString("item.getUnique()",
					"ThemeGridUnique_TheUniqueIsExist", "mapping_resources");
			throw new IllegalArgumentException(info);
		}
		// The lock is released in a finally block, so an exception between lock and unlock
		// does not leave it held.
		int nRetIndex = -1;
		try {
			m_lock.lock();
			// Snapshot the caller's item into a detached copy so its four values are read once; if
			// the caller passed a bound item, the copy constructor first confirms it is still
			// attached.
			ThemeGridUniqueItem itemTemp = new ThemeGridUniqueItem(item);
			nRetIndex = ThemeGridUniqueNative.jni_Add(getHandle(), itemTemp
					.getUnique(), itemTemp.isVisible(), itemTemp.getCaption(),
					itemTemp.getColor().getRGB());
			// jni_Add signals failure with -1; only on success is a bound item appended, which
			// keeps the list length equal to the native count.
			if (nRetIndex != -1) {
				ThemeGridUniqueItem item_method = new ThemeGridUniqueItem(this);
				m_gridUniqueItems.add(item_method);
			}
		} finally {
			m_lock.unlock();
		}
		return nRetIndex;
	}

	/**
	 * @brief 在栅格单值专题图中指定索引处插入子项。
	 * @return 成功插入返回 true，否则返回 false。
	 * @param index
	 *            要插入子项的位置的索引值，从 0 开始。
	 * @param item
	 *            要插入的子项。
	 */
	public boolean insert(int index, ThemeGridUniqueItem item) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString(
					"insert(int index, ThemeGridUniqueItem item)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		int count = getCount();
		// Unlike getItem, index == count is allowed and means append; with 3 items, index 3 takes
		// the jni_Add path and indexes 0 to 2 take jni_Insert.
		if (index < 0 || index > count) {
			String info = InternalResource.loadString("index",
					"Global_IndexOutOfBounds", "mapping_resources");
			throw new IllegalArgumentException(info);
		}
		if (item == null) {
			String info = InternalResource.loadString("item",
					"Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(info);
		}
		boolean isExist = ThemeGridUniqueNative.jni_IsExist(getHandle(),
				item.getUnique());
		if (isExist) {
			String info = InternalResource.loadString("item.getUnique()",
					"ThemeGridUnique_TheUniqueIsExist", "mapping_resources");
			throw new IllegalArgumentException(info);
		}
		boolean ret = false;
		try {
			m_lock.lock();
			ThemeGridUniqueItem itemTemp = new ThemeGridUniqueItem(item);
			if (index == count) {

				int nIndex = ThemeGridUniqueNative.jni_Add(getHandle(), itemTemp.getUnique(),
						itemTemp.isVisible(), itemTemp.getCaption(), itemTemp.getColor().getRGB());
				// Counted as success only when the native side placed the item at the end, so the
				// new bound item appended to the list lines up with it.
				if (nIndex == count) {
					ret = true;
					ThemeGridUniqueItem method_item = new ThemeGridUniqueItem(
							this);
					m_gridUniqueItems.add(method_item);
				}
			} else {

				ret = ThemeGridUniqueNative.jni_Insert(getHandle(), index,
						itemTemp.getUnique(), itemTemp.isVisible(),
						itemTemp.getCaption(), itemTemp.getColor().getRGB());
				// The placeholder is added here only when the native insert returned true.
				if (ret) {
					ThemeGridUniqueItem method_item = new ThemeGridUniqueItem(this);
					// Inserting at the same list position shifts later bound items up by one, just
					// as the native items after index shift, so each keeps reading its own native
					// entry.
					m_gridUniqueItems.add(index, method_item);
				}
			}
		} finally {
			m_lock.unlock();
		}
		return ret;
	}

	/**
	 * @brief 删除栅格单值专题图中指定索引处的子项。
	 * 成功删除返回 true,否则返回false。
	 * @param index
	 *            索引值（从 0 开始），表示要删除子项的索引。
	 */
	public boolean remove(int index) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("remove(int index)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		if (index < 0 || index >= getCount()) {
			String info = InternalResource.loadString("index",
					"Global_IndexOutOfBounds", "mapping_resources");
			throw new IllegalArgumentException(info);
		}
		m_lock.lock();
		boolean bRet = ThemeGridUniqueNative.jni_Remove(getHandle(), index);
		if (bRet) {
			// Later bound items shift down with their native entries; the removed item object
			// leaves the list, so its accessors throw IllegalStateException from then on.
			m_gridUniqueItems.remove(index);
		}
		m_lock.unlock();
		return bRet;
	}

	/**
	 * @brief 删除栅格单值专题图中的所有子项。
	 */
	public void clear() {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("clear()",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		m_lock.lock();
		ThemeGridUniqueNative.jni_Clear(getHandle());
		if (m_gridUniqueItems != null) {
			// Emptying the list detaches every item handed out earlier, so their accessors throw
			// instead of reading native indexes that no longer exist.
			m_gridUniqueItems.clear();
		}
		m_lock.unlock();
	}

	/**
	 * @brief 根据指定的栅格数据集及渐变色带类型创建默认的栅格单值专题图。
	 */
	public static ThemeGridUnique makeDefault(DatasetGrid dataset,
			ColorGradientType colorGradientType) {
		if (dataset == null) {
			String info = InternalResource.loadString("dataset",
					"Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(info);
		}
		long handle = InternalHandle.getHandle(dataset);
		if (handle == 0) {
			String info = InternalResource.loadString("dataset",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(info);
		}
		PixelFormat pixelFormat = dataset.getPixelFormat();
		// Only integer pixel formats can form unique values; DOUBLE and SINGLE grids are rejected
		// before any native call.
		if (pixelFormat == PixelFormat.DOUBLE || pixelFormat == PixelFormat.SINGLE) {
			String info = InternalResource.loadString("pixelFormat",
					"ThemeGridUnique_PixelFormatOnlyIntegerValid",
					"mapping_resources");
			throw new IllegalArgumentException(info);
		}

		if (colorGradientType == null) {
			// A null gradient type falls back to TERRAIN; the one-argument overload relies on this
			// by passing null.
			colorGradientType = ColorGradientType.TERRAIN;
		}
		long temp = ThemeGridUniqueNative.jni_MakeDefault(handle, InternalEnum
				.getUGCValue(colorGradientType));
		// A zero handle means the native side could not build the theme, and the caller gets null
		// rather than an exception.
		if (temp == 0) {
			return null;
		}
		ThemeGridUnique retThemeGridUnique = new ThemeGridUnique(temp, true);
		return retThemeGridUnique;
	}
	
	/**
	 * @brief 根据指定的栅格数据集创建默认的栅格单值专题图。
	 */
	public static ThemeGridUnique makeDefault(DatasetGrid dataset) {
		return makeDefault(dataset, null);
	}

	/**
	 * @brief 获取指定单值值索引
	 * @return 单值索引
	 * @param unique 指定单值值
	 */
	public int indexOf(double unique) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("indexOf(double unique)",
			"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		return ThemeGridUniqueNative.jni_IndexOf(getHandle(), unique);
	}

	/**
	 * @brief 将栅格单值专题图中子项的颜色反序显示
	 * 执行过该方法后，该栅格单值专题图中子项对应的颜色会按照从后往前的顺序排列。
	 */

	public void reverseColor() {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("reverseColor()",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		m_lock.lock();
		// Only native colors change; bound items read their color from the native side on each
		// call, so the list needs no update.
		ThemeGridUniqueNative.jni_ReverseColor(getHandle());
		m_lock.unlock();
	}

	/**
	 * @brief 获取该栅格单值专题图的字符串描述，包括子项数和默认颜色
	 * @return 该栅格单值专题图的字符串描述。
	 */
	public String toString() {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("toString()",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		StringBuffer sb = new StringBuffer();
		sb.append("{Count = ");
		// Both values come from native calls, so each toString makes two round trips.
		sb.append(getCount());
		sb.append(",DefaultColor = ");
		sb.append(getDefaultColor().toString());
		sb.append("}\n");
		return sb.toString();
	}

	/**
	 * @brief 释放 ThemeGridUnique 所占用的资源。
	 * ThemeGridUnique 对象不再使用后，使用该方法来释放 ThemeGridUnique 对象所占用的资源。
	 */
	public void dispose() {
		// An object that wraps a handle it does not own refuses to free it, throwing
		// UnsupportedOperationException.
		if (!getIsDisposable()) {
			String info = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "mapping_resources");
			throw new UnsupportedOperationException(info);
		}
		if (getHandle() != 0) {
            // Frees the native theme and then zeroes the handle through clearHandle, so a second
            // dispose finds a zero handle and does nothing.
            ThemeGridUniqueNative.jni_Delete(getHandle());
            clearHandle();
		}
	}

	/**
     * 从指定的xml字符串中解析ThemeGridUnique。
     * 
     * @param xml 指定的ThemeGridUnique的xml字符串。
     * @return 如果成功，返回true；否则返回false。
     */
	public boolean fromXML(String xml) {
		boolean result;
		try {
			m_lock.lock();
			result = super.fromXML(xml);
			// A successful parse can change the native items completely, so the list is rebuilt
			// from the new count and items obtained before the call are detached.
			if (result) {
				if (m_gridUniqueItems != null) {
					m_gridUniqueItems.clear();
				}
				int count = getCount();
				for (int i = 0; i < count; ++i) {
					ThemeGridUniqueItem item = new ThemeGridUniqueItem(this);
					m_gridUniqueItems.add(item);
				}
			}
		} finally {
			m_lock.unlock();
		}
		return result;
	}
	
	/**
	 * Drops the item list before zeroing the handle, so no bound item can still find its index in
	 * this theme.
	 */
	protected void clearHandle() {
        if (m_gridUniqueItems != null){
            m_gridUniqueItems.clear();
            m_gridUniqueItems = null;
        }
        setHandle(0);
	}
	
	/**
	 * @brief 获取栅格单值专题图中的子项集合
	 * @return 返回栅格单值专题图中的子项集合。
	 */
	ArrayList getGridUniqueItemsList(){
		// Returns the live list itself; bound items search it with indexOf on every access to find
		// their native index.
		return m_gridUniqueItems;
	}


    /*
    * 设置特殊值是否透明
    * */
    public void setSpecialValueTransparent(boolean bSpecialValueTransparent){
        if (getHandle() == 0) {
            String info = InternalResource.loadString("setSpecialValueTransparent()",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(info);
        }
        // Forwards the flag straight to the native theme; nothing is kept on the Java side.
        ThemeGridUniqueNative.jni_SetSpecialValueTransparent(getHandle(),bSpecialValueTransparent);
    }


    /*
    * 特殊值是否透明
    * */
    public boolean isSpecialValueTransparent(){
        if (getHandle() == 0) {
            String info = InternalResource.loadString("isSpecialValueTransparent()",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(info);
        }
        return ThemeGridUniqueNative.jni_IsSpecialValueTransparent(getHandle());
    }

    /*
    * 设置特殊值
    * */
    public void setSpecialValue(int nSpecialValue){
        if (getHandle() == 0) {
            String info = InternalResource.loadString("setSpecialValueTransparent()",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(info);
        }
        // Stored only on the native side; GetSpecialValue reads it back from there.
        ThemeGridUniqueNative.jni_SetSpecialValue(getHandle(),nSpecialValue);
    }

    /*
    * 获取特殊值
    * */
    public int GetSpecialValue(){
        if (getHandle() == 0) {
            String info = InternalResource.loadString("isSpecialValueTransparent()",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(info);
        }
        return ThemeGridUniqueNative.jni_GetSpecialValue(getHandle());
    }
}
