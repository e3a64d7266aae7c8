/*
 * Describes the map service for the map named in the URL. The map's default parameters are fetched
 * from its map component and copied into an ArcGISMapServerInfo with layers, spatial reference,
 * extents, scales, formats, capabilities and units. Tiling fields are added only when the map has
 * visible scales enabled.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.agsrest.commontypes.ArcGISCapabilities;
import com.torrerio.services.agsrest.commontypes.ArcGISMapServerInfo;
import com.torrerio.services.agsrest.util.ArcGISUtils;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.ArcGISMapExtend;
import com.torrerio.services.components.commontypes.ArcGISSpatialReference;
import com.torrerio.services.components.commontypes.EsriUnits;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.AGSResource;
import com.torrerio.services.rest.util.MappingUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public class ArcGISMapServerResource extends ArcGISServiceResourceBase{
    private String mapName;
    /**
     * Initialised as a field, so it already exists when the constructor body uses it to read the
     * map name.
     */
    private MappingUtil mappingUtil = new MappingUtil(this);

    public ArcGISMapServerResource(Context context, Request request,
                                   Response response) {
        super(context, request, response);

        mapName = mappingUtil.getMapName(getRequest());
    }

    @Override
    public boolean isResourceExist() {
        // The service exists exactly when MappingUtil knows the map name.
        return mappingUtil.isMapExist(mapName);
    }

    @Override
    public Object getResourceContent() {
        Map mapComponent = mappingUtil.getMapComponent(mapName);

        MapParameter mapParam = null;
        try {
            mapParam = mapComponent.getDefaultMapParameter(mapName);
        } catch (MapException e) {
            // Failures become HTTP 500 with the localized operate-failed message, tagged as a
            // Query operation.
            throw new HttpException(
                    Status.SERVER_ERROR_INTERNAL,
                    resource.getMessage(AGSResource.AGSRESOURCE_OPERATE_FAILED,
                            new Object[]{"Query", e.getMessage()}), e);
        }

        return createServerInfo(mapParam);
    }

    private ArcGISMapServerInfo createServerInfo(MapParameter mapParam){
        ArcGISMapServerInfo mapServerInfo = new ArcGISMapServerInfo();
        mapServerInfo.mapName = mapParam.name;
        mapServerInfo.description = mapParam.description;
        mapServerInfo.layers = ArcGISUtils.getLayerInfos(mapParam.layers,false);
        // One spatial reference, built from the EPSG code and its WKT, is shared by both extents
        // and the tile info. The full extent comes from the map bounds and the initial extent from
        // the view bounds.
        ArcGISSpatialReference spatialRef = new ArcGISSpatialReference(mapParam.prjCoordSys.epsgCode, PrjCoordSysConversionTool.toWKTWithoutEPSGAuthority(mapParam.prjCoordSys));
        mapServerInfo.spatialReference = spatialRef;
        mapServerInfo.fullExtent = new ArcGISMapExtend(mapParam.bounds,spatialRef);
        mapServerInfo.initialExtent = new ArcGISMapExtend(mapParam.viewBounds,spatialRef);
        mapServerInfo.maxScale = mapParam.minScale;
        mapServerInfo.minScale = mapParam.maxScale;
        // The advertised formats are PNG and JPG joined with commas, and Map is the only
        // capability listed.
        mapServerInfo.supportedImageFormatTypes = StringUtils.join(new OutputFormat[]{OutputFormat.PNG,OutputFormat.JPG},",");
        mapServerInfo.capabilities = StringUtils.join(new ArcGISCapabilities[]{ArcGISCapabilities.Map},",");
        mapServerInfo.units = EsriUnits.valueOf(mapParam.coordUnit);

        //分级服务特有
        if(mapParam.visibleScalesEnabled){
            mapServerInfo.supportsDynamicLayers = false;
            mapServerInfo.singleFusedMapCache = true;
            mapServerInfo.tileInfo = ArcGISUtils.getTileInfo(mapParam,spatialRef);
        }

        return mapServerInfo;
    }
}
