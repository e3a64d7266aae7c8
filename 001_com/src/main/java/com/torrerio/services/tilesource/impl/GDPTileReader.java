/*
 * Base class for readers of GDP tile packages. The constructor stores the directory, dpi and
 * level-0 scale denominator, then init() loads metadata from one zip through the subclass and
 * fills level resolutions from the zip names. Subclasses supply getImage, getCacheVersion and
 * config parsing. These overrides run inside the superclass constructor, before the subclass's own
 * instance fields are initialised. refresh() repeats init() on the same directory.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.tilesource.GDPMetaData;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileTool;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;

public abstract class GDPTileReader {
	
	protected static final String ZIP_SUFFIX = ".zip";
	protected static final String SCI_SUFFIX = ".sci";
	
	protected static final double EARTH_RADIUS = 6378137;
	/**
	 * Half the width of the Web Mercator square in metres, used for the ± bounds.
	 */
	protected static final double EARTH_Length = 20037508.342789244;
	
	protected static final int MAX_LEVEL = 18;   // gdp地图的包括0-18级，总共19级
	
	protected File gdpDir;
	protected double dpi = 96;
	protected GDPMetaData gdpMetaData;

	protected double firstScaleDenominator = 591658710.9091312;    // 0级比例尺分母

	protected static ResourceManager resourceManager = new ResourceManager("resource.TileSourceProvider");
	protected static LocLogger logger = LogUtil.getLocLogger(GDPTileReader.class, resourceManager);
	
	/**
	 * A dpi or scale denominator that is not positive keeps the default of 96 or the level-0
	 * value.
	 */
	public GDPTileReader(File dir, double firstScaleDenominator, double dpi) {
		gdpDir = dir;
        if (dpi > 0) {
        	this.dpi = dpi;
        }
        if (firstScaleDenominator > 0) {
        	this.firstScaleDenominator = firstScaleDenominator;
        }
        init();
	}

	public GDPMetaData refresh() {
		init();
		return getMetaData();
	}
	
	public abstract BufferedImage getImage(String zipFile, double scaleDenominator, long tileX, long tileY, ImageOutputOption outputOption);

	/**
	 * With no zip in the directory the defaults apply and the level arrays stay empty. Otherwise
	 * metadata comes from whichever zip listFiles returns first, an order the JDK does not fix.
	 */
	protected void init() {
		File[] files = gdpDir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if (!name.toLowerCase().endsWith(ZIP_SUFFIX)) {
					return false;
				}
				return true;
			}
		});
		if (ArrayUtils.isEmpty(files)) {
			gdpMetaData = defaultMetaData();
			return;
		}
		gdpMetaData = loadMetaDataFromConfigFile(files[0]);
		
		fillResAndScalD(files);
	}
	
	/**
	 * Runs only when the loaded metadata has no resolutions. Levels come from the digits before
	 * the first underscore in each zip name; names outside 0-18 or without a numeric prefix are
	 * ignored. Example: 3_a.zip and 7_b.zip give levels 0 to 7, because a level-7 package also
	 * holds levels 0 to 6.
	 */
	protected void fillResAndScalD(File[] files) {
		if (ArrayUtils.isNotEmpty(gdpMetaData.resolutions)) {
			return;
		}
		List<Integer> levels = new ArrayList<Integer>();
		for (File file : files) {
			int index = file.getName().indexOf('_');
			if (index < 0) {
				continue;
			}
			String prefix = file.getName().substring(0, index);
			int level = -1;
			try {
				level = Integer.parseInt(prefix);
			} catch (NumberFormatException e) {
				continue;
			}
			if (level < 0 || level > MAX_LEVEL) {
				// 不合法
				continue;
			}
			if (level == 7) {
				// 该层级的切片存在所有0~6层级
				for (int i = 0; i <= level; i++) {
					if (!levels.contains(i)) {
						levels.add(i);
					}
				}
			} else {
				if (!levels.contains(level)) {
					levels.add(level);
				}
			}
		}
		Collections.sort(levels);
		double[] resolutions = new double[levels.size()];
		double[] scaleDenominators = new double[levels.size()];
		
		for (int i = 0; i < levels.size(); i++) {
			double scaleDenominator = getScaleDenominator(levels.get(i));
			// Resolution is derived from the scale 1/denominator at the reader's dpi, in metres.
			resolutions[i] = TileTool.scaleToResolution(1 / scaleDenominator, dpi, Unit.METER);
			scaleDenominators[i] = scaleDenominator;
		}
		gdpMetaData.resolutions = resolutions;
		gdpMetaData.scaleDenominators = scaleDenominators;
	}
	
	protected abstract GDPMetaData loadMetaDataFromConfigFile(File firstZipFile);

	public GDPMetaData getMetaData() {
		return gdpMetaData;
	}

	// level层级的比例尺
	protected double getScaleDenominator(int level) {
		// 每级比例尺分母为上一级的一半
		return firstScaleDenominator / Math.pow(2, level);
	}
	
	public abstract String getCacheVersion();
	
	/**
	 * Used when the directory holds no zip: opaque 256-pixel PNG tiles on the full Web Mercator
	 * extent, with no levels listed.
	 */
	protected GDPMetaData defaultMetaData() {
		GDPMetaData result = new GDPMetaData();
		result.mapName = "";
        result.bounds = new Rectangle2D(-EARTH_Length, -EARTH_Length, EARTH_Length, EARTH_Length);
        result.cacheVersion = getCacheVersion();
		result.firstScaleDenominator = firstScaleDenominator;
		result.originalPoint = new Point2D(result.bounds.getLeft(), result.bounds.getTop());
		result.prjCoordSys = PrjCoordSysConversionTool.getWebMercator();
		result.tileFormat = OutputFormat.PNG;
		result.tileWidth = 256;
		result.tileHeight = 256;
		result.transparent = false;
		result.dpi = dpi;
        result.resolutions = new double[0];
        result.scaleDenominators = new double[0];
		return result;
	}
	
}
