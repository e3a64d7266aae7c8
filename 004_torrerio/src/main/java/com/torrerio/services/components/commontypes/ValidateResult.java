/*
 * Plain serializable holder of five boolean flags and three result objects. It overrides nothing,
 * so equality is identity, and all fields start false or null.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

public class ValidateResult implements Serializable {
	private static final long serialVersionUID = 7716226330158926848L;

	public boolean hasWebDatasources;
	public boolean hasMapPublishCapability;
	public boolean hasDataPublishCapability;
	public boolean hasSpatialAnalystCapability;
	public boolean hasRealspaceCapability;
	public NetworkAnalyst3DPublishCapability networkAnalyst3DPublishCapability;
	public TrafficTransferAnalystResult trafficTransferAnalystResult;
	public TADefaultPublishCapability taDefaultPublishCapability;
}
