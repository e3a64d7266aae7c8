/*
 * Settings for the remote tile provider: node, instance, access keys and public-access flag, plus
 * optional map-name and tileset-name filters. equals and hashCode cover all seven fields but,
 * unlike MultiTilesProviderSetting, do not include superclass state.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.MapProviderSetting;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class OTSTileProviderSetting extends MapProviderSetting {

    private static final long serialVersionUID = 707234500055663142L;

    public String mapName;
    public String tilesetName;
    public String nodeName;
    public String instanceName;
    public String accessKeyId;
    public String accessKeySecret;
    public boolean fromPublic;

    @Override
    public int hashCode() {
        return new HashCodeBuilder(120000015, 120000017)
                .append(mapName)
                .append(tilesetName)
                .append(nodeName)
                .append(instanceName)
                .append(accessKeyId)
                .append(accessKeySecret)
                .append(fromPublic).hashCode();
    }

    @Override
    public boolean equals(Object otherObject) {

        if (otherObject == null) {
            return false;
        }
        if (otherObject == this) {
            return true;
        }
        if (!(otherObject instanceof OTSTileProviderSetting)) {
            return false;
        }
        OTSTileProviderSetting other = (OTSTileProviderSetting) otherObject;
        return new EqualsBuilder().append(mapName, other.mapName)
                .append(fromPublic, other.fromPublic)
                .append(tilesetName, other.tilesetName)
                .append(nodeName, other.nodeName)
                .append(instanceName, other.instanceName)
                .append(accessKeyId, other.accessKeyId)
                .append(accessKeySecret, other.accessKeySecret)
                .isEquals();
    }
}
