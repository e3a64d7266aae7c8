/*
 * Defines the feature-type items UNKNOWN(-1), POINT(1), LINE(3), POLYGON(5), TEXT(7) and
 * LINEM(35), which the base class finds by reflection. Because UNKNOWN uses -1, Enum.getValue
 * gives the same result for "UNKNOWN" as for a name it cannot find.
 */
package com.torrerio.services.iserver2.commontypes;

/**
 * <p>Title: FeatureType</p>
 * <p>Description: 此枚举类型表示要素类型</p>
 */
class FeatureType extends Enum {
	private static final long	serialVersionUID	= 1L;

	/**
	 * This instance has value 0, which no constant here uses. So getName returns null and toString
	 * gives "null" until setName is called.
	 */
	public FeatureType() {
	}

	/**
	 * <p>构造函数</p>
	 * 
	 */
	private FeatureType(int value) {
		super(value);
	}

	/**
	 *<p>未知要素类型。</p>
	 * 
	 */
	public static final FeatureType	UNKNOWN	= new FeatureType(-1);

	/**
	 *<p>点要素类型。</p>
	 * 
	 */
	public static final FeatureType	POINT	= new FeatureType(1);

	/**
	 *<p>线要素类型。</p>
	 * 
	 */
	public static final FeatureType	LINE	= new FeatureType(3);

	/**
	 *<p>面要素类型。</p>
	 * 
	 */
	public static final FeatureType	POLYGON	= new FeatureType(5);

	/**
	 *<p>文本要素类型。</p>
	 * 
	 */
	public static final FeatureType	TEXT	= new FeatureType(7);

	/**
	 *<p>线语义关联要素类型。</p>
	 * 
	 */
	public static final FeatureType	LINEM	= new FeatureType(35);
}
