/*
 * Holds one feature's attributes as two parallel public arrays: field names, and the values at the
 * same indexes. The copy constructor takes fresh copies of both arrays, so copy and source can be
 * reassigned or resized on their own. Equality and the hash code both walk the array contents,
 * which keeps them consistent for use in hash-based collections.
 */
package com.torrerio.services.wmts;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;
import java.util.Arrays;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 获取地图要素属性信息<br>
 */
public class WMTSFeatureInfo implements Serializable{
	private static final long serialVersionUID = -9092138391599116533L;
	/**
	 * 字段名称
	 */
	public String[] fieldNames;
	/**
	 * 字段值
	 */
	public String[] fieldValues;
	/**
	 * WMTSFeatureInfo 类的构造函数。
	 */
	public WMTSFeatureInfo() {
	}
	
	/**
	 * WMTSFeatureInfo 类的构造函数。
	 */
	public WMTSFeatureInfo(WMTSFeatureInfo wmtsfeatureInfo) {
		// A null source is rejected up front. A source whose arrays are null yields a copy whose
		// arrays also stay null.
		if (wmtsfeatureInfo == null) {
			throw new IllegalArgumentException(ResourceManager.getCommontypesResource()
					.getMessage("CommonUtil.checkArgument.null", "wmsfeatureInfo"));
		}
		if (wmtsfeatureInfo.fieldNames != null) {
			this.fieldNames = Arrays.copyOf(wmtsfeatureInfo.fieldNames,
					wmtsfeatureInfo.fieldNames.length);
		}
		if (wmtsfeatureInfo.fieldValues != null) {
			this.fieldValues = Arrays.copyOf(wmtsfeatureInfo.fieldValues,
					wmtsfeatureInfo.fieldValues.length);
		}
	}
	public boolean equals(Object obj) {
		return obj == this || (preEqual(obj) && equalTo(obj));
	}
	private boolean preEqual(Object obj) {
		// The superclass is Object, so the first test is true and Object's identity equals is not
		// consulted.
		return WMTSFeatureInfo.class.getSuperclass().equals(Object.class) || super.equals(obj);
	}
	private boolean equalTo(Object objToEqual) {
		WMTSFeatureInfo otherObject = null;
		if (!(objToEqual instanceof WMTSFeatureInfo)) {
			return false;
		} else {
			otherObject = (WMTSFeatureInfo)objToEqual;
		}
		EqualsBuilder equalsBuilder = new EqualsBuilder();
		// EqualsBuilder compares arrays element by element, so two instances holding equal
		// contents in separate arrays are equal.
		equalsBuilder.append(this.fieldNames, otherObject.fieldNames);
		equalsBuilder.append(this.fieldValues, otherObject.fieldValues);
		return equalsBuilder.isEquals();
	}
	public int hashCode() {
		// HashCodeBuilder requires both numbers to be odd. Arrays are hashed by their elements,
		// matching the comparison in equalTo.
		HashCodeBuilder hashcodeBuilder = new HashCodeBuilder(1197, 1199);
		hashcodeBuilder.append(this.fieldNames);
		hashcodeBuilder.append(this.fieldValues);
		return hashcodeBuilder.toHashCode();
	}
}
