package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * <p>
 * 要素类，是 SuperMap 中矢量要素的类。
 * </p>
 * <p>
 * 要素由表示该要素空间信息的空间对象(可选)和表示该要素描述信息的属性信息项组成。
 * </p>
 */
public class Feature implements Serializable {

	private static final long serialVersionUID = 6063014866181890405L;
	private static final ResourceManager resource = ResourceManager.getCommontypesResource();

	/**
	 * @fieldof Feature
	 * @type Geometry
	 * @description 要素中的几何对象。
	 */
	public Geometry geometry;
	/**
	 * @fieldof Feature
	 * @type String[]
	 * @description 要素中各个属性字段的值。
	 */
	public String[] fieldValues;
	/**
	 * @fieldof Feature
	 * @type String[]
	 * @description 要素中各个属性字段的名称。
	 */
	public String[] fieldNames;
	/**
	 * @fieldof Feature
	 * @type int
	 * @description 要素的标识 ID。
	 */
	private int featureID = -1;

	/**
	 * 返回要素的 ID。
	 * 当这个要素中没有 geometry 时，返回为 <code>featureID</code>。
	 * 否则，返回 <code>geometry.id</code>
	 *
	 * @return 要素的 ID 属性。
	 */
	public int getID() {
		// When a geometry is present, featureID is ignored and the ID comes from geometry.id.
		return (geometry == null) ? featureID : geometry.id;
	}

	/**
	 * 设置要素的 ID。
	 * 当 <code>geometry</code> 属性没有赋值时，会把 <code>id</code> 赋值给 <code>featureID</code> 属性。
	 * 否则，会将 <code>id</code> 赋值给 <code>geometry.id</code> 属性。
	 *
	 * @param id 要素的 ID。
	 */
	public void setID(int id) {
		// Only one slot is written. With a geometry set, featureID keeps its old value and shows
		// again if geometry is later set to null.
		if (geometry == null) {
			this.featureID = id;
		} else {
			geometry.id = id;
		}
	}


	/**
	 * 无参构造函数，构造空 Feature 对象。
	 */
	public Feature() {
	}

	/**
	 * 根据传入的 sourceFeature 复制并构造对应的 Feature 对象。
	 *
	 * @param sourceFeature 被复制的 Feature 对象。
	 */
	public Feature(Feature sourceFeature) {
		if (sourceFeature == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                    Feature.class.getName()));
        }
		if (sourceFeature.geometry != null) {
			this.geometry = new Geometry(sourceFeature.geometry);
		}
		// Null and zero-length arrays both leave the copy's field null. The strings are immutable
		// and are shared.
		if (sourceFeature.fieldValues != null && sourceFeature.fieldValues.length > 0) {
            this.fieldValues = new String[sourceFeature.fieldValues.length];
            System.arraycopy(sourceFeature.fieldValues, 0, this.fieldValues, 0,
                    sourceFeature.fieldValues.length);
        }
        if (sourceFeature.fieldNames != null && sourceFeature.fieldNames.length > 0) {
        	this.fieldNames = new String[sourceFeature.fieldNames.length];
            System.arraycopy(sourceFeature.fieldNames, 0, this.fieldNames, 0,
            		sourceFeature.fieldNames.length);
        }
        // featureID is copied even when a geometry is present, so the copy behaves the same if its
        // geometry is later removed.
        this.featureID = sourceFeature.featureID;
	}

	/**
	 * 获取 Feature 对象的 HASH 序列号。
	 *
	 * @return Feature 对象的 HASH 序列号。
	 */
	@Override
	public int hashCode() {
		// This uses getID() rather than featureID, matching equals, so a hidden featureID does not
		// change the hash.
		return new HashCodeBuilder(17, 19).append(geometry).append(fieldValues).append(fieldNames)
				.append(getID()).toHashCode();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof Feature)) {
			return false;
		}
		Feature rhs = (Feature) obj;
		// The effective ID is compared, so a featureID hidden behind a geometry does not affect
		// equality.
		return new EqualsBuilder().append(this.getID(), rhs.getID()).append(geometry, rhs.geometry)
				.append(fieldValues, rhs.fieldValues).append(fieldNames, rhs.fieldNames).isEquals();
	}
}
