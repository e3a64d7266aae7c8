/*
 * Holds the config file path that MVTTileProvider resolves against the application path. Two
 * settings are equal, and hash alike, exactly when their configFilePath strings match, with null
 * matching null.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.DataPath;
import com.torrerio.services.components.spi.MapProviderSetting;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class MVTTileProviderSetting extends MapProviderSetting {

    private static final long serialVersionUID = -8210544458307420569L;

    @DataPath
    public String configFilePath;

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MVTTileProviderSetting)) {
            return false;
        }
        MVTTileProviderSetting mvtTileProviderSetting = (MVTTileProviderSetting) obj;
        return StringUtils.equals(configFilePath, mvtTileProviderSetting.configFilePath);
    }

    @Override
    public int hashCode() {
        // Hashes only configFilePath, which keeps it consistent with equals.
        return new HashCodeBuilder().append(configFilePath).toHashCode();
    }

}
