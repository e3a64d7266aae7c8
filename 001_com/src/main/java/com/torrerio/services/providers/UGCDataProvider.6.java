package com.torrerio.services.providers;
import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetImage;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Geometrist;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.Recordset;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.EditResult;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.GeoCircle;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.GetFeatureResult;
import com.torrerio.services.components.commontypes.GridValue;
import com.torrerio.services.components.commontypes.GridValues;
import com.torrerio.services.components.commontypes.ImageValue;
import com.torrerio.services.components.commontypes.ImageValues;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.spi.AttachmentCapabilities;
import com.torrerio.services.components.spi.BatchEditCapability;
import com.torrerio.services.components.spi.CoordTransferCapabilities;
import com.torrerio.services.components.spi.DataProvider;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.FeatureMetadataCapabilities;
import com.torrerio.services.components.spi.GetFeatureSupportDynamicProj;
import com.torrerio.services.components.spi.GridValueCapabilities;
import com.torrerio.services.components.spi.MVTSupportedProvider;
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.event.DatasetEditedListener;
import com.torrerio.services.event.EventUtils;
import com.torrerio.services.event.FeatureEditedListener;
import com.torrerio.services.providers.resource.UGCDataProviderResource;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.providers.util.CoordinateConversionToolUseUGO;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import org.slf4j.cal10n.LocLogger;

import static com.torrerio.services.providers.resource.UGCDataProviderResource.*;

public class UGCDataProvider
        implements DataProvider, ProviderContextAware, FeatureMetadataCapabilities, Disposable, GridValueCapabilities,
        MVTSupportedProvider, BatchEditCapability, AttachmentCapabilities, CoordTransferCapabilities, WorkspaceRefreshable,
        GetFeatureSupportDynamicProj {
    private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.UGCDataProviderResource");
    private static final LocLogger logger = LogUtil.getLocLogger(UGCDataProvider.class, resourceManager);
    private static final OperationResourceManager operationResourceManager = new OperationResourceManager("com.torrerio.services.providers.UGCDataProviderResource");
    private static final LocLogger operationLogger = LogUtil.getOperationLocLogger(UGCDataProvider.class, operationResourceManager);
    private static List<String> nameList = new ArrayList<>();
    private final ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap<>();
    private static final DatasetEditedListener datasetEditedListener = EventUtils.getDelegate(DatasetEditedListener.class);
    private static final FeatureEditedListener featureEditedListener = EventUtils.getDelegate(FeatureEditedListener.class);

    /**
     * Wraps one datasource. Every edit takes the write lock and every read takes the read lock, so
     * edits never overlap each other or a read on the same datasource.
     */
    private static class InnerUGCDataProvider implements Disposable {
        private IWorkspace workspace;
        private String datasourceName;
        private Datasource datasource;
        private Map<String, List<FieldInfo>> fieldInfosCache = new HashMap<>();
        private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
        private ReentrantReadWriteLock.ReadLock readLock = rwLock.readLock();
        private ReentrantReadWriteLock.WriteLock writeLock = rwLock.writeLock();
        private DatasourceInfo datasourceInfo;


        /**
         * 根据ID删除几何对象和属性
         *
         * @param datasetName 数据集名称
         * @param Ids         要删除的ID数组
         * @return 删除操作的执行结果
         */
        public EditResult deleteFeatures(String datasetName, int[] Ids) {
            // The write lock is held for the whole check, query, delete and notify sequence, and
            // it is released in finally even when a check throws.
            writeLock.lock();
            try {
                if (!datasource.getDatasets().contains(datasetName)) {
                    throw new IllegalArgumentException(resourceManager.getMessage(DATASET_NULL.name(), datasetName));
                }
                // A null or empty ID array is rejected before any query is made.
                if (Ids == null || Ids.length == 0) {
                    throw new IllegalArgumentException("parameters of the Ids is empty");
                }
                Dataset dataset = datasource.getDatasets().get(datasetName);
                // Only vector dataset types can be edited; grid and image datasets are refused
                // here.
                if (!isVectorDatasetType(dataset.getType())) {
                    throw new NotSupportedException(resourceManager.getMessage(DELETEFEATURES_DATASETTYPE_NOTEDITABLE.name(), datasetName));
                }

                DatasetVector datasetVector = (DatasetVector) dataset;
                // A closed dataset is opened on demand before it is queried.
                if (!datasetVector.isOpen()) {
                    datasetVector.open();
                }
                //根据id查询记录集
                Recordset recordset = datasetVector.query(Ids, CursorType.DYNAMIC);
                return deleteRecordsetFeatures(recordset, Ids, datasetName);
            } finally {
                writeLock.unlock();
            }

        }

        /**
         * Deletes every record in the recordset. Ids is echoed into the result and may be null
         * when the deletion came from a query. A null or empty recordset yields a failed result
         * carrying a message.
         */
        private EditResult deleteRecordsetFeatures(Recordset recordset, int[] Ids, String datasetName) {
            //返回编辑结果结果
            EditResult result = null;
            String message = "";
            if (recordset != null && recordset.getRecordCount() > 0) {
                //获得要删除的对象的范围
                com.torrerio.data.Rectangle2D rect = recordset.getBounds();
                Geometry geometry = CommontypesConversion.getGeometry(recordset.getGeometry());
                boolean deleted = recordset.deleteAll();
                if (deleted) {
                    Rectangle2D bounds = CommontypesConversion.getRectangle2D(rect);
                    //根据编辑情况返回编辑结果
                    result = new EditResult(true, Ids, bounds);
                    // The dataset-edited event is sent only when the delete succeeded, while the
                    // feature-deleted event below is sent in either case.
                    datasetEditedListener.notifyDatasetEdited(datasourceName, datasource.getAlias(), datasetName, new Rectangle2D(bounds));
                } else {
                    logger.debug(resourceManager.getMessage(DELETEFEATURES_DELETE_FAILED.name()));
                    message = resourceManager.getMessage(DELETEFEATURES_DELETE_FAILED.name());
                }
                //记录要素编辑日志
                Feature feature = new Feature();
                feature.geometry = geometry;
                featureEditedListener.notifyDeleted(
                        datasourceName, getDatasourceInfo().name, datasetName, Arrays.asList(feature), currentUser());
                //释放资源
                recordset.close();
                recordset.dispose();
            } else {
                logger.debug(resourceManager.getMessage(DELETEFEATURES_NOFEATURE.name()));
                message = "the specified features does not exist";
            }
            if (result == null) {
                result = new EditResult();
                result.succeed = false;
                result.message = message;
            }
            return result;
        }

        /**
         * Unlike the ID overload, this path takes no lock itself.
         */
        public EditResult deleteFeatures(QueryParameter queryParam) {
            DatasetVector datasetVector = getDatasetVector(queryParam.name);
            if (!datasetVector.isOpen()) {
                datasetVector.open();
            }
            Recordset recordset = queryRecordset(datasetVector, queryParam, CursorType.DYNAMIC);
            return deleteRecordsetFeatures(recordset, null, queryParam.name);
        }

        /**
         * 更新数据集中指定Feature对象 的几何数据和属性数据
         *
         * @param datasetName     更新的数据集名称
         * @param sourceFeatureList 更新的Feature对象
         */
        public EditResult updateFeatures(String datasetName, List<Feature> sourceFeatureList) {
            writeLock.lock();
            try {
                if (!datasource.getDatasets().contains(datasetName)) {
                    throw new IllegalArgumentException(resourceManager.getMessage(DATASET_NULL.name(), datasetName));
                }
                // A null or empty feature list is rejected before anything is edited.
                if (sourceFeatureList == null || sourceFeatureList.size() == 0) {
                    throw new IllegalArgumentException("the features is empty UpdateFeatures method");
                }
                Recordset recordset;
                boolean isSucceed = false;
                Rectangle2D targetRect2D = null;
                List<Integer> succeededIds = new ArrayList<>();
                List<Rectangle2D> sourceRect2DList = new ArrayList<>();
                List<FeatureEditedListener.FeatureEditedItem> featureEditedItemList = null;
                com.torrerio.data.Rectangle2D ugoSourceBound;
                Dataset dataset = datasource.getDatasets().get(datasetName);
                if (!isVectorDatasetType(dataset.getType())) {
                    throw new NotSupportedException(resourceManager.getMessage(UPDATEFEATURES_DATASETTYPE_NOTEDITABLE.name(), datasetName));
                }

                DatasetVector datasetVector = (DatasetVector) dataset;
                if (!datasetVector.isOpen()) {
                    datasetVector.open();
                }
                //源数据几何要素
                Geometry geoSource;

                boolean isFeatureChange = false;
                com.torrerio.data.PrjCoordSys sourcePrjCoordSys = null, destPrjCoordSys = null;
                boolean isNeedCoordTrans = false;
                featureEditedItemList = new ArrayList<>(sourceFeatureList.size());
                for (Feature targetFeature : sourceFeatureList) {
                    // Null features, IDs with no record, and empty recordsets are skipped with a
                    // log line and do not fail the whole batch.
                    if (targetFeature == null) {
                        logger.debug(resourceManager.getMessage(UPDATEFEATURES_FEATURE_NULL.name()));
                        continue;
                    }
                    //设置要更新的空间数据

                    //根据要素ID找到数据集对应的记录集
                    recordset = datasetVector.query(new int[]{targetFeature.getID()}, CursorType.DYNAMIC);
                    if (recordset == null) {
                        logger.debug(resourceManager.getMessage(UPDATEFEATURES_OBJRECORDSET_NULL.name()));
                        continue;
                    }
                    if (!recordset.moveFirst()) {
                        if (recordset != null) {
                            recordset.close();
                            recordset.dispose();
                            recordset = null;
                        }
                        geoSource = null;
                        continue;
                    }
                    com.torrerio.data.Geometry ugoSourceGeometry = recordset.getGeometry();
                    // The original geometry is captured for the edit listener before any change is
                    // written.
                    FeatureEditedListener.FeatureEditedItem item = new FeatureEditedListener.FeatureEditedItem();
                    item.targetFeature = targetFeature;
                    item.sourceFeature = new Feature();
                    item.sourceFeature.geometry = CommontypesConversion.getGeometry(ugoSourceGeometry);
                    featureEditedItemList.add(item);
                    if (ugoSourceGeometry != null) {
                        geoSource = CommontypesConversion.getGeometry(ugoSourceGeometry);
                        ugoSourceBound = ugoSourceGeometry.getBounds();
                        if (ugoSourceBound != null) {
                            sourceRect2DList.add(CommontypesConversion.getRectangle2D(ugoSourceBound));
                        }
                    } else {
                        geoSource = null;
                    }
                    //如果传进来的参数中的Geometry的更新与原有的发生了变化，
                    // 处理的是可编辑的数据集类型
                    if (com.torrerio.data.DatasetType.NETWORK.equals(dataset.getType())) {
                        //网络数据特别处理
                        isFeatureChange = false;
                        logger.debug(resourceManager.getMessage(UPDATEFEATURES_FEATURE_NETWORK.name()));
                    } else {
                        if (com.torrerio.data.DatasetType.MODEL.equals(dataset.getType())) {
                            // For model datasets any non-null geometry that differs from the
                            // stored one counts as a change. Other types also need at least one
                            // point.
                            isFeatureChange = (targetFeature.geometry != null && !targetFeature.geometry.equals(geoSource));
                        } else {
                            isFeatureChange = (targetFeature.geometry != null &&
                                    targetFeature.geometry.points != null &&
                                    targetFeature.geometry.points.length > 0);

                            if (isFeatureChange && geoSource != null && targetFeature.geometry.equals(geoSource)) {
                                isFeatureChange = false;
                            }
                        }
                    }
                    boolean isUpdateSucceeded = false;
                    boolean isUpdateFieldSuccessed = false;

                    if (isFeatureChange) {
                        //要更新的空间数据，数据集 Point2Ds
                        com.torrerio.data.Geometry ugcGeometry = getUGOGeometryForEdit(ugoSourceGeometry, (targetFeature).geometry);
                        if ((targetFeature).geometry.prjCoordSys != null) {
                            // The client coordinate system is used only when disposeCoordSys
                            // accepts it; otherwise null is passed and the conversion check
                            // decides.
                            sourcePrjCoordSys = CommontypesConversion.getUGOPrjCoordSys(disposeCoordSys(targetFeature.geometry.prjCoordSys) ? targetFeature.geometry.prjCoordSys : null);
                            destPrjCoordSys = dataset.getPrjCoordSys();
                            isNeedCoordTrans = needsCoordConversion(sourcePrjCoordSys, destPrjCoordSys);
                        } else {
                            isNeedCoordTrans = false;
                        }
                        if (isNeedCoordTrans) {
                            ugcGeometry = CoordinateConversionToolUseUGO.convert(ugcGeometry, sourcePrjCoordSys, destPrjCoordSys);
                        }

                        recordset.edit();
                        // A 3D geometry written to a model dataset must be a GeoModel3D, so other
                        // 3D types are converted first. The flag passed in is true only when no
                        // coordinate transform was applied.
                        if (com.torrerio.data.DatasetType.MODEL.equals(dataset.getType()) && (ugcGeometry instanceof com.torrerio.data.Geometry3D)) {
                            if (ugcGeometry.getType() != com.torrerio.data.GeometryType.GEOMODEL3D) {
                                ugcGeometry = ((com.torrerio.data.Geometry3D) ugcGeometry).convertToGeoModel3D(!isNeedCoordTrans);
                            }
                        }
                        isUpdateSucceeded = recordset.setGeometry(ugcGeometry);
                        isUpdateFieldSuccessed = recordset.update();
                        // The converted geometry is disposed once it has been written, so it must
                        // not be used after this point.
                        ugcGeometry.dispose();
                        ugcGeometry = null;
                        item.geometryEdited = true;
                    } else {
                        //无空间图形更新，认为空间图形更新成功
                        isUpdateSucceeded = true;
                    }
                    //更新属性
                    if (isUpdateSucceeded) {
                        // 根据传入的参数更新属性
                        recordset.edit();
                        isUpdateFieldSuccessed = updateFeatureFields(targetFeature, recordset);
                        if (isUpdateFieldSuccessed) {
                            isUpdateFieldSuccessed = recordset.update();
                            item.attributeEdited = true;
                        }
                        if (!isUpdateFieldSuccessed) {
                            logger.debug(resourceManager.getMessage(UPDATEFEATURES_DATAPROVIDER_UPDATEFIELD_FAILED.name()));
                        }
                    }
                    int id = recordset.getID();
                    recordset.close();
                    recordset.dispose();
                    recordset = null;

                    // A feature counts as succeeded, and its ID is reported, only when the final
                    // update returned true.
                    if (isUpdateFieldSuccessed) {
                        isSucceed = true;//整个要素的更新成功，不单指属性更新还是要素更新
                        succeededIds.add(id);
                    }
                    if (ugoSourceGeometry != null) {
                        ugoSourceGeometry.dispose();
                    }
                    ugoSourceGeometry = null;
                } //end for

                EditResult result;
                if (isSucceed) {
                    // The refresh bounds combine the requested geometries with the original
                    // bounds. The original bounds are converted back to the client coordinate
                    // system so that both sides share one system.
                    if (isFeatureChange) {
                        Rectangle2D sourceBound = Rectangle2D.union(sourceRect2DList.toArray(new Rectangle2D[sourceRect2DList.size()]));
                        if (isNeedCoordTrans) {
                            sourceBound = CoordinateConversionToolUseUGO.convert(sourceBound, CommontypesConversion.getPrjCoordSys(destPrjCoordSys), CommontypesConversion.getPrjCoordSys(sourcePrjCoordSys));
                        }
                        targetRect2D = Rectangle2D.union(unionBounds(sourceFeatureList), sourceBound);
                    }
                    int[] ids = new int[succeededIds.size()];
                    int i = 0, len = succeededIds.size();
                    while (i < len) {
                        ids[i] = succeededIds.get(i++);
                    }
                    result = new EditResult(isSucceed, ids, targetRect2D);
                } else {
                    result = new EditResult();
                    result.succeed = false;
                }
                // Listeners are notified with the collected items even when no feature succeeded.
                featureEditedListener.notifyUpdated(datasourceName, getDatasourceInfo().name, datasetName, featureEditedItemList, currentUser());
                return result;
            } finally {
                writeLock.unlock();
            }
        }


        /**
         * 删除数据集的所有要素
         *
         * @param datasetName 数据集名称
         * @return 是否删除成功
         */
        public boolean clearFeatures(String datasetName) {
            writeLock.lock();
            try {
                if (!datasource.getDatasets().contains(datasetName)) {
                    throw new IllegalArgumentException(resourceManager.getMessage(DATASET_NULL.name(), datasetName));
                }
                boolean isSucceed = false;
                Dataset ds = datasource.getDatasets().get(datasetName);
                if (!this.isVectorDataset(ds)) {
                    throw new NotSupportedException(resourceManager.getMessage(CLEARFEATURES_DATASET_NOTVECTOR.name(), datasetName));
                }
                //此方法只允许对UGC的矢量数据集进行操作
                DatasetVector datasetVector = (DatasetVector) ds;
                if (!datasetVector.isOpen()) {
                    datasetVector.open();
                }
                //删除全部数据集内容
                Recordset recordset = datasetVector.getRecordset(false, CursorType.DYNAMIC);
                if (recordset != null) {
                    if (recordset.deleteAll()) {
                        isSucceed = true;
                    }
                    // update is called whether or not deleteAll succeeded; only the deleteAll
                    // result decides the return value.
                    recordset.update();

                    recordset.close();
                    recordset.dispose();
                    recordset = null;
                }
                // The cleared event is sent even when the delete failed or no recordset was
                // returned.
                featureEditedListener.notifyCleared(datasourceName, getDatasourceInfo().name, datasetName,
                        currentUser());
                return isSucceed;
            } finally {
                writeLock.unlock();
            }
        }


        /**
         * 根据数据集名称和ID查询满足条件的要素集
         *
         * @param datasetName 数据集名称
         * @param Ids         要查询数据集的ID
         * @return 返回对象集对象
         */
        public List<Feature> getFeature(String datasetName, int[] Ids, String[] fields, int startRecord, int recordCount) {
            return queryFeatures(datasetName, Ids, fields, startRecord, recordCount, null, true).features;
        }


        /**
         * A read-locked lookup by ID. When prjCoordSysBelongDataset is true, the result stays in
         * the dataset's own coordinate system.
         */
        private GetFeatureResult queryFeatures(String datasetName, int[] Ids, String[] fields, int startRecord, int recordCount,
                                               PrjCoordSys targetPrjCoordSys, boolean prjCoordSysBelongDataset) {
            readLock.lock();
            try {
                DatasetVector datasetVector = getDatasetVector(datasetName);
                if (!datasetVector.isOpen()) {
                    datasetVector.open();
                }
                GetFeatureResult result = getFeaturesByIds(datasetVector, Ids, fields, startRecord, recordCount,
                        targetPrjCoordSys, prjCoordSysBelongDataset);
                return result;
            } finally {
                readLock.unlock();
            }
        }

        public GridValue getGridValue(String datasetName, Point2D location) {
            readLock.lock();
            try {
                DatasetGrid dataset = null;
                Dataset tempDataset = getDataset(datasetName);
                // Anything that is not a grid dataset is refused with NotSupportedException.
                if (tempDataset instanceof DatasetGrid) {
                    dataset = (DatasetGrid) tempDataset;
                } else {
                    throw new NotSupportedException(resourceManager.getMessage("not datasetGrid", datasetName));
                }
                if (!dataset.isOpen()) {
                    dataset.open();
                }
                GridValue ret = getGridValueByPoint(dataset, location);
                return ret;
            } finally {
                readLock.unlock();
            }
        }

        public GridValues getGridValues(String datasetName, Geometry clipRegion) {
            readLock.lock();
            try {
                DatasetGrid dataset = null;
                Dataset tempDataset = getDataset(datasetName);
                if (tempDataset instanceof DatasetGrid) {
                    dataset = (DatasetGrid) tempDataset;
                } else {
                    throw new NotSupportedException(resourceManager.getMessage("not datasetGrid", datasetName));
                }
                if (!dataset.isOpen()) {
                    dataset.open();
                }
                // Cells are first fetched for the bounding rectangle of the clip geometry, then
                // filtered down to those whose centre lies inside the geometry itself.
                Rectangle2D clipRegionBounds = getGeometryBounds(clipRegion);
                GridValues values = getGridValuesByBounds(dataset, clipRegionBounds);
                return filterGridValuesByGeometry(values,clipRegion,dataset);
            } finally {
                readLock.unlock();
            }
        }

        private Rectangle2D getGeometryBounds(Geometry geometry) {
            Rectangle2D geoRc2D = null;
            // A circle's bounds come from a UGO circle built from its centre and radius; other
            // types use their own getBounds.
            if (geometry.type.equals(GeometryType.CIRCLE)) {
                GeoCircle circle = (GeoCircle) geometry;
                com.torrerio.data.Point2D circleCenter = new com.torrerio.data.Point2D(circle.center.x, circle.center.y);
                com.torrerio.data.GeoCircle geoCircle = new com.torrerio.data.GeoCircle(circleCenter, circle.radius);
                com.torrerio.data.Rectangle2D ugoRc2D = geoCircle.getBounds();
                com.torrerio.data.Point2D leftBottom = ugoRc2D.leftBottom;
                com.torrerio.data.Point2D rightTop = ugoRc2D.rightTop;
                Point2D leftBt = new Point2D(leftBottom.x, leftBottom.y);
                Point2D rightTp = new Point2D(rightTop.x, rightTop.y);
                geoRc2D = new Rectangle2D(leftBt, rightTp);
            } else {
                geoRc2D = geometry.getBounds();
            }
            return geoRc2D;
        }

        private GridValues filterGridValuesByGeometry(GridValues values, Geometry geometry, DatasetGrid dataset) {
            GridValues filteredValues;
            com.torrerio.data.Rectangle2D datasetBounds = dataset.getBounds();
            // Half a cell in map units, taken from the dataset bounds divided by the column count;
            // gridToXY is offset by this to reach the cell centre. For example, bounds 1000 wide
            // over 100 columns gives cells 10 wide and a half width of 5.
            double halfCellWidth = (datasetBounds.getWidth()/dataset.getWidth())/2;
            double halfCellHeight = (datasetBounds.getHeight()/dataset.getHeight())/2;
            // Only circle and region geometries convert; any other type yields null and is
            // rejected below as a parameter error.
            com.torrerio.data.Geometry targetCircle = toUGOGeometry(geometry);
            if(targetCircle == null){
                throw new IllegalArgumentException(resourceManager.getMessage(
                        UGCDataProviderResource.PARAM_EXCEPTION.name()));
            }
            filteredValues = new GridValues();
            filteredValues.rowCount = values.rowCount;
            filteredValues.columnCount = values.columnCount;
            // The result keeps the source row and column counts, but each row holds only the cells
            // that pass the filter, so rows may differ in length and may be empty.
            GridValue[][] gridValuesArray = new GridValue[filteredValues.rowCount][];
            GridValue[] gridValues;

            // Each row is scanned twice: the first pass counts the cells whose centre falls inside
            // the geometry so the row array can be sized exactly, and the second pass fills it.
            // Both passes must apply the same test, or k would overrun or leave null slots.
            for (int i = 0; i < values.values.length; i++) {
                int validValueCount = 0;//value有效点个数
                for (int j = 0; j < values.values[i].length; j++) {
                    Point gridCenterIndex = new Point(values.values[i][j].column, values.values[i][j].row);
                    com.torrerio.data.Point2D gridCenter = dataset.gridToXY(gridCenterIndex);
                    // The centre lies right of and below the point gridToXY returns, so x gains
                    // half a cell and y loses half a cell.
                    com.torrerio.data.Point2D center = new com.torrerio.data.Point2D(gridCenter.x+halfCellWidth,gridCenter.y-halfCellHeight);
                    GeoPoint point = new GeoPoint(center);
                    if (Geometrist.isWithin(point, targetCircle)){//落在几何范围内
                        validValueCount++;
                    }
                }
                gridValues = new GridValue[validValueCount];
                gridValuesArray[i] = gridValues;
                int k=0;
                for (int j = 0; j < values.values[i].length; j++) {
                    Point gridCenterIndex = new Point(values.values[i][j].column, values.values[i][j].row);
                    com.torrerio.data.Point2D gridCenter = dataset.gridToXY(gridCenterIndex);
                    com.torrerio.data.Point2D center = new com.torrerio.data.Point2D(gridCenter.x+halfCellWidth,gridCenter.y-halfCellHeight);
                    GeoPoint point = new GeoPoint(center);
                    if (Geometrist.isWithin(point, targetCircle)){//落在几何范围内
                        // The cell objects from the input are reused, so their centerPoint is set
                        // on the caller's GridValues as well.
                        values.values[i][j].centerPoint = new Point2D(center.x,center.y);
                        gridValues[k] = values.values[i][j];
                        k++;
                        filteredValues.valuesCount++;
                    }
                }
            }
            filteredValues.values = gridValuesArray;
            return filteredValues;
        }

        /**
         * Converts a circle or a region into a UGO geometry for the within test. A circle is
         * turned into a polygon region, and a region is rebuilt from its point list alone. Any
         * other type returns null.
         */
        private com.torrerio.data.Geometry toUGOGeometry(Geometry geometry) {
            com.torrerio.data.Geometry result = null;
            if (geometry.type.equals(GeometryType.CIRCLE)) {
                GeoCircle circle = (GeoCircle) geometry;
                com.torrerio.data.Point2D circleCenter = new com.torrerio.data.Point2D();
                circleCenter.x = circle.center.x;
                circleCenter.y = circle.center.y;
                double radius = circle.radius;
                com.torrerio.data.GeoCircle geoCircle = new com.torrerio.data.GeoCircle(circleCenter, radius);
                GeoRegion geoRegin = geoCircle.convertToRegion(152);
                result = geoRegin;
            } else if (geometry.type.equals(GeometryType.REGION)) {
                Point2Ds ugoPointList = new Point2Ds();
                com.torrerio.data.Point2D point;
                for (int i = 0; i < geometry.points.length; i++) {
                    point = new com.torrerio.data.Point2D();
                    point.x = geometry.points[i].x;
                    point.y = geometry.points[i].y;
                    ugoPointList.add(point);
                }
                GeoRegion region = new GeoRegion(ugoPointList);
                result = region;
            }
            return result;
        }

        private ImageValues filterImageValuesByGeometry(ImageValues values, Geometry geometry, DatasetImage dataset) {
            ImageValues filteredValues;
            com.torrerio.data.Rectangle2D datasetBounds = dataset.getBounds();
            // Same cell-centre logic as the grid filter, using image pixel coordinates from
            // imageToXY.
            double halfCellWidth = (datasetBounds.getWidth()/dataset.getWidth())/2;
            double halfCellHeight = (datasetBounds.getHeight()/dataset.getHeight())/2;
            com.torrerio.data.Geometry targetCircle = toUGOGeometry(geometry);
            if(targetCircle == null){
                throw new IllegalArgumentException(resourceManager.getMessage(
                        UGCDataProviderResource.PARAM_EXCEPTION.name()));
            }
            filteredValues = new ImageValues();
            filteredValues.rowCount = values.rowCount;
            filteredValues.columnCount = values.columnCount;
            ImageValue[][] imageValuesArray = new ImageValue[filteredValues.rowCount][];
            ImageValue[] imageValues;

            // Two passes per row, as in the grid filter: count first, then fill the exactly sized
            // row array.
            for (int i = 0; i < values.values.length; i++) {
                int validValueCount = 0;//value有效点个数
                for (int j = 0; j < values.values[i].length; j++) {
                    Point imageCenterIndex = new Point(values.values[i][j].column, values.values[i][j].row);
                    com.torrerio.data.Point2D imageCenter = dataset.imageToXY(imageCenterIndex);
                    com.torrerio.data.Point2D center = new com.torrerio.data.Point2D(imageCenter.x+halfCellWidth,imageCenter.y-halfCellHeight);
                    GeoPoint point = new GeoPoint(center);
                    if (Geometrist.isWithin(point, targetCircle)){//落在几何范围内
                        validValueCount++;
                    }
                }
                imageValues = new ImageValue[validValueCount];
                imageValuesArray[i] = imageValues;
                int k=0;
                for (int j = 0; j < values.values[i].length; j++) {
                    Point imageCenterIndex = new Point(values.values[i][j].column, values.values[i][j].row);
                    com.torrerio.data.Point2D imageCenter = dataset.imageToXY(imageCenterIndex);
                    com.torrerio.data.Point2D center = new com.torrerio.data.Point2D(imageCenter.x+halfCellWidth,imageCenter.y-halfCellHeight);
                    GeoPoint point = new GeoPoint(center);
                    if (Geometrist.isWithin(point, targetCircle)){//落在几何范围内
                        values.values[i][j].centerPoint = new Point2D(center.x,center.y);
                        imageValues[k] = values.values[i][j];
                        k++;
                        filteredValues.valuesCount++;
                    }
                }
            }
            filteredValues.values = imageValuesArray;
            return filteredValues;
        }
    }
}
