/*
 * Solves a route through the request's stops on one network dataset and returns it in the ArcGIS
 * NAServer solve-route layout. runArithMetic parses stops and barriers, picks the impedance,
 * resolves the output system from outSR and calls findPath once. Only the first returned path is
 * used: buildDirections wraps its guide items into a single Direction, and buildRoutes wraps its
 * route geometry into a single feature. Both reproject from the network system when it differs
 * from the output system.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.agsrest.commontypes.ArcGISEnvelope;
import com.torrerio.services.agsrest.commontypes.ArcGISGeometryType;
import com.torrerio.services.agsrest.commontypes.Direction;
import com.torrerio.services.agsrest.commontypes.Feature;
import com.torrerio.services.agsrest.commontypes.Routes;
import com.torrerio.services.agsrest.commontypes.SolveRouteResult;
import com.torrerio.services.agsrest.util.ArcGISCommontypesConversion;
import com.torrerio.services.components.TransportationAnalyst;
import com.torrerio.services.components.commontypes.ArcGISSpatialReference;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Path;
import com.torrerio.services.components.commontypes.PathGuideItem;
import com.torrerio.services.components.commontypes.Paths;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.Route;
import com.torrerio.services.components.commontypes.TransportationAnalystParameter;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.AGSResource;
import com.torrerio.services.rest.util.ArcGISNAUtil;
import com.torrerio.services.util.CoordinateConversionTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public class ArcGISNARouteResource extends ArcGISSimpleAlgorithmResultResourceBase {
	private TransportationAnalyst transportationAnalyst;
	private String networkDataName;

	public ArcGISNARouteResource(Context context, Request request,
			Response response) {
		super(context, request, response);
		// The network name and analyst are resolved once per request, and every method below reads
		// these fields.
		ArcGISNAUtil naUtil = new ArcGISNAUtil(this);
		this.networkDataName = naUtil.getNetworkDataName();
		this.transportationAnalyst = naUtil.getTransportationAnalyst();
	}

	@Override
	protected Map<String, Class> createArithParamClassMappings() {
		// Several keys here are capitalized, such as "ReturnDirections", and differ from the
		// lower-camel keys of the closest-facility resource.
		Map<String, Class> arithParamMapping = new HashMap<String, Class>();
		arithParamMapping.put(stopsKey, String.class);
		arithParamMapping.put(barriersKey, String.class);
		arithParamMapping.put(returnDirectionsKey, boolean.class);
		arithParamMapping.put(returnBarriersKey, boolean.class);
		arithParamMapping.put(returnRoutesKey, boolean.class);
		arithParamMapping.put(returnStopsKey, boolean.class);
		arithParamMapping.put(impedanceAttributeNameKey, String.class);
		arithParamMapping.put(outSRKey, String.class);
		return arithParamMapping;
	}

	@Override
	public boolean isResourceExist() {
		return ArrayUtils.contains(this.transportationAnalyst
				.getNetworkDataNames(), this.networkDataName);
	}

	@Override
	protected void checkUrlParamValid(Map valuesCaseInsensitive) {
		// Only stops is required; every other parameter has a default in runArithMetic.
		if (StringUtils.isBlank((String) valuesCaseInsensitive.get(stopsKey))) {
			throw new HttpException(
					Status.CLIENT_ERROR_BAD_REQUEST,
					resource
							.getMessage(
									AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL,
									"SolveRoute", stopsKey));
		}

	}

	@Override
	protected Object runArithMetic(Map<String, Object> arithParam) {
		String stops = (String) arithParam.get(stopsKey);
		Point2D[] stopPoints = ArcGISNAUtil.getPoints(stops);
		String barriers = (String) arithParam.get(barriersKey);
		Point2D[] barrierPoints = ArcGISNAUtil.getPoints(barriers);
		// A blank or absent impedance falls back to the network's first weight name; unlike the
		// closest-facility resource, that lookup is skipped when a name is given.
		String impedanceAttributeName = (String) arithParam
						.get(impedanceAttributeNameKey);
		if (StringUtils.isBlank(impedanceAttributeName)) {
			impedanceAttributeName = this.transportationAnalyst
					.getWeightNames(networkDataName)[0];
		}

		//将获取结果的prj坐标转换成outSR指定的prj
		PrjCoordSys networkPrj = this.transportationAnalyst.getNetworkDataPrj(this.networkDataName);
		PrjCoordSys outPutPrjCoordSys = getOutputPrjCoordSys(networkPrj,(String) arithParam.get(outSRKey));
		
		// Directions and routes default to true here, the opposite of the closest-facility
		// defaults.
		boolean returnDirections = true;
		if (arithParam.get(returnDirectionsKey) != null) {
			returnDirections = (boolean) arithParam.get(returnDirectionsKey);
		}
		boolean returnRoutes = true;
		if (arithParam.get(returnRoutesKey) != null) {
			returnRoutes = (boolean) arithParam.get(returnRoutesKey);
		}
		TransportationAnalystParameter transportationAnalystParameter = ArcGISNAUtil
				.getTAParameter(barrierPoints, impedanceAttributeName,
						returnDirections, returnRoutes);

		// All stops go into one findPath call with the second argument fixed at false.
		Paths paths = this.transportationAnalyst.findPath(stopPoints, false,
				networkDataName, transportationAnalystParameter);
		SolveRouteResult solveRouteResult = new SolveRouteResult();
		// No path gives an empty SolveRouteResult with every field unset, not an error map.
		if (paths == null || paths.size() == 0) {
			return solveRouteResult;
		} else {
			// Any paths after index 0 are ignored.
			Path path = paths.get(0);
			solveRouteResult.directions = buildDirections(path, networkPrj, outPutPrjCoordSys);
			solveRouteResult.routes = buildRoutes(path.route, networkPrj, outPutPrjCoordSys);
			if (arithParam.get(returnStopsKey) != null
					&& (boolean) arithParam.get(returnStopsKey)) {
				solveRouteResult.stops = ArcGISNAUtil.toPointSet(
						stopPoints, networkPrj, outPutPrjCoordSys);
			}
			if (arithParam.get(returnBarriersKey) != null
					&& (boolean) arithParam.get(returnBarriersKey)) {
				solveRouteResult.barriers = ArcGISNAUtil.toPointSet(
						barrierPoints, networkPrj, outPutPrjCoordSys);
			}

			return solveRouteResult;
		}

	}

	/**
	 * Returns null for a null route, so the routes field stays unset. Otherwise it builds one
	 * feature with empty attributes, a geometry type taken from route.type and the output EPSG
	 * code.
	 */
	private Routes buildRoutes(Route route, PrjCoordSys networkPrj, PrjCoordSys outPutPrjCoordSys) {
		if (route == null) {
			return null;
		} else {
			Routes routes = new Routes();
			Feature routeFeature = new Feature();
			// A Route is used directly as a Geometry; conversion replaces only this local
			// reference, not path.route.
			Geometry routeGeometry = route;
			if (!networkPrj.equals(outPutPrjCoordSys)) {
				routeGeometry = CoordinateConversionTool
						.convert(routeGeometry, networkPrj, outPutPrjCoordSys);
			}
			routeFeature.geometry = ArcGISCommontypesConversion
					.getArcGISGeometry(routeGeometry);
			routeFeature.attributes = new HashMap<String, Object>();
			routes.features = new Feature[] { routeFeature };
			routes.geometryType = ArcGISGeometryType.valueOf(route.type);
			routes.spatialReference = new ArcGISSpatialReference(outPutPrjCoordSys.epsgCode);
			return routes;
		}

	}

	/**
	 * Produces a one-element array holding a single Direction whose features match the guide items
	 * one to one, or null when there are none. Each item's geometry is replaced in place when
	 * reprojected, so its compressed geometry and bounds are both in the output system.
	 */
	private Direction[] buildDirections(Path path, PrjCoordSys networkPrj, PrjCoordSys outPutPrjCoordSys) {
		Direction[] directions;
		if (ArrayUtils.isEmpty(path.pathGuideItems)) {
			directions = null;
		} else {
			Direction direction = new Direction();
			List<Direction.Feature> featuresList = new ArrayList<Direction.Feature>();
			List<Rectangle2D> boundsList = new ArrayList<Rectangle2D>();

			for (PathGuideItem pathGuideItem : path.pathGuideItems) {
				Direction.Feature feature = new Direction.Feature();
				feature.attributes = new Direction.Attributes();
				// Only length is set from the item weight; time is left unset here, unlike the
				// closest-facility directions.
				feature.attributes.length = pathGuideItem.weight;
				feature.attributes.maneuverType = ArcGISNAUtil
						.getManeuverType(pathGuideItem.isStop,
								pathGuideItem.sideType, pathGuideItem.turnType);
				feature.attributes.text = pathGuideItem.description;
				if (!networkPrj.equals(outPutPrjCoordSys)) {
					pathGuideItem.geometry = CoordinateConversionTool.convert(
							pathGuideItem.geometry, networkPrj,
							outPutPrjCoordSys);
				}
				feature.compressedGeometry = ArcGISNAUtil
						.convertToCompressedGeometry(pathGuideItem.geometry);
				// Bounds are taken from the geometry after conversion, so the summary envelope is
				// in the output system.
				boundsList.add(pathGuideItem.geometry.getBounds());
				featuresList.add(feature);
			}
			direction.features = featuresList
					.toArray(new Direction.Feature[featuresList.size()]);
			Direction.Summary summary = new Direction.Summary();
			summary.totalLength = path.weight;
			Rectangle2D totalBound = Rectangle2D.union(boundsList
					.toArray(new Rectangle2D[boundsList.size()]));
			// The envelope is built from left, bottom, right and top, in that order, as xmin,
			// ymin, xmax and ymax.
			summary.envelope = new ArcGISEnvelope(totalBound.getLeft(),
					totalBound.getBottom(), totalBound.getRight(), totalBound
							.getTop());
			direction.summary = summary;
			directions = new Direction[] { direction };

		}
		return directions;
	}

	/**
	 * A JSONException while parsing outSR becomes a 400 HttpException. A null parse result falls
	 * back to networkPrj, which turns every equals check above true and skips conversion.
	 */
	private PrjCoordSys getOutputPrjCoordSys(PrjCoordSys networkPrj, String outSR) {
		PrjCoordSys outputPrj = null;
		try {
			outputPrj = ArcGISCommontypesConversion.getPrjCoordSysFromSR(outSR);
		} catch (JSONException e) {
			throw new HttpException(
					Status.CLIENT_ERROR_BAD_REQUEST,
					resource
							.getMessage(
									AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL,
									"Query", e.getMessage()), e);
		}
		if(outputPrj == null){
			outputPrj = networkPrj;
		}
		return outputPrj;
	}
	
	private static final String stopsKey = "stops";
	private static final String barriersKey = "barriers";
	private static final String returnDirectionsKey = "ReturnDirections";
	private static final String returnRoutesKey = "ReturnRoutes";
	private static final String returnStopsKey = "ReturnStops";
	private static final String returnBarriersKey = "ReturnBarriers";
	private static final String impedanceAttributeNameKey = "ImpedanceAttributeName";
	private static final String outSRKey = "outSR";
	

}
