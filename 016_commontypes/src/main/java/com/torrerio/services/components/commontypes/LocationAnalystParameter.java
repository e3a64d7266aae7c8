/*
 * Carries the inputs of a location analysis: the expected number of supply centers, the supply
 * center collection, the weight and turn-weight field names, and two flags. One flag asks for node
 * features to be returned, and the other sets the direction of the path between centers and demand
 * points. The copy constructor rejects null and copies the scalar values directly. It builds a new
 * SupplyCenterCollection from the source's collection, or leaves it null when the source has none.
 * equals and hashCode both cover all six fields, so instances that compare equal also hash alike.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class LocationAnalystParameter implements Serializable {

	/**
	 * 序列化版本号。
	 */
	private static final long serialVersionUID = 7791803541951726383L;

	private static final ResourceManager resource = ResourceManager.getCommontypesResource();

	/**
	 * 判断是否需要返回图层对应的要素的信息。
	 **/
	public boolean returnNodeFeatures;

	/**
	 * 记录期望中心点的个数
	 **/
	public int expectedSupplyCenterCount;

	/**
	 * 中心点集合
	 **/
	public SupplyCenterCollection supplyCenters;

	/**
	 * 用于拐点阻力建模的权值字段名称。在选址分区结果的节点数组对象中，增加了该权值字段的对象，其属性表会多出该拐点的权值列。
	 **/
	public String turnWeightField;

	/**
	 * 权重名称。
	 **/
	public String weightName;

	/**
	 * 指示是否通过中心点分区的路径到该分区需求点。若为 true，表示通过中心点分区的路径到该分区需求点；若为 false，表示通过分区的需求点到中心点，生成决策图，即该分区上游节点。
	 **/
	public boolean isFromCenter;

	@Override
	public int hashCode() {
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1105, 1107);
		hashCodeBuilder.append(this.returnNodeFeatures);
		hashCodeBuilder.append(this.expectedSupplyCenterCount);
		hashCodeBuilder.append(this.supplyCenters);
		hashCodeBuilder.append(this.turnWeightField);
		hashCodeBuilder.append(this.weightName);
		hashCodeBuilder.append(this.isFromCenter);
		return hashCodeBuilder.toHashCode();
	}

	/**
	 * @brief 拷贝构造函数
	 * @param srcLocationAnalystParameter 待拷贝对象
	 */
	public LocationAnalystParameter(LocationAnalystParameter srcLocationAnalystParameter) {
		if (srcLocationAnalystParameter != null) {
			this.returnNodeFeatures = srcLocationAnalystParameter.returnNodeFeatures;
			this.expectedSupplyCenterCount = srcLocationAnalystParameter.expectedSupplyCenterCount;
			if (srcLocationAnalystParameter.supplyCenters != null) {
				this.supplyCenters = new SupplyCenterCollection(srcLocationAnalystParameter.supplyCenters);
			}
			this.turnWeightField = srcLocationAnalystParameter.turnWeightField;
			this.weightName = srcLocationAnalystParameter.weightName;
			this.isFromCenter = srcLocationAnalystParameter.isFromCenter;
		} else {
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
					LocationAnalystParameter.class.getName()));
		}
	}

	public LocationAnalystParameter() {

		// Only returnNodeFeatures gets a non-default value here; the count starts at 0, and the
		// collection and field names start null.
		returnNodeFeatures = true;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		// The superclass is Object, so the first check is always true and super.equals(obj) is
		// never reached. The instanceof test also rejects null before equalTo runs.
		return ((LocationAnalystParameter.class.getSuperclass().equals(Object.class) || super.equals(obj))
				&& (obj instanceof LocationAnalystParameter) && equalTo((LocationAnalystParameter) obj));
	}

	private boolean equalTo(LocationAnalystParameter obj) {
		EqualsBuilder equalsBuilder = new EqualsBuilder();
		equalsBuilder.append(this.returnNodeFeatures, obj.returnNodeFeatures);
		equalsBuilder.append(this.expectedSupplyCenterCount, obj.expectedSupplyCenterCount);
		equalsBuilder.append(this.supplyCenters, obj.supplyCenters);
		equalsBuilder.append(this.turnWeightField, obj.turnWeightField);
		equalsBuilder.append(this.weightName, obj.weightName);
		equalsBuilder.append(this.isFromCenter, obj.isFromCenter);
		return equalsBuilder.isEquals();
	}

}
