/*
 * Plain value holder for text descriptors and a height range, with equality and a matching hash
 * over every field.
 */
package com.torrerio.services.tilesource;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;

public class MetaDataForS3mb {
    public String asset;
    public String crs;
    public String dataType;
    public String iDFieldName;
    public String textureSharing;
    public double heightMax;
    public double heightMin;
    public String lodType;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // This is an exact class check, not instanceof, so a subclass instance is never equal to a
        // MetaDataForS3mb.
        if (getClass() != obj.getClass()) {
            return false;
        }
        MetaDataForS3mb rhs = (MetaDataForS3mb) obj;
        // The height doubles are compared by bit pattern, so NaN equals NaN while 0.0 and -0.0
        // differ. hashCode treats them the same way.
        return new EqualsBuilder()
                .append(this.asset, rhs.asset)
                .append(this.crs, rhs.crs)
                .append(this.dataType, rhs.dataType)
                .append(this.iDFieldName, rhs.iDFieldName)
                .append(this.textureSharing,rhs.textureSharing)
                .append(this.heightMax, rhs.heightMax)
                .append(this.heightMin, rhs.heightMin)
                .append(this.lodType, rhs.lodType)
                .isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1321, 1323);
        builder.append(this.asset);
        builder.append(this.crs);
        builder.append(this.dataType);
        builder.append(this.iDFieldName);
        builder.append(this.textureSharing);
        builder.append(this.heightMax);
        builder.append(this.heightMin);
        builder.append(this.lodType);
        return builder.toHashCode();
    }
}
