/*
 * Builds the description of one feature layer of a datasource for an ArcGIS-style REST interface.
 * The field initializers run right after the super constructor, so they rely on it having stored
 * the request: they resolve the datasource name, its data component, the datasource info and its
 * dataset list, and read the "layerID" request attribute. isResourceExist checks the layer id
 * against these values. getResourceContent treats the id as an index into the dataset list and
 * fills a FeatureLayerInfo with its extent, geometry type, capabilities and fields.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.agsrest.commontypes.AdvancedQueryCapabilities;
import com.torrerio.services.agsrest.commontypes.ArcGISCapabilities;
import com.torrerio.services.agsrest.commontypes.ArcGISDrawingInfo;
import com.torrerio.services.agsrest.commontypes.ArcGISFieldInfo;
import com.torrerio.services.agsrest.commontypes.ArcGISGeometryType;
import com.torrerio.services.agsrest.commontypes.FeatureLayerInfo;
import com.torrerio.services.agsrest.util.ArcGISCommontypesConversion;
import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.ArcGISMapExtend;
import com.torrerio.services.components.commontypes.ArcGISSpatialReference;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.AGSResource;
import com.torrerio.services.rest.util.ArcGISResourceUtil;
import com.torrerio.services.rest.util.DataUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * Resource describing an ArcGIS feature layer.
 */
public class ArcGISFeatureLayerResource extends ArcGISServiceResourceBase {

    private DataUtil dataUtil = new DataUtil(this);
    /**
     * Each later initializer depends on the one before it, so reordering these fields would use
     * values that are still null.
     */
    private String datasourceName = dataUtil.getDatasourceName(getRequest());
    private Data dataComponent = dataUtil.getDataComponent(datasourceName);
    private DatasourceInfo datasourceInfo = dataComponent.getDatasourceInfo(datasourceName);
    private List<DatasetInfo> datasetInfos = dataComponent.getDatasetInfos(datasourceName);
    private String layerId = (String) getRequest().getAttributes().get("layerID");

    public ArcGISFeatureLayerResource(Context context, Request request, Response response) throws DataException {
        super(context, request, response);
    }

    @Override
    public boolean isResourceExist() {
        ArcGISResourceUtil resourceUtil = new ArcGISResourceUtil();
        return resourceUtil.isLayerResourceExist(this.datasourceInfo, this.layerId, this.datasetInfos);
    }

    @Override
    public Object getResourceContent() {
        // The id must be a decimal index within the dataset list: "2" selects the third dataset,
        // while a non-numeric id makes parseInt throw and an out-of-range one makes get throw.
        int layerIndex = Integer.parseInt(this.layerId);
        DatasetInfo datasetInfo = this.datasetInfos.get(layerIndex);
        FeatureLayerInfo content = new FeatureLayerInfo();
        content.id = layerIndex;
        content.objectIdField = objectIdField;
        content.name = datasetInfo.name;
        content.allowGeometryUpdates = true;
        if (content.allowGeometryUpdates) {
            // StringUtils.join concatenates each constant's string form with commas, giving one
            // capabilities string listing six entries.
            content.capabilities = StringUtils.join(new ArcGISCapabilities[]{
                    ArcGISCapabilities.Create, ArcGISCapabilities.Delete, ArcGISCapabilities.Query,
                    ArcGISCapabilities.Update, ArcGISCapabilities.Uploads, ArcGISCapabilities.Editing}, ",");
        } else {
            content.capabilities = ArcGISCapabilities.Query.name();
        }
        // The spatial reference pairs the datasource's EPSG code with WKT that omits the EPSG
        // authority. The same reference is used for every layer of the datasource.
        ArcGISSpatialReference spatialReference = new ArcGISSpatialReference(this.datasourceInfo.prjCoordSys.epsgCode, PrjCoordSysConversionTool.toWKTWithoutEPSGAuthority(this.datasourceInfo.prjCoordSys));
        content.extent = new ArcGISMapExtend(datasetInfo.bounds, spatialReference);
        // Dataset types outside the mapped cases leave geometryType null.
        content.geometryType = toGeometryType(datasetInfo.type);
        content.drawingInfo = new ArcGISDrawingInfo(datasetInfo.type, 0, null);
        content.supportsAdvancedQueries = true;
        content.advancedQueryCapabilities = createAdvancedQueryCapabilities();

        try {
            // Field metadata is read on every call rather than cached in a field. A DataException
            // is reported as an HTTP 500 error whose message names the "Query" operation and
            // carries the cause's message.
            List<com.torrerio.services.components.commontypes.FieldInfo> fieldInfoList = dataComponent.getFieldInfos(this.datasourceName, datasetInfo.name);
            List<ArcGISFieldInfo> arcGISFieldList = ArcGISCommontypesConversion.getArcGISFieldInfos(fieldInfoList, objectIdField);
            content.fields = arcGISFieldList.toArray(new ArcGISFieldInfo[arcGISFieldList.size()]);
        } catch (DataException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL,
                    resource.getMessage(AGSResource.AGSRESOURCE_OPERATE_FAILED, new Object[]{"Query", e.getMessage()}), e);
        }
        return content;
    }

    /**
     * Maps the 2D and 3D variants of point, line and region datasets to ArcGIS point, polyline and
     * polygon. Any other type returns null.
     */
    private ArcGISGeometryType toGeometryType(DatasetType datasetType) {
        ArcGISGeometryType type = null;
        switch (datasetType) {
            case POINT:
            case POINT3D:
                type = ArcGISGeometryType.esriGeometryPoint;
                break;
            case LINE:
            case LINE3D:
                type = ArcGISGeometryType.esriGeometryPolyline;
                break;
            case REGION:
            case REGION3D:
                type = ArcGISGeometryType.esriGeometryPolygon;
                break;
            default:
                break;
        }

        return type;
    }

    /**
     * The flags are fixed and do not depend on the dataset: ordering, query extents and statistics
     * are advertised, and distance-based queries are not.
     */
    private AdvancedQueryCapabilities createAdvancedQueryCapabilities() {
        AdvancedQueryCapabilities result = new AdvancedQueryCapabilities();
        result.supportsOrderBy = true;
        result.supportsQueryWithDistance = false;
        result.supportsReturningQueryExtent = true;
        result.supportsStatistics = true;
        return result;
    }

}
