package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * <p>
 * FareInfo 类用于表示分段计费信息。
 * </p>
 */
public class FareInfo implements Serializable{
    /**
     * @fieldof FareInfo
     * @type long
     * @description 序列化版本标识符。
     */
    private static final long serialVersionUID = 1694639084629673812L;
    /**
     * @fieldof FareInfo
     * @type double
     * @description 计费梯度。
     */
    public double fareStep;
    /**
     * @fieldof FareInfo
     * @type double
     * @description 基本费用。
     */
    public double startFare;
    /**
     * @fieldof FareInfo
     * @type double
     * @description 基本费用对应的里程范围。
     */
    public double startFareRange;
    /**
     * @fieldof FareInfo
     * @type FareType
     * @description 计费方式。
     */
	public FareType fareType;

    /**
     * 无参构造函数。
     */
	public FareInfo() {

	}

    /**
     * 复制构造函数。
     * 
     * @param fareInfo 需要赋值的 FareInfo 对象。
     */
	public FareInfo(FareInfo fareInfo) {
		// Here the exception carries no message.
		if (fareInfo == null) {
			throw new IllegalArgumentException();
		}
		this.fareStep = fareInfo.fareStep;
		this.startFare = fareInfo.startFare;
		this.startFareRange = fareInfo.startFareRange;
		// fareType is an enum and is shared, and the other fields are primitives, so this is a
		// full copy.
		this.fareType = fareInfo.fareType;
	}

	@Override
	public boolean equals(Object obj) {
		return (obj == this) || (preEqual(obj) && equalTo(obj));
	}

	private boolean preEqual(Object obj) {
		// This is always true while the superclass is Object, which leaves equality to equalTo.
		return (FareInfo.class.getSuperclass().equals(Object.class)) || super.equals(obj);
	}

	private boolean equalTo(Object obj) {
		boolean result = false;
		if (!(obj instanceof FareInfo)) {
			return false;
		}
		FareInfo fareInfo = (FareInfo) obj;
		EqualsBuilder isEquals = new EqualsBuilder();
		// Doubles are compared by bit pattern, so NaN matches NaN and 0.0 differs from -0.0.
		isEquals.append(this.fareStep, fareInfo.fareStep);
		isEquals.append(this.startFare, fareInfo.startFare);
		isEquals.append(this.startFareRange, fareInfo.startFareRange);
		isEquals.append(this.fareType, fareInfo.fareType);
		result = isEquals.isEquals();
		if (!result) {
			return false;
		}
		return result;
	}

    /**
     * @methodof FareInfo
     * @return int
     * @description 返回 FareInfo 对象的 HASH 序列号。
     */
	@Override
	public int hashCode() {
		// HashCodeBuilder rejects zero or even seeds, so both values must stay nonzero and odd.
		final int initialNonZeroOddNumber = 11207;
		final int multiplierNonZeroOddNumber = 11209;
		HashCodeBuilder hcb = new HashCodeBuilder(initialNonZeroOddNumber, multiplierNonZeroOddNumber);
		hcb.append(this.fareStep);
		hcb.append(this.startFare);
		hcb.append(this.startFareRange);
		hcb.append(this.fareType);
		return hcb.toHashCode();
	}
}
