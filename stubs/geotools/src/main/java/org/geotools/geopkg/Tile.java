/*
 * Stand-in for GeoTools (GT 19 era) GeoPackage support, which no reachable registry serves. Written
 * from the server's callers: a GeoPackage file is read and written through sqlite-jdbc, its
 * geometries in the GeoPackage binary form (a header and WKB, read and written by JTS).
 */
package org.geotools.geopkg;

/** One tile: zoom level, column, row and image bytes. */
public class Tile {
	private Integer zoom;
	private Integer column;
	private Integer row;
	private byte[] data;

	public Integer getZoom() {
		return zoom;
	}

	public void setZoom(Integer zoom) {
		this.zoom = zoom;
	}

	public Integer getColumn() {
		return column;
	}

	public void setColumn(Integer column) {
		this.column = column;
	}

	public Integer getRow() {
		return row;
	}

	public void setRow(Integer row) {
		this.row = row;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
