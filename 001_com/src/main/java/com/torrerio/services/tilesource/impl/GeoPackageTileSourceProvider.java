/*
 * Manages GeoPackage tilesets, one per .gpkg file in the output directory resolved through
 * Tool.getApplicationPath, keyed by file name. doConnect opens every file present and skips any
 * that fail, and refresh later opens files not yet in the map, under the inherited lock.
 * doCreateTileset makes a new database-backed tileset from image metadata, which validateMetaData
 * has required to carry a tile format and coordinate system. getCompatibleTileset lets callers
 * reuse an existing tileset whose metadata is compatible once the map name is stripped of certain
 * characters.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.tilesource.GeoPackageTileSourceInfo;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

public class GeoPackageTileSourceProvider extends AbstractTileSourceProvider<GeoPackageTileSourceInfo> {
	/**
	 * Case-sensitive: a file ending in ".GPKG" is not picked up.
	 */
	private static final String GPKG_SUFFIX = ".gpkg";
	private Map<String, GeoPackageTileset> tilesets = new HashMap<>();
	private FileFactory fileFactory = new FileFactory() {
		@Override
		public File getNewInstance(String filePath) {
			return new File(filePath);
		}
	};
	private GeoPackageTilesetFactory tilesetFactory = new GeoPackageTilesetFactory() {
		@Override
		public GeoPackageTileset getNewInstance() {
			return new GeoPackageTileset();
		}
	};

	protected void setGeoPackageTilesetFactory(GeoPackageTilesetFactory geoPackageTileSourceFactory) {
		this.tilesetFactory = geoPackageTileSourceFactory;
	}

	protected void setFileFactory(FileFactory fileFactory) {
		this.fileFactory = fileFactory;
	}

	@Override
	void validateMetaData(MetaData metaData) {
		// The superclass checks run first, then these GeoPackage-specific ones.
		super.validateMetaData(metaData);
		if (!(metaData instanceof ImageMetaData)) {
			throw new IllegalArgumentException("must be ImageMetaData");
		}

		ImageMetaData imageMetaData = (ImageMetaData)metaData;
		if (imageMetaData.tileFormat == null) {
			throw new IllegalArgumentException("metaData tileFormat null");
		}
		if (imageMetaData.prjCoordSys == null) {
			throw new IllegalArgumentException("metaData prjCoordSys null");
		}
	}

	@Override
	public Tileset<?, ?>[] getTilesets() {
		try {
			lock.lock();
			return tilesets.values().toArray(new Tileset[tilesets.size()]);
		} finally {
			lock.unlock();
		}
	}

	@Override
	protected Tileset<?, ?> getCompatibleTileset(MetaData metaData) {
		if (metaData == null) {
			return null;
		}
		// Working on a new object means reassigning mapName below leaves the caller's metadata
		// untouched.
		ImageMetaData newMetaData = new ImageMetaData((ImageMetaData) metaData);
		// Removes +, @, %, *, #, - and whitespace, e.g. "World Map-1" becomes "WorldMap1".
		newMetaData.mapName = newMetaData.mapName.replaceAll("[\\+\\@\\%\\*\\#\\-\\s]", "");
		for (Tileset<?, ?> tileset : getTilesets()) {
			// The first compatible tileset in HashMap iteration order wins, and that order is
			// unspecified.
			if (null != tileset && newMetaData.isCompatible(tileset.getMetaData())) {
				return tileset;
			}
		}

		return null;
	}

	@Override
	public void refresh() {
		GeoPackageTileSourceInfo tilesourceInfo = getTilesourceInfo();
		// The same directory doConnect lists, so file names line up with the map keys.
		File file = new File(Tool.getApplicationPath(tilesourceInfo.getOutputPath()));
		String[] gpkgFiles = listGpkgFiles(file);
		if (ArrayUtils.isEmpty(gpkgFiles)) {
			return;
		}
		try {
			lock.lock();
			for (String fileName : gpkgFiles) {
				// Files already registered are skipped, so repeated refreshes open each file once.
				if (!tilesets.containsKey(fileName)) {
					GeoPackageTileset tileset = new GeoPackageTileset();
					// Opens with a path resolved through Tool.getApplicationPath, as doConnect
					// does.
					tileset.open(new File(file, fileName).getAbsolutePath());
					tilesets.put(fileName, tileset);
				}
			}
		} finally {
			lock.unlock();
		}
	}

	public Tileset<?, ?> getTileset(String name) {
		if (name != null && name.length() > 0) {
			for (Tileset<?, ?> tileset : getTilesets()) {
				// Compares against each tileset's own name, not the file-name map key.
				if (tileset.getName().equals(name)) {
					return tileset;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	@Override
	protected boolean doConnect(GeoPackageTileSourceInfo tilesourceInfo) {
		// A missing path is an error, whereas a directory that cannot be created or listed just
		// yields false below.
		if (tilesourceInfo.getOutputPath() == null) {
			throw new IllegalArgumentException("outputPath null");
		}
		String[] gpkgFiles = listGpkgFiles(this.fileFactory.getNewInstance(Tool.getApplicationPath(
				tilesourceInfo.getOutputPath())));
		if (gpkgFiles == null) {
			return false;
		}

		for (String fileName : gpkgFiles) {
			GeoPackageTileset tileset = tilesetFactory.getNewInstance();
			String filePath = new File(Tool.getApplicationPath(tilesourceInfo.getOutputPath()), fileName)
					.getAbsolutePath();
			try {
				// A file is registered only after open succeeds, so one bad file leaves the rest
				// usable.
				tileset.open(filePath);
				tilesets.put(fileName, tileset);
			} catch (Exception e) {
				// 保证不因单个文件打开失败而中断整个流程
			}

		}
		return true;
	}

	private String[] listGpkgFiles(File directory) {
		if (!directory.exists()) {
			// A missing directory is created so an empty output location still connects.
			boolean mkdirs = directory.mkdirs();
			if (!mkdirs) {
				logger.debug(directory.getAbsolutePath() + "failed to creat");
				return null;
			}
		}
		String[] files = directory.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(GPKG_SUFFIX);
			}
		});
		return files;
	}

	@Override
	protected Tileset<?, ?> doCreateTileset(MetaData metaData) {
		if (!(metaData instanceof ImageMetaData)) {
			return null;
		}

		GeoPackageTileSourceInfo tilesourceInfo = getTilesourceInfo();
		File file = new File(Tool.getApplicationPath(tilesourceInfo.getOutputPath()));

		GeoPackageTileset gpkgTileset = new GeoPackageTileset((ImageMetaData)metaData, file);

		// Keyed by the database file's name, the same form of key doConnect and refresh use.
		file = new File(gpkgTileset.getDatabaseFilePath());
		tilesets.put(file.getName(), gpkgTileset);
		return gpkgTileset;
	}

	@Override
	protected boolean doDisConnect() {
		Collection<GeoPackageTileset> gpkgTilesets = tilesets.values();
		// Closes each tileset but leaves the map entries in place.
		for (GeoPackageTileset gpkgTileset : gpkgTilesets) {
			if (gpkgTileset != null) {
				gpkgTileset.close();
			}
		}
		return true;
	}

	protected void setTilesets(Map<String, GeoPackageTileset> tilesets) {
		this.tilesets = tilesets;
	}

	interface GeoPackageTilesetFactory {

		GeoPackageTileset getNewInstance();
	}

	interface FileFactory {

		File getNewInstance(String filePath);
	}
}
