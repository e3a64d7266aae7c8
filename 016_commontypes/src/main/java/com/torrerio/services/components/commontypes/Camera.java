/*
 * Serializable view settings: a position (longitude, latitude, and altitude with its mode), an
 * orientation (heading and tilt), and an empty flag. copy() and the copy constructor produce a
 * field-for-field duplicate. equals requires exactly the same runtime class and compares all seven
 * fields. hashCode uses the same fields but feeds the mode in by its name.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class Camera implements Serializable {

	private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();
	/**
	 * 相机高度
	 */
	public double altitude;

	/**
	 * 相机高度的模式
	 */
	public AltitudeMode altitudeMode;

	/**
	 * 正北方与相机在平面上的投影方向线的夹角，单位为度。取值范围：[0,360)，默认值为0
	 */
	public double heading;

	/**
	 * 表示相机是否使用当前默认配置（True为默认配置，False为非默认配置）
	 */
	public boolean empty;

	/**
	 * 相机的纬度，单位为度。取值范围：[-90,90]，默认值为0
	 */
	public double latitude;

	/**
	 * 相机的经度，单位为度。取值范围：[-180,180]，默认值为0
	 */
	public double longitude;

	/**
	 * 视线与过相机的垂线的夹角，单位为度。取值范围：[0,360]，默认值为0
	 */
	public double tilt;

	/**
	 * Camera 的构造函数
	 */
	public Camera() {
	}

	/**
	 * 拷贝构造函数
	 * 
	 * @param source
	 */
	public Camera(Camera source) {
		// A null source is rejected with an IllegalArgumentException, using the shared
		// "constructor.argument.null" message.
		if (source == null) {
			throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null", Camera.class.getName()));
		}

		this.altitude = source.altitude;
		// The altitudeMode reference is shared with the source, not copied.
		this.altitudeMode = source.altitudeMode;
		this.heading = source.heading;
		this.empty = source.empty;
		this.latitude = source.latitude;
		this.longitude = source.longitude;
		this.tilt = source.tilt;
	}

	/**
	 * 返回此Camera的副本
	 * 
	 * @return 返回此Camera的副本
	 */
	public final Camera copy() {
		// Always builds a plain Camera, even when called on a subclass instance. Being final, it
		// cannot be overridden.
		return new Camera(this);
	}

	/**
	 * 对比函数。判断对象是否相等。
	 * 
	 * @param obj
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// Comparing getClass means an instance of a subclass never equals a plain Camera, unlike
		// the instanceof checks used by most types here.
		if (obj.getClass() != getClass()) {
			return false;
		} else {
			Camera that = (Camera) obj;
			return new EqualsBuilder().append(this.altitude, that.altitude).append(this.empty, that.empty)
					.append(this.heading, that.heading).append(this.latitude, that.latitude)
					.append(this.longitude, that.longitude).append(this.tilt, that.tilt)
					.append(this.altitudeMode, that.altitudeMode).isEquals();
		}
	}

	/**
	 * 哈希函数
	 */
	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(1003, 1005);
		builder.append(this.altitude).append(this.empty).append(this.heading).append(this.latitude)
				.append(this.longitude).append(this.tilt);

		// A null mode is simply left out of the hash. Otherwise its name() is hashed, and cameras
		// that are equal have equal modes, so they hash alike.
		if (null != this.altitudeMode) {
			builder.append(this.altitudeMode.name());
		}
		return builder.toHashCode();
	}
}
