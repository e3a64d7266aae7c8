/*
 * Reads and writes tile caches kept in SQLite files laid out like MBTiles: a map table keys each
 * tile by resolution or zoom level, column and row to a tile_id, an images table stores each image
 * blob under that id, and a tiles view joins the two for reads. Resolutions are always written and
 * queried as fixed-scale decimal strings from getResolutionString, so a writer and a reader agree
 * on the key. getTileID lets tiles of a single solid colour share one colour-named image row,
 * while other tiles get an id built from resolution and position. Callers run createTables first,
 * then write through putTile and putImage; the Web Mercator helpers decide whether a tile grid
 * fits the standard zoom levels.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PureColorInfo;
import com.torrerio.services.util.ImageUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.SQLiteUtil;
import com.torrerio.services.util.Tool;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public final class MBTilesUtil {

	/**
	 * Number of standard zoom levels, 0 to 22, held in resolutions and scanned by getLevel.
	 */
	private static final int LEVEL_COUNT = 23;

	/**
	 * Filled lazily by initResolutions on the first call to getLevel or getResolution, and never
	 * reset afterwards.
	 */
	private static double[] resolutions;

	private static final String METADATA_TABLE_SQL = "CREATE TABLE IF NOT EXISTS metadata (name text, value text);";
	private static final String MAP_TABLE_SQL = "CREATE TABLE IF NOT EXISTS map (zoom_level integer,resolution double, tile_column integer, tile_row integer, tile_id text, create_time text);";
	private static final String IMAGES_TABLE_SQL = "CREATE TABLE IF NOT EXISTS images (tile_data blob, tile_id text);";
	/**
	 * The view joins map to images on tile_id, so every read query below sees a tile only once
	 * both its map row and its image row exist.
	 */
	private static final String TILES_VIEW_SQL = "CREATE VIEW tiles AS SELECT map.zoom_level AS zoom_level,map.resolution AS  resolution,map.tile_column AS tile_column,map.tile_row AS tile_row,images.tile_data AS tile_data,map.create_time AS create_time FROM map JOIN images ON images.tile_id = map.tile_id;";
	private static final String METADATA_INDEX_SQL = "CREATE UNIQUE INDEX IF NOT EXISTS metadata_idx  ON metadata (name);";
	private static final String SELECT_METADATA_SQL = "SELECT value FROM metadata WHERE name = ?";
	private static final String SELECT_TILE_WITH_TIME_BY_RESOLUTION_SQL = "SELECT tile_data,create_time FROM tiles WHERE resolution=? AND tile_column=? AND tile_row=?;";
	private static final String SELECT_TILE_BY_RESOLUTION_SQL = "SELECT tile_data FROM tiles WHERE resolution=? AND tile_column=? AND tile_row=?;";
	private static final String SELECT_TILE_WITH_TIME_BY_LEVEL_SQL = "SELECT tile_data,create_time FROM tiles WHERE zoom_level=? AND tile_column=? AND tile_row=?;";
	private static final String SELECT_TILE_BY_LEVEL_SQL = "SELECT tile_data FROM tiles WHERE zoom_level=? AND tile_column=? AND tile_row=?;";
	private static final String SELECT_TILE_IDS_SQL = "SELECT tile_id FROM map where resolution=? and tile_column>= ? and tile_column<=? and tile_row>=? and tile_row<=?";
	private static final String COUNT_TILE_SQL  = "SELECT count(*) FROM tiles WHERE tile_column=? AND tile_row=? AND resolution=?";
	
	/**
	 * These two indexes share the name map_index; createTables builds only one of them, keyed by
	 * zoom level for spec-compatible files and by resolution otherwise.
	 */
	private static final String MAP_RESOLUTION_INDEX_SQL = "create UNIQUE INDEX IF NOT EXISTS map_index on map(resolution,tile_column,tile_row) ";
	private static final String MAP_LEVEL_INDEX_SQL = "create UNIQUE INDEX IF NOT EXISTS map_index on map(zoom_level,tile_column,tile_row) ";
	private static final String IMAGES_INDEX_SQL = "CREATE UNIQUE INDEX IF NOT EXISTS images_idx  ON images (tile_id);";
	/**
	 * Parameter order is resolution, zoom_level, column, row, id, time, and putTile binds its
	 * values in exactly this order.
	 */
	private static final String PUT_MAP_SQL = "INSERT OR REPLACE INTO map (resolution,zoom_level,tile_column, tile_row, tile_id,create_time) VALUES (?,?,?,?,?,?);";
	private static final String INSERT_IMAGE_IGNORE_SQL = "INSERT OR IGNORE INTO images (tile_data, tile_id) VALUES (?,?);";
	private static final String REPLACE_IMAGE_SQL = "INSERT OR REPLACE INTO images (tile_data, tile_id) VALUES (?,?);";

	/**
	 * Longer blobs are never checked against the pattern, which keeps ordinary image bytes from
	 * being turned into a string.
	 */
	private static final int MAX_PURE_IMAGE_DATA_LENGTH = 500;
	/**
	 * Groups are RGB as a signed int, width, height and the rest of the text; the last group is
	 * greedy and may swallow a trailing HASALPHA part, which getPureColorInfo splits off.
	 */
	private static final Pattern PURE_IMAGE_INFO_PATTERN = Pattern
			.compile("PUREIMAGEINFO:RGB,([-0-9]*);WIDTH,([0-9]*);HEIGHT,([0-9]*);FORMATNAME,(.*);");
	private static final Pattern HAS_ALPHA_PATTERN = Pattern.compile("(.*);HASALPHA,(.*);");

	private static final String SM_FILE_EXTENSION = "smtiles";
	private static final String MB_FILE_EXTENSION = "mbtiles";
	private static final int TILE_SIZE = 256;
	
	public static final String FIELD_CREATE_TIME = "create_time";
	private static final String RESOLUTION_QUERY_SQL = "SELECT DISTINCT(resolution) as resolution from tiles";

	/**
	 * Sets how many decimal places resolutions keep in getScaleDigits, and the default 1e-11
	 * tolerance in isResolutionEqualsOrNot.
	 */
	private static final int RESOLUTION_EXPONENT_OFFSET = 11;

	private static final double EARTH_CIRCUMFERENCE = 4.007501668557849E07;
	private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.services.commons");
	private static final LocLogger logger = LogUtil.getLocLogger(MBTilesUtil.class);

	private MBTilesUtil() {
	}

	/**
	 * Example: ("world", "abc", 256, 256, "png", true, false) gives
	 * "world_abc_256X256_png_T.smtiles"; a null hash leaves an empty slot, as in
	 * "world__256X256_png.mbtiles" for a standard, opaque file.
	 */
	public static String getMbtilesNameFromMetadata(String mapName, String mapStatusHashCode, int tileWidth,
			int tileHeight, String tileFormatName, boolean transparent, boolean createStandardFile) {

		String fileExt = SM_FILE_EXTENSION;
		if (createStandardFile) {
			fileExt = MB_FILE_EXTENSION;
		}
		return String.format("%s_%s_%dX%d_%s%s.%s", mapName, mapStatusHashCode == null ? "" : mapStatusHashCode,
				tileWidth, tileHeight, tileFormatName, transparent ? "_T" : "", fileExt);
	}

	/**
	 * Example: ("m", "l", null, 256, 256, 4) gives "m_l__256X256_4.utfgrid", because a null EPSG
	 * code becomes an empty part.
	 */
	public static String getUTFGridName(String mapName, String layerName, String epsgCode, int tileWidth,
			int tileHeight, int pixCell) {
		return String.format("%s_%s_%s_%dX%d_%d.%s", mapName, layerName, epsgCode == null ? "" : epsgCode, tileWidth,
				tileHeight, pixCell, "utfgrid");

	}

	/**
	 * Rounds half-up to the scale from getScaleDigits, so the string keeps a fixed number of
	 * digits relative to the magnitude: 0.5 becomes "0.50000000000" with scale 11, while
	 * 156543.033928 gets scale 5 and becomes "156543.03393".
	 */
	public static String getResolutionString(double resolution) {
		int scaleDigits = getScaleDigits(resolution);
		BigDecimal x = BigDecimal.valueOf(resolution);
		x = x.setScale(scaleDigits, BigDecimal.ROUND_HALF_UP);

		return x.toString();
	}
	/**
	 * The tolerance follows the smaller value, 10 to the power of minus its scale digits; for 0.5
	 * against any larger value it is 1e-11.
	 */
	public static Boolean isResolutionEquals(double resolution1,double resolution2) {
		double minResolution = resolution1<resolution2?resolution1:resolution2;
		return isResolutionEqualsOrNot(resolution1, resolution2,-getScaleDigits(minResolution));
		
	}

	/**
	 * Truncates log10 toward zero and steps down one more below 1, giving the decimal exponent,
	 * then adds 10. Traces: d = 0.5 gives log10 of about -0.3, so ipart 0, then -1, and the result
	 * is 1 + 11 - 1 = 11; d = 156543 gives ipart 5, so the result is 5.
	 */
	private static int getScaleDigits(double d) {
		int ipart = (int) Math.log10(d);
		if (d < 1) {
			ipart = ipart - 1;
		}
		int digit = -ipart;
		return digit + RESOLUTION_EXPONENT_OFFSET - 1;
	}

	/**
	 * A file that already has a map table is upgraded instead of rebuilt, so existing tiles
	 * survive; the view is created last because it depends on both map and images.
	 */
	public static void createTables(Connection conn, boolean isCompatiableForMBTilesSpec) {
		
		if (!SQLiteUtil.isTableExisted(conn, "map")) {
			SQLiteUtil.executeUpdate(conn, MAP_TABLE_SQL);
			if (isCompatiableForMBTilesSpec) {
				SQLiteUtil.executeUpdate(conn, MAP_LEVEL_INDEX_SQL);
			} else {
				SQLiteUtil.executeUpdate(conn, MAP_RESOLUTION_INDEX_SQL);
			}
		} else {
			updateTable(conn);
		}

		if (!SQLiteUtil.isTableExisted(conn, "images")) {
			SQLiteUtil.executeUpdate(conn, IMAGES_TABLE_SQL);
			SQLiteUtil.executeUpdate(conn, IMAGES_INDEX_SQL);
		}
		if (!SQLiteUtil.isTableExisted(conn, "metadata")) {
			SQLiteUtil.executeUpdate(conn, METADATA_TABLE_SQL);
			SQLiteUtil.executeUpdate(conn, METADATA_INDEX_SQL);
		}
		if (!SQLiteUtil.isTableExisted(conn, "tiles")) {
			SQLiteUtil.executeUpdate(conn, TILES_VIEW_SQL);
		}
	}

	/**
	 * Adds the create_time column when it is missing and then drops and re-creates the tiles view,
	 * so that the view exposes the new column; returns true only when the column was added.
	 */
	public static boolean updateTable(Connection conn){
		if(addField(conn, "map", FIELD_CREATE_TIME)){
			SQLiteUtil.executeUpdate(conn, "DROP VIEW IF EXISTS TILES;");
			SQLiteUtil.executeUpdate(conn, TILES_VIEW_SQL);
			return true;
		}
		return false;
	}
	
	public static void createTables(Connection conn){
		createTables(conn, false);
	}
	
	/**
	 * The statement must take name then value as its two parameters; failures are logged and
	 * swallowed, so callers get no signal that the write failed.
	 */
	public static void insertOrUpdateMetadataItem(PreparedStatement pst, String name, String value) {
		try {
			pst.setString(1, name);
			pst.setString(2, value);
			pst.execute();
		} catch (Exception e) {
			String msg = resourceManager.getMessage("UPDATE_METADATA_FAILED");
			logger.error(Tool.getExceptionMsg(msg, e));
		}
	}

	/**
	 * Returns an empty string, not null, when the item is absent or the query fails; only the
	 * first matching row is read.
	 */
	public static String getMetadata(Connection conn, String itemName) {
		PreparedStatement pst = null;
		ResultSet resultSet = null;
		String result = StringUtils.EMPTY;
		try {

			pst = conn.prepareStatement(SELECT_METADATA_SQL);
			pst.setString(1, itemName);
			resultSet = pst.executeQuery();
			if (resultSet.next()) {
				result = resultSet.getString("value");

			}
		} catch (SQLException e) {
			String msg = resourceManager.getMessage("GET_METADATA_FAILED");
			logger.error(Tool.getExceptionMsg(msg, e));
		} finally {
			SQLiteUtil.closeQuietly(resultSet, pst);
		}
		return result;
	}

	/**
	 * Looks a tile up by the same resolution string that putTile stores. A missing tile and an SQL
	 * error both yield an ImageTileInfo with an empty byte array, so callers test the data length
	 * rather than null.
	 */
	public static ImageTileInfo getTile(Connection conn, double resoution, long x, long y,
			boolean isExistCreateTime) {
		PreparedStatement pst = null;
		ResultSet resultSet = null;
		try {
			if (isExistCreateTime) {
				pst = conn.prepareStatement(SELECT_TILE_WITH_TIME_BY_RESOLUTION_SQL);
			} else {
				pst = conn.prepareStatement(SELECT_TILE_BY_RESOLUTION_SQL);
			}
			pst.setString(1, getResolutionString(resoution));
			pst.setLong(2, x);
			pst.setLong(3, y);
			resultSet = pst.executeQuery();
			ImageTileInfo imgTileInfo = null;

			if (resultSet.next()) {
				// This tile is built with the resolution the caller passed, not with a value read
				// back from the file.
				imgTileInfo = new ImageTileInfo(new Tile(x, y, resoution, null), resultSet.getBytes("tile_data"));
				if (isExistCreateTime) {
					try {
						String strCreateTime = resultSet.getString("create_time");
						// Timestamps use the format putTile writes; a blank value leaves
						// createTime at whatever ImageTileInfo starts with, while unparsable text
						// forces it to 0.
						if (StringUtils.isNotBlank(strCreateTime)) {
							Date cacheTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(strCreateTime);
							if (cacheTime != null) {
								imgTileInfo.createTime = cacheTime.getTime();
							}
						}

					} catch (ParseException e) {
						imgTileInfo.createTime = 0L;
					}
				}

				return imgTileInfo;
			}
		} catch (SQLException e) {
			logException(e);
		} finally {
			SQLiteUtil.closeQuietly(resultSet, pst);
		}
		return new ImageTileInfo(new Tile(x, y, resoution, null), new byte[0]);
	}
	

	/**
	 * Bounds are inclusive on both axes, and resolutionStr must already be in getResolutionString
	 * form or no rows match; errors give back the ids collected so far.
	 */
	public static  List<String> selectTileID(Connection conn,String resolutionStr,long minx,long maxx, long miny,long maxy) {

		PreparedStatement pst = null;
		ResultSet resultSet = null;
		List<String> tileIDs = new ArrayList<String>();
		try {
			
			pst = conn.prepareStatement(SELECT_TILE_IDS_SQL);
			pst.setString(1, resolutionStr);
			pst.setLong(2, minx);
			pst.setLong(3, maxx);
			pst.setLong(4, miny);
			pst.setLong(5, maxy);
			resultSet = pst.executeQuery();

			while (resultSet.next()) {
				String tileID = resultSet.getString("tile_id");
				tileIDs.add(tileID);
			}
		} catch (SQLException e) {
			logException(e);
		} finally {
			SQLiteUtil.closeQuietly(resultSet, pst);
		}
		return tileIDs;
	}

	/**
	 * Same flow as getTile but keyed by zoom_level, for files indexed by level; the result carries
	 * no Tile, and a miss gives empty data.
	 */
	public static ImageTileInfo getTileByLevel(Connection conn, int zoomLevel, long x, long y,
			boolean isExistCreateTime) {

		PreparedStatement pst = null;
		ResultSet resultSet = null;
		try {
			if (isExistCreateTime) {
				pst = conn.prepareStatement(SELECT_TILE_WITH_TIME_BY_LEVEL_SQL);
			} else {
				pst = conn.prepareStatement(SELECT_TILE_BY_LEVEL_SQL);
			}
			pst.setInt(1, zoomLevel);
			pst.setLong(2, x);
			pst.setLong(3, y);
			resultSet = pst.executeQuery();
			ImageTileInfo imgTileInfo = null;

			if (resultSet.next()) {
				imgTileInfo = new ImageTileInfo(resultSet.getBytes("tile_data"));

				if (isExistCreateTime) {
					try {
						String strCreateTime = resultSet.getString("create_time");
						if (StringUtils.isNotBlank(strCreateTime)) {
							Date cacheTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(strCreateTime);
							if (cacheTime != null) {
								imgTileInfo.createTime = cacheTime.getTime();
							}
						}
					} catch (ParseException e) {
						imgTileInfo.createTime = 0L;
					}
				}
				return imgTileInfo;
			}
		} catch (SQLException e) {
			logException(e);
		} finally {
			SQLiteUtil.closeQuietly(resultSet, pst);
		}
		return new ImageTileInfo(new byte[0]);
	}
	
	
	/**
	 * Returns each distinct resolution in the tiles view, so only resolutions that have both map
	 * and image rows appear; on error the list holds whatever was read before the failure.
	 */
	public static List<Double> getResolutions(Connection conn) {

		PreparedStatement pst = null;
		ResultSet resultSet = null;
		List<Double> resolutions = new ArrayList<Double>();
		try {
			pst = conn.prepareStatement(RESOLUTION_QUERY_SQL);
			resultSet = pst.executeQuery();
			while (resultSet.next()) {
				resolutions.add(resultSet.getDouble("resolution"));
			}
		} catch (SQLException e) {
			String msg = "Query resolutions failed";
			logger.error(Tool.getExceptionMsg(msg, e));
		} finally {
			SQLiteUtil.closeQuietly(resultSet, pst);
		}
		return resolutions;
	}

	/**
	 * Counts through the view, so a map row whose image row is missing reports false; SQL errors
	 * also report false.
	 */
	public static boolean tileExists(Connection conn, double resolution, long x, long y) {
		PreparedStatement pst = null;
		ResultSet resultSet = null;
		Boolean result = false;
		try {
			pst = conn.prepareStatement(COUNT_TILE_SQL);
			pst.setLong(1, x);
			pst.setLong(2, y);
			pst.setString(3, MBTilesUtil.getResolutionString(resolution));
			resultSet = pst.executeQuery();
			while (resultSet.next()) {
				result = resultSet.getInt("count(*)") >= 1 ? true : false;
				if (result) {
					break;
				}
			}
		} catch (SQLException e) {
			logger.error(Tool.getExceptionMsg("Failed to query tile!", e));
			result = false;
		} finally {
			SQLiteUtil.closeQuietly(resultSet, pst);
		}

		return result;

	}

	/**
	 * Returns null if preparing fails; the caller owns the statement, reuses it across putTile
	 * calls and must close it.
	 */
	public static PreparedStatement getPutMapPreparedStatement(Connection conn) {
		PreparedStatement st = null;
		try {
			st = conn.prepareStatement(PUT_MAP_SQL);
		} catch (SQLException e) {
			logException(e);
		}
		return st;
	}

	public static PreparedStatement getPutImgesPreparedStatement(Connection conn, boolean isReplace) {
		PreparedStatement st = null;

		try {
			if (isReplace) {
				st = conn.prepareStatement(REPLACE_IMAGE_SQL);
			} else {
				st = conn.prepareStatement(INSERT_IMAGE_IGNORE_SQL);
			}

		} catch (SQLException e) {
			logException(e);
		}
		return st;
	}

	/**
	 * Every write stamps the current local time in the format that getTile parses; INSERT OR
	 * REPLACE on the unique map index overwrites any earlier row for the same key.
	 */
	public static void putTile(Connection conn, PreparedStatement pst, double resolution, long zoomlevel, long x,
			long y, String id) {
		try {
			pst.setString(1, getResolutionString(resolution));
			pst.setLong(2, zoomlevel);
			pst.setLong(3, x);
			pst.setLong(4, y);
			pst.setString(5, id);
			pst.setString(6, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			pst.execute();
		} catch (SQLException e) {
			logException(e);
		}
	}

	private static void logException(Exception e) {
		logger.error(e.getMessage());
		logger.debug("Exception", e);
	}

	/**
	 * Ids from getTileIdByRGB are 6 or 8 hex digits, so solid-colour images use INSERT OR IGNORE
	 * and the first stored blob is shared by every tile of that colour, while longer
	 * position-based ids replace any earlier image. The statement is opened and closed per call.
	 */
	public static void putImage(Connection conn, byte[] tile_data, String id) {
		boolean isReplace = false;
		if (id.length() > 8) {
			isReplace = true;
		}
		PreparedStatement pst = getPutImgesPreparedStatement(conn, isReplace);
		try {
			if (pst == null) {
				return;
			}

			pst.setBytes(1, tile_data);
			pst.setString(2, id);
			pst.execute();
		} catch (SQLException e) {
			logException(e);
		} finally {
			SQLiteUtil.closeQuietly(pst);
		}
	}

	/**
	 * Needs the origin within 1e-6 of getOrigin on both axes and every resolution to map to a
	 * standard level; an empty or null array passes on origin alone.
	 */
	public static boolean isMBTilesSpec(String epsgCode, Point2D origin, double[] resolutionArray) {
		Point2D point = MBTilesUtil.getOrigin();
		double err = 1.0E-6;
		if (!(Tool.equal(origin.x, point.x, err) && Tool.equal(origin.y, point.y, err))) {
			return false;
		}

		if (ArrayUtils.isEmpty(resolutionArray)) {
			return true;
		}

		for (double resolution : resolutionArray) {
			if (MBTilesUtil.getLevel(resolution, epsgCode) < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Adds the check that tiles are exactly 256 by 256 pixels before the origin and resolution
	 * checks.
	 */
	public static boolean isMBTilesSpec(String epsgCode, Point2D origin, int tileWidth, int tileHeight,
			double[] resolutionArray) {
		boolean sizeEquals = (tileWidth == TILE_SIZE && tileHeight == TILE_SIZE);
		if (!sizeEquals) {
			return false;
		}
		return isMBTilesSpec(epsgCode, origin, resolutionArray);
	}

	/**
	 * Both coordinates are minus half of EARTH_CIRCUMFERENCE, making the grid origin the
	 * lower-left corner.
	 */
	public static Point2D getOrigin() {
		double du = 2.0037508342789244E07;
		return new Point2D(-du, -du);
	}

	public static boolean isMBTilesSpec(String epsgCode, Point2D origin, double resolution) {
		return isMBTilesSpec(epsgCode, origin, new double[] { resolution });
	}

	/**
	 * Only the exact string "3857" is accepted; any other code gives -1. The tolerance at level l
	 * is the level's nominal resolution divided by its pixel count plus one, about 609 at level 0,
	 * and it halves with each level, so a value matches at most one level.
	 */
	public static int getLevel(double resoution, String epsgCode) {
		if (!"3857".equals(epsgCode)) {
			return -1;
		}
		if (ArrayUtils.isEmpty(resolutions)) {
			initResolutions();
		}
		int level = -1;
		for (int l = 0; l < LEVEL_COUNT; l++) {
			if (Math.abs(resoution - resolutions[l]) < EARTH_CIRCUMFERENCE / (Math.pow(2, l) * TILE_SIZE)
					/ (Math.pow(2, l) * TILE_SIZE + 1)) {
				level = l;
				break;
			}
		}
		return level;
	}

	/**
	 * The result depends only on y: 0 gives -1 and 5 gives -6.
	 */
	public static long displaceY(long z, long y) {
		return -1L - y;
	}

	/**
	 * Levels at or above LEVEL_COUNT give 0.0 rather than an error.
	 */
	public static double getResolution(int z) {
		if (ArrayUtils.isEmpty(resolutions)) {
			initResolutions();
		}

		if (z >= LEVEL_COUNT) {
			return 0.0;
		}
		return resolutions[z];
	}

	/**
	 * Starts at the level 0 resolution and halves it for each following level, so level 1 is
	 * 78271.516964.
	 */
	private static void initResolutions() {

		resolutions = new double[LEVEL_COUNT];
		double res = 156543.033928;
		for (int zoom = 0; zoom < LEVEL_COUNT; zoom++) {
			resolutions[zoom] = res;
			res = res / 2.0;
		}
	}

	/**
	 * Checks in turn for the text form of a solid-colour tile, then for a decoded image whose
	 * pixels are all one colour, and only then falls back to "resolution_x_y", for example
	 * "0.50000000000_3_7".
	 */
	public static String getTileID(byte[] data, Tile tile) {
		if (isDistributedPureImage(data)) {
			PureColorInfo pureColorInfo = getPureColorInfo(data);
			if (pureColorInfo != null) {
				return getTileIdByRGB(pureColorInfo.rgb, pureColorInfo.hasAlpha);
			}
		}

		ByteArrayInputStream in = null;
		try {
			in = new ByteArrayInputStream(data);
			BufferedImage img = ImageIO.read(in);
			if (img != null) {
				// The colour of the pixel at (0, 0) is used only after ImageUtil.isPure accepts
				// the image.
				int rgb = img.getRGB(0, 0);
				if (ImageUtil.isPure(img)) {
					return getTileIdByRGB(rgb, img.getColorModel().hasAlpha());
				}
			}
		} catch (IOException e) {
			logException(e);
		} finally {
			IOUtils.closeQuietly(in);
		}

		return String.format("%s_%d_%d", MBTilesUtil.getResolutionString(tile.resolution), tile.x, tile.y);
	}

	/**
	 * Gives two lowercase hex digits per channel, alpha first when hasAlpha is set: opaque red
	 * gives "ffff0000" with alpha and "ff0000" without.
	 */
	public static String getTileIdByRGB(int rgb, boolean hasAlpha) {
		DirectColorModel cm = (DirectColorModel) ColorModel.getRGBdefault();
		int red = cm.getRed(rgb);
		int green = cm.getGreen(rgb);
		int blue = cm.getBlue(rgb);
		String tileId;
		if (hasAlpha) {
			int alpha = cm.getAlpha(rgb);
			tileId = toPaddedHex(alpha) + toPaddedHex(red) + toPaddedHex(green) + toPaddedHex(blue);
		} else {
			tileId = toPaddedHex(red) + toPaddedHex(green) + toPaddedHex(blue);
		}
		return tileId;
	}

	/**
	 * The bytes are read with the platform default charset, and the whole text must match the
	 * pattern, not only a prefix.
	 */
	public static boolean isDistributedPureImage(byte[] data) {
		if (data.length > MAX_PURE_IMAGE_DATA_LENGTH) {
			return false;
		}
		String str = new String(data);
		Matcher m = PURE_IMAGE_INFO_PATTERN.matcher(str);
		if (m.matches()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns -1 when the text does not match the pattern.
	 */
	public static int getRGBFromDistributedPureImage(byte[] data) {
		String str = new String(data);
		Matcher m = PURE_IMAGE_INFO_PATTERN.matcher(str);
		if (m.matches()) {
			return Integer.parseInt(m.group(1));
		}

		return -1;
	}

	/**
	 * Returns a copy of the input when it is not in the solid-colour text form, so the caller can
	 * change the result without touching the original.
	 */
	public static byte[] transformPureImageToCommonImageData(byte[] data) {

		PureColorInfo pureColorInfo = getPureColorInfo(data);
		if (pureColorInfo != null) {
			return getPureColorImageData(pureColorInfo);
		} else {
			return data.clone();
		}
	}

	/**
	 * Example: "PUREIMAGEINFO:RGB,-1;WIDTH,256;HEIGHT,256;FORMATNAME,png;HASALPHA,true;" gives rgb
	 * -1, 256 by 256, a format group of "png;HASALPHA,true" that the split cuts to "png", and
	 * hasAlpha true; without a HASALPHA part, hasAlpha stays false.
	 */
	public static PureColorInfo getPureColorInfo(byte[] data) {

		String str = new String(data);
		Matcher m = PURE_IMAGE_INFO_PATTERN.matcher(str);
		Matcher hasAlphaMatcher = HAS_ALPHA_PATTERN.matcher(str);
		if (m.matches()) {
			int rgb = Integer.parseInt(m.group(1));
			int width = Integer.parseInt(m.group(2));
			int height = Integer.parseInt(m.group(3));
			String formatName = m.group(4).split(";")[0];
			boolean hasAlpha = false;
			if (hasAlphaMatcher.matches()) {
				hasAlpha = Boolean.valueOf(hasAlphaMatcher.group(2));
			}
			return new PureColorInfo(rgb, width, height, formatName, hasAlpha);
		} else {
			return null;
		}
	}

	/**
	 * Decodes alpha from the top byte of rgb only when hasAlpha is set, and encodes the image in
	 * the recorded format; if writing fails the returned array holds only what was written,
	 * possibly nothing.
	 */
	public static byte[] getPureColorImageData(PureColorInfo pureColorInfo) {

		Color color = new Color(pureColorInfo.rgb, pureColorInfo.hasAlpha);
		BufferedImage outputImg = ImageUtil.getPureColorImage(pureColorInfo.width, pureColorInfo.height, color,
				pureColorInfo.hasAlpha);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ImageIO.write(outputImg, pureColorInfo.format, bos);
		} catch (IOException e) {
			logException(e);
		} finally {
			IOUtils.closeQuietly(bos);
		}

		return bos.toByteArray();
	}

	/**
	 * Values 0 to 15 gain a leading zero, so each channel from 0 to 255 becomes exactly two
	 * characters.
	 */
	private static String toPaddedHex(int b) {
		String paddedHex = Integer.toHexString(b);
		if (paddedHex.length() < 2) {
			paddedHex = "0" + paddedHex;
		}
		return paddedHex;
	}

	/**
	 * Adds the column as text only when it is absent; the table and field names are joined into
	 * the SQL as given.
	 */
	public static boolean addField(Connection conn, String tableName, String field) {
		boolean isExisted = SQLiteUtil.isColumnExisted(conn, tableName, field);
		if (!isExisted) {
			SQLiteUtil.executeUpdate(conn, "ALTER TABLE " +tableName+" add "+field+" text;");
			return true;
		}
		return false;
	}
	
	/**
	 * True only when the tile's resolution matches a standard level under getLevel, which also
	 * requires EPSG code "3857".
	 */
	public static boolean isSpecTile(String epsgCode, Tile tile) {

		int level = getLevel(tile.resolution, epsgCode);
		if (level < 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * Uses a fixed tolerance of 1e-11, whatever the size of the values.
	 */
	public static boolean isResolutionEqualsOrNot(double resoution1,double resoution2) {
		return isResolutionEqualsOrNot(resoution1, resoution2, -RESOLUTION_EXPONENT_OFFSET);
	}
	
	/**
	 * Subtracts through BigDecimal built from each double's shortest decimal form, then compares
	 * the absolute difference with 10 to the power digit: digit -11 treats 0.5 and 0.500000000005
	 * as equal.
	 */
	public static boolean isResolutionEqualsOrNot(double resoution1,double resoution2,int digit) {
		BigDecimal diff = BigDecimal.valueOf(resoution1).subtract(BigDecimal.valueOf(resoution2));
		double diffDouble = diff.doubleValue();
		double value = Math.pow(10, digit);
		if (Math.abs(diffDouble) < value) {
			return true;
		}
		return false;
	}
	
}
