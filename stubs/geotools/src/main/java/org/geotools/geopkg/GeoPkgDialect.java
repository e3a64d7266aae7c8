/*
 * Stand-in for GeoTools (GT 19 era) GeoPackage support, which no reachable registry serves. Written
 * from the server's callers: a GeoPackage file is read and written through sqlite-jdbc, its
 * geometries in the GeoPackage binary form (a header and WKB, read and written by JTS).
 */
package org.geotools.geopkg;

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
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.GeometryDescriptor;

/** The feature tables of a GeoPackage, listed in gpkg_contents and gpkg_geometry_columns. */
public class GeoPkgDialect extends SQLDialect {
	public GeoPkgDialect(JDBCDataStore dataStore) {
		super(dataStore);
	}

	@Override
	public List<String> getTypeNames(Connection cx) throws SQLException {
		List<String> names = new ArrayList<String>();
		try (Statement statement = cx.createStatement();
				ResultSet rs = statement.executeQuery("SELECT table_name FROM gpkg_contents WHERE data_type = 'features'")) {
			while (rs.next()) {
				names.add(rs.getString(1));
			}
		}
		return names;
	}

	@Override
	public GeometryColumn getGeometryColumn(Connection cx, String table) throws SQLException {
		try (PreparedStatement statement = cx
				.prepareStatement("SELECT column_name, srs_id, geometry_type_name FROM gpkg_geometry_columns WHERE table_name = ?")) {
			statement.setString(1, table);
			try (ResultSet rs = statement.executeQuery()) {
				return rs.next() ? new GeometryColumn(rs.getString(1), rs.getInt(2), rs.getString(3)) : null;
			}
		}
	}

	@Override
	public String getDescription(Connection cx, String table) throws SQLException {
		try (PreparedStatement statement = cx.prepareStatement("SELECT description FROM gpkg_contents WHERE table_name = ?")) {
			statement.setString(1, table);
			try (ResultSet rs = statement.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	@Override
	public String table(String table) {
		return quote(table);
	}

	@Override
	public String selectGeometry(String quotedColumn) {
		return quotedColumn;
	}

	@Override
	public Geometry decodeGeometry(byte[] value) throws IOException {
		return GeoPkgGeometry.read(value);
	}

	@Override
	public String insertGeometry(int srid) {
		return "?";
	}

	@Override
	public byte[] encodeGeometry(Geometry geometry, int srid) {
		return GeoPkgGeometry.write(geometry, srid);
	}

	@Override
	public String sqlType(Class<?> binding) {
		String type = super.sqlType(binding);
		return type.equals("DOUBLE PRECISION") ? "DOUBLE" : type.equals("VARCHAR") ? "TEXT" : type.equals("TIMESTAMP") ? "DATETIME" : type;
	}

	@Override
	public void createTable(Connection cx, SimpleFeatureType type) throws SQLException {
		GeoPackage.createMetadataTables(cx);
		GeometryDescriptor geometry = type.getGeometryDescriptor();
		int srid = 0;
		if (geometry != null && geometry.getCoordinateReferenceSystem() != null) {
			try {
				Integer code = CRS.lookupEpsgCode(geometry.getCoordinateReferenceSystem(), true);
				srid = code == null ? 0 : code;
			} catch (Exception e) {
				srid = 0;
			}
			GeoPackage.addSpatialReference(cx, srid);
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE ").append(quote(type.getTypeName())).append(" (fid INTEGER PRIMARY KEY AUTOINCREMENT");
		for (AttributeDescriptor descriptor : type.getAttributeDescriptors()) {
			sql.append(", ").append(quote(descriptor.getLocalName())).append(" ")
					.append(descriptor instanceof GeometryDescriptor ? "BLOB" : sqlType(descriptor.getType().getBinding()));
		}
		sql.append(")");
		try (Statement statement = cx.createStatement()) {
			statement.execute(sql.toString());
		}
		try (PreparedStatement statement = cx.prepareStatement(
				"INSERT INTO gpkg_contents (table_name, data_type, identifier, last_change, srs_id) VALUES (?, 'features', ?, strftime('%Y-%m-%dT%H:%M:%fZ', 'now'), ?)")) {
			statement.setString(1, type.getTypeName());
			statement.setString(2, type.getTypeName());
			statement.setInt(3, srid);
			statement.executeUpdate();
		}
		if (geometry != null) {
			try (PreparedStatement statement = cx.prepareStatement(
					"INSERT INTO gpkg_geometry_columns (table_name, column_name, geometry_type_name, srs_id, z, m) VALUES (?, ?, ?, ?, 0, 0)")) {
				statement.setString(1, type.getTypeName());
				statement.setString(2, geometry.getLocalName());
				statement.setString(3, Geometries.getForBinding(geometry.getType().getBinding()).name());
				statement.setInt(4, srid);
				statement.executeUpdate();
			}
		}
	}

	@Override
	public void dropTable(Connection cx, String table) throws SQLException {
		try (Statement statement = cx.createStatement()) {
			statement.execute("DROP TABLE " + quote(table));
		}
		for (String metadata : new String[] { "gpkg_geometry_columns", "gpkg_contents" }) {
			try (PreparedStatement statement = cx.prepareStatement("DELETE FROM " + metadata + " WHERE table_name = ?")) {
				statement.setString(1, table);
				statement.executeUpdate();
			}
		}
	}
}
