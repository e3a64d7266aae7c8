/*
 * Describes what to highlight: geometries with matching IDs, a style and a name. The copy
 * constructor duplicates the arrays and the style. getBounds merges the extents of the geometries.
 * equals and hashCode compare the arrays element by element.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 设置高亮显示的目标对象。
 */
public class HighlightTarget implements Serializable {

    private static final long serialVersionUID = 1L;

    private final static ResourceManager resource = ResourceManager.getCommontypesResource();

    /**
     * 要高亮显示的几何对象数组，默认为空数组。
     */
    public Geometry[] geometries;

    /**
     * 要高亮显示的几何对象的ID。
     * <br>
     * geometryIDs必须和geometries长度一致并且一一对应。
     */
    public int[] geometryIDs;

    /**
     * 几何对象高亮显示的风格。
     */
    public Style style;

    /**
     * 该几何对象查询选中的结果的【名字】。
     */
    public String name;

    /**
     * 默认构造函数。
     */
    public HighlightTarget() {
        // Starts with an empty array, so getBounds on a fresh object returns null.
        geometries = new Geometry[0];
    }

    /**
     * 复制构造函数。
     * 
     * @param target 复制源。
     * @exception IllegalArgumentException 当复制源为<code>null</code>时，抛出。
     */
    public HighlightTarget(HighlightTarget target) {
        if (target == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                    HighlightTarget.class.getName()));
        }
        if (target.geometries != null) {
            this.geometries = new Geometry[target.geometries.length];
            // System.arraycopy copies references, so the new array holds the same Geometry objects
            // as the source.
            System.arraycopy(target.geometries, 0, this.geometries, 0, this.geometries.length);
        }
        if (target.geometryIDs != null) {
            this.geometryIDs = new int[target.geometryIDs.length];
            System.arraycopy(target.geometryIDs, 0, this.geometryIDs, 0, target.geometryIDs.length);
        }
        if (target.style != null) {
            this.style = new Style(target.style);
        }
        if (target.name != null) {
            this.name = target.name;
        }
    }

    /**
     * 获取几何对象数组的范围
     * 
     * @return 几何对象数组的范围，默认返回null。
     */
    public Rectangle2D getBounds() {
        // Null or empty geometries give null rather than an empty rectangle.
        if (geometries == null || geometries.length == 0) {
            return null;
        }
        // One slot per geometry keeps positions aligned with geometries. A null geometry leaves
        // its slot null, so [g0, null, g2] passes [b0, null, b2] to Rectangle2D.union.
        Rectangle2D[] rectangle2Ds = new Rectangle2D[geometries.length];
        Geometry geometry = null;
        for (int i = 0; i < geometries.length; i++) {
            geometry = geometries[i];
            if (geometry == null) {
                continue;
            }
            rectangle2Ds[i] = geometry.getBounds();
        }
        return Rectangle2D.union(rectangle2Ds);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof HighlightTarget)) {
            return false;
        }
        HighlightTarget target = (HighlightTarget) obj;
        // EqualsBuilder compares the arrays element by element, so equal contents in distinct
        // arrays match. Order matters, so [g1, g2] and [g2, g1] differ.
        return new EqualsBuilder().append(this.geometries, target.geometries).append(this.geometryIDs, target.geometryIDs)
                .append(this.style, target.style).append(this.name, target.name).isEquals();
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal targets hash alike.
        return new HashCodeBuilder(25, 27).append(this.geometries).append(this.geometryIDs)
                .append(this.style).append(this.name).toHashCode();
    }

}
