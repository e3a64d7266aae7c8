/*
 * Represents a map feature: a geometry, parallel arrays of field names and values, and an integer
 * and a string ID. The integer ID lives in the geometry when one exists and is positive, and in
 * featureID otherwise. Both getID and setID follow that rule, and equals and hashCode read the ID
 * through getID.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 要素类。
 * <p>
 * 要素是组成地图服务、查询结果的基本数据项。属于一个要素的所有信息称为要素的属性。要素的属性包括几何（Geometry）信息和字段信息。几何信息是用于描述地理位置的信息，如记录和表明该要素在地图上的区域为点、线或面；字段信息是用于描述属性的信息，如居民地要素的属性信息包括居民地的面积、高程、名称等信息。
 * </p>
 */
public class Feature implements Serializable {
	/**
	 * 版本号
	 */
	private static final long serialVersionUID = 6063014866181890405L;
	/**
	 * Supplies the localized error message that the copy constructor uses.
	 */
	private static final ResourceManager resource = ResourceManager.getCommontypesResource();

	/**
	 * 要素的几何信息。
	 */
	public Geometry geometry;
	/**
	 * 要素属性字段的值。
	 */
	public String[] fieldValues;
	/**
	 * 要素属性字段名。
	 */
	public String[] fieldNames;
	/**
	 * int类型 ID。几何对象存在且其 id 大于 0 时以几何对象的 id 为准。
	 * <p>
	 * 通过 getID() 和 setID(int id) 获取和改变ID值
	 * </p>
	 */
	private int featureID;

	/**
	 * 使用字符串作为ID使用
	 */
	public String stringID;

	/**
	 * 获取ID的方法。
	 *
	 * @return ID
	 */
	public int getID() {
		// A geometry ID takes precedence only when it is above zero. For example, with geometry.id
		// 0 and featureID 5, this returns 5; with geometry.id 8, it returns 8.
		if (this.geometry != null && this.geometry.id > 0) {
			return this.geometry.id;
		}
		return this.featureID;
	}

	/**
	 * 设置ID。
	 *
	 * @param id 要设置的ID
	 */
	public void setID(int id) {
		// With a geometry present, the ID is written into the geometry and featureID is left
		// unchanged. The value only shows through getID if it is above zero.
		if (this.geometry == null) {
			this.featureID = id;
		} else {
			this.geometry.id = id;
		}
	}

	/**
	 * 默认构造函数
	 */
	public Feature() {
		// Starts at -1, so a new feature without a geometry reports an ID of -1.
		this.featureID = -1;
	}

	/**
	 * 复制构造函数
	 *
	 * @param feature 需要进行复制的 {@link Feature}
	 */
	public Feature(Feature feature) {
		if (null == feature) {
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", Feature.class.getName()));
		}

		if (null != feature.geometry) {
			this.geometry = new Geometry(feature.geometry);
		}

		// A zero-length or null array is not copied, so in both cases the copy's field stays null.
		if (null != feature.fieldValues && feature.fieldValues.length > 0) {
			this.fieldValues = new String[feature.fieldValues.length];
			System.arraycopy(feature.fieldValues, 0, this.fieldValues, 0, feature.fieldValues.length);
		}

		if (null != feature.fieldNames && feature.fieldNames.length > 0) {
			this.fieldNames = new String[feature.fieldNames.length];
			System.arraycopy(feature.fieldNames, 0, this.fieldNames, 0, feature.fieldNames.length);
		}

		// Copies the stored field itself, not getID(), so an ID held only in the geometry travels
		// with the geometry copy.
		this.featureID = feature.featureID;
		this.stringID = feature.stringID;
	}

	@Override
	public int hashCode() {
		// Hashes getID() rather than featureID, in line with equals, so two features that report
		// the same ID hash alike.
		return new HashCodeBuilder(17, 19).append(this.geometry).append(this.fieldValues).append(this.fieldNames).append(this.getID()).append(this.stringID)
				.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (null == obj) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// The instanceof check also accepts subclasses such as FeatureWithTimeStamp.
		if (!(obj instanceof Feature)) {
			return false;
		}
		Feature feature = (Feature) obj;
		return new EqualsBuilder().append(this.getID(), feature.getID()).append(this.geometry, feature.geometry).append(this.fieldValues, feature.fieldValues)
				.append(this.fieldNames, feature.fieldNames).append(this.stringID, feature.stringID).isEquals();
	}
}
