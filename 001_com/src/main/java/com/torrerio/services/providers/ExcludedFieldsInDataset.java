/*
 * Value object pairing a dataset name with its excluded-fields string, usable as a serializable
 * key. Equality and hash use the same two fields, and copy() returns a separate instance built by
 * the copy constructor.
 */
package com.torrerio.services.providers;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ExcludedFieldsInDataset implements Serializable {
	private static final long	serialVersionUID	= 1L;
	private String				datasetName;
	private String				excludedFields;

	/**
	 * Both fields are immutable Strings, so the copy shares nothing mutable with its source; a
	 * null source is rejected with IllegalArgumentException.
	 */
	public ExcludedFieldsInDataset(ExcludedFieldsInDataset excludedFieldsInDataset) {
		if (excludedFieldsInDataset == null) {
			throw new IllegalArgumentException();
		}
		this.datasetName = excludedFieldsInDataset.datasetName;
		this.excludedFields = excludedFieldsInDataset.excludedFields;
	}

	public ExcludedFieldsInDataset() {
	}

	public String getDatasetName() {
		return datasetName;
	}

	public void setDatasetName(String datasetName) {
		this.datasetName = datasetName;
	}

	protected String getExcludedFields() {
		return excludedFields;
	}

	protected void setExcludedFields(String excludedFields) {
		this.excludedFields = excludedFields;
	}

	public ExcludedFieldsInDataset copy() {
		return new ExcludedFieldsInDataset(this);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// Requires the exact same class, so an instance of a subclass is never equal to this one,
		// which keeps equals symmetric.
		if (obj.getClass() != getClass()) {
			return false;
		}
		ExcludedFieldsInDataset excludedFieldsInDataset = (ExcludedFieldsInDataset) obj;
		return new EqualsBuilder().append(getDatasetName(), excludedFieldsInDataset.getDatasetName())
				.append(this.excludedFields, excludedFieldsInDataset.excludedFields).isEquals();
	}

	@Override
	public int hashCode() {
		// HashCodeBuilder needs an odd initial value and multiplier; it hashes the same two fields
		// that equals compares, so equal objects hash alike.
		return new HashCodeBuilder(1291, 1293).append(getDatasetName()).append(this.excludedFields).toHashCode();
	}
}
