/*
 * Renders a map image in which chosen geometries are highlighted on a tracking layer. The URL must
 * give either a stored highlight target set or a query result id. getMapParameterForCurrentRequest
 * loads that object from the temporary object repository, or runs the query again from its stored
 * parameters, and turns it into highlight targets. It can convert them to a requested coordinate
 * system and then attaches them to the map parameter built by the base class. When the request
 * sets no scale, view bounds or cacheEnabled, the view is fitted to the targets. PNG is the only
 * image format offered.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.HighlightTarget;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.TrackingLayer;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.TempObjRepository;
import com.torrerio.services.rest.commontypes.ImageResourceType;
import com.torrerio.services.rest.resource.MapRestResource;
import com.torrerio.services.rest.util.MappingUtil;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Status;

/**
 * 标注影像的Rest资源
 */
public class HighlightImageResource extends ImageResourceBase {
    /**
     * URL parameter keys, also copied into the template variables by getCustomVariableMap.
     */
    private static final String highlightTargetSetIdKey = "highlightTargetSetID";
    private static final String queryResultIdKey = "queryResultID";


    public HighlightImageResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    protected Map<String, Class> createArithParamClassMappings() {
        // Adds the highlight parameters to the base mappings; scale maps to primitive double.
        Map<String, Class> map = super.createArithParamClassMappings();
        map.put(HighlightImageResource.highlightTargetSetIdKey, String.class);
        map.put(HighlightImageResource.queryResultIdKey, String.class);
        map.put("style", Style.class);
        map.put("center", Point2D.class);
        map.put("scale", Double.TYPE);
        map.put("viewBounds", Rectangle2D.class);
        return map;
    }

    @Override
    protected void checkUrlParamValid(Map params) {
        if (params == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    mapMessage.getMessage(MapRestResource.paramNull.name(), "params"));
        }
        String highlightTargetSetId = (String) params.get(HighlightImageResource.highlightTargetSetIdKey);
        String queryResultId = (String) params.get(HighlightImageResource.queryResultIdKey);

        // Passes when at least one id is non-null and non-empty; for example an empty
        // highlightTargetSetID with no queryResultID is rejected with 400.
        if ((highlightTargetSetId == null || highlightTargetSetId.equals("")) && (queryResultId == null || queryResultId.equals(""))) {
            throw new HttpException(
                    Status.CLIENT_ERROR_BAD_REQUEST,
                    mapMessage.getMessage(MapRestResource.HighlightImageResourceParamsNull));
        }
    }

    @Override
    protected MapParameter getMapParameterForCurrentRequest(Map params) {
        if (params == null) {
            throw new IllegalArgumentException(mapMessage.getMessage(MapRestResource.paramNull.name(), "params"));
        }
        TempObjRepository tempObjRepository = this.getRestContext().getTempObjRepository();

        List highlightTargetSet = null;
        QueryResult queryResult = null;

        // When both ids are present the highlight target set is used and queryResultID is ignored;
        // ids are trimmed before lookup.
        if (params.containsKey(highlightTargetSetIdKey) && params.get(highlightTargetSetIdKey) != null) {
            String highlightID = ((String) params.get(highlightTargetSetIdKey)).trim();
            Object result = tempObjRepository.get("highlightTargetSet", highlightID);
            // The stored object must be a List; anything else, including nothing stored, gives
            // 400.
            if (!(result instanceof List)) {
                throw new HttpException(
                        Status.CLIENT_ERROR_BAD_REQUEST,
                        mapMessage.getMessage(MapRestResource.HighlightImageResourceParamHighlightTargetSetIDEntityNotList.name(), highlightID));
            }
            highlightTargetSet = (List) result;
        } else if (params.containsKey(queryResultIdKey) && params.get(queryResultIdKey) != null) {
            String queryResultID = ((String) params.get(queryResultIdKey)).trim();
            Object result = tempObjRepository.getArithResult("queryResult", queryResultID);
            // A stored QueryResult is used as it is, without querying again.
            if (result instanceof QueryResult) {
                queryResult = (QueryResult) result;
            } else {
                // no stored result: run the query again from its stored parameters
                Map arithParams = (Map) tempObjRepository.getArithParam("queryResult", queryResultID);
                // Null or empty stored parameters mean the id is unknown, which gives 400.
                if (arithParams == null || arithParams.size() <= 0) {
                    throw new HttpException(
                            Status.CLIENT_ERROR_BAD_REQUEST,
                            mapMessage.getMessage(MapRestResource.HighlightImageResourceParamQueryResultIDEntityNotExit.name(), queryResultID));
                }
                MappingUtil mapUtil = new MappingUtil(this);
                // Runs the query again against this map with the stored parameters.
                queryResult = mapUtil.query(mapName, arithParams);
            }
        }


        TrackingLayer trackingLayer = new TrackingLayer();
        List<HighlightTarget> highlightTargetSets = new ArrayList<HighlightTarget>();

        // Stored targets are copied one at a time, and each element is cast to HighlightTarget; an
        // element of another type throws ClassCastException.
        if (highlightTargetSet != null) {
            for (int i = 0; i < highlightTargetSet.size(); i++) {
                highlightTargetSets.add((HighlightTarget) highlightTargetSet.get(i));
            }
        } else if (queryResult != null) {
            // A query result becomes a single target that holds all its geometries and takes the
            // style from the URL, which may be null.
            HighlightTarget target = new HighlightTarget();
            Style style = (Style) params.get("style");
            List<Geometry> geometries = new ArrayList<Geometry>();
            Recordset[] recordsets = queryResult.recordsets;
            if (recordsets != null && recordsets.length != 0) {
                for (int i = 0; i < recordsets.length; i++) {
                    Recordset recordset = recordsets[i];
                    // Null recordsets, features and geometries are skipped; for example,
                    // recordsets with 3 and 2 features, one of them without geometry, give one
                    // target with 4 geometries.
                    if (recordset != null && recordset.features != null && recordset.features.length != 0) {
                        for (int k = 0; k < recordset.features.length; k++) {
                            Feature feature = recordset.features[k];
                            if (feature != null && feature.geometry != null) {
                                geometries.add(feature.geometry);
                            }
                        }
                    }
                }
            }
            Geometry[] result = new Geometry[geometries.size()];
            for (int i = 0; i < geometries.size(); i++) {
                result[i] = geometries.get(i);
            }
            target.geometries = result;
            target.style = style;

            highlightTargetSets.add(target);
        }
        // If neither source was loaded, the tracking layer gets an empty list.
        trackingLayer.highlightTargets = highlightTargetSets;

        MapParameter mapParameter = super.getMapParameterForCurrentRequest(params);
        if (params.get("prjCoordSys") != null) {
            PrjCoordSys dstPrjCoordSys;
            dstPrjCoordSys = (PrjCoordSys) params.get("prjCoordSys");
            // A target system given only by a positive EPSG code is looked up as a full definition
            // before conversion.
            if (dstPrjCoordSys != null && dstPrjCoordSys.coordSystem == null
                    && dstPrjCoordSys.epsgCode > 0) {
                dstPrjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(dstPrjCoordSys.epsgCode);
            }
            // Each geometry is passed to the conversion with the default map's coordinate system
            // and the requested one.
            reprojectHighlightTargets(trackingLayer, getDefaultMapParameter().prjCoordSys, dstPrjCoordSys);
        }
        mapParameter.trackingLayer = trackingLayer;

        // Only when the client set none of cacheEnabled, scale and viewBounds are the targets
        // required to have geometry and the view bounds taken from them; otherwise the request's
        // own view settings stand.
        if (params.get("cacheEnabled") == null
                && params.get("scale") == null && params.get("viewBounds") == null) {
            MappingUtil mappingUtil = new MappingUtil(this);
            this.checkHighlightTargetsHaveGeometry(trackingLayer);
            mappingUtil.setViewBoundsByHighlightTargets(mapParameter);
        }

        return mapParameter;
    }

    private void checkHighlightTargetsHaveGeometry(TrackingLayer trackingLayer) {
        List<HighlightTarget> highlightTargets = trackingLayer.highlightTargets;
        // Throws when there are no targets or none has a geometry; for example [null, a target
        // with an empty array, a target with 2 geometries] passes at the third.
        if (highlightTargets == null || highlightTargets.size() < 1) {
            throw new IllegalStateException(mapMessage.getMessage(MapRestResource.HighlightImageResourceHighlightTargetHasNoGeometry.name()));
        }

        boolean hasValidGeometry = false;
        for (int index = 0; index < highlightTargets.size(); index++) {
            HighlightTarget highlightTarget = highlightTargets.get(index);
            if (highlightTarget != null && highlightTarget.geometries != null && highlightTarget.geometries.length > 0) {
                hasValidGeometry = true;
                break;
            }
        }

        if (hasValidGeometry == false) {
            throw new IllegalStateException(mapMessage.getMessage(MapRestResource.HighlightImageResourceHighlightTargetHasNoGeometry.name()));
        }
    }

    private void reprojectHighlightTargets(TrackingLayer trackingLayer, PrjCoordSys dstPrjCoord, PrjCoordSys proj) {
        // Without a tracking layer or target list nothing is changed.
        if (trackingLayer == null || trackingLayer.highlightTargets == null) {
            return;
        }
        List<HighlightTarget> highlightTargets = trackingLayer.highlightTargets;
        List<HighlightTarget> list = new ArrayList<HighlightTarget>();
        HighlightTarget highlightTarget;
        for (int i = 0; i < highlightTargets.size(); i++) {
            // A new target is built from each original, and converted geometries are written by
            // index into the new target's geometries array.
            highlightTarget = new HighlightTarget(highlightTargets.get(i));
            // Targets whose geometries is null are left out of the rebuilt list.
            if (highlightTargets.get(i).geometries != null) {
                for (int j = 0; j < highlightTargets.get(i).geometries.length; j++) {
                    highlightTarget.geometries[j] = CoordinateConversionTool.convert(highlightTargets.get(i).geometries[j], dstPrjCoord, proj);
                }
                list.add(highlightTarget);
            }
        }
        trackingLayer.highlightTargets = list;
    }

    @Override
    protected ImageResourceType getImageResourceType() {
        return ImageResourceType.TRACKINGLAYERIMAGE;
    }

    @Override
    public List<MediaType> getSupportedMediaTypes() {
        List<MediaType> supportedMediaTypes = new ArrayList<MediaType>();
        List<MediaType> superMediaTypes = super.getSupportedMediaTypes();
        for (MediaType mediaType : superMediaTypes) {
            // Every image type from the base class is dropped and PNG is added once at the end;
            // for example [json, image/png, image/jpeg] becomes [json, image/png].
            if (!mediaType.getName().startsWith("image")) {
                supportedMediaTypes.add(mediaType);
            }
        }
        // PNG is the only image type offered
        supportedMediaTypes.add(MediaType.IMAGE_PNG);
        return supportedMediaTypes;
    }

    @Override
    public Map<Object, Object> getCustomVariableMap() {
        Map<Object, Object> variableMap = super.getCustomVariableMap();
        Map map = getURLParameter();
        // Either id may be absent from the URL, in which case null is stored under its key.
        String highlightTargetSetID = (String) map.get(HighlightImageResource.highlightTargetSetIdKey);
        String queryResultID = (String) map.get(HighlightImageResource.queryResultIdKey);
        variableMap.put(HighlightImageResource.highlightTargetSetIdKey, highlightTargetSetID);
        variableMap.put(HighlightImageResource.queryResultIdKey, queryResultID);
        return variableMap;
    }
}
