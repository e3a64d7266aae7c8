package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class ProductType extends Enum {

	private ProductType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final ProductType IOBJECTS_CORE_DEVELOP = new ProductType(0, 0);

	public static final ProductType ISERVER_CHART = new ProductType(1, 1);

	public static final ProductType ISERVER_ENTERPRISE = new ProductType(2, 2);

	public static final ProductType ISERVER_NETWORK = new ProductType(3, 3);

	public static final ProductType ISERVER_PROFESSIONAL = new ProductType(4, 4);

	public static final ProductType ISERVER_SPACE = new ProductType(5, 5);

	public static final ProductType ISERVER_SPATIAL = new ProductType(6, 6);

	public static final ProductType ISERVER_STANDARD = new ProductType(7, 7);

	public static final ProductType ISERVER_TRAFFIC_TRANSFER = new ProductType(8, 8);

	public static final ProductType IEXPRESS = new ProductType(9, 9);
}
