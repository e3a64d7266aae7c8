/*
 * Contract for building an HTTP service bound to one worker and a base URI.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.HttpService;
import com.torrerio.server.commontypes.WorkerId;

public interface WrokerServiceProxyFactory {

	public HttpService create(WorkerId workerId,String baseUri);
	
}
