/*
 * Stand-in for GeoTools (GT 19 era) GeoPackage support, which no reachable registry serves. Written
 * from the server's callers: a GeoPackage file is read and written through sqlite-jdbc, its
 * geometries in the GeoPackage binary form (a header and WKB, read and written by JTS).
 */
package org.geotools.geopkg;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.geotools.geometry.jts.Geometries;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.referencing.CRS;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.sqlite.SQLiteDataSource;

/** A GeoPackage file: its feature and tile tables, listed in its gpkg_* tables. */
public class GeoPackage implements Closeable {
	private final File file;
	private final SQLiteDataSource dataSource;

	public GeoPackage(File file) throws IOException {
		this.file = file;
		this.dataSource = new SQLiteDataSource();
		this.dataSource.setUrl("jdbc:sqlite:" + file.getAbsolutePath());
	}

	public File getFile() {
		return file;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	/** Creates the GeoPackage metadata tables where the file lacks them. */
	public void init() throws IOException {
		try (Connection cx = dataSource.getConnection()) {
			createMetadataTables(cx);
		} catch (SQLException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	static void createMetadataTables(Connection cx) throws SQLException {
		try (Statement statement = cx.createStatement()) {
			// Only these five gpkg tables are created here; the GeoTools init also creates others,
			// such as gpkg_extensions.
			statement.execute("PRAGMA application_id = 1196444487");
			statement.execute("CREATE TABLE IF NOT EXISTS gpkg_spatial_ref_sys (srs_name TEXT NOT NULL, srs_id INTEGER PRIMARY KEY, "
					+ "organization TEXT NOT NULL, organization_coordsys_id INTEGER NOT NULL, definition TEXT NOT NULL, description TEXT)");
			statement.execute("CREATE TABLE IF NOT EXISTS gpkg_contents (table_name TEXT NOT NULL PRIMARY KEY, data_type TEXT NOT NULL, "
					+ "identifier TEXT UNIQUE, description TEXT DEFAULT '', last_change DATETIME NOT NULL DEFAULT (strftime('%Y-%m-%dT%H:%M:%fZ','now')), "
					+ "min_x DOUBLE, min_y DOUBLE, max_x DOUBLE, max_y DOUBLE, srs_id INTEGER)");
			statement.execute("CREATE TABLE IF NOT EXISTS gpkg_geometry_columns (table_name TEXT NOT NULL, column_name TEXT NOT NULL, "
					+ "geometry_type_name TEXT NOT NULL, srs_id INTEGER NOT NULL, z TINYINT NOT NULL, m TINYINT NOT NULL, "
					+ "PRIMARY KEY (table_name, column_name))");
			statement.execute("CREATE TABLE IF NOT EXISTS gpkg_tile_matrix_set (table_name TEXT NOT NULL PRIMARY KEY, srs_id INTEGER NOT NULL, "
					+ "min_x DOUBLE NOT NULL, min_y DOUBLE NOT NULL, max_x DOUBLE NOT NULL, max_y DOUBLE NOT NULL)");
			statement.execute("CREATE TABLE IF NOT EXISTS gpkg_tile_matrix (table_name TEXT NOT NULL, zoom_level INTEGER NOT NULL, "
					+ "matrix_width INTEGER NOT NULL, matrix_height INTEGER NOT NULL, tile_width INTEGER NOT NULL, tile_height INTEGER NOT NULL, "
					+ "pixel_x_size DOUBLE NOT NULL, pixel_y_size DOUBLE NOT NULL, PRIMARY KEY (table_name, zoom_level))");
			// Only the two undefined systems are seeded here; GeoTools also seeds EPSG:4326, the
			// WGS 84 row the GeoPackage standard requires.
			statement.execute("INSERT OR IGNORE INTO gpkg_spatial_ref_sys VALUES ('Undefined cartesian SRS', -1, 'NONE', -1, 'undefined', NULL)");
			statement.execute("INSERT OR IGNORE INTO gpkg_spatial_ref_sys VALUES ('Undefined geographic SRS', 0, 'NONE', 0, 'undefined', NULL)");
		}
	}

	/** Adds the EPSG system to gpkg_spatial_ref_sys where it is missing. */
	static void addSpatialReference(Connection cx, int srid) throws SQLException {
		if (srid <= 0) {
			return;
		}
		CoordinateReferenceSystem crs;
		try {
			crs = CRS.decode("EPSG:" + srid, true);
		} catch (Exception e) {
			throw new SQLException("Unknown EPSG code " + srid, e);
		}
		try (PreparedStatement statement = cx.prepareStatement("INSERT OR IGNORE INTO gpkg_spatial_ref_sys VALUES (?, ?, 'EPSG', ?, ?, NULL)")) {
			statement.setString(1, crs.getName().getCode());
			statement.setInt(2, srid);
			statement.setInt(3, srid);
			statement.setString(4, crs.toWKT());
			statement.executeUpdate();
		}
	}

	/** Nothing stays open between calls: each opens its own connection. */
	@Override
	public void close() {
	}

	private static void readContents(ResultSet rs, Entry entry) throws SQLException {
		entry.setTableName(rs.getString("table_name"));
		entry.setIdentifier(rs.getString("identifier"));
		entry.setDescription(rs.getString("description"));
		int srid = rs.getInt("srs_id");
		entry.setSrid(rs.wasNull() ? null : srid);
		double minX = rs.getDouble("min_x");
		boolean noBounds = rs.wasNull();
		if (!noBounds) {
			CoordinateReferenceSystem crs = null;
			try {
				crs = srid > 0 ? CRS.decode("EPSG:" + srid, true) : null;
			} catch (Exception e) {
				crs = null;
			}
			entry.setBounds(new ReferencedEnvelope(minX, rs.getDouble("max_x"), rs.getDouble("min_y"), rs.getDouble("max_y"), crs));
		}
	}

	public List<FeatureEntry> features() throws IOException {
		List<FeatureEntry> entries = new ArrayList<FeatureEntry>();
		try (Connection cx = dataSource.getConnection();
				Statement statement = cx.createStatement();
				ResultSet rs = statement.executeQuery("SELECT c.*, g.column_name, g.geometry_type_name FROM gpkg_contents c "
						+ "JOIN gpkg_geometry_columns g ON c.table_name = g.table_name WHERE c.data_type = 'features'")) {
			while (rs.next()) {
				FeatureEntry entry = new FeatureEntry();
				readContents(rs, entry);
				entry.setGeometryColumn(rs.getString("column_name"));
				entry.setGeometryType(Geometries.getForName(rs.getString("geometry_type_name")));
				entries.add(entry);
			}
		} catch (SQLException e) {
			throw new IOException(e.getMessage(), e);
		}
		return entries;
	}

	public FeatureEntry feature(String name) throws IOException {
		for (FeatureEntry entry : features()) {
			if (entry.getTableName().equals(name)) {
				return entry;
			}
		}
		return null;
	}

	public List<TileEntry> tiles() throws IOException {
		List<TileEntry> entries = new ArrayList<TileEntry>();
		try (Connection cx = dataSource.getConnection()) {
			try (Statement statement = cx.createStatement();
					ResultSet rs = statement.executeQuery("SELECT * FROM gpkg_contents WHERE data_type = 'tiles'")) {
				while (rs.next()) {
					TileEntry entry = new TileEntry();
					readContents(rs, entry);
					entries.add(entry);
				}
			}
			for (TileEntry entry : entries) {
				try (PreparedStatement statement = cx.prepareStatement("SELECT * FROM gpkg_tile_matrix WHERE table_name = ? ORDER BY zoom_level")) {
					statement.setString(1, entry.getTableName());
					try (ResultSet rs = statement.executeQuery()) {
						while (rs.next()) {
							TileMatrix matrix = new TileMatrix();
							matrix.setZoomLevel(rs.getInt("zoom_level"));
							matrix.setMatrixWidth(rs.getInt("matrix_width"));
							matrix.setMatrixHeight(rs.getInt("matrix_height"));
							matrix.setTileWidth(rs.getInt("tile_width"));
							matrix.setTileHeight(rs.getInt("tile_height"));
							matrix.setXPixelSize(rs.getDouble("pixel_x_size"));
							matrix.setYPixelSize(rs.getDouble("pixel_y_size"));
							entry.getTileMatricies().add(matrix);
						}
					}
				}
			}
		} catch (SQLException e) {
			throw new IOException(e.getMessage(), e);
		}
		return entries;
	}

	public TileEntry tile(String name) throws IOException {
		for (TileEntry entry : tiles()) {
			if (entry.getTableName().equals(name)) {
				return entry;
			}
		}
		return null;
	}

	/** Creates a tile table with its contents row, tile matrix set and tile matrices. */
	public void create(TileEntry entry) throws IOException {
		try (Connection cx = dataSource.getConnection()) {
			createMetadataTables(cx);
			int srid = entry.getSrid() == null ? 0 : entry.getSrid();
			addSpatialReference(cx, srid);
			try (Statement statement = cx.createStatement()) {
				statement.execute("CREATE TABLE \"" + entry.getTableName().replace("\"", "\"\"") + "\" (id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "zoom_level INTEGER NOT NULL, tile_column INTEGER NOT NULL, tile_row INTEGER NOT NULL, tile_data BLOB NOT NULL, "
						+ "UNIQUE (zoom_level, tile_column, tile_row))");
			}
			ReferencedEnvelope bounds = entry.getBounds();
			try (PreparedStatement statement = cx.prepareStatement("INSERT INTO gpkg_contents (table_name, data_type, identifier, description, "
					+ "last_change, min_x, min_y, max_x, max_y, srs_id) VALUES (?, 'tiles', ?, ?, ?, ?, ?, ?, ?, ?)")) {
				statement.setString(1, entry.getTableName());
				statement.setString(2, entry.getIdentifier() == null ? entry.getTableName() : entry.getIdentifier());
				statement.setString(3, entry.getDescription() == null ? "" : entry.getDescription());
				statement.setString(4, new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
						.format(entry.getLastChange() == null ? new java.util.Date() : entry.getLastChange()));
				setBounds(statement, 5, bounds);
				statement.setInt(9, srid);
				statement.executeUpdate();
			}
			try (PreparedStatement statement = cx.prepareStatement("INSERT INTO gpkg_tile_matrix_set VALUES (?, ?, ?, ?, ?, ?)")) {
				statement.setString(1, entry.getTableName());
				statement.setInt(2, srid);
				setBounds(statement, 3, bounds == null ? new ReferencedEnvelope(0, 0, 0, 0, null) : bounds);
				statement.executeUpdate();
			}
			try (PreparedStatement statement = cx.prepareStatement("INSERT INTO gpkg_tile_matrix VALUES (?, ?, ?, ?, ?, ?, ?, ?)")) {
				for (TileMatrix matrix : entry.getTileMatricies()) {
					statement.setString(1, entry.getTableName());
					statement.setInt(2, matrix.getZoomLevel());
					statement.setInt(3, matrix.getMatrixWidth() == null ? 1 : matrix.getMatrixWidth());
					statement.setInt(4, matrix.getMatrixHeight() == null ? 1 : matrix.getMatrixHeight());
					statement.setInt(5, matrix.getTileWidth());
					statement.setInt(6, matrix.getTileHeight());
					statement.setDouble(7, matrix.getXPixelSize());
					statement.setDouble(8, matrix.getYPixelSize());
					statement.executeUpdate();
				}
			}
		} catch (SQLException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	private static void setBounds(PreparedStatement statement, int index, ReferencedEnvelope bounds) throws SQLException {
		if (bounds == null) {
			for (int i = 0; i < 4; i++) {
				statement.setNull(index + i, java.sql.Types.DOUBLE);
			}
			return;
		}
		statement.setDouble(index, bounds.getMinX());
		statement.setDouble(index + 1, bounds.getMinY());
		statement.setDouble(index + 2, bounds.getMaxX());
		statement.setDouble(index + 3, bounds.getMaxY());
	}

	/** The tiles of the entry within the given zoom, column and row ranges; a null bound is open. */
	public TileReader reader(TileEntry entry, Integer lowZoom, Integer highZoom, Integer lowCol, Integer highCol, Integer lowRow,
			Integer highRow) throws IOException {
		StringBuilder sql = new StringBuilder("SELECT zoom_level, tile_column, tile_row, tile_data FROM \"")
				.append(entry.getTableName().replace("\"", "\"\"")).append("\" WHERE 1 = 1");
		List<Integer> values = new ArrayList<Integer>();
		String[] conditions = { " AND zoom_level >= ?", " AND zoom_level <= ?", " AND tile_column >= ?", " AND tile_column <= ?",
				" AND tile_row >= ?", " AND tile_row <= ?" };
		Integer[] bounds = { lowZoom, highZoom, lowCol, highCol, lowRow, highRow };
		for (int i = 0; i < bounds.length; i++) {
			if (bounds[i] != null) {
				sql.append(conditions[i]);
				values.add(bounds[i]);
			}
		}
		Connection cx = null;
		try {
			cx = dataSource.getConnection();
			PreparedStatement statement = cx.prepareStatement(sql.toString());
			for (int i = 0; i < values.size(); i++) {
				statement.setInt(i + 1, values.get(i));
			}
			return new TileReader(cx, statement);
		} catch (SQLException e) {
			if (cx != null) {
				try {
					cx.close();
				} catch (SQLException closing) {
					// reporting the first failure
				}
			}
			throw new IOException(e.getMessage(), e);
		}
	}
}
