/*
 * Pairs a Geometry with its own projected coordinate system. The two copying constructors pass the
 * geometry to the Geometry copy constructor and give the new object its own PrjCoordSys copy.
 * equals first needs the inherited Geometry equality and then a matching prjCoordSys. hashCode
 * combines the inherited hash with the same field.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 包含投影的 Geometry 类。
 *
 */
public class GeometryWithPrjCoordSys extends Geometry {

    private static final long serialVersionUID = -8113408117357143508L;
    /**
     * 当前的投影坐标系统。
     */
    public PrjCoordSys prjCoordSys;

    /**
     * 默认构造函数
     */
    public GeometryWithPrjCoordSys() {
    }

    /**
     * 指定的 {@link Geometry} 和 {@link PrjCoordSys} 构造包含投影的 {@link GeometryWithPrjCoordSys}。
     * @param geometry Geometry对象
     * @param sys 投影坐标系统
     */
    public GeometryWithPrjCoordSys(Geometry geometry, PrjCoordSys sys) {
        super(geometry);
        // A null sys leaves prjCoordSys null instead of failing.
        if (sys != null) {
            this.prjCoordSys = new PrjCoordSys(sys);
        }
    }

    /**
     * 复制构造方法
     * @param geometry Geometry对象
     */
    public GeometryWithPrjCoordSys(GeometryWithPrjCoordSys geometry) {
        super(geometry);
        if (geometry.prjCoordSys != null) {
            this.prjCoordSys = new PrjCoordSys(geometry.prjCoordSys);
        }
    }

    /**
     * 重写的 equals 方法。
     * @param o 待比较的对象
     * @return 如果相等，返回 true，否则返回 false。
     */
    @Override
    public boolean equals(Object o) {
        return o == this || preEqual(o) && equalTo(o);    
    }

    private boolean preEqual(Object o) {
        // The superclass is Geometry, not Object, so this always defers to Geometry.equals. Only
        // when that accepts does equalTo compare prjCoordSys.
        return GeometryWithPrjCoordSys.class.getSuperclass().equals(Object.class) || super.equals(o);
    }

    private boolean equalTo(Object o) {
        GeometryWithPrjCoordSys settings = null;
        if (!(o instanceof GeometryWithPrjCoordSys)) {
            return false;
        }
        settings = (GeometryWithPrjCoordSys) o;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.prjCoordSys, settings.prjCoordSys);
        return builder.isEquals();    
    }

    /**
     * 重写的 hashCode 方法。
     * @return 对象的散列值。
     */ 
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(20120227, 20120229);
        // Starting from super.hashCode keeps the hash in line with equals, which also needs the
        // inherited fields to match.
        builder.append(super.hashCode());
        builder.append(this.prjCoordSys);
        return builder.toHashCode();    
    }

}
