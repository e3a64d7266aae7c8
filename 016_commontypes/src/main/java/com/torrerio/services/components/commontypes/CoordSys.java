/*
 * Value object for a geographic coordinate system that is compared by value. Both plain
 * constructors default the unit to degrees. The copy constructor rebuilds the datum and prime
 * meridian through their own copy constructors and assigns the other fields directly. equals and
 * hashCode cover the same six fields, so equal objects hash alike.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 地球的球面坐标系,也称为坐标参考系,用于定义地图要素或图层中坐标的解释方式，不同国家、不同单位可能会有不同的坐标参考系，坐标系的具体详细介绍请参考{@link PrjCoordSys}。
 * 在使用平面坐标系的时候，我们仍然可以使用坐标系的概念定义如何拟合地球的形状。
 *
 */
public class CoordSys implements Serializable {
	private static final long serialVersionUID = -1763733159430245444L;

	/**
     * 默认构造函数。
     */
    public CoordSys() {
        // 默认单位为度。
        unit = Unit.DEGREE;
    }

    /**
     * 通过给定的 CoordSysType 枚举值构造一个新的 CoordSys 对象。
     *
     * @param type 坐标系类型。
     */
    public CoordSys(CoordSysType type) {
        // 默认单位为度。
        unit = Unit.DEGREE;
        // Only the type is set here; datum, name, prime meridian and spatial reference type stay
        // null.
        this.type = type;
    }

    /**
     * 通过给定的 CoordSys 信息构造一个新的 CoordSys 对象。
     *
     * @param coordSys 被复制的 CoordSys 对象。
     */
    public CoordSys(CoordSys coordSys) {
        // A null source is rejected with an IllegalArgumentException that has no message.
        if (coordSys == null) {
            throw new IllegalArgumentException();
        }
        unit = coordSys.unit;
        // The datum and prime meridian are rebuilt through their copy constructors, and a null
        // source field stays null. The name and the enum fields are assigned directly.
        if (coordSys.datum != null) {
            this.datum = new Datum(coordSys.datum);
        }
        name = coordSys.name;
        if (coordSys.primeMeridian != null) {
            this.primeMeridian = new PrimeMeridian(coordSys.primeMeridian);
        }
        type = coordSys.type;
        spatialRefType = coordSys.spatialRefType;
    }

    /**
     * 地理坐标系单位。
     * <p>
     * <b>pojo属性</b><br/>
     * 类型：Unit<br/>
     * 必选：否<br/>
     * Rest样例：unit="DEGREE"<br/>
     * 默认值：DEGREE<br/>
     * 全部取值范围：Unit 枚举
     * </p>
     * <p>
     * <b>xml属性</b><br/>
     * 节点：Coordsys<br/>
     * 属性：/Unit<br/>
     * 类型：String<br/>
     * 必选：是<br/>
     * 取值范围：Unit 枚举
     * </p>
     */
    public Unit unit;

    /**
     * 指定投影使用的地理坐标系对象，该对象定义坐标系的椭球体和大地基准面。
     */
    public Datum datum;

    /**
     * 坐标系的名称
     */
    public String name;

    /**
     * 投影坐标系使用的椭球体的本初子午线，不同的本初子午线上的椭球体所投影的坐标是不同的。
     */
    public PrimeMeridian primeMeridian;

    /**
     * 地图坐标系类型
     */
    public CoordSysType type;

    /**
     * 空间参考的类型
     */
    public SpatialRefType spatialRefType;

    @Override
    public int hashCode() {

        // Enums are hashed by name() rather than as enums, because Enum.hashCode is identity-based
        // and can differ between JVM runs. A null enum is skipped.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(161, 163);
        hashCodeBuilder.append(datum).append(name).append(primeMeridian);
        if (type != null) {
            hashCodeBuilder.append(type.name());
        }
        if (spatialRefType != null) {
            hashCodeBuilder.append(spatialRefType.name());
        }
        if (unit != null) {
            hashCodeBuilder.append(unit.name());
        }
        return hashCodeBuilder.toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (other == this) {
            return true;
        }

        if (!(other instanceof CoordSys)) {
            return false;
        }

        CoordSys rhs = (CoordSys) other;
        // Every field must match, with a null matching only a null. Datum and prime meridian are
        // compared with their own equals.
        return new EqualsBuilder().append(unit, rhs.unit).append(datum, rhs.datum).append(name, rhs.name)
                .append(spatialRefType, rhs.spatialRefType).append(type, rhs.type)
                .append(primeMeridian, rhs.primeMeridian).isEquals();
    }
}
