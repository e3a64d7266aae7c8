/*
 * Holds one range of a range domain: minimum and maximum as strings, a range type and the field's
 * value type. Two instances are equal when all four fields match, and the hash is built from the
 * same four fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 字段范围域信息类。
 * <p>
 * 字段范围域信息类是字段范围域的取值判定范围，因此字段范围域信息类可用于约束特定字段的合法范围。
 * </p>
 * 
 */
public class RangeInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * 范围域的最小值。
	 */
	public String min;
	
	/**
	 * 范围域的最大值。
	 */
	public String max;
	
	/**
	 * 范围域的范围类型。
	 */
	public RangeType type;
	
	/**
	 * 范围域取值字段类型。
	 */
	public FieldType valueType;
	
	/**
	 * 构造函数。
	 */
	public RangeInfo(){
		
	}
	
	/**
	 * 构造函数。
	 * 
	 * @param min 范围域的最小值。
	 * @param max 范围域的最大值。
	 * @param type 范围域的范围类型。
	 * @param valueType 范围域取值字段类型。
	 */
	public RangeInfo(String min,String max, RangeType type, FieldType valueType){
		// min and max are stored as the given strings; nothing here parses them or checks that min
		// is below max.
		this.min = min;
		this.max = max;
		this.type = type;
		this.valueType = valueType;
	}
	/**
	 * 判定范围域信息类实例是否相等。
	 * <p>
	 * 若范围域的最小值，最大值，范围类型和取值字段类型都相同， 那么两个范围域信息类实例相等。
	 * </p>
	 * @param obj 形参是范围域信息类实例。
	 */
	@Override
	public boolean equals(Object obj){
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof RangeInfo)) {
			return false;
		}
		RangeInfo rangeInfo = (RangeInfo) obj;
		return new EqualsBuilder().append(min, rangeInfo.min)
				.append(max, rangeInfo.max)
				.append(type, rangeInfo.type)
				.append(valueType, rangeInfo.valueType)

				.isEquals();
	}
	/**
	 * 生成当前范围域信息类实例的哈希值。
	 */
	@Override
	public int hashCode(){
		final int seedA = 3;
		final int seedB = 5;
		
		HashCodeBuilder builder = new HashCodeBuilder(seedA, seedB);
		// Null fields are left out of the hash and enums enter by name(), so the value stays
		// stable across JVM runs and two equal instances, which share the same nulls, hash alike.
		if (min != null) {
			builder.append(min);
		}
		if (max != null) {
			builder.append(max);
		}
		if(type != null){
			builder.append(type.name());
		}
		
		if(valueType!=null){
			builder.append(valueType.name());
		}
		
		
		
		return builder.toHashCode();
	}
}
