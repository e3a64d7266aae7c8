/*
 * The numeric parameters of a map projection: offsets, central lines, standard parallels, a scale
 * factor, and angles and longitudes for oblique projections. The copy constructor copies all
 * eleven doubles, and equals compares all eleven, while hashCode uses ten of them.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class PrjParameter implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    /**
     * A new instance gets falseEasting 500000 and falseNorthing 1000000 from the field
     * initializers, and every other parameter is 0.0.
     */
    public PrjParameter() {
    }

    /**
     * Null input is rejected with an IllegalArgumentException from the resource key
     * constructor.argument.null. Otherwise each field is copied by value, so the copy equals the
     * source.
     */
    public PrjParameter(PrjParameter prjParameter) {
        if (prjParameter == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                    PrjParameter.class.getName()));
        }

        this.azimuth = prjParameter.azimuth;
        this.centralMeridian = prjParameter.centralMeridian;
        this.centralParallel = prjParameter.centralParallel;
        this.falseEasting = prjParameter.falseEasting;
        this.falseNorthing = prjParameter.falseNorthing;
        this.firstPointLongitude = prjParameter.firstPointLongitude;
        this.firstStandardParallel = prjParameter.firstStandardParallel;
        this.scaleFactor = prjParameter.scaleFactor;
        this.secondPointLongitude = prjParameter.secondPointLongitude;
        this.secondStandardParallel = prjParameter.secondStandardParallel;
        this.rectifiedAngle = prjParameter.rectifiedAngle;
    }

    /** 投影坐标系统的东方向的偏移量 */
    public double falseEasting = 500000;

    /** 投影坐标系统的北方向的偏移量 */
    public double falseNorthing = 1000000;

    /** 投影坐标系统的中央子午线 */
    public double centralMeridian = 0.0;
    /** 投影坐标系统的中央纬线 */
    public double centralParallel = 0.0;
    /** 投影参数的第一标准纬线 */
    public double firstStandardParallel;
    /** 投影参数的第二标准纬线 */
    public double secondStandardParallel;
    /** 投影坐标系统的比例因子 */
    public double scaleFactor;
    /** 斜轴墨卡托投影的方位 */
    public double azimuth;
    /** 斜轴墨卡托投影的第一点经度 */
    public double firstPointLongitude;
    /** 斜轴墨卡托投影的第二点经度 */
    public double secondPointLongitude;

    /**
     * Copied and compared like the other parameters, but not part of hashCode.
     */
    public double rectifiedAngle;

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (object == this) {
            return true;
        }
        if (!(object instanceof PrjParameter)) {
            return false;
        }
        PrjParameter prjParameter = (PrjParameter)object;
        // Each double is compared by its bit pattern, so NaN matches NaN while 0.0 and -0.0
        // differ. For example, a copy of a default instance equals it, but the same copy with
        // centralMeridian set to -0.0 does not.
        return new EqualsBuilder().append(falseEasting, prjParameter.falseEasting)
                .append(falseNorthing, prjParameter.falseNorthing)
                .append(centralMeridian, prjParameter.centralMeridian)
                .append(centralParallel, prjParameter.centralParallel)
                .append(firstStandardParallel, prjParameter.firstStandardParallel)
                .append(secondStandardParallel, prjParameter.secondStandardParallel)
                .append(scaleFactor, prjParameter.scaleFactor).append(azimuth, prjParameter.azimuth)
                .append(firstPointLongitude, prjParameter.firstPointLongitude)
                .append(secondPointLongitude, prjParameter.secondPointLongitude)
                .append(rectifiedAngle, prjParameter.rectifiedAngle).isEquals();
    }

    @Override
    public int hashCode() {
        // rectifiedAngle is left out, so two parameter sets that differ only in it hash alike, yet
        // equal objects still always share a hash.
        return new HashCodeBuilder(191, 193).append(falseEasting).append(falseNorthing).append(centralMeridian)
                .append(centralParallel).append(firstStandardParallel).append(secondStandardParallel)
                .append(scaleFactor).append(azimuth).append(firstPointLongitude).append(secondPointLongitude)
                .toHashCode();
    }
}
