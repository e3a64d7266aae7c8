/*
 * Holds the light-source altitude (default 45), azimuth (default 315) and vertical stretch factor
 * (default 1) on top of the inherited raster function settings. A copy passes the source up to the
 * superclass copy constructor and then takes the three values, and equality compares those three
 * values through EqualsBuilder.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 阴影的起算参数类
 *
 */
public class HillshadeParameter extends RasterFunctionParameter {
    /**
     * 光源高度角
     */
    public double altitude = 45;
    /**
     * 光源方位角
     */
    public double azimuth = 315;
    /**
     * 垂直拉伸因子
     */
    public double zFactor = 1;

    public HillshadeParameter() {
    }

    /**
     * The superclass copy runs first, so inherited fields are set before the three hillshade
     * values are taken from the same source.
     */
    public HillshadeParameter(HillshadeParameter hillshadeParameter) {
        super(hillshadeParameter);
        this.altitude = hillshadeParameter.altitude;
        this.azimuth = hillshadeParameter.azimuth;
        this.zFactor = hillshadeParameter.zFactor;
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || (preEqual(obj) && equalTo(obj));
    }

    private boolean preEqual(Object obj) {
        return ImageParameter.class.getSuperclass().equals(Object.class)
                || super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) {
        if (!(objToEqual instanceof HillshadeParameter)) {
            return false;
        }
        HillshadeParameter other = (HillshadeParameter) objToEqual;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.altitude, other.altitude);
        equalsBuilder.append(this.azimuth, other.azimuth);
        equalsBuilder.append(this.zFactor, other.zFactor);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1245, 1247);
        hashCodeBuilder.append(altitude);
        hashCodeBuilder.append(azimuth);
        hashCodeBuilder.append(zFactor);
        // The inherited type is mixed in by its constant name only when it is set, so a null type
        // leaves the hash built from the three doubles alone.
        if (type != null) {
            hashCodeBuilder.append(type.name());
        }
        return hashCodeBuilder.toHashCode();
    }

}
