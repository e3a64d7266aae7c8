/*
 * Holds a point as BigDecimal x and y so vector offsets add exactly; add returns a moved copy,
 * move changes the point in place, and toPoint2D converts to doubles.
 */
package com.torrerio.services.precache.commontypes;

import com.torrerio.services.components.commontypes.Point2D;

import java.io.Serializable;
import java.math.BigDecimal;

public class BigDecimalPoint2D implements Serializable {

    private static final long serialVersionUID = 756092080606555129L;

    // 点的x坐标
	public BigDecimal x;

	// 点的y坐标
	public BigDecimal y;

	/**
	 * @param point
	 *            BigDecimalPoint2D点
	 */
	public BigDecimalPoint2D(BigDecimalPoint2D point) {

		this.x = point.x;
		this.y = point.y;
	}

	public BigDecimalPoint2D() {
		this.x = BigDecimal.ZERO;
		this.y = BigDecimal.ZERO;
	}

	/**
	 * @param dVector
	 *            BigDecimalVector向量
	 * @return 平移后的新点
	 */
	public BigDecimalPoint2D add(BigDecimalVector dVector) {
		BigDecimalPoint2D p = new BigDecimalPoint2D(this);
		p.move(dVector);
		return p;
	}

	/**
	 * @param dVector
	 *            BigDecimalVector向量
	 */
	public void move(BigDecimalVector dVector) {
		// compareTo ignores scale, so a zero offset such as 0.000 is skipped and x keeps its
		// scale: 1.5 stays 1.5 instead of becoming 1.500.
		if (BigDecimal.ZERO.compareTo(dVector.xOffset)!=0) {
			this.x = x.add(dVector.xOffset);
		}
		if (BigDecimal.ZERO.compareTo(dVector.yOffset)!=0) {
			this.y = y.add(dVector.yOffset);
		}
	}

	/**
	 * @return BigDecimalPoint2D对应的Poin2D点
	 */
	public Point2D toPoint2D() {
		return new Point2D(x.doubleValue(), y.doubleValue());
	}
}
