/*
 * Models an integer rectangle by two Point corners, leftTop and rightBottom, and derives its size,
 * center, validity, equality and text form from them. Constructors either make default points,
 * build new Point objects from a given Rect or pair of corners after rejecting null input with
 * localized messages, or build points from four ints. Width and height are plain coordinate
 * differences, so a rectangle is valid only when right exceeds left and bottom exceeds top.
 */
package com.torrerio.services.iserver2.commontypes;

import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * @explain 表示矩形。
 * @field 矩形的左上角点。
 * @field 矩形的右下角点。
 */
class Rect implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Shared lookup for the localized messages of the constructors' exceptions.
     */
    private static ResourceManager resource = new ResourceManager("resource/IServer2");

    public Rect() {
        leftTop = new Point();
        rightBottom = new Point();
    }

    public Rect(Rect rect) {
        if (rect == null) {
            throw new IllegalArgumentException(resource.getMessage(IServer2Resource.RECT_CONSTRUCTORBYRECT_ARGUMENT_NULL));
        }
        // A source Rect with a missing corner is rejected instead of being copied.
        if (rect.leftTop == null || rect.rightBottom == null) {
            throw new IllegalArgumentException(resource.getMessage(IServer2Resource.RECT_CONSTRUCTORBYRECT_ARGUMENT_ILLEGAL));
        }
        leftTop = new Point(rect.leftTop);
        rightBottom = new Point(rect.rightBottom);
    }

    public Rect(Point leftTop, Point rightBottom) {
        if (leftTop == null || rightBottom == null) {
            throw new IllegalArgumentException(resource.getMessage(IServer2Resource.RECT_CONSTRUCTORBYLEFTTOPANDRIGHTBOTTOM_ARGUMENT_NULL));
        }
        this.leftTop = new Point(leftTop);
        this.rightBottom = new Point(rightBottom);
    }

    public Rect(int left, int top, int right, int bottom) {
        leftTop = new Point(left, top);
        rightBottom = new Point(right, bottom);
    }

    public Point leftTop;

    public Point rightBottom;

    public int getWidth() {
        // A null corner yields 0 rather than an exception; reversed corners give a negative width,
        // e.g. left 10 and right 4 gives -6.
        int width = 0;
        if (rightBottom != null && leftTop != null) {
            width = rightBottom.x - leftTop.x;
        }
        return width;
    }

    public int getHeight() {
        int height = 0;
        if (rightBottom != null && leftTop != null) {
            height = rightBottom.y - leftTop.y;
        }
        return height;
    }

    public Point getCenter() {
        // Integer division truncates: corners (1, 0) and (4, 3) give center (2, 1).
        return new Point((leftTop.x + rightBottom.x) / 2, (leftTop.y + rightBottom.y) / 2);
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        if (!(other instanceof Rect)) {
            return false;
        }

        Rect castedOther = (Rect) other;
        // Corner comparison goes through Point equality, on the same two fields that hashCode
        // combines.
        return new EqualsBuilder().append(this.rightBottom, castedOther.rightBottom).append(this.leftTop, castedOther.leftTop).isEquals();
    }

    @Override
    public int hashCode() {

        return new HashCodeBuilder(2857, 2859).append(leftTop).append(rightBottom).toHashCode();
    }

    @Override
    public String toString() {
        return "[" + leftTop + ", " + rightBottom + "]";
    }

    public boolean isValid() {
        // Rect(0, 0, 10, 5) is valid; Rect(0, 0, 10, 0) is not, because its height is 0.
        return (getWidth() > 0 && getHeight() > 0);
    }
}
