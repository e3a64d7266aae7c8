/*
 * Holds a map name and an array of per-layer exclusions. The copy constructor, the setter and the
 * chaining method excludeFieldsInLayers each keep a shallow clone, so the array slots belong to
 * this object while the ExcludedFieldsInLayer elements stay shared. Equality and hash walk the
 * array element by element using the layer class's own equals and hashCode.
 */
package com.torrerio.services.providers;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ExcludedFieldsInMap implements Serializable {
	private static final long	serialVersionUID	= 1L;
	public String				mapName;
	public ExcludedFieldsInLayer[]	excludedFieldsInLayers;

	public ExcludedFieldsInMap() {
	}

	/**
	 * A copy made here still shares its ExcludedFieldsInLayer elements with the source, so
	 * changing a shared element's public fields shows in both; a null source throws
	 * IllegalArgumentException.
	 */
	public ExcludedFieldsInMap(ExcludedFieldsInMap excludedFieldsInMap) {
		if (excludedFieldsInMap == null) {
			throw new IllegalArgumentException();
		}
		this.mapName = excludedFieldsInMap.mapName;
		if (excludedFieldsInMap.excludedFieldsInLayers != null) {
			this.excludedFieldsInLayers = excludedFieldsInMap.excludedFieldsInLayers.clone();
		} else {
			this.excludedFieldsInLayers = null;
		}
	}

	public String getMapName() {
		return mapName;
	}

	public void setMapName(String mapName) {
		this.mapName = mapName;
	}

	/**
	 * Returns the stored array itself, not a copy, so writes into its slots change this object and
	 * its hash.
	 */
	public ExcludedFieldsInLayer[] getLayerExcludedFieldsArray() {
		return excludedFieldsInLayers;
	}

	public void setLayerExcludedFieldsArray(ExcludedFieldsInLayer[] layerExcludedFieldsArray) {
		if (layerExcludedFieldsArray != null) {
			this.excludedFieldsInLayers = layerExcludedFieldsArray.clone();
		} else {
			this.excludedFieldsInLayers = null;
		}
	}

	public ExcludedFieldsInMap copy() {
		return new ExcludedFieldsInMap(this);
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
		ExcludedFieldsInMap excludedFieldsInMap = (ExcludedFieldsInMap) objToEqual;
		EqualsBuilder equalsBuilder = new EqualsBuilder();
		equalsBuilder.append(this.mapName, excludedFieldsInMap.mapName).append(this.excludedFieldsInLayers,
				excludedFieldsInMap.excludedFieldsInLayers);
		return equalsBuilder.isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1185, 1187);
		hashCodeBuilder.append(mapName);
		hashCodeBuilder.append(excludedFieldsInLayers);
		return hashCodeBuilder.toHashCode();
	}

	public ExcludedFieldsInMap mapName(String mapName) {
		this.mapName = mapName;
		return this;
	}

	/**
	 * Stores the array under the same rule as setLayerExcludedFieldsArray but returns this for
	 * chaining; null clears the layers.
	 */
	public ExcludedFieldsInMap excludeFieldsInLayers(ExcludedFieldsInLayer[] layerExcludedFieldsArray) {
		if (layerExcludedFieldsArray != null) {
			this.excludedFieldsInLayers = layerExcludedFieldsArray.clone();
		} else {
			this.excludedFieldsInLayers = null;
		}
		return this;
	}
}
