/*
 * Holds the parameters for working out a bus line fare: step length, start fare, start-fare range
 * and fare type. The copy constructor copies all four values, and equals and hashCode cover the
 * same four fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 费用计算参数类。
 * <p>
 * 计算公交线路费用时，该类用于存储费用计算参数。
 * </p>
 *
 */
public class FareInfo implements Serializable {
	/**
	 * 版本号。
	 */
	private static final long serialVersionUID = 1694639084629673812L;

	/**
	 * 分段计费的步长。
	 */
	public double fareStep;
	/**
	 * 起步价。
	 */
	public double startFare;
	/**
	 * 起步价对应的范围。
	 */
	public double startFareRange;
	/**
	 * 费用计算方式。
	 */
	public FareType fareType;

	/**
	 * 默认构造函数
	 */
	public FareInfo() {
	}

	/**
	 * 复制构造函数
	 *
	 * @param fareInfo 需要进行复制的 {@link FareInfo}
	 */
	public FareInfo(FareInfo fareInfo) {
		if (null == fareInfo) {
			// Unlike the other copy constructors in this package, this exception carries no
			// message.
			throw new IllegalArgumentException();
		}

		this.fareStep = fareInfo.fareStep;
		this.startFare = fareInfo.startFare;
		this.startFareRange = fareInfo.startFareRange;
		// FareType is an enum, so sharing the reference is enough for the copy.
		this.fareType = fareInfo.fareType;
	}

	@Override
	public boolean equals(Object obj) {
		return obj == this || this.preEqual(obj) && this.equalTo(obj);
	}

	private boolean preEqual(Object obj) {
		return FareInfo.class.getSuperclass().equals(Object.class) || super.equals(obj);
	}

	private boolean equalTo(Object objToEqual) {
		Object obj = null;
		if (!(objToEqual instanceof FareInfo)) {
			return false;
		}
		FareInfo info = (FareInfo) objToEqual;
		EqualsBuilder builder = new EqualsBuilder();
		// Doubles are compared by their bit patterns, so a step of NaN matches NaN, but a start
		// fare of 0.0 does not match -0.0.
		builder.append(this.fareStep, info.fareStep);
		builder.append(this.startFare, info.startFare);
		builder.append(this.startFareRange, info.startFareRange);
		builder.append(this.fareType, info.fareType);
		return builder.isEquals();
	}

	@Override
	public int hashCode() {
		// Both seeds are odd, as HashCodeBuilder requires.
		HashCodeBuilder builder = new HashCodeBuilder(11207, 11209);
		builder.append(this.fareStep);
		builder.append(this.startFare);
		builder.append(this.startFareRange);
		builder.append(this.fareType);
		return builder.toHashCode();
	}
}
