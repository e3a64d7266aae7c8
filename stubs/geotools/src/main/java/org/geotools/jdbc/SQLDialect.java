/*
 * Stand-in for GeoTools (GT 19 era) JDBC data stores, which no reachable registry serves. Written
 * from the server's callers: tables are read and written through JDBC (the PostgreSQL driver for
 * PostGIS, sqlite-jdbc for GeoPackage); queries are evaluated on the rows read.
 */
package org.geotools.jdbc;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.locationtech.jts.geom.Geometry;
import org.opengis.feature.simple.SimpleFeatureType;

/** What differs between databases: where the feature tables and their geometry columns are listed, and how geometries are stored. */
public abstract class SQLDialect {
	protected final JDBCDataStore dataStore;

	protected SQLDialect(JDBCDataStore dataStore) {
		this.dataStore = dataStore;
	}

	/** A geometry column: its name, its EPSG code (0 when none) and its geometry type name (POINT ...). */
	public static final class GeometryColumn {
		public final String name;
		public final int srid;
		public final String type;

		public GeometryColumn(String name, int srid, String type) {
			this.name = name;
			this.srid = srid;
			this.type = type;
		}
	}

	public abstract List<String> getTypeNames(Connection cx) throws SQLException;

	public abstract GeometryColumn getGeometryColumn(Connection cx, String table) throws SQLException;

	public abstract String getDescription(Connection cx, String table) throws SQLException;

	/** The SQL that selects a geometry column in a form {@link #decodeGeometry} reads. */
	public abstract String selectGeometry(String quotedColumn);

	public abstract Geometry decodeGeometry(byte[] value) throws IOException;

	/** The SQL placeholder for a geometry value that {@link #encodeGeometry} gives. */
	public abstract String insertGeometry(int srid);

	public abstract byte[] encodeGeometry(Geometry geometry, int srid) throws IOException;

	public abstract void createTable(Connection cx, SimpleFeatureType type) throws SQLException;

	public abstract void dropTable(Connection cx, String table) throws SQLException;

	public String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/** The table as SQL names it: quoted, in the store's schema where there is one. */
	public String table(String table) {
		String schema = dataStore.getDatabaseSchema();
		return schema == null ? quote(table) : quote(schema) + "." + quote(table);
	}

	/** The SQL type of a column holding values of the given class. */
	public String sqlType(Class<?> binding) {
		if (binding == Integer.class || binding == Short.class || binding == Byte.class || binding == Boolean.class) {
			return binding == Boolean.class ? "BOOLEAN" : "INTEGER";
		}
		if (binding == Long.class) {
			return "BIGINT";
		}
		if (binding == Double.class || binding == Float.class || binding == java.math.BigDecimal.class) {
			return "DOUBLE PRECISION";
		}
		if (java.util.Date.class.isAssignableFrom(binding)) {
			return "TIMESTAMP";
		}
		if (binding == byte[].class) {
			return "BLOB";
		}
		return "VARCHAR";
	}
}
