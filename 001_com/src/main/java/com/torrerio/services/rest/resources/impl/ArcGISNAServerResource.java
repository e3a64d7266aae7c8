/*
 * Describes the NAServer root for one network dataset. It exists whenever a non-blank network name
 * is resolved. Its content lists one fixed layer name for each solver type, and these are the same
 * names that ArcGISNALayerResource accepts as layerType.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.util.ArcGISNAUtil;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class ArcGISNAServerResource extends ArcGISServiceResourceBase {

	private String networkDataName;

	public ArcGISNAServerResource(Context context, Request request,
			Response response) {
		super(context, request, response);
		this.networkDataName = new ArcGISNAUtil(this).getNetworkDataName();
	}

	@Override
	public boolean isResourceExist() {
		// Only the presence of a name is checked here; the route and closest-facility resources
		// also require the name to appear in the analyst's network list.
		return StringUtils.isNotBlank(this.networkDataName);
	}

	@Override
	public Object getResourceContent() {
		NAServerContent naServerContent = new NAServerContent();
		naServerContent.routeLayers = new String[] { "routeLayer" };
		naServerContent.serviceAreaLayers = new String[] { "serviceAreaLayer" };
		naServerContent.closestFacilityLayers = new String[] { "closestFacilityLayer" };
		return naServerContent;
	}

	/**
	 * Public fields form the returned server description; version and the empty description are
	 * fixed.
	 */
	public static class NAServerContent {
		public double currentVersion = 10.3;
		public String serviceDescription = "";
		public String[] routeLayers;
		public String[] serviceAreaLayers;
		public String[] closestFacilityLayers;

	}

}
