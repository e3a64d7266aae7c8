package com.torrerio.services.providers;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Shapefile 地图提供者的配置：shapefile 所在目录及其字符集。
 */
public class ShapeFileMapProviderSetting extends GeoToolsMapProviderSetting {

    private static final long serialVersionUID = 1L;

    private String shpDir;

    /**
     * Kept as given. A null value is allowed and is compared as null in equals.
     */
    private String charset;

    public String getShpDir() {
        return shpDir;
    }

    public void setShpDir(String shpDir) {
        this.shpDir = shpDir;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ShapeFileMapProviderSetting)) {
            return false;
        }
        ShapeFileMapProviderSetting target = (ShapeFileMapProviderSetting) obj;
        return new EqualsBuilder().appendSuper(super.equals(target)).append(shpDir, target.shpDir)
                .append(charset, target.charset).isEquals();
    }

    @Override
    public int hashCode() {
        // Both seeds must be odd. The appended fields mirror equals, including the inherited ones.
        return new HashCodeBuilder(1325, 1327).appendSuper(super.hashCode()).append(shpDir).append(charset).toHashCode();
    }
}
