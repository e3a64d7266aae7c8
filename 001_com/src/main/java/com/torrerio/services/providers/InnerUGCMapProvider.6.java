package com.torrerio.services.providers;
import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.GeoText;
import com.torrerio.data.GeoText3D;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.TextStyle;
import com.torrerio.iobjects.layer.LayerGeotoolsGroup;
import com.torrerio.mapping.LayerGroup;
import com.torrerio.mapping.Layers;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryText;
import com.torrerio.services.components.commontypes.HighlightTarget;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.TrackingLayer;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.providers.resource.UGCMapProviderResource;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.providers.util.CoordinateConversionToolUseUGO;
import com.torrerio.services.providers.util.GeoPackageGeometryConversion;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.geotools.data.DataStore;
import org.opengis.feature.type.Name;
import org.slf4j.cal10n.LocLogger;

/**
 * <p>
 * UGCMapProvider内部类
 * </p>
 *
 */
class InnerUGCMapProvider implements Disposable {

    private static final double tolerance = 0.000000001;
    private static final int DYNAMIC_CURSOR_THRESHOLD = 50000;
    private static final String QUERY_PARAMETER_SET_KEY = "queryParameterSet";
    private static final String GIF_FORMAT = "GIF";
    private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.UGCMapProviderResource");
    static final LocLogger logger = LogUtil.getLocLogger(InnerUGCMapProvider.class, resourceManager);

    private UGCMapProviderSetting setting = null;
    private String mapName;
    private MapParameter mapParameter;
    private MapParameter cachedMapParameter;
    private ThreadLocal<Boolean> threadFlag = new ThreadLocal<Boolean>();

    private MapPool mapPool = null;
    private UGCCacheTool cacheTool = null;
    private String encodedMapName = null;


    private enum QueryMode {
        SQL, DISTANCE, GEOMETRY, FINDNEAREST, BOUNDS
    }

    private boolean fillImage(MapImage mapImage, String imagePath, MapParameter mapParameter, ImageOutputOption outputOption) {
        File imageFile = new File(imagePath);

        if (!imageFile.exists()) {
            return false;
        } else {
            mapImage.lastModified = imageFile.lastModified();
            ReturnType returnType = mapParameter.returnType;

            if (ReturnType.FILEURI.equals(returnType)) {

                mapImage.imageUrl = imagePath;

            } else if (mapImage.imageData == null && ReturnType.BINARY.equals(returnType)) {

                mapImage.imageData = this.readImageFile(imagePath);
                mapImage.imageUrl = null;

            } else {

                mapImage.imageUrl = cacheTool.pathToUrl(imagePath) + "?_t=" + imageFile.lastModified();

                if (this.encodedMapName != null) {
                    mapImage.imageUrl = mapImage.imageUrl.replace(this.mapName, this.encodedMapName);
                }
            }
        }

        return true;
    }

    /**
     * 将地图保存为文件，失败时最多再重试两次
     *
     * @param mapPath path to target map file
     * @param imageOutputOption image parameters object
     * @param map map
     */
    private void outputMap(String mapPath, ImageOutputOption imageOutputOption, com.torrerio.mapping.Map map) {
        boolean success = saveMapToFile(mapPath, imageOutputOption, imageOutputOption.transparent, map);

        // 失败后重试
        if (!success) {
            logger.info(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTMAP_FIRSTTIME_FAIL);
            success = saveMapToFile(mapPath, imageOutputOption, imageOutputOption.transparent, map);
        }

        // 仍然失败，再次尝试
        if (!success) {
            logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTMAP_SECONDTIME_FAIL);
            success = saveMapToFile(mapPath, imageOutputOption, imageOutputOption.transparent, map);
        }

        if (!success) {
            logger.error(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTMAP_RETURN_FALSE);
        }
    }

    private byte[] readFileBytes(String imagePath) {
        try (FileInputStream fis = new FileInputStream(imagePath)) {
            return IOUtils.toByteArray(fis);
        } catch (IOException e) {
            logger.warn(e.getMessage());
            return null;
        }
    }

    private boolean outputTrackingLayer(String imagePath, com.torrerio.mapping.Map map) {
        boolean bOutputTrackingImageSuccess = false;
        if (imagePath != null && imagePath.length() > 0) {
            File file = new File(imagePath);
            if (!file.getParentFile().exists()) {
                File parentFolder = file.getParentFile();
                if (parentFolder != null) {
                    boolean bMakedir = parentFolder.mkdirs();
                    if (!bMakedir) {
                        logger.debug(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTTRACKINGIMAGE_CREATEFILEDIR_FAILD, parentFolder.getAbsolutePath());
                    }
                }
            }
            bOutputTrackingImageSuccess = map.outputTrackingLayerToPNG(imagePath, true);
        } else {
            logger.error(UGCMapProviderResource.UGCMAPPROVIDER_TOUTPUTTRACKINGIMAGE_FILEPATH_NULL);
        }
        return bOutputTrackingImageSuccess;
    }

    private void addHighlightTargets(String trackingImagePath, TrackingLayer trackingLayerObject,
                                     com.torrerio.mapping.Map map) {
        com.torrerio.mapping.TrackingLayer ugoTrackingLayer = map.getTrackingLayer();

        for (HighlightTarget target : trackingLayerObject.highlightTargets) {
            if (target == null) {
                continue;
            }

            Geometry[] geometries = target.geometries;
            int[] tabularIDs = target.geometryIDs;
            String layerName = target.name;
            Style highlightStyle = target.style;

            GeoStyle ugoStyle = (highlightStyle == null) ? null : CommontypesConversion.getUGOStyle(highlightStyle);

            for (Geometry geometry : geometries) {
                // 转换UGO类
                com.torrerio.data.Geometry ugoGeometry = CommontypesConversion.getUGOGeometry(geometry);

                if (!(ugoGeometry instanceof GeoText) && !(ugoGeometry instanceof GeoText3D)) {
                    GeoStyle newStyle = (ugoStyle == null) ? getHighlightStyle(trackingImagePath, ugoGeometry.getType())
                            : ugoStyle;
                    ugoGeometry.setStyle(newStyle);
                    ugoTrackingLayer.add(ugoGeometry, "");
                } else if (ugoGeometry instanceof GeoText) {
                    GeoText geoText = (GeoText) ugoGeometry;
                    if (geometry instanceof GeometryText) {

                        TextStyle textStyle = CommontypesConversion
                                .getUGOTextStyle(((GeometryText) geometry).textStyle);
                        geoText.setTextStyle(textStyle);
                        ugoTrackingLayer.add(geoText, "");
                    }

                }
            }

            if (layerName == null || layerName.length() <= 0 || tabularIDs == null || tabularIDs.length <= 0) {
                continue;
            }

            // 获取查询图层
            com.torrerio.mapping.Layer ugoLayer = map.getLayers().get(layerName);

            // 获取dataset
            DatasetVector dtv = (DatasetVector) ugoLayer.getDataset();

            // 执行查询操作
            com.torrerio.data.Recordset ugoRecordset = dtv.query(tabularIDs, CursorType.STATIC);

            if (ugoRecordset == null) {
                return;
            }
            ugoRecordset.moveFirst();

            // 循环添加跟踪对象
            while (!ugoRecordset.isEOF()) {
                // 获取要素

                com.torrerio.data.Geometry ugoRecordsetGeometry = ugoRecordset.getGeometry();

                GeoStyle newStyle = (ugoStyle == null) ? getHighlightStyle(trackingImagePath, ugoRecordsetGeometry.getType())
                        : ugoStyle;

                if (!(ugoRecordsetGeometry instanceof GeoText)) {
                    ugoRecordsetGeometry.setStyle(newStyle);
                } else {
                    // 如果是文本对象，则需要将前景色设置为蓝色
                    GeoText geoText = (GeoText) ugoRecordsetGeometry;
                    TextStyle textStyle = geoText.getTextStyle();
                    textStyle.setForeColor(new Color(0, 0, 255));
                    geoText.setTextStyle(textStyle);

                    ugoTrackingLayer.add(geoText, "");
                }
                // 加入追踪图层
                ugoTrackingLayer.add(ugoRecordsetGeometry, "");

                ugoRecordsetGeometry.dispose();
                ugoRecordset.moveNext();
            }
            ugoRecordset.dispose();
        }
    }

    private GeoStyle getHighlightStyle(String mapImagePath, com.torrerio.data.GeometryType geometryType) {

        Style tempStyle = null;
        if (com.torrerio.data.GeometryType.GEOPOINT.equals(geometryType)) {
            tempStyle = setting.getHighlightPointStyle(mapImagePath);
        } else if (com.torrerio.data.GeometryType.GEOLINE.equals(geometryType)) {
            tempStyle = setting.getHighlightLineStyle(mapImagePath);
        } else if (com.torrerio.data.GeometryType.GEOREGION.equals(geometryType)) {
            tempStyle = setting.getHighlightRegionStyle(mapImagePath);
        }
        return CommontypesConversion.getUGOStyle(tempStyle);
    }

    private QueryResult query2(Geometry geomSearching, double distance, Rectangle2D bounds,
                               QueryParameterSet queryParameterSet, SpatialQueryMode spatialQueryMode, QueryMode queryMode) {
        checkNotNull(queryParameterSet, QUERY_PARAMETER_SET_KEY);
        applyExpectCount(queryParameterSet);
        if (null == queryParameterSet.queryParams || queryParameterSet.queryParams.length == 0) {
            String msg = resourceManager.getMessage(UGCMapProviderResource.UGCMAPPROVIDER_QUERY_QUERYPARAMETERSET_QUERYPARAMS_NULL);
            logger.warn(msg);
            throw new IllegalArgumentException(msg);
        }

        queryParameterSet.standardize();

        MapStatusManager manager = null;
        QueryResult queryResult = null;
        try {
            threadFlag.set(true);
            manager = acquireStatusManager();

            com.torrerio.mapping.Map map = manager.getMap();
            QueryResult tempResult = new QueryResult();
            Layers layers = map.getLayers();

            QueryParameterSet tempQueryParameterSet = new QueryParameterSet(queryParameterSet);
            int totalCount = 0;
            com.torrerio.data.PrjCoordSys targetCoordinateSystem = CommontypesConversion.getUGOPrjCoordSys(mapParameter.prjCoordSys);
            if (tempQueryParameterSet.expectCount == 0 && tempQueryParameterSet.ignoreTotalCount) {
                return tempResult;
            }
            if (tempQueryParameterSet.queryParams == null) {
                throw new IllegalArgumentException("QueryParameters.queryParams is null");
            }

            // 要素记录集到接口返回的featureset的转换
            int queryparagraphCount = tempQueryParameterSet.queryParams.length;

            ArrayList<Object> recordsetArrayList = new ArrayList<Object>();
            int recordCount = 0;
            boolean isNeedContinue = true;
            for (int i = 0; i < queryparagraphCount && (isNeedContinue || !tempQueryParameterSet.ignoreTotalCount); i++) {
                com.torrerio.mapping.Layer ugoLayer = null;
                String queryLayer = null;
                if (tempQueryParameterSet.queryParams[i] != null) {
                    queryLayer = tempQueryParameterSet.queryParams[i].name;
                    for (int j = 0; j < layers.getCount(); j++) {
                        if (layers.get(j) instanceof LayerGroup) {
                            ugoLayer = findLayerByName(ugoLayer, layers.get(j), queryLayer);
                        }
                        if (layers.get(j) instanceof LayerGeotoolsGroup) {
                            LayerGeotoolsGroup group = (LayerGeotoolsGroup) (layers.get(j));
                            List<org.geotools.map.Layer> subLayers = group.getLayers();
                            for (org.geotools.map.Layer subLayer : subLayers) {
                                if (subLayer.getTitle().contains(queryLayer)) {
                                    DataStore dataStore = (DataStore) (subLayer.getFeatureSource().getDataStore());
                                    try {
                                        Name typeName = (subLayer.getFeatureSource()).getSchema().getName();
                                        if (typeName != null) {
                                            String localName = typeName.toString();
                                            if (StringUtils.isNotBlank(localName)) {
                                                tempQueryParameterSet.queryParams[i].name = localName;
                                            }
                                        }
                                        if (queryMode.equals(QueryMode.SQL)) {
                                            String attributeFilter = tempQueryParameterSet.queryParams[i].attributeFilter;
                                            if (attributeFilter.equals("0=1") || attributeFilter.equals("1=2")) {
                                                tempQueryParameterSet.queryParams[i].attributeFilter = "";
                                            }
                                            tempResult = getQueryResult(dataStore, tempQueryParameterSet.queryParams[i], null, null, mapParameter.prjCoordSys, 0, null,
                                                    tempQueryParameterSet.queryOption, recordCount, totalCount, isNeedContinue, tempQueryParameterSet, queryLayer, tempResult
                                            );
                                        } else if (queryMode.equals(QueryMode.DISTANCE) || queryMode.equals(QueryMode.FINDNEAREST)) {
                                            // 以geomSearching为中心按distance构造缓冲区
                                            geomSearching = GeoPackageGeometryConversion.getGeometry(GeoPackageGeometryConversion.getJtsGeometry(geomSearching).buffer(distance));
                                            SpatialQueryMode spatialQueryModeLocal = SpatialQueryMode.INTERSECT;
                                            tempResult = getQueryResult(dataStore, tempQueryParameterSet.queryParams[i], geomSearching, spatialQueryModeLocal, mapParameter.prjCoordSys, 0, null,
                                                    tempQueryParameterSet.queryOption, recordCount, totalCount, isNeedContinue, tempQueryParameterSet, queryLayer, tempResult);
                                        } else if (queryMode.equals(QueryMode.GEOMETRY)) {
                                            tempResult = getQueryResult(dataStore, tempQueryParameterSet.queryParams[i], geomSearching, spatialQueryMode, mapParameter.prjCoordSys, 0, null,
                                                    tempQueryParameterSet.queryOption, recordCount, totalCount, isNeedContinue, tempQueryParameterSet, queryLayer, tempResult);

                                        } else if (queryMode.equals(QueryMode.BOUNDS)) {
                                            tempResult = getQueryResult(dataStore, tempQueryParameterSet.queryParams[i], null, null, mapParameter.prjCoordSys, 0, bounds,
                                                    tempQueryParameterSet.queryOption, recordCount, totalCount, isNeedContinue, tempQueryParameterSet, queryLayer, tempResult);
                                        }
                                    } catch (Exception e) {
                                        logger.warn(resourceManager.getMessage(UGCMapProviderResource.UGCMAPPROVIDER_QUERY_FAILED, queryLayer));
                                    }
                                }
                            }
                            return tempResult;
                        }
                    }
                    if (layers.contains(queryLayer)) {
                        ugoLayer = layers.get(queryLayer);
                    }
                    if (ugoLayer == null) {
                        String msg = resourceManager.getMessage(UGCMapProviderResource.UGCMAPPROVIDER_QUERY_UGOLAYER_NULL) + "(" + queryLayer + ")";
                        throw new IllegalArgumentException(msg);
                    }

                    // 获取图层数据集
                    Dataset ugoDataset = ugoLayer.getDataset();
                    if (ugoDataset == null) {
                        logger.info(UGCMapProviderResource.UGCMAPPROVIDER_QUERY_GETDATASET_NULL, queryLayer);
                        continue;
                    }
                    if (!isVectorDataset(ugoDataset)) {
                        continue;
                    }

                    checkCadQuery(queryMode, "\u6700\u8fd1\u5730\u7269\u67e5\u627e\u3001\u8ddd\u79bb\u67e5\u8be2\u548c\u7a7a\u95f4", ugoDataset);

                    String filterString = "";
                    String orderBy = "";
                    String groupBy = "";
                    int[] tabularIDs = new int[0];
                    if (tempQueryParameterSet.queryParams[i] != null) {
                        filterString = QueryHelper.filterSQL(tempQueryParameterSet.queryParams[i].attributeFilter);
                        orderBy = tempQueryParameterSet.queryParams[i].orderBy;
                        groupBy = tempQueryParameterSet.queryParams[i].groupBy;
                        tabularIDs = tempQueryParameterSet.queryParams[i].ids;
                    }

                    if (filterString == null) {
                        filterString = "";
                    }

                    QueryParameter queryParameter = ugoLayer.getDisplayFilter();
                    String attributeFilter = null;
                    if (queryParameter != null) {
                        attributeFilter = queryParameter.getAttributeFilter();
                    }
                    if (StringUtils.isNotBlank(attributeFilter)) {
                        if (StringUtils.isBlank(filterString)) {
                            filterString = attributeFilter;
                        } else {
                            filterString = filterString + " AND " + attributeFilter;
                        }
                    }

                    if (orderBy == null) {
                        orderBy = "";
                    }

                    if (groupBy == null) {
                        groupBy = "";
                    }

                    com.torrerio.data.Recordset recordset = null;
                    com.torrerio.data.Geometry geometry = CommontypesConversion.getUGOGeometry(geomSearching);

                    com.torrerio.data.PrjCoordSys originalDatasetCoordinateSystem = ugoDataset.getPrjCoordSys();
                    boolean queryNeedProject = targetCoordinateSystem != null
                            && !CoordinateConversionToolUseUGO.isPlaneCoordSys(targetCoordinateSystem) && !CoordinateConversionToolUseUGO.isPlaneCoordSys(originalDatasetCoordinateSystem);

                    PrjCoordSysType originalDatasetCoordinateSystemType = CoordinateConversionToolUseUGO.isPlaneCoordSys(originalDatasetCoordinateSystem)
                            ? setting.dataPrjCoordSysType : CommontypesConversion.getPrjCoordSys(originalDatasetCoordinateSystem).type;
                    if (null != originalDatasetCoordinateSystemType && null != tempQueryParameterSet.prjCoordSys) {
                        if (tempQueryParameterSet.prjCoordSys.type.value() != originalDatasetCoordinateSystemType.value()) {
                            // datas need to dynamic projection from one coordinate
                            // system to another type.
                            mapParameter.dynamicProjection = true;
                            targetCoordinateSystem = CommontypesConversion.getUGOPrjCoordSys(tempQueryParameterSet.prjCoordSys);
                            if (null != targetCoordinateSystem) {
                                targetCoordinateSystem.setEPSGCode(tempQueryParameterSet.prjCoordSys.epsgCode);
                            }
                        } else {
                            mapParameter.dynamicProjection = false;
                        }
                    }
                    boolean needProject = mapParameter.dynamicProjection && queryNeedProject
                            && !originalDatasetCoordinateSystem.equals(targetCoordinateSystem);

                    if (queryMode.equals(QueryMode.SQL)) {
                        recordset = querySingleLayer(ugoLayer, filterString, orderBy, groupBy, tabularIDs, tempQueryParameterSet);
                    } else if (queryMode.equals(QueryMode.DISTANCE)) {
                        recordset = queryByDistanceFromSingleLayer(geometry, targetCoordinateSystem, needProject, ugoLayer, distance, filterString, tabularIDs, tempQueryParameterSet);
                    } else if (queryMode.equals(QueryMode.GEOMETRY)) {
                        recordset = queryByGeometryFromSingleLayer(geometry, targetCoordinateSystem, needProject, ugoLayer, spatialQueryMode, filterString, orderBy, groupBy, tabularIDs, tempQueryParameterSet);
                    } else if (queryMode.equals(QueryMode.FINDNEAREST)) {
                        com.torrerio.data.Geometry geo = null;
                        if (geometry instanceof GeoPoint) {
                            geo = (GeoPoint) geometry;
                        } else {
                            geo = CommontypesConversion.getUGOGeometry(Geometry
                                    .fromRect2D(CommontypesConversion
                                            .getRectangle2D(geometry
                                                    .getBounds())));
                        }
                        recordset = queryByDistanceFromSingleLayer(geo, targetCoordinateSystem, needProject, ugoLayer, distance, filterString, tabularIDs, queryParameterSet);
                        geo.dispose();
                    } else if (queryMode.equals(QueryMode.BOUNDS)) {
                        Rectangle2D rect2D = bounds;
                        recordset = queryByBoundsFromSingleLayer(ugoLayer, new com.torrerio.data.Rectangle2D(rect2D.getLeft(), rect2D.getBottom(), rect2D.getRight(), rect2D.getTop()), targetCoordinateSystem, needProject, filterString, tabularIDs, tempQueryParameterSet);
                    }

                    if (geometry != null) {
                        geometry.dispose();
                    }

                    // 构造QueryResult
                    if (recordset == null) {
                        logger.debug(UGCMapProviderResource.UGCMAPPROVIDER_QUERY_UGORECORDSET_NULL);
                        continue;
                    }

                    recordCount = recordset.getRecordCount();
                    if (recordCount >= 0) {
                        if (recordCount == 0) {
                            logger.debug(UGCMapProviderResource.UGCMAPPROVIDER_GETRECORDSET_UGORECORDCOUNT_ZERO, queryLayer);
                        }
                        // 计算totalcount
                        totalCount += recordCount;
                        // 计算recordset
                        if (isNeedContinue) {
                            if (tempQueryParameterSet.startRecord <= recordCount) {
                                boolean needBreak = (tempQueryParameterSet.expectCount != 0
                                        && tempQueryParameterSet.expectCount <= recordCount - tempQueryParameterSet.startRecord);
                                Object obj = getRecordsetValues(recordset, queryLayer, tempQueryParameterSet, needProject,
                                        targetCoordinateSystem);
                                recordsetArrayList.add(obj);
                                if (needBreak) {
                                    isNeedContinue = false;
                                } else {
                                    if (recordCount > 0 && tempQueryParameterSet.expectCount != 0) {
                                        tempQueryParameterSet.expectCount = tempQueryParameterSet.expectCount - (recordCount - tempQueryParameterSet.startRecord);
                                    }
                                    tempQueryParameterSet.startRecord = 0;
                                }
                            } else {
                                tempQueryParameterSet.startRecord = tempQueryParameterSet.startRecord - recordCount;
                            }
                        }
                    } else {
                        logger.debug(UGCMapProviderResource.UGCMAPPROVIDER_GETRECORDSET_UGORECORDCOUNT_MINUS,
                                queryLayer, String.valueOf(recordCount));
                    }

                    recordset.close();
                    recordset.dispose();
                }
            }

            queryResult = tempResult;
            queryResult.totalCount = totalCount;
            int size = recordsetArrayList.size();
            queryResult.recordsets = new Recordset[size];
            for (int j = 0; j < size; j++) {
                Object obj = recordsetArrayList.get(j);
                if (obj != null) {
                    queryResult.recordsets[j] = (Recordset) obj;
                }
                if (queryResult.recordsets[j] != null && queryResult.recordsets[j].features != null) {
                    queryResult.currentCount += queryResult.recordsets[j].features.length;
                }
            }
            return queryResult;
        } finally {
            mapPool.release(manager);
        }
    }

}
