/*
 * Describes a 3D layer of type VectorLayer that adds a GeoStyle3D to the Layer3D base. copy() runs
 * the copy constructor, which lets Layer3D copy its own state and then gives the new layer its own
 * style through style.copy(). A null style stays null. Equality requires the same runtime class,
 * equal base state and equal styles.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * @brief 矢量数据文件图层
 */
public class Layer3DVectorFile extends Layer3D {

	private static final long serialVersionUID = 1L;

	public Layer3DVectorFile() {
		this.layer3DType = Layer3DType.VectorLayer;
	}

	public Layer3DVectorFile(Layer3DVectorFile layer3DVector) {
		super(layer3DVector);

		if (layer3DVector.style != null) {
			this.style = layer3DVector.style.copy();
		}
	}

	@Override
	public Layer3DVectorFile copy() {
		return new Layer3DVectorFile(this);
	}

	/**
	 * @brief 矢量数据的三维风格
	 */
	public GeoStyle3D style;

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		if (obj == this) {
			return true;
		}

		if (obj.getClass() != getClass()) {
			return false;
		}

		Layer3DVectorFile rhs = (Layer3DVectorFile) obj;
		return new EqualsBuilder().appendSuper(super.equals(obj)).append(this.style, rhs.style).isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1051, 1053).append(style);
		return hashCodeBuilder.toHashCode();
	}

}
