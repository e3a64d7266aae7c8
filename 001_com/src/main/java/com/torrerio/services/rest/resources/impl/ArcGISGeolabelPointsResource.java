/*
 * Computes label points for polygons given in a request. The polygons string is parsed into
 * regions and passed to geometryComponentImpl.getLabelPoints. Each result geometry is then
 * converted to an ArcGIS geometry, and only the points among them are copied into an
 * ArcGISLabelPointsResult. checkUrlParamValid rejects a blank polygons value with a 400 before
 * runArithMetic parses it.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.agsrest.commontypes.ArcGISGeometry;
import com.torrerio.services.agsrest.commontypes.ArcGISLabelPoint;
import com.torrerio.services.agsrest.commontypes.ArcGISLabelPointsResult;
import com.torrerio.services.agsrest.commontypes.ArcGISPoint2D;
import com.torrerio.services.agsrest.util.ArcGISCommontypesConversion;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.AGSResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public class ArcGISGeolabelPointsResource extends ArcGISGeoResourceBase {

	private static final String POLYGONS_KEY = "polygons";
	private static final String SR_KEY = "sr";

	public ArcGISGeolabelPointsResource(Context context, Request request, Response response) {
		super(context, request, response);
	}

	@Override
	protected Object runArithMetic(Map<String, Object> params) {
		// Raw List whose element type is whatever getArcPolygons returns; it goes unchanged into
		// getLabelPoints.
		List geoRegions = ArcGISCommontypesConversion.getArcPolygons((String) params.get(POLYGONS_KEY));

		GeometrySpatialAnalystResultSetting setting = new GeometrySpatialAnalystResultSetting();
		// Asks for geometries in the results; resultGeometry is the only field this method reads
		// from them.
		setting.returnGeometry = true;
		List<GeometrySpatialAnalystResult> analystresults = geometryComponentImpl.getLabelPoints(geoRegions, setting);

		List<Geometry> results = new ArrayList<Geometry>();
		for (GeometrySpatialAnalystResult geometrySpatialAnalystResult : analystresults) {
			results.add(geometrySpatialAnalystResult.resultGeometry);
		}
		return this.toPointResult(results);
	}

	private ArcGISLabelPointsResult toPointResult(List<Geometry> analysePoints) {
		List<ArcGISPoint2D> pointList = new ArrayList<ArcGISPoint2D>();

		for (Geometry analysePoint : analysePoints) {
			ArcGISGeometry arcGeometry = ArcGISCommontypesConversion.getArcGISGeometry(analysePoint);
			// Results that convert to null or to a non-point geometry are dropped, so the output
			// can be shorter than the polygon list; e.g. 3 polygons whose second result is not a
			// point give 2 label points, and index correspondence with the input is lost.
			if (arcGeometry != null && arcGeometry instanceof ArcGISPoint2D) {
				pointList.add((ArcGISPoint2D) arcGeometry);
			}
		}

		ArcGISLabelPointsResult labelPointsResult = new ArcGISLabelPointsResult();
		// Sized after filtering, so the loop below fills every slot.
		labelPointsResult.labelPoints = new ArcGISLabelPoint[pointList.size()];
		for (int i = 0; i < pointList.size(); i++) {
			labelPointsResult.labelPoints[i] = new ArcGISLabelPoint();
			labelPointsResult.labelPoints[i].x = pointList.get(i).x;
			labelPointsResult.labelPoints[i].y = pointList.get(i).y;
		}
		return labelPointsResult;
	}

	/**
	 * Declares the parameter names and the types their values are read as; both are strings here.
	 */
	protected Map<String, Class> createArithParamClassMappings() {
		Map<String, Class> mapper = new HashMap<String, Class>();
		mapper.put(POLYGONS_KEY, String.class);
		mapper.put(SR_KEY, String.class);
		return mapper;
	}

	@Override
	public boolean isResourceExist() {
		return true;
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected void checkUrlParamValid(Map params) {
		// Only a missing or blank polygons value is rejected here; its content is parsed later in
		// runArithMetic.
		if (StringUtils.isBlank((String) params.get(POLYGONS_KEY))) {
			throw new HttpException(
					Status.CLIENT_ERROR_BAD_REQUEST,
					resource.getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL, "AreaAndLength", "param illegal"));
		}
	}
}
