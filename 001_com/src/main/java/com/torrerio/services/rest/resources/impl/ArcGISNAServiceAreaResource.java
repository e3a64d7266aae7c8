/*
 * Answers a network service area request. Facility points, optional barrier points and a
 * comma-separated list of break values are read from the parameters, and each facility is paired
 * with every break. The transportation analyst then computes one region per pair on the named
 * network data. Regions are reprojected when the requested output system differs from the network
 * data's, and are returned as polygon features tagged with their facility's index. The constructor
 * resolves the network data name and analyst once, so existence checks and solving use the same
 * pair.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.agsrest.commontypes.ArcGISGeometryType;
import com.torrerio.services.agsrest.commontypes.Feature;
import com.torrerio.services.agsrest.commontypes.Routes;
import com.torrerio.services.agsrest.commontypes.SolveAreaResult;
import com.torrerio.services.agsrest.util.ArcGISCommontypesConversion;
import com.torrerio.services.components.TransportationAnalyst;
import com.torrerio.services.components.commontypes.ArcGISSpatialReference;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.ServiceAreaResult;
import com.torrerio.services.components.commontypes.ServiceAreaResults;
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
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONException;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public class ArcGISNAServiceAreaResource extends ArcGISSimpleAlgorithmResultResourceBase {

	private static final String FACILITIES_KEY = "facilities";
	private static final String BARRIERS_KEY = "barriers";
	private static final String DEFAULT_BREAKS_KEY = "defaultBreaks";
	private static final String TRAVEL_DIRECTION_KEY = "travelDirection";
	private static final String IMPEDANCE_ATTRIBUTE_NAME_KEY = "ImpedanceAttributeName";
	private static final String RETURN_BARRIERS_KEY = "ReturnBarriers";
	private static final String RETURN_FACILITIES_KEY = "returnFacilities";
	private static final String OUT_SR_KEY = "outSR";
	/**
	 * Both are taken from ArcGISNAUtil in the constructor and used by every later call.
	 */
	private String networkDataName;
	private TransportationAnalyst transportationAnalyst;


	public ArcGISNAServiceAreaResource(Context context, Request request, Response response) {
		super(context, request, response);
		ArcGISNAUtil arcGISNAUtil = new ArcGISNAUtil(this);
		networkDataName = arcGISNAUtil.getNetworkDataName();
		this.transportationAnalyst = arcGISNAUtil.getTransportationAnalyst();
	}

	@Override
	public boolean isResourceExist() {
		// The resource exists only when the analyst lists this network data name among its network
		// data names.
		return ArrayUtils.contains(transportationAnalyst.getNetworkDataNames(),networkDataName);
	}

	@Override
	protected Map<String, Class> createArithParamClassMappings() {
		// Declares the type each request parameter is converted to. The two return flags become
		// booleans; everything else stays a string and is parsed in this class.
		Map<String, Class> paramClasses = new HashMap<>();
		paramClasses.put(FACILITIES_KEY, String.class);
		paramClasses.put(BARRIERS_KEY, String.class);
		paramClasses.put(DEFAULT_BREAKS_KEY, String.class);
		paramClasses.put(TRAVEL_DIRECTION_KEY, String.class);
		paramClasses.put(RETURN_BARRIERS_KEY, boolean.class);
		paramClasses.put(RETURN_FACILITIES_KEY, boolean.class);
		paramClasses.put(IMPEDANCE_ATTRIBUTE_NAME_KEY, String.class);
		paramClasses.put(OUT_SR_KEY, String.class);
		return paramClasses;
	}

	@Override
	protected void checkUrlParamValid(Map paramsMap) {
		// Facilities and breaks are the only parameters checked here, and a blank value for either
		// gives a 400.
		if (StringUtils.isBlank((String) paramsMap.get(FACILITIES_KEY))) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resource.getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL, "SolveRoute", FACILITIES_KEY));
		}
		if (StringUtils.isBlank((String) paramsMap.get(DEFAULT_BREAKS_KEY))) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resource.getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL, "SolveRoute", DEFAULT_BREAKS_KEY));
		}
	}

	@Override
	protected Object runArithMetic(Map<String, Object> paramsMap) {
		Point2D[] facilities = ArcGISNAUtil.getPoints((String) paramsMap.get(FACILITIES_KEY));
		Point2D[] barriers = ArcGISNAUtil.getPoints((String) paramsMap.get(BARRIERS_KEY));
		double[] breaks = parseBreaks((String) paramsMap.get(DEFAULT_BREAKS_KEY));
		String impedanceField = (String) paramsMap.get(IMPEDANCE_ATTRIBUTE_NAME_KEY);
		// With no impedance field given, the first weight name the analyst reports for this
		// network data is used.
		if (StringUtils.isBlank(impedanceField)) {
			String[] weightFieldNames = transportationAnalyst.getWeightNames(networkDataName);
			impedanceField = weightFieldNames[0];
		}
		// 网络数据坐标系和输出坐标系，后面还要用
		PrjCoordSys netDataPrj = transportationAnalyst.getNetworkDataPrj(networkDataName);
		// This falls back to the network data system when the outSR value yields no coordinate
		// system.
		PrjCoordSys outSR = getOutputPrjCoordSys(netDataPrj, (String) paramsMap.get(OUT_SR_KEY));
		ServiceAreaResults<Point2D> serviceAreaResults = solveServiceArea(facilities, barriers, breaks, impedanceField, (String) paramsMap.get(TRAVEL_DIRECTION_KEY));
		SolveAreaResult solveAreaResult = new SolveAreaResult();
		solveAreaResult.saPolygons = new Routes.Area();
		solveAreaResult.saPolygons.geometryType = ArcGISGeometryType.esriGeometryPolygon;
		// The EPSG code here is the same output system that toFeatures reprojects regions into.
		solveAreaResult.saPolygons.spatialReference = new ArcGISSpatialReference(outSR.epsgCode);
		solveAreaResult.saPolygons.features = toFeatures(serviceAreaResults, facilities, netDataPrj, outSR);

		Boolean returnFacilities = (Boolean) paramsMap.get(RETURN_FACILITIES_KEY);
		// The flag is tested against the map before the unboxed value is used, since an absent
		// flag would make the boolean test throw a NullPointerException.
		if (paramsMap.get(RETURN_FACILITIES_KEY) != null && returnFacilities){
			solveAreaResult.facilities = ArcGISNAUtil.toPointSet(facilities, netDataPrj, outSR);
		}

		Boolean returnBarriers = (Boolean) paramsMap.get(RETURN_BARRIERS_KEY);
		if (paramsMap.get(RETURN_BARRIERS_KEY) != null && returnBarriers) {
			solveAreaResult.barriers = ArcGISNAUtil.toPointSet(barriers, netDataPrj, outSR);
		}
		return solveAreaResult;
	}

	/**
	 * Flattens facilities × breaks into parallel arrays because findServiceArea takes one break
	 * per center. With facilities A, B and breaks 5, 10, the centers are A, A, B, B and the breaks
	 * are 5, 10, 5, 10, giving four regions in all. An empty facility or break array gives size 0
	 * and empty inputs. The direction string sets the from-event flag through
	 * ArcGISNAUtil.isFromEvent, while barriers and the weight field go into the analyst parameter.
	 */
	private ServiceAreaResults<Point2D> solveServiceArea(Point2D[] facilities, Point2D[] barriers, double[] breaks, String weightField, String timeOrDist) {

		int size = facilities.length * breaks.length;
		Point2D[] sourceCenters = new Point2D[size];
		double[] breaks2 = new double[size];
		int index = 0;
		for (int i = 0; i < facilities.length; i++) {
			for (int j = 0; j < breaks.length; j++) {
				sourceCenters[index] = facilities[i];
				breaks2[index] = breaks[j];
				index += 1;
			}
		}
		TransportationAnalystParameter parameter = ArcGISNAUtil.getTAParameter(barriers, weightField);
		return this.transportationAnalyst.findServiceArea(sourceCenters,
				breaks2, ArcGISNAUtil.isFromEvent(timeOrDist), false, networkDataName, parameter);

	}

	/**
	 * Returns the system parsed from oSR, or netDataSRS when parsing yields null. Malformed JSON
	 * becomes a 400 carrying the parser's message.
	 */
	private PrjCoordSys getOutputPrjCoordSys(PrjCoordSys netDataSRS, String oSR) {
		try {
			PrjCoordSys temSR = ArcGISCommontypesConversion.getPrjCoordSysFromSR(oSR);
			if (temSR != null) {
				return temSR;
			}
		} catch (JSONException e) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resource.getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL, "Query", e.getMessage()), e);
		}
		return netDataSRS;
	}

	private Feature[] toFeatures(ServiceAreaResults<Point2D> serviceAreaResults, Point2D[] facilities, PrjCoordSys netDatasetSRS, PrjCoordSys outSRS) {
		List<Feature> featuresList = new ArrayList<>();
		for (ServiceAreaResult serviceAreaResult : serviceAreaResults) {
			Feature feature = new Feature();
			Geometry serviceRegion = serviceAreaResult.serviceRegion;
			// Reprojection is skipped when both systems are equal, which leaves the region in
			// network data coordinates.
			if (!netDatasetSRS.equals(outSRS)) {
				serviceRegion = CoordinateConversionTool.convert(serviceRegion, netDatasetSRS, outSRS);
			}
			feature.geometry = ArcGISCommontypesConversion.getArcGISGeometry(serviceRegion);
			feature.attributes = new HashMap<>();
			// FacilityID is the position of the region's supply center in the request's facility
			// array, found with equals. Duplicate facilities therefore both report the first
			// index, and a center not in the array gives -1.
			feature.attributes.put("FacilityID", ArrayUtils.indexOf(facilities, (Point2D) serviceAreaResult.getSupplyCenter()));
			featuresList.add(feature);
		}
		return featuresList.toArray(new Feature[featuresList.size()]);
	}

	/**
	 * Splits on commas and drops any item NumberUtils does not accept as a number, so "5,abc,10"
	 * yields {5.0, 10.0}. An empty or null string yields an empty array.
	 */
	private double[] parseBreaks(String breaksString) {
		if (StringUtils.isEmpty(breaksString)) {
			return new double[0];
		}
		String[] breakStrings = breaksString.split(",");
		List<Double> list = new ArrayList<>();
		for (String breakItem : breakStrings) {
			if (NumberUtils.isCreatable(breakItem)) {
				list.add(Double.parseDouble(breakItem));
			}
		}
		return ArrayUtils.toPrimitive(list.toArray(new Double[list.size()]));
	}

}
