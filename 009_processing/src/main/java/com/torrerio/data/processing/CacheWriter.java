/*
 * Holds the settings of one tile cache, writes them as an XML configuration file and reads them
 * back, and lays out the tile grid that gets written. Build first creates the output folders, then
 * writes the same configuration twice through ToConfigFile/ToConfig: once as a .sci file and once
 * as an .inf file. It then walks every scale's row/column range, works out each tile's bounds and
 * path, and hands them to the registered CacheWriterListener objects, which receive every tile.
 * FromConfigFile fills the same fields from a file, using getXmlContext for plain tag lookup. Set
 * the output folder, projection, bounds and scales and add a listener before calling Build.
 */
package com.torrerio.data.processing;

import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.Unit;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

/**
 * All state lives in instance fields that several methods rewrite: ToConfigFile replaces
 * m_dataBounds and may replace m_indexBounds, and FromConfigFile overwrites nearly every field, so
 * call order changes what Build and getTilePath produce.
 */
public class CacheWriter {

	//以下属性对应 05 标准版本中的内容
	/**
	 * 切片缓存的名称
	 */
	private String m_cacheName = "Cache";

	/**
	 * 切片缓存的类型
	 */
	private TileFormat m_tileFormat = com.torrerio.data.processing.TileFormat.JPG;

	/**
	 * 切片缓存的尺寸
	 */
	private TileSize m_tileSize = com.torrerio.data.processing.TileSize.SIZE256;

	/**
	 * HashCode的存储路径
	 */
	private String m_hashCode = "";

	/**
	 * 切片缓存的所有比例尺，key为比例尺的数值，value为比例尺的标题
	 */
	private HashMap<Double, String> m_cacheScaleCaptions = new HashMap<Double, String>();

	/**
	 * 标准版本
	 */
	private Double m_version = 5.1;

	/**
	 * 切片缓存的路径
	 */
	private String m_providerURL = "";

	/**
	 * 切片缓存的地理坐标系
	 */
	private com.torrerio.data.PrjCoordSys m_prjCoordSys = null;

	/**
	 * 切片缓存的地图背景色
	 */
	private java.awt.Color m_defaultColor = java.awt.Color.white;

	/**
	 * 切片缓存的透明属性
	 */
	private Boolean m_transparent = false;

	/**
	 * 切片缓存的压缩比例
	 */
	private int m_tileCompress = 100;

	/**
	 * 切片缓存越过出图区域时是否补齐的属性
	 */
	private Boolean m_fillMargin = true;

	/**
	 * 切片的存储类型
	 */
	private StorageType m_tileStorageType = StorageType.Original;

	/**
	 * 切片的制作模式
	 */
	private MapTilingMode m_cacheMode = com.torrerio.data.processing.MapTilingMode.LOCAL;

	/**
	 * hashCode是否开启
	 */
	private Boolean m_hashCodeEnabled = false;

	/**
	 * 切片的DPI
	 */
	private Double m_cacheDPI = 96.0;

	/**
	 * 切片缓存的范围
	 */
	private com.torrerio.data.Rectangle2D m_cacheBounds = new com.torrerio.data.Rectangle2D();

	/**
	 * 切片缓存的索引范围
	 */
	private com.torrerio.data.Rectangle2D m_indexBounds = new com.torrerio.data.Rectangle2D();

	/**
	 * 源数据（地图）的范围
	 */
	private com.torrerio.data.Rectangle2D m_dataBounds = new com.torrerio.data.Rectangle2D();

	/**
	 * 切片缓存的地图裁剪范围
	 */
	private String m_clipRegion = "";

	//以下属性为CacheX用到的属性
	/**
	 * 切片文件的输出路径，使用CacheX作为输出类型时，此属性必须赋值
	 */
	private String m_outputFolder;

	//该集合用于监听写瓦片的状态，当创建一个CacheX类型的CacheWriter是，必须赋值一个CacheWriterListener
	private ArrayList<CacheWriterListener> m_cacheWriterListener = new ArrayList<CacheWriterListener>();

	public String getCacheName() {
		return m_cacheName;
	}

	public void setCacheName(String value) {
		m_cacheName = value;
	}

	public TileFormat getTileFormat() {
		return m_tileFormat;
	}

	public void setTileFormat(TileFormat value) {
		m_tileFormat = value;
	}

	public TileSize getTileSize() {
		return m_tileSize;
	}

	public void setTileSize(TileSize value) {
		m_tileSize = value;
	}

	public String getHashCode() {
		return m_hashCode;
	}

	public void setHashCode(String value) {
		m_hashCode = value;
	}

	/**
	 * Returns the live map, not a copy, so edits made through it change the scales that Build
	 * tiles and ToConfig writes.
	 */
	public HashMap<Double, String> getCacheScaleCaptions() {
		return m_cacheScaleCaptions;
	}

	/**
	 * Stores the caller's map by reference; a later call to the Double[] overload clears that same
	 * map.
	 */
	public void setCacheScaleCaptions(HashMap<Double, String> value) {
		m_cacheScaleCaptions = value;
	}

	/**
	 * 设置缓存的比例尺
	 * @param scales 比例尺数组
	 */
	public void setCacheScaleCaptions(Double[] scales) {
		// Clearing first means the array replaces every earlier scale instead of adding to them.
		m_cacheScaleCaptions.clear();
		for (Double scale : scales) {
			// When a scale value appears twice in the array, only its first occurrence is kept.
			if (!m_cacheScaleCaptions.containsKey(scale)) {
				// The caption is the rounded reciprocal of the scale, e.g. 0.0001 gives "10000"
				// and 1/2500.0 gives "2500"; getTilePath uses this caption as the scale folder
				// name.
				m_cacheScaleCaptions.put(scale, String.valueOf(Math.round(1 / scale)));
			}
		}
	}

	public PrjCoordSys getPrjCoordSys() {
		return m_prjCoordSys;
	}

	public void setPrjCoordSys(PrjCoordSys value) {
		m_prjCoordSys = value;
	}

	/**
	 * Unboxes the stored Double DPI, which getReolustion and ToConfig both read.
	 */
	public double getDPI() {
		return m_cacheDPI;
	}

	public void setDPI(double value) {
		m_cacheDPI = value;
	}

	public StorageType getStorageType() {
		return m_tileStorageType;
	}

	public void setStorageType(StorageType value) {
		m_tileStorageType = value;
	}

	public Rectangle2D getCacheBounds() {
		return m_cacheBounds;
	}

	/**
	 * ToConfigFile later makes m_dataBounds point at this same object and may also use it as the
	 * index bounds when those are empty.
	 */
	public void setCacheBounds(Rectangle2D value) {
		m_cacheBounds = value;
	}

	/**
	 * 切片数据集的索引范围
	 */
	public Rectangle2D getIndexBounds() {
		return m_indexBounds;
	}

	public void setIndexBounds(Rectangle2D value) {
		m_indexBounds = value;
	}

	/**
	 * Has no default value, so it stays null until set; Build and getTilePath both build paths
	 * from it.
	 */
	public String getOutputFolder() {
		return m_outputFolder;
	}

	public void setOutputFolder(String value) {
		m_outputFolder = value;
	}

	public Boolean getTransparent() {
		return m_transparent;
	}

	public void setTransparent(Boolean value) {
		m_transparent = value;
	}

	public String getProvider() {
		return m_providerURL;
	}

	public void setProvider(String value) {
		m_providerURL = value;
	}

	/**
	 * MongoDB连接信息,依次包括Server、Database以及Pyramid的名称
	 */
	private String m_mongoSetting = "";

	/**
	 * 数据集的分支信息
	 */
	private String m_versionSetting = "";

	/**
	 * 数据集的分支描述信息
	 */
	private String m_versionDescription = "";

	/**
	 * 设置是否忽略数据外图形
	 */
	private Boolean m_ignoreInvalidDrawing = false;

	/**
	 * 切出的矢量瓦片是否需要附带所有属性
	 */
	private Boolean m_mvtWithAllField = false;

	/**
	 * 设置对应矢量瓦片的buffer值
	 */
	private int m_mvtTilebuffer = 16;

	/**
	 * 是否需要获取所有的缓存数据
	 */
	private Boolean m_mvtWithoutFilter = false;

	/**
	 * 矢量瓦片的Cache来源
	 */
	private String m_cacheSources = "";

	/**
	 * 是否按原始分辨率构建切片缓存
	 */
	private Boolean m_buildFromOriginalResolution = false;

	/**
	 * 切片缓存的原始分辨率对应的比例
	 */
	private Double m_scaleOriginalResolution = 0.0;

	/**
	 * Returns null when no Mongo setting is stored; otherwise returns three entries in the order
	 * server, database, name.
	 */
	public String[] getMongoConnectionInfo() {
		String info[] = null;
		if (!m_mongoSetting.isEmpty()) {
			info = new String[3];
			// These tags are looked up without the sml: prefix, and a missing tag gives an empty
			// string rather than null.
			info[0] = getXmlContext(m_mongoSetting, "Server", true);
			info[1] = getXmlContext(m_mongoSetting, "Database", true);
			info[2] = getXmlContext(m_mongoSetting, "Name", true);
		}
		return info;
	}

	public String getVersionSetting() {
		return m_versionSetting;
	}

	public String getVersionDescription() {
		return m_versionDescription;
	}

	public Boolean getMvtWithAllField() {
		return m_mvtWithAllField;
	}

	public void setMvtWithAllField(Boolean value) {
		m_mvtWithAllField = value;
	}

	public int getMvtTileBuffer() {
		return m_mvtTilebuffer;
	}

	public void setMvtTileBuffer(int value) {
		m_mvtTilebuffer = value;
	}

	public Boolean isbuildFromOriginalResolution() {
		return m_buildFromOriginalResolution;
	}

	/**
	 * 添加CacheWriterListener
	 * 
	 * @param listener 监听器
	 */
	public void addCacheWriterListener(CacheWriterListener listener) {
		// contains compares with equals, so adding the same listener twice registers it only once.
		if (!m_cacheWriterListener.contains(listener)) {
			m_cacheWriterListener.add(listener);
		}
	}

	/**
	 * 移除CacheWriterListener
	 * 
	 * @param listener 监听器
	 */
	public void removeCacheWriterListener(CacheWriterListener listener) {
		// Removes the first equal listener; removing one that was never added has no effect.
		m_cacheWriterListener.remove(listener);
	}

	/**
	 * 调用CacheWriterListener，通知CacheWriter写文件
	 * 
	 * @param pCacheTile 切片参数
	 * @param pCompactTile 紧凑存储的切片参数
	 */
	void fireCacheWriterListener(CacheTileParameter pCacheTile, CompactTileParameter pCompactTile) {
		// Listeners run in the order they were added, on the calling thread; adding or removing a
		// listener from inside a callback changes the list during iteration, which can make the
		// ArrayList iterator throw ConcurrentModificationException.
		for (CacheWriterListener listener : m_cacheWriterListener) {
			listener.writTile(pCacheTile, pCompactTile);
		}
	}

	/**
	 * 写瓦片，仅在CacheX时使用
	 * @param pCacheTile 切片参数
	 * @param pCompactTile 紧凑存储的切片参数
	 */
	public void writeTile(CacheTileParameter pCacheTile, CompactTileParameter pCompactTile) {
		// Build sends every tile through here, and outside code can call it too to push a single
		// tile to the same listeners.
		fireCacheWriterListener(pCacheTile, pCompactTile);
	}

	/**
	 * 构建缓存，当类型为CacheX时，cacheName、hashcode、format等关键属性不能为空
	 */
	public Boolean Build() throws Exception {
		// new File throws NullPointerException when the output folder was never set; the result of
		// mkdirs is not checked.
		File cacheRoot = new File(m_outputFolder);
		if (!cacheRoot.exists()) {
			cacheRoot.mkdirs();
		}
		// With an empty folder string the method stops here before any configuration or tile is
		// produced.
		if (m_outputFolder.isEmpty()) {
			return false;
		}
		//生成CacheRoot下存放Png、Jpeg、Gif等切片缓存的文件夹
		File cacheRootPath = new File(
				m_outputFolder + "/" + m_cacheName + "/" + parseTileFormat(m_tileFormat) + "_" + m_tileSize.value() + "_" + m_hashCode);
		// This folder name (cache name, format letter, tile size value, hash code) is the same
		// prefix that getTilePath builds, so tile paths land inside it.
		if (!cacheRootPath.exists()) {
			cacheRootPath.mkdirs();
		}
		// The && short-circuits, so the .inf file is written only when the .sci file succeeded;
		// ToConfigFile also fills in empty index bounds here, before the grid below reads
		// m_indexBounds.
		Boolean success = ToConfigFile(m_outputFolder + "/" + m_cacheName + "/" + m_cacheName + ".sci");
		success = success && ToConfigFile(cacheRootPath.getPath() + "/" + m_cacheName + ".inf");
		// A failed check or write returns false before any tile is sent to listeners.
		if (!success) {
			return false;
		}
		//对切片缓存的所有比例尺进行遍历
		for (Double scale : m_cacheScaleCaptions.keySet()) {
			//计算每个比例尺中需要生成的切片缓存列说
			double tileResolustion = getTileResolustion(scale);
			// Columns count rightwards and rows count downwards from the index bounds' top-left
			// corner. Example: index left 0 and top 1000, cache left 300, top 900, right 800,
			// bottom 200, tile resolution 256: minCol = floor(300/256) = 1 and minRow =
			// floor(100/256) = 0.
			int tileMinCol = (int) Math.floor((m_cacheBounds.getLeft() - m_indexBounds.getLeft()) / tileResolustion);
			int tileMinRow = (int) Math.floor(-((m_cacheBounds.getTop() - m_indexBounds.getTop()) / tileResolustion));

			int tileMaxCol = (int) Math.floor((m_cacheBounds.getRight() - m_indexBounds.getLeft()) / tileResolustion);
			// Same example: maxCol = floor(800/256) = 3 and maxRow = floor(800/256) = 3, so rows
			// 0..3 and columns 1..3 give 12 tiles, both ends included.
			int tileMaxRow = (int) Math.floor(-((m_cacheBounds.getBottom() - m_indexBounds.getTop()) / tileResolustion));
			//根据行列号循环生成切片
			for (int row = tileMinRow; row <= tileMaxRow; row++) {
				for (int col = tileMinCol; col <= tileMaxCol; col++) {
					// Arguments are left, bottom, right, top; row 0 and col 1 in the example give
					// left 256, bottom 744, right 512, top 1000.
					Rectangle2D tileBounds = new Rectangle2D(m_indexBounds.getLeft() + col * tileResolustion,
							m_indexBounds.getTop() - (row + 1) * tileResolustion,
							m_indexBounds.getLeft() + (col + 1) * tileResolustion,
							m_indexBounds.getTop() - (row + 0) * tileResolustion);
					String path = getTilePath(scale, row, col);
					CacheTileParameter pCacheTile = new CacheTileParameter(scale, row, col, tileBounds, path);
					CompactTileParameter pCompactTile = null;
					// Compact storage also passes the tile's offset inside its 128 by 128 block;
					// Java's remainder keeps the sign of the row or column.
					if (m_tileStorageType == StorageType.Compact) {
						pCompactTile = new CompactTileParameter(row % 128, col % 128);
					}
					// Each tile is handled synchronously; with no listener registered nothing is
					// written, yet Build still returns true.
					writeTile(pCacheTile, pCompactTile);
				}
			}
		}
		return true;
	}

	/**
	 * 计算分辨率
	 * @param scale 比例尺
	 */
	public double getReolustion(double scale) {
		double UnitRatio = AdjustUnitsRatio();
		// Example: scale 0.0001 and DPI 96 give 1 / (0.0001 * 96 / 254) = 26458.33, which is then
		// divided by the unit ratio.
		return 1 / (scale * m_cacheDPI / 254) / UnitRatio;
	}

	/**
	 * 计算图块分辨率
	 * @param scale 比例尺
	 */
	public double getTileResolustion(double scale) {
		double Reolustion = getReolustion(scale);
		// Multiplies by the tile size value to get the ground width covered by one tile, the step
		// Build uses for its columns and rows.
		return m_tileSize.value() * Reolustion;
	}

	/**
	 * 根据数据集单位，计算分辨率计算所需的单位转换系数
	 */
	public double AdjustUnitsRatio() {
		double UnitRatio = 0;
		// Throws NullPointerException while no projection is set. For degree units the ratio is
		// built from the spheroid axis of the projection's datum; for other units it is the unit's
		// own value.
		if (m_prjCoordSys.getCoordUnit().equals(Unit.DEGREE)) {
			UnitRatio = (m_prjCoordSys.getGeoCoordSys().getGeoDatum().getGeoSpheroid().getAxis()
					* (m_prjCoordSys.getCoordUnit().value() - 1000000000) * 10000 * Math.PI / 314159220.0);
		} else {
			UnitRatio = m_prjCoordSys.getCoordUnit().value();
		}
		return UnitRatio;
	}

	/**
	 * 获取切片的存储路径
	 * @param scale 此切片所在的比例尺
	 * @param row 行号
	 * @param col 列号
	 */
	public String getTilePath(Double scale, int row, int col) {
		// A zero or negative scale yields an empty path instead of dividing by it below.
		if (scale <= 0) {
			return "";
		}
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(m_outputFolder);
		// Adds a separator only when the folder does not already end in either kind of slash, so
		// "/out" and "/out/" give the same path.
		if (!m_outputFolder.endsWith("/") && !m_outputFolder.endsWith("\\")) {
			sBuilder.append("/");
		}
		sBuilder.append(m_cacheName);
		sBuilder.append("/");
		sBuilder.append(parseTileFormat(m_tileFormat));
		sBuilder.append("_");
		sBuilder.append(m_tileSize.value());
		sBuilder.append("_");
		sBuilder.append(m_hashCode);
		sBuilder.append("/");
		Double cacheScale = 0.0;
		for (Double value : m_cacheScaleCaptions.keySet()) {
			// Looks up the stored key with a tolerance of 1e-15 so that a scale that differs from
			// a stored key by rounding still finds that key's caption.
			if (Math.abs((value - scale)) < 0.000000000000001) {
				cacheScale = value;
				break;
			}
		}
		//根据比例尺的值添加key
		if (!cacheScale.equals(0.0)) {
			sBuilder.append(m_cacheScaleCaptions.get(cacheScale));
		} else {
			// Scales not found in the map fall back to the rounded reciprocal, the same rule that
			// setCacheScaleCaptions(Double[]) uses for captions.
			sBuilder.append(Math.round(1 / scale));
		}
		sBuilder.append("/");
		// Groups rows in blocks of 128; a non-negative row uses row / 128 (row 300 gives 2), while
		// a negative one subtracts one from the truncated quotient (row -5 gives 0 - 1 = -1).
		sBuilder.append(row < 0 ? ((row / 128) - 1) : (row / 128));
		sBuilder.append("/");
		sBuilder.append(col < 0 ? ((col / 128) - 1) : (col / 128));
		// Original storage gives every tile its own file named row x col; any other storage type
		// points at one .cf file per 128 block.
		if (this.m_tileStorageType == com.torrerio.data.processing.StorageType.Original) {
			sBuilder.append("/");
			sBuilder.append(row);
			sBuilder.append("x");
			sBuilder.append(col);
			sBuilder.append(getTileExtension(m_tileFormat));
		} else {
			sBuilder.append(".cf");
		}
		// Example: folder "/out", cache "Cache", letter J, size value 256, hash "h1", scale
		// 0.0001, row 5, col 7 gives "/out/Cache/J_256_h1/10000/0/0/5x7.jpg".
		return sBuilder.toString();
	}

	/**
	 * 将切片信息输出到配置文件
	 * @param fileName 配置文件路径
	 */
	public Boolean ToConfigFile(String fileName) throws Exception {
		// Makes the map bounds the same object as the cache bounds, so the file always writes
		// matching Bounds and MapBounds.
		m_dataBounds = m_cacheBounds;
		// Empty index bounds default to the cache bounds, which also gives Build's grid its origin
		// at the cache's top-left corner.
		if (m_indexBounds.isEmpty()) {
			m_indexBounds = m_cacheBounds;
		}
		// Nothing is written unless the name is non-empty, a projection is set, the DPI is
		// positive and the bounds are non-empty; the file write runs last.
		return !m_cacheName.isEmpty() && m_prjCoordSys != null && m_cacheDPI > 0 && !m_cacheBounds.isEmpty()
				&& ToConfig(fileName);
	}

	private Boolean ToConfig(String fileName) {
		try {
			String line = System.getProperty("line.separator");
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			stringBuilder.append(line);
			stringBuilder.append("<SuperMapCache>");
			stringBuilder.append(line);
			stringBuilder.append("<sml:Version>");
			// Splits m_version by tenths: 5.1 becomes 51, giving Version "5.0" and MinorVersion
			// "1".
			stringBuilder.append(String.format("%d.0", (int) (m_version * 10) / 10));
			stringBuilder.append("</sml:Version>");
			stringBuilder.append(line);
			stringBuilder.append("<sml:MinorVersion>");
			stringBuilder.append(String.valueOf((int) (m_version * 10) % 10));
			stringBuilder.append("</sml:MinorVersion>");
			stringBuilder.append(line);
			stringBuilder.append("<sml:VersionRequired>");
			stringBuilder.append(String.format("%d.0", (int) (m_version * 10) / 10));
			stringBuilder.append("</sml:VersionRequired>");
			stringBuilder.append(line);
			stringBuilder.append("<sml:CacheName>");
			stringBuilder.append(m_cacheName);
			stringBuilder.append("</sml:CacheName>");
			stringBuilder.append(line);
			if (m_providerURL.isEmpty()) {
				stringBuilder.append("<sml:Provider/>");
			} else {
				stringBuilder.append("<sml:Provider>");
				stringBuilder.append(m_providerURL);
				stringBuilder.append("</sml:Provider>");
			}
			stringBuilder.append(line);
			stringBuilder.append("<sml:MapName>");
			stringBuilder.append(m_cacheName);
			stringBuilder.append("</sml:MapName>");
			stringBuilder.append(line);
			stringBuilder.append("<sml:HashCode>");
			stringBuilder.append(m_hashCode);
			stringBuilder.append("</sml:HashCode>");
			stringBuilder.append(line);
			// The projection writes its own XML with the same numeric argument that FromConfigFile
			// passes to fromXML, and no line separator is added after it.
			stringBuilder.append(m_prjCoordSys.toXML(20031211));
			stringBuilder.append("<sml:ImageType>");
			stringBuilder.append(m_tileFormat);
			stringBuilder.append("</sml:ImageType>");
			stringBuilder.append(line);
			stringBuilder.append("<sml:DefaultColor>");
			stringBuilder.append(line);
			stringBuilder.append("<sml:Red>");
			// Channels are written in upper-case hex with a 0x prefix, e.g. white gives 0xFF for
			// each; FromConfigFile strips the prefix and parses base 16.
			stringBuilder.append(String.format("0x%X", m_defaultColor.getRed()));
			stringBuilder.append("</sml:Red>");
			stringBuilder.append(line);
			stringBuilder.append("<sml:Green>");
			stringBuilder.append(String.format("0x%X", m_defaultColor.getGreen()));
			stringBuilder.append("</sml:Green>");
			stringBuilder.append(line);
			stringBuilder.append("<sml:Blue>");
			stringBuilder.append(String.format("0x%X", m_defaultColor.getBlue()));
			stringBuilder.append("</sml:Blue>");
			stringBuilder.append(line);
			stringBuilder.append("<sml:Alpha>");
			stringBuilder.append(String.format("0x%X", m_defaultColor.getAlpha()));
			stringBuilder.append("</sml:Alpha>");
			stringBuilder.append(line);
			stringBuilder.append("</sml:DefaultColor>");
			stringBuilder.append(line);
			stringBuilder.append("<sml:Transparent>");
			// Booleans are written upper-case; Boolean.valueOf ignores case when FromConfigFile
			// reads them back.
			stringBuilder.append(m_transparent.toString().toUpperCase());
			stringBuilder.append("</sml:Transparent>");
			stringBuilder.append(line);
			stringBuilder.append("<sml:ImageCompress>");
			stringBuilder.append(m_tileCompress);
			stringBuilder.append("</sml:ImageCompress>");
			stringBuilder.append(line);
			stringBuilder.append("<sml:FillMargin>");
			stringBuilder.append(m_fillMargin.toString().toUpperCase());
			stringBuilder.append("</sml:FillMargin>");
			stringBuilder.append(line);
			stringBuilder.append("<sml:StorageType>");
			stringBuilder.append(m_tileStorageType);
			stringBuilder.append("</sml:StorageType>");
			stringBuilder.append(line);
			stringBuilder.append("<sml:TileType>");
			stringBuilder.append(m_cacheMode);
			stringBuilder.append("</sml:TileType>");
			stringBuilder.append(line);
			stringBuilder.append("<sml:HashCodeEnabled>");
			stringBuilder.append(m_hashCodeEnabled.toString().toUpperCase());
			stringBuilder.append("</sml:HashCodeEnabled>");
			stringBuilder.append(line);
			stringBuilder.append("<sml:ImageSize>");
			stringBuilder.append(m_tileSize.value());
			stringBuilder.append("</sml:ImageSize>");
			stringBuilder.append(line);
			stringBuilder.append("<sml:Bounds>");
			stringBuilder.append(line);
			stringBuilder.append("<sml:Left>");
			stringBuilder.append(m_cacheBounds.getLeft());
			stringBuilder.append("</sml:Left>");
			stringBuilder.append(line);
			stringBuilder.append("<sml:Top>");
			stringBuilder.append(m_cacheBounds.getTop());
			stringBuilder.append("</sml:Top>");
			stringBuilder.append(line);
			stringBuilder.append("<sml:Right>");
			stringBuilder.append(m_cacheBounds.getRight());
			stringBuilder.append("</sml:Right>");
			stringBuilder.append(line);
			stringBuilder.append("<sml:Bottom>");
			stringBuilder.append(m_cacheBounds.getBottom());
			stringBuilder.append("</sml:Bottom>");
			stringBuilder.append(line);
			stringBuilder.append("</sml:Bounds>");
			stringBuilder.append(line);
			stringBuilder.append("<sml:CoordRatio>");
			// Stores DPI divided by 25.4, e.g. 96 gives 3.7795...; FromConfigFile multiplies by
			// 25.4 to get the DPI back.
			stringBuilder.append(String.valueOf(m_cacheDPI / 25.4));
			stringBuilder.append("</sml:CoordRatio>");
			stringBuilder.append(line);

			stringBuilder.append("<sml:IndexBounds>");
			stringBuilder.append(line);
			stringBuilder.append("<sml:Left>");
			stringBuilder.append(m_indexBounds.getLeft());
			stringBuilder.append("</sml:Left>");
			stringBuilder.append(line);
			stringBuilder.append("<sml:Top>");
			stringBuilder.append(m_indexBounds.getTop());
			stringBuilder.append("</sml:Top>");
			stringBuilder.append(line);
			stringBuilder.append("<sml:Right>");
			stringBuilder.append(m_indexBounds.getRight());
			stringBuilder.append("</sml:Right>");
			stringBuilder.append(line);
			stringBuilder.append("<sml:Bottom>");
			stringBuilder.append(m_indexBounds.getBottom());
			stringBuilder.append("</sml:Bottom>");
			stringBuilder.append(line);
			stringBuilder.append("</sml:IndexBounds>");
			stringBuilder.append(line);

			stringBuilder.append("<sml:MapBounds>");
			stringBuilder.append(line);
			stringBuilder.append("<sml:Left>");
			stringBuilder.append(m_dataBounds.getLeft());
			stringBuilder.append("</sml:Left>");
			stringBuilder.append(line);
			stringBuilder.append("<sml:Top>");
			stringBuilder.append(m_dataBounds.getTop());
			stringBuilder.append("</sml:Top>");
			stringBuilder.append(line);
			stringBuilder.append("<sml:Right>");
			stringBuilder.append(m_dataBounds.getRight());
			stringBuilder.append("</sml:Right>");
			stringBuilder.append(line);
			stringBuilder.append("<sml:Bottom>");
			stringBuilder.append(m_dataBounds.getBottom());
			stringBuilder.append("</sml:Bottom>");
			stringBuilder.append(line);
			stringBuilder.append("</sml:MapBounds>");
			stringBuilder.append(line);
			stringBuilder.append("<sml:Scales>");
			stringBuilder.append(line);

			Set<Double> scales = m_cacheScaleCaptions.keySet();

			ArrayList<Double> listScales = new ArrayList<Double>();
			listScales.addAll(scales);
			// Scales are written in ascending numeric order, whereas Build visits them in HashMap
			// order.
			Collections.sort(listScales);

			for (Double scale : listScales) {
				stringBuilder.append("<sml:Scale>");
				stringBuilder.append(line);
				stringBuilder.append("<sml:Value>");
				stringBuilder.append(scale);
				stringBuilder.append("</sml:Value>");
				stringBuilder.append(line);
				stringBuilder.append("<sml:Caption>");
				stringBuilder.append(m_cacheScaleCaptions.get(scale));
				stringBuilder.append("</sml:Caption>");
				stringBuilder.append(line);
				stringBuilder.append("</sml:Scale>");
				stringBuilder.append(line);
			}
			stringBuilder.append("</sml:Scales>");
			stringBuilder.append(line);

			stringBuilder.append("<sml:ClipRegion>");
			stringBuilder.append(m_clipRegion);
			stringBuilder.append("</sml:ClipRegion>");
			stringBuilder.append(line);
			stringBuilder.append("<sml:MongoSetting>");
			stringBuilder.append(m_mongoSetting);
			stringBuilder.append("</sml:MongoSetting>");
			stringBuilder.append(line);
			stringBuilder.append("<sml:VersionSetting>");
			stringBuilder.append(m_versionSetting);
			stringBuilder.append("</sml:VersionSetting>");
			stringBuilder.append(line);
			stringBuilder.append("<sml:VersionDescription>");
			stringBuilder.append(m_versionDescription);
			stringBuilder.append("</sml:VersionDescription>");
			stringBuilder.append(line);
			stringBuilder.append("<sml:IgnoreInvalidDrawing>");
			stringBuilder.append(m_ignoreInvalidDrawing.toString().toUpperCase());
			stringBuilder.append("</sml:IgnoreInvalidDrawing>");
			stringBuilder.append(line);

			//Mvt相关的新属性
			stringBuilder.append("<sml:MVTWithAllField>");
			stringBuilder.append(m_mvtWithAllField.toString().toUpperCase());
			stringBuilder.append("</sml:MVTWithAllField>");
			stringBuilder.append(line);
			stringBuilder.append("<sml:MVTTileBuffer>");
			stringBuilder.append(m_mvtTilebuffer);
			stringBuilder.append("</sml:MVTTileBuffer>");
			stringBuilder.append(line);
			stringBuilder.append("<sml:MVTWithoutFilter>");
			// This flag and the two that follow are written as lower-case true or false without
			// conversion; reading them back works either way.
			stringBuilder.append(m_mvtWithoutFilter);
			stringBuilder.append("</sml:MVTWithoutFilter>");
			stringBuilder.append(line);

			// The cache sources element is left out entirely when empty, and reading a file
			// without it keeps the current value.
			if (!m_cacheSources.isEmpty()) {
				stringBuilder.append("<sml:MVTCacheSources>");
				stringBuilder.append(m_cacheSources);
				stringBuilder.append("</sml:MVTCacheSources>");
				stringBuilder.append(line);

			}

			stringBuilder.append("<sml:BuildFromOriginalResolution>");
			stringBuilder.append(m_buildFromOriginalResolution);
			stringBuilder.append("</sml:BuildFromOriginalResolution>");
			stringBuilder.append(line);
			stringBuilder.append("<sml:ScaleOriginalResolution>");
			stringBuilder.append(m_scaleOriginalResolution);
			stringBuilder.append("</sml:ScaleOriginalResolution>");
			stringBuilder.append(line);

			stringBuilder.append("</SuperMapCache>");

			//将缓存的配置文件输出
			File pFile = new File(fileName);
			// Parent folders are created only when the file does not exist yet.
			if (!pFile.exists()) {
				pFile.getParentFile().mkdirs();
				pFile.createNewFile();
			}
			// FileOutputStream truncates an existing file, so the configuration is replaced, not
			// appended.
			FileOutputStream pFileOutputStream = new FileOutputStream(pFile);
			pFileOutputStream.write(stringBuilder.toString().getBytes("UTF-8"));
			pFileOutputStream.flush();
			pFileOutputStream.close();

			return true;
		} catch (IOException e) {
			// Only IOException is caught and turned into false; an unsupported encoding falls
			// under it as well.
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 将缓存的配置文件读入此类中的信息
	 * @param fileName 配置文件路径
	 */
	public Boolean FromConfigFile(String fileName) {
		try {
			String xmlContent = "";
			File pFile = new File(fileName);
			// A missing file returns false without changing any field.
			if (!pFile.exists())
				return false;
			FileInputStream pFileInputStream = new FileInputStream(pFile);
			// Reads the whole file in a single read call into a buffer sized to the file length.
			byte[] buffer = new byte[(int) pFile.length()];
			pFileInputStream.read(buffer);
			pFileInputStream.close();

			xmlContent = new String(buffer, "UTF-8");
			// Plain substring check for the root tag; no XML parser is used anywhere in this
			// class.
			if (!xmlContent.contains("<SuperMapCache>")) {
				return false;
			}
			// Only major version 5 is accepted; "5.0" parses to 5.0, which equals 5. The minor
			// version is not read, and m_version is set to 5.1 in every case.
			Double version = Double.valueOf(getXmlContext(xmlContent, "sml:Version", true));
			if (version != 5)
				return false;
			m_version = 5.1;

			m_cacheName = getXmlContext(xmlContent, "sml:CacheName", true);

			String providerURL = getXmlContext(xmlContent, "sml:Provider", true);
			if (!providerURL.isEmpty()) {
				m_providerURL = providerURL;
			}

			m_hashCode = getXmlContext(xmlContent, "sml:HashCode", true);

			// Passing false keeps the surrounding tags, so the projection parser receives the
			// whole element.
			String prjInfo = getXmlContext(xmlContent, "sml:CoordinateReferenceSystem", false);
			if (m_prjCoordSys == null) {
				m_prjCoordSys = new PrjCoordSys();
			}
			if (!m_prjCoordSys.fromXML(prjInfo, 20031211)) {
				return false;
			}

			String tileFormat = getXmlContext(xmlContent, "sml:ImageType", true);
			// Enum.parse takes the current value's class and the tag text, so the stored field
			// must be non-null before this line.
			this.m_tileFormat = (TileFormat) com.torrerio.data.Enum.parse(m_tileFormat.getClass(), tileFormat);

			String defaultColor = getXmlContext(xmlContent, "sml:DefaultColor", true);
			// Removes the 0x prefix, e.g. "0xFF" becomes "FF", which parses to 255.
			String red = getXmlContext(defaultColor, "sml:Red", true).replaceAll("0x", "");
			String green = getXmlContext(defaultColor, "sml:Green", true).replaceAll("0x", "");
			String blue = getXmlContext(defaultColor, "sml:Blue", true).replaceAll("0x", "");
			String alpha = getXmlContext(defaultColor, "sml:Alpha", true).replaceAll("0x", "");
			this.m_defaultColor = new Color(Integer.valueOf(red, 16), Integer.valueOf(green, 16),
					Integer.valueOf(blue, 16), Integer.valueOf(alpha, 16));

			this.m_transparent = Boolean.valueOf(getXmlContext(xmlContent, "sml:Transparent", true));

			this.m_tileCompress = Integer.valueOf(getXmlContext(xmlContent, "sml:ImageCompress", true));

			this.m_fillMargin = Boolean.valueOf(getXmlContext(xmlContent, "sml:FillMargin", true));

			String storageType = getXmlContext(xmlContent, "sml:StorageType", true);
			this.m_tileStorageType = (StorageType) com.torrerio.data.Enum.parse(m_tileStorageType.getClass(), storageType);

			String tileType = getXmlContext(xmlContent, "sml:TileType", true);
			this.m_cacheMode = (MapTilingMode) com.torrerio.data.Enum.parse(m_cacheMode.getClass(), tileType);

			this.m_hashCodeEnabled = Boolean.valueOf(getXmlContext(xmlContent, "sml:HashCodeEnabled", true));

			String tileSize = getXmlContext(xmlContent, "sml:ImageSize", true);
			// The image size is parsed as an integer and matched to a TileSize by that number
			// rather than by name.
			this.m_tileSize = (TileSize) com.torrerio.data.Enum.parse(m_tileSize.getClass(), Integer.valueOf(tileSize).intValue());

			String bounds = getXmlContext(xmlContent, "sml:Bounds", true);
			String boundsLeft = getXmlContext(bounds, "sml:Left", true);
			String boundsTop = getXmlContext(bounds, "sml:Top", true);
			String boundsRight = getXmlContext(bounds, "sml:Right", true);
			String boundsBottom = getXmlContext(bounds, "sml:Bottom", true);
			// The constructor takes left, bottom, right, top, which is why bottom comes before
			// right here.
			m_cacheBounds = new Rectangle2D(Double.valueOf(boundsLeft), Double.valueOf(boundsBottom),
					Double.valueOf(boundsRight), Double.valueOf(boundsTop));

			String ratio = getXmlContext(xmlContent, "sml:CoordRatio", true);
			// Turns the stored coordinate ratio back into DPI, undoing the division by 25.4 in
			// ToConfig.
			this.m_cacheDPI = Double.valueOf(ratio) * 25.4;

			String indexBounds = getXmlContext(xmlContent, "sml:IndexBounds", true);
			String indexBoundsLeft = getXmlContext(indexBounds, "sml:Left", true);
			String indexBoundsTop = getXmlContext(indexBounds, "sml:Top", true);
			String indexBoundsRight = getXmlContext(indexBounds, "sml:Right", true);
			String indexBoundsBottom = getXmlContext(indexBounds, "sml:Bottom", true);
			m_indexBounds = new Rectangle2D(Double.valueOf(indexBoundsLeft), Double.valueOf(indexBoundsBottom),
					Double.valueOf(indexBoundsRight), Double.valueOf(indexBoundsTop));

			String mapBounds = getXmlContext(xmlContent, "sml:MapBounds", true);
			String mapBoundsLeft = getXmlContext(mapBounds, "sml:Left", true);
			String mapBoundsTop = getXmlContext(mapBounds, "sml:Top", true);
			String mapBoundsRight = getXmlContext(mapBounds, "sml:Right", true);
			String mapBoundsBottom = getXmlContext(mapBounds, "sml:Bottom", true);
			m_dataBounds = new Rectangle2D(Double.valueOf(mapBoundsLeft), Double.valueOf(mapBoundsBottom),
					Double.valueOf(mapBoundsRight), Double.valueOf(mapBoundsTop));

			String scales = getXmlContext(xmlContent, "sml:Scales", true);
			String tmpScale = "";
			this.m_cacheScaleCaptions.clear();
			// Inside Scales, each pass takes the first complete Scale element with its tags and
			// removes it from the remaining text; a value that does not parse ends the method with
			// false.
			while (scales.contains("sml:Scale")) {
				tmpScale = getXmlContext(scales, "sml:Scale", false);
				Double value = Double.valueOf(getXmlContext(tmpScale, "sml:Value", true));
				String caption = getXmlContext(tmpScale, "sml:Caption", true);

				if (!this.m_cacheScaleCaptions.containsKey(value)) {
					this.m_cacheScaleCaptions.put(value, caption);
				}

				// replace removes every identical copy, so duplicated Scale blocks are consumed in
				// one pass, and containsKey above keeps the first caption for a repeated value.
				scales = scales.replace(tmpScale, "");
			}

			// This and the optional tags below keep their current values when the tag is missing
			// or empty, so older files still load.
			String clipRegion = getXmlContext(xmlContent, "sml:ClipRegion", true);
			if (!clipRegion.isEmpty()) {
				m_clipRegion = clipRegion;
			}

			String mongoSetting = getXmlContext(xmlContent, "sml:MongoSetting", true);
			if (!mongoSetting.isEmpty()) {
				m_mongoSetting = mongoSetting;
			}

			String versionSetting = getXmlContext(xmlContent, "sml:VersionSetting", true);
			if (!versionSetting.isEmpty()) {
				m_versionSetting = versionSetting;
			}

			String versionDescription = getXmlContext(xmlContent, "sml:VersionDescription", true);
			if (!versionDescription.isEmpty()) {
				m_versionDescription = versionDescription;
			}

			String ignoreInvalidDrawing = getXmlContext(xmlContent, "sml:IgnoreInvalidDrawing", true);
			if (!ignoreInvalidDrawing.isEmpty()) {
				m_ignoreInvalidDrawing = Boolean.valueOf(ignoreInvalidDrawing);
			}

			String mvtWithAllField = getXmlContext(xmlContent, "sml:MVTWithAllField", true);
			if (!mvtWithAllField.isEmpty()) {
				m_mvtWithAllField = Boolean.valueOf(mvtWithAllField);
			}

			String mvtTileBuffer = getXmlContext(xmlContent, "sml:MVTTileBuffer", true);
			if (!mvtTileBuffer.isEmpty()) {
				m_mvtTilebuffer = Integer.valueOf(mvtTileBuffer);
			}

			String mvtWithoutFilter = getXmlContext(xmlContent, "sml:MVTWithoutFilter", true);
			if (!mvtWithoutFilter.isEmpty()) {
				m_mvtWithoutFilter = Boolean.valueOf(mvtWithoutFilter);
			}

			String mvtCacheSources = getXmlContext(xmlContent, "sml:MVTCacheSources", true);
			if (!mvtCacheSources.isEmpty()) {
				m_cacheSources = mvtCacheSources;
			}

			String isbuildFromOriginalResolution = getXmlContext(xmlContent, "sml:BuildFromOriginalResolution", true);
			if (!isbuildFromOriginalResolution.isEmpty()) {
				m_buildFromOriginalResolution = Boolean.valueOf(isbuildFromOriginalResolution);
			}

			String scaleOriginalResolution = getXmlContext(xmlContent, "sml:ScaleOriginalResolution", true);
			if (!scaleOriginalResolution.isEmpty()) {
				m_scaleOriginalResolution = Double.valueOf(scaleOriginalResolution);
			}
		} catch (Exception e) {
			// Any exception returns false, but fields assigned before the failure keep their new
			// values, so the object may be partly updated.
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Finds the first "<tag>" and the first matching end tag after it; true returns the text
	 * between them and false returns it with both tags. Example: "<a><b>1</b></a>" with "b" gives
	 * "1" or "<b>1</b>". Empty input, a missing begin or end tag, a tag with attributes or a
	 * self-closing tag all yield "".
	 */
	private String getXmlContext(String str, String regex, Boolean containTag) {
		if (str.isEmpty() || regex.isEmpty()) {
			return "";
		}
		String beginTag = "<" + regex + ">";
		String endTag = "</" + regex + ">";
		int beginTagIndex = str.indexOf(beginTag);

		if (beginTagIndex < 0) {
			return "";
		}
		int endTagIndex = str.indexOf(endTag, beginTagIndex);

		// The end tag is searched from the begin tag's position, so it cannot come earlier; for
		// nested elements of the same name the first closing tag wins.
		if (endTagIndex < 0 || endTagIndex <= beginTagIndex)
		{
			return "";
		}
		if (containTag) {
			return str.substring(beginTagIndex + beginTag.length(), endTagIndex);
		} else {
			return str.substring(beginTagIndex, endTagIndex + endTag.length());
		}
	}

	public String parseTileFormat() {
		return parseTileFormat(m_tileFormat);
	}

	/**
	 * Maps the format's numeric value to the letter code used in folder names; Build and
	 * getTilePath both call it, so their folders agree.
	 */
	private String parseTileFormat(TileFormat type) {
		String tileType = "";
		switch (type.value()) {

			case 122:
				tileType = "J";
				break;

			case 123:
				tileType = "P";
				break;

			case 124:
				tileType = "G";
				break;

			case 147:
				tileType = "JP";
				break;
			case 8888:
				tileType = "P8";
				break;
			// An unlisted value gives an empty code, leaving the folder name starting with "_".
			default:
				break;
		}

		return tileType;
	}

	/**
	 * Picks the file extension for Original storage; two format values share .jpg and two share
	 * .png.
	 */
	private String getTileExtension(TileFormat type) {
		String exten = "";
		switch (type.value()) {

			case 122:
			case 147:
				exten = ".jpg";
				break;

			case 123:
			case 8888:
				exten = ".png";
				break;

			case 124:
				exten = ".gif";
				break;
			// An unlisted value gives no extension, so the tile file name ends at the column
			// number.
			default:
				break;
		}

		return exten;
	}
}
