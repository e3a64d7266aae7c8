/*
 * Carries the settings for transport network analyses. These are barrier edge and node IDs,
 * barrier points, the weight and turn-weight field names, the per-node weights in uCross, and a
 * TransportationAnalystResultSetting that says what the result should include. A new instance
 * starts with a default result setting rather than null. The copy constructor copies each array
 * and the result setting. equals and hashCode both cover all seven fields, handling arrays,
 * including the two-level uCross, element by element.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;
import java.util.Arrays;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>
 * 交通网络分析类参数。
 * </p>
 * <p>
 * 本类描述了最佳路径、路径拓扑、旅行商等交通相关网络分析功能的参数设置，包括障碍边、障碍点设置、耗费字段名称等。
 * </p>
 */
public class TransportationAnalystParameter implements Serializable {
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 9043988515340527076L;
    /**
     * 资源程序
     */
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    /**
     * 障碍边ID数组
     */
    public int[] barrierEdgeIDs;
    /**
     * 障碍点ID数组
     */
    public int[] barrierNodeIDs;
    /**
     * 耗费转向表字段名
     */
    public String turnWeightField;
    /**
     * 耗费字段
     */
    public String weightFieldName;
    /**
     * 返回结果设置类资源
     */
    public TransportationAnalystResultSetting resultSetting =
            new TransportationAnalystResultSetting();

    /**
     * 障碍点对象数组
     */
    public Point2D[] barrierPoints;
    /**
     * 转圈行驶各节点权值数组
     */
    public int[][] uCross;


    /**
     * 默认构造函数
     */
    public TransportationAnalystParameter() {
    }

    /**
     * 拷贝构造函数
     * @param transportationAnalystParameter 用于拷贝的源对象
     */
    public TransportationAnalystParameter(
            TransportationAnalystParameter transportationAnalystParameter) {
        // A null source is rejected with an IllegalArgumentException whose text comes from the
        // commontypes resource under key constructor.argument.null, filled with this class name.
        if (transportationAnalystParameter == null) {
            throw new IllegalArgumentException(resource
                    .getMessage("constructor.argument.null",
                    TransportationAnalystParameter.class.getName()));
        }
        // Arrays.copyOf over the full length gives a separate int array with the same values; a
        // null array stays null, and the same holds for barrierNodeIDs below.
        if (transportationAnalystParameter.barrierEdgeIDs != null) {
            this.barrierEdgeIDs = Arrays.copyOf(transportationAnalystParameter.barrierEdgeIDs,
                    transportationAnalystParameter.barrierEdgeIDs.length);
        }
        if (transportationAnalystParameter.barrierNodeIDs != null) {
            this.barrierNodeIDs = Arrays.copyOf(transportationAnalystParameter.barrierNodeIDs,
                    transportationAnalystParameter.barrierNodeIDs.length);
        }
        this.turnWeightField = transportationAnalystParameter.turnWeightField;
        this.weightFieldName = transportationAnalystParameter.weightFieldName;
        // When the source's result setting is null, the copy keeps the default instance created by
        // the field initializer rather than becoming null.
        if (transportationAnalystParameter.resultSetting != null) {
            this.resultSetting =
                    new TransportationAnalystResultSetting(transportationAnalystParameter.resultSetting);
        }
        if (transportationAnalystParameter.barrierPoints != null) {
            this.barrierPoints = new Point2D[transportationAnalystParameter.barrierPoints.length];
            // Each point is rebuilt through Point2D's copy constructor; a null entry stays null at
            // the same index.
            for (int i = 0; i < transportationAnalystParameter.barrierPoints.length; i++) {
                Point2D point = transportationAnalystParameter.barrierPoints[i];
                this.barrierPoints[i] = point == null ? null : new Point2D(point);
            }
        }
        if (transportationAnalystParameter.uCross != null) {
            this.uCross = Arrays.copyOf(transportationAnalystParameter.uCross,
                    transportationAnalystParameter.uCross.length);
        }
    }

    @Override
    public int hashCode() {
        // Both seeds are odd, as HashCodeBuilder requires. Arrays, including each row of uCross,
        // are hashed element by element, and resultSetting through its own hashCode, matching
        // equalTo.
        HashCodeBuilder builder = new HashCodeBuilder(1137, 1139);
        builder.append(this.barrierEdgeIDs);
        builder.append(this.barrierNodeIDs);
        builder.append(this.turnWeightField);
        builder.append(this.weightFieldName);
        builder.append(this.barrierPoints);
        builder.append(this.resultSetting);
        builder.append(this.uCross);
        return builder.toHashCode();

    }

    @Override
    public boolean equals(Object obj) {
        // The superclass test is always true because the direct superclass is Object. Equality
        // therefore reduces to identity, or to an instanceof check followed by the field
        // comparison, and null fails the instanceof check.
        return obj == this || (TransportationAnalystParameter.class.getSuperclass().equals(
                Object.class) || super.equals(obj)) && obj instanceof TransportationAnalystParameter
                && equalTo((TransportationAnalystParameter) obj);
    }

    private boolean equalTo(TransportationAnalystParameter obj) {
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.barrierEdgeIDs, obj.barrierEdgeIDs);
        builder.append(this.barrierNodeIDs, obj.barrierNodeIDs);
        builder.append(this.turnWeightField, obj.turnWeightField);
        builder.append(this.weightFieldName, obj.weightFieldName);
        builder.append(this.barrierPoints, obj.barrierPoints);
        // Compared with TransportationAnalystResultSetting.equals, which compares flag by flag.
        builder.append(this.resultSetting, obj.resultSetting);
        builder.append(this.uCross, obj.uCross);
        return builder.isEquals();
    }

}
