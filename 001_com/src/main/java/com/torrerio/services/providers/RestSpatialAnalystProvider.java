package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.AbstractComputeMinDistanceParameter;
import com.torrerio.services.components.commontypes.AbstractProximityAnalystParameter;
import com.torrerio.services.components.commontypes.BooleanOperator3DMode;
import com.torrerio.services.components.commontypes.BorderType;
import com.torrerio.services.components.commontypes.BufferAnalyst3DParameter;
import com.torrerio.services.components.commontypes.BufferAnalystParameter;
import com.torrerio.services.components.commontypes.BufferResultSetting;
import com.torrerio.services.components.commontypes.ClipType;
import com.torrerio.services.components.commontypes.ComputeDistanceResult;
import com.torrerio.services.components.commontypes.ComputeMinDistanceParameterForDatasetInput;
import com.torrerio.services.components.commontypes.ComputeMinDistanceParameterForGeometriesInput;
import com.torrerio.services.components.commontypes.ConstraintType;
import com.torrerio.services.components.commontypes.CostPathLineResult;
import com.torrerio.services.components.commontypes.CutFillResult;
import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetOverlayResultSetting;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalyst3DResultSetting;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.DatasetSpatialQuery3DResultSetting;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.DensityAnalystParameterInput;
import com.torrerio.services.components.commontypes.ExtractParameter;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.GenerateSpatialDataParameter;
import com.torrerio.services.components.commontypes.GeoLine3D;
import com.torrerio.services.components.commontypes.GeoModel3D;
import com.torrerio.services.components.commontypes.GeoRelationParameter;
import com.torrerio.services.components.commontypes.GeoRelationResult;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Geometry3D;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalyst3DResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.components.commontypes.GeometryWithPrjCoordSys;
import com.torrerio.services.components.commontypes.InterpolateType;
import com.torrerio.services.components.commontypes.InterpolationDensityParameter;
import com.torrerio.services.components.commontypes.InterpolationIDWParameter;
import com.torrerio.services.components.commontypes.InterpolationKrigingParameter;
import com.torrerio.services.components.commontypes.InterpolationParameter;
import com.torrerio.services.components.commontypes.InterpolationRBFParameter;
import com.torrerio.services.components.commontypes.InterpolationResult;
import com.torrerio.services.components.commontypes.InterpolationSimpleKrigingParameter;
import com.torrerio.services.components.commontypes.InterpolationUniversalKrigingParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Point3D;
import com.torrerio.services.components.commontypes.Point3Ds;
import com.torrerio.services.components.commontypes.PositionMode;
import com.torrerio.services.components.commontypes.ProfileResult;
import com.torrerio.services.components.commontypes.ProximityAnalystParameterForDatasetInput;
import com.torrerio.services.components.commontypes.ProximityAnalystParameterForPointsInput;
import com.torrerio.services.components.commontypes.ProximityAnalystResult;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Route;
import com.torrerio.services.components.commontypes.RouteCalculateMeasureResult;
import com.torrerio.services.components.commontypes.ShadowVolumeParameter;
import com.torrerio.services.components.commontypes.SlopeType;
import com.torrerio.services.components.commontypes.SmoothMethod;
import com.torrerio.services.components.commontypes.SpatialAnalyst3DResult;
import com.torrerio.services.components.commontypes.SpatialQuery3DResult;
import com.torrerio.services.components.commontypes.SunlightParameter;
import com.torrerio.services.components.commontypes.TerrainAnalystSetting;
import com.torrerio.services.components.commontypes.ViewShedType;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.RestProviderSetting;
import com.torrerio.services.components.spi.ServiceRuntimeException;
import com.torrerio.services.components.spi.SpatialAnalyst3DProvider;
import com.torrerio.services.components.spi.SpatialAnalystProvider;
import com.torrerio.services.providers.http.JsonRepresentation;
import com.torrerio.services.providers.http.Request;
import com.torrerio.services.rest.commontypes.InterpolationAlgorithmType;
import com.torrerio.services.rest.commontypes.LocateType;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.data.Method;
import org.slf4j.cal10n.LocLogger;

/**
 * Serves both the 2D and the 3D spatial analysis provider interfaces over one REST client. The
 * configuration arrives either through the constructor or from the provider context, and the
 * caches below belong to this instance alone.
 */
public class RestSpatialAnalystProvider extends RestProviderBase implements ProviderContextAware, SpatialAnalyst3DProvider, SpatialAnalystProvider {
    /**
     * Path for operations on a stored dataset. The dataset name, often written as name@datasource,
     * is appended right after the trailing slash and is followed by the operation segment.
     */
    private static final String datasetsPath = "/spatialanalyst/datasets/";
    /**
     * Path for operations whose inputs travel in the request body as geometries or points rather
     * than as a stored dataset.
     */
    private static final String geometryPath = "/spatialanalyst/geometry/";
    /**
     * Appended after queryPrefix to form returnContent=true, the query that most POST URLs in this
     * class end with.
     */
    private static final String trueValueSuffix = "=true";
    private static final String queryPrefix = "?";
    /**
     * Separates dataset and datasource in names such as roads@World. It is used both when building
     * URLs and request fields and when splitting names that the service returns.
     */
    private static final String datasourceSeparator = "@";
    /**
     * Message key used whenever building or reading JSON raises JSONException, which is wrapped in
     * ServiceRuntimeException.
     */
    private static final String decoderExceptionKey = "RSP_DECODERENTITY_JSONEXCEPTION";
    /**
     * Message key for a null or missing argument; the argument's name is passed as the message
     * parameter.
     */
    private static final String checkParamNullKey = "RSP_CHECK_PARAM_NULL";
    /**
     * JSON field names shared by several request bodies, kept as constants so every body spells
     * them the same way.
     */
    private static final String dataReturnOptionField = "dataReturnOption";
    private static final String filterQueryParameterField = "filterQueryParameter";
    private static final String pointsField = "points";
    private static final String resolutionField = "resolution";
    private static final String typeField = "type";
    private static final String resultDatasetNameField = "resultDatasetName";
    private static final String deleteExistResultDatasetField = "deleteExistResultDataset";
    /**
     * Single message key shared by all five cutFill overloads.
     */
    private static final String cutFillNotSupportedKey = "RestSpatialAnalystProvider.cutFill.notSupported";
    /**
     * Localized messages for this provider. The logger below resolves its messages through the
     * same manager, so both read the same resource bundle.
     */
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.RSPResource");
    private static LocLogger logger = LogUtil.getLocLogger(RestSpatialAnalystProvider.class, resourceManager);
    /**
     * Datasource names taken from dataset listings, in first-seen order and without duplicates.
     * getDataSourceInfos only appends to this list; nothing in the class removes entries.
     */
    private List<String> datasourceNames = new ArrayList<String>();
    /**
     * Tabular dataset names found through the first LINEM dataset of a listing, keyed by the text
     * after @ in each returned entry. After each listing they are merged into
     * datasetNamesByDatasource.
     */
    private Map<String, List<String>> tabularDatasetNames = new HashMap<String, List<String>>();
    /**
     * Cached dataset descriptions. A full listing replaces them, and getDatasetInfo and
     * interpolate append single entries as they look up datasets that are not cached yet.
     */
    private List<DatasetInfo> datasetInfos = new ArrayList<DatasetInfo>();
    /**
     * Root URL without trailing slashes. It stays null until applySetting receives a URL that is
     * non-empty after trimming and removing slashes.
     */
    private String serviceRootUrl;
    /**
     * Dataset names per datasource. They are built from listings and extended with the result
     * datasets that analysis calls report, so getDatasetNames can show new results without another
     * listing.
     */
    private Map<String, List<String>> datasetNamesByDatasource = new HashMap<String, List<String>>();
    /**
     * Setting last handed to applySetting; the base class reads it through getRestProviderSetting.
     */
    private RestSpatialAnalystProviderSetting setting;
    /**
     * Turns parameter objects such as geometries, filters and return options into JSON values
     * placed in request bodies and, for surface measurements, in query strings.
     */
    private JsonConverter jsonConverter = new JsonConverter();
    /**
     * Both the body field name and the argument name reported when a route is null in the locating
     * and measuring calls.
     */
    private static final String sourceRouteField = "sourceRoute";

    /**
     * Leaves the provider unconfigured. setProviderContext has to supply the setting before any
     * request is built, or serviceRootUrl is still null when URLs are built.
     */
    public RestSpatialAnalystProvider() {
    }

    /**
     * Configures immediately. A blank root URL is only logged, not thrown, so the instance is
     * created but serviceRootUrl stays unset.
     */
    public RestSpatialAnalystProvider(RestSpatialAnalystProviderSetting setting) {
        applySetting(setting);
    }

    /**
     * Sends nothing and releases nothing; the cached names and infos stay in place.
     */
    @Override
    public void dispose() {
    }

    /**
     * Hands the base class the setting stored by applySetting; this is null while the provider is
     * unconfigured.
     */
    @Override
    protected RestProviderSetting getRestProviderSetting() {
        return this.setting;
    }

    /**
     * The context config must be a RestSpatialAnalystProviderSetting; any other object fails the
     * cast with ClassCastException before anything is applied.
     */
    @Override
    public void setProviderContext(ProviderContext context) {
        applySetting((RestSpatialAnalystProviderSetting) context.getConfig(Object.class));
    }

    /**
     * Loads the listing on first use, and again on every call for as long as the list is still
     * empty. The cached list itself is returned, so a caller that changes it changes the cache.
     */
    public List<String> getDatasourceNames() {
        if (this.datasourceNames.isEmpty()) {
            getDataSourceInfos();
        }
        return this.datasourceNames;
    }

    /**
     * Runs a full listing when the datasource has no entry yet, then returns a copy of its names,
     * so callers cannot alter the cache. A datasource that is still unknown after the listing
     * yields an empty list, and each later call for it repeats the listing request.
     */
    public List<String> getDatasetNames(String datasourceName) {
        if (this.datasetNamesByDatasource.get(datasourceName) == null) {
            getDataSourceInfos();
        }

        List<String> datasetNames = this.datasetNamesByDatasource.get(datasourceName);
        return datasetNames == null ? new ArrayList<String>() : new ArrayList<String>(datasetNames);
    }

    /**
     * Looks in the cache first, matching both the dataset and the datasource name. On a miss it
     * fetches that one dataset from the service and appends the decoded info to the cache, so the
     * next lookup for it needs no request.
     */
    public DatasetInfo getDatasetInfo(String datasourceName, String datasetName) {
        // Either cache being empty counts as not loaded, so a full listing runs before the search.
        if (this.datasetInfos.isEmpty() || this.datasetNamesByDatasource.isEmpty()) {
            getDataSourceInfos();
        }

        for (DatasetInfo datasetInfo : this.datasetInfos) {
            if (datasetInfo.name.equals(datasetName) && datasetInfo.dataSourceName.equals(datasourceName)) {
                return datasetInfo;
            }
        }

        String requestUrl = this.serviceRootUrl + "/spatialanalyst/datasets/" + datasetName + datasourceSeparator + datasourceName + ".json";
        Request request = new Request(Method.GET, requestUrl);
        DatasetInfo datasetInfo = null;

        try {
            // Only the datasetInfo member of the reply is decoded; any other members are ignored.
            JSONObject jsonObject = new JSONObject(executeRequestForText(request, CacheModel.WHENDISCONNECTED));
            datasetInfo = jsonDecoder.toObject(Tool.safeGetString(jsonObject, "datasetInfo"), DatasetInfo.class);
            this.datasetInfos.add(datasetInfo);
        } catch (RestRequestException ex) {
            // If the handler returns without throwing, datasetInfo stays null, nothing is cached
            // and the method returns null.
            handleExeption(ex);
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage("RSP_DECODERENTITY_JSONEXCEPTION"), ex);
        }

        return datasetInfo;
    }

    /**
     * Always throws with a localized message; the cached names are not touched.
     */
    public boolean deleteDataset(String datasourceName, String datasetName) {
        throw new UnsupportedOperationException(resourceManager.getMessage("RestSpatialAnalystProvider.deleteDataset.notSupported"));

    }

    /**
     * For a geometry without a coordinate system it wraps the geometry with a null projection and
     * reuses the overload below.
     */
    public GeometrySpatialAnalystResult buffer(Geometry geometry, BufferAnalystParameter bufferAnalystparameter, GeometrySpatialAnalystResultSetting resultSetting) {
        return buffer(new GeometryWithPrjCoordSys(geometry, null), bufferAnalystparameter, resultSetting);
    }

    /**
     * Posts one geometry with its buffer settings to the geometry buffer endpoint. A null geometry
     * is rejected before the body is built, while the buffer parameter is serialized as given.
     */
    public GeometrySpatialAnalystResult buffer(GeometryWithPrjCoordSys geometry, BufferAnalystParameter bufferAnalystparameter,
            GeometrySpatialAnalystResultSetting resultSetting) {
        if (geometry == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(checkParamNullKey, "geometry"));
        }
        // Example: <root>/spatialanalyst/geometry/buffer.json?returnContent=true.
        String requestUrl = this.serviceRootUrl + geometryPath + "buffer" + ".json" + queryPrefix + "returnContent" + trueValueSuffix;

        JSONObject jsonObject = new JSONObject();
        try {
            // The buffer settings go in analystParameter and the geometry, together with its
            // coordinate system, in sourceGeometry.
            jsonObject.put("analystParameter", jsonConverter.toFormatedObject(bufferAnalystparameter));
            jsonObject.put("sourceGeometry", jsonConverter.toFormatedObject(geometry));
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }

        return executeRequestForResult(jsonObject, requestUrl, GeometrySpatialAnalystResult.class);
    }

    /**
     * Requires a non-empty dataset name and a non-null setting, whose union flag, attribute flag
     * and return option go into the body next to the buffer and filter parameters.
     */
    public DatasetSpatialAnalystResult buffer(String dataset, QueryParameter filterQueryParameter, BufferAnalystParameter bufferAnalystParameter,
            BufferResultSetting setting) {
        checkDatasetName(dataset);

        // Example: dataset roads@World gives
        // <root>/spatialanalyst/datasets/roads@World/buffer.json?returnContent=true. The name is
        // inserted as given, so it must already carry any @datasource part the service needs.
        String requestUrl = this.serviceRootUrl + datasetsPath + dataset + "/buffer" + ".json" + queryPrefix + "returnContent" + trueValueSuffix;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isAttributeRetained", setting.isAttributeRetained);
            jsonObject.put("isUnion", setting.isUnion);
            jsonObject.put(dataReturnOptionField, jsonConverter.toFormatedObject(setting.dataReturnOption));
            jsonObject.put("bufferAnalystParameter", jsonConverter.toFormatedObject(bufferAnalystParameter));
            jsonObject.put(filterQueryParameterField, jsonConverter.toFormatedObject(filterQueryParameter));
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }

        return executeRequestForResult(jsonObject, requestUrl, DatasetSpatialAnalystResult.class);
    }

    /**
     * Each overlay operation comes in three forms that differ only in the operation constant:
     * dataset against dataset through overlayDatasets, dataset against a geometry array through
     * overlayOperateGeometries, and geometry against geometry through overlayGeometries.
     */
    public DatasetSpatialAnalystResult erase(String sourceDataset, QueryParameter sourceDatasetFilter, String operateDataset, QueryParameter operateDatasetFilter,
            DatasetOverlayResultSetting resultSetting) {

        return overlayDatasets(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter, resultSetting, OverlayAnalystType.ERASE);
    }

    /**
     * Dataset against geometries: the geometries are sent as operateRegions on the source
     * dataset's overlay endpoint.
     */
    public DatasetSpatialAnalystResult erase(String sourceDataset, QueryParameter sourceDatasetFilter, Geometry[] operateGeometries,
            DatasetOverlayResultSetting resultSetting) {

        return overlayOperateGeometries(sourceDataset, sourceDatasetFilter, operateGeometries, resultSetting, OverlayAnalystType.ERASE);
    }

    /**
     * Geometry against geometry posts to the geometry overlay endpoint; both geometries must be
     * non-null.
     */
    public GeometrySpatialAnalystResult erase(Geometry sourceGeometry, Geometry operateGeometry, GeometrySpatialAnalystResultSetting resultSetting) {

        return overlayGeometries(sourceGeometry, operateGeometry, OverlayAnalystType.ERASE);
    }

    /**
     * Same three forms as erase, sending IDENTITY as the operation.
     */
    public DatasetSpatialAnalystResult identity(String sourceDataset, QueryParameter sourceDatasetFilter, String operateDataset, QueryParameter operateDatasetFilter,
            DatasetOverlayResultSetting resultSetting) {

        return overlayDatasets(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter, resultSetting, OverlayAnalystType.IDENTITY);
    }

    public DatasetSpatialAnalystResult identity(String sourceDataset, QueryParameter sourceDatasetFilter, Geometry[] operateGeometries,
            DatasetOverlayResultSetting resultSetting) {

        return overlayOperateGeometries(sourceDataset, sourceDatasetFilter, operateGeometries, resultSetting, OverlayAnalystType.IDENTITY);
    }

    public GeometrySpatialAnalystResult identity(Geometry sourceGeometry, Geometry operateGeometry, GeometrySpatialAnalystResultSetting resultSetting) {

        return overlayGeometries(sourceGeometry, operateGeometry, OverlayAnalystType.IDENTITY);
    }

    /**
     * Same three forms as erase, sending INTERSECT as the operation.
     */
    public DatasetSpatialAnalystResult intersect(String sourceDataset, QueryParameter sourceDatasetFilter, String operateDataset, QueryParameter operateDatasetFilter,
            DatasetOverlayResultSetting resultSetting) {
        return overlayDatasets(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter, resultSetting, OverlayAnalystType.INTERSECT);
    }

    public DatasetSpatialAnalystResult intersect(String sourceDataset, QueryParameter sourceDatasetFilter, Geometry[] operateGeometries,
            DatasetOverlayResultSetting resultSetting) {

        return overlayOperateGeometries(sourceDataset, sourceDatasetFilter, operateGeometries, resultSetting, OverlayAnalystType.INTERSECT);
    }

    public GeometrySpatialAnalystResult intersect(Geometry sourceGeometry, Geometry operateGeometry, GeometrySpatialAnalystResultSetting resultSetting) {

        return overlayGeometries(sourceGeometry, operateGeometry, OverlayAnalystType.INTERSECT);
    }

    /**
     * Same three forms as erase, sending UNION as the operation.
     */
    public DatasetSpatialAnalystResult union(String sourceDataset, QueryParameter sourceDatasetFilter, String operateDataset, QueryParameter operateDatasetFilter,
            DatasetOverlayResultSetting resultSetting) {

        return overlayDatasets(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter, resultSetting, OverlayAnalystType.UNION);
    }

    public DatasetSpatialAnalystResult union(String sourceDataset, QueryParameter sourceDatasetFilter, Geometry[] operateGeometries, DatasetOverlayResultSetting resultSetting) {

        return overlayOperateGeometries(sourceDataset, sourceDatasetFilter, operateGeometries, resultSetting, OverlayAnalystType.UNION);
    }

    public GeometrySpatialAnalystResult union(Geometry sourceGeometry, Geometry operateGeometry, GeometrySpatialAnalystResultSetting resultSetting) {

        return overlayGeometries(sourceGeometry, operateGeometry, OverlayAnalystType.UNION);
    }

    /**
     * Same three forms as erase, sending UPDATE as the operation.
     */
    public DatasetSpatialAnalystResult update(String sourceDataset, QueryParameter sourceDatasetFilter, String operateDataset, QueryParameter operateDatasetFilter,
            DatasetOverlayResultSetting resultSetting) {
        return overlayDatasets(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter, resultSetting, OverlayAnalystType.UPDATE);
    }

    public DatasetSpatialAnalystResult update(String sourceDataset, QueryParameter sourceDatasetFilter, Geometry[] operateGeometries, DatasetOverlayResultSetting resultSetting) {

        return overlayOperateGeometries(sourceDataset, sourceDatasetFilter, operateGeometries, resultSetting, OverlayAnalystType.UPDATE);

    }

    public GeometrySpatialAnalystResult update(Geometry sourceGeometry, Geometry operateGeometry, GeometrySpatialAnalystResultSetting resultSetting) {

        return overlayGeometries(sourceGeometry, operateGeometry, OverlayAnalystType.UPDATE);

    }

    /**
     * Dataset-against-dataset clip; its array and geometry forms appear further down, next to the
     * 3D methods.
     */
    public DatasetSpatialAnalystResult clip(String sourceDataset, QueryParameter sourceDatasetFilter, String operateDataset, QueryParameter operateDatasetFilter,
            DatasetOverlayResultSetting resultSetting) {
        return overlayDatasets(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter, resultSetting, OverlayAnalystType.CLIP);
    }

    /**
     * Dataset against dataset on the shared SpatialQuery3D endpoint, with getRelativePosition as
     * the operation. The position mode in the body is taken from resultSetting.
     */
    public SpatialQuery3DResult getRelativePosition3D(String sourceDataset, QueryParameter sourceDatasetFilter, String operateDataset, QueryParameter operateDatasetFilter,
            DatasetSpatialQuery3DResultSetting resultSetting) {
        return spatialQuery3DDatasets(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter, resultSetting, SpatialQuery3DAnalystType.getRelativePosition);
    }

    /**
     * Dataset against one region: the geometry is sent as operateRegions on the same
     * SpatialQuery3D endpoint, with the source dataset name checked for null or empty.
     */
    public SpatialQuery3DResult getRelativePosition3D(String sourceDataset, QueryParameter sourceDatasetFilter, Geometry operateGeometry, double bottomAltitude, double extendedHeight,
            DatasetSpatialQuery3DResultSetting resultSetting) {

        return spatialQuery3DRegion(sourceDataset, sourceDatasetFilter, operateGeometry, resultSetting, SpatialQuery3DAnalystType.getRelativePosition);
    }

    /**
     * Same endpoint and body as getRelativePosition3D with spatialQuery as the operation. The
     * position mode sent is read from resultSetting.positionMode.
     */
    public SpatialQuery3DResult spatialQuery3D(String sourceDataset, QueryParameter sourceDatasetFilter, String operateDataset, QueryParameter operateDatasetFilter, PositionMode posMode,
            DatasetSpatialQuery3DResultSetting resultSetting) {
        return spatialQuery3DDatasets(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter, resultSetting, SpatialQuery3DAnalystType.spatialQuery);
    }

    /**
     * Region form of spatialQuery3D; delegates to spatialQuery3DRegion with the spatialQuery
     * operation.
     */
    public SpatialQuery3DResult spatialQuery3D(String sourceDataset, QueryParameter sourceDatasetFilter, Geometry operateGeometry, double bottomAltitude, double extendedHeight,
            PositionMode posMode, DatasetSpatialQuery3DResultSetting resultSetting) {
        return spatialQuery3DRegion(sourceDataset, sourceDatasetFilter, operateGeometry, resultSetting, SpatialQuery3DAnalystType.spatialQuery);
    }

    /**
     * Two-geometry form: each geometry travels with its own bottom altitude and extended height,
     * in the body fields built by relativePosition3DGeometries.
     */
    public SpatialQuery3DResult getRelativePosition3D(Geometry sourceGeometry, double bottomAltitude, double extendedHeightSource, Geometry operateGeometry, double bottomAltitudeOperate,
            double extendedHeightOperate, GeometrySpatialAnalystResultSetting resultSetting) {
        return relativePosition3DGeometries(sourceGeometry, bottomAltitude, extendedHeightSource, operateGeometry, bottomAltitudeOperate, extendedHeightOperate, resultSetting);
    }

    /**
     * The 3D dataset operations in this group each delegate to a private helper that rejects a
     * null source dataset name and posts to an endpoint under that dataset, always including the
     * source filter and the result setting's return option.
     */
    public SpatialAnalyst3DResult getSection(String sourceDataset, QueryParameter sourceDatasetFilter, Geometry3D[] geometries, DatasetSpatialAnalyst3DResultSetting resultSetting) {
        return sectionDataset(sourceDataset, sourceDatasetFilter, geometries, resultSetting);
    }

    /**
     * The single geometry is sent as the plane field on the PlaneProjection endpoint.
     */
    public SpatialAnalyst3DResult planeProjection(String sourceDataset, QueryParameter sourceDatasetFilter, Geometry3D geometry, DatasetSpatialAnalyst3DResultSetting resultSetting) {
        return planeProjectionDataset(sourceDataset, sourceDatasetFilter, geometry, resultSetting);
    }

    /**
     * The shadow volume parameter is serialized whole into the shadowVolumeParameter field.
     */
    public SpatialAnalyst3DResult shadowVolume(String sourceDataset, QueryParameter sourceDatasetFilter, ShadowVolumeParameter param, DatasetSpatialAnalyst3DResultSetting resultSetting) {
        return shadowVolumeDataset(sourceDataset, sourceDatasetFilter, param, resultSetting);
    }

    /**
     * Posts to the ShadowRatio endpoint with the sunlight parameter serialized into
     * sunlightParameter.
     */
    public SpatialAnalyst3DResult sunlightAnalysis(String sourceDataset, QueryParameter sourceDatasetFilter, SunlightParameter param, DatasetSpatialAnalyst3DResultSetting resultSetting) {
        return sunlightRatioDataset(sourceDataset, sourceDatasetFilter, param, resultSetting);
    }

    /**
     * The clip region and the names of the query datasets go into the body of the GeoBody
     * endpoint.
     */
    public SpatialAnalyst3DResult buildGeoBody(String sourceDataset, QueryParameter sourceDatasetFilter, Geometry clipRegion, String[] queryDatasets, boolean isLonlat,
            DatasetSpatialAnalyst3DResultSetting resultSetting) {
        return geoBodyDataset(sourceDataset, sourceDatasetFilter, clipRegion, queryDatasets, resultSetting);
    }

    /**
     * Dataset form of the 3D buffer; the geometry form below builds its body through
     * get3DParamJSON instead.
     */
    public SpatialAnalyst3DResult buffer3D(String sourceDataset, QueryParameter sourceDatasetFilter, BufferAnalyst3DParameter param, DatasetSpatialAnalyst3DResultSetting resultSetting) {
        return buffer3DDataset(sourceDataset, sourceDatasetFilter, param, resultSetting);
    }

    /**
     * The border type is placed in the body as given, on the border endpoint of the source
     * dataset.
     */
    public SpatialAnalyst3DResult extractBorder(String sourceDataset, QueryParameter sourceDatasetFilter, BorderType borderType, DatasetSpatialAnalyst3DResultSetting resultSetting) {
        return borderDataset(sourceDataset, sourceDatasetFilter, borderType, resultSetting);
    }

    /**
     * Dataset form of vector extraction: the scene name, layer name and interpolation distance go
     * into the body with the source dataset and filter.
     */
    public SpatialAnalyst3DResult extractVector3D(String sourceDataset, QueryParameter sourceDatasetFilter, String sceneName, String layerName, double interpolationDistance,
            DatasetSpatialAnalyst3DResultSetting resultSetting) {
        return extractVector3DDataset(sourceDataset, sourceDatasetFilter, sceneName, layerName, interpolationDistance, resultSetting);
    }

    /**
     * The 3D geometry operations below post to endpoints under <root>/spatialanalyst/geometry/3d/
     * and carry all inputs in the body.
     */
    public GeometrySpatialAnalyst3DResult envelop(Geometry3D[] geometries, double height, GeometrySpatialAnalystResultSetting resultSetting) {
        return envelopRequest(geometries, height, resultSetting);
    }

    /**
     * Geometry form of vector extraction, posting to geometry/3d/extractvector3d with the
     * geometries, scene, layer and interpolation distance.
     */
    public GeometrySpatialAnalyst3DResult extractVector3D(Geometry[] geometries, String sceneName, String layerName, double interpolationDistance, GeometrySpatialAnalystResultSetting resultSetting) {
        return extractVector3DGeometries(geometries, sceneName, layerName, interpolationDistance, resultSetting);
    }

    /**
     * The clip regions, clip type and constraint type go into the body of the source dataset's
     * clip endpoint.
     */
    public SpatialAnalyst3DResult modelClip(String sourceDataset, QueryParameter sourceDatasetFilter, Geometry[] clipRegions, ClipType clipType, ConstraintType constraintType,
            DatasetSpatialAnalyst3DResultSetting resultSetting) {
        return modelClipDataset(sourceDataset, sourceDatasetFilter, clipRegions, clipType, constraintType, resultSetting);
    }

    /**
     * Both geometries and the mode go into the body of geometry/3d/booleanoperator.
     */
    public GeometrySpatialAnalyst3DResult booleanOperator3D(Geometry3D sourceGeometry, Geometry3D operateGeometrySource, BooleanOperator3DMode mode,
            GeometrySpatialAnalystResultSetting resultSetting) {
        return booleanOperator3DRequest(sourceGeometry, operateGeometrySource, mode, resultSetting);
    }

    /**
     * Builds its body inline instead of delegating to a helper. A null lonlat leaves the key out
     * of the body, since org.json's put removes a key whose value is null.
     */
    public GeometrySpatialAnalyst3DResult loft(Geometry loftRegion, GeoLine3D loftLine, Boolean lonlat, int chamfer, GeometrySpatialAnalystResultSetting resultSetting) {

        // Example: <root>/spatialanalyst/geometry/3d/loft.json?returnContent=true.
        String requestUrl = this.serviceRootUrl + geometryPath + "3d/loft" + ".json" + queryPrefix + "returnContent" + trueValueSuffix;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("loftRegion", jsonConverter.toFormatedObject(loftRegion));
            jsonObject.put("loftLine", jsonConverter.toFormatedObject(loftLine));
            jsonObject.put("lonlat", lonlat);
            jsonObject.put("chamfer", chamfer);
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }

        return executeRequestForResult(jsonObject, requestUrl, GeometrySpatialAnalyst3DResult.class);
    }

    /**
     * The line, the viewer point, the height and the lonlat flag go to
     * geometry/3d/skylinesectorbody.
     */
    public GeometrySpatialAnalyst3DResult getSkylineSectorBody(GeoLine3D line3d, Point3D viewerPoint, double height, boolean lonlat, GeometrySpatialAnalystResultSetting resultSetting) {
        return skylineSectorBodyRequest(line3d, viewerPoint, height, lonlat, resultSetting);
    }

    /**
     * The point lists, the viewer point, the radius, the view shed type and the lonlat flag go to
     * geometry/3d/viewshedbody.
     */
    public GeometrySpatialAnalyst3DResult getViewShedBody(ArrayList<Point3Ds> point3DsList, Point3D viewerPoint, double radius, ViewShedType type, boolean lonlat,
            GeometrySpatialAnalystResultSetting resultSetting) {
        return viewShedBodyRequest(point3DsList, viewerPoint, radius, type, lonlat, resultSetting);
    }

    /**
     * The geometry form of the 3D buffer shares its body builder, get3DParamJSON, which subclasses
     * can also call.
     */
    public GeometrySpatialAnalyst3DResult buffer3D(Geometry3D geometry, BufferAnalyst3DParameter param, GeometrySpatialAnalystResultSetting resultSetting) {
        return buffer3DRequest(geometry, param, resultSetting);
    }

    /**
     * The geometries and the lonlat flag go to geometry/3d/info.
     */
    public GeometrySpatialAnalyst3DResult getGeometry3DInfo(Geometry3D[] geometries, boolean lonlat, GeometrySpatialAnalystResultSetting resultSetting) {
        return geometry3DInfoRequest(geometries, lonlat, resultSetting);
    }

    /**
     * Only the model is sent to geometry/3d/convexhull.
     */
    public GeometrySpatialAnalyst3DResult convexHull(GeoModel3D model, GeometrySpatialAnalystResultSetting resultSetting) {
        return convexHullRequest(model, resultSetting);
    }

    /**
     * Dataset against geometries for clip, sent as operateRegions on the overlay endpoint.
     */
    public DatasetSpatialAnalystResult clip(String sourceDataset, QueryParameter sourceDatasetFilter, Geometry[] operateGeometries, DatasetOverlayResultSetting resultSetting) {
        return overlayOperateGeometries(sourceDataset, sourceDatasetFilter, operateGeometries, resultSetting, OverlayAnalystType.CLIP);
    }

    /**
     * Geometry against geometry for clip, through the shared geometry overlay path.
     */
    public GeometrySpatialAnalystResult clip(Geometry sourceGeometry, Geometry operateGeometry, GeometrySpatialAnalystResultSetting resultSetting) {
        return overlayGeometries(sourceGeometry, operateGeometry, OverlayAnalystType.CLIP);
    }

    /**
     * Same three forms as erase, sending XOR as the operation.
     */
    public DatasetSpatialAnalystResult xor(String sourceDataset, QueryParameter sourceDatasetFilter, String operateDataset, QueryParameter operateDatasetFilter,
            DatasetOverlayResultSetting resultSetting) {
        return overlayDatasets(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter, resultSetting, OverlayAnalystType.XOR);
    }

    public DatasetSpatialAnalystResult xor(String sourceDataset, QueryParameter sourceDatasetFilter, Geometry[] operateGeometries, DatasetOverlayResultSetting resultSetting) {
        return overlayOperateGeometries(sourceDataset, sourceDatasetFilter, operateGeometries, resultSetting, OverlayAnalystType.XOR);
    }

    public GeometrySpatialAnalystResult xor(Geometry sourceGeometry, Geometry operateGeometry, GeometrySpatialAnalystResultSetting resultSetting) {
        return overlayGeometries(sourceGeometry, operateGeometry, OverlayAnalystType.XOR);
    }

    /**
     * 生成泰森多边形.
     */
    public ProximityAnalystResult createThiessenPolygon(ProximityAnalystParameterForDatasetInput proximityAnalystParameter) {
        // Rejects a parameter without an input dataset name. The request is then shaped by
        // thiessenPolygonRequest from the parameter's runtime type.
        if (proximityAnalystParameter.inputDatasetName == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(checkParamNullKey, "inputDatasetName"));
        }
        return thiessenPolygonRequest(proximityAnalystParameter);
    }

    /**
     * Point-array form: it rejects null points, and thiessenPolygonRequest then sends the points
     * in the body to the geometry endpoint.
     */
    public ProximityAnalystResult createThiessenPolygon(ProximityAnalystParameterForPointsInput proximityAnalystParameter) {
        if (proximityAnalystParameter.points == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(checkParamNullKey, pointsField));
        }
        return thiessenPolygonRequest(proximityAnalystParameter);
    }

    /**
     * 计算最小距离.
     */
    public ComputeDistanceResult computeMinDistance(ComputeMinDistanceParameterForDatasetInput computeMinDistanceParameter) {
        // Both names are needed because the URL addresses the input as dataset@datasource.
        // Example: cities and World give
        // <root>/spatialanalyst/datasets/cities@World/mindistance.json?returnContent=true.
        if (computeMinDistanceParameter == null || computeMinDistanceParameter.inputDatasetName == null || computeMinDistanceParameter.inputDatasourceName == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(checkParamNullKey, "computeMinDistanceParameter"));
        }
        String requestUrl = this.serviceRootUrl + datasetsPath + computeMinDistanceParameter.inputDatasetName + datasourceSeparator + computeMinDistanceParameter.inputDatasourceName
                + "/mindistance" + ".json" + queryPrefix + "returnContent" + trueValueSuffix;
        return computeMinDistanceRequest(computeMinDistanceParameter, requestUrl);
    }

    public ComputeDistanceResult computeMinDistance(ComputeMinDistanceParameterForGeometriesInput computeMinDistanceParameter) {
        // Geometry form: the input geometries travel in the body, so only they and the parameter
        // itself are checked before posting to the geometry mindistance endpoint.
        if (computeMinDistanceParameter == null || computeMinDistanceParameter.inputGeometries == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(checkParamNullKey, "computeMinDistanceParameter"));
        }
        String requestUrl = this.serviceRootUrl + geometryPath + "mindistance" + ".json" + queryPrefix + "returnContent" + trueValueSuffix;
        return computeMinDistanceRequest(computeMinDistanceParameter, requestUrl);
    }

    /**
     * Point-dataset overloads send the z field, resolution, filter and extraction parameters to
     * the dataset's isoline endpoint; the form without an interpolation type sends none.
     */
    public DatasetSpatialAnalystResult extractIsoline(String pointDataset, QueryParameter filterQueryParameter, String zValueField, double resolution, ExtractParameter parameter,
            DataReturnOption resultSetting) {
        return extractDataset(pointDataset, parameter, filterQueryParameter, zValueField, resultSetting, resolution, null, ExtractType.ISOLINE);
    }

    /**
     * Same as the overload above, but a non-null interpolation type is added to the body as
     * terrainInterpolateType.
     */
    public DatasetSpatialAnalystResult extractIsoline(String pointDataset, QueryParameter filterQueryParameter, String zValueField, double resolution, ExtractParameter parameter,
            DataReturnOption resultSetting, InterpolateType terrainInterpolateType) {
        return extractDataset(pointDataset, parameter, filterQueryParameter, zValueField, resultSetting, resolution, terrainInterpolateType, ExtractType.ISOLINE);
    }

    /**
     * Grid form: it sends no filter, an empty z field name and a resolution of -1, on the same
     * dataset isoline endpoint.
     */
    public DatasetSpatialAnalystResult extractIsoline(String gridDataset, ExtractParameter parameter, DataReturnOption resultSetting) {
        return extractDataset(gridDataset, parameter, null, "", resultSetting, -1, null, ExtractType.ISOLINE);
    }

    /**
     * The point-array forms pass through the overload with a null interpolation type, so the body
     * omits terrainInterpolateType.
     */
    public DatasetSpatialAnalystResult extractIsoline(Point2D[] points, double[] zValues, double resolution, ExtractParameter parameter, DataReturnOption resultSetting) {
        return extractIsoline(points, zValues, resolution, parameter, resultSetting, null);
    }

    /**
     * Point arrays and their z values go to
     * <root>/spatialanalyst/geometry/isoline.json?returnContent=true through extractPoints.
     */
    public DatasetSpatialAnalystResult extractIsoline(Point2D[] points, double[] zValues, double resolution, ExtractParameter parameter, DataReturnOption resultSetting,
            InterpolateType terrainInterpolateType) {
        return extractPoints(points, zValues, resolution, parameter, resultSetting, terrainInterpolateType, ExtractType.ISOLINE);
    }

    /**
     * The isoregion overloads mirror the isoline ones one for one and differ only in the ISOREGION
     * segment of the URL.
     */
    public DatasetSpatialAnalystResult extractIsoregion(String pointDataset, QueryParameter filterQueryParameter, String zValueField, double resolution, ExtractParameter parameter,
            DataReturnOption resultSetting, InterpolateType terrainInterpolateType) {
        return extractDataset(pointDataset, parameter, filterQueryParameter, zValueField, resultSetting, resolution, terrainInterpolateType, ExtractType.ISOREGION);
    }

    public DatasetSpatialAnalystResult extractIsoregion(String pointDataset, QueryParameter filterQueryParameter, String zValueField, double resolution, ExtractParameter parameter,
            DataReturnOption resultSetting) {
        return extractDataset(pointDataset, parameter, filterQueryParameter, zValueField, resultSetting, resolution, null, ExtractType.ISOREGION);
    }

    /**
     * Grid form of isoregion, with no filter, an empty z field name and a resolution of -1.
     */
    public DatasetSpatialAnalystResult extractIsoregion(String gridDataset, ExtractParameter parameter, DataReturnOption resultSetting) {
        return extractDataset(gridDataset, parameter, null, "", resultSetting, -1, null, ExtractType.ISOREGION);
    }

    /**
     * Delegates with a null interpolation type, so none is sent.
     */
    public DatasetSpatialAnalystResult extractIsoregion(Point2D[] points, double[] zValues, double resolution, ExtractParameter parameter, DataReturnOption resultSetting) {
        return extractIsoregion(points, zValues, resolution, parameter, resultSetting, null);
    }

    public DatasetSpatialAnalystResult extractIsoregion(Point2D[] points, double[] zValues, double resolution, ExtractParameter parameter, DataReturnOption resultSetting,
            InterpolateType terrainInterpolateType) {
        return extractPoints(points, zValues, resolution, parameter, resultSetting, terrainInterpolateType, ExtractType.ISOREGION);
    }

    /**
     * Picks the endpoint in two steps, first by input kind (stored dataset or point array) and
     * then by the parameter's runtime type. It sends the request and parses the reply itself
     * instead of going through executeRequestForResult.
     */
    public InterpolationResult interpolate(InterpolationParameter interpolationParameter) {
        String requestUrl = "";
        JSONObject jsonObject = new JSONObject();
        InterpolationResult result = null;
        try {
            // Dataset input is chosen when both dataset and datasource names are set, even if
            // points are also present; the points are only sent in the other branch.
            if (interpolationParameter.inputDatasetName != null && interpolationParameter.inputDatasourceName != null) {// 数据集
                requestUrl = this.serviceRootUrl + datasetsPath + interpolationParameter.inputDatasetName + datasourceSeparator
                        + interpolationParameter.inputDatasourceName + "/interpolation";
            } else if (interpolationParameter.inputPoints != null) {// 点集合
                requestUrl = this.serviceRootUrl + geometryPath + "interpolation";
                jsonObject.put("inputPoints", jsonConverter.toFormatedObject(interpolationParameter.inputPoints));
            }
            // These fields are sent for every algorithm; searchMode and expectedCount are added
            // per algorithm below and are not sent for density.
            jsonObject.put("searchRadius", interpolationParameter.searchRadius);
            jsonObject.put("pixelFormat", interpolationParameter.pixelFormat);
            jsonObject.put("zValueScale", interpolationParameter.zValueScale);
            jsonObject.put("zValueFieldName", interpolationParameter.zValueFieldName);
            jsonObject.put(resolutionField, interpolationParameter.resolution);
            jsonObject.put(filterQueryParameterField, jsonConverter.toFormatedObject(interpolationParameter.filterQueryParameter));
            jsonObject.put("outputDatasetName", interpolationParameter.outputDatasetName);
            jsonObject.put("outputDatasourceName", interpolationParameter.outputDatasourceName);
            // bounds and clipParam are only added when set, so the service sees them absent rather
            // than converted from null.
            if (interpolationParameter.bounds != null) {
                jsonObject.put("bounds", jsonConverter.toFormatedObject(interpolationParameter.bounds));
            }
            if (interpolationParameter.clipParam != null) {
                jsonObject.put("clipParam", jsonConverter.toFormatedObject(interpolationParameter.clipParam));
            }

            // The appended suffix names the algorithm. Example: the base
            // <root>/spatialanalyst/datasets/pts@World/interpolation becomes
            // .../interpolation/idw.json?returnContent=true. Density adds no fields of its own.
            if (interpolationParameter instanceof InterpolationDensityParameter) {
                requestUrl += "/density" + ".json" + queryPrefix + "returnContent" + trueValueSuffix;
            } else if (interpolationParameter instanceof InterpolationIDWParameter) {
                requestUrl += "/idw" + ".json" + queryPrefix + "returnContent" + trueValueSuffix;
                jsonObject.put("power", ((InterpolationIDWParameter) interpolationParameter).power);
                jsonObject.put("searchMode", interpolationParameter.searchMode);
                jsonObject.put("expectedCount", interpolationParameter.expectedCount);
            } else if (interpolationParameter instanceof InterpolationKrigingParameter) {
                requestUrl += "/kriging" + ".json" + queryPrefix + "returnContent" + trueValueSuffix;

                InterpolationKrigingParameter krigingParameter = (InterpolationKrigingParameter) interpolationParameter;
                jsonObject.put("angle", krigingParameter.angle);
                jsonObject.put("nugget", krigingParameter.nugget);
                jsonObject.put("range", krigingParameter.range);
                jsonObject.put("sill", krigingParameter.sill);
                jsonObject.put("variogramMode", krigingParameter.variogramMode);
                jsonObject.put("searchMode", krigingParameter.searchMode);
                jsonObject.put("expectedCount", krigingParameter.expectedCount);
                // The type field tells apart the kriging variants that share the /kriging
                // endpoint. Only a parameter of neither variant also sends the two point-count
                // limits.
                if (krigingParameter instanceof InterpolationSimpleKrigingParameter) {
                    jsonObject.put(typeField, InterpolationAlgorithmType.SimpleKriging);
                    jsonObject.put("mean", ((InterpolationSimpleKrigingParameter) krigingParameter).mean);
                } else if (krigingParameter instanceof InterpolationUniversalKrigingParameter) {
                    jsonObject.put(typeField, InterpolationAlgorithmType.UniversalKriging);
                    jsonObject.put("exponent", ((InterpolationUniversalKrigingParameter) krigingParameter).exponent);
                } else {
                    jsonObject.put(typeField, InterpolationAlgorithmType.KRIGING);
                    jsonObject.put("maxPointCountForInterpolation", krigingParameter.maxPointCountForInterpolation);
                    jsonObject.put("maxPointCountInNode", krigingParameter.maxPointCountInNode);
                }
            } else if (interpolationParameter instanceof InterpolationRBFParameter) {
                requestUrl += "/rbf" + ".json" + queryPrefix + "returnContent" + trueValueSuffix;

                InterpolationRBFParameter rbfParameter = (InterpolationRBFParameter) interpolationParameter;
                jsonObject.put("smooth", rbfParameter.smooth);
                jsonObject.put("tension", rbfParameter.tension);
                jsonObject.put("searchMode", rbfParameter.searchMode);
                jsonObject.put("maxPointCountForInterpolation", rbfParameter.maxPointCountForInterpolation);
                jsonObject.put("maxPointCountInNode", rbfParameter.maxPointCountInNode);
                jsonObject.put("expectedCount", rbfParameter.expectedCount);
            }
            Request request = new Request(Method.POST, requestUrl);
            request.setEntity(new JsonRepresentation(jsonObject));
            JSONObject jsonResult = new JSONObject(executeRequestForText(request, true));
            // The reply names the created grid as name@datasource. Example: idw_result@World
            // splits into idw_result and World. Without @, the split has one element and no
            // dataset info is looked up.
            String removeStr = jsonResult.optString("dataset");
            String[] splitStr = removeStr.split("@");
            result = new InterpolationResult();
            // Boolean.valueOf gives true only for the text true, ignoring case; a missing field
            // gives an empty string and so false.
            result.succeed = Boolean.valueOf(jsonResult.optString("succeed"));
            // The literal text null becomes a Java null; a missing message gives an empty string,
            // which is kept.
            result.msg = jsonResult.optString("message").equals("null") ? null : jsonResult.optString("message");
            if (splitStr.length > 1) {
                // getDatasetInfo may send its own request when the new dataset is not cached, and
                // it appends the info to datasetInfos. The name is also recorded per datasource so
                // getDatasetNames shows it.
                result.resultDatasetInfo = getDatasetInfo(splitStr[1], splitStr[0]);
                addToDatasetMap(datasetNamesByDatasource, splitStr[1], splitStr[0]);
            }
        } catch (RestRequestException ex) {
            // If the handler returns without throwing, result stays null and is returned as such.
            handleExeption(ex);
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }
        return result;
    }

    /**
     * Checks only routeDataset, which also forms the URL:
     * <root>/spatialanalyst/datasets/<routeDataset>/linearreferencing/generatespatialdata.json?returnContent=true.
     * The field names from the parameter are sent as given.
     */
    public DatasetSpatialAnalystResult generateSpatialData(GenerateSpatialDataParameter generateSpatialDataParameter, DataReturnOption resultSetting) {
        if (generateSpatialDataParameter.routeDataset == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(checkParamNullKey, "routeDataset"));
        }
        String requestUrl = this.serviceRootUrl + datasetsPath + generateSpatialDataParameter.routeDataset + "/linearreferencing/generatespatialdata" + ".json" + queryPrefix
                + "returnContent" + trueValueSuffix;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("routeIDField", generateSpatialDataParameter.routeIDField);
            jsonObject.put("eventTable", generateSpatialDataParameter.eventTable);
            jsonObject.put("eventRouteIDField", generateSpatialDataParameter.eventRouteIDField);
            jsonObject.put("measureField", generateSpatialDataParameter.measureField);
            jsonObject.put("measureStartField", generateSpatialDataParameter.measureStartField);
            jsonObject.put("measureEndField", generateSpatialDataParameter.measureEndField);
            jsonObject.put("measureOffsetField", generateSpatialDataParameter.measureOffsetField);
            jsonObject.put("errorInfoField", generateSpatialDataParameter.errorInfoField);
            jsonObject.put(dataReturnOptionField, jsonConverter.toFormatedObject(resultSetting));
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }
        return executeRequestForResult(jsonObject, requestUrl, DatasetSpatialAnalystResult.class);
    }

    /**
     * sourceFilter must be non-null, or reading its name throws NullPointerException. Its name
     * must be set because it addresses the URL.
     */
    public GeoRelationResult<?>[] geoRelation(GeoRelationParameter geoRelationParameter) {
        if (geoRelationParameter.sourceFilter.name == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(checkParamNullKey, "sourceFilter"));
        }
        String requestUrl = this.serviceRootUrl + datasetsPath + geoRelationParameter.sourceFilter.name + "/georelation" + ".json" + queryPrefix + "returnContent" + trueValueSuffix;

        Request request = new Request(Method.POST, requestUrl);
        JSONObject jsonObject = new JSONObject();
        GeoRelationResult<?>[] ret = null;
        try {
            jsonObject.put("isBorderInside", geoRelationParameter.isBorderInside);
            jsonObject.put("startRecord", geoRelationParameter.startRecord);
            jsonObject.put("expectCount", geoRelationParameter.expectCount);
            jsonObject.put("spatialRelationType", geoRelationParameter.spatialRelationType);
            jsonObject.put("returnFeature", geoRelationParameter.returnFeature);
            jsonObject.put("returnGeoRelatedOnly", geoRelationParameter.returnGeoRelatedOnly);
            jsonObject.put("sourceFilter", jsonConverter.toFormatedObject(geoRelationParameter.sourceFilter));
            jsonObject.put("referenceFilter", jsonConverter.toFormatedObject(geoRelationParameter.referenceFilter));
            request.setEntity(new JsonRepresentation(jsonObject));
            // The reply is a JSON array with one entry per source object; the returned array has
            // the same length and order.
            JSONArray jsonArray = new JSONArray(executeRequestForText(request, true));
            ret = new GeoRelationResult<?>[jsonArray.length()];
            // returnFeature picks the decoding: with it, source and result hold Features, and
            // without it they hold integer IDs. count must be numeric text in both cases, or
            // Integer.valueOf throws NumberFormatException, which is not caught here.
            if (geoRelationParameter.returnFeature) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    GeoRelationResult<Feature> georelationResult = new GeoRelationResult<Feature>();
                    georelationResult.source = jsonDecoder.toObject(jsonObject1.optString("source"), Feature.class);
                    georelationResult.count = Integer.valueOf(jsonObject1.optString("count"));
                    georelationResult.result = (Feature[]) jsonDecoder.toArray(jsonObject1.optString("result"), Feature.class);
                    ret[i] = georelationResult;
                }
            } else {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    GeoRelationResult<Integer> georelationResult = new GeoRelationResult<Integer>();
                    georelationResult.source = Integer.valueOf(jsonObject1.optString("source"));
                    georelationResult.count = Integer.valueOf(jsonObject1.optString("count"));
                    georelationResult.result = (Integer[]) jsonDecoder.toArray(jsonObject1.optString("result"), Integer.class);
                    ret[i] = georelationResult;
                }
            }
        } catch (RestRequestException ex) {
            // If the handler returns without throwing, ret stays null.
            handleExeption(ex);
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }
        return ret;
    }

    /**
     * resultSetting must be non-null; it supplies the result dataset name and whether an existing
     * dataset of that name is replaced.
     */
    public DatasetSpatialAnalystResult calculateAspect(String gridDataset, TerrainAnalystSetting terrainAnalystSetting, DataReturnOption resultSetting) {
        checkDatasetName(gridDataset);
        String requestUrl = this.serviceRootUrl + datasetsPath + gridDataset + "/terraincalculation/aspect" + ".json" + queryPrefix + "returnContent" + trueValueSuffix;
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("terrainAnalystSetting", jsonConverter.toFormatedObject(terrainAnalystSetting));
            jObject.put(resultDatasetNameField, resultSetting.dataset);
            jObject.put(deleteExistResultDatasetField, resultSetting.deleteExistResultDataset);
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }
        return executeRequestForResult(jObject, requestUrl, DatasetSpatialAnalystResult.class);
    }

    /**
     * The dataset name in resultSetting is sent as the average curvature name, next to the profile
     * and plan names given separately.
     */
    public List<DatasetSpatialAnalystResult> calculateCurvature(String gridDataset, double zFactor, String profileCurvatureName, String planCurvatureName, DataReturnOption resultSetting) {
        checkDatasetName(gridDataset);
        String requestUrl = this.serviceRootUrl + datasetsPath + gridDataset + "/terraincalculation/curvature" + ".json" + queryPrefix + "returnContent" + trueValueSuffix;
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("zFactor", zFactor);
            jObject.put("profileCurvatureName", profileCurvatureName);
            jObject.put("planCurvatureName", planCurvatureName);
            jObject.put("averageCurvatureName", resultSetting.dataset);
            jObject.put(deleteExistResultDatasetField, resultSetting.deleteExistResultDataset);
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }
        return executeRequestForResult(jObject, requestUrl, java.util.List.class);
    }

    /**
     * The slope type and z factor go into the body with the terrain setting; resultSetting must be
     * non-null because it supplies the result name and the replace flag.
     */
    public DatasetSpatialAnalystResult calculateSlope(String gridDataset, TerrainAnalystSetting terrainAnalystSetting, SlopeType slopeType, double zFactor, DataReturnOption resultSetting) {
        checkDatasetName(gridDataset);
        String requestUrl = this.serviceRootUrl + datasetsPath + gridDataset + "/terraincalculation/slope" + ".json" + queryPrefix + "returnContent" + trueValueSuffix;
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("zFactor", zFactor);
            jObject.put("slopeType", slopeType);
            jObject.put("terrainAnalystSetting", jsonConverter.toFormatedObject(terrainAnalystSetting));
            jObject.put(resultDatasetNameField, resultSetting.dataset);
            jObject.put(deleteExistResultDatasetField, resultSetting.deleteExistResultDataset);
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }
        return executeRequestForResult(jObject, requestUrl, DatasetSpatialAnalystResult.class);
    }

    /**
     * Uses GET with the region placed as JSON text in the region query parameter, and parses the
     * plain-text reply as a double. Non-numeric text raises NumberFormatException, and if the
     * request handler returns the method gives 0.
     */
    public double computeSurfaceArea(String gridDataset, Geometry region) {
        checkDatasetName(gridDataset);
        double ret = 0;
        String requestUrl = this.serviceRootUrl + datasetsPath + gridDataset + "/terraincalculation/area" + ".json?" + "region=" + jsonConverter.toFormatedObject(region);
        Request request = new Request(Method.GET, requestUrl);
        try {
            ret = Double.valueOf(executeRequestForText(request));
        } catch (RestRequestException ex) {
            handleExeption(ex);
        }
        return ret;
    }

    /**
     * Same pattern as computeSurfaceArea, with the line in the line query parameter and the
     * distance endpoint; 0 is returned if the handler returns.
     */
    public double computeSurfaceDistance(String gridDataset, Geometry line) {
        checkDatasetName(gridDataset);
        double ret = 0;
        String requestUrl = this.serviceRootUrl + datasetsPath + gridDataset + "/terraincalculation/distance" + ".json?" + "line=" + jsonConverter.toFormatedObject(line);
        Request request = new Request(Method.GET, requestUrl);
        try {
            ret = Double.valueOf(executeRequestForText(request));
        } catch (RestRequestException ex) {
            handleExeption(ex);
        }
        return ret;
    }

    /**
     * The profile, plumb profile, cost path, cut-and-fill and flood operations below all throw
     * UnsupportedOperationException with a localized message and send no request.
     */
    public ProfileResult calculateProfile(String surfaceDataset, Geometry plumbProfileLine, double resampleTolerance) {
        throw new UnsupportedOperationException(resourceManager.getMessage("RestSpatialAnalystProvider.calculateProfile.notSupported"));
    }

    public ProfileResult calculateProfile(String surfaceDataset, String plumbProfileLineDataset, double resampleTolerance) {
        throw new UnsupportedOperationException(resourceManager.getMessage("RestSpatialAnalystProvider.calculateProfile.notSupported"));
    }

    public DatasetSpatialAnalystResult calculatePlumbProfile(Point2D startPoint, Point2D endPoint, String[] modelDatasets, String surfaceGrid, boolean returnRecordsetOrDataset) {
        throw new UnsupportedOperationException(resourceManager.getMessage("RestSpatialAnalystProvider.calculateProfile.notSupported"));
    }

    public CostPathLineResult costPathLine(String tempfaceGrid, Point2D sourcePoint, Point2D targetPoint, SmoothMethod smoothMethod, int weight, DataReturnOption resultSetting,
            double maxUpslopeDegree, double maxDownslopeDegree) {
        throw new UnsupportedOperationException(resourceManager.getMessage("RestSpatialAnalystProvider.costPathLine.notSupported"));
    }

    public CutFillResult cutFill(String gridDataset, String facedataset, String resultDataset, boolean deleteExistResultDataset, boolean smoothMode) {
        throw new UnsupportedOperationException(resourceManager.getMessage(cutFillNotSupportedKey));
    }

    public CutFillResult cutFill(String faceDataset, Geometry region, double height, String resultDataset, boolean deleteExistResultDataset, boolean createTerrain) {

        throw new UnsupportedOperationException(resourceManager.getMessage(cutFillNotSupportedKey));
    }

    public CutFillResult cutFill(String faceDataset, Geometry line2D, double height, boolean isRoundHead, String resultDataset, boolean deleteExistResultDataset, boolean createTerrain) {

        throw new UnsupportedOperationException(resourceManager.getMessage(cutFillNotSupportedKey));
    }

    public double cutFill(String faceDataset, double height, boolean isAutoSettleZ, Geometry line) {

        throw new UnsupportedOperationException(resourceManager.getMessage(cutFillNotSupportedKey));
    }

    public CutFillResult cutFill(String faceDataset, Geometry3D region, String resultDataset, boolean deleteExistResultDataset, boolean createTerrain) {
        throw new UnsupportedOperationException(resourceManager.getMessage(cutFillNotSupportedKey));
    }

    public GeometrySpatialAnalystResult flood(String faceDataset, double waterHeight, Geometry region) {

        throw new UnsupportedOperationException(resourceManager.getMessage("RestSpatialAnalystProvider.flood.notSupported"));
    }

    /**
     * The last argument becomes the final path segment. Example:
     * .../datasets/dem@World/physiognomy/extractValleyLine.json?returnContent=true.
     */
    public DatasetSpatialAnalystResult extractValleyLine(String terrainDataset, Geometry boundline, String targetDatasource, String newDatasetName, boolean deleteExistDataset) {
        return extractValleyRidgeLine(terrainDataset, boundline, targetDatasource, newDatasetName, deleteExistDataset, "extractValleyLine");
    }

    /**
     * Same request as extractValleyLine with the extractRidgeLine segment.
     */
    public DatasetSpatialAnalystResult extractRidgeLine(String terrainDataset, Geometry boundline, String targetDatasource, String newDatasetName, boolean deleteExistDataset) {
        return extractValleyRidgeLine(terrainDataset, boundline, targetDatasource, newDatasetName, deleteExistDataset, "extractRidgeLine");

    }

    /**
     * The start and end measures are passed as zero; locateRoute does not send them for POINT
     * requests.
     */
    public GeometrySpatialAnalystResult locatePoint(Route sourceRoute, double distance, double orientation, boolean isIgnoreGap) {
        if (sourceRoute == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(checkParamNullKey, sourceRouteField));
        }
        return locateRoute(LocateType.POINT, sourceRoute, 0, 0, distance, orientation, isIgnoreGap);
    }

    public GeometrySpatialAnalystResult locatePoint(String routeDataset, String linearReferencingAttributeName, String measureAttriubuteName, double distance, double orientation,
            boolean isIgnoreGap) {
        return null;
    }

    /**
     * The distance, orientation and gap flag are passed as neutral values; LINE requests send only
     * the start and end measures.
     */
    public GeometrySpatialAnalystResult locateLine(Route sourceRoute, double startDistance, double endDistance) {
        if (sourceRoute == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(checkParamNullKey, sourceRouteField));
        }
        return locateRoute(LocateType.LINE, sourceRoute, startDistance, endDistance, 0, 0, false);
    }

    public GeometrySpatialAnalystResult locateLine(String routeDataset, String linearReferencingAttributeName, String measureAttriubuteName, double startDistance, double endDistance) {

        return null;
    }

    /**
     * Both the route and the point must be non-null. The tolerance and gap flag go into the body,
     * and the reply decodes into a measure result.
     */
    public RouteCalculateMeasureResult calculateMeasureAtPoint(Route sourceRoute, Point2D point2D, double tolerance, boolean isIgnoreGap) {
        if (sourceRoute == null || point2D == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(checkParamNullKey, "calculateMeasure"));
        }
        String requestUrl = this.serviceRootUrl + geometryPath + "calculatemeasure" + ".json" + queryPrefix + "returnContent" + trueValueSuffix;
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("isIgnoreGap", isIgnoreGap);
            jObject.put("tolerance", tolerance);
            jObject.put(sourceRouteField, jsonConverter.toFormatedObject(sourceRoute));
            jObject.put("point", jsonConverter.toFormatedObject(point2D));
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }
        return executeRequestForResult(jObject, requestUrl, RouteCalculateMeasureResult.class);
    }

    /**
     * Fills datasetInfos, datasourceNames and the name map from one listing request. A successful
     * listing replaces the infos held in datasetInfos.
     */
    protected void getDataSourceInfos() {
        String requestUrl = this.serviceRootUrl + datasetsPath.substring(0, datasetsPath.lastIndexOf("/")) + ".json";
        Request request = new Request(Method.GET, requestUrl);
        try {
            // Each array element wraps its description in a datasetInfo member, which is decoded
            // one by one.
            JSONArray jsonArray = new JSONArray(executeRequestForText(request, CacheModel.WHENDISCONNECTED));
            // The cache is cleared only after the reply parses as an array. If the request fails
            // and the handler returns, the previous infos remain and the loop below rebuilds the
            // names from them.
            this.datasetInfos.clear();
            JSONObject resultObject;
            for (int i = 0; i < jsonArray.length(); ++i) {
                resultObject = jsonArray.getJSONObject(i);
                this.datasetInfos.add(jsonDecoder.toObject(resultObject.optString("datasetInfo"), DatasetInfo.class));
            }
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        } catch (RestRequestException ex) {
            handleExeption(ex);
        }
        // Only the first LINEM dataset met in a pass triggers the tabular lookup; a later listing
        // repeats it. tabularDatasetNames itself is not cleared, so names collected earlier stay.
        boolean isTabularLoaded = false;
        for (DatasetInfo datasetInfo : this.datasetInfos) {
            String datasource = datasetInfo.dataSourceName;
            String dataset = datasetInfo.name;
            if (datasetInfo.type.equals(DatasetType.LINEM) && !isTabularLoaded) {
                loadTabularDatasets(dataset, datasource);
                isTabularLoaded = true;
            }
            // Datasources are only appended, so one that disappears from the service stays in
            // datasourceNames.
            if (!this.datasourceNames.contains(datasource)) {
                this.datasourceNames.add(datasource);
            }
            // Each listed dataset is recorded under its datasource; names already recorded,
            // including results added earlier, are kept.
            addToDatasetMap(this.datasetNamesByDatasource, datasource, dataset);
        }

        // 将单独取得的表格数据集名称加到dataset列表中
        if (this.tabularDatasetNames.size() > 0) {
            for (Map.Entry<String, List<String>> entry : this.tabularDatasetNames.entrySet()) {
                for (String tabularName : entry.getValue()) {
                    addToDatasetMap(this.datasetNamesByDatasource, entry.getKey(), tabularName);
                }
            }
        }
    }

    /**
     * Appends a name to a datasource's list and creates the list on first use. A name already
     * present is skipped. Example: adding roads under World twice leaves [roads]. A null
     * datasource name is accepted as a HashMap key.
     */
    private void addToDatasetMap(Map<String, List<String>> datasetMap, String datasourceName, String datasetName) {
        if (datasetMap.get(datasourceName) != null) {
            if (!(datasetMap.get(datasourceName)).contains(datasetName)) {
                datasetMap.get(datasourceName).add(datasetName);
            }
        } else {
            List<String> datasets = new ArrayList<String>();
            datasets.add(datasetName);
            datasetMap.put(datasourceName, datasets);
        }
    }

    /**
     * Asks the linear-referencing endpoint of a LINEM dataset for its tabular datasets. Each entry
     * must contain @, because the second part of the split is read.
     */
    private void loadTabularDatasets(String dataset, String datasourceName) {
        String requestUrl = this.serviceRootUrl + datasetsPath + dataset + datasourceSeparator + datasourceName + "/linearreferencing/generatespatialdata" + ".json";
        Request request = new Request(Method.GET, requestUrl);
        try {
            JSONObject jsonObject = new JSONObject(executeRequestForText(request, CacheModel.WHENDISCONNECTED));
            JSONArray jsonArray = new JSONArray(jsonObject.optString("tabularDatasets"));
            for (int i = 0; i < jsonArray.length(); ++i) {
                // Example: the entry events@World stores events under the key World.
                String tabularDatasetName = jsonArray.optString(i).split(datasourceSeparator)[0];
                String datasetname = jsonArray.optString(i).split(datasourceSeparator)[1];
                addToDatasetMap(this.tabularDatasetNames, datasetname, tabularDatasetName);
            }
        } catch (RestRequestException ex) {
            handleExeption(ex);
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }
    }

    /**
     * The setting and the base initialisation are applied before the URL is checked, so an
     * unusable URL still leaves them in place while serviceRootUrl keeps its previous value.
     */
    private void applySetting(RestSpatialAnalystProviderSetting setting) {
        this.setting = setting;
        super.init(this.setting);
        if (setting.restServiceRootURL == null || setting.restServiceRootURL.trim().length() == 0) {
            logger.error(resourceManager.getMessage("RSP_INIT_URL_NULL"));
            return;
        }
        // Example: " svc/rest// " trims to "svc/rest//" and loses both trailing slashes in the
        // loop, giving "svc/rest".
        String serviceRootUrlToUse = setting.restServiceRootURL.trim();

        // 去掉末尾的一个或多个斜线
        while (serviceRootUrlToUse.endsWith("/")) {
            serviceRootUrlToUse = serviceRootUrlToUse.substring(0, serviceRootUrlToUse.length() - 1);
        }
        // A URL made only of slashes becomes empty here and is logged like a blank one.
        if (serviceRootUrlToUse.length() == 0) {
            logger.error(resourceManager.getMessage("RSP_INIT_URL_NULL"));
            return;
        }
        this.serviceRootUrl = serviceRootUrlToUse;

    }

    /**
     * Rejects null and the empty string; names made only of spaces pass.
     */
    private void checkDatasetName(String gridDataset) {
        if (gridDataset == null || "".equals(gridDataset)) {
            throw new IllegalArgumentException(resourceManager.getMessage(checkParamNullKey, "DatasetName"));
        }
    }

    /**
     * Sends the operate dataset by name together with the operation. resultSetting must be
     * non-null, since its tolerance, field lists and return option are read. Example: roads@World
     * with INTERSECT posts to
     * <root>/spatialanalyst/datasets/roads@World/overlay.json?returnContent=true.
     */
    private DatasetSpatialAnalystResult overlayDatasets(String sourceDataset, QueryParameter sourceDatasetFilter, String operateDataset, QueryParameter operateDatasetFilter,
            DatasetOverlayResultSetting resultSetting, OverlayAnalystType type) {
        checkDatasetName(sourceDataset);
        if (operateDataset == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(checkParamNullKey, "dataset"));
        }
        String requestUrl = this.serviceRootUrl + datasetsPath + sourceDataset + "/overlay" + ".json" + queryPrefix + "returnContent" + trueValueSuffix;

        // overlay 属性
        JSONObject jsonObject = new JSONObject();
        try {
            // The operation constant tells the one overlay endpoint which analysis to run.
            jsonObject.put("operation", type);
            jsonObject.put("operateDataset", operateDataset);
            jsonObject.put("tolerance", resultSetting.tolerance);
            jsonObject.put("sourceDatasetFields", resultSetting.sourceDatasetFields);
            jsonObject.put("operateDatasetFields", resultSetting.operateDatasetFields);
            jsonObject.put(dataReturnOptionField, jsonConverter.toFormatedObject(resultSetting.dataReturnOption));
            jsonObject.put("operateDatasetFilter", jsonConverter.toFormatedObject(operateDatasetFilter));
            jsonObject.put("sourceDatasetFilter", jsonConverter.toFormatedObject(sourceDatasetFilter));
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }
        return executeRequestForResult(jsonObject, requestUrl, DatasetSpatialAnalystResult.class);
    }

    /**
     * Dataset against dataset for 3D queries. It mirrors overlayDatasets, but sends the position
     * mode from resultSetting instead of a tolerance, to the SpatialQuery3D endpoint.
     */
    private SpatialQuery3DResult spatialQuery3DDatasets(String sourceDataset, QueryParameter sourceDatasetFilter, String operateDataset, QueryParameter operateDatasetFilter,
            DatasetSpatialQuery3DResultSetting resultSetting, SpatialQuery3DAnalystType type) {
        checkDatasetName(sourceDataset);
        if (operateDataset == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(checkParamNullKey, "dataset"));
        }
        String requestUrl = this.serviceRootUrl + datasetsPath + sourceDataset + "/SpatialQuery3D" + ".json" + queryPrefix + "returnContent" + trueValueSuffix;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("operation", type);
            jsonObject.put("operateDataset", operateDataset);
            jsonObject.put("positionMode", resultSetting.positionMode);
            jsonObject.put("sourceDatasetFields", resultSetting.sourceDatasetFields);
            jsonObject.put("operateDatasetFields", resultSetting.operateDatasetFields);
            jsonObject.put(dataReturnOptionField, jsonConverter.toFormatedObject(resultSetting.dataReturnOption));
            jsonObject.put("operateDatasetFilter", jsonConverter.toFormatedObject(operateDatasetFilter));
            jsonObject.put("sourceDatasetFilter", jsonConverter.toFormatedObject(sourceDatasetFilter));
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }
        return executeRequestForResult(jsonObject, requestUrl, SpatialQuery3DResult.class);
    }

    /**
     * The source dataset name appears twice, in the URL and in the sourceDataset field. The
     * geometries are serialized as the plane field; resultSetting must be non-null.
     */
    private SpatialAnalyst3DResult sectionDataset(String sourceDataset, QueryParameter sourceDatasetFilter, Geometry[] geometrys, DatasetSpatialAnalyst3DResultSetting resultSetting) {
        if (sourceDataset == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(checkParamNullKey, "dataset"));
        }
        String requestUrl = this.serviceRootUrl + datasetsPath + sourceDataset + "/Section" + ".json" + queryPrefix + "returnContent" + trueValueSuffix;
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("sourceDataset", sourceDataset);
            jObject.put("sourceDatasetFields", resultSetting.sourceDatasetFields);
            jObject.put("operateDatasetFields", resultSetting.operateDatasetFields);
            jObject.put(dataReturnOptionField, jsonConverter.toFormatedObject(resultSetting.dataReturnOption));
            jObject.put("sourceDatasetFilter", jsonConverter.toFormatedObject(sourceDatasetFilter));
            jObject.put("plane", jsonConverter.toFormatedObject(geometrys));
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }
        return executeRequestForResult(jObject, requestUrl, SpatialAnalyst3DResult.class);
    }

    /**
     * Same body shape as sectionDataset with one geometry as the plane, on the PlaneProjection
     * endpoint.
     */
    private SpatialAnalyst3DResult planeProjectionDataset(String sourceDataset, QueryParameter sourceDatasetFilter, Geometry3D geometry, DatasetSpatialAnalyst3DResultSetting resultSetting) {
        if (sourceDataset == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(checkParamNullKey, "dataset"));
        }
        String requestUrl = this.serviceRootUrl + datasetsPath + sourceDataset + "/PlaneProjection" + ".json" + queryPrefix + "returnContent" + trueValueSuffix;
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("sourceDataset", sourceDataset);
            jObject.put("sourceDatasetFields", resultSetting.sourceDatasetFields);
            jObject.put("operateDatasetFields", resultSetting.operateDatasetFields);
            jObject.put(dataReturnOptionField, jsonConverter.toFormatedObject(resultSetting.dataReturnOption));
            jObject.put("sourceDatasetFilter", jsonConverter.toFormatedObject(sourceDatasetFilter));
            jObject.put("plane", jsonConverter.toFormatedObject(geometry));
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }
        return executeRequestForResult(jObject, requestUrl, SpatialAnalyst3DResult.class);
    }

    /**
     * Sends both field lists and the shadow volume parameter on the ShadowVolume endpoint;
     * resultSetting must be non-null.
     */
    private SpatialAnalyst3DResult shadowVolumeDataset(String sourceDataset, QueryParameter sourceDatasetFilter, ShadowVolumeParameter shadowVolumeParameter,
            DatasetSpatialAnalyst3DResultSetting resultSetting) {
        if (sourceDataset == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(checkParamNullKey, "dataset"));
        }
        String requestUrl = this.serviceRootUrl + datasetsPath + sourceDataset + "/ShadowVolume" + ".json" + queryPrefix + "returnContent" + trueValueSuffix;
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("sourceDataset", sourceDataset);
            jObject.put("sourceDatasetFields", resultSetting.sourceDatasetFields);
            jObject.put("operateDatasetFields", resultSetting.operateDatasetFields);
            jObject.put(dataReturnOptionField, jsonConverter.toFormatedObject(resultSetting.dataReturnOption));
            jObject.put("sourceDatasetFilter", jsonConverter.toFormatedObject(sourceDatasetFilter));
            jObject.put("shadowVolumeParameter", jsonConverter.toFormatedObject(shadowVolumeParameter));
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }
        return executeRequestForResult(jObject, requestUrl, SpatialAnalyst3DResult.class);
    }

    /**
     * Unlike the section and shadow volume helpers, it sends no operate field list; the sunlight
     * parameter is serialized whole.
     */
    private SpatialAnalyst3DResult sunlightRatioDataset(String sourceDataset, QueryParameter sourceDatasetFilter, SunlightParameter sunlightParameter,
            DatasetSpatialAnalyst3DResultSetting resultSetting) {
        if (sourceDataset == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(checkParamNullKey, "dataset"));
        }
        String requestUrl = this.serviceRootUrl + datasetsPath + sourceDataset + "/ShadowRatio" + ".json" + queryPrefix + "returnContent" + trueValueSuffix;
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("sourceDataset", sourceDataset);
            jObject.put("sourceDatasetFields", resultSetting.sourceDatasetFields);
            jObject.put(dataReturnOptionField, jsonConverter.toFormatedObject(resultSetting.dataReturnOption));
            jObject.put("sourceDatasetFilter", jsonConverter.toFormatedObject(sourceDatasetFilter));
            jObject.put("sunlightParameter", jsonConverter.toFormatedObject(sunlightParameter));
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }
        return executeRequestForResult(jObject, requestUrl, SpatialAnalyst3DResult.class);
    }

    /**
     * The query dataset names are put into the body as a plain string array, without going through
     * jsonConverter.
     */
    private SpatialAnalyst3DResult geoBodyDataset(String sourceDataset, QueryParameter sourceDatasetFilter, Geometry clipRegion, String[] queryDatasets,
            DatasetSpatialAnalyst3DResultSetting resultSetting) {
        if (sourceDataset == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(checkParamNullKey, "dataset"));
        }
        String requestUrl = this.serviceRootUrl + datasetsPath + sourceDataset + "/GeoBody" + ".json" + queryPrefix + "returnContent" + trueValueSuffix;
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("sourceDataset", sourceDataset);
            jObject.put("sourceDatasetFields", resultSetting.sourceDatasetFields);
            jObject.put(dataReturnOptionField, jsonConverter.toFormatedObject(resultSetting.dataReturnOption));
            jObject.put("sourceDatasetFilter", jsonConverter.toFormatedObject(sourceDatasetFilter));
            jObject.put("clipRegion", jsonConverter.toFormatedObject(clipRegion));
            jObject.put("queryDatasets", queryDatasets);
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }
        return executeRequestForResult(jObject, requestUrl, SpatialAnalyst3DResult.class);
    }

    /**
     * Dataset 3D buffer: the parameter is serialized whole into buffer3DParameter, not split into
     * fields as get3DParamJSON does.
     */
    private SpatialAnalyst3DResult buffer3DDataset(String sourceDataset, QueryParameter sourceDatasetFilter, BufferAnalyst3DParameter buffer3DParameter,
            DatasetSpatialAnalyst3DResultSetting resultSetting) {
        if (sourceDataset == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(checkParamNullKey, "dataset"));
        }
        String requestUrl = this.serviceRootUrl + datasetsPath + sourceDataset + "/buffer3d" + ".json" + queryPrefix + "returnContent" + trueValueSuffix;
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("sourceDataset", sourceDataset);
            jObject.put("sourceDatasetFields", resultSetting.sourceDatasetFields);
            jObject.put(dataReturnOptionField, jsonConverter.toFormatedObject(resultSetting.dataReturnOption));
            jObject.put("sourceDatasetFilter", jsonConverter.toFormatedObject(sourceDatasetFilter));
            jObject.put("buffer3DParameter", jsonConverter.toFormatedObject(buffer3DParameter));
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }
        return executeRequestForResult(jObject, requestUrl, SpatialAnalyst3DResult.class);
    }

    /**
     * The border type enum is put into the body as given, next to the dataset, filter and return
     * option.
     */
    private SpatialAnalyst3DResult borderDataset(String sourceDataset, QueryParameter sourceDatasetFilter, BorderType borderType, DatasetSpatialAnalyst3DResultSetting resultSetting) {
        if (sourceDataset == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(checkParamNullKey, "dataset"));
        }
        String requestUrl = this.serviceRootUrl + datasetsPath + sourceDataset + "/border" + ".json" + queryPrefix + "returnContent" + trueValueSuffix;
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("sourceDataset", sourceDataset);
            jObject.put("sourceDatasetFields", resultSetting.sourceDatasetFields);
            jObject.put(dataReturnOptionField, jsonConverter.toFormatedObject(resultSetting.dataReturnOption));
            jObject.put("sourceDatasetFilter", jsonConverter.toFormatedObject(sourceDatasetFilter));
            jObject.put("borderType", borderType);
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }
        return executeRequestForResult(jObject, requestUrl, SpatialAnalyst3DResult.class);
    }

    /**
     * Posts the scene, layer and interpolation distance with the source dataset to its
     * extractvector3d endpoint.
     */
    private SpatialAnalyst3DResult extractVector3DDataset(String sourceDataset, QueryParameter sourceDatasetFilter, String sceneName, String layerName, double interpolationDistance,
            DatasetSpatialAnalyst3DResultSetting resultSetting) {
        if (sourceDataset == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(checkParamNullKey, "dataset"));
        }
        String requestUrl = this.serviceRootUrl + datasetsPath + sourceDataset + "/extractvector3d" + ".json" + queryPrefix + "returnContent" + trueValueSuffix;
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("sourceDataset", sourceDataset);
            jObject.put("sourceDatasetFields", resultSetting.sourceDatasetFields);
            jObject.put(dataReturnOptionField, jsonConverter.toFormatedObject(resultSetting.dataReturnOption));
            jObject.put("sourceDatasetFilter", jsonConverter.toFormatedObject(sourceDatasetFilter));
            jObject.put("sceneName", sceneName);
            jObject.put("layerName", layerName);
            jObject.put("interpolationDistance", interpolationDistance);
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }
        return executeRequestForResult(jObject, requestUrl, SpatialAnalyst3DResult.class);
    }

    /**
     * Posts to the dataset's clip endpoint with the regions, clip type and constraint type;
     * resultSetting must be non-null.
     */
    private SpatialAnalyst3DResult modelClipDataset(String sourceDataset, QueryParameter sourceDatasetFilter, Geometry[] geometrys, ClipType clipType, ConstraintType constraintType,
            DatasetSpatialAnalyst3DResultSetting resultSetting) {
        if (sourceDataset == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(checkParamNullKey, "dataset"));
        }
        String requestUrl = this.serviceRootUrl + datasetsPath + sourceDataset + "/clip" + ".json" + queryPrefix + "returnContent" + trueValueSuffix;
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("sourceDataset", sourceDataset);
            jObject.put("sourceDatasetFields", resultSetting.sourceDatasetFields);
            jObject.put(dataReturnOptionField, jsonConverter.toFormatedObject(resultSetting.dataReturnOption));
            jObject.put("sourceDatasetFilter", jsonConverter.toFormatedObject(sourceDatasetFilter));
            jObject.put("clipRegions", jsonConverter.toFormatedObject(geometrys));
            jObject.put("clipType", clipType);
            jObject.put("constraintType", constraintType);
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }
        return executeRequestForResult(jObject, requestUrl, SpatialAnalyst3DResult.class);
    }

    /**
     * Region form of the 3D query: the dataset name is checked for null or empty and the geometry
     * for null. The geometry goes in operateRegions and no operate filter is sent.
     */
    private SpatialQuery3DResult spatialQuery3DRegion(String sourceDataset, QueryParameter sourceDatasetFilter, Geometry geometry, DatasetSpatialQuery3DResultSetting resultSetting,
            SpatialQuery3DAnalystType type) {

        checkDatasetName(sourceDataset);
        if (geometry == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(checkParamNullKey, "geometry"));
        }
        String requestUrl = this.serviceRootUrl + datasetsPath + sourceDataset + "/SpatialQuery3D" + ".json" + queryPrefix + "returnContent" + trueValueSuffix;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("operation", type);
            jsonObject.put("operateRegions", jsonConverter.toFormatedObject(geometry));
            jsonObject.put("positionMode", resultSetting.positionMode);
            jsonObject.put("sourceDatasetFields", resultSetting.sourceDatasetFields);
            jsonObject.put("operateDatasetFields", resultSetting.operateDatasetFields);
            jsonObject.put(dataReturnOptionField, jsonConverter.toFormatedObject(resultSetting.dataReturnOption));
            jsonObject.put("sourceDatasetFilter", jsonConverter.toFormatedObject(sourceDatasetFilter));
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }
        return executeRequestForResult(jsonObject, requestUrl, SpatialQuery3DResult.class);
    }

    /**
     * Serializes both geometries with their altitudes and heights into the body before posting.
     */
    private SpatialQuery3DResult relativePosition3DGeometries(Geometry sourceGeometry, double bottomAltitude, double extendedHeightSource, Geometry operateGeometry,
            double bottomAltitudeOperate, double extendedHeightOperate, GeometrySpatialAnalystResultSetting resultSetting) {
        String requestUrl = this.serviceRootUrl;
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("sourceGeometry", jsonConverter.toFormatedObject(sourceGeometry));
            jObject.put("bottomAltitude", bottomAltitude);
            jObject.put("extendedHeightSource", extendedHeightSource);
            jObject.put("operateGeometry", jsonConverter.toFormatedObject(operateGeometry));
            jObject.put("bottomAltitudeOperate", bottomAltitudeOperate);
            jObject.put("extendedHeightOperate", extendedHeightOperate);
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }
        return executeRequestForResult(jObject, requestUrl, SpatialQuery3DResult.class);
    }

    /**
     * The two 3D geometries and the mode are the whole body.
     */
    private GeometrySpatialAnalyst3DResult booleanOperator3DRequest(Geometry3D sourceGeometry, Geometry3D operateGeometry, BooleanOperator3DMode mode,
            GeometrySpatialAnalystResultSetting resultSetting) {
        String requestUrl = this.serviceRootUrl + geometryPath + "3d/booleanoperator" + ".json" + queryPrefix + "returnContent" + trueValueSuffix;
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("sourceGeometry", jsonConverter.toFormatedObject(sourceGeometry));
            jObject.put("operateGeometry", jsonConverter.toFormatedObject(operateGeometry));
            jObject.put("mode", mode);
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }
        return executeRequestForResult(jObject, requestUrl, GeometrySpatialAnalyst3DResult.class);
    }

    /**
     * Sends the geometries as one array with the scene, layer and interpolation distance.
     */
    private GeometrySpatialAnalyst3DResult extractVector3DGeometries(Geometry[] geometrys, String sceneName, String layerName, double interpolationDistance,
            GeometrySpatialAnalystResultSetting resultSetting) {
        String requestUrl = this.serviceRootUrl + geometryPath + "3d/extractvector3d" + ".json" + queryPrefix + "returnContent" + trueValueSuffix;
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("geometries", jsonConverter.toFormatedObject(geometrys));
            jObject.put("sceneName", sceneName);
            jObject.put("layerName", layerName);
            jObject.put("interpolationDistance", interpolationDistance);
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }
        return executeRequestForResult(jObject, requestUrl, GeometrySpatialAnalyst3DResult.class);
    }

    /**
     * Only the geometries and the height are sent.
     */
    private GeometrySpatialAnalyst3DResult envelopRequest(Geometry3D[] geometries, double height, GeometrySpatialAnalystResultSetting resultSetting) {
        String requestUrl = this.serviceRootUrl + geometryPath + "3d/envelop" + ".json" + queryPrefix + "returnContent" + trueValueSuffix;
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("geometries", jsonConverter.toFormatedObject(geometries));
            jObject.put("height", height);
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }
        return executeRequestForResult(jObject, requestUrl, GeometrySpatialAnalyst3DResult.class);
    }

    /**
     * Serializes the line and the viewer point, and adds the height and lonlat flag as plain
     * values.
     */
    private GeometrySpatialAnalyst3DResult skylineSectorBodyRequest(GeoLine3D line3d, Point3D viewerPoint, double height, boolean lonlat,
            GeometrySpatialAnalystResultSetting resultSetting) {
        String requestUrl = this.serviceRootUrl + geometryPath + "3d/skylinesectorbody" + ".json" + queryPrefix + "returnContent" + trueValueSuffix;
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("line3d", jsonConverter.toFormatedObject(line3d));
            jObject.put("viewerPoint", jsonConverter.toFormatedObject(viewerPoint));
            jObject.put("height", height);
            jObject.put("lonlat", lonlat);
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }
        return executeRequestForResult(jObject, requestUrl, GeometrySpatialAnalyst3DResult.class);
    }

    /**
     * The point lists are serialized as one value; the view shed type is sent under the
     * viewShedType field.
     */
    private GeometrySpatialAnalyst3DResult viewShedBodyRequest(ArrayList<Point3Ds> point3DsList, Point3D viewerPoint, double radius, ViewShedType type, boolean lonlat,
            GeometrySpatialAnalystResultSetting resultSetting) {
        String requestUrl = this.serviceRootUrl + geometryPath + "3d/viewshedbody" + ".json" + queryPrefix + "returnContent" + trueValueSuffix;
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("point3DsList", jsonConverter.toFormatedObject(point3DsList));
            jObject.put("viewerPoint", jsonConverter.toFormatedObject(viewerPoint));
            jObject.put("radius", radius);
            jObject.put("viewShedType", type);
            jObject.put("lonlat", lonlat);
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }
        return executeRequestForResult(jObject, requestUrl, GeometrySpatialAnalyst3DResult.class);
    }

    /**
     * The model is the only body field.
     */
    private GeometrySpatialAnalyst3DResult convexHullRequest(GeoModel3D model, GeometrySpatialAnalystResultSetting resultSetting) {
        String requestUrl = this.serviceRootUrl + geometryPath + "3d/convexhull" + ".json" + queryPrefix + "returnContent" + trueValueSuffix;
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("model", jsonConverter.toFormatedObject(model));
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }
        return executeRequestForResult(jObject, requestUrl, GeometrySpatialAnalyst3DResult.class);
    }

    /**
     * Builds the body through get3DParamJSON, so changes to that method also change this request.
     */
    private GeometrySpatialAnalyst3DResult buffer3DRequest(Geometry3D geometry, BufferAnalyst3DParameter parameter, GeometrySpatialAnalystResultSetting resultSetting) {
        String requestUrl = this.serviceRootUrl + geometryPath + "3d/buffer" + ".json" + queryPrefix + "returnContent" + trueValueSuffix;
        return executeRequestForResult(get3DParamJSON(geometry, parameter), requestUrl, GeometrySpatialAnalyst3DResult.class);
    }

    /**
     * Shared body builder for geometry 3D buffers. param must be non-null, since its distance,
     * lonlat, join type and result type are read directly.
     */
    protected JSONObject get3DParamJSON(Geometry3D geometry, BufferAnalyst3DParameter param) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("geometry", jsonConverter.toFormatedObject(geometry));
            jsonObject.put("distance", param.distance);
            jsonObject.put("lonlat", param.lonlat);
            jsonObject.put("joinType", param.joinType);
            jsonObject.put("resultType", param.resultType);
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }
        return jsonObject;
    }

    private GeometrySpatialAnalyst3DResult geometry3DInfoRequest(Geometry3D[] geometries, boolean lonlat, GeometrySpatialAnalystResultSetting resultSetting) {
        String requestUrl = this.serviceRootUrl + geometryPath + "3d/info" + ".json" + queryPrefix + "returnContent" + trueValueSuffix;
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("geometries", jsonConverter.toFormatedObject(geometries));
            jObject.put("lonlat", lonlat);
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }
        return executeRequestForResult(jObject, requestUrl, GeometrySpatialAnalyst3DResult.class);
    }

    /**
     * Same endpoint as overlayDatasets; the geometries go in operateRegions instead of an operate
     * dataset, and no operate filter is sent. Only null geometries are rejected; an empty array is
     * sent as given.
     */
    private DatasetSpatialAnalystResult overlayOperateGeometries(String sourceDataset, QueryParameter sourceDatasetFilter, Geometry[] geometrys, DatasetOverlayResultSetting resultSetting,
            OverlayAnalystType type) {
        checkDatasetName(sourceDataset);
        if (geometrys == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(checkParamNullKey, "geometries"));
        }
        String requestUrl = this.serviceRootUrl + datasetsPath + sourceDataset + "/overlay" + ".json" + queryPrefix + "returnContent" + trueValueSuffix;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("operation", type);
            jsonObject.put("operateRegions", jsonConverter.toFormatedObject(geometrys));
            jsonObject.put("tolerance", resultSetting.tolerance);
            jsonObject.put("sourceDatasetFields", resultSetting.sourceDatasetFields);
            jsonObject.put("operateDatasetFields", resultSetting.operateDatasetFields);
            jsonObject.put(dataReturnOptionField, jsonConverter.toFormatedObject(resultSetting.dataReturnOption));
            jsonObject.put("sourceDatasetFilter", jsonConverter.toFormatedObject(sourceDatasetFilter));
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }

        return executeRequestForResult(jsonObject, requestUrl, DatasetSpatialAnalystResult.class);
    }

    /**
     * Both geometries must be non-null. The body holds only the operation and the two geometries,
     * posted to <root>/spatialanalyst/geometry/overlay.json?returnContent=true.
     */
    private GeometrySpatialAnalystResult overlayGeometries(Geometry sourceGeometry, Geometry operateGeometry, OverlayAnalystType type) {
        if (sourceGeometry == null || operateGeometry == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(checkParamNullKey, "geometry"));
        }
        String requestUrl = this.serviceRootUrl + geometryPath + "overlay" + ".json" + queryPrefix + "returnContent" + trueValueSuffix;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("operation", type);
            jsonObject.put("sourceGeometry", jsonConverter.toFormatedObject(sourceGeometry));
            jsonObject.put("operateGeometry", jsonConverter.toFormatedObject(operateGeometry));
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }

        return executeRequestForResult(jsonObject, requestUrl, GeometrySpatialAnalystResult.class);
    }

    /**
     * The URL and extra fields depend on the parameter's runtime type. Point input goes to the
     * geometry endpoint with the points in the body. Dataset input addresses the dataset as
     * name@datasource and adds the filter when one is set.
     */
    @SuppressWarnings("unchecked")
    private ProximityAnalystResult thiessenPolygonRequest(AbstractProximityAnalystParameter proximityAnalystParameter) {
        String requestUrl = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("createResultDataset", proximityAnalystParameter.createResultDataset);
            jsonObject.put("returnResultRegion", proximityAnalystParameter.returnResultRegion);
            jsonObject.put(resultDatasetNameField, proximityAnalystParameter.resultDatasetName);
            jsonObject.put("resultDatasourceName", proximityAnalystParameter.resultDatasourceName);
            // The clip region is sent only when set, for both input kinds.
            if (proximityAnalystParameter.clipRegion != null) {
                jsonObject.put("clipRegion", jsonConverter.toFormatedObject(proximityAnalystParameter.clipRegion));
            }
            if (proximityAnalystParameter instanceof ProximityAnalystParameterForPointsInput) {
                requestUrl = this.serviceRootUrl + geometryPath + "thiessenpolygon" + ".json" + queryPrefix + "returnContent" + trueValueSuffix;
                jsonObject.put(pointsField, jsonConverter.toFormatedObject(((ProximityAnalystParameterForPointsInput) proximityAnalystParameter).points));
            } else if (proximityAnalystParameter instanceof ProximityAnalystParameterForDatasetInput) {
                ProximityAnalystParameterForDatasetInput proximityAnalystParameterForDatasetInput = (ProximityAnalystParameterForDatasetInput) proximityAnalystParameter;
                // Example: inputDatasetName cities and inputDatasourceName World give
                // <root>/spatialanalyst/datasets/cities@World/thiessenpolygon.json?returnContent=true.
                requestUrl = this.serviceRootUrl + datasetsPath + proximityAnalystParameterForDatasetInput.inputDatasetName + datasourceSeparator
                        + proximityAnalystParameterForDatasetInput.inputDatasourceName + "/thiessenpolygon" + ".json" + queryPrefix + "returnContent" + trueValueSuffix;
                if (proximityAnalystParameterForDatasetInput.filterQueryParameter != null) {
                    jsonObject.put(filterQueryParameterField, jsonConverter.toFormatedObject(proximityAnalystParameterForDatasetInput.filterQueryParameter));
                }
            }
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }
        ProximityAnalystResult result = executeRequestForResult(jsonObject, requestUrl, ProximityAnalystResult.class);
        // When a result dataset was requested, the names from the reply are recorded so
        // getDatasetNames shows it without a new listing.
        if (proximityAnalystParameter.createResultDataset) {
            addToDatasetMap(this.datasetNamesByDatasource, result.datasourceName, result.datasetName);
        }
        return result;
    }

    /**
     * Fills the body fields common to both input kinds, then adds the input filter or the input
     * geometries according to the runtime type, and posts to the URL the caller built.
     */
    private ComputeDistanceResult computeMinDistanceRequest(AbstractComputeMinDistanceParameter computeMinDistanceParameter, String requestUrl) {
        JSONObject jsonObject = new JSONObject();
        ComputeDistanceResult result = null;
        try {
            // Example: rivers and World give a referenceDatasetName of rivers@World.
            jsonObject.put("referenceDatasetName", computeMinDistanceParameter.referenceDatasetName + datasourceSeparator + computeMinDistanceParameter.referenceDatasourceName);
            jsonObject.put("minDistance", computeMinDistanceParameter.minDistance);
            jsonObject.put("maxDistance", computeMinDistanceParameter.maxDistance);
            jsonObject.put("createResultDataset", computeMinDistanceParameter.isCreateResultDataset);
            jsonObject.put(resultDatasetNameField, computeMinDistanceParameter.resultDatasetName);
            jsonObject.put("resultDatasourceName", computeMinDistanceParameter.referenceDatasourceName);
            // The reference filter, like the input filter below, is sent only when set.
            if (computeMinDistanceParameter.referenceFilterQueryParameter != null) {
                jsonObject.put("referenceFilterQueryParameter", jsonConverter.toFormatedObject(computeMinDistanceParameter.referenceFilterQueryParameter));
            }
            if (computeMinDistanceParameter instanceof ComputeMinDistanceParameterForDatasetInput) {
                if (((ComputeMinDistanceParameterForDatasetInput) computeMinDistanceParameter).inputFilterQueryParameter != null) {
                    jsonObject.put("inputFilterQueryParameter",
                            jsonConverter.toFormatedObject(((ComputeMinDistanceParameterForDatasetInput) computeMinDistanceParameter).inputFilterQueryParameter));
                }
            } else if (computeMinDistanceParameter instanceof ComputeMinDistanceParameterForGeometriesInput) {
                jsonObject.put("inputGeometries", jsonConverter.toFormatedObject(((ComputeMinDistanceParameterForGeometriesInput) computeMinDistanceParameter).inputGeometries));
            }
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }
        result = executeRequestForResult(jsonObject, requestUrl, ComputeDistanceResult.class);
        // The new dataset is recorded only when creation was requested and the reply names both
        // dataset and datasource.
        if (computeMinDistanceParameter.isCreateResultDataset && result.datasourceName != null && result.datasetName != null) {
            addToDatasetMap(this.datasetNamesByDatasource, result.datasourceName, result.datasetName);
        }
        return result;
    }

    /**
     * ISOLINE becomes the path segment isoline, so pts@World yields
     * <root>/spatialanalyst/datasets/pts@World/isoline.json?returnContent=true. The interpolation
     * type is sent only when given.
     */
    @SuppressWarnings("unchecked")
    private DatasetSpatialAnalystResult extractDataset(String gridDataset, ExtractParameter parameter, QueryParameter filterQueryParameter, String zValueField, DataReturnOption option,
            double resolution, InterpolateType type, ExtractType extractType) {
        checkDatasetName(gridDataset);
        String requestUrl = this.serviceRootUrl + datasetsPath + gridDataset + "/" + extractType.toString().toLowerCase() + ".json" + queryPrefix + "returnContent" + trueValueSuffix;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("zValueFieldName", zValueField);
            jsonObject.put(resolutionField, resolution);
            if (type != null) {
                jsonObject.put("terrainInterpolateType", type);
            }
            // The return option is sent under resultSetting here, not under dataReturnOption as in
            // the buffer and overlay bodies.
            jsonObject.put("resultSetting", jsonConverter.toFormatedObject(option));
            jsonObject.put(filterQueryParameterField, jsonConverter.toFormatedObject(filterQueryParameter));
            jsonObject.put("extractParameter", jsonConverter.toFormatedObject(parameter));
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }
        return executeRequestForResult(jsonObject, requestUrl, DatasetSpatialAnalystResult.class);
    }

    /**
     * Posts to the geometry endpoint named after the extract type, e.g.
     * <root>/spatialanalyst/geometry/isoregion.json?returnContent=true, with points and z values
     * as separate arrays. Only null points are rejected.
     */
    private DatasetSpatialAnalystResult extractPoints(Point2D[] points, double[] zValues, double resolution, ExtractParameter parameter, DataReturnOption option,
            InterpolateType type, ExtractType extractType) {
        if (points == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(checkParamNullKey, pointsField));
        }
        String requestUrl = this.serviceRootUrl + geometryPath + extractType.toString().toLowerCase() + ".json" + queryPrefix + "returnContent" + trueValueSuffix;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(pointsField, jsonConverter.toFormatedObject(points));
            jsonObject.put("zValues", jsonConverter.toFormatedObject(zValues));
            jsonObject.put(resolutionField, resolution);
            jsonObject.put("resultSetting", jsonConverter.toFormatedObject(option));
            jsonObject.put("extractParameter", jsonConverter.toFormatedObject(parameter));
            if (type != null) {
                jsonObject.put("terrainInterpolateType", type);
            }
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }
        return executeRequestForResult(jsonObject, requestUrl, DatasetSpatialAnalystResult.class);
    }

    /**
     * The bounding geometry is sent as extractRegion and the new dataset name as resultGridName,
     * with the target datasource and the replace flag.
     */
    private DatasetSpatialAnalystResult extractValleyRidgeLine(String terrainDataset, Geometry boundline, String targetDatasource, String newDatasetName, boolean deleteExistDataset,
            String lowOrHigh) {
        checkDatasetName(terrainDataset);
        String requestUrl = this.serviceRootUrl + datasetsPath + terrainDataset + "/physiognomy/" + lowOrHigh + ".json" + queryPrefix + "returnContent" + trueValueSuffix;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("extractRegion", jsonConverter.toFormatedObject(boundline));
            jsonObject.put("targetDatasource", targetDatasource);
            jsonObject.put("resultGridName", newDatasetName);
            jsonObject.put("deleteExistResultDataset", deleteExistDataset);
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }
        return executeRequestForResult(jsonObject, requestUrl, DatasetSpatialAnalystResult.class);
    }

    /**
     * Sends the route with fields chosen by the locate type. LINE sends startMeasure and
     * endMeasure; POINT sends measure, the orientation as offset, and the gap flag. Any other type
     * sends the route alone.
     */
    private GeometrySpatialAnalystResult locateRoute(LocateType type, Route sourceRoute, double startDistance, double endDistance, double distance, double orientation,
            boolean isIgnoreGap) {
        String requestUrl = this.serviceRootUrl + geometryPath + "routelocator" + ".json" + queryPrefix + "returnContent" + trueValueSuffix;

        JSONObject jObject = new JSONObject();
        try {
            jObject.put(sourceRouteField, jsonConverter.toFormatedObject(sourceRoute));
            if (type.equals(LocateType.LINE)) {
                jObject.put("startMeasure", startDistance);
                jObject.put("endMeasure", endDistance);
                jObject.put(typeField, LocateType.LINE);
            } else {
                if (type.equals(LocateType.POINT)) {
                    jObject.put("isIgnoreGap", isIgnoreGap);
                    jObject.put("measure", distance);
                    jObject.put("offset", orientation);
                    jObject.put(typeField, LocateType.POINT);
                }
            }
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }
        return executeRequestForResult(jObject, requestUrl, GeometrySpatialAnalystResult.class);
    }

    <T> T executeRequestForResult(JSONObject jsonObject, String requestUrl, Class<T> type) {
        // Shared POST path: it serializes the body, decodes the reply into the given type, and
        // records the created dataset when the result is a dataset result. If the handler returns
        // without throwing, result stays null and the check below is false.
        T result = null;
        Request request = new Request(Method.POST, requestUrl);
        request.setEntity(new JsonRepresentation(jsonObject));
        try {
            result = executeRequest(request, type, true);
        } catch (RestRequestException ex) {
            handleExeption(ex);
        }
        if (result instanceof DatasetSpatialAnalystResult) {
            String datasetName = ((DatasetSpatialAnalystResult) result).dataset;
            if (datasetName != null && datasetName.length() > 0) {
                // The returned name must have the name@datasource form. Example: slope_1@World
                // records slope_1 under World. A name without @ has no second split element and
                // throws ArrayIndexOutOfBoundsException.
                addToDatasetMap(this.datasetNamesByDatasource, datasetName.split(datasourceSeparator)[1], datasetName.split(datasourceSeparator)[0]);
            }
        }
        return result;
    }

    /**
     * Constant names are lower-cased into URL path segments, so renaming one changes the endpoint
     * that is called.
     */
    enum ExtractType {
        ISOLINE, ISOREGION
    }

    /**
     * One constant per overlay analysis; the chosen constant is placed in the operation field of
     * overlay bodies.
     */
    private static enum OverlayAnalystType {
        CLIP, ERASE, IDENTITY, INTERSECT, UNION, XOR, UPDATE
    }

    /**
     * Constant names are lower camel case and are placed in the operation field of 3D spatial
     * query bodies.
     */
    private static enum SpatialQuery3DAnalystType {
        getRelativePosition, spatialQuery
    }

    /**
     * Loads the listing when no infos are cached and addresses the request through a grid dataset
     * from the cache.
     */
    public DatasetSpatialAnalystResult executeMathAnalystExpression(String expression, Geometry extractRegion, boolean isZip, boolean ignoreNoValue, String targetDatasource,
            String resultGridName, boolean deleteExistResultDataset) {
        if (this.datasetInfos.size() < 1) {
            getDataSourceInfos();
        }
        String gridDataset = null;
        // The loop does not stop at a match, so the last GRID dataset in cache order is used.
        // Example: dem@World when that is the last grid listed.
        for (DatasetInfo info : this.datasetInfos) {
            if (info.type == DatasetType.GRID) {
                gridDataset = info.name + datasourceSeparator + info.dataSourceName;
            }
        }
        // Thrown when neither the cache nor a fresh listing holds any GRID dataset.
        if (gridDataset == null) {
            throw new IllegalArgumentException("Has no grid datastet");
        }
        String requestUrl = this.serviceRootUrl + datasetsPath + gridDataset + "/terraincalculation/curvature" + ".json" + queryPrefix + "returnContent" + trueValueSuffix;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("expression", expression);
            jsonObject.put("extractRegion", jsonConverter.toFormatedObject(extractRegion));
            jsonObject.put("isZip", isZip);
            jsonObject.put("ignoreNoValue", ignoreNoValue);
            jsonObject.put("targetDatasource", targetDatasource);
            jsonObject.put("resultGridName", resultGridName);
            jsonObject.put(deleteExistResultDatasetField, deleteExistResultDataset);
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }
        return executeRequestForResult(jsonObject, requestUrl, DatasetSpatialAnalystResult.class);
    }

    /**
     * inputParam must be non-null, since its resolution, search radius and bounds are read. The
     * input dataset name is checked only for null or empty and is inserted into the URL as given.
     */
    public DatasetSpatialAnalystResult kernelDensity(DensityAnalystParameterInput inputParam, String inputDataset, String fieldName, String targetDatasource, String resultGridName,
            boolean deleteExistResultDataset) {
        checkDatasetName(inputDataset);
        String requestUrl = this.serviceRootUrl + datasetsPath + inputDataset + "/densityanalyst/kernel" + ".json" + queryPrefix + "returnContent" + trueValueSuffix;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("resultGridDatasetResolution", inputParam.resultGridDatasetResolution);
            jsonObject.put("searchRadius", inputParam.searchRadius);
            jsonObject.put("bounds", jsonConverter.toFormatedObject(inputParam.bounds));
            jsonObject.put("fieldName", fieldName);
            jsonObject.put("targetDatasource", targetDatasource);
            jsonObject.put("resultGridName", resultGridName);
            jsonObject.put(deleteExistResultDatasetField, deleteExistResultDataset);
        } catch (JSONException ex) {
            throw new ServiceRuntimeException(resourceManager.getMessage(decoderExceptionKey), ex);
        }
        return executeRequestForResult(jsonObject, requestUrl, DatasetSpatialAnalystResult.class);
    }
}
