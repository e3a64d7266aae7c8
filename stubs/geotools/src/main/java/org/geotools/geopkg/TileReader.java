/*
 * Stand-in for GeoTools (GT 19 era) GeoPackage support, which no reachable registry serves. Written
 * from the server's callers: a GeoPackage file is read and written through sqlite-jdbc, its
 * geometries in the GeoPackage binary form (a header and WKB, read and written by JTS).
 */
package org.geotools.geopkg;

import java.io.Closeable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/** The tiles a query selects, read one by one; close ends the query. */
public class TileReader implements Iterator<Tile>, Closeable {
	private final Connection connection;
	private final PreparedStatement statement;
	private final ResultSet results;
	private Boolean hasNext;

	TileReader(Connection connection, PreparedStatement statement) throws SQLException {
		this.connection = connection;
		this.statement = statement;
		this.results = statement.executeQuery();
	}

	@Override
	public boolean hasNext() {
		if (hasNext == null) {
			try {
				hasNext = results.next();
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
		}
		return hasNext;
	}

	@Override
	public Tile next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		hasNext = null;
		try {
			Tile tile = new Tile();
			tile.setZoom(results.getInt("zoom_level"));
			tile.setColumn(results.getInt("tile_column"));
			tile.setRow(results.getInt("tile_row"));
			tile.setData(results.getBytes("tile_data"));
			return tile;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void close() throws java.io.IOException {
		try {
			results.close();
			statement.close();
			connection.close();
		} catch (SQLException e) {
			throw new java.io.IOException(e.getMessage(), e);
		}
	}
}
