/*
 * Carries the layer name, scene name and float flag for a 3D job, with a copy constructor that
 * rejects null and value equality over all three fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>
 * 三维任务参数。
 */
public class RealspaceJobParameter implements Serializable {
	private static final long serialVersionUID = 3799782614064766985L;

	/**
	 * 图层名称。
	 * 如需为所有图层建立索引，则为 null
	 */
	public String layerName;

	/**
	 * 场景名称,
	 * 如需为所有场景建立索引，则为 null
	 */
	public String sceneName;

	/**
	 * 是否是栅格图层。
	 */
	public boolean isDataFloat;

	/**
	 * 默认构造函数。
	 */
	public RealspaceJobParameter() {
	}

	/**
	 * 构造函数。
	 * 
	 * @param realspaceJobParameter 三维任务参数。
	 */
	public RealspaceJobParameter(RealspaceJobParameter realspaceJobParameter) {
		// Rejects a null source with IllegalArgumentException, instead of a NullPointerException
		// on the field reads below.
		if (realspaceJobParameter == null) {
			throw new IllegalArgumentException("RealspaceJobParameter cannot be null !");
		}
		this.layerName = realspaceJobParameter.layerName;
		this.sceneName = realspaceJobParameter.sceneName;
		this.isDataFloat = realspaceJobParameter.isDataFloat;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		// instanceof lets subclass instances compare equal to this class when all three fields
		// match.
		if (!(obj instanceof RealspaceJobParameter)) {
			return false;
		}
		RealspaceJobParameter rhs = (RealspaceJobParameter) obj;
		// Strings compare with equals, with two nulls counting as equal, and the boolean compares
		// by value; for example, two parameters with null layerName, sceneName "s1" and
		// isDataFloat false are equal.
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(layerName, rhs.layerName);
		builder.append(sceneName, rhs.sceneName);
		builder.append(isDataFloat, rhs.isDataFloat);
		return builder.isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(1312241631, 1312241633);
		builder.append(layerName);
		builder.append(sceneName);
		builder.append(isDataFloat);
		return builder.hashCode();
	}
}
