/*
 * Holds the options for a measurement: the projected coordinate system of the result, the distance
 * unit and the distance mode. The no-argument constructor sets the unit to METER and leaves the
 * other two null. The copy constructor rejects null and copies the three references as they are.
 * equals compares all three fields, while hashCode uses only the coordinate system and the unit's
 * name, so equal objects still hash alike.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 量算参数。
 * 在 Supermap LBS Services 中，量算用来计算指定对象在指定的距离单位和坐标系统下满足特定条件的参数信息。
 * MeasureParameter 用来封装量算所需指定的参数信息。
 */
public class MeasureParameter implements Serializable {

	private static final long serialVersionUID = -2330354891902910610L;
	
	private static final ResourceManager resource = ResourceManager.getCommontypesResource();
	
	/**
	 * 量算结果的投影坐标系统。
	 */
	public PrjCoordSys prjCoordSys; 	//	量算结果的投影坐标系统
	/**
	 * 距离单位。
	 */
	public Unit unit; 					// 	距离单位

	/**
	 * 距离计算方式（平面或测地线）。
	 */
	public DistanceMode distanceMode;
	
	/**
	 * 构造函数。
	 */
	public MeasureParameter() {
		this.unit = Unit.METER;
	}
	
	/**
	 * 构造函数。
	 * 
	 * @param parameter 量算参数。
	 * @throws IllegalArgumentException
	 */
	public MeasureParameter(MeasureParameter parameter) {
		if (parameter == null) {
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", MeasureParameter.class.getName()));
		}
		
		this.prjCoordSys = parameter.prjCoordSys;
		this.unit = parameter.unit;
		this.distanceMode = parameter.distanceMode;
	}

	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(63, 65)
				.append(this.prjCoordSys);
	
		// Hashing name() keeps the value the same on every JVM run, which Enum.hashCode does not;
		// a null unit adds nothing.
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

		if (!(other instanceof MeasureParameter)) {
			return false;
		}

		MeasureParameter otherMeasureParam = (MeasureParameter) other;
		return new EqualsBuilder()
				.append(this.prjCoordSys, otherMeasureParam.prjCoordSys)
				.append(this.unit, otherMeasureParam.unit)
				.append(this.distanceMode, otherMeasureParam.distanceMode)
				.isEquals();
	}

}
