/*
 * Holds the configuration of a 3D network analyst provider. On top of the inherited dataset
 * connection info, it carries barrier IDs, network field names, tolerance, weight field infos and
 * an auto-check flag as public fields that the provider reads directly. equals and hashCode cover
 * the same members, including the inherited part and the multi-instance flag, so equal settings
 * hash alike.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.WeightFieldInfo3D;
import com.torrerio.services.components.spi.MultiInstanceSupported;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 三维网络分析提供者配置
 */
public class UGCNetworkAnalyst3DSetting extends UGCDatasetConnectionInfo implements MultiInstanceSupported {
	private static final long serialVersionUID = 8427907583235301369L;

	// ############## 属性 ################
	public int[] barrierEdges;

	public int[] barrierNodes;

	public String directionField;

	public String edgeIDField;

	public String fNodeIDfield;

	public String tNodeIDField;

	public String nodeIDField;

	public double tolerance;

	public WeightFieldInfo3D[] weightFieldInfo3Ds;

	/**
	 * When true, the provider starts a background network data check after building its analyst.
	 */
	public boolean autoCheckNetwork;

	/**
	 * Reported through isMultiInstance for MultiInstanceSupported and changed only through the
	 * setter.
	 */
	private boolean isMultiInstance = false;

	@Override
	public boolean equals(Object obj) {
		// The instanceof test also rejects null before the identity shortcut is reached.
		if (!(obj instanceof UGCNetworkAnalyst3DSetting)) {
			return false;
		}
		if (obj == this) {
			return true;
		}

		// Arrays are compared element by element, and tolerance is compared through its long bits,
		// so NaN equals NaN but 0.0 differs from -0.0.
		UGCNetworkAnalyst3DSetting o = (UGCNetworkAnalyst3DSetting) obj;
		// Like hashCode, this takes in the inherited connection info, so settings on different
		// datasets differ.
		return new EqualsBuilder().appendSuper(super.equals(obj)).append(this.directionField, o.directionField).append(this.barrierEdges, o.barrierEdges).append(this.barrierNodes, o.barrierNodes)
				.append(this.edgeIDField, o.edgeIDField).append(this.nodeIDField, o.nodeIDField).append(this.fNodeIDfield, o.fNodeIDfield)
				.append(this.isMultiInstance, o.isMultiInstance).append(this.tNodeIDField, o.tNodeIDField).append(this.tolerance, o.tolerance)
				.append(this.weightFieldInfo3Ds, o.weightFieldInfo3Ds).append(this.autoCheckNetwork, o.autoCheckNetwork).isEquals();
	}

	@Override
	public int hashCode() {
		// Arrays are hashed by content, which matches equals.
		HashCodeBuilder builder = new HashCodeBuilder(1193, 1195);
		builder.append(super.hashCode());
		builder.append(this.directionField);
		builder.append(this.barrierEdges);
		builder.append(this.barrierNodes);
		builder.append(this.edgeIDField);
		builder.append(this.nodeIDField);
		builder.append(this.fNodeIDfield);
		builder.append(this.tNodeIDField);
		builder.append(this.tolerance);
		builder.append(this.weightFieldInfo3Ds);
		builder.append(this.autoCheckNetwork);
		builder.append(this.isMultiInstance);
		return builder.toHashCode();
	}

	/**
	 * 实现MultiInstanceSupported接口，返回是否多实例
	 */

	public boolean isMultiInstance() {
		return this.isMultiInstance;
	}

	public void setMultiInstance(boolean isMultiInstance) {
		this.isMultiInstance = isMultiInstance;
	}
}
