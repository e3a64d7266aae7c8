/*
 * Holds the settings for a REST network analysis service as seven public, mutable string fields,
 * and compares and hashes instances by the values of all seven, so two settings filled with the
 * same strings are equal and fall in the same hash bucket.
 */
package com.torrerio.services.providers;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ArcGISRestNetworkAnalystProviderSetting implements Serializable {
	private static final long serialVersionUID = 1L;
	public String restServiceRootURL;
	public String token;
	public String httpReferer;
	public String networkDataset;
	public String routeLayer;	
	public String serviceAreaLayer;
	public String closestFacilityLayer;
	
	@Override
	public int hashCode() {
		// Covers the same seven fields as equals, as the contract requires; because the fields are
		// public, changing one after an instance is placed in a hash-based collection breaks later
		// lookups of that instance.
		return new HashCodeBuilder(111, 113)
        .append(restServiceRootURL)
        .append(token)
        .append(httpReferer)
        .append(networkDataset)
        .append(routeLayer)
        .append(closestFacilityLayer)
        .append(serviceAreaLayer)
        .toHashCode(); 
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}		
		if (!(o instanceof ArcGISRestNetworkAnalystProviderSetting)) {
			return false;
		}
		ArcGISRestNetworkAnalystProviderSetting right = (ArcGISRestNetworkAnalystProviderSetting) o;
		return new EqualsBuilder().append(restServiceRootURL, right.restServiceRootURL)
				.append(token, right.token)
				.append(httpReferer, right.httpReferer)
				.append(closestFacilityLayer, right.closestFacilityLayer)
				.append(networkDataset, right.networkDataset)
				.append(routeLayer, right.routeLayer)
				.append(serviceAreaLayer, right.serviceAreaLayer)				
				.isEquals();
	}
}
