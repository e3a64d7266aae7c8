/*
 * Serializable settings for the shapefile data provider: the shapefile directory, a charset name
 * that defaults to GBK, and the datasource filter list. The filter list is copied into a new list
 * both when it is set and when it is read. equals and hashCode are based on all three fields.
 */
package com.torrerio.services.providers;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>Description:shapefile数据源提供者的配置类。</p>
 *
 */
public class ShapeFileDataProviderSetting implements Serializable {

    private static final long serialVersionUID = -278933641078928584L;

    private String shpDir;
    /**
     * Any non-blank value here is used for every shapefile. A .cpg file is read only when this is
     * set blank or null.
     */
    private String charset = "GBK";
    private List<FilteredDatasourceInfo> datasourceInfos;

    public String getShpDir() {
        return shpDir;
    }

    public void setShpDir(String shpDir) {
        this.shpDir = shpDir;
    }

    /**
     * 获取 shapefile 文件的字符集。
     *
     * @return 字符集，默认为 <code>GBK</code>。
     */
    public String getCharset() {
        return charset;
    }

    /**
     * 获取依据指定数据源名称或数据集名称列表过滤的数据源和数据集名称列表。
     *
     * @return 依据指定数据源名称或数据集名称列表过滤的数据源和数据集名称列表。
     */
    public List<FilteredDatasourceInfo> getDatasourceInfos() {
        // Each call returns a new list, so changes made by the caller do not reach the setting.
        // The FilteredDatasourceInfo elements themselves are shared.
        return copyList(datasourceInfos);
    }

    /**
     * 设置依据指定数据源名称或数据集名称列表过滤的数据源和数据集名称列表。
     *
     * @param datasourceInfos 依据指定数据源名称或数据集名称列表过滤的数据源和数据集名称列表。
     */
    public void setDatasourceInfos(List<FilteredDatasourceInfo> datasourceInfos) {
        // Stores a copy, so later changes to the caller's list have no effect. Null is kept as
        // null.
        this.datasourceInfos = copyList(datasourceInfos);
    }

    /**
     * 设置 shapefile 文件的字符集。
     *
     * @param charset shapefile 文件的字符集。
     */
    public void setCharset(String charset) {
        this.charset = charset;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (object == this) {
            return true;
        }
        if (!(object instanceof ShapeFileDataProviderSetting)) {
            return false;
        }
        ShapeFileDataProviderSetting other = (ShapeFileDataProviderSetting) object;
        // Lists are compared element by element, in order.
        return new EqualsBuilder().append(this.shpDir, other.shpDir).append(this.charset, other.charset)
                .append(this.datasourceInfos, other.datasourceInfos).isEquals();

    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(this.shpDir).append(this.charset).append(this.datasourceInfos).hashCode();
    }

    /**
     * Shallow copy: a new ArrayList holding the same element references, or null for null.
     */
    private <T> List<T> copyList(List<T> list1) {
        if (list1 == null) {
            return null;
        }
        List<T> list2 = Lists.newArrayList();
        list2.addAll(list1);
        return list2;
    }

}
