/*
 * Serves one map tile of a single dataset's features, either as encoded vector tile bytes or as
 * pixel-coordinate record sets. The constructor resolves the datasource name, data component,
 * dataset name and dataset info from the request, and runArithMetic reads all four on every call.
 * For an HTML response it returns only the tile's x, y and a fixed 256 size. Otherwise it widens
 * the tile bounds by a pixel buffer and picks the fields to return. It then asks a
 * vector-tile-capable component for MVT bytes, or queries features in the widened bounds and
 * converts them through ExpandLayersHandler. Any DataException raised on that path becomes an HTTP
 * 500.
 */
package com.torrerio.services.rest.resources.impl;

import com.google.common.collect.Lists;
import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.CoordinateType;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.VectorRecordSet;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileLayer;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.spi.VectorTileSupportedComponent;
import com.torrerio.services.components.vectortile.ExpandLayersHandler;
import com.torrerio.services.components.vectortile.VectorGeometryConverter;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.encoders.MVTEncoder;
import com.torrerio.services.rest.resources.SimpleAlgorithmResultResourceBase;
import com.torrerio.services.rest.util.DataUtil;
import com.torrerio.services.rest.util.VectorTileParamBuilder;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class DatasetTileFeatureResource extends SimpleAlgorithmResultResourceBase {
    private static final ResourceManager RESOURCE_MANAGER = new ResourceManager("resource/MappingResources");
    private static final LocLogger LOGGER = LogUtil.getLocLogger(DatasetTileFeatureResource.class, RESOURCE_MANAGER);

    /**
     * Request parameter names; createArithParamClassMappings gives each one the type its raw value
     * is converted to before runArithMetic reads it.
     */
    private static final String WIDTH_KEY = "width";
    private static final String HEIGHT_KEY = "height";
    private static final String ORIGIN_KEY = "origin";
    private static final String X_KEY = "x";
    private static final String Y_KEY = "y";
    private static final String Z_KEY = "z";
    private static final String LAYERS_ID_KEY = "layersID";
    private static final String SCALE_KEY = "scale";
    private static final String CACHE_ENABLED_KEY = "cacheEnabled";
    private static final String CACHE_FLAG_KEY = "_cache";
    private static final String EXPANDS_KEY = "expands";
    private static final String RETURN_ATTRIBUTES_KEY = "returnAttributes";
    private static final String COMPRESS_TOLERANCE_KEY = "compressTolerance";
    private static final String LAYER_NAMES_KEY = "layerNames";
    private static final String COORDINATE_TYPE_KEY = "coordinateType";
    private static final String RETURN_CUT_EDGES_KEY = "returnCutEdges";
    private static final String VIEW_BOUNDS_KEY = "viewBounds";
    private static final String RETURN_FIELDS_KEY = "returnFields";

    /**
     * Set once in the constructor and only read afterwards.
     */
    private DatasetInfo datasetInfo;
    private Data dataComponent;
    private DataUtil dataUtil = new DataUtil(this);
    private String datasourceName;
    private String datasetName;

    /**
     * Screen resolution passed to TileTool when a scale is turned into map units per pixel.
     */
    private static final double DPI = 96.0;

    /**
     * The order is required: the datasource name selects the data component, which resolves the
     * dataset name, and both names fetch the dataset info; a DataException from any step leaves
     * the constructor.
     */
    public DatasetTileFeatureResource(Context context, Request request, Response response) throws DataException {
        super(context, request, response);
        datasourceName = dataUtil.getDatasourceName(request);
        dataComponent = dataUtil.getDataComponent(datasourceName);
        datasetName = dataUtil.getDatasetName(dataComponent, request);
        datasetInfo = dataComponent.getDatasetInfo(datasourceName, datasetName);
    }

    @Override
    protected void checkUrlParamValid(Map urlParamMap) {
    }

    @Override
    protected Object runArithMetic(Map<String, Object> operationParams) {
        try {
            // The HTML branch reads no data; x and y default to 0 when absent, and the size is
            // always 256 by 256.
            if(isHtmlMediaTypeReturn()) {
                Map map = new HashMap();
                map.put(X_KEY, operationParams.get(X_KEY) != null ? operationParams.get(X_KEY) : 0);
                map.put(Y_KEY, operationParams.get(Y_KEY) != null ? operationParams.get(Y_KEY) : 0);
                map.put(WIDTH_KEY, 256);
                map.put(HEIGHT_KEY, 256);
                return map;
            } else {

                //切图大小 256
                int width = 256;
                int height = 256;

                //获取图像大小
                if (operationParams.get(WIDTH_KEY) != null) {
                    // The cast relies on createArithParamClassMappings declaring width and height
                    // as Integer.TYPE.
                    width = (Integer) operationParams.get(WIDTH_KEY);
                }
                if (operationParams.get(HEIGHT_KEY) != null) {
                    height = (Integer) operationParams.get(HEIGHT_KEY);
                }

                //缓冲区大小 要素平移拉伸时防止缺边
                int bufferScale = 2;
                if (operationParams.get(EXPANDS_KEY) == null && datasetInfo.type == DatasetType.TEXT) {
                    bufferScale = 16;
                }

                // An empty list means all fields are returned; StringUtils.split drops empty
                // tokens, so "NAME,,ID" yields [NAME, ID].
                List returnFields = new ArrayList();
                if (operationParams.get(RETURN_FIELDS_KEY) != null) {
                    returnFields = Arrays.asList(StringUtils.split((String) operationParams.get(RETURN_FIELDS_KEY), ","));
                }
                VectorTileParamBuilder vectorTileParamBuilder = new VectorTileParamBuilder(dataComponent, datasetName, datasourceName);
                VectorTileParameter vectorTileParameter = vectorTileParamBuilder.buildDatasetVectorTileParameter(operationParams);

                // Resolution is map units per pixel for the requested scale at 96 DPI in the
                // dataset's coordinate unit; it drives the converter below.
                double resolution = TileTool.scaleToResolution(vectorTileParameter.scale, DPI, datasetInfo.prjCoordSys.coordUnit);

                Rectangle2D bound = vectorTileParameter.bounds;
                // dx is the buffer in map units, taken from the horizontal size of one pixel and
                // applied on all four sides; for a bound 1000 units wide, width 256 and
                // bufferScale 2, dx = 2 * 1000 / 256 = 7.8125.
                double dx = bufferScale * bound.width() / width;
                Rectangle2D newBound = new Rectangle2D(bound.getLeft() - dx, bound.getBottom() - dx, bound.getRight() + dx, bound.getTop() + dx);

                // Pixel rectangle that matches the buffered map bounds; with 256 pixels and
                // bufferScale 2 it runs from (-2, -2) to (258, 258).
                Rectangle viewerBound = new Rectangle(-bufferScale, -bufferScale, width + bufferScale, height + bufferScale);
                // The unbuffered bound's left-top corner is the converter's origin, so pixel (0,
                // 0) is the tile's upper-left corner, not the buffer's.
                Rectangle2D viewportBound = bound;

                List<FieldInfo> tempFieldInfos = dataComponent.getFieldInfos(datasourceName, datasetName);
                List<String> fields = new ArrayList<String>();
                List<String> fieldCaptions = new ArrayList<String>();
                List<FieldType> fieldTypes = new ArrayList<FieldType>();
                // Fields keep the dataset's order; requested names the dataset lacks are ignored,
                // and matching is exact and case-sensitive.
                for (FieldInfo tempFieldInfo : tempFieldInfos) {
                    if (returnFields.size() == 0 || returnFields.contains(tempFieldInfo.name)) {
                        fields.add(tempFieldInfo.name);
                        fieldCaptions.add(tempFieldInfo.caption);
                        fieldTypes.add(tempFieldInfo.type);
                    }
                }


                // MVT output is chosen when the preferred variant's media subtype is one of the
                // subtypes MVTEncoder lists.
                boolean isMVT = ArrayUtils.contains(MVTEncoder.getMvtsubtypes(), this.getPreferredVariant().getMediaType()
                        .getSubType());
                VectorGeometryConverter convertor = new VectorGeometryConverter(resolution,
                        new Point2D(viewportBound.getLeft(), viewportBound.getTop()), vectorTileParameter.compressTolerance);
                if (isMVT) {
                    // 3 * 60 * 60 = 10800 seconds.
                    int ageSeconds = 3 * 60 * 60;
                    getResponse().setAccessControlMaxAge(ageSeconds);

                    // param is the same object as vectorTileParameter, so these assignments change
                    // the object passed to getVectorTile.
                    VectorTileParameter param = vectorTileParameter;
                    param.name = datasourceName;
                    param.viewBounds = viewportBound;
                    // bounds becomes the buffered extent while viewBounds keeps the unbuffered
                    // tile; the viewer rectangle has no buffer.
                    param.bounds = newBound;
                    param.viewer = new Rectangle(0, 0, width, height);
                    VectorTileLayer vectorTileLayer = new VectorTileLayer();
                    vectorTileLayer.name = datasetName;
                    vectorTileLayer.fields = fields.toArray(new String[fields.size()]);
                    // One layer named after the dataset, carrying only the selected field names.
                    param.layers = new VectorTileLayer[]{vectorTileLayer};

                    // A component without vector tile support, a null result, or null or empty
                    // tile data each yield an empty byte array.
                    if (this.dataComponent instanceof VectorTileSupportedComponent) {
                        VectorTileData vectorTileData = ((VectorTileSupportedComponent) dataComponent).getVectorTile(vectorTileParameter);
                        if(vectorTileData != null) {
                            return ArrayUtils.isEmpty(vectorTileData.tileData) ? new byte[0] : vectorTileData.tileData;
                        }
                    }
                    return new byte[0];
                }

                // Features are read from the buffered bounds, so geometry just outside the tile is
                // included, limited to the selected fields.
                List<Feature> features = dataComponent.getFeature(datasourceName,
                        datasetName,
                        newBound,
                        fields.toArray(new String[fields.size()]));

                // fields, fieldCaptions and fieldTypes are parallel arrays: index i in each
                // describes the same field, since the loop above fills all three together.
                Recordset recordset = new Recordset();
                recordset.datasetName = datasetName;
                recordset.features = features.toArray(new Feature[features.size()]);
                recordset.fieldCaptions = fieldCaptions.toArray(new String[fieldCaptions.size()]);
                recordset.fieldTypes = fieldTypes.toArray(new FieldType[fieldTypes.size()]);
                recordset.fields = fields.toArray(new String[fields.size()]);

                QueryResult queryResult = new QueryResult();
                queryResult.recordsets = new Recordset[]{recordset};

                // The handler gets the buffered map bounds together with the matching buffered
                // pixel rectangle, and pixel coordinates are requested.
                ExpandLayersHandler handler = new ExpandLayersHandler(vectorTileParameter.returnAttributes,
                        vectorTileParameter.returnCutEdges,
                        convertor,
                        CoordinateType.Pixel)
                        .addQueryResult(queryResult, newBound, viewerBound);
                List<VectorRecordSet> recordSetList = Lists.newArrayList();
                recordSetList.addAll(handler.toVectorRecordSets());

                VectorTileData vectorTileData = new VectorTileData();
                vectorTileData.recordsets = recordSetList.toArray(new VectorRecordSet[recordSetList.size()]);
                // Names are set after the array is built; the array holds the same record set
                // objects, so each one returns with a name such as "roads@world".
                for (VectorRecordSet vectorRecordSet : recordSetList) {
                    vectorRecordSet.layerName = datasetName + "@" + datasourceName;
                }

                return vectorTileData;
            }
        } catch (DataException ex) {
            // Only DataException is mapped here, to a 500 carrying its message.
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, ex.getMessage(), ex);
        }
    }

    /**
     * Tells the base class how to convert each raw parameter; the casts in runArithMetic depend on
     * these entries.
     */
    protected Map<String, Class> createArithParamClassMappings() {
        Map<String, Class> mappings = new HashMap<String, Class>();
        mappings.put(SCALE_KEY, Double.TYPE);
        mappings.put(X_KEY, Long.TYPE);
        mappings.put(Y_KEY, Long.TYPE);
        mappings.put(Z_KEY, String.class);
        mappings.put(WIDTH_KEY, Integer.TYPE);
        mappings.put(HEIGHT_KEY, Integer.TYPE);
        mappings.put(ORIGIN_KEY, Point2D.class);
        mappings.put(LAYERS_ID_KEY, String.class);
        mappings.put(CACHE_ENABLED_KEY, Boolean.TYPE);
        mappings.put(CACHE_FLAG_KEY, Boolean.TYPE);
        mappings.put(EXPANDS_KEY, String.class);
        mappings.put(RETURN_ATTRIBUTES_KEY, Boolean.TYPE);
        mappings.put(COMPRESS_TOLERANCE_KEY, Integer.TYPE);
        mappings.put(LAYER_NAMES_KEY, String.class);
        mappings.put(COORDINATE_TYPE_KEY, CoordinateType.class);
        mappings.put(RETURN_CUT_EDGES_KEY, Boolean.class);
        mappings.put(VIEW_BOUNDS_KEY, String.class);
        mappings.put(RETURN_FIELDS_KEY, String.class);

        return mappings;
    }

    @Override
    public boolean isResourceExist() {
        // Any exception from the lookup, not only a missing dataset, reports the resource as
        // absent.
        try {
            return dataComponent.containsDataset(datasourceName, datasetName);
        } catch (Exception e) {
            return false;
        }
    }
}
