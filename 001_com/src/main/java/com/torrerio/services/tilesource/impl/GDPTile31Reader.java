/*
 * Reads tiles and metadata from a zipped tile package of cache version 3.1. Metadata comes from
 * the package's .sci XML entry. Tile images are fetched as zip entries under a directory prefix,
 * taken from the folder of the first .sci entry and then cached for the reader's lifetime. A tile
 * that can't be located, is empty or fails to decode comes back as a blank image sized from the
 * metadata's tile width. Zip opening for the prefix search and image decoding go through two small
 * factories that can be replaced via the protected setters.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.tilesource.GDPMetaData;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.ZipFileUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Document;

/**
 * GDP切片包读取器
 * 
 */
public class GDPTile31Reader extends GDPTileReader {

	/**
	 * Folder path inside the zip that holds the tile tree; null until ensurePrefixLoaded finds it,
	 * then reused for every package path passed later.
	 */
	private String packagePrefix = null;

	private static final String SCI_EXTENSION = ".sci"; 

	/**
	 * Serializes the prefix lookup; the null check that comes before it runs without the lock.
	 */
	private final ReentrantLock lock = new ReentrantLock();

	private BufferedImageFactory bufferedImageFactory = new BufferedImageFactory() {
		public BufferedImage read(ByteArrayInputStream imageStream) throws IOException {
			return ImageIO.read(imageStream);
		}
	};

	private ZipFileFactory zipFileFactory = new ZipFileFactory() {
		public ZipFile newInstance(String zipFilePath) throws IOException {
			return new ZipFile(zipFilePath);
		}
	};

	protected void setBufferedImageFactory(BufferedImageFactory bufferedImageFactory) {
		this.bufferedImageFactory = bufferedImageFactory;
	}

	protected void setZipFileFactory(ZipFileFactory zipFileFactory) {
		this.zipFileFactory = zipFileFactory;
	}

	public GDPTile31Reader(File resourceFile, double firstScaleDenominator, double dpi) {
		super(resourceFile, firstScaleDenominator, dpi);
	}
	
	@Override
	public BufferedImage getImage(String packageFilePath, double scaleDenominator, long x, long y,
			ImageOutputOption options) {
		// Blank tiles are square, using the width for both sides, and follow the caller's
		// transparency option.
		int emptyTileLength = this.getMetaData().tileWidth;
		boolean emptyTransparent = options.transparent;
		if (!ensurePrefixLoaded(packageFilePath)) {
			return TileTool.getBlankImage(emptyTileLength, emptyTileLength, emptyTransparent);
		}
		// The entry path is prefix/scale/x/y.format with the scale truncated to a whole number;
		// prefix root/cache, scale 4622324.43, x 2, y 3 and PNG give root/cache/4622324/2/3.png.
		byte[] imageBytes = ZipFileUtils.getEntryBytesFromZIPFile(packageFilePath, String.format("%s/%d/%d/%d.%s",
				packagePrefix, (long) scaleDenominator, x, y, getMetaData().tileFormat.name().toLowerCase()));

		if (ArrayUtils.isEmpty(imageBytes)) {
			return TileTool.getBlankImage(emptyTileLength, emptyTileLength, emptyTransparent);
		}

		ByteArrayInputStream inputStream = new ByteArrayInputStream(imageBytes);
		try {
			return this.bufferedImageFactory.read(inputStream);
		} catch (IOException e) {
			return TileTool.getBlankImage(emptyTileLength, emptyTileLength, emptyTransparent);
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
	}

	/**
	 * 确保prefix被加载<br>
	 * 请注意该方法可进行resourceFile的初始化判断
	 */
	private boolean ensurePrefixLoaded(String packageFilePath) {
		// Once set, the prefix is never recomputed, even for a different package path.
		if (this.packagePrefix != null) {
			return true;
		}
		File packageFile = new File(packageFilePath);
		// A missing file, or a lookup that finds nothing, leaves the prefix null, so a later call
		// tries again.
		if (!packageFile.exists()) {
			return false;
		}
		lock.lock();
		try {
			this.packagePrefix = findEntryDirectory(packageFilePath);
			return this.packagePrefix != null;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * 查找ZIP包内的目录
	 */
	private String findEntryDirectory(String packageFilePath) {
		try (ZipFile packageFile = this.zipFileFactory.newInstance(packageFilePath)) {
			Enumeration<? extends ZipEntry> entries = packageFile.entries();
			// 包内无文件的情况下
			if (!entries.hasMoreElements()) {
				logger.error(resourceManager.getMessage("GDPMAP_PACKAGE_FORMAT_ERROR", packageFilePath));
				return null;
			}
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String entryPath = entry.getName();
				// 寻找第一个瓦片配置文件
				if(!entryPath.endsWith(SCI_EXTENSION)){
					continue;
				}
				// Splits on either slash or backslash and rejoins all parts but the file name with
				// forward slashes; root\cache\map.sci gives root/cache, and a .sci at the zip root
				// gives an empty prefix.
				String[] pathNodes = entryPath.split("[/\\\\]");
				StringBuilder packagePrefixBuilder = new StringBuilder();
				for (int i = 0; i < pathNodes.length - 1; i++) {
					packagePrefixBuilder.append(pathNodes[i]);
					if (i != pathNodes.length - 2) {
						packagePrefixBuilder.append("/");
					}
				}
				return packagePrefixBuilder.toString();
			}
		} catch (IOException e) {
			logger.error(resourceManager.getMessage("GDPMAP_PACKAGE_FORMAT_ERROR", packageFilePath));
			return null;
		}
		// Reached when the zip has entries but none ends in .sci.
		return null;
	}

	@Override
	public String getCacheVersion() {
		return "3.1";
	}

	@Override
	protected GDPMetaData loadMetaDataFromConfigFile(File packageFile) {
		GDPMetaData metaData = new GDPMetaData();
		// Opens the zip directly, not through zipFileFactory.
		try (ZipFile packageZipFile = new ZipFile(packageFile)) {
			Enumeration<? extends ZipEntry> entries = packageZipFile.entries();
			// 包内无文件的情况下
			if (!entries.hasMoreElements()) {
				logger.error(resourceManager.getMessage("GDPMAP_PACKAGE_FORMAT_ERROR", packageZipFile));
				return metaData;
			}
			// Each .sci entry is parsed in turn, so a later one overwrites fields set by an
			// earlier one; a null document stops the scan.
			while (entries.hasMoreElements()) {
				ZipEntry ze = entries.nextElement();
				// 记载配置文件
				if (ze.getName().endsWith(SCI_EXTENSION)) {
					Document document = XMLTool.parse(packageZipFile.getInputStream(ze));
					if (document == null) {
						break;
					}
					try {
						metaData.mapName = XMLTool.getChildNode(document.getFirstChild(), "sml:MapName")
								.getTextContent();
						// The extent is fixed rather than read from the file, and the origin is
						// its top-left corner.
						metaData.bounds = new Rectangle2D(-2.0037508342789244E07, -2.0037508342789244E07,
								2.0037508342789244E07, 2.0037508342789244E07);
						metaData.cacheVersion = getCacheVersion();
						metaData.firstScaleDenominator = this.firstScaleDenominator;
						metaData.originalPoint = new Point2D(metaData.bounds.getLeft(), metaData.bounds.getTop());
						metaData.prjCoordSys = PrjCoordSysConversionTool.getWebMercator();
						// valueOf needs the XML text to match an OutputFormat constant name
						// exactly, and parseInt needs numeric sizes; a mismatch throws into the
						// catch below.
						metaData.tileFormat = OutputFormat.valueOf(XMLTool.getChildNode(document.getFirstChild(), "sml:ImageFormat").getTextContent());
						metaData.tileWidth = Integer.parseInt(XMLTool.getChildNode(document.getFirstChild(), "sml:ImageCellWidth").getTextContent());
						metaData.tileHeight = Integer.parseInt(XMLTool.getChildNode(document.getFirstChild(), "sml:ImageCellHeight").getTextContent());
						metaData.transparent = Boolean.valueOf(XMLTool.getChildNode(document.getFirstChild(), "sml:IsTransparent").getTextContent());
						metaData.dpi = this.dpi;
						// for 3.1 scle 没有0级，第一级暂时无法获得
						metaData.resolutions = new double[0];
						metaData.scaleDenominators = new double[0];
					} catch (Exception e) {
						logger.error(resourceManager.getMessage("GDPMAP_PACKAGE_VERSION_ERROR", packageZipFile));
						return metaData;
					}
				}
			}
		} catch (IOException e) {
			logger.error(resourceManager.getMessage("GDPMAP_PACKAGE_FORMAT_ERROR"));
			// An unreadable package yields an unfilled GDPMetaData rather than null.
			return metaData;
		}
		return metaData;
	}

	/**
	 * Opens the package for the prefix search in findEntryDirectory.
	 */
	interface ZipFileFactory {
		ZipFile newInstance(String zipFilePath) throws IOException;
	}

	/**
	 * Decodes tile bytes in getImage; the default uses ImageIO.
	 */
	interface BufferedImageFactory {
		BufferedImage read(ByteArrayInputStream imageStream) throws IOException;
	}

}
