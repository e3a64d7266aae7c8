package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: a supply center of a location analysis, holding its
 * node ID, maximum weight, resource value and type.
 */
public class SupplyCenter extends com.torrerio.data.InternalHandleDisposable {
	private int id;
	private double maxWeight;
	private double resourceValue;
	private SupplyCenterType type;

	public SupplyCenter() {
	}

	public void setID(int value) {
		this.id = value;
	}

	public void setMaxWeight(double value) {
		this.maxWeight = value;
	}

	public void setResourceValue(double value) {
		this.resourceValue = value;
	}

	public void setType(SupplyCenterType value) {
		this.type = value;
	}
}
