/*
 * Represents one value range of a 3D range theme, with its caption, visibility, 3D style and
 * modelling-style flag, and works in one of two modes. A standalone item, built by a public
 * constructor, keeps every property in its own fields and holds a private clone of the style it
 * was given. An item built by the package constructor belongs to a Theme3DRange. Each of its
 * accessors first finds the item's position in that theme's range-item list and gets the theme's
 * native handle, then reads or writes through ThemeRange3DNative at that position, so list order
 * decides which native entry an item maps to. refreshStyle and clearHandle let the owning theme
 * rebind or detach the item's cached style.
 */
package com.torrerio.realspace;

import com.torrerio.data.GeoStyle3D;

public class Theme3DRangeItem {

	private double m_start;
	private double m_end;
	private boolean m_isVisible;
	private String m_caption;
	/**
	 * For a standalone item, a clone of the style passed in. For a theme-bound item, a lazily
	 * created wrapper around the native style at the item's index, or null until getStyle first
	 * runs.
	 */
	private GeoStyle3D m_style3D;
	/**
	 * True only for items made by the package constructor; it selects the native read/write path
	 * in every accessor.
	 */
	private boolean isUserThemeRange3D;
	/**
	 * Owning theme for bound items; null for standalone items and after clearHandle.
	 */
	private Theme3DRange m_themeRange3D;
	private boolean m_modellingStyleEnable;

	/**
	 * 创建一个使用默认设置的 Theme3DRangeItem 对象的新实例
	 * 使用默认的起始值、终止值、样式和标题。默认的初始值为float.MinValue，默认的终止值为float.MaxValue，
	 * 默认的样式为新建的 GeoStyle3D 对象，默认的标题为"UntitledThemeRangeItem"，默认的可见性为可见.
	 *
	 */
	public Theme3DRangeItem() {
		// Delegates to the four-argument constructor, so the default style goes through the same
		// null, disposed-handle and clone steps as a caller's style.
		this(InternalToolkitSpace.FLT_MIN_VALUE, InternalToolkitSpace.FLT_MAX_VALUE, new GeoStyle3D(), "UntitledThemeRangeItem");
		m_modellingStyleEnable = false;
	}

	/**
	 * 使用指定的起始值、终止值、样式对象创建一个新的 Theme3DRangeItem 对象。
	 * 根据指定的起始值、终止值、样式对象创建一个新的 <see cref="Theme3DRangeItem"/> 对象。
	 * 标题为"UntitledThemeRangeItem"。
	 * @param start 要初始化的 <see cref="Theme3DRangeItem"/> 对象的起始值。
	 * @param end 要初始化的 <see cref="Theme3DRangeItem"/> 对象的终止值。
	 * @param style 要初始化的 <see cref="Theme3DRangeItem"/> 对象的样式对象。
	 */
	public Theme3DRangeItem(double start, double end, GeoStyle3D style) {
		this(start, end, style, "UntitledThemeRangeItem");
	}

	/**
	 * 使用指定的起始值、终止值、样式对象和标题创建一个新的 Theme3DRangeItem 对象。
	 * @param start 要初始化的 <see cref="Theme3DRangeItem"/> 对象的起始值。
	 * @param end 要初始化的 <see cref="Theme3DRangeItem"/> 对象的终止值。
	 * @param style 要初始化的 <see cref="Theme3DRangeItem"/> 对象的样式对象。
	 * @param caption 要初始化的 <see cref="Theme3DRangeItem"/> 对象的标题。
	 */
	public Theme3DRangeItem(double start, double end, GeoStyle3D style, String caption) {
		// Argument checks come before any field is set, so a failing call leaves no partly built
		// item: a null style throws NullPointerException and a style whose native handle is 0 is
		// treated as disposed.
		if (style == null) {
			String message = InternalResource.loadString("style", "Global_ArgumentNull", "realspace_resources");
			throw new NullPointerException(message);
		}
		if(InternalHandle.getHandle(style)==0){
			String message = InternalResource.loadString("style","Handle_ObjectHasBeenDisposed","realspace_resources");
			throw new IllegalArgumentException(message);
		}
		// The caption must contain a non-whitespace character; for example "  " trims to length 0
		// and throws IllegalArgumentException.
		if (caption != null && caption.trim().length() != 0) {
			// The item keeps its own clone, so later edits to the caller's style object do not
			// reach this item.
			GeoStyle3D tempStyle = style.clone();
			InternalHandleDisposable.setIsDisposable(tempStyle, false);

			m_style3D = tempStyle;
			m_start = start;
			m_end = end;
			m_caption = caption;
			m_isVisible = true;
			isUserThemeRange3D = false;
			// Touching the caller's style after the clone keeps it referenced until the clone has
			// been taken from its native object.
			InternalHandleDisposable.makeSureNativeObjectLive(style);
		} else {
			String message = InternalResource.loadString("caption", "Global_StringIsNullOrEmpty", "realspace_resources");
			throw new IllegalArgumentException(message);
		}

	}

	/**
	 * 使用指定的 Theme3DRangeItem 对象创建一个新的 Theme3DRangeItem 对象。
	 * @param themeRange3DItem 一个 Theme3DRangeItem 对象。
	 */
	public Theme3DRangeItem(Theme3DRangeItem themeRange3DItem) {
		// Reads go through the source's getters, so a theme-bound source supplies its live native
		// values, and the style is cloned again by the delegated constructor. A null source throws
		// NullPointerException.
		this(themeRange3DItem.getStart(), themeRange3DItem.getEnd(), themeRange3DItem.getStyle(), themeRange3DItem
				.getCaption());
		// Copied afterwards because the delegated constructor always sets visibility to true.
		m_isVisible = themeRange3DItem.isVisible();
	}

	// 属于某个 Theme3DRange 的范围项，属性读写均通过该专题图的本地对象进行
	Theme3DRangeItem(Theme3DRange themeRange3D) {
		// No value fields are set here; start, end, caption, visibility and style are read from
		// the theme's native object on demand.
		m_themeRange3D = themeRange3D;
		isUserThemeRange3D = true;
	}

	/**
	 * 获取 Theme3DRangeItem 对象的起始值。
	 * @return Theme3DRangeItem 对象的起始值。
	 */
	public double getStart() {
		if (isUserThemeRange3D) {
			// The item's index in the owner's list is its native index. A result of -1 means the
			// item was removed from the theme, and that is reported as a disposed object.
			int rangeItemIndex = m_themeRange3D.getRangeItemsList().indexOf(this);
			if (rangeItemIndex == -1) {
				String message = InternalResource.loadString("getStart()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
			// A handle of 0 means the owning theme's native object is gone.
			long handle = InternalHandle.getHandle(m_themeRange3D);
			if (handle == 0) {
				String message = InternalResource.loadString("getStart()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
			// The native value is also stored in m_start, so the field mirrors the last value
			// read.
			m_start = ThemeRange3DNative.jni_GetValueAt(handle, rangeItemIndex);
		}
		return m_start;
	}

	/**
	 * 设置 Theme3DRangeItem 对象的起始值。
	 * @param start Theme3DRangeItem 对象的起始值。
	 */
	public void setStart(double start) {
		if (isUserThemeRange3D) {
			int rangeItemIndex = m_themeRange3D.getRangeItemsList().indexOf(this);
			if (rangeItemIndex == -1) {
				String message = InternalResource.loadString("setStart(double start)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
			long handle = InternalHandle.getHandle(m_themeRange3D);
			if (handle == 0) {
				String message = InternalResource.loadString("setStart(double start)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
			// The native write runs before the field update, so if either check throws, m_start
			// keeps its old value.
			ThemeRange3DNative.jni_SetValueAt(handle, rangeItemIndex, start);
		}
		m_start = start;
	}

	/**
	 * 获取 Theme3DRangeItem 对象的终止值。
	 * @return Theme3DRangeItem 对象的终止值。
	 */
	public double getEnd() {
		if (isUserThemeRange3D) {
			int rangeItemIndex = m_themeRange3D.getRangeItemsList().indexOf(this);
			if (rangeItemIndex == -1) {
				String message = InternalResource.loadString("getEnd()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
			long handle = InternalHandle.getHandle(m_themeRange3D);
			if (handle == 0) {
				String message = InternalResource.loadString("getEnd()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
			// The end value is stored one slot after the start. For example, the item at index 2
			// reads slot 3, the same slot the item at index 3 reads as its start, so neighbouring
			// items share a boundary.
			m_end = ThemeRange3DNative.jni_GetValueAt(handle, rangeItemIndex + 1);
		}
		return m_end;
	}

	/**
	 * 设置 Theme3DRangeItem 对象的终止值。
	 * @param end Theme3DRangeItem 对象的终止值。
	 */
	public void setEnd(double end) {
		if (isUserThemeRange3D) {
			int rangeItemIndex = m_themeRange3D.getRangeItemsList().indexOf(this);
			if (rangeItemIndex == -1) {
				String message = InternalResource.loadString("setEnd(double end)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
			long handle = InternalHandle.getHandle(m_themeRange3D);
			if (handle == 0) {
				String message = InternalResource.loadString("setEnd(double end)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
			// Writes slot index + 1, which also moves the start of the next item in the list.
			ThemeRange3DNative.jni_SetValueAt(handle, rangeItemIndex + 1, end);
		}
		m_end = end;
	}

	/**
	 * 获取一个值，该值决定该 Theme3DRangeItem 对象的可见性。
	 * @return 表示当前 Theme3DRangeItem 对象的可见性的值。
	 */
	public boolean isVisible() {
		if (isUserThemeRange3D) {
			int rangeItemIndex = m_themeRange3D.getRangeItemsList().indexOf(this);
			if (rangeItemIndex == -1) {
				String message = InternalResource.loadString("isVisible()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
			long handle = InternalHandle.getHandle(m_themeRange3D);
			if (handle == 0) {
				String message = InternalResource.loadString("isVisible()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
			// Cached in m_isVisible just as getStart caches m_start.
			m_isVisible = ThemeRange3DNative.jni_GetIsVisibleAt(handle, rangeItemIndex);
		}
		return m_isVisible;
	}

	/**
	 * 设置一个值，该值决定此 Theme3DRangeItem 对象的可见性。
	 * @param value 表示此 Theme3DRangeItem 对象的可见性的值。
	 */
	public void setVisible(boolean value) {
		if (isUserThemeRange3D) {
			int rangeItemIndex = m_themeRange3D.getRangeItemsList().indexOf(this);
			if (rangeItemIndex == -1) {
				String message = InternalResource.loadString("setVisible(boolean value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
			long handle = InternalHandle.getHandle(m_themeRange3D);
			if (handle == 0) {
				String message = InternalResource.loadString("setVisible(boolean value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
			ThemeRange3DNative.jni_SetIsVisibleAt(handle, rangeItemIndex, value);
		}
		m_isVisible = value;
	}

	/**
	 * 获取此 Theme3DRangeItem 对象的标题。
	 * @return 此 Theme3DRangeItem 对象的标题。
	 */
	public String getCaption() {
		String value = null;
		if (isUserThemeRange3D) {
			int rangeItemIndex = m_themeRange3D.getRangeItemsList().indexOf(this);
			if (rangeItemIndex == -1) {
				String message = InternalResource.loadString("getCaption()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
			long handle = InternalHandle.getHandle(m_themeRange3D);
			if (handle == 0) {
				String message = InternalResource.loadString("getCaption()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
			// For bound items the caption comes only from native, and m_caption is not consulted.
			value = ThemeRange3DNative.jni_GetCaptionAt(handle, rangeItemIndex);
		} else {
			// The null guard gives callers an empty string rather than null.
			value = m_caption == null ? "" : m_caption;
		}
		return value;
	}

	/**
	 * 设置此 Theme3DRangeItem 对象的标题。
	 * @param caption 要设置的 Theme3DRangeItem 对象的标题。
	 */
	public void setCaption(String caption) {
		// Validation runs before the theme lookup, so a blank caption throws
		// IllegalArgumentException even on a detached item.
		if (caption != null && caption.trim().length() != 0) {
			if (isUserThemeRange3D) {
				int rangeItemIndex = m_themeRange3D.getRangeItemsList().indexOf(this);
				if (rangeItemIndex == -1) {
					String message = InternalResource.loadString("setCaption(String caption)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
					throw new IllegalStateException(message);
				}
				long handle = InternalHandle.getHandle(m_themeRange3D);
				if (handle == 0) {
					String message = InternalResource.loadString("setCaption(String caption)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
					throw new IllegalStateException(message);
				}
				ThemeRange3DNative.jni_SetCaptionAt(handle, rangeItemIndex, caption);
			}
			m_caption = caption;

		} else {
			String message = InternalResource.loadString("caption", "Global_StringIsNullOrEmpty", "realspace_resources");
			throw new IllegalArgumentException(message);
		}

	}

	/**
	 * 获取 Theme3DRangeItem 对象的样式对象。
	 * @return Theme3DRangeItem 对象的样式对象。
	 */
	public GeoStyle3D getStyle() {
		if (isUserThemeRange3D) {
			int rangeItemIndex = m_themeRange3D.getRangeItemsList().indexOf(this);
			if (rangeItemIndex == -1) {
				String message = InternalResource.loadString("getStyle()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
			long handle = InternalHandle.getHandle(m_themeRange3D);
			if (handle == 0) {
				String message = InternalResource.loadString("getStyle()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
			// The native style is wrapped once and then cached. Later calls return the same
			// wrapper, and if the native handle is 0 this returns null.
			if (m_style3D == null) {
				long nativeHandle = ThemeRange3DNative.jni_GetStyleAt(handle, rangeItemIndex);
				if (nativeHandle != 0) {
					m_style3D = InternalGeoStyle3D.createInstance(nativeHandle);
				}
			}
		}
		return m_style3D;
	}

	/**
	 * 设置 Theme3DRangeItem 对象的样式对象。
	 * @param style Theme3DRangeItem 对象的样式对象。
	 */
	public void setStyle(GeoStyle3D style) {
		// The theme checks come before the argument checks, so a detached bound item throws
		// IllegalStateException even when the style is null.
		long handle=0;
		int rangeItemIndex=-1;
		if (isUserThemeRange3D) {
			rangeItemIndex = m_themeRange3D.getRangeItemsList().indexOf(this);
			if (rangeItemIndex == -1) {
				String message = InternalResource.loadString("setStyle(GeoStyle3D style)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
			handle = InternalHandle.getHandle(m_themeRange3D);
			if (handle == 0) {
				String message = InternalResource.loadString("setStyle(GeoStyle3D style)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
		}
		if (style == null) {
			String message = InternalResource.loadString("style", "Global_ArgumentNull", "realspace_resources");
			throw new NullPointerException(message);
		}
		if(InternalHandle.getHandle(style)==0){
			String message = InternalResource.loadString("style","Handle_ObjectHasBeenDisposed","realspace_resources");
			throw new IllegalArgumentException(message);
		}

		// Both modes store a clone rather than the caller's object.
		GeoStyle3D tempStyle = style.clone();
		long tempStyleHandle=0;
		if (isUserThemeRange3D) {
			// Bound items pass the clone's native handle to the theme's native style slot.
			ThemeRange3DNative.jni_SetStyleAt(handle, rangeItemIndex, InternalHandle.getHandle(tempStyle));
		} else {
			InternalHandleDisposable.setIsDisposable(tempStyle, false);
			tempStyleHandle = InternalHandle.getHandle(tempStyle);
			// The first call adopts the clone. Later calls repoint the existing wrapper at the
			// clone's handle, so a style object earlier returned by getStyle reflects the new
			// style.
			if (m_style3D == null) {
				m_style3D = tempStyle;
			} else {
				InternalGeoStyle3D.changeHandle(m_style3D, tempStyleHandle);
			}
		}
		// Keeps both the caller's style and the clone referenced until their native handles have
		// been used above.
		InternalHandleDisposable.makeSureNativeObjectLive(style);
		InternalHandleDisposable.makeSureNativeObjectLive(tempStyle);

	}

	/**
	 * 获取一个 String 对象，表示此 Theme3DRangeItem 对象的各个字段及字段值。
	 * @return 一个包含每个字段的名称和值的 String。
	 */
	@Override
	public String toString() {
		// Checks the theme state up front, so a detached item fails before any part of the string
		// is built.
		if (isUserThemeRange3D) {
			int rangeItemIndex = m_themeRange3D.getRangeItemsList().indexOf(this);
			if (rangeItemIndex == -1) {
				String message = InternalResource.loadString("toString()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
			long handle = InternalHandle.getHandle(m_themeRange3D);
			if (handle == 0) {
				String message = InternalResource.loadString("toString()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
		}

		StringBuffer objAsString = new StringBuffer();
		objAsString.append("{Caption = ");
		// Each value comes from its getter, so bound items report current native values.
		objAsString.append(getCaption());
		objAsString.append(",Start = ");
		objAsString.append(getStart());
		objAsString.append(",End = ");
		objAsString.append(getEnd());
		objAsString.append(",Visible = ");
		objAsString.append(isVisible());
        objAsString.append(",Style = ");
        objAsString.append(getStyle().toString());
		objAsString.append("}");

		return objAsString.toString();
	}

	/**
	 * Only bound items with a cached style are affected. The wrapper is rebound using the theme's
	 * native handle that the caller supplies.
	 */
	void refreshStyle(long themeRange3DHandle) {
		if (isUserThemeRange3D) {
			if (m_style3D != null) {
				InternalGeoStyle3D.refreshHandle(m_style3D, themeRange3DHandle);
			}
		}
	}

	/**
	 * Releases the cached style's handle and drops the owner reference. The next getStyle on a
	 * bound item would then need a new owner to work.
	 */
	void clearHandle() {
		if (m_style3D != null) {
			InternalGeoStyle3D.clearHandle(m_style3D);
			m_style3D = null;
		}
		m_themeRange3D = null;

	}
	
	/**
	 * 获取一个值，该值决定该范围项对应的样式是否启用 Modelling 模式
	 * 返回值表示该范围项对应的样式是否启用 Modelling 模式。
	 * @return 该值表示该范围项对应的样式是否启用 Modelling 模式。
	 */
	public boolean isModellingStyleEnable() {
		int rangeItemIndex= -1;
		long handle= 0;
		if (isUserThemeRange3D) {
			rangeItemIndex = m_themeRange3D.getRangeItemsList().indexOf(this);
			if (rangeItemIndex == -1) {
				String message = InternalResource.loadString("isModellingStyleEnable()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
			handle = InternalHandle.getHandle(m_themeRange3D);
			if (handle == 0) {
				String message = InternalResource.loadString("isModellingStyleEnable()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
			// Unlike the other bound getters, the native value is returned without being cached in
			// the field.
			return ThemeRange3DNative.jni_IsModellingStyleEnabled(handle,
					rangeItemIndex);
		} 
		return m_modellingStyleEnable;
	}

	/**
	 * 设置一个值，该值决定该范围项对应的样式是否启用 Modelling 模式
	 * @param bValue 设置对应的值，表示该范围项对应的样式是否启用 Modelling 模式。
	 */
	public void setModellingStyleEnable(boolean bValue) {
		int rangeItemIndex= -1;
		long handle= 0;
		if (isUserThemeRange3D) {
			rangeItemIndex = m_themeRange3D.getRangeItemsList().indexOf(this);
			if (rangeItemIndex == -1) {
				String message = InternalResource.loadString("setModellingStyleEnable()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
			handle = InternalHandle.getHandle(m_themeRange3D);
			if (handle == 0) {
				String message = InternalResource.loadString("setModellingStyleEnable()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
			ThemeRange3DNative.jni_SetModellingStyleEnabled(handle,	rangeItemIndex, bValue);
			
		}
		// The field is updated in both modes, so it mirrors the last value set.
		m_modellingStyleEnable = bValue;
	}

}
