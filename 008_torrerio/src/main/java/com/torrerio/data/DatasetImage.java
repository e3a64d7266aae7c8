/*
 * Wraps a native raster image dataset, held as a handle, and exposes its size, bands, no-data
 * values, palettes, statistics, pyramids, clip region and pixel values through calls into
 * DatasetImageNative. Nearly every public method first checks that this object's handle is nonzero
 * and that the owning datasource still exists with a live handle, and throws IllegalStateException
 * with a message from InternalResource otherwise, before it reaches native code. Band-range checks
 * go through getBandCount, which opens the dataset if it is closed, so many accessors open it as a
 * side effect. The clip region is cached after the first read and kept in step by setClipRegion
 * and clearHandle. Band additions and deletions serialize on one lock shared by every instance,
 * and additions rebuild an existing pyramid afterwards.
 */
package com.torrerio.data;

import java.awt.Point;
import java.util.HashMap;

/***
 * 影像数据集类
 *
 */
public class DatasetImage extends Dataset {
	/**
	 * Lazily filled cache of the clip region wrapper. It stays null until getClipRegion finds a
	 * native region, and it is reset to null when the region is cleared or the handle is released.
	 */
	private GeoRegion m_clipRegion = null;

	/**
	 * Static, so one monitor is shared by every DatasetImage instance: band additions and
	 * deletions on any two datasets never run at the same time.
	 */
	private static Integer m_lock = new Integer(0);
	/**
	 * <p>
	 * 构造影像数据集对象。
	 * </p>
	 * 
	 * @param handle
	 *            该数据集类型在c++底层对应指针。
	 * @param datasource
	 *            该数据集类型所在的数据源。
	 */
	DatasetImage(long handle, Datasource datasource) {
		// A zero handle would leave every later call with nothing to act on, so it is rejected
		// here. The datasource must also be non-null and not yet disposed, because every accessor
		// checks it again as the owner.
		if (handle == 0) {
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
		if (datasource.getHandle() == 0) {
			String message = InternalResource.loadString("datasource",
					"GlobalArgument_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(message);
		}

		// Both fields are set only after all three checks pass, so a failed construction throws
		// before anything is bound.
		setHandle(handle);
		m_datasource = datasource;

	}
	
	/**
	 * This protected constructor leaves the handle and datasource unset. It only records
	 * "buildPyramid" as the sender method name, which matches the method below that creates a self
	 * event handle.
	 */
	protected DatasetImage(){
		m_senderMethodName = "buildPyramid";
	}

	// region Getters and Setters

	/**
	 * 获取影像数据集的宽度。
	 * 
	 * @return
	 */
	public int getWidth() {
		
		// The width is read from native code on every call, with no Java-side cache. getValue and
		// setValue use it as the exclusive upper bound for column.
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		
		// Owner check: a dataset whose datasource has been disposed is treated as unusable even if
		// its own handle is still nonzero.
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		return DatasetImageNative.jni_GetWidth(getHandle());
	}

	/**
	 * 获取影像数据集的高度。
	 * 
	 * @return
	 */
	public int getHeight() {
				
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// Like getWidth, the height is read fresh from native code. getValue and setValue use it
		// as the exclusive upper bound for row.
		return DatasetImageNative.jni_GetHeight(getHandle());
	}

	/**
	 * <p>
	 * 获取影像分块大小。
	 * BlockSizeOption枚举类型表示支持的影像分块大小的常量。
	 * </p>
	 * 
	 * @return BlockSizeOption枚举类型表示支持的影像分块大小的常量
	 */
	public BlockSizeOption getBlockSizeOption() {
				
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// The native block size is an integer code, and Enum.parseUGCValue maps it to the matching
		// BlockSizeOption constant.
		int jni_GetBlockSize = DatasetImageNative.jni_GetBlockSize(getHandle());
		return (BlockSizeOption) Enum.parseUGCValue(BlockSizeOption.class,
				jni_GetBlockSize);
	}

	/**
	 * 获取影像数据集裁剪区域。
	 * 
	 * @return
	 */
	public GeoRegion getClipRegion() {
				
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// Native code is queried only while the cache is empty, so repeated calls return the same
		// GeoRegion instance. A zero native result leaves the cache null, null is returned, and
		// the next call asks native code again.
		if (m_clipRegion == null) {
			long jni_GetClipRegion = DatasetImageNative
					.jni_GetClipRegion(getHandle());
			if (jni_GetClipRegion != 0) {
				m_clipRegion = (GeoRegion) Geometry
						.createInstance(jni_GetClipRegion);
			}
		}

		return m_clipRegion;
	}

	/**
	 * <p>
	 * 设置进行影像数据集操作时使用的裁剪区域。
	 * </p>
	 * 
	 * @param value
	 *            GeoRegion 对象的区域对象，表示范围大小。
	 */
	public void setClipRegion(GeoRegion value) {
				
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// The dataset is opened first if it is closed. Unlike getHasPyramid, it is left open
		// afterwards.
		if (!isOpen()) {
			open();
		}

		// Null clears the region: the cached wrapper's handle is released and the cache is emptied
		// before native code receives a zero region handle.
		if (value == null) {
			if (m_clipRegion != null) {
				m_clipRegion.clearHandle();
				m_clipRegion = null;
			}
			DatasetImageNative
					.jni_SetClipRegion(getHandle(), 0);
		} else {

			// A disposed region is rejected before anything reaches native code, so the stored
			// clip region is unchanged on this error.
			if (value.getHandle() == 0) {
				String message = InternalResource.loadString("value",
						"GlobalArgument_ObjectHasBeenDisposed",
						"data_resources");
				throw new IllegalArgumentException(message);
			}
			
			DatasetImageNative.jni_SetClipRegion(getHandle(),
					value.getHandle());

			// If getClipRegion already handed out a wrapper, its content is overwritten from the
			// new region through an XML round trip, so callers holding that instance see the new
			// shape. With an empty cache, the next getClipRegion reads the region from native code
			// instead.
			if (m_clipRegion != null) {
				m_clipRegion.fromXML(value.toXML());
			}
		}
		//处理对象生命周期
		InternalHandleDisposable.makeSureNativeObjectLive(value);
	}

	/**
	 * 获取影像数据集指定的波段的统计信息
	 * 
	 * @return 影像数据集的统计信息
	 */
	public HashMap<Integer, StatisticsResult> getImageStatisticsResult() {

		if (this.getHandle() == 0) {
			String message = InternalResource
					.loadString("statictic(StatisticMode mode)",
							"Handle_ObjectHasBeenDisposed",
							"data_resources");
			throw new IllegalStateException(message);
		}

		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		HashMap<Integer, StatisticsResult> map = new HashMap<Integer, StatisticsResult>();
		// Native code fills two parallel arrays, each sized to the band count: bandIndexes[i]
		// holds the band number and bandResults[i] a native statistics handle. For three bands the
		// loop makes three map entries keyed by the returned indexes. Unlike buildStatistics, a
		// zero handle is still wrapped.
		int bandCount = getBandCount();
		int[] bandIndexes = new int[bandCount];
		long[] bandResults = new long[bandCount];
		DatasetImageNative.jni_GetRasterStatisticsResult(this.getHandle(),
				bandIndexes, bandResults);
		for (int i = 0; i < bandCount; i++) {
			StatisticsResult value = new StatisticsResult(bandResults[i]);
			map.put(bandIndexes[i], value);
		}
		return map;
	}
	
	/**
	 * <p>
	 * 返回影像数据集是否含有金字塔。
	 * 影像金字塔是一种经过精心设计的、构建于原始影像数据之上的、使数据的分清晰度表现更加细致的一种数据结构。
	 * 一般采用影像金字塔来实现影像分清晰度数据的构建。即把原始影像数据和采用隔行、隔列采样而得到的一系列较小尺寸的影像数据按照一定的次序组合到一起，
	 * 形成一个金字塔状的层次结构。通过提供源影像数据在不同分清晰度下的影像数据的方法，来提高影像数据操作的效率。
	 * </p>
	 * 
	 * @return 如果影像有金字塔返回值为True，否则为False
	 */
	public boolean getHasPyramid() {
		
				
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		
		// isOpened records the state on entry. If this call had to open the dataset, it closes it
		// again after the query, so the caller's open or closed state is preserved. No datasource
		// check is made in this method.
		boolean isOpened = true;
		if (!isOpen()) {
			open();
			isOpened = false;
		}
		
		boolean hasPyramid = DatasetImageNative.jni_GetHasPyramid(getHandle());
		
		if (!isOpened) {
			close();
		}
		
		return hasPyramid;
	}
	
	/**
	 * <p>
	 * 获取影像数据集的波段数。
	 * 影像数据集的波段数是指影像数据集数据包含色彩分量的个数。
	 * DatasetImage 可以支持一个波段的影像数据，也可以支持多波段影像数据。
	 * </p>
	 * 
	 * @return
	 * 
	 */
	public int getBandCount() {
		
				
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("GetBandCount()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// Opens the dataset if needed and leaves it open. Every band index check in this class
		// calls this method, so those checks can open the dataset too.
		if (!isOpen()) {
			open();
		}
		
		return DatasetImageNative.jni_GetBandCount(getHandle());
	}

	/**
	 * <p>
	 * 获取指定影像数据集指定波段中栅格数据的无效值。
	 * DatasetImage中无效值属性，可用于区分有效值和无效值。
	 * </p>
	 * 
	 * @param index
	 *            波段的索引值
	 * @return NoData无效值
	 */
	public double getNoData(int index) {
		
				
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// Valid band indexes run from 0 to getBandCount() - 1. With 3 bands, index 3 throws
		// IndexOutOfBoundsException.
		if (index < 0 || index >= this.getBandCount() ) {
			String message = InternalResource.loadString("index",
					"Global_IndexOutOfBounds",
					"data_resources");
			throw new IndexOutOfBoundsException(message);
		}

		return DatasetImageNative.jni_GetNoData(getHandle(), index);
	}
	
	/**
	 * <p>
	 * 设置指定影像数据集指定波段中栅格数据的无效值。
	 * 无效值的作用：DatasetImage中无效值属性，可用于区分有效值和无效值。
	 * </p>
	 * 
	 * @param value
	 *            要赋的NoData值
	 * @param index
	 *            波段的索引值
	 */
	public void setNoData(double value, int index) {
		
				
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// The index range is the same as in getNoData. The value itself is passed to native code
		// with no Java-side validation.
		if (index < 0 || index >= this.getBandCount() ) {
			String message = InternalResource.loadString("index",
					"Global_IndexOutOfBounds",
					"data_resources");
			throw new IndexOutOfBoundsException(message);
		}
		
		DatasetImageNative.jni_SetNoData(getHandle(), value, index);
	}
	/**
	 * 返回影像数据集指定波段的最小非空值。
	 * 
	 * @param index 波段的索引
	 * @return
	 */
	public double getMinValue(int index) {
		
				
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// The minimum is read as native code stores it. calculateExtremum is the method in this
		// class that asks native code to compute the extremes.
		if (index < 0 || index >= this.getBandCount() ) {
			String message = InternalResource.loadString("index",
					"Global_IndexOutOfBounds",
					"data_resources");
			throw new IndexOutOfBoundsException(message);
		}
		return DatasetImageNative.jni_GetMinValue(getHandle(), index);
	}

	/**
	 * 返回 DatasetImage 指定波段的最大非空值。
	 * 
	 * @param index 波段的索引
	 * @return
	 */
	public double getMaxValue(int index) {
		
				
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// Same index range as getMinValue; the maximum comes from the same native statistics.
		if (index < 0 || index >= this.getBandCount() ) {
			String message = InternalResource.loadString("index",
					"Global_IndexOutOfBounds",
					"data_resources");
			throw new IndexOutOfBoundsException(message);
		}
		return DatasetImageNative.jni_GetMaxValue(getHandle(), index);
	}

	/**
	 * 获取影像数据集指定波段的像素格式。
	 * 
	 * @param index
	 *            波段的索引号
	 * @return 获取影像数据集的像素格式
	 *            
	 */
	public PixelFormat getPixelFormat(int index) {
		
				
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// Only the handle is checked here, with no owner or index-range check. The dataset is
		// opened if closed and left open, and then the native code is mapped to a PixelFormat
		// constant.
		if (!isOpen()) {
			open();
		}
		int pixelFormat = DatasetImageNative.jni_GetPixelFormat(getHandle(), index);
		return (PixelFormat) Enum.parseUGCValue(PixelFormat.class, pixelFormat);
	}
	
	/**
	 * 获取指定的影像数据集指定波段的调色板。
	 * 
	 * @param index
	 *            指定的波段的索引
	 * @return
	 */
	public Colors getPalette(int index) {
				
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		if (index < 0 || index >= this.getBandCount() ) {
			String message = InternalResource.loadString("index",
					"Global_IndexOutOfBounds",
					"data_resources");
			throw new IndexOutOfBoundsException(message);
		}
		long jni_GetColorTable = DatasetImageNative.jni_GetColorTable(
				getHandle(), index);
		// A zero table handle means the band has no palette, and null is returned rather than an
		// empty Colors.
		if (jni_GetColorTable == 0) {
			return null;
		}

		// The table handle belongs to the dataset, so the wrapper is built with false and marked
		// non-disposable.
		Colors pallet = new Colors(jni_GetColorTable, false);
		pallet.setIsDisposable(false);
		return pallet;
	}
	
	/**
	 * 设置影像数据集中指定波段的调色板。
	 * 
	 * @param value 要设置的调色板的值
	 * @param index 指定的索引号
	 */
	public void setPalette(Colors value, int index) {
				
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		if (index < 0 || index >= this.getBandCount() ) {
			String message = InternalResource.loadString("index",
					"Global_IndexOutOfBounds",
					"data_resources");
			throw new IndexOutOfBoundsException(message);
		}
		
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// Null and disposed palettes are rejected with different exception types:
		// NullPointerException for null and IllegalArgumentException for a zero handle.
		if (value == null) {
			String message = InternalResource.loadString("value",
					"Global_ArgumentNull",
					"data_resources");
			throw new NullPointerException(message);
		}
		if(value.getHandle() == 0){
			String message = InternalResource.loadString("value",
					"GlobalArgument_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		// The palette is changed in place: the band's existing table is fetched, cleared, and
		// refilled with each color of value in order. A value with 4 colors therefore leaves
		// exactly 4 entries.
		Colors colorsDestination = this.getPalette(index);
		colorsDestination.clear();
		int count = value.getCount();
		for (int i = 0; i < count; i++) {
			colorsDestination.add(value.get(i));
		}
		//处理对象生命周期
		InternalHandleDisposable.makeSureNativeObjectLive(value);
	}
	/**
	 * 设置影像数据集的地理参考，即影像的地理范围。
	 * 
	 * @param value 要设置的影像地理数据空间范围
	 */
	public void setGeoReference(Rectangle2D value) {
				
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		
		// The dataset is opened before the null check, so a call with a null argument still leaves
		// a closed dataset open.
		if(!isOpen()){
			open();
		}
		
		if (value == null) {
			String message = InternalResource.loadString("value",
					"Global_ArgumentNull",
					"data_resources");
			throw new NullPointerException(message);
		}
		// The bounds are passed to native code in left, bottom, right, top order.
		DatasetImageNative.jni_SetBounds(getHandle(), value.getLeft(),
				value.getBottom(), value.getRight(), value.getTop());
	}

	 /**
     * <p>统计影像数据集各个波段所有非空数据的极值。</p>
     *
     * @return 表示此方法是否成功的布尔值。True 表示成功， False 表示失败。
     */
	public boolean calculateExtremum() {
				
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// Covers every band in one native call and returns the native success flag. The overload
		// below limits the work to a single band.
		return DatasetImageNative.jni_CalculateExtremum(getHandle());
	}
	
	/**
     * <p>统计影像数据集指定波段中所有非空数据的极值。</p>
     *
     * @param index 指定影像波段的索引
     * @return 表示此方法是否成功的布尔值。True 表示成功， False 表示失败。
     */
	public boolean calculateExtremum(int index) {
				
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		
		// Unlike the band accessors, this overload passes index to native code without a range
		// check, and it returns the native boolean.
		return DatasetImageNative.jni_CalculateExtremumByIndex(getHandle(), index);
	}

	/**
	 * 根据列号和行号获取指定波段的值。
	 * 
	 * @param column 获取DatasetImage所在域中的列号
	 * @param row  获取DatasetImage所在域中的行号
	 * @param index 波段的索引值
	 * @return
	 */
	public double getValue(int column, int row, int index) {
		
				
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		
		// column is checked against getWidth and row against getHeight, both exclusive. For a 100
		// by 50 image, column 100 or row 50 throws IllegalArgumentException, while a bad band
		// index throws IndexOutOfBoundsException.
		if (column < 0 || column >= getWidth()) {
			throw new IllegalArgumentException(InternalResource.loadString("column", "DatasetGrid_ColumnIsOutOfRange", "data_resources"));
		}

		if (row < 0 || row >= getHeight()) {
			throw new IllegalArgumentException(InternalResource.loadString("row", "DatasetGrid_RowIsOutOfRange", "data_resources"));
		}
		if (index < 0 || index >= this.getBandCount() ) {
			String message = InternalResource.loadString("index",
					"Global_IndexOutOfBounds",
					"data_resources");
			throw new IndexOutOfBoundsException(message);
		}
		return DatasetImageNative.jni_GetValue(getHandle(), column, row, index);
	}

	/**
	 * 根据列号和行号设置指定波段的值。
	 * 
	 * @param column	获取DatasetImage所在域中的列号
	 * @param row	获取DatasetImage所在域中的行号
	 * @param value		指定波段要赋的值
	 * @param index		指定波段的索引值
	 */
	public double setValue(int column, int row, double value, int index) {
				
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		// Writes are refused on a read-only dataset before any coordinate check, so a read-only
		// dataset fails the same way whatever the arguments.
		if (isReadOnly()) {
			String message = InternalResource.loadString(
					"",
					"DatasetGrid_TheDatasourceOrDatasetIsReadOnly",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (column < 0 || column >= getWidth()) {
			throw new IllegalArgumentException(InternalResource.loadString("column", "DatasetGrid_ColumnIsOutOfRange", "data_resources"));
		}

		if (row < 0 || row >= getHeight()) {
			throw new IllegalArgumentException(InternalResource.loadString("row", "DatasetGrid_RowIsOutOfRange", "data_resources"));
		}
		if (index < 0 || index >= this.getBandCount() ) {
			String message = InternalResource.loadString("index",
					"Global_IndexOutOfBounds",
					"data_resources");
			throw new IndexOutOfBoundsException(message);
		}
		
		// Returns whatever double native code reports for the write.
		return DatasetImageNative.jni_SetValue(getHandle(), column, row, value, index);
	}
	
	/**
	 * <p>
	 * 把影像上的像素坐标转换为投影坐标下的坐标。
	 * </p>
	 * 
	 * @param value
	 *            影像的像素坐标点
	 * @return
	 */
	public Point2D imageToXY(Point value) {
				
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		
		// Native code writes the projected X and Y into this two-element output array, which
		// becomes the returned Point2D. A null value fails at value.x.
		double[] point = new double[2];
		DatasetImageNative.jni_ImageToXY(getHandle(), value.x, value.y, point);
		return new Point2D(point[0], point[1]);
	}

	/**
	 * <p>
	 * 把影像的投影坐标点转换为像素坐标系中的坐标点。
	 * </p>
	 * 
	 * @param value
	 *            影像的投影坐标点
	 * @return
	 */
	public Point xyToImage(Point2D value) {
				
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// Integer pixel coordinates come back through a two-element output array, with x in the
		// first slot and y in the second, matching the argument order of java.awt.Point.
		int[] point = new int[2];
		DatasetImageNative.jni_XYToImage(getHandle(), value.getX(), value.getY(), point);
		return new Point(point[0], point[1]);
	}
	
	/**
	 * <p>
	 * 	构建影像统计信息索引。
	 *  用于创建和更新影像各个波段所对应的统计信息。
	 * </p>
	 * 
	 * @return 返回统计信息对象HashMap，构建失败时返回null
	 */
	public HashMap<Integer, StatisticsResult> buildStatistics() {
		if (this.getHandle() == 0) {
			String message = InternalResource
					.loadString("statictic(StatisticMode mode)",
							"Handle_ObjectHasBeenDisposed",
							"data_resources");
			throw new IllegalStateException(message);
		}

		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		HashMap<Integer, StatisticsResult> map = new HashMap<Integer, StatisticsResult>();
		int bandCount = getBandCount();
		int[] bandIndexes = new int[bandCount];
		long[] bandResults = new long[bandCount];
		// A false native result discards everything and returns null. Otherwise only bands with a
		// nonzero result handle are added. With three bands where the second handle is zero, the
		// map has two entries, keyed by the first and third returned indexes.
		boolean value = DatasetImageNative.jni_BuildStatistics(this.getHandle(),
				bandIndexes, bandResults);
		if (!value) {
			return null;
		}
		for (int i = 0; i < bandCount; i++) {
			StatisticsResult statResult = null;
			if (bandResults[i] != 0) {
				statResult = new StatisticsResult(bandResults[i]);
				map.put(bandIndexes[i], statResult);
			}
		}
		return map;
	}
	
	/**
	 * <p>
	 * 构建影像金字塔。
	 * 影像金字塔是一种经过精心设计的、构建于原始影像数据之上的、使数据的分清晰度表现更加细致的一种数据结构。
	 * 一般采用影像金字塔来实现影像分清晰度数据的构建。即把原始影像数据和采用隔行、隔列采样而得到的一系列较小尺寸的影像数据按照一定的次序组合到一起，
	 * 形成一个金字塔状的层次结构。通过提供源影像数据在不同分清晰度下的影像数据的方法，来提高影像数据操作的效率。
	 * </p>
	 * 
	 * @return 已有金字塔或构建成功时返回True，否则为False
	 */
	public boolean buildPyramid() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		boolean buildSuccess = false;
		// An existing pyramid counts as success and is not rebuilt. removePyramid must be called
		// first to force a rebuild, as the addBand overloads do.
		if(getHasPyramid()){
			buildSuccess = true;
		}else{
			// A self event handle bound to this object exists only for the length of the native
			// build and is cleared right after it, whatever flag the build returns.
			m_selfEventHandle = DatasetImageNative.jni_NewSelfEventHandle(this);
			buildSuccess = DatasetImageNative.jni_BuildPyramid(getHandle(), m_selfEventHandle);
			clearSelfEventHandle();
		}
		return buildSuccess;
	}
	
	/**
	 * <p>
	 * 更新影像金字塔。
	 * 影像金字塔是一种经过精心设计的、构建于原始影像数据之上的、使数据的分清晰度表现更加细致的一种数据结构。
	 * 一般采用影像金字塔来实现影像分清晰度数据的构建。即把原始影像数据和采用隔行、隔列采样而得到的一系列较小尺寸的影像数据按照一定的次序组合到一起，
	 * 形成一个金字塔状的层次结构。通过提供源影像数据在不同分清晰度下的影像数据的方法，来提高影像数据操作的效率。
	 * 更新影像金字塔只更新某块的地理数据空间范围的金字塔。
	 * </p>
	 * 
	 * @param region 需要更新金字塔的区域
	 * @return 更新成功返回True，否则为False
	 */
	public boolean updatePyramid(Rectangle2D region) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// The region is passed as left, bottom, right, top through DatasetGridNative. A null
		// region fails with NullPointerException before any native call.
		return DatasetGridNative.jni_UpdatePyramid(getHandle(), region.getLeft(), region.getBottom(), region.getRight(), region.getTop());
	}
	
	/**
	 * <p>
	 *  删除影像数据集的金字塔数据。
	 * </p>
	 * 
	 * @return 删除是否成功。如果成功，返回True，否则为False
	 */
	public boolean removePyramid() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// The addBand overloads call this before buildPyramid, because buildPyramid leaves an
		// existing pyramid untouched.
		return DatasetImageNative.jni_RemovePyramid(getHandle());
	}
	/**
	 * <p>
	 * 向多波段图像数据集中添加一个图像数据集。
	 * </p>
	 * 
	 * @param dataset 要添加的 DatasetImage 对象。
	 * @return
	 */
	public int addBand(DatasetImage dataset) {
		// returnAdd starts at -1 and is replaced by the native result, which is returned unchanged
		// to the caller.
		long datasetID = 0;
		int returnAdd = -1;
		
		if( getHandle() == 0 ){
			String  message =InternalResource.loadString(
					"addBand(DatasetImage dataset)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		
		if( m_datasource == null || m_datasource.getHandle() == 0){
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		
		// Bands can be added only when this dataset is multiband. A single-band target raises
		// UnsupportedOperationException before the argument is examined.
		if (!DatasetImageNative.jni_IsMultiBand(getHandle())) {
			String message = InternalResource
					.loadString(
							"addBand(DatasetImage dataset)",
							"DatasetImage_ThisOperationIsAvailableForMultibandsDataOnly",
							"data_resources");
			throw new UnsupportedOperationException(message);
		}
		
		if(dataset == null){
			String message = InternalResource.loadString("dataset",
					"Global_ArgumentNull",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		
		// InternalHandle.getHandle reads the argument's native handle. A zero handle is rejected
		// as an invalid argument.
		datasetID = InternalHandle.getHandle(dataset);
		
		if(datasetID == 0){
			String message = InternalResource.loadString("dataset", 
					"Global_InvalidConstructorArgument",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		
		// The native add runs under the class-wide lock, so it never overlaps another add or
		// delete on any instance.
		synchronized (m_lock) {
			returnAdd = DatasetImageNative.jni_addBand(getHandle(), datasetID);
		}
		
		// Once bands change, an existing pyramid is removed and built again. A dataset that had no
		// pyramid is left without one.
		if(this.getHasPyramid()){
			removePyramid();
			buildPyramid();
		}
		
		return returnAdd;
	}
	/**
	 * <p>
	 * 向多波段图像数据集中添加多个图像数据集。
	 * </p>
	 * 
	 * @param bands 要添加的 DatasetImage 对象数组。
	 * @return 
	 */
	public int addBand(DatasetImage[] bands){
		// returnAdd sums the result of each single addBand call. Adding two datasets that each
		// return 1 yields 2.
		int returnAdd = 0;
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"addBand(DatasetImage[] datasets)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		
		if (!DatasetImageNative.jni_IsMultiBand(getHandle())) {
			String message = InternalResource
					.loadString(
							"addBand(DatasetImage[] datasets)",
							"DatasetImage_ThisOperationIsAvailableForMultibandsDataOnly",
							"data_resources");
			throw new UnsupportedOperationException(message);
		}

		if (bands == null) {
			String message = InternalResource.loadString("datasets",
					"Global_ArgumentNull",
					"data_resources");
			throw new IllegalArgumentException(message);
		}

		// Every handle is checked before any band is added, so one disposed element fails the
		// whole call with nothing changed.
		for (int i = 0; i < bands.length; i++) {
			if (InternalHandle.getHandle(bands[i]) == 0) {
				String message = InternalResource.loadString("datasets",
						"GlobalArgument_ObjectHasBeenDisposed",
						"data_resources");
				throw new IllegalArgumentException(message);
			}
		}
		synchronized (m_lock) {
			// Each element goes through the single-dataset addBand, which takes the same lock
			// again (Java monitors are reentrant) and may rebuild the pyramid for that element.
			// The pyramid check below then runs once more for the whole batch.
			for (int i = 0; i < bands.length; i++) {
				returnAdd += this.addBand(bands[i]);
			}
		}
		if (getHasPyramid()) {
			removePyramid();
			buildPyramid();
		}
		return returnAdd;
	}
	/**
	 * <p>
	 * 向多波段图像数据集中添加指定波段的一个图像数据集。
	 * @param dataset 要添加的指定波段的 DatasetImage 对象
	 * @param bandIndexes 要添加的波段索引数组。其中的索引值有效范围是大于等于0小于dataset 的波段数的值。
	 * @return
	 */
	public int addBand(DatasetImage dataset, int[] bandIndexes) {
		long datasetID = 0;
		int returnAdd = -1;
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"AddBand(DatasetImage dataset, int[] indexes)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		
		if (!DatasetImageNative.jni_IsMultiBand(getHandle())) {
			String message = InternalResource
					.loadString(
							"addBand(DatasetImage dataset, int[] indexes)",
							"DatasetImage_ThisOperationIsAvailableForMultibandsDataOnly",
							"data_resources");
			throw new UnsupportedOperationException(message);
		}

		if (dataset == null) {
			String message = InternalResource.loadString("dataset",
					"Global_ArgumentNull",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		datasetID = InternalHandle.getHandle(dataset);
		if (datasetID == 0) {
			String message = InternalResource.loadString("indexes",
					"Global_InvalidConstructorArgument",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		
		if (!DatasetImageNative.jni_IsMultiBand(getHandle())) {
			String message = InternalResource.loadString("dataset",
					"DatasetImage_TheArgumentMustBeMultibandsData",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		
		synchronized (m_lock) {
			// Every requested index must lie in [0, source band count) before the native call.
			// With a three-band source, {0, 2} is accepted and {3} throws
			// IllegalArgumentException. A null bandIndexes fails at its length with
			// NullPointerException.
			int indexesSize = bandIndexes.length;
			int imgBandCount = dataset.getBandCount();
			for (int i = 0; i < indexesSize; i++) {
				if (0 <= bandIndexes[i] && imgBandCount > bandIndexes[i]) {

				} else {
					String message = InternalResource.loadString("indexes",
							"Global_IndexOutOfBounds",
							"data_resources");
					throw new IllegalArgumentException(message);
				}

			}
			returnAdd = DatasetImageNative.jni_addBandIndexs(
					getHandle(), datasetID, bandIndexes);
		}
		
		if( this.getHasPyramid() ){
			removePyramid();
			buildPyramid();
		}	
		return returnAdd;
	}
	/**
	 * <p>
	 * 获取指定波段索引所对应的波段名。
	 * </p>
	 * @param index
	 *            波段的索引号。
	 * @return 指定波段索引所对应的波段名。
	 */
	public String get(int index) {
		if( getHandle()==0){
			String message = InternalResource.loadString(
					"Get(int index)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		
		if( m_datasource == null || m_datasource.getHandle() == 0){
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		
		if( index<0 || index>=getBandCount()){
			String  message = InternalResource.loadString("index",
					"Global_IndexOutOfBounds",
					"data_resources");
			throw new IndexOutOfBoundsException(message);
		}
		
		// Band names are read from native code by index, after the usual range check.
		return DatasetImageNative.jni_getItem(getHandle(),index);
	}
	
	/**
	 * <p>
	 * 修改指定波段索引号对应的波段名。
	 * </p>
	 * 
	 * @param index
	 *            波段的索引号。
	 * @param value
	 *            指定的波段名。
	 */
	public void set(int index, String value) {
		if( getHandle()==0){
			String message = InternalResource.loadString(
					"Set(int index, String value)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		
		if( m_datasource == null || m_datasource.getHandle() == 0){
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		
		if( index<0 || index>=getBandCount()){
			String  message = InternalResource.loadString("index",
					"Global_IndexOutOfBounds",
					"data_resources");
			throw new IndexOutOfBoundsException(message);
		}
		
		// A null or whitespace-only name is rejected. The exception type is IllegalStateException,
		// not IllegalArgumentException.
		if (null == value || 0 == value.trim().length()) {
			String message = InternalResource.loadString("value", "DatasetImage_BandNameIsNotValid", "data_resources");
			throw new IllegalStateException(message);
		}
		
		// Names must be unique. If any band already has this name, including the band at index
		// itself, the call throws, so renaming a band to its current name fails.
		if (DatasetImageNative.jni_isContain(getHandle(), value)) {
			String message = InternalResource.loadString("value", "DatasetImage_BandNameIsNotValid", "data_resources");
			throw new IllegalStateException(message);
		}
		DatasetImageNative.jni_setItem(getHandle(),index,value);
	}

	/**
	 * 删除指定波段。
	 */
	public boolean deleteBand(int index) {
		if( getHandle()==0){
			String message = InternalResource.loadString(
					"deleteBand(int index)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		
		if( m_datasource == null || m_datasource.getHandle() == 0){
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		
		if (! DatasetImageNative.jni_IsMultiBand(getHandle())) {
			String message = InternalResource
					.loadString(
							"deleteBand(int index)",
							"DatasetImage_ThisOperationIsAvailableForMultibandsDataOnly",
							"data_resources");
			throw new UnsupportedOperationException(message);
		}
		
		boolean result = false;
		
		// The range check and the native delete happen under the same lock, so an add or delete on
		// any instance cannot change the band count between them.
		synchronized (m_lock) {
			if (index < 0 || index >= getBandCount()) {
				String message = InternalResource.loadString("index",
						"Global_IndexOutOfBounds",
						"data_resources");
				throw new IndexOutOfBoundsException(message);
			}
			result = DatasetImageNative.jni_deleteBand(getHandle(), index);
		}
		return result;
	}
	
	/**
	 * 删除指定波段区间。
	 * @param startIndex
	 * @param count
	 * @return
	 */
	public boolean deleteBand(int startIndex,int count){
		if( getHandle()==0){
			String message = InternalResource.loadString(
					"deleteBand(int startIndex, int count)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		
		if( m_datasource == null || m_datasource.getHandle() == 0){
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		
		if (! DatasetImageNative.jni_IsMultiBand(getHandle())) {
			String message = InternalResource
					.loadString(
							"deleteBand(int startIndex, int count)",
							"DatasetImage_ThisOperationIsAvailableForMultibandsDataOnly",
							"data_resources");
			throw new UnsupportedOperationException(message);
		}
		
		boolean result = false;

		synchronized (m_lock) {
			if (startIndex < 0 || startIndex >= getBandCount()) {
				String message = InternalResource.loadString("index",
						"Global_IndexOutOfBounds",
						"data_resources");
				throw new IndexOutOfBoundsException(message);
			}

			// startIndex + count < startIndex catches a negative count and int overflow, and the
			// end must not pass the band count. With 5 bands, start 3 with count 2 is accepted,
			// while count 3 gives an end of 6 and throws. A count of 0 passes both checks and
			// reaches native code.
			if ((startIndex+count < startIndex)|| startIndex+count > getBandCount()) {
				String message = InternalResource.loadString("satrtIndex，count",
						"DatasetImage_InvalidCount",
						"data_resources");
				throw new IndexOutOfBoundsException(message);				
			}

			result = DatasetImageNative.jni_deleteBands(getHandle(), startIndex,
					count);
				
		}
		return result;		
	}

	/**
	 * 获取指定波段名所对应的波段索引号。
	 */
	public int indexOf(String value){	
		if( getHandle()==0){
			String message = InternalResource.loadString(
					"IndexOf(String bandName)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		
		if( m_datasource == null || m_datasource.getHandle() == 0){
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		
		if (null == value || 0 == value.trim().length()) {
			String message = InternalResource.loadString("value", "DatasetImage_BandNameIsNotValid", "data_resources");
			throw new IllegalStateException(message);
		}		

		// Applies the same blank-name rule as set, then returns the native result as it is.
		return DatasetImageNative.jni_indexOf(getHandle(), value);
	}	
	
	/**
	 * 用指定数据集更新当前影像数据集。
	 * @param dataset 指定数据集
	 * @return boolean 成功返回true，失败返回false
	 */
	public boolean update(DatasetImage dataset){
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"IndexOf(String bandName)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String message = InternalResource.loadString("m_datasource",
					"Global_OwnerHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		
		// Only the argument's handle is checked. A null dataset fails at getHandle with
		// NullPointerException, and the argument's datasource is not examined.
		if (dataset.getHandle()==0) {
			String message = InternalResource.loadString(
					"IndexOf(String bandName)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		
		return DatasetImageNative.jni_Update(getHandle(), dataset.getHandle());
	}
	// endregion
	
	@Override
	protected void clearHandle() {
		// Releases the cached clip region's handle before zeroing this object's handle through
		// super.setHandle, so a wrapper obtained from getClipRegion is detached along with this
		// dataset.
		if (m_clipRegion != null) {
			m_clipRegion.clearHandle();
			m_clipRegion = null;
		}
		super.setHandle(0);
	}
}
