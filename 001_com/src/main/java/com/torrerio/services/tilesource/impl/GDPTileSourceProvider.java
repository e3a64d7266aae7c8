/*
 * Tracks GDP tilesets in a map keyed by the configured directory's simple name, and treats the
 * whole directory of .zip files as one tileset. doConnect lists the zips (creating the directory
 * if missing) and opens one GDPTileset over it, and refresh registers that tileset later if it was
 * not yet present. doCreateTileset builds a tileset from supplied metadata, and doDisConnect
 * closes every registered tileset. Reads of the map and refresh hold the inherited lock, while the
 * file and tileset factories can be swapped through protected setters.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.tilesource.GDPMetaData;
import com.torrerio.services.tilesource.GDPTileSourceInfo;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.Tileset;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * {@link GDPTileset}
 *
 * <p>
 * GDP读取类
 * </p>
 */
public class GDPTileSourceProvider extends AbstractTileSourceProvider<GDPTileSourceInfo> {

	/**
	 * Keys are directory names, not the tileset's getName(), so there is at most one entry per
	 * directory.
	 */
	private Map<String, GDPTileset> tilesets = new HashMap<String, GDPTileset>();
	/**
	 * Consulted only by doConnect; refresh and doCreateTileset build their File objects directly.
	 */
	private FileFactory fileFactory = new FileFactory() {
		public File newInstance( String dir ) {
			return new File( dir );
		}
	};
	/**
	 * Consulted only by doConnect; refresh constructs its GDPTileset directly.
	 */
	private GDPTilesetFactory tilesetFactory = new GDPTilesetFactory() {
		public GDPTileset newInstance() {
			return new GDPTileset();
		}
	};

	protected void setTilesets( Map<String, GDPTileset> tilesets ) {
		this.tilesets = tilesets;
	}

	protected void setFileFactory( FileFactory fileFactory ) {
		this.fileFactory = fileFactory;
	}

	protected void setGDPTilesetFactory( GDPTilesetFactory gdpTilesetFactory ) {
		tilesetFactory = gdpTilesetFactory;
	}

	@Override
	public Tileset[] getTilesets() {
		try {
			lock.lock();
			// Taken under the lock so the returned array is a snapshot that a concurrent refresh
			// cannot change mid-copy.
			Tileset[] tilesetArray = new Tileset[tilesets.size()];
			return tilesets.values().toArray( tilesetArray );
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void refresh() {
		GDPTileSourceInfo tilesourceInfo = getTilesourceInfo();
		File file = new File( tilesourceInfo.getDirectoryPath() );
		String[] zipFiles = listZipFiles( file );
		// isNotEmpty is false for both null (directory could not be created) and an empty listing,
		// so refresh then does nothing.
		if ( ArrayUtils.isNotEmpty( zipFiles ) ) {
			try {
				lock.lock();
				String name = file.getName();
				if ( tilesets.containsKey( name ) ) {
					// Returning here still runs the finally block, so the lock is released.
					return;
				}
				// The added tileset is opened before registration so its metadata and name are set.
				GDPTileset tileset = new GDPTileset();
				tileset.open( file , tilesourceInfo.getCacheVersion(),
						tilesourceInfo.getFirstScaleDenominator(),
						tilesourceInfo.getDpi() );
				tilesets.put( name, tileset );
			} finally {
				lock.unlock();
			}
		}
	}

	public Tileset getTileset( String name ) {
		if ( StringUtils.isBlank( name ) ) {
			return null;
		}
		Tileset[] tilesets = getTilesets();
		for ( Tileset tileset : tilesets ) {
			// Matches against GDPTileset.getName(), which is "GDP_tileset_" plus the tileset id,
			// not against the directory-name map key.
			if ( name.equals( tileset.getName() ) ) {
				return tileset;
			}
		}
		return null;
	}

	@Override
	protected boolean doConnect( GDPTileSourceInfo tilesourceInfo ) {
		String directoryPath = tilesourceInfo.getDirectoryPath();
		File file = fileFactory.newInstance( directoryPath );
		String[] zipFiles = listZipFiles( file );
		// Null means the directory was missing and could not be created, or could not be listed.
		if ( zipFiles == null ) {
			return false;
		}
		if ( zipFiles.length == 0 ) {
			// An empty directory still connects successfully but registers nothing, which leaves
			// refresh to add the tileset once zips appear.
			return true;
		}

		GDPTileset tileset = tilesetFactory.newInstance();
		tileset.open( file , tilesourceInfo.getCacheVersion(),
				tilesourceInfo.getFirstScaleDenominator(),
				tilesourceInfo.getDpi() );

		tilesets.put( file.getName(), tileset );

		return true;
	}

	@Override
	protected Tileset<?, ?> doCreateTileset( MetaData metaData ) {
		if ( !( metaData instanceof ImageMetaData ) ) {
			return null;
		}
		// Plain ImageMetaData gets version "5.0", while GDPMetaData keeps the version it already
		// carries.
		String cacheVersion = "5.0";
		if ( metaData instanceof GDPMetaData ) {
			cacheVersion = ( (GDPMetaData)metaData ).cacheVersion;
		}
		GDPMetaData gdpMetadata = new GDPMetaData( (ImageMetaData)metaData, cacheVersion );
		GDPTileSourceInfo tilesourceInfo = getTilesourceInfo();
		File file = new File( tilesourceInfo.getDirectoryPath() );
		GDPTileset tileset = new GDPTileset( gdpMetadata , file );
		// Same directory key as doConnect, so this replaces any tileset already registered for the
		// directory.
		tilesets.put( file.getName(), tileset );

		return tileset;
	}

	@Override
	protected boolean doDisConnect() {
		// Closes each tileset but leaves the entries in the map.
		Collection<GDPTileset> collection = tilesets.values();
		for ( GDPTileset gdpTileset : collection ) {
			if ( gdpTileset != null ) {
				gdpTileset.close();
			}
		}
		return true;
	}

	private String[] listZipFiles( File file ) {
		if ( !file.exists() ) {
			boolean mkdirs = file.mkdirs();
			if ( !mkdirs ) {
				logger.debug( file.getAbsolutePath() + "failed to creat" );
				return null;
			}
		}
		// The suffix test here is case-sensitive, unlike the case-insensitive filter GDPTileset
		// uses when it looks up tiles.
		String[] files = file.list( new FilenameFilter() {
			public boolean accept( File dir, String name ) {
				return name.endsWith( ".zip" );
			}
		} );
		return files;
	}

	interface FileFactory {

		File newInstance( String dir );
	}

	interface GDPTilesetFactory {

		GDPTileset newInstance();
	}
}
