/*
 * Holds the settings of the ArcGIS cache map provider: the config file path, an optional map name
 * and the PNG TRNS flag. ArcGISCacheMapProvider reads the path and the name. The base provider
 * reads the flag when it builds its tile converter. equals and hashCode use only these three
 * fields, so fields of MapProviderSetting do not affect equality.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.DataPath;
import com.torrerio.services.components.spi.MapProviderSetting;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ArcGISCacheMapProviderSetting extends MapProviderSetting {
    private static final long serialVersionUID = 1L;

    private String configFile;
    private String mapName;

    /**
     * ArcGISCacheProviderBase.newDefaultTileDataConverter passes this flag on to
     * DefaultTileDataConverter.
     */
    private boolean replaceTRNS;

    public String getMapName() {
        return mapName;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    /**
     * 获取配置文件路径
     */
    @DataPath
    public String getConfigFile() {
        return configFile;
    }

    /**
     * 设置配置文件路径
     */
    public void setConfigFile(String configFile) {
        this.configFile = configFile;
    }

    /**
     * 图片格式为png时，获取应否用TRNS替换空像素。
     */
    public boolean isReplaceTRNS() {
        return replaceTRNS;
    }

    /**
     * 图片格式为png时，设置应否用TRNS替换空像素。
     */
    public void setReplaceTRNS(boolean replaceTRNS) {
        this.replaceTRNS = replaceTRNS;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (o == this) {
            return true;
        }

        // Comparing classes, not using instanceof, means an instance of a subclass is never equal
        // to an instance of this class.
        if (getClass() != o.getClass()) {
            return false;
        }

        ArcGISCacheMapProviderSetting rhs = (ArcGISCacheMapProviderSetting) o;
        return new EqualsBuilder()
                .append(this.configFile, rhs.configFile)
                .append(this.mapName, rhs.mapName)
                .append(this.replaceTRNS, rhs.replaceTRNS)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // 1 and 3 are the odd seed and multiplier that HashCodeBuilder requires. The fields are
        // appended in the same order as in equals.
        return new HashCodeBuilder(1, 3).
                append(configFile).
                append(mapName).
                append(replaceTRNS).
                toHashCode();
    }
}
