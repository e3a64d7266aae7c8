/*
 * Wraps a native single-value 3D theme that is reached through a handle, and mirrors its segments
 * in a Java list of Theme3DUniqueItem wrappers, each built from this theme. Most instance methods
 * first reject a zero handle and then forward to ThemeUnique3DNative. Those that change the native
 * segment count (add, insert, remove, clear, fromXML) also grow or shrink the wrapper list, so its
 * size keeps matching getCount(). The default style wrapper is created on first request and
 * cached. The static makeDefault overloads build a theme from a dataset field; the Colors overload
 * first has native code fill an integer field, then colors each segment. dispose and clearHandle
 * detach every cached wrapper before zeroing the handle.
 */
package com.torrerio.realspace;

import com.torrerio.data.ColorGradientType;
import com.torrerio.data.Colors;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldType;
import com.torrerio.data.GeoStyle3D;
import com.torrerio.data.JoinItems;

import java.util.ArrayList;

/** 
 单值专题图类。<br>
 */
public class Theme3DUnique extends Theme3D {
	/**
	 * Cached wrapper for the native default style. It stays null until getDefaultStyle gets a
	 * nonzero handle, and fromXML and clearHandle set it back to null.
	 */
	private GeoStyle3D m_defaultStyle; // 默认风格
	/**
	 * Holds one wrapper per native segment in native order. Every method that adds or removes
	 * native segments keeps it the same length as getCount(); it is null after clearHandle.
	 */
	private ArrayList<Theme3DUniqueItem> m_uniqueItems; // 专题图每个分段的集合

	/**
	 * 创建一个新的 Theme3DUnique 类的实例。
	 * <p>句柄不会被 Java 的 GC 机制分配和释放。应调用 dispose 方法显式释放。</p>
	 */
	public Theme3DUnique() {
		super();
		// The new native theme is owned (isDisposable is true), so dispose is allowed to delete
		// it.
		setHandle(ThemeUnique3DNative.jni_New(), true);
		// jni_Reset takes getHandle(), so it has to run after setHandle on the line above.
		reset();
		m_uniqueItems = new ArrayList<Theme3DUniqueItem>();
	}

	/**
	 * 从提供的 Theme3DUnique 类的实例，创建一个新的该类的实例。
	 * @param value  用于创建新的 Theme3DUnique 类的实例的 Theme3DUnique 类的实例。
	 */
	public Theme3DUnique(Theme3DUnique value) {
		super();

		// 参数不能为null
		if (value == null) {
			String message = InternalResource.loadString("themeUnique", "Global_ArgumentNull", "realspace_resources");// "参数不能为null"
			throw new IllegalArgumentException(message);
		}

		// A disposed source has handle 0 and cannot be cloned natively.
		if (value.getHandle() == 0) {
			String message = InternalResource.loadString("themeUnique", "GlobalArgument_ObjectHasBeenDisposed", "realspace_resources");// "对象已释放"
			throw new IllegalArgumentException(message);
		}

		// The clone gets its own native handle. The wrapper count comes from the source's Java
		// list, which is kept equal to its native count, so one fresh wrapper is made per cloned
		// segment.
		setHandle(ThemeUnique3DNative.jni_Clone(value.getHandle()), true);
		m_uniqueItems = new ArrayList<Theme3DUniqueItem>();
		int itemCount = value.getUniqueItemsList().size();
		for (int i = 0; i < itemCount; i++) {
			Theme3DUniqueItem uniqueItem = new Theme3DUniqueItem(this);
			m_uniqueItems.add(uniqueItem);
		}

		// Keeps the source referenced until after the native clone has read its handle.
		InternalHandleDisposable.makeSureNativeObjectLive(value);
	}

	/**
	 * Wraps a handle that already exists, such as the one jni_MakeDefault returns, and builds one
	 * wrapper per segment the native count reports. isDisposable decides whether dispose may later
	 * delete the handle.
	 */
	Theme3DUnique(long handle, boolean isDisposable) {
		super();
		setHandle(handle, isDisposable);

		m_uniqueItems = new ArrayList<Theme3DUniqueItem>();
		int itemCount = getCount();

		for (int i = 0; i < itemCount; i++) {
			Theme3DUniqueItem uniqueItem = new Theme3DUniqueItem(this);
			m_uniqueItems.add(uniqueItem);
		}
	}

	/** 
	 获取指定位置的分段专题值信息。<br>
	 @param index {@link Integer } 专题图中要获取的分段专题值信息的索引，从 0 开始。
	 @return {@link Theme3DUniqueItem } 返回一段分段专题值信息。
	 */
	public Theme3DUniqueItem get(int index) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getItem(int index)", "Handle_ObjectHasBeenDisposed", "realspace_resources");// "句柄已释放"
			throw new IllegalStateException(message);
		}

		// The bound comes from the native count on each call; with 3 segments only 0, 1 and 2
		// pass.
		if (index < 0 || index >= getCount()) {
			String message = InternalResource.loadString("index", "Global_IndexOutOfBounds", "realspace_resources");// "index越界"
			throw new IllegalArgumentException(message);
		}

		// Returns the cached wrapper, so repeated calls with the same index give the same object
		// until that segment is removed.
		return m_uniqueItems.get(index);
	}
	/**
	 获取专题图的分段数。
	 @return {@link Integer } 返回专题图的分段数。
	 */
	public int getCount() {
		// 	目标已释放
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getCount()", "Handle_ObjectHasBeenDisposed", "realspace_resources");// "句柄已释放"
			throw new IllegalStateException(message);
		}

		// Reads the count from native code, not from the wrapper list; the bounds checks in get,
		// insert and remove rely on this value.
		return ThemeUnique3DNative.jni_GetCount(getHandle());

	}
	/**
	 获取单值专题图的字段唯一值表达式。
	 @return {@link String } 返回单值专题图的字段唯一值表达式。
	 */
	public String getUniqueExpression() {
		// 	目标已释放
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getUniqueExpression()", "Handle_ObjectHasBeenDisposed", "realspace_resources");// "句柄已释放"
			throw new IllegalStateException(message);
		}

		return ThemeUnique3DNative.jni_GetUniqueExpression(getHandle());

	}
	/** 
	 设置单值专题图的字段唯一值表达式。<br>
	 @param value {@link String} 当设置值为 null 时，相当于赋值为 string.Empty，即“”
	 */
	public void setUniqueExpression(String value) {
		// 	目标已释放
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setUniqueExpression(String value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");// "句柄已释放"
			throw new IllegalStateException(message);
		}

		// null is turned into an empty string before it reaches native code.
		if (value == null) {
			value = "";
		}

		ThemeUnique3DNative.jni_SetUniqueExpression(getHandle(), value);
	}
	/**
	 获取默认风格。
	 @return {@link GeoStyle3D } 返回默认风格。
	 */
	public GeoStyle3D getDefaultStyle() {
		// 	目标已释放
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getDefaultStyle()", "Handle_ObjectHasBeenDisposed", "realspace_resources");// "句柄已释放"
			throw new IllegalStateException(message);
		}

		// Built only on first request. If native code returns 0 the field stays null, and the next
		// call asks again.
		if (m_defaultStyle == null) {
			long handle = ThemeUnique3DNative.jni_GetDefaultStyle(getHandle());
			if (handle != 0) {
				m_defaultStyle = InternalGeoStyle3D.createInstance(handle);
			}
		}
		return m_defaultStyle;
	}
	/** 
	 设置默认风格。
	 @param value {@link GeoStyle3D} 单值专题图的默认风格。
	 */
	public void setDefaultStyle(GeoStyle3D value) {
		// 	目标已释放
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setDefaultStyle(GeoStyle3D value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");// "句柄已释放"
			throw new IllegalStateException(message);
		}

		//参数不能为Null
		if (value == null) {
			String message = InternalResource.loadString("style", "Global_ArgumentNull", "realspace_resources");// "参数不能为null"
			throw new IllegalArgumentException(message);
		}

		if (InternalHandle.getHandle(value) == 0) {
			String message = InternalResource.loadString("style", "GlobalArgument_ObjectHasBeenDisposed", "realspace_resources");// "对象已释放"
			throw new IllegalArgumentException(message);
		}

		// The native theme receives the handle of a clone, so later edits to the caller's style
		// object are not shared with the theme.
		long styleHandle = InternalHandle.getHandle(value.clone());
		ThemeUnique3DNative.jni_SetDefaultStyle(getHandle(), styleHandle);

		InternalHandleDisposable.makeSureNativeObjectLive(value);

	}
	/**  
	 向专题图中添加一段新的单值。
	 @param item {@link Theme3DUniqueItem} 待添加的分段单值。
	 @return {@link Integer } 返回新加进来的分段索引。
	 */
	public int add(Theme3DUniqueItem item) {
		// 	目标已释放
		if (getHandle() == 0) {
			String message = InternalResource.loadString("add(ThemeUnique3DItem item)", "Handle_ObjectHasBeenDisposed", "realspace_resources");// "句柄已释放"
			throw new IllegalStateException(message);
		}

		// 	 参数不能为Null
		if (item == null) {
			String message = InternalResource.loadString("item", "Global_ArgumentNull", "realspace_resources");// "参数不能为null"
			throw new IllegalArgumentException(message);
		}

		// 添加的专题值已经存在
		if (ThemeUnique3DNative.jni_IsExist(getHandle(), item.getUnique())) {
			String message = InternalResource.loadString("item.getUnique()", "ThemeUnique3D_TheUniqueIsExist", "realspace_resources");// "专题值已存在"
			throw new IllegalArgumentException(message);
		}

		long styleHandle = InternalHandle.getHandle(item.getStyle());
		// Native add returns -1 on failure or the new segment's index. A wrapper is appended only
		// on success, which keeps the list length equal to the native count.
		int iReturn = ThemeUnique3DNative.jni_Add(getHandle(), item.getUnique(), item.isVisible(), item.getCaption(), styleHandle);
		//添加失败时返回-1，否则为新加入分段的索引
		if (iReturn != -1) {
			Theme3DUniqueItem uniqueItem = new Theme3DUniqueItem(this);
			m_uniqueItems.add(uniqueItem);
		}

		// Keeps the item referenced until after its style handle has been passed to native code.
		InternalHandleDisposable.makeSureNativeObjectLive(item);
		return iReturn;
	}
	/** 
	 将一段单值插入到指定的索引处。<br>
	 @param index {@link Integer} 新插入分段单值的索引，比索引 index+1 处的分段小比索引 index-1 处的分段大。
	 @param item {@link Theme3DUniqueItem} 待添加的一段单值。
	 @return {@link Boolean} 返回一个值，该值指示是否插入成功。
	 */
	public boolean insert(int index, Theme3DUniqueItem item) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("insert(int index, ThemeUniqueItem item)", "Handle_ObjectHasBeenDisposed", "realspace_resources");// "句柄已释放"
			throw new IllegalStateException(message);
		}
		boolean iReturn = false;

		// Count snapshot taken before any change; index equal to it means append at the end.
		int count = getCount();
		// 等于count时表示在最后插入分段
		// index只能大于等于0
		if (index >= 0 && index <= count) {
			if (item == null) {
				String message = InternalResource.loadString("item", "Global_ArgumentNull", "realspace_resources");// "参数不能为null"
				throw new IllegalArgumentException(message);
			}

			// 添加的单值已经存在
			if (ThemeUnique3DNative.jni_IsExist(getHandle(), item.getUnique())) {
				String message = InternalResource.loadString("item.getUnique()", "ThemeUnique3D_TheUniqueIsExist", "realspace_resources");// "专题值已存在"
				throw new IllegalArgumentException(message);
			}
			long styleHandle = InternalHandle.getHandle(item.getStyle());

			// 索引为最后一个，增加一段即可
			if (index == count) {
				int addReturn = ThemeUnique3DNative.jni_Add(getHandle(), item.getUnique(), item.isVisible(), item.getCaption(), styleHandle);
				if (addReturn == count) {
					iReturn = true;
					Theme3DUniqueItem uniqueItem = new Theme3DUniqueItem(this);

					m_uniqueItems.add(uniqueItem);
				}
			} else {
				// Inserting in the middle puts the wrapper at the same index, so later wrappers
				// shift up by one as the native segments do.
				iReturn = ThemeUnique3DNative.jni_Insert(getHandle(), index, item.getUnique(), item.isVisible(), item.getCaption(), styleHandle);

				Theme3DUniqueItem uniqueItem = new Theme3DUniqueItem(this);
				m_uniqueItems.add(index, uniqueItem);
			}

		} else {
			String message = InternalResource.loadString("index", "Global_IndexOutOfBounds", "realspace_resources");// "index越界"
			throw new IllegalArgumentException(message);
		}

		return iReturn;
	}
	/** 
	 删除指定位置的分段单值。<br>
	 @param index {@link Integer } 删除分段单值的索引，从 0 开始。
	 @return {@link Boolean } 返回删除是否成功。
	 */
	public boolean remove(int index) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("remove(int index)", "Handle_ObjectHasBeenDisposed", "realspace_resources");// "句柄已释放"
			throw new IllegalStateException(message);
		}

		if (index < 0 || index >= getCount()) {
			String message = InternalResource.loadString("index", "Global_IndexOutOfBounds", "realspace_resources");// "index越界"
			throw new IllegalArgumentException(message);
		}
		// The native segment is removed first. Only on success is the wrapper detached from the
		// native object and dropped, so later wrappers shift down by one.
		boolean iReturn = ThemeUnique3DNative.jni_Remove(getHandle(), index);
		if (iReturn == true) {
			m_uniqueItems.get(index).clearHandle();
			m_uniqueItems.remove(index);
		}

		return iReturn;
	}
	/**
	 清空专题图中所有的分段单值。<br>
	 */
	public void clear() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("clear()", "Handle_ObjectHasBeenDisposed", "realspace_resources");// "句柄已释放"
			throw new IllegalStateException(message);
		}
		// After the native clear, every wrapper handed out earlier by get is detached and the list
		// is emptied.
		ThemeUnique3DNative.jni_Clear(getHandle());
		if (m_uniqueItems != null) {
			int uniqueItemCount = m_uniqueItems.size();
			for (int i = 0; i < uniqueItemCount; i++) {
				m_uniqueItems.get(i).clearHandle();
			}
			m_uniqueItems.clear();
		}
	}

	/** 
	 根据指定的字段名称创建默认单值专题图。
	 @param dataset {@link DatasetVector} 创建默认单值专题图的数据集。
	 @param uniqueExpression {@link String} 创建单值专题图所使用的字段唯一值表达式，为数据集
	                         中已经存在的字段，如：  
	                         如果字段为 ”FAM"，则传入”{FAM}" 不能传入null
	 @return {@link Theme3DUnique } 创建成功则返回创建的单值专题图，否则返回 null。
	 */
	public static Theme3DUnique makeDefault(DatasetVector dataset, String uniqueExpression) {
		// Delegates with null gradient and joins; the four-argument overload replaces them with
		// YELLOWRED and an empty JoinItems.
		return makeDefault(dataset, uniqueExpression, null, null);

	}
	/**
	 根据指定的字段名称和颜色渐变类型创建默认单值专题图。
	 @param dataset {@link DatasetVector} 创建默认单值专题图的数据集。
	 @param uniqueExpression {@link String} 创建单值专题图所使用的字段唯一值表达式，为数据集中已经存在的字段
	 @param gradientType {@link ColorGradientType} 专题图的渐变类型。
	 @return {@link Theme3DUnique } 创建成功则返回创建的单值专题图，否则返回 null。
	 */
	public static Theme3DUnique makeDefault(DatasetVector dataset, String uniqueExpression, ColorGradientType gradientType) {
		return makeDefault(dataset, uniqueExpression, gradientType, null);
	}
	/**
	 根据指定的字段名称、渐变类型和联接条件创建默认单值专题图。
	 @param dataset {@link DatasetVector} 创建默认单值专题图的数据集。
	 @param uniqueExpression {@link String} 创建单值专题图所使用的字段唯一值表达式，为数据集
	                         中已经存在的字段。
	 @param gradientType {@link ColorGradientType} 创建默认单值专题图所使用的渐变类型，默认为 ColorGradientType.YellowRed。
	 @param joinItems {@link JoinItems} 用于创建专题图的数据集的外部表集合。
	 @return {@link Theme3DUnique } 创建成功返回创建的单值专题图对象，否则返回 null。
	 */
	public static Theme3DUnique makeDefault(DatasetVector dataset, String uniqueExpression, ColorGradientType gradientType, JoinItems joinItems) {
		// The dataset must be present and not yet disposed, since native code reads its handle.
		if (dataset == null) {
			String message = InternalResource.loadString("dataset", "Global_ArgumentNull", "realspace_resources");// "参数不能为null"
			throw new IllegalArgumentException(message);
		}

		long datasetHandle = InternalHandle.getHandle(dataset);
		if (datasetHandle == 0) {
			String message = InternalResource.loadString("dataset", "GlobalArgument_ObjectHasBeenDisposed", "realspace_resources");// "对象已释放"
			throw new IllegalArgumentException(message);

		}
		// Blank expressions are rejected as well, e.g. "  " trims to length 0.
		if (uniqueExpression == null || uniqueExpression.trim().length() == 0) {
			String message = InternalResource.loadString("uniqueExpression", "Global_StringIsNullOrEmpty", "realspace_resources");// "字段名为空"
			throw new IllegalArgumentException(message);
		}

		// A missing join list becomes a new empty JoinItems, whose handle is then checked like one
		// the caller passed in.
		if (joinItems == null) {
			joinItems = new JoinItems();
		}
		long joinItemsHandle = InternalHandle.getHandle(joinItems);
		if (joinItemsHandle == 0) {
			String message = InternalResource.loadString("joinItems", "GlobalArgument_ObjectHasBeenDisposed", "realspace_resources");// "对象已释放"
			throw new IllegalArgumentException(message);
		}

		if (gradientType == null) {
			gradientType = ColorGradientType.YELLOWRED;
		}

		//获取到的对象，可能为null
		long handle = ThemeUnique3DNative.jni_MakeDefault(datasetHandle, uniqueExpression, joinItemsHandle, InternalEnum.getUGCValue(gradientType));
		Theme3DUnique retTheme = null;
		if (handle != 0) {
			// The returned theme owns its handle, and this constructor builds its wrapper list
			// from the native count.
			retTheme = new Theme3DUnique(handle, true);
		}
		return retTheme;

	}
	/** 
	 根据指定的字段名称和色带表创建默认单值专题图。
	 @param dataset {@link DatasetVector} 创建默认单值专题图的数据集，必须为面数据集。
	 @param colorField {@link String } 创建默认单值专题图所使用的字段唯一值表达式，为数据集中已经存在的字段，例如”FAM”
	 @param colors {@link Colors} 用于设置专题图中的每个分段风格的色带表。
	 @return {@link Theme3DUnique } 创建成功返回单值专题图；
	         否则返回 null。
	 */
	public static Theme3DUnique makeDefault(DatasetVector dataset, String colorField, Colors colors) {
		// Fills an integer field with color values in native code, then builds a theme on that
		// field and colors each segment from the given or random colors.
		if (dataset == null) {
			String message = InternalResource.loadString("dataset", "Global_ArgumentNull", "realspace_resources");// "参数不能为null"
			throw new IllegalArgumentException(message);
		}

		long datasetHandle = InternalHandle.getHandle(dataset);
		if (datasetHandle == 0) {
			String message = InternalResource.loadString("dataset", "GlobalArgument_ObjectHasBeenDisposed", "realspace_resources");// "对象已释放"
			throw new IllegalArgumentException(message);
		}

		//如果不是REGION类型，抛出异常
		if (dataset.getType().equals(DatasetType.REGION) == false) {
			String message = InternalResource.loadString("dataset", "ThemeUnique3D_TheDatasetTypeIsUnsupported", "realspace_resources");// "数据集类型不支持"
			throw new IllegalArgumentException(message);
		}

		// An existing field must be a non-system field of type BYTE, INT16 or INT32; otherwise an
		// exception is thrown.
		FieldInfo fieldInfo = dataset.getFieldInfos().get(colorField);
		if (fieldInfo != null) {
			//如果是系统字段，则抛出异常
			if (fieldInfo.isSystemField()) {
				String message = InternalResource.loadString("colorField", "ThemeUnique3D_SystemFieldIsReadOnly", "realspace_resources");// "系统字段不能更改"
				throw new IllegalArgumentException(message);
			}
			//如果不是整型字段，抛出异常
			boolean isUseField = false;
			FieldType fieldType = fieldInfo.getType();
			if (fieldType.equals(FieldType.BYTE) || fieldType.equals(FieldType.INT16) || fieldType.equals(FieldType.INT32))
			{
				isUseField = true;
			}

			if (isUseField == false) {
				String message = InternalResource.loadString("colorField", "ThemeUnique3D_OnlySupportIntegerField", "realspace_resources");// "仅支持整型字段"
				throw new IllegalArgumentException(message);
			}
		} else {
			// A missing field is created as INT32 with the name also used as its caption, but only
			// if the dataset accepts that name.
			if (dataset.isAvailableFieldName(colorField) == false) {
				String message = InternalResource.loadString("colorField", "ThemeUnique3D_TheArgumentOfColorFieldIsNotAvailableFieldName", "realspace_resources");// "参数字段值不是可用字段"
				throw new IllegalArgumentException(message);
			}

			//如果字段值在数据集中没有，则创建该字段值
			fieldInfo = new FieldInfo();
			fieldInfo.setType(FieldType.INT32);
			fieldInfo.setName(colorField);
			fieldInfo.setCaption(colorField);
			dataset.getFieldInfos().add(fieldInfo);
		}

		// A disposed Colors object (handle 0) is handled the same as passing null.
		if (colors != null) {
			if (com.torrerio.data.InternalHandle.getHandle(colors) == 0) {
				colors = null;
			}
		}
		Theme3DUnique uniqueTheme = null;
		// Native code writes the color values into the field. Only if that succeeds is a theme
		// built on the field with the default gradient.
		boolean isSuc = ThemeUnique3DNative.jni_MakeFourColor(datasetHandle, colorField);
		if (isSuc == true) {
			uniqueTheme = makeDefault(dataset, colorField, null, null);
		}

		if (uniqueTheme != null) {
			int itemCount = uniqueTheme.getCount();
			if (colors == null) {
				colors = Colors.makeRandom(itemCount);
			}

			// Pads short color lists with random colors in a new Colors built from the given one.
			// For example, 3 colors and 5 segments yields 3 given plus 2 random.
			if (colors.getCount() < itemCount) {
				colors = new Colors(colors);
				colors.addRange(Colors.makeRandom(itemCount - colors.getCount()).toArray());
			}

			for (int i = 0; i < itemCount; i++) {
				// Segment i takes color i as its fill foreground color.
				uniqueTheme.get(i).getStyle().setFillForeColor(colors.get(i));
			}
		}

		return uniqueTheme;

	}
	/** 
	 获取指定值索引所在的分段索引位置。  <br>
	 查找结果是按照从上到下的顺利进行查找的第一个分段索引。
	 @param unique {@link String} 要查找的值。
	 @return {@link Integer } 整型，表示该分段值所在的索引位置；  <br>
	 如果该范围值不存在分段中或不存在该范围值内，则返回 -1。
	 */
	public int indexOf(String unique) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("indexOf(String unique)", "Handle_ObjectHasBeenDisposed", "realspace_resources");// "句柄已释放"
			throw new IllegalStateException(message);
		}
		int iReturn = -1;

		// A null or blank value returns -1 without calling native code.
		if (unique != null && unique.trim().length() != 0) {
			iReturn = ThemeUnique3DNative.jni_IndexOf(getHandle(), unique);
		}

		return iReturn;

	}
	/** 
	 反转专题图分段的风格。
	 */
	public void reverseStyle() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("reverseStyle()", "Handle_ObjectHasBeenDisposed", "realspace_resources");// "句柄已释放"
			throw new IllegalStateException(message);
		}

		// The native theme performs the reversal; the cached wrappers stay in place.
		ThemeUnique3DNative.jni_ReverseStyle(getHandle());
	}

	@Override
	public boolean fromXML(String xml) {
		// Only after a successful parse are the cached wrappers stale. The style wrapper is
		// dropped so it is rebuilt on demand, and the item wrappers are replaced with one per new
		// native segment.
		boolean result = super.fromXML(xml);

		if (result) {
			if (m_defaultStyle != null) {
				InternalGeoStyle3D.clearHandle(m_defaultStyle);
				m_defaultStyle = null;
			}
			if (m_uniqueItems != null) {
				clearUniqueItemsList();
			}
			int itemCount = getCount();
			for (int i = 0; i < itemCount; i++) {
				Theme3DUniqueItem uniqueItem = new Theme3DUniqueItem(this);
				m_uniqueItems.add(uniqueItem);
			}

		}
		return result;
	}

	/**
	 * 返回某一对象的字符串表示形式
	 * @return String 字符串。
	 */
	@Override
	public String toString() {
		// 	目标已释放
		if (getHandle() == 0) {
			String message = InternalResource.loadString("toString()", "Handle_ObjectHasBeenDisposed", "realspace_resources");// "句柄已释放"
			throw new IllegalStateException(message);
		}

		// getDefaultStyle() is called here, which may create the cached style wrapper.
		StringBuffer buffer = new StringBuffer();
		buffer.append("{Count = ");
		buffer.append(this.getCount());
		buffer.append(",UniqueExpression = ");
		buffer.append(this.getUniqueExpression());
		buffer.append(",DefaultStyle = ");
		buffer.append(this.getDefaultStyle().toString());
		buffer.append("}\n");
		return buffer.toString();
	}

	/**
	 * 释放该对象所占用的资源。
	 */
	public void dispose() {
		// Themes built around a handle they do not own refuse to delete it and throw.
		if (getIsDisposable() == false) {
			String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "realspace_resources");// "不可释放的对象"
			throw new UnsupportedOperationException(message);
		}

		// The handle is zero after the first dispose, so a second call does nothing.
		if (getHandle() != 0) { // 防止句柄多次释放
			ThemeUnique3DNative.jni_Delete(getHandle());
			clearHandle();
		}
	}

	@Override
	protected void clearHandle() {
		// Detaches items and style, then zeroes the handle. After this every handle-checked method
		// throws IllegalStateException.
		if (m_uniqueItems != null) {
			clearUniqueItemsList();
			m_uniqueItems = null;
		}
		if (m_defaultStyle != null) {
			InternalGeoStyle3D.clearHandle(m_defaultStyle);
			m_defaultStyle = null;
		}
		setHandle(0);
	}

	/**
	 * Package-level access to the raw list; the copy constructor uses it to size its own list.
	 */
	ArrayList getUniqueItemsList() {
		return m_uniqueItems;
	}

	/**
	 * Detaches each wrapper, then empties the list. The list itself stays usable, unlike in
	 * clearHandle, which also sets it to null.
	 */
	private void clearUniqueItemsList() {
		int itemCount = m_uniqueItems.size();
		for (int i = 0; i < itemCount; i++) {
			m_uniqueItems.get(i).clearHandle();
		}
		m_uniqueItems.clear();
	}

	/**
	 * Returns the native theme to its reset state; the constructor calls it right after creating
	 * the handle.
	 */
	private void reset() {
		ThemeUnique3DNative.jni_Reset(getHandle());
	}

	/** 
	 获取一个值，该值指定是否启用默认建模风格。
	 @return {@link Boolean } 如果启用默认建模风格，则为 True，否则为 False。
	 */
	public boolean isDefaultModellingStyleEnable() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("isDefaultModellingStyleEnable()", "Handle_ObjectHasBeenDisposed", "realspace_resources");// "句柄已释放"
			throw new IllegalStateException(message);
		}

		// The value is read from the native theme each time; nothing is cached on the Java side.
		return ThemeUnique3DNative.jni_IsDefaultModellingStyleEnabled(getHandle());
	}

	/** 
	 设置一个值，该值指定是否启用默认建模风格。
	 @param value {@link Boolean} 如果启用默认建模风格，则为 True，否则为 False。
	 */
	public void setDefaultModellingStyleEnable(boolean value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setDefaultModellingStyleEnable()", "Handle_ObjectHasBeenDisposed", "realspace_resources");// "句柄已释放"
			throw new IllegalStateException(message);
		}

		// Written straight to the native theme.
		ThemeUnique3DNative.jni_SetDefaultModellingStyleEnabled(getHandle(), value);
	}
}
