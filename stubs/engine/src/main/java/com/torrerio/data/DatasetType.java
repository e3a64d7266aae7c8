package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class DatasetType extends Enum {

	private DatasetType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final DatasetType CAD = new DatasetType(0, 0);

	public static final DatasetType GRIDCOLLECTION = new DatasetType(1, 1);

	public static final DatasetType GRID = new DatasetType(2, 2);

	public static final DatasetType IMAGECOLLECTION = new DatasetType(3, 3);

	public static final DatasetType IMAGE = new DatasetType(4, 4);

	public static final DatasetType LINE3D = new DatasetType(5, 5);

	public static final DatasetType LINEEPS = new DatasetType(6, 6);

	public static final DatasetType LINEM = new DatasetType(7, 7);

	public static final DatasetType LINE = new DatasetType(8, 8);

	public static final DatasetType LINKTABLE = new DatasetType(9, 9);

	public static final DatasetType MODEL = new DatasetType(10, 10);

	public static final DatasetType MOSAIC = new DatasetType(11, 11);

	public static final DatasetType NETWORK3D = new DatasetType(12, 12);

	public static final DatasetType NETWORK = new DatasetType(13, 13);

	public static final DatasetType POINT3D = new DatasetType(14, 14);

	public static final DatasetType POINTEPS = new DatasetType(15, 15);

	public static final DatasetType POINT = new DatasetType(16, 16);

	public static final DatasetType REGION3D = new DatasetType(17, 17);

	public static final DatasetType REGIONEPS = new DatasetType(18, 18);

	public static final DatasetType REGION = new DatasetType(19, 19);

	public static final DatasetType TABULAR = new DatasetType(20, 20);

	public static final DatasetType TEXTEPS = new DatasetType(21, 21);

	public static final DatasetType TEXT = new DatasetType(22, 22);

	public static final DatasetType VOLUME = new DatasetType(23, 23);

	public static final DatasetType WCS = new DatasetType(24, 24);

	public static final DatasetType WMS = new DatasetType(25, 25);
}
