/*
 * Holds the settings of a version 5.0 tile cache and moves them between fields, an XML config file
 * and tile file paths. Setters or loadConfigFile fill the fields. toConfigFile builds the config
 * XML from them, and loadConfigFile reads such a file back using plain string tag searches through
 * extractTagValue rather than an XML parser. getTilePath turns a scale, row and column into a file
 * path from the same fields. It also needs cacheFolderName, which only toConfigFile(String) or
 * fromConfigFile set, so one of those normally runs before paths are built.
 */
package com.torrerio.services.tilesource.ugcv5;

import com.torrerio.services.components.commontypes.CoordSys;
import com.torrerio.services.components.commontypes.CoordSysType;
import com.torrerio.services.components.commontypes.Datum;
import com.torrerio.services.components.commontypes.DatumType;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.PrimeMeridian;
import com.torrerio.services.components.commontypes.PrimeMeridianType;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.PrjParameter;
import com.torrerio.services.components.commontypes.Projection;
import com.torrerio.services.components.commontypes.ProjectionType;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialRefType;
import com.torrerio.services.components.commontypes.Spheroid;
import com.torrerio.services.components.commontypes.SpheroidType;
import com.torrerio.services.components.commontypes.StorageType;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.UGCCacheWriter;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class CacheWriterWithoutUgo implements UGCCacheWriter {
	private static final String fileSeparator = File.separator;

	private String cacheName;
	private OutputFormat tileFormat;
	private int tileSize;
	private String tileHashCode;
	/**
	 * Maps a scale (a fraction such as 0.25) to the caption used as its folder name. It is
	 * refilled by setCacheScaleCaptions or loadConfigFile, looked up by getTilePath and written
	 * sorted by toConfigFile.
	 */
	private Map<Double, String> cacheScaleCaptions = new HashMap<Double, String>();
	private PrjCoordSys prjCoordSys;
	/**
	 * Boxed flag; toConfigFile calls toString on it, so it must be set before the config is built.
	 */
	private Boolean transparent;
	private StorageType storageType;
	/**
	 * Boxed value; getDPI unboxes it, so calling getDPI before setDPI or a successful load throws
	 * NullPointerException.
	 */
	private Double dpi;
	private Rectangle2D cacheBounds;
	private Rectangle2D indexBounds;
	private String outputFolder;
	/**
	 * Only its isDataFloat flag is used, to add a DataFormat element to the written config.
	 */
	private TerrainInfo terrainInfo;
	/**
	 * Written as key/value pairs by toConfigFile; loadConfigFile does not read them back.
	 */
	private Map<String, String> userExtendFields;
	/**
	 * Taken from the location of the config file that was last written or loaded; getTilePath
	 * chooses between it and cacheName.
	 */
	private String cacheFolderName;

	@Override
	public String getCacheName() {
		return this.cacheName;
	}

	@Override
	public void setCacheName(String cacheName) {
		this.cacheName = cacheName;
	}

	@Override
	public OutputFormat getTileFormat() {
		return this.tileFormat;
	}

	@Override
	public void setTileFormat(OutputFormat outputFormat) {
		this.tileFormat = outputFormat;
	}

	@Override
	public int getTileSize() {
		return this.tileSize;
	}

	@Override
	public void setTileSize(int tileSize) {
		this.tileSize = tileSize;
	}

	@Override
	public String getHashCode() {
		return this.tileHashCode;
	}

	@Override
	public void setHashCode(String hashCode) {
		this.tileHashCode = hashCode;
	}

	@Override
	public Map<Double, String> getCacheScaleCaptions() {
		return this.cacheScaleCaptions;
	}

	@Override
	public void setCacheScaleCaptions(Double[] scales) {
		// The map is cleared first, so the containsKey check only skips duplicates inside the
		// given array.
		cacheScaleCaptions.clear();
		for (Double d : scales) {
			if (!cacheScaleCaptions.containsKey(d)) {
				// The caption is the truncated reciprocal, e.g. 0.25 gives 1/0.25 = 4 and "4". A
				// null element throws NullPointerException when unboxed.
				cacheScaleCaptions.put(d, String.valueOf((int) (1 / d)));
			}
		}

	}

	@Override
	public PrjCoordSys getPrjCoordSys() {
		return this.prjCoordSys;
	}

	@Override
	public void setPrjCoordSys(PrjCoordSys prjCoordSys) {
		this.prjCoordSys = prjCoordSys;
	}

	@Override
	public void setDPI(double dpi) {
		this.dpi = dpi;
	}

	@Override
	public double getDPI() {
		return this.dpi.doubleValue();
	}

	@Override
	public void setStorageType(StorageType storage) {
		this.storageType = storage;
	}

	@Override
	public StorageType getStorageType() {
		return this.storageType;
	}

	@Override
	public Rectangle2D getCacheBounds() {
		return this.cacheBounds;
	}

	@Override
	public void setCacheBounds(Rectangle2D cacheBounds) {
		this.cacheBounds = cacheBounds;
	}

	@Override
	public Rectangle2D getIndexBounds() {
		return this.indexBounds;
	}

	@Override
	public void setIndexBounds(Rectangle2D indexBounds) {
		this.indexBounds = indexBounds;
	}

	public String getOutputFolder() {
		return this.outputFolder;
	}

	@Override
	public void setOutputFolder(String outputFolder) {
		this.outputFolder = outputFolder;
	}

	@Override
	public Boolean getTransparent() {
		return this.transparent;
	}

	@Override
	public void setTransparent(Boolean transparent) {
		this.transparent = transparent;
	}

	/**
	 * True only when the size equals the one configured for this cache; any other size is
	 * rejected.
	 */
	public boolean checkTileSizeAvailable(int tileSize) {
		boolean result = false;
		if (this.tileSize == tileSize) {
			result = true;
		}
		return result;
	}

	@Override
	public void terrainInfo(TerrainInfo terrainInfo) {
		this.terrainInfo = terrainInfo;
	}

	@Override
	public void userExtendFields(Map<String, String> userExtendFields) {
		this.userExtendFields = userExtendFields;
	}

	@Override
	public void dispose() {
	}

	/**
	 * Builds outputFolder/folder/<format code>_<size>_<hash>/<caption>/<row block>/<col block>,
	 * then either /<row>x<col>.<ext> or .cf. Example with outputFolder "/data", cacheName and
	 * cacheFolderName both "world", PNG, 256, hash "ab12", scale 0.25 (caption "4"), row 300, col
	 * 5 and Original storage: "/data/world/P_256_ab12/4/2/0/300x5.png" with '/' as separator. A
	 * scale of zero or below gives "", and a null scale throws when unboxed.
	 */
	@Override
	public String getTilePath(Double scale, int row, int col) {
		if (scale <= 0) {
			return "";
		}

		StringBuilder path = new StringBuilder();
		path.append(outputFolder);
		// outputFolder must be non-null. A separator is added only when the folder does not
		// already end in one.
		if (!outputFolder.endsWith("/") && !outputFolder.endsWith("\\")) {
			path.append(fileSeparator);
		}
		// Uses cacheFolderName when it equals cacheName. If cacheFolderName is null or empty, or a
		// folder named cacheName exists under outputFolder, it uses cacheName. Otherwise it uses
		// cacheFolderName.
		if(StringUtils.equals(this.cacheFolderName, this.cacheName)) {
			path.append(this.cacheFolderName);
		} else if(StringUtils.isEmpty(this.cacheFolderName) || new File(this.outputFolder, this.cacheName).exists()) {
			path.append(this.cacheName);
		} else {
			path.append(this.cacheFolderName);
		}
		path.append(fileSeparator);
		path.append(getFormatCode(tileFormat));
		path.append("_");
		path.append(tileSize);
		path.append("_");
		path.append(tileHashCode);
		path.append(fileSeparator);
		// The lookup needs exact Double equality. A scale not in the map falls back to the same
		// truncated reciprocal that setCacheScaleCaptions uses.
		if (cacheScaleCaptions.containsKey(scale)) {
			path.append(cacheScaleCaptions.get(scale));
		} else {
			path.append(((int) (1 / scale)));
		}
		path.append(fileSeparator);

		// Rows and columns are grouped 128 per folder. Integer division truncates toward zero, so
		// negatives subtract one: row 300 gives 2 and row -5 gives 0 - 1 = -1.
		path.append(row < 0 ? (row / 128) - 1 : row / 128);
		path.append(fileSeparator);
		path.append(col < 0 ? (col / 128) - 1 : col / 128);
		// Only Original storage puts each tile in its own file. Any other storage type ends the
		// path at the block level with a .cf file.
		if (storageType == StorageType.Original) {
			path.append(fileSeparator);
			path.append(row);
			path.append("x");
			path.append(col);
			path.append(getFormatExtension(tileFormat));
		} else {
			path.append(".cf");
		}
		return path.toString();
	}

	@Override
	public byte[] getTileFromCompactFile(File compactFile, String password, int x, int y) {
		// Returns null for every input.
		return null;
	}

	@Override
	public Boolean toConfigFile(String outputFile) throws Exception {
		File output = new File(outputFile);
		// cacheFolderName is set from the output path before the content is built, so later
		// getTilePath calls use it even if the write then fails.
		this.cacheFolderName = getCacheFolderName(output);
		
		String content = toConfigFile();
		// The file is written in UTF-8, matching the encoding declared in the XML header.
		FileUtils.write(output.getAbsoluteFile(), content, "UTF-8");
		return true;
	}
	
	@Override
	public Boolean infIsValid(String cacheFolder) {
		// The path is treated as the config file itself. A successful check also loads its values
		// into this writer's fields but, unlike fromConfigFile, leaves cacheFolderName unchanged.
		File inf = new File(cacheFolder);
		if(!inf.exists()) {
			return false;
		}
		return loadConfigFile(inf);
	}

	/**
	 * Reads the whole file as UTF-8, checks the root marker and version, then parses fields in
	 * order. A missing tag yields "", which makes the number or enum parsing throw. Any exception
	 * is printed and turns into false. Fields assigned before the failure keep their new values.
	 */
	private Boolean loadConfigFile(File infFile) {
		try {
			// The buffer is sized from the file length cast to int, and a single read call is used
			// to fill it.
			byte[] buffer = new byte[(int) infFile.length()];
			try (FileInputStream fis = new FileInputStream(infFile)) {
				fis.read(buffer);
			} 
			String xmlContent = new String(buffer, "UTF-8");
			if(!xmlContent.contains("<SuperMapCache>")) {
				return false;
			}
			
			// 版本号必须是5.0
			String version = extractTagValue(xmlContent, "sml:Version", true);
			// A missing Version tag gives "", so Double.valueOf throws and the load returns false.
			double dVer = Double.valueOf(version);
			if(dVer != 5.0) {
				return false;
			}
			
			// 设置缓存名称
			String cacheName = extractTagValue(xmlContent, "sml:CacheName", true);
			this.cacheName = cacheName;
			
			// 设置hash code
			String hashCode = extractTagValue(xmlContent, "sml:HashCode", true);
			this.tileHashCode = hashCode;
			
			// 设置投影信息
			String projXml = extractTagValue(xmlContent, "sml:CoordinateReferenceSystem", false);
			// If the element is empty or self-closing, its start tag is not found and "" is passed
			// on. parseCoordSys then throws on the empty Units value, so the load returns false.
			PrjCoordSys prjCoordSys = parseCoordSys(projXml);
			this.prjCoordSys = prjCoordSys;
			
			// 设置图片格式
			String imageTypeXml = extractTagValue(xmlContent, "sml:ImageType", true);
			// The text must match an OutputFormat constant name exactly, or Enum.valueOf throws.
			OutputFormat outputFormat = Enum.valueOf(OutputFormat.class, imageTypeXml);
			this.tileFormat = outputFormat;
			
			// 背景色
			String defaultColorXml = extractTagValue(xmlContent, "sml:DefaultColor", true);
			// Each channel is hex after removing "0x", e.g. "0xFF" gives 255. All four must parse
			// or the load fails.
			int r = Integer.valueOf(extractTagValue(defaultColorXml, "sml:Red", true).replaceAll("0x", ""), 16);
			int g = Integer.valueOf(extractTagValue(defaultColorXml, "sml:Green", true).replaceAll("0x", ""), 16);
			int b = Integer.valueOf(extractTagValue(defaultColorXml, "sml:Blue", true).replaceAll("0x", ""), 16);
			int a = Integer.valueOf(extractTagValue(defaultColorXml, "sml:Alpha", true).replaceAll("0x", ""), 16);
			
			// 是否透明
			String transparent = extractTagValue(xmlContent, "sml:Transparent", true);
			// Boolean.valueOf ignores case, so the "TRUE" written by toConfigFile reads back as
			// true, and any other text gives false.
			this.transparent = Boolean.valueOf(transparent);
			
			 // 压缩率
			String imageCompressXml = extractTagValue(xmlContent, "sml:ImageCompress", true);
			// 填充边界
			String fillMarginXml = extractTagValue(xmlContent, "sml:FillMargin", true);
			
			// 存储方式
			String storageTypeXml = extractTagValue(xmlContent, "sml:StorageType", true);
			// Must name a StorageType constant exactly.
			StorageType storageType = Enum.valueOf(StorageType.class, storageTypeXml);
			this.storageType = storageType;
			
			// 缓存类型
			String tileTypeXml = extractTagValue(xmlContent, "sml:TileType", true);
			// 是否使用HashCode
			String hashCodeEnableddXml = extractTagValue(xmlContent, "sml:HashCodeEnabled", true);
			
			// 瓦片大小
			String imageSize = extractTagValue(xmlContent, "sml:ImageSize", true);
			// ImageSize must be a plain integer.
			this.tileSize = Integer.valueOf(imageSize);
			
			// 缓存的最大范围
			String boundsXml = extractTagValue(xmlContent, "sml:Bounds", true);
			Double left = Double.valueOf(extractTagValue(boundsXml, "sml:Left", true));
			Double top = Double.valueOf(extractTagValue(boundsXml, "sml:Top", true));
			Double right = Double.valueOf(extractTagValue(boundsXml, "sml:Right", true));
			Double bottom = Double.valueOf(extractTagValue(boundsXml, "sml:Bottom", true));
			// The constructor takes left, bottom, right, top, not the order in which the tags were
			// read.
			Rectangle2D rect = new Rectangle2D(left, bottom, right, top);
			this.cacheBounds = rect;
			
			// DPI信息
			String coordRatio = extractTagValue(xmlContent, "sml:CoordRatio", true);
			double temp = Double.valueOf(coordRatio);
			// The ratio is multiplied by 25.4. The fixed 3.7795275590551185 written by
			// toConfigFile reloads as about 96.
			double dpi = temp * 25.4;
			this.dpi = dpi;
			
			// 缓存的索引信息
			String indexRectXml = extractTagValue(xmlContent, "sml:IndexBounds", true);
			left = Double.valueOf(extractTagValue(indexRectXml, "sml:Left", true));
			top = Double.valueOf(extractTagValue(indexRectXml, "sml:Top", true));
			right = Double.valueOf(extractTagValue(indexRectXml, "sml:Right", true));
			bottom = Double.valueOf(extractTagValue(indexRectXml, "sml:Bottom", true));
			Rectangle2D indexRect = new Rectangle2D(left, bottom, right, top);
			this.indexBounds =  indexRect;
			
			// 缓存的地图范围
			String mapRectXml = extractTagValue(xmlContent, "sml:MapBounds", true);
			// These values must parse as numbers or the load fails.
			left = Double.valueOf(extractTagValue(mapRectXml, "sml:Left", true));
			top = Double.valueOf(extractTagValue(mapRectXml, "sml:Top", true));
			right = Double.valueOf(extractTagValue(mapRectXml, "sml:Right", true));
			bottom = Double.valueOf(extractTagValue(mapRectXml, "sml:Bottom", true));
			
			// 缓存支持的比例尺
			String scalesXml = extractTagValue(xmlContent, "sml:Scales", true);
			// Cleared so that scales from an earlier config do not stay mixed in.
			this.cacheScaleCaptions.clear();
			// Each pass takes the first whole Scale block, tags included. If a value repeats, its
			// first caption is kept. A malformed block makes Double.valueOf throw, which ends the
			// load with false.
			while(scalesXml.contains("sml:Scale")) {
				String scaleXml = extractTagValue(scalesXml, "sml:Scale", false);
				Double scaleValue = Double.valueOf(extractTagValue(scaleXml, "sml:Value", true));
				String caption = extractTagValue(scaleXml, "sml:Caption", true);
				if(!this.cacheScaleCaptions.containsKey(scaleValue)) {
					this.cacheScaleCaptions.put(scaleValue, caption);
				}
				// Each parsed Scale block is removed so the loop advances. replace treats the
				// block as literal text; without this removal the loop never ends.
				scalesXml = scalesXml.replace(scaleXml, "");
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public Boolean fromConfigFile(String infFile) {
		// A missing file returns false and leaves every field unchanged.
		File inf = new File(infFile);
		if(!inf.exists()) {
			return false;
		}
		
		// Set before loading, so it changes even when the load then fails.
		this.cacheFolderName = getCacheFolderName(inf);
		return loadConfigFile(inf);
	}
	
	/**
	 * For a .sci file, returns the parent directory's name, e.g. "a/world/world.sci" gives
	 * "world". For any other file it returns the grandparent's name, e.g. "a/world/x/c.inf" gives
	 * "world". A path with too few parent directories throws NullPointerException.
	 */
	private String getCacheFolderName(File infFile) {
		String cacheFolderName = "";
		if(infFile.getName().endsWith(".sci")) {
			cacheFolderName = infFile.getParentFile().getName();
		} else {
			cacheFolderName = infFile.getParentFile().getParentFile().getName();
		}
		return cacheFolderName;
	}

	/**
	 * Ignores its arguments; no tile data is stored.
	 */
	@Override
	public void writeTileToCompactFile(Tile tile, byte[] tileData) {

	}

	/**
	 * 从xml节点text中获取节点tag的值，如果isNodeText为true则获取的是节点的值，如果为false则返回的是该标签本身
	 * 例如原text的值为 <root><child>Hello</child></root> tag的值为 child
	 * isNodeText的值为true就会返回Hello，isNodeText的值为false就会返回<child>Hello</child>
	 * 
	 * @param text       文本内容
	 * @param nodeName   标签/属性/名称
	 * @param isNodeText 获取节点值
	 * @return 从节点中获取到的值
	 */
	private String extractTagValue(String text, String nodeName, Boolean isNodeText) {
		// A null text or tag name throws NullPointerException rather than returning "".
		if (text.isEmpty() || nodeName.isEmpty()) {
			return "";
		}

		// Only bare tags are matched. "<sml:HashCode />" or a tag with attributes is not found and
		// gives "".
		String start = "<" + nodeName + ">";
		String end = "</" + nodeName + ">";
		int startIndex = text.indexOf(start);
		if (startIndex < 0) {
			return "";
		}

		// The search for the end tag starts at the start tag, so an earlier closing tag is
		// ignored.
		int endIndex = text.indexOf(end, startIndex);
		if (endIndex < 0 || endIndex <= startIndex) {
			return "";
		}

		// 同名标签嵌套时，取下一个结束标签
		int nextStart = text.indexOf(start, startIndex + 1);
		if (nextStart >= 0 && nextStart < endIndex) {
			int nextEnd = text.indexOf(end, endIndex + 1);
			if (nextEnd >= 0) {
				endIndex = nextEnd;
			}
		}

		if (isNodeText) {
			// Returns only the text between the tags.
			return text.substring(startIndex + start.length(), endIndex);
		}

		// Returns the whole element, tags included.
		return text.substring(startIndex, endIndex + end.length());
	}

	private String getFormatCode(OutputFormat format) {
		String note = "";
		// A null format throws NullPointerException. A format not listed gives "".
		switch (format) {
		case JPG:
			note = "J";
			break;
		case PNG:
			note = "P";
			break;
		case GIF:
			note = "G";
			break;
		case JPG_PNG:
			note = "JP";
			break;
		default:
			break;
		}
		return note;
	}

	private String getFormatExtension(OutputFormat format) {
		String extension = "";
		switch (format) {
		case JPG:
			extension = ".jpg";
			break;
		// JPG_PNG tiles get the .jpg extension.
		case JPG_PNG:
			extension = ".jpg";
			break;
		case PNG:
			extension = ".png";
			break;
		case GIF:
			extension = ".gif";
			break;
		default:
			break;
		}

		return extension;
	}

	@Override
	public String toConfigFile() {
		StringBuilder builder = new StringBuilder();
		builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		builder.append("<SuperMapCache>\n");
		builder.append("<sml:Version>5.0</sml:Version>\n");
		builder.append("<sml:MinorVersion>1</sml:MinorVersion>\n");
		builder.append("<sml:VersionRequired>5.0</sml:VersionRequired>\n");
		builder.append(String.format("<sml:CacheName>%s</sml:CacheName>\n", this.cacheName));
		builder.append("<sml:Provider/>\n");
		builder.append(String.format("<sml:MapName>%s</sml:MapName>\n", this.cacheName));
		// A null or empty hash writes a self-closing tag. extractTagValue does not match that, so
		// it reads back as "".
		if (StringUtils.isEmpty(this.tileHashCode)) {
			builder.append("<sml:HashCode />\n");
		} else {
			builder.append(String.format("<sml:HashCode>%s</sml:HashCode>\n", this.tileHashCode));
		}
		
		builder.append(buildCoordSysXml());

		builder.append(String.format("<sml:ImageType>%s</sml:ImageType>\n", tileFormat.toString()));
		builder.append("<sml:DefaultColor>\n");
		builder.append(
				"<sml:Red>0xFF</sml:Red>\n<sml:Green>0xFF</sml:Green>\n<sml:Blue>0xFF</sml:Blue>\n<sml:Alpha>0xFF</sml:Alpha>\n");
		builder.append("</sml:DefaultColor>\n");
		builder.append(
				String.format("<sml:Transparent>%s</sml:Transparent>\n", transparent.toString().toUpperCase()));
		builder.append("<sml:ImageCompress>75</sml:ImageCompress>\n");
		builder.append("<sml:FillMargin>FALSE</sml:FillMargin>\n");
		builder.append(String.format("<sml:StorageType>%s</sml:StorageType>\n", StorageType.Original.toString()));
		builder.append("<sml:TileType>LOCAL</sml:TileType>\n");
		builder.append("<sml:HashCodeEnabled>FALSE</sml:HashCodeEnabled>\n");
		builder.append(String.format("<sml:ImageSize>%d</sml:ImageSize>\n", tileSize));
		// Locale.ROOT keeps '.' as the decimal separator whatever the default locale, so
		// Double.valueOf can parse the value back.
		builder.append(String.format(Locale.ROOT,
				"<sml:Bounds>\n<sml:Left>%.20f</sml:Left>\n<sml:Top>%.20f</sml:Top>\n<sml:Right>%.20f</sml:Right>\n<sml:Bottom>%.20f</sml:Bottom>\n</sml:Bounds>\n",
				cacheBounds.getLeft(), cacheBounds.getTop(), cacheBounds.getRight(), cacheBounds.getBottom()));
		// Fixed value; loadConfigFile multiplies it by 25.4 to get the dpi, and the dpi field is
		// not used here.
		builder.append(String.format(Locale.ROOT, "<sml:CoordRatio>%.20f</sml:CoordRatio>\n", 3.7795275590551185));
		builder.append(String.format(Locale.ROOT,
				"<sml:IndexBounds>\n<sml:Left>%.20f</sml:Left>\n<sml:Top>%.20f</sml:Top>\n<sml:Right>%.20f</sml:Right>\n<sml:Bottom>%.20f</sml:Bottom>\n</sml:IndexBounds>\n",
				indexBounds.getLeft(), indexBounds.getTop(), indexBounds.getRight(), indexBounds.getBottom()));
		builder.append(String.format(Locale.ROOT,
				"<sml:MapBounds>\n<sml:Left>%.20f</sml:Left>\n<sml:Top>%.20f</sml:Top>\n<sml:Right>%.20f</sml:Right>\n<sml:Bottom>%.20f</sml:Bottom>\n</sml:MapBounds>\n",
				cacheBounds.getLeft(), cacheBounds.getTop(), cacheBounds.getRight(), cacheBounds.getBottom()));
		builder.append("<sml:Scales>\n");
		List<Map.Entry<Double, String>> scales = new ArrayList<Map.Entry<Double, String>>();
		for (Map.Entry<Double, String> entry : cacheScaleCaptions.entrySet()) {
			scales.add(entry);
		}
		// Sorts entries ascending by scale, so 0.0001 is written before 0.0002.
		Collections.sort(scales, new Comparator<Map.Entry<Double, String>>() {
			@Override
			public int compare(Map.Entry<Double, String> o1, Map.Entry<Double, String> o2) {
				if (o1.getKey() > o2.getKey()) {
					return 1;
				}
				return -1;
			}
		});
		for (Map.Entry<Double, String> entry : scales) {
			builder.append("<sml:Scale>\n");
			// Thirty decimals keep small scales readable, e.g. 0.25 becomes
			// "0.250000000000000000000000000000".
			builder.append(String.format(Locale.ROOT, "<sml:Value>%.30f</sml:Value>\n", entry.getKey()));
			builder.append(String.format("<sml:Caption>%s</sml:Caption>\n", entry.getValue()));
			builder.append("</sml:Scale>\n");
		}
		builder.append("</sml:Scales>\n");
		builder.append("<sml:ClipRegion/>\n");
		if (terrainInfo != null) {
			// FLOAT when the terrain data is floating point, otherwise SHORT; loadConfigFile does
			// not read this element.
			builder.append(String.format("<sml:DataFormat>%s</sml:DataFormat>\n", terrainInfo.isDataFloat ? "FLOAT" : "SHORT"));
		}

		// 增加用户自定义字段
		if (this.userExtendFields != null) {
			builder.append("<sml:UserExtendFields>\n");
			for (Map.Entry<String, String> entry : this.userExtendFields.entrySet()) {
				builder.append("<sml:UserExtendField>\n");
				builder.append("<sml:Key>" + entry.getKey() + "</sml:Key>\n");
				builder.append("<sml:Value>" + entry.getValue() + "</sml:Value>\n");
				builder.append("</sml:UserExtendField>\n");
			}
			builder.append("</sml:UserExtendFields>\n");
		}

		builder.append("</SuperMapCache>\n");
		return builder.toString();
	}
	
	private String buildCoordSysXml() {
		// A null coordinate system writes a self-closing element, and loadConfigFile cannot parse
		// that back.
		if(this.prjCoordSys == null) {
			return "<sml:CoordinateReferenceSystem />";
		}
		StringBuilder builder = new StringBuilder();
		builder.append("<sml:CoordinateReferenceSystem>\n");
		// The top-level name tag is lower-case "sml:name" while nested ones use "sml:Name".
		// extractTagValue is case sensitive, so parseCoordSys must keep the same spelling.
		builder.append(String.format("<sml:Nameset>\n<sml:name>%s</sml:name>\n</sml:Nameset>\n", prjCoordSys.name));
		builder.append(String.format("<sml:Type>%d</sml:Type>\n", prjCoordSys.type.value()));
		builder.append(String.format("<sml:Units>%s</sml:Units>\n", prjCoordSys.coordUnit.toString()));
		// When coordSystem is set, its datum, spheroid and primeMeridian must all be non-null or
		// this throws NullPointerException.
		if(prjCoordSys.coordSystem != null) {
			builder.append("<sml:GeographicCoordinateSystem>\n");
			builder.append(String.format("<sml:Nameset>\n<sml:Name>%s</sml:Name>\n</sml:Nameset>\n", prjCoordSys.coordSystem.name));
			builder.append(String.format("<sml:Type>%d</sml:Type>\n", prjCoordSys.coordSystem.type.value()));
			builder.append(String.format("<sml:Units>%s</sml:Units>\n", prjCoordSys.coordSystem.unit.toString()));
			Datum datum = prjCoordSys.coordSystem.datum;
			builder.append("<sml:HorizonalGeodeticDatum>\n");
			builder.append(String.format("<sml:Nameset>\n<sml:Name>%s</sml:Name>\n</sml:Nameset>\n", datum.name));
			builder.append(String.format("<sml:Type>%d</sml:Type>\n", datum.type.value()));
			builder.append("<sml:Ellipsoid>\n");
			builder.append(String.format("<sml:Nameset>\n<sml:Name>%s</sml:Name>\n</sml:Nameset>\n", datum.spheroid.name));
			builder.append(String.format("<sml:Type>%d</sml:Type>\n", datum.spheroid.type.value()));
			builder.append(String.format(Locale.ROOT, "<sml:SemiMajorAxis>%.20f</sml:SemiMajorAxis>\n", datum.spheroid.axis));
			// Stores 1/flatten, which parseCoordSys inverts back. A flatten of 0 formats as
			// Infinity, which parses back and inverts to 0.
			builder.append(String.format(Locale.ROOT, "<sml:InverseFlattening>%.20f</sml:InverseFlattening>\n", (1 / datum.spheroid.flatten)));
			builder.append("</sml:Ellipsoid>\n");
			builder.append("</sml:HorizonalGeodeticDatum>\n");
			PrimeMeridian primeMeridan = prjCoordSys.coordSystem.primeMeridian;
			builder.append("<sml:PrimeMeridian>\n");
			builder.append(String.format("<sml:Nameset>\n<sml:Name>%s</sml:Name>\n</sml:Nameset>\n", primeMeridan.name));
			builder.append(String.format("<sml:Type>%d</sml:Type>\n", primeMeridan.type.value()));
			// This inner element has the same name as its parent, which relies on the nesting rule
			// in extractTagValue when read back.
			builder.append(String.format(Locale.ROOT, "<sml:PrimeMeridian>%.20f</sml:PrimeMeridian>\n", primeMeridan.longitudeValue));
			builder.append("</sml:PrimeMeridian>\n");
			builder.append("</sml:GeographicCoordinateSystem>\n");
		}
		
		Projection projection = prjCoordSys.projection;
		// A missing projection is written as a nonprojection with an empty name, so parseCoordSys
		// always finds a MapProjection section.
		if(projection == null) {
			projection = new Projection();
			projection.type = ProjectionType.PRJ_NONPROJECTION;
		}
		builder.append("<sml:MapProjection>\n");
		builder.append(String.format("<sml:Nameset>\n<sml:Name>%s</sml:Name>\n</sml:Nameset>\n", nullToEmpty(projection.name)));
		builder.append(String.format("<sml:Type>%d</sml:Type>\n", projection.type.value()));
		builder.append("</sml:MapProjection>\n");
		
		PrjParameter prjParam = this.prjCoordSys.projectionParam;
		// A missing parameter set is written from a new PrjParameter whose false easting and
		// northing are 0.
		if(prjParam == null) {
			prjParam = new PrjParameter();
			prjParam.falseEasting = 0.0;
			prjParam.falseNorthing = 0.0;
		}
		builder.append("<sml:Parameters>\n");
		builder.append(String.format(Locale.ROOT, "<sml:FalseEasting>%.20f</sml:FalseEasting>\n", prjParam.falseEasting));
		builder.append(String.format(Locale.ROOT, "<sml:FalseNorthing>%.20f</sml:FalseNorthing>\n", prjParam.falseNorthing));
		builder.append(String.format(Locale.ROOT, "<sml:CentralMeridian>%.20f</sml:CentralMeridian>\n", prjParam.centralMeridian));
		builder.append(String.format(Locale.ROOT, "<sml:StandardParallel1>%.20f</sml:StandardParallel1>\n", prjParam.firstStandardParallel));
		builder.append(String.format(Locale.ROOT, "<sml:StandardParallel2>%.20f</sml:StandardParallel2>\n", prjParam.secondStandardParallel));
		builder.append(String.format(Locale.ROOT, "<sml:ScaleFactor>%.20f</sml:ScaleFactor>\n", prjParam.scaleFactor));
		builder.append(String.format(Locale.ROOT, "<sml:CentralParallel>%.20f</sml:CentralParallel>\n", prjParam.centralParallel));
		builder.append(String.format(Locale.ROOT, "<sml:Azimuth>%.20f</sml:Azimuth>\n", prjParam.azimuth));
		builder.append(String.format(Locale.ROOT, "<sml:FirstPointLongitude>%.20f</sml:FirstPointLongitude>\n", prjParam.firstPointLongitude));
		builder.append(String.format(Locale.ROOT, "<sml:SecondPointLongitude>%.20f</sml:SecondPointLongitude>\n", prjParam.secondPointLongitude));
		builder.append("</sml:Parameters>\n");
		builder.append("</sml:CoordinateReferenceSystem>\n");
		return builder.toString();
	}
	
	/**
	 * Lets a null name be written as an empty element instead of the text "null".
	 */
	private String nullToEmpty(Object obj) {
		if(obj == null) {
			return "";
		}
		
		return obj.toString();
	}

	/**
	 * Reads the XML back into a PrjCoordSys. Every value is the first match of its tag, so the
	 * write order in buildCoordSysXml decides which value is found. A missing numeric or enum tag
	 * throws, and loadConfigFile turns that into false.
	 */
	private PrjCoordSys parseCoordSys(String projXml) {
		PrjCoordSys prjCoordSys = new PrjCoordSys();

		// 地图单位
		prjCoordSys.coordUnit = Unit.valueOf(extractTagValue(projXml, "sml:Units", true));
		// The distance unit always starts equal to the coordinate unit.
		prjCoordSys.distanceUnit = prjCoordSys.coordUnit;

		// 投影坐标系名称
		String nameXml = extractTagValue(projXml, "sml:Nameset", true);
		prjCoordSys.name = extractTagValue(nameXml, "sml:name", true);

		// 投影坐标系统类型
		prjCoordSys.type = PrjCoordSysType.valueOf(Integer.parseInt(extractTagValue(projXml, "sml:Type", true)));

		// 地理坐标系
		String geoCoordSysXml = extractTagValue(projXml, "sml:GeographicCoordinateSystem", true);
		// The geographic section is optional and is parsed only when it has non-blank content.
		if (StringUtils.isNotBlank(geoCoordSysXml)) {
			prjCoordSys.coordSystem = new CoordSys();
			nameXml = extractTagValue(geoCoordSysXml, "sml:Nameset", true);
			prjCoordSys.coordSystem.name = extractTagValue(nameXml, "sml:Name", true);
			prjCoordSys.coordSystem.type = CoordSysType.valueOf(Integer.parseInt(extractTagValue(geoCoordSysXml, "sml:Type", true)));
			prjCoordSys.coordSystem.unit = Unit.valueOf(extractTagValue(geoCoordSysXml, "sml:Units", true));

			// 地理坐标系大地基准
			String geodeticDatumXml = extractTagValue(geoCoordSysXml, "sml:HorizonalGeodeticDatum", true);
			prjCoordSys.coordSystem.datum = new Datum();
			nameXml = extractTagValue(geodeticDatumXml, "sml:Nameset", true);
			prjCoordSys.coordSystem.datum.name = extractTagValue(nameXml, "sml:Name", true);
			prjCoordSys.coordSystem.datum.type = DatumType
					.valueOf(Integer.parseInt(extractTagValue(geodeticDatumXml, "sml:Type", true)));

			// 椭球体
			String ellipsoidXml = extractTagValue(geodeticDatumXml, "sml:Ellipsoid", true);
			prjCoordSys.coordSystem.datum.spheroid = new Spheroid();
			nameXml = extractTagValue(ellipsoidXml, "sml:Nameset", true);
			prjCoordSys.coordSystem.datum.spheroid.name = extractTagValue(nameXml, "sml:Name", true);
			prjCoordSys.coordSystem.datum.spheroid.type = SpheroidType
					.valueOf(Integer.parseInt(extractTagValue(ellipsoidXml, "sml:Type", true)));
			prjCoordSys.coordSystem.datum.spheroid.axis = Double
					.parseDouble(extractTagValue(ellipsoidXml, "sml:SemiMajorAxis", true));
			prjCoordSys.coordSystem.datum.spheroid.flatten = 1
					/ Double.parseDouble(extractTagValue(ellipsoidXml, "sml:InverseFlattening", true));

			// 本初子午线
			String primeMeridianXml = extractTagValue(geoCoordSysXml, "sml:PrimeMeridian", true);
			prjCoordSys.coordSystem.primeMeridian = new PrimeMeridian();
			nameXml = extractTagValue(primeMeridianXml, "sml:Nameset", true);
			prjCoordSys.coordSystem.primeMeridian.name = extractTagValue(nameXml, "sml:Name", true);
			prjCoordSys.coordSystem.primeMeridian.type = PrimeMeridianType
					.valueOf(Integer.parseInt(extractTagValue(primeMeridianXml, "sml:Type", true)));
			prjCoordSys.coordSystem.primeMeridian.longitudeValue = Double
					.parseDouble(extractTagValue(primeMeridianXml, "sml:PrimeMeridian", true));

			// Starts as longitude/latitude; a real projection below changes it to a projection
			// type.
			prjCoordSys.coordSystem.spatialRefType = SpatialRefType.SPATIALREF_EARTH_LONGITUDE_LATITUDE;
		}

		// 投影
		String projectionXml = extractTagValue(projXml, "sml:MapProjection", true);
		if (StringUtils.isNotBlank(projectionXml)) {
			prjCoordSys.projection = new Projection();
			nameXml = extractTagValue(projectionXml, "sml:Nameset", true);
			prjCoordSys.projection.name = extractTagValue(nameXml, "sml:Name", true);
			prjCoordSys.projection.type = ProjectionType.valueOf(Integer.parseInt(extractTagValue(projectionXml, "sml:Type", true)));

			// PRJ_NONPROJECTION keeps the longitude/latitude type.
			if (prjCoordSys.coordSystem != null && !ProjectionType.PRJ_NONPROJECTION.equals(prjCoordSys.projection.type)) {
				prjCoordSys.coordSystem.spatialRefType = SpatialRefType.SPATIALREF_EARTH_PROJECTION;
			}
		}

		// 投影参数
		String projectionParametersXml = extractTagValue(projXml, "sml:Parameters", true);
		// Parameters are parsed whenever a MapProjection section is present. Each parameter tag
		// must then parse as a number.
		if (StringUtils.isNotBlank(projectionXml)) {
			prjCoordSys.projectionParam = new PrjParameter();
			prjCoordSys.projectionParam.falseEasting = Double
					.parseDouble(extractTagValue(projectionParametersXml, "sml:FalseEasting", true));
			prjCoordSys.projectionParam.falseNorthing = Double
					.parseDouble(extractTagValue(projectionParametersXml, "sml:FalseNorthing", true));
			prjCoordSys.projectionParam.centralMeridian = Double
					.parseDouble(extractTagValue(projectionParametersXml, "sml:CentralMeridian", true));
			prjCoordSys.projectionParam.firstStandardParallel = Double
					.parseDouble(extractTagValue(projectionParametersXml, "sml:StandardParallel1", true));
			prjCoordSys.projectionParam.secondStandardParallel = Double
					.parseDouble(extractTagValue(projectionParametersXml, "sml:StandardParallel2", true));
			prjCoordSys.projectionParam.scaleFactor = Double
					.parseDouble(extractTagValue(projectionParametersXml, "sml:ScaleFactor", true));
			prjCoordSys.projectionParam.centralParallel = Double
					.parseDouble(extractTagValue(projectionParametersXml, "sml:CentralParallel", true));
			prjCoordSys.projectionParam.azimuth = Double
					.parseDouble(extractTagValue(projectionParametersXml, "sml:Azimuth", true));
			prjCoordSys.projectionParam.firstPointLongitude = Double
					.parseDouble(extractTagValue(projectionParametersXml, "sml:FirstPointLongitude", true));
			prjCoordSys.projectionParam.secondPointLongitude = Double
					.parseDouble(extractTagValue(projectionParametersXml, "sml:SecondPointLongitude", true));
		}

		// With a geographic system and no real projection (absent, none or unknown), the
		// coordinate unit is taken from the geographic system.
		if (prjCoordSys.coordSystem != null && (prjCoordSys.projection == null
				|| prjCoordSys.projection.type.equals(ProjectionType.PRJ_NONPROJECTION)
				|| prjCoordSys.projection.type.equals(ProjectionType.PRJ_UNKNOWN))) {
			prjCoordSys.coordUnit = prjCoordSys.coordSystem.unit;
		}

		// epsgcode
		prjCoordSys.epsgCode = PrjCoordSysConversionTool.getEpsgCode(prjCoordSys);
		// A negative code triggers a second lookup by the geographic system's type.
		if (prjCoordSys.epsgCode < 0 && prjCoordSys.coordSystem != null) {
			prjCoordSys.epsgCode = PrjCoordSysConversionTool.getEpsgCode(prjCoordSys.coordSystem.type);
		}

		return prjCoordSys;
	}
}
