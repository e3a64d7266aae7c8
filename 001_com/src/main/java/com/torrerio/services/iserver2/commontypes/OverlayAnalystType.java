/*
 * Enumerates the overlay operations, coded 1 to 6: clip, erase, identity, intersect, XOR and
 * union. Each constant passes its code to the Enum base through the private constructor.
 */
package com.torrerio.services.iserver2.commontypes;

class OverlayAnalystType extends Enum {
	private static final long serialVersionUID = 1L;
	
	/**
	 * 裁剪
	 */
	public static final OverlayAnalystType CLIP = new OverlayAnalystType(1);

	/**
	 * 擦除	
	 */
	public static final OverlayAnalystType ERASE = new OverlayAnalystType(2);

	/**
	 * 特征相交分析
	 */
	public static final OverlayAnalystType IDENTITY = new OverlayAnalystType(3);

	/**
	 * 简单相交分析	
	 */
	public static final OverlayAnalystType INTERSECT = new OverlayAnalystType(4);

	/**
	 * 异或分析	
	 */
	public static final OverlayAnalystType XOR = new OverlayAnalystType(5);
	
	/**
	 * 联合分析	
	 */
	public static final OverlayAnalystType UNION = new OverlayAnalystType(6);

	/**
	 * Creates an instance without a code; the constants above use the private constructor instead.
	 */
	public OverlayAnalystType() {
	}

	private OverlayAnalystType(int num) {
		super(num);
	}

}
