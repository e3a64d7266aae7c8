/*
 * Wraps a native image collection reached through a handle, and passes each query or edit to
 * static calls on DatasetImageCollectionNative. Most public methods first throw
 * IllegalStateException when the handle is zero. Many also throw it when the owning datasource is
 * null or has a zero handle, so a collection works only between construction with a live handle
 * and clearHandle. Removal and rename first send a cancellable event, which is read after the
 * listeners return and before the native change. Add, insert and order changes notify listeners
 * only on native success, while batch edits such as the map add, append and synchronize send one
 * refresh request instead. The clip region and palette are Java wrappers cached across getters,
 * setters and clearHandle.
 */
package com.torrerio.data;

import java.util.Map;
import java.util.Vector;

/**
 * <p>影像数据集集合是一个专门用于管理影像数据集的集合。通过数据集集合可以对单个影像数据集进行添加、删除、重命名、排列顺序等操作。</p>  
 * <p>每一个影像数据集都是使用别名来表示数据集名称。</p>
 *
 */
@SuppressWarnings("restriction")
public class DatasetImageCollection extends Dataset{
	/**
	 * Each listener list stays null until the first matching add call, and every fire method skips
	 * a null list. The renaming and renamed lists hold the same listener type, so the list a
	 * listener joins decides whether it hears about a rename before or after the native call.
	 */
	private Vector<DatasetCollectionRenameListener> m_renamedListeners;
	private Vector<DatasetCollectionRenameListener> m_renamingListeners;
	private Vector<DatasetCollectionListener> m_addedListeners;;
	private Vector<DatasetCollectionListener> m_removingListeners;
	private Vector<DatasetCollectionListener> m_removedListeners;
	private Vector<DatasetCollectionChangeOrderListener> m_orderChangedListeners;
	private Vector<DatasetCollectionRemoveAllListener> m_removingAllListeners;
	private Vector<DatasetCollectionRemoveAllListener> m_removedAllListeners;
	private Vector<DatasetCollectionRequireRefreshListener> m_requireRefreshListeners;
	
	/**
	 * Cached clip region wrapper. getClipRegion fills it lazily, setClipRegion updates or releases
	 * it, and clearHandle releases it.
	 */
	private GeoRegion m_clipRegion = null;
	/**
	 * Cached palette wrapper. getPalette fills it lazily, and setPalette and clearHandle release
	 * it.
	 */
	private Colors m_colors = null;
	

	/**
	 * Package-private constructor for code that already holds a native handle. The checks run in a
	 * fixed order: a zero handle gives IllegalArgumentException, a null datasource gives
	 * NullPointerException, and a datasource whose handle is zero gives IllegalArgumentException.
	 * The handle and owner are stored only after all three pass.
	 */
	DatasetImageCollection(long handle, Datasource datasource) {
		if (handle == 0L) {
			String message = InternalResource.loadString("handle",
					"Global_InvalidConstructorArgument",
					"data_resources");
			throw new IllegalArgumentException(message);
		}

		if (datasource == null) {
			String message = InternalResource.loadString("datasource",
					"Global_ArgumentNull",
					"data_resources");
			throw new NullPointerException(message);
		}

		if (datasource.getHandle() == 0L) {
			String message = InternalResource.loadString("datasource",
					"GlobalArgument_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(message);
		}

		this.setHandle(handle);
		this.m_datasource = datasource;
	}

	/**
	 * Sets no handle and no datasource here. It only stores "buildPyramid" in the inherited sender
	 * method name field.
	 */
	protected DatasetImageCollection() {
		this.m_senderMethodName = "buildPyramid";
	}

	/**
	 * 返回数据集集合中的成员个数。
	 * 
	 * @return 数据集集合中的成员的个数。
	 */
	public int getCount() {
		// get, add and insert call getCount for bounds checks and event positions, so they inherit
		// this guard and make one extra native round trip.
		if (this.getHandle() == 0L) {
			String message = InternalResource.loadString("getCount()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// Nothing is cached in Java, so every call asks the native side for the current count.
		return DatasetImageCollectionNative.jni_GetCount(this.getHandle());
	}
	
	/**
	 * 返回影像集合的波段数
	 * @return  影像集合的波段数
	 */
	public int getBandCount() {
		if (this.getHandle() == 0L) {
			String message = InternalResource.loadString("GetBandCount()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// getBandCount is the upper bound for getNoData and setNoData, so those methods also fail
		// here when the owner datasource is gone, even if this handle is nonzero.
		if (this.m_datasource == null || this.m_datasource.getHandle() == 0L) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		return DatasetImageCollectionNative.jni_GetBandCount(this.getHandle());
	}
	
	/**
	 * 返回影像集合指定波段的实际无值区间。
	 * @param index  实际无值区间的波段索引
	 * @return 影像集合指定波段的实际无值区间。
	 */
	public double getNoData(int index) {
		if (this.getHandle() == 0L) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		if (this.m_datasource == null || this.m_datasource.getHandle() == 0L) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// Valid band indexes run from 0 to getBandCount() - 1. With 3 bands, index 2 is accepted
		// and index 3 throws IndexOutOfBoundsException. getBandCount repeats both guards and makes
		// its own native call, so each read costs two native calls.
		if (index < 0 || index >= this.getBandCount()) {
			String message = InternalResource.loadString("index",
					"Global_IndexOutOfBounds",
					"data_resources");
			throw new IndexOutOfBoundsException(message);
		}
		return DatasetImageCollectionNative.jni_GetNoData(this.getHandle(), index);
	}
	
	/**
	 * 设置影像集合指定波段的实际无值区间。
	 * @param value 实际无值区间
	 * @param index  实际无值区间的波段索引
	 */
	public void setNoData(double value, int index) {
		if (this.getHandle() == 0L) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		if (this.m_datasource == null || this.m_datasource.getHandle() == 0L) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// Same range rule as getNoData. It is checked before anything is written, so an
		// out-of-range index leaves the native state untouched.
		if (index < 0 || index >= this.getBandCount()) {
			String message = InternalResource.loadString("index",
					"Global_IndexOutOfBounds",
					"data_resources");
			throw new IndexOutOfBoundsException(message);
		}
		DatasetImageCollectionNative.jni_SetNoData(this.getHandle(), value, index);
	}

	/**
	 * 根据别名获取集合成员数据集。若别名对应的数据集不存在,则返回null。
	 * @param aliasName 成员数据集的别名
	 * @return 获取集合成员DatasetImage对象
	 */
	public DatasetImage getDataset(String aliasName) {
		if (this.getHandle() == 0L) {
			String message = InternalResource.loadString(
					"get(String name)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// A zero handle from native leads to a null return. A nonzero handle is wrapped in a new
		// DatasetImage that shares this collection's datasource, so two calls with the same alias
		// return two distinct wrapper objects.
		long nativeHandle = DatasetImageCollectionNative.jni_GetSubDataset(
				this.getHandle(), aliasName);

		DatasetImage subDataset = null;
		if (nativeHandle != 0L) {
			subDataset = new DatasetImage(nativeHandle,
					this.m_datasource);
		}

		return subDataset;
	}

	/**
	 * 根据索引获取集合成员的别名。集合内成员数据集的位置从0开始。
	 * 
	 * @param index
	 *            成员数据集的索引值。
	 * @return 数据集集合中指定索引处的成员的别名。
	 */
	public String get(int index) {
		if (this.getHandle() == 0L) {
			String message = InternalResource.loadString("get(int index)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// The valid range is 0 to getCount() - 1. With 4 members, get(3) reaches native and get(4)
		// throws before any alias lookup.
		if (index < 0 || index >= this.getCount()) {
			String message = InternalResource.loadString("index",
					"Global_IndexOutOfBounds",
					"data_resources");
			throw new IndexOutOfBoundsException(message);
		}
		return DatasetImageCollectionNative
				.jni_GetAliasName(this.getHandle(), index);
	}

	/**
	 * 返回影像数据集集合中指定别名的子数据集的顺序值，顺序值从0开始。
	 * 
	 * @param aliasName
	 *            子数据集的别名
	 * @return 返回指定别名的子数据集的顺序，顺序值从0开始。
	 */
	public int indexOf(String aliasName) {
		if (this.getHandle() == 0L) {
			String message = InternalResource.loadString(
					"indexOf(String aliasName)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// The alias is passed through without a Java-side check, so the result for an unknown or
		// null alias is whatever the native side returns.
		return DatasetImageCollectionNative.jni_GetSubDatasetOrder(
				this.getHandle(), aliasName);
	}

	/**
	 * 返回别名集合。
	 *
	 */
	private String[] getAliasNames() {
		// Has no handle guard of its own. Its only caller is the static overload below, which
		// checks the handle first.
		return DatasetImageCollectionNative.jni_GetAliasNames(this
				.getHandle());
	}

	/**
	 * 返回别名集合。
	 *
	 */
	protected static String[] getAliasNames(
			DatasetImageCollection imageCollection) {
		// Returns null for a null or disposed collection instead of throwing, unlike the instance
		// methods.
		if (imageCollection == null || imageCollection.getHandle() == 0L) {
			return null;
		}
		return imageCollection.getAliasNames();
	}
	
	/**
	 * 获取影像数据集集合中的属性表。
	 * @return 影像数据集集合中的属性表。
	 */
	public DatasetVector getAttributeDataset() {
		if (this.getHandle() == 0L) {
			String message = InternalResource.loadString(
					"getAttributeTable()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// A zero handle from native gives null. Otherwise a new DatasetVector wrapper is made on
		// every call, bound to this collection's datasource.
		long nativeHandle = DatasetImageCollectionNative.jni_GetAttributeDataset(this
				.getHandle());
		DatasetVector datasetVector = null;
		if (nativeHandle != 0L) {
			datasetVector = new DatasetVector(nativeHandle, this.m_datasource);
		}

		return datasetVector;
	}
	/**
	 * 获取影像数据集的像素格式
	 * @return 返回影像数据集的像素格式。
	 */
	public PixelFormat getPixelFormat() {
		if (this.getHandle() == 0L) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		
		if (this.m_datasource == null || this.m_datasource.getHandle() == 0L) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		
		int value = DatasetImageCollectionNative
				.jni_GetPixelFormat(this.getHandle());
		// The native integer code is mapped to a PixelFormat constant through Enum.parseUGCValue.
		return (PixelFormat) Enum.parseUGCValue(PixelFormat.class, value);
	}

	/**
	 * 返回@Link#com.torrerio.data.DatasetImageCollection 是否有金字塔
	 * @return 返回@Link#com.torrerio.data.DatasetImageCollection  是否有金字塔,true为有金字塔,false为无金字塔。
	 */
	public boolean getHasPyramid() {
		if (this.getHandle() == 0L) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// Checks only the handle, not the owner datasource. buildPyramid calls this to decide
		// whether a native build is needed at all.
		return DatasetImageCollectionNative
				.jni_GetHasPyramid(this.getHandle());
	}

	/**
	 * 获取影像数据集集合的裁剪区域
	 * @return 返回影像数据集集合的裁剪区域。
	 */
	public GeoRegion getClipRegion() {
		if (this.getHandle() == 0L) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		
		if (this.m_datasource == null || this.m_datasource.getHandle() == 0L) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		
		// The region is fetched once and then reused. If native returns 0, the cache stays null
		// and the next call asks again. Every caller gets the same object, which is why
		// setClipRegion updates the cache in place rather than replacing it.
		if (this.m_clipRegion == null) {
			long nativeHandle = DatasetImageCollectionNative
					.jni_GetClipRegion(this.getHandle());

			if (nativeHandle != 0) {
				this.m_clipRegion = (GeoRegion) Geometry
						.createInstance(nativeHandle);
			}
		}

		return this.m_clipRegion;
	}

	/**
	 * 设置影像数据集集合的裁剪区域
	 * @param value 裁剪区域
	 */
	public void setClipRegion(GeoRegion value) {
		if (this.getHandle() == 0L) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		if (this.m_datasource == null || this.m_datasource.getHandle() == 0L) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		if (value == null) {
			// To clear, the cached wrapper's handle is cleared and the cache dropped before 0L
			// goes to native, so the next getClipRegion asks native again.
			if (this.m_clipRegion != null) {
				this.m_clipRegion.clearHandle();
				this.m_clipRegion = null;
			}
			DatasetImageCollectionNative.jni_SetClipRegion(this
					.getHandle(), 0L);
		} else {
			// A region whose handle is zero is rejected before any native call, leaving the
			// current clip region unchanged.
			if (value.getHandle() == 0L) {
				String message = InternalResource.loadString("value",
						"GlobalArgument_ObjectHasBeenDisposed",
						"data_resources");
				throw new IllegalArgumentException(message);
			}

			DatasetImageCollectionNative.jni_SetClipRegion(this
					.getHandle(), value.getHandle());

			// An existing cache is overwritten through an XML round trip, so a region returned
			// earlier by getClipRegion now holds the new value. With no cache, nothing is built
			// here, and the next get fetches from native.
			if (this.m_clipRegion != null) {
				this.m_clipRegion.fromXML(value.toXML());
			}
		}
		
		// Runs after the native call, so the Java object owning the passed handle is still
		// referenced while that call runs. In the null branch it is handed null.
		InternalHandleDisposable.makeSureNativeObjectLive(value);
	}

	/**
	 * 获取影像数据集集合的调色板
	 * @return 返回影像数据集集合的调色板。
	 */
	public Colors getPalette() {
		if (this.getHandle() == 0L) {
			String message = InternalResource.loadString(
					"getColorTable()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		if (this.m_datasource == null || this.m_datasource.getHandle() == 0L) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// The palette is cached once a nonzero native handle is returned. setPalette clears this
		// cache, so the next read after a set asks the native side again.
		if (this.m_colors == null) {
			long nativeHandle = DatasetImageCollectionNative
					.jni_GetColorTable(this.getHandle());
			if (nativeHandle != 0L) {
				m_colors = Colors.createInstance(nativeHandle, false);
			}
		}

		return this.m_colors;
	}

	/**
	 * 设置影像数据集集合的调色板。
	 * @param colors 数据集集合的调色板。
	 */
	public void setPalette(Colors colors) {
		if (this.getHandle() == 0L) {
			String message = InternalResource.loadString(
					"setColorTable(Colors colors)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		if (this.m_datasource == null || this.m_datasource.getHandle() == 0L) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// The two failures differ: a null palette gives NullPointerException, and a palette whose
		// handle is zero gives IllegalArgumentException.
		if (colors == null) {
			String message = InternalResource.loadString("colors",
					"Global_ArgumentNull",
					"data_resources");
			throw new NullPointerException(message);
		} else {
			if (InternalHandleDisposable.getHandle(colors) == 0) {
				String message = InternalResource.loadString("colors",
						"Handle_ObjectHasBeenDisposed",
						"data_resources");
				throw new IllegalArgumentException(message);
			}

			// The native side receives the handle of a new Colors built from colors by its
			// constructor, not the caller's own handle.
			Colors clonedcolors = new Colors(colors);
			long handle = InternalHandleDisposable.getHandle(clonedcolors);
			DatasetImageCollectionNative.jni_SetColorTable(
					this.getHandle(), handle);
			// Keeps the new Colors object referenced until after the native call has received its
			// handle.
			InternalHandleDisposable.makeSureNativeObjectLive(clonedcolors);
			// The old cached wrapper gets clearHandle before it is dropped, so an object from an
			// earlier getPalette call is not reused as the current palette.
			if (this.m_colors != null) {
				this.m_colors.clearHandle();
				this.m_colors = null;
			}
		}
	}

	/**
	 * 向数据集集合的末端添加数据集。<br>
	 * @param name  要添加进数据集集合的数据集名称。<br>
	 * @param aliasName 要添加到数据集结合中的数据集的别名。<br>
	 * @return 添加成功返回 true,否则返回 false。
	 */
	public boolean add(String name, String aliasName) {
		if (this.getHandle() == 0L) {
			String message = InternalResource.loadString(
					"add(String name,String aliasName)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// An empty name or alias is rejected with IllegalArgumentException. A null one throws
		// NullPointerException from equals instead.
		if (name.equals("") || aliasName.equals("")) {
			String message = InternalResource.loadString("params",
					"Datasets_NameIsOccupied",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		// The count is read before the native add, so it equals the position the appended member
		// takes. With 4 members, the added event reports index 4.
		int index = this.getCount();
		boolean result = DatasetImageCollectionNative.jni_Add(this
				.getHandle(), name, aliasName);

		if (result) {
			// The added event is sent only when the native add reports success, and the event
			// carries the alias, not the dataset name.
			this.fireAdded(new DatasetCollectionEvent(this, aliasName, index, false));
		}
		return result;
	}

	/**
	 * 将指定的数据集插入到数据集集合中。<br>
	 * @param name  要添加进数据集集合的数据集名称。<br>
	 * @param aliasName 要添加到数据集结合中的数据集的别名。<br>
	 * @param isTop 为 true 时表示添加到数据集集合的顶部，为 false 则添加到数据集集合的末端。<br>
	 * @return 添加成功返回 true,否则返回 false。
	 */
	public boolean add(String name, String aliasName, boolean isTop) {
		if (this.getHandle() == 0L) {
			String message = InternalResource.loadString(
					"add(String name,String aliasName ,boolean isTop)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		if (name.equals("") || aliasName.equals("")) {
			String message = InternalResource.loadString("params",
					"Datasets_NameIsOccupied",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		// The event position follows isTop: 0 when the member goes to the top, otherwise the count
		// read before the add. With 5 members and isTop false, the event reports 5.
		int index = 0;
		if (isTop) {
			index = 0;
		} else {
			index = this.getCount();
		}

		boolean result = DatasetImageCollectionNative.jni_Add1(
				this.getHandle(), name, aliasName, isTop);
		
		if (result) {
			fireAdded(new DatasetCollectionEvent(this, aliasName, index, false));
		}
		return result;
	}

	/**
	 * 将键值集合中的数据集插入到数据集集合中。键代表别名，值代表数据集名称。<br>
	 * @param aliasNameAndName 数据集的名称和别名键值集合。
	 * @return 添加成功返回 true,否则返回 false。
	 */
	public boolean add(Map<String, String> aliasNameAndName) {
		if (this.getHandle() == 0L) {
			String message = InternalResource.loadString(
					"add(Map<String, String> values)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// Map keys become aliases and values become dataset names. Both arrays are filled in one
		// pass, so aliasNames[i] pairs with names[i]. An empty map sends two empty arrays to
		// native, and a null map throws NullPointerException here. Entries get no empty-string
		// check, unlike the single add.
		int count = aliasNameAndName.keySet().toArray().length;
		String[] aliasNames = new String[count];
		String[] names = new String[count];

		Object[] keys = aliasNameAndName.keySet().toArray();
		for (int index = 0; index < count; ++index) {
			aliasNames[index] = (String) keys[index];
			names[index] = aliasNameAndName.get(aliasNames[index]);
		}

		boolean result = DatasetImageCollectionNative.jni_Add2(this
				.getHandle(), aliasNames, names);
		// A batch add sends one require-refresh event rather than an added event per member, so
		// added listeners hear nothing from this path.
		if (result) {
			fireRequireRefresh(new DatasetCollectionRequireRefreshEvent(this));
		}
		return result;
	}

	/**
	 * 将指定的数据集插入到数据集集合中。<br>
	 * @param name 要添加进数据集集合的数据集名称。
	 * @param aliasName 要添加到数据集结合中的数据集的别名。
	 * @param index 要添加到数据集结合中的位置。
	 * @return 添加成功返回 true,否则返回 false。
	 */
	public boolean insert(String name, String aliasName, int index) {
		if (this.getHandle() == 0L) {
			String message = InternalResource.loadString(
					"insert(String name, String aliasName, int index)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		if (name.equals("") || aliasName.equals("")) {
			String message = InternalResource.loadString("params",
					"Datasets_NameIsOccupied",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		// Insert accepts an index equal to the count, meaning after the last member. With 3
		// members, 0 through 3 are valid and 4 throws.
		if (index < 0 || index > this.getCount()) {
			String message = InternalResource.loadString("index",
					"Global_IndexOutOfBounds",
					"data_resources");
			throw new IndexOutOfBoundsException(message);
		}

		boolean result = DatasetImageCollectionNative.jni_Insert(this
				.getHandle(), name, aliasName, index);
		if (result) {
			// The event reports the requested index, and only after the native insert succeeds.
			fireAdded(new DatasetCollectionEvent(this, aliasName, index, false));
		}

		return result;
	}

	/**
	 * 将指定数据集集合中的所有数据集添加到当前数据集集合的末尾位置。<br>
	 * @param datasetImageCollection 要合并的数据集集合。
	 * @return 合并成功返回 true，否则返回 false。
	 */
	public boolean append(DatasetImageCollection datasetImageCollection) {
		if (this.getHandle() == 0L) {
			String message = InternalResource
					.loadString(
							"append(DatasetImageCollection datasetCollection)",
							"Handle_ObjectHasBeenDisposed",
							"data_resources");
			throw new IllegalStateException(message);
		}
		// A null argument throws NullPointerException here, and a disposed one gives
		// IllegalArgumentException.
		if (datasetImageCollection.getHandle() == 0L) {
			String message = InternalResource.loadString(
					"datasetCollection",
					"GlobalArgument_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(message);
		}

		boolean result = DatasetImageCollectionNative.jni_Append(this
				.getHandle(), datasetImageCollection.getHandle());
		// Appended members raise no added events, only one refresh request on success.
		if (result) {
			this.fireRequireRefresh(new DatasetCollectionRequireRefreshEvent(
					this));
		}
		return result;
	}

	/**
	 * 根据数据集的别名删除集合中指定的数据集。
	 * @param aliasName 要删除指定数据集的别名。
	 * @return 删除成功返回 true，否则返回 false。
	 */
	public boolean remove(String aliasName) {
		if (this.getHandle() == 0L) {
			String message = InternalResource.loadString(
					"remove(String aliasName)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		boolean result = false;
		// The position is read while the member is still present, because both the removing and
		// removed events report it.
		int index = DatasetImageCollectionNative.jni_GetSubDatasetOrder(
				this.getHandle(), aliasName);
		DatasetCollectionEvent removingArgs = new DatasetCollectionEvent(this,
				aliasName, index, false);
		// Listeners can cancel through the event object. The native remove runs only if isCancel()
		// is still false after every removing listener has run, and a cancel returns false.
		this.fireRemoving(removingArgs);
		if (!removingArgs.isCancel()) {
			result = DatasetImageCollectionNative.jni_Remove(this
					.getHandle(), aliasName);
			// Once the removal is not cancelled, the removed event is sent whatever the native
			// call returned, and it carries the index from before the removal.
			this.fireRemoved(new DatasetCollectionEvent(this, aliasName, index, false));
		}
		return result;
	}

	/**
	 * 根据数据集的所在的位置删除集合中指定的数据集。
	 * @param index 要删除指定数据集的位置。
	 * @return 删除成功返回 true，否则返回 false。
	 */
	public boolean remove(int index) {
		if (this.getHandle() == 0L) {
			String message = InternalResource.loadString(
					"remove(int index)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		boolean result = false;
		// Has no Java-side bounds check. The alias at that index is read before removal so that
		// both events can name the member.
		String aliasName = DatasetImageCollectionNative.jni_GetAliasName(
				this.getHandle(), index);
		DatasetCollectionEvent removingArgs = new DatasetCollectionEvent(this,
				aliasName, index, false);
		fireRemoving(removingArgs);
		if (!removingArgs.isCancel()) {
			result = DatasetImageCollectionNative.jni_Remove1(this
					.getHandle(), index);
			fireRemoved(new DatasetCollectionEvent(this, aliasName,
					index, false));
		}
		return result;
	}

	/**
	 * 移除集合中所有的数据集。<br>
	 *
	 * @return 移除成功返回 true，否则返回 false。
	 */
	public boolean removeAll() {
		if (this.getHandle() == 0L) {
			String message = InternalResource.loadString(
					"removeAll()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// If a removing-all listener cancels, this returns false without touching native state and
		// sends no removed-all event.
		boolean result = false;
		DatasetCollectionRemoveAllEvent removingAllArgs = new DatasetCollectionRemoveAllEvent(
				this, false);
		this.fireRemovingAll(removingAllArgs);
		if (!removingAllArgs.isCancel()) {
			result = DatasetImageCollectionNative
					.jni_RemoveAll(this.getHandle());
			// Sent whenever the removal was not cancelled, independent of the native result.
			this.fireRemovedAll(new DatasetCollectionRemoveAllEvent(this, false));
		}
		return result;
	}

	/**
	 * 同步影像集合的段信息与金字塔的段信息。
	 */
	public boolean synchronize() {
		if (this.getHandle() == 0L) {
			String message = InternalResource.loadString(
					"synchronize()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		boolean result = DatasetImageCollectionNative
				.jni_Synchronize(this.getHandle());
		// A successful synchronize asks listeners to refresh, and no per-member events are sent.
		if (result) {
			this.fireRequireRefresh(new DatasetCollectionRequireRefreshEvent(
					this));
		}
		return result;
	}

	/**
	 * 根据数据集的别名修改集合中指定数据集的顺序
	 * @param aliasName
	 *            要修改顺序的数据集在集合中的别名。
	 * @param index
	 *            数据集在集合中的新位置。
	 * @return 修改成功返回 true，否则返回 false。
	 */
	public boolean changeOrder(String aliasName, int index) {
		if (this.getHandle() == 0L) {
			String message = InternalResource.loadString(
					"changeOrder(String aliasName, int position)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// The old position is captured before the move so the event carries both ends. Moving an
		// alias from position 2 to 0 reports 2 and 0.
		int oldPostion = DatasetImageCollectionNative.jni_GetSubDatasetOrder(
				this.getHandle(), aliasName);
		boolean result = DatasetImageCollectionNative.jni_ChangeOrder(this
				.getHandle(), aliasName, index);
		// No Java-side range check is made on the new index. The event goes out only when the
		// native move succeeds.
		if (result) {
			fireOrderChanged(new DatasetCollectionChangeOrderEvent(this,
					aliasName, oldPostion, index));
		}
		return result;
	}

	/**
	 * 创建金字塔
	 * @return {@code true} 表示成功,否则，false。
	 */
	public boolean buildPyramid() {
		if (this.getHandle() == 0L) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		if (this.m_datasource == null || this.m_datasource.getHandle() == 0L) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		boolean success = false;
		// An existing pyramid counts as success and skips the native build entirely.
		if (!this.getHasPyramid()) {
			// A self event handle built from this object is created for the duration of the build
			// and passed with it. clearSelfEventHandle releases it right after the native call
			// returns.
			m_selfEventHandle = DatasetImageCollectionNative
					.jni_NewSelfEventHandle(this);
			success = DatasetImageCollectionNative
					.jni_BuildPyramid(this.getHandle(), m_selfEventHandle);

			this.clearSelfEventHandle();
		} else {
			success = true;
		}
		return success;
	}

	/**
	 * 删除金字塔
	 *
	 * @return {@code true} 表示成功,否则，false。
	 */
	public boolean removePyramid() {
		if (this.getHandle() == 0L) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		if (this.m_datasource == null || this.m_datasource.getHandle() == 0L) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// Unlike buildPyramid, this does not check getHasPyramid first. The native result is
		// returned unchanged.
		return DatasetImageCollectionNative.jni_RemovePyramid(this
				.getHandle());
	}

	/**
	 * 更新金字塔
	 * @param value
	 *            需要更新的数据范围
	 * @return {@code true} 表示成功，否则，false。
	 */
	public boolean updatePyramid(Rectangle2D value) {
		if (this.getHandle() == 0L) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (this.m_datasource == null || this.m_datasource.getHandle() == 0L) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// The rectangle is passed as left, bottom, right, top. A null value throws
		// NullPointerException, but only after the handle and owner checks.
		return DatasetImageCollectionNative.jni_UpdatePyramid(this.getHandle(),
				value.getLeft(), value.getBottom(), value.getRight(),
				value.getTop());
	}

	/**
	 * 指定 name 是否可用作影像数据集集合中成员影像数据集的别名。
	 *
	 * @param name 指定的别名。
	 * @return 是返回 true , 否则返回 false。
	 */
	public boolean isAvailableAliasName(String name) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"isAvailableAliasName(String name)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (this.m_datasource == null || this.m_datasource.getHandle() == 0L) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// Passes the owner datasource's handle along with the collection's own handle, which is
		// why both must be live.
		return DatasetImageCollectionNative.jni_IsAvailableAliasName(
				this.getHandle(), this.m_datasource.getHandle(), name);
	}

	/**
	 * 获取 name 的合法别名, 如果 name 本身是合法别名, 则返回 name 本身.
	 *
	 * @param name 指定的别名.
	 * @return 和 name 相同的可用别名.
	 */
	public String getAvailableAliasName(String name) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"getAvailableAliasName(String name)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (this.m_datasource == null || this.m_datasource.getHandle() == 0L) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// Same two handles as isAvailableAliasName. The returned string comes from native without
		// further checks.
		return DatasetImageCollectionNative.jni_GetAvailableAliasName(
				this.getHandle(), this.m_datasource.getHandle(), name);
	}

	/**
	 * 重命名该别名代表的数据集
	 *
	 * @param aliasName 要修改的数据集的别名 
	 * @param newAliasName 新的别名 
	 * @return 修改成功返回 true，否则返回 false。
	 */
	public boolean rename(String aliasName, String newAliasName) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"rename(String aliasName,String newAliasName)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// Both aliases must be non-empty, and a null one throws NullPointerException from equals.
		if (aliasName.equals("") || newAliasName.equals("")) {
			String message = InternalResource.loadString("params",
					"Datasets_NameIsOccupied",
					"data_resources");
			throw new IllegalArgumentException(message);
		}

		boolean result = false;
		// 触发该数据集被重命名的事件
		DatasetCollectionRenameEvent datasetRenamingArgs = new DatasetCollectionRenameEvent(
				this, aliasName, newAliasName, false);
		this.fireRenaming(datasetRenamingArgs);
		// Cancelling the renaming event skips both the native rename and the renamed event, and
		// returns false. Otherwise the renamed event is sent with a fresh event object, whatever
		// the native result.
		if (!datasetRenamingArgs.isCancel()) {
			result = DatasetImageCollectionNative.jni_Rename(this
					.getHandle(), aliasName, newAliasName);
			// 触发该数据集已经被重命名的事件
			this.fireRenamed(new DatasetCollectionRenameEvent(this, aliasName,
					newAliasName, false));
		}
		return result;
	}

	@Override
	protected void clearSelfEventHandle() {
		// Deletes the native event handle only when one is held, then zeroes the field, so a
		// second call does nothing.
		if (m_selfEventHandle != 0L) {
			DatasetImageCollectionNative.jni_DeleteSelfEventHandle(m_selfEventHandle);
			m_selfEventHandle = 0;
		}
	}
	
	@Override
	protected void clearHandle() {
		// The cached clip region and palette wrappers are cleared before the handle becomes 0.
		// After that, every method with the zero-handle guard throws IllegalStateException, and
		// the static getAliasNames returns null.
		if(null != m_clipRegion) {
			m_clipRegion.clearHandle();
			m_clipRegion = null;
		}
		if(null != m_colors) {
			m_colors.clearHandle();
			m_colors = null;
		}
		this.setHandle(0);
	}
	
	/**
	 * 增加数据集重命名时的事件监听器。
	 * <p>
	 * 当数据集集合中的子数据集的名称发生改变时，会触发该事件。
	 *
	 * @param l 数据集集合的重命名事件监听器。
	 */
	public synchronized void addRenamingListener(
			DatasetCollectionRenameListener l) {
		// Lists are created lazily under the object lock, duplicates are skipped via contains, and
		// new listeners go to the front. The fire methods walk from the end, so the earliest
		// registration is called first: adding A then B stores [B, A], and firing calls A then B.
		if (this.m_renamingListeners == null)
			this.m_renamingListeners = new Vector<DatasetCollectionRenameListener>();

		if (!this.m_renamingListeners.contains(l))
			this.m_renamingListeners.insertElementAt(l, 0);
	}

	/**
	 * 移除数据集重命名时的事件监听器
	 *
	 * @param l 数据集集合的重命名事件监听器。
	 */
	public synchronized void removeRenamingListener(
			DatasetCollectionRenameListener l) {
		// Removing a listener that was never added, or from a list never created, does nothing.
		if (this.m_renamingListeners != null
				&& this.m_renamingListeners.contains(l))
			this.m_renamingListeners.remove(l);
	}

	/**
	 * 增加数据集已经被重命名时的事件监听器。
	 * <p>
	 * 当数据集集合中的子数据集被重命名时，会触发该事件。
	 *
	 * @param l 数据集集合的重命名事件监听器。
	 */
	public synchronized void addRenamedListener(
			DatasetCollectionRenameListener l) {
		// Same lazy, duplicate-free front insertion as addRenamingListener, for the list notified
		// after the native rename.
		if (this.m_renamedListeners == null)
			this.m_renamedListeners = new Vector<DatasetCollectionRenameListener>();

		if (!this.m_renamedListeners.contains(l))
			this.m_renamedListeners.insertElementAt(l, 0);
	}

	/**
	 * 移除数据集已经被重命名时的事件监听器
	 *
	 * @param l 数据集集合的重命名事件监听器。
	 */
	public synchronized void removeRenamedListener(
			DatasetCollectionRenameListener l) {
		if (this.m_renamedListeners != null
				&& this.m_renamedListeners.contains(l))
			this.m_renamedListeners.remove(l);
	}

	/**
	 * Not synchronized, and the loop reads the live Vector, not a snapshot. All listeners receive
	 * one event object, and rename reads isCancel() from it after this loop.
	 */
	protected void fireRenaming(DatasetCollectionRenameEvent datasetRenameArgs) {
		if (this.m_renamingListeners != null) {
			Vector<DatasetCollectionRenameListener> listeners = this.m_renamingListeners;
			for (int i = listeners.size() - 1; i >= 0; --i) {
				DatasetCollectionRenameListener listener = listeners.elementAt(i);
				listener.datasetCollectionRename(datasetRenameArgs);
			}
		}
	}

	/**
	 * Uses the same datasetCollectionRename callback as fireRenaming, so a listener can tell the
	 * phase only by the list it was added to.
	 */
	protected void fireRenamed(DatasetCollectionRenameEvent datasetRenameArgs) {
		if (this.m_renamedListeners != null) {
			Vector<DatasetCollectionRenameListener> listeners = this.m_renamedListeners;
			for (int i = listeners.size() - 1; i >= 0; --i) {
				DatasetCollectionRenameListener listener = listeners.elementAt(i);
				listener.datasetCollectionRename(datasetRenameArgs);
			}
		}
	}

	/**
	 * 增加数据集从集合中移除时的事件监听器。
	 * <p>
	 * 当数据集集合中的子数据从数据集集合中移除时，会触发该事件。
	 *
	 * @param l 数据集集合的移除事件监听器。
	 */
	public synchronized void addRemovingListener(DatasetCollectionListener l) {
		// Removing listeners get the cancellable event that both remove overloads check before
		// calling native.
		if (this.m_removingListeners == null)
			this.m_removingListeners = new Vector<DatasetCollectionListener>();

		if (!this.m_removingListeners.contains(l))
			this.m_removingListeners.insertElementAt(l, 0);
	}

	/**
	 * 移除数据集从集合中移除时的事件监听器。
	 *
	 * @param l 数据集集合的移除事件监听器。
	 */
	public synchronized void removeRemovingListener(DatasetCollectionListener l) {
		// Does nothing for a listener that is absent or when the list was never created.
		if (this.m_removingListeners != null
				&& this.m_removingListeners.contains(l))
			this.m_removingListeners.remove(l);
	}

	/**
	 * 增加数据集已经从集合中移除时的事件监听器。
	 * <p>
	 * 当数据集集合中的子数据从数据集集合中移除后，会触发该事件。
	 *
	 * @param l 数据集集合的移除事件监听器。
	 */
	public synchronized void addRemovedListener(DatasetCollectionListener l) {
		// Same lazy, duplicate-free front insertion for the list notified after a removal.
		if (this.m_removedListeners == null)
			this.m_removedListeners = new Vector<DatasetCollectionListener>();

		if (!this.m_removedListeners.contains(l))
			this.m_removedListeners.insertElementAt(l, 0);
	}

	/**
	 * 移除数据集从集合中移除时的事件监听器。
	 *
	 * @param l 数据集集合的移除事件监听器。
	 */
	public synchronized void removeRemovedListener(DatasetCollectionListener l) {
		if (this.m_removedListeners != null
				&& this.m_removedListeners.contains(l))
			this.m_removedListeners.remove(l);
	}

	/**
	 * Walks back to front, so the oldest registration runs first. Both remove overloads read the
	 * cancel flag only after this returns.
	 */
	protected void fireRemoving(DatasetCollectionEvent datasetArgs) {
		if (this.m_removingListeners != null) {
			Vector<DatasetCollectionListener> listeners = this.m_removingListeners;
			for (int i = listeners.size() - 1; i >= 0; --i) {
				DatasetCollectionListener listener = listeners.elementAt(i);
				listener.datasetCollection(datasetArgs);
			}
		}
	}

	/**
	 * Shares the DatasetCollectionListener type and callback with fireRemoving, so the phase is
	 * known only from the list the listener joined.
	 */
	protected void fireRemoved(DatasetCollectionEvent datasetArgs) {
		if (this.m_removedListeners != null) {
			Vector<DatasetCollectionListener> listeners = this.m_removedListeners;
			for (int i = listeners.size() - 1; i >= 0; --i) {
				DatasetCollectionListener listener = listeners.elementAt(i);
				listener.datasetCollection(datasetArgs);
			}
		}
	}

	/**
	 * 增加移除所有数据集时的事件监听器。
	 * <p>
	 * 当调用 removeAll() 方法移除所有子数据集时，会触发该事件。
	 *
	 * @param l 数据集集合的移除所有数据集事件监听器。
	 */
	public synchronized void addRemovingAllListener(
			DatasetCollectionRemoveAllListener l) {
		// Removing-all listeners can cancel removeAll through the event passed to them.
		if (this.m_removingAllListeners == null)
			this.m_removingAllListeners = new Vector<DatasetCollectionRemoveAllListener>();

		if (!this.m_removingAllListeners.contains(l))
			this.m_removingAllListeners.insertElementAt(l, 0);
	}

	/**
	 * 移除移除所有数据集时的事件监听器
	 *
	 * @param l 数据集集合的移除所有数据集事件监听器。
	 */
	public synchronized void removeRemovingAllListener(
			DatasetCollectionRemoveAllListener l) {
		if (this.m_removingAllListeners != null
				&& this.m_removingAllListeners.contains(l))
			this.m_removingAllListeners.remove(l);
	}

	/**
	 * 增加已移除所有数据集时的事件监听器。
	 * <p>
	 * 当调用 removeAll() 方法移除所有子数据集后，会触发该事件。
	 *
	 * @param l 数据集集合的移除所有数据集事件监听器。
	 */
	public synchronized void addRemovedAllListener(
			DatasetCollectionRemoveAllListener l) {
		// Same lazy, duplicate-free front insertion for the list notified after removeAll.
		if (this.m_removedAllListeners == null)
			this.m_removedAllListeners = new Vector<DatasetCollectionRemoveAllListener>();

		if (!this.m_removedAllListeners.contains(l))
			this.m_removedAllListeners.insertElementAt(l, 0);
	}

	/**
	 * 移除已移除所有数据集时的事件监听器
	 *
	 * @param l 数据集集合的移除所有数据集事件监听器。
	 */
	public synchronized void removeRemovedAllListener(
			DatasetCollectionRemoveAllListener l) {
		if (this.m_removedAllListeners != null
				&& this.m_removedAllListeners.contains(l))
			this.m_removedAllListeners.remove(l);
	}

	/**
	 * removeAll checks isCancel() on this same event object once the loop ends.
	 */
	protected void fireRemovingAll(DatasetCollectionRemoveAllEvent datasetArgs) {
		if (this.m_removingAllListeners != null) {
			Vector<DatasetCollectionRemoveAllListener> listeners = this.m_removingAllListeners;
			for (int i = listeners.size() - 1; i >= 0; --i) {
				DatasetCollectionRemoveAllListener listener = listeners
						.elementAt(i);
				listener.datasetCollectionRemoveAll(datasetArgs);
			}
		}
	}

	/**
	 * Sent by removeAll whenever it was not cancelled.
	 */
	protected void fireRemovedAll(DatasetCollectionRemoveAllEvent datasetArgs) {
		if (this.m_removedAllListeners != null) {
			Vector<DatasetCollectionRemoveAllListener> listeners = this.m_removedAllListeners;
			for (int i = listeners.size() - 1; i >= 0; --i) {
				DatasetCollectionRemoveAllListener listener = listeners
						.elementAt(i);
				listener.datasetCollectionRemoveAll(datasetArgs);
			}
		}
	}

	/**
	 * 增加数据集添加到集合时的事件监听器。
	 * <p>
	 * 当数据增加到数据集集合后，会触发该事件。
	 *
	 * @param l 数据集集合的添加事件监听器。
	 */
	public synchronized void addAddedListener(DatasetCollectionListener l) {
		// Added listeners hear only single-member adds and inserts.
		if (this.m_addedListeners == null)
			this.m_addedListeners = new Vector<DatasetCollectionListener>();

		if (!this.m_addedListeners.contains(l))
			this.m_addedListeners.insertElementAt(l, 0);
	}

	/**
	 * 移除数据集添加到集合时的事件监听器
	 *
	 * @param l 数据集集合的添加事件监听器。
	 */
	public synchronized void removeAddedListener(DatasetCollectionListener l) {
		if (this.m_addedListeners != null && this.m_addedListeners.contains(l))
			this.m_addedListeners.remove(l);
	}

	/**
	 * Fired by both single-alias add overloads and by insert, each after native success. The map
	 * add, append and synchronize fire require-refresh instead.
	 */
	protected void fireAdded(DatasetCollectionEvent datasetArgs) {
		if (this.m_addedListeners != null) {
			Vector<DatasetCollectionListener> listeners = this.m_addedListeners;
			for (int i = listeners.size() - 1; i >= 0; --i) {
				DatasetCollectionListener listener = listeners.elementAt(i);
				listener.datasetCollection(datasetArgs);
			}
		}
	}

	/**
	 * 增加数据集集合中数据集顺序发生改变的事件监听器。
	 * <p>
	 * 当数据集集合中的子数据集的顺序发生改变时，会触发该事件。
	 *
	 * @param l 数据集集合的顺序发生改变事件监听器。
	 */
	public synchronized void addOrderChangedListener(
			DatasetCollectionChangeOrderListener l) {
		// Same lazy, duplicate-free front insertion for order-change listeners.
		if (this.m_orderChangedListeners == null)
			this.m_orderChangedListeners = new Vector<DatasetCollectionChangeOrderListener>();

		if (!this.m_orderChangedListeners.contains(l))
			this.m_orderChangedListeners.insertElementAt(l, 0);
	}

	/**
	 * 移除数据集集合中数据集顺序发生改变的事件监听器。
	 *
	 * @param l 数据集集合的顺序发生改变事件监听器。
	 */
	public synchronized void removeOrderChangedListener(
			DatasetCollectionChangeOrderListener l) {
		if (this.m_orderChangedListeners != null
				&& this.m_orderChangedListeners.contains(l))
			this.m_orderChangedListeners.remove(l);
	}

	/**
	 * Only changeOrder fires this, after a successful native move, with the old and new positions.
	 */
	protected void fireOrderChanged(DatasetCollectionChangeOrderEvent datasetArgs) {
		if (this.m_orderChangedListeners != null) {
			Vector<DatasetCollectionChangeOrderListener> listeners = this.m_orderChangedListeners;
			for (int i = listeners.size() - 1; i >= 0; --i) {
				DatasetCollectionChangeOrderListener listener = listeners
						.elementAt(i);
				listener.datasetCollectionChangeOrder(datasetArgs);
			}
		}
	}

	/**
	 * 添加数据集集合需要刷新时的事件监听器。
	 * <p>
	 * 当数据集集合通知外部需要刷新时会触发该事件。比如批量添加数据集、追加数据集集合、同步等情况。
	 *
	 * @param l 数据集集合请求刷新事件监听器。
	 */
	public synchronized void addRequireRefreshListener(
			DatasetCollectionRequireRefreshListener l) {
		// Same lazy, duplicate-free front insertion. This list covers edits that change several
		// members at once.
		if (this.m_requireRefreshListeners == null)
			this.m_requireRefreshListeners = new Vector<DatasetCollectionRequireRefreshListener>();

		if (!this.m_requireRefreshListeners.contains(l))
			this.m_requireRefreshListeners.insertElementAt(l, 0);
	}

	/**
	 * 移除数据集集合需要刷新时的事件监听器。
	 * <p>
	 * 当数据集集合通知外部需要刷新时会触发该事件。比如批量添加数据集、追加数据集集合、同步等情况。
	 *
	 * @param l 数据集集合请求刷新事件监听器。
	 */
	public synchronized void removeRequireRefreshListener(
			DatasetCollectionRequireRefreshListener l) {
		if (this.m_requireRefreshListeners != null
				&& this.m_requireRefreshListeners.contains(l))
			this.m_requireRefreshListeners.remove(l);
	}

	/**
	 * Fired after a successful map add, append or synchronize. Listeners get no detail about which
	 * members changed, only that the collection should be reread.
	 */
	protected void fireRequireRefresh(DatasetCollectionRequireRefreshEvent datasetArgs) {

		if (this.m_requireRefreshListeners != null) {
			Vector<DatasetCollectionRequireRefreshListener> listeners = this.m_requireRefreshListeners;
			for (int i = listeners.size() - 1; i >= 0; --i) {
				DatasetCollectionRequireRefreshListener listener = listeners
						.elementAt(i);
				listener.datasetCollectionRequireRefresh(datasetArgs);
			}
		}
	}

}
