/*
 * Solves closest-facility requests on one network dataset and returns the answer in the ArcGIS
 * NAServer JSON layout. runArithMetic parses incidents, facilities and barriers into points and
 * resolves the travel direction, cutoff, facility count and impedance. It runs one
 * findClosestFacility call per incident and concatenates all the paths. If no path comes back, it
 * returns an error map; otherwise buildResult turns the paths into directions, route features and
 * optional echoed inputs. Every output geometry is reprojected from the network's coordinate
 * system to the one named by outSR.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.agsrest.commontypes.ArcGISEnvelope;
import com.torrerio.services.agsrest.commontypes.ArcGISGeometryType;
import com.torrerio.services.agsrest.commontypes.Direction;
import com.torrerio.services.agsrest.commontypes.Feature;
import com.torrerio.services.agsrest.commontypes.Routes;
import com.torrerio.services.agsrest.commontypes.SolveClosestFacilityResult;
import com.torrerio.services.agsrest.util.ArcGISCommontypesConversion;
import com.torrerio.services.components.TransportationAnalyst;
import com.torrerio.services.components.commontypes.ArcGISSpatialReference;
import com.torrerio.services.components.commontypes.ClosestFacilityPath;
import com.torrerio.services.components.commontypes.ClosestFacilityPaths;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.PathGuideItem;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;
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

public class ArcGISNAClosestFacilityResource extends
		ArcGISSimpleAlgorithmResultResourceBase {
	/**
	 * Both fields are resolved once in the constructor through an ArcGISNAUtil bound to this
	 * resource, and every later method reads them.
	 */
	private TransportationAnalyst transportationAnalyst;
	private String networkDataName;

	public ArcGISNAClosestFacilityResource(Context context, Request request,
			Response response) {
		super(context, request, response);
		ArcGISNAUtil naUtil = new ArcGISNAUtil(this);
		this.transportationAnalyst = naUtil.getTransportationAnalyst();
		this.networkDataName = naUtil.getNetworkDataName();

	}

	@Override
	protected Object runArithMetic(Map<String, Object> arithParam) {
		// checkUrlParamValid has already rejected blank incidents and facilities, so these two
		// strings are present when parsing starts.
		String incidents = (String) arithParam.get(incidentsKey);
		Point2D[] incidentsPoints = ArcGISNAUtil.getPoints(incidents);
		String facilities = (String) arithParam.get(facilitiesKey);
		Point2D[] facilitiesPoints = ArcGISNAUtil.getPoints(facilities);
		// Defaults to true when travelDirection is absent or blank; otherwise
		// ArcGISNAUtil.isFromEvent decides from the given text.
		boolean fromFacility = true;
		String travelDirection = (String) arithParam.get(travelDirectionKey);
		if (StringUtils.isNotBlank(travelDirection)) {
			fromFacility = ArcGISNAUtil.isFromEvent(travelDirection);
		}

		// Both values stay 0 when the parameter is absent. The casts unbox, so a stored value must
		// be a Double or an Integer respectively.
		double defaultCutoff = 0;
		if (arithParam.get(defaultCutoffKey) != null) {
			defaultCutoff = (double) arithParam.get(defaultCutoffKey);
		}

		int defaultTargetFacilityCount = 0;
		if (arithParam.get(defaultTargetFacilityCountKey) != null) {
			defaultTargetFacilityCount = (int) arithParam
					.get(defaultTargetFacilityCountKey);
		}
		// The first weight name of the network is read even when the caller supplies an impedance,
		// so the network must report at least one weight name.
		String impedanceAttributeName = this.transportationAnalyst
				.getWeightNames(networkDataName)[0];
		if (arithParam.get(impedanceAttributeNameKey) != null) {
			impedanceAttributeName = (String) arithParam
					.get(impedanceAttributeNameKey);
		}
		// Unlike the route resource, directions and routes are off unless they are requested.
		boolean returnDirections = false;
		if (arithParam.get(returnDirectionsKey) != null) {
			returnDirections = (boolean) arithParam.get(returnDirectionsKey);
		}
		boolean returnRoutes = false;
		if (arithParam.get(returnCFRoutesKey) != null) {
			returnRoutes = (boolean) arithParam.get(returnCFRoutesKey);
		}
		String barriers = (String) arithParam.get(barriersKey);
		Point2D[] barrierPoints = ArcGISNAUtil.getPoints(barriers);

		// The same parameter object, with barriers, impedance and the return flags, is shared by
		// every per-incident solve below.
		TransportationAnalystParameter transportationAnalystParameter = ArcGISNAUtil
				.getTAParameter(barrierPoints, impedanceAttributeName,
						returnDirections, returnRoutes);
		ClosestFacilityPaths closestFacilityPaths = new ClosestFacilityPaths();
		// Each incident is solved separately against the full facility set. With 3 incidents and 5
		// facilities there are 3 calls, and their paths are appended in incident order.
		for (int i = 0; i < incidentsPoints.length; i++) {
			ClosestFacilityPaths eachClosestFacilityPaths = this.transportationAnalyst
					.findClosestFacility(facilitiesPoints, incidentsPoints[i],
							defaultTargetFacilityCount, fromFacility,
							defaultCutoff, networkDataName,
							transportationAnalystParameter);
			closestFacilityPaths.addAll(eachClosestFacilityPaths);
		}
		SolveClosestFacilityResult solveClosestFacilityResult = null;
		// An empty result is returned as a map under "error", with code "400", a message and a
		// one-entry details array, instead of being thrown.
		if (closestFacilityPaths == null || closestFacilityPaths.isEmpty()) {
			Map<String, Object> error = new HashMap<String, Object>();
			error.put("code", "400");
			error.put("message", "Unable to complete operation.");
			int j = 0;
			String[] details = new String[1];
			details[j++] = "No solution found";
			error.put("details", details);
			HashMap<String, Object> rs = new HashMap<String, Object>();
			rs.put("error", error);
			return rs;
		} else {
			solveClosestFacilityResult = buildResult(closestFacilityPaths,
					arithParam);
		}
		return solveClosestFacilityResult;
	}

	@Override
	protected Map<String, Class> createArithParamClassMappings() {
		Map<String, Class> arithParamMapping = new HashMap<String, Class>();
		arithParamMapping.put(incidentsKey, String.class);
		arithParamMapping.put(facilitiesKey, String.class);
		arithParamMapping.put(barriersKey, String.class);
		arithParamMapping.put(travelDirectionKey, String.class);
		arithParamMapping.put(defaultCutoffKey, double.class);
		arithParamMapping.put(defaultTargetFacilityCountKey, int.class);
		arithParamMapping.put(impedanceAttributeNameKey, String.class);
		arithParamMapping.put(outSRKey, String.class);
		arithParamMapping.put(returnDirectionsKey, boolean.class);
		arithParamMapping.put(returnCFRoutesKey, boolean.class);

		arithParamMapping.put(returnFacilitiesKey, boolean.class);
		arithParamMapping.put(returnIncidentsKey, boolean.class);
		arithParamMapping.put(returnBarriersKey, boolean.class);
		return arithParamMapping;
	}

	@Override
	public boolean isResourceExist() {
		return ArrayUtils.contains(this.transportationAnalyst
				.getNetworkDataNames(), this.networkDataName);
	}

	@Override
	protected void checkUrlParamValid(Map valuesCaseInsensitive) {
		if (StringUtils
				.isBlank((String) valuesCaseInsensitive.get(incidentsKey))) {
			throw new HttpException(
					Status.CLIENT_ERROR_BAD_REQUEST,
					resource
							.getMessage(
									AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL,
									"closestFacility", incidentsKey));
		}
		if (StringUtils
				.isBlank((String) valuesCaseInsensitive.get(facilitiesKey))) {
			throw new HttpException(
					Status.CLIENT_ERROR_BAD_REQUEST,
					resource
							.getMessage(
									AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL,
									"closestFacility", facilitiesKey));
		}

	}

	/**
	 * Builds one direction per path that has guide items and one route feature per path that has a
	 * route. The two arrays are filled independently, so their lengths and indexes can differ.
	 */
	private SolveClosestFacilityResult buildResult(
			ClosestFacilityPaths<Point2D> closestFacilityPaths,
			Map<String, Object> arithParam) {
		// outSR is resolved once here, and the same output system is used for routes, directions
		// and echoed points.
		PrjCoordSys networkPrj = this.transportationAnalyst
				.getNetworkDataPrj(this.networkDataName);
		PrjCoordSys outPutPrjCoordSys = getOutputPrjCoordSys(networkPrj,
				(String) arithParam.get(outSRKey));
		SolveClosestFacilityResult solveClosestFacilityResult = new SolveClosestFacilityResult();
		List<Direction> directionList = new ArrayList<Direction>();
		List<Feature> routesList = new ArrayList<Feature>();
		for (int i = 0; i < closestFacilityPaths.size(); i++) {
			if (ArrayUtils
					.isNotEmpty(closestFacilityPaths.get(i).pathGuideItems)) {
				Direction direction = this.buildDirection(closestFacilityPaths
						.get(i), networkPrj, outPutPrjCoordSys);
				directionList.add(direction);
			}

			if (closestFacilityPaths.get(i).route != null) {
				Feature routeTempFeature = new Feature();
				Geometry routeGeometry = closestFacilityPaths.get(i).route;
				// Reprojection happens only when the systems differ. With no usable outSR,
				// getOutputPrjCoordSys returns networkPrj itself, so this test is false.
				if (!networkPrj.equals(outPutPrjCoordSys)) {
					routeGeometry = CoordinateConversionTool.convert(
							routeGeometry, networkPrj, outPutPrjCoordSys);
				}
				routeTempFeature.geometry = ArcGISCommontypesConversion
						.getArcGISGeometry(routeGeometry);
				// The spatial reference carries only the EPSG code of the output system.
				routeTempFeature.geometry.spatialReference = new ArcGISSpatialReference(
						outPutPrjCoordSys.epsgCode);
				routesList.add(routeTempFeature);
			}

		}
		// When no path yields directions or routes, the matching result field is left null rather
		// than set to an empty array.
		if (directionList.size() > 0) {
			solveClosestFacilityResult.directions = directionList
					.toArray(new Direction[directionList.size()]);
		}
		if (routesList.size() > 0) {
			Routes routes = new Routes();
			routes.spatialReference = new ArcGISSpatialReference(
					outPutPrjCoordSys.epsgCode);
			routes.geometryType = ArcGISGeometryType.esriGeometryPolyline;
			routes.features = routesList.toArray(new Feature[routesList.size()]);
			solveClosestFacilityResult.routes = routes;
		}
		// Echoed inputs are parsed again from the raw request strings, and each is added only when
		// its flag is present and true.
		if (arithParam.get(returnIncidentsKey) != null
				&& (boolean) arithParam.get(returnIncidentsKey)) {
			Point2D[] incidentsPoints = ArcGISNAUtil.getPoints((String) arithParam
					.get(incidentsKey));
			solveClosestFacilityResult.incidents = ArcGISNAUtil.toPointSet(
					incidentsPoints, networkPrj, outPutPrjCoordSys);
		}

		if (arithParam.get(returnFacilitiesKey) != null
				&& (boolean) arithParam.get(returnFacilitiesKey)) {
			Point2D[] facilitiesPoints = ArcGISNAUtil.getPoints((String) arithParam
					.get(facilitiesKey));
			solveClosestFacilityResult.facilities = ArcGISNAUtil.toPointSet(
					facilitiesPoints, networkPrj, outPutPrjCoordSys);
		}

		if (arithParam.get(returnBarriersKey) != null
				&& (boolean) arithParam.get(returnBarriersKey)) {
			Point2D[] barriersPoints = ArcGISNAUtil.getPoints((String) arithParam
					.get(barriersKey));
			solveClosestFacilityResult.barriers = ArcGISNAUtil.toPointSet(
					barriersPoints, networkPrj, outPutPrjCoordSys);
		}
		return solveClosestFacilityResult;
	}

	/**
	 * Turns one path's guide items into direction features with maneuver type, text and compressed
	 * geometry, and adds a summary whose envelope covers all item bounds. An empty guide list
	 * gives a Direction with no features and no summary.
	 */
	private Direction buildDirection(ClosestFacilityPath<Point2D> path,
			PrjCoordSys networkPrj, PrjCoordSys outPutPrjCoordSys) {

		Direction direction;
		PathGuideItem[] pathGuideItems = path.pathGuideItems;

		if (ArrayUtils.isEmpty(pathGuideItems)) {
			direction = new Direction();
		} else {
			direction = new Direction();
			direction.features = new Direction.Feature[pathGuideItems.length];
			for (int i = 0; i < pathGuideItems.length; i++) {
				direction.features[i] = new Direction.Feature();
				Direction.Attributes attributes = new Direction.Attributes();
				// Both length and time are filled from the same item weight; the summary below
				// does the same with the path weight.
				attributes.length = pathGuideItems[i].weight;
				attributes.time = pathGuideItems[i].weight;
				attributes.text = pathGuideItems[i].description;
				attributes.maneuverType = ArcGISNAUtil.getManeuverType(
						pathGuideItems[i].isStop, pathGuideItems[i].sideType,
						pathGuideItems[i].turnType);
				direction.features[i].attributes = attributes;
				// This replaces the guide item's geometry and bounds in place, so the compressed
				// geometry below and buildEnvelope, called after the loop, are in the output system.
				if (!networkPrj.equals(outPutPrjCoordSys)) {
					pathGuideItems[i].geometry = CoordinateConversionTool
							.convert(pathGuideItems[i].geometry, networkPrj,
									outPutPrjCoordSys);
					pathGuideItems[i].bounds = CoordinateConversionTool.convert(
							pathGuideItems[i].bounds, networkPrj,
							outPutPrjCoordSys);
				}
				direction.features[i].compressedGeometry = ArcGISNAUtil
						.convertToCompressedGeometry(pathGuideItems[i].geometry);
			}
			Direction.Summary summary = new Direction.Summary();
			summary.totalLength = path.weight;
			summary.totalTime = path.weight;
			summary.envelope = buildEnvelope(pathGuideItems);
			direction.summary = summary;
		}
		return direction;
	}

	/**
	 * Requires a non-empty array in which every item has bounds. Each bound is copied before the
	 * union, and the union's leftBottom and rightTop give the min and max corners.
	 */
	private ArcGISEnvelope buildEnvelope(PathGuideItem[] pathGuideItems) {
		ArcGISEnvelope envelope = new ArcGISEnvelope();
		Rectangle2D[] bounds = new Rectangle2D[pathGuideItems.length];
		for (int i = 0; i < pathGuideItems.length; i++) {
			bounds[i] = new Rectangle2D(pathGuideItems[i].bounds.leftBottom,
					pathGuideItems[i].bounds.rightTop);
		}

		Rectangle2D totalBound = Rectangle2D.union(bounds);
		envelope.xmin = totalBound.leftBottom.x;
		envelope.ymin = totalBound.leftBottom.y;
		envelope.xmax = totalBound.rightTop.x;
		envelope.ymax = totalBound.rightTop.y;
		return envelope;
	}

	/**
	 * A JSONException while parsing outSR becomes a 400 HttpException. A null parse result falls
	 * back to the network's own system.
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
		if (outputPrj == null) {
			outputPrj = networkPrj;
		}
		return outputPrj;
	}

	/**
	 * These names are the keys looked up in both the URL values and arithParam;
	 * createArithParamClassMappings gives the expected type of each.
	 */
	private static final String incidentsKey = "incidents";
	private static final String facilitiesKey = "facilities";
	private static final String travelDirectionKey = "travelDirection";
	private static final String defaultCutoffKey = "defaultCutoff";
	private static final String defaultTargetFacilityCountKey = "defaultTargetFacilityCount";
	private static final String barriersKey = "barriers";
	private static final String impedanceAttributeNameKey = "impedanceAttributeName";

	private static final String returnDirectionsKey = "returnDirections";
	private static final String returnCFRoutesKey = "returnCFRoutes";
	private static final String returnFacilitiesKey = "returnFacilities";
	private static final String returnIncidentsKey = "returnIncidents";
	private static final String returnBarriersKey = "returnBarriers";
	private static final String outSRKey = "outSR";
}
