/*
 * Describes a turn table dataset: its connection info from the superclass, the node and from/to
 * edge ID field names, and optional turn weight fields. The copy constructor, equals and hashCode
 * cover the same fields.
 */
package com.torrerio.services.providers;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class TurnDatasetInfo extends UGCDatasetConnectionInfo {

	private static final long serialVersionUID = 6876661460274244059L;

	/**
	 * 节点 ID 字段名称
	 */
	public String nodeIDField = "NodeID";
	/**
	 * 起始弧段 ID 字段名称
	 */
	public String fromEdgeIDField = "FEdgeID";
	/**
	 * 终止弧段 ID 字段名称
	 */
	public String toEdgeIDField = "TEdgeID";

	/**
	 * 转向权值字段名称
	 */
	public String[] weightFields;

	public TurnDatasetInfo() {
	}

	/**
	 * Copies the weightFields array into a new array when it is non-null, so edits to one object's
	 * array do not show in the other.
	 */
	public TurnDatasetInfo(TurnDatasetInfo turnDatasetInfo) {
		super(turnDatasetInfo);
		this.nodeIDField = turnDatasetInfo.nodeIDField;
		this.fromEdgeIDField = turnDatasetInfo.fromEdgeIDField;
		this.toEdgeIDField = turnDatasetInfo.toEdgeIDField;
		if (turnDatasetInfo.weightFields != null) {
			this.weightFields = new String[turnDatasetInfo.weightFields.length];
			System.arraycopy(turnDatasetInfo.weightFields, 0, this.weightFields,
							 0, this.weightFields.length);
		}
	}

	// @formatter:off
    @Override
    public int hashCode() {
        // Both seeds are odd, as HashCodeBuilder requires; the superclass hash and the four fields
        // match what equals compares.
        HashCodeBuilder builder = new HashCodeBuilder(1145, 1147);
        builder.append(super.hashCode());
        builder.append(this.nodeIDField);
        builder.append(this.fromEdgeIDField);
        builder.append(this.toEdgeIDField);
        builder.append(this.weightFields);
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {

        boolean isEqual = false;
        // The superclass is UGCDatasetConnectionInfo, so super.equals is evaluated, and that
        // happens before the identity check below.
        if (TurnDatasetInfo.class.getSuperclass().equals(Object.class)) {
            isEqual = true;
        } else {
            isEqual = super.equals(obj);
        }
        return obj == this || isEqual && (obj instanceof TurnDatasetInfo) && equalTo((TurnDatasetInfo) obj);
    }

    private boolean equalTo(TurnDatasetInfo obj) {
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.nodeIDField, obj.nodeIDField);
        builder.append(this.fromEdgeIDField, obj.fromEdgeIDField);
        builder.append(this.toEdgeIDField, obj.toEdgeIDField);
        // EqualsBuilder compares the weight field arrays element by element.
        builder.append(this.weightFields, obj.weightFields);
        return builder.isEquals();
    }
    // @formatter:on
}
