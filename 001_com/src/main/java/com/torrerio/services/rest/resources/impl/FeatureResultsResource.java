/*
 * Serves a "getFeature" query over datasets through Restlet, answering GET and HEAD.
 * getRequestEntityObject adds the service name to the parsed parameter map.
 * checkRequestEntityObjectValid then rejects any map that lacks the fields its mode needs, with
 * HTTP 400. runArithmetic passes a valid map to DataUtil, which builds the feature URI list.
 * runArithmetic also keeps the map in arithParamMapping, so getCustomVariableMap can later expose
 * its hasGeometry value.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.AggregationParameter;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.providers.InvalidLicenseException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.GetFeatureMode;
import com.torrerio.services.rest.resource.DataRestResource;
import com.torrerio.services.rest.resources.AlgorithmResultSetResource;
import com.torrerio.services.rest.util.DataUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class FeatureResultsResource extends AlgorithmResultSetResource {

    /**
     * Algorithm name that getArithName hands back to the superclass for this resource.
     */
    public static final String FEATURERESULTARITHNAME = "getFeature";
    /**
     * Messages and log text are looked up by key in this resource bundle, so the exception texts
     * below depend on its entries.
     */
    private static ResourceManager resourceManager = new ResourceManager("resource.DataRestResourceResource");
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
    private static LocLogger logger = loggerFactory.getLocLogger(FeatureResultsResource.class);

    private DataUtil dataUtil;
    /**
     * Null until runArithmetic runs on this instance; getCustomVariableMap adds hasGeometry only
     * once it is set.
     */
    private Map arithParamMapping;

    /**
     * Only GET and HEAD are declared as supported operations. DataUtil is built with this
     * resource.
     */
    public FeatureResultsResource(Context context, Request request, Response response) {
        super(context, request, response);
        List<String> methods = new ArrayList<>();
        methods.add("GET");
        methods.add("HEAD");
        addSupportedOperations(methods);
        this.dataUtil = new DataUtil(this);
    }

    /**
     * Checks run in a fixed order and the first failing one throws an HttpException with status
     * 400. The argument is cast to Map, so it must be a Map.
     */
    public final void checkRequestEntityObjectValid(Object obj) {
        Map paramMap = (Map) obj;
        // An empty map gets the entity-to-object failure message. getRequestEntityObject leaves
        // empty maps empty, so this check still fires for them.
        if (paramMap.isEmpty()) {
            HttpException exception = new HttpException(resourceManager.getMessage(DataRestResource.FEATURERESULTS_GETENTITY_ENTITYTOOBJ_FAIL));
            exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw exception;
        }
        // Any non-null errormessage entry rejects the request. The value "JSONException" selects
        // the JSON format message, and every other value selects the JSON content message.
        if (paramMap.get("errormessage") != null) {
            if (paramMap.get("errormessage").equals("JSONException")) {
                HttpException exception = new HttpException(resourceManager.getMessage(DataRestResource.FEATURERESULTS_CHECKENTITY_JSONFORMAT_ERROR));
                exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
                throw exception;
            } else {
                HttpException exception = new HttpException(resourceManager.getMessage(DataRestResource.FEATURERESULTS_CHECKENTITY_JSONCONTENT_ERROR));
                exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
                throw exception;

            }
        }
        if (paramMap.get("getFeatureMode") == null) {
            HttpException exception = new HttpException(resourceManager.getMessage(DataRestResource.FEATURERESULTS_CHECKENTITY_PARAM_NULL, "getFeatureMode"));
            exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw exception;
        }
        if (paramMap.get("datasetNames") == null) {
            HttpException exception = new HttpException(resourceManager.getMessage(DataRestResource.FEATURERESULTS_CHECKENTITY_PARAM_NULL, "datasetNames"));
            exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw exception;
        }


        // The mode is cast from the map, so it must already be a GetFeatureMode. In ID mode, ids
        // must be present and non-null: {getFeatureMode: ID, datasetNames: [...]} with no ids
        // fails here.
        GetFeatureMode mode = (GetFeatureMode) paramMap.get("getFeatureMode");
        if (mode.equals(GetFeatureMode.ID) && !(paramMap.containsKey("ids") && paramMap.get("ids") != null)) {
            HttpException exception = new HttpException(resourceManager.getMessage(DataRestResource.FEATURERESULTS_CHECKENTITY_IDS_NULL));
            exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw exception;
        }
        // SQL mode needs a non-null queryParameter. Its attributeFilter is screened by
        // Tool.containsSqlInjection only when it is not blank.
        if (mode.equals(GetFeatureMode.SQL)) {
            if (!(paramMap.containsKey("queryParameter") && paramMap.get("queryParameter") != null)) {
                HttpException exception = new HttpException(resourceManager.getMessage(DataRestResource.FEATURERESULTS_CHECKENTITY_QUERYPARAM_NULL));
                exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
                throw exception;
            } else {
                QueryParameter queryParameter = (QueryParameter) paramMap.get("queryParameter");
                if (StringUtils.isNotBlank(queryParameter.attributeFilter)) {
                    if (Tool.containsSqlInjection(queryParameter.attributeFilter)) {
                        throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(DataRestResource.FEATURERESULTS_SQLNOTVALID));
                    }
                }
            }
        }

        // The bounds, bufferDistance, geometry, attributeFilter and spatialQueryMode checks use
        // containsKey only, so a key that maps to null passes them.
        if (mode.equals(GetFeatureMode.BOUNDS) || mode.equals(GetFeatureMode.BOUNDS_ATTRIBUTEFILTER)) {
            if (!paramMap.containsKey("bounds")) {
                HttpException exception = new HttpException(resourceManager.getMessage(DataRestResource.FEATURERESULTS_CHECKENTITY_BOUNDS_NULL));
                exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
                throw exception;
            }
        }
        if (mode.equals(GetFeatureMode.BUFFER) || mode.equals(GetFeatureMode.BUFFER_ATTRIBUTEFILTER)) {
            if (!paramMap.containsKey("bufferDistance")) {
                HttpException exception = new HttpException(resourceManager.getMessage(DataRestResource.FEATURERESULTS_CHECKENTITY_BUFFERDISTANCE_NULL));
                exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
                throw exception;
            }
        }

        // Both buffer modes and both spatial modes need a geometry. Buffer modes also need
        // bufferDistance, and spatial modes also need spatialQueryMode.
        if (mode.equals(GetFeatureMode.BUFFER) || mode.equals(GetFeatureMode.BUFFER_ATTRIBUTEFILTER)
                || mode.equals(GetFeatureMode.SPATIAL) || mode.equals(GetFeatureMode.SPATIAL_ATTRIBUTEFILTER)) {
            if (!paramMap.containsKey("geometry")) {
                HttpException exception = new HttpException(resourceManager.getMessage(DataRestResource.FEATURERESULTS_CHECKENTITY_GEOMETRY_NULL));
                exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
                throw exception;
            }
        }
        if (mode.equals(GetFeatureMode.BUFFER_ATTRIBUTEFILTER) || mode.equals(GetFeatureMode.SPATIAL_ATTRIBUTEFILTER)) {
            if (!paramMap.containsKey("attributeFilter")) {
                HttpException exception = new HttpException(resourceManager.getMessage(DataRestResource.FEATURERESULTS_CHECKENTITY_ATTRIBUTEFILTER_NULL));
                exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
                throw exception;
            }
        }
        if (mode.equals(GetFeatureMode.SPATIAL) || mode.equals(GetFeatureMode.SPATIAL_ATTRIBUTEFILTER)) {
            if (!paramMap.containsKey("spatialQueryMode")) {
                HttpException exception = new HttpException(resourceManager.getMessage(DataRestResource.FEATURERESULTS_CHECKENTITY_SPATIALQUERYMODE_NULL));
                exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
                throw exception;
            }
        }
        // The top-level attributeFilter is screened in every mode, but only when it is a non-blank
        // String.
        Object attributeFilter = paramMap.get("attributeFilter");
        if (attributeFilter instanceof String && StringUtils.isNotBlank((String) attributeFilter)) {
            if (Tool.containsSqlInjection((String) attributeFilter)) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(DataRestResource.FEATURERESULTS_SQLNOTVALID));
            }
        }


    }

    protected final String getArithName() {
        return FEATURERESULTARITHNAME;
    }

    /**
     * The map is stored before validation, so a rejected request still leaves it in
     * arithParamMapping. Validation errors are thrown outside the try and keep their 400 status.
     */
    public Object runArithmetic(Map atrithParamMapping) {
        this.arithParamMapping = atrithParamMapping;
        checkRequestEntityObjectValid(atrithParamMapping);
        Object arithExcuteObj = null;
        try {
            // Whether a new resource is being created is passed to DataUtil together with the URL
            // parameters and the root reference.
            boolean isCreatingResource = creatingResourceReturn();
            arithExcuteObj = dataUtil.getFeatureUriList(atrithParamMapping, isCreatingResource, getURLParameter(), getRootRefString());
        } catch (InvalidLicenseException e) {
            throw new HttpException(Status.SERVER_ERROR_SERVICE_UNAVAILABLE, e.getMessage(), e);
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }


        return arithExcuteObj;
    }

    /**
     * Pairs each request key with the Java type its value should have. bufferDistance,
     * maxFeatures, the EPSG codes and hasGeometry use primitive types, while datasetNames and ids
     * use String arrays.
     */
    public final Map<String, Class> createArithParamClassMappings() {
        Map<String, Class> paraMap = new HashMap<>();
        paraMap.put("getFeatureMode", GetFeatureMode.class);
        paraMap.put("datasetNames", String[].class);
        paraMap.put("ids", String[].class);
        paraMap.put("bounds", Rectangle2D.class);
        paraMap.put("geometry", Geometry.class);
        paraMap.put("bufferDistance", double.class);
        paraMap.put("attributeFilter", String.class);
        paraMap.put("spatialQueryMode", SpatialQueryMode.class);
        paraMap.put("queryParameter", QueryParameter.class);
        paraMap.put("maxFeatures", int.class);
        paraMap.put("sourceEpsgCode", int.class);
        paraMap.put("sourcePrj", PrjCoordSys.class);
        paraMap.put("targetPrj", PrjCoordSys.class);
        paraMap.put("targetEpsgCode", int.class);
        paraMap.put("hasGeometry", boolean.class);
        paraMap.put("aggregations", AggregationParameter.class);
        return paraMap;
    }

    /**
     * Lists the child resources under "featureResult" for the current service name. The finally
     * block logs the exit message even when the lookup throws.
     */
    @Override
    public final Object getResourceContent() {
        try {
            logger.debug("enter getResourceContent ");

            return getChildResourceInfos("featureResult", "com.torrerio.server.host.webapp.request.servicename", getServiceName());
        } finally {

            logger.debug("end getResourceContent ");
        }

    }

    /**
     * Adds hasGeometry from the last run's parameters to the superclass variables. The value is
     * null when the request did not include it.
     */
    @Override
    public Map<String, Object> getCustomVariableMap() {
        Map<String, Object> customVariableMap = super.getCustomVariableMap();
        if (arithParamMapping != null) {
            customVariableMap.put("hasGeometry", arithParamMapping.get("hasGeometry"));
        }
        return customVariableMap;
    }

    /**
     * Reports the resource as always existing, whatever the request holds.
     */
    @Override
    public final boolean isResourceExist() {
        return true;
    }

    /**
     * The service name is stored under the same attribute key it is read from. Only non-empty Map
     * entities receive it, so an empty body still fails the emptiness check.
     */
    @Override
    public Object getRequestEntityObject() {
        Object entity = super.getRequestEntityObject();
        if (entity instanceof Map && !((Map) entity).isEmpty()) {
            ((Map) entity).put("com.torrerio.server.host.webapp.request.servicename", getServiceName());
        }
        return entity;
    }

    /**
     * String form of the request's root reference, passed to DataUtil for building feature URIs.
     */
    private String getRootRefString() {
        Reference ref = getRequest().getRootRef();
        return ref.toString();
    }

    /**
     * Read from the request attributes; the result is null when that attribute is absent.
     */
    private String getServiceName() {
        return (String) getRequest().getAttributes().get("com.torrerio.server.host.webapp.request.servicename");
    }
}
