/*
 * Holds the settings for one buffer operation: the end style, the left and right distances, the
 * number of segments per semicircular arc, and the radius unit. New instances use 4 segments and
 * METER. The copy constructor gives the copy its own BufferDistance objects. equals and hashCode
 * both cover the same five fields, so two parameters that compare equal also hash alike.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class BufferAnalystParameter implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();
	/**
	 * 终点缓冲线样式
	 */
	public BufferEndType endType;

	/**
	 * 点线的左缓冲半径
	 */
	public BufferDistance leftDistance;

	/**
	 * 点线的右缓冲半径
	 */
	public BufferDistance rightDistance;

	/**
	 * 圆弧段分割数
	 */
	public int semicircleLineSegment = 4;

	/**
	 * 单位
	 * <p>
	 * 默认单位为 “米”。
	 * </p>
	 */

	public BufferRadiusUnit radiusUnit = BufferRadiusUnit.METER;

	/**
	 * bufferAnalystParameter 的构造函数
	 */
	public BufferAnalystParameter() {
	}

	/**
	 * 拷贝构造函数
	 *
	 * @param source
	 */
	public BufferAnalystParameter(BufferAnalystParameter source) {
		// A null source is rejected with an IllegalArgumentException. Its message is looked up
		// from RESOURCE under "constructor.argument.null", with the class name filled in.
		if (source == null) {
			throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null",
					BufferAnalystParameter.class.getName()));
		}

		// endType and radiusUnit are enum constants, so sharing the reference is enough.
		endType = source.endType;

		// Each distance is copied through BufferDistance's copy constructor, so changing the
		// copy's distances leaves the source untouched. A null distance stays null.
		if (source.leftDistance != null) {
			leftDistance = new BufferDistance(source.leftDistance);
		}

		if (source.rightDistance != null) {
			rightDistance = new BufferDistance(source.rightDistance);
		}

		semicircleLineSegment = source.semicircleLineSegment;
		radiusUnit = source.radiusUnit;
	}

	/**
	 * 对比函数
	 *
	 * @param obj
	 */
	@Override
	public boolean equals(Object obj) {
		return (obj == this) || (this.preEqual(obj) && this.equalTo(obj));
	}

	private boolean preEqual(Object obj) {
		// The superclass of this class is Object, so this test is always true and super.equals is
		// never reached.
		if ((BufferAnalystParameter.class.getSuperclass()).equals(Object.class)) {
			return true;
		} else {
			return super.equals(obj);
		}
	}

	/**
	 * 对比函数
	 *
	 * @param obj
	 */
	private boolean equalTo(Object obj) {

		BufferAnalystParameter bufferAnalystParameter = null;
		// instanceof is false for null, so equals(null) ends here with false.
		if (obj instanceof BufferAnalystParameter) {
			bufferAnalystParameter = (BufferAnalystParameter) obj;
		} else {
			return false;
		}

		EqualsBuilder builder = new EqualsBuilder();

		// EqualsBuilder compares object fields with equals, so the two distances are compared by
		// value through BufferDistance.equals.
		builder.append(this.endType, bufferAnalystParameter.endType);
		builder.append(this.leftDistance, bufferAnalystParameter.leftDistance);
		builder.append(this.rightDistance, bufferAnalystParameter.rightDistance);
		builder.append(this.semicircleLineSegment, bufferAnalystParameter.semicircleLineSegment);
		builder.append(this.radiusUnit, bufferAnalystParameter.radiusUnit);

		return builder.isEquals();
	}

	/**
	 * 哈希函数
	 */
	@Override
	public int hashCode() {
		// HashCodeBuilder requires an odd initial value and an odd multiplier; 1301 and 1303 both
		// are.
		HashCodeBuilder builder = new HashCodeBuilder(1301, 1303);
		builder.append(this.endType);
		builder.append(this.leftDistance);
		builder.append(this.rightDistance);
		builder.append(this.semicircleLineSegment);
		builder.append(this.radiusUnit);

		return builder.toHashCode();
	}

}
