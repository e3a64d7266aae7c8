/*
 * Holds the outcome of a measurement: a distance, an area and the unit they are in. A new result
 * starts with both values at -1.0 and a null unit. The copy constructor rejects null and copies
 * all three fields. equals compares all three, and hashCode mixes the two values with the unit's
 * name.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 量算参数结果。<br/>
 * <br/>
 * 量算用来计算指定对象在指定的坐标系统和距离单位下满足特定条件的参数信息。<br/>
 * MeasureResult 用来封装量算所需指定的参数信息结果。<br/>
 */
public class MeasureResult implements Serializable {
	private static final long serialVersionUID = -1926870633096996539L;
	
	private static final ResourceManager resource = ResourceManager.getCommontypesResource();

	/**
	 * 距离量算结果。
	 */
	public double distance;
	/**
	 * 面积量算结果。
	 */
	public double area;
	/**
	 * 量算结果的坐标单位。
	 */
	public Unit unit;
	
	/**
	 * 构造函数。
	 */
	public MeasureResult() {
		this.area = -1.0;
		this.distance = -1.0;
	}

	public MeasureResult(MeasureResult result) {
		if (result == null) {
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", MeasureResult.class.getName()));
		}
		
		this.area = result.area;
		this.distance = result.distance;
		this.unit = result.unit;
	}
	
	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(67, 69).append(this.distance)
				.append(this.area);
		
		// A null unit is skipped rather than hashed, and name() keeps the hash the same across JVM
		// runs, unlike Enum.hashCode.
		if (this.unit != null) {
			builder.append(this.unit.name());
		}
		
		return builder.toHashCode();
	}

	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}

		if (other == this) {
			return true;
		}

		if (!(other instanceof MeasureResult)) {
			return false;
		}

		MeasureResult otherMeasureResult = (MeasureResult) other;
		return new EqualsBuilder().append(this.distance, otherMeasureResult.distance)
				.append(this.area, otherMeasureResult.area)
				.append(this.unit, otherMeasureResult.unit)
				.isEquals();
	}
	
}
