/*
 * Wraps a native pyramid tile cache builder held through a handle: each getter and setter checks
 * that handle through checkDisposed and then forwards to MapCache3DBuilderNative. The constructors
 * create the native object first and then call Initialize, which applies the given map, folder and
 * name, forces an opaque PNG setup and registers a native event handle that points back at this
 * object. build and buildWithoutConfigFile check paths and pass that event handle to native code.
 * Native code then reports progress through steppedCallBack, which sends events to the registered
 * listeners and writes their cancel choice back. dispose frees the native object and the event
 * handle, after which every method that calls checkDisposed throws IllegalStateException.
 */
package com.torrerio.data.processing;

import com.torrerio.data.GeoRegion;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.SteppedEvent;
import com.torrerio.data.SteppedListener;
import com.torrerio.mapping.Map;

import java.util.Vector;

/**
 * <p>
 * MapCache3DBuilder 用于以金字塔切块的形式为地图生成缓存。
 * </p>
 */
public class MapCache3DBuilder extends InternalHandleDisposable {

	/**
	 * Java-side copy of the source map, set only through setMap; getCacheName falls back to its
	 * name, and computeImageFileName, toConfigFile and buildWithoutConfigFile refuse to run while
	 * it is null.
	 */
	private Map m_map = null;
	/**
	 * Cached wrapper for the clip region; getClipRegion reconciles it with the native region on
	 * every call, and setClipRegion replaces it.
	 */
	private GeoRegion m_clipRegion = null;
	/**
	 * Native event handle created in Initialize from this object and passed to the native build
	 * calls, so their progress reaches steppedCallBack with this builder as source;
	 * clearSelfEventHandle frees it during dispose.
	 */
	private long m_selfEventHandle;
	/**
	 * Created lazily by addSteppedListener, so it stays null until the first listener is added.
	 */
	transient Vector<SteppedListener> m_steppedListeners;
	/**
	 * Static, so all instances share it; steppedCallBack always stores "build" here, whichever
	 * build method is running.
	 */
	private static String m_senderMethodName;

	/**
	 * MapCache3DBuilder 构造器。
	 */
	public MapCache3DBuilder() {
		// The handle must exist before Initialize runs, because every setter it calls goes through
		// checkDisposed and would throw on a zero handle.
		this.setHandle(MapCache3DBuilderNative.jni_New(), true);
		// With all three arguments null, Initialize only applies the opaque PNG defaults and
		// creates the event handle.
		Initialize(null, null,null);
	}

	/**
	 * 使用指定的地图与缓存的保存路径初始化一个 MapCache3DBuilder。
	 * 
	 * @param map
	 *            MapCache3DBuilder 的切图数据源
	 * @param outputFolder
	 *            缓存保存的路径
	 */
	public MapCache3DBuilder(Map map, String outputFolder) {
		this.setHandle(MapCache3DBuilderNative.jni_New(), true);
		Initialize(map, outputFolder, null);
		InternalHandleDisposable.makeSureNativeObjectLive(map);
	}

	/**
	 * 使用指定的地图、缓存的保存路径与缓存名称初始化一个 MapCache3DBuilder。
	 * 
	 * @param map
	 *            MapCache3DBuilder 的地图
	 * @param outputFolder
	 *            缓存保存的路径
	 * @param cacheFileName
	 *            生成的缓存的名称
	 */
	public MapCache3DBuilder(Map map, String outputFolder, String cacheFileName) {
		this.setHandle(MapCache3DBuilderNative.jni_New(), true);
		Initialize(map, outputFolder, cacheFileName);
		InternalHandleDisposable.makeSureNativeObjectLive(map);
	}

	/**
	 * 若对象已被释放，抛出异常。
	 * 
	 * @param methodName
	 *            调用的方法名称，用于异常信息。
	 */
	private void checkDisposed(String methodName) {
		// A zero handle means dispose has already cleared it; methodName is used only to build the
		// exception message.
		if (getHandle() == 0) {
			throw new IllegalStateException(
					InternalResource.loadString(methodName,
							"Handle_ObjectHasBeenDisposed", //$NON-NLS-1$
							"processing_resources")); //$NON-NLS-1$
		}
	}

	/**
	 * MapCache3DBuilder 的地图。 使用该地图作为切块的数据源。
	 * 
	 * @return 返回切块的地图。
	 */
	public Map getMap() {
		checkDisposed("getMap()"); //$NON-NLS-1$
		return m_map;
	}

	/**
	 * 设置 MapCache3DBuilder 的数据源地图。
	 * 
	 * @param map
	 *            设置为数据源的地图。
	 */
	public void setMap(Map map) {
		checkDisposed("setMap()"); //$NON-NLS-1$

		// A null map and a disposed map both raise IllegalStateException before anything reaches
		// the native side.
		if (map == null || InternalHandle.getHandle(map) == 0) {
			throw new IllegalStateException(
					InternalResource.loadString("value", //$NON-NLS-1$
							"Global_ArgumentObjectHasBeenDisposed", //$NON-NLS-1$
							"processing_resources")); //$NON-NLS-1$
		}

		// The native builder is updated before m_map, so if this call throws, m_map keeps its
		// previous value.
		MapCache3DBuilderNative.jni_SetMap(getHandle(),
				InternalHandle.getHandle(map));
		m_map = map;
		InternalHandleDisposable.makeSureNativeObjectLive(map);
	}

	/**
	 * 获取缓存的裁剪区域。
	 * 
	 * @return 返回裁剪区域（GeoRegion），未设置时为 null。
	 */
	public GeoRegion getClipRegion() {
		checkDisposed("getClipRegion()"); //$NON-NLS-1$

		// On the first read, the native region handle is wrapped and marked as not disposable,
		// since that handle comes from the native builder.
		if (m_clipRegion == null) {
			long hRegion = MapCache3DBuilderNative.jni_GetClipRegion(getHandle());
			if (hRegion != 0)
			{
				m_clipRegion = (GeoRegion)InternalGeometry.createInstance(hRegion);
				InternalHandleDisposable.setIsDisposable(m_clipRegion, false);
				
			}
		} else {
			// On later reads, the cached wrapper is re-pointed at the current native handle, or
			// cleared and dropped when the native side no longer has a region, so the returned
			// object follows the native state.
			long hRegion = MapCache3DBuilderNative.jni_GetClipRegion(getHandle());
			if (hRegion != 0) {
				InternalGeoRegion.clearHandle(m_clipRegion);
				InternalGeoRegion.refreshHandle(m_clipRegion, hRegion);
			} else {
				InternalGeoRegion.clearHandle(m_clipRegion);
				m_clipRegion = null;
			}
		}

		return m_clipRegion;
	}

	/**
	 * 设置裁剪区域。
	 * 
	 * @param value
	 *            要设置的裁剪区域（GeoRegion）。
	 */
	public void setClipRegion(GeoRegion value) {
		checkDisposed("setClipRegion()"); //$NON-NLS-1$
		GeoRegion region = null;

		// The native builder receives value's own handle, while m_clipRegion holds a new GeoRegion
		// built from value; the next getClipRegion call re-points that object at the native
		// region.
		if (value != null) {
			if (InternalHandle.getHandle(value) == 0) {
				throw new IllegalStateException(
						InternalResource.loadString("setClipRegion()", //$NON-NLS-1$
								"Handle_ObjectHasBeenDisposed", //$NON-NLS-1$
								"processing_resources")); //$NON-NLS-1$
			}

			region = new GeoRegion(value);

			MapCache3DBuilderNative.jni_SetClipRegion(getHandle(),
					InternalHandle.getHandle(value));
		} else {
			// Passing handle 0 clears the native clip region, and m_clipRegion then becomes null.
			MapCache3DBuilderNative.jni_SetClipRegion(getHandle(), 0);
		}

		this.m_clipRegion = region;
		InternalHandleDisposable.makeSureNativeObjectLive(region);
	}

	/**
	 * 获取 MapCache3DBuilder 切图的边界范围。
	 * 
	 * @return 返回 MapCache3DBuilder 切图的边界范围（Rectangle2D）。
	 */
	public Rectangle2D getBounds() {
		checkDisposed("getBounds()"); //$NON-NLS-1$
		// Native code fills four doubles, which are passed to the Rectangle2D constructor in the
		// order received.
		double[] bounds = new double[4];
		MapCache3DBuilderNative.jni_GetBounds(getHandle(), bounds);
		return new Rectangle2D(bounds[0], bounds[1], bounds[2], bounds[3]);
	}

	/**
	 * 设置 MapCache3DBuilder 对应的地理范围。
	 * 
	 * @param rect
	 *            设置的地理范围（Rectangle2D）。
	 */
	public void setBounds(Rectangle2D rect) {
		checkDisposed("setBounds()"); //$NON-NLS-1$

		if (rect == null) {
			throw new IllegalArgumentException(
					InternalResource.loadString("rect", //$NON-NLS-1$
							"Global_ArgumentNull", //$NON-NLS-1$
							"processing_resources")); //$NON-NLS-1$
		}

		// Only negative sizes are rejected, so a zero-width or zero-height rectangle passes both
		// checks.
		if (rect.getHeight() < 0) {
			throw new IllegalArgumentException(
					InternalResource.loadString("rect", //$NON-NLS-1$
							"Map_CacheBoundsHeightShouldBePositive", //$NON-NLS-1$
							"processing_resources")); //$NON-NLS-1$
		}

		if (rect.getWidth() < 0) {
			throw new IllegalArgumentException(
					InternalResource.loadString("rect", //$NON-NLS-1$
							"Map_CacheBoundsWidthShouldBePositive", //$NON-NLS-1$
							"processing_resources")); //$NON-NLS-1$
		}

		// Edges are sent in the order left, bottom, right, top.
		MapCache3DBuilderNative.jni_SetBounds(getHandle(), rect.getLeft(),
				rect.getBottom(), rect.getRight(), rect.getTop());
	}

	/**
	 * 获取缓存名称。未设置时返回地图名称。
	 */
	public String getCacheName() {
		checkDisposed("getCacheName()"); //$NON-NLS-1$
		String cacheName = MapCache3DBuilderNative
				.jni_GetCacheName(getHandle());
		// When the native name is null or empty, the map's name is used instead; with no map
		// attached, the native value is returned unchanged, which may be null or empty.
		if (cacheName == null || cacheName.length() == 0) {
			if (m_map != null) {
				cacheName = m_map.getName();
			}
		}
		return cacheName;
	}

	/**
	 * 设置缓存名称。只设置名称，不要包含路径。
	 * 
	 * @param value
	 *            指定的缓存名称。
	 */
	public void setCacheName(String value) {
		checkDisposed("setCacheName()"); //$NON-NLS-1$
		// The value is passed on unchecked; the slash and backslash test happens only in build.
		MapCache3DBuilderNative.jni_SetCacheName(getHandle(), value);
	}

	/**
	 * 获取切块图片大小。这里的大小指的是宽高的具体像素值。
	 * 
	 * @return 返回切块的图片的像素大小。
	 */
	public CacheImageSize getImageSize() {
		checkDisposed("getImageSize()"); //$NON-NLS-1$

		// The native value is an index from 0 to 5 mapped to doubling pixel sizes, for example 3
		// gives SIZE512; any other value reads back as SIZE256.
		int nSize = MapCache3DBuilderNative.jni_GetImageSize(getHandle());
		CacheImageSize size = null;

		switch (nSize) {

		case 0: {
			size = CacheImageSize.SIZE64;
			break;
		}

		case 1: {
			size = CacheImageSize.SIZE128;
			break;
		}

		case 2: {
			size = CacheImageSize.SIZE256;
			break;
		}

		case 3: {
			size = CacheImageSize.SIZE512;
			break;
		}

		case 4: {
			size = CacheImageSize.SIZE1024;
			break;
		}
		case 5: {
			size = CacheImageSize.SIZE2048;
			break;
		}
		default:
			size = CacheImageSize.SIZE256;
		}

		return size;
	}

	/**
	 * 设置切块图片大小。这里的大小指的是宽高的具体像素值。
	 * 
	 * @param imageSize
	 *            要设置的图片大小。
	 */
	public void setImageSize(CacheImageSize imageSize) {
		checkDisposed("setImageSize()"); //$NON-NLS-1$
		// For a size to read back unchanged, its UGC value must match the index that the switch in
		// getImageSize expects.
		int iSize = InternalEnum.getUGCValue(imageSize);
		MapCache3DBuilderNative.jni_SetIamgeSize(getHandle(), iSize);
	}

	/**
	 * 获取切块图片的压缩级别。
	 * 
	 * @return 返回图片的压缩级别。
	 */
	public int getImageCompress() {
		checkDisposed("getImageCompress()"); //$NON-NLS-1$
		return MapCache3DBuilderNative.jni_GetImageCompress(getHandle());
	}

	/**
	 * 设置切块图片的压缩级别。
	 * 
	 * @param imgCompress
	 *            要设置的图片压缩级别。
	 */
	public void setImageCompress(int imgCompress) {
		checkDisposed("setImageCompress()"); //$NON-NLS-1$
		MapCache3DBuilderNative.jni_SetImageCompress(getHandle(), imgCompress);
	}

	/**
	 * 获取缓存的输出文件夹。
	 */
	public String getOutputFolder() {
		checkDisposed("getOutputFolder()"); //$NON-NLS-1$
		return MapCache3DBuilderNative.jni_GetOutputFolder(getHandle());
	}

	/**
	 * 设置缓存的输出文件夹。
	 * 
	 * @param outputFolder
	 *            要设置的缓存的输出文件夹。
	 */
	public void setOutputFolder(String outputFolder) {
		checkDisposed("setOutputFolder()"); //$NON-NLS-1$
		MapCache3DBuilderNative.jni_SetOutputFolder(getHandle(), outputFolder);
	}

	/**
	 * 获取缓存生成图片的背景是否透明。默认为false，即缓存不透明的。
	 * 
	 * @return 返回缓存生成图片的背景是否透明，为true时表示缓存生成图片的背景透明，为false时表示缓存生成图片的背景不透明。
	 *         默认为false。
	 */
	public boolean isTransparent() {
		checkDisposed("isTransparent()"); //$NON-NLS-1$
        return MapCache3DBuilderNative.jni_IsTransparent(getHandle());
	}

	/**
	 * 设置缓存生成图片的背景是否透明。
	 * 
	 * @param transparent
	 *            为true时表示缓存生成图片的背景透明，为false时表示缓存生成图片的背景不透明。默认为false。
	 */
	public void setTransparent(boolean transparent) {
		checkDisposed("setTransparent()"); //$NON-NLS-1$
        MapCache3DBuilderNative.jni_SetTransparentc(getHandle(), transparent);
	}

	/**
	 * 获取缓存的图片类型。 默认图片类型为PNG。
	 * 
	 * @return 返回缓存的图片类型。
	 */
	public CacheImageType getImageType() {
		checkDisposed("getImageType()"); //$NON-NLS-1$
		int imageType = MapCache3DBuilderNative.jni_GetImageType(getHandle());
		// parseUGCValue maps the native integer back to the enum constant whose UGC value
		// setImageType sent.
		return (CacheImageType) InternalEnum.parseUGCValue(CacheImageType.class, imageType);
	}

	/**
	 * 获取缓存切块生成图片是否填充边缘空白图片。
	 * 
	 * @return 返回是否填充边缘空白图片。
	 */
	public boolean isFillMargin() {
		checkDisposed("isFillMargin()"); //$NON-NLS-1$
		return MapCache3DBuilderNative.jni_IsFillMargin(getHandle());
	}

	/**
	 * 设置缓存切块生成图片是否填充边缘空白图片。
	 * 
	 * @param fillMargin
	 *            是否填充边缘空白图片。
	 */
	public void setFillMargin(boolean fillMargin) {
		checkDisposed("setFillMargin()"); //$NON-NLS-1$
		MapCache3DBuilderNative.jni_SetFillMargin(getHandle(), fillMargin);
	}

	/**
	 * 设置缓存的图片类型。 默认图片类型为PNG。
	 * 
	 * @param imageType
	 *            要设置的缓存图片类型。
	 */
	public void setImageType(CacheImageType imageType) {
		checkDisposed("setImageType()"); //$NON-NLS-1$
		int caType = InternalEnum.getUGCValue(imageType);
		MapCache3DBuilderNative.jni_SetImageType(getHandle(), caType);
	}

	/**
	 * 获取缓存的存储文件结构类型。
	 * 
	 * @return 返回缓存存储的文件结构类型。
	 */
	public StorageType getStorageType() {
		checkDisposed("getStorageType()"); //$NON-NLS-1$
		int storageType = MapCache3DBuilderNative
				.jni_GetStorageType(getHandle());
		return (StorageType) InternalEnum.parseUGCValue(StorageType.class, storageType);
	}

	/**
	 * 设置缓存的存储文件结构类型。
	 * 
	 * @param type
	 *            要设置的文件结构类型。
	 */
	public void setStorageType(StorageType type) {
		checkDisposed("setStorageType()"); //$NON-NLS-1$
		int storageType = InternalEnum.getUGCValue(type);
		MapCache3DBuilderNative.jni_SetStorageType(getHandle(), storageType);
	}

	/**
	 * 获取缓存开始层级。
	 * 
	 * @return 返回缓存开始层级。
	 */
	public int getBeginLevel() {
		checkDisposed("getBeginLevel()"); //$NON-NLS-1$
		return MapCache3DBuilderNative.jni_GetBeginLevel(getHandle());
	}

	/**
	 * 设置缓存开始层级。
	 * 
	 * @param beginLevel
	 *            要设置的缓存开始层级。
	 */
	public void setBeginLevel(int beginLevel) {
		checkDisposed("setBeginLevel()"); //$NON-NLS-1$
		MapCache3DBuilderNative.jni_SetBeginLevel(getHandle(), beginLevel);
	}

	/**
	 * 获取缓存结束层级。
	 * 
	 * @return 返回缓存结束层级。
	 */
	public int getEndLevel() {
		checkDisposed("getEndLevel()"); //$NON-NLS-1$
		return MapCache3DBuilderNative.jni_GetEndlevel(getHandle());
	}

	/**
	 * 设置缓存结束层级。
	 * 
	 * @param endLevel
	 *            要设置的缓存结束层级。
	 */
	public void setEndLevel(int endLevel) {
		checkDisposed("setEndLevel()"); //$NON-NLS-1$
		MapCache3DBuilderNative.jni_SetEndlevel(getHandle(), endLevel);
	}

	/**
	 * 获取缓存密码。
	 */
	public String getPassword() {
		checkDisposed("getPassword()"); //$NON-NLS-1$
		return MapCache3DBuilderNative.jni_GetPassword(getHandle());
	}

	/**
	 * 设置缓存密码。
	 * @param password
	 *            要设置的缓存密码。
	 */
	public void setPassword(String password) {
		checkDisposed("setPassword()"); //$NON-NLS-1$
		MapCache3DBuilderNative.jni_SetPassword(getHandle(), password);
	}

	/**
	 * 按照默认参数进行切图层级推算。
	 * 
	 * @return 返回是否成功进行切图层级推算。
	 */
	public boolean computeLevel() {
		checkDisposed("computeLevel()"); //$NON-NLS-1$
		return MapCache3DBuilderNative.jni_ComputeLevel(getHandle());
	}

	/**
	 * 按照当前参数配置执行切图操作。
	 * 
	 * @return 返回是否以当前配置成功执行切图操作。
	 */
	public boolean build() {
		checkDisposed("build()"); //$NON-NLS-1$

		// The cache name must be a bare name, not a path; because getCacheName falls back to the
		// map's name, an unset name means the map's name is the one tested.
		if (getCacheName().contains("\\") //$NON-NLS-1$
				|| (getCacheName().contains("/"))) { //$NON-NLS-1$
			throw new IllegalStateException(
					InternalResource.loadString(
							"build()", //$NON-NLS-1$
							"Global_PathIsNotValid", //$NON-NLS-1$
							"processing_resources")); //$NON-NLS-1$
		}

		// A blank or whitespace-only folder is rejected before any native work starts.
		if (getOutputFolder().trim().length() == 0) {
			throw new IllegalStateException(
					InternalResource.loadString(
							"build()", //$NON-NLS-1$
							"Global_PathIsNotValid", //$NON-NLS-1$
							"processing_resources")); //$NON-NLS-1$
		}

		boolean result = false;
		// Native result codes: -1 means out of memory and is thrown as
		// UnsupportedOperationException, 0 gives false, 1 gives true, and any other value leaves
		// the result false.
		int nResult = MapCache3DBuilderNative.jni_Build(getHandle(),
				m_selfEventHandle);

		// 内存不够
		if (nResult == -1) {
			throw new UnsupportedOperationException(
					InternalResource.loadString(
							"build()", //$NON-NLS-1$
							"Global_NotEnoughMemory", //$NON-NLS-1$
							"processing_resources")); //$NON-NLS-1$
		} else if (nResult == 0) {
			result = false;
		} else if (nResult == 1) {
			result = true;
		}
		return result;
	}

	/**
	 * 按照当前参数配置执行切图操作，不生成配置文件。
	 * 
	 * @return 返回是否以当前配置成功执行切图操作。
	 */
	public boolean buildWithoutConfigFile() {
		checkDisposed("buildWithoutConfigFile()"); //$NON-NLS-1$

		// Unlike build, this path does not check the cache name, but it does require an attached
		// map.
		if (getOutputFolder().trim().length() == 0) {
			throw new IllegalStateException(
					InternalResource.loadString(
							"buildWithoutConfigFile()", "Global_PathIsNotValid", "processing_resources")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		if (getMap() == null) {
			throw new IllegalStateException(InternalResource.loadString("buildWithoutConfigFile()", "MapCache3DBuilderAttachedMapIsNull", "processing_resources")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		boolean result = false;
		// Uses the same result codes as build, and progress again flows through m_selfEventHandle.
		int nResult = MapCache3DBuilderNative.jni_BuildWithoutConfig(
				getHandle(), m_selfEventHandle);

		// 内存不够
		if (nResult == -1) {
			throw new UnsupportedOperationException(
					InternalResource.loadString(
							"build()", //$NON-NLS-1$
							"Global_NotEnoughMemory", //$NON-NLS-1$
							"processing_resources")); //$NON-NLS-1$
		} else if (nResult == 0) {
			result = false;
		} else if (nResult == 1) {
			result = true;
		}
		return result;
	}

	/**
	 * 将缓存配置信息输出到SCI3D配置文件中。
	 * 
	 * @param fileName
	 *            导出的 SCI3D 配置文件名称，无后缀时自动添加.sci3d
	 * @return 返回缓存配置信息是否导出成功。true表示成功，false表示失败。
	 */
	public boolean toConfigFile(String fileName) {
		checkDisposed("toConfigFile()"); //$NON-NLS-1$

		// A missing map, a null name and an empty name each raise IllegalStateException, each with
		// its own message key.
		if (getMap() == null) {
			throw new IllegalStateException(
					InternalResource.loadString("toConfigFile()", //$NON-NLS-1$
							"MapCache3DBuilderAttachedMapIsNull", //$NON-NLS-1$
							"processing_resources")); //$NON-NLS-1$
		}

		if (fileName == null) {
			throw new IllegalStateException(InternalResource.loadString(
					"toConfigFile()", //$NON-NLS-1$
					"Global_ArgumentObjectHasBeenDisposed", //$NON-NLS-1$
					"processing_resources")); //$NON-NLS-1$
		}

		if (fileName.length() == 0) {
			throw new IllegalStateException(
					InternalResource.loadString("toConfigFile()", //$NON-NLS-1$
							"Global_ArgumentNull", //$NON-NLS-1$
							"processing_resources")); //$NON-NLS-1$
		}

		// The suffix test is case-sensitive: "a" becomes "a.sci3d", "a.sci3d" is unchanged, and
		// "a.SCI3D" becomes "a.SCI3D.sci3d".
		String suffix = ".sci3d"; //$NON-NLS-1$
		if (!fileName.endsWith(suffix)) {
			fileName = fileName + suffix;
		}

		return MapCache3DBuilderNative.jni_ToConfigFile(getHandle(), fileName);
	}

	/**
	 * 从SCI3D配置文件中读取缓存配置信息。
	 * 
	 * @param fileName
	 *            要读取的 SCI3D 配置文件名称
	 * @return 返回缓存配置信息是否读取成功。true表示成功，false表示失败。
	 */
	public boolean fromConfigFile(String fileName) {
		checkDisposed("fromConfigFile()"); //$NON-NLS-1$

		if (fileName == null) {
			throw new IllegalStateException(
					InternalResource.loadString("fromConfigFile()", //$NON-NLS-1$
							"Global_ArgumentObjectHasBeenDisposed", //$NON-NLS-1$
							"processing_resources")); //$NON-NLS-1$
		}

		if (fileName.length() == 0) {
			throw new IllegalStateException(
					InternalResource.loadString("fromConfigFile()", //$NON-NLS-1$
							"Global_ArgumentNull", //$NON-NLS-1$
							"processing_resources")); //$NON-NLS-1$
		}

		// Unlike toConfigFile, no map is required here and no suffix is added; the name is used
		// exactly as given.
		return MapCache3DBuilderNative.jni_FromConfigFile(getHandle(), fileName);
	}

	/**
	 * 获取MapCache3DBuilder处理线程数量。
	 * 
	 * @return 返回MapCache3DBuilder处理线程数量。
	 */
	public int getProcessThreadsCount() {
		checkDisposed("getProcessThreadsCount()"); //$NON-NLS-1$
		return MapCache3DBuilderNative.jni_GetProcessThreadsCount(getHandle());
	}

	/**
	 * 设置 MapCache3DBuilder 处理线程数量。
	 * 
	 * @param threadCount
	 *            要设置的线程数量。
	 */
	public void setProcessThreadsCount(int threadCount) {
		checkDisposed("setProcessThreadsCount()"); //$NON-NLS-1$
		MapCache3DBuilderNative.jni_SetProcessThreadsCount(getHandle(),
				threadCount);
	}

	/**
	 * 计算当前缓存中各级别图片文件的命名。
	 * 
	 * @return 当前缓存中各级别图片文件的命名。
	 */
	public String[] computeImageFileName() {
		checkDisposed("computeImageFileName()"); //$NON-NLS-1$
		if (m_map == null) {
			throw new IllegalStateException(InternalResource.loadString("computeImageFileName()", "MapCache3DBuilderAttachedMapIsNull", "processing_resources")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		// Native code returns every level's names in one string; splitString breaks it at the pipe
		// separator, written here in regex-escaped form.
		String str = MapCache3DBuilderNative.jni_ComputeImageFileName(getHandle());
		return InternalToolkitProcessing.splitString(str, "\\|"); //$NON-NLS-1$
	}

	/**
	 * 计算当前缓存中指定级别图片文件的命名。
	 * 
	 * @param level
	 *            要计算的图片文件级别
	 * 
	 * @return 当前缓存中指定级别图片文件的命名。
	 */

	public String[] computeImageFileName(int level) {
		checkDisposed("computeImageFileName()"); //$NON-NLS-1$
		if (m_map == null) {
			throw new IllegalStateException(InternalResource.loadString("computeImageFileName()", "MapCache3DBuilderAttachedMapIsNull", "processing_resources")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		// Same splitting as the overload above, limited to the names for one level.
		String str = MapCache3DBuilderNative.jni_ComputeImageFileName(getHandle(), level);
		return InternalToolkitProcessing.splitString(str, "\\|"); //$NON-NLS-1$
	}

	/**
	 * 进度条事件
	 */
	protected void fireStepped(SteppedEvent event) {
		if (null != m_steppedListeners) {
			// Iterates a copy of the listeners, so a listener removed during dispatch does not
			// change it.
			Vector listeners = (Vector) m_steppedListeners.clone();
			// The count is read once from the copy, so a listener added during dispatch does not
			// receive this event.
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((SteppedListener) listeners.elementAt(i)).stepped(event);
			}
		}
	}

	@SuppressWarnings("unused")
	static void steppedCallBack(MapCache3DBuilder source, int percent,
			long remainTime, String title, String message,
			long isCancelIntPointer) {
		// Events with a null source are dropped; the cancel flag read from the native pointer
		// seeds the event, so listeners see any cancel already requested.
		if (null != source) {
			m_senderMethodName = "build";
			boolean isCancel = InternalToolkitProcessing
					.getHandleBooleanValue(isCancelIntPointer);

			// The sender name comes from the shared static field, so every event reports "build".
			SteppedEvent event = new SteppedEvent(source, percent, remainTime,
					title, message, m_senderMethodName, isCancel);
			source.fireStepped(event);

			// 处理c++层的取消变量
			InternalToolkitProcessing.setHandleBooleanValue(isCancelIntPointer,
					event.getCancel());
		}
	}

	/**
	 * 将获取数据过程的进度条的监听中撤销指定的监听者。
	 * 
	 * @param listener
	 *            移除将要成为进度条的监听者。
	 */
	public synchronized void removeSteppedListener(SteppedListener listener) {
		if (m_steppedListeners != null) {
			// Removing a listener that was never added does nothing; fireStepped is not
			// synchronized and works from a clone, so removal does not disturb an event already
			// being dispatched.
			if (m_steppedListeners.contains(listener)) {
				m_steppedListeners.remove(listener);
			}
		}
	}

	/**
	 * 将获取数据过程的进度条的监听中增加指定的监听者。
	 * 
	 * @param listener
	 *            增加将要成为进度条的监听者。
	 */
	public synchronized void addSteppedListener(SteppedListener listener) {
		if (m_steppedListeners == null) {
			m_steppedListeners = new Vector<SteppedListener>();
		}
		// Duplicates are ignored, so each listener receives each event once.
		if (!m_steppedListeners.contains(listener)) {
			m_steppedListeners.add(listener);
		}
	}

	public void dispose() {
		// An object marked not disposable throws before anything is freed.
		if (!getIsDisposable()) {
			throw new UnsupportedOperationException(
					InternalResource.loadString("dispose()", //$NON-NLS-1$
							"Handle_UndisposableObject", //$NON-NLS-1$
							"processing_resources")); //$NON-NLS-1$
		}

		// A second dispose call does nothing because the handle is already 0; the event handle is
		// freed only inside this branch.
		if (getHandle() != 0) {
			MapCache3DBuilderNative.jni_Delete(getHandle());
			clearHandle();
			clearSelfEventHandle();
		}
	}

	private void clearSelfEventHandle() {
		// The zero check and reset make a repeated call harmless.
		if (m_selfEventHandle != 0) {
			MapCache3DBuilderNative.jni_DeleteSelfEventHandle(m_selfEventHandle);
			m_selfEventHandle = 0;
		}
	}

	private void Initialize(Map map, String outputFolder, String cacheFileName) {
		// Map, folder and name are applied in that order, and each null argument is skipped,
		// leaving the native default in place; transparency and image type are then forced to
		// false and PNG whatever was passed.
		if (map != null) {
			this.setMap(map);
		}
		if (outputFolder != null) {
			this.setOutputFolder(outputFolder);
		}
		if (cacheFileName != null) {
			this.setCacheName(cacheFileName);
		}
		this.setTransparent(false);
		this.setImageType(CacheImageType.PNG);
		// Clearing the cache makes the next getClipRegion read start again from the native region.
		m_clipRegion = null;

		// Created last and bound to this object, so progress callbacks can locate the builder;
		// dispose releases it through clearSelfEventHandle.
		m_selfEventHandle = MapCache3DBuilderNative.jni_NewSelfEventHandle(this);
	}
	
	/**
	 * 将指定范围在给定层级下覆盖的瓦片划分为若干任务块。
	 * @param recBounds 要划分的范围
	 * @param level 瓦片层级
	 * @param taskCount 每个任务块在行、列方向包含的瓦片数
	 * @return 各任务块的范围；范围为空或 taskCount 不大于0时返回null。
	 */
	Rectangle2D[] getTaskBounds(Rectangle2D recBounds, int level, int taskCount){
		// A null or empty range, or a taskCount of zero or less, returns null before any
		// arithmetic.
		if (recBounds == null || recBounds.isEmpty() || taskCount <= 0 ) {
			return null;
		}
		double area_top_ = recBounds.getTop();
		double area_bottom_ = recBounds.getBottom();
		double area_left_ = recBounds.getLeft();
		double area_right_ = recBounds.getRight();
		
		// 纬度由 -90 -- 90 转换为 0--180，经度由 -180 -- 180 转换为 0--360
		double area_top_new = area_top_ + 90;
		double area_bottom_new = area_bottom_ + 90;
		double areadata_right_new = area_right_ + 180;
		double areadata_left_new = area_left_ + 180;

		// 每个瓦片的地理大小
		double rect_size = 180.0 / (1 << level);

		// 范围边框所在瓦片的列号与行号
		int left_x = (int) (areadata_left_new / rect_size);
		// Tiles are rect_size degrees on each side and are numbered from the west edge in columns
		// and from the north edge in rows; the left column is floored and the right one is rounded
		// up. Example: level 2 gives 45-degree tiles; for left -10 and right 10, the shifted
		// values 170 and 190 give left_x 3 and right_x 5.
		int right_x = (int) Math.ceil(areadata_right_new / rect_size);
		// Rows count downward from latitude 90: top 20 shifts to 110, and (180-110)/45 floors to
		// row 1.
		int top_y = (int) ((180 - area_top_new) / rect_size);
		// For bottom 0, shifted to 90, ceil((180-90)/45) is 2, so nThei is 2-1+1 = 2.
		int nThei = (int) Math.ceil((180 - area_bottom_new) / rect_size) - top_y + 1;
		// Columns 3 through 5 inclusive give nTwidth 3, so the example covers 3×2 = 6 tiles.
		int nTwidth = right_x - left_x + 1;

		int nTaskArea = nThei * nTwidth;
		// taskCount is capped at the total tile count; for instance, 10 requested against 6 tiles
		// becomes 6.
		if (nTaskArea < taskCount) {
			taskCount = nTaskArea;
		}

		// 行、列方向上的任务数量
		int nWidth = (int) Math.ceil((double) nTwidth / taskCount);
		// Blocks per row and per column are rounded up; with taskCount 2 the example gives
		// ceil(3/2) = 2 across and ceil(2/2) = 1 down, so two blocks.
		int nHei = (int) Math.ceil((double) nThei / taskCount);

		// Blocks are stored row by row, with index nWidth*nRow + nColum.
		Rectangle2D[] recResult = new Rectangle2D[nWidth * nHei];
		for (int nRow = 0; nRow < nHei; nRow++) {
			for (int nColum = 0; nColum < nWidth; nColum++) {
				// Each block spans taskCount tiles in each direction and is converted back to
				// degrees in the order left, bottom, right, top; in the example, block 0 is (-45,
				// -45, 45, 45) and block 1 is (45, -45, 135, 45).
				recResult[nWidth * nRow + nColum] = new Rectangle2D(
						(left_x + nColum * taskCount) * rect_size - 180,
						90 - (top_y + (nRow + 1) * taskCount) * rect_size,
						(left_x + (nColum + 1) * taskCount) * rect_size - 180,
						90 - (top_y + nRow * taskCount) * rect_size);
			}
		}

		// Edge blocks keep their full taskCount size, so they can extend past the requested range,
		// as block 1 does in the example.
		return recResult;
	}

}
