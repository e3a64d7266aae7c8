/*
 * Stand-in for GeoTools (GT 19 era) GeoPackage support, which no reachable registry serves. Written
 * from the server's callers: a GeoPackage file is read and written through sqlite-jdbc, its
 * geometries in the GeoPackage binary form (a header and WKB, read and written by JTS).
 */
package org.geotools.geopkg;

import java.util.ArrayList;
import java.util.List;

/** A tile table: its zoom levels besides its contents row. */
public class TileEntry extends Entry {
	private List<TileMatrix> tileMatricies = new ArrayList<TileMatrix>();

	public TileEntry() {
		setDataType(DataType.Tile);
	}

	public List<TileMatrix> getTileMatricies() {
		return tileMatricies;
	}

	public void setTileMatricies(List<TileMatrix> tileMatricies) {
		this.tileMatricies = tileMatricies;
	}
}
