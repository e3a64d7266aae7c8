package com.torrerio.services;

import com.torrerio.services.commontypes.ClearCacheParam;
import com.torrerio.services.commontypes.ImageFormat;
import com.torrerio.services.commontypes.MapImage;
import com.torrerio.services.commontypes.MapParam;
import com.torrerio.services.commontypes.Point2D;
import com.torrerio.services.commontypes.Rect;
import com.torrerio.services.commontypes.Rect2D;
import com.torrerio.services.utility.CacheManager;
import com.torrerio.services.utility.logging.LogType;
import com.torrerio.services.utility.logging.Logger;
import com.torrerio.services.utility.resources.ResourceManager;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

public class MapContainer {

	protected MapParam defaultMapParam;
	protected final ReentrantLock imgLock = new ReentrantLock();
	protected String logName;
	protected CacheManager cacheManager;
	private class QueryType {
		static final int BYDISTANCE = 0; // 按距离查询
		static final int BYGEOMETRY = 1; // 空间查询
		static final int FIND = 2; // Find 查询
		static final int SQL = 3; // SQL 查询
	}
	private ResourceManager resource = new ResourceManager("com.torrerio.services.service");
	
	public boolean clearCache(ClearCacheParam param) throws Exception {
		boolean flag = true;
		// Holds imgLock for the whole operation, so cache deletion and regeneration do not
		// interleave with other work that takes this lock. The finally block releases it on every
		// return and exception.
		imgLock.lock();
		try {
			if (param == null || param.mapName == null || param.mapName.length() <= 0){
				String message = resource.getMessage("MapService.clearCache.argument.clearCacheParam.null");//clearCacheParam是null,请重新设置后再次调用该方法
				Logger.warning(resource.getMessage("MapService.clearCache.exception", message), LogType.FILE, logName);
				throw new IllegalArgumentException(message);
			}
			String cacheType = "";
			// A non-blank customParams overrides the type inferred from the strategy class.
			if (param.customParams != null && param.customParams.trim().length() > 0) {
				cacheType = param.customParams.trim();
			} else if ("com.torrerio.services.utility.CacheStrategy".equalsIgnoreCase(cacheManager.cacheStrategy.getClass().getName())) {
				cacheType = "default";
			} else if ("com.torrerio.services.utility.SimpleCacheStrategy".equalsIgnoreCase(cacheManager.cacheStrategy
					.getClass().getName())
					|| "com.torrerio.services.utility.QuickCacheStrategy".equalsIgnoreCase(cacheManager.cacheStrategy
							.getClass().getName())) {
				cacheType = "simple";
			}
			// 删除缓存数据
			if ("simple".equalsIgnoreCase(cacheType)) {//删除simple缓存
				// When no scales are given, the scales are found from the directories already on
				// disk.
				if (param.mapScales == null || param.mapScales.length == 0) {
					File file = new File(cacheManager.output);
					if (!file.exists() || !file.isDirectory()) {
						// A missing or empty cache directory counts as success, because there is
						// nothing to delete.
						return flag;
					}

					String[] strs = file.list();
					if (strs == null || strs.length <= 0) {
						return flag;
					}

					for (int i = 0; i < strs.length; i++) {
						String str = strs[i];
						// With a picture size given, only the directory for that size is scanned.
						// Without one, every directory of the map is scanned and the size is taken
						// from the directory name.
						if (param.picHeight > 0 && param.picWidth > 0) {
							// 匹配相应的图片大小的缓存目录
							if (str.equalsIgnoreCase(param.mapName + "_" + param.picWidth + "x" + param.picHeight)) {
								File file1 = new File(cacheManager.output + File.separator + str);
								if (!file1.exists() || !file1.isDirectory()) {
									continue;
								}

								String[] strs2 = file1.list();
								if (strs2 == null || strs2.length <= 0) {
									continue;
								}

								// mapScales is replaced for each matching directory, so only the
								// last match listed decides which scales are cleared.
								param.mapScales = new double[strs2.length];
								for (int k = 0; k < param.mapScales.length; k++) {
									// Sub-directory names are scale denominators, so "5000"
									// becomes scale 0.0002. A name that is not a number throws
									// NumberFormatException.
									param.mapScales[k] = 1 / Double.parseDouble(strs2[k]);
								}
							}
						} else {
							// 清理该地图的所有缓存
							if (str.indexOf(param.mapName) != -1) {
								// 匹配相应的图片大小的缓存目录
								param.picWidth = Integer.parseInt(str.substring(str.indexOf("_") + 1, str.indexOf("x")));
								param.picHeight = Integer.parseInt(str.substring(str.indexOf("x") + 1));

								File file1 = new File(cacheManager.output + File.separator + str);
								if (!file1.exists() || !file1.isDirectory()) {
									continue;
								}

								String[] strs2 = file1.list();
								if (strs2 == null || strs2.length <= 0) {
									continue;
								}

								param.mapScales = new double[strs2.length];
								for (int k = 0; k < param.mapScales.length; k++) {
									param.mapScales[k] = 1 / Double.parseDouble(strs2[k]);
								}
							}
						}

					}
				}

				// Without bounds or scales there is no tile range to delete, so this returns true.
				if (param.bounds == null || param.mapScales == null || param.mapScales.length <= 0) {
					return flag;
				}

				flag = clearSimpleCache(param, false);

			} else if ("default".equalsIgnoreCase(cacheType)) {//默认：删除外部缓存

				MapParam clearCacheMapParam = this.getDefaultMapParam();
				// 此处设置ReturnImage为false，只为了得到mapbounds，不需要返回图片
				boolean isReturnImage = clearCacheMapParam.returnImage;
				clearCacheMapParam.returnImage = false;
				MapImage mapImage = this.getMapImage(clearCacheMapParam);
				clearCacheMapParam.mapBounds = new Rect2D(mapImage.returnMapParam.mapBounds);
				clearCacheMapParam.returnImage = isReturnImage;
				if (clearCacheMapParam == null) {
					// 默认地图参数是null
					String message = resource.getMessage("MapContainer.clearCache.argument.defaultMapParam.null", param.mapName);
					Logger.warning(resource.getMessage("MapContainer.clearCache.exception", message), LogType.FILE, logName);
				} else if (!clearCacheMapParam.isCacheEnabled) {
					// MapParam中isCacheEnabled参数设置为false,请将该参数设为true
					String message = resource.getMessage("MapContainer.clearCache.argument.defaultMapParambyisCacheEnabled.false");
					Logger.warning(resource.getMessage("MapContainer.clearCache.exception", message), LogType.FILE, logName);
				}
				if (param != null) {
					if (cacheManager != null) {
						flag = cacheManager.reset(param, clearCacheMapParam);
					} else {
						Logger.warning(resource.getMessage("MapContainer.clearCache.argument.cacheManager.null"), LogType.FILE, logName);
						flag = false;
					}
				} else {
					flag = false;
				}
			}
		} finally {
			imgLock.unlock();
		}
		return flag;
	}

	/**
	 * 清除缓存，isUpdateCache为true时重新生成被清除的切片
	 * 
	 * @param param
	 * @param isUpdateCache
	 * @return
	 * @throws Exception
	 */
	public boolean clearCache(ClearCacheParam param, boolean isUpdateCache) throws Exception {
		// When isUpdateCache is false, this delegates to the single-argument form and nothing is
		// regenerated.
		if (isUpdateCache) {
			boolean flag = true;
			imgLock.lock();
			try {
				if (param == null || param.mapName == null || param.mapName.length() <= 0){
					String message = resource.getMessage("MapService.clearCache.argument.clearCacheParam.null");//clearCacheParam是null,请重新设置后再次调用该方法
					Logger.warning(resource.getMessage("MapService.clearCache.exception", message), LogType.FILE, logName);
					throw new IllegalArgumentException(message);
				}
				String cacheType = "";
				if (param.customParams != null && param.customParams.trim().length() > 0) {
					cacheType = param.customParams.trim();
				} else if ("com.torrerio.services.utility.CacheStrategy".equalsIgnoreCase(cacheManager.cacheStrategy.getClass().getName())) {
					cacheType = "default";
				} else if ("com.torrerio.services.utility.SimpleCacheStrategy".equalsIgnoreCase(cacheManager.cacheStrategy
						.getClass().getName())
						|| "com.torrerio.services.utility.QuickCacheStrategy".equalsIgnoreCase(cacheManager.cacheStrategy
								.getClass().getName())) {
					cacheType = "simple";
				}
				// 删除缓存数据
				if ("simple".equalsIgnoreCase(cacheType)) {//删除simple缓存
					if (param.mapScales == null || param.mapScales.length == 0) {
						File file = new File(cacheManager.output);
						if (!file.exists() || !file.isDirectory()) {
							return flag;
						}

						String[] strs = file.list();
						if (strs == null || strs.length <= 0) {
							return flag;
						}

						for (int i = 0; i < strs.length; i++) {
							String str = strs[i];
							if (param.picHeight > 0 && param.picWidth > 0) {
								// 匹配相应的图片大小的缓存目录
								if (str.equalsIgnoreCase(param.mapName + "_" + param.picWidth + "x" + param.picHeight)) {
									File file1 = new File(cacheManager.output + File.separator + str);
									if (!file1.exists() || !file1.isDirectory()) {
										continue;
									}

									String[] strs2 = file1.list();
									if (strs2 == null || strs2.length <= 0) {
										continue;
									}

									param.mapScales = new double[strs2.length];
									for (int k = 0; k < param.mapScales.length; k++) {
										param.mapScales[k] = 1 / Double.parseDouble(strs2[k]);
									}
								}
							} else {
								// 清理该地图的所有缓存
								if (str.indexOf(param.mapName) != -1) {
									// 匹配相应的图片大小的缓存目录
									param.picWidth = Integer.parseInt(str.substring(str.indexOf("_") + 1, str.indexOf("x")));
									param.picHeight = Integer.parseInt(str.substring(str.indexOf("x") + 1));

									File file1 = new File(cacheManager.output + File.separator + str);
									if (!file1.exists() || !file1.isDirectory()) {
										continue;
									}

									String[] strs2 = file1.list();
									if (strs2 == null || strs2.length <= 0) {
										continue;
									}

									param.mapScales = new double[strs2.length];
									for (int k = 0; k < param.mapScales.length; k++) {
										param.mapScales[k] = 1 / Double.parseDouble(strs2[k]);
									}
								}
							}

						}
					}

					if (param.bounds == null || param.mapScales == null || param.mapScales.length <= 0) {
						return flag;
					}

					flag = clearSimpleCache(param, isUpdateCache);

				} else if ("default".equalsIgnoreCase(cacheType)) {//默认：删除外部缓存

					MapParam clearCacheMapParam = this.getDefaultMapParam();
					// 此处设置ReturnImage为false，只为了得到mapbounds，不需要返回图片
					boolean isReturnImage = clearCacheMapParam.returnImage;
					clearCacheMapParam.returnImage = false;
					MapImage mapImage = this.getMapImage(clearCacheMapParam);
					clearCacheMapParam.mapBounds = new Rect2D(mapImage.returnMapParam.mapBounds);
					clearCacheMapParam.returnImage = isReturnImage;
					if (clearCacheMapParam == null) {
						// 默认地图参数是null
						String message = resource.getMessage("MapContainer.clearCache.argument.defaultMapParam.null", param.mapName);
						Logger.warning(resource.getMessage("MapContainer.clearCache.exception", message), LogType.FILE, logName);
					} else if (!clearCacheMapParam.isCacheEnabled) {
						// MapParam中isCacheEnabled参数设置为false,请将该参数设为true
						String message = resource.getMessage("MapContainer.clearCache.argument.defaultMapParambyisCacheEnabled.false");
						Logger.warning(resource.getMessage("MapContainer.clearCache.exception", message), LogType.FILE, logName);
					}
					if (param != null) {
						if (cacheManager != null) {
							flag = cacheManager.reset(param, clearCacheMapParam);
							// After the cache manager resets, every tile of each scale inside
							// param.bounds is rendered again as PNG.
							if (flag & isUpdateCache) {
								// 重新生成该图层的缓存
								for (double sc : param.mapScales) {
									int[][] indexs = getIndex(param.picWidth, param.picHeight, sc, param.bounds);
									for (int i = indexs[0][0]; i <= indexs[0][1]; i++) {
										for (int j = indexs[1][0]; j <= indexs[1][1]; j++) {
											Rect2D rect2d = getTileBounds(i, j, sc, param.picWidth, param.picHeight);
											MapParam mapParam = getDefaultMapParam();
											mapParam.viewBounds = rect2d;
											mapParam.viewer = new Rect(0, 0, param.picWidth, param.picHeight);
											// The rectify step is based on the view bounds, so
											// each rendered tile covers exactly rect2d at the
											// requested pixel size.
											mapParam.rectify(clearCacheMapParam, MapParam.RectifyType.BYVIEWBOUNDS);
											mapParam.rectifyType = MapParam.RectifyType.BYVIEWBOUNDS;
											mapParam.option.indexX = i;
											mapParam.option.indexY = j;
											mapParam.option.format = ImageFormat.PNG;
											viewByBounds(rect2d, mapParam);
										}
									}
								}
							}
						} else {
							Logger.warning(resource.getMessage("MapContainer.clearCache.argument.cacheManager.null"), LogType.FILE, logName);
							flag = false;
						}
					} else {
						flag = false;
					}
				}
			} finally {
				imgLock.unlock();
			}
			return flag;
		} else {
			return this.clearCache(param);
		}
	}

	public int[][] getIndex(int imageWidth, int imageHeight, double scale, Rect2D bounds) {
		double tileWidth = getTileWidth(imageWidth, scale);
		// This overload always uses square tiles, with the height equal to the width.
		return getIndex(tileWidth, tileWidth, bounds);
	}

	/**
	 * 获取需要缓存的行列号
	 * 
	 * @param imageWidth
	 * @param imageHeight
	 * @param scale
	 * @param bounds
	 * @param cacheType
	 * @return
	 */
	public int[][] getIndex(int imageWidth, int imageHeight, double scale, Rect2D bounds, String cacheType) {
		double tileWidth = getTileWidth(imageWidth, scale);
		double tileHeight = tileWidth;
		// Only the "sp3" cache type derives the tile height separately. Every other type uses
		// square tiles.
		if ("sp3".equalsIgnoreCase(cacheType)) {
			tileHeight = getTileHeight(imageHeight, scale);
		}
		return getIndex(tileWidth, tileHeight, bounds);
	}

	/**
	 * 获取请求需要缓存的行列号
	 * 
	 * @param tileWidth
	 * @param tileHeight
	 * @param bounds
	 * @return
	 */
	private int[][] getIndex(double tileWidth, double tileHeight, Rect2D bounds) {
		int[][] resultIndex = new int[2][2];
		// floor keeps indices correct for bounds left of or above the map origin, where they
		// become negative instead of being truncated toward zero. Example: an offset of -0.5 tiles
		// gives -1.
		int i = (int) Math.floor((bounds.leftBottom.x - defaultMapParam.mapBounds.leftBottom.x) / tileWidth);
		int j = (int) Math.floor((bounds.rightTop.x - defaultMapParam.mapBounds.leftBottom.x) / tileWidth);
		int k = (int) Math.floor((defaultMapParam.mapBounds.rightTop.y - bounds.rightTop.y) / tileHeight);
		int l = (int) Math.floor((defaultMapParam.mapBounds.rightTop.y - bounds.leftBottom.y) / tileHeight);
		resultIndex[0] = new int[] { i, j };
		resultIndex[1] = new int[] { k, l };
		return resultIndex;
	}

	/**
	 * 通过切片行列号获取切片范围
	 * 
	 * @param i
	 * @param j
	 * @param scale
	 * @param imageWidth
	 * @param imageHeight
	 * @return
	 */
	public Rect2D getTileBounds(int i, int j, double scale, int imageWidth, int imageHeight) {
		double tileWidth = getTileWidth(imageWidth, scale);
		return getBounds(tileWidth, tileWidth, i, j);
	}

	/**
	 * 通过切片行列号获取切片范围
	 * 
	 * @param i
	 * @param j
	 * @param scale
	 * @param imageWidth
	 * @param imageHeight
	 * @param cacheType
	 * @return
	 */
	public Rect2D getTileBounds(int i, int j, double scale, int imageWidth, int imageHeight, String cacheType) {
		double tileWidth = getTileWidth(imageWidth, scale);
		double tileHeight = tileWidth;
		if ("sp3".equalsIgnoreCase(cacheType)) {
			tileHeight = getTileHeight(imageHeight, scale);
		}
		return getBounds(tileWidth, tileHeight, i, j);
	}

	/**
	 * 获取切片的范围
	 * 
	 * @param tileWidth
	 * @param tileHeight
	 * @param i
	 * @param j
	 * @return
	 */
	private Rect2D getBounds(double tileWidth, double tileHeight, int i, int j) {
		Rect2D tempRect2D = new Rect2D();
		Rect2D bounds = defaultMapParam.mapBounds;
		// Inverse of getIndex. Column i starts i tiles right of the map's left edge, and row j
		// starts j tiles below its top edge.
		double x1 = bounds.leftBottom.x + i * tileWidth;
		double x2 = x1 + tileWidth;
		double y2 = bounds.rightTop.y - j * tileHeight;
		double y1 = y2 - tileHeight;
		tempRect2D.leftBottom = new Point2D(x1, y1);
		tempRect2D.rightTop = new Point2D(x2, y2);
		return tempRect2D;
	}

	private double getTileWidth(int imageWidth, double scale) {
		return defaultMapParam.viewBounds.getWidth() * defaultMapParam.mapScale * imageWidth
				/ (scale * defaultMapParam.viewer.getWidth());
	}

	private double getTileHeight(int imageHeight, double scale) {
		return defaultMapParam.viewBounds.getHeight() * defaultMapParam.mapScale * imageHeight
				/ (scale * defaultMapParam.viewer.getHeight());
	}
	
	
	/**
	 * Compares canonical paths so that "..", "." and symbolic links are resolved before the prefix
	 * test. The separator is appended so that a sibling such as "cache2" does not count as inside
	 * "cache". If either path cannot be resolved, the result is false.
	 */
	private boolean isWithinFolder(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return target.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	private boolean clearSimpleCache(ClearCacheParam params, boolean isUpdateCache) {
		boolean isClearSuccess = true;
		if (params == null || params.mapName == null || params.mapName.length() == 0 || params.bounds == null
				|| params.mapScales == null || params.mapScales.length == 0) {
			throw new IllegalArgumentException("params is illegal");
		} else {
			// The default tile size is 512x512 unless both picture dimensions are positive. The
			// directory name and the tile extent both depend on this size.
			int tileWidth = 512;
			int tileHeight = 512;
			if (params.picWidth > 0 && params.picHeight > 0) {
				tileWidth = params.picWidth;
				tileHeight = params.picHeight;
			}

			// If the default parameters cannot be loaded, the scale loop below is skipped and the
			// method returns true without deleting anything.
			MapParam moduleMapParam = null;
			try {
				moduleMapParam = this.getDefaultMapParam();
			} catch (Exception e) {
				e.printStackTrace();
			}

			String directoryName = this.cacheManager.output + File.separator + params.mapName + "_" + tileWidth + "x"
					+ tileHeight;
			// Rejects a mapName that would lead the tile directory out of cacheManager.output, for
			// example one containing "..". This check runs before any file is deleted.
			if (!isWithinFolder(new File(this.cacheManager.output + File.separator), new File(directoryName))) {
				throw new IllegalArgumentException("params is illegal");
			}
			double scale;
			if (moduleMapParam != null) {
				for (int i = 0; i < params.mapScales.length; ++i) {
					scale = params.mapScales[i];
					String scaleName = "0";
					// Scale directory names follow this rule. A scale above 1 becomes "N" plus its
					// whole part, so 2.5 gives "N2". Any other scale becomes its rounded
					// denominator, so 0.0002 gives "5000". This is the inverse of the 1/parse step
					// used when the scales are rebuilt from directory names.
					if (scale > 1.0D) {
						scaleName = "N" + (long) scale;
					} else {
						scaleName = "" + Math.round(1.0D / scale);
					}

					// Map units covered by one tile at this scale. Example: viewBounds width 1000,
					// mapScale 0.001, tile 256 px, scale 0.0005, viewer width 500 gives
					// 1000*0.001*256/(0.0005*500) = 1024.
					double _tileWidth = moduleMapParam.viewBounds.getWidth() * moduleMapParam.mapScale * tileWidth
							/ (scale * moduleMapParam.viewer.getWidth());
					double _tileHieght = moduleMapParam.viewBounds.getHeight() * moduleMapParam.mapScale * tileHeight
							/ (scale * moduleMapParam.viewer.getHeight());
					Rect2D rangeBounds = params.bounds;
					// Columns count rightward from the map's left edge. Rows count downward from
					// its top edge, which matches the tile layout directory/scale/column/row.png.
					int startCol = (int) Math
							.floor((rangeBounds.leftBottom.x - moduleMapParam.mapBounds.leftBottom.x) / _tileWidth);
					int endCol = (int) Math
							.floor((rangeBounds.rightTop.x - moduleMapParam.mapBounds.leftBottom.x) / _tileWidth);
					int startRow = (int) Math
							.floor((moduleMapParam.mapBounds.rightTop.y - rangeBounds.rightTop.y) / _tileHieght);
					int endRow = (int) Math
							.floor((moduleMapParam.mapBounds.rightTop.y - rangeBounds.leftBottom.y) / _tileHieght);
					scaleName = File.separator + scaleName + File.separator;
					File tileFile = null;

					for (int m = startCol; m <= endCol; ++m) {
						for (int n = startRow; n <= endRow; ++n) {
							tileFile = new File(directoryName + scaleName + m + File.separator + n + ".png");
							if (tileFile.exists()) {
								isClearSuccess &= tileFile.delete();
								// The single & does not short-circuit. Regeneration happens only
								// while every deletion so far has succeeded, because one failure
								// keeps isClearSuccess false for all the tiles that follow.
								if (isClearSuccess & isUpdateCache) {
									// 重新生成该图层在该范围内该精度的缓存
									Rect2D rect2d = getTileBounds(m, n, scale, tileWidth, tileHeight, "sp3");
									MapParam mapParam = this.getDefaultMapParam();
									mapParam.viewBounds = rect2d;
									// The viewer uses params.picWidth and picHeight, not the
									// defaulted 512 tile size.
									mapParam.viewer = new Rect(0, 0, params.picWidth, params.picHeight);
									mapParam.rectify(moduleMapParam, MapParam.RectifyType.BYVIEWBOUNDS);
									mapParam.rectifyType = MapParam.RectifyType.BYVIEWBOUNDS;
									mapParam.option.indexX = m;
									mapParam.option.indexY = n;
									mapParam.option.format = ImageFormat.PNG;
									this.viewByBounds(rect2d, mapParam);
								}
							}
						}
					}
				}
			}

			return isClearSuccess;
		}
	}

}
