/*
 * Carries the view an image was computed for: map bounds, image size, centre point, scale,
 * coordinate system and style. The copy constructor gives the new object its own instance of each
 * non-null object field through that type's copy constructor. Equals and hashCode cover the same
 * six fields, so equal parameters hash alike.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 图片的起算参数类
 *
 */
public class ImageParameter implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();

    /**
     * 地图或者图层的范围，参考 Rectangle2D
     */
    public Rectangle2D bounds;
    /**
     * 图片的尺寸，参考 Rectangle。
     */
    public Rectangle viewer;
    /**
     * 地图的中心点（坐标），参考 Point2D。
     */
    public Point2D center;
    /**
     * 图片的比例尺，比如 1/1000000。
     */
    public double scale;
    /**
     * 此参数为坐标系统对象。
     */
    public PrjCoordSys prjCoordSys;
    /**
     * 图层或者地图的风格
     */
    public Style style;

    public ImageParameter() {
    }

    /**
     * A null source throws IllegalArgumentException with a localized message naming this class;
     * null fields in the source stay null.
     */
    public ImageParameter(ImageParameter imageParameter) {
        if (imageParameter == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                    ImageParameter.class.getName()));
        }
        if (imageParameter.bounds != null) {
            this.bounds = new Rectangle2D(imageParameter.bounds);
        }
        if (imageParameter.viewer != null) {
            this.viewer = new Rectangle(imageParameter.viewer);
        }
        if (imageParameter.center != null) {
            this.center = new Point2D(imageParameter.center);
        }
        this.scale = imageParameter.scale;
        if (imageParameter.prjCoordSys != null) {
            this.prjCoordSys = new PrjCoordSys(imageParameter.prjCoordSys);
        }
        if (imageParameter.style != null) {
            this.style = new Style(imageParameter.style);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || (preEqual(obj) && equalTo(obj));
    }

    /**
     * ImageParameter extends Object directly, so the first test is true and Object.equals, which
     * would only accept the same instance, is never reached.
     */
    private boolean preEqual(Object obj) {
        return ImageParameter.class.getSuperclass().equals(Object.class)
                || super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) {
        if (!(objToEqual instanceof ImageParameter)) {
            return false;
        }
        ImageParameter other = (ImageParameter) objToEqual;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.bounds, other.bounds);
        equalsBuilder.append(this.viewer, other.viewer);
        equalsBuilder.append(this.center, other.center);
        // EqualsBuilder compares doubles by their bit patterns, so two NaN scales count as equal
        // while 0.0 and -0.0 do not.
        equalsBuilder.append(this.scale, other.scale);
        equalsBuilder.append(this.prjCoordSys, other.prjCoordSys);
        equalsBuilder.append(this.style, other.style);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1255, 1257);
        hashCodeBuilder.append(bounds);
        hashCodeBuilder.append(viewer);
        hashCodeBuilder.append(center);
        // The scale is hashed from the same bit pattern, which keeps hashing in step with that
        // rule; for example a scale of 1/1000000 hashes as the long bits of 1.0E-6.
        hashCodeBuilder.append(scale);
        hashCodeBuilder.append(prjCoordSys);
        hashCodeBuilder.append(style);
        return hashCodeBuilder.toHashCode();
    }

}
