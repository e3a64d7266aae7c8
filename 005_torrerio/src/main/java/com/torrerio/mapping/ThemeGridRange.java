/*
 * Wraps a native range theme for grid datasets, in which a sorted list of break values divides
 * cell values into ranges, and each range has a caption, a visibility flag and a color. Every
 * public method except makeDefault and fromXML first checks for a non-zero native handle. The
 * methods then read or change the native object. The mutating methods keep m_gridRangeItems in
 * step by adding, inserting or removing one local item per range. The range count is one less than
 * the native break-value count, so range i spans break values i and i+1. The special-value
 * settings go to the attached layer when there is one, and are kept in fields of this object
 * otherwise.
 */
package com.torrerio.mapping;

import com.torrerio.data.ColorGradientType;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.Toolkit;

import java.awt.Color;
import java.util.ArrayList;

/**
 * <p>
 * 该类是分段专题图类。 分段专题图就是根据离散的或连续的字段值 ，由色带中根据字段值大小的不同插值出不同的颜色，
 * 从而区分现实中不同要素的差异。名称、可见性、 颜色由分段风格指定，分段范围指当前分段的字段值得最小值和最大值。
 * </p>
 */
public class ThemeGridRange extends Theme {

	/**
	 * Local items, one per range and in the same order as the native ranges. getItem reads from
	 * here, so each native add, split, merge, clear or XML load is mirrored here while m_lock is
	 * held.
	 */
	private ArrayList m_gridRangeItems = null;
	
	/**
	 * Special value kept while no layer is attached; GetSpecialValue returns this initial value
	 * until setSpecialValue changes it.
	 */
	int m_specialValue = -9999;
	/**
	 * 构造一个新的分段专题图对象。
	 */
	public ThemeGridRange() {
		super();
		long handle = 0;
		// A new native theme is created and owned by this object, so dispose may delete it; the
		// local list starts empty to match.
		handle = ThemeGridRangeNative.jni_New();
		setHandle(handle, true);

		// 创建本地列表
		m_gridRangeItems = new ArrayList();
	}
	//是否将特殊栅格值设置为透明、无色
	boolean m_isSpecialValueTransparent = false;

	
	/**
	 * <p>
	 * 从指定的已存在的分段专题图复制出一个新的分段专题图。
	 * </p>
	 * 
	 * @param gridRange 需要复制的分段专题图。
	 */
	public ThemeGridRange(ThemeGridRange gridRange) {
		super();
		// Both checks run before cloning, because jni_Clone needs the live handle of the source.
		if (gridRange == null) {
			String errorService = InternalResource.loadString("themeGridRange",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(errorService);
		} else if (gridRange.getHandle() == 0) {
			String engineIsDisposed = InternalResource.loadString("themeGridRange",
					"Global_ArgumentObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(engineIsDisposed);
		}
		long handle = 0;
		// The clone copies the source's native ranges, but the local list is sized from the
		// source's local list rather than read back from the clone, so the two lists have to agree
		// for the copy to match.
		handle = ThemeGridRangeNative.jni_Clone(gridRange.getHandle());
		setHandle(handle, true);

		// 刷新列表
		m_gridRangeItems = new ArrayList();
		int count = gridRange.getGridRangeItemsList().size();

		InternalHandleDisposable.makeSureNativeObjectLive(gridRange);
		for (int i = 0; i < count; i++) {
			ThemeGridRangeItem tempItem = new ThemeGridRangeItem(this);
			m_gridRangeItems.add(tempItem);
		}
	}

	/**
	 * Wraps an existing native handle, such as the one makeDefault gets back; the list is built
	 * from getCount, so a handle holding 0 or 1 break values yields an empty list.
	 */
	ThemeGridRange(long handle, boolean isDisposable) {
		super();
		setHandle(handle, isDisposable);

		// 刷新列表
		m_gridRangeItems = new ArrayList();
		int count = getCount();

		for (int i = 0; i < count; i++) {
			ThemeGridRangeItem tempItem = new ThemeGridRangeItem(this);
			m_gridRangeItems.add(tempItem);
		}
	}

	/**
	 * <p>
	 * 返回分段专题图的分段模式。
	 * </p>
	 * 
	 * @return 分段专题图的分段模式。
	 */
	public RangeMode getRangeMode() {
		String strError;
		if (getHandle() == 0) {
			strError = InternalResource.loadString(
					"getRangeMode()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strError);
		}
		RangeMode rangeMode;
		// The native layer returns the mode as an integer, which is mapped back to the RangeMode
		// constant with that value.
		int nRangeMode = ThemeGridRangeNative.jni_GetRangeMode(getHandle());
		rangeMode = (RangeMode) com.torrerio.data.Enum.parse(RangeMode.class, nRangeMode);
		return rangeMode;
	}

	/**
	 * <p>
	 * 获取索引指定的分段风格。当索引为负数或者索引的值不小于分段风格的个数时，系统将抛出参数异常 IllegalArgumentException。
	 * </p>
	 * 
	 * @param index 索引。
	 * @return 索引所指定的分段风格。
	 */
	public ThemeGridRangeItem getItem(int index) {
		if (getHandle() == 0) {
			String strError = InternalResource.loadString(
					"getItem(int index)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strError);
		}
		ThemeGridRangeItem item;
		// 判断指定的下标
		if (index < 0 || index >= this.getCount()) {
			String strError = InternalResource.loadString("index",
					"Global_IndexOutOfBounds",
					"mapping_resources");
			throw new IllegalArgumentException(strError);
		}

		item = (ThemeGridRangeItem) m_gridRangeItems.get(index);
		return item;
	}

	/**
	 * <p>
	 * 获取分段风格的个数。
	 * </p>
	 * 
	 * @return 分段风格的个数。
	 */
	public int getCount() {
		if (getHandle() == 0) {
			String strError = InternalResource.loadString("getCount()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strError);
		}
		// 底层返回的是分段值的个数，分段风格的个数比其少一项
		int count = 0;
		count = ThemeGridRangeNative.jni_GetCount(getHandle());
		// One break value bounds no range, so 0 and 1 both give 0. For example, break values 0, 10
		// and 20 give a native count of 3 and two ranges.
		if (count == 0 || count == 1) {
			count = 0;
		} else {
			count = count - 1;
		}

		return count;
	}

	/**
	 * <p>
	 * 添加新的分段风格至头部，新的分段风格是通过参数item指定的， 新的分段风格的可见性，名称，风格，以及分段值的范围由item确定。
	 * 如果item中的分段范围小于或者等于现有的分段范围，或者item的分段范围与现有的分段范围有重叠部分时， 系统都会抛出参数异常
	 * IllegalArgumentException。
	 * </p>
	 * 
	 * @param item 要添加的专题图分段风格，该风格指定了新的分段风格的可见性，名称，风格， 以及分段范围。
	 */
	public boolean addToHead(ThemeGridRangeItem item) {

		// Without autoFit, a reversed or misaligned item throws instead of being adjusted.
		return addToHead(item, false);
	}

	/**
	 * <p>
	 * 添加新的分段风格至尾部，新的分段风格是通过参数item指定的， 新的分段风格的可见性，名称，风格，以及分段值的范围由item确定。
	 * 如果item中的分段范围小于或者等于现有的分段范围，或者item的分段范围与现有的分段范围有重叠部分时， 系统都会抛出异常。
	 * </p>
	 * 
	 * @param item 要添加的专题图分段风格，该风格指定了新的分段风格的可见性，名称，风格， 以及分段范围。
	 */
	public boolean addToTail(ThemeGridRangeItem item) {
		return addToTail(item, false);
	}

	/**
	 * <p>
	 * 添加新的分段风格至头部，如果autoFit设为false，那么item中的风格将直接更新为新的分段风格，
	 * 否则，如果item中的分段范围小于或者等于现有的分段范围，或者item的分段范围与现有的分段范围有重叠部分时，
	 * 该方法会对根据现有的分段信息对item中的分段风格进行调整（调整的原则是不改变item的用户自定义项，只调整分段范围），
	 * 然后再将新的分段风格加入到现有的分段风格之前。
	 * </p>
	 * 
	 * @param item 要添加的专题图分段风格，该风格指定了新的分段风格的可见性，名称，风格， 以及分段范围。
	 * @param autoFit 对于分段信息的调整方式，如果为true，那么item中的分段信息会根据现有的分段信息进行调整， 并添加到专题图中；
	 *        否则，item中的分段信息不会改变。
	 */
	public boolean addToHead(ThemeGridRangeItem item, boolean autoFit) {
		if (getHandle() == 0) {
			String strError = InternalResource.loadString(
					"addToHead(ThemeGridRangeItem item)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strError);
		}
		// 先判断分段区间的正确性
		if (item.getStart() >= item.getEnd()) {
			if (autoFit) {
				if (Toolkit.isZero(item.getStart() - item.getEnd())) {
					return false;
				}

				// 当起始值大于终止值时，交换item的起始值和终止值
				Double temp = item.getStart();
				item.setStart(item.getEnd());
				item.setEnd(temp);

			} else { // 起始值不小于终止值时抛出异常
				String strError = InternalResource.loadString("item",
						"ThemeGridRange_TheEndShouldBeBiggerTheStart",
						"mapping_resources");
				throw new IllegalArgumentException(strError);
			}
		}

		// 获取第一个分段值
		double currentValue;
		if (this.getCount() > 0) {
			// Break value 0 is the start of the first range; a new head range must end exactly
			// there, so that no gap or overlap forms.
			currentValue = ThemeGridRangeNative.jni_GetValueAt(getHandle(), 0);

			// 判断item的终止值是否等于第一个分段值
			if (!Toolkit.isZero(item.getEnd() - currentValue)) {
				if (autoFit) {
					// Snapping the end to the first break value can leave the start at or above
					// it, which the next check rejects. Example: with first break 0, item -5..3
					// becomes -5..0 and is added, while item 2..8 becomes 2..0 and false is
					// returned.
					item.setEnd(currentValue);
				} else {
					String strError = InternalResource.loadString("item.getEnd()",
							"ThemeGridRange_InvalidEndOfItem",
							"mapping_resources");
					throw new IllegalArgumentException(strError);
				}
			}
			// 若item的值包含了第一个的开始断点，不处理，并return false;
			if (Toolkit.isZero(item.getStart() - currentValue)
					|| item.getStart() > currentValue) {
				return false;
			}

		}

		boolean result = false;
		// The lock spans the native add and the local insert, so other code holding m_lock never
		// sees the two lists out of step.
		m_lock.lock();
		// 复制一份分段风格传给底层
		ThemeGridRangeItem copyItem = new ThemeGridRangeItem(item);
		// The native call receives the copy's caption, visibility, RGB color and bounds; the
		// caller's item is not put into the local list.
		result = ThemeGridRangeNative.jni_AddToHead(getHandle(),
				copyItem.getCaption(), copyItem.isVisible(), copyItem
						.getColor().getRGB(), copyItem.getStart(),
				copyItem.getEnd());

		if (result) {
			//在指定位置插入新插入的对象
			ThemeGridRangeItem tempItem = new ThemeGridRangeItem(this);
			// Inserted at position 0 to match the new first native range; the stored item is built
			// from this theme, not from the caller's item.
			m_gridRangeItems.add(0, tempItem);
		}
		m_lock.unlock();

		return result;
	}

	/**
	 * <p>
	 * 添加新的分段风格至尾部，如果autoFit设为false，那么item中的风格将直接更新为新的分段风格，
	 * 否则，如果item中的分段范围小于或者等于现有的分段范围，或者item的分段范围与现有的分段范围有重叠部分时，
	 * 该方法会对根据现有的分段信息对item中的分段风格进行调整（调整的原则是不改变item的用户自定义项，只调整分段范围），
	 * 然后再将新的分段风格加入到现有的分段风格之后。
	 * </p>
	 * 
	 * @param item 要添加的专题图分段风格，该风格指定了新的分段风格的可见性，名称，风格，
	 *        以及分段范围。
	 * @param autoFit 对于分段信息的调整方式，如果为true，那么item中的分段信息会根据现有的分段信息进行调整，并添加到专题图中；
	 *        否则，item中的分段信息不会改变。
	 */
	public boolean addToTail(ThemeGridRangeItem item, boolean autoFit) {
		if (getHandle() == 0) {
			String strError = InternalResource.loadString(
					"addToTail(ThemeGridRangeItem item)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strError);
		}
		// Same start/end rules as addToHead, but here the start is the bound that must meet the
		// existing ranges.
		if (item.getStart() >= item.getEnd()) {
			if (autoFit) {
				if (Toolkit.isZero(item.getStart() - item.getEnd())) {
					return false;
				}

				// 当起始值大于终止值时，交换item的起始值和终止值
				Double temp = item.getStart();
				item.setStart(item.getEnd());
				item.setEnd(temp);

			} else { // 起始值不小于终止值时抛出异常
				String strError = InternalResource.loadString("item",
						"ThemeGridRange_TheEndShouldBeBiggerTheStart",
						"mapping_resources");
				throw new IllegalArgumentException(strError);
			}
		}

		// 获取最后的分段值
		double currentValue;
		int count;
		// getCount is the number of ranges, which is also the index of the last break value, so
		// jni_GetValueAt(count) reads the end of the last range. Example: breaks 0, 10 and 20 give
		// count 2 and value 20.
		count = getCount();
		if (count > 0) {
			currentValue = ThemeGridRangeNative.jni_GetValueAt(getHandle(),
					count);

			// 判断item的起始值是否等于最后的分段值
			if (!Toolkit.isZero(item.getStart() - currentValue)) {
				if (autoFit) {
					// Snapping the start to the last break value can leave the end at or below it,
					// which returns false. Example: with last break 20, item 25..30 becomes 20..30
					// and is added, while item 5..15 becomes 20..15 and is rejected.
					item.setStart(currentValue);
				} else {
					String strError = InternalResource.loadString(
							"item.getStart()",
							"ThemeGridRange_InavlidStartOfItem",
							"mapping_resources");
					throw new IllegalArgumentException(strError);
				}
			}
			//若item的结束值包含了最后一个的结束断点，不处理，并return false;
			if (Toolkit.isZero(item.getEnd() - currentValue)
					|| item.getEnd() < currentValue) {
				return false;
			}

		}

		boolean result = false;
		m_lock.lock();

		// 复制一份分段风格传给底层
		ThemeGridRangeItem copyItem = new ThemeGridRangeItem(item);
		result = ThemeGridRangeNative.jni_AddToTail(getHandle(),
				copyItem.getCaption(), copyItem.isVisible(), copyItem
						.getColor().getRGB(), copyItem.getStart(),
				copyItem.getEnd());
		
		//在指定位置添加新插入的对象
		if (result) {
			ThemeGridRangeItem tempItem = new ThemeGridRangeItem(this);
			// Appended last to match the new last native range.
			m_gridRangeItems.add(tempItem);
		}
		m_lock.unlock();

		return result;

	}

	/**
	 * <p>
	 * 将指定的分段风格中的分段值分成两个，并为分成的两个分段指定分段风格。新的分段值通过splitValue指定，分段值将会被修改为 splitValue。
	 * </p>
	 * 
	 * @param index 需要分段的分段风格的索引。
	 * @param splitValue 分段的分段值 。
	 * @param color1 第一个分段的分段风格颜色。
	 * @param caption1 第一个分段项目的名称。
	 * @param caption2 第二个分段项目的名称。
	 * @param color2 第二个分段的分段项目颜色。
	 */
	public boolean split(int index, double splitValue, Color color1,
			String caption1, Color color2, String caption2) {
		if (getHandle() == 0) {
			String strError = InternalResource.loadString("split()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strError);
		}
		int count = getCount();
		// Out-of-range indexes throw IndexOutOfBoundsException here, while getItem throws
		// IllegalArgumentException for the same case.
		if (index < 0 || index >= count) {// 检查下标范围有效性
			String strError = InternalResource.loadString("index",
					"Global_IndexOutOfBounds",
					"mapping_resources");
			throw new IndexOutOfBoundsException(strError);
		}
		if (color1 == null) {
			String strError = InternalResource.loadString("color1",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(strError);
		}
		if (color2 == null) {
			String strError = InternalResource.loadString("color2",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(strError);
		}

		// The bounds of range index are break values index and index+1.
		double minValue = ThemeGridRangeNative.jni_GetValueAt(getHandle(),
				index);
		double maxValue = ThemeGridRangeNative.jni_GetValueAt(getHandle(),
				index + 1);
		// 检查指定的分段值是否在此项分段范围内
		if (splitValue <= minValue || splitValue >= maxValue) {
			String strError = InternalResource.loadString("splitValue",
					"ThemeGridRange_InvalidSplitValue",
					"mapping_resources");
			throw new IllegalArgumentException(strError);

		}
		// A caption counts as blank when it is null or contains only whitespace.
		if (caption1 == null || caption1.trim().length() == 0) {
			String strError = InternalResource.loadString("caption1",
					"Global_StringIsNullOrEmpty",
					"mapping_resources");
			throw new IllegalArgumentException(strError);
		}
		if (caption2 == null || caption2.trim().length() == 0) {
			String strError = InternalResource.loadString("caption2",
					"Global_StringIsNullOrEmpty",
					"mapping_resources");
			throw new IllegalArgumentException(strError);
		}

		boolean result = false;
		m_lock.lock();

		result = ThemeGridRangeNative.jni_Split(getHandle(), index,
				splitValue, color1.getRGB(), caption1, color2.getRGB(),
				caption2);
		
		// Local items change only after native success. Example: if range 2 spans 10..20 and is
		// split at 15, item 2 becomes 10..15 with caption1 and color1, a new item 3 covers 15..20,
		// and later items shift up by one.
		if (result) {
			ThemeGridRangeItem gridItem = (ThemeGridRangeItem) m_gridRangeItems
					.get(index);
			gridItem.setEnd(splitValue);
			gridItem.setCaption(caption1);
			gridItem.setColor(color1);
			
			ThemeGridRangeItem tempItem = new ThemeGridRangeItem(this);
			m_gridRangeItems.add(index + 1, tempItem);
		}
		m_lock.unlock();

		return result;

	}

	/**
	 * <p>
	 * 将指定的从 index 开始的 count 个分段合并成一个，并通过 color 和 name 指定合并后分段的颜色和名称。
	 * </p>
	 * 
	 * @param index 需要合并的分段的索引。
	 * @param count 需要合并的分段的个数。
	 * @param color 合并后项目的颜色。
	 * @param name 合并后项的名称。
	 */
	public boolean merge(int index, int count, Color color, String name) {
		if (getHandle() == 0) {
			String strError = InternalResource.loadString(
					"merge(int index1, int count, Color color, String caption)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strError);
		}
		int tempCount = this.getCount();
		if (index < 0 || index >= tempCount) {// 检查下标范围有效性
			String strError = InternalResource.loadString("index",
					"Global_IndexOutOfBounds",
					"mapping_resources");
			throw new IndexOutOfBoundsException(strError);
		}
		// The test index + count < index catches a negative count and int overflow, and the upper
		// bound keeps the last merged range inside the list. Example with 5 ranges: index 3 with
		// count 2 passes, while count 3 throws.
		if (index + count < index || index + count > tempCount) {// 检查参数有效性
			String strError = InternalResource.loadString("count",
					"ThemeGridRange_TheCountIsInvalid",
					"mapping_resources");
			throw new IllegalArgumentException(strError);
		}
		if (color == null) {
			String strError = InternalResource.loadString("color",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(strError);
		}
		if (name == null || name.trim().length() == 0) {
			String strError = InternalResource.loadString("name",
					"Global_StringIsNullOrEmpty",
					"mapping_resources");
			throw new IllegalArgumentException(strError);
		}

		boolean result = false;
		m_lock.lock();

		// Merging zero ranges changes nothing and reports success without a native call.
		if (count == 0) {
			result = true;
		} else {
			result = ThemeGridRangeNative.jni_Merge(getHandle(), index,
					count, color.getRGB(), name);
			if (result) {
				ThemeGridRangeItem gridItem = (ThemeGridRangeItem) m_gridRangeItems
						.get(index);

				// 更新合并后的分段项，并删除其后被合并掉的（count-1）项

				double end = ThemeGridRangeNative
						.jni_GetValueAt(getHandle(), index + 1);
				gridItem.setEnd(end);
				gridItem.setCaption(name);
				gridItem.setColor(color);

				// Removing at index+1 repeatedly drops the count-1 items that follow, because each
				// removal shifts the next item into that slot.
				for (int i = 0; i < count - 1; i++) {
					m_gridRangeItems.remove(index + 1);
				}
			}
		}
		m_lock.unlock();
		return result;

	}

	/**
	 * <p>
	 * 删除分段专题图中所有的分段风格。
	 * </p>
	 */
	public void clear() {
		if (getHandle() == 0) {
			String strError = InternalResource.loadString("clear()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strError);
		}
		m_lock.lock();
		// The native ranges are emptied first and the local list second, both while the lock is
		// held.
		ThemeGridRangeNative.jni_Clear(getHandle());

		// 对本地的对象进行整理
		if (m_gridRangeItems != null) {
			m_gridRangeItems.clear();
		}
		m_lock.unlock();
	}

	/**
	 * <p>
	 * 根据指定的数据集和统计量创建默认的分段专题图 。
	 * </p>
	 * 
	 * @param dataSet 用于创建分段专题图的数据集 。
	 * @param rangeMode 创建分段专题图时的统计量。
	 * @param rangeParameter 默认分段参数。
	 * @return 默认创建的分段专题图对象，创建失败时返回 null。
	 */
	public static ThemeGridRange makeDefault(DatasetGrid dataSet,
			RangeMode rangeMode, double rangeParameter) {
		// Passing null selects TERRAIN in the four-argument overload.
		return makeDefault(dataSet, rangeMode, rangeParameter, null);
	}
	
	/**
	 * <p>
	 * 根据指定的数据集和统计量创建默认的分段专题图 。
	 * </p>
	 * 
	 * @param dataSet 用于创建分段专题图的数据集 。
	 * @param rangeMode 创建分段专题图时的统计量。
	 * @param rangeParameter 默认分段参数。
	 * @param gradientType 分段专题图的颜色渐变类型，为 null 时使用 TERRAIN。
	 * @return 默认创建的分段专题图对象，创建失败时返回 null。
	 */
	public static ThemeGridRange makeDefault(DatasetGrid dataSet,
			RangeMode rangeMode, double rangeParameter, ColorGradientType gradientType) {
		if (dataSet == null) {
			String strError = InternalResource.loadString("dataset", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(strError);
		}
		long datasetHandle = InternalHandle.getHandle(dataSet);
		if (datasetHandle == 0) {
			String dataSetIsDisposed = InternalResource.loadString("dataset", "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(dataSetIsDisposed);
		}
		// 检查分段统计量参数
		if (rangeMode == null) {
			// A null rangeMode throws, and STDDEVIATION and QUANTILE are refused. EQUALINTERVAL,
			// SQUAREROOT and LOGARITHM need a parameter of at least 1. CUSTOMINTERVAL needs one
			// that is not negative, so 0 passes. Any other mode is accepted with any parameter.
			String strError = InternalResource.loadString("rangeMode", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(strError);
		} else if (rangeMode.equals(RangeMode.STDDEVIATION)
				|| rangeMode.equals(RangeMode.QUANTILE)) {
			// 分段统计量为标准差或等数分段时不支持，抛出参数异常
			String strError = InternalResource.loadString("rangeMode", "ThemeGridRange_TheRangeModeIsUnsupported", "mapping_resources");
			throw new IllegalArgumentException(strError);
		} else if (rangeMode.equals(RangeMode.EQUALINTERVAL)
				|| rangeMode.equals(RangeMode.SQUAREROOT)
				|| rangeMode.equals(RangeMode.LOGARITHM)) {
			// 等距、平方根、对数分段时，分段参数小于1则抛出参数异常
			if (rangeParameter < 1.0) {
				String strError = InternalResource.loadString("rangeParameter", "ThemeGridRange_TheArgumentOfRangeParameterShouldNotBeLessThanOneRange", "mapping_resources");
				throw new IllegalArgumentException(strError);
			}
		} else if (rangeMode.equals(RangeMode.CUSTOMINTERVAL)
				&& rangeParameter < 0) {
			// 最后如果是自定义值分段，且 rangeParamete<0 时，抛出参数异常
			String strError = InternalResource.loadString("rangeParameter", "ThemeGridRange_TheArgumentOfRangeParameterShouldBePositive", "mapping_resources");
			throw new IllegalArgumentException(strError);
		}

		// 参数检查通过后，调用底层方法创建专题图。
		int numericRangeMode = InternalEnum.getUGCValue(rangeMode);
		// Both enum values are converted with getUGCValue before the native call.
		if (gradientType == null) {
			gradientType = ColorGradientType.TERRAIN;
		}
		int colorGradientTypeValue = InternalEnum.getUGCValue(gradientType);
		// A zero handle means the native side created nothing; the method then returns null
		// instead of throwing.
		long handle = ThemeGridRangeNative.jni_MakeDefault(datasetHandle, numericRangeMode, rangeParameter, colorGradientTypeValue);
		ThemeGridRange themeToReturn = null;

		if (handle != 0) {
			// The returned theme owns the new handle, so it may be disposed.
			themeToReturn = new ThemeGridRange(handle, true);
		}

		return themeToReturn;
	}

	/**
	 * <p>
	 * 根据分段值确定其分属于哪个分段，即返回索引值。如果分段值返回-1，表示小于最小分段值或大于最大分段值。
	 * </p>
	 * 
	 * @param value 需要确定属于哪个分段的值。
	 * @return 分段项的索引值。
	 */
	public int indexOf(double value) {
		if (getHandle() == 0) {
			String strError = InternalResource.loadString("indexOf(double value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strError);
		}
		// Uses the raw break-value count, not getCount. Ranges are half-open: a value equal to a
		// lower break belongs to that range, and the top break belongs to none. Example with
		// breaks 0, 10, 20: 10 gives 1, 19.9 gives 1, and 20 or -1 gives -1. With fewer than two
		// breaks the loop never runs and -1 is returned.
		int count = ThemeGridRangeNative.jni_GetCount(getHandle());
		double[] values = new double[count];
		ThemeGridRangeNative.jni_GetValues(getHandle(), values);

		int index = -1;

		for (int i = 0; i < count - 1; i++) {
			// 比较大小

			if ((values[i] <= value) && (value < values[i + 1])) {
				index = i;
				break;
			}
		}

		return index;
	}

	/**
	 * <p>
	 * 将该分段专题图中的专题图风格的渐变方式取反后再重新为所有分段专题图项目赋色。
	 * </p>
	 */
	public void reverseColor() {
		if (getHandle() == 0) {
			String strError = InternalResource.loadString("reverseColor()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(strError);
		}
		m_lock.lock();
		// Only the native object changes; the local item list is left as it is, because the number
		// of ranges stays the same.
		ThemeGridRangeNative.jni_ReverseColor(getHandle());
		m_lock.unlock();
	}

	/**
	 * <p>
	 * 返回ThemeGridRange对象的描述字符串，包含分段风格的个数。
	 * </p>
	 * 
	 * @return 返回对象的描述字符串。
	 */
	@Override
	public String toString() {
		if (getHandle() == 0) {
			String strError = InternalResource.loadString("toString()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(strError);
		}

		StringBuffer buffer = new StringBuffer();
		buffer.append("{Count = ");
		// Example: two ranges give "{Count = 2}" followed by a newline.
		buffer.append(getCount());
		buffer.append("}\n"); // 换行
		return buffer.toString();
	}

	public void dispose() {
		// A theme wrapped without ownership refuses to be disposed.
		if (!this.getIsDisposable()) {
			String strError = InternalResource.loadString(
					"dispose()",
					"Handle_UndisposableObject",
					"mapping_resources");
			throw new UnsupportedOperationException(strError);
		}
		// A second dispose finds handle 0 and does nothing; clearHandle also drops the local list.
		if (this.getHandle() != 0) {
			ThemeGridRangeNative.jni_Delete(this.getHandle());
			this.clearHandle();
		}

	}

	/**
	 * <p>
	 * 从指定的 XML 字符串中读取分段专题图信息。
	 * </p>
	 * 
	 * @param themeString 分段专题图的XML字符串
	 * @return 一个标示是否成功读取分段专题图信息的Boolean值。
	 */
	@Override
	public boolean fromXML(String themeString) {
		boolean res = false;
		m_lock.lock();
		try {
			// Loading replaces the native ranges, so the local list is rebuilt from the new count;
			// after a failed load the list is left unchanged. The finally block releases the lock
			// even if loading throws.
			res = super.fromXML(themeString);
			if (res) {
				refreshGridRangeItemsList();
			}
		} finally {
			m_lock.unlock();
		}
		return res;
	}

	/**
	 * 清除ThemeGridRange的上下文对象。
	 */
	@Override
	protected void clearHandle() {
		// 先清除本地列表
		if (m_gridRangeItems != null) {
			// The list is set to null after clearing, so code reading it afterwards gets null; the
			// public methods check the handle first, and the handle is 0 from here on.
			m_gridRangeItems.clear();
			m_gridRangeItems = null;
		}

		// 然后将句柄置零
		setHandle(0L);
	}

	/**
	 * 获取本地保存的风格项列表 ThemeGridRangeItem
	 * 
	 * @return ArrayList ThemeGridRangeItem的列表
	 */
	ArrayList getGridRangeItemsList() {
		// Returns the live list rather than a copy; the copy constructor reads its size.
		return m_gridRangeItems;
	}

	/**
	 * 根据ThemeGridRange的上下文指针，重新构建列表。
	 */
	private void refreshGridRangeItemsList() {
		// 先清除之前保存的本地对象
		if (m_gridRangeItems != null) {
			// Rebuilding depends only on the range count: any previous items are discarded and one
			// new item is created per range.
			m_gridRangeItems.clear();
		}

		// 重新构造
		int count = this.getCount();
		for (int i = 0; i < count; i++) {
			ThemeGridRangeItem tempItem = new ThemeGridRangeItem(this);
			m_gridRangeItems.add(tempItem);
		}

	}

	/**
	 * 将栅格数据图层中指定栅格值设置为透明、无色。<br>
	 * 设置后，在生成分段专题图的时候，在调整Item的分段范围时，若存在指定栅格值，分段范围不会发生变化
	 * 
	 * @param specialValueTransparent 要设置的栅格值为透明
	 */
	public void setSpecialValueTransparent(boolean specialValueTransparent) {
		if (getHandle() == 0) {
			String disposed = InternalResource.loadString("setSpecialValueTransparent()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(disposed);
		}

		// With a layer attached, the setting goes to the layer's native object and the field is
		// left untouched; a layer whose handle is 0 makes the call do nothing. Without a layer,
		// the value is kept in the field.
		if (m_layer != null) {
			long tempHandle = InternalHandle.getHandle(m_layer);
			if (tempHandle != 0) {
				LayerNative.jni_SetSpecialValueTransparent(tempHandle,
						specialValueTransparent); // 设置Layer的特殊值透明
			}
		} else {
			m_isSpecialValueTransparent = specialValueTransparent;
		}
	}

	/**
	 * 判断是否将指定栅格值设置为透明、无色。<br>
	 * 设置后，在生成分段专题图的时候，在调整Item的分段范围时，若存在指定栅格值，分段范围不会发生变化
	 * 
	 * @return 栅格数据图层中指定栅格值是否设置为透明、无色
	 */
	public boolean isSpecialValueTransparent() {
		if (getHandle() == 0) {
			String disposed = InternalResource.loadString(
					"isSpecialValueTransparent()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(disposed);
		}

		boolean result = false;
		// Reads follow the setter's routing, so a value stored in the field before a layer is
		// attached is not reported afterwards; a layer whose handle is 0 gives false.
		if (m_layer != null) {
			long tempHandle = InternalHandle.getHandle(m_layer);
			if (tempHandle != 0) {
				result = LayerNative.jni_GetSpecialValueTransparent(tempHandle);
			}
		} else {
			result = m_isSpecialValueTransparent;
		}
		return result;
	}
	
	/**
	 * 设置栅格的特殊值
	 * @param value 特殊值
	 */
	public void setSpecialValue(int value){
		if (getHandle() == 0) {
			String disposed = InternalResource.loadString(
					"setSpecialValueTransparent()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(disposed);
		}

		// Same routing as setSpecialValueTransparent: the value goes to the layer when one is
		// attached, and to m_specialValue otherwise.
		if (m_layer != null) {
			long tempHandle = InternalHandle.getHandle(m_layer);
			if (tempHandle != 0) {
				LayerNative.jni_setGridSpecialValue(tempHandle,
						value); // 设置Layer的栅格特殊值
			}
		} else {
			m_specialValue = value;
		}
	}
	
	/**
	 * 设置栅格的特殊值，取其整数部分
	 * @param value 特殊值
	 */
	public void setThemeSpecialValue(double value) {
		// The cast truncates toward zero: 12.9 gives 12 and -3.7 gives -3. Java narrowing turns
		// NaN into 0 and clamps values beyond the int range.
		setSpecialValue((int) value);
	}

	/**
	 * 获取栅格的特殊值
	 * @return 特殊值
	 */
	public int GetSpecialValue(){
		if (getHandle() == 0) {
			String disposed = InternalResource.loadString(
					"isSpecialValueTransparent()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(disposed);
		}

		int val = 0;
		if (m_layer != null) {
			long tempHandle = InternalHandle.getHandle(m_layer);
			if (tempHandle != 0) {
				// The native value is cast to int; with a layer whose handle is 0 the result is 0,
				// not the field.
				val = (int)LayerNative.jni_getGridSpecialValue(tempHandle);
			}
		} else {
			val = m_specialValue;
		}
		return val;
	}
}
