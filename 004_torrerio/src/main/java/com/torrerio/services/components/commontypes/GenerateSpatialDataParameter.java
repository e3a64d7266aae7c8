/*
 * Bundles the inputs for building a spatial dataset from a route dataset and a route event table.
 * These are the two datasets, their route ID fields, the measure fields for point, line or region
 * events, an error-info field, the fields to carry over and an attribute filter. Every value is a
 * name or filter string, apart from one array of field names. The copy constructor copies all
 * eleven fields and gives the retained-field list its own array. equals and hashCode compare the
 * same eleven, so a copy equals its source until one of them changes.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 根据路由事件表生成空间数据集的参数类
 */
public class GenerateSpatialDataParameter implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 资源文件
     */
    private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();
    /**
     * 路由数据集
     */
    public String routeDataset;
    /**
     * 路由数据集中的路由ID字段名称
     */
    public String routeIDField;
    /**
     * 路由事件表
     */
    public String eventTable;
    /**
     * 路由事件表中的路由ID字段名称
     */
    public String eventRouteIDField;
    /**
     * 事件表中的Measure值，仅适用于点事件数据集
     */
    public String measureField;
    /**
     * 事件表中的MeasureStart值，适用于线事件数据集和区事件数据集
     */
    public String measureStartField;
    /**
     * 线事件数据集中的MeasureEnd值，区事件数据集中的MeasureOffset值
     */
    public String measureEndField;
    /**
     * 区事件数据集的 MeasureStart 的偏移值
     */
    public String measureOffsetField;
    /**
     * 错误信息存放的字段名称，一般为String型字段
     */
    public String errorInfoField;
    /**
     * 需继承路由事件表中的字段，使用字段数组保存，没有则不传
     */
    public String[] retainedFields;
    /**
     * 属性过滤条件
     */
    public String attributeFilter;

    /**
     * 构造方法
     */
    public GenerateSpatialDataParameter() {

    }

    /**
     * 拷贝构造方法
     *
     * @param generateSpatialDataParameter 待拷贝对象
     */
    public GenerateSpatialDataParameter(GenerateSpatialDataParameter generateSpatialDataParameter) {

        // A null source is refused with IllegalArgumentException, whose message is looked up under
        // "constructor.argument.null" with this class's name.
        if (generateSpatialDataParameter == null) {
            throw new IllegalArgumentException(
                    RESOURCE.getMessage("constructor.argument.null", GenerateSpatialDataParameter.class.getName()));
        }
        // Plain assignment suffices for the ten string fields because strings cannot be changed in
        // place.
        this.routeDataset = generateSpatialDataParameter.routeDataset;
        this.routeIDField = generateSpatialDataParameter.routeIDField;
        this.eventTable = generateSpatialDataParameter.eventTable;
        this.eventRouteIDField = generateSpatialDataParameter.eventRouteIDField;
        this.measureField = generateSpatialDataParameter.measureField;
        this.measureStartField = generateSpatialDataParameter.measureStartField;
        this.measureEndField = generateSpatialDataParameter.measureEndField;
        this.measureOffsetField = generateSpatialDataParameter.measureOffsetField;
        this.errorInfoField = generateSpatialDataParameter.errorInfoField;
        this.attributeFilter = generateSpatialDataParameter.attributeFilter;

        // The array is cloned so that editing the entries of the copy's retainedFields leaves the
        // source untouched. A null array stays null rather than becoming empty. A shallow clone is
        // enough because the elements are strings.
        if (generateSpatialDataParameter.retainedFields != null) {
            this.retainedFields = generateSpatialDataParameter.retainedFields.clone();
        }

    }

    @Override
    public boolean equals(Object obj) {
        // Returns true at once for the same instance; otherwise both helper checks must agree.
        return obj == this || this.preEqual(obj) && this.equalTo(obj);
    }

    private boolean preEqual(Object obj) {
        // This is true here because the direct superclass is Object. Object's identity-based
        // equals is therefore never reached, since it would defeat value equality.
        return GenerateSpatialDataParameter.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) {
        // instanceof fails for null, so equals(null) ends here with false; subclass instances can
        // still pass.
        if (!(objToEqual instanceof GenerateSpatialDataParameter)) {
            return false;
        }
        GenerateSpatialDataParameter parameter = (GenerateSpatialDataParameter) objToEqual;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.routeDataset, parameter.routeDataset);
        builder.append(this.routeIDField, parameter.routeIDField);
        builder.append(this.eventTable, parameter.eventTable);
        builder.append(this.eventRouteIDField, parameter.eventRouteIDField);
        builder.append(this.measureField, parameter.measureField);
        builder.append(this.measureStartField, parameter.measureStartField);
        builder.append(this.measureEndField, parameter.measureEndField);
        builder.append(this.measureOffsetField, parameter.measureOffsetField);
        builder.append(this.errorInfoField, parameter.errorInfoField);
        // The arrays are compared element by element in order. So {"A","B"} equals a separate
        // {"A","B"} array but not {"B","A"}, and a null array matches only null.
        builder.append(this.retainedFields, parameter.retainedFields);
        builder.append(this.attributeFilter, parameter.attributeFilter);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // Both seeds must be odd for HashCodeBuilder. The same eleven fields as equalTo go in,
        // with the array hashed by its contents, so two equal parameter objects hash alike.
        HashCodeBuilder builder = new HashCodeBuilder(1407, 1409);
        builder.append(this.routeDataset);
        builder.append(this.routeIDField);
        builder.append(this.eventTable);
        builder.append(this.eventRouteIDField);
        builder.append(this.measureField);
        builder.append(this.measureStartField);
        builder.append(this.measureEndField);
        builder.append(this.measureOffsetField);
        builder.append(this.errorInfoField);
        builder.append(this.retainedFields);
        builder.append(this.attributeFilter);
        return builder.toHashCode();
    }
}
