/*
 * Mutable, serializable pair of a layer name and its excluded-fields string, reachable three ways:
 * public fields, bean getters and setters, and chaining methods that return this. copy() builds a
 * separate instance through the copy constructor, and equality and hash both use the two fields.
 */
package com.torrerio.services.providers;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ExcludedFieldsInLayer implements Serializable {
	private static final long	serialVersionUID	= 1L;
	public String				layerName;
	public String				excludedFields;

	public ExcludedFieldsInLayer() {

	}

	public ExcludedFieldsInLayer(ExcludedFieldsInLayer excludedFieldsInLayer) {
		if (excludedFieldsInLayer == null) {
			throw new IllegalArgumentException();
		}
		this.layerName = excludedFieldsInLayer.layerName;
		this.excludedFields = excludedFieldsInLayer.excludedFields;
	}

	public String getLayerName() {
		return layerName;
	}

	public void setLayerName(String layerName) {
		this.layerName = layerName;
	}

	public String getExcludedFields() {
		return excludedFields;
	}

	public void setExcludedFields(String excludedFields) {
		this.excludedFields = excludedFields;
	}

	public ExcludedFieldsInLayer copy() {
		return new ExcludedFieldsInLayer(this);
	}

	@Override
	public boolean equals(Object objToEqual) {
		if (objToEqual == null) {
			return false;
		}
		if (objToEqual == this) {
			return true;
		}
		if (objToEqual.getClass() != getClass()) {
			return false;
		}
		ExcludedFieldsInLayer rhs = (ExcludedFieldsInLayer) objToEqual;
		EqualsBuilder eb=new EqualsBuilder();
		eb.append(this.layerName, rhs.layerName).append(this.excludedFields, rhs.excludedFields);
		return eb.isEquals();
	}

	@Override
	public int hashCode() {
		// Both seeds are odd, as HashCodeBuilder requires; the result changes whenever either
		// field changes, so an instance used as a hash key must not be changed through its public
		// fields.
		HashCodeBuilder hcb=new HashCodeBuilder(1185,1187);
		hcb.append(layerName);
		hcb.append(excludedFields);
		return hcb.toHashCode();
	}

	/**
	 * Fluent setter for chaining, e.g. new
	 * ExcludedFieldsInLayer().layerName("roads").excludedFields(x) yields one fully filled object.
	 */
	public ExcludedFieldsInLayer layerName(String layerName) {
		this.layerName = layerName;
		return this;
	}
	public ExcludedFieldsInLayer excludedFields(String excludedFields) {
		this.excludedFields = excludedFields;
		return this;
	}
}
