/*
 * Settings for the UGCV5 tile provider, holding only the config file path. equals and hashCode
 * depend only on configFile, so settings with the same path are equal whatever their inherited
 * fields hold.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.DataPath;
import com.torrerio.services.components.spi.MapProviderSetting;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class UGCV5TileProviderSetting extends MapProviderSetting{
    private static final long serialVersionUID = 6238134756570003793L;

    @DataPath
    public String configFile;

    @Override
    public boolean equals(Object obj) {
        // The instanceof check also returns false for null.
        if (!(obj instanceof UGCV5TileProviderSetting)) {
            return false;
        }
        UGCV5TileProviderSetting mapProviderSetting = (UGCV5TileProviderSetting) obj;
        // StringUtils.equals treats two null paths as equal.
        return StringUtils.equals(configFile, mapProviderSetting.configFile);
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1, 3).append(configFile).toHashCode();
    }
}
