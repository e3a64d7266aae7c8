/*
 * Configures and runs a native tile-cache builder through a handle. The constructors allocate the
 * native object first. Initialize then pushes the optional map, output folder and scales through
 * the public setters, and creates the self-event handle that every build call passes to native
 * code. Most accessors refuse to work once the handle is zero and otherwise forward straight to
 * MapCacheBuilderNative; of the builder's settings, only the map, dataset and clip region are kept
 * in Java fields. During a build, steppedCallBack hands progress to the registered listeners
 * through fireStepped and writes their cancel choice back. dispose() frees the native object and
 * then the self-event handle.
 */
package com.torrerio.data.processing;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Point2D;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.SteppedEvent;
import com.torrerio.data.SteppedListener;
import com.torrerio.mapping.Map;
import com.torrerio.tilestorage.TileStorageConnection;
import com.torrerio.tilestorage.TileVersion;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Relies on the inherited getHandle, setHandle, clearHandle and disposable flag; each instance
 * owns one native builder from construction until dispose().
 */
public class MapCacheBuilder extends InternalHandleDisposable {
	// 地图
	private Map m_map;
	// 数据集
	private Dataset m_dataset;
	// 用于裁剪输出影像范围。
	private GeoRegion m_clipRegion;
	/**
	 * Created in Initialize from this object and passed, alongside the builder handle, to every
	 * build entry point; zero means not yet created or already released by clearSelfEventHandle.
	 */
	private long m_selfEventHandle;

	/**
	 * Null until the first addSteppedListener call. Being transient, it is skipped by Java
	 * serialization, and fireStepped walks a clone of it rather than the live Vector.
	 */
	transient Vector m_steppedListeners;

	/**
	 * 构造函数。
	 */
	public MapCacheBuilder() {
		// The Java-side caches start empty; with no map, folder or scales, Initialize only creates
		// the self-event handle.
		m_map = null;
		m_dataset = null;
		m_clipRegion = null;
		// The native object must exist before Initialize runs, because each setter it may call
		// throws IllegalStateException while getHandle() is zero.
		setHandle(MapCacheBuilderNative.jni_New(), true);
		Initialize(null, null, null);
	}

	/**
	 * 构造函数。
	 * 
	 * @param map
	 *            地图。
	 * @param outputFolder
	 *            缓存输出路径。
	 * @param outputScales
	 *            缓存输出比例尺数组。
	 */
	public MapCacheBuilder(Map map, String outputFolder, double[] outputScales) {
		// Same order as the default constructor, so Initialize applies the public setters and
		// their checks. A null map, folder or scales array is skipped, a blank folder throws
		// IllegalStateException, and scales refused by native code throw IllegalArgumentException
		// out of the constructor.
		setHandle(MapCacheBuilderNative.jni_New(), true);
		Initialize(map, outputFolder, outputScales);
		makeSureNativeObjectLive(map);
	}

	/**
	 * 获取地图。
	 * 
	 * @return Map 地图。
	 */
	public Map getMap() {
		// Shared guard in almost every member: a zero handle means there is no native builder to
		// work with, so the call fails with a localized IllegalStateException instead of passing
		// zero to native code.
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getMap()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// Returns the reference last stored by setMap or the constructor, not a value read back
		// from the native builder.
		return m_map;
	}

	/**
	 * 设置地图。
	 * 
	 * @param value
	 *            设置渲染地图
	 */
	public void setMap(Map value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setMap()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		long mapHandle = 0;
		// A null map or one whose native handle is zero is rejected, so this setter cannot detach
		// a map once one is set.
		if (value == null || InternalHandle.getHandle(value) == 0) {
			String message = InternalResource.loadString("value", "Global_ArgumentObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(message);
		} else {
			if (value != null && InternalHandle.getHandle(value) != 0) {
				mapHandle = InternalHandle.getHandle(value);
			}
			// The native builder receives the map handle before m_map is updated. From here on,
			// getMap and the map-dependent checks in build, toConfigFile, computeImageFileName and
			// globalLevelToScale see the new map.
			MapCacheBuilderNative.jni_SetMap(getHandle(), mapHandle);
			m_map = value;
			makeSureNativeObjectLive(value);
		}

	}

	/**
	 * 获取数据集。
	 */
	private Dataset getDataset() {
		// Private; returns the dataset cached by setDataset without asking native code.
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getDataset()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		return m_dataset;
	}

	/**
	 * 设置数据集。
	 */
	private void setDataset(Dataset value) {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("setDataset()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		long datasetHandle = 0;
		long workspaceHandle = 0;
		// Null or disposed datasets skip this block and send two zero handles, which clears the
		// dataset on the native side; only live datasets are type-checked.
		if (value != null && InternalHandle.getHandle(value) != 0) {
			// Only GRID, IMAGE, GRIDCOLLECTION and IMAGECOLLECTION pass. Any other type throws
			// before any native call, leaving the previous dataset in place.
			if (value.getType() != DatasetType.GRID && value.getType() != DatasetType.IMAGE
					&& value.getType() != DatasetType.GRIDCOLLECTION && value.getType() != DatasetType.IMAGECOLLECTION) {
				String message = InternalResource.loadString("dataset", "DatasetTypeInvalid",
						"processing_resources");
				throw new IllegalStateException(message);
			}
			datasetHandle = InternalHandle.getHandle(value);
			// The owning workspace handle travels with the dataset handle, reached through the
			// dataset's datasource.
			workspaceHandle = InternalHandle.getHandle(value.getDatasource().getWorkspace());
		}
		MapCacheBuilderNative.jni_SetDataset(getHandle(), datasetHandle, workspaceHandle);
		m_dataset = value;
		makeSureNativeObjectLive(value);
	}

	/**
	 * 用于裁剪输出影像范围
	 * 
	 * @return GeoRegion
	 */
	public GeoRegion getClipRegion() {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("getClipRegion()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// On the first call that finds a native region, a GeoRegion wrapper is created for that
		// handle and marked non-disposable.
		if (m_clipRegion == null) {
			long regionHandle = MapCacheBuilderNative.jni_GetClipRegion(getHandle());
			if (regionHandle != 0) {
				m_clipRegion = (GeoRegion) InternalGeometry.createInstance(regionHandle);
				setIsDisposable(m_clipRegion, false);
			}
		} else {
			// Later calls read the native region again each time. If one exists, the cached
			// wrapper's handle is cleared and rebound to it, so callers keep getting the same Java
			// object. If none exists, the wrapper is cleared and null is returned.
			long regionHandle = MapCacheBuilderNative.jni_GetClipRegion(getHandle());
			if (regionHandle != 0) {
				InternalGeoRegion.clearHandle(m_clipRegion);
				InternalGeoRegion.refreshHandle(m_clipRegion, regionHandle);
			} else {
				InternalGeoRegion.clearHandle(m_clipRegion); // 去掉原先的一个。
				m_clipRegion = null;
			}
		}
		return m_clipRegion;
	}

	/**
	 * 用于裁剪输出影像范围
	 * 
	 * @param value
	 *            用于裁剪输出影像范围
	 */
	public void setClipRegion(GeoRegion value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setClipRegion()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		// Null clears the native clip region with handle 0L and resets the cache. A non-null
		// region with a zero handle throws IllegalStateException before anything changes.
		GeoRegion clipRegion = null;
		if (value != null) {
			if (InternalHandle.getHandle(value) == 0) {
				String message = InternalResource.loadString("setClipRegion()",
						"Handle_ObjectHasBeenDisposed", "processing_resources");
				throw new IllegalStateException(message);
			}

			// 使用克隆的的GeoRegion。这样再设置完成后，可以输出GeoRegion
			clipRegion = new GeoRegion(value);
			// The native builder is given the caller's region handle, while m_clipRegion holds the
			// copy made just above; the next getClipRegion call rebinds that cached copy to
			// whatever handle native code reports.
			long handle = InternalHandle.getHandle(value);
			MapCacheBuilderNative.jni_SetClipRegion(getHandle(), handle);
		} else {
			MapCacheBuilderNative.jni_SetClipRegion(getHandle(), 0L);
		}
		m_clipRegion = clipRegion;
		makeSureNativeObjectLive(clipRegion);
	}

	/**
	 * 获取输出范围
	 * 
	 * @return Rectangle2D
	 */
	public Rectangle2D getBounds() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getBounds()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		// The native call fills a caller-allocated four-element array, which goes to Rectangle2D's
		// constructor in array order.
		double[] bounds = new double[4];
		MapCacheBuilderNative.jni_GetBounds(getHandle(), bounds);
		return new Rectangle2D(bounds[0], bounds[1], bounds[2], bounds[3]);
	}

	/**
	 * 设置输出范围
	 * 
	 * @param rect
	 *            要输出到的切片范围
	 */
	public void setBounds(Rectangle2D rect) {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("setBounds()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		if (rect == null) {
			// Rectangle2D 为 null。
			String message = InternalResource.loadString("rect", "Global_ArgumentNull",
					"processing_resources");
			throw new IllegalArgumentException(message);
		} else {
			// Only negative sizes are rejected, so a zero-height or zero-width rectangle passes.
			// Height is tested first, so a rectangle negative in both reports the height message.
			if (rect.getHeight() < 0) {
				// 此矩形对象的高度或宽度应大于 0。
				String message = InternalResource.loadString("rect", "Map_CacheBoundsHeightShouldBePositive",
						"processing_resources");
				throw new IllegalArgumentException(message);
			}

			if (rect.getWidth() < 0) {
				String message = InternalResource.loadString("rect", "Map_CacheBoundsWidthShouldBePositive",
						"processing_resources");
				throw new IllegalArgumentException(message);
			}
		}

		// Coordinates are sent as left, bottom, right, top.
		MapCacheBuilderNative.jni_SetBounds(getHandle(), rect.getLeft(), rect.getBottom(), rect.getRight(), rect.getTop());
	}

	/**
	 * 获取 MapCacheBuilder 对应的地图或影像名称
	 * 
	 * @return String 切片的名称
	 */
	public String getCacheName() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getCacheName()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// The native name comes first. If it is null or empty and a map is attached, the map's
		// name is used: an empty native name with a map named "World" yields "World". Without a
		// map, the native value is returned as it came.
		String cacheName = MapCacheBuilderNative.jni_GetCacheName(getHandle());

		// 当 cacheName 为空时使用地图名称作为其缺省值
		if ((cacheName == null || cacheName.length() == 0) && m_map != null) {
			cacheName = m_map.getName();
		}
		return cacheName;

	}

	/**
	 * 设置 MapCacheBuilder 对应的地图或影像名称
	 * 
	 * @param value
	 *            切片的名称
	 */
	public void setCacheName(String value) {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("setCacheName()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// Forwarded without checks; forbidden characters in the name are only enforced later by
		// build() and build(boolean, boolean).
		MapCacheBuilderNative.jni_SetCacheName(getHandle(), value);
	}

	/**
	 * 获取输出比例尺
	 * 
	 * @return Map<Double,String>
	 */
	public HashMap<Double, String> getOutputScaleCaptions() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getOutputScaleCaptions()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// The count is read first so both arrays can be sized before the native call fills them as
		// parallel arrays, scales[i] paired with captions[i].
		int outputScalesCount = MapCacheBuilderNative.jni_GetOutputScalesCount(this.getHandle());

		double[] scales = new double[outputScalesCount];
		String[] captiones = new String[outputScalesCount];
		HashMap<Double, String> ouputScaleCaptions = new HashMap<Double, String>();

		MapCacheBuilderNative.jni_GetOutputScaleCaptions(this.getHandle(), scales, captiones);

		for (int i = 0; i < outputScalesCount; i++) {

			// Keys are boxed doubles, so two equal scales collapse into one entry holding the
			// later caption, and HashMap iteration order does not follow the native order.
			ouputScaleCaptions.put(scales[i], captiones[i]);

		}

		return ouputScaleCaptions;
	}

	/**
	 * 设置输出比例尺
	 * 
	 * @param value
	 *            比例尺与标题的对应关系
	 */
	public void setOutputScaleCaptions(HashMap<Double, String> value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setOutputScaleCaptions()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		if (value == null) {
			String message = InternalResource.loadString("setOutputScaleCaptions()", "Global_ArgumentNull",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		// The map is flattened into parallel arrays in entry-set iteration order, which for a
		// HashMap is not sorted by scale. An empty map sends two zero-length arrays, and a null
		// map throws IllegalStateException.
		int hashCount = value.size();
		double[] scales = new double[hashCount];
		String[] captions = new String[hashCount];

		int i = 0;

		Set<java.util.Map.Entry<Double, String>> set = value.entrySet();
		Iterator<java.util.Map.Entry<Double, String>> it = set.iterator();
		java.util.Map.Entry<Double, String> entry = null;
		// The loop runs exactly size() times, so next() never runs past the end; a null key throws
		// NullPointerException when unboxed into scales[i].
		for (i = 0; i < hashCount; i++) {

			entry = it.next();
			scales[i] = entry.getKey();
			captions[i] = entry.getValue();

		}
		MapCacheBuilderNative.jni_SetOutputScaleCaptions(this.getHandle(), scales, captions);
	}

	/**
	 * 获取输出比例尺
	 * 
	 * @return double[]
	 */
	public double[] getOutputScales() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getOutputScales()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// Returns the array produced by the native call directly.
		return MapCacheBuilderNative.jni_GetOutputScales(getHandle());
	}

	/**
	 * 设置输出比例尺
	 * 
	 * @param value
	 *            待设置的输出比例尺
	 */
	public void setOutputScales(double[] value) {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("setOutputScales()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		// 这里设置输出比例尺返回false需要抛异常
		if (!MapCacheBuilderNative.jni_SetOutputScales(getHandle(), value)) {
			String message = InternalResource.loadString("setOutputScales()", "CacheBuilder_IllegalScales",
					"processing_resources");
			throw new IllegalArgumentException(message);
		}

	}

	/**
	 * 获取切片影像大小
	 * 
	 * @return CacheImageSize
	 */
	@Deprecated
	private CacheImageSize getImageSize() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getImageSize()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// Translates the native size index: 0 to 5 map to SIZE64 through SIZE2048 in doubling
		// order, so 3 gives SIZE512. Any other index falls back to SIZE256. This private accessor
		// also feeds globalLevelToScale(int[]).
		int imageSize = MapCacheBuilderNative.jni_GetImageSize(getHandle());

		CacheImageSize size = null;
		switch (imageSize) {
		case 0:
			size = CacheImageSize.SIZE64;
			break;
		case 1:
			size = CacheImageSize.SIZE128;
			break;
		case 2:
			size = CacheImageSize.SIZE256;
			break;
		case 3:
			size = CacheImageSize.SIZE512;
			break;
		case 4:
			size = CacheImageSize.SIZE1024;
			break;
		case 5:
			size = CacheImageSize.SIZE2048;
			break;
		default:
			size = CacheImageSize.SIZE256;
			break;
		}

		return size;
	}

	/**
	 * 设置切片影像大小
	 * 
	 * @param value
	 */
	@Deprecated
	private void setImageSize(CacheImageSize value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setImageSize()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// Private; writes the same native size setting as setTileSize, using the enum's mapped
		// value.
		int imageSize = InternalEnum.getUGCValue(value);
		MapCacheBuilderNative.jni_SetIamgeSize(getHandle(), imageSize);

	}

	/**
	 * 获取切片影像压缩子
	 * 
	 * @return int
	 */
	public int getImageCompress() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getImageCompress()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// Read from native code; setImageCompress keeps stored values within 0..100.
		return MapCacheBuilderNative.jni_GetImageCompress(getHandle());
	}

	/**
	 * 设置切片影像压缩子
	 * 
	 * @param value
	 *            取值范围 0 到 100
	 */

	public void setImageCompress(int value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setImageCompress()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// Both ends are inclusive: 0 and 100 are accepted, while -1 or 101 throw
		// IllegalStateException before reaching native code.
		if (value > 100 || value < 0) {
			String message = InternalResource.loadString("setImageCompress()",
					"MapCacheBuidlerImageCompressIncorrect", "processing_resources");
			throw new IllegalStateException(message);
		}
		MapCacheBuilderNative.jni_SetImageCompress(getHandle(), value);
	}

	/**
	 * 获取切片输出文件夹
	 * 
	 * @return String
	 */
	public String getOutputFolder() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getOutputFolder()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// Not cached in Java, so the value is whatever the native builder currently holds.
		return MapCacheBuilderNative.jni_GetOutputFolder(getHandle());
	}

	/**
	 * 设置切片输出文件夹
	 * 
	 * @param value
	 */
	public void setOutputFolder(String value) {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("setOutputFolder()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		// Only an empty or whitespace-only folder is rejected here: "   " throws
		// IllegalStateException, and a null folder reaches trim() and throws NullPointerException.
		// Initialize calls this only for a non-null folder.
		if (value.trim().length() == 0) {
			String message = InternalResource.loadString("setOutputFolder()", "OutputFolderNotExists",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		MapCacheBuilderNative.jni_SetOutputFolder(getHandle(), value);
	}

	/**
	 * 获取切片是否带背景色
	 * 
	 * @return boolean
	 */
	public boolean isTransparent() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("isTransparent()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		return MapCacheBuilderNative.jni_IsTransparent(getHandle());
	}

	/**
	 * 设置是否输出带背景色切片
	 * 
	 * @param value
	 */

	public void setTransparent(boolean value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setTransparent()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// Forwarded to the native transparency setter without further checks.
		MapCacheBuilderNative.jni_SetTransparentc(getHandle(), value);
	}

	/**
	 * 获取 MapCacheBuilder 在输出切片时是否填充的边缘
	 * 
	 * @return boolean
	 */
	public boolean isFillMargin() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("isFillMargin()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		return MapCacheBuilderNative.jni_IsFillMargin(getHandle());
	}

	/**
	 * 设置 MapCacheBuilder 在输出切片时是否填充的边缘
	 * 
	 * @param value
	 */
	public void setFillMargin(boolean value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setFillMargin()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// Forwarded as is; the value is read back through isFillMargin from native code.
		MapCacheBuilderNative.jni_SetFillMargin(getHandle(), value);

	}

	/**
	 * 获取切片的影像格式
	 * 
	 * @return CacheImageType
	 */
	@Deprecated
	private CacheImageType getImageType() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getImageType()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		// Private; reads the same native image-type value as getTileFormat and parses it into
		// CacheImageType.
		int type = MapCacheBuilderNative.jni_GetImageType(getHandle());
		CacheImageType mapCacheImageType = null;
		mapCacheImageType = (CacheImageType) InternalEnum.parseUGCValue(CacheImageType.class, type);

		return mapCacheImageType;
	}

	/**
	 * 设置切片的影像格式
	 * 
	 * @param cacheImageType
	 */
	@Deprecated
	private void setImageType(CacheImageType cacheImageType) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setImageType()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		// Private; writes the same native image-type value as setTileFormat, so it also changes
		// what getTileFormat returns and whether build() takes the PBF path.
		int type = InternalEnum.getUGCValue(cacheImageType);
		MapCacheBuilderNative.jni_SetImageType(getHandle(), type);
	}

	/**
	 * 生成切片的存储类型。
	 * 
	 * @return StorageType
	 */

	public StorageType getStorageType() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getStorageType()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		// The native integer is parsed into StorageType through InternalEnum.parseUGCValue.
		int type = MapCacheBuilderNative.jni_GetStorageType(getHandle());
		StorageType mapStorageType = null;
		mapStorageType = (StorageType) InternalEnum.parseUGCValue(StorageType.class, type);

		return mapStorageType;

	}

	/**
	 * 设置生成切片的存储类型。
	 * 
	 * @param value
	 */

	public void setStorageType(StorageType value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setStorageType()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// The enum is converted to its native integer before the call.
		int type = InternalEnum.getUGCValue(value);
		MapCacheBuilderNative.jni_SetStorageType(getHandle(), type);

	}

	/**
	 * 获取切片的生成方式。
	 * 
	 * @return CacheStrategy
	 */
	@Deprecated
	private CacheStrategy getCacheStrategy() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getCacheStrategy()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// Private; the native strategy value is parsed into CacheStrategy.
		int type = MapCacheBuilderNative.jni_GetStrategy(getHandle());
		CacheStrategy cacheStrategy = null;
		cacheStrategy = (CacheStrategy) InternalEnum.parseUGCValue(CacheStrategy.class, type);

		return cacheStrategy;
	}

	/**
	 * 设置切片的生成方式。
	 * 
	 * @param value
	 *            CacheStrategy
	 */
	@Deprecated
	private void setCacheStrategy(CacheStrategy value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setCacheStrategy()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		int type = InternalEnum.getUGCValue(value);
		MapCacheBuilderNative.jni_SetStrategy(getHandle(), type);

	}

	/**
	 * 获取指定索引图中索引范围
	 * 
	 * @return Rectangle2D
	 */
	public Rectangle2D getIndexBounds() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getIndexBounds()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		// Same read pattern as getBounds, using the native index-bounds call.
		double[] bounds = new double[4];
		MapCacheBuilderNative.jni_GetIndexBounds(getHandle(), bounds);
		return new Rectangle2D(bounds[0], bounds[1], bounds[2], bounds[3]);
	}

	/**
	 * 设置指定索引图中索引范围
	 * 
	 * @param rect
	 *            Rectangle2D
	 */
	public void setIndexBounds(Rectangle2D rect) {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("setIndexBounds()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// Same validation as setBounds: null throws, a negative height or width throws, and zero
		// sizes pass.
		if (rect == null) {
			// Rectangle2D 为 null。
			String message = InternalResource.loadString("rect", "Global_ArgumentNull",
					"processing_resources");
			throw new IllegalArgumentException(message);
		} else {
			if (rect.getHeight() < 0) {
				// 此矩形对象的高度或宽度应大于 0。
				String message = InternalResource.loadString("rect", "Map_CacheBoundsHeightShouldBePositive",
						"processing_resources");
				throw new IllegalArgumentException(message);
			}

			if (rect.getWidth() < 0) {
				String message = InternalResource.loadString("rect", "Map_CacheBoundsWidthShouldBePositive",
						"processing_resources");
				throw new IllegalArgumentException(message);
			}
		}

		// Sent as left, bottom, right, top.
		MapCacheBuilderNative.jni_SetIndexBounds(getHandle(), rect.getLeft(), rect.getBottom(), rect.getRight(), rect.getTop());
	}

	/**
	 * 获取切片的访问密码，即切片加密时的用户自定义密码。
	 * 
	 * @return String
	 */
	public String getPassword() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getPassword()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		return MapCacheBuilderNative.jni_GetPassword(getHandle());
	}

	/**
	 * 设置切片的访问密码。
	 * 
	 * @param value
	 */

	public void setPassword(String value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setPassword()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// Forwarded unchanged; no Java-side checks run on the value.
		MapCacheBuilderNative.jni_SetPassword(getHandle(), value);
	}

	/**
	 * 开始切片的生成
	 * 
	 * @return boolean
	 */

	public boolean build() {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("build()", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		// When the attached map contains a chart layer and the chart license state is non-zero,
		// the build is skipped and false is returned, the same result as an interrupted build.
		if (m_map != null) {
			if (m_map.isContainLayerChart() == true) {
				if (InternalProcessingToolkit.getChartLicenseState() != 0) {
					return false;
				}
			}
		}

		// 地图缓存名称不能包含如下特殊字符
		String cacheName = getCacheName();
		if (cacheName.contains("\\") || cacheName.contains("/") || cacheName.contains(":") || cacheName.contains("*")
				|| cacheName.contains("?") || cacheName.contains("\"") || cacheName.contains("<") || cacheName.contains(">")
				|| cacheName.contains("|")) {
			String message = InternalResource.loadString("CacheNameInvalid", "CacheBuilderCacheNameInvalid",
					"processing_resources");
			throw new IllegalArgumentException(message);
		}

		// For any cache version other than VERSION_10 and VERSION_50, the attached map's own name
		// must also be free of those characters, even if a separate cache name was set. A cache
		// name "roads" with a map named "a|b" throws.
		MapCacheVersion version = getVersion();
		if (m_map != null && version != MapCacheVersion.VERSION_10 && version != MapCacheVersion.VERSION_50) {
			cacheName = m_map.getName();
			if (cacheName.contains("\\") || cacheName.contains("/") || cacheName.contains(":") || cacheName.contains("*")
					|| cacheName.contains("?") || cacheName.contains("\"") || cacheName.contains("<")
					|| cacheName.contains(">") || cacheName.contains("|")) {
				String message = InternalResource.loadString("CacheNameInvalid",
						"CacheBuilderCacheNameInvalid", "processing_resources");
				throw new IllegalArgumentException(message);
			}
		}

		// A build with a dataset and no map needs a version whose value is at least VERSION_50's;
		// lower versions throw IllegalArgumentException.
		if (m_dataset != null && m_map == null && getVersion().value() < MapCacheVersion.VERSION_50.value()) {
			String message = InternalResource.loadString("CacheParameterInvalid",
					"DatasetNotSupportVersion", "processing_resources");
			throw new IllegalArgumentException(message);
		}

		// PBF is redirected to the vector-tile overload with both vector tiles and style
		// requested; that overload repeats the license and name checks.
		if (getTileFormat() == TileFormat.PBF) {
			return build(true, true);
		}
		// Runs the native build with the self-event handle beside the builder handle;
		// processBuildResult turns the integer outcome into a boolean or an exception.
		int buildResult = MapCacheBuilderNative.jni_Build(getHandle(), m_selfEventHandle);

		return processBuildResult(buildResult);

	}

	/**
	 * Builds the one tile of the given level, row and column, for callers that build a tile on
	 * request.
	 *
	 * @return boolean
	 */
	public boolean build(int level, int row, int col) {
		// Unlike build(), this path runs none of the license, name, version or format checks, and
		// level, row and column are not validated on the Java side.
		if (getHandle() == 0) {
			String message = InternalResource.loadString("build(int level, int row, int col)",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// Same outcome mapping as build(): 1 gives true, 0 gives false, -1 throws.
		int buildResult = MapCacheBuilderNative.jni_BuildTile(getHandle(), m_selfEventHandle, level, row, col);
		return processBuildResult(buildResult);
	}

	/**
	 * Checks the handle, the chart license and the cache name, but not build()'s version or
	 * dataset rules. Any format other than PBF throws IllegalArgumentException. The native boolean
	 * is returned directly, so processBuildResult's -1 handling does not apply.
	 */
	public boolean build(boolean buildVectorTile, boolean buildStyle) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("build()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		if (m_map != null) {
			if (m_map.isContainLayerChart() == true) {
				if (InternalProcessingToolkit.getChartLicenseState() != 0) {
					return false;
				}
			}
		}

		// 地图缓存名称不能包含如下特殊字符
		String cacheName = getCacheName();
		if (cacheName.contains("\\") || cacheName.contains("/") || cacheName.contains(":") || cacheName.contains("*")
				|| cacheName.contains("?") || cacheName.contains("\"") || cacheName.contains("<") || cacheName.contains(">")
				|| cacheName.contains("|")) {
			String message = InternalResource.loadString("CacheNameInvalid", "CacheBuilderCacheNameInvalid",
					"processing_resources");
			throw new IllegalArgumentException(message);
		}

		if (getTileFormat() == TileFormat.PBF) {
			// buildVectorTile and buildStyle are passed through to native code as given.
			return MapCacheBuilderNative.jni_BuildMVT(getHandle(), m_selfEventHandle, buildVectorTile, buildStyle);
		}
		throw new IllegalArgumentException("TileFormat must be PBF!");
	}

	/**
	 * 不用配置文件生成切片
	 * 
	 * @return boolean
	 */
	public boolean buildWithoutConfigFile() {

		// No license or cache-name checks run on this path, unlike build().
		if (getHandle() == 0) {
			String message = InternalResource.loadString("buildWithoutConfigFile()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// PBF is redirected to the vector-tile variant with both flags true, mirroring build().
		if (getTileFormat() == TileFormat.PBF) {
			 return buildWithoutConfigFile(true, true);
		}
		// The result is mapped by processBuildResult, as in build().
		int buildResult = MapCacheBuilderNative.jni_BuildWithoutConfig(getHandle(), m_selfEventHandle);
		return processBuildResult(buildResult);
	}

	/**
	 * Counterpart of build(boolean, boolean) without a config file: only the handle and format are
	 * checked, and a non-PBF format throws IllegalArgumentException.
	 */
	public boolean buildWithoutConfigFile(boolean buildVectorTile, boolean buildStyle) {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("buildWithoutConfigFile()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		if (getTileFormat() == TileFormat.PBF)
			return MapCacheBuilderNative.jni_BuildMVTWithoutConfig(getHandle(), m_selfEventHandle, buildVectorTile, buildStyle);
		throw new IllegalArgumentException("TileFormat must be PBF!");
	}

	/**
	 * MapCacheBuilder 的属性存储为 SCI 配置文件。
	 * 
	 * @param path
	 *            路径
	 * @return boolean 保存成功时返回 true，否则返回 false。
	 */
	public boolean toConfigFile(String path) {
		// Requires an attached map, checked through getMap; a null path and an empty path each
		// throw IllegalStateException.
		if (getHandle() == 0) {
			String message = InternalResource.loadString("toConfigFile()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		if (getMap() == null) {
			String message = InternalResource.loadString("toConfigFile()",
					"MapCacheBuilderAttachedMapIsNull", "processing_resources");
			throw new IllegalStateException(message);
		}
		if (path == null) {
			String message = InternalResource.loadString("toConfigFile()",
					"Global_ArgumentObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		if (path.length() == 0) {
			String message = InternalResource.loadString("toConfigFile()", "Global_ArgumentNull",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		String configExtention = ".sci";
		// The check is case-sensitive: "out/cache" becomes "out/cache.sci", "cache.sci" is kept,
		// and "cache.SCI" becomes "cache.SCI.sci".
		if (!path.endsWith(configExtention)) {
			path = path + configExtention;
		}
		return MapCacheBuilderNative.jni_ToConfigFile(getHandle(), path);

	}

	/**
	 * 从配置文件中得到切片配置参数。
	 * 
	 * @param path
	 *            路径
	 * @return boolean 读取成功时返回 true，否则返回 false。
	 */

	public boolean fromConfigFile(String path) {
		// Unlike toConfigFile, no map is required, and the path is used as given without adding an
		// extension.
		if (getHandle() == 0) {
			String message = InternalResource.loadString("fromConfigFile()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		if (path == null) {
			String message = InternalResource.loadString("fromConfigFile()",
					"Global_ArgumentObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		if (path.length() == 0) {
			String message = InternalResource.loadString("fromConfigFile()", "Global_ArgumentNull",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		return MapCacheBuilderNative.jni_FromConfigFile(getHandle(), path);
	}

	/**
	 * 从配置文件中加载配置文件。
	 * 
	 * @param path
	 *            路径
	 * @return boolean 读取成功时返回 true，否则返回 false。
	 */

	public boolean mergeConfigFile(String path) {
		// Same argument checks as fromConfigFile; only the native call differs.
		if (getHandle() == 0) {
			String message = InternalResource.loadString("mergeConfigFile()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		if (path == null) {
			String message = InternalResource.loadString("mergeConfigFile()",
					"Global_ArgumentObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		if (path.length() == 0) {
			String message = InternalResource.loadString("mergeConfigFile()", "Global_ArgumentNull",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		return MapCacheBuilderNative.jni_MergeConfigFile(getHandle(), path);
	}

	/**
	 * 计算指定点在指定比例尺下的切片存放名称。
	 * 
	 * @param center
	 * @param toScale
	 * @return
	 */

	public String computeImageFileName(Point2D center, double toScale) {
		// Needs an attached map. The center is packed as x then y into a two-element array, and a
		// null center throws NullPointerException.
		if (getHandle() == 0) {
			String message = InternalResource.loadString("computeImageFileName()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		if (m_map == null) {
			String message = InternalResource.loadString("computeImageFileName()",
					"MapCacheBuilderAttachedMapIsNull", "processing_resources");
			throw new IllegalStateException(message);
		}

		double[] centerPoint = new double[2];
		centerPoint[0] = center.getX();
		centerPoint[1] = center.getY();

		// The same native entry point receives a two-element array here and a four-element array
		// from the bounds overload.
		return MapCacheBuilderNative.jni_ComputeImageFileName(getHandle(), centerPoint, toScale);
	}

	/**
	 * 计算指定范围在指定比例尺下的切片存放名称。
	 * 
	 * @param bounds
	 * @param toScale
	 * @return
	 */

	public String[] computeImageFileName(Rectangle2D bounds, double toScale) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("computeImageFileName()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		if (m_map == null) {
			String message = InternalResource.loadString("computeImageFileName()",
					"MapCacheBuilderAttachedMapIsNull", "processing_resources");
			throw new IllegalStateException(message);
		}

		// Bounds are packed as left, bottom, right, top.
		double[] mbound = new double[4];

		mbound[0] = bounds.getLeft();
		mbound[1] = bounds.getBottom();
		mbound[2] = bounds.getRight();
		mbound[3] = bounds.getTop();

		// 返回一个字符串使用 | 隔开
		String boundsReturn = MapCacheBuilderNative.jni_ComputeImageFileName(getHandle(), mbound, toScale);

		// Two names joined by one bar come back as a two-element array.
		return InternalToolkitProcessing.splitString(boundsReturn, "\\|");
	}

	/**
	 * 计算输出比例尺
	 * 
	 * @return
	 */

	public boolean computeOutputScales() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("computeOutputScales()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		// Native code computes the scales and returns its success flag.
		return MapCacheBuilderNative.jni_ComputeOutputScales(getHandle());
	}

	/**
	 * 返回引擎返回最为匹配的输出比例尺
	 * 
	 * @return
	 */

	public double[] getDefultOutputScales() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getDefultOutputScales()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// Returns the native array directly.
		return MapCacheBuilderNative.jni_GetDefulatOutputScales(getHandle());
	}

	/**
	 * 返回引擎返回最为匹配的切片层级比例尺
	 * 
	 * @return
	 */

	public HashMap<Double, String> getGlobalLevelScales() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getGlobalLevelScales()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// Each scale is keyed to its array index as a string, so index i is the level: scales [s0,
		// s1] give {s0: "0", s1: "1"}. A null array yields an empty map, and equal scales keep the
		// higher index.
		HashMap<Double, String> scalestoLevels = new HashMap<Double, String>();

		double[] scales = MapCacheBuilderNative.jni_GetGlobalLevelScales(getHandle());

		if (scales != null) {
			for (int i = 0; i < scales.length; i++) {
				double scale = scales[i];
				Double keyKey = new Double(scale);
				Integer valueInt = new Integer(i);
				scalestoLevels.put(keyKey, valueInt.toString());
			}

		}

		return scalestoLevels;

	}

	public Rectangle2D getGlobalIndexBounds() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getGlobalIndexBounds()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		// Unlike getBounds, native code allocates the array; its first four values become the
		// rectangle.
		double[] bounds = MapCacheBuilderNative.jni_GetGlobalIndexBounds(getHandle());
		return new Rectangle2D(bounds[0], bounds[1], bounds[2], bounds[3]);
	}

	/**
	 * The loop walks a copy of the listeners, so adding or removing a listener from inside a
	 * stepped callback does not change the Vector being walked.
	 */
	protected void fireStepped(SteppedEvent stepped) {
		// With no listener ever added, nothing happens. The count is fixed from the clone, and a
		// listener that throws stops the remaining ones and propagates to the caller.
		if (m_steppedListeners != null) {
			Vector listeners = (Vector) m_steppedListeners.clone();
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((SteppedListener) listeners.elementAt(i)).stepped(stepped);
			}
		}
	}

	/**
	 * Static, so shared by every instance; steppedCallBack sets it to "build" before each event,
	 * so each event built there carries that method name.
	 */
	private static String m_senderMethodName;

	/**
	 * Reads the current cancel flag from cancelHandle, wraps the progress values in a SteppedEvent
	 * and lets the listeners see it. It then writes the event's cancel flag back, so a listener
	 * that sets cancel is reported through the same handle. A null sender is ignored.
	 */
	static void steppedCallBack(MapCacheBuilder sender, int percent, long remainTime, String title, String message,
			long cancelHandle) {
		if (sender != null) {
			m_senderMethodName = "build";
			boolean isCancel = InternalToolkitProcessing.getHandleBooleanValue(cancelHandle);
			SteppedEvent steppedEvent = new SteppedEvent(sender, percent, remainTime, title, message,
					m_senderMethodName, isCancel);
			sender.fireStepped(steppedEvent);
			// Read after all listeners have run, so the last listener to change the flag decides.
			boolean old = steppedEvent.getCancel();
			InternalToolkitProcessing.setHandleBooleanValue(cancelHandle, old);
		}
	}

	/**
	 * Synchronized with removal. The Vector is created on first use, and a listener equal to one
	 * already registered is not added twice.
	 */
	public synchronized void addSteppedListener(SteppedListener stepped) {

		if (m_steppedListeners == null) {
			m_steppedListeners = new Vector();
		}
		if (!m_steppedListeners.contains(stepped)) {
			m_steppedListeners.add(stepped);
		}
	}

	/**
	 * Removing a listener that was never added, or before any was added, does nothing.
	 */
	public synchronized void removeSteppedListener(SteppedListener stepped) {
		if (m_steppedListeners != null && m_steppedListeners.contains(stepped)) {
			m_steppedListeners.remove(stepped);
		}
	}

	/**
	 * 释放MapCacheBuilder 构造函数。
	 * 
	 */
	@Override
	public void dispose() {
		// A builder marked non-disposable throws UnsupportedOperationException; a second dispose
		// finds a zero handle and does nothing.
		if (getIsDisposable() == false) {
			String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject",
					"processing_resources");
			throw new UnsupportedOperationException(message);
		}
		if (getHandle() != 0) {
			// The native builder is deleted and the handle cleared first; the self-event handle is
			// released afterwards. Cached Java references such as m_map are left as they are.
			MapCacheBuilderNative.jni_Delete(getHandle());
			clearHandle();
			clearSelfEventHandle();
		}
	}

	private void clearSelfEventHandle() {
		// The zero check makes a repeated call a no-op, and resetting to 0L prevents a second
		// delete.
		if (m_selfEventHandle != 0L) {
			MapCacheBuilderNative.jni_DeleteSelfEventHandle(m_selfEventHandle);
			m_selfEventHandle = 0L;
		}
	}

	/**
	 * 初始化。
	 * 
	 * @param map
	 *            地图。
	 * @param outputFolder
	 *            缓存输出路径。
	 * @param outputScales
	 *            缓存输出比例尺数组。
	 */
	private void Initialize(Map map, String outputFolder, double[] outputScales) {

		// Each argument is applied only when non-null, through the public setters and their
		// checks.
		if (map != null) {
			setMap(map);
		}

		if (outputFolder != null) {
			setOutputFolder(outputFolder);
		}

		if (outputScales != null) {
			setOutputScales(outputScales);
		}
		// Created last and in every case, even when all arguments are null, so a fully constructed
		// builder holds a self-event handle until dispose.
		m_selfEventHandle = MapCacheBuilderNative.jni_NewSelfEventHandle(this);
	}

	/**
	 * 获取影像范围
	 * 
	 * @param imageFile
	 *            影像文件
	 * @return Rectangle2D
	 */
	public Rectangle2D getImageBounds(String imageFile) {
		// Null and empty file names throw IllegalStateException; native code fills the four bounds
		// values.
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getImageBounds()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		if (imageFile == null) {
			String message = InternalResource.loadString("getImageBounds()",
					"Global_ArgumentObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		if (imageFile.length() == 0) {
			String message = InternalResource.loadString("getImageBounds()", "Global_ArgumentNull",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		double[] bounds = new double[4];
		MapCacheBuilderNative.jni_GetImageBounds(getHandle(), imageFile, bounds);
		return new Rectangle2D(bounds[0], bounds[1], bounds[2], bounds[3]);
	}

	/**
	 * 获取哈希值
	 * 
	 * @return
	 */
	public String getHashCode() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getHashCode()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		// A string produced by native code, unrelated to Object.hashCode.
		return MapCacheBuilderNative.jni_GetHashCode(getHandle());
	}

	/**
	 * 获取切片文件的数据流
	 * 
	 * @return
	 */

	public byte[] getImageData(String imagefile, String passwd) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getImageData()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		// No argument checks; the file and password are forwarded as given.
		return MapCacheBuilderNative.jni_GetImageData(getHandle(), imagefile, passwd);
	}

	/**
	 * 获取切片的生成方式
	 * 
	 * @return
	 */
	@Deprecated
	private boolean getCacheUsingNewScheme() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("GetCacheUsingNewScheme()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		return MapCacheBuilderNative.jni_GetCacheUsingNewScheme(getHandle());
	}

	/**
	 * 设置切片的生成方式
	 * 
	 * @param value
	 */
	@Deprecated
	private void setCacheUsingNewScheme(boolean value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("SetCacheUsingNewScheme()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		MapCacheBuilderNative.jni_SetCacheUsingNewScheme(getHandle(), value);
	}

	/**
	 * 启用或关闭哈希值校验。
	 * 
	 * @param enable
	 */
	public void setHashCodeEnabled(boolean enable) {
		// Unlike most members, this one has no zero-handle guard and forwards getHandle() as it
		// is.
		MapCacheBuilderNative.jni_SetHashCodeEnabled(getHandle(), enable);
	}

	/**
	 * 获取哈希值校验。
	 * 
	 * @return
	 */
	public boolean isHashCodeEnabled() {
		// Also unguarded: reads the flag with whatever getHandle() returns.
		return MapCacheBuilderNative.jni_IsHashCodeEnabled(getHandle());
	}

	/**
	 * 获取切片版本
	 * 
	 * @return MapCacheVersion
	 */
	public MapCacheVersion getVersion() {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("getVersion()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		// The native integer is parsed into MapCacheVersion; build, setTileType and setTilingMode
		// branch on this value.
		int version = MapCacheBuilderNative.jni_GetVersion(getHandle());
		MapCacheVersion mapCacheVersion = null;
		mapCacheVersion = (MapCacheVersion) InternalEnum.parseUGCValue(MapCacheVersion.class, version);

		return mapCacheVersion;
	}

	/**
	 * 设置切片版本
	 * 
	 * @param value
	 */
	public void setVersion(MapCacheVersion value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setVersion()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		int version = InternalEnum.getUGCValue(value);
		MapCacheBuilderNative.jni_SetVersion(getHandle(), version);
	}

	/**
	 * 将指定影像转换为紧凑型。
	 * 
	 * @param imagePath
	 * @param compactPath
	 * @param passWord
	 * @return
	 */
	public boolean originalToCompact(String imagePath, String compactPath, String passWord) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("originalToCompact()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// The paths and password are forwarded without checks, and the native result is returned.
		return MapCacheBuilderNative.jni_OriginalToCompact(getHandle(), imagePath, compactPath, passWord);
	}

	/**
	 * 传入切片级别，坐标系和每个瓦片的大小 / 像素，返回各级别下对应的比例尺。
	 * 
	 * @param levels
	 * @param value
	 * @param tileSize
	 * @return
	 */
	public static HashMap<Double, String> globalLevelToScale(int[] levels, PrjCoordSys value, TileSize tileSize) {

		// Static, so no builder is needed. Null levels throw IllegalStateException, and a null or
		// disposed coordinate system throws IllegalArgumentException.
		if (levels == null) {
			String message = InternalResource.loadString("globalLevelToScale()", "Global_ArgumentNull",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		if (value == null || InternalHandle.getHandle(value) == 0) {
			String message = InternalResource.loadString("value", "Global_ArgumentNull",
					"processing_resources");
			throw new IllegalArgumentException(message);
		}

		int size = InternalEnum.getUGCValue(tileSize);
		HashMap<Double, String> scalestoLevels = new HashMap<Double, String>();

		// Every level must lie in 0..20 inclusive, checked before any native call: [0, 5, 21]
		// throws at 21, while an empty array passes.
		for (int i = 0; i < levels.length; i++) {
			if (levels[i] < 0 || levels[i] > 20) {
				String message = InternalResource.loadString("globalLevelToScale()",
						"Global_ArgumentTypeInvalid", "processing_resources");
				throw new IllegalStateException(message);
			}
		}

		double[] scales = MapCacheBuilderNative.jni_GlobalLevelToScale(levels,
				InternalHandle.getHandle(value), size);

		if (scales != null) {
			// scales[i] is paired with levels[i], so the native array must be no longer than
			// levels: levels [3, 7] give one entry per scale, valued "3" and "7". Equal scales
			// keep the later level.
			for (int i = 0; i < scales.length; i++) {
				double scale = scales[i];
				Double keyKey = new Double(scale);
				Integer valueInt = new Integer(levels[i]);
				scalestoLevels.put(keyKey, valueInt.toString());
			}

		}
		makeSureNativeObjectLive(value);
		return scalestoLevels;
	}

	@Deprecated
	public static HashMap<Double, String> globalLevelToScale(int[] levels, PrjCoordSys value, CacheImageSize imagesize) {
	
		// Starts at SIZE64, so a value with no case keeps it; the listed pixel sizes are turned
		// into TileSize constants before delegating.
		TileSize size = TileSize.SIZE64;
		switch (imagesize.value()) {
		case 64:
			size = TileSize.SIZE64;
			break;
		case 128:
			size = TileSize.SIZE128;
			break;
		case 256:
			size = TileSize.SIZE256;
			break;
		case 512:
			size = TileSize.SIZE512;
			break;
		case 1024:
			size = TileSize.SIZE1024;
			break;
		case 2048:
			size = TileSize.SIZE1024;
			break;
		}

		return globalLevelToScale(levels, value, size);
	}

	/**
	 * 传入切片级别，返回各级别下对应的比例尺，坐标系来自于m_Map
	 * 
	 * @param levels
	 * @return
	 */
	public HashMap<Double, String> globalLevelToScale(int[] levels) {

		// Same level checks as the static overload, but the coordinate system comes from the
		// attached map, which must exist with a live handle.
		if (levels == null) {
			String message = InternalResource.loadString("globalLevelToScale()", "Global_ArgumentNull",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		if (m_map == null || InternalHandle.getHandle(m_map) == 0) {
			String message = InternalResource.loadString("globalLevelToScale()", "Global_ArgumentNull",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		for (int i = 0; i < levels.length; i++) {
			if (levels[i] < 0 || levels[i] > 20) {
				String message = InternalResource.loadString("globalLevelToScale()",
						"Global_ArgumentTypeInvalid", "processing_resources");
				throw new IllegalStateException(message);
			}
		}

		// The tile size comes from getImageSize, which also performs the disposed-builder check,
		// so a disposed builder fails here, after the levels have been validated.
		int imageSize = InternalEnum.getUGCValue(getImageSize());

		// The pairing of scales and levels works as in the static overload.
		double[] scales = MapCacheBuilderNative.jni_GlobalLevelToScale(levels,
				InternalHandle.getHandle(m_map.getPrjCoordSys()), imageSize);
		HashMap<Double, String> scalestoLevels = new HashMap<Double, String>();

		if (scales != null) {
			for (int i = 0; i < scales.length; i++) {
				double scale = scales[i];
				Double keyKey = new Double(scale);
				Integer valueInt = new Integer(levels[i]);
				scalestoLevels.put(keyKey, valueInt.toString());
			}

		}

		return scalestoLevels;
	}
	
	/**
	 * 获取切片结果类型
	 * 
	 * @return TileType
	 */
	@Deprecated
	private MapTileType getTileType() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getMapTileType()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// Private; reads the same native value as getTilingMode.
		int tileType = MapCacheBuilderNative.jni_GetTileType(getHandle());
		MapTileType result = null;
		result = (MapTileType) InternalEnum.parseUGCValue(MapTileType.class, tileType);
		return result;

	}

	/**
	 * 设置切片结果类型
	 * 
	 * @param tileType
	 */
	@Deprecated
	private void setTileType(MapTileType tileType) {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("setMapTileType()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// VERSION_10 builders refuse the change with UnsupportedOperationException.
		if (getVersion() == MapCacheVersion.VERSION_10) {
			// 只有ugcache支持，其它数据形式不支持从地图生成
			String message = InternalResource.loadString("setMapTileType()", "Global_ArgumentTypeInvalid",
					"processing_resources");
			throw new UnsupportedOperationException(message);
		}
		int tiletype = InternalEnum.getUGCValue(tileType);

		MapCacheBuilderNative.jni_SetTileType(getHandle(), tiletype);
	}

	private boolean processBuildResult(int buildResult) {

		boolean processResult = false;
		// -1 throws UnsupportedOperationException with the memory message, 0 gives false and 1
		// gives true. Any other value, such as 2, also gives false.
		if (buildResult == -1) {
			String message = InternalResource.loadString("build()", "Global_NotEnoughMemory",
					"processing_resources");
			throw new UnsupportedOperationException(message);
		} else if (buildResult == 0) {
			// 中断
			processResult = false;
		} else if (buildResult == 1) {
			// 成功
			processResult = true;
		}

		return processResult;
	}

	@Deprecated
	private boolean Appendbuild() {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("build()", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		// Same chart-license gate as build(); after it, the native append build returns its
		// boolean directly.
		if (m_map != null) {
			if (m_map.isContainLayerChart() == true) {
				if (InternalProcessingToolkit.getChartLicenseState() != 0) {
					return false;
				}
			}
		}

		return MapCacheBuilderNative.jni_AppendBuild(getHandle(), m_selfEventHandle);
	}

	/**
	 * 获取切片分辨率
	 * 
	 * @return double
	 */
	public double getDPI() {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("build()", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		return MapCacheBuilderNative.jni_GetDPI(getHandle());
	}

	/**
	 * 设置切片分辨率
	 * 
	 * @param value
	 */
	public void setDPI(double value) {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("build()", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(message);
		}
		// Only negative values throw and zero is accepted: 96.0 is forwarded, while -1.0 throws
		// IllegalStateException.
		if (value < 0) {
			String message = InternalResource.loadString("build()", "ArgumentShouldNotBeNegative",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		MapCacheBuilderNative.jni_SetDPI(getHandle(), value);
	}

	/**
	 * 获取切片是否续切
	 * 
	 * @return boolean
	 */
	public boolean isAppending() {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("build()", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		return MapCacheBuilderNative.jni_IsAppending(getHandle());
	}

	/**
	 * 设置切片是否续切
	 * 
	 * @param Appending
	 */
	public void setIsAppending(boolean Appending) {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("build()", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		// Forwarded; isAppending reads the value back from native code.
		MapCacheBuilderNative.jni_SetIsAppending(getHandle(), Appending);
	}

	/**
	 * 设置切片策略
	 * 
	 * @param value
	 */
	public void setTilingMode(MapTilingMode value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setTilingMode()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// Same version rule as setTileType. It writes the same native value, so the two setters
		// overwrite each other.
		if (getVersion() == MapCacheVersion.VERSION_10) {
			// 只有ugcache支持，其它数据形式不支持从地图生成
			String message = InternalResource.loadString("setTilingMode()", "Global_ArgumentTypeInvalid",
					"processing_resources");
			throw new UnsupportedOperationException(message);
		}
		int version = InternalEnum.getUGCValue(value);
		MapCacheBuilderNative.jni_SetTileType(getHandle(), version);
	}

	/**
	 * 获取切片策略
	 * 
	 * @return MapTilingMode
	 */
	public MapTilingMode getTilingMode() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getTilingMode()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// Reads the native tile-type value shared with getTileType.
		int type = MapCacheBuilderNative.jni_GetTileType(getHandle());
		MapTilingMode tilingmode = null;
		tilingmode = (MapTilingMode) InternalEnum.parseUGCValue(MapTilingMode.class, type);
		return tilingmode;
	}

	/**
	 * 获取切片影像大小
	 * 
	 * @return TileSize
	 */
	public TileSize getTileSize() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getTileSize()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// Native size indexes 0 to 4 map to SIZE64 through SIZE1024, so 2 gives SIZE256; any other
		// index, such as 7, falls back to SIZE256.
		int imageSize = MapCacheBuilderNative.jni_GetImageSize(getHandle());

		TileSize size = null;
		switch (imageSize) {
		case 0:
			size = TileSize.SIZE64;
			break;
		case 1:
			size = TileSize.SIZE128;
			break;
		case 2:
			size = TileSize.SIZE256;
			break;
		case 3:
			size = TileSize.SIZE512;
			break;
		case 4:
			size = TileSize.SIZE1024;
			break;
		default:
			size = TileSize.SIZE256;
			break;
		}

		return size;
	}

	/**
	 * 设置切片影像大小
	 * 
	 * @param value
	 */

	public void setTileSize(TileSize value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setTileSize()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// Shares the native size setter with setImageSize.
		int imageSize = InternalEnum.getUGCValue(value);
		MapCacheBuilderNative.jni_SetIamgeSize(getHandle(), imageSize);

	}

	/**
	 * 获取切片的影像格式
	 * 
	 * @return TileFormat
	 */
	public TileFormat getTileFormat() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getTileFormat()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		// Same native value as getImageType; build(), build(boolean, boolean) and both config-less
		// builds test it for PBF.
		int type = MapCacheBuilderNative.jni_GetImageType(getHandle());
		TileFormat mapCacheImageType = null;
		mapCacheImageType = (TileFormat) InternalEnum.parseUGCValue(TileFormat.class, type);

		return mapCacheImageType;
	}

	/**
	 * 设置切片的影像格式
	 * 
	 * @param tileFormat
	 */
	public void setTileFormat(TileFormat tileFormat) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setTileFormat()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		int type = InternalEnum.getUGCValue(tileFormat);
		// Setting PBF sends build() and buildWithoutConfigFile() down the vector-tile path; any
		// other format makes their boolean overloads throw.
		MapCacheBuilderNative.jni_SetImageType(getHandle(), type);
	}

	void setBigImageSize(int value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setChunkSize()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// Package-private; forwarded without range checks.
		MapCacheBuilderNative.jni_SetBigImageSize(getHandle(), value);
	}

	public BuildResultInfo getBuildResult() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getCacheBuildLog()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		// A zero native result means there is no build result, so null is returned; otherwise the
		// handle is wrapped with false as the second argument.
		long temp = MapCacheBuilderNative.jni_GetBuildResult(getHandle());
		
		if (temp == 0) {
			return null;
		} else {
			return new BuildResultInfo(temp, false);
		}

	}

	/**
	 * 获取是否在切图完成后删除日志文件
	 * 
	 * @return
	 */

	public boolean isDeleteLogFile() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("isDeleteLogFile()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		return MapCacheBuilderNative.jni_IsDeleteLogFile(getHandle());
	}

	/**
	 * 设置是否在切图完成后删除日志文件
	 * 
	 * @param value
	 */
	public void setIsDeleteLogFile(boolean value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setIsDeleteLogFile()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		MapCacheBuilderNative.jni_SetIsDeleteLogFile(getHandle(), value);
	}

	/**
	 * 获取 MapCacheBuilder 对象表示的生成切片对象是否组内记录
	 * 
	 * @return
	 */
	public boolean isBlockOverRecord() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("isRecordGroupInfo()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// Reads the native block-record flag.
		return MapCacheBuilderNative.jni_IsRecordBlockInfo(getHandle());
	}

	/**
	 * 设置 MapCacheBuilder 对象表示的生成切片对象是否组内记录
	 * 
	 * @param value
	 */
	@Deprecated
	private void setisBlockOverRecord(boolean value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setIsRecordGroupInfo()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// Private; the public setBlockOverRecord reaches native code only through this method.
		MapCacheBuilderNative.jni_SetIsRecordBlockInfo(getHandle(), value);

	}

	/**
	 * Delegates to the private setter, including its handle guard.
	 */
	public void setBlockOverRecord(boolean value) {
		setisBlockOverRecord(value);
	}

	/**
	 * 获取 MapCacheBuilder 对象表示的生成切片对象是否比例尺间记录
	 * 
	 * @return
	 */

	public boolean isScaleOverRecord() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("isRecordScaleInfo()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// Reads the native scale-record flag.
		return MapCacheBuilderNative.jni_IsRecordScaleInfo(getHandle());
	}

	/**
	 * 设置 MapCacheBuilder 对象表示的生成切片对象是否比例尺间记录
	 * 
	 * @param value
	 */
	@Deprecated
	private void setisScaleOverRecord(boolean value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setIsRecordScaleInfo()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		MapCacheBuilderNative.jni_SetIsRecordScaleInfo(getHandle(), value);

	}

	/**
	 * Delegates to the private setter, including its handle guard.
	 */
	public void setScaleOverRecord(boolean value) {
		setisScaleOverRecord(value);
	}

	/**
	 * 获取 MapCacheBuilder 对象表示的生成切片对象是否任意比例尺间记录
	 * 
	 * @return
	 */

	public boolean isTaskOverRecord() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("isRecordTotalInfo()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// Reads the native total-record flag.
		return MapCacheBuilderNative.jni_IsRecordTotalInfo(getHandle());
	}

	/**
	 * 设置 MapCacheBuilder 对象表示的生成切片对象是否任意比例尺间记录
	 * 
	 * @param value
	 */
	@Deprecated
	private void setisTaskOverRecord(boolean value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setIsRecordTotalInfo()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		MapCacheBuilderNative.jni_SetIsRecordTotalInfo(getHandle(), value);

	}

	/**
	 * Delegates to the private setter, including its handle guard.
	 */
	public void setTaskOverRecord(boolean value) {
		setisTaskOverRecord(value);
	}

	/**
	 * 设置在生成切片中是否记录错误日志
	 * 
	 * @param value
	 */
	public void resumable(boolean value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("resumable()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// The flag goes to the native error-log setting.
		MapCacheBuilderNative.jni_SetErrorLog(getHandle(), value);
	}

	/**
	 * 获取数据集的自定义版本号
	 * 
	 * @return
	 */
	private int getRevisionNumber() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getCustomVersion()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		return MapCacheBuilderNative.jni_GetRevisionNumber(getHandle());
	}

	/**
	 * 设置数据集的自定义版本号
	 * 
	 * @param value
	 */
	private void setRevisionNumber(int value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setCustomVersion()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		MapCacheBuilderNative.jni_SetRevisionNumber(getHandle(), value);
	}

	/**
	 * 获取数据集的自定义最大版本号
	 * 
	 * @return
	 */
	private int getMaxRevisionNumber() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getCustomMaxVersion()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		return MapCacheBuilderNative.jni_GetMaxRevisionNumber(getHandle());
	}

	/**
	 * 重新设置线程池内线程的数量
	 * 
	 * @param value
	 */
	private void setBuildThreadCount(int value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setCustomVersion()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// Private; forwarded without range checks.
		MapCacheBuilderNative.jni_SetBuildThreadCount(getHandle(), value);
	}

	/**
	 * 获取切图引擎的线程数
	 * 
	 * @return
	 */
	private int getBuildThreadCount() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getCustomMaxVersion()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		return MapCacheBuilderNative.jni_GetBuildThreadCount(getHandle());
	}

	/**
	 * 设置切片结果存储到云端的数据库的连接信息
	 * 
	 * @param value
	 */
	public void setConnectionInfo(TileStorageConnection value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setConnectionInfo()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		long value1 = 0;
		// A null or disposed connection throws IllegalStateException, so the connection cannot be
		// cleared here, and no Java reference to it is kept.
		if (value == null || InternalHandle.getHandle(value) == 0) {
			String message = InternalResource.loadString("value", "Global_ArgumentObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(message);
		} else {
			if (value != null && InternalHandle.getHandle(value) != 0) {
				value1 = InternalHandle.getHandle(value);
			}
			MapCacheBuilderNative.jni_SetConnectionInfo(getHandle(), value1);
		}
	}

	/**
	 * 获取云端数据库的连接信息。
	 * 
	 * @return
	 */
	public TileStorageConnection getConnectionInfo() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getConnectionInfo()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		// A new connection object is created and filled by native code through its handle; when
		// native code reports failure, null is returned instead.
		TileStorageConnection result = new TileStorageConnection();
		long value = InternalHandle.getHandle(result);
		boolean flag = MapCacheBuilderNative.jni_GetConnectionInfo(getHandle(), value);
		if (flag) {
			return result;
		} else {
			return null;
		}
	}

	/**
	 * 设置切片结果存储到云端的数据库后版本信息
	 * 
	 * @param value
	 */
	public void setVersionInfo(TileVersion value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setVersionInfo()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		// Null clears the version by sending handle 0; a version with a zero handle throws
		// IllegalArgumentException.
		if (value == null) {
			MapCacheBuilderNative.jni_SetTileVersion(getHandle(), 0);
		} else {
			// Reads the handle through the fully qualified com.torrerio.data.InternalHandle.
			long handle = com.torrerio.data.InternalHandle.getHandle(value);
			if (handle != 0) {
				MapCacheBuilderNative.jni_SetTileVersion(getHandle(), handle);
			} else {
				String message = InternalResource.loadString("value",
						"Global_ArgumentObjectHasBeenDisposed", "processing_resources");
				throw new IllegalArgumentException(message);
			}
		}
	}

	/**
	 * 获取云端数据库的版本。
	 * 
	 * @return
	 */
	public TileVersion getVersionInfo() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getVersionInfo()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		// Same fill-by-handle pattern as getConnectionInfo: a fresh object on success, null
		// otherwise.
		TileVersion result = new TileVersion();

		long value = InternalHandle.getHandle(result);
		boolean flag = MapCacheBuilderNative.jni_GetTileVersion(getHandle(), value);
		if (flag) {
			return result;
		} else {
			return null;
		}
	}

	/**
	 * 创建到云端的 MongoDB 数据库
	 * 
	 * @return
	 */
	public boolean createMongoDB() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("createMongoDB()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// Returns the native success flag.
		return MapCacheBuilderNative.jni_CreateMongoDB(getHandle());
	}

	/**
	 * 更新到云端的 MongoDB 数据库。
	 * 
	 * @return
	 */
	public boolean updateMongoDB() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("updateMongoDB()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// Returns the native success flag.
		return MapCacheBuilderNative.jni_UpdateMongoDB(getHandle());
	}

	/**
	 * 获取是否使用多进程进行切图
	 */
	public boolean isMultiProcessing() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("isMultiProcessing()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		return MapCacheBuilderNative.jni_IsMultiProcessing(getHandle());
	}

	/**
	 * 设置是否使用多进程进行切图
	 * 
	 * @param value
	 */
	public void setMultiProcessing(boolean value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setMultiProcessing()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// Forwarded as is; isMultiProcessing reads it back from native code.
		MapCacheBuilderNative.jni_SetMultiProcessing(getHandle(), value);
	}

	/**
	 * 获取是否忽略出错进行下一个切图任务。
	 * 
	 * @return
	 */
	public boolean isIgnoreInvalidDrawing() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("isIgnoreInvalidDrawing()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		return MapCacheBuilderNative.jni_IsIgnoreInvalidDrawing(getHandle());
	}

	/**
	 * 设置是否忽略出错进行下一个切图任务。
	 * 
	 * @param value
	 */
	public void setIgnoreInvalidDrawing(boolean value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setIgnoreInvalidDrawing()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// Forwarded as is; isIgnoreInvalidDrawing reads it back from native code.
		MapCacheBuilderNative.jni_SetIgnoreInvalidDrawing(getHandle(), value);
	}

	/**
	 * 获取是否导出不带字体的mapboxStyle文件。
	 * 
	 * @return
	 */
	public boolean isMVTStyleWithoutFont() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("isMVTStyleWithoutFont()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		return MapCacheBuilderNative.jni_IsMVTStyleWithoutFont(getHandle());
	}

	/**
	 * 设置是否导出不带字体的mapboxStyle文件。
	 * 
	 * @param value
	 */
	public void setMVTStyleWithoutFont(boolean value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setMVTStyleWithoutFont()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// Forwarded as is; isMVTStyleWithoutFont reads it back from native code.
		MapCacheBuilderNative.jni_SetMVTStyleWithoutFont(getHandle(), value);
	}

	/**
	 * 获取矢量切片是否带所有字段。
	 * 
	 * @return
	 */
	public boolean isMVTWithAllField() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("isMVTWithAllField()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		return MapCacheBuilderNative.jni_IsMVTWithAllField(getHandle());
	}

	/**
	 * 设置矢量切片是否带所有字段。
	 * 
	 * @param value
	 */
	public void setMVTWithAllField(boolean value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setMVTWithAllField()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// Forwarded as is; isMVTWithAllField reads it back from native code.
		MapCacheBuilderNative.jni_SetMVTWithAllField(getHandle(), value);
	}

	/**
	 * 获取矢量切片导出的瓦片偏移数。
	 * 
	 * @return
	 */
	public int getMVTTileBuffer() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getMVTTileBuffer()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		return MapCacheBuilderNative.jni_GetMVTTileBuffer(getHandle());
	}

	/**
	 * 设置矢量切片导出的瓦片偏移数。
	 * 
	 * @param value
	 */
	public void setMVTTileBuffer(int value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setMVTTileBuffer()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// No range check on the Java side; the value is forwarded as given.
		MapCacheBuilderNative.jni_SetMVTTileBuffer(getHandle(), value);
	}

	/**
	 * 获取矢量切片是否不带图层过滤。
	 * 
	 * @return
	 */
	public boolean isMVTWithoutFilter() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("isMVTWithoutFilter()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		return MapCacheBuilderNative.jni_IsMVTWithoutFilter(getHandle());
	}

	/**
	 * 设置矢量切片是否不带图层过滤。
	 * 
	 * @param value
	 */
	public void setMVTWithoutFilter(boolean value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setMVTWithoutFilter()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// Forwarded as is; isMVTWithoutFilter reads it back from native code.
		MapCacheBuilderNative.jni_SetMVTWithoutFilter(getHandle(), value);
	}

	/***
	 * 导出字形。
	 * 
	 * @param path
	 * @param name
	 * @param start
	 * @param end
	 * @return
	 */
	public static String exportGlyph(String path, String name, int start, int end) {
		// Static, so no builder handle is involved. An empty path or name throws
		// IllegalStateException, and a null one throws NullPointerException from isEmpty().
		if (path.isEmpty() || name.isEmpty()) {
			String message = InternalResource.loadString("exportGlyph()", "Global_StringIsNullOrEmpty",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		// Both bounds must lie in 0..65535 inclusive, with start not after end: (0, 255) passes,
		// while (300, 200) and (0, 70000) throw.
		if (start < 0 || start > 65535 || end < 0 || end > 65535 || start > end) {
			String message = InternalResource.loadString("exportGlyph()", "ArgumentOutOfRange",
					"processing_resources");
			throw new IllegalStateException(message);
		}
		return MapCacheBuilderNative.jni_ExportGlyph(path, name, start, end);
	}

	/**
	 * 根据 MongoDB 连接信息创建 MapCacheBuilder。
	 * 
	 * @param server
	 * @param database
	 * @param name
	 * @param user
	 * @param password
	 * @return
	 */
	public static MapCacheBuilder mongoDB2Builder(String server, String database, String name,
			String user, String password) {
		// Only server, database and name must be non-empty; user and password are not checked.
		if (server.isEmpty() || database.isEmpty() || name.isEmpty()) {
			String message = InternalResource.loadString("mongoDB2Builder()", "Global_StringIsNullOrEmpty",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		// The default constructor allocates the native builder and self-event handle, then the
		// connection details are passed to native code for it. The caller owns the returned
		// builder and releases it with dispose().
		MapCacheBuilder result = new MapCacheBuilder();
		if (result.getHandle() != 0) {
			MapCacheBuilderNative.jni_MongoDB2Builder(result.getHandle(), server, database, name,
					user, password);
		}
		return result;
	}

	/**
	 * 获取缓存构造方式
	 * 
	 * @return
	 */
	public boolean isBuildFromOriginalResolution() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("isBuildFromOriginalResolution()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		return MapCacheBuilderNative.jni_IsBuildFromOriginalResolution(getHandle());
	}

	/**
	 * 设置缓存构造方式
	 * 
	 * @param value
	 */
	public void setBuildFromOriginalResolution(boolean value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setBuildFromOriginalResolution()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// Forwarded as is; isBuildFromOriginalResolution reads it back from native code.
		MapCacheBuilderNative.jni_SetBuildFromOriginalResolution(getHandle(), value);
	}

	/**
	 * 获取制作缓存数据源原始分辨率
	 * 
	 * @return
	 */
	public double getScaleOriginalResolution() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getScaleOriginalResolution()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		return MapCacheBuilderNative.jni_GetScaleOriginalResolution(getHandle());

	}

	/**
	 * 设置制作缓存数据源原始分辨率
	 * 
	 * @param value
	 */
	public void setScaleOriginalResolution(double value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setScaleOriginalResolution()",
					"Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// Forwarded without range checks; getScaleOriginalResolution reads it back from native
		// code.
		MapCacheBuilderNative.jni_SetScaleOriginalResolution(getHandle(), value);
	}
}
