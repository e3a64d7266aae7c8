package com.torrerio.services.providers;
import com.torrerio.data.Toolkit;
import com.torrerio.data.processing.MapCacheBuilder;
import com.torrerio.data.processing.MapCacheVersion;
import com.torrerio.mapping.ImageType;
import com.torrerio.services.components.commontypes.CacheVersion;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.StorageType;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.providers.resource.UGCMapProviderResource;
import com.torrerio.services.util.LargeDouble;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PngjWriter;
import com.torrerio.services.util.Quantize;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.cache.ImageCacheHelper;
import com.torrerio.services.util.cache.SimpleCacheHelper;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.slf4j.cal10n.LocLogger;

class InnerUGCMapProvider implements Disposable {
	private static final ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.services.providers.UGCMapProviderResource");
	static final LocLogger logger = LogUtil
			.getLocLogger(InnerUGCMapProvider.class, resourceManager);

	private static final double tolerance = 1e-9;

	private static final int DYNAMIC_CURSOR_THRESHOLD = 50000;

	private static final String MAP_NAME_KEY = "mapName";
	private static final String QUERY_PARAMETER_SET_KEY = "queryParameterSet";

	/**
	 * gif图像类型
	 */
	private static final String GIF_FORMAT = "GIF";

	/**
	 * 图层名称
	 */
	private String mapName;
	private String baseUrl;
	/**
	 * 服务端提供的地图参数MapParameter
	 */
	private MapParameter mapParameter;
	private MapParameter cachedMapParameter;
	/**
	 * 服务端提供的出图参数ImageOutputOption
	 */
	private ImageOutputOption outputOption;

	private UGCCacheTool cacheTool = null;
	private MapCacheV5Helper mapCacheV5Helper = null;
	private ImageCacheHelper imageCacheHelper;
	private SimpleCacheHelper simpleCacheHelper;
	/** 图像Hash码缓存 */
	private Map<String, String> hashCodeCache = new HashMap<String, String>();

	/**
	 * 是否使用紧凑型缓存
	 */
	private boolean useCompactCache = false;
	/**
	 * 是否在访问时自动释放紧凑型缓存文件
	 */
	private boolean extractCacheFiles = false;

	private boolean hashInFileName;

	private Rectangle2D cacheBounds = null;
	private String cacheVersionText = null;
	private CacheVersion cacheVersion = CacheVersion.DEFAULT;

	/**
	 * Caching needs both this and the request's own cacheEnabled flag.
	 */
	private boolean cacheAllowed = true;

	private BufferedImage renderMapBitmap(com.torrerio.mapping.Map map, ImageOutputOption outputOption) {
		BufferedImage image;
		// JPG and BMP cannot carry alpha, so the transparent flag is ignored for them.
		if (OutputFormat.JPG == outputOption.format || OutputFormat.BMP == outputOption.format) {// 不输出透明度
			image = map.outputMapToBitmap();
		} else {
			image = map.outputMapToBitmap(outputOption.transparent);
		}
		
		// GIF holds at most 256 palette colours, so a transparent 4-byte ABGR image is quantized
		// to 256 before encoding.
		if (OutputFormat.GIF.equals(outputOption.format) && outputOption.transparent
				&& image.getType() == BufferedImage.TYPE_4BYTE_ABGR) {
			int width = image.getWidth();
			int height = image.getHeight();
			int[] argb = new int[width * height];
			argb = Quantize.getPixels(image, argb);
			image = Quantize.process(image, argb, 256, false, true, true);
		}
		return image;
	}

	private byte[] renderMapBytes(com.torrerio.mapping.Map map, ImageOutputOption outputOption) {
		BufferedImage image = renderMapBitmap(map, outputOption);
		return encodeImage(image, outputOption);
	}

	private byte[] encodeImage(BufferedImage image, ImageOutputOption outputOption) {
		byte[] bimgs = null;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		try {
			String suffix = outputOption.format.name();
			if ("PNG".equalsIgnoreCase(suffix)) {
				PngjWriter.write(image, stream);
			} else if ("WEBP".equalsIgnoreCase(suffix)) {
				ImageIO.write(image, suffix.toLowerCase(), stream);
			} else {
				ImageIO.write(image, suffix, stream);
			}
			bimgs = stream.toByteArray();
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
		} finally {
			IOUtils.closeQuietly(stream);
		}
		return bimgs;
	}

	private boolean isCacheEnabled(MapParameter param) {
		return param.cacheEnabled && cacheAllowed;
	}

	/**
	 * 获取绘制后的图像
	 */
	private Optional<MapImage> getOrRenderImage(MapImage img, String path, 
			MapParameter newMapParam,
			ImageOutputOption imageOutputOption, com.torrerio.mapping.Map map) {
		boolean cacheEnabled = isCacheEnabled(newMapParam);
		boolean highlight = false;
		// 判断是否有高亮对象
		if (newMapParam.trackingLayer != null && newMapParam.trackingLayer.highlightTargets.size() > 0) {
			highlight = true;
		}
		// 获取图片写入路径，如果不存在就重新创建一个
		File file = new File(path);
		File directory = new File(file.getParent());
		// mkdir creates only the last directory level. A failure is logged at debug level only,
		// and the render goes on.
		if (!directory.exists() && !directory.mkdir()) {
			logger.debug(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTMAP_CREATEFILEDIR_FAILD, directory.getAbsolutePath());
		}

		com.torrerio.services.components.commontypes.Layer layerBySelectorField = null;

		layerBySelectorField = findLayer(newMapParam, mapName);
		// 有高亮时添加高亮对象
		if (highlight) {
			addHighlightTargets(newMapParam.name, newMapParam.trackingLayer, map);
		}
		// 有高亮且未找到对应图层，则输出到临时图片
		if (null == layerBySelectorField && highlight) {
			imageOutputOption.format = OutputFormat.PNG;
			boolean isOutputMap = false;
			final String trackingPath = imageCacheHelper.getTempImageFileName(newMapParam, imageOutputOption);
			isOutputMap = outputTrackingLayer(trackingPath, map);
			if (!isOutputMap) {
				if (logger.isInfoEnabled()) {
					logger.info(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTMAP_FIRSTTIME_FAIL);
				}
				isOutputMap = outputTrackingLayer(trackingPath, map);
			}
			if (!isOutputMap) {
				logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTMAP_SECONDTIME_FAIL);
				isOutputMap = outputTrackingLayer(trackingPath, map);
			}
			if (!isOutputMap) {
				logger.error(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTMAP_RETURN_FALSE);
			}
			path = trackingPath;
		} else {
			// 紧凑型缓存出图
			if (useCompactCache && Rectangle2D.isIntersected(newMapParam.bounds, newMapParam.viewBounds) && cacheEnabled && !highlight) {
				boolean isCacheGenerated = cacheTool.generate(newMapParam.bounds,
						newMapParam.viewBounds, newMapParam.viewer, imageOutputOption.format,
						StorageType.Compact, map.getScale(), map, imageOutputOption.transparent);
				if (!isCacheGenerated) {
					if (logger.isInfoEnabled()) {
						logger.info(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTMAP_FIRSTTIME_FAIL);
					}
					isCacheGenerated = cacheTool.generate(newMapParam.bounds, newMapParam.viewBounds,
							newMapParam.viewer, imageOutputOption.format, StorageType.Compact,
							map.getScale(), map, imageOutputOption.transparent);
				}
				if (!isCacheGenerated) {
					if (logger.isInfoEnabled()) {
						logger.info(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTMAP_SECONDTIME_FAIL);
					}
					isCacheGenerated = cacheTool.generate(newMapParam.bounds, newMapParam.viewBounds,
							newMapParam.viewer, imageOutputOption.format, StorageType.Compact,
							map.getScale(), map, imageOutputOption.transparent);
				}
				if (!isCacheGenerated) {
					logger.error(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTMAP_RETURN_FALSE);
				}
				// Generation can succeed while reading back fails; the map is then rendered
				// straight to the file.
				if (isCacheGenerated) {
					Optional<MapImage> optionalImg = loadImageFromFile(file, img,
							newMapParam, imageOutputOption);

					if (optionalImg.isPresent()) {
						// 成功读取并处理了图片，直接返回结果
						return optionalImg;
					}
					// 没有成功，则将地图输出到文件
					saveMapToFile(path, imageOutputOption, imageOutputOption.transparent, map);
				}
			} else {
				boolean isOutputMap = saveMapToFile(path, imageOutputOption, imageOutputOption.transparent, map);
				if (!isOutputMap) {
					if (logger.isInfoEnabled()) {
						logger.info(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTMAP_FIRSTTIME_FAIL);
					}
					isOutputMap = saveMapToFile(path, imageOutputOption, imageOutputOption.transparent, map);
				}
				if (!isOutputMap) {
					logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTMAP_SECONDTIME_FAIL);
					isOutputMap = saveMapToFile(path, imageOutputOption, imageOutputOption.transparent, map);
				}
				if (!isOutputMap) {
					logger.error(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTMAP_RETURN_FALSE);
				}
			}
		}
		img.imageUrl = cacheTool.pathToUrl(path);

		// 将文件修改时间戳加入url
		if (file.exists()) {
			img.imageUrl += "?_t=" + file.lastModified();
		}
		boolean fillImageSuccess = fillImage(img, path, newMapParam, outputOption);
		return fillImageSuccess?Optional.of(img):Optional.empty();
	}

	private byte[] readImageFile(String path) {
		byte[] image = null;
		File imageFile = new File(path);
		if (imageFile.exists()) {
			image = readFileBytes(path);
		}
		return image;
	}

	/**
	 * 保存出图
	 * 
	 * @param path
	 *            路径名
	 * @param imageOutputOption
	 *            图片输出设置
	 * @param transparent
	 *            透明度
	 * @param map
	 *            地图
	 * @return 图片可以保存则返回true，否则返回false
	 */
	private boolean saveMapToFile(String path, ImageOutputOption imageOutputOption,
			boolean transparent, com.torrerio.mapping.Map map) {
		boolean isSuccess = false;
		try {
			if (null != path && path.length()>0) {
				// Backslashes are normalised to forward slashes before the path reaches the map
				// output calls.
				String filePath = path.replaceAll("\\\\", "/");
				File cacheImage = new File(filePath);
				if (!cacheImage.getParentFile().exists()) {
					File dirFile = cacheImage.getParentFile();
					if(dirFile != null){
						if(!dirFile.mkdirs()){
							logger.debug(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTMAP_CREATEFILEDIR_FAILD, dirFile.getAbsolutePath());
						}
					}
				}

				// A null or DEFAULT format becomes PNG on the caller's option, not just locally.
				if (null == imageOutputOption.format || imageOutputOption.format.equals(OutputFormat.DEFAULT)) {
					imageOutputOption.format = OutputFormat.PNG;
				}
				if (imageOutputOption.format.equals(OutputFormat.BMP)) {
					isSuccess = map.outputMapToBMP(filePath);
				} else if (imageOutputOption.format.equals(OutputFormat.WEBP)) {
					isSuccess = map.outputMapToWEBP(filePath, imageOutputOption.transparent);
				} else if (imageOutputOption.format.equals(OutputFormat.JPG)) {
					isSuccess = map.outputMapToJPG(filePath);
				} else if (imageOutputOption.format.equals(OutputFormat.GIF)) {
					// GIF is rendered with graphics alpha off, then the previous setting is put
					// back.
					boolean alphaEnable = map.isGraphicsAlphaEnable();
					if (alphaEnable) {
						map.setGraphicsAlphaEnable(false);
					}
					isSuccess = saveGifToFile(map, filePath, transparent);
					map.setGraphicsAlphaEnable(alphaEnable);
				} else if (imageOutputOption.format.equals(OutputFormat.PDF)) {
					isSuccess = false;
				} else {
					isSuccess = map.outputMapToPNG(filePath, transparent);
				}
			} else {
				logger.error(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTIMAGE_PATH_NULL);
			}
		} catch (IllegalArgumentException e) {
			String errorMsg = Tool.getExceptionMsg(resourceManager.getMessage(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTIMAGE_EXCEPTION), e);
			logger.warn(errorMsg);
		}
		return isSuccess;
	}

	private boolean saveGifToFile(com.torrerio.mapping.Map map, String path, boolean transparent) {
		boolean isSuccess = true;
		ImageOutputOption gifListener = new ImageOutputOption(OutputFormat.GIF);
		gifListener.transparent = transparent;
		byte[] imageBytes = renderMapBytes(map, gifListener);
		try {
			FileUtils.writeByteArrayToFile(new File(path), imageBytes);
		} catch (IOException e) {
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * 功能描述:计算图像Hash值和DPI的哈希值
	 * 
	 * @param mapTaskHash
	 *            图像Hash
	 * @param dpi
	 *            DPI
	 * @return 哈希字符串
	 */
	private String computeHashCode(String mapTaskHash, double dpi) {
		// HashCodeBuilder requires odd seed numbers. Changing either one changes every non-96-dpi
		// hash and so every cache path built from it.
		return String.valueOf(
				new HashCodeBuilder(2013321, 2013323).append(mapTaskHash).append(dpi).toHashCode());
	}

	/**
	 * 计算返回图片的实际保存路径
	 * 
	 * @param newMapParam
	 *            - 算子的图像参数
	 * @param imageOutputOption
	 *            - 输出图片格式等参数
	 * @param map
	 *            - 地图对象
	 * @param needCacheHashCode
	 *            - 是否需要额外的CacheHashCode
	 * @param outputName
	 *            - 用户传入的出图图片名称
	 */
	private String computeCachePath(MapParameter newMapParam, ImageOutputOption imageOutputOption, com.torrerio.mapping.Map map,
			boolean needCacheHashCode, String outputName) {
		String imagePath = null;
		OutputFormat format = null;
		ImageType type = null;
		format = imageOutputOption.format;
		// This affects naming only; the option's own format is left as it is.
		if (OutputFormat.BINARY.equals(format) || OutputFormat.DEFAULT.equals(format)) {
			format = OutputFormat.PNG;
		}
		String outputFormat = format.name();
		if (isCoordSysCompatible(newMapParam.prjCoordSys)
				&& UGCCacheToolImpl.cacheable(newMapParam.viewer, outputFormat, this.cacheBounds, newMapParam.viewBounds)) {
			if (CacheVersion.VERSION_40.equals(cacheVersion) || CacheVersion.DEFAULT.equals(cacheVersion)) {
				int dstWidth = newMapParam.viewer.getWidth();
				String mapHash = getCacheKey(newMapParam,format);
				String hashCode = null;
				// Hashes are kept per cache key for the life of this object. Later map changes
				// under the same key reuse the first hash.
				if(hashCodeCache.containsKey(mapHash)){
					hashCode = hashCodeCache.get(mapHash);
				}else if(null != map){
					try {
						type = (ImageType) ImageType.parse(ImageType.class, format.name());
					} catch (Exception e) {
						type = ImageType.PNG;
					}
					// At 96 dpi the map's PNG hash is the key as is. Other dpi values mix the GIF
					// hash with the dpi, so the same map at two dpi values gets two cache
					// directories.
					if(newMapParam.dpi == 96) {
						hashCode = map.getHashCode(ImageType.PNG);
					} else {
						hashCode = computeHashCode(map.getHashCode(ImageType.GIF), newMapParam.dpi);
					}
					hashCodeCache.put(mapHash, hashCode);
				} else {
					// With no cached hash and no map, the caller's output name stands in for the
					// hash. An empty name means no path can be computed.
					if(outputName.isEmpty()){
						return null;
					}else{
						hashCode = outputName;
					}
				}

				// cacheVersionText 不为空时，用它代替Hash码
				if (cacheVersionText != null){
					hashCode = cacheVersionText;
				}

				logger.debug("indexBounds:" + cacheBounds);
				String cacheFilePath = this.cacheTool.computeFileName(mapName, hashCode, outputFormat, cacheBounds,
						newMapParam.viewBounds, dstWidth, newMapParam.scale);
				// 透明图片使用 cache_t 目录
				if (imageOutputOption.transparent) {
					if (hashCode == null) {
						hashCode = "null";
					}
					// Transparent tiles go under cache_t so they never share a file with opaque
					// tiles of the same grid.
					cacheFilePath = cacheFilePath.replace("/cache/", "/cache_t/");
				}
				// The hash-in-file-name lookup only applies to loose files; compact caches keep
				// the hash in the directory.
				if (hashInFileName && !useCompactCache) {
					cacheFilePath = resolveExistingFile(cacheFilePath, hashCode);
				}
				File cacheFile = new File(cacheFilePath);
				// Both branches use the same path. Extraction from the compact store is attempted
				// only for a missing, opaque tile.
				if (!cacheFile.exists() && !imageOutputOption.transparent) {
					imagePath = cacheFilePath;
					// 需要时从紧凑型缓存中解压出图片
					if (useCompactCache && extractCacheFiles) {
						boolean isExtractSuccess = Toolkit.extractCache2DFile(cacheFile.getAbsolutePath(),
								cacheFile.getParentFile().getAbsolutePath());
						if (map != null) {
							logger.debug(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTCACHEIMAGE_EXTRACT_PICTURE_WITHHASHCODE,
									imagePath, isExtractSuccess, map.getHashCode(ImageType.PNG));
						} else {
							logger.debug(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTCACHEIMAGE_EXTRACT_PICTURE,
									imagePath, isExtractSuccess);
						}
					}
				} else {
					imagePath = cacheFilePath;
				}
			} else if (needCacheHashCode && CacheVersion.VERSION_50.equals(cacheVersion)) {
				String mapHash = getCacheKey(newMapParam, format);

				String hashCode = null;
				if(hashCodeCache.containsKey(mapHash)){
					hashCode = hashCodeCache.get(mapHash);
				}else if(null != map){
					try {
						type = (ImageType) ImageType.parse(ImageType.class, format.name());
					} catch (Exception e) {
						type = ImageType.PNG;
					}
					if(newMapParam.dpi == 96) {
						hashCode = map.getHashCode(ImageType.PNG);
					} else {
						hashCode = computeHashCode(map.getHashCode(ImageType.GIF), newMapParam.dpi);
					}
					hashCodeCache.put(mapHash, hashCode);
				} else {
					if(outputName.isEmpty()){
						return null;
					}else{
						hashCode = outputName;
					}
				}

				// cacheVersionText 不为空时，用它代替Hash码
				if (cacheVersionText != null){
					hashCode = cacheVersionText;
				}

				double left = (newMapParam.viewBounds.getLeft() - cacheBounds.getLeft()) / newMapParam.viewBounds.width();
				double top = (cacheBounds.getTop() - newMapParam.viewBounds.getTop()) / newMapParam.viewBounds.height();
				int col = (int) Math.floor(left);
				int row = (int) Math.floor(top);
				// Snap the tile column to the grid: keep the floor only when the view sits less
				// than one pixel past a tile edge, otherwise move up one. With a viewer 256 wide,
				// left = 3.002 gives a fraction of 0.002, under 1/256 ≈ 0.0039, so col stays 3.
				// Left = 3.5 gives col 4.
				if (!(left - col < 1.0 / newMapParam.viewer.getWidth())) {
					col++;
				}
				if (!(top - row < 1.0 / newMapParam.viewer.getHeight())) {
					row++;
				}
				StringBuilder builder = new StringBuilder();
				// 5.0 paths always go under cache_t, whether transparent or not. baseUrl is joined
				// without a separator here, unlike the 3.1 branch.
				builder.append(this.baseUrl).append("cache_t/").append(mapName);
				String formatPost = "";
				switch (format) {
					case PNG:
						formatPost = "P";
						break;
					case PNG8:
						formatPost = "P8";
						break;
					case JPG:
						formatPost = "J";
						break;
					case JPG_PNG:
						formatPost = "JP";
						break;
					case BMP:
						formatPost = "B";
						break;
					case GIF:
						formatPost = "G";
						break;
					case WEBP:
						formatPost = "WP";
						break;
					default:
						formatPost = "O";
				}
				builder.append("/").append(formatPost).append("_").append(newMapParam.viewer.getWidth()).append("_");

				// The hash goes in the directory name unless hashInFileName is on for loose files.
				if (!hashInFileName || useCompactCache) {
					builder.append(hashCode);
				}
				builder.append("/")
						.append(Math.round(LargeDouble.divide(1.0, newMapParam.scale)));
				// Floor division by 128 that also holds for negatives, since Java integer division
				// truncates toward zero. col 5 gives 0, col -1 gives -128/128 = -1, col -128 gives
				// -255/128 = -1, and col -129 gives -2.
				int x = col >= 0 ? col / 128 : (col - 127) / 128;
				int y = row >= 0 ? row / 128 : (row - 127) / 128;
				builder.append("/").append(y).append("/").append(x).append("/").append(row).append("x").append(col)
						.append(".").append(format.postfix());
				imagePath = builder.toString();
			}else{
				// Only 3.1 has a path here; any other version returns null.
				if (CacheVersion.VERSION_31.equals(cacheVersion)) {
					imagePath = this.baseUrl + "/cache" + simpleCacheHelper.getImageRelativeURL(newMapParam, imageOutputOption);
				}
			}
		} else {
			// Tiles that are not cacheable, or have a coordinate system unlike the map's, go to a
			// per-request temp file.
			imagePath = imageCacheHelper.getTempImageFileName(newMapParam, imageOutputOption);
		}
		return imagePath;
	}

	/**
	 * 功能描述:当开启 HashInFileName 时，尝试使用含有HashCode的路径。 若该路径无效，再尝试不含有HashCode的路径。
	 * 
	 * @param path
	 *            - 打算使用的路径
	 * @param hashCode
	 *            - 该缓存对应的 HashCode
	 * @return - 路径
	 */
	private String resolveExistingFile(String path, String hashCode) {
		File file = new File(path);
		// 该路径存在，则直接返回
		if (file.exists()) {
			return path;
		}
		// 从路径名中分离出 HashCode
		String[] fileNameInfo = file.getName().split("_" + hashCode);
		if (fileNameInfo.length != 2) {
			return path;
		}
		// 去除 HashCode 得到的名称
		String pureFileName = fileNameInfo[0] + fileNameInfo[1];
		File parentFile = file.getParentFile();
		File pureFile = new File(parentFile, pureFileName);
		// 若去除 HashCode 后的文件存在，则直接返回
		if (pureFile.exists()) {
			return pureFile.getAbsolutePath();
		}
		// 文件夹存在的情况下，遍历文件夹，
		// 返回前缀和后缀都匹配且最晚修改的文件
		if (parentFile.exists()) {
			// This matches any file with the same prefix and suffix, whatever hash sits between
			// them. The most recently modified one wins.
			File[] files = parentFile.listFiles(new InnerUGCMapProvider.IgnoreHashCodeFilenameFilter(fileNameInfo[0], fileNameInfo[1]));
			File latestFile = null;
			for (File value : files) {
				if (latestFile == null || latestFile.lastModified() < value.lastModified()) {
					latestFile = value;
				}
			}
			if (latestFile != null) {
				return latestFile.getAbsolutePath();
			}
		}
		// 若所有的路径都不存在，返回原始路径
		return path;
	}

	static class IgnoreHashCodeFilenameFilter implements FilenameFilter {

		private String prefix;
		private String suffix;

		public IgnoreHashCodeFilenameFilter(String prefix, String suffix) {
			this.prefix = prefix;
			this.suffix = suffix;
		}

		@Override
		public boolean accept(File dir, String name) {
			return name.startsWith(prefix) && name.endsWith(suffix);
		}
	}

    /**
     * 是否兼容出图参数的坐标系
     */
    private boolean isCoordSysCompatible(PrjCoordSys prjCoordSys ){
        if (prjCoordSys == null) {
            return true;
        }
        // Matching positive EPSG codes are enough. Otherwise the full coordinate system must be
        // equal, and null counts as compatible.
        if (prjCoordSys.epsgCode > 0 && prjCoordSys.epsgCode == mapParameter.prjCoordSys.epsgCode) {
            return true;
        }
        return prjCoordSys.equals(mapParameter.prjCoordSys);
    }

    private MapImage queryMapImage( MapParameter newMapParam, ImageOutputOption outputOption, com.torrerio.mapping.Map map) {
        // 将查询到的图片信息添加到图片实例中
        MapImage mapImage = new MapImage(new MapParameter(newMapParam));
		
		ImageOutputOption option = new ImageOutputOption(outputOption);
		String imagePath = computeCachePath(newMapParam, option, map, false, "");
		File imageFile = new File(imagePath);

        // 文件不存在时，查询紧凑型缓存
        if (!imageFile.exists()) {
            Optional<MapImage> optionalImg = loadImageFromFile(imageFile, mapImage, newMapParam,
                    outputOption);
            if (optionalImg.isPresent()) {
                return optionalImg.get();
            }
        }

		// 3.1 caches have no compact store, so they skip generation. The bounds here are the cache
		// bounds, not the request bounds.
		if (!CacheVersion.VERSION_31.equals(cacheVersion) && useCompactCache && Rectangle2D.isIntersected(cacheBounds, newMapParam.viewBounds)
				&& UGCCacheToolImpl.cacheable(newMapParam.viewer, outputOption.format.toString(), cacheBounds, newMapParam.viewBounds)) {
			boolean isCacheGenerated = cacheTool.generate(cacheBounds, newMapParam.viewBounds, newMapParam.viewer,
					outputOption.format, StorageType.Compact, map.getScale(), map, outputOption.transparent);
			if (!isCacheGenerated) {
				logger.info(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTMAP_FIRSTTIME_FAIL);
				isCacheGenerated = cacheTool.generate(cacheBounds, newMapParam.viewBounds, newMapParam.viewer, outputOption.format,
						StorageType.Compact, map.getScale(), map, outputOption.transparent);
			}
			if (!isCacheGenerated) {
				logger.info(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTMAP_SECONDTIME_FAIL);
				isCacheGenerated = cacheTool.generate(cacheBounds, newMapParam.viewBounds, newMapParam.viewer, outputOption.format,
						StorageType.Compact, map.getScale(), map, outputOption.transparent);
			}
			if (!isCacheGenerated) {
				logger.error(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTMAP_RETURN_FALSE);
			}
			if (isCacheGenerated) {
				Optional<MapImage> optionalImage = loadImageFromFile(imageFile, mapImage, newMapParam, outputOption);
				if (optionalImage.isPresent()) {
					return optionalImage.get();
				}
			}
		}

		// 判断对应查询矩形位置是否存在地图快照，存在则进行处理，不存在则忽略，不进行处理，也不算异常
		outputMap(imagePath, option, map);
		if (imageFile.exists()) {
			fillImage(mapImage, imagePath, newMapParam, outputOption);
		}
        return mapImage;
    }
	
	/**
	 * 从自研缓存读取地图
	 */
	private MapImage getCachedMapImage(MapParameter newMapParam,
			ImageOutputOption imageOutputOption, com.torrerio.mapping.Map map, boolean IsPossibleQueryTiles) {
		if (!isCacheEnabled(newMapParam)) {
			return null;
		}

		MapImage cachedMap = new MapImage();
		cachedMap.mapParam = new MapParameter(newMapParam);

		ImageOutputOption option = new ImageOutputOption(imageOutputOption);
		String cachePath = computeCachePath(newMapParam, option, map, IsPossibleQueryTiles, "");
		// The 5.0 helper is tried first. The path computed above still serves as the fallback.
		if (CacheVersion.VERSION_50.equals(cacheVersion) ) {
			final MapImage cache = mapCacheV5Helper.getMapImage(newMapParam, imageOutputOption, map, cacheBounds);
			if (null != cache) {
				return cache;
			}
		}
		if(null == cachePath){
			return null;
		}
        File imageFile = new File(cachePath);

		// 若使用紧凑型缓存模式，总是从紧凑型缓存读取
		final boolean IsPossibleQueryCompactCache = this.useCompactCache && !CacheVersion.VERSION_31.equals(cacheVersion);
		// In compact mode the result comes only from the compact store; an existing loose file is
		// not consulted.
		if(IsPossibleQueryCompactCache ) {
			Optional<MapImage> image = loadImageFromFile(imageFile, cachedMap, newMapParam, imageOutputOption);
			return image.isPresent() ? image.get():null;
		}else {
			// 文件存在，则从自研缓存读取图片
	        if (imageFile.exists()) {
	            fillImage(cachedMap, cachePath, newMapParam, imageOutputOption);
	            return cachedMap;
	        }
				
			// 文件不存在，则直接返回 NULL
			return null;			
		}
	}

	/**
	 * 从紧凑型缓存读出图片，并填充查询结果。
	 * 
	 * @param imageFile
	 *            - 将要用来填充查询结果的 缓存
	 * @param mapCache
	 *            - 存放地图查询结果的 缓存，若成功则用 缓存填充 之。
	 * @param newMapParam
	 *            - 地图查询参数
	 * @param imageOutputOption
	 *            出图参数
	 * @return 成功加载地图图片并填充查询结果时返回该图片，否则为空。
	 */
	private Optional<MapImage> loadImageFromFile(File imageFile, MapImage mapCache, 
			MapParameter newMapParam,
			ImageOutputOption imageOutputOption) {
		String imagePath = imageFile.getAbsolutePath();
		// 如果需要解压紧凑型缓存
		if (extractCacheFiles) {
			// 判断该缓存文件是否存在，不存在才执行解压操作
			if (!imageFile.exists()) {
				boolean isExtractSuccess = Toolkit.extractCache2DFile(imageFile.getAbsolutePath(),
						imageFile.getParentFile().getAbsolutePath());
				if (!isExtractSuccess) {
					return Optional.empty();
				}
				if (!imageFile.exists()) {
					return Optional.empty();
				}
			}
			fillImage(mapCache, imagePath, newMapParam, imageOutputOption);
		} else {
			MapCacheBuilder cacheBuilder = new MapCacheBuilder();
			// Other versions leave the builder's version unset.
			if (CacheVersion.VERSION_40.equals(cacheVersion) || CacheVersion.DEFAULT.equals(cacheVersion)) {
				cacheBuilder.setVersion(MapCacheVersion.VERSION_40);
			} else if (CacheVersion.VERSION_50.equals(cacheVersion)) {
				cacheBuilder.setVersion(MapCacheVersion.VERSION_50);
			}
			byte[] imageBytes = cacheBuilder.getImageData(imageFile.getAbsolutePath(), "");

			if (null == imageBytes) {
				return Optional.empty();
			}
			fillImage(mapCache, imagePath, newMapParam, imageOutputOption);
			// 提取到内存，则图片URL为空
			mapCache.imageUrl = null;
			mapCache.imageData = imageBytes;
		}
		return Optional.of(mapCache);
	}
}
