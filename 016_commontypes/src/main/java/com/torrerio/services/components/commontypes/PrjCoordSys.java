/*
 * A projected coordinate system made of a name, a geographic system, two units, a projection,
 * projection parameters, a type and a code number. The copy constructor builds new nested objects
 * for the geographic system, the parameters and the projection, and copies the other fields as
 * references or values. equals and hashCode cover every field except name.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class PrjCoordSys implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    /**
     * A no-argument instance starts as PCS_USER_DEFINED, and every other field keeps its Java
     * default.
     */
    public PrjCoordSys() {
        type = PrjCoordSysType.PCS_USER_DEFINED;
    }

    public PrjCoordSys(PrjCoordSysType type) {
        this.type = type;
    }

    /**
     * Nested objects are checked for null before copying because the Projection and PrjParameter
     * copy constructors throw IllegalArgumentException on null. A skipped field stays null in the
     * copy as well.
     */
    public PrjCoordSys(PrjCoordSys value) {
        if (value == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                    PrjCoordSys.class.getName()));
        }
        if (value.coordSystem != null) {
            this.coordSystem = new CoordSys(value.coordSystem);
        }
        this.coordUnit = value.coordUnit;
        this.distanceUnit = value.distanceUnit;
        this.name = value.name;
        if (value.projectionParam != null) {
            this.projectionParam = new PrjParameter(value.projectionParam);
        }
        if (value.projection != null) {
            this.projection = new Projection(value.projection);
        }
        this.type = value.type;
        this.epsgCode = value.epsgCode;
    }

    /**
     * 坐标系统的名称
     */
    public String name;

    /**
     * .地理坐标系统
     */
    public CoordSys coordSystem;


    /**
     * 地理坐标单位
     */
    public Unit coordUnit;

    /**
     * <p>
     * 当前投影坐标系统单位
     * </p>
     */
    public Unit distanceUnit;

    /**
     * 投影参数
     */
    public PrjParameter projectionParam;

    /**
     * 投影对象
     */
    public Projection projection;

    /**
     * 投影坐标系统的类型
     */
    public PrjCoordSysType type;

    /**
     * 坐标系对应的EPSG代码，-1表示没有EPSG代码
     */
    public int epsgCode;

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (object == this) {
            return true;
        }
        if (!(object instanceof PrjCoordSys)) {
            return false;
        }
        PrjCoordSys prjCoordSys = (PrjCoordSys)object;
        // name is not compared, so two systems that differ only in name are equal.
        return new EqualsBuilder().append(distanceUnit, prjCoordSys.distanceUnit).append(type, prjCoordSys.type)
                .append(projection, prjCoordSys.projection).append(coordUnit, prjCoordSys.coordUnit)
                .append(coordSystem, prjCoordSys.coordSystem).append(projectionParam, prjCoordSys.projectionParam)
                .append(this.epsgCode, prjCoordSys.epsgCode).isEquals();
    }

    @Override
    public int hashCode() {
        // name is left out here as in equals, which keeps equal objects on equal hashes.
        HashCodeBuilder hahscodeBuilder = new HashCodeBuilder(79, 81).append(projection).append(coordSystem)
                .append(projectionParam).append(epsgCode);
        // type and the two units are hashed by their name() text, and a null one is skipped rather
        // than hashed.
        if (type != null) {
            hahscodeBuilder.append(type.name());
        }
        if (coordUnit != null) {
            hahscodeBuilder.append(coordUnit.name());
        }
        if (distanceUnit != null) {
            hahscodeBuilder.append(distanceUnit.name());
        }
        return hahscodeBuilder.toHashCode();
    }
}
