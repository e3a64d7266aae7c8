/*
 * Stand-in for GeoTools (GT 19 era) shapefile support, which no reachable registry serves. Written
 * from the server's callers: the shapefile (.shp, .shx, .dbf, .prj) is read and written here,
 * after the published ESRI and dBASE layouts, its geometries as JTS geometries.
 */
package org.geotools.data.shapefile.files;

/** The files of a shapefile, by extension. */
public enum ShpFileType {
	SHP("shp"), SHX("shx"), DBF("dbf"), PRJ("prj"), CPG("cpg");

	public final String extension;
	public final String extensionWithPeriod;

	ShpFileType(String extension) {
		this.extension = extension;
		this.extensionWithPeriod = "." + extension;
	}

	/** The file of this type beside the given one (roads.shp gives roads.dbf ...). */
	public java.io.File sibling(java.io.File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return new java.io.File(file.getParentFile(), (dot < 0 ? name : name.substring(0, dot)) + extensionWithPeriod);
	}
}
