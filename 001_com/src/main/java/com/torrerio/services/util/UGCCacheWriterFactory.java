/*
 * Creates and implements tile-cache writers that hold a cache's settings (name, tile format and
 * size, hash code, scales, projection, bounds, storage type), build the file path of each tile and
 * load or save those settings as an XML config file. The factory picks one of two implementations.
 * CacheWriterUseUgo forwards every setting to a CacheWriter and converts enums and geometry at the
 * boundary. CacheWriterWithoutUgo keeps the settings in its own fields and does the path building,
 * XML writing and tag-by-tag XML parsing itself. In both, fromConfigFile fills the settings that
 * getTilePath later reads, so a config must be loaded or the setters called before paths are
 * requested.
 */
package com.torrerio.services.util;

import com.torrerio.data.processing.CacheWriter;
import com.torrerio.data.processing.TileFormat;
import com.torrerio.data.processing.TileSize;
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
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.tilesource.UGCCacheWriter;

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
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class UGCCacheWriterFactory {

	/**
	 * Chooses the implementation from the running product type: CacheWriterWithoutUgo when it
	 * equals ProductType.iExpress, CacheWriterUseUgo for any other value.
	 */
	public static UGCCacheWriter newInstance(){
		if(ProductTypeUtil.ProductType.iExpress.equals(ProductTypeUtil.getProductType())){
			return new CacheWriterWithoutUgo();
		}
		return new CacheWriterUseUgo();
	}
	
	/**
	 * Lets the caller choose directly: true gives the CacheWriter-backed writer, false the
	 * self-contained one.
	 */
	public static UGCCacheWriter newInstance(boolean useUgo){
		if(useUgo){
			return new CacheWriterUseUgo();
		}
		return new CacheWriterWithoutUgo();
	}
	
	/**
	 * Adapter that stores no settings of its own apart from configPath; every getter and setter
	 * reads or writes the wrapped CacheWriter and translates types on the way.
	 */
	private static class CacheWriterUseUgo implements UGCCacheWriter{

		/**
		 * Holds all cache settings for this adapter, so values set here are read back through the
		 * same object.
		 */
		private CacheWriter cacheWriter = new CacheWriter();
		/**
		 * Path of the last config file passed to fromConfigFile; getTilePath checks its extension
		 * to decide how to build tile paths.
		 */
		private String configPath;
		
		public CacheWriterUseUgo() {}
		
		@Override
		public String getCacheName() {
			return cacheWriter.getCacheName();
		}
		@Override
		public void setCacheName(String value) {
			cacheWriter.setCacheName(value);
		}
		@Override
		public OutputFormat getTileFormat() {
			// Enums are mapped between the two type families by constant name, so OutputFormat and
			// TileFormat must have matching names or valueOf throws IllegalArgumentException.
			return Enum.valueOf(OutputFormat.class, cacheWriter.getTileFormat().toString());
		}
		@Override
		public void setTileFormat(OutputFormat tileFormat) {
			// Same name-based mapping in the other direction, going through TileFormat.parse on
			// the constant's text.
			cacheWriter.setTileFormat((TileFormat) TileFormat.parse(TileFormat.class, tileFormat.toString()));
		}
		@Override
		public int getTileSize() {
			return cacheWriter.getTileSize().value();
		}
		@Override
		public void setTileSize(int tileSize) {
			// Converts the pixel size to a TileSize through its numeric value;
			// checkTileSizeAvailable can be used first to test whether the size is one the enum
			// knows.
			cacheWriter.setTileSize((TileSize) TileSize.parse(TileSize.class, tileSize));
		}
		@Override
		public String getHashCode() {
			return cacheWriter.getHashCode();
		}
		@Override
		public void setHashCode(String value) {
			cacheWriter.setHashCode(value);
		}
		@Override
		public HashMap<Double, String> getCacheScaleCaptions() {
			return cacheWriter.getCacheScaleCaptions();
		}
		@Override
		public void setCacheScaleCaptions(Double[] cacheScales) {
			cacheWriter.setCacheScaleCaptions(cacheScales);
		}
		
		@Override
		public PrjCoordSys getPrjCoordSys() {
			// Geometry and projection objects go through CommontypesConversion in both directions,
			// so the returned object is a converted value, not the CacheWriter's own instance.
			return CommontypesConversion.getPrjCoordSys(cacheWriter.getPrjCoordSys());
		}

		@Override
		public void setPrjCoordSys(PrjCoordSys value) {
			cacheWriter.setPrjCoordSys(CommontypesConversion.getUGOPrjCoordSys(value));
		}

		@Override
		public void setDPI(double value) {
			cacheWriter.setDPI(value);
		}

		@Override
		public double getDPI() {
			return cacheWriter.getDPI();
		}

		@Override
		public void setStorageType(StorageType value) {
			// StorageType exists in both packages, so the target type is fully qualified and
			// matched by constant name.
			cacheWriter.setStorageType((com.torrerio.data.processing.StorageType) com.torrerio.data.processing.StorageType.parse(com.torrerio.data.processing.StorageType.class, value.toString()));
		}

		@Override
		public StorageType getStorageType() {
			return Enum.valueOf(StorageType.class, cacheWriter.getStorageType().toString());
		}

		@Override
		public Rectangle2D getCacheBounds() {
			return CommontypesConversion.getRectangle2D(cacheWriter.getCacheBounds());
		}

		@Override
		public void setCacheBounds(Rectangle2D value) {
			cacheWriter.setCacheBounds(CommontypesConversion.getUGORectangle2D(value));
		}
		
		@Override
		public Rectangle2D getIndexBounds() {
			return CommontypesConversion.getRectangle2D(cacheWriter.getIndexBounds());
		}

		@Override
		public String getOutputFolder() {
			return cacheWriter.getOutputFolder();
		}

		@Override
		public void setOutputFolder(String value) {
			cacheWriter.setOutputFolder(value);
		}

		@Override
		public Boolean getTransparent() {
			return cacheWriter.getTransparent();
		}

		@Override
		public void setTransparent(Boolean value) {
			cacheWriter.setTransparent(value);
		}

		@Override
		public String getTilePath(Double scale, int i, int j) {
			// When settings came from a config file ending in ".sci", the path is rebuilt next to
			// that file: the config's parent folder followed by the last five parts of the
			// CacheWriter's path. Example: config "/c/World.sci" and a CacheWriter path ending
			// "a/b/c/d/e.png" give "/c/a/b/c/d/e.png".
			if(configPath != null && configPath.trim().endsWith(".sci")){
				File f = new File(configPath);
				return f.getParentFile().getPath() + File.separator + getActualTilePath(cacheWriter.getTilePath(scale, i, j));
			}
			return cacheWriter.getTilePath(scale, i, j);
		}
		
		// keeps the file name and its four parent directories
		public String getActualTilePath(String tilePath){
			// Walks up four parents, prefixing each name. Example: "/r/b/c/d/e/f.png" goes f.png,
			// e/f.png, d/e/f.png, c/d/e/f.png, then b/c/d/e/f.png. The input needs at least four
			// parent directories for the walk to finish.
			File file = new File(tilePath);
			String fileName = file.getName();
			for(int i = 0; i < 4; i ++){
				file = file.getParentFile();
				fileName = file.getName() + File.separator + fileName;
			}
			return fileName;
		}

		@Override
		public Boolean toConfigFile(String path) throws Exception {
			// Returns what CacheWriter.ToConfigFile returns for the given path.
			return cacheWriter.ToConfigFile(path);
		}

		@Override
		public Boolean fromConfigFile(String path) {
			// The path is remembered before loading so getTilePath switches to config-relative
			// paths afterwards.
			this.configPath = path;
			return cacheWriter.FromConfigFile(path);
		}

		@Override
		public void setIndexBounds(Rectangle2D value) {
			cacheWriter.setIndexBounds(CommontypesConversion.getUGORectangle2D(value));
		}

		@Override
		public String toConfigFile() {
			// This overload produces no XML text here; the path-taking overload is the one that
			// writes a config through CacheWriter.
			return null;
		}

		@Override
		public boolean checkTileSizeAvailable(int intValue) {
			// Linear scan over every size TileSize defines; true only for an exact match, false
			// otherwise.
			int[] sizes = TileSize.getValues(TileSize.class);
			boolean availableSize = false;
			for (int tileSize:sizes) {
				if (intValue == tileSize) {
					availableSize = true;
					break;
				}
			}
			return availableSize;
		}
		@Override
		public void userExtendFields(Map<String, String> extendFields) {}
		
		@Override
		public void terrainInfo(TerrainInfo info) {}
	}
	
	/**
	 * Self-contained writer: settings live in plain fields, tile paths are assembled by string
	 * building, and the config file is read and written as XML text with simple tag searches
	 * instead of an XML parser.
	 */
	private static class CacheWriterWithoutUgo implements UGCCacheWriter {
	
		private String cacheName;
		private OutputFormat tileFormat;
		private int tileSize;
		private String hashCode;
		/**
		 * Maps a scale value to the folder name used for that scale in tile paths; filled by
		 * setCacheScaleCaptions or fromConfigFile and written out by toConfigFile.
		 */
		private Map<Double, String> cacheScaleCaptions = new HashMap<Double, String>();
		private PrjCoordSys prjCoordSys;
		private Boolean transparent;
		private StorageType storageType;
		/**
		 * Boxed value; fromConfigFile sets it from CoordRatio multiplied by 25.4.
		 */
		private Double dpi;
		private Rectangle2D cacheBounds;
		private Rectangle2D indexBounds;
		private String outputFolder;
		private TerrainInfo terrainInfo;
		/**
		 * Optional key/value pairs; when non-null, toConfigFile writes them as UserExtendField
		 * elements.
		 */
		private Map<String, String> userExtendFields;
		@Override
		public String getCacheName() {
			return this.cacheName;
		}

		@Override
		public void setCacheName(String value) {
			this.cacheName = value;
		}

		@Override
		public OutputFormat getTileFormat() {
			return this.tileFormat;
		}

		@Override
		public void setTileFormat(OutputFormat tileFormat) {
			this.tileFormat = tileFormat;
		}

		@Override
		public int getTileSize() {
			return this.tileSize;
		}

		@Override
		public void setTileSize(int value) {
			this.tileSize = value;
		}

		@Override
		public String getHashCode() {
			return this.hashCode;
		}

		@Override
		public void setHashCode(String value) {
			this.hashCode = value;
		}

		@Override
		public Map<Double, String> getCacheScaleCaptions() {
			return this.cacheScaleCaptions;
		}

		@Override
		public void setCacheScaleCaptions(Double[] cacheScales) {
			// Replaces the whole map, so scales left out of the new array lose their captions.
			this.cacheScaleCaptions.clear();
			for(Double scale : cacheScales){
				if (!cacheScaleCaptions.containsKey(scale)){
					// Caption is the reciprocal of the scale truncated to int, e.g. 0.25 gives
					// "4"; if a value appears twice, the first caption is kept.
					cacheScaleCaptions.put(scale, String.valueOf((int)(1/scale.doubleValue())));
				}
			}
		}

		@Override
		public PrjCoordSys getPrjCoordSys() {
			return this.prjCoordSys;
		}

		@Override
		public  void setPrjCoordSys(PrjCoordSys prjCoordSys){
			this.prjCoordSys = prjCoordSys;
		}

		@Override
		public  void setDPI(double value){
			this.dpi = value;
		}

		@Override
		public double getDPI(){
			return this.dpi;
		}

		@Override
		public  void setStorageType(StorageType value){
			this.storageType = value;
		}

		@Override
		public StorageType getStorageType(){
			return this.storageType;
		}

		@Override
		public Rectangle2D getCacheBounds(){
			return this.cacheBounds;
		}

		@Override
		public  void setCacheBounds(Rectangle2D value){
			this.cacheBounds = value;
		}

		@Override
		public Rectangle2D getIndexBounds() {
			return indexBounds;
		}

		@Override
		public String getOutputFolder() {
			return outputFolder;
		}

		@Override
		public void setOutputFolder(String value) {
			this.outputFolder = value;
		}

		@Override
		public Boolean getTransparent() {
			return this.transparent;
		}

		@Override
		public void setTransparent(Boolean value) {
			this.transparent = value;
		}

		@Override
		public String getTilePath(Double scale, int x, int y) {
			// Zero or negative scales yield an empty path, which also avoids dividing by zero
			// below.
			if(scale <= 0){
				return "";
			}
			
			StringBuilder tilePathBuilder = new StringBuilder();
			tilePathBuilder.append(this.outputFolder);
			// Adds a separator only if the folder doesn't already end with either slash style, so
			// "/data" and "/data/" both give "/data/World/...".
			if (!this.outputFolder.endsWith("/") && !this.outputFolder.endsWith("\\")){
				tilePathBuilder.append("/");
			}
			
			tilePathBuilder.append(this.cacheName);
			tilePathBuilder.append("/");
			// The cache folder name is format code, tile size and hash code joined by "_", e.g.
			// PNG, 256 and "ab12" give "P_256_ab12".
			tilePathBuilder.append(this.getTileFormatCode(this.tileFormat));
			tilePathBuilder.append("_");
			tilePathBuilder.append(this.tileSize);
			tilePathBuilder.append("_");
			tilePathBuilder.append(this.hashCode);
			tilePathBuilder.append("/");
			
			// A known scale uses its stored caption; any other positive scale falls back to the
			// truncated reciprocal, the same rule setCacheScaleCaptions uses.
			if (this.cacheScaleCaptions.containsKey(scale)){
				tilePathBuilder.append(this.cacheScaleCaptions.get(scale));
			}else{
				tilePathBuilder.append((int)(1/scale.doubleValue()));
			}			
			tilePathBuilder.append("/");
			
			// Tiles are grouped into blocks of 128 columns and 128 rows, each block being one
			// folder level for x and one for y.
			int tileCountPerX = 128;
			int tileCountPerY = tileCountPerX;
			// Integer division truncates toward zero, so negative indices get an extra -1.
			// Example: x=300 gives 300/128 = 2; y=-5 gives -5/128 = 0, then -1.
			int xScope = x < 0 ? x / tileCountPerX - 1 : x / tileCountPerX;			
			tilePathBuilder.append(xScope);
			tilePathBuilder.append("/");
			
			int yScope = y < 0 ? y / tileCountPerY - 1 : y / tileCountPerY;
			tilePathBuilder.append(yScope);
			// Original storage gives one file per tile named "x" + "x" + "y" plus the format
			// extension, e.g. ".../4/2/-1/300x-5.png"; any other storage type ends at the block as
			// ".../4/2/-1.cf".
			if (this.storageType == StorageType.Original){
				tilePathBuilder.append("/");
				tilePathBuilder.append(x);
				tilePathBuilder.append("x");
				tilePathBuilder.append(y);
				tilePathBuilder.append(this.getTileFileExtension(this.tileFormat));
			}else{
				tilePathBuilder.append(".cf");
			}
			
			return tilePathBuilder.toString();
		}

		@Override
		public Boolean toConfigFile(String string) throws Exception {
			// Builds the full XML text from the current fields and writes it to the path, so
			// cacheBounds, indexBounds, tileFormat and transparent must be set before this call.
			String content = this.toConfigFile();			
			File configFile = new File(string);
			FileUtils.write(configFile, content);
			return true;
		}

		@Override
		public Boolean fromConfigFile(String path) {
			try{
				File file = new File(path);
				// A missing file returns false without changing any field.
				if (!file.exists()){
					return false;
				}
	
				//read config file
				byte[] buffer = new byte[(int)file.length()];
				// Reads the file in one call into a buffer sized to the file's length and closes
				// the stream in finally whether or not the read succeeds.
				FileInputStream inputStream = null;
				try {
					inputStream = new FileInputStream(file);
					inputStream.read(buffer);
				}finally{
					IOUtils.closeQuietly(inputStream);
				}
				// Content is decoded as UTF-8, matching the encoding declared by toConfigFile.
				String xml = new String(buffer, "UTF-8");
				// Files without the root cache element are rejected before any field is touched.
				if (!xml.contains("<SuperMapCache>")){
					return false;
				}
				
				//check version
				String version = this.extractXmlValue(xml, "sml:Version", true);
				// Only version 5 is accepted; "5.0" as written by toConfigFile passes because the
				// comparison is numeric, while a missing tag gives "" and a NumberFormatException
				// that the catch below turns into false.
				if (Double.valueOf(version).doubleValue() != 5){
					return false;
				}			
			
				// basic information
				this.cacheName = this.extractXmlValue(xml, "sml:CacheName",true);
				this.hashCode = this.extractXmlValue(xml, "sml:HashCode",true);
				// The whole CoordinateReferenceSystem element, tags included, is passed on so
				// parsePrjCoordSys can search inside it.
				this.prjCoordSys = this.parsePrjCoordSys(this.extractXmlValue(xml, "sml:CoordinateReferenceSystem", false));
				
				//image type
				String imageType = this.extractXmlValue(xml, "sml:ImageType", true);
				// The image type text must equal an OutputFormat constant name exactly, e.g.
				// "PNG".
				this.tileFormat = Enum.valueOf(OutputFormat.class, imageType);
				
				//default color
				String defaultColor = this.extractXmlValue(xml, "sml:DefaultColor", true);
				String red = this.extractXmlValue(defaultColor, "sml:Red", true);
				Integer.valueOf(red.replaceAll("0x", ""),16).intValue();
				String green = this.extractXmlValue(defaultColor, "sml:Green", true);
				Integer.valueOf(green.replaceAll("0x", ""),16).intValue();
				String blue = this.extractXmlValue(defaultColor, "sml:Blue", true);
				Integer.valueOf(blue.replaceAll("0x", ""),16).intValue();
				String alpha  = this.extractXmlValue(defaultColor, "sml:Alpha", true);
				Integer.valueOf(alpha.replaceAll("0x", ""),16).intValue();
				
				String transparent = this.extractXmlValue(xml, "sml:Transparent", true);
				// Boolean.valueOf ignores case, so the upper-case "TRUE" written by toConfigFile
				// reads back as true.
				this.transparent = Boolean.valueOf(transparent);
				
				String imageCompress  = this.extractXmlValue(xml, "sml:ImageCompress", true);

				String fillMargin  = this.extractXmlValue(xml, "sml:FillMargin", true);
							
				String storageType  = this.extractXmlValue(xml, "sml:StorageType", true);
				this.storageType = Enum.valueOf(StorageType.class, storageType);
				
				String tileType  = this.extractXmlValue(xml, "sml:TileType", true);
				
				String hashCodeEnabled  = this.extractXmlValue(xml, "sml:HashCodeEnabled", true);
				
				String imageSize  = this.extractXmlValue(xml, "sml:ImageSize", true);
				// Fields are assigned one by one, so a parse failure part way through leaves the
				// earlier fields already changed while the method returns false.
				this.tileSize = Integer.valueOf(imageSize);
							
				String bounds = this.extractXmlValue(xml, "sml:Bounds", true);
				Double left = Double.valueOf(this.extractXmlValue(bounds, "sml:Left", true));
				Double top = Double.valueOf(this.extractXmlValue(bounds, "sml:Top", true));
				Double right = Double.valueOf(this.extractXmlValue(bounds, "sml:Right", true));
				Double bottom = Double.valueOf(this.extractXmlValue(bounds, "sml:Bottom", true));
				// Rectangle2D takes left, bottom, right, top, so the values are reordered from the
				// file's left, top, right, bottom order.
				this.cacheBounds = new Rectangle2D(left, bottom, right, top);
				
				String coordRatio  = this.extractXmlValue(xml, "sml:CoordRatio", true);
				// CoordRatio is multiplied by 25.4 to give the dpi value.
				this.dpi =  Double.valueOf(coordRatio) * 25.4;
				
				String indexBounds = this.extractXmlValue(xml, "sml:IndexBounds", true);
				left = Double.valueOf(this.extractXmlValue(indexBounds, "sml:Left", true));
				top = Double.valueOf(this.extractXmlValue(indexBounds, "sml:Top", true));
				right = Double.valueOf(this.extractXmlValue(indexBounds, "sml:Right", true));
				bottom = Double.valueOf(this.extractXmlValue(indexBounds, "sml:Bottom", true));
				this.indexBounds = new Rectangle2D(left, bottom, right, top);
				
				String mapBounds = this.extractXmlValue(xml, "sml:MapBounds", true);
				left = Double.valueOf(this.extractXmlValue(mapBounds, "sml:Left", true));
				top = Double.valueOf(this.extractXmlValue(mapBounds, "sml:Top", true));
				right = Double.valueOf(this.extractXmlValue(mapBounds, "sml:Right", true));
				bottom = Double.valueOf(this.extractXmlValue(mapBounds, "sml:Bottom", true));
				
				// scales
				String scales = this.extractXmlValue(xml, "sml:Scales", true);
				// Existing captions are dropped so the map holds exactly the scales listed in the
				// file.
				this.cacheScaleCaptions.clear();
				// Each pass consumes one Scale element; the loop ends when no "sml:Scale" text
				// remains in the remaining Scales content.
				while(scales.contains("sml:Scale")){
					// Takes the first Scale element with its tags, so removing that exact text
					// below moves the loop on to the next one.
					String scale = this.extractXmlValue(scales, "sml:Scale", false);
					
					Double value = Double.valueOf(this.extractXmlValue(scale, "sml:Value",true));
					String caption = this.extractXmlValue(scale, "sml:Caption",true);
					// For repeated scale values the first caption in the file wins.
					if (!this.cacheScaleCaptions.containsKey(value)){
						this.cacheScaleCaptions.put(value, caption);
					}
					
					//remove
					scales = scales.replaceAll(scale, "");
				}
				
				return true;
			}catch(Exception e){
				// Any parse or I/O error is printed and reported to the caller as false.
				e.printStackTrace();
			}
			
			return false;
		}

		@Override
		public void setIndexBounds(Rectangle2D value) {
			this.indexBounds = value;
		}

		@Override
		public boolean checkTileSizeAvailable(int intValue) {
			return false;
		}
		
		@Override
		public void terrainInfo(TerrainInfo info) {
			this.terrainInfo = info;
		}
		/**
		 * Finds a tag by plain text search and returns either its content (innerText true) or the
		 * whole element with tags; returns "" when the input or tag is empty or the tag isn't
		 * found, which callers pass straight to parsers.
		 */
		private String extractXmlValue(String xml, String tag, Boolean innerText){
			if (xml.isEmpty() || tag.isEmpty()){
				return "";
			}
			String beginTag = "<" + tag + ">";
			String endTag = "</" + tag + ">";
			
			int beginPos = xml.indexOf(beginTag);
			if (beginPos < 0){
				return "";
			}
			
			// The end tag is searched only after the start tag, so a stray end tag earlier in the
			// text is ignored.
			int endPos = xml.indexOf(endTag, beginPos);
			if (endPos < 0 || endPos <= beginPos){
				return "";
			}
			
			//check next beginTag must be longer than current end pos. 
			int nextBeginPos =  xml.indexOf(beginTag, beginPos + 1);
			// Handles one level of same-named nesting. Example: in
			// "<sml:PrimeMeridian>...<sml:PrimeMeridian>0</sml:PrimeMeridian></sml:PrimeMeridian>"
			// the first end tag closes the inner element, so the next end tag is used and the
			// outer element is returned.
			if (nextBeginPos >= 0 && nextBeginPos < endPos){
				int nextEndPos = xml.indexOf(endTag, endPos + 1);
				if (nextEndPos >= 0){
					endPos = nextEndPos;
				}				
			}
			
			// Tag matching is case-sensitive, which is why reads of "sml:name" and "sml:Name" must
			// match what buildPrjCoordSysXml writes.
			if (innerText){
				return xml.substring(beginPos + beginTag.length(), endPos);
			}else{
				return xml.substring(beginPos, endPos + endTag.length());
			}			
		}
		
		/**
		 * One- or two-letter code used in the tile folder name; formats not listed give an empty
		 * code.
		 */
		private String getTileFormatCode(OutputFormat format) {
			String code ="";
			switch (format) {
			case JPG:
				code ="J";
				break;
			case PNG:
				code ="P";
				break;
			case GIF:
				code ="G";
				break;
			case JPG_PNG:
				code ="JP";
				break;
			default:
				break;
			}
			return code;
		}

		/**
		 * JPG_PNG tiles use ".jpg"; formats not listed give no extension at all.
		 */
		private String getTileFileExtension(OutputFormat format) {
			String extension = "";
			switch (format) {
			case JPG:
			case JPG_PNG:
				extension = ".jpg";
				break;
			case PNG:
				extension = ".png";
				break;
			case GIF:
				extension =".gif";
				break;
			default:
				break;
			}
			return extension;
		}
		
		/**
		 * Rebuilds a PrjCoordSys from the CoordinateReferenceSystem element; the geographic
		 * system, projection and parameters are filled only when their elements have non-blank
		 * content, and a missing required value raises an exception that fromConfigFile catches.
		 */
		private PrjCoordSys parsePrjCoordSys(String xml){
			PrjCoordSys prj = new PrjCoordSys();
			
			// Units is read before the nested blocks and is found first in the text, so it takes
			// the top-level unit; distance unit is always set to the same value.
			prj.coordUnit = Unit.valueOf(this.extractXmlValue(xml, "sml:Units", true));
			prj.distanceUnit = prj.coordUnit;
			
			String nameSet = this.extractXmlValue(xml, "sml:Nameset", true);
			// The top-level name is read from a lower-case "sml:name" tag, the form
			// buildPrjCoordSysXml writes at this level.
			prj.name = this.extractXmlValue(nameSet, "sml:name", true);
			
			String typeStr = this.extractXmlValue(xml, "sml:Type", true);
			prj.type = PrjCoordSysType.valueOf(Integer.parseInt(typeStr));
			
			String geographicCoordinateSystem = this.extractXmlValue(xml, "sml:GeographicCoordinateSystem", true);
			// The geographic block holds the datum, ellipsoid and prime meridian, each read with
			// its own Nameset and Type from within that block's text.
			if(StringUtils.isNotBlank(geographicCoordinateSystem)){
				//coordsystem
				prj.coordSystem= new CoordSys();
				nameSet = this.extractXmlValue(geographicCoordinateSystem, "sml:Nameset", true);
				prj.coordSystem.name = this.extractXmlValue(nameSet, "sml:Name", true);
				
				typeStr = this.extractXmlValue(geographicCoordinateSystem, "sml:Type", true);
				prj.coordSystem.type = CoordSysType.valueOf(Integer.parseInt(typeStr));
				prj.coordSystem.unit = Unit.valueOf(this.extractXmlValue(geographicCoordinateSystem, "sml:Units", true));
				
				String horizonalGeodeticDatum = this.extractXmlValue(geographicCoordinateSystem, "sml:HorizonalGeodeticDatum", true);
				prj.coordSystem.datum = new Datum();
				nameSet = this.extractXmlValue(horizonalGeodeticDatum, "sml:Nameset", true);
				prj.coordSystem.datum.name = this.extractXmlValue(nameSet, "sml:Name", true);
				
				typeStr = this.extractXmlValue(horizonalGeodeticDatum, "sml:Type", true);
				prj.coordSystem.datum.type = DatumType.valueOf(Integer.parseInt(typeStr));
				
				String ellipsoid = this.extractXmlValue(horizonalGeodeticDatum, "sml:Ellipsoid", true);
				prj.coordSystem.datum.spheroid = new Spheroid();
				nameSet = this.extractXmlValue(ellipsoid, "sml:Nameset", true);
				prj.coordSystem.datum.spheroid.name = this.extractXmlValue(nameSet, "sml:Name", true);
				
				typeStr = this.extractXmlValue(ellipsoid, "sml:Type", true);
				prj.coordSystem.datum.spheroid.type = SpheroidType.valueOf(Integer.parseInt(typeStr));
				
				String semiMajorAxis= this.extractXmlValue(ellipsoid, "sml:SemiMajorAxis", true);
				prj.coordSystem.datum.spheroid.axis = Double.parseDouble(semiMajorAxis);
				
				String inverseFlattening = this.extractXmlValue(ellipsoid, "sml:InverseFlattening", true);
				// The file holds inverse flattening, so it is inverted for storage;
				// buildPrjCoordSysXml inverts it again when writing. Example: 298.257 stores about
				// 0.003353.
				prj.coordSystem.datum.spheroid.flatten = 1/Double.parseDouble(inverseFlattening);
				
				String primeMeridian = this.extractXmlValue(geographicCoordinateSystem, "sml:PrimeMeridian", true);
				prj.coordSystem.primeMeridian = new PrimeMeridian();
				nameSet = this.extractXmlValue(primeMeridian, "sml:Nameset", true);
				prj.coordSystem.primeMeridian.name = this.extractXmlValue(nameSet, "sml:Name", true);
				
				typeStr = this.extractXmlValue(primeMeridian, "sml:Type", true);
				prj.coordSystem.primeMeridian.type = PrimeMeridianType.valueOf(Integer.parseInt(typeStr));
				
				// This inner PrimeMeridian shares its name with the enclosing element, and
				// extractXmlValue's nesting rule is what lets it be found.
				String primeMeridianTxt  = this.extractXmlValue(primeMeridian, "sml:PrimeMeridian", true);
				prj.coordSystem.primeMeridian.longitudeValue = Double.parseDouble(primeMeridianTxt);
				
				// A geographic system alone is marked as longitude/latitude. A map projection of a
				// real projection type found below overrides this to a projected type.
				prj.coordSystem.spatialRefType = SpatialRefType.SPATIALREF_EARTH_LONGITUDE_LATITUDE;
			}
			
			// A projection whose type is anything other than PRJ_NONPROJECTION switches an
			// existing geographic system to the projected reference type.
			String mapProjection = this.extractXmlValue(xml, "sml:MapProjection", true);
			if(StringUtils.isNotBlank(mapProjection)){
				//projection
				prj.projection = new Projection();
				nameSet = this.extractXmlValue(mapProjection, "sml:Nameset", true);
				prj.projection.name = this.extractXmlValue(nameSet, "sml:Name", true);
				
				typeStr = this.extractXmlValue(mapProjection, "sml:Type", true);
				prj.projection.type = ProjectionType.valueOf(Integer.parseInt(typeStr));
				
				if(prj.coordSystem != null && !ProjectionType.PRJ_NONPROJECTION.equals(prj.projection.type)){
					prj.coordSystem.spatialRefType = SpatialRefType.SPATIALREF_EARTH_PROJECTION;
				}
			}
			
			String parameters = this.extractXmlValue(xml, "sml:Parameters", true);
			// The parameters are read only when a MapProjection block is present; each one must be
			// a parseable number or the whole load fails.
			if(StringUtils.isNotBlank(mapProjection)){
				prj.projectionParam = new PrjParameter();
				String falseEasting = this.extractXmlValue(parameters, "sml:FalseEasting", true);
				prj.projectionParam.falseEasting = Double.parseDouble(falseEasting);
				
				String falseNorthing = this.extractXmlValue(parameters, "sml:FalseNorthing", true);
				prj.projectionParam.falseNorthing = Double.parseDouble(falseNorthing);
				
				String centralMeridian = this.extractXmlValue(parameters, "sml:CentralMeridian", true);
				prj.projectionParam.centralMeridian = Double.parseDouble(centralMeridian);
				
				String standardParallel1 = this.extractXmlValue(parameters, "sml:StandardParallel1", true);
				prj.projectionParam.firstStandardParallel = Double.parseDouble(standardParallel1);
				
				String standardParallel2 = this.extractXmlValue(parameters, "sml:StandardParallel2", true);
				prj.projectionParam.secondStandardParallel = Double.parseDouble(standardParallel2);
				
				String scaleFactor = this.extractXmlValue(parameters, "sml:ScaleFactor", true);
				prj.projectionParam.scaleFactor = Double.parseDouble(scaleFactor);
				
				String centralParallel = this.extractXmlValue(parameters, "sml:CentralParallel", true);
				prj.projectionParam.centralParallel = Double.parseDouble(centralParallel);
				
				String azimuth = this.extractXmlValue(parameters, "sml:Azimuth", true);
				prj.projectionParam.azimuth = Double.parseDouble(azimuth);
				
				String firstPointLongitude = this.extractXmlValue(parameters, "sml:FirstPointLongitude", true);
				prj.projectionParam.firstPointLongitude = Double.parseDouble(firstPointLongitude);
				
				String secondPointLongitude = this.extractXmlValue(parameters, "sml:SecondPointLongitude", true);
				prj.projectionParam.secondPointLongitude = Double.parseDouble(secondPointLongitude);
			}
			
			//set unit
			if(prj.coordSystem != null){
				// Without a real projection the coordinate unit is taken from the geographic
				// system, replacing the top-level unit read earlier; distanceUnit keeps the
				// earlier value.
				if(prj.projection == null || prj.projection.type.equals(ProjectionType.PRJ_NONPROJECTION)){
					prj.coordUnit = prj.coordSystem.unit;
				}
			}
			
			// The EPSG code is looked up last, from the fully assembled object.
			prj.epsgCode = PrjCoordSysConversionTool.getEpsgCode(prj);
			
			return prj;
		}
	
		@Override
		public String toConfigFile() {
			// Builds the config XML with one element per line; its tag names and nesting are what
			// fromConfigFile and extractXmlValue search for.
			StringBuilder separator = new StringBuilder("\n");
			StringBuilder xmlString = new StringBuilder();
			
			xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + separator.toString());
			xmlString.append("<SuperMapCache>" + separator.toString());
			// Version 5.0 is the only version fromConfigFile accepts back.
			xmlString.append( "<sml:Version>5.0</sml:Version>" + separator.toString());
			xmlString.append("<sml:MinorVersion>1</sml:MinorVersion>" + separator.toString());
			xmlString.append("<sml:VersionRequired>5.0</sml:VersionRequired>" + separator.toString());
			xmlString.append(String.format("<sml:CacheName>%s</sml:CacheName>" + separator.toString(), this.cacheName));
			xmlString.append("<sml:Provider/>" + separator.toString());
			// The cache name is written as both CacheName and MapName.
			xmlString.append(String.format("<sml:MapName>%s</sml:MapName>" + separator.toString(),this.cacheName));
			// An empty or null hash code is written as a self-closing element, which
			// fromConfigFile reads back as "".
			if(StringUtils.isEmpty(this.hashCode)){
				xmlString.append("<sml:HashCode />" + separator.toString());
			}else{
				xmlString.append(String.format("<sml:HashCode>%s</sml:HashCode>" + separator.toString(),this.hashCode));
			}
			
			//prj
			xmlString.append(this.buildPrjCoordSysXml());
			
			// Image type is the OutputFormat constant name, so it reads back with Enum.valueOf.
			xmlString.append(String.format("<sml:ImageType>%s</sml:ImageType>" + separator.toString(),this.tileFormat.toString()));
			xmlString.append("<sml:DefaultColor>" + separator.toString());
			xmlString.append("<sml:Red>0xFF</sml:Red>" + separator.toString());
			xmlString.append("<sml:Green>0xFF</sml:Green>" + separator.toString());
			xmlString.append("<sml:Blue>0xFF</sml:Blue>" + separator.toString());
			xmlString.append("<sml:Alpha>0xFF</sml:Alpha>" + separator.toString());
			xmlString.append("</sml:DefaultColor>" + separator.toString());
			// Written in upper case, e.g. "TRUE".
			xmlString.append(String.format("<sml:Transparent>%s</sml:Transparent>" + separator.toString(),this.transparent.toString().toUpperCase()));
			xmlString.append("<sml:ImageCompress>75</sml:ImageCompress>" + separator.toString());
			xmlString.append("<sml:FillMargin>FALSE</sml:FillMargin>" + separator.toString());
			// Storage type is written as Original whatever the storageType field holds, as are the
			// fixed colour, compression, margin, tile type and hash-code flag values around it.
			xmlString.append(String.format("<sml:StorageType>%s</sml:StorageType>" + separator.toString(),StorageType.Original.toString()));
			xmlString.append("<sml:TileType>LOCAL</sml:TileType>" + separator.toString());
			xmlString.append("<sml:HashCodeEnabled>FALSE</sml:HashCodeEnabled>" + separator.toString());
			xmlString.append(String.format("<sml:ImageSize>%d</sml:ImageSize>" + separator.toString(),this.tileSize));

			// Locale.ROOT keeps '.' as the decimal separator in any default locale, which
			// Double.valueOf needs when the file is read back.
			xmlString.append(String.format(Locale.ROOT, "<sml:Bounds>" + separator.toString()
					+"<sml:Left>%.20f</sml:Left>"+ separator.toString()
					+"<sml:Top>%.20f</sml:Top>"+ separator.toString()
					+"<sml:Right>%.20f</sml:Right>"+ separator.toString()
					+"<sml:Bottom>%.20f</sml:Bottom>"+ separator.toString()
					+"</sml:Bounds>" + separator.toString(),
					cacheBounds.getLeft(),
					cacheBounds.getTop(),
					cacheBounds.getRight(),
					cacheBounds.getBottom()
					));
			// A constant ratio is written here; fromConfigFile multiplies this value by 25.4 to
			// set dpi.
			xmlString.append(String.format(Locale.ROOT, "<sml:CoordRatio>%.20f</sml:CoordRatio>" + separator.toString(), 3.7795275590551185));
			xmlString.append(String.format(Locale.ROOT, "<sml:IndexBounds>" + separator.toString()
					+"<sml:Left>%.20f</sml:Left>"+ separator.toString()
					+"<sml:Top>%.20f</sml:Top>"+ separator.toString()
					+"<sml:Right>%.20f</sml:Right>"+ separator.toString()
					+"<sml:Bottom>%.20f</sml:Bottom>"+ separator.toString()
					+"</sml:IndexBounds>" + separator.toString(),
					indexBounds.getLeft(),
					indexBounds.getTop(),
					indexBounds.getRight(),
					indexBounds.getBottom()
					));
			// MapBounds repeats the cache bounds.
			xmlString.append(String.format(Locale.ROOT, "<sml:MapBounds>" + separator.toString()
					+"<sml:Left>%.20f</sml:Left>"+ separator.toString()
					+"<sml:Top>%.20f</sml:Top>"+ separator.toString()
					+"<sml:Right>%.20f</sml:Right>"+ separator.toString()
					+"<sml:Bottom>%.20f</sml:Bottom>"+ separator.toString()
					+"</sml:MapBounds>" + separator.toString(),
					cacheBounds.getLeft(),
					cacheBounds.getTop(),
					cacheBounds.getRight(),
					cacheBounds.getBottom()
					));
			xmlString.append("<sml:Scales>" + separator.toString());
			List<Map.Entry<Double,String>> entry = new  ArrayList<Map.Entry<Double,String>>();
	        // The entries are copied into a list so they can be sorted; the HashMap itself has no
	        // defined order.
	        for(Map.Entry<Double, String> o : this.cacheScaleCaptions.entrySet()){
	        	entry.add(o);
	        }
	        // ascending by scale value
	        Collections.sort(entry,new Comparator<Map.Entry<Double,String>>()
	                {
	                	@Override
	                    public int compare(Map.Entry<Double, String> o1, Map.Entry<Double, String> o2){
	                        if(o1.getKey().doubleValue() > o2.getKey().doubleValue()){
	                            return 1;
	                        }else{
	                            return -1;
	                        }
	                    }               
	                }); 
	        // Scales are emitted in ascending value order, each with 30 decimal places so small
	        // scales such as 1/1000000 keep their digits.
	        for (Map.Entry<Double, String> o : entry){
				xmlString.append("<sml:Scale>" + separator.toString());
				xmlString.append(String.format(Locale.ROOT, "<sml:Value>%.30f</sml:Value>" + separator.toString(), o.getKey()));
				xmlString.append(String.format("<sml:Caption>%s</sml:Caption>" + separator.toString(), o.getValue()));
				xmlString.append("</sml:Scale>" + separator.toString());
	        }
			xmlString.append("</sml:Scales>" + separator.toString());
			xmlString.append("<sml:ClipRegion/>" + separator.toString());
			// DataFormat appears only when terrain info was supplied: FLOAT if its data is float,
			// otherwise SHORT.
			if(terrainInfo!=null){
				xmlString.append(String.format("<sml:DataFormat>%s</sml:DataFormat>" + separator.toString(),terrainInfo.isDataFloat? "FLOAT":"SHORT"));
			}
			// Extension keys and values are inserted as given, with no escaping of XML characters.
			if (userExtendFields != null) {
				xmlString.append("<sml:UserExtendFields>" + separator.toString());
				for (Map.Entry<String, String> entryFeild : userExtendFields.entrySet()) {
					xmlString.append("<sml:UserExtendField>" + separator.toString());
					xmlString.append("<sml:Key>" + entryFeild.getKey() + "</sml:Key>" + separator.toString());
					xmlString.append("<sml:Value>" + entryFeild.getValue() + "</sml:Value>" + separator.toString());
					xmlString.append("</sml:UserExtendField>" + separator.toString());
				}
				xmlString.append("</sml:UserExtendFields>" + separator.toString());

			}


			xmlString.append("</SuperMapCache>" + separator.toString());


			return xmlString.toString();
		}
		/**
		 * Writes the coordinate system in the nesting parsePrjCoordSys reads: top-level name, type
		 * and unit, an optional geographic block, then MapProjection and Parameters blocks that
		 * are always present.
		 */
		private String buildPrjCoordSysXml(){
			// With no projection set, an empty self-closing element is written, which
			// parsePrjCoordSys is not reached for only if the load fails earlier.
			if (this.prjCoordSys == null){
				return "<sml:CoordinateReferenceSystem />";
			}		

			StringBuilder separator = new StringBuilder("\n");
			StringBuilder xmlString = new StringBuilder();
			xmlString.append("<sml:CoordinateReferenceSystem>" + separator.toString());
			xmlString.append(String.format("<sml:Nameset>" + separator.toString()
					+ "<sml:name>%s</sml:name>" + separator.toString()
					+ "</sml:Nameset>" + separator.toString(), this.prjCoordSys.name));
			xmlString.append(String.format("<sml:Type>%d</sml:Type>" + separator.toString(), this.prjCoordSys.type.value()));
			xmlString.append(String.format("<sml:Units>%s</sml:Units>" + separator.toString(), this.prjCoordSys.coordUnit.toString()));
			
			//coordSystem
			if (this.prjCoordSys.coordSystem != null){
				xmlString.append( "<sml:GeographicCoordinateSystem>" + separator.toString());				
				xmlString.append(String.format("<sml:Nameset>" + separator.toString()
						+ "<sml:Name>%s</sml:Name>" + separator.toString()
						+ "</sml:Nameset>" + separator.toString(), this.prjCoordSys.coordSystem.name));
				xmlString.append(String.format("<sml:Type>%d</sml:Type>" + separator.toString(), this.prjCoordSys.coordSystem.type.value()));
				xmlString.append(String.format("<sml:Units>%s</sml:Units>" + separator.toString(), this.prjCoordSys.coordSystem.unit.toString()));

				//Datum
				Datum datum = this.prjCoordSys.coordSystem.datum;
				xmlString.append("<sml:HorizonalGeodeticDatum>" + separator.toString());				
				xmlString.append(String.format("<sml:Nameset>" + separator.toString()
						+ "<sml:Name>%s</sml:Name>" + separator.toString()
						+ "</sml:Nameset>" + separator.toString(), datum.name));
				xmlString.append(String.format("<sml:Type>%d</sml:Type>" + separator.toString(), datum.type.value()));

				//Spheroid
				xmlString.append("<sml:Ellipsoid>" + separator.toString());				
				xmlString.append(String.format("<sml:Nameset>" + separator.toString()
						+ "<sml:Name>%s</sml:Name>" + separator.toString()
						+ "</sml:Nameset>" + separator.toString(), datum.spheroid.name));
				xmlString.append(String.format("<sml:Type>%d</sml:Type>" + separator.toString(), datum.spheroid.type.value()));
				xmlString.append(String.format(Locale.ROOT, "<sml:SemiMajorAxis>%.20f</sml:SemiMajorAxis>" + separator.toString(), datum.spheroid.axis));
				
				xmlString.append(String.format(Locale.ROOT, "<sml:InverseFlattening>%.20f</sml:InverseFlattening>" + separator.toString(), 1 / datum.spheroid.flatten));
				xmlString.append("</sml:Ellipsoid>" + separator.toString());
				xmlString.append("</sml:HorizonalGeodeticDatum>" + separator.toString());				
				
				//primeMeridian
				PrimeMeridian primeMeridian = this.prjCoordSys.coordSystem.primeMeridian;
				xmlString.append("<sml:PrimeMeridian>" + separator.toString());				
				xmlString.append(String.format("<sml:Nameset>" + separator.toString()
						+ "<sml:Name>%s</sml:Name>" + separator.toString()
						+ "</sml:Nameset>" + separator.toString(), primeMeridian.name));
				xmlString.append(String.format("<sml:Type>%d</sml:Type>" + separator.toString(), primeMeridian.type.value()));
				
				xmlString.append(String.format(Locale.ROOT, "<sml:PrimeMeridian>%.20f</sml:PrimeMeridian>" + separator.toString(), primeMeridian.longitudeValue));
				
				xmlString.append("</sml:PrimeMeridian>" + separator.toString());
				xmlString.append("</sml:GeographicCoordinateSystem>" + separator.toString());;
				
				
			}
				
			
			// A missing projection is written as PRJ_NONPROJECTION with an empty name, so the
			// MapProjection element is always present.
			Projection prjProjection = this.prjCoordSys.projection;
			if (prjProjection == null){
				prjProjection = new Projection();
				prjProjection.type = ProjectionType.PRJ_NONPROJECTION;
			}
				xmlString.append("<sml:MapProjection>" + separator.toString());				
				xmlString.append(String.format("<sml:Nameset>" + separator.toString()
						+ "<sml:Name>%s</sml:Name>" + separator.toString()
						+ "</sml:Nameset>" + separator.toString(), toStringOrEmpty(prjProjection.name)));
				xmlString.append(String.format("<sml:Type>%d</sml:Type>" + separator.toString(), prjProjection.type.value()));
			xmlString.append("</sml:MapProjection>" + separator.toString());;
			
			 
			// Missing parameters are written from a fresh PrjParameter with zero false easting and
			// northing.
			PrjParameter param = this.prjCoordSys.projectionParam;
			if (param == null){
				param = new PrjParameter();
				param.falseEasting = 0;
				param.falseNorthing = 0;
			}

			xmlString.append("<sml:Parameters>" + separator.toString());

			// All parameters use 20 decimals under Locale.ROOT so they parse back with
			// Double.parseDouble.
			xmlString.append(String.format(Locale.ROOT, "<sml:FalseEasting>%.20f</sml:FalseEasting>" + separator.toString(), param.falseEasting));
			xmlString.append(String.format(Locale.ROOT, "<sml:FalseNorthing>%.20f</sml:FalseNorthing>" + separator.toString(), param.falseNorthing));
			xmlString.append(String.format(Locale.ROOT, "<sml:CentralMeridian>%.20f</sml:CentralMeridian>" + separator.toString(), param.centralMeridian));
			xmlString.append(String.format(Locale.ROOT, "<sml:StandardParallel1>%.20f</sml:StandardParallel1>" + separator.toString(), param.firstStandardParallel));
			xmlString.append(String.format(Locale.ROOT, "<sml:StandardParallel2>%.20f</sml:StandardParallel2>" + separator.toString(), param.secondStandardParallel));
			xmlString.append(String.format(Locale.ROOT, "<sml:ScaleFactor>%.20f</sml:ScaleFactor>" + separator.toString(), param.scaleFactor));
			xmlString.append(String.format(Locale.ROOT, "<sml:CentralParallel>%.20f</sml:CentralParallel>" + separator.toString(), param.centralParallel));
			xmlString.append(String.format(Locale.ROOT, "<sml:Azimuth>%.20f</sml:Azimuth>" + separator.toString(), param.azimuth));
			xmlString.append(String.format(Locale.ROOT, "<sml:FirstPointLongitude>%.20f</sml:FirstPointLongitude>" + separator.toString(), param.firstPointLongitude));
			xmlString.append(String.format(Locale.ROOT, "<sml:SecondPointLongitude>%.20f</sml:SecondPointLongitude>" + separator.toString(), param.secondPointLongitude));
			xmlString.append("</sml:Parameters>" + separator.toString());
			
			xmlString.append("</sml:CoordinateReferenceSystem>" + separator.toString());
			return xmlString.toString();
		}
		
		/**
		 * Turns null into "" so String.format doesn't print the word "null" into the name element.
		 */
		private String toStringOrEmpty(Object o){
			if(o == null){
				return "";
			}
			
			return o.toString();
		}
		/**
		 * The map is kept by reference and read only when toConfigFile runs.
		 */
		@Override
		public void userExtendFields(Map<String, String> extendFields) {
			this.userExtendFields = extendFields;
		}
	}

}
