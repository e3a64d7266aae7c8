package com.torrerio.services.providers;

import com.torrerio.services.components.spi.DataPath;
import com.torrerio.services.components.spi.MapProviderSetting;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * ZXY 瓦片（按 z/x/y 目录存放的瓦片）的地图提供者配置对象。
 */
public class ZXYTilesMapProviderSetting extends MapProviderSetting {

    private static final long serialVersionUID = 1L;

    /**
     * 瓦片所在路径。
     */
    private String filePath = null;

    @DataPath
    public String getFilePath() {
        return filePath;
    }

    @DataPath
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ZXYTilesMapProviderSetting)) {
            return false;
        }
        // Unlike the sibling settings, super.equals is not consulted, so two settings with the
        // same filePath are equal whatever the inherited fields hold.
        return new EqualsBuilder().append(this.filePath, ((ZXYTilesMapProviderSetting) obj).filePath).isEquals();
    }

    @Override
    public int hashCode() {
        // super.hashCode is skipped here too, which keeps hashCode consistent with equals.
        return new HashCodeBuilder(1321, 1323).append(filePath).toHashCode();
    }
}
