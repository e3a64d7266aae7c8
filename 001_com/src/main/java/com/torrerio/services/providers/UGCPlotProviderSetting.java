/*
 * Holds 3D plotting settings: the symbol library paths, plus the output path and site for
 * generated symbol icons. The copy constructor backs clone and copies each non-null member. equals
 * and hashCode read the same three values through the getters. Annotations on the accessors mark
 * the library paths as data paths and expose the output values under the property names outputPath
 * and outputSite.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.DataPath;
import com.torrerio.services.components.spi.Property;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 3D标绘配置信息
 */
public class UGCPlotProviderSetting implements com.torrerio.services.util.Cloneable<UGCPlotProviderSetting>, Serializable {
    private static final long serialVersionUID = 1L;

    private String[] symbolLibPaths;
    private String symbolIconOutputPath;
    private String symbolIconOutputSite;

    /**
     * The source must be non-null. The symbolLibPaths array is shared with the source rather than
     * copied, so changes to its elements show in both objects. The null checks do not change the
     * outcome, since skipped fields stay null either way.
     */
    public UGCPlotProviderSetting(UGCPlotProviderSetting plotSetting) {
        if (plotSetting.symbolLibPaths != null) {
            this.symbolLibPaths = plotSetting.symbolLibPaths;
        }
        if (plotSetting.getSymbolIconOutputPath() != null) {
            this.setSymbolIconOutputPath(plotSetting.getSymbolIconOutputPath());
        }
        if (plotSetting.getSymbolIconOutputSite() != null) {
            this.setSymbolIconOutputSite(plotSetting.getSymbolIconOutputSite());
        }
    }

    public UGCPlotProviderSetting() {
        super();
    }

    @DataPath
    public void setSymbolLibPaths(String[] symbolLibPaths) {
        this.symbolLibPaths = symbolLibPaths;
    }

    @DataPath
    public String[] getSymbolLibPaths() {
        return this.symbolLibPaths;
    }

    /**
     * 设置标绘符号图标输出路径
     */
    public void setSymbolIconOutputPath(String outputPath) {
        symbolIconOutputPath = outputPath;
    }

    /**
     * 获取标绘符号图标输出路径
     */
    @Property(propertyName = "outputPath")
    public String getSymbolIconOutputPath() {
        return this.symbolIconOutputPath;
    }

    /**
     * 设置标绘符号图标输出站点的名称
     *
     * @param outputSite 站点名称
     */
    public void setSymbolIconOutputSite(String outputSite) {
        symbolIconOutputSite = outputSite;
    }

    /**
     * 获取标绘符号图标输出站点的名称
     */
    @Property(propertyName = "outputSite")
    public String getSymbolIconOutputSite() {
        return this.symbolIconOutputSite;
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UGCPlotProviderSetting)) {
            return false;
        }
        UGCPlotProviderSetting other = (UGCPlotProviderSetting) obj;

        // Arrays are compared element by element, so two settings holding separate but equal path
        // arrays are equal.
        return new EqualsBuilder()
                .append(this.getSymbolLibPaths(), other.getSymbolLibPaths())
                .append(this.getSymbolIconOutputPath(), other.getSymbolIconOutputPath())
                .append(this.getSymbolIconOutputSite(), other.getSymbolIconOutputSite())
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Arrays are hashed by content, matching equals; the same three getters feed both methods.
        return new HashCodeBuilder(2595, 2597)
                .append(this.getSymbolLibPaths())
                .append(this.getSymbolIconOutputPath())
                .append(this.getSymbolIconOutputSite())
                .toHashCode();
    }

    @Override
    public UGCPlotProviderSetting clone() {
        // Goes through the copy constructor rather than Object.clone, so the result shares the
        // same path array.
        return new UGCPlotProviderSetting(this);
    }
}
