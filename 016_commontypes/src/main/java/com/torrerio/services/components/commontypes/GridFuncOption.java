package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A grid function an image service applies to its images (e.g. GFOrtho, GFAspect, GFSlope,
 * GFHillShade) with the parameters the function takes.
 */
public class GridFuncOption implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Name of the grid function, such as GFSlope. The spelling girdFuncName is the field name
     * serialization sees, so renaming it changes the serialized form.
     */
    public String girdFuncName;

    /**
     * Azimuth, ZFactor and Altitude keep their capitals because they are field names, not
     * constants.
     */
    public double Azimuth;

    public double ZFactor;

    public double Altitude;

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GridFuncOption)) {
            return false;
        }
        GridFuncOption that = (GridFuncOption) obj;
        return new EqualsBuilder().append(girdFuncName, that.girdFuncName).append(Azimuth, that.Azimuth)
                .append(ZFactor, that.ZFactor).append(Altitude, that.Altitude).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1305, 1307).append(girdFuncName).append(Azimuth).append(ZFactor)
                .append(Altitude).toHashCode();
    }
}
