/*
 * Reads the geometries parameter and merges the pair with the static Geometrist.union, not with
 * the geometry component. The one-element list then goes to getGeometryResults, so the output form
 * follows the type of the union. checkUrlParamValid requires only geometries, so sr may be absent.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.agsrest.util.ArcGISCommontypesConversion;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.impl.GeometryComponentImpl;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.AGSResource;
import com.torrerio.services.util.Geometrist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * Runs union on exactly two input geometries and returns the result in the grouped ArcGIS
 * result form.
 */
public class ArcGISGeoUnionResource extends ArcGISGeoResourceBase {
	
	private final static String GEOMETRIES_KEY="geometries";
	
	private final static String SR_KEY="sr";
	
	
	/**
	 * This field hides the base class field of the same name; union does not use it, but the
	 * constructor and runArithMetic still fill and check it.
	 */
	protected GeometryComponentImpl geometryComponentImpl;
	
	public ArcGISGeoUnionResource(Context context, Request request, Response response) {
		super(context, request, response);
		if(geometryComponentImpl == null){
			geometryComponentImpl = getGeometryComponent();
		}
	}

	@Override
	protected Object runArithMetic(Map<String, Object> arithParams) {
		if(geometryComponentImpl == null){
            geometryComponentImpl = getGeometryComponent();
        }
        if(geometryComponentImpl == null){
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "No valid GeometryProvider!");
        }
		String geometriesStr = (String) arithParams.get(GEOMETRIES_KEY);
		List<Geometry> geometries = ArcGISCommontypesConversion.getGeometries(geometriesStr);

		String srJson = (String) arithParams.get(SR_KEY);
		if(StringUtils.isNotBlank(srJson)){

			ArcGISCommontypesConversion.getPrjCoordSysFromSR(srJson);
		}
		
			List<Geometry> geosResult = new ArrayList<Geometry>();
			// only a pair of geometries is processed
			if(geometries.size()==2)
			{
				// For any count other than two, the list stays empty and getGeometryResults
				// returns null. For example, three geometries give a null result, not an error.
				geosResult.add(Geometrist.union(geometries.get(0), geometries.get(1)));
			}

			return getGeometryResults(geosResult);
	}

	protected Map<String, Class> createArithParamClassMappings() {
		Map<String, Class> classes = new HashMap<String, Class>();
		classes.put(GEOMETRIES_KEY, String.class);
		classes.put(SR_KEY, String.class);
		return classes;
	}

	@Override
	public boolean isResourceExist() {
		return true;
	}

	@Override
	protected void checkUrlParamValid(Map arithParams) {
		String geometriesStr = (String) arithParams.get(GEOMETRIES_KEY);
		// Only a blank geometries value is rejected here with 400 Bad Request; a non-blank value
		// that parses to the wrong number of geometries still reaches runArithMetic.
		if (StringUtils.isBlank(geometriesStr)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resource.getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL, "intersect", "param illegal"));
		}
	}
	
}
