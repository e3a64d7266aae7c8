/*
 * Serves map tiles from a directory of GDP .zip files through a GDPTileReader obtained for a cache
 * version, first scale denominator and dpi. A tileset becomes usable either through open or
 * through the metadata constructor, and both set the cache directory and the reader. To answer
 * get, a tile's resolution is matched to a level by halving the level-0 resolution, and its x/y
 * are projected onto a coarser grid of zip files. The zip whose name starts with "level_xxxx_yyyy"
 * is found, and the reader decodes the image, which is re-encoded in the tileset's tile format.
 * put(File) copies a new zip in and reloads metadata from the reader.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.tilesource.GDPMetaData;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileVersion;
import com.torrerio.services.tilesource.TilesetDesc;
import com.torrerio.services.tilesource.VersionUpdate;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * <p>
 * GDP读取类
 * </p>
 *
 */
public class GDPTileset extends UGCV5Tileset {

	/**
	 * Metadata every lookup depends on (tile width, dpi, first scale denominator, scale list, tile
	 * format); set by open, put(File) or reader refresh.
	 */
	private GDPMetaData metaData2;
	private static final String ZIP_SUFFIX = ".zip";

	/**
	 * Used only through 2πR, the ground span that one zip file covers at levels 7 and below.
	 */
	private static final double EARTH_RADIUS = 6378137;

	private static final double EPSILON = 0.000001;
	// 默认的最大级别
	private static final int MAX_LEVEL_INDEX = 18;
	private static final String DEFAULT_CACHE_DIR = "output/cache/gdp";

	private static final ResourceManager resourceManager = new ResourceManager("resource.TileSourceProvider");
	private static final LocLogger logger = LogUtil.getLocLogger(GDPTileset.class, resourceManager);

	private File cacheDir;
	/**
	 * Guards open so only the first successful call sets the directory and reader.
	 */
	private AtomicBoolean opened = new AtomicBoolean( false );

	private GDPTileReader reader;
	private final Object lock2 = new Object();

	GDPTileset() {}

	GDPTileset( GDPMetaData metaData, File dir ) {
		this.metaData2 = metaData;
		if ( dir != null ) {
			this.cacheDir = dir;
		} else {
			// 未指定目录时使用工作目录下的默认缓存目录
			File rootDir = new File( System.getProperty( "user.dir" ) );
			this.cacheDir = new File( rootDir, DEFAULT_CACHE_DIR );
		}
		// forceMkdir failure is only logged; the second check below decides whether to give up.
		if ( !this.cacheDir.exists() ) {
			try {
				FileUtils.forceMkdir( this.cacheDir );
			} catch ( IOException e ) {
				logger.error( e.getMessage() );
			}
		}
		if ( !cacheDir.exists() ) {
			synchronized ( lock2 ) {
				// Rechecked inside the lock so a directory created by another thread meanwhile
				// does not count as a failure.
				if ( !cacheDir.exists() && !cacheDir.mkdirs() ) {
					throw new IllegalArgumentException();
				}
			}
		}
		reader = GDPTileReaderFactory.getInstance(
				metaData.cacheVersion , cacheDir,
				metaData.firstScaleDenominator,
				metaData.dpi );
		// The factory returns null for cache versions it does not support, which is turned into an
		// exception rather than leaving a tileset with no reader.
		if ( reader == null ) {
			throw new IllegalArgumentException( "unsupported cache version: " + metaData.cacheVersion );
		}
		metaData = reader.getMetaData();
	}

	public void open(
			File dir,
			String cacheVersion,
			double firstscaledenominator,
			double dpi ) {
		// A second call returns without touching the existing directory or reader.
		if ( !opened.compareAndSet( false, true ) ) {
			return;
		}
		this.cacheDir = dir;
		this.reader = GDPTileReaderFactory.getInstance( cacheVersion, cacheDir, firstscaledenominator, dpi );
		if ( this.reader == null ) {
			// Resetting the flag lets a later open retry with a different cache version.
			opened.set( false );
			throw new IllegalArgumentException( "unsupported cache version: " + cacheVersion );
		}
		this.metaData2 = reader.getMetaData();
	}

	@Override
	public ImageMetaData getMetaData() {
		return this.metaData2;
	}

	@Override
	public List<TileVersion> getVersions() {
		return null;
	}

	@Override
	public TileVersion createTileVersion( String description, String zips, VersionUpdate versionUpdate ) {
		return null;
	}

	@Override
	public void put( ImageTileInfo cacheTile ) throws PutTileFailedException {
		super.put( cacheTile );
	}

	// 只接受 zip 格式文件，验证名称并拷贝文件到目录
	public void put( File file ) {
		// Anything that is not a regular file ending in .zip (any case) is silently ignored.
		if ( file.isFile() && StringUtils.endsWithIgnoreCase( file.getName(), ZIP_SUFFIX ) ) {
			try {
				FileUtils.copyFileToDirectory( file, this.cacheDir );
				// Reloading from the reader makes the copied zip's tiles visible through
				// metaData2.
				this.metaData2 = this.reader.refresh();
			} catch ( IOException e ) {
				logger.warn( e.getMessage() );
			}
		}
	}

	@Override
	public ImageTileInfo get( Tile tile ) {
		// Null when the resolution matches no level or no zip exists for the tile's region.
		String zipPath = findTileZipPath( tile.resolution, tile.x, tile.y );
		if ( zipPath == null ) {
			return null;
		}
		// The same resolution is converted to a scale denominator for the reader, which returns -1
		// if no level matches.
		BufferedImage image = reader.getImage( zipPath, findScaleDenominatorByResolution( tile.resolution ), tile.x,
				tile.y, new ImageOutputOption( metaData2.tileFormat ) );
		byte[] byteData = TileTool.getBytesFromBufferedImage( image, metaData2.tileFormat.name() );
		return new ImageTileInfo( tile, byteData );
	}

	@Override
	public void deleteAll() {
		if ( cacheDir == null || !cacheDir.isDirectory() ) {
			return;
		}
		File files[] = cacheDir.listFiles();
		for ( File f : files ) {
			f.delete();
		}
	}

	@Override
	public void delete( List<Tile> tiles ) {}

	@Override
	public boolean exists( Tile tile ) {
		return false;
	}

	@Override
	public void close() {

	}

	@Override
	public String getName() {
		// Null until metadata has been set by open, put(File) or reader refresh.
		if ( metaData2 == null ) {
			return null;
		} else {
			return "GDP_tileset_" + metaData2.getTilesetId();
		}
	}

	@Override
	public boolean append(
			double[] toAppendScales,
			double[] toAppendResolutions,
			Rectangle2D toAppendBounds,
			String createTime ) {
		return false;
	}

	@Override
	public void clear( Rectangle2D bounds ) {}

	@Override
	public TilesetDesc getTilesetDesc() {
		TilesetDesc desc = new TilesetDesc();
		desc.name = getName();
		return desc;
	}

	@Override
	public double findResolutionByScaleDenominator( double scaleDenominator ) {
		double resolution = metaData2.findResolutionByScaleDenominator( scaleDenominator );
		// Any non-positive lookup result is reported as 0.
		if ( resolution > 0 ) {
			return resolution;
		}
		return 0;
	}

	@Override
	public File getSCIConfigFile() {
		return cacheDir;
	}

	@Override
	public File getInfConfigFile() {
		return cacheDir;
	}

	@Override
	public synchronized void fromConfigFile( File configFile ) {
		if ( configFile == null || configFile.isDirectory() ) {
			return;
		}
	}

	// 在缓存目录中查找以 "级别_x_y" 开头的 zip 文件
	private String findTileZipPath( double resolution, long x, long y ) {
		// Null when the resolution is not one of the 19 halved levels.
		GDPRegion region = computeRegion( resolution, x, y );
		if ( region == null ) {
			return null;
		}
		String fileName = String.format( "%d_%4d_%4d", region.fileLevel, region.x, region.y );
		// 将 ‘ ‘ 填为数字0
		fileName = fileName.replace( ' ', '0' );
		File zipFile[] = cacheDir.listFiles( new ZipFilter( fileName ) );
		if ( zipFile.length == 0 ) {
			return null;
		}
		// If several zips share the prefix, the first one listFiles returns is used, and that
		// order is not defined.
		return zipFile[0].getAbsolutePath();
	}

	/**
	 * 计算 切片
	 *
	 * @param resolution
	 *            分辨率
	 * @param x
	 *            切片index 左上角
	 */
	private GDPRegion computeRegion( double resolution, long x, long y ) {
		int level = findLevelByResolution(resolution);
		if (level < 0) {
			return null;
		}
		double hexByte = hexByte(level);
		GDPRegion region = new GDPRegion();
		// The tile index times resolution times tile width is a ground distance, and the 0.1
		// nudges the point a tenth of a tile inward so truncation lands on the file containing the
		// tile rather than on a boundary.
		region.x = (int) ((x + 0.1d) * resolution * metaData2.tileWidth / hexByte);
		region.y = (int) ((y + 0.1d) * resolution * metaData2.tileWidth / hexByte);
		// Levels 0 to 7 all read from level-7 files, each spanning the full 2πR.
		if (level <= 7) {
			region.fileLevel = 7;
		} else {
			region.fileLevel = level;
		}
		return region;
	}

	private double hexByte(int level) {
		double index = EARTH_RADIUS * 2 * Math.PI;
		if (level <= 7) {
			return index;
		} else {
			// Each level above 7 halves the file span: level 9 gives 2πR/4, so four files across.
			return index / Math.pow(2, level - 7);
		}
	}

	private double findScaleDenominatorByResolution(double reso) {
		// Starts at the resolution of the first scale denominator, then halves per step: level i
		// matches r0/2^i within EPSILON.
		double resolution = TileTool.scaleToResolution(1.0 / metaData2.firstScaleDenominator, metaData2.dpi, Unit.METER);
		for (int i = 0; i <= MAX_LEVEL_INDEX; i++) {
			if (Tool.equal(resolution, reso, EPSILON)) {
				// Assumes scaleDenominators has an entry for every matched level index.
				return metaData2.scaleDenominators[i];
			}
			resolution /= 2.0d;
		}
		return -1;
	}

	private int findLevelByResolution(double reso) {
		double resolution = TileTool.scaleToResolution(1.0 / metaData2.firstScaleDenominator, metaData2.dpi, Unit.METER);
		// Same halving scan as findScaleDenominatorByResolution, returning the index instead; e.g.
		// r0/4 gives 2.
		for (int i = 0; i <= MAX_LEVEL_INDEX; i++) {
			if (Tool.equal(resolution, reso, EPSILON)) {
				return i;
			}
			resolution /= 2.0d;
		}
		return -1;
	}

	private static class GDPRegion {

		public int x;
		public int y;
		/**
		 * fileLevel is 7 for levels at or below 7, otherwise the tile level itself.
		 */
		public int fileLevel;

		public GDPRegion(){

		}
	}

	// 后缀不区分大小写
	private static class ZipFilter implements FilenameFilter {

		private String prefix = null;

		public ZipFilter() {

		}

		public ZipFilter(String fileHead) {
			this.prefix = fileHead;
		}

		@Override
		public boolean accept(File dir, String name) {
			if (prefix != null) {
				// The prefix match is case-sensitive, and a null prefix accepts every zip.
				if (!name.startsWith(prefix)) {
					return false;
				}
			}
			String lowName = name.toLowerCase();
			if (!lowName.endsWith(ZIP_SUFFIX)) {
				return false;
			}
			return true;
		}
	}
}
