/*
 * Wraps a native volume dataset made of stacked slices, and reaches its size, statistics,
 * per-slice values, slice names, pyramid, color table and clip region through calls on a native
 * handle. Every public method except getHasPyramid first checks that its own handle and its owning
 * datasource's handle are nonzero. It then checks any column, row or slice index against bounds
 * read fresh from native code, and only then calls into native code. Two lazily filled caches, the
 * clip region and the color table, hold Java wrappers around native objects; the setters drop or
 * refresh them, and clearHandle releases both before zeroing the handle. Adding and deleting
 * slices share one lock.
 */
package com.torrerio.data;

import java.util.HashMap;

public class DatasetVolume extends Dataset {
	// / <summary>
	// / 体的数据集,可为单波段或多波段
	// / </summary>
	private GeoRegion m_clipRegion = null;

	/**
	 * Cached wrapper for the native color table. getColorTable fills it on first read, and
	 * setColorTable and clearHandle release and drop it.
	 */
	private Colors m_colors;

	/**
	 * Static, so a single lock object is shared by all DatasetVolume instances. It is held around
	 * adding and deleting slices, so the native change and the slice-count reads beside it do not
	 * interleave with another such call made through this class.
	 */
	private static Integer m_lock = new Integer(0);

	/**
	 * Rejects a zero handle, or a null or disposed datasource, before storing anything, so an
	 * object built here starts with a live handle and a live owner. The datasource goes into the
	 * inherited field that every later owner guard reads.
	 */
	protected DatasetVolume(long handle, Datasource datasource) {
		super();
		if (handle == 0) {
			String message = InternalResource.loadString("handle",
					"Global_InvalidConstructorArgument", "data_resources");
			throw new IllegalArgumentException(message);
		}
		if (datasource == null) {
			String message = InternalResource.loadString("datasource",
					"Global_ArgumentNull", "data_resources");
			throw new NullPointerException(message);
		}
		if (datasource.getHandle() == 0) {
			String message = InternalResource.loadString("datasource",
					"GlobalArgument_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalArgumentException(message);
		}
		setHandle(handle);
		m_datasource = datasource;
	}

	/**
	 * Does not set a handle; it only fills the inherited sender name with buildPyramid, the one
	 * method in this class that creates a self event handle. The handle-taking constructor does
	 * not set this name.
	 */
	protected DatasetVolume() {
		super();
		this.m_senderMethodName = "buildPyramid";
	}

	/// <summary>Gets the width of the dataset in pixels.</summary>
	/// <returns>An int value that represents the width of the dataset</returns>
	public int getWidth() {
		// First of the two guards repeated throughout the class. A zero own handle means this
		// wrapper has been released, since clearHandle sets it to 0. A null or zeroed datasource
		// means the owner is gone. Either case throws IllegalStateException before any native
		// call.
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Width in columns; getValue and setValue use it as the exclusive column bound, so valid
		// columns run from 0 to width minus 1.
		return DatasetVolumeNative.jni_GetWidth(getHandle());
	}

	/// <summary>Gets the height of the dataset.</summary>
	/// <returns>An integer that represents the height of the dataset</returns>
	public int getHeight() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Height in rows; getValue and setValue use it as the exclusive row bound.
		return DatasetVolumeNative.jni_GetHeight(getHandle());
	}

	/// <summary>Gets the size of block file structure.</summary>
	public BlockSizeOption getBlockSizeOption() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		int nType = DatasetVolumeNative.jni_GetBlockSize(getHandle());
		// Native code returns an integer code, and Enum.parseUGCValue maps it back to the matching
		// BlockSizeOption constant.
		return (BlockSizeOption) Enum.parseUGCValue(BlockSizeOption.class, nType);
	}

	/// <summary>
	/// <para>Gets the clipping region of the dataset.</para>
	/// <para>The region is read once from the dataset and cached; returns null if no clipping region is set.</para>
	/// </summary>
	/// <returns>The clipping region</returns>
	public GeoRegion getClipRegion() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Native code is asked only while the cache is empty. A zero region handle means no clip
		// region is set, so null is returned and the next call asks native code again.
		if (m_clipRegion == null) {
			long regionHandle = DatasetVolumeNative.jni_GetClipRegion(getHandle());
			if (regionHandle != 0) {
				// Wraps the native region once; later calls return this same wrapper until
				// setClipRegion or clearHandle drops it.
				m_clipRegion = (GeoRegion) Geometry.createInstance(regionHandle);
			}
		}
		return m_clipRegion;
	}

	/// <summary>
	/// <para>Defines a clip region to clip the dataset.</para>
	/// <para>If the clip region is set to null, the clip region will be cancelled.</para>
	/// </summary>
	public void setClipRegion(GeoRegion value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Null cancels the clip. The cached wrapper's handle is released and the field reset, then
		// native code is told with a zero region handle.
		if (value == null) {
			if (m_clipRegion != null) {
				m_clipRegion.clearHandle();
				m_clipRegion = null;
			}
			DatasetVolumeNative.jni_SetClipRegion(getHandle(), 0);
		} else {
			// A non-null region must still own a native object, because its handle is passed
			// straight to native code; a released region throws IllegalArgumentException.
			if (value.getHandle() == 0) {
				String message = InternalResource.loadString("value",
						"GlobalArgument_ObjectHasBeenDisposed", "data_resources");
				throw new IllegalArgumentException(message);
			}
			DatasetVolumeNative.jni_SetClipRegion(getHandle(), value.getHandle());
			// An existing cached wrapper is refreshed from the caller's region through an XML
			// round trip instead of being swapped for it, so the cache never becomes the caller's
			// object. With no cache, nothing is built here, and the next getClipRegion reads the
			// region from native code.
			if (m_clipRegion != null) {
				m_clipRegion.fromXML(value.toXML());
			}
		}

		// Runs on both branches after the native call. Using value here keeps the caller's region
		// reachable until native code has finished with its handle; in the null branch it is given
		// null.
		InternalHandleDisposable.makeSureNativeObjectLive(value);
	}

	/// <summary>
	/// 获取当前Volume数据集统计结果
	/// </summary>
	public HashMap<Integer, StatisticsResult> getVolumeStatisticsResult() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("statictic(StatisticMode mode)",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Keys are the slice indexes written by native code, not loop positions. An empty map
		// means no slice reported statistics. Each call builds new StatisticsResult wrappers, so
		// two calls never return the same objects.
		HashMap<Integer, StatisticsResult> result = new HashMap<Integer, StatisticsResult>();
		StatisticsResult statisticsResult = null;
		// Both output arrays are sized from the current slice count; native code fills slot i with
		// a slice index and a statistics handle. Slots whose handle stays zero are skipped.
		int count = getSliceCount();
		int[] indexArray = new int[count];
		long[] objHandle = new long[count];
		DatasetVolumeNative.jni_GetRasterStatisticsResult(getHandle(), indexArray, objHandle);
		for (int i = 0; i < count; i++)
		{
			// Example: with 3 slices, if native code writes indexes 0, 1, 2 and handles h0, 0, h2,
			// the loop wraps h0 and h2 only and the map holds keys 0 and 2.
			if (objHandle[i] != 0) {
				statisticsResult = new StatisticsResult(objHandle[i]);
				result.put(indexArray[i], statisticsResult);
			}
		}
		return result;
	}

	/// <summary>Returns True if the dataset has LOD pyramid.</summary>
	/// <returns>
	/// <para>Returns True if the dataset has LOD pyramid; otherwise, it returns False.</para>
	/// </returns>
	public boolean getHasPyramid() {
		// Only the own handle is checked here, not the owning datasource. buildPyramid calls this
		// after running both of its own guards.
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		return DatasetVolumeNative.jni_GetHasPyramid(getHandle());
	}

	/// <summary>Gets the count of the slice.</summary>
	public int getSliceCount() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getSliceCount()",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Read from native code on every call and never cached in Java. Every slice-index check in
		// the class calls it, so each check also repeats both guards and makes one more native
		// call.
		return DatasetVolumeNative.jni_GetSliceCount(getHandle());
	}

	/// <summary>Gets the no value of the slice.</summary>
	public double getNoData(int index) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// The upper bound is the live slice count. With 4 slices, indexes 0 to 3 pass and 4 or -1
		// throw IndexOutOfBoundsException.
		if (index < 0 || index >= this.getSliceCount()) {
			String message = InternalResource.loadString("index",
					"Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(message);
		}
		return DatasetVolumeNative.jni_GetNoData(getHandle(), index);
	}

	/// <summary>Sets the no value of the slice.</summary>
	public void setNoData(double value, int index) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (index < 0 || index >= this.getSliceCount()) {
			String message = InternalResource.loadString("index",
					"Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(message);
		}
		// Stores the no-data value for the one slice named by index; other slices keep their own.
		DatasetVolumeNative.jni_SetNoData(getHandle(), value, index);
	}

	/// <summary>Gets the minvalue among all values of the slice.</summary>
	public double getMinValue(int index) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (index < 0 || index >= this.getSliceCount()) {
			String message = InternalResource.loadString("index",
					"Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(message);
		}
		// Per-slice minimum through its own native entry point; the no-argument overload below
		// covers all slices.
		return DatasetVolumeNative.jni_GetMinValue1(getHandle(), index);
	}

	/// <summary>Gets the maxvalue among all values of the slice.</summary>
	public double getMaxValue(int index) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (index < 0 || index >= this.getSliceCount()) {
			String message = InternalResource.loadString("index",
					"Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(message);
		}
		return DatasetVolumeNative.jni_GetMaxValue1(getHandle(), index);
	}

	/// <summary>Gets the minvalue among all values of the all slices.</summary>
	public double getMinValue() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Minimum over all slices. No index is involved, so only the two guards run before the
		// native read.
		return DatasetVolumeNative.jni_GetMinValue2(getHandle());
	}

	/// <summary>Gets the maxvalue among all values of the all slices.</summary>
	public double getMaxValue() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Maximum over all slices, read through a native entry point separate from the per-slice
		// overload.
		return DatasetVolumeNative.jni_GetMaxValue2(getHandle());
	}

	/// <summary>Gets the Altitude of the slice.</summary>
	public double getSliceAltitude(int index) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (index < 0 || index >= this.getSliceCount()) {
			String message = InternalResource.loadString("index",
					"Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(message);
		}
		return DatasetVolumeNative.jni_GetSliceAltitude(getHandle(), index);
	}

	/// <summary>Sets the Altitude of the slice.</summary>
	public boolean setSliceAltitude(double value, int index) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (index < 0 || index >= this.getSliceCount()) {
			String message = InternalResource.loadString("index",
					"Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(message);
		}
		// Reports failure through the returned native flag instead of throwing once the index has
		// passed.
		return DatasetVolumeNative.jni_SetSliceAltitude(getHandle(), value, index);
	}

	/// <summary>
	/// <para>Gets the color table of the dataset.</para>
	/// <para>The color table is read once from the dataset and cached.</para>
	/// </summary>
	/// <returns>An object of Colors class that holds the colors table</returns>
	public Colors getColorTable() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getColorTable()",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (m_colors == null) {
			// Read through DatasetGridNative with this dataset's handle. A zero handle leaves the
			// cache empty, so null is returned and the next call asks native code again.
			long handle = DatasetGridNative.jni_GetColorTable(getHandle());
			if (handle != 0) {
				m_colors = Colors.createInstance(handle, false);
			}
		}
		return m_colors;
	}

	/// <summary>
	/// <para>Set colors table of the dataset.</para>
	/// <para>A copy of the given colors is passed to the dataset. The color table can not be null.</para>
	/// </summary>
	/// <param name="colors">An object of Colors class that holds the colors table</param>
	public void setColorTable(Colors colors) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setColorTable(Colors colors)",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (colors == null) {
			String message = InternalResource.loadString("colors",
					"Global_ArgumentNull", "data_resources");
			throw new NullPointerException(message);
		}
		// A Colors object that has already been released (zero handle) throws
		// IllegalArgumentException before any copy is made.
		if (InternalHandleDisposable.getHandle(colors) == 0) {
			String message = InternalResource.loadString("colors",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalArgumentException(message);
		}
		// A copy of the caller's colors goes to native code, so later changes to the caller's
		// object do not reach the dataset. The cached m_colors is cleared, so the next read asks
		// the native side again.
		Colors tmpObj = new Colors(colors);
		long tempHandle = InternalHandleDisposable.getHandle(tmpObj);
		DatasetVolumeNative.jni_SetColorTable(getHandle(), tempHandle);
		// tmpObj is used after the native call, so the copy stays reachable until native code has
		// taken its handle.
		InternalHandleDisposable.makeSureNativeObjectLive(tmpObj);
		if (m_colors != null) {
			m_colors.clearHandle();
			m_colors = null;
		}
	}

	/// <summary>Gets the pixel format of the slice.</summary>
	/// <param name="index">slice index</param>
	public PixelFormat getPixelFormat(int index) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (index < 0 || index >= this.getSliceCount()) {
			String message = InternalResource.loadString("index",
					"Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(message);
		}
		// The slice's format comes back as an integer code mapped to PixelFormat. addSlice
		// compares a new slice's format against slice 0 through this method.
		int type = DatasetVolumeNative.jni_GetPixelFormat(getHandle(), index);
		return (PixelFormat) Enum.parseUGCValue(PixelFormat.class, type);
	}

	/// <summary>
	/// <para>Sets the bounds of the dataset.</para>
	/// <para>The bounds parameter with null value is not allowed.</para>
	/// </summary>
	/// <param name="value">The new bounds</param>
	/// <returns>Returns True when it is successfully setting, while returns False when it fails in setting.</returns>
	public boolean setGeoReference(com.torrerio.data.Rectangle2D value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (value == null) {
			String message = InternalResource.loadString("value",
					"Global_ArgumentNull", "data_resources");
			throw new NullPointerException(message);
		}
		// The four edges are read from the rectangle and passed in left, bottom, right, top order,
		// the argument order of the native setter. A false return means native code did not accept
		// the bounds.
		double left = value.getLeft();
		double right = value.getRight();
		double bottom = value.getBottom();
		double top = value.getTop();
		return DatasetVolumeNative.jni_SetBounds(getHandle(), left, bottom, right, top);
	}

	/// <summary>
	/// <para>Calculates the extreme values of the slice at the given index.</para>
	/// </summary>
	public boolean calculateExtremum(int index) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Both overloads return the native success flag. This one names a single slice by index;
		// the one without arguments covers the whole dataset.
		return DatasetVolumeNative.jni_CalculateExtremumByIndex(getHandle(), index);
	}

	/// <summary>
	/// <para>Calculates the extreme values of the dataset.</para>
	/// </summary>
	public boolean calculateExtremum() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		return DatasetVolumeNative.jni_CalculateExtremum(getHandle());
	}

	/// <summary>
	/// <para>Gets the value of pixel.</para>
	/// <para>This method gets the current value of pixel.</para>
	/// </summary>
	public double getValue(int column, int row, int index) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Checks run column, then row, then slice index, and each bound is fetched from native
		// code on every call. Example: in a volume 100 columns wide and 50 rows high, column 100
		// or row 50 already throws IllegalArgumentException.
		if (column < 0 || column >= this.getWidth()) {
			String message = InternalResource.loadString("column",
					"DatasetGrid_ColumnIsOutOfRange", "data_resources");
			throw new IllegalArgumentException(message);
		}
		if (row < 0 || row >= this.getHeight()) {
			String message = InternalResource.loadString("row",
					"DatasetGrid_RowIsOutOfRange", "data_resources");
			throw new IllegalArgumentException(message);
		}
		if (index < 0 || index >= getSliceCount()) {
			String message = InternalResource.loadString("index",
					"Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(message);
		}
		return DatasetVolumeNative.jni_GetValue(getHandle(), column, row, index);
	}

	/// <summary>
	/// <para>Sets the value of pixel.</para>
	/// </summary>
	public double setValue(int column, int row, double value, int index) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		// A read-only dataset is refused before any coordinate is checked, so it reports that
		// state even when the coordinates are also bad.
		if (isReadOnly()) {
			String message = InternalResource.loadString("", "DatasetGrid_TheDatasourceOrDatasetIsReadOnly", "data_resources");
			throw new IllegalStateException(message);
		}
		if (column < 0 || column >= this.getWidth()) {
			String message = InternalResource.loadString("column",
					"DatasetGrid_ColumnIsOutOfRange", "data_resources");
			throw new IllegalArgumentException(message);
		}
		if (row < 0 || row >= this.getHeight()) {
			String message = InternalResource.loadString("row",
					"DatasetGrid_RowIsOutOfRange", "data_resources");
			throw new IllegalArgumentException(message);
		}
		if (index < 0 || index >= getSliceCount()) {
			String message = InternalResource.loadString("index",
					"Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(message);
		}
		// Returns whatever double native code gives back for the write.
		return DatasetVolumeNative.jni_SetValue(getHandle(), column, row, value, index);
	}

	/// <summary>
	/// <para>Building statistic information of the dataset, such as: max,min etc</para>
	/// <para>Returns null if building fails.</para>
	/// </summary>
	public HashMap<Integer, StatisticsResult> buildStatistics() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("statictic(StatisticMode mode)",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		HashMap<Integer, StatisticsResult> result = new HashMap<Integer, StatisticsResult>();
		StatisticsResult statisticsResult = null;
		int count = getSliceCount();
		int[] indexArray = new int[count];
		long[] objHandle = new long[count];
		// Unlike getVolumeStatisticsResult, a false return from the native build gives null, not
		// an empty map. Callers must tell null (build failed) apart from an empty map (built, but
		// no slice handle was returned).
		if (!DatasetVolumeNative.jni_BuildStatistics(getHandle(), indexArray, objHandle)) {
			return null;
		}
		for (int i = 0; i < count; i++)
		{
			// Reset on each pass; only nonzero handles become entries, keyed by the slice index
			// that native code reported.
			statisticsResult = null;
			if (objHandle[i] != 0) {
				statisticsResult = new StatisticsResult(objHandle[i]);
				result.put(indexArray[i], statisticsResult);
			}
		}
		return result;
	}

	/// <summary>
	/// <para>Build the LOD pyramid for the dataset.</para>
	/// <para>Returns True at once if the dataset already has a pyramid.</para>
	/// </summary>
	/// <returns>Returns True if pyramid is successfully built; Returns False if pyramid is not successfully built.</returns>
	public boolean buildPyramid() {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		boolean result = false;
		// An existing pyramid returns true without calling the native builder, so this method
		// never rebuilds a pyramid that is already there.
		if (getHasPyramid()) {
			result = true;
		}
		else {
			// The event handle is made from this object just before the build and passed into it,
			// then cleared right after, so it exists only for one build. The inherited sender name
			// set in the no-argument constructor names this method.
			m_selfEventHandle = DatasetVolumeNative.jni_NewSelfEventHandle(this);
			result = DatasetVolumeNative.jni_BuildPyramid(getHandle(), m_selfEventHandle);
			clearSelfEventHandle();
		}
		return result;
	}

	/// <summary>
	/// <para>Update the LOD pyramid for the dataset at a specified region.</para>
	/// </summary>
	/// <returns>Returns True if LOD pyramid is updated sucessfully; otherwise, returns False.</returns>
	public boolean updatePyramid(com.torrerio.data.Rectangle2D value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		boolean result = false;
		// The edges go through DatasetGridNative in left, bottom, right, top order. value must be
		// non-null, because its edges are read directly.
		result = DatasetGridNative.jni_UpdatePyramid(getHandle(), value.getLeft(), value.getBottom(),
				value.getRight(), value.getTop());
		return result;
	}

	/// <summary>
	/// <para>Remove the LOD pyramid of the dataset.</para>
	/// </summary>
	public boolean removePyramid() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Returns the native success flag for removing the pyramid.
		return DatasetVolumeNative.jni_RemovePyramid(getHandle());
	}

	/// <summary>
	/// <para>Add a slice to the tail of current multi-band dataset. The new slice and the first slice of current dataset must have the same pixelformat,</para>
	/// <para>otherwise -1 is returned. The bandname can not be empty.</para>
	/// </summary>
	/// <returns>The index of the new slice</returns>
	public int addSlice(String bandname, PixelFormat value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("addBand(DatasetVolume dataset)",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Adding is allowed only on a multi-band dataset; otherwise UnsupportedOperationException
		// is thrown before the name or format is looked at.
		if (!DatasetVolumeNative.jni_IsMultiBand(getHandle())) {
			String message = InternalResource.loadString("addBand(DatasetVolume dataset)",
					"DatasetImage_ThisOperationIsAvailableForMultibandsDataOnly", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		// A null or whitespace-only name throws IllegalStateException.
		if (bandname == null || bandname.trim().length() == 0) {
			String message = InternalResource.loadString("bandname",
					"DatasetImage_BandNameIsNotValid", "data_resources");
			throw new IllegalStateException(message);
		}
		// RGB and RGBA are refused outright, and this test runs before the null test on value.
		if (value == PixelFormat.RGB || value == PixelFormat.RGBA) {
			String message = InternalResource.loadString("PixelFormat",
					"DatasetGridInfo_UnSupportedPixelFormat", "data_resources");
			throw new NullPointerException(message);
		}
		if (value == null) {
			String message = InternalResource.loadString("value",
					"Global_ArgumentNull", "data_resources");
			throw new NullPointerException(message);
		}
		// A new slice must use the same format as slice 0, and a mismatch returns -1 instead of
		// throwing. A volume with no slices skips this test and takes any format that passed the
		// earlier checks.
		if (getSliceCount() > 0) {
			PixelFormat valueNew = getPixelFormat(0);
			if (value != valueNew) {
				return -1;
			}
		}
		// The count is read inside the shared lock, so no other add or delete made through this
		// class can run between the native add and the count read. Example: 3 slices before the
		// add, the count becomes 4, and 3 is returned as the new slice's index.
		synchronized (m_lock) {
			DatasetVolumeNative.jni_addSlice(getHandle(), bandname, value.getUGCValue());
			return getSliceCount() - 1;
		}

	}

	/// <summary>
	/// 返回索引值为index的波段名称
	/// </summary>
	public String get(int index) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("Get(int index)",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (index < 0 || index >= getSliceCount()) {
			String message = InternalResource.loadString("index",
					"Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(message);
		}
		return DatasetVolumeNative.jni_getItem(getHandle(), index);
	}

	/// <summary>
	/// <para>Set the name of the band at the specified index.</para>
	/// <para>The index must be in the range of band count. The new name must be distinct, or an exception will be thrown.</para>
	/// <para>The new name must be not null or empty, or an exception will be thrown.</para>
	/// </summary>
	public void set(int index, String value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("Set(int index, String value)",
				"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
				"Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (index < 0 || index >= getSliceCount()) {
			String message = InternalResource.loadString("index",
				"Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(message);
		}
		if (value == null || value.trim().length() == 0) {
			String message = InternalResource.loadString("value",
				"DatasetImage_BandNameIsNotValid", "data_resources");
			throw new IllegalStateException(message);
		}
		// A name already present among the slices is refused with IllegalStateException, using the
		// same message key as an empty name.
		if (DatasetVolumeNative.jni_isContain(getHandle(), value)) {
			String message = InternalResource.loadString("value",
				"DatasetImage_BandNameIsNotValid", "data_resources");
			throw new IllegalStateException(message);
		}
		DatasetVolumeNative.jni_setItem(getHandle(), index, value);
	}

	/// <summary>
	/// 删除索引值为index的波段
	/// </summary>
	public boolean deleteSlice(int index) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("deleteBand(int index)",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (!DatasetVolumeNative.jni_IsMultiBand(getHandle())) {
			String message = InternalResource.loadString("deleteBand(int index)",
					"DatasetImage_ThisOperationIsAvailableForMultibandsDataOnly", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		boolean result = false;
		// The index is checked inside the lock, so its bound is the count at the time of deletion,
		// not one read before another locked add or delete.
		synchronized (m_lock) {
			if (index < 0 || index >= getSliceCount()) {
				String message = InternalResource.loadString("index",
						"Global_IndexOutOfBounds", "data_resources");
				throw new IndexOutOfBoundsException(message);
			}
			result = DatasetVolumeNative.jni_deleteSlice(getHandle(), index);
		}
		return result;
	}

	/// <summary>
	/// 删除从startIndex开始的count个波段
	/// </summary>
	public boolean deleteSlice(int startIndex, int count) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("deleteBand(int startIndex, int count)",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		if (!DatasetVolumeNative.jni_IsMultiBand(getHandle())) {
			String message = InternalResource.loadString("deleteBand(int startIndex, int count)",
					"DatasetImage_ThisOperationIsAvailableForMultibandsDataOnly", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		boolean result = false;
		synchronized (m_lock) {
			if (startIndex < 0 || startIndex >= getSliceCount()) {
				String message = InternalResource.loadString("index",
						"Global_IndexOutOfBounds", "data_resources");
				throw new IndexOutOfBoundsException(message);
			}
			// The first test catches a negative count and int overflow: start 1 with count
			// Integer.MAX_VALUE wraps to a negative sum, which is below start. With 5 slices,
			// start 2 and count 3 give 5 and pass, while count 4 gives 6 and throws. A count of 0
			// passes both tests and reaches native code.
			if (startIndex + count < startIndex || startIndex + count > getSliceCount()) {
				String message = InternalResource.loadString("satrtIndex\ufffd\ufffdcount",
						"DatasetImage_InvalidCount", "data_resources");
				throw new IndexOutOfBoundsException(message);
			}
			result = DatasetVolumeNative.jni_deleteSlices(getHandle(), startIndex, count);
		}
		return result;
	}

	/// <summary>
	/// 返回指定名称的波段的索引
	/// </summary>
	public int indexOf(String bandName) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("IndexOf(String bandName)",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (bandName == null || bandName.trim().length() == 0) {
			String message = InternalResource.loadString("value",
					"DatasetImage_BandNameIsNotValid", "data_resources");
			throw new IllegalStateException(message);
		}
		// The bandName check guards only against null or blank names; the index for a name that is
		// not present is whatever native code returns.
		return DatasetVolumeNative.jni_indexOf(getHandle(), bandName);
	}

	/// <summary>
	/// 拷贝其他数据集波段至当前数据集
	/// </summary>
	public boolean append(int DesIndex, DatasetVolume dataset, int SrcIndex) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("IndexOf(String bandName)",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// The source must still hold a native handle; only its own handle is checked here, not its
		// datasource.
		if (dataset.getHandle() == 0) {
			String message = InternalResource.loadString("IndexOf(String bandName)",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// DesIndex must name an existing slice of this volume and SrcIndex an existing slice of
		// the source. For example, if this volume has 2 slices, DesIndex 2 throws.
		if (DesIndex < 0 || DesIndex >= getSliceCount()) {
			String message = InternalResource.loadString("DesIndex",
					"Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(message);
		}
		if (SrcIndex < 0 || SrcIndex >= dataset.getSliceCount()) {
			String message = InternalResource.loadString("DesIndex",
					"Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(message);
		}
		return DatasetVolumeNative.jni_Append(getHandle(), DesIndex, dataset.getHandle(), SrcIndex);
	}

	/// <summary>
	/// 拷贝栅格数据集至当前数据集
	/// </summary>
	public boolean append(int DesIndex, DatasetGrid dataset) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("IndexOf(String bandName)",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (dataset.getHandle() == 0) {
			String message = InternalResource.loadString("IndexOf(String bandName)",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (DesIndex < 0 || DesIndex >= getSliceCount()) {
			String message = InternalResource.loadString("DesIndex",
					"Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(message);
		}
		// A grid is treated as a single slice, so source index 0 is passed to the same native
		// append that the volume overload uses.
		return DatasetVolumeNative.jni_Append(getHandle(), DesIndex, dataset.getHandle(), 0);
	}

	@Override
	protected void clearHandle() {
		// Both cached wrappers hold native objects read through this dataset's handle, so they are
		// released before this handle is zeroed. Afterwards every public method throws
		// IllegalStateException at its first guard.
		if (m_clipRegion != null) {
			m_clipRegion.clearHandle();
			m_clipRegion = null;
		}
		
		if (m_colors != null)
		{
			m_colors.clearHandle();
			m_colors = null;
		}
		setHandle(0);
	}
}
