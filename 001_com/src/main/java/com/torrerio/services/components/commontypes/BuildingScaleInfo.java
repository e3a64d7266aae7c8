/*
 * Extends per-level tile information with the index of the next tile to cut while a level is being
 * built. Constructors copy the index so the instance owns it. equals first defers to the
 * superclass, then compares the index; hashCode covers only the index.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 建库中级别的信息
 * 
 * 
 */
public class BuildingScaleInfo extends TileScaleInfo {
    private static final long serialVersionUID = 4825017663828449754L;

    /**
     * 下一切割的坐标索引
     */
    public TileIndex nextIndex;

    /**
     * 建库中级别的信息
     */
    public BuildingScaleInfo() {
    }

    /**
     * 建库中级别的信息
     */
    public BuildingScaleInfo(TileScaleInfo info, TileIndex nextIndex) {
        super(info);
        // TileIndex's copy constructor is used, so later changes to the caller's index do not
        // affect this instance.
        this.nextIndex = new TileIndex(nextIndex);
    }

    /**
     * 建库中级别的信息
     */
    public BuildingScaleInfo(BuildingScaleInfo buildingScale) {
        // The source serves both as the level info and as the index source; a null argument throws
        // NullPointerException when its nextIndex is read.
        this(buildingScale, buildingScale.nextIndex);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        return preEqual(obj) && equalTo(obj);
    }

    private boolean preEqual(Object obj) {
        // The superclass is TileScaleInfo, not Object, so this check is false and the inherited
        // equals decides the first half of the result.
        if (BuildingScaleInfo.class.getSuperclass().equals(Object.class)) {
            return true;
        }
        return super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) {
        BuildingScaleInfo buildingScaleToEqual = null;
        if (!(objToEqual instanceof BuildingScaleInfo)) {
            return false;
        }
        buildingScaleToEqual = (BuildingScaleInfo) objToEqual;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        // nextIndex is compared when either side's index is non-null.
        if (this.nextIndex != null || buildingScaleToEqual.nextIndex != null) {
            equalsBuilder.append(this.nextIndex, buildingScaleToEqual.nextIndex);
        }
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1312241655, 1312241657);
        // Superclass fields are left out of the hash, which stays consistent because equal objects
        // must share nextIndex; with a null index nothing is appended and the result is just the
        // seed 1312241655.
        if (this.nextIndex != null) {
            hashCodeBuilder.append(this.nextIndex);
        }

        return hashCodeBuilder.toHashCode();
    }

}
