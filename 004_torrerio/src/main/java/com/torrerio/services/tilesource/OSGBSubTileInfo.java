/*
 * Holds one sub-tile: the string fields z, level and number plus the raw tile bytes. equals and
 * hashCode use all four fields and compare the byte array by content. An instance of a subclass
 * never equals an OSGBSubTileInfo.
 */
package com.torrerio.services.tilesource;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;

public class OSGBSubTileInfo {

    public String z;
    public String level;
    public String number;
    public byte[]     tileData;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        OSGBSubTileInfo rhs = (OSGBSubTileInfo)obj;
        return new EqualsBuilder().append(this.z,rhs.z).append(this.level,rhs.level)
                .append(this.number,rhs.number).append(this.tileData,rhs.tileData).isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1321, 1323);
        hashCodeBuilder.append(this.z);
        hashCodeBuilder.append(this.level);
        hashCodeBuilder.append(this.number);
        hashCodeBuilder.append(this.tileData);
        return hashCodeBuilder.toHashCode();
    }

}
