package com.torrerio;

/**
 * Stand-in for the native engine's Java API: the licensed products, each with its licence feature ID
 * as value. The IDs of the real product list are not known here; the constants are numbered in
 * order.
 */
public class ProductType extends Enum {
	private static final long serialVersionUID = 1L;

	public ProductType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	/** The licence feature ID of this product. */
	public int getUGCValue() {
		return super.getUGCValue();
	}


	public static final ProductType IEXPRESS = new ProductType(1, 1);

	public static final ProductType IPORTAL_USERCOUNTER = new ProductType(2, 2);

	public static final ProductType ISERVER_CHART = new ProductType(3, 3);

	public static final ProductType ISERVER_ENTERPRISE = new ProductType(4, 4);

	public static final ProductType ISERVER_NETWORK = new ProductType(5, 5);

	public static final ProductType ISERVER_PROFESSIONAL = new ProductType(6, 6);

	public static final ProductType ISERVER_SPACE = new ProductType(7, 7);

	public static final ProductType ISERVER_SPATIAL = new ProductType(8, 8);

	public static final ProductType ISERVER_STANDARD = new ProductType(9, 9);

	public static final ProductType ISERVER_TRAFFIC_TRANSFER = new ProductType(10, 10);

	public static final ProductType MSERVER_ENTERPRISE = new ProductType(11, 11);

	public static final ProductType MSERVER_PROFESSIONAL = new ProductType(12, 12);
}
