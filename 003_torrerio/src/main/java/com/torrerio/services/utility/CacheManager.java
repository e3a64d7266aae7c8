/*
 * Deletes cached map images from a directory tree under output, and looks up whether a requested
 * image already exists there, returning its URL. A single shared instance is built once: it reads
 * a settings file and may load a CacheStrategy subclass by name. That strategy turns map
 * parameters into file paths, URLs and tile indices. Cache folders are named from the map name's
 * hashCode plus the tile size in hex; each holds one folder per scale, and below those sit tile
 * folders and picture files. The reset overloads narrow deletion by name, size, scale and bounds,
 * and reset(ClearCacheParam, MapParam) picks among them. Each deleting overload that passes its
 * argument checks works under lockTarget, raises lockCache while it runs and sets updated when
 * done.
 */
package com.torrerio.services.utility;

import com.torrerio.services.commontypes.ClearCacheParam;
import com.torrerio.services.commontypes.MapImage;
import com.torrerio.services.commontypes.MapParam;
import com.torrerio.services.commontypes.Rect;
import com.torrerio.services.commontypes.Rect2D;
import com.torrerio.services.utility.logging.Logger;

import java.io.File;
import java.io.Serializable;

/**
 *
 * <p>
 * Title: 服务组件地图缓存管理类
 * </p>
 * <p>
 * Description:
 * 服务组件是用于发布地图服务的组件,目前包括桌面程序模块,WebMapServer模块和WebMapGIS模块.
 * 本类主要用于管理缓存图片,包括地图数据更新后删除过时的缓存图片等.
 * </p>
 *
 *
 */


public class CacheManager implements Serializable {
	
	/**
	 * Starts as the base CacheStrategy. The constructors may replace it with a configured
	 * subclass, and mapExisted may swap it again per request, so it is shared state read by
	 * reset(MapParam, MapParam), both clearCacheInternal methods and mapExisted.
	 */
	public CacheStrategy cacheStrategy = new CacheStrategy();

	// 保证该类在应用程序中是单一实例
	private static CacheManager instance;

	// 缓存图片输出目录
	public String output;
	/** 缓存图片的访问URL根路径 */
	public String webSite;
	/** 是否加锁地图图片目录 */
	public boolean lockCache;

	/**
	 * Parsed settings from the XML file; the constructors check it for null and then fall back to
	 * a default strategy.
	 */
	public CacheSetting cacheSetting;

	/**
	 * Set to true at the end of every reset that reaches its locked block, even when some
	 * deletions failed; nothing here sets it back to false.
	 */
	private boolean updated = false;
	/**
	 * Monitor that serialises every deletion and trackingLayerExisted lookups; mapExisted does not
	 * take it.
	 */
	Object lockTarget = new Object();

	/**
	 * Builds the instance from the fixed settings file ICache.xml; it is reached only through
	 * create().
	 */
	private CacheManager() {
		//从缓存管理配置文件中设置相关的属性
		this.cacheSetting = CacheSetting.parse("ICache.xml");

		// If the configured class cannot be loaded or is not a CacheStrategy, cacheStrategy keeps
		// the default strategy it was initialised with.
		if (this.cacheSetting != null && this.cacheSetting.cacheStrategyClass != null
				&& this.cacheSetting.cacheStrategyClass.length() > 0) {
			try {
				// Class.forName plus newInstance needs a public no-argument constructor; any
				// failure, including a missing class, is caught below and only logged.
				Object obj = Class.forName(this.cacheSetting.cacheStrategyClass).newInstance();
				if (obj instanceof CacheStrategy) {
					this.cacheStrategy = (CacheStrategy) obj;
				} else {
					Logger.warning("CacheManager.constructorByDefault.initCacheStrategyClass.failed");
				}

			} catch (Exception e) {
				Logger.warning("CacheManager.constructorByDefault.initCacheStrategyClass.exception");
			}

		} else {
			// No class is configured, so a fresh base strategy replaces the field's initial one,
			// with the same default behaviour.
			this.cacheStrategy = new CacheStrategy();
		}

	}

	/**
	 * Same setup as the no-argument constructor, but with a caller-supplied settings path; both
	 * constructors log the same warning keys.
	 */
	private CacheManager(String configFile) {
		//从缓存管理配置文件中设置相关的属性
		this.cacheSetting = CacheSetting.parse(configFile);

		if (this.cacheSetting != null && this.cacheSetting.cacheStrategyClass != null
				&& this.cacheSetting.cacheStrategyClass.length() > 0) {
			try {
				Object obj = Class.forName(this.cacheSetting.cacheStrategyClass).newInstance();
				if (obj instanceof CacheStrategy) {
					this.cacheStrategy = (CacheStrategy) obj;
				} else {
					Logger.warning("CacheManager.constructorByDefault.initCacheStrategyClass.failed");
				}

			} catch (Exception e) {
				Logger.warning("CacheManager.constructorByDefault.initCacheStrategyClass.exception");
			}

		} else {
			this.cacheStrategy = new CacheStrategy();
		}

	}

	/**
	 * 返回此类唯一的实例
	 */
	public static CacheManager getInstance() {
		// The first call builds the instance; later calls return that same one.
		if (instance == null) {
			instance = create();
		}
		return instance;
	}
	
	/**
	 * configFile is used only if no instance exists yet; once either getInstance has run, any
	 * later path is ignored and the existing instance is returned.
	 */
	public static CacheManager getInstance(String configFile) {
		if (instance == null) {
			instance = create(configFile);
		}
		return instance;
	}

	private static CacheManager create() {
		return new CacheManager();
	}
	
	/**
	 * @param configFile 配置文件xml路径及文件名
	 */
	private static CacheManager create(String configFile) {
		return new CacheManager(configFile);
	}


	/**
	 * 清除所有的缓存图片
	 */
	public boolean resetAll() {
		// Raised before the lock is taken, so it is already true while a caller waits on
		// lockTarget; finally lowers it even when deletion throws.
		this.lockCache = true;
		boolean result = true;
		try {
			synchronized (lockTarget) {
				File cacheFile = new File(this.output);
				if (cacheFile.exists()) {
					// A false result from Tool.deleteDir marks the reset failed, but updated is
					// still set; a missing output folder counts as success.
					if (!Tool.deleteDir(cacheFile)) {
						result = false;
					}
				}
				this.updated = true;
			}
		} catch (Exception ex) {
			result = false;
		} finally {
			this.lockCache = false;
		}
		return result;
	}

	/**
	 * 清除返回图片所对应的缓存图片
	 */
	public boolean reset(MapParam returnMapParam, MapParam param) {
		this.lockCache = true;
		boolean result = true;
		try {
			synchronized (lockTarget) {
				// The strategy derives the exact cached file from both parameters and the
				// extension for the requested format, so this removes at most one file; a missing
				// file counts as success.
				String imageFullPath = this.cacheStrategy.generateImageFullPath(returnMapParam, param, this.output,
						Tool.getImageFilePostfix(returnMapParam.option.format));
				File imageFile = new File(imageFullPath);
				if (imageFile.exists()) {
					if (!imageFile.delete()) {
						result = false;
					}
				}
				this.updated = true;
			}
		} catch (Exception ex) {
			result = false;
		} finally {
			this.lockCache = false;
		}

		return result;
	}

	/**
	 * 根据参数mapName清除对应的缓存图片
	 */
	public boolean reset(String mapName) {
		boolean result = true;

		if (mapName == null || mapName.length() == 0) {
			return false;
		}

		this.lockCache = true;
		// Cache folders are keyed by the decimal text of mapName.hashCode(), which may start with
		// a minus sign. Different names with equal hash codes share folders and are cleared
		// together.
		String mapCode = mapName.hashCode() + "";
		try {
			synchronized (lockTarget) {
				File cacheFile = new File(this.output);
				if (cacheFile.exists()) {
					String[] directories = cacheFile.list();
					if (directories != null && directories.length > 0) {
						for (int i = 0; i < directories.length; i++) {
							// Names that are empty, lack '_' or begin with it are skipped, so only
							// folders shaped like <hash>_<size> are considered.
							if (directories[i] == null || directories[i].length() <= 0) {
								continue;
							} else if (directories[i].indexOf("_") <= 0) {
								continue;
							}

							// Everything before the last '_' is compared, so a folder named
							// -12345_100x100 yields -12345, and every size folder of that map is
							// deleted.
							String directoryCode = directories[i].substring(0, directories[i].lastIndexOf("_"));

							if (mapCode.equals(directoryCode)) {
								File directoryDir = new File(this.output + File.separator + directories[i]);
								if (directoryDir.exists()) {
									if (!Tool.deleteDir(directoryDir)) {
										result = false;
									}
								}
							}
						}
					}
				}
				this.updated = true;
			}
		} catch (Exception ex) {
			result = false;
		} finally {
			this.lockCache = false;
		}
		return result;
	}
	/**
	 * 根据参数mapName,width,height清除对应的缓存图片
	 */
	
	public boolean reset(String mapName, int width, int height) {
		boolean result = true;

		if (mapName == null || mapName.length() == 0) {
			return false;
		}
		if (width < 0 || height < 0) {
			return false;
		}

		// The size part of a folder name is the width and height in lowercase hex joined by 'x':
		// 256 by 256 gives 100x100. Zero passes the check above and gives 0x0.
		String w = Integer.toHexString(width);
		String h = Integer.toHexString(height);
		String ws = w + "x" + h;

		this.lockCache = true;
		String mapCode = mapName.hashCode() + "";
		try {
			synchronized (lockTarget) {
				File cacheFile = new File(this.output);
				if (cacheFile.exists()) {
					String[] directories = cacheFile.list();
					if (directories != null && directories.length > 0) {
						for (int i = 0; i < directories.length; i++) {
							if (directories[i] == null || directories[i].length() <= 0) {
								continue;
							}
							String directoryCode = directories[i];
							// Matching is by whole folder name, so only this one size of the map
							// is removed.
							if (directoryCode.equals(mapCode + "_" + ws)) {
								File directoryDir = new File(this.output + File.separator + directories[i]);
								if (directoryDir.exists()) {
									if (!Tool.deleteDir(directoryDir)) {
										result = false;
									}
								}
								// Folder names in one directory are unique, so the first match is
								// the only one.
								break;
							}
						}
					}
				}
				this.updated = true;
			}
		} catch (Exception ex) {
			result = false;
		} finally {
			this.lockCache = false;
		}
		return result;
	}
	/**
	 * 根据参数mapName,mapScale清除对应的缓存图片
	 */
	public boolean reset(String mapName, double mapScale) {
		boolean result = true;

		if (mapName == null || mapName.length() == 0) {
			return false;
		}

		this.lockCache = true;
		String mapCode = mapName.hashCode() + "";
		try {
			synchronized (lockTarget) {
				File cacheFile = new File(this.output);
				if (cacheFile.exists()) {
					String[] directories = cacheFile.list();
					if (directories != null && directories.length > 0) {
						for (int i = 0; i < directories.length; i++) {
							if (directories[i] == null || directories[i].length() <= 0) {
								continue;
							} else if (directories[i].indexOf("_") <= 0) {
								continue;
							}

							String directoryCode = directories[i].substring(0, directories[i].lastIndexOf("_"));

							if (mapCode.equals(directoryCode)) {
								File directoryDir = new File(this.output + File.separator + directories[i]);
								if (directoryDir.exists()) {
									String[] mapscales = directoryDir.list();
									if (mapscales != null && mapscales.length > 0) {
										for (int j = 0; j < mapscales.length; j++) {
											File scaleDir;
											// Scale folders use N plus the truncated scale when
											// the scale exceeds 1 (2.5 gives N2); otherwise they
											// use the truncated reciprocal (0.25 gives 4).
											if (mapScale > 1) {
												scaleDir = new File(this.output + File.separator + directories[i]
														+ File.separator + "N" + (long) mapScale);
											} else {
												scaleDir = new File(this.output + File.separator + directories[i]
														+ File.separator + (long) (1 / mapScale));
											}

											if (!Tool.deleteDir(scaleDir)) {
												result = false;
											}
										}
									}
								}
							}
						}
					}
				}
				this.updated = true;
			}
		} catch (Exception ex) {
			result = false;
		} finally {
			this.lockCache = false;
		}
		return result;
	}
	/**
	 * 根据参数mapName,Bounds,param清除对应的缓存图片
	 */
	public boolean reset(String mapName, Rect2D bounds, MapParam param) {
		if (mapName == null || mapName.length() == 0) {
			return false;
		}

		// Negative width or height is rejected; a zero-size rectangle is accepted.
		if (bounds == null||bounds.getWidth()<0||bounds.getHeight()<0) {
			return false;
		}

		if (param == null) {
			return false;
		}

		boolean result = true;
		this.lockCache = true;
		String mapCode = mapName.hashCode() + "";
		try {
			synchronized (lockTarget) {
				File cacheFile = new File(this.output);
				if (cacheFile.exists()) {
					String[] directories = cacheFile.list();
					if (directories != null && directories.length > 0) {
						for (int i = 0; i < directories.length; i++) {
							if (directories[i] == null || directories[i].length() <= 0) {
								continue;
							} else if (directories[i].indexOf("_") <= 0) {
								continue;
							}

							String directoryCode = directories[i].substring(0, directories[i].lastIndexOf("_"));

							if (mapCode.equals(directoryCode)) {
								String d = this.output + File.separator + directories[i];
								File dDir = new File(d);

								int width = 0;
								int height = 0;
								if (dDir.exists()) {
									// Unlike the size-specific overloads, this one reads the tile
									// size back from each matching folder's name, after the last
									// '_'.
									String strWH = directories[i].substring(directories[i].lastIndexOf('_') + 1);
									if (strWH == null || strWH.length() == 0) {
										continue;
									}
									int p = 0;
									int p1 = 0;

									// Hex parse: 100x100 gives 256 and 256, which become the
									// viewer size used to compute tile indices.
									int[] ints = Tool.getSplittedHexIntValue(strWH, 'x');
									p = ints[0];
									p1 = ints[1];

									width = p;
									height = p1;

									try {
										// &= keeps any earlier failure. An exception from one size
										// folder is dropped without changing result, and the loop
										// moves on to the next folder.
										result &= clearCacheInternal(d, bounds, param, width, height);
									} catch (Exception ex) {
									}
								}
							}
						}
					}
				}
				// 已经更新完毕
				this.updated = true;
			}
		} catch (Exception ex) {
			result = false;
		} finally {
			this.lockCache = false;
		}
		return result;
	}
	
	/*
	 * 清除所选地图图片缓存文件夹
	 */
	protected boolean clearCacheInternal(String directory, Rect2D bounds, MapParam param, int width, int height) {
		// Walks every scale folder under one <hash>_<size> directory; a missing or empty directory
		// counts as success.
		File file = new File(directory);
		if (!file.exists()) {
			return true;
		}

		String[] subDirectories = file.list();
		if (subDirectories == null || subDirectories.length == 0) {
			return true;
		}

		boolean result = true;
		
		for (int i = 0; i < subDirectories.length; i++) {
			File subDir = new File(directory + File.separator + subDirectories[i]);
			if (subDir.exists()) {
				String[] subInfos = subDir.list();
				if (subInfos == null || subInfos.length == 0) {
					continue;
				} else {
					// File.list returns bare names, so lastIndexOf finds no separator and the
					// whole name is kept.
					String scaleStr = subDirectories[i].substring(subDirectories[i].lastIndexOf(File.separator) + 1);
					if (scaleStr == null || scaleStr.length() == 0) {
						continue;
					}
					
					double startMapScale = 0.0, endMapScale = 0.0;
					
					int scale = 0;
					// Each scale folder stands for a range: N3 covers scales 3 to 4, and 4 covers
					// 1/5 to 1/4 (0.2 to 0.25). A name whose parse throws is skipped.
					if (scaleStr.startsWith("N")) {
						try {
							scale = Tool.parseInt(scaleStr.substring(1));
							startMapScale = scale;
							endMapScale = (scale + 1);
						} catch (Exception ex) {
							continue;
						}
					}else {
						try {
							scale = Tool.parseInt(scaleStr);
							endMapScale = (1.0 / scale);
							startMapScale = (1.0 / (scale + 1));
						} catch (Exception ex) {
							continue;
						}
					}

					// A negative number in the name leaves the folder untouched; -3 gives an end
					// of about -0.33, and N-1 gives 0.
					if (endMapScale <= 0.0) {
						// 分母为负的清除缓存没有意义
						continue;
					}

					// 获得start与end的相关信息,主要是得到XX方向一共有多少,YY方向一共有多少
					MapParam startParam = new MapParam(param);
					// startParam copies param, so param itself is not changed by the rectify and
					// offset steps. The copy gets the range's start scale and one tile's pixel
					// size as its viewer.
					startParam.mapScale = startMapScale;
					// 宽度和高度由传递参数决定
					startParam.viewer = new Rect(0, 0, width, height);
					
					startParam.rectify(param);
					
					// The shift is the gap from the view's right-top corner to the bounds'
					// left-bottom corner, which puts the view at that corner. Rectify then
					// recomputes the rest of the parameters from the view bounds.
					startParam.viewBounds.offset(bounds.leftBottom.x - startParam.viewBounds.rightTop.x,
							bounds.leftBottom.y - startParam.viewBounds.rightTop.y);
					startParam.rectify(param,MapParam.RectifyType.BYVIEWBOUNDS);

					// Both strategy results are strings of two integers joined by 'x'. The first
					// is compared with tile folder names, the second with the prefix of picture
					// file names.
					String startIndexStr = this.cacheStrategy.generateImageRegionInfo(startParam, param);
					String orgStartIndexStr = this.cacheStrategy.generateImageCenterIndex(startParam, param);

					// endParam is the same object as startParam, not a copy, so it starts from the
					// already rectified state. The start indices were saved into strings above,
					// before this reuse changes the object.
					MapParam endParam = startParam;
					endParam.mapScale = endMapScale;
					
					endParam.rectify(param);
					
					// Here the view's left-bottom corner is moved onto the bounds' right-top
					// corner at the range's end scale, which gives the upper limits of both index
					// pairs.
					endParam.viewBounds.offset(bounds.rightTop.x - endParam.viewBounds.leftBottom.x,
							bounds.rightTop.y - endParam.viewBounds.leftBottom.y);
					
					endParam.rectify(param,MapParam.RectifyType.BYVIEWBOUNDS);

					String endIndexStr = this.cacheStrategy.generateImageRegionInfo(endParam, param);
					String orgEndIndexStr = this.cacheStrategy.generateImageCenterIndex(endParam, param);
					
					int sx = 0, sy = 0;
					int ox = 0, oy = 0;
					int ex = 0, ey = 0;
					int oex = 0, oey = 0;

					// Example: a start of 2x1 and an end of 5x6 select folders with x from 2 to 5
					// and y from 1 to 6.
					int[] ints = Tool.getSplittedIntValue(startIndexStr, 'x');
					sx = ints[0];
					sy = ints[1];
					ints = Tool.getSplittedIntValue(orgStartIndexStr, 'x');
					ox = ints[0];
					oy = ints[1];
					ints = Tool.getSplittedIntValue(endIndexStr, 'x');
					ex = ints[0];
					ey = ints[1];
					ints = Tool.getSplittedIntValue(orgEndIndexStr, 'x');
					oex = ints[0];
					oey = ints[1];

					// 开始判定,如果是该级别上面的图片,就删除
					for (int j = 0; j < subInfos.length; j++) {
						String infoStr = subInfos[j].substring(subInfos[j].lastIndexOf(File.separator) + 1);
						// Folders whose names end in @obsolete are left alone.
						if (infoStr == null || infoStr.length() == 0 || infoStr.endsWith("@obsolete")) {
							continue;
						}

						int current_x = 0;
						int current_y = 0;

						 ints = Tool.getSplittedIntValue(infoStr, 'x');
						 current_x = ints[0];
						 current_y = ints[1];
						// Folders outside the rectangle from (sx, sy) to (ex, ey) are kept.
						if (current_x < sx || current_x > ex || current_y < sy || current_y > ey) {
							continue;
						}

						// With the example range, 3x4 lies strictly inside, and its whole folder
						// is deleted below. 2x4 touches an edge, so only its pictures whose own
						// indices fall between (ox, oy) and (oex, oey) are deleted.
						if (current_x == sx || current_x == ex || current_y == sy || current_y == ey) {
							File obsoleteDir = new File(directory + File.separator + subDirectories[i] + File.separator
									+ subInfos[j]);
							if (obsoleteDir.exists()) {
								String[] pictures = obsoleteDir.list();
								if (pictures != null && pictures.length > 0) {
									for (int k = 0; k < pictures.length; k++) {
										// Picture names containing @obsolete, and Thumbs.db files,
										// are not treated as tiles.
										if (pictures[k].indexOf("@obsolete") != -1) {
											continue;
										}
										infoStr = pictures[k].substring(pictures[k].lastIndexOf(File.separator) + 1);
										if (infoStr.equalsIgnoreCase("Thumbs.db")) {
											continue;
										}
										int current_picture_x = 0;
										int current_picture_y = 0;
										// A picture name is read as an index pair before its first
										// '_', as in 7x9_ followed by the rest of the name.
										ints = Tool.getSplittedIntValue(infoStr.substring(0, infoStr
												.indexOf('_')), 'x');
										current_picture_x = ints[0];
										current_picture_y = ints[1];

										if (current_picture_x < ox || current_picture_x > oex
												|| current_picture_y < oy || current_picture_y > oey) {
											continue;
										}

										File pictureFile = new File(directory + File.separator + subDirectories[i]
												+ File.separator + subInfos[j] + File.separator + pictures[k]);
										if (pictureFile.exists()) {
											if (!pictureFile.delete()) {
												result = false;
											}
										}
									}
								}
							}
						} else {
							// 删除文件夹
							File removeDir = new File(directory + File.separator + subDirectories[i] + File.separator
									+ subInfos[j]);
							// A failed folder deletion marks the result false, but the loop
							// continues with the other folders.
							if (removeDir.exists()) {
								if (!Tool.deleteDir(removeDir)) {
									result = false;
								}
							}
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * 根据参数mapName,mapScale,width,height清除对应的缓存图片
	 */
	public boolean reset(String mapName, double mapScale, int width, int height) {
		boolean result = true;

		if (mapName == null || mapName.length() == 0) {
			return false;
		}
		// Negative scales and sizes are rejected before any locking.
		if (mapScale < 0) {
			return false;
		}
		if (width < 0 || height < 0) {
			return false;
		}

		String w = Integer.toHexString(width);
		String h = Integer.toHexString(height);
		String ws = w + "x" + h;
		String ms;

		// Same scale-folder naming as reset(String, double): 0.35 gives 1/0.35, about 2.86,
		// truncated to 2.
		if (mapScale > 1) {
			ms = "N" + (long) mapScale;
		}else {
			ms = "" + (long) (1 / mapScale);
		}

		this.lockCache = true;
		String mapCode = mapName.hashCode() + "";
		try {
			synchronized (lockTarget) {
				File cacheFile = new File(this.output);
				if (cacheFile.exists()) {
					String[] directories = cacheFile.list();
					if (directories != null && directories.length > 0) {
						for (int i = 0; i < directories.length; i++) {
							if (directories[i] == null || directories[i].length() <= 0) {
								continue;
							}
							String directoryCode = directories[i];
							// The size folder must match exactly; inside it, only the folder named
							// ms is removed, and the scan stops there.
							if (directoryCode.equals(mapCode + "_" + ws)) {
								File directoryDir = new File(this.output + File.separator + directories[i]);
								if (directoryDir.exists()) {
									String[] mapscales = directoryDir.list();
									if (mapscales != null && mapscales.length > 0) {
										for (int j = 0; j < mapscales.length; j++) {
											if (mapscales[j] == null || mapscales[j].length() <= 0) {
												continue;
											} else if (mapscales[j].equals(ms)) {
												if (!Tool.deleteDir(new File(this.output + File.separator
														+ directories[i] + File.separator + ms))) {
													result = false;
												}
												break;
											}
										}
									}
								}
							}
						}
					}
				}
				this.updated = true;
			}
		} catch (Exception ex) {
			result = false;
		} finally {
			this.lockCache = false;
		}
		return result;
	}

	/**
	 * Bounds-based clearing limited to the one folder for the given tile size. Width and height
	 * both build the folder name and size the view in clearCacheInternal.
	 */
	public boolean reset(String mapName, Rect2D bounds, int width, int height, MapParam param) {
		if (mapName == null || mapName.length() == 0) {
			return false;
		}

		if (bounds == null||bounds.getWidth()<0||bounds.getHeight()<0) {
			return false;
		}

		if (width < 0 || height < 0) {
			return false;
		}

		if (param == null) {
			return false;
		}

		boolean result = true;

		String w = Integer.toHexString(width);
		String h = Integer.toHexString(height);
		String ws = w + "x" + h;

		this.lockCache = true;
		String mapCode = mapName.hashCode() + "";
		try {
			synchronized (lockTarget) {
				File cacheFile = new File(this.output);
				if (cacheFile.exists()) {
					String[] directories = cacheFile.list();
					if (directories != null && directories.length > 0) {
						for (int i = 0; i < directories.length; i++) {
							if (directories[i] == null || directories[i].length() <= 0) {
								continue;
							}

							String directoryCode = directories[i];

							if (directoryCode.equals(mapCode + "_" + ws)) {
								String d = this.output + File.separator + directories[i];
								File dDir = new File(d);
								if (dDir.exists()) {
									try {
										// Only the first matching folder is processed, since names
										// are unique; exceptions inside it are dropped, and result
										// keeps its value.
										result &= clearCacheInternal(d, bounds, param, width, height);
									} catch (Exception ex) {
									}
								}
								break;
							}
						}
					}
				}
				// 已经更新完毕
				this.updated = true;
			}
		} catch (Exception ex) {
			result = false;
		} finally {
			this.lockCache = false;
		}
		return result;

	}

	/**
	 * Like the size-and-bounds overload, but it passes the scale on, so only that scale's folder
	 * under the matching size is cleared.
	 */
	public boolean reset(String mapName, Rect2D bounds, double mapScale, int width, int height, MapParam param) {
		if (mapName == null || mapName.length() == 0) {
			return false;
		}

		if (bounds == null||bounds.getWidth()<0||bounds.getHeight()<0) {
			return false;
		}

		if (width < 0 || height < 0) {
			return false;
		}

		if (param == null) {
			return false;
		}

		boolean result = true;

		// Zero or negative scales are rejected before locking, because clearCacheInternal divides
		// by the scale.
		if (mapScale <= 0) {
			return false;
		}

		String w = Integer.toHexString(width);
		String h = Integer.toHexString(height);
		String ws = w + "x" + h;

		this.lockCache = true;
		String mapCode = mapName.hashCode() + "";
		try {
			synchronized (lockTarget) {
				File cacheFile = new File(this.output);
				if (cacheFile.exists()) {
					String[] directories = cacheFile.list();
					if (directories != null && directories.length > 0) {
						for (int i = 0; i < directories.length; i++) {
							if (directories[i] == null || directories[i].length() <= 0) {
								continue;
							}

							String directoryCode = directories[i];

							if (directoryCode.equals(mapCode + "_" + ws)) {
								String d = this.output + File.separator + directories[i];
								File dDir = new File(d);
								if (dDir.exists()) {
									try {
										result &= clearCacheInternal(d, mapScale, bounds, param, width, height);
									} catch (Exception ex) {
									}
								}
								break;
							}
						}
					}
				}
				// 已经更新完毕
				this.updated = true;
			}
		} catch (Exception ex) {
			result = false;
		} finally {
			this.lockCache = false;
		}
		return result;
	}
	
	/**
	 * Scale-and-bounds clearing across every size folder of the map. Each folder's tile size is
	 * read from its hex name, as in reset(String, Rect2D, MapParam).
	 */
	public boolean reset(String mapName, Rect2D bounds, double mapScale, MapParam param) {

		if (mapName == null || mapName.length() == 0) {
			return false;
		}

		if (bounds == null||bounds.getWidth()<0||bounds.getHeight()<0) {
			return false;
		}

		if (param == null) {
			return false;
		}

		boolean result = true;

		this.lockCache = true;
		String mapCode = mapName.hashCode() + "";
		try {
			synchronized (lockTarget) {
				File cacheFile = new File(this.output);
				if (cacheFile.exists()) {
					String[] directories = cacheFile.list();
					if (directories != null && directories.length > 0) {
						for (int i = 0; i < directories.length; i++) {
							if (directories[i] == null || directories[i].length() <= 0) {
								continue;
							} else if (directories[i].indexOf("_") <= 0) {
								continue;
							}

							String directoryCode = directories[i].substring(0, directories[i].lastIndexOf("_"));

							if (mapCode.equals(directoryCode)) {
								String d = this.output + File.separator + directories[i];
								File dDir = new File(d);
								int width = 0;
								int height = 0;
								if (dDir.exists()) {
									String strWH = directories[i].substring(directories[i].lastIndexOf('_') + 1);
									if (strWH == null || strWH.length() == 0) {
										continue;
									}
									int p = 0;
									int p1 = 0;

									int[] ints = Tool.getSplittedHexIntValue(strWH, 'x');
									p = ints[0];
									p1 = ints[1];

									width = p;
									height = p1;

									try {
										result &= clearCacheInternal(d, mapScale, bounds, param, width, height);
									} catch (Exception ex) {
									}
								}
							}
						}
					}
				}
				// 已经更新完毕
				this.updated = true;
			}
		} catch (Exception ex) {
			result = false;
		} finally {
			this.lockCache = false;
		}
		return result;
	}
	
	/**
	 * Same tile selection as the other clearCacheInternal, but restricted to the single scale
	 * folder named from mapScale; every other scale folder is skipped.
	 */
	protected boolean clearCacheInternal(String directory, double mapScale, Rect2D bounds, MapParam param, int width, int height) {
		File file = new File(directory);
		if (!file.exists()) {
			return true;
		}

		String[] subDirectories = file.list();
		if (subDirectories == null || subDirectories.length == 0) {
			return true;
		}

		boolean result = true;

		String ms;
		if (mapScale > 1) {
			ms = "N" + (long) mapScale;
		}else {
			// Here the reciprocal is rounded rather than truncated: 0.35 gives about 2.86, so this
			// looks for folder 3, while reset(String, double, int, int) would name folder 2.
			ms = "" + Math.round((1 / mapScale));
		}

		for (int i = 0; i < subDirectories.length; i++) {
			// 只处理与指定比例尺对应的目录
			if (!ms.equals(subDirectories[i])) {
				continue;
			}

			File subDir = new File(directory + File.separator + subDirectories[i]);
			if (subDir.exists()) {
				String[] subInfos = subDir.list();
				if (subInfos == null || subInfos.length == 0) {
					continue;
				} else {
					String str = subDirectories[i].substring(subDirectories[i].lastIndexOf(File.separator) + 1);
					if (str == null || str.length() == 0) {
						continue;
					}

					double startMapScale = 0.0, endMapScale = 0.0;

					int scale = 0;
					if (str.startsWith("N")) {
						try {
							scale = Tool.parseInt(str.substring(1));
							startMapScale = scale;
							endMapScale = (scale + 1);
						} catch (Exception ex) {
							continue;
						}
					}else {
						try {
							scale = Tool.parseInt(str);
							endMapScale = (1.0 / scale);
							startMapScale = (1.0 / (scale + 1));
						} catch (Exception ex) {
							continue;
						}
					}

					if (endMapScale <= 0.0) {
						// 分母为负的清除缓存没有意义
						continue;
					}

					// 获得start与end的相关信息,主要是得到XX方向一共有多少,YY方向一共有多少
					MapParam startParam = new MapParam(param);
					startParam.mapScale = startMapScale;
					// 宽度和高度由传递参数决定
					startParam.viewer = new Rect(0, 0, width, height);
					
					startParam.rectify(param);

					startParam.viewBounds.offset(bounds.leftBottom.x - startParam.viewBounds.rightTop.x,
							bounds.leftBottom.y - startParam.viewBounds.rightTop.y);
					startParam.rectify(param,MapParam.RectifyType.BYVIEWBOUNDS);

					String startIndexStr = this.cacheStrategy.generateImageRegionInfo(startParam, param);
					String orgStartIndexStr = this.cacheStrategy.generateImageCenterIndex(startParam, param);

					MapParam endParam = startParam;
					endParam.mapScale = endMapScale;
					
					endParam.rectify(param);

					endParam.viewBounds.offset(bounds.rightTop.x - endParam.viewBounds.leftBottom.x,
							bounds.rightTop.y - endParam.viewBounds.leftBottom.y);
					
					endParam.rectify(param,MapParam.RectifyType.BYVIEWBOUNDS);

					String endIndexStr = this.cacheStrategy.generateImageRegionInfo(endParam, param);
					String orgEndIndexStr = this.cacheStrategy.generateImageCenterIndex(endParam, param);

					int sx = 0, sy = 0;
					int ox = 0, oy = 0;
					int ex = 0, ey = 0;
					int oex = 0, oey = 0;
					
					int[] ints = Tool.getSplittedIntValue(startIndexStr, 'x');
					sx = ints[0];
					sy = ints[1];
					ints = Tool.getSplittedIntValue(orgStartIndexStr, 'x');
					ox = ints[0];
					oy = ints[1];
					ints = Tool.getSplittedIntValue(endIndexStr, 'x');
					ex = ints[0];
					ey = ints[1];
					ints = Tool.getSplittedIntValue(orgEndIndexStr, 'x');
					oex = ints[0];
					oey = ints[1];

					// 开始判定,如果是该级别上面的图片,就删除
					for (int j = 0; j < subInfos.length; j++) {
						String infoStr = subInfos[j].substring(subInfos[j].lastIndexOf(File.separator) + 1);
						if (infoStr == null || infoStr.length() == 0 || infoStr.endsWith("@obsolete")) {
							continue;
						}

						int p = 0;
						int p1 = 0;

						ints = Tool.getSplittedIntValue(infoStr, 'x');
						p = ints[0];
						p1 = ints[1];

						// p and p1 are the folder's x and y indices, checked against the same
						// start and end rectangle.
						if (p < sx || p > ex || p1 < sy || p1 > ey) {
							continue;
						}

						if (p == sx || p == ex || p1 == sy || p1 == ey) {
							File obsoleteDir = new File(directory + File.separator + subDirectories[i]
									+ File.separator + subInfos[j]);
							if (obsoleteDir.exists()) {
								String[] pictures = obsoleteDir.list();
								if (pictures != null && pictures.length > 0) {
									for (int k = 0; k < pictures.length; k++) {
										if (pictures[k].indexOf("@obsolete") != -1) {
											continue;
										}
										infoStr = pictures[k].substring(pictures[k].lastIndexOf(File.separator) + 1);
										if (infoStr.equalsIgnoreCase("Thumbs.db")) {
											continue;
										}
										int p2 = 0;
										int p3 = 0;
										
										ints = Tool.getSplittedIntValue(infoStr.substring(0, infoStr
												.indexOf('_')), 'x');
										p2 = ints[0];
										p3 = ints[1];
										
										if (p2 < ox || p2 > oex || p3 < oy || p3 > oey) {
											continue;
										}

										File pictureFile = new File(directory + File.separator + subDirectories[i]
												+ File.separator + subInfos[j] + File.separator + pictures[k]);
										if (pictureFile.exists()) {
											if (!pictureFile.delete()) {
												result = false;
											}
										}
									}
								}
							}
						} else {
							// 删除文件夹
							File removeDir = new File(directory + File.separator + subDirectories[i] + File.separator
									+ subInfos[j]);
							if (removeDir.exists()) {
								if (!Tool.deleteDir(removeDir)) {
									result = false;
								}
							}
						}
					}
				}
			}
		}

		return result;
	}

	 /**
	 * 重设缓存清除信息
	 * @param clearParam
	 * 					清除地图参数
	 * @param  mapParam
	 * 					缓存中包含所有配置参数的一个类，用作xx方向偏移量的计算
	 * @return
	 * 					清除是否成功
	 */
	public boolean reset(ClearCacheParam clearParam, MapParam mapParam) throws Exception {
		// Returns true without deleting anything when clearParam or its mapName is null.
		boolean result = true;
		
		if(clearParam==null||clearParam.mapName==null){
			return result;
		}
		
		boolean boundsFlag = false;
		// Bounds count only when both corners are present and neither width nor height is
		// negative.
		if(clearParam.bounds!=null && clearParam.bounds.leftBottom!=null&&clearParam.bounds.rightTop!=null&&clearParam.bounds.getHeight()>=0&&clearParam.bounds.getWidth()>=0){
			boundsFlag = true;
		}

		// 所有比例尺都大于0时比例尺才有效
		boolean mapScaleFlag = false;
		if (clearParam.mapScales != null) {
			// The loop stops at the first scale that is not positive, and the flag is set only if
			// it reaches the last index. {0.5, 0.25} sets it, {0.5, 0} does not, and an empty
			// array never does.
			for (int i = 0; i < clearParam.mapScales.length && !(clearParam.mapScales[i] <= 0); i++) {
				if (i == clearParam.mapScales.length - 1) {
					mapScaleFlag = true;
				}
			}
		}

		boolean picFlag = false;
		// Both picture sizes must be positive here, although the overloads called below accept
		// zero.
		if(clearParam.picWidth>0&&clearParam.picHeight>0){
			picFlag = true;
		}

		// The most specific combination wins. Scales are cleared one by one with &=, so one
		// failure makes the whole result false while the rest still run.
		if (boundsFlag && mapScaleFlag && picFlag) {
			for (int i = 0; i < clearParam.mapScales.length; i++) {
				result &= reset(clearParam.mapName, clearParam.bounds, clearParam.mapScales[i], clearParam.picWidth,
						clearParam.picHeight, mapParam);
			}
		} else if (boundsFlag && mapScaleFlag) {
			for (int i = 0; i < clearParam.mapScales.length; i++) {
				result &= reset(clearParam.mapName, clearParam.bounds, clearParam.mapScales[i], mapParam);
			}
		} else if (mapScaleFlag && picFlag) {
			for (int i = 0; i < clearParam.mapScales.length; i++) {
				result &= reset(clearParam.mapName, clearParam.mapScales[i], clearParam.picWidth, clearParam.picHeight);
			}
		} else if (boundsFlag && picFlag) {
			result = reset(clearParam.mapName, clearParam.bounds, clearParam.picWidth, clearParam.picHeight, mapParam);
		} else if (boundsFlag) {
			result = reset(clearParam.mapName, clearParam.bounds, mapParam);
		} else if (mapScaleFlag) {
			for (int i = 0; i < clearParam.mapScales.length; i++) {
				result &= reset(clearParam.mapName, clearParam.mapScales[i]);
			}
		} else if (picFlag) {
			result = reset(clearParam.mapName, clearParam.picWidth, clearParam.picHeight);
		} else if (!boundsFlag && !mapScaleFlag && !picFlag) {
			result = reset(clearParam.mapName);
		}

		return result;
	}
	
	/**
	 * 判断当前key在缓存文件中是否存在，若存在则返回MapImage
	 */
	public MapImage mapExisted(MapParam returnMapParam, MapParam param) {
		MapImage mi = null;

		// A null returnMapParam or layer collection gives null without touching the disk.
		if (returnMapParam == null || returnMapParam.layerCollection == null) {
			return mi;
		}

		// When a cache type is requested, it is compared with the current strategy's class.
		// CacheStrategy counts as default, while SimpleCacheStrategy and QuickCacheStrategy both
		// count as simple.
		if (returnMapParam.option.cacheTpye != null && returnMapParam.option.cacheTpye.length() > 0) {
			String cacheTpye = "";

			if ("com.torrerio.services.utility.CacheStrategy".equalsIgnoreCase(cacheStrategy.getClass().getName()))
				cacheTpye = "default";
			else if ("com.torrerio.services.utility.SimpleCacheStrategy"
					.equalsIgnoreCase(cacheStrategy.getClass().getName())
					|| "com.torrerio.services.utility.QuickCacheStrategy"
							.equalsIgnoreCase(cacheStrategy.getClass().getName()))
				cacheTpye = "simple";

			// On a mismatch, the shared cacheStrategy is replaced, so later resets and lookups use
			// the new one. A class matching neither name leaves cacheTpye empty, so a request for
			// default or simple always replaces it; any other requested value changes nothing.
			if (!cacheTpye.equalsIgnoreCase(returnMapParam.option.cacheTpye)) {
				if ("default".equalsIgnoreCase(returnMapParam.option.cacheTpye))
					cacheStrategy = new CacheStrategy();
				else if ("simple".equalsIgnoreCase(returnMapParam.option.cacheTpye))
					cacheStrategy = new SimpleCacheStrategy();
			}
		}

		// Existence is checked on disk under output. The URL is built by the same strategy from
		// webSite, so it points at the file only when webSite serves that same folder.
		String imageFullPath = cacheStrategy.generateImageFullPath(returnMapParam, param, this.output,
				Tool.getImageFilePostfix(returnMapParam.option.format));

		if (!new File(imageFullPath).exists()) {
			// 没有地图数据
			mi = null;
		} else {
			mi = new MapImage();
			mi.returnMapParam = returnMapParam;
			String uri = cacheStrategy.generateImageFullURL(returnMapParam,
						param, this.webSite,
						Tool.getImageFilePostfix(returnMapParam.option.format));
			

			mi.mapUrl = uri;
		}
		return mi;
	}

	/**
	 * 判断当前key在跟踪图层的缓存文件中是否存在，若存在则返回MapImage
	 */
	public MapImage trackingLayerExisted(MapParam returnMapParam, MapParam param) {
		MapImage mi = null;

		// Holding lockTarget makes this lookup wait for any reset in progress; the null check also
		// runs inside the lock.
		synchronized (this.lockTarget) {

			if (returnMapParam == null || returnMapParam.layerCollection == null) {
				return mi;
			}

			// Always uses a fresh base CacheStrategy for tracking-layer paths and URLs, whatever
			// strategy is configured.
			String imageFullPath = new CacheStrategy().generateTrackingLayerImageFullPath(returnMapParam, param,
					this.output, Tool.getImageFilePostfix(returnMapParam.option.format));
			if (!new File(imageFullPath).exists()) {
				// 没有地图数据
				mi = null;
			} else {
				mi = new MapImage();
				mi.returnMapParam = returnMapParam;
				mi.mapUrl = new CacheStrategy().generateTrackingLayerImageFullURL(returnMapParam, param, this.webSite,
						Tool.getImageFilePostfix(returnMapParam.option.format));
			}
			return mi;
		}
	}
}
