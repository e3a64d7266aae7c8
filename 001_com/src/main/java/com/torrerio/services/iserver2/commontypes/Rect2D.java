/*
 * Models a double-precision rectangle by its leftBottom and rightTop Point2D corners and offers
 * geometry on it: size, center, the union of many rectangles, intersection and containment tests,
 * and in-place moving and scaling. Constructors build new Point2D corners rather than keeping the
 * caller's instances. moveToCenter and zoom are built on getCenter, getWidth, getHeight and
 * offset, and they change this rectangle's corner points in place. Width and height are rightTop
 * minus leftBottom, so a rectangle is valid only when both differences are positive.
 */
package com.torrerio.services.iserver2.commontypes;

import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * @explain 表示二维平面上的矩形。
 * @field 矩形的左下角点。
 * @field 矩形的右上角点。
 */
class Rect2D implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Supplies localized messages for the null-argument exceptions.
     */
    private static ResourceManager resource = new ResourceManager("resource/IServer2");

    public Rect2D() {
        leftBottom = new Point2D();
        rightTop = new Point2D();
    }

    public Rect2D(Rect2D rect2D) {
        if (rect2D == null) {
            throw new IllegalArgumentException(resource.getMessage(IServer2Resource.RECT2D_CONSTRUCTORBYRECT2D_ARGUMENT_NULL));
        }
        if (rect2D.leftBottom == null || rect2D.rightTop == null) {
            throw new IllegalArgumentException(resource.getMessage(IServer2Resource.RECT2D_CONSTRUCTORBYRECT2D_ARGUMENT_ILLEGAL));
        }
        leftBottom = new Point2D(rect2D.leftBottom);
        rightTop = new Point2D(rect2D.rightTop);
    }

    public Rect2D(Point2D leftBottom, Point2D rightTop) {
        if (leftBottom == null || rightTop == null) {
            throw new IllegalArgumentException(resource.getMessage(IServer2Resource.RECT2D_CONSTRUCTORBYLEFTBOTTOMANDRIGHTTOP_ARGUMENT_NULL));
        }
        this.leftBottom = new Point2D(leftBottom);
        this.rightTop = new Point2D(rightTop);
    }

    public Rect2D(double left, double bottom, double right, double top) {
        this.leftBottom = new Point2D(left, bottom);
        this.rightTop = new Point2D(right, top);
    }

    public Point2D leftBottom;

    public Point2D rightTop;

    public double getWidth() {
        double width = 0;
        // A null corner yields width 0; corners given in reverse order yield a negative width
        // instead of an error.
        if (rightTop != null && leftBottom != null) {
            width = rightTop.x - leftBottom.x;
        }
        return width;
    }

    public double getHeight() {
        double height = 0;
        if (rightTop != null && leftBottom != null) {
            height = rightTop.y - leftBottom.y;
        }
        return height;
    }

    public Point2D getCenter() {
        // Dividing by 2.0 keeps fractions: corners (1, 0) and (4, 3) give center (2.5, 1.5).
        return new Point2D((leftBottom.x + rightTop.x) / 2.0, (leftBottom.y + rightTop.y) / 2.0);
    }

    /**
     * Returns the smallest rectangle covering every non-null element, or null for a null or empty
     * array or when every element is null.
     */
    public static Rect2D union(Rect2D[] rect2DArray) {
        if (rect2DArray == null || rect2DArray.length == 0) {
            return null;
        }

        // A single element is returned as a copy.
        if (rect2DArray.length == 1) {
            return new Rect2D(rect2DArray[0]);
        }

        // The first non-null element seeds the result as a copy, so the input rectangles are not
        // modified. Each later element widens it to the minimum leftBottom and maximum rightTop on
        // each axis; [0, 0, 2, 2] and [1, -1, 3, 1] give [0, -1, 3, 2].
        Rect2D rectResult = null;
        for (int i = 0; i < rect2DArray.length; i++) {
            Rect2D rect2D = rect2DArray[i];
            if (rect2D != null) {
                if (rectResult == null) {
                    rectResult = new Rect2D(rect2D);
                }

                // For the seeding element these comparisons meet equal values and change nothing.
                if (rectResult.leftBottom.x > rect2D.leftBottom.x) {
                    rectResult.leftBottom.x = rect2D.leftBottom.x;
                }

                if (rectResult.leftBottom.y > rect2D.leftBottom.y) {
                    rectResult.leftBottom.y = rect2D.leftBottom.y;
                }

                if (rectResult.rightTop.x < rect2D.rightTop.x) {
                    rectResult.rightTop.x = rect2D.rightTop.x;
                }

                if (rectResult.rightTop.y < rect2D.rightTop.y) {
                    rectResult.rightTop.y = rect2D.rightTop.y;
                }
            }
        }
        return rectResult;
    }

    /**
     * 判断两个Rect2D是否相交。
     * 
     * @param oneRect2D Rect2D类对象。
     * @param anotherRect2D 另一个Rect2D类对象。
     * @return 如果两个Rect2D对象相交则返回true，仅相切或不相交返回false。
     */
    public static boolean isIntersected(Rect2D oneRect2D, Rect2D anotherRect2D) {
        if (oneRect2D == null || anotherRect2D == null) {
            throw new IllegalArgumentException(resource.getMessage(IServer2Resource.RECT2D_METHOD_ISINTERSECTED_ARGUMENT_NULL));
        }

        boolean isIntersacted = false;
        // All four comparisons are strict, so rectangles that only share an edge do not intersect:
        // [0, 0, 1, 1] and [1, 0, 2, 1] fail at 1 < 1.
        if (oneRect2D.leftBottom.x < anotherRect2D.rightTop.x && anotherRect2D.leftBottom.x < oneRect2D.rightTop.x
                && oneRect2D.leftBottom.y < anotherRect2D.rightTop.y && anotherRect2D.leftBottom.y < oneRect2D.rightTop.y) {
            isIntersacted = true;
        }
        return isIntersacted;
    }

    /**
     * 判断两个Rect2D是否相交。
     * 
     * @param oneRect2D Rect2D类对象。
     * @param anotherRect2D 另一个Rect2D类对象。 
     * @param precision 精度，表示小数位数，容差为 10 的 -precision 次方。
     * @return 如果两个Rect2D对象相交或相切则返回true，否则返回false。
     */
    public static boolean isIntersected(Rect2D oneRect2D, Rect2D anotherRect2D, int precision) {
        if (oneRect2D == null) {
            throw new IllegalArgumentException("Rect2D is null");
        }

        if (anotherRect2D == null) {
            throw new IllegalArgumentException("anotherRect2D is null");
        }

        // Inclusive test, so shared edges or corners already count as intersecting.
        if (oneRect2D.leftBottom.x <= anotherRect2D.rightTop.x && oneRect2D.leftBottom.y <= anotherRect2D.rightTop.y
                && oneRect2D.rightTop.x >= anotherRect2D.leftBottom.x && oneRect2D.rightTop.y >= anotherRect2D.leftBottom.y) {
            return true;
        }

        // Precision 3 gives eps 0.001, so a gap of 0.0005 on an axis is still accepted while a gap
        // of 0.002 is not; precision 0 gives eps 1.
        double eps = Math.pow(10, -precision);
        // This is reached only when the inclusive test has failed, and it accepts a gap on each
        // axis that is smaller than eps.
        if (oneRect2D.leftBottom.x - anotherRect2D.rightTop.x < eps && oneRect2D.leftBottom.y - anotherRect2D.rightTop.y < eps
                && anotherRect2D.leftBottom.x - oneRect2D.rightTop.x < eps && anotherRect2D.leftBottom.y - oneRect2D.rightTop.y < eps) {
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        if (!(other instanceof Rect2D)) {
            return false;
        }

        Rect2D castedOther = (Rect2D) other;
        // Compares both corners through Point2D equality, on the same fields that hashCode
        // combines.
        return new EqualsBuilder().append(this.leftBottom, castedOther.leftBottom).append(this.rightTop, castedOther.rightTop).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2853, 2855).append(leftBottom).append(rightTop).toHashCode();
    }

    @Override
    public String toString() {
        return "[" + leftBottom + ", " + rightTop + "]";
    }

    /**
     * 判断一个 Point2D 是否在该矩形之内 Point2D 被认为在矩形内则要求 Point2D 中的 x 和 y 在区间 [leftBottom.X，rightTop.X]和 [leftBottom.Y，rightTop.Y]内
     * 
     * @param point2D 待判断的Point2D
     */
    public boolean contains(Point2D point2D) {
        if (point2D == null) {
            throw new IllegalArgumentException("point");
        }
        // Delegates to the coordinate overload, so points on the boundary count as inside.
        return this.contains(point2D.x, point2D.y);
    }

    /**
     * 判断一个 Rect2D 是否在该矩形之内 Rect2D 被认为在矩形内则要求区间 [rect.leftBottom.X，rect.rightTop.X]是区间[leftBottom.X，rightTop.X]的子集，区间 [rect.leftBottom.Y，rect.rightTop.Y]是区间[leftBottom.Y，rightTop.Y]的子集
     * 
     * @param rect 待判断的Rect2D
     */
    public boolean contains(Rect2D rect) {
        if (rect == null) {
            throw new IllegalArgumentException("rect");
        }
        // Edges may coincide, so every rectangle contains itself.
        return leftBottom.x <= rect.leftBottom.x && leftBottom.y <= rect.leftBottom.y && rightTop.x >= rect.rightTop.x && rightTop.y >= rect.rightTop.y;
    }

    /**
     * 判断一个给定的点(x,y)是不是在该矩形之内 点(x,y)被认为在矩形内则要求 (x,y)中的x和y在区间 [leftBottom.X，rightTop.X]和 [leftBottom.Y，rightTop.Y]内
     * 
     * @param x 待判断点的横坐标
     * @param y 待判断点的纵坐标
     */
    public boolean contains(double x, double y) {
        // Inclusive on all four sides: in [0, 0, 2, 2] the point (2, 1) is contained and (2.1, 1)
        // is not.
        return leftBottom.x <= x && leftBottom.y <= y && rightTop.x >= x && rightTop.y >= y;
    }

    /**
     * 将该矩形的中心移动到 point2D 所标识的位置。
     * 
     * @param point2D 目标位置中心点
     */
    public void moveToCenter(Point2D point2D) {
        // Shifts by target minus current center: center (5, 2) and target (0, 0) give offset(-5,
        // -2).
        Point2D center = this.getCenter();
        this.offset(point2D.x - center.x, point2D.y - center.y);
    }

    /**
     * 将该矩形的中心移动到 x,y 所标识的位置。
     * 
     * @param x 待移动中心点的X坐标
     * @param y 待移动中心点的Y坐标
     */
    public void moveToCenter(double x, double y) {
        Point2D center = this.getCenter();
        this.offset(x - center.x, y - center.y);
    }

    /**
     * 平移该矩形 x,y指明要平移的距离
     * 
     * @param offsetX X坐标轴上，移动的距离
     * @param offsetY Y坐标轴上，移动的距离
     */
    public void offset(double offsetX, double offsetY) {
        // Both corners receive the same shift, which keeps the difference between them.
        this.leftBottom.offset(offsetX, offsetY);
        this.rightTop.offset(offsetX, offsetY);
    }

    /**
     * 以中心为基点缩放该矩形，比例不大于 0 时不做处理
     * 
     * @param fScale 缩放比例
     */
    public void zoom(double fScale) {
        if (fScale <= 0) {
            return;
        }

        // dX and dY are the total growth on each axis. With width 10, height 4 and scale 2,
        // rightTop is offset by (10, 4) and then both corners by (-5, -2), so the net moves are
        // (-5, -2) for leftBottom and (5, 2) for rightTop.
        double dX = this.getWidth() * (fScale - 1);
        double dY = this.getHeight() * (fScale - 1);

        this.rightTop.offset(dX, dY);
        this.offset(-dX / 2, -dY / 2);
    }

    public boolean isValid() {
        // Rectangles with zero or negative width or height, including those with a null corner,
        // are not valid.
        return getWidth() > 0 && getHeight() > 0;
    }
}
