/*
 * Wraps a native three-dimensional range theme whose ranges come from an ascending list of break
 * values held on the native side. With n values there are n-1 ranges, and range i spans values i
 * and i+1. Alongside the native handle, the class keeps a Java list with one Theme3DRangeItem
 * wrapper per range, in the same order. Adding, splitting, merging, clearing and reloading all
 * change the native object first, then insert, remove or rebuild wrappers so the list length
 * matches the native range count. makeDefault builds a theme from a dataset and pads it with
 * open-ended head and tail ranges, and most public methods throw IllegalStateException once the
 * handle is zero.
 */
package com.torrerio.realspace;

import com.torrerio.data.ColorGradientType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.GeoStyle3D;
import com.torrerio.data.JoinItems;
import com.torrerio.data.Toolkit;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * <p>
 * 三维分段专题图通过将图层数据按指定字段或表达式的值的大小分为不同的段，使得不同段的数据按其专题值所在的范围显示不同的风格（符号、颜色、字体等）。
 * </p>
 * <p>
 * 三维分段专题图是通过{@link Theme3DRange}来构造的， {@link Theme3DRange}类是一个专题图分段集合，它保存了三维分段专题图的所有段的风格、标题、 可见性、起始值和终值。
 * </p>
 * <p>
 * 三维分段专题图中所有的段都有自己的起始值和终值，由 {@link Theme3DRange}
 * 给出。每个段都使用{@link Theme3DRangeItem}类来管理，{@link Theme3DRangeItem}类
 * 包含三维分段专题图单个段的风格、标题、可见性、起始值和终值信息。{@link Theme3DRange}中所有的段按起始值的大小排列，且相邻两段的起始值和终值是相接的。
 * </p>
 * <p>
 * {@link Theme3DRange}对象也包含了分段表达式 {@link #getRangeExpression()}，这个分段表达式可以是要进行分段的字段名称，也可以是计算三维分段值的表达式。
 * 分段方式由分段模式 {@link #getRangeMode()}来决定，主要有等距离分段、平方根分段等分段方式，如详见{@link RangeMode3D}
 * 。
 * </p>
 */
public class Theme3DRange extends Theme3D {
	/**
	 * One wrapper per range, in native order; mutating methods update it only after the native
	 * call reports success, and clearHandle sets it to null.
	 */
	private ArrayList<Theme3DRangeItem> m_range3DItems;
	/**
	 * Separator placed between the start and end values when setDefaultCaptions builds a caption.
	 */
	private String String_ForThemeRangeMiddleItem = "<= X <";

	/**
	 * Creates a new native range theme owned by this object, since the disposable flag is true,
	 * and starts with no wrappers.
	 */
	public Theme3DRange() {
		setHandle(ThemeRange3DNative.jni_New(), true);
		m_range3DItems = new ArrayList<Theme3DRangeItem>();
	}

	/**
	 * 根据三维分段专题图对象构建一个三维分段专题图对象。
	 * <p>
	 * 注：这个构造函数产生的分段专题图对象与原对象一模一样，但是注意此时该对象的引用和原对象的引用不同，所以有时候在修改或者删除该对象时就只能处理自己创建的对象，
	 * 而对于原对象不能进行任何方式的处理。
	 * </p>
	 * 
	 * @param themeRange3D
	 *            待创建新的三维分段专题图对象
	 */
	public Theme3DRange(Theme3DRange themeRange3D) {
		if (themeRange3D == null) {
			String message = InternalResource.loadString("themeRange3D", "Global_ArgumentNull",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}
		if (themeRange3D.getHandle() == 0) {
			String message = InternalResource.loadString("themeRange3D", "GlobalArgument_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}
		// Clones the native theme, so the copy gets its own handle and break values and the source
		// is left unchanged.
		setHandle(ThemeRange3DNative.jni_Clone(themeRange3D.getHandle()), true);
		m_range3DItems = new ArrayList<Theme3DRangeItem>();
		// Wrappers are not copied: one new wrapper bound to this copy is made for each wrapper in
		// the source list, so the list length matches the cloned range count.
		int count = themeRange3D.getRangeItemsList().size();
		for (int i = 0; i < count; i++) {
			Theme3DRangeItem themeRangeItem = new Theme3DRangeItem(this);
			m_range3DItems.add(themeRangeItem);
		}
	}

	/**
	 * Wraps an existing native handle, and disposable says whether dispose may delete it. The
	 * wrapper count is the value count minus one, so 4 break values give 3 wrappers. With 0 or 1
	 * value the loop runs zero times and the list stays empty, matching getCount.
	 */
	Theme3DRange(long handle, boolean disposable) {
		setHandle(handle, disposable);
		int count = ThemeRange3DNative.jni_GetValueCount(getHandle());
		m_range3DItems = new ArrayList<Theme3DRangeItem>();
		int length = count - 1;
		for (int i = 0; i < length; i++) {
			Theme3DRangeItem themeRangeItem = new Theme3DRangeItem(this);
			m_range3DItems.add(themeRangeItem);
		}

	}

	/**
	 * 根据给定索引值，获取对应分段。
	 * 
	 * @param index
	 *            获取分段的索引值，范围为0到分段个数-1。
	 * @return 该索引所获取的分段。
	 */
	public Theme3DRangeItem get(int index) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("get(int index)", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}
		// The bound comes from the native range count while the result comes from the Java list,
		// so the two must be kept the same length.
		int count = getCount();
		if (index >= 0 && index < count) {
			return m_range3DItems.get(index);
		}
		String message = InternalResource.loadString("index", "Global_IndexOutOfBounds",
				"realspace_resources");
		throw new IllegalArgumentException(message);
	}

	/**
	 * 获取三维分段专题图分段集合中分段的个数。
	 * <p>
	 * 注：当分段值个数为0或1时，分段个数为0。
	 * </p>
	 * 
	 * @return 三维分段专题图分段集合中分段的个数。
	 */
	public int getCount() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getCount()", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}
		// Values are break points, so there is one range fewer: 4 values such as 0,10,20,30 give 3
		// ranges.
		int count = ThemeRange3DNative.jni_GetValueCount(getHandle());
		if (count == 0 || count == 1) {// 分段值少于两个时，分段个数返回为0
			count = 0;
		} else {
			count = count - 1;
		}
		return count;
	}

	/**
	 * 返回或者设置当前专题图分段表达式，可以是要进行分段的字段名称，也可以是计算三维分段值的表达式。
	 * <p>
	 * 当需要为分段专题图指定分段表达式时，应当使用 {@link #setRangeExpression(String)}
	 * 指定，指定后需要手动调用生成专题图的方法，例如 {@link #makeDefault} 来生成专题图。比如说，要按照某个经济指标进行分段专题图，
	 * 则应该将 {@link #getRangeExpression()} 设为经济指标对应的字段名称，或者为经济指标的计算表达式，
	 * 比如"人口/面积"或者"人均年收入*职工数"。
	 * </p>
	 * <p>
	 * 也可以通过该属性返回分段专题图使用的分段表达式。
	 * </p>
	 * 
	 * @return 三维分段专题图使用的专题图分段表达式。
	 */
	public String getRangeExpression() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getRangeExpression()", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}
		return ThemeRange3DNative.jni_GetRangeExpression(getHandle());
	}

	/**
	 * 返回或者设置当前专题图分段表达式，可以是要进行分段的字段名称，也可以是计算三维分段值的表达式。
	 * <p>
	 * 当需要为分段专题图指定分段表达式时，应当使用 {@link #setRangeExpression(String)}
	 * 指定，指定后需要手动调用生成专题图的方法，例如 {@link #makeDefault} 来生成专题图。比如说，要按照某个经济指标进行分段专题图，
	 * 则应该将 {@link #getRangeExpression()} 设为经济指标对应的字段名称，或者为经济指标的计算表达式，
	 * 比如"人口/面积"或者"人均年收入*职工数"。
	 * </p>
	 * <p>
	 * 也可以通过该属性返回分段专题图使用的分段表达式。
	 * </p>
	 * 
	 * @param value
	 *            指定的分段表达式。
	 */
	public void setRangeExpression(String value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setRangeExpression(String value)",
					"Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		// A null expression is stored as an empty string instead of being passed to native code.
		if (value == null) {
			value = "";
		}
		ThemeRange3DNative.jni_SetRangeExpression(getHandle(), value);
	}

	/**
	 * 向当前三维分段专题图对象的最前端添加指定的段。
	 * <p>
	 * 要添加的分段的起始值必须小于终值，且其终值必须等于当前第一个分段的起始值。
	 * </p>
	 * <p>
	 * 应尽量避免调用三维分段专题图的对象的增删分段和合并分段的方法。在制作三维分段专题图时，如果自动生成的三维分段不满足制作要求，
	 * 可以直接构造 {@link Theme3DRange}来制作。
	 * </p>
	 * 
	 * @param item
	 *            待添加的分段的Theme3DRangeItem对象。
	 * @return 添加分段成功，则返回true，否则返回false。
	 */
	public boolean addToHead(Theme3DRangeItem item) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("addToHead(ThemeRange3DItem item)",
					"Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		// Ranges must have start strictly below end, so an item whose start equals its end is
		// rejected too.
		if (item.getStart() >= item.getEnd()) {
			String message = InternalResource.loadString("item", "ThemeRange3D_TheEndShouldBeBiggerTheStart",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}
		// Continuity is checked only when ranges exist: the item's end must equal the first break
		// value within Toolkit.isZero tolerance. With breaks 10,20, an item [0,10) is accepted and
		// [0,9) is rejected.
		if (getCount() > 0) {
			double v = ThemeRange3DNative.jni_GetValueAt(getHandle(), 0);
			if (!Toolkit.isZero(item.getEnd() - v)) {
				String message = InternalResource.loadString("item.getEnd()", "ThemeRange3D_InvalidEndOfItem",
						"realspace_resources");
				throw new IllegalArgumentException(message);
			}
		}

		long styleHandle = InternalHandle.getHandle(item.getStyle());
		boolean result = ThemeRange3DNative.jni_AddToHead(getHandle(), item.getCaption(), item.isVisible(), styleHandle,
				item.getStart(), item.getEnd());
		// A wrapper is inserted at position 0 only on native success, so existing wrappers shift
		// up by one just as the native ranges do.
		if (result) {
			Theme3DRangeItem themeRangeItem = new Theme3DRangeItem(this);
			m_range3DItems.add(0, themeRangeItem);
		}
		// item is referenced again after the native call, so it stays reachable while its style
		// handle is being used.
		InternalHandleDisposable.makeSureNativeObjectLive(item);
		return result;
	}

	/**
	 * 向当前三维分段专题图分段集合的末尾添加指定的分段。
	 * <p>
	 * 要添加的分段的起始值必须小于终值，添加的分段的起始值必须等于最后一个分段的终值。
	 * </p>
	 * <p>
	 * 三维分段专题图的对象，应尽量避免调用三维增删分段和合并分段的方法。在制作三维分段专题图时，如果自动生成的三维分段不满足制作要求，可以
	 * 直接构造 {@link Theme3DRange}来制作。
	 * </p>
	 * 
	 * @param item
	 *            待添加的分段的Theme3DRangeItem对象。
	 * @return 添加分段成功，则返回true，否则返回false。
	 */
	public boolean addToTail(Theme3DRangeItem item) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("addToTail(ThemeRangeItem item)",
					"Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		if (item.getStart() >= item.getEnd()) {
			String message = InternalResource.loadString("item", "ThemeRange3D_TheEndShouldBeBiggerTheStart",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}
		int count = getCount();
		if (count > 0) {
			// With count ranges there are count+1 break values, so index count is the last one.
			// For breaks 0,10,20, count is 2 and the value is 20, which must equal the new item's
			// start.
			double value = ThemeRange3DNative.jni_GetValueAt(getHandle(), count);
			if (!Toolkit.isZero(item.getStart() - value)) {
				String message = InternalResource.loadString("item.getStart()", "ThemeRange3D_InavlidStartOfItem",
						"realspace_resources");
				throw new IllegalArgumentException(message);
			}
		}
		long styleHandle = InternalHandle.getHandle(item.getStyle());
		boolean boResult = ThemeRange3DNative.jni_AddToTail(getHandle(), item.getCaption(), item.isVisible(),
				styleHandle, item.getStart(), item.getEnd());
		if (boResult) {
			Theme3DRangeItem themeRangeItem = new Theme3DRangeItem(this);
			m_range3DItems.add(themeRangeItem);
		}
		InternalHandleDisposable.makeSureNativeObjectLive(item);
		return boResult;
	}

	/**
	 * 将三维分段专题图对象中的指定分段，依照给定的分段点值拆分为两个分段，拆分后的分段之间以分段点值区分。
	 * <p>
	 * 分段值必须大于该分段的起始值，小于该分段的终值。
	 * </p>
	 * <p>
	 * 对三维分段专题图的对象，应尽量避免调用三维分段专题图的增删分段和合并分段的方法。在制作分段专题图时，如果自动生成的三维分段不满足制作要求，
	 * 可以直接构造 {@link Theme3DRange}对象来制作。
	 * </p>
	 * 
	 * @param index
	 *            要拆分的分段的索引。
	 * @param splitValue
	 *            指定的拆分的分段值。
	 * @param style1
	 *            拆分后第一段的分段风格。
	 * @param caption1
	 *            拆分后第一段的标题。
	 * @param style2
	 *            拆分后第二段的分段风格。
	 * @param caption2
	 *            拆分后第二段的标题。
	 * @return 是否拆分成功，如果拆分成功为true，否则为false。
	 */
	public boolean split(int index, double splitValue, GeoStyle3D style1, String caption1, GeoStyle3D style2,
			String caption2) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}
		int count = getCount();
		if (index < 0 || index >= count) {
			String message = InternalResource.loadString("index", "Global_IndexOutOfBounds",
					"realspace_resources");
			throw new IndexOutOfBoundsException(message);
		}
		if (null == style1) {
			String message = InternalResource.loadString("style1", "Global_ArgumentNull",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}
		if (0 == InternalHandle.getHandle(style1)) {
			String message = InternalResource.loadString("style1", "GlobalArgument_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}
		if (null == style2) {
			String message = InternalResource.loadString("style2", "Global_ArgumentNull",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}
		if (0 == InternalHandle.getHandle(style2)) {
			String message = InternalResource.loadString("style2", "GlobalArgument_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}

		// The range's bounds are values index and index+1, and the split value must lie strictly
		// inside them. For [10,20), 15 yields [10,15) and [15,20), while 10 or 20 is rejected.
		double start = ThemeRange3DNative.jni_GetValueAt(getHandle(), index);
		double end = ThemeRange3DNative.jni_GetValueAt(getHandle(), index + 1);
		if (splitValue <= start || splitValue >= end) {
			String message = InternalResource.loadString("splitValue", "ThemeRange3D_InvalidSplitValue",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}

		// Clones of both styles are handed to native code, not the caller's objects; captions are
		// validated only after this.
		long style1Handle = InternalHandle.getHandle(style1.clone());
		long style2Handle = InternalHandle.getHandle(style2.clone());

		if (null == caption1 || caption1.trim().length() == 0) {
			String message = InternalResource.loadString("caption1", "Global_StringIsNullOrEmpty",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}
		if (null == caption2 || caption2.trim().length() == 0) {
			String message = InternalResource.loadString("caption2", "Global_StringIsNullOrEmpty",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}

		boolean result = ThemeRange3DNative.jni_Split(getHandle(), index, splitValue, style1Handle, caption1,
				style2Handle, caption2);
		if (result) {
			Theme3DRangeItem themeRangeItem = new Theme3DRangeItem(this);
			// The new wrapper goes at index+1, the upper half of the split, and later wrappers
			// shift up by one.
			m_range3DItems.add(index + 1, themeRangeItem);
		}
		InternalHandleDisposable.makeSureNativeObjectLive(style1);
		InternalHandleDisposable.makeSureNativeObjectLive(style2);
		return result;
	}

	/**
	 * 合并当前分段专题图对象中指定范围的段。
	 * <p>
	 * 合并后的分段起始值是被合并的第一个分段的开始值，终值是被合并的最后一个分段的终值。可以通过 index 和count 控制合并的分段范围。
	 * </p>
	 * <p>
	 * 三维分段专题图的对象，应尽量避免调用该方法。在制作分段专题图时，如果自动生成的三维分段不满足制作要求，可以直接构造 {@link Theme3DRange}
	 * 来制作。
	 * </p>
	 * 
	 * @param index
	 *            要合并的分段的起始索引。
	 * @param count
	 *            要合并的分段个数。
	 * @param style
	 *            合并的分段的风格。
	 * @param caption
	 *            合并的分段的标题。
	 * @return true 表示合并成功，false 表示合并失败。
	 */
	public boolean merge(int index, int count, GeoStyle3D style, String caption) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("merge(int index, int count, GeoStyle3D style, String caption)",
					"Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		int itemCount = getCount();
		// index must name an existing range, and index+count may reach but not pass the range
		// count. With 3 ranges, index 1 with count 2 is allowed, but count 3 is not.
		if (index < 0 || index >= itemCount) {
			String message = InternalResource.loadString("index", "Global_IndexOutOfBounds",
					"realspace_resources");
			throw new IndexOutOfBoundsException(message);
		}
		if (count < 0 || index + count > itemCount) {
			String message = InternalResource.loadString("count", "ThemeRange3D_TheCountIsInvalid",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}
		if (style == null) {
			String message = InternalResource.loadString("style", "Global_ArgumentNull",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}
		if (com.torrerio.data.InternalHandle.getHandle(style) == 0) {
			String message = InternalResource.loadString("style", "GlobalArgument_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}
		// A zero count returns true once the arguments are validated, with no native call and no
		// change.
		if (count == 0) {
			return true;
		}
		long styleHandle = InternalHandle.getHandle(style.clone());
		if (null == caption || caption.trim().length() == 0) {
			String message = InternalResource.loadString("caption", "Global_StringIsNullOrEmpty",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}
		boolean result = ThemeRange3DNative.jni_Merge(getHandle(), index, count, styleHandle, caption);
		if (result) {
			// The wrapper at index survives the merge. Its end is reread as native value index+1,
			// which is now the end of the last merged range: merging ranges 0 and 1 of breaks
			// 0,10,20,30 gives end 20.
			Theme3DRangeItem mergedRange3D = m_range3DItems.get(index);
			mergedRange3D.setEnd(ThemeRange3DNative.jni_GetValueAt(getHandle(), index + 1));
			mergedRange3D.setCaption(caption);
			mergedRange3D.setStyle(style.clone());

			// After each removal the next surplus wrapper moves into position index+1, so the same
			// position is released and removed count-1 times.
			for (int i = 0; i < count - 1; i++) {
				m_range3DItems.get(index + 1).clearHandle();
				m_range3DItems.remove(index + 1);
			}
			// Styles of all remaining wrappers are reloaded from native handles, because the merge
			// changed which range sits at each position.
			refreshRange3DItemStyle();

		}
		InternalHandleDisposable.makeSureNativeObjectLive(style);
		return result;
	}

	/**
	 * 清空当前三维分段专题图对象的所有分段。
	 */
	public void clear() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("clear()", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		// Native ranges are emptied first; each wrapper then has clearHandle called before the
		// list itself is emptied.
		ThemeRange3DNative.jni_Clear(getHandle());

		if (m_range3DItems != null) {
			int count = m_range3DItems.size();
			for (int i = 0; i < count; i++) {
				m_range3DItems.get(i).clearHandle();
			}

			m_range3DItems.clear();
		}
	}

	/**
	 * 根据给定的矢量数据集制作三维分段专题图。
	 * <p>
	 * 参数中各个参数意义，详见{@link #makeDefault(DatasetVector, String, RangeMode3D, double, ColorGradientType, JoinItems)}
	 * </p>
	 * 
	 * @param dataset
	 *            用于制作三维分段专题图的矢量数据集
	 * @param rangeExpression
	 *            专题值对应的表达式
	 * @param rangeMode
	 *            三维分段专题图分段模式 {@link RangeMode3D}
	 * @param rangeParameter
	 *            分段参数
	 * @return 如果制作三维分段专题图成功，则返回该Theme3DRange对象， 否则返回null。
	 */
	public static Theme3DRange makeDefault(DatasetVector dataset, String rangeExpression, RangeMode3D rangeMode,
			double rangeParameter) {
		// Delegates with no color gradient and no join items, which the full overload replaces
		// with YELLOWRED and a new empty JoinItems.
		return makeDefault(dataset, rangeExpression, rangeMode, rangeParameter, null, null);
	}

	/**
	 * 根据给定的矢量数据集制作分段专题图。
	 * <p>
	 * 参数中各个参数意义，详见{@link #makeDefault(DatasetVector, String, RangeMode3D, double, ColorGradientType, JoinItems)}
	 * </p>
	 * 
	 * @param dataset
	 *            用于制作分段专题图的矢量数据集
	 * @param rangeExpression
	 *            专题值对应的表达式，可以是一个字段名，也可以是表达式。
	 * @param rangeMode
	 *            分段模式{@link RangeMode3D}
	 * @param rangeParameter
	 *            分段参数
	 * @param colorGradientType
	 *            分段模式中由颜色渐变模式指定的颜色渐变模式，表示各分段对应的默认风格的颜色。 {@link ColorGradientType}
	 * @return 如果制作分段专题图成功， 则返回该Theme3DRange对象，否则返回null。
	 */
	public static Theme3DRange makeDefault(DatasetVector dataset, String rangeExpression, RangeMode3D rangeMode,
			double rangeParameter, ColorGradientType colorGradientType) {
		// Delegates with no join items; the full overload substitutes a new empty JoinItems.
		return makeDefault(dataset, rangeExpression, rangeMode, rangeParameter, colorGradientType, null);
	}

	/**
	 * 根据给定的矢量数据集制作三维分段专题图。
	 * 
	 * <p>
	 * dataset 用于制作分段专题图的矢量数据集，表示你的专题图将作用在此图层之上。
	 * rangeExpression,以该字段或者表达式的值的大小进行分段，其值可以是：一个字段名；一组字段名，它们被等同估值；一个计算表达式。
	 * rangeMode：分段模式， 主要有等距离分段、平方根分段等分段方式 ，有
	 * EQUALINTERVAL，SQUAREROOT，STDDEVIATION，LOGARITHM，CUSTOMINTERVAL等模式。
	 * rangeParameter：分段参数，该参数在分段模式为等间距插值，平方根，标准差，对数，分位数时不能小于1；在自定义间距分段中不能为负数。
	 * colorGradientType：模板颜色渐变模式，各个分段对应的默认风格的颜色由该颜色渐变模式给出，为空时使用 YELLOWRED。
	 * </p>
	 * 
	 * @param dataset
	 *            用于制作分段专题图的矢量数据集
	 * @param rangeExpression
	 *            专题值对应的表达式
	 * @param rangeMode
	 *            分段模式 {@link RangeMode3D}
	 * @param rangeParameter
	 *            分段参数
	 * @param colorGradientType
	 *            分段模式中由颜色渐变模式指定的颜色渐变模式，表示各分段对应的默认风格的颜色。 {@link ColorGradientType}
	 * @param joinItems
	 *            连接表
	 * @return 如果制作分段专题图成功，则返回该Theme3DRange对象，否则返回null。
	 */
	public static Theme3DRange makeDefault(DatasetVector dataset, String rangeExpression, RangeMode3D rangeMode,
			double rangeParameter, ColorGradientType colorGradientType, JoinItems joinItems) {
		long datasetHandle = InternalHandle.getHandle(dataset);
		if (datasetHandle == 0) {
			String message = InternalResource.loadString("dataset", "GlobalArgument_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}
		if (null == rangeExpression || rangeExpression.trim().length() == 0) {
			String message = InternalResource.loadString("rangeExpression", "Global_StringIsNullOrEmpty",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}
		// A missing JoinItems is replaced by a new empty one so a handle can be passed; that
		// handle is still checked below.
		if (joinItems == null) {
			joinItems = new JoinItems();
		}
		long JoinItemsHandle = InternalHandle.getHandle(joinItems);
		if (JoinItemsHandle == 0) {
			String message = InternalResource.loadString("joinItems", "GlobalArgument_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}
		if (rangeMode == null) {
			String message = InternalResource.loadString("rangeMode", "Global_ArgumentNull",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}
		// For the five listed modes the parameter must be at least 1, so 0.5 is rejected. For
		// CUSTOMINTERVAL only negatives are rejected, so 0 passes, and other modes are not checked
		// here.
		if ((rangeMode.equals(RangeMode3D.EQUALINTERVAL) || rangeMode.equals(RangeMode3D.SQUAREROOT)
				|| rangeMode.equals(RangeMode3D.STDDEVIATION) || rangeMode.equals(RangeMode3D.LOGARITHM)
				|| rangeMode.equals(RangeMode3D.QUANTILE)) && (rangeParameter < 1)) {
			String message = InternalResource.loadString("rangeParameter",
					"ThemeRange3D_TheArgumentOfRangeParameterShouldNotBeLessThanOneRange",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}
		if (rangeMode.equals(RangeMode3D.CUSTOMINTERVAL) && rangeParameter < 0) {
			String message = InternalResource.loadString("rangeParameter",
					"ThemeRange3D_TheArgumentOfRangeParameterShouldBePositive",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}
		if (null == colorGradientType) {
			colorGradientType = ColorGradientType.YELLOWRED;
		}
		// Both enums are converted to their native codes. A zero handle means native construction
		// failed, and null is then returned.
		long handle = ThemeRange3DNative.jni_MakeDefault(datasetHandle, rangeExpression, JoinItemsHandle,
				InternalEnum.getUGCValue(rangeMode), rangeParameter, InternalEnum.getUGCValue(colorGradientType));

		Theme3DRange themeRange = null;
		if (handle != 0) {
			// The result owns its handle; the expression is stored on it, and every generated
			// range gets a caption built from its bounds.
			themeRange = new Theme3DRange(handle, true);
			themeRange.setRangeExpression(rangeExpression);
			themeRange.setDefaultCaptions();
			int valueCount = ThemeRange3DNative.jni_GetValueCount(themeRange.getHandle());
			// With ranges present, a head range ending at the first start and a tail range
			// starting at the last end are added. Their far bounds come from the lowest and highest
			// float values, so values outside the generated breaks still fall in a range.
			if (themeRange.getCount() != 0) {
				// The far bounds are minus and plus Float.MAX_VALUE, widened to double when
				// stored. For a first start of 0, the head caption reads min< X <0.0.
				float minValue = -Float.MAX_VALUE;
				String captionHeader = "min< X <" + themeRange.get(0).getStart();
				GeoStyle3D styleHeader = themeRange.getStyle(-1);
				themeRange.addToHead(new Theme3DRangeItem(minValue, themeRange.get(0).getStart(), styleHeader,
						captionHeader));

				float maxValue = Float.MAX_VALUE;
				// The tail is appended after the head was put in front, so getCount()-1 still
				// names the last generated range, whose end and style the tail reuses.
				String captionTail = themeRange.get(themeRange.getCount() - 1).getEnd() + "<= X <max";
				GeoStyle3D styleTail = themeRange.get(themeRange.getCount() - 1).getStyle();
				themeRange.addToTail(new Theme3DRangeItem(themeRange.get(themeRange.getCount() - 1).getEnd(),
						maxValue, styleTail, captionTail));
			} else if (valueCount == 1) {// 只有一个分段值
				// With one break value v there are no ranges yet, so addToHead skips its
				// continuity check and adds [-max, v). getEnd(0) then reads v again as the tail's
				// start, so v = 5 gives [-max,5) and [5,max).
				double themeValue = themeRange.getStart(0);
				float minValue = -Float.MAX_VALUE;
				String captionHeader = "min< X <" + themeValue;
				GeoStyle3D styleHeader = themeRange.getStyle(-1);
				themeRange.addToHead(new Theme3DRangeItem(minValue, themeValue, styleHeader, captionHeader));
				double curEnd = themeRange.getEnd(0);
				float maxValue = Float.MAX_VALUE;
				String captionTail = curEnd + "<= X <max";
				// After the head is added the count is 1, so the tail takes the style at index 0.
				GeoStyle3D styleTail = themeRange.getStyle(themeRange.getCount() - 1);
				themeRange.addToTail(new Theme3DRangeItem(curEnd, maxValue, styleTail, captionTail));
			}
		}
		return themeRange;
	}

	/**
	 * 根据给定的值查找包含此值的分段，返回其在分段集合中的索引号。
	 * 
	 * @param value
	 *            指定的值。
	 * @return 分段的索引号，没有找到时返回-1。
	 */
	public int indexOf(double value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("indexOf(double value)", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}
		// All break values are read at once, and ranges are half-open. For breaks 0,10,20, the
		// value 10 gives 1, while 20 and -5 give -1. With fewer than two values the loop never
		// runs and -1 is returned.
		int count = ThemeRange3DNative.jni_GetValueCount(getHandle());
		double[] pValues = new double[count];
		ThemeRange3DNative.jni_GetValues(getHandle(), pValues);
		int index = -1;
		for (int i = 0; i < count - 1; i++) {
			if (pValues[i] <= value && value < pValues[i + 1]) {
				index = i;
			}
		}
		return index;
	}

	/**
	 * 反转当前分段专题图的风格，即以分段的中点值为对称轴，对控制颜色风格的单值专题图中各点值的颜色进行对称交换。
	 */
	public void reverseStyle() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("reverseStyle()", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}
		// Native styles are swapped first; then every wrapper reloads its style from the new
		// native handles.
		ThemeRange3DNative.jni_ReverseStyle(getHandle());
		refreshRange3DItemStyle();
	}

	/**
	 * 根据分段专题图的信息（XML字符串）在当前对象上创建一个分段专题图。
	 * 
	 * @param xml
	 *            分段专题图信息（XML字符串）。
	 * @return 创建成功返回true，否则返回false。
	 */
	@Override
	public boolean fromXML (String xml) {
		// The wrapper list is rebuilt only when loading succeeds, since the loaded XML can bring a
		// different number of ranges.
		boolean isLoaded = super.fromXML(xml);
		if (isLoaded) {
			refreshRange3DItemsList();
		}
		return isLoaded;
	}

	/**
	 * 获取三维分段专题图的信息字符串。
	 * 
	 * @return 信息字符串
	 */
	public String toString() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}
		// Produces text such as {Count = 3,RangeExpression = X}, using the range count, not the
		// break value count.
		int count = getCount();
		StringBuffer buf = new StringBuffer();
		buf.append("{Count = ");
		buf.append(count);
		buf.append(",");
		buf.append("RangeExpression = ");
		buf.append(getRangeExpression());
		buf.append("}");
		return buf.toString();
	}

	/**
	 * 释放由 Theme3DRange 对象占用的资源。
	 */
	public void dispose() {
		if (!getIsDisposable()) {// 假如本对象不可释放的，那么抛出异常
			String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject",
					"realspace_resources");
			throw new UnsupportedOperationException(message);
		}
		// The native object is deleted only while the handle is nonzero. clearHandle then releases
		// every wrapper and zeroes the handle, so a second call does nothing and later accessors
		// throw.
		if (getHandle() != 0) {
			ThemeRange3DNative.jni_Delete(getHandle());
			clearHandle();
		}
	}

	/**
	 * 返回分段模式。
	 * 
	 * @return 详见RangeMode3D。
	 */
	public RangeMode3D getRangeMode() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getRangeMode()", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}
		// The native integer mode is mapped back to its RangeMode3D constant through Enum.parse.
		int mode = ThemeRange3DNative.jni_GetRangeMode(getHandle());
		return (RangeMode3D) com.torrerio.data.Enum.parse(RangeMode3D.class, mode);
	}

	/**
	 * Returns the live list itself, not a copy; the copy constructor reads the source's wrapper
	 * count through this.
	 */
	ArrayList<Theme3DRangeItem> getRangeItemsList() {
		return m_range3DItems;
	}

	@Override
	protected void clearHandle() {
		if (m_range3DItems != null) {
			clearRange3DItemsList();
			m_range3DItems = null;
		}
		setHandle(0);
	}

	/**
	 * Native style handles for all ranges are copied into an array of getCount entries, and each
	 * is handed to the wrapper at the same index. The wrapper list must therefore already match
	 * the native count.
	 */
	private void refreshRange3DItemStyle() {
		int count = getCount();
		long[] pHandle = new long[count];
		ThemeRange3DNative.jni_GetStylesHandle(getHandle(), pHandle);
		for (int i = 0; i < count; i++) {
			get(i).refreshStyle(pHandle[i]);
		}

	}

	/**
	 * Releases each wrapper's handle and leaves an empty but non-null list, which
	 * refreshRange3DItemsList then refills.
	 */
	private void clearRange3DItemsList() {
		int length = m_range3DItems.size();

		for (int i = 0; i < length; i++) {
			m_range3DItems.get(i).clearHandle();
		}
		m_range3DItems.clear();
	}

	/**
	 * Discards the old wrappers and creates one fresh wrapper per native range as currently
	 * counted.
	 */
	private void refreshRange3DItemsList() {
		if (m_range3DItems != null) {
			clearRange3DItemsList();
		}

		int count = getCount();
		for (int i = 0; i < count; i++) {
			Theme3DRangeItem themeRangeItem = new Theme3DRangeItem(this);
			m_range3DItems.add(themeRangeItem);
		}

	}

	/**
	 * Each caption joins the wrapper's start, the middle marker and its end, so start 0 and end 10
	 * give 0.0<= X <10.0.
	 */
	protected void setDefaultCaptions() {
		Iterator<Theme3DRangeItem> iter = m_range3DItems.iterator();
		while (iter.hasNext()) {
			Theme3DRangeItem rangeItem = iter.next();
			rangeItem
					.setCaption(String.valueOf(rangeItem.getStart()) + String_ForThemeRangeMiddleItem + String.valueOf(rangeItem.getEnd()));
		}
	}

	/**
	 * Range index starts at break value index; unlike the public accessors, no handle or bounds
	 * check is made here.
	 */
	protected double getStart(int index) {
		return ThemeRange3DNative.jni_GetValueAt(getHandle(), index);
	}

	/**
	 * Range index ends at break value index+1, so for breaks 0,10,20 getEnd(1) is 20.
	 */
	protected double getEnd(int index) {
		return ThemeRange3DNative.jni_GetValueAt(getHandle(), index + 1);
	}

	/**
	 * Returns null when native code yields a zero style handle; otherwise it returns a GeoStyle3D
	 * created from the returned handle.
	 */
	protected GeoStyle3D getStyle(int index) {
		long ret = ThemeRange3DNative.jni_GetStyleAt(getHandle(), index);
		GeoStyle3D geoStyle3D = null;
		if (ret != 0) {
			geoStyle3D = InternalGeoStyle3D.createInstance(ret);
		}
		return geoStyle3D;
	}

}
