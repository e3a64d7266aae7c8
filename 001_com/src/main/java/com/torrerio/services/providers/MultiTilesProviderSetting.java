/*
 * Holds the configuration for the multi-tileset provider: the tilesets to merge, the combining
 * mode, and the base tileset and custom scales that the BaseTileset and CustomScales modes use.
 * Equality and hashing include the superclass state plus all four fields; arrays are compared and
 * hashed element by element.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.CombiningMode;
import com.torrerio.services.components.commontypes.TilesetSetting;
import com.torrerio.services.components.spi.MapProviderSetting;

import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class MultiTilesProviderSetting extends MapProviderSetting {

    private static final long serialVersionUID = -611236949496902003L;

    public List<TilesetSetting> tilesets;
    public double[] customScales;
    public TilesetSetting baseTileset;
    /**
     * Default mode is used unless the configuration sets another one.
     */
    public CombiningMode combiningMode = CombiningMode.Default;


    @Override
    public int hashCode() {
        return new HashCodeBuilder(120000001, 120000003)
                .appendSuper(super.hashCode())
                .append(tilesets)
                .append(customScales)
                .append(baseTileset)
                .append(combiningMode)
                .hashCode();
    }

    @Override
    public boolean equals(Object otherObject) {
        if (otherObject == null) {
            return false;
        }
        if (otherObject == this) {
            return true;
        }
        if (!(otherObject instanceof MultiTilesProviderSetting)) {
            return false;
        }

        MultiTilesProviderSetting other = (MultiTilesProviderSetting) otherObject;
        // The superclass result is combined first, so settings that differ only in base fields are
        // unequal.
        return new EqualsBuilder().appendSuper(super.equals(other))
                .append(tilesets, other.tilesets)
                .append(customScales, other.customScales)
                .append(baseTileset, other.baseTileset)
                .append(combiningMode, other.combiningMode)
                .isEquals();
    }


}
