/*
 * Serves map tiles from a directory of version 5.0 zip packages. getImage first finds the
 * package's root folder, then tries the stored tile image, then a solid-colour marker entry, and
 * otherwise returns a blank tile. Tile paths are built from a scale caption, the 128-tile block of
 * the row and of the column, and a row-by-column file name. Captions are read once in the
 * constructor from each package's config entry. Root folders are cached per package in a
 * concurrent map, and the scans that fill it run under a single lock. Metadata takes the map name,
 * image type, size and transparency from the .sci entries and uses a fixed Web Mercator extent.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.tilesource.GDPMetaData;
import com.torrerio.services.tilesource.UGCCacheWriter;
import com.torrerio.services.tilesource.ugcv5.UGCCacheWriterFactory;
import com.torrerio.services.util.ImageUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.ZipFileUtils;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Document;

public class GDPTile50Reader extends GDPTileReader {
	
	/**
	 * Group 1 is everything up to a directory named P_<digits>_..., as long as three numeric
	 * directories and a file follow; for example "m/P_3_a/10/0/1/1x5.png" gives the root
	 * "m/P_3_a".
	 */
	private static final Pattern tilePathPattern     = Pattern.compile("(.*/P_[0-9]*_.*)/[0-9]*/[0-9]*/[0-9]*/.*");
	/**
	 * Group 1 is the text after the last dot before the .solid suffix, which is the colour code
	 * that getPureColorImage reads.
	 */
	private static final Pattern solidColorPattern = Pattern.compile(".*\\.(.*)\\.solid");

	/**
	 * Tiles are grouped into folders of 128 rows and 128 columns; see buildTilePath.
	 */
	private static final int tilesPerBlock = 128;
	
	private static final String sciSuffix = ".sci";
	private static final String infSuffix = ".inf";
	private static final String zipSuffix = ".zip";
	private final ReentrantLock lock = new ReentrantLock();

	
	/**
	 * Maps a rounded scale denominator, as a string, to the folder caption used in tile paths;
	 * only loadScaleCaptions fills it, and the first caption for a key wins.
	 */
	private Map<String, String> scaleCaptions = new HashMap<String, String>();
	/**
	 * Maps a package path to the root folder found inside it; only successful lookups are stored,
	 * so a package with no matching entry is scanned again on every request.
	 */
	private final Map<String, String> rootPathCache = new ConcurrentHashMap<String, String>();
    
	/**
	 * scaleCaptions is filled here, after super() has already run init(), because instance fields
	 * are only initialised once the superclass constructor returns.
	 */
	public GDPTile50Reader(File dir, double firstScaleDenominator, double dpi) {
		super(dir, firstScaleDenominator, dpi);
		loadScaleCaptions();
	}

	@Override
	public BufferedImage getImage(String zipFilePath, double scaleDenominator, long tileX, long tileY, ImageOutputOption outputOption) {
		int tileWidth = getMetaData().tileWidth;
		String rootPath = findTileRoot(zipFilePath);
		if (rootPath == null) { 
			return TileTool.getBlankImage(tileWidth, tileWidth, outputOption.transparent);   
		}
		// 读瓦片图片
		BufferedImage image = readTileImage(zipFilePath, rootPath, scaleDenominator, tileX, tileY);
		if (image != null) {
			return image;
		}
		// 纯色无Alpha的图片
		image = getPureColorImage(zipFilePath, rootPath, scaleDenominator, tileX, tileY);
		if (image != null) {
			return image;
		}
		// 返回空白图片
		return TileTool.getBlankImage(tileWidth, tileWidth, outputOption.transparent);
	}

	@SuppressWarnings("ResultOfMethodCallIgnored")
	private void loadScaleCaptions() {
		File tempDir = new File(Tool.getOutputPath(String.format("temp/gdp_%s_%s", gdpDir.getName(), UUID.randomUUID().toString())));
		UGCCacheWriter writer = null;
		try {
			File dir = gdpDir;
			final List<Integer> levels = new ArrayList<Integer>();
			// The filter keeps only the first zip for each level prefix; names without a numeric
			// prefix all map to -1, so only one of them is kept.
			File[] files = dir.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					if (!name.toLowerCase().endsWith(zipSuffix)) {
						return false;
					}
					int level = parseLevelPrefix(name);
					if (levels.contains(level)) {
						return false;
					}
					levels.add(level);
					return true;
				}
			});
			if (ArrayUtils.isEmpty(files)) {
				return;
			}
			for (File file : files) {
				// A package with no .sci or .inf entry, or one that cannot be opened, yields an
				// empty array and is skipped.
				byte[] configContent = readConfigBytes(file.getAbsolutePath());
				if (ArrayUtils.isEmpty(configContent)) {
					continue;
				}
				File configFile = new File(tempDir, String.format("%s%s", file.getName(), sciSuffix));
				try {
					FileUtils.writeByteArrayToFile(configFile, configContent);
				} catch (IOException e) {
					logger.warn(e.getMessage());
					continue;
				}
				writer= UGCCacheWriterFactory.newInstance();
				writer.fromConfigFile(configFile.getAbsolutePath());
				addScaleCaptions(writer.getCacheScaleCaptions());
			}
		} finally {
			FileUtils.deleteQuietly(tempDir);
			if (writer != null) {
				writer.dispose();
			}
		}
	}

	private String findTileRoot(String zipFilePath) {
		// Unlocked fast path on a concurrent map; a read can overlap a put made under the lock,
		// and only the locked path checks again.
		if (rootPathCache.containsKey(zipFilePath)) {
			return rootPathCache.get(zipFilePath);
		}
		lock.lock();
		// The cache is checked again under the lock so that only one thread scans a given package;
		// the first entry that matches tilePathPattern decides the root.
		try(ZipFile zipFile = new ZipFile(zipFilePath)) {
			if (rootPathCache.containsKey(zipFilePath)) {
				return rootPathCache.get(zipFilePath);
			}
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry zipEntry = entries.nextElement();
				Matcher matcher = tilePathPattern.matcher(zipEntry.getName());
				if (matcher.matches()) {
					String rootPath = matcher.group(1);
					rootPathCache.put(zipFilePath, rootPath);
					return rootPath;
				}
			}
		} catch (IOException e) {
			logger.error(e.getMessage());
		} finally {
			lock.unlock();
		}
		// Reached when the zip cannot be opened or no entry matches; nothing is cached in that
		// case.
		return null;
	}

	private BufferedImage readTileImage(String zipFilePath, String rootPath, double scaleDenominator, long tileX, long tileY) {
		// The extension is the lower-cased tile format name from the metadata, so PNG gives
		// ".png".
		String tilePath = String.format("%s.%s", buildTilePath(rootPath, scaleDenominator, tileX, tileY), getMetaData().tileFormat.name().toLowerCase());
		byte[] bytes = ZipFileUtils.getEntryBytesFromZIPFile(zipFilePath, tilePath);
		if (!ArrayUtils.isEmpty(bytes)) {
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			try {
				// ImageIO.read returns null when no reader recognises the bytes, and getImage then
				// goes on to the solid-colour check.
				return ImageIO.read(bais);
			} catch (IOException e) {
				return null;
			} finally {
				IOUtils.closeQuietly(bais);
			}
		} else {
			return null;
		}
	}
	
	private BufferedImage getPureColorImage(String zipFilePath, String rootPath, double scaleDenominator, long x, long y) {
		try(ZipFile zipFile = new ZipFile(zipFilePath)) {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry zipEntry = entries.nextElement();
				String entryName = zipEntry.getName();
				// The tile path must be followed by a dot, so "1x1" does not match entries for
				// "1x10".
				if (!entryName.startsWith(buildTilePath(rootPath, scaleDenominator, x, y) + ".")) {
					continue;
				}
				Matcher matcher = solidColorPattern.matcher(entryName);
				if (matcher.matches()) {
					String colorString = matcher.group(1);
					// The three two-character pairs are reversed before the code is parsed as hex,
					// so "aabbcc" becomes 0xCCBBAA.
					int color = Integer.valueOf(colorString.substring(4, 6) + colorString.substring(2, 4) + colorString.substring(0, 2), 16);
					return ImageUtil.getPureColorNoAlphaImage(getMetaData().tileWidth, getMetaData().tileWidth, new Color(color));
				}
			}
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
		return null;
	}

	/**
	 * Returns the bytes of the first entry ending in .sci or .inf, or an empty array when there is
	 * none or the package cannot be read.
	 */
	private byte[] readConfigBytes(String zipFilePath) {
		try (ZipFile zipFile = new ZipFile(zipFilePath)) {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry zipEntry = entries.nextElement();
				String entryName = zipEntry.getName();
				if (entryName.endsWith(sciSuffix) || entryName.endsWith(infSuffix)) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					try {
						IOUtils.copy(zipFile.getInputStream(zipEntry), baos);
						return baos.toByteArray();
					} finally {
						IOUtils.closeQuietly(baos);
					}
				}
			}
		} catch (IOException e) {
			logger.warn(e.getMessage());
		}
		return new byte[0];
	}

	/**
	 * Example: a scale of 4513.99 rounds to the key "4514"; with no stored caption the key itself
	 * is used, so x=300 and y=130 under root R give "R/4514/1/2/130x300", with the row before the
	 * column at both levels.
	 */
	private String buildTilePath(String rootPath, double scaleDenominator, long x, long y) {
		String scaleCaption = null;
		String key = String.valueOf((int) Math.round(scaleDenominator));
		if (scaleCaptions.containsKey(key)) {
			scaleCaption = scaleCaptions.get(key);
		} else {
			scaleCaption = String.valueOf(key);
		}
		return String.format("%s/%s/%d/%d/%dx%d", rootPath, scaleCaption, y / tilesPerBlock, x / tilesPerBlock, y, x);
	}
	
	private void closeZipFile(ZipFile zipFile) {
		if (zipFile == null) {
			return;
		}
		try {
			zipFile.close();
		} catch (IOException e) {
			logger.warn(e.getMessage());
		}
	}
	
	/**
	 * Returns the integer before the first underscore, so "12_a.zip" gives 12; it returns -1 when
	 * there is no underscore or the prefix is not a number.
	 */
	private static int parseLevelPrefix(String name) {
		int index = name.indexOf('_');
		if (index < 0) {
			return -1;
		}
		String prefix = name.substring(0, index);
		int level = -1;
		try {
			level = Integer.parseInt(prefix);
		} catch (NumberFormatException e) {
			// 前缀不是数字时保持 -1
		}
		return level;
	}
	
	/**
	 * The writer's caption keys are scales, so 1/value turns 0.0002 into the denominator key
	 * "5000", rounded the same way as in buildTilePath.
	 */
	private static String scaleDenominatorToKey(double value) {
		return String.valueOf((int) Math.round(1 / value));
	}

	/**
	 * Keeps the first caption for each key, so a later package cannot replace a caption from an
	 * earlier one.
	 */
	private void addScaleCaptions(Map<Double, String> captions) {
		for (Map.Entry<Double, String> item: captions.entrySet()) {
			String key = scaleDenominatorToKey(item.getKey());
			if (scaleCaptions.containsKey(key)) {
				continue;
			}
			scaleCaptions.put(key, item.getValue());
		}
	}
    
	@Override
	public String getCacheVersion() {
		return "5.0";
	}
	
	@SuppressWarnings({"ThrowFromFinallyBlock", "CatchMayIgnoreException"})
	@Override
	protected GDPMetaData loadMetaDataFromConfigFile(File firstGdpPackage) {
        GDPMetaData result = new GDPMetaData();
        try(ZipFile file = new ZipFile(firstGdpPackage)) {
            Enumeration<? extends ZipEntry> entries = file.entries();

            // An empty zip returns a GDPMetaData with none of these fields assigned.
            if (!entries.hasMoreElements()) {
                // 非gdp缓存文件包
                logger.error(resourceManager.getMessage("GDPMAP_PACKAGE_FORMAT_ERROR", file));
                return result;
            }
            
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // 读取sci文件
                if (entry.getName().endsWith(".sci")) {
                    // Load *.sci file中

                    Document xml = XMLTool.parse(file.getInputStream(entry));
                    if (xml == null) {
                        return result;
                    }

                    try {
                        // 地图名
                        result.mapName = XMLTool.getChildNode(xml.getFirstChild(), "sml:MapName").getTextContent();

                        // 地图的范围
                        result.bounds = new Rectangle2D(-EARTH_Length, -EARTH_Length, EARTH_Length, EARTH_Length);

                        // 缓存的版本
                        result.cacheVersion = getCacheVersion();

                        // 第一层的比例尺
                        result.firstScaleDenominator = firstScaleDenominator;

                        // 切片的原点
                        result.originalPoint = new Point2D(result.bounds.getLeft(), result.bounds.getTop());

                        // 投影
                        result.prjCoordSys = PrjCoordSysConversionTool.getWebMercator();

                        // 图片格式
                        result.tileFormat = OutputFormat.valueOf(XMLTool.getChildNode(xml.getFirstChild(), "sml:ImageType").getTextContent());

                        // 切片大小
                        result.tileWidth = Integer.parseInt(XMLTool.getChildNode(xml.getFirstChild(), "sml:ImageSize").getTextContent());
                        result.tileHeight = result.tileWidth;

                        // 透明度
                        result.transparent = Boolean.valueOf(XMLTool.getChildNode(xml.getFirstChild(), "sml:Transparent").getTextContent());

                        result.dpi = dpi;
                        result.resolutions = new double[0];
                        result.scaleDenominators =  new double[0];
                    } catch (Exception ex) {
                        // sci文件内容无法解析
                        logger.error(resourceManager.getMessage("GDPMAP_PACKAGE_VERSION_ERROR", file));
                        return result;
                    }
                }
            }
        } catch (IOException e) {
            logger.error(resourceManager.getMessage("GDPMAP_PACKAGE_FORMAT_ERROR"));
        }
        return result;
	}
}
