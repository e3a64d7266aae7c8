package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class GeometryType extends Enum {

	private GeometryType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final GeometryType GEOARC = new GeometryType(0, 0);

	public static final GeometryType GEOBSPLINE = new GeometryType(1, 1);

	public static final GeometryType GEOCARDINAL = new GeometryType(2, 2);

	public static final GeometryType GEOCHORD = new GeometryType(3, 3);

	public static final GeometryType GEOCIRCLE = new GeometryType(4, 4);

	public static final GeometryType GEOCURVE = new GeometryType(5, 5);

	public static final GeometryType GEOELLIPSE = new GeometryType(6, 6);

	public static final GeometryType GEOELLIPTICARC = new GeometryType(7, 7);

	public static final GeometryType GEOLINE3D = new GeometryType(8, 8);

	public static final GeometryType GEOLINEM = new GeometryType(9, 9);

	public static final GeometryType GEOLINE = new GeometryType(10, 10);

	public static final GeometryType GEOMODEL = new GeometryType(11, 11);

	public static final GeometryType GEOMULTIPOINT = new GeometryType(12, 12);

	public static final GeometryType GEOPIECYLINDER = new GeometryType(13, 13);

	public static final GeometryType GEOPIE = new GeometryType(14, 14);

	public static final GeometryType GEOPLACEMARK = new GeometryType(15, 15);

	public static final GeometryType GEOPOINT3D = new GeometryType(16, 16);

	public static final GeometryType GEOPOINT = new GeometryType(17, 17);

	public static final GeometryType GEORECTANGLE = new GeometryType(18, 18);

	public static final GeometryType GEOREGION3D = new GeometryType(19, 19);

	public static final GeometryType GEOREGION = new GeometryType(20, 20);

	public static final GeometryType GEOROUNDRECTANGLE = new GeometryType(21, 21);

	public static final GeometryType GEOTEXT = new GeometryType(22, 22);

	public static final GeometryType GEOMODEL3D = new GeometryType(23, 23);
}
