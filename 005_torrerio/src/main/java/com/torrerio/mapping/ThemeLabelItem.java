/*
 * Represents one label segment: a value range (start, end), caption, visibility, text style and an
 * X/Y label offset. It works in one of two modes chosen at construction: a detached item keeps
 * every property in its own fields, while an item built by the package constructor is tied to a
 * ThemeLabel and reads and writes through ThemeLabelNative by its position in that owner's item
 * list. In tied mode every accessor first finds that position with indexOf and checks the owner's
 * native handle, throwing IllegalStateException when the item is no longer listed or the handle is
 * zero. Segment bounds live in one shared native value array, so value i is the start of item i
 * and value i+1 is its end.
 */
package com.torrerio.mapping;

import com.torrerio.data.TextStyle;

/**
 * <p>
 * 标签专题图中的分段信息类。
 * </p>
 * <p>
 * 标签专题图由一个或多个呈递进关系的专题图段组成，但标签专题图中的具体划分需要根据不同的分段方法进行。 无论是用户自定义的标签专题图还是管理地图工具中的标签专题图，
 * 都可以根据地图绘制的具体情况以及用户的具体需求来创建，但创建的标签专题图所对应的分段方法是固定的。 专题图分段中，包含该段的起始位置，终止位置，标题，可见性以及文本风格（字体风格）等。
 * </p>
 * 
 * @see ThemeLabel
 * @see Theme
 * @deprecated 该类为已过时的类。
 */
@Deprecated
public class ThemeLabelItem {

	/**
	 * Detached items report this caption until a caption is passed to a constructor or to
	 * setCaption; tied items ignore it on read and take the caption from native code.
	 */
	private String m_caption = "UntitledThemeLabelItem";

	/**
	 * In detached mode this is the item's own style. In tied mode it starts null and is filled
	 * lazily by getStyle from the native style of the matching segment, then reused on later
	 * calls.
	 */
	private TextStyle m_textStyle = null;

	private boolean m_visible = true;

	/**
	 * Default range bounds from InternalToolkitMapping; getStart and getEnd return them only for
	 * detached items that never received explicit values.
	 */
	private double m_start = InternalToolkitMapping.FLT_MIN_VALUE;

	private double m_end = InternalToolkitMapping.FLT_MAX_VALUE;

	/**
	 * Owning ThemeLabel, set only by the package constructor; its item list position is the index
	 * used for every native call.
	 */
	private ThemeLabel m_themeLabel = null;

	private double m_OffsetX = 0;
	private double m_OffsetY = 0;
	/**
	 * Selects the mode: true routes reads and writes to native data through m_themeLabel, false
	 * keeps all state in the fields above.
	 */
	private boolean isUserThemeLabel = false;

	/**
	 * 默认构造函数
	 */
	public ThemeLabelItem() {

		// Builds a fresh style so getStyle on a detached default item returns a style and not
		// null.
		TextStyle textStyle = new TextStyle();
		InternalHandleDisposable.setIsDisposable(textStyle, false);
		m_textStyle = textStyle;
		isUserThemeLabel = false;
	}

	/**
	 * 以一个段起始值，终止值，以及字符风格对象来创建ThemeLabelItem
	 * 
	 * @param start
	 *            专题图分段的开始值
	 * @param end
	 *            专题图分段的结束值
	 * @param style
	 *            专题图标签段的文本风格对象
	 */
	public ThemeLabelItem(double start, double end, TextStyle style) {

		// Both checks run before any field is set, so a rejected call leaves no partly built item.
		if (style == null) {
			String msgInfo = InternalResource.loadString(
					"style", "Global_ArgumentNull", //$NON-NLS-1$ //$NON-NLS-2$
					"mapping_resources");
			throw new IllegalArgumentException(msgInfo);
		}

		// A zero handle marks a style whose native object is gone; cloning it would have nothing
		// to copy.
		if (InternalHandle.getHandle(style) == 0) {
			String msgInfo = InternalResource.loadString(
					"style", "Global_ArgumentObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					"mapping_resources");
			throw new IllegalArgumentException(msgInfo);
		}

		m_start = start;
		m_end = end;
		// The item keeps the result of style.clone(), not the caller's object, so later changes
		// the caller makes to its own style go to a different object.
		TextStyle clone = style.clone();
		InternalHandleDisposable.setIsDisposable(clone, false);
		m_textStyle = clone;
		InternalHandleDisposable.makeSureNativeObjectLive(clone);
		isUserThemeLabel = false;
	}

	/**
	 * 以一个段的起始值，终止值，以及字符风格对象来创建ThemeLabelItem并指定文本
	 * 
	 * @param start
	 *            专题图段的起始值
	 * @param end
	 *            专题图段的结束值
	 * @param style
	 *            专题图段的文本风格对象
	 * @param caption
	 *            专题图段的文本
	 */
	public ThemeLabelItem(double start, double end, TextStyle style,
			String caption) {

		if (style == null) {
			String msgInfo = InternalResource.loadString(
					"style", "Global_ArgumentNull", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					"mapping_resources");
			throw new IllegalArgumentException(msgInfo);
		}

		if (InternalHandle.getHandle(style) == 0) {
			String msgInfo = InternalResource.loadString(
					"style", "Global_ArgumentObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					"mapping_resources");
			throw new IllegalArgumentException(msgInfo);
		}

		// trim() makes a whitespace-only caption such as "   " fail the same way as null or "".
		if (caption == null || caption.trim().length() == 0) {
			String msgInfo = InternalResource.loadString(
					"caption", "Global_StringIsNullOrEmpty", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					"mapping_resources");
			throw new IllegalArgumentException(msgInfo);
		}

		m_start = start;
		m_end = end;
		m_caption = caption;
		// Offsets reset to zero explicitly; this overload has no offset parameters.
		m_OffsetX = 0;
		m_OffsetY = 0;
		TextStyle clone = style.clone();
		InternalHandleDisposable.setIsDisposable(clone, false);
		m_textStyle = clone;
		InternalHandleDisposable.makeSureNativeObjectLive(clone);
		isUserThemeLabel = false;
	}

	/**
	 * 以一个段的起始值，终止值，以及字符风格对象来创建ThemeLabelItem并指定文本
	 * 
	 * @param start
	 *            专题图段的起始值
	 * @param end
	 *            专题图段的结束值
	 * @param style
	 *            专题图段的文本风格对象
	 * @param caption
	 *            专题图段的文本
	 * @param OffsetX
	 *            专题图标签段在X方向的偏移值 单位：0.1mm
	 * @param OffsetY
	 *            专题图标签段在Y方向的偏移值 单位：0.1mm
	 */
	public ThemeLabelItem(double start, double end, TextStyle style,
			String caption, double OffsetX, double OffsetY) {

		if (style == null) {
			String msgInfo = InternalResource.loadString(
					"style", "Global_ArgumentNull", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					"mapping_resources");
			throw new IllegalArgumentException(msgInfo);
		}

		if (InternalHandle.getHandle(style) == 0) {
			String msgInfo = InternalResource.loadString(
					"style", "Global_ArgumentObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					"mapping_resources");
			throw new IllegalArgumentException(msgInfo);
		}

		if (caption == null || caption.trim().length() == 0) {
			String msgInfo = InternalResource.loadString(
					"caption", "Global_StringIsNullOrEmpty", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					"mapping_resources");
			throw new IllegalArgumentException(msgInfo);
		}

		m_start = start;
		m_end = end;
		m_caption = caption;
		// Offsets are stored as given with no range check; per the parameter docs they are in
		// units of 0.1 mm, so 25 means 2.5 mm.
		m_OffsetX = OffsetX;
		m_OffsetY = OffsetY;
		TextStyle clone = style.clone();
		InternalHandleDisposable.setIsDisposable(clone, false);
		m_textStyle = clone;
		InternalHandleDisposable.makeSureNativeObjectLive(clone);
		isUserThemeLabel = false;
	}

	/**
	 * 复制ThemeLabelItem
	 * 
	 * @param themeLabelItem
	 *            标签专题图段
	 */
	public ThemeLabelItem(ThemeLabelItem themeLabelItem) {

		if (themeLabelItem == null) {
			String msgInfo = InternalResource.loadString(
					"themeLabelItem", "Global_ArgumentNull", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					"mapping_resources");
			throw new IllegalArgumentException(msgInfo);
		}
		// A tied source is only read if its owner still has a native handle and still lists it;
		// otherwise the getters below would read a segment at index -1 or through a dead handle.
		if (themeLabelItem.isUserThemeLabel) {
			if (InternalHandle.getHandle(themeLabelItem.m_themeLabel) == 0) {
				String msgInfo = InternalResource.loadString(
						"themeLabelItem", "Global_ArgumentObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						"mapping_resources");
				throw new IllegalArgumentException(msgInfo);
			}
			
			if (themeLabelItem.m_themeLabel.getLabelItemsList().indexOf(
					themeLabelItem) == -1) {
				String msgInfo = InternalResource.loadString(
						"themeLabelItem", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						"mapping_resources");
				throw new IllegalArgumentException(msgInfo);
			}
		}

		// Each value is read through the source's getters, so a tied source contributes its
		// current native values rather than its possibly stale fields.
		m_start = themeLabelItem.getStart();
		m_end = themeLabelItem.getEnd();
		m_visible = themeLabelItem.isVisible();
		m_caption = themeLabelItem.getCaption();
		m_OffsetX = themeLabelItem.getOffsetX();
		m_OffsetY = themeLabelItem.getOffsetY();

		TextStyle textStyle = themeLabelItem.getStyle();
		// The copy receives a clone of the source style, and the new item is always detached,
		// whatever the source's mode.
		textStyle = textStyle.clone();
		InternalHandleDisposable.setIsDisposable(textStyle, false);
		m_textStyle = textStyle;
		isUserThemeLabel = false;
	}

	/**
	 * 内部构造函数
	 * 
	 * @param themeLabel
	 *            专题图标签段
	 */
	ThemeLabelItem(ThemeLabel themeLabel) {

		// Only m_themeLabel and the mode flag are set; the other fields keep their declared
		// defaults and every accessor then goes to native data.
		m_themeLabel = themeLabel;
		isUserThemeLabel = true;
	}

	/**
	 * 取得专题图分段的标题
	 * 
	 * <p>
	 * 在为地图创建标签专题图时，可以为每个分段指定标签，通过该标签解释该段专题图的意义
	 * </p>
	 * 
	 * @return 专题图分段的文本标题
	 */
	public String getCaption() {

		String caption = null;
		// Tied: the index is found by searching the owner's list, so an item at position 2 asks
		// native code for caption 2.
		if (isUserThemeLabel) {
			int index = m_themeLabel.getLabelItemsList().indexOf(this);
			if (index == -1) {
				String msgInfo = InternalResource.loadString("getCaption()", //$NON-NLS-1$
						"Handle_ObjectHasBeenDisposed", //$NON-NLS-1$
						"mapping_resources");
				throw new IllegalStateException(msgInfo);
			}

			long thisHandle = InternalHandle.getHandle(m_themeLabel);
			if (thisHandle == 0) {
				String msgInfo = InternalResource.loadString("getCaption()", //$NON-NLS-1$
						"Handle_ObjectHasBeenDisposed", //$NON-NLS-1$
						"mapping_resources");
				throw new IllegalStateException(msgInfo);
			}
			caption = ThemeLabelNative.jni_GetCaptionAt(thisHandle, index);
		} else {
			// A null field is reported as an empty string, so callers never get null from a
			// detached item.
			caption = m_caption == null ? "" : m_caption; //$NON-NLS-1$
		}

		return caption;
	}

	/**
	 * 设置专题图分段的标题
	 * 
	 * <p>
	 * 在为地图创建标签专题图时，可以为每个分段指定标签，通过该标签解释该段专题图的意义
	 * </p>
	 * 
	 * @param caption
	 *            要设置的专题图分段的文本标题
	 */
	public void setCaption(String caption) {

		// The caption is validated before the mode check, so an invalid caption is rejected in
		// both modes without touching native data.
		if (caption == null || caption.trim().length() == 0) {
			String msgInfo = InternalResource.loadString(
					"caption", "Global_StringIsNullOrEmpty", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					"mapping_resources");
			throw new IllegalArgumentException(msgInfo);
		}
		if (isUserThemeLabel) {
			int index = m_themeLabel.getLabelItemsList().indexOf(this);
			if (index == -1) {
				String msgInfo = InternalResource.loadString(
						"setCaption(String caption)", //$NON-NLS-1$
						"Handle_ObjectHasBeenDisposed", //$NON-NLS-1$
						"mapping_resources");
				throw new IllegalStateException(msgInfo);
			}
			long thisHandle = InternalHandle.getHandle(m_themeLabel);
			if (thisHandle == 0) {
				String msgInfo = InternalResource.loadString(
						"setCaption(String caption)", //$NON-NLS-1$
						"Handle_ObjectHasBeenDisposed", //$NON-NLS-1$
						"mapping_resources");
				throw new IllegalStateException(msgInfo);
			}
			// The native caption is written first; if that call throws, m_caption keeps its old
			// value.
			ThemeLabelNative.jni_SetCaptionAt(thisHandle, index, caption);
		}
		// Stored in tied mode too, although tied reads come from native code.
		m_caption = caption;
	}

	/**
	 * 取得专题图分段的标题文本风格（字体风格）
	 * <p>
	 * 在为地图创建标签专题图时，可以为每个分段指定标签文本风格，通过该标签文本风格解释该段专题图的意义
	 * </p>
	 * 
	 * @return 当前对象的标签风格设置
	 */
	public TextStyle getStyle() {

		long styleHandle = 0;
		if (isUserThemeLabel) {
			int index = m_themeLabel.getLabelItemsList().indexOf(this);
			if (index == -1) {
				String msgInfo = InternalResource.loadString("getStyle()", //$NON-NLS-1$
						"Handle_ObjectHasBeenDisposed", //$NON-NLS-1$
						"mapping_resources");
				throw new IllegalStateException(msgInfo);
			}

			long thisHandle = InternalHandle.getHandle(m_themeLabel);
			if (thisHandle == 0) {
				String msgInfo = InternalResource.loadString("getStyle()", //$NON-NLS-1$
						"Handle_ObjectHasBeenDisposed", //$NON-NLS-1$
						"mapping_resources");
				throw new IllegalStateException(msgInfo);
			}

			// The native style is fetched only while no style is cached; after the first
			// successful fetch, later calls return the same object without asking native code
			// again. A zero native handle leaves the cache null and null is returned.
			if (m_textStyle == null) {
				styleHandle = ThemeLabelNative
						.jni_GetStyleAt(thisHandle, index);
				if (styleHandle != 0) {
					m_textStyle = InternalTextStyle.createInstance(styleHandle);
				}
			}
			return m_textStyle;
		} else {
			// Detached: returns the held style itself, so changes made to it by the caller alter
			// this item's style.
			return m_textStyle;
		}
	}

	/**
	 * 设置专题图分段的标题文本风格（字体风格）
	 * <p>
	 * 在为地图创建标签专题图时，可以为每个分段指定标签文本风格，通过该标签文本风格解释该段专题图的意义
	 * </p>
	 * 
	 * @param textStyle
	 *            要设置的专题图分段的标题文本风格
	 */
	public void setStyle(TextStyle textStyle) {

		int index = -1;
		long thisHandle = 0;
		// The tied-mode position and handle checks run before the argument checks, so an item no
		// longer listed throws IllegalStateException even when textStyle is null.
		if (isUserThemeLabel) {
			index = m_themeLabel.getLabelItemsList().indexOf(this);
			if (index == -1) {
				String msgInfo = InternalResource.loadString(
						"setStyle(TextStyle textStyle)", //$NON-NLS-1$
						"Handle_ObjectHasBeenDisposed", //$NON-NLS-1$
						"mapping_resources");
				throw new IllegalStateException(msgInfo);
			}

			thisHandle = InternalHandle.getHandle(m_themeLabel);
			if (thisHandle == 0) {
				String msgInfo = InternalResource.loadString(
						"setStyle(TextStyle textStyle)", //$NON-NLS-1$
						"Handle_ObjectHasBeenDisposed", //$NON-NLS-1$
						"mapping_resources");
				throw new IllegalStateException(msgInfo);
			}
		}

		if (textStyle == null) {
			String msgInfo = InternalResource.loadString(
					"textStyle", "Global_ArgumentNull", //$NON-NLS-1$ //$NON-NLS-2$
					"mapping_resources");
			throw new IllegalArgumentException(msgInfo);
		}

		if (InternalHandle.getHandle(textStyle) == 0) {
			String msgInfo = InternalResource.loadString(
					"textStyle", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"mapping_resources");
			throw new IllegalArgumentException(msgInfo);
		}

		// Only the clone is passed on; the argument is never stored.
		TextStyle clone = textStyle.clone();

		long newStyleHandle = 0;
		if (isUserThemeLabel) {
			// Tied: the clone's handle goes to the native segment and m_textStyle is left as it
			// is, so a style cached earlier by getStyle is not replaced here.
			ThemeLabelNative
					.jni_SetStyleAt(thisHandle, index, InternalHandle.getHandle(clone));
		} else {
			InternalHandleDisposable.setIsDisposable(clone, false);
			newStyleHandle = InternalHandle.getHandle(clone);
			// Detached with an existing style: the same TextStyle object stays in m_textStyle and
			// receives the clone's handle through changeHandle, instead of being swapped for the
			// clone.
			if (m_textStyle == null) {
				m_textStyle = clone;
			} else {
				InternalTextStyle.changeHandle(m_textStyle, newStyleHandle);
			}
		}

		InternalHandleDisposable.makeSureNativeObjectLive(clone);
	}

	/**
	 * 获取一个值，该值表示当前标签专题图段是否显示
	 * 
	 * @return 当前标签专题图段是否显示
	 */
	public boolean isVisible() {

		boolean visible = false;
		if (isUserThemeLabel) {
			int index = m_themeLabel.getLabelItemsList().indexOf(this);
			if (index == -1) {
				String msgInfo = InternalResource.loadString("getIsVisible()", //$NON-NLS-1$
						"Handle_ObjectHasBeenDisposed", //$NON-NLS-1$
						"mapping_resources");
				throw new IllegalStateException(msgInfo);
			}

			long thisHandle = InternalHandle.getHandle(m_themeLabel);
			if (thisHandle == 0) {
				String msgInfo = InternalResource.loadString("getIsVisible()", //$NON-NLS-1$
						"Handle_ObjectHasBeenDisposed", //$NON-NLS-1$
						"mapping_resources");
				throw new IllegalStateException(msgInfo);
			}
			// Tied: visibility comes from native code; m_visible is not consulted.
			visible = ThemeLabelNative.jni_GetIsVisibleAt(thisHandle, index);
		} else {
			visible = m_visible;
		}
		return visible;
	}

	/**
	 * 设置标签专题图段是否可见
	 * 
	 * @param isVisible
	 *            标签专题图段是否可见
	 */
	public void setVisible(boolean isVisible) {

		if (isUserThemeLabel) {
			int index = m_themeLabel.getLabelItemsList().indexOf(this);
			if (index == -1) {
				String msgInfo = InternalResource.loadString(
						"setIsVisible(boolean value)", //$NON-NLS-1$
						"Handle_ObjectHasBeenDisposed", //$NON-NLS-1$
						"mapping_resources");
				throw new IllegalStateException(msgInfo);
			}

			long thisHandle = InternalHandle.getHandle(m_themeLabel);
			if (thisHandle == 0) {
				String msgInfo = InternalResource.loadString(
						"setIsVisible(boolean value)", //$NON-NLS-1$
						"Handle_ObjectHasBeenDisposed", //$NON-NLS-1$
						"mapping_resources");
				throw new IllegalStateException(msgInfo);
			}
			// Native code is updated before the field; the field is written in both modes.
			ThemeLabelNative.jni_SetIsVisibleAt(thisHandle, index, isVisible);
		}
		m_visible = isVisible;
	}

	/**
	 * 设置当前标签专题图的起始值
	 * 
	 * <p>
	 * 使用该属性设置当前标签专题图段的起始值，作为数据的范围的起始值。 数据范围意义对专题图产生决定性的影响，一般数据范围的起始值和终止值为均为有效值
	 * ，否则该标签专题图将无任何作用。
	 * </p>
	 * 
	 */
	public void setStart(double start) {

		if (isUserThemeLabel) {
			int index = m_themeLabel.getLabelItemsList().indexOf(this);
			if (index == -1) {
				String msgInfo = InternalResource.loadString(
						"setStart(double start)", //$NON-NLS-1$
						"Handle_ObjectHasBeenDisposed", //$NON-NLS-1$
						"mapping_resources");
				throw new IllegalStateException(msgInfo);
			}

			long thisHandle = InternalHandle.getHandle(m_themeLabel);
			if (thisHandle == 0) {
				String msgInfo = InternalResource.loadString(
						"setStart(double start)", //$NON-NLS-1$
						"Handle_ObjectHasBeenDisposed", //$NON-NLS-1$
						"mapping_resources");
				throw new IllegalStateException(msgInfo);
			}

			// The bounds start out at the extreme constants, so the first item has no lower
			// neighbour to respect.
			double onePartThemeLabelItemExtremeValue = InternalToolkitMapping.DBL_MIN_VALUE;
			double linePartThemeLabelItemExtremeValue = InternalToolkitMapping.DBL_MAX_VALUE;

			// Only items after the first have a previous boundary, value index-1, to stay above.
			if (index > 0) {
				onePartThemeLabelItemExtremeValue = ThemeLabelNative
						.jni_GetValueAt(thisHandle, index - 1);
			}

			// The upper bound is value index+1, the end of this same item, so start must lie
			// strictly between the neighbouring values. Example: values 0, 10, 20, 30 and item 1
			// (10 to 20): setStart(5) passes because 0 < 5 < 20, while setStart(0) or setStart(20)
			// throws.
			linePartThemeLabelItemExtremeValue = ThemeLabelNative
					.jni_GetValueAt(thisHandle, index + 1);

			if (start <= onePartThemeLabelItemExtremeValue
					|| start >= linePartThemeLabelItemExtremeValue) {
				String msgInfo = InternalResource.loadString(
						"start", "ThemeLabelItem_InvalidStartValue", "mapping_resources"); //$NON-NLS-1$ //$NON-NLS-2$
				throw new IllegalArgumentException(msgInfo);
			}

			// Value index is also the end of the previous item, so moving this start moves that
			// item's end too.
			ThemeLabelNative.jni_SetValueAt(thisHandle, index, start);
		}
		// In detached mode no range check is made; any start, even one above the end, is stored.
		m_start = start;
	}

	/**
	 * 设置当前标签专题图的终止值
	 * 
	 * <p>
	 * 使用该属性设置当前标签专题图的终止值，作为数据范围的终止值。 数据范围意义对专题图产生决定性的影响，一般数据范围的起始值和终止值为均为有效值
	 * ，否则该标签专题图将无任何作用。
	 * </p>
	 * 
	 */
	public void setEnd(double end) {

		if (isUserThemeLabel) {
			int index = m_themeLabel.getLabelItemsList().indexOf(this);
			if (index == -1) {
				String msgInfo = InternalResource.loadString(
						"setEnd(double end)", //$NON-NLS-1$
						"Handle_ObjectHasBeenDisposed", //$NON-NLS-1$
						"mapping_resources");
				throw new IllegalStateException(msgInfo);
			}

			long thisHandle = InternalHandle.getHandle(m_themeLabel);
			if (thisHandle == 0) {
				String msgInfo = InternalResource.loadString(
						"setEnd(double end)", //$NON-NLS-1$
						"Handle_ObjectHasBeenDisposed", //$NON-NLS-1$
						"mapping_resources");
				throw new IllegalStateException(msgInfo);
			}

			// Bounds start as the extreme constants, so the last item has no upper limit beyond
			// the maximum.
			double onePartThemeLabelItemExtremeValue = InternalToolkitMapping.DBL_MAX_VALUE;
			double linePartThemeLabelItemExtremeValue = InternalToolkitMapping.DBL_MIN_VALUE;

			// Only items before the last have a next boundary, value index+2, to stay below.
			if (index != m_themeLabel.getCount() - 1) {
				onePartThemeLabelItemExtremeValue = ThemeLabelNative
						.jni_GetValueAt(thisHandle, index + 2);
			}

			// The lower bound is value index, the start of this same item. Example: values 0, 10,
			// 20, 30 and item 1: end must satisfy 10 < end < 30, so setEnd(25) passes and
			// setEnd(10) throws.
			linePartThemeLabelItemExtremeValue = ThemeLabelNative
					.jni_GetValueAt(thisHandle, index);

			if (end <= linePartThemeLabelItemExtremeValue
					|| end >= onePartThemeLabelItemExtremeValue) {
				String msgInfo = InternalResource.loadString(
						"end", "ThemeLabelItem_InvalidStartValue", "mapping_resources"); //$NON-NLS-1$ //$NON-NLS-2$
				throw new IllegalArgumentException(msgInfo);
			}

			// Value index+1 is also the start of the next item, so that item's start moves with
			// this end.
			ThemeLabelNative.jni_SetValueAt(thisHandle, index + 1, end);
		}
		m_end = end;
	}

	/**
	 * 获取当前标签专题图的起始值
	 * 
	 * <p>
	 * 使用该属性获取当前标签专题图的起始值，作为数据范围的起始值。 数据范围意义对专题图产生决定性的影响，一般数据范围的起始值和终止值为均为有效值
	 * ，否则该标签专题图将无任何作用。
	 * </p>
	 * 
	 * @return 当前标签专题图的起始值
	 */
	public double getStart() {

		double start = 0;
		if (isUserThemeLabel) {
			int index = m_themeLabel.getLabelItemsList().indexOf(this);
			if (index == -1) {
				String msgInfo = InternalResource.loadString("getStart()", //$NON-NLS-1$
						"Handle_ObjectHasBeenDisposed", //$NON-NLS-1$
						"mapping_resources");
				throw new IllegalStateException(msgInfo);
			}

			long thisHandle = InternalHandle.getHandle(m_themeLabel);
			if (thisHandle == 0) {
				String msgInfo = InternalResource.loadString("getStart()", //$NON-NLS-1$
						"Handle_ObjectHasBeenDisposed", //$NON-NLS-1$
						"mapping_resources");
				throw new IllegalStateException(msgInfo);
			}
			// Tied: start is the boundary at the item's own index.
			start = ThemeLabelNative.jni_GetValueAt(thisHandle, index);
		} else {
			start = m_start;
		}
		return start;
	}

	/**
	 * 获取当前标签专题图的终止值
	 * 
	 * <p>
	 * 使用该属性获取当前标签专题图的终止值，作为数据范围的终止值。 数据范围意义对专题图产生决定性的影响，一般数据范围的起始值和终止值为均为有效值
	 * ，否则该标签专题图将无任何作用。
	 * </p>
	 * 
	 * @return 当前标签专题图的终止值
	 */
	public double getEnd() {

		double end = 0;
		if (isUserThemeLabel) {
			int index = m_themeLabel.getLabelItemsList().indexOf(this);
			if (index == -1) {
				String msgInfo = InternalResource.loadString("getEnd()", //$NON-NLS-1$
						"Handle_ObjectHasBeenDisposed", //$NON-NLS-1$
						"mapping_resources");
				throw new IllegalStateException(msgInfo);
			}

			long thisHandle = InternalHandle.getHandle(m_themeLabel);
			if (thisHandle == 0) {
				String msgInfo = InternalResource.loadString("getEnd()", //$NON-NLS-1$
						"Handle_ObjectHasBeenDisposed", //$NON-NLS-1$
						"mapping_resources");
				throw new IllegalStateException(msgInfo);
			}
			// Tied: end is the next boundary, index+1, the same value that the next item reports
			// as its start.
			end = ThemeLabelNative.jni_GetValueAt(thisHandle, index + 1);
		} else {
			end = m_end;
		}
		return end;
	}

	/**
	 * 
	 * 设置标签专题图源在X方向上的偏移量，即相对于实际点的X方向上的偏移量
	 * 
	 * <p>
	 * 使用该属性设置标签专题图源在X方向上的偏移量，单位：0.1mm (点-&gt;坐标系-&gt;屏幕坐标系)
	 * </p>
	 * 
	 * @param offsetX
	 *            要设置的标签专题图源在X方向上的偏移量
	 */
	public void setOffsetX(double offsetX) {
		if (isUserThemeLabel) {
			int index = m_themeLabel.getLabelItemsList().indexOf(this);
			if (index == -1) {
				String msgInfo = InternalResource.loadString(
						"setOffsetXAt(double value)", //$NON-NLS-1$
						"Handle_ObjectHasBeenDisposed", //$NON-NLS-1$
						"mapping_resources");
				throw new IllegalStateException(msgInfo);
			}

			long thisHandle = InternalHandle.getHandle(m_themeLabel);
			if (thisHandle == 0) {
				String msgInfo = InternalResource.loadString(
						"setOffsetXAt(double value)", //$NON-NLS-1$
						"Handle_ObjectHasBeenDisposed", //$NON-NLS-1$
						"mapping_resources");
				throw new IllegalStateException(msgInfo);
			}
			// Written to native code first, then to the field in both modes.
			ThemeLabelNative.jni_SetOffsetXAt(thisHandle, index, offsetX);
		}
		m_OffsetX = offsetX;
	}

	/**
	 * 
	 * 获取标签专题图源在X方向上的偏移量，即相对于实际点的X方向上的偏移量
	 * 
	 * <p>
	 * 使用该属性获取标签专题图源在X方向上的偏移量，单位：0.1mm (点-&gt;坐标系-&gt;屏幕坐标系)
	 * </p>
	 * 
	 * @return 标签专题图源在X方向上的偏移量
	 */
	public double getOffsetX() {
		double offsetX = 0;
		if (isUserThemeLabel) {
			int index = m_themeLabel.getLabelItemsList().indexOf(this);
			if (index == -1) {
				String msgInfo = InternalResource.loadString(
						"getOffsetX() ", //$NON-NLS-1$
						"Handle_ObjectHasBeenDisposed", //$NON-NLS-1$
						"mapping_resources");
				throw new IllegalStateException(msgInfo);
			}

			long thisHandle = InternalHandle.getHandle(m_themeLabel);
			if (thisHandle == 0) {
				String msgInfo = InternalResource.loadString("getOffsetX()", //$NON-NLS-1$
						"Handle_ObjectHasBeenDisposed", //$NON-NLS-1$
						"mapping_resources");
				throw new IllegalStateException(msgInfo);
			}
			offsetX = ThemeLabelNative.jni_GetOffsetXAt(thisHandle, index);
		} else {
			// The comparison treats -0.0 as equal to 0, so a stored -0.0 comes back as 0.0; any
			// other value is returned unchanged.
			offsetX = m_OffsetX == 0 ? 0 : m_OffsetX;
		}

		return offsetX;
	}

	/**
	 * 
	 * 设置标签专题图源在Y方向上的偏移量，即相对于实际点的Y方向上的偏移量
	 * 
	 * <p>
	 * 使用该属性设置标签专题图源在Y方向上的偏移量，单位：0.1mm (点-&gt;坐标系-&gt;屏幕坐标系)
	 * </p>
	 * 
	 * @param offsetY
	 *            要设置的标签专题图源在Y方向上的偏移量
	 */
	public void setOffsetY(double offsetY) {
		if (isUserThemeLabel) {
			int index = m_themeLabel.getLabelItemsList().indexOf(this);
			if (index == -1) {
				String msgInfo = InternalResource.loadString(
						"setOffsetYAt(double value)", //$NON-NLS-1$
						"Handle_ObjectHasBeenDisposed", //$NON-NLS-1$
						"mapping_resources");
				throw new IllegalStateException(msgInfo);
			}

			long thisHandle = InternalHandle.getHandle(m_themeLabel);
			if (thisHandle == 0) {
				String msgInfo = InternalResource.loadString(
						"setOffsetYAt(double value)", //$NON-NLS-1$
						"Handle_ObjectHasBeenDisposed", //$NON-NLS-1$
						"mapping_resources");
				throw new IllegalStateException(msgInfo);
			}
			ThemeLabelNative.jni_SetOffsetYAt(thisHandle, index, offsetY);
		}
		m_OffsetY = offsetY;
	}

	/**
	 * 
	 * 获取标签专题图源在Y方向上的偏移量，即相对于实际点的Y方向上的偏移量
	 * 
	 * <p>
	 * 使用该属性获取标签专题图源在Y方向上的偏移量，单位：0.1mm (点-&gt;坐标系-&gt;屏幕坐标系)
	 * </p>
	 * 
	 * @return 标签专题图源在Y方向上的偏移量
	 */
	public double getOffsetY() {
		double offsetY = 0;
		if (isUserThemeLabel) {
			int index = m_themeLabel.getLabelItemsList().indexOf(this);
			if (index == -1) {
				String msgInfo = InternalResource.loadString("getOffsetY()", //$NON-NLS-1$
						"Handle_ObjectHasBeenDisposed", //$NON-NLS-1$
						"mapping_resources");
				throw new IllegalStateException(msgInfo);
			}

			long thisHandle = InternalHandle.getHandle(m_themeLabel);
			if (thisHandle == 0) {
				String msgInfo = InternalResource.loadString("getOffsetY()", //$NON-NLS-1$
						"Handle_ObjectHasBeenDisposed", //$NON-NLS-1$
						"mapping_resources");
				throw new IllegalStateException(msgInfo);
			}
			offsetY = ThemeLabelNative.jni_GetOffsetYAt(thisHandle, index);
		} else {
			// Same rule as for X: a stored -0.0 is returned as 0.0.
			offsetY = m_OffsetY == 0 ? 0 : m_OffsetY;
		}

		return offsetY;
	}

	/**
	 * 输出当前标签专题图段的信息，用于调试与报错
	 * 
	 * @return 当前标签专题图段的信息字符串
	 */
	@Override
	public String toString() {
		// The checks run once here for the clearer message; each getter below repeats them, so
		// every field in the string comes from the same mode.
		if (isUserThemeLabel) {
			int index = m_themeLabel.getLabelItemsList().indexOf(this);
			if (index == -1) {
				String msgInfo = InternalResource.loadString("toString()", //$NON-NLS-1$
						"Handle_ObjectHasBeenDisposed", //$NON-NLS-1$
						"mapping_resources");
				throw new IllegalStateException(msgInfo);
			}

			long thisHandle = InternalHandle.getHandle(m_themeLabel);
			if (thisHandle == 0) {
				String msgInfo = InternalResource.loadString("toString()", //$NON-NLS-1$
						"Handle_ObjectHasBeenDisposed", //$NON-NLS-1$
						"mapping_resources");
				throw new IllegalStateException(msgInfo);
			}
		}
		// Output has the form {Caption = x,Start = 1.0,End = 2.0,Visible = true,Style = ...}
		// followed by a newline; offsets are not included.
		StringBuffer sb = new StringBuffer();

		sb.append("{Caption = "); //$NON-NLS-1$
		sb.append(this.getCaption());

		sb.append(",Start = "); //$NON-NLS-1$
		sb.append(this.getStart());

		sb.append(",End = "); //$NON-NLS-1$
		sb.append(this.getEnd());

		sb.append(",Visible = "); //$NON-NLS-1$
		sb.append(this.isVisible());

		sb.append(",Style = "); //$NON-NLS-1$
		sb.append((this.getStyle()).toString());

		sb.append("}\n"); //$NON-NLS-1$
		return sb.toString();
	}

	// 只是清空句柄,并不释放该句柄,即:也不会去调用 c++释放 textstyle句柄的方法
	void clearHandle() {

		if (m_textStyle != null) {
			InternalTextStyle.clearHandle(m_textStyle);
			// With the cache set to null, the next getStyle on a tied item fetches the style again
			// from native code instead of returning the cleared object.
			m_textStyle = null;
		}
	}

	// 更新text Style 句柄
	void refreshStyle(long newThemePartHandle) {

		// Only a tied item with a cached style is updated; detached items and items whose style
		// was never fetched are left unchanged.
		if (isUserThemeLabel && m_textStyle != null) {
			InternalTextStyle.refreshHandle(m_textStyle, newThemePartHandle);
		}
	}
}
