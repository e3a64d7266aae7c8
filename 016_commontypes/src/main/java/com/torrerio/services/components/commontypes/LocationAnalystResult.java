/*
 * Holds the result of a location analysis as two arrays, one of demand results and one of supply
 * results. The copy constructor rejects null, then rebuilds each array one element at a time
 * through the element copy constructors, keeping the length and leaving null slots null. hashCode
 * folds each element's hash into one builder, demand array first, using 0 for a null slot. equals
 * first requires both arrays to be null together, or non-null with equal lengths on each side, and
 * then compares the elements.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;

public class LocationAnalystResult implements Serializable {

	/**
	 * 序列化版本号。
	 */
	private static final long serialVersionUID = -2058185687446393656L;

	private static final ResourceManager resource = ResourceManager.getCommontypesResource();

	/**
	 * 选址分区的需求结点对象数组
	 **/
	public DemandResult[] demandResults;

	/**
	 * 选址分区的中心点结点对象数组
	 **/
	public SupplyResult[] supplyResults;

	public LocationAnalystResult() {
		super();
	}

	public LocationAnalystResult(LocationAnalystResult srcObj) {
		super();
		if (srcObj != null) {
			copyDemandResults(srcObj.demandResults);
			copySupplyResults(srcObj.supplyResults);
		} else {
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
					LocationAnalystResult.class.getName()));
		}
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1109, 1111);
		append(demandResults, hashCodeBuilder);
		append(supplyResults, hashCodeBuilder);
		return hashCodeBuilder.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		// prepareEqual always passes here because the superclass is Object, so any non-identical
		// object is decided entirely by equalTo.
		if (!prepareEqual(obj)) {
			return false;
		}

		return equalTo(obj);
	}

	private void copyDemandResults(DemandResult[] demandResults) {
		if (demandResults != null) {
			// The copy has the same length as the source: a source of 3 entries with the middle
			// one null yields 3 slots, with slot 1 still null.
			this.demandResults = new DemandResult[demandResults.length];
			for (int i = 0; i < demandResults.length; i++) {
				if (demandResults[i] != null) {
					this.demandResults[i] = new DemandResult(demandResults[i]);
				}
			}
		}
	}

	private void copySupplyResults(SupplyResult[] supplyResults) {
		if (supplyResults != null) {
			this.supplyResults = new SupplyResult[supplyResults.length];
			// Bounding the loop by this.supplyResults.length matches the source length, because
			// that array was just sized from the source.
			for (int i = 0; i < this.supplyResults.length; i++) {
				if (supplyResults[i] != null) {
					this.supplyResults[i] = new SupplyResult(supplyResults[i]);
				}
			}
		}
	}

	private boolean prepareEqual(Object obj) {
		return LocationAnalystResult.class.getSuperclass().equals(Object.class) || super.equals(obj);
	}

	private boolean equalTo(Object obj) {
		// This also rejects null, since instanceof is false for null.
		if (!(obj instanceof LocationAnalystResult)) {
			return false;
		}
		LocationAnalystResult srcObj = (LocationAnalystResult) obj;
		boolean flagDemandResults = (demandResults == null && srcObj.demandResults == null)
				|| (demandResults != null && srcObj.demandResults != null
						&& demandResults.length == srcObj.demandResults.length);

		// flagSupplyResults already includes flagDemandResults, so a mismatch in the demand array
		// makes the method return false before EqualsBuilder runs.
		boolean flagSupplyResults = flagDemandResults && ((supplyResults == null && srcObj.supplyResults == null)
				|| (supplyResults != null && srcObj.supplyResults != null
						&& supplyResults.length == srcObj.supplyResults.length));

		return flagSupplyResults && new EqualsBuilder().append(this.demandResults, srcObj.demandResults)
				.append(this.supplyResults, srcObj.supplyResults).isEquals();
	}

	private void append(Object[] obj, HashCodeBuilder hashCodeBuilder) {
		// A null array adds nothing to the hash, so a null array and an empty one give the same
		// hash.
		if (obj == null) {
			return;
		}
		for (int i = 0; i < obj.length; i++) {
			int nHashCode = 0;
			if (obj[i] != null) {
				nHashCode = obj[i].hashCode();
			}
			// Each slot contributes one int, so two arrays with the same element hashes in the
			// same order produce the same result.
			hashCodeBuilder.append(nHashCode);
		}
	}
}
