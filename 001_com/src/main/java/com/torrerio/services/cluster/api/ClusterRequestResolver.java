/*
 * Contract that maps a Restlet Request to a standard Request and names its resolver type.
 */
package com.torrerio.services.cluster.api;

import org.restlet.Request;

public interface ClusterRequestResolver {
	public Request getStandardRequest(Request request);

	public String getClusterRequestResolverType();
}
