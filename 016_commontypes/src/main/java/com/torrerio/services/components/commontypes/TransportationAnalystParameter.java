/*
 * Bundles the inputs of a network analysis: the weight and turn-weight field names, the result
 * options, barrier edges, nodes and points, and the turn weight table. The copy constructor
 * duplicates the arrays and nested objects. equals and hashCode use the same seven fields, with
 * arrays compared and hashed element by element.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;
import java.util.Arrays;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 交通网络分析参数。
 */
public class TransportationAnalystParameter implements Serializable
{
    /**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 9043988515340527076L;
	// 语言包资源
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    /**
     * 权重字段名称。
     */
    public String weightFieldName;
    /**
     * 结果设置。
     */
    public TransportationAnalystResultSetting resultSetting = new TransportationAnalystResultSetting();
    /** 表示禁止穿越的弧段ID数组。 */
    public int[] barrierEdgeIDs;
    /** 表示禁止穿越的节点ID数组。 */
    public int[] barrierNodeIDs;
    /** 设置转向权重表 */
    public int[][] uCross;
    /** 表示禁止穿越的坐标点列表。 */
    public Point2D[] barrierPoints;
    /** 转向权重字段名 */
    public String turnWeightField;

    public  TransportationAnalystParameter() {
        super();
    }

    /**
     * A null argument throws IllegalArgumentException before any field is read.
     */
    public TransportationAnalystParameter(TransportationAnalystParameter analystParameter) {
    	this();
        if (analystParameter == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                TransportationAnalystParameter.class.getName()));
        }
        // Arrays.copyOf with the full length gives a new array holding the same IDs; a null array
        // stays null.
        if (analystParameter.barrierEdgeIDs != null) {
            this.barrierEdgeIDs = Arrays.copyOf(analystParameter.barrierEdgeIDs,
                analystParameter.barrierEdgeIDs.length);
        }
        if (analystParameter.barrierNodeIDs != null) {
            this.barrierNodeIDs = Arrays.copyOf(analystParameter.barrierNodeIDs,
                analystParameter.barrierNodeIDs.length);
        }
        this.turnWeightField = analystParameter.turnWeightField;
        this.weightFieldName = analystParameter.weightFieldName;
        // If the source's setting is null, this copy keeps the default instance from the field
        // initializer instead of null.
        if (analystParameter.resultSetting != null) {
            this.resultSetting = new TransportationAnalystResultSetting(analystParameter.resultSetting);
        }
        if (analystParameter.barrierPoints != null) {
            this.barrierPoints = new Point2D[analystParameter.barrierPoints.length];
            for (int i = 0; i < analystParameter.barrierPoints.length; i++) {
                Point2D point = analystParameter.barrierPoints[i];
                // Null points stay null; every other point is cloned with Point2D's copy
                // constructor.
                this.barrierPoints[i] = point == null ? null : new Point2D(point);
            }
        }
        // Arrays.copyOf copies only the outer array of the table. The inner rows are the same
        // int[] objects in both the copy and the source.
        if (analystParameter.uCross != null) {
            this.uCross = Arrays.copyOf(analystParameter.uCross,
                analystParameter.uCross.length);
        }

    }

    /**
     * Covers the same seven fields as equalTo. Arrays, including each row of uCross, are hashed by
     * content; the seeds 1137 and 1139 are odd, as the builder requires.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder hcb = null;
        //@formatter:off
        hcb = new HashCodeBuilder(1137,1139);
        hcb.append(barrierEdgeIDs);
        hcb.append(barrierNodeIDs);
        hcb.append(turnWeightField);
        hcb.append(weightFieldName);
        hcb.append(barrierPoints);
        hcb.append(resultSetting);
        hcb.append(uCross);
        //@formatter:on
        return hcb.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // 两者内存地址是否相等
        if (obj == this) {
            return true;
        }
        // 两者相同类的实例（包含父类值域）是否相等
        boolean equal;
        // The superclass is Object, so equal starts true; a null obj is still rejected by the
        // instanceof test that follows.
        if (TransportationAnalystParameter.class.getSuperclass().equals(Object.class)) {
            equal = true;
        } else {
            equal = super.equals(obj);
        }
        // 两者自身值域是否相等
        return equal && obj instanceof TransportationAnalystParameter && equalTo((TransportationAnalystParameter)obj);
    }

    /**
     * EqualsBuilder compares the int arrays and the two-level table element by element. Equal
     * content held in separate arrays therefore still counts as equal.
     */
    private boolean equalTo(TransportationAnalystParameter obj) {
        //@formatter:off
        EqualsBuilder eb = new EqualsBuilder();
        eb.append(barrierEdgeIDs, obj.barrierEdgeIDs);
        eb.append(barrierNodeIDs, obj.barrierNodeIDs);
        eb.append(turnWeightField, obj.turnWeightField);
        eb.append(weightFieldName, obj.weightFieldName);
        eb.append(barrierPoints, obj.barrierPoints);
        eb.append(resultSetting, obj.resultSetting);
        eb.append(uCross, obj.uCross);
        //@formatter:on
        return eb.isEquals();
    }
}
