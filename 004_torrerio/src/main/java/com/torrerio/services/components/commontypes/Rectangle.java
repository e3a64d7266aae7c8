package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Rectangle 类定义了一个矩形结构(左上角(leftTop;横坐标值最小)坐标，右下角(rightBottom)坐标)。
 * <p>
 * SuperMap iServer 默认规定右下角坐标的 x，y 值分别大于左上角坐标的 x，y 值。
 * </p>
 * 
 * @see Point
 */
public class Rectangle implements Serializable {

	private static final long serialVersionUID    = 1L;

	private static final ResourceManager resource = ResourceManager.getCommontypesResource();

	/**
	 * 保存矩形的左上角坐标。
	 */
	public Point                leftTop;

	/**
	 * 保存矩形的右下角坐标。
	 */
	public Point                rightBottom;

	/**
	 * 无参构造函数。
	 * <p>
	 * 无参构造函数创建一个空矩形对象。
	 * </p>
	 */
	public Rectangle() {
		// Both corners are default Points, never null.
		leftTop = new Point();
		rightBottom = new Point();
	}

	/**
	 * 构造函数。
	 * 
	 * @param rect 要创建的矩形对象。
	 */
	public Rectangle(Rectangle rect) {
		if (rect == null) {
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
					Rectangle.class.getName()));
		}
		if (rect.leftTop == null || rect.rightBottom == null) {
			throw new IllegalArgumentException(
					resource.getMessage("Rectangle.constructor.rect.illegal"));
		} else {
			// Corners are copied, so the new rectangle shares no Point with the source.
			this.leftTop = new Point(rect.leftTop);
			this.rightBottom = new Point(rect.rightBottom);
		}
	}

	/**
	 * 构造函数。
	 * <p>
	 * 用左上角坐标和右下角坐标创建一个矩形类实例对象。
	 * </p>
	 * 
	 * @param leftTop 给定的左上角坐标点对象。
	 * @param rightBottom 给定的右下角坐标点对象。
	 */
	public Rectangle(Point leftTop, Point rightBottom) {
		if (leftTop == null || rightBottom == null) {
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
					Rectangle.class.getName()));

		} else {
			this.leftTop = new Point(leftTop);
			this.rightBottom = new Point(rightBottom);
		}
	}

	/**
	 * 构造函数。
	 * <p>
	 * 用给定的左上角和右下角的坐标值参数创建一个矩形类实例对象。
	 * </p>
	 * 
	 * @param left 左上角的 x 坐标值。
	 * @param top 左上角的 y 坐标值。
	 * @param right 右下角的 x 坐标值。
	 * @param bottom 右下角的 y 坐标值。
	 */
	public Rectangle(int left, int top, int right, int bottom) {
		this.leftTop = new Point(left, top);
		this.rightBottom = new Point(right, bottom);
	}

	/**
	 * 返回矩形的宽。
	 * <p>
	 * 用右下角坐标的 x 值减去左上角坐标的 x 值获得矩形的宽。
	 * </p>
	 * 
	 * @return 矩形的宽。
	 */
	public int getWidth() {
		int width = 0;
		if (rightBottom != null && leftTop != null) {
			// No order is enforced between corners, so the width is negative when right < left.
			// With a null corner it is 0.
			width = rightBottom.x - leftTop.x;
		}
		return width;
	}

	/**
	 * (仅支持JSON形式)设置矩形的宽。
	 * <p>
	 * 矩形的左上角坐标被设置为(0,0)，右下角坐标的 x 值为宽的值。
	 * </p>
	 * <p>
	 * 该接口仅支持 REST JSON 形式。
	 * </p>
	 * 
	 * @param width 矩形的宽。
	 * @return 方法返回设置宽后的矩形。
	 */
	public Rectangle setWidth(int width) {
		// Moves leftTop to (0,0) and keeps rightBottom.y. Example: (2,3)-(10,8) with setWidth(5)
		// becomes (0,0)-(5,8), so the height changes from 5 to 8.
		if (leftTop == null) {
			leftTop = new Point(0, 0);
		} else {
			leftTop.x = 0;
			leftTop.y = 0;
		}
		if (rightBottom == null) {
			rightBottom = new Point(0, 0);
		}
		rightBottom.x = width;

		return this;
	}

	/**
	 * 返回矩形的高。
	 * <p>
	 * 用右下角坐标的 y 值减去左上角坐标的 y 值获得矩形的高。
	 * </p>
	 * 
	 * @return 矩形的高。
	 */
	public int getHeight() {
		int height = 0;
		if (rightBottom != null && leftTop != null) {
			height = rightBottom.y - leftTop.y;
		}

		return height;
	}

	/**
	 * (仅支持JSON形式)设置矩形的高。
	 * <p>
	 * 矩形的左上角坐标被设置为(0,0)，右下角坐标的 y 值为高的值。
	 * </p>
	 * <p>
	 * 该接口仅支持 REST JSON 形式。
	 * </p>
	 * 
	 * @param height 矩形的高。
	 * @return 方法返回设置高后的矩形。
	 */
	public Rectangle setHeight(int height) {
		// Always replaces leftTop with a new (0,0) Point and keeps rightBottom.x.
		leftTop = new Point(0, 0);
		if (rightBottom == null) {
			rightBottom = new Point(0, 0);
		}
		rightBottom.y = height;
		return this;
	}

	/**
	 * (仅支持JSON形式)获取矩形的中心点。
	 * <p>
	 * 该接口仅支持 REST JSON 形式。
	 * </p>
	 * 
	 * @return 方法返回矩形的中心点。
	 */
	public Point getCenter() {
		// Integer division truncates: (1,1)-(4,4) gives (2,2). A null corner throws
		// NullPointerException.
		return new Point((leftTop.x + rightBottom.x) / 2, (leftTop.y + rightBottom.y) / 2);
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(95, 97).append(leftTop).append(rightBottom).toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof Rectangle)) {
			return false;
		}
		Rectangle rect = (Rectangle) obj;
		return new EqualsBuilder().append(leftTop, rect.leftTop)
				.append(rightBottom, rect.rightBottom).isEquals();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[").append(leftTop).append(", ").append(rightBottom).append("]");
		return sb.toString();
	}

	/**
	 * (仅支持JSON形式)查看当前矩形是否为有效矩形。
	 * <p>
	 * 该接口仅支持 REST JSON 形式。
	 * </p>
	 * 
	 * @return 当矩形的宽和高都大于 0 时，返回“true”，否则，返回“false”。
	 */
	public boolean isValid() {
		// A width or height of 0 or below counts as invalid.
		return (this.getWidth() > 0) && this.getHeight() > 0;
	}

	/**
	 * (仅支持JSON形式)返回矩形的左边界 x 坐标值。
	 * <p>
	 * 该接口仅支持 REST JSON 形式。
	 * </p>
	 * 
	 * @return 方法返回矩形的左边界 x 坐标值。
	 */
	public int getLeft() {
		// The getters throw IllegalStateException on a null corner, while the setters create the
		// missing Point.
		if (leftTop != null) {
			return leftTop.x;
		}
		throw new IllegalStateException(
				resource.getMessage("Rectangle.getLeft.lefttop.noinitialized"));
	}

	/**
	 * (仅支持JSON形式)设置矩形的左边界 x 坐标值。
	 * <p>
	 * 该接口仅支持 REST JSON 形式。
	 * </p>
	 * 
	 */
	public void setLeft(int left) {
		if (leftTop == null) {
			leftTop = new Point();
		}
		leftTop.x = left;
	}

	/**
	 * (仅支持JSON形式)返回矩形的右边界 x 坐标值。
	 * <p>
	 * 该接口仅支持 REST JSON 形式。
	 * </p>
	 * 
	 * @return 方法返回矩形的右边界 x 坐标值。
	 */
	public int getRight() {
		if (rightBottom != null) {
			return rightBottom.x;
		}
		throw new IllegalStateException(
				resource.getMessage("Rectangle.getRight.rightBottom.noinitialized"));

	}

	/**
	 * (仅支持JSON形式)设置矩形的右边界 x 坐标值。
	 * <p>
	 * 该接口仅支持 REST JSON 形式。
	 * </p>
	 * 
	 */
	public void setRight(int right) {
		if (rightBottom == null) {
			rightBottom = new Point();
		}
		rightBottom.x = right;
	}


	/**
	 * (仅支持JSON形式)返回矩形的上边界 y 坐标值。
	 * <p>
	 * 该接口仅支持 REST JSON 形式。
	 * </p>
	 * 
	 * @return 方法返回矩形的上边界 y 坐标值。
	 */
	public int getTop() {
		if (leftTop != null) {
			return leftTop.y;
		}
		throw new IllegalStateException(
				resource.getMessage("Rectangle.getLeft.lefttop.noinitialized"));
	}

	/**
	 * (仅支持JSON形式)设置矩形的上边界 y 坐标值。
	 * <p>
	 * 该接口仅支持 REST JSON 形式。
	 * </p>
	 * 
	 */
	public void setTop(int top) {
		if (leftTop == null) {
			leftTop = new Point();
		}
		leftTop.y = top;
	}


	/**
	 * (仅支持JSON形式)返回矩形的下边界 y 坐标值。
	 * <p>
	 * 该接口仅支持 REST JSON 形式。
	 * </p>
	 * 
	 * @return 方法返回矩形的下边界 y 坐标值。
	 */
	public int getBottom() {
		if (rightBottom != null) {
			return rightBottom.y;
		}
		throw new IllegalStateException(
				resource.getMessage("Rectangle.getRight.rightBottom.noinitialized"));
	}

	/**
	 * (仅支持JSON形式)设置矩形的下边界 y 坐标值。
	 * <p>
	 * 该接口仅支持 REST JSON 形式。
	 * </p>
	 * 
	 */
	public void setBottom(int bottom) {
		if (rightBottom == null) {
			rightBottom = new Point();
		}
		rightBottom.y = bottom;
	}

	/**
	 * (仅支持JSON形式)对矩形按整数进行放缩操作。
	 * <p>
	 * 该接口仅支持 REST JSON 形式。
	 * </p>
	 * 
	 * @param rate 缩放的比例，取值必须大于 0。
	 * @throws IllegalArgumentException
	 */
	public void zoom(int rate) {
		// Example: zoom(2) on (2,3)-(10,8) has width 8 and height 5, giving (0,0)-(16,10). The
		// product is an int and can overflow for large sizes.
		Validate.isTrue(rate > 0);
		// setWidth 会重置左上角，需先取得原始宽高
		int width = this.getWidth();
		int height = this.getHeight();
		this.setWidth(width * rate);
		this.setHeight(height * rate);
	}

	/**
	 * (仅支持JSON形式)对矩形按浮点数进行放缩操作。
	 * <p>
	 * 该接口仅支持 REST JSON 形式。
	 * </p>
	 * 
	 * @param rate 缩放的比例，取值必须大于 0。
	 * @throws IllegalArgumentException
	 */
	public void zoom(double rate) {
		Validate.isTrue(rate > 0);
		// setWidth 会重置左上角，需先取得原始宽高
		int width = this.getWidth();
		int height = this.getHeight();
		// The cast truncates: width 5 at rate 1.5 becomes 7.
		this.setWidth((int) (width * rate));
		this.setHeight((int) (height * rate));
	}

}
