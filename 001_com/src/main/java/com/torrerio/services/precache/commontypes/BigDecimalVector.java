/*
 * Carries the x and y difference between two grid coordinates as BigDecimal offsets, which the
 * point and rectangle move methods add to their coordinates; the constructor stores both
 * references as given, with no null checks.
 */
package com.torrerio.services.precache.commontypes;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * <p>保存与Vector2D的向量相似的含义的两个栅格坐标间的坐标差的,
 * 但是是为了更高效的精度计算存放原始BigDecimal格式
 */
public class BigDecimalVector implements Serializable {

    private static final long serialVersionUID = -3814352405479451679L;

    // x偏移
	public BigDecimal xOffset;

	// y偏移
	public BigDecimal yOffset;

	/**
	 * @param xOffset
	 *            x偏移
	 * @param yOffset
	 *            y偏移
	 */
	public BigDecimalVector(BigDecimal xOffset, BigDecimal yOffset) {
		this.xOffset = xOffset;
		this.yOffset = yOffset;

	}

}
