/*
 * Holds the names of a route dataset, an event table and the event-table fields that a
 * spatial-data generation step needs. All of them are public mutable fields, and no value is
 * checked. The copy constructor duplicates every field and gives the copy its own retainedFields
 * array. equals and hashCode walk the same ten fields in the same order, so equal objects hash
 * alike. equals checks identity first, then preEqual, then the field-by-field comparison in
 * equalTo.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * @Class GenerateSpatialDataParameter
 * <p>
 * 空间数据生成相关参数类
 * <p>
 * 该类定义了生成空间数据所需要的相关参数信息
 * </p>
 */
public class GenerateSpatialDataParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Supplies the localized text for the null-argument error that the copy constructor throws.
     */
    private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();

    /**
     * 路由数据集
     */
    public String routeDataset;

    /**
     * 路由ID字段
     */
    public String routeIDField;

    /**
     * 事件表
     */
    public String eventTable;

    /**
     * 事件表中关联路由的字段
     */
    public String eventRouteIDField;

    /**
     * 事件表中的量测字段
     */
    public String measureField;

    /**
     * 事件表中的量测起点字段
     */
    public String measureStartField;

    /**
     * 事件表中的量测终点字段
     */
    public String measureEndField;

    /**
     * 事件表中的偏移值字段
     */
    public String measureOffsetField;

    /**
     * 事件表中误差信息字段
     */
    public String errorInfoField;

    /**
     * 指定事件表中需要保留的字段
     */
    public String[] retainedFields;

    public GenerateSpatialDataParameter() {
        super();
    }

    /**
     * A null argument raises IllegalArgumentException; its message comes from resource key
     * constructor.argument.null with this class name filled in. The String fields can be shared as
     * they are because String is immutable. retainedFields is cloned so that replacing an element
     * in one object's array does not change the other's. A null array stays null.
     */
    public GenerateSpatialDataParameter(GenerateSpatialDataParameter generateSpatialDataParameter) {
        super();
        if (null == generateSpatialDataParameter) {
            throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null",
                    GenerateSpatialDataParameter.class.getName()));
        }

        this.routeDataset = generateSpatialDataParameter.routeDataset;
        this.routeIDField = generateSpatialDataParameter.routeIDField;
        this.eventTable = generateSpatialDataParameter.eventTable;
        this.eventRouteIDField = generateSpatialDataParameter.eventRouteIDField;
        this.measureField = generateSpatialDataParameter.measureField;
        this.measureStartField = generateSpatialDataParameter.measureStartField;
        this.measureEndField = generateSpatialDataParameter.measureEndField;
        this.measureOffsetField = generateSpatialDataParameter.measureOffsetField;
        this.errorInfoField = generateSpatialDataParameter.errorInfoField;
        if (generateSpatialDataParameter.retainedFields != null) {
            this.retainedFields = generateSpatialDataParameter.retainedFields.clone();
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Identity returns true at once. Otherwise preEqual and equalTo must both pass, and a null
        // obj fails the instanceof test in equalTo and yields false.
        return (obj == this) || (preEqual(obj) && equalTo(obj));
    }

    private boolean preEqual(Object obj) {
        // The superclass is Object, so this branch is always taken and Object.equals, which would
        // demand identity, is never reached.
        if (GenerateSpatialDataParameter.class.getSuperclass().equals(Object.class)) {
            return true;
        }
        return super.equals(obj);
    }

    private boolean equalTo(Object obj) {
        GenerateSpatialDataParameter other = null;
        if (obj instanceof GenerateSpatialDataParameter) {
            other = (GenerateSpatialDataParameter) obj;
        } else {
            return false;
        }

        // EqualsBuilder compares the Strings null-safely with equals. It compares retainedFields
        // element by element, so two distinct arrays holding the same names in the same order
        // count as equal.
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.routeDataset, other.routeDataset);
        equalsBuilder.append(this.routeIDField, other.routeIDField);
        equalsBuilder.append(this.eventTable, other.eventTable);
        equalsBuilder.append(this.eventRouteIDField, other.eventRouteIDField);
        equalsBuilder.append(this.measureField, other.measureField);
        equalsBuilder.append(this.measureStartField, other.measureStartField);
        equalsBuilder.append(this.measureEndField, other.measureEndField);
        equalsBuilder.append(this.measureOffsetField, other.measureOffsetField);
        equalsBuilder.append(this.errorInfoField, other.errorInfoField);
        equalsBuilder.append(this.retainedFields, other.retainedFields);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder starts at 1407 and, for each appended value, multiplies by 1409 and adds
        // that value's hash, wrapping on int overflow. A null field only multiplies, so with every
        // field null the result is 1407 times 1409 ten times over. retainedFields is hashed per
        // element, matching the array comparison in equalTo.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1407, 1409);
        hashCodeBuilder.append(this.routeDataset);
        hashCodeBuilder.append(this.routeIDField);
        hashCodeBuilder.append(this.eventTable);
        hashCodeBuilder.append(this.eventRouteIDField);
        hashCodeBuilder.append(this.measureField);
        hashCodeBuilder.append(this.measureStartField);
        hashCodeBuilder.append(this.measureEndField);
        hashCodeBuilder.append(this.measureOffsetField);
        hashCodeBuilder.append(this.errorInfoField);
        hashCodeBuilder.append(this.retainedFields);
        return hashCodeBuilder.toHashCode();
    }

}
