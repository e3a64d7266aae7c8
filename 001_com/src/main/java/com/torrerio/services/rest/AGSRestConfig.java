/*
 * Extends the REST configuration with two AGS settings, a flag named notUseTransparentTile and an
 * object id field name. Both take part in value equality and hashing alongside the inherited
 * RestConfig state.
 */
package com.torrerio.services.rest;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.StringUtils;

public class AGSRestConfig extends RestConfig {
	private static final long serialVersionUID = 1L;
	public boolean notUseTransparentTile;
	public String objectIdField;
	
	//@formatter:off
	public boolean isNotUseTransparentTile() { return notUseTransparentTile;}
	public void setNotUseTransparentTile(boolean notUseTransparentTile) {this.notUseTransparentTile = notUseTransparentTile;}

	public String getObjectIdField() {
		// A null or empty value falls back to "SMID", so setting "" reads the same as never
		// setting the field.
		return StringUtils.isEmpty(objectIdField) ? "SMID" : objectIdField;
	}

	public void setObjectIdField(String objectIdField) {
		this.objectIdField = objectIdField;
	}

	/**
	 * Compares the stored field, not the defaulted getter value. A config with a null
	 * objectIdField is therefore not equal to one explicitly set to "SMID".
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AGSRestConfig)) {
			return false;
		}
		if (!super.equals(obj)) {
			return false;
		}
		AGSRestConfig other = (AGSRestConfig) obj;
		return new EqualsBuilder()
				.append(this.objectIdField, other.objectIdField)
				.append(this.notUseTransparentTile, other.notUseTransparentTile)
				.isEquals();
	}

	/**
	 * Mixes in super.hashCode() with the same two fields that equals compares.
	 */
	@Override
	public final int hashCode() {
		return new HashCodeBuilder(101, 103)
				.append(super.hashCode())
				.append(this.objectIdField)
				.append(this.notUseTransparentTile)
				.toHashCode();
	}
}
