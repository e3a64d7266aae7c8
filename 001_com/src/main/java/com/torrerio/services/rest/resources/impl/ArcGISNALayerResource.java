/*
 * Describes one network analysis layer, either route, service area or closest facility, for a
 * named network dataset. The layer type comes from the URL attribute "layerType". The description
 * includes the default impedance, the dataset name and the network's spatial reference, and maps
 * the layer type to an esriNAServer layer type string.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.TransportationAnalyst;
import com.torrerio.services.components.commontypes.ArcGISSpatialReference;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.rest.util.ArcGISNAUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class ArcGISNALayerResource extends ArcGISServiceResourceBase {

	private String networkDataName;
	private TransportationAnalyst transportationAnalyst;
	private String layerType;

	public ArcGISNALayerResource(Context context, Request request,
			Response response) {
		super(context, request, response);
		ArcGISNAUtil naUtil = new ArcGISNAUtil(this);
		this.networkDataName = naUtil.getNetworkDataName();
		this.transportationAnalyst = naUtil.getTransportationAnalyst();
		layerType = (String) getRequest().getAttributes().get("layerType");

	}

	@Override
	public boolean isResourceExist() {
		// The network name must be non-blank and the layer type must be exactly one of the three
		// accepted names; the comparison is case-sensitive.
		return StringUtils.isNotBlank(networkDataName)
				&& ArrayUtils
						.contains(new String[] { "routeLayer",
								"serviceAreaLayer", "closestFacilityLayer" },
								this.layerType);
	}

	@Override
	public Object getResourceContent() {
		NALayerContent naLayerContent = new NALayerContent();
		naLayerContent.layerName = this.layerType;
		// The reported impedance is the network's first weight name, so the network must report at
		// least one.
		naLayerContent.impedance = this.transportationAnalyst
				.getWeightNames(this.networkDataName)[0];

		naLayerContent.networkDataset = new NADatasetContent();
		naLayerContent.networkDataset.name = this.networkDataName;

		PrjCoordSys coordSys = this.transportationAnalyst
				.getNetworkDataPrj(this.networkDataName);
		// The spatial reference carries both the EPSG code and WKT text of the network's
		// coordinate system.
		naLayerContent.outputSpatialReference = new ArcGISSpatialReference(
				coordSys.epsgCode, PrjCoordSysConversionTool.toWKTWithoutEPSGAuthority(coordSys));

		if (StringUtils.equals(layerType, "routeLayer")) {
			naLayerContent.layerType = "esriNAServerRouteLayer";
		} else if (StringUtils.equals(layerType, "serviceAreaLayer")) {
			naLayerContent.layerType = "esriNAServerServiceAreaLayer";
		} else {
			naLayerContent.layerType = "esriNAServerClosestFacilityLayer";
		}

		return naLayerContent;
	}

	/**
	 * Public fields form the returned layer description; version, hasM and hasZ are fixed values.
	 */
	public static class NALayerContent {
		public double currentVersion = 10.3;
		public String layerName;
		public String layerType;
		public String impedance;
		public boolean hasM = false;
		public boolean hasZ = false;
		public NADatasetContent networkDataset;
		public ArcGISSpatialReference outputSpatialReference;

	}

	public static class NADatasetContent {
		public String name;
	}

}
