package com.torrerio.services.precache.commontypes;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;

import java.io.Serializable;

/**
 * Sets high precision of the rectangle range
 * <p>
 * <b>Note that:</b>
 * <p>
 * The function of this class is similar to class {@link Rectangle2D}.
 */
public class BigDecimalRectangle2D implements Serializable {

    private static final long serialVersionUID = 1768418893260602997L;
    
	/**
	 * BigDecimalRectangle2D rectangle's left-bottom corner point
	 */
	public BigDecimalPoint2D leftBottom;

	/**
	 * BigDecimalRectangle2D rectangle's right-top corner point
	 */
	public BigDecimalPoint2D rightTop;

	/**
	 * Initializes the instance of the BigDecimalPoint2D rectangle using the
	 * specified parameter.
	 * 
	 * @param rect2D
	 */
	public BigDecimalRectangle2D(BigDecimalRectangle2D rect2D) {
		// Each corner is copied, so moving the new rectangle never moves the source rectangle.
		this.leftBottom = new BigDecimalPoint2D(rect2D.leftBottom);
		this.rightTop = new BigDecimalPoint2D(rect2D.rightTop);

	}

	/**
	 * Constructor
	 */
	public BigDecimalRectangle2D() {
		this.leftBottom = new BigDecimalPoint2D();
		this.rightTop = new BigDecimalPoint2D();
	}

	/**
	 * @param leftBottom
	 *            BigDecimalPoint2D rectangle's left-bottom corner point
	 * @param rightTop
	 *            BigDecimalPoint2D rectangle's right-top corner point
	 */
	public BigDecimalRectangle2D(BigDecimalPoint2D leftBottom,
			BigDecimalPoint2D rightTop) {
		this.leftBottom = new BigDecimalPoint2D(leftBottom);
		this.rightTop = new BigDecimalPoint2D(rightTop);
	}

	/**
	 * @param v
	 *            BigDecimalVector
	 */
	public BigDecimalRectangle2D add(BigDecimalVector v) {
		BigDecimalRectangle2D rect2D = new BigDecimalRectangle2D(this);
		rect2D.move(v);
		return rect2D;
	}

	/**
	 * @param dVector
	 *            BigDecimalVector
	 */
	public void move(BigDecimalVector dVector) {
		this.leftBottom.move(dVector);
		this.rightTop.move(dVector);
	}

	/**
	 * @param r BigDecimalRectangle2D
	 * @return 是否完全包含
	 */
	public boolean contains(BigDecimalRectangle2D r) {

		// The edges are inclusive, so a rectangle contains itself, and one touching the border
		// from inside is still contained.
		return (r.leftBottom.x.compareTo(this.leftBottom.x) >= 0
				&& r.leftBottom.y.compareTo(this.leftBottom.y) >= 0
				&& r.rightTop.x.compareTo(this.rightTop.x) <= 0 && r.rightTop.y
				.compareTo(this.rightTop.y) <= 0);
	}

	/**
	 * @param rect BigDecimalRectangle        
	 * @return 是否相交
	 */
	public boolean intersects(BigDecimalRectangle2D rect) {

		boolean ok = false;
		// The test runs on double copies, so rectangles closer together than double precision can
		// resolve may be misjudged.
		Rectangle2D rect2 = rect.toRectangle2D();
		Rectangle2D rect1 = this.toRectangle2D();
		Point2D center2 = rect2.center();
		Point2D center1 = rect1.center();
		double sumWidth = rect2.width() + rect1.width();
		double sumHeight = rect2.height() + rect1.height();

		// Two rectangles overlap when their centres are closer than half the summed extents on
		// both axes. The comparison is strict, so rectangles that only share an edge do not
		// intersect. For example, widths of 2 and 2 with centres 2 apart give 2 < 2, which is
		// false.
		if (Math.abs(center2.x - center1.x) < sumWidth / 2
				&& Math.abs(center2.y - center1.y) < sumHeight / 2) {

			ok = true;

		}

		return ok;
	}

	public Rectangle2D toRectangle2D() {
		return new Rectangle2D(leftBottom.toPoint2D(), rightTop.toPoint2D());
	}
	
	@Override
	public String toString() {
		return toRectangle2D().toString();
	}
}
