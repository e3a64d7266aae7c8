/*
 * Returns, on GET or HEAD, the projection of the network dataset named by the "networkDataName"
 * URL attribute.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.TransportationAnalyst;
import com.torrerio.services.rest.resources.ResourceBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Reference;

public class NetworkDataPrjResource extends ResourceBaseAdapter{

	public NetworkDataPrjResource(Context context, Request request,
			Response response) {
		super(context, request, response);
		List<String> supportedOperations= new ArrayList<String>();
		supportedOperations.add("GET");
		supportedOperations.add("HEAD");
		this.setSupportedOperations(supportedOperations);
	}

	@Override
	public Object getResourceContent() {
		TransportationAnalystRESTUtil analystUtil= new  TransportationAnalystRESTUtil(this);
		TransportationAnalyst analyst = analystUtil.getTransportationAnalyst();
		// The attribute is URL-decoded and then mapped to the real dataset name before the
		// projection lookup, and a new TransportationAnalystRESTUtil is built on every call.
		return analyst.getNetworkDataPrj(analystUtil.getRealDatasetName(Reference.decode((String) this.getRequest().getAttributes().get("networkDataName"))));
	}

}
