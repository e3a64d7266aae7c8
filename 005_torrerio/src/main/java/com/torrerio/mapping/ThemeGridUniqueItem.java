/*
 * Holds one unique-value entry of a grid theme (value, color, caption and visibility) in one of
 * two modes. A detached item keeps its values in its own fields, while an item built by the
 * package-private constructor is bound to a theme and, on every call, finds its index by looking
 * itself up in that theme's item list and then reads or writes the native entry at that index.
 * Because the index is looked up again each time, a bound item keeps following its native entry as
 * items before it are inserted or removed, and it throws IllegalStateException once it has left
 * the list or the theme's handle is zero. Setters on a bound item write the native entry and the
 * local field, but getters on a bound item read only the native entry.
 */
package com.torrerio.mapping;

import java.awt.Color;

/**
 * @brief 栅格单值专题图的子项类。
 *
 * 每个子项对应栅格数据集中的一个单值，包括单值、颜色、标题和可见性。
 **/
public class ThemeGridUniqueItem {
	
	/**
	 * These defaults apply only to detached items; a bound item reads every value from the native
	 * theme instead.
	 */
	private boolean m_isVisible = true;
	private String m_caption = "UntitledThemeGridUniqueItem";
	private Color m_color = Color.BLACK;
	private double m_unique = 0;
	private ThemeGridUnique m_themeGridUnique = null;
	/**
	 * True only for items made by the package-private constructor, and it decides whether each
	 * accessor goes to the native theme or to the local fields.
	 */
	private boolean isUserThemeGridUnique = false;
	
	/**
	 * @brief 构造函数
	 */
	public ThemeGridUniqueItem() {
		isUserThemeGridUnique = false;
	}

	/**
	 * @brief 构造函数
	 * @param unique		单值值
	 * @param color			子项颜色
	 */
	public ThemeGridUniqueItem(double unique, Color color) {
		m_unique = unique;
		m_color = color;
		isUserThemeGridUnique = false;
	}
	
	/**
	 * ThemeGridUniqueItem构造函数
	 * @param unique		单值值
	 * @param color			子项颜色
	 * @param caption		子项标题
	 */
	public ThemeGridUniqueItem(double unique, Color color, String caption) {
		// A caption must contain something other than whitespace, so "  " is rejected as well as
		// null and "".
		if (caption == null || caption.trim().length() == 0)
		{
			String info = InternalResource.loadString("caption", "Global_StringIsNullOrEmpty", "mapping_resources");
			throw new IllegalArgumentException(info);
		}
		this.m_unique = unique;
		this.m_color = color;
		this.m_caption = caption;
		isUserThemeGridUnique = false;
	}
	
	/**
	 * @brief 拷贝构造函数
	 * @param themeGridUniqueItem 要复制的子项。
	 **/
	public ThemeGridUniqueItem(ThemeGridUniqueItem themeGridUniqueItem) {
		if (themeGridUniqueItem == null)
		{
			String info = InternalResource.loadString("themeGridUniqueItem", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(info);
		}
		// Copying a bound item first checks that its theme still has a handle and still lists it,
		// because its values can only be read through that theme.
		if (themeGridUniqueItem.isUserThemeGridUnique) {
			long handle = InternalHandle.getHandle(themeGridUniqueItem.m_themeGridUnique);
			if (handle == 0)
			{
				String info = InternalResource.loadString("themeGridRengeItem", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalArgumentException(info);
			}
			int nIndex = themeGridUniqueItem.m_themeGridUnique.getGridUniqueItemsList().indexOf(themeGridUniqueItem);
			if (nIndex == -1)
			{
				String info = InternalResource.loadString("themeGridRangeItem", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalArgumentException(info);
			}
		}
		// For a bound source these getters read native values, so the copy is a snapshot that
		// later native changes do not alter.
		this.m_unique = themeGridUniqueItem.getUnique();
		this.m_color = themeGridUniqueItem.getColor();
		this.m_caption = themeGridUniqueItem.getCaption();
		this.m_isVisible = themeGridUniqueItem.isVisible();
		// Copies are always detached, whatever mode the source was in.
		isUserThemeGridUnique = false;
	}
	
	/**
	 * @brief 构造函数
	 * @param themeGridUnique 所属的栅格单值专题图。
	 */
	ThemeGridUniqueItem(ThemeGridUnique themeGridUnique) {		
		// No values are stored here; every accessor finds this item's index in the theme's list
		// and reads or writes the native entry there.
		m_themeGridUnique = themeGridUnique;
		isUserThemeGridUnique = true;
	}

	/**
	 * @brief 返回子项单值的值。
	 * @return 子项单值的值。
	 **/
	public double getUnique() {

		double ret = 0;
		if (isUserThemeGridUnique) {
			// indexOf compares by equals, and this class does not override it, so the search
			// matches this exact object; it is a linear scan on every call.
			int indexInCollection = m_themeGridUnique.getGridUniqueItemsList().indexOf(this);
			if (indexInCollection == -1)
			{
				String info = InternalResource.loadString("getUnique()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(info);
			}
			long handle = InternalHandle.getHandle(m_themeGridUnique);
			if (handle == 0)
			{
				String info = InternalResource.loadString("getUnique()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(info);
			}
			ret = ThemeGridUniqueNative.jni_GetUniqueAt(handle, indexInCollection);
		} else {
			ret = m_unique;
		}
		return ret;
	}

	/**
	 * @brief 设置子项单值的值。
	 **/

	public void setUnique(double value) {
		int indexInCollection = -1;
		long handle = 0;
		if (isUserThemeGridUnique) {
			indexInCollection = m_themeGridUnique.getGridUniqueItemsList().indexOf(this);
			if (indexInCollection == -1)
			{
				String info = InternalResource.loadString("setUnique(double value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(info);
			}
			handle = InternalHandle.getHandle(m_themeGridUnique);
			if (handle == 0)
			{
				String info = InternalResource.loadString("setUnique(double value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(info);
			}
		}
		// The native entry is written before the local field; while bound, the local field is
		// never read back by getUnique.
		if (isUserThemeGridUnique) {
			ThemeGridUniqueNative.jni_SetUniqueAt(handle, indexInCollection, value);
		}
		m_unique = value;
	}

	/**
	 * @brief 返回子项的颜色。
	 * @return 子项的颜色。
	 **/
	public Color getColor() {

		Color color = null;
		if (isUserThemeGridUnique) {
			int indexInCollection = m_themeGridUnique.getGridUniqueItemsList().indexOf(this);
			if (indexInCollection == -1)
			{
				String info = InternalResource.loadString("getColor()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(info);
			}
			long handle = InternalHandle.getHandle(m_themeGridUnique);
			if (handle == 0)
			{
				String info = InternalResource.loadString("getColor()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(info);
			}
			// Alpha is kept, matching the ARGB int written by setColor through getRGB.
			int argb = ThemeGridUniqueNative.jni_GetColorAt(handle, indexInCollection);
			color = new Color(argb, true);
		} else {
			color = m_color;
		}
		return color;
	}

	/**
	 * @brief 设置子项的颜色。
	 **/
	public void setColor(Color color) {

		int indexInCollection = -1;
		long handle = 0;
		if (isUserThemeGridUnique) {
			indexInCollection = m_themeGridUnique.getGridUniqueItemsList().indexOf(this);
			if (indexInCollection == -1)
			{
				String info = InternalResource.loadString("setColor(Color color)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(info);
			}
			handle = InternalHandle.getHandle(m_themeGridUnique);
			if (handle == 0)
			{
				String info = InternalResource.loadString("setColor(Color color)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(info);
			}
		}
		// The null check comes after the attachment checks, so an item that has left its theme
		// reports that state error even when color is null.
		if (color == null){
			String info = InternalResource.loadString("color", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(info);
		}
		if (isUserThemeGridUnique) {
			ThemeGridUniqueNative.jni_SetColorAt(handle, indexInCollection, color.getRGB());
		}
		m_color = color;
	}

	/**
	 * @brief 返回子项是否可见。
	 * @return 子项是否可见。
	 **/
	public boolean isVisible() {

		boolean visible = false;
		if (isUserThemeGridUnique) {
			int indexInCollection = m_themeGridUnique.getGridUniqueItemsList().indexOf(this);
			if (indexInCollection == -1)
			{
				String info = InternalResource.loadString("getIsVisible()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(info);
			}
			long handle = InternalHandle.getHandle(m_themeGridUnique);
			if (handle == 0)
			{
				String info = InternalResource.loadString("getIsVisible()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(info);
			}
			visible = ThemeGridUniqueNative.jni_GetIsVisible(handle, indexInCollection);
		} else {
			visible = m_isVisible;
		}
		return visible;
	}

	/**
	 * @brief 设置子项是否可见。
	 **/
	public void setVisible(boolean value) {

		if (isUserThemeGridUnique) {
			long handle = 0;
			int indexInCollection = m_themeGridUnique.getGridUniqueItemsList().indexOf(this);
			if (indexInCollection == -1)
			{
				String info = InternalResource.loadString("setIsVisible(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(info);
			}
			handle = InternalHandle.getHandle(m_themeGridUnique);
			if (handle == 0)
			{
				String info = InternalResource.loadString("setIsVisible(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(info);
			}
			ThemeGridUniqueNative.jni_SetIsVisible(handle, indexInCollection, value);
		}
		m_isVisible = value;
	}
	
	/**
	 * @brief 返回子项的标题。
	 * @return 返回子项的标题。
	 **/
	public String getCaption() {

		String caption = null;
		if (isUserThemeGridUnique) {
			int indexInCollection = m_themeGridUnique.getGridUniqueItemsList().indexOf(this);
			if (indexInCollection == -1)
			{
				String info = InternalResource.loadString("getCaption()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(info);
			}
			long handle = InternalHandle.getHandle(m_themeGridUnique);
			if (handle == 0)
			{
				String info = InternalResource.loadString("getCaption()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(info);
			}
			caption = ThemeGridUniqueNative.jni_GetCaptionAt(handle, indexInCollection);
		} else {
			// A null caption reads as the empty string, so callers such as toString never receive
			// null from a detached item.
			if (m_caption == null) {
				caption = "";
			} else {
				caption = m_caption;
			}
		}
		return caption;
	}

	/**
	 * @brief 设置子项的标题。
	 */
	public void setCaption(String caption) {

		// The caption is validated before the attachment checks, the reverse of setColor's order.
		if (caption == null || caption.trim().length() == 0)
		{
			String info = InternalResource.loadString("caption", "Global_StringIsNullOrEmpty", "mapping_resources");
			throw new IllegalArgumentException(info);
		}
		if (isUserThemeGridUnique) {
			long handle = 0;
			int indexInCollection = m_themeGridUnique.getGridUniqueItemsList().indexOf(this);
			if (indexInCollection == -1)
			{
				String info = InternalResource.loadString("setCaption(String caption)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(info);
			}
			handle = InternalHandle.getHandle(m_themeGridUnique);
			if (handle == 0)
			{
				String info = InternalResource.loadString("setCaption(String caption)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(info);
			}
			ThemeGridUniqueNative.jni_SetCaptionAt(handle, indexInCollection, caption);
		}
		m_caption = caption;
	}
	
	/**
	 * @brief 子项的字符串描述，包括子项的标题，单值，可见性和颜色。
	 * @return 子项的字符串描述。
	 */
	public String toString() {
		// Attachment is checked once up front; each getter below then repeats its own index lookup
		// and native read, four lookups in all.
		if (isUserThemeGridUnique) {
			int nIndex = m_themeGridUnique.getGridUniqueItemsList().indexOf(this);
			if (nIndex == -1)
			{
				String info = InternalResource.loadString("toString()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(info);
			}
			long handle = InternalHandle.getHandle(m_themeGridUnique);
			if (handle == 0)
			{
				String info = InternalResource.loadString("toString()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(info);
			}
		}
		StringBuffer sb = new StringBuffer();
		sb.append("{Caption = ");
		sb.append(getCaption());
		sb.append(",Unique = ");
		sb.append(getUnique());
		sb.append(",Visible = ");
		sb.append(isVisible());
		sb.append(",Color = ");
		sb.append(getColor().toString());
		sb.append("}\n");
		return sb.toString();
	}
}
