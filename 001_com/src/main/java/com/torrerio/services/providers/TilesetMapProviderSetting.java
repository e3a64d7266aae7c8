/*
 * Provider setting that adds a tile source, map name and tileset name to MapProviderSetting;
 * equals compares only these three fields, so settings that differ only in inherited fields count
 * as equal.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.MapProviderSetting;
import com.torrerio.services.tilesource.TileSourceInfo;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TilesetMapProviderSetting extends MapProviderSetting {

    private static final long serialVersionUID = 1719052765612349824L;

    public TileSourceInfo tileSourceInfo;
    public String mapName;
    public String tilesetName;

    /**
     * Hashes the same three fields that equals compares, so equal settings hash alike.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 19).append(this.tileSourceInfo).append(this.mapName).append(this.tilesetName)
                .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TilesetMapProviderSetting)) {
            return false;
        }
        TilesetMapProviderSetting other = (TilesetMapProviderSetting) obj;
        return new EqualsBuilder().append(this.tileSourceInfo, other.tileSourceInfo).append(this.mapName, other.mapName)
                .append(this.tilesetName, other.tilesetName).isEquals();
    }

}
