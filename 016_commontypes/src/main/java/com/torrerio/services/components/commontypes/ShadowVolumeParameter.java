package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Settings of a shadow volume analysis: the date and time of the light, its type and the viewer position.
 */
public class ShadowVolumeParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    public int year;

    public int month;

    public int day;

    public int hour;

    public int minute;

    public int second;

    /**
     * A double, so zones with a fractional offset such as 5.5 can be given.
     */
    public double timeZone;

    public ShadowVolumeType shadowLightType;

    public Point3D viewerPosition;

    public ShadowVolumeParameter() {
    }

    /**
     * The viewer position is copied into a new Point3D; every other field is a value or an enum. A
     * null source throws NullPointerException.
     */
    public ShadowVolumeParameter(ShadowVolumeParameter source) {
        this.year = source.year;
        this.month = source.month;
        this.day = source.day;
        this.hour = source.hour;
        this.minute = source.minute;
        this.second = source.second;
        this.timeZone = source.timeZone;
        this.shadowLightType = source.shadowLightType;
        this.viewerPosition = source.viewerPosition == null ? null : new Point3D(source.viewerPosition);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ShadowVolumeParameter)) {
            return false;
        }
        ShadowVolumeParameter target = (ShadowVolumeParameter) obj;
        // EqualsBuilder compares doubles by their bits (Double.doubleToLongBits), so 0.0 and -0.0
        // differ and NaN equals NaN.
        return new EqualsBuilder().append(year, target.year).append(month, target.month).append(day, target.day).append(hour, target.hour).append(minute, target.minute).append(second, target.second).append(timeZone, target.timeZone).append(shadowLightType, target.shadowLightType).append(viewerPosition, target.viewerPosition).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1211, 1213).append(year).append(month).append(day).append(hour).append(minute).append(second).append(timeZone).append(shadowLightType).append(viewerPosition).toHashCode();
    }
}
