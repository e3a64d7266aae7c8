/*
 * Describes a turn table for network analysis: three field names (node, incoming edge, outgoing
 * edge), defaulting to NodeID, FEdgeID and TEdgeID, plus the cost fields, on top of the inherited
 * dataset connection info. Copying, hashing and equality each combine the inherited connection
 * fields with these four.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 网络分析转向表的信息描述类
 * 包括节点ID字段、进入边ID字段、离开边ID字段、转向代价字段以及UGC数据集的连接信息。
 */
public class TurnDatasetInfo extends UGCDatasetConnectionInfo {

    private static final long serialVersionUID = 6876661460274244059L;

    // / <summary>
    // / 节点 ID 字段名称。
    // / </summary>
    public String             nodeIDField      = "NodeID";

    // / <summary>
    // / 进入边。
    // / </summary>
    public String             fromEdgeIDField  = "FEdgeID";

    // / <summary>
    // / 离开边。
    // / </summary>
    public String             toEdgeIDField    = "TEdgeID";

    // / <summary>
    // / 转向代价
    // / </summary>
    public String[]           weightFields;

    /**
     * 默认构造函数
     */
    public TurnDatasetInfo() {
    }

    /**
     * 拷贝构造函数
     *
     * @param resource 数据集信息
     */
    public TurnDatasetInfo(TurnDatasetInfo resource) {
        // A null argument fails here, in the superclass constructor, with
        // IllegalArgumentException, before any field below is read.
        super(resource);
        this.nodeIDField = resource.nodeIDField;
        this.fromEdgeIDField = resource.fromEdgeIDField;
        this.toEdgeIDField = resource.toEdgeIDField;
        // The cost-field names go into a new array, so changes to one instance's array do not
        // reach the copy; a null array stays null.
        if (resource.weightFields != null) {
            this.weightFields = new String[resource.weightFields.length];
            System.arraycopy(resource.weightFields, 0, this.weightFields, 0,
                    this.weightFields.length);
        }
    }

    @Override
    public int hashCode() {
        // Folds in the superclass hash, so the connection fields affect the result just as
        // super.equals makes them affect equality.
        HashCodeBuilder b = new HashCodeBuilder(1145, 1147);
        b.append(super.hashCode());
        b.append(this.nodeIDField);
        b.append(this.fromEdgeIDField);
        b.append(this.toEdgeIDField);
        b.append(this.weightFields);
        return b.toHashCode();
    }

    @Override
    public boolean equals(Object target) {
        // The superclass is UGCDatasetConnectionInfo, not Object, so super.equals always runs and
        // compares the connection fields before instanceof and equalTo check the turn fields.
        boolean result = (target == this) || ((TurnDatasetInfo.class.getSuperclass().equals(Object.class) || super.equals(target))
                && (target instanceof TurnDatasetInfo) && equalTo((TurnDatasetInfo) target));
        return result;
    }

    private boolean equalTo(TurnDatasetInfo another) {
        EqualsBuilder b = new EqualsBuilder();
        b.append(this.nodeIDField, another.nodeIDField);
        b.append(this.fromEdgeIDField, another.fromEdgeIDField);
        b.append(this.toEdgeIDField, another.toEdgeIDField);
        // EqualsBuilder compares the arrays element by element, so two separate arrays with the
        // same names count as equal.
        b.append(this.weightFields, another.weightFields);
        return b.isEquals();
    }

}
