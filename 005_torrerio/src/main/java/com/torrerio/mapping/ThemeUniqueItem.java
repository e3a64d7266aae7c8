/*
 * Represents one group of a unique-values theme: a value, a caption, a visibility flag and a
 * style. An item works in one of two modes. A standalone item comes from a public constructor. It
 * keeps every property in its own fields and owns a cloned GeoStyle, which finalize disposes. A
 * bound item comes from the package constructor with a ThemeUnique. Each of its accessors first
 * finds the item's position in the theme's item list, then checks that the theme's native handle
 * is nonzero, then reads or writes through ThemeUniqueNative at that index. If the item has left
 * the list or the handle is 0, the accessor throws IllegalStateException.
 */
package com.torrerio.mapping;

import com.torrerio.data.GeoStyle;

/**
 * <p>
 * 单值专题图项类。单值专题图中的每一个专题组都与一个单值专题图项相对应，即一个 ThemeUniqueItem 对象代表一个专题图类中的一个专题组，它构成了单值专题图的基本单元。
 * 每个 ThemeUniqueItem 对象都有一个唯一值属性（Unique），该属性包含了一个或多个值，所有拥有某个相同的单值属性值的要素，即构 成了代表一个专题组。在绘制单值专题图时，也正是通过采用单值专题图项对应的风格模式，来对一个专题组中具有相同值的 要素进行符号化的。
 * </p>
 */
public class ThemeUniqueItem {


	/**
	 * Standalone value. In bound mode setUnique still writes it, but getUnique reads the native
	 * value instead.
	 */
	private String m_unique = null;
	private boolean m_isVisible = true;
	/**
	 * Caption kept when no caption is given. For example, new ThemeUniqueItem("A", style) reports
	 * this caption.
	 */
	private String m_caption = "UntitledThemeUniqueItem";
	/**
	 * In standalone mode this is the owned clone. In bound mode it is a cache that stays null
	 * until getStyle fetches it from native code.
	 */
	private com.torrerio.data.GeoStyle m_style = null;

	/**
	 * Owning theme. It is set only by the package constructor; standalone and copied items leave
	 * it null.
	 */
	private ThemeUnique m_themeUnique = null;
	/**
	 * True only for items made by the package constructor. Every accessor branches on it.
	 */
	private boolean isUserThemeUnique = false;

	/**
	 * 构造一个新的 ThemeUniqueItem 对象。
	 */
	public ThemeUniqueItem() {
		com.torrerio.data.GeoStyle style = new com.torrerio.data.GeoStyle();
		// Flagged not disposable while the item holds it; finalize sets the flag back to true just
		// before calling dispose.
		InternalHandleDisposable.setIsDisposable(style, false);
		m_style = style;
		isUserThemeUnique = false;
	}

	/**
	 * 构造一个新的 ThemeUniqueItem 对象。
	 * 
	 * @param unique
	 *            唯一值属性
	 * @param style
	 *            风格模式
	 */
	public ThemeUniqueItem(String unique, com.torrerio.data.GeoStyle style) {
		if (style == null) {
			String message = InternalResource.loadString("style",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		// A zero handle marks a disposed style. It is rejected before clone is called on it.
		if (InternalHandle.getHandle(style) == 0) {
			String message = InternalResource.loadString("style",
					"Global_ArgumentObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		// A null value becomes "", so getUnique never returns null for this item.
		if (unique == null) {
			unique = "";
		}
		m_unique = unique;
		// The item keeps the result of clone, not the caller's object, and marks it non-disposable
		// before storing it.
		com.torrerio.data.GeoStyle geoStyle = style.clone();
		InternalHandleDisposable.setIsDisposable(geoStyle, false);
		m_style = geoStyle;
		InternalHandleDisposable.makeSureNativeObjectLive(geoStyle);
		isUserThemeUnique = false;
	}

	/**
	 * 构造一个新的 ThemeUniqueItem 对象。
	 * 
	 * 参数caption如果为空应该抛出异常
	 * 
	 * @param unique
	 *            唯一值属性
	 * @param caption
	 *            字段或表达式标题
	 * @param style
	 *            风格模式
	 */
	public ThemeUniqueItem(String unique, String caption,
			com.torrerio.data.GeoStyle style) {

		if (style == null) {
			String message = InternalResource.loadString("style",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		if (InternalHandle.getHandle(style) == 0) {
			String message = InternalResource.loadString("style",
					"Global_ArgumentObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		if (unique == null) {
			unique = "";
		}

		// The caption needs at least one non-whitespace character, so "   " is rejected, while a
		// null unique is accepted as "". Unique is normalised before this check, but nothing is
		// stored until all checks pass.
		if (caption == null || caption.trim().length() == 0) {
			String message = InternalResource.loadString("caption",
					"Global_StringIsNullOrEmpty",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		m_unique = unique;
		m_caption = caption;
		com.torrerio.data.GeoStyle geoStyle = style.clone();
		InternalHandleDisposable.setIsDisposable(geoStyle, false);
		m_style = geoStyle;
		InternalHandleDisposable.makeSureNativeObjectLive(geoStyle);
		isUserThemeUnique = false;
	}

	/**
	 * 拷贝一个具有当前对象所有属性信息的单值专题图项对象
	 * 
	 * @param themeUniqueItem
	 *            拷贝对象
	 */
	public ThemeUniqueItem(ThemeUniqueItem themeUniqueItem) {

		if (themeUniqueItem == null) {
			String message = InternalResource.loadString("themeUniqueItem",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		// 先判断themeUniqueItem对象是不是有用户维护的，如果是才需要判断是否Disposed
		// 因为如果自己有属性，也就是不是用户维护的则一定不会自己Disposed

		if (themeUniqueItem.isUserThemeUnique) {
			if (InternalHandle.getHandle(themeUniqueItem.m_themeUnique) == 0) {
				String message = InternalResource.loadString("themeUniqueItem",
						"Global_ArgumentObjectHasBeenDisposed",
						"mapping_resources");
				throw new IllegalArgumentException(message);
			}

			if (themeUniqueItem.m_themeUnique.getUniqueItemsList().indexOf(
					themeUniqueItem) == -1) {
				String message = InternalResource.loadString("themeUniqueItem",
						"Global_ArgumentObjectHasBeenDisposed",
						"mapping_resources");
				throw new IllegalArgumentException(message);
			}
		}

		// Reading through the getters means a bound source yields its native values. The copy
		// itself is always standalone with no theme.
		m_unique = themeUniqueItem.getUnique();
		m_isVisible = themeUniqueItem.isVisible();
		m_caption = themeUniqueItem.getCaption();
		GeoStyle style = themeUniqueItem.getStyle().clone();
		InternalHandleDisposable.setIsDisposable(style, false);
		m_style = style;
		InternalHandleDisposable.makeSureNativeObjectLive(style);
		isUserThemeUnique = false;
	}

	/**
	 * 用于ThemeUnique获得对象的构造函数
	 * 
	 * @param themeUnique
	 */
	ThemeUniqueItem(ThemeUnique themeUnique) {
		// No style is allocated here; getStyle fills m_style lazily from native code.
		m_themeUnique = themeUnique;
		isUserThemeUnique = true;
	}

	/**
	 * 唯一值属性，可以为空字符串。
	 * 
	 * 如果构造单值专题图项对象时传入空字符串则保存，获取的时候仍然是空字符串，如果构造函数没有指定则获取出来的是空字符串
	 * 
	 * @return String 唯一值属性
	 */
	public String getUnique() {
		String value = null;
		if (isUserThemeUnique) {
			// The item's position in the Java list is passed as the native index; for example, the
			// third item in the list reads jni_GetUniqueAt(handle, 2).
			int index = m_themeUnique.getUniqueItemsList().indexOf(this);
			if (index == -1) {
				String message = InternalResource.loadString("getUnique()",
						"Handle_ObjectHasBeenDisposed",
						"mapping_resources");
				throw new IllegalStateException(message);
			}

			long hander = InternalHandle.getHandle(m_themeUnique);
			if (hander == 0) {
				String message = InternalResource.loadString("getUnique()",
						"Handle_ObjectHasBeenDisposed",
						"mapping_resources");
				throw new IllegalStateException(message);
			}

			value = ThemeUniqueNative.jni_GetUniqueAt(hander, index);
		} else {
			// The default constructor leaves m_unique null, so such an item reports "" here.
			if (m_unique == null) {
				value = "";
			} else {
				value = m_unique;
			}
		}

		return value;
	}

	/**
	 * 唯一值属性
	 * 
	 * 如果修改为一个值指定为空应该设置为空字符串，不能设置为空，获取的时候也是空字符串而不是null
	 * 作为专题图集合中的KEY，不能重复
	 * 
	 * @param value
	 *            唯一值属性
	 */
	public void setUnique(String value) {
		// Normalised before the duplicate check, so setting null tests whether "" already exists
		// in the theme.
		if (value == null) {
			value = "";
		}

		if (isUserThemeUnique) {
			int index = m_themeUnique.getUniqueItemsList().indexOf(this);
			if (index == -1) {
				String message = InternalResource.loadString(
						"setUnique(String value)",
						"Handle_ObjectHasBeenDisposed",
						"mapping_resources");
				throw new IllegalStateException(message);
			}

			long hander = InternalHandle.getHandle(m_themeUnique);
			if (hander == 0) {
				String message = InternalResource.loadString(
						"setUnique(String value)",
						"Handle_ObjectHasBeenDisposed",
						"mapping_resources");
				throw new IllegalStateException(message);
			}

			// 需要检测如果已经在集合里面存在相同的Unique，是不能更改的
			boolean isExist = ThemeUniqueNative.jni_IsExist(hander, value);
			if (isExist) {// 值已经存在,作为KEY不能重复
				String message = InternalResource.loadString("value",
						"ThemeUniqueItem_TheUniqueIsExist",
						"mapping_resources");
				throw new IllegalArgumentException(message);
			}
			ThemeUniqueNative.jni_SetUniqueAt(hander, index, value);
		}
		// Mirrored in both modes, but only standalone reads use it.
		m_unique = value;
	}

	/**
	 * 获取一个值，该值决定当前单值专题图项代表的专题组是否显示在地图窗口上。
	 * 
	 * @return boolean 如果该单值专题图项代表的专题组显示在地图窗口上，则返回true，否则返回false。默认值为true
	 */
	public boolean isVisible() {
		boolean value = false;
		if (isUserThemeUnique) {
			int index = m_themeUnique.getUniqueItemsList().indexOf(this);
			if (index == -1) {
				String message = InternalResource.loadString(
						"getIsVisible()",
						"Handle_ObjectHasBeenDisposed",
						"mapping_resources");
				throw new IllegalStateException(message);
			}

			long hander = InternalHandle.getHandle(m_themeUnique);
			if (hander == 0) {
				String message = InternalResource.loadString(
						"getIsVisible()",
						"Handle_ObjectHasBeenDisposed",
						"mapping_resources");
				throw new IllegalStateException(message);
			}

			value = ThemeUniqueNative.jni_GetIsVisible(hander, index);
		} else {
			value = m_isVisible;
		}
		return value;
	}

	/**
	 * 设置一个值，该值决定当前单值专题图项代表的专题组是否显示在地图窗口上。
	 * 
	 * @param value
	 *            值
	 */
	public void setVisible(boolean value) {

		// Same guard order as the getters: list membership first, then the theme handle. The
		// native write happens only when both pass.
		if (isUserThemeUnique) {
			int index = m_themeUnique.getUniqueItemsList().indexOf(this);
			if (index == -1) {
				String message = InternalResource.loadString("setIsVisible(boolean value)",
						"Handle_ObjectHasBeenDisposed",
						"mapping_resources");
				throw new IllegalStateException(message);
			}

			long hander = InternalHandle.getHandle(m_themeUnique);
			if (hander == 0) {
				String message = InternalResource.loadString("setIsVisible(boolean value)",
						"Handle_ObjectHasBeenDisposed",
						"mapping_resources");

				throw new IllegalStateException(message);
			}
			ThemeUniqueNative.jni_SetIsVisible(hander, index, value);
		}
		m_isVisible = value;
	}

	/**
	 * 字段或表达式标题。
	 * 
	 * @return String 字段或表达式标题
	 */
	public String getCaption() {
		String value = null;
		if (isUserThemeUnique) {
			int index = m_themeUnique.getUniqueItemsList().indexOf(this);
			if (index == -1) {
				String message = InternalResource.loadString(
						"getCaption()",
						"Handle_ObjectHasBeenDisposed",
						"mapping_resources");
				// "对象状态无效" 当前对象已经被Disposed
				throw new IllegalStateException(message);
			}

			long hander = InternalHandle.getHandle(m_themeUnique);
			if (hander == 0) {
				String message = InternalResource.loadString(
						"getCaption()",
						"Handle_ObjectHasBeenDisposed",
						"mapping_resources");
				// "对象状态无效" 当前对象已经被Disposed
				throw new IllegalStateException(message);
			}

			value = ThemeUniqueNative.jni_GetCaptionAt(hander, index);

		} else {
			// Guard against a null field; the constructors and setCaption only ever store
			// non-empty captions.
			if (m_caption == null) {
				value = "";
			} else {
				value = m_caption;
			}
		}
		return value;
	}

	/**
	 * 设置字段或表达式标题
	 * 
	 * 只能设置为非空字符串，设置为null或空字符串时抛出异常
	 * 
	 * @param caption
	 *            字段或表达式标题
	 */
	public void setCaption(String caption) {
		// Validation comes before the bound-state checks, so a blank caption throws
		// IllegalArgumentException even for a detached item.
		if (caption == null || caption.trim().length() == 0) {
			String message = InternalResource.loadString("caption",
					"Global_StringIsNullOrEmpty",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		if (isUserThemeUnique) {

			int index = m_themeUnique.getUniqueItemsList().indexOf(this);
			if (index == -1) {
				String message = InternalResource.loadString("setCaption(String caption)",
						"Handle_ObjectHasBeenDisposed",
						"mapping_resources");
				throw new IllegalStateException(message);
			}

			long hander = InternalHandle.getHandle(m_themeUnique);
			if (hander == 0) {
				String message = InternalResource.loadString("setCaption(String caption)",
						"Handle_ObjectHasBeenDisposed",
						"mapping_resources");
				throw new IllegalStateException(message);
			}

			ThemeUniqueNative.jni_SetCaptionAt(hander, index, caption);
		}
		m_caption = caption;

	}

	/**
	 * 风格模式，表示单值专题图项对象中专题组的风格。
	 * 
	 * @return GeoStyle 风格模式
	 */
	public com.torrerio.data.GeoStyle getStyle() {

		if (isUserThemeUnique) {

			int index = m_themeUnique.getUniqueItemsList().indexOf(this);
			if (index == -1) {
				String message = InternalResource.loadString("getStyle()",
						"Handle_ObjectHasBeenDisposed",
						"mapping_resources");
				throw new IllegalStateException(message);
			}

			long hander = InternalHandle.getHandle(m_themeUnique);
			if (hander == 0) {
				String message = InternalResource.loadString("getStyle()",
						"Handle_ObjectHasBeenDisposed",
						"mapping_resources");
				throw new IllegalStateException(message);
			}

			// Lazy fetch: the first call wraps the native style handle with
			// InternalGeoStyle.createInstance, and later calls return the same cached object. If
			// native code returns 0, the cache stays null and null is returned.
			if (m_style == null) {
				long styleHandle = ThemeUniqueNative.jni_GetStyleAt(hander,
						index);
				if (styleHandle != 0) {
					m_style = InternalGeoStyle.createInstance(styleHandle);
				}
			}
		}

		return m_style;
	}

	/**
	 * 设置风格模式
	 * 
	 * 如果本对象是有用户维护的，应该对修改的Style同步到Native。
	 * @param style
	 *            风格模式
	 */
	public void setStyle(com.torrerio.data.GeoStyle style) {
		// style 不能为空

		int index = -1;
		long handle = 0;
		// The bound-state checks run before argument validation here, the reverse of setCaption. A
		// detached item passed a null style therefore throws IllegalStateException.
		if (isUserThemeUnique) {

			index = m_themeUnique.getUniqueItemsList().indexOf(this);
			if (index == -1) {
				String message = InternalResource.loadString(
						"setStyle(GeoStyle style)",
						"Handle_ObjectHasBeenDisposed",
						"mapping_resources");
				throw new IllegalStateException(message);
			}

			handle = InternalHandle.getHandle(m_themeUnique);
			if (handle == 0) {
				String message = InternalResource.loadString(
						"setStyle(GeoStyle style)",
						"Handle_ObjectHasBeenDisposed",
						"mapping_resources");
				throw new IllegalStateException(message);
			}
		}

		if (style == null) {
			String message = InternalResource.loadString("style",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}
		// 参数的Handle不为0
		if (InternalHandle.getHandle(style) == 0) {
			String message = InternalResource.loadString("style",
					"Global_ArgumentObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		// 设置前把内部风格克隆一份
		GeoStyle itemStyle = style.clone();

		long styleHandle = 0;
		if (isUserThemeUnique) {
			// Bound mode hands the clone's handle to native code, but m_style is not updated. A
			// style already cached by getStyle stays the earlier object.
			ThemeUniqueNative.jni_SetStyleAt(handle, index, InternalHandle.getHandle(itemStyle));
		} else {
			// The clone is marked non-disposable before its handle is taken.
			InternalHandleDisposable.setIsDisposable(itemStyle, false);
			long newHandle = InternalHandle.getHandle(itemStyle);
			if (m_style == null) {// 这个风格变量是空的无所谓
				m_style = itemStyle;
			} else {// 子对象修改成新的


				// The existing GeoStyle object is repointed to the clone's handle, so references
				// earlier returned by getStyle see the new style.
				InternalGeoStyle.changeHandle(m_style, newHandle);
			}
		}

		// 内部存放到存放到Native中
		InternalHandleDisposable.makeSureNativeObjectLive(itemStyle);
	}

	/**
	 * 获取字符串类型的描述信息。
	 */
	public String toString() {
		// The same checks repeat inside each getter below; doing them here fails before any text
		// is built.
		if (isUserThemeUnique) {
			if (m_themeUnique.getUniqueItemsList().indexOf(this) == -1) {
				String message = InternalResource.loadString("toString()",
						"Handle_ObjectHasBeenDisposed",
						"mapping_resources");
				// "对象状态无效" 当前对象已经被Disposed
				throw new IllegalStateException(message);
			}
			if (InternalHandle.getHandle(m_themeUnique) == 0) {
				String message = InternalResource.loadString("toString()",
						"Handle_ObjectHasBeenDisposed",
						"mapping_resources");
				// "对象状态无效" 当前对象已经被Disposed
				throw new IllegalStateException(message);
			}
		}

		StringBuffer buffer = new StringBuffer();

		buffer.append("{Caption =");
		buffer.append(this.getCaption());
		buffer.append(",");

		buffer.append("Unique = ");
		buffer.append(this.getUnique());
		buffer.append(",");

		buffer.append("Visible = ");
		buffer.append(this.isVisible());
		buffer.append(",");

		buffer.append("Style = ");
		buffer.append(this.getStyle().toString());

		buffer.append("}");
		// A newline follows the closing brace, so several items concatenate one per line.
		buffer.append("\n");

		return new String(buffer);
	}

	protected void finalize() {
		// Only standalone items dispose their style. A bound item's cached style is left alone.
		// The disposable flag is restored first, so dispose is no longer blocked by the flag set
		// at construction.
		if (m_style != null && !isUserThemeUnique) {
			InternalHandleDisposable.setIsDisposable(m_style, true);
			m_style.dispose();

		}
	}

	/**
	 * 清除风格对象的句柄
	 */
	void clearHandle() {
		if (this.m_style != null) {
			// After this, a bound item's next getStyle call fetches a fresh wrapper from native
			// code.
			InternalGeoStyle.clearHandle(m_style);
			m_style = null;
		}
	}

}
