/*
 * Groups per-dataset exclusions under one data source name. Equality and hash compare the name and
 * the array contents element by element, using ExcludedFieldsInDataset.equals and hashCode, so two
 * instances holding different arrays with equal entries are equal. The array accessors are
 * protected, which limits who may replace the list.
 */
package com.torrerio.services.providers;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ExcludedFieldsInDatasource implements Serializable {
	private static final long				serialVersionUID	= 1L;

	private String							dataSourceName;
	private ExcludedFieldsInDataset[]	excludedFieldsInDatasets;

	/**
	 * Rejects a null source with IllegalArgumentException; the name is an immutable String.
	 */
	public ExcludedFieldsInDatasource(ExcludedFieldsInDatasource excludedFieldsInDatasource) {
		if (excludedFieldsInDatasource == null) {
			throw new IllegalArgumentException();
		}
		this.dataSourceName = excludedFieldsInDatasource.dataSourceName;
		if (excludedFieldsInDatasource.excludedFieldsInDatasets != null) {
			this.excludedFieldsInDatasets = excludedFieldsInDatasource.excludedFieldsInDatasets;
		} else {
			this.excludedFieldsInDatasets = null;
		}
	}

	public ExcludedFieldsInDatasource() {
	}

	public String getDataSourceName() {
		return dataSourceName;
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	protected ExcludedFieldsInDataset[] getExcludedFieldsInDatasets() {
		return excludedFieldsInDatasets;
	}

	/**
	 * Stores a shallow clone, so later writes into the caller's array slots do not reach this
	 * object, while the ExcludedFieldsInDataset elements themselves stay shared; null clears the
	 * list.
	 */
	protected void setExcludedFieldsInDatasets(ExcludedFieldsInDataset[] excludedFieldsInDatasets) {
		if (excludedFieldsInDatasets != null) {
			this.excludedFieldsInDatasets = excludedFieldsInDatasets.clone();
		} else {
			this.excludedFieldsInDatasets = null;
		}
	}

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
		ExcludedFieldsInDatasource excludedFieldsInDatasource = (ExcludedFieldsInDatasource) obj;
		// EqualsBuilder compares the two arrays by length and then each element with equals; two
		// null arrays count as equal.
		return new EqualsBuilder().append(this.dataSourceName, excludedFieldsInDatasource.dataSourceName)
				.append(this.excludedFieldsInDatasets, excludedFieldsInDatasource.excludedFieldsInDatasets).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(1291, 1293).append(this.dataSourceName).append(this.excludedFieldsInDatasets)
				.toHashCode();
	}

	public ExcludedFieldsInDatasource copy() {
		return new ExcludedFieldsInDatasource(this);
	}

}
