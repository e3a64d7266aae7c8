/*
 * Stand-in for GeoTools (GT 19 era) GeoPackage support, which no reachable registry serves. Written
 * from the server's callers: a GeoPackage file is read and written through sqlite-jdbc, its
 * geometries in the GeoPackage binary form (a header and WKB, read and written by JTS).
 */
package org.geotools.geopkg;

/** A row of gpkg_tile_matrix: the tiles of one zoom level. */
public class TileMatrix {
	private Integer zoomLevel;
	private Integer matrixWidth;
	private Integer matrixHeight;
	private Integer tileWidth;
	private Integer tileHeight;
	private Double xPixelSize;
	private Double yPixelSize;

	public Integer getZoomLevel() {
		return zoomLevel;
	}

	public void setZoomLevel(Integer zoomLevel) {
		this.zoomLevel = zoomLevel;
	}

	public Integer getMatrixWidth() {
		return matrixWidth;
	}

	public void setMatrixWidth(Integer matrixWidth) {
		this.matrixWidth = matrixWidth;
	}

	public Integer getMatrixHeight() {
		return matrixHeight;
	}

	public void setMatrixHeight(Integer matrixHeight) {
		this.matrixHeight = matrixHeight;
	}

	public Integer getTileWidth() {
		return tileWidth;
	}

	public void setTileWidth(Integer tileWidth) {
		this.tileWidth = tileWidth;
	}

	public Integer getTileHeight() {
		return tileHeight;
	}

	public void setTileHeight(Integer tileHeight) {
		this.tileHeight = tileHeight;
	}

	public Double getXPixelSize() {
		return xPixelSize;
	}

	public void setXPixelSize(Double xPixelSize) {
		this.xPixelSize = xPixelSize;
	}

	public Double getYPixelSize() {
		return yPixelSize;
	}

	public void setYPixelSize(Double yPixelSize) {
		this.yPixelSize = yPixelSize;
	}
}
