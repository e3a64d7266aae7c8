/*
 * Wraps a native range-theme object reached through a handle, and keeps a Java list of item
 * wrappers that must stay the same length and order as the native items. The native side stores
 * break points, so the item count is one less than the value count. Mutators such as addToHead,
 * addToTail, split, merge, reverseStyle and clear call the native operation under m_lock. Only
 * after that call succeeds do they change the Java list, and most then re-bind every wrapper to
 * its native style handle. makeDefault builds a theme natively from a dataset and wraps the handle
 * it returns, while fromXML and changeHandle rebuild the wrapper list from the new native state.
 */
package com.torrerio.mapping;

import com.torrerio.data.ColorGradientType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.JoinItems;
import com.torrerio.data.Toolkit;

import java.util.ArrayList;

public class ThemeRange extends Theme {

	/**
	 * Each entry is created with only a reference to this theme, so its position in the list is
	 * what ties a wrapper to a native item. Inserts and removals must therefore mirror the native
	 * order exactly. clearHandle sets this to null.
	 */
	private ArrayList m_rangeItems = null;
	/**
	 * Cached on the Java side and returned by getRangeMode without asking native code. Only the
	 * constructors and makeDefault assign it.
	 */
	private RangeMode m_rangeMode;

	/**
	 * Creates a new native object and then starts with an empty expression and no items.
	 * setRangeExpression requires a nonzero handle, so it must run after setHandle.
	 */
	public ThemeRange() {
		setHandle(ThemeRangeNative.jni_New(), true);

		setRangeExpression("");
		m_rangeItems = new ArrayList();
		m_rangeMode = RangeMode.NONE;
	}

	/**
	 * Copies by cloning the source's native object, then builds one fresh wrapper per entry in the
	 * source's Java list. A null source or a disposed source (handle 0) throws
	 * IllegalArgumentException.
	 */
	public ThemeRange(ThemeRange themeRange) {
		if (themeRange == null) {
			String msg = InternalResource.loadString("themeRange",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new java.lang.IllegalArgumentException(msg);
		}
		if (themeRange.getHandle() == 0) {
			String msg = InternalResource.loadString("themeRange",
					"Global_ArgumentObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalArgumentException(msg);
		}

		setHandle(ThemeRangeNative.jni_Clone(themeRange.getHandle()), true);

		m_rangeItems = new ArrayList();
		// The count comes from the source's Java list, not from native code, so it matches the
		// cloned items only while the source has kept the two in sync.
		int count = themeRange.getRangeItemsList().size();
		for (int i = 0; i < count; i++) {
			// Each wrapper is bound to this new theme, not to the source.
			ThemeRangeItem tri = new ThemeRangeItem(this);
			m_rangeItems.add(tri);
		}

		m_rangeMode = themeRange.getRangeMode();
		// Runs last, after every use of the source's handle.
		InternalHandleDisposable.makeSureNativeObjectLive(themeRange);
	}

	/**
	 * Wraps an existing native handle and sizes the wrapper list from the native break points. For
	 * example, values 0, 10, 20, 30 give three items. A value count of 0 gives itemCount -1, so
	 * the loop does not run and the list stays empty.
	 */
	ThemeRange(long handle, boolean isDisposed) {
		setHandle(handle, isDisposed);

		int valueCount = ThemeRangeNative.jni_GetValueCount(getHandle());

		m_rangeItems = new ArrayList();
		// valueCount means div count
		int itemCount = valueCount - 1;
		for (int i = 0; i < itemCount; i++) {
			ThemeRangeItem tri = new ThemeRangeItem(this);
			m_rangeItems.add(tri);
		}

		// The native range method is mapped back to a RangeMode constant through RangeMode.parse.
		int millRangMode = ThemeRangeNative.jni_GetRangeMethod(getHandle());
		m_rangeMode = (RangeMode) RangeMode.parse(RangeMode.class, millRangMode);
	}

	/**
	 * 获取分段专题图的子项。
	 * 
	 * @param index
	 *            要获取的子项的索引值，从 0 开始。
	 * @return 分段专题图子项 ThemeRangeItem 对象。
	 */
	public ThemeRangeItem getItem(int index) {
		// Returns the stored Java wrapper, but the bound is checked against the native count from
		// getCount, not the list size. An out-of-range index throws IllegalArgumentException here,
		// whereas split and merge throw IndexOutOfBoundsException.
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getItem(int index)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(message);
		}

		int count = getCount();
		if (index < 0 || index >= count) {
			String message = InternalResource.loadString("index",
					"Global_IndexOutOfBounds",
					"mapping_resources");
			throw new java.lang.IllegalArgumentException(message);
		}

		return (ThemeRangeItem) m_rangeItems.get(index);
	}

	/**
	 * 获取分段专题图子项的个数。
	 * 
	 * @return 分段专题图子项的个数。
	 */
	public int getCount() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getCount()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(message);
		}

		// The native count here includes the extra break point. With a native count of 4 this
		// returns 3, and the rule below keeps the result from going negative.
		int count = ThemeRangeNative.jni_GetCount(getHandle());

		// 原生数量为 0 或 1 时没有子项，否则子项数比其少一
		if (count == 0 || count == 1) {
			count = 0;
		} else {
			count -= 1;
		}
		return count;
	}

	/**
	 * 获取分段专题图的分段表达式。
	 * 
	 * @return 分段专题图的分段表达式。
	 */
	public String getRangeExpression() {
		if (getHandle() == 0) {
			String message = InternalResource
					.loadString("getRangeExpression()",
							"Handle_ObjectHasBeenDisposed",
							"mapping_resources");
			throw new java.lang.IllegalStateException(message);
		}

		return ThemeRangeNative.jni_GetRangeExpression(getHandle());
	}

	/**
	 * 设置分段专题图的分段表达式。
	 * 
	 * @param value
	 *            分段专题图的分段表达式，为 null 时按空字符串处理。
	 */
	public void setRangeExpression(String value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"setRangeExpression(String value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(message);
		}

		// Null is stored as an empty string, so the native call never receives null.
		if (value == null) {
			value = "";
		}

		// The lock serializes this native write with the other locked mutators such as add, split,
		// merge and clear.
		m_lock.lock();
		ThemeRangeNative.jni_SetRangeExpression(getHandle(), value);
		m_lock.unlock();
	}

	/**
	 * 在分段专题图的首部添加子项，不自动修正子项。
	 * 
	 * @param item
	 *            要添加的分段专题图子项。
	 * @return 表示子项是否添加成功。
	 */
	public boolean addToHead(ThemeRangeItem item) {
		return addToHead(item, false);
	}

	/**
	 * 在分段专题图的尾部添加子项，不自动修正子项。
	 * 
	 * @param item
	 *            要添加的分段专题图子项。
	 * @return 表示子项是否添加成功。
	 */
	public boolean addToTail(ThemeRangeItem item) {
		return addToTail(item, false);
	}

	/**
	 * 在分段专题图的首部添加子项。
	 * <p>
	 * 当 normalize 为 false 时，item.getStart() 必须小于 item.getEnd()；如果原有子项数量大于 0，
	 * item.getEnd() 还必须与原有第一个子项的起始值一致，否则抛出异常。
	 * </p>
	 * <p>
	 * 当 normalize 为 true 时：起始值与终止值相等则返回 false；起始值大于终止值则交换二者；
	 * 终止值与原有第一个子项的起始值不一致则将终止值修正为该起始值。
	 * </p>
	 * <p>
	 * 修正后起始值不小于原有第一个子项的起始值时返回 false。
	 * </p>
	 * 
	 * @param item
	 *            要添加的分段专题图子项。
	 * @param normalize
	 *            是否自动修正子项的起始和终止值。
	 * @return 表示子项是否添加成功。
	 */
	public boolean addToHead(ThemeRangeItem item, boolean normalize) {
		// Normalizing mutates the caller's item in place. Example with a first item starting at
		// 10: [5,12] has its end set to 10 and is added as [5,10]. [12,8] is swapped to [8,12],
		// then trimmed to [8,10]. [15,20] has its end set to 10, but its start 15 is not below 10,
		// so it returns false.
		if (getHandle() == 0) {
			String msg = InternalResource.loadString(
					"addToHead(ThemeRangeItem item)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(msg);
		}

		if (item == null) {
			String msg = InternalResource.loadString(
					"addToHead(ThemeRangeItem item, boolean normalize) ",
					"Global_ArgumentNull",
					"mapping_resources");
			// A null item throws NullPointerException here, not the IllegalArgumentException used
			// elsewhere in the class.
			throw new java.lang.NullPointerException(msg);
		}

		if (item.getStart() >= item.getEnd()) {
			if (!normalize) {
				String msg = InternalResource
						.loadString(
								"item",
								"ThemeRange_TheEndShouldBeBiggerTheStart",
								"mapping_resources");
				throw new java.lang.IllegalArgumentException(msg);
			}

			// This point is reached only when normalize is true. Start and end equal within
			// Toolkit.isZero's tolerance cannot be fixed by swapping, so the call returns false.
			if (Toolkit.isZero(item.getStart() - item.getEnd())) {
				return false;
			}

			// Swaps the caller's start and end so that start is below end.
			Double temp = item.getStart();
			item.setStart(item.getEnd());
			item.setEnd(temp);
		}
		double minValue;
		if (getCount() > 0) {
			// Value 0 is the first break point, which is the start of the current first item.
			minValue = ThemeRangeNative.jni_GetValueAt(getHandle(), 0);

			// Both ends are compared after native formatting, not as raw doubles, so values that
			// differ only below the formatting precision count as equal.
			double end = ThemeRangeNative.jni_FormatThemeRangeValue(getHandle(),
					item.getEnd());
			if (!Toolkit.isZero(end - minValue)) {
				if (!normalize) {
					String msg = InternalResource.loadString("item.getEnd()",
							"ThemeRange_InvalidEndOfItem",
							"mapping_resources");
					throw new java.lang.IllegalArgumentException(msg);
				}
				// Snaps the end to the raw first break point so the new item abuts the existing
				// range.
				item.setEnd(minValue);
			}

			double start = ThemeRangeNative.jni_FormatThemeRangeValue(
					getHandle(), item.getStart());
			// The new start must be strictly below the first break point after formatting;
			// otherwise the item would have zero or negative width. The caller's item may already
			// have been modified when this returns false.
			if (Toolkit.isZero(start - minValue) || start > minValue) {
				return false;
			}
		}

		m_lock.lock();
		// The native call receives values from a copy of the item, and the caller's object is
		// never stored in the list. A new wrapper bound to this theme stands for the added item
		// instead.
		ThemeRangeItem rangeItem = new ThemeRangeItem(item);
		GeoStyle style = rangeItem.getStyle();
		long styleHandle = InternalHandle.getHandle(style);
		int index = 0;

		boolean bResult = ThemeRangeNative.jni_AddToHead(getHandle(),
				rangeItem.getCaption(), rangeItem.isVisible(), styleHandle,
				rangeItem.getStart(), rangeItem.getEnd());

		// The Java list changes only when the native add succeeds, which keeps the two in step.
		// Inserting at 0 shifts every wrapper's position, so all styles are re-bound.
		if (bResult) {
			ThemeRangeItem newRangeItem = new ThemeRangeItem(this);
			m_rangeItems.add(index, newRangeItem);
			refreshRangeItemStyle();
		}
		m_lock.unlock();

		return bResult;
	}

	/**
	 * 在分段专题图的尾部添加子项。
	 * <p>
	 * 当 normalize 为 false 时，item.getStart() 必须小于 item.getEnd()；如果原有子项数量大于 0，
	 * item.getStart() 还必须与原有最后一个子项的终止值一致，否则抛出异常。
	 * </p>
	 * <p>
	 * 当 normalize 为 true 时：起始值与终止值相等则返回 false；起始值大于终止值则交换二者；
	 * 起始值与原有最后一个子项的终止值不一致则将起始值修正为该终止值。
	 * </p>
	 * <p>
	 * 修正后终止值不大于原有最后一个子项的终止值时返回 false。
	 * </p>
	 * 
	 * @param item
	 *            新添加的子项
	 * @param normalize
	 *            用于指示修正要添加的子项起始和终止值的标记
	 * @return 表示是否添加成功
	 */
	public boolean addToTail(ThemeRangeItem item, boolean normalize) {
		// Mirrors addToHead at the other end of the range. Example with items [0,10) and [10,20):
		// [15,30] with normalize has its start snapped to 20 and is added as [20,30]. [5,18] has
		// its start set to 20, but its end 18 is not above 20, so it returns false.
		if (getHandle() == 0) {
			String msg = InternalResource.loadString(
					"addToTail(ThemeRangeItem item)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(msg);
		}

		if (item == null) {
			String msg = InternalResource.loadString(
					"addToHead(ThemeRangeItem item, boolean normalize) ",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new java.lang.NullPointerException(msg);
		}

		if (item.getStart() >= item.getEnd()) {
			if (!normalize) {
				String msg = InternalResource
						.loadString(
								"item",
								"ThemeRange_TheEndShouldBeBiggerTheStart",
								"mapping_resources");
				throw new java.lang.IllegalArgumentException(msg);
			}

			if (Toolkit.isZero(item.getStart() - item.getEnd())) {
				return false;
			}
			Double temp = item.getStart();
			item.setStart(item.getEnd());
			item.setEnd(temp);
		}
		double maxValue;
		int maxCount = getCount();

		if (maxCount > 0) {
			// With count items there are count+1 break points, so index count is the last one; in
			// the example above, value 2 is 20.
			maxValue = ThemeRangeNative.jni_GetValueAt(getHandle(), maxCount);

			double start = ThemeRangeNative.jni_FormatThemeRangeValue(
					getHandle(), item.getStart());
			if (!Toolkit.isZero(start - maxValue)) {
				if (!normalize) {
					String msg = InternalResource
							.loadString(
									"item.getStart()",
									"ThemeRange_InavlidStartOfItem",
									"mapping_resources");
					throw new java.lang.IllegalArgumentException(msg);
				}
				item.setStart(maxValue);
			}

			double end = ThemeRangeNative.jni_FormatThemeRangeValue(getHandle(),
					item.getEnd());
			// The end must be strictly above the last break point after formatting, or the call
			// returns false without changing anything native.
			if (Toolkit.isZero(maxValue - end) || end < maxValue) {
				return false;
			}
		}

		m_lock.lock();
		ThemeRangeItem rangeItem = new ThemeRangeItem(item);
		GeoStyle style = rangeItem.getStyle();
		long styleHandle = InternalHandle.getHandle(style);
		// The list size is the append position, matching the native tail.
		int index = m_rangeItems.size();

		boolean bResult = ThemeRangeNative.jni_AddToTail(getHandle(),
				rangeItem.getCaption(), rangeItem.isVisible(), styleHandle,
				rangeItem.getStart(), rangeItem.getEnd());

		if (bResult) {
			ThemeRangeItem newRangeItem = new ThemeRangeItem(this);
			m_rangeItems.add(index, newRangeItem);
			refreshRangeItemStyle();
		}
		m_lock.unlock();

		return bResult;
	}

	/**
	 * 将指定序号的分段专题图子项在转折点处拆分为两个子项。
	 * 
	 * @param index
	 *            要拆分的子项的索引。
	 * @param splitValue
	 *            转折点值。
	 * @param style1
	 *            第一个分段专题图子项的风格。
	 * @param caption1
	 *            第一个分段专题图子项的标题。
	 * @param style2
	 *            第二个分段专题图子项的风格。
	 * @param caption2
	 *            第二个分段专题图子项的标题。
	 * @return 表示是否拆分成功。
	 */
	public boolean split(int index, double splitValue, GeoStyle style1,
			String caption1, GeoStyle style2, String caption2) {
		// Splits item index, which spans break points index and index+1. For example, item [10,20]
		// split at 15 becomes [10,15) and [15,20), while a splitValue of 10 or 20 throws. Style
		// arguments must be non-null and not disposed, and captions must contain non-blank text.
		if (getHandle() == 0) {
			String msg = InternalResource
					.loadString(
							"",
							"Handle_ObjectHasBeenDisposed",
							"mapping_resources");
			throw new java.lang.IllegalStateException(msg);
		}

		int count = getCount();
		if (index < 0 || index >= count) {
			String msg = InternalResource.loadString("index",
					"Global_IndexOutOfBounds",
					"mapping_resources");
			throw new java.lang.IndexOutOfBoundsException(msg);
		}

		if (style1 == null) {
			String msg = InternalResource.loadString("style1",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new java.lang.IllegalArgumentException(msg);
		}
		if (com.torrerio.data.InternalHandle.getHandle(style1) == 0) {
			String msg = InternalResource.loadString("style1",
					"Global_ArgumentObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalArgumentException(msg);
		}

		if (style2 == null) {
			String msg = InternalResource.loadString("style2",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new java.lang.IllegalArgumentException(msg);
		}
		if (com.torrerio.data.InternalHandle.getHandle(style2) == 0) {
			String msg = InternalResource.loadString("style2",
					"Global_ArgumentObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalArgumentException(msg);
		}

		double start = ThemeRangeNative.jni_GetValueAt(getHandle(), index);
		double end = ThemeRangeNative.jni_GetValueAt(getHandle(), index + 1);

		// This check uses raw break values without native formatting, and both endpoints are
		// excluded.
		if (splitValue <= start || splitValue >= end) {
			String msg = InternalResource.loadString("splitValue",
					"ThemeRange_InvalidSplitValue",
					"mapping_resources");
			throw new java.lang.IllegalArgumentException(msg);
		}

		// Clones are handed to native code, so later changes to the caller's style objects do not
		// reach the new items.
		GeoStyle style1Clone = style1.clone();
		GeoStyle style2Clone = style2.clone();
		long style1Handle = com.torrerio.data.InternalHandle.getHandle(style1Clone);
		long style2Handle = com.torrerio.data.InternalHandle.getHandle(style2Clone);

		// The caption checks run after the styles have been cloned.
		if (caption1 == null || caption1.trim().length() == 0) {
			String msg = InternalResource.loadString("caption1",
					"Global_StringIsNullOrEmpty",
					"mapping_resources");
			throw new java.lang.IllegalArgumentException(msg);
		}
		if (caption2 == null || caption2.trim().length() == 0) {
			String msg = InternalResource.loadString("caption2",
					"Global_StringIsNullOrEmpty",
					"mapping_resources");
			throw new java.lang.IllegalArgumentException(msg);
		}

		m_lock.lock();
		boolean bResult = ThemeRangeNative.jni_Split(getHandle(), index,
				splitValue, style1Handle, caption1, style2Handle, caption2);
		// Keeps the clones reachable until after the native split has used their handles.
		InternalHandleDisposable.makeSureNativeObjectLive(style1Clone);
		InternalHandleDisposable.makeSureNativeObjectLive(style2Clone);

		if (bResult) {
			ThemeRangeItem rangeItem = new ThemeRangeItem(this);
			// The existing wrapper at index now stands for the first half, and the new one
			// inserted after it stands for the second half.
			m_rangeItems.add(index + 1, rangeItem);
			refreshRangeItemStyle();
		}
		m_lock.unlock();

		return bResult;
	}

	/**
	 * 合并分段专题图子项。
	 * 
	 * @param index
	 *            原有分段专题图子项中要被合并的起始索引值。
	 * @param count
	 *            原有分段专题图子项中需要合并的子项数。
	 * @param style
	 *            合并后的新分段专题图子项风格。
	 * @param caption
	 *            合并后的新分段专题图子项标题。
	 * @return 表示子项是否合并成功；count 为 0 时直接返回 true。
	 */
	public boolean merge(int index, int count, GeoStyle style, String caption) {
		// Merges count consecutive items starting at index into one. The check index + count <
		// index rejects a negative count. With 5 items, index 3 and count 2 pass (3 + 2 = 5),
		// while count 3 throws. A count of 0 returns true after the style checks without touching
		// native state.
		if (getHandle() == 0) {
			String msg = InternalResource.loadString(
					"merge(int index, int count, GeoStyle style, String caption)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(msg);
		}

		int rangeCount = getCount();
		if (index < 0 || index >= rangeCount) {
			String msg = InternalResource.loadString("index",
					"Global_IndexOutOfBounds",
					"mapping_resources");
			throw new java.lang.IndexOutOfBoundsException(msg);
		}
		if (index + count < index || index + count > rangeCount) {
			String msg = InternalResource.loadString("count",
					"ThemeRange_TheCountIsInvalid",
					"mapping_resources");
			throw new java.lang.IllegalArgumentException(msg);
		}

		if (style == null) {
			String msg = InternalResource.loadString("style",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new java.lang.IllegalArgumentException(msg);
		}
		if (com.torrerio.data.InternalHandle.getHandle(style) == 0) {
			String msg = InternalResource.loadString("style",
					"Global_ArgumentObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalArgumentException(msg);
		}

		if (count == 0) {
			return true;
		}

		// A clone is passed to native code; the caller's style is not handed over.
		GeoStyle styleClone = style.clone();
		long styleHandle = com.torrerio.data.InternalHandle.getHandle(styleClone);
		if (caption == null || caption.trim().length() == 0) {
			String msg = InternalResource.loadString("caption",
					"Global_StringIsNullOrEmpty",
					"mapping_resources");
			throw new java.lang.IllegalArgumentException(msg);
		}

		m_lock.lock();
		boolean bResult = ThemeRangeNative.jni_Merge(getHandle(), index, count,
				styleHandle, caption);
		InternalHandleDisposable.makeSureNativeObjectLive(styleClone);

		if (bResult) {
			// The first wrapper in the merged run is kept and updated. Its end is read back from
			// break point index+1, which after the merge is the end of the combined range. Merging
			// items [0,10), [10,20), [20,30) at index 0 with count 2 leaves values 0, 20, 30, so
			// the end becomes 20.
			ThemeRangeItem firstItem = (ThemeRangeItem) m_rangeItems.get(index);
			firstItem.setEnd(ThemeRangeNative.jni_GetValueAt(getHandle(),
					index + 1));
			firstItem.setCaption(caption);
			// This is a second, separate clone, independent of the one given to native code.
			firstItem.setStyle(style.clone());

			// Removes the count-1 absorbed wrappers. It always removes at index+1 because the list
			// shifts left after each removal, and each wrapper is detached before it is dropped.
			for (int i = 0; i < count - 1; i++) {
				((ThemeRangeItem) m_rangeItems.get(index + 1)).clearHandle();
				m_rangeItems.remove(index + 1);
			}
			refreshRangeItemStyle();
		}
		m_lock.unlock();

		return bResult;
	}

	/**
	 * Uses the default color gradient and empty join items.
	 */
	public static ThemeRange makeDefault(DatasetVector dataset,
			String rangeExpression, RangeMode rangeMode, double rangeParameter) {
		return makeDefault(dataset, rangeExpression, rangeMode, rangeParameter,
				null, null);
	}

	public static ThemeRange makeDefault(DatasetVector dataset,
			String rangeExpression, RangeMode rangeMode, double rangeParameter,
			ColorGradientType colorGradientType) {
		return makeDefault(dataset, rangeExpression, rangeMode, rangeParameter,
				colorGradientType, null);
	}

	/**
	 * Uses a precision of 0.1.
	 */
	public static ThemeRange makeDefault(DatasetVector dataset,
			String rangeExpression, RangeMode rangeMode, double rangeParameter,
			ColorGradientType colorGradientType, JoinItems joinItems) {
		return makeDefault(dataset, rangeExpression, rangeMode, rangeParameter,
				colorGradientType, joinItems, 0.1);
	}

	/**
	 * 创建预设的分段专题图。
	 * 
	 * @param dataset
	 *            要创建分段专题图的源数据集。
	 * @param rangeExpression
	 *            专题图对应字段表达式。
	 * @param rangeMode
	 *            专题图分段模式。
	 * @param rangeParameter
	 *            分段参数；分段模式为 RangeMode.EQUALINTERVAL、RangeMode.SQUAREROOT、
	 *            RangeMode.LOGARITHM 或 RangeMode.QUANTILE 时不能小于 1；
	 *            分段模式为 RangeMode.CUSTOMINTERVAL 时为分段间距，不能为负。
	 * @param colorGradientType
	 *            用于渐变风格设置的的专题图的颜色渐变模式。
	 * @param joinItems
	 *            专题图关联对象。
	 * @param precision
	 *            分段精度。
	 * @return 创建的 ThemeRange 对象，失败返回 null。
	 */
	public static ThemeRange makeDefault(DatasetVector dataset,
			String rangeExpression, RangeMode rangeMode, double rangeParameter,
			ColorGradientType colorGradientType, JoinItems joinItems,
			double precision) {
		// Validates the dataset handle, a non-blank expression, join items, a non-null mode and
		// the range parameter before calling native code. Only the listed modes check
		// rangeParameter, and other modes pass it through unchecked.
		long datasetHandle = InternalHandle.getHandle(dataset);
		if (datasetHandle == 0) {
			String msg = InternalResource.loadString("dataset",
					"Global_ArgumentObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalArgumentException(msg);
		}

		if (rangeExpression == null || rangeExpression.trim().length() == 0) {
			String msg = InternalResource.loadString("rangeExpression",
					"Global_StringIsNullOrEmpty",
					"mapping_resources");
			throw new java.lang.IllegalArgumentException(msg);
		}

		if (joinItems == null) {
			// A null joinItems is replaced by a new, empty JoinItems, so native code always
			// receives a handle.
			joinItems = new JoinItems();
		}
		long joinItemsHandle = InternalHandle.getHandle(joinItems);
		if (joinItemsHandle == 0) {
			String msg = InternalResource.loadString("joinItems",
					"Global_ArgumentObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalArgumentException(msg);
		}

		if (rangeMode == null) {
			String msg = InternalResource.loadString("rangeMode",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new java.lang.IllegalArgumentException(msg);
		}

		if ((rangeMode.equals(RangeMode.EQUALINTERVAL)
				|| rangeMode.equals(RangeMode.SQUAREROOT)
				|| rangeMode.equals(RangeMode.LOGARITHM) || rangeMode
					.equals(RangeMode.QUANTILE))) {
			if (rangeParameter < 1) {
				String msg = InternalResource
						.loadString(
								"rangeParameter",
								"ThemeRange_TheArgumentOfRangeParameterShouldNotBeLessThanOneRange",
								"mapping_resources");
				throw new java.lang.IllegalArgumentException(msg);
			}
		}

		if (rangeMode.equals(RangeMode.CUSTOMINTERVAL)) {
			if (rangeParameter < 0) {
				String msg = InternalResource
						.loadString(
								"rangeParameter",
								"ThemeRange_TheArgumentOfRangeParameterShouldBePositive",
								"mapping_resources");
				throw new java.lang.IllegalArgumentException(msg);
			}
		}

		if (colorGradientType == null) {
			// 未指定颜色渐变模式时使用黄红渐变
			colorGradientType = ColorGradientType.YELLOWRED;
		}
		// Enum arguments are passed as the numeric values from InternalEnum.getUGCValue. The
		// returned handle is wrapped as a theme below.
		long newDatasetHandle = ThemeRangeNative.jni_MakeDefault(datasetHandle,
				rangeExpression, joinItemsHandle,
				InternalEnum.getUGCValue(rangeMode), rangeParameter,
				InternalEnum.getUGCValue(colorGradientType), precision);
		// Native failure is reported as null, not as an exception.
		if (newDatasetHandle == 0) {
			return null;
		}

		// The wrapping constructor sizes the item list from the native break points and reads a
		// mode back from native code.
		ThemeRange tr = new ThemeRange(newDatasetHandle, true);

		// Overwrites the mode read back from native code with the mode the caller asked for.
		tr.setRangeMode(rangeMode);
		return tr;
	}

	/**
	 * 获取分段专题图的精度。
	 * 
	 * @return 分段专题图的精度。
	 */
	public double getPrecision() {
		if (getHandle() == 0) {
			String msg = InternalResource.loadString("getPrecision()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(msg);
		}

		return ThemeRangeNative.jni_GetPrecision(getHandle());
	}

	/**
	 * 设置分段专题图的精度。
	 * 
	 * @param value
	 *            要设置的精度。
	 */
	public void setPrecision(double value) {
		if (getHandle() == 0) {
			String msg = InternalResource.loadString(
					"setPrecision(String value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(msg);
		}

		// Passes the value straight to native code without locking or rebuilding the item list.
		ThemeRangeNative.jni_SetPrecision(getHandle(), value);
	}

	/**
	 * 获取指定值所属的分段下标
	 * 
	 * @param value
	 *            指定的数值
	 * @return 数值所在分段的下标，不在任何分段内时返回 -1。
	 */
	public int indexOf(double value) {
		// Reads every break point and treats each item as a half-open interval. With values 0, 10,
		// 20: 0 and 9.9 give 0, 10 gives 1, and 20 and -5 give -1. With fewer than two values the
		// loop does not run and the result is -1.
		if (getHandle() == 0) {
			String msg = InternalResource.loadString("indexOf(double value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(msg);
		}

		int count = ThemeRangeNative.jni_GetValueCount(getHandle());
		double[] breakPoint = new double[count];
		ThemeRangeNative.jni_GetValues(getHandle(), breakPoint);
		for (int i = 0; i < count - 1; i++) {
			if (breakPoint[i] <= value && value < breakPoint[i + 1]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 对风格数组进行倒序。
	 */
	public void reverseStyle() {
		// After native code reverses the styles, each wrapper is re-bound to its new style handle.
		if (getHandle() == 0) {
			String msg = InternalResource.loadString("reverseStyle()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(msg);
		}
		m_lock.lock();
		ThemeRangeNative.jni_ReverseStyle(getHandle());
		refreshRangeItemStyle();
		m_lock.unlock();
	}

	/**
	 * 清空分段专题图。
	 */
	public void clear() {
		if (getHandle() == 0) {
			String msg = InternalResource.loadString("clear()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(msg);
		}
		m_lock.lock();
		// Each wrapper is detached before the list is emptied, so existing wrappers no longer
		// refer to this theme's items.
		ThemeRangeNative.jni_Clear(getHandle());
		if (m_rangeItems != null) {
			int size = m_rangeItems.size();
			for (int i = 0; i < size; i++) {
				((ThemeRangeItem) m_rangeItems.get(i)).clearHandle();
			}

			m_rangeItems.clear();
		}
		m_lock.unlock();
	}

	@Override
	public String toString() {
		if (getHandle() == 0) {
			String msg = InternalResource
					.loadString(
							"",
							"Handle_ObjectHasBeenDisposed",
							"mapping_resources");
			throw new java.lang.IllegalStateException(msg);
		}

		// For example, 3 items and expression X give "{Count = 3,RangeExpression = X}" followed by
		// a newline.
		int count = getCount();

		StringBuffer toStringBuilder = new StringBuffer();
		toStringBuilder.append("{Count = ");
		toStringBuilder.append(count);
		toStringBuilder.append(",RangeExpression = ");

		String rangeExpression = getRangeExpression();
		toStringBuilder.append(rangeExpression);
		toStringBuilder.append("}\n");

		return toStringBuilder.toString();
	}

	@Override
	public boolean fromXML(String xml) {
		boolean bResult = false;
		try {
			m_lock.lock();
			bResult = super.fromXML(xml);

			if (bResult) {
				refreshRangeItemsList();
			}

		} finally {
			m_lock.unlock();
		}

		return bResult;
	}

	/**
	 * 析构分段专题图
	 */
	public void dispose() {
		// A theme that is not disposable throws UnsupportedOperationException. A second dispose
		// does nothing because the handle is already 0.
		if (!getIsDisposable()) {
			String msg = InternalResource.loadString("dispose()",
					"Handle_UndisposableObject",
					"mapping_resources");
			throw new UnsupportedOperationException(msg);
		}

		if (getHandle() != 0) {
			ThemeRangeNative.jni_Delete(getHandle());

			clearHandle();
		}
	}

	@Override
	protected void clearHandle() {
		if (m_rangeItems != null) {
			clearRangeItemsList();
			m_rangeItems = null;
		}
		setHandle(0);
	}

	/**
	 * Replaces the native object, deleting the current one if there is one, then wraps the new
	 * handle with the false flag. The wrapper list is rebuilt to match the new item count.
	 */
	void changeHandle(long handle) {
		if (handle == 0) {
			String msg = InternalResource.loadString("handle",
					"Global_ArgumentObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalArgumentException(msg);
		}

		if (getHandle() != 0) {
			ThemeRangeNative.jni_Delete(getHandle());
		}

		setHandle(handle, false);

		refreshRangeItemsList();
	}

	/**
	 * Returns the cached mode, not a value read from native code.
	 */
	public RangeMode getRangeMode() {
		if (getHandle() == 0) {
			String msg = InternalResource
					.loadString(
							"",
							"Handle_ObjectHasBeenDisposed",
							"mapping_resources");
			throw new java.lang.IllegalStateException(msg);
		}

		return m_rangeMode;
	}

	/**
	 * Returns the live list, not a copy; the copy constructor reads its size.
	 */
	ArrayList getRangeItemsList() {
		return m_rangeItems;
	}

	/**
	 * Expects a non-null list; both callers check for this first.
	 */
	private void clearRangeItemsList() {
		int size = m_rangeItems.size();
		for (int i = 0; i < size; i++) {
			((ThemeRangeItem) m_rangeItems.get(i)).clearHandle();
		}
		m_rangeItems.clear();
	}

	/**
	 * Detaches the old wrappers and creates one new wrapper per native item.
	 */
	private void refreshRangeItemsList() {
		if (null != m_rangeItems) {
			clearRangeItemsList();
		}

		int size = getCount();
		for (int i = 0; i < size; i++) {
			ThemeRangeItem tri = new ThemeRangeItem(this);
			m_rangeItems.add(tri);
		}
	}

	/**
	 * Collects one native style handle per item and hands each to the wrapper at the same
	 * position. getItem indexes the Java list, so the list must already hold getCount entries.
	 */
	private void refreshRangeItemStyle() {
		int size = getCount();

		long[] styleHandles = new long[size];
		ThemeRangeNative.jni_GetStylesHandle(getHandle(), styleHandles);

		for (int i = 0; i < size; i++) {
			ThemeRangeItem item = getItem(i);
			item.refreshStyle(styleHandles[i]);
		}
	}

	/**
	 * Only makeDefault calls this, to override the mode read back from native code.
	 */
	private void setRangeMode(RangeMode rangeMode) {
		m_rangeMode = rangeMode;
	}

	/**
	 * 获取X方向偏移量表达式
	 * 
	 * @return X方向偏移量表达式
	 */
	public String getOffsetX() {
		if (getHandle() == 0) {
			String msg = InternalResource
					.loadString(
							"getOffsetX()",
							"Handle_ObjectHasBeenDisposed",
							"mapping_resources");
			throw new java.lang.IllegalStateException(msg);
		}
		return ThemeRangeNative.jni_GetOffsetX(getHandle());
	}

	/**
	 * 设置X方向偏移量表达式
	 * 
	 * @param value
	 *            X方向偏移量表达式
	 */
	public void setOffsetX(String value) {
		if (getHandle() == 0) {
			String msg = InternalResource.loadString(
					"setOffsetX(String value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(msg);
		}
		// Null is stored as an empty string.
		if (value == null) {
			value = ("");
		}
		ThemeRangeNative.jni_SetOffsetX(getHandle(), value);
	}

	/**
	 * 获取Y方向偏移量表达式
	 * 
	 * @return Y方向偏移量表达式
	 */
	public String getOffsetY() {
		if (getHandle() == 0) {
			String msg = InternalResource
					.loadString(
							"getOffsetY()",
							"Handle_ObjectHasBeenDisposed",
							"mapping_resources");
			throw new java.lang.IllegalStateException(msg);
		}
		return ThemeRangeNative.jni_GetOffsetY(getHandle());
	}

	/**
	 * 设置Y方向偏移量表达式
	 * 
	 * @param value
	 *            Y方向偏移量表达式
	 */
	public void setOffsetY(String value) {
		if (getHandle() == 0) {
			String msg = InternalResource.loadString(
					"setOffsetY(String value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(msg);
		}
		// Null is stored as an empty string.
		if (value == null) {
			value = ("");
		}

		ThemeRangeNative.jni_SetOffsetY(getHandle(), value);
	}

	/**
	 * 获取是否使用绝对位置设置专题要素的偏移量
	 * 
	 * @return 是否使用绝对位置设置专题要素的偏移量
	 */
	public boolean isOffsetFixed() {
		if (getHandle() == 0) {
			String msg = InternalResource
					.loadString(
							"isOffsetFixed()",
							"Handle_ObjectHasBeenDisposed",
							"mapping_resources");
			throw new java.lang.IllegalStateException(msg);
		}
		return ThemeRangeNative.jni_GetOffsetFixed(getHandle());
	}

	/**
	 * 设置是否使用绝对位置设置专题要素的偏移量
	 * 
	 * @param value
	 *            是否使用绝对位置设置专题要素的偏移量
	 */
	public void setOffsetFixed(boolean value) {
		if (getHandle() == 0) {
			String msg = InternalResource
					.loadString(
							"setOffsetFixed(boolean value)",
							"Handle_ObjectHasBeenDisposed",
							"mapping_resources");
			throw new java.lang.IllegalStateException(msg);
		}
		ThemeRangeNative.jni_SetOffsetFixed(getHandle(), value);
	}

	/**
	 * 获取自定义区间值
	 * 
	 * @return 自定义区间值
	 */
	public double getCustomInterval() {
		if (getHandle() == 0) {
			String msg = InternalResource.loadString("getCustomInterval()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(msg);
		}
		// Returns the native value unchanged.
		return ThemeRangeNative.jni_GetCustomInterval(getHandle());
	}
}
