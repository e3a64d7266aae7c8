/*
 * Stand-in for GeoTools (GT 19 era) JDBC data stores, which no reachable registry serves. Written
 * from the server's callers: tables are read and written through JDBC (the PostgreSQL driver for
 * PostGIS, sqlite-jdbc for GeoPackage); queries are evaluated on the rows read.
 */
package org.geotools.data.postgis;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.geotools.geometry.jts.Geometries;
import org.geotools.jdbc.JDBCDataStore;
import org.geotools.jdbc.SQLDialect;
import org.geotools.referencing.CRS;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKBReader;
import org.locationtech.jts.io.WKBWriter;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.GeometryDescriptor;

/** The tables of a PostGIS schema; geometries go as WKB through ST_AsBinary and ST_GeomFromWKB. */
public class PostGISDialect extends SQLDialect {
	public PostGISDialect(JDBCDataStore dataStore) {
		super(dataStore);
	}

	private String schema() {
		return dataStore.getDatabaseSchema() == null ? "public" : dataStore.getDatabaseSchema();
	}

	@Override
	public List<String> getTypeNames(Connection cx) throws SQLException {
		List<String> names = new ArrayList<String>();
		try (ResultSet rs = cx.getMetaData().getTables(null, schema(), "%", new String[] { "TABLE", "VIEW" })) {
			while (rs.next()) {
				String name = rs.getString("TABLE_NAME");
				if (!name.equals("spatial_ref_sys") && !name.equals("geometry_columns") && !name.equals("geography_columns")) {
					names.add(name);
				}
			}
		}
		return names;
	}

	@Override
	public GeometryColumn getGeometryColumn(Connection cx, String table) throws SQLException {
		try (PreparedStatement statement = cx.prepareStatement(
				"SELECT f_geometry_column, srid, type FROM geometry_columns WHERE f_table_schema = ? AND f_table_name = ?")) {
			statement.setString(1, schema());
			statement.setString(2, table);
			try (ResultSet rs = statement.executeQuery()) {
				return rs.next() ? new GeometryColumn(rs.getString(1), rs.getInt(2), rs.getString(3)) : null;
			}
		}
	}

	@Override
	public String getDescription(Connection cx, String table) throws SQLException {
		try (PreparedStatement statement = cx.prepareStatement(
				"SELECT obj_description(c.oid, 'pg_class') FROM pg_class c JOIN pg_namespace n ON n.oid = c.relnamespace WHERE n.nspname = ? AND c.relname = ?")) {
			statement.setString(1, schema());
			statement.setString(2, table);
			try (ResultSet rs = statement.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	@Override
	public String selectGeometry(String quotedColumn) {
		return "ST_AsBinary(" + quotedColumn + ")";
	}

	@Override
	public Geometry decodeGeometry(byte[] value) throws IOException {
		try {
			return new WKBReader().read(value);
		} catch (ParseException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	@Override
	public String insertGeometry(int srid) {
		return "ST_GeomFromWKB(?, " + srid + ")";
	}

	@Override
	public byte[] encodeGeometry(Geometry geometry, int srid) {
		return new WKBWriter(2).write(geometry);
	}

	@Override
	public String sqlType(Class<?> binding) {
		String type = super.sqlType(binding);
		return type.equals("BLOB") ? "BYTEA" : type;
	}

	@Override
	public void createTable(Connection cx, SimpleFeatureType type) throws SQLException {
		StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table(type.getTypeName())).append(" (fid SERIAL PRIMARY KEY");
		for (AttributeDescriptor descriptor : type.getAttributeDescriptors()) {
			sql.append(", ").append(quote(descriptor.getLocalName())).append(" ");
			if (descriptor instanceof GeometryDescriptor) {
				int srid = 0;
				GeometryDescriptor geometry = (GeometryDescriptor) descriptor;
				if (geometry.getCoordinateReferenceSystem() != null) {
					try {
						Integer code = CRS.lookupEpsgCode(geometry.getCoordinateReferenceSystem(), true);
						srid = code == null ? 0 : code;
					} catch (Exception e) {
						srid = 0;
					}
				}
				sql.append("geometry(").append(Geometries.getForBinding(geometry.getType().getBinding()).name()).append(", ").append(srid).append(")");
			} else {
				sql.append(sqlType(descriptor.getType().getBinding()));
			}
		}
		sql.append(")");
		try (Statement statement = cx.createStatement()) {
			statement.execute(sql.toString());
		}
	}

	@Override
	public void dropTable(Connection cx, String table) throws SQLException {
		try (Statement statement = cx.createStatement()) {
			statement.execute("DROP TABLE " + table(table));
		}
	}
}
