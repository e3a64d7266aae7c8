package com.torrerio.services.providers;

import com.torrerio.services.components.spi.DataPath;
import com.torrerio.services.components.spi.MapProviderSetting;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * SMTiles 的地图提供者配置对象。
 */
public class SMTilesMapProviderSetting extends MapProviderSetting {

    private static final long serialVersionUID = 1L;

    /**
     * SMTiles 文件路径。
     */
    private String filePath = null;


    /**
     * 返回 SMTiles 文件路径。
     */
    @DataPath
    public String getFilePath() {
        return filePath;
    }

    /**
     * 设置 SMTiles 文件路径。
     */
    @DataPath
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * 判断此对象和指定对象是否相同，如果相同返回 true，否则返回 false。
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj == this) {
            return true;
        } else if (!(obj instanceof SMTilesMapProviderSetting)) {
            return false;
        } else {
            SMTilesMapProviderSetting temp = (SMTilesMapProviderSetting) obj;
            // Equality depends on filePath, output path and output site.
            return new EqualsBuilder().append(this.filePath, temp.filePath)
                    .append(getOutputPath(), temp.getOutputPath())
                    .append(getOutputSite(), temp.getOutputSite()).isEquals();
        }
    }

    /**
     * 计算并返回此对象的哈希码。
     */
    @Override
    public int hashCode() {
        // Hashes output path, output site and filePath, the same fields that equals compares.
        int i = 0;
        if (getOutputPath() != null) {
            i += getOutputPath().hashCode();
        }
        if (getOutputSite() != null) {
            i += getOutputSite().hashCode();
        }
        if (filePath != null) {
            i += filePath.hashCode();
        }
        return i;
    }
}
