/*
 * Describes a range domain for an attribute field: the description, name, field name and value
 * type held by DomainInfo, plus a range count and the RangeInfo array that lists the ranges. Both
 * constructors set the inherited type to DomainType.RANGE, so every instance reports itself as a
 * range domain. equals and hashCode combine the inherited fields with the two range fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 属性字段取值的范围域信息。
 * <p>
 * 范围域用于显示数值型字段的取值范围。
 * </p>
 * 
 */
public class RangeDomainInfo extends DomainInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * 属性字段取值划分范围的个数。
	 */
	public int rangeCount;
	
	/**
	 * 属性字段取值的范围域信息。
	 */
	public RangeInfo[] rangeInfos;
	
	/**
	 * 构造函数。
	 * 
	 * @param description 属性字段范围域信息描述。
	 * @param name 属性字段范围域信息名称。
	 * @param fieldName 范围域对应要素类对象的属性字段名称。
	 * @param valueType 范围域对应要素类对象的属性字段类型。
	 */
	public RangeDomainInfo(String description, String name,  String fieldName, FieldType valueType) {
		
		super( description,  name,  fieldName,  valueType);
		// Assigned after super(...), so the type is RANGE whatever the superclass constructor left
		// in it.
		this.type = DomainType.RANGE;
	}
	/**
	 * 构造函数。
	 */
	public RangeDomainInfo() {
		this.type = DomainType.RANGE;
	}
	
	/**
	 * 判断两个范围域类实例是否相等；如果相等，返回True；否则，返回False。
	 * <pre/>
	 * @param obj 形参是一个范围域类实例。
	 */
	@Override
	public boolean equals(Object obj){
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof RangeDomainInfo)) {
			return false;
		}
		RangeDomainInfo rangeDomainInfo = (RangeDomainInfo) obj;
		return new EqualsBuilder()
		.append(description, rangeDomainInfo.description)
		.append(name, rangeDomainInfo.name)
		.append(fieldName, rangeDomainInfo.fieldName)
		.append(type, rangeDomainInfo.type)
		.append(valueType, rangeDomainInfo.valueType)
		.append(rangeCount, rangeDomainInfo.rangeCount)
		.append(rangeInfos, rangeDomainInfo.rangeInfos)
		.isEquals();
	}
	
	/**
	 * 当前范围域类实例的hashCode值。
	 */
	@Override
	public int hashCode(){
		final int seedA = 3;
		final int seedB = 5;
		
		HashCodeBuilder builder = new HashCodeBuilder(seedA, seedB)
				.append(name);
		// Enums are hashed by name() and null fields are skipped; rangeInfos is hashed element by
		// element, matching the element-wise comparison in equals.
		if(type != null){
			builder.append(type.name());
		}

		if(fieldName!=null){
			builder.append(fieldName);
		}
		
		if(valueType!=null){
			builder.append(valueType.name());
		}
		
		
		builder.append(rangeCount);
		if(rangeInfos!=null){
			builder.append(rangeInfos);
		}
		
		builder.append(description);
		return builder.toHashCode();
	}
}
