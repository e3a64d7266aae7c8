/*
 * Extraction settings for a point dataset: an optional filter query, the field that holds Z values
 * and an interpolation resolution, added on top of the inherited dataset info. equals first lets
 * the superclass decide on the inherited fields and then compares the three added fields. hashCode
 * mixes the superclass hash with the same three fields.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class PointDatasetInfoForExtract extends SimpleDatasetInfo {
    private static final long serialVersionUID = 1L;

    public PointDatasetInfoForExtract() {
    };

    /**
     * super(info) copies the inherited part. A new QueryParameter is then built from the source
     * filter instead of sharing the reference, and a null filter stays null.
     */
    public PointDatasetInfoForExtract(PointDatasetInfoForExtract info) {
        super(info);
        if (info.filterQueryParameter != null) {
            filterQueryParameter = new QueryParameter(info.filterQueryParameter);
        }
        zValueField = info.zValueField;
        resolution = info.resolution;
    }

    @Override
    public boolean equals(Object object) {
        return object == this || preEqual(object) && equalTo(object);
    }

    private boolean preEqual(Object object) {
        // getSuperclass() here is SimpleDatasetInfo and never Object.class, so the left test is
        // always false and the result is whatever super.equals returns.
        return PointDatasetInfoForExtract.class.getSuperclass().equals(Object.class) || super.equals(object);
    }

    private boolean equalTo(Object object) {
        Object targetObject = null;
        //类型和域属性判断
        if (!(object instanceof PointDatasetInfoForExtract)) {
            return false;
        } else {
            targetObject = object;
        }

        PointDatasetInfoForExtract target = (PointDatasetInfoForExtract)targetObject;

        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.filterQueryParameter, target.filterQueryParameter);
        equalsBuilder.append(this.zValueField, target.zValueField);
        // resolution is compared by the bits of the double, so NaN matches NaN while 0.0 and -0.0
        // differ.
        equalsBuilder.append(this.resolution, target.resolution);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1237, 1239);
        hashCodeBuilder.append(super.hashCode());
        hashCodeBuilder.append(this.filterQueryParameter);
        hashCodeBuilder.append(this.zValueField);
        hashCodeBuilder.append(this.resolution);
        return hashCodeBuilder.toHashCode();
    }

    /**
     * 用于过滤的查询参数
     */
    public QueryParameter filterQueryParameter;

    /**
     * Z 值域。默认系统会自动选择一个数值型字段，但如果该数据集有多个数值型字段，系统就需要此属性来判断哪个字段对应的数值是 Z 值
     */
    public String zValueField;

    /**
     * 设置插值分辨率，该属性在插值分析时需要设置。单位与SpatialAnalystSetting.slopeAspectUnit
     * 一致
     */
    public double resolution;
}
