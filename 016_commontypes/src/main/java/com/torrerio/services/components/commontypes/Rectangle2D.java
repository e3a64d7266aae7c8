package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * An axis-aligned rectangle in the plane, given by its left-bottom and right-top corners.
 */
public class Rectangle2D implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Used only for the message of the null-source error in the copy constructor.
     */
    private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();

    public Point2D leftBottom;

    public Point2D rightTop;

    public Rectangle2D() {
        this.leftBottom = new Point2D();
        this.rightTop = new Point2D();
    }

    public Rectangle2D(double left, double bottom, double right, double top) {
        this.leftBottom = new Point2D(left, bottom);
        this.rightTop = new Point2D(right, top);
    }

    /**
     * Null corners become default points. Given corners are copied, so later changes to the
     * arguments do not move this rectangle.
     */
    public Rectangle2D(Point2D leftBottom, Point2D rightTop) {
        this.leftBottom = leftBottom == null ? new Point2D() : new Point2D(leftBottom);
        this.rightTop = rightTop == null ? new Point2D() : new Point2D(rightTop);
    }

    public Rectangle2D(Rectangle2D rect) {
        if (rect == null) {
            throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null", Rectangle2D.class.getName()));
        }
        // Corners are copied into new points. A null corner stays null.
        this.leftBottom = rect.leftBottom == null ? null : new Point2D(rect.leftBottom);
        this.rightTop = rect.rightTop == null ? null : new Point2D(rect.rightTop);
    }

    public double getLeft() {
        return leftBottom.x;
    }

    public double getBottom() {
        return leftBottom.y;
    }

    public double getRight() {
        return rightTop.x;
    }

    public double getTop() {
        return rightTop.y;
    }

    public void setLeft(double left) {
        leftBottom.x = left;
    }

    public void setBottom(double bottom) {
        leftBottom.y = bottom;
    }

    public void setRight(double right) {
        rightTop.x = right;
    }

    public void setTop(double top) {
        rightTop.y = top;
    }

    /**
     * The corners are not required to be ordered, so width and height can be zero or negative;
     * isValid checks this.
     */
    public double width() {
        return rightTop.x - leftBottom.x;
    }

    public double height() {
        return rightTop.y - leftBottom.y;
    }

    public double getWidth() {
        return width();
    }

    public double getHeight() {
        return height();
    }

    public Point2D center() {
        return new Point2D((leftBottom.x + rightTop.x) / 2, (leftBottom.y + rightTop.y) / 2);
    }

    /**
     * Moves the rectangle, keeping its size, so that its center is at the given point.
     */
    public void moveToCenter(Point2D center) {
        // The half sizes are read before any corner moves, because each assignment below changes
        // width() and height(). For example, a 10 by 4 rectangle moved to center (0,0) spans
        // (-5,-2) to (5,2).
        double halfWidth = width() / 2;
        double halfHeight = height() / 2;
        leftBottom.x = center.x - halfWidth;
        leftBottom.y = center.y - halfHeight;
        rightTop.x = center.x + halfWidth;
        rightTop.y = center.y + halfHeight;
    }

    /**
     * A rectangle is valid when both corners are set and it has a positive width and height.
     */
    public boolean isValid() {
        // The null checks come first, so width() and height() never touch a missing corner. A
        // degenerate rectangle, such as a point or a line, is not valid.
        return leftBottom != null && rightTop != null && width() > 0 && height() > 0;
    }

    public boolean contains(Rectangle2D rect) {
        // Bounds are inclusive, so a rectangle equal to this one, or sharing its edges, is
        // contained.
        return rect != null && rect.getLeft() >= getLeft() && rect.getRight() <= getRight() && rect.getBottom() >= getBottom()
                && rect.getTop() <= getTop();
    }

    public boolean contains(Point2D point) {
        return point != null && point.x >= getLeft() && point.x <= getRight() && point.y >= getBottom() && point.y <= getTop();
    }

    /**
     * Whether the two rectangles share at least one point (touching edges count).
     */
    public static boolean isIntersected(Rectangle2D first, Rectangle2D second) {
        if (first == null || second == null) {
            return false;
        }
        // Two intervals overlap when each starts no later than the other ends, checked on both
        // axes. For example, x spans [0,2] and [2,5] share x = 2, so they count as intersecting.
        return first.getLeft() <= second.getRight() && second.getLeft() <= first.getRight() && first.getBottom() <= second.getTop()
                && second.getBottom() <= first.getTop();
    }

    /**
     * The smallest rectangle that holds all the given ones. Null entries are skipped; null when none is left.
     */
    public static Rectangle2D union(Rectangle2D... rects) {
        Rectangle2D result = null;
        if (rects == null) {
            return null;
        }
        for (Rectangle2D rect : rects) {
            // A rectangle missing either corner is skipped as well.
            if (rect == null || rect.leftBottom == null || rect.rightTop == null) {
                continue;
            }
            if (result == null) {
                // The first usable rectangle is copied, so the min and max updates below never
                // change an input. For example, the union of (0,0)-(2,2) and (1,-1)-(3,1) is
                // (0,-1)-(3,2).
                result = new Rectangle2D(rect);
            } else {
                result.setLeft(Math.min(result.getLeft(), rect.getLeft()));
                result.setBottom(Math.min(result.getBottom(), rect.getBottom()));
                result.setRight(Math.max(result.getRight(), rect.getRight()));
                result.setTop(Math.max(result.getTop(), rect.getTop()));
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Rectangle2D)) {
            return false;
        }
        Rectangle2D target = (Rectangle2D) obj;
        return new EqualsBuilder().append(this.leftBottom, target.leftBottom).append(this.rightTop, target.rightTop).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1105, 1107).append(this.leftBottom).append(this.rightTop).toHashCode();
    }

    @Override
    public String toString() {
        return "[" + leftBottom + "," + rightTop + "]";
    }
}
