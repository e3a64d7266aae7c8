/*
 * Exposes every network dataset known to the transportation analyst as a child resource of type
 * "NAServer", one per dataset name. Content is rendered by the base class using the
 * {networkDataName} URL template.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.TransportationAnalyst;
import com.torrerio.services.rest.util.ArcGISNAUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class ArcGISNADatasetResource extends ArcGISResourceBase {

	public ArcGISNADatasetResource(Context context, Request request,
			Response response) {
		super(context, request, response);
		TransportationAnalyst transportationAnalyst = new ArcGISNAUtil(this)
				.getTransportationAnalyst();
		networkDataNames = transportationAnalyst.getNetworkDataNames();
	}

	@Override
	public Object getResourceContent() {
		return super.getResourceContent(urlParaRepresentation);
	}

	@Override
	protected Map<String, String> createExtraChildResourceTypeMapping() {
		Map<String, String> extraChildMapping = new LinkedHashMap<String, String>();
		// The LinkedHashMap keeps the analyst's name order. A null or empty name array yields an
		// empty mapping.
		if (ArrayUtils.isNotEmpty(networkDataNames)) {
			String networkDataName = "NAServer";
			for (int index = 0; index < networkDataNames.length; index++) {
				extraChildMapping.put(networkDataNames[index], networkDataName);
			}
		}
		return extraChildMapping;
	}

	private static final String urlParaRepresentation = "{networkDataName}";
	/**
	 * Filled once in the constructor from the analyst.
	 */
	private String[] networkDataNames;
}
