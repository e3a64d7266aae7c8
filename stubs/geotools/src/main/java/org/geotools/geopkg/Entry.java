/*
 * Stand-in for GeoTools (GT 19 era) GeoPackage support, which no reachable registry serves. Written
 * from the server's callers: a GeoPackage file is read and written through sqlite-jdbc, its
 * geometries in the GeoPackage binary form (a header and WKB, read and written by JTS).
 */
package org.geotools.geopkg;

import java.util.Date;

import org.geotools.geometry.jts.ReferencedEnvelope;

/** A row of gpkg_contents: a table of features or tiles. */
public class Entry {
	public enum DataType {
		Feature("features"), Tile("tiles");

		private final String value;

		DataType(String value) {
			this.value = value;
		}

		public String value() {
			return value;
		}
	}

	protected String tableName;
	protected String identifier;
	protected String description;
	protected ReferencedEnvelope bounds;
	protected Integer srid;
	protected Date lastChange;
	protected DataType dataType;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ReferencedEnvelope getBounds() {
		return bounds;
	}

	public void setBounds(ReferencedEnvelope bounds) {
		this.bounds = bounds;
	}

	public Integer getSrid() {
		return srid;
	}

	public void setSrid(Integer srid) {
		this.srid = srid;
	}

	public Date getLastChange() {
		return lastChange;
	}

	public void setLastChange(Date lastChange) {
		this.lastChange = lastChange;
	}

	public DataType getDataType() {
		return dataType;
	}

	public void setDataType(DataType dataType) {
		this.dataType = dataType;
	}
}
