/*
 * Stand-in for GeoTools (GT 19 era) GeoPackage support, which no reachable registry serves. Written
 * from the server's callers: a GeoPackage file is read and written through sqlite-jdbc, its
 * geometries in the GeoPackage binary form (a header and WKB, read and written by JTS).
 */
package org.geotools.geopkg;

import org.geotools.geometry.jts.Geometries;

/** A feature table: its geometry column and type besides its contents row. */
public class FeatureEntry extends Entry {
	private String geometryColumn;
	private Geometries geometryType;

	public FeatureEntry() {
		setDataType(DataType.Feature);
	}

	public String getGeometryColumn() {
		return geometryColumn;
	}

	public void setGeometryColumn(String geometryColumn) {
		this.geometryColumn = geometryColumn;
	}

	public Geometries getGeometryType() {
		return geometryType;
	}

	public void setGeometryType(Geometries geometryType) {
		this.geometryType = geometryType;
	}
}
