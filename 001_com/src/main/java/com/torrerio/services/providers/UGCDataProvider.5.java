package com.torrerio.services.providers;
import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.DynamicSegmentManager;
import com.torrerio.data.EncodeType;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.Geometry3D;
import com.torrerio.data.Recordset;
import com.torrerio.services.components.commontypes.DatasetGridInfo;
import com.torrerio.services.components.commontypes.DatasetImageInfo;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetVectorInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.EditResult;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;

public class UGCDataProvider implements AttachmentCapabilities,
        BatchEditCapability,
        CoordTransferCapabilities,
        DataProvider,
        Disposable,
        FeatureMetadataCapabilities,
        GetFeatureSupportDynamicProj,
        GridValueCapabilities,
        MVTSupportedProvider,
        ProviderContextAware,
        WorkspaceRefreshable {

    private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.UGCDataProviderResource");

    private static final LocLogger logger = LogUtil.getLocLogger(UGCDataProvider.class, resourceManager);

    private static final OperationResourceManager operationResourceManager = new OperationResourceManager("com.torrerio.services.providers.UGCDataProviderResource");

    private static final LocLogger operationLogger = LogUtil.getOperationLocLogger(UGCDataProvider.class, operationResourceManager);
    /**
     * 数据集增加数据事件监听器
     */
    private static final DatasetEditedListener datasetEditedListener = (DatasetEditedListener) EventUtils.getDelegate(DatasetEditedListener.class);
    /**
     * featureEdited的监听器，用于当调用featureEdit后，发出相应的消息
     */
    private static final FeatureEditedListener featureEditedListener = (FeatureEditedListener) EventUtils.getDelegate(FeatureEditedListener.class);

    private static List<String> datasetNameList = new ArrayList<>();

    private final ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap<>();

    /**
     * Per-datasource worker that owns one UGO datasource and a field-info cache for its datasets.
     * A read/write lock guards every public operation, so edits and structure changes are
     * serialized while lookups run concurrently.
     */
    private static class InnerUGCDataProvider implements Disposable {
        /** 所属工作空间 */
        private IWorkspace workspace;
        /** 数据源名称 **/
        private String datasourceName;
        /** 对应的ugo数据源 **/
        private Datasource datasource;
        /** 数据集字段信息缓存 */
        private Map<String, List<FieldInfo>> fieldInfosCache = new HashMap<>();
        // 读写锁相关
        /** 读写锁 */
        private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
        /** 读锁 */
        private ReentrantReadWriteLock.ReadLock readLock = rwLock.readLock();
        /** 写锁 */
        private ReentrantReadWriteLock.WriteLock writeLock = rwLock.writeLock();

        /**
         * Backs getDatasourceInfo(), whose name is reported to the feature-edited listener after
         * each add.
         */
        private DatasourceInfo datasourceInfo;

        /**
         * 带缓存地获取某数据集的字段信息
         */
        public List<FieldInfo> getFieldInfos(String datasetName) {
            // The cache is keyed by dataset name. Each method that renames, deletes or alters a
            // dataset's fields drops its entry, so the next call here rebuilds it from UGO.
            readLock.lock();
            try {
                if (!datasource.getDatasets().contains(datasetName)) {
                    throw new IllegalArgumentException(resourceManager.getMessage(UGCDataProviderResource.DATASET_NULL.name(), datasetName));
                }
                List<FieldInfo> fieldInfos = fieldInfosCache.get(datasetName);
                if (fieldInfos != null) {
                    // A copy is returned so callers cannot change the cached list.
                    return new ArrayList<>(fieldInfos);
                }
                Dataset dataset = datasource.getDatasets().get(datasetName);
                if (!isVectorDataset(dataset)) {
                    throw new NotSupportedException(resourceManager.getMessage(UGCDataProviderResource.GETFIELDINFOS_NOTVECTOR.name()));
                }
                fieldInfos = new ArrayList<>();
                DatasetVector datasetVector = (DatasetVector) dataset;
                if (!datasetVector.isOpen()) {
                    datasetVector.open();
                }
                FieldInfos ugoFieldInfos = datasetVector.getFieldInfos();
                int count = ugoFieldInfos.getCount();

                String[] excludedFieldNames = getExcludedFields(datasetVector.getName());
                for (int i = 0; i < count; i++) {
                    FieldInfo fieldInfo = CommontypesConversion.fromUGOFieldInfo(ugoFieldInfos.get(i));
                    // Field names are upper-cased before the lookup, so the excluded-name array
                    // must hold upper-case names to match.
                    if (!ArrayUtils.contains(excludedFieldNames, fieldInfo.name.toUpperCase()) ){
                        fieldInfos.add(fieldInfo);
                    }
                }
                // Only vector datasets reach this point, so the cache never holds entries for
                // raster or grid datasets.
                fieldInfosCache.put(datasetName, fieldInfos);
                return new ArrayList<>(fieldInfos);
            } finally {
                readLock.unlock();
            }
        }

        /**
         * 更新数据集的字段信息，并清除其缓存
         *
         * @param datasetName   需要更新的数据集名称
         * @param newFieldInfos 新的字段信息
         */
        public void updateFieldInfos(String datasetName, List<FieldInfo> newFieldInfos) {
            // Checked before taking the write lock, so a null argument fails without blocking
            // other threads.
            checkNotNull(newFieldInfos, "newFieldInfos");
            writeLock.lock();
            try {
                if (!datasource.getDatasets().contains(datasetName)) {
                    throw new IllegalArgumentException(resourceManager.getMessage(UGCDataProviderResource.DATASET_NULL.name(), datasetName));
                }
                Dataset dataset = datasource.getDatasets().get(datasetName);
                if (!isVectorDataset(dataset)) {
                    // The cache entry is dropped on every early exit as well as on success, so a
                    // later read always reloads from UGO.
                    fieldInfosCache.remove(datasetName);
                    throw new NotSupportedException(resourceManager.getMessage(UGCDataProviderResource.UPDATEFIELDINFOS_NOTVECTOR.name(), datasetName));
                }
                DatasetVector datasetVector = (DatasetVector) dataset;
                // Field structure may only be changed while the dataset has no records. A dataset
                // holding even one record is rejected.
                if (datasetVector.getRecordCount() != 0) {
                    fieldInfosCache.remove(datasetName);
                    throw new NotSupportedException(resourceManager.getMessage(UGCDataProviderResource.UPDATEFIELDINFOS_DATASET_HASDATA.name(), datasetName));
                }
                if (!datasetVector.isOpen()) {
                    datasetVector.open();
                }
                FieldInfos ugoFieldInfos = datasetVector.getFieldInfos();
                FieldInfos newUGOFieldInfos = toFieldInfos(newFieldInfos);

                // The new definitions are merged into the live UGO field collection rather than
                // replacing it. The cache is cleared afterwards so readers see the merged result.
                mergeFieldInfos(ugoFieldInfos, newUGOFieldInfos);
                fieldInfosCache.remove(datasetName);
            } finally {
                writeLock.unlock();
            }
        }

        public boolean createDataset(DatasetInfo datasetInfo) {
            // Null input is rejected before locking.
            if (null == datasetInfo) {
                throw new IllegalArgumentException(resourceManager.getMessage(UGCDataProviderResource.CREATEDATASET_DATASETINFO_NULL.name()));
            }
            // Image and grid infos pass this check and take the lock, but are then refused as not
            // supported. Any other DatasetInfo subtype is refused as not specified.
            if (datasetInfo instanceof DatasetVectorInfo || datasetInfo instanceof DatasetImageInfo || datasetInfo instanceof DatasetGridInfo) {
                writeLock.lock();
                try {
                    if (datasetInfo instanceof DatasetVectorInfo) {
                        return createVectorDataset((DatasetVectorInfo) datasetInfo);
                    } else {
                        throw new NotSupportedException(resourceManager.getMessage(UGCDataProviderResource.CREATEDATASET_DATASETINFO_NOTSUPPORT.name()));
                    }
                } finally {
                    writeLock.unlock();
                }
            }
            throw new IllegalArgumentException(resourceManager.getMessage(UGCDataProviderResource.CREATEDATASET_DATASETINFO_NOTSPECIFIED.name()));
        }

        public boolean deleteDataset(String datasetName) {
            writeLock.lock();
            try {
                // The cache entry is removed before the delete is attempted, so it is gone even if
                // the delete fails or the name does not exist.
                fieldInfosCache.remove(datasetName);

                Dataset dataset = datasource.getDatasets().get(datasetName);

                // Dynamic segment information is cleared first for vector datasets, so none is
                // left tied to the deleted dataset.
                if (dataset instanceof DatasetVector) {
                    DatasetVector datasetVector = (DatasetVector) dataset;
                    DynamicSegmentManager.removeDynamicSegmentInfos(datasetVector);
                }
                return datasource.getDatasets().delete(datasetName);

            } finally {
                writeLock.unlock();
            }
        }

        public boolean containsDataset(String datasetName) {
            readLock.lock();
            try {
                return datasource.getDatasets().contains(datasetName);
            } finally {
                readLock.unlock();
            }
        }

        public boolean renameDataset(String originalName, String newName) {
            writeLock.lock();
            try {
                boolean success = datasource.getDatasets().rename(originalName, newName);
                if (success) {
                    // Only the old name's entry is dropped. The new name is loaded lazily on its
                    // first read.
                    fieldInfosCache.remove(originalName);
                }
                return success;
            } finally {
                writeLock.unlock();
            }
        }

        public boolean copyDataset(String srcDatasourceName, String srcDatasetName, String dstDatasetName) {
            writeLock.lock();
            try {
                boolean success = false;
                Dataset srcDataset = getUGODataset(srcDatasourceName, srcDatasetName);
                if (srcDataset == null) {
                    throw new IllegalArgumentException(resourceManager.getMessage(UGCDataProviderResource.COPYDATASET_GETUGODATASET_NULL.name(), srcDatasetName));
                }
                // This list of existing names is built on every call but is only logged when the
                // target name is rejected.
                StringBuilder detailInfo = new StringBuilder();
                detailInfo.append("existed datasetNames:");
                Datasets datasets = datasource.getDatasets();
                for (int i = 0; i < datasets.getCount(); i++) {
                    detailInfo.append(datasets.get(i).getName()).append("; ");
                }
                // getAvailableDatasetName returns a different name when the requested one is taken
                // or not allowed. Requiring equality means the copy always keeps exactly the name
                // asked for, and is never silently renamed.
                String validObjectName = datasource.getDatasets().getAvailableDatasetName(dstDatasetName);
                if (!validObjectName.equals(dstDatasetName)) {
                    logger.debug(detailInfo.toString());
                    throw new NotSupportedException(resourceManager.getMessage(UGCDataProviderResource.COPYDATASET_NAME_INVALID.name(), dstDatasetName));
                }

                // The copy keeps the source dataset's encoding.
                EncodeType encodeType = srcDataset.getEncodeType();
                if (datasource.copyDataset(srcDataset, validObjectName, encodeType) != null) {
                    success = true;
                }
                return success;
            } finally {
                writeLock.unlock();
            }
        }


        /**
         * 添加要素
         *
         * @param datasetName    数据集名称
         * @param targetFeatures 需要添加的要素集合
         */
        public EditResult addFeatures(String datasetName, List<Feature> targetFeatures) {
            writeLock.lock();
            try {
                checkAddFeatureArgs(datasetName, targetFeatures);
                EditResult editResult = null;
                boolean isSuccess = false;
                com.torrerio.data.Rectangle2D newBounds = null;
                // checkAddFeatureArgs must run first, because this lookup assumes the dataset
                // exists.
                DatasetVector datasetVector = getVectorDataset(datasetName);
                Recordset recordset = datasetVector.getRecordset(true, CursorType.DYNAMIC);
                // newIds is index-aligned with targetFeatures. In the spatial branch, -1 marks a
                // feature that was skipped or failed.
                int[] newIds = new int[targetFeatures.size()];
                com.torrerio.data.DatasetType dsType = datasetVector.getType();
                com.torrerio.data.Rectangle2D[] recordBounds = new com.torrerio.data.Rectangle2D[targetFeatures.size()];
                // Tabular datasets have no geometry, so only attribute values are written, through
                // addNew(null, record).
                if (dsType.equals(com.torrerio.data.DatasetType.TABULAR)) {
                    for (int i = 0; i < targetFeatures.size(); i++) {
                        Feature feature = targetFeatures.get(i);
                        if (feature == null) {
                            logger.debug(UGCDataProviderResource.ADDFEATURES_TARGETFEATURES_NULL);
                            continue;
                        }
                        Map<String, Object> record = toFieldMap(feature);
                        boolean addNewRecord;
                        try {
                            addNewRecord = recordset.addNew(null, record);
                        } catch (Exception e) {
                            logger.debug(UGCDataProviderResource.ADDFEATURES_OBJRECORDSET_ADDNEW_FAILED);
                            continue;
                        }
                        if (!addNewRecord) {
                            logger.debug(UGCDataProviderResource.ADDFEATURES_OBJRECORDSET_ADDNEW_FAILED, feature.getID());
                        } else {
                            if (updateFeatureRecord(feature, recordset)) {
                                isSuccess = true;
                                newIds[i] = recordset.getID();
                                feature.setID(newIds[i]);
                            }
                        }
                    }
                } else {
                    Geometry geometry2D;
                    // These values persist across loop iterations. A feature without its own
                    // prjCoordSys reuses the conversion decision and projections from the last
                    // feature that had one.
                    boolean needToTransform = false;
                    com.torrerio.data.PrjCoordSys srcPrj = null;
                    com.torrerio.data.PrjCoordSys destPrj = null;
                    for (int i = 0; i < targetFeatures.size(); i++) {
                        Feature feature = targetFeatures.get(i);
                        if (feature == null) {
                            logger.debug(UGCDataProviderResource.ADDFEATURES_TARGETFEATURES_NULL);
                            newIds[i] = -1;
                            continue;
                        }
                        geometry2D = feature.geometry;
                        com.torrerio.data.Geometry ugoGeometry;
                        if (geometry2D == null) {
                            logger.debug(UGCDataProviderResource.ADDFEATURES_TARGETFEATURES_GEOMETRY_NULL);
                            newIds[i] = -1;
                            continue;
                        }
                        if (geometry2D.prjCoordSys != null) {
                            PrjCoordSys coordSys = geometry2D.prjCoordSys;
                            // A coordinate system without an EPSG code or definition, or typed as
                            // user defined, is passed on as null.
                            if (disposeCoordSys(coordSys)) {
                                coordSys = coordSys;
                            } else {
                                coordSys = null;
                            }
                            srcPrj = CommontypesConversion.getUGOPrjCoordSys(coordSys);
                            destPrj = datasetVector.getPrjCoordSys();
                            needToTransform = needsCoordConversion(srcPrj, destPrj);
                        }
                        ugoGeometry = convertGeometry(targetFeatures.get(i).geometry, needToTransform, srcPrj, destPrj);
                        // Bounds are taken before any model conversion, so they reflect the
                        // geometry as supplied after projection.
                        recordBounds[i] = ugoGeometry.getBounds();
                        // Model datasets store GeoModel3D only, so other 3D geometry is converted
                        // first. Its flag is the negation of whether a coordinate conversion was
                        // done.
                        if (dsType.equals(com.torrerio.data.DatasetType.MODEL) && ugoGeometry.getType() != com.torrerio.data.GeometryType.GEOMODEL3D && (ugoGeometry instanceof Geometry3D)) {
                            ugoGeometry = ((Geometry3D) ugoGeometry).convertToGeoModel3D(!needToTransform);
                        }
                        boolean flag = recordset.addNew(ugoGeometry);
                        if (!flag) {
                            logger.debug(UGCDataProviderResource.ADDFEATURES_OBJRECORDSET_ADDNEW_FAILED, ugoGeometry.getID());
                            newIds[i] = -1;
                            continue;
                        }
                        boolean updateFieldValue = updateFeatureFields(feature, recordset);
                        if (!updateFieldValue) {
                            // The pending new record must be committed before it can be deleted.
                            // This leaves no geometry-only row behind when its fields could not be
                            // written.
                            recordset.update();// end add field value
                            recordset.delete();
                            logger.debug(UGCDataProviderResource.ADDFEATURE_UPDATEFIELD_FEATURE_FAILED, feature.getID());
                            newIds[i] = -1;
                            continue;
                        }
                        boolean success = recordset.update();
                        if (success) {
                            // One stored feature is enough to mark the whole call as successful.
                            isSuccess = success;
                            newIds[i] = recordset.getID();
                            feature.setID(newIds[i]);
                            // newBounds accumulates the extent of every stored geometry, starting
                            // from the first success.
                            if (newBounds == null) {
                                newBounds = ugoGeometry.getBounds();
                            } else {
                                newBounds.union(ugoGeometry.getBounds());
                            }
                        } else {
                            logger.warn(UGCDataProviderResource.ADDFEATURE_OBJRECORDSET_UPDATE_FAILED);
                            newIds[i] = -1;
                        }
                        ugoGeometry.dispose();
                    }
                }
                recordset.close();
                recordset.dispose();
                // An EditResult with ids is built only when at least one feature was stored.
                // Otherwise an empty EditResult is returned.
                if (isSuccess && newIds.length > 0) {
                    editResult = buildEditResult(dsType, isSuccess, newIds, recordBounds, newBounds, datasetName, targetFeatures);
                }
                if (editResult == null) {
                    editResult = new EditResult();
                }
                // Listeners are notified with the full input list, which includes features that
                // were skipped or failed.
                featureEditedListener.notifyAdded(datasourceName, getDatasourceInfo().name, datasetName, targetFeatures, currentUser());
                return editResult;
            } finally {
                writeLock.unlock();
            }
        }

        /**
         * 把ugo的新增要素信息构建成EditResult
         */
        private EditResult buildEditResult(com.torrerio.data.DatasetType dsType, boolean isSuccess, int[] newIds, com.torrerio.data.Rectangle2D[] recordBounds, com.torrerio.data.Rectangle2D newBounds, String datasetName, List<Feature> targetFeatures) {
            EditResult editResult;
            // Removing -1 entries leaves only ids of stored records, so the returned array can be
            // shorter than the input. For example, ids [5, -1, 6] become [5, 6].
            newIds = ArrayUtils.removeAllOccurences(newIds, -1);
            if (dsType.equals(com.torrerio.data.DatasetType.TABULAR)) {
                editResult = new EditResult(isSuccess, newIds, null);
            } else {
                if (dsType.equals(com.torrerio.data.DatasetType.CAD)) {
                    // For CAD datasets the result extent is the union of the per-record bounds
                    // collected during the add, starting from the first entry.
                    com.torrerio.data.Rectangle2D newBound = recordBounds[0];
                    for (int i = 1; i < recordBounds.length; i++) {
                        newBound.union(recordBounds[i]);
                    }
                    Rectangle2D bounds = CommontypesConversion.getRectangle2D(newBound);
                    editResult = new EditResult(isSuccess, newIds, bounds);
                    datasetEditedListener.notifyDatasetEdited(datasourceName, datasource.getAlias(), datasetName, new Rectangle2D(CommontypesConversion.getRectangle2D(newBounds)));
                } else {
                    // For other spatial types the result extent comes from the input features. The
                    // dataset-edited event fires only when that extent is not null, and it carries
                    // the accumulated bounds of the stored geometries.
                    Rectangle2D bounds = unionBounds(targetFeatures);
                    editResult = new EditResult(isSuccess, newIds, bounds);
                    if (bounds != null) {
                        datasetEditedListener.notifyDatasetEdited(datasourceName, datasource.getAlias(), datasetName, new Rectangle2D(CommontypesConversion.getRectangle2D(newBounds)));
                    }
                }
            }
            return editResult;
        }

        /**
         * 把CommonTypes的几何对象转换为ugo的几何对象，并且根据coordConversion的布尔类型进行坐标系转换
         */
        private com.torrerio.data.Geometry convertGeometry(Geometry geometry, boolean coordConversion, com.torrerio.data.PrjCoordSys srcPrj, com.torrerio.data.PrjCoordSys destPrj) {
            com.torrerio.data.Geometry ugoGeometry = CommontypesConversion.getUGOGeometry(geometry);
            if (coordConversion) {
                ugoGeometry = CoordinateConversionToolUseUGO.convert(ugoGeometry, srcPrj, destPrj);
            }
            return ugoGeometry;
        }

        /**
         * 更新字段信息
         */
        private boolean updateFeatureRecord(Feature feature, Recordset recordset) {
            // Fields are written first, and the record is committed only if that succeeds. Both
            // steps must succeed for true.
            boolean updateFieldValue = updateFeatureFields(feature, recordset);
            boolean result = true;
            if (!updateFieldValue || !recordset.update()) {
                logger.debug(UGCDataProviderResource.ADDFEATURE_UPDATEFIELD_FEATURE_FAILED, feature.getID());
                result = false;
            }
            return result;
        }

        /**
         * 将Feature对象的字段信息转化为map对象（不含smid字段）
         */
        private Map<String, Object> toFieldMap(Feature feature) {
            // This assumes fieldNames is at least as long as fieldValues, because names are
            // indexed by the values' length.
            Map<String, Object> record = new HashMap<>();
            String[] fieldNames = feature.fieldNames;
            String[] fieldValues = feature.fieldValues;
            for (int j = 0; j < fieldValues.length; j++) {
                // Only SmID is dropped here, compared case-insensitively, because the datasource
                // assigns it. Other system fields are passed through, unlike in batchAddFeatures.
                if (!fieldNames[j].equalsIgnoreCase("smid")) {
                    record.put(fieldNames[j], fieldValues[j]);
                }
            }
            return record;
        }

        /**
         * 获取vector数据集
         */
        private DatasetVector getVectorDataset(String datasetName) {
            Dataset dataset = datasource.getDatasets().get(datasetName);
            // Datasets that are not of an editable vector type are refused before the cast.
            if (!isVectorDatasetType(dataset.getType())) {
                throw new NotSupportedException(resourceManager.getMessage(UGCDataProviderResource.ADDFEATURES_DATASETTYPE_NOTEDITABLE.name(), datasetName));
            }
            DatasetVector datasetVector = (DatasetVector) dataset;
            if (!datasetVector.isOpen()) {
                datasetVector.open();
            }
            return datasetVector;
        }

        /**
         * 检查数据集和要素列表合法性
         */
        private void checkAddFeatureArgs(String datasetName, List<Feature> targetFeatures) {
            if (!datasource.getDatasets().contains(datasetName)) {
                throw new IllegalArgumentException(resourceManager.getMessage(UGCDataProviderResource.DATASET_NULL.name(), datasetName));
            }
            // A null or empty feature list is rejected, so callers always get at least one slot in
            // newIds.
            if (targetFeatures == null || targetFeatures.size() == 0) {
                throw new IllegalArgumentException("the features is empty addFeatures method");
            }
        }

        /**
         * 判断坐标系是否有效（有EPSG编码、坐标系定义或非自定义类型）
         */
        private boolean disposeCoordSys(PrjCoordSys coordSys) {
            // A coordinate system is usable if it has a positive EPSG code, or a definition, or a
            // type that is set and not user defined. For example, epsgCode 0 with no definition
            // and type PCS_USER_DEFINED is unusable.
            if (coordSys.epsgCode > 0) {
                return true;
            } else if (coordSys.coordSystem != null) {
                return true;
            } else if (coordSys.type == null) {
                return false;
            } else if (PrjCoordSysType.PCS_USER_DEFINED.equals(coordSys.type)) {
                return false;
            }
            return true;
        }

        /**
         * 批量增加要素
         */
        public void batchAddFeatures(String datasetName, List<Feature> targetFeatures) {
            writeLock.lock();
            try {
                if (!datasource.getDatasets().contains(datasetName)) {
                    throw new IllegalArgumentException(resourceManager.getMessage(UGCDataProviderResource.DATASET_NULL.name(), datasetName));
                }
                // An empty list is rejected here as well, before any recordset is opened.
                if (targetFeatures == null || targetFeatures.size() == 0) {
                    throw new IllegalArgumentException(resourceManager.getMessage(UGCDataProviderResource.ADDFEATURES_TARGETFEATURES_NULL.name()));
                }

                Dataset dataset = datasource.getDatasets().get(datasetName);
                if (!isVectorDatasetType(dataset.getType())) {
                    throw new NotSupportedException(resourceManager.getMessage(UGCDataProviderResource.ADDFEATURES_DATASETTYPE_NOTEDITABLE.name(), datasetName));
                }
                DatasetVector datasetVector = (DatasetVector) dataset;
                if (!datasetVector.isOpen()) {
                    datasetVector.open();
                }
                Recordset recordset = datasetVector.getRecordset(true, CursorType.DYNAMIC);
                Recordset.BatchEditor editor = recordset.getBatch();
                // Some datasources do not provide a batch editor, and such a datasource cannot use
                // this path.
                if (editor == null) {
                    throw new IllegalArgumentException(UGCDataProviderResource.NOTSUPPORTBATCHEDIT.name());
                }
                // The editor writes records in batches of 50. editor.update() after the loop
                // commits the final partial batch.
                editor.setMaxRecordCount(50);
                editor.begin();
                com.torrerio.data.Geometry ugoGeometry;
                PrjCoordSys preSrcPrj = null;// 记录上一要素的坐标系
                boolean needTransform = false;
                com.torrerio.data.PrjCoordSys srcPrj = null;
                com.torrerio.data.PrjCoordSys destPrj = null;
                for (Feature feature : targetFeatures) {
                    ugoGeometry = CommontypesConversion.getUGOGeometry(feature.geometry);
                    if (feature.geometry.prjCoordSys != null) {
                        // The projection lookup and conversion decision are recomputed only when a
                        // feature's coordinate system differs from the previous one. A run of
                        // features in the same system reuses one decision.
                        if (preSrcPrj == null || !preSrcPrj.equals(feature.geometry.prjCoordSys)) {
                            srcPrj = CommontypesConversion.getUGOPrjCoordSys(feature.geometry.prjCoordSys);
                            destPrj = dataset.getPrjCoordSys();
                            needTransform = needsCoordConversion(srcPrj, destPrj);
                            preSrcPrj = feature.geometry.prjCoordSys;
                        }
                    } else {
                        // A feature without a coordinate system is stored unconverted, but the
                        // previously cached system is kept for comparing the next feature.
                        needTransform = false;
                    }
                    if (needTransform) {
                        ugoGeometry = CoordinateConversionToolUseUGO.convert(ugoGeometry, srcPrj, destPrj);
                    }
                    Map<String, Object> record = new HashMap<>();
                    String[] fieldNames = feature.fieldNames;
                    String[] fieldValues = feature.fieldValues;
                    for (int j = 0; j < fieldValues.length; j++) {
                        String fieldNameLowercase = fieldNames[j].toLowerCase();
                        // Field names starting with "sm" are treated as reserved and skipped,
                        // except SmUserID. For example, SmID and SmArea are dropped, while
                        // SmUserID and Name are written.
                        if (!fieldNameLowercase.startsWith("sm") || fieldNameLowercase.equals("smuserid")) {// sm开头的保留字段（smuserid除外）不写入
                            record.put(fieldNames[j], fieldValues[j]);
                        }
                    }
                    recordset.addNew(ugoGeometry, record);
                    ugoGeometry.dispose();
                }
                editor.update();
                recordset.dispose();
                featureEditedListener.notifyAdded(datasourceName, getDatasourceInfo().name, datasetName, targetFeatures, currentUser());
            } finally {
                writeLock.unlock();
            }
        }

        /**
         * 判断是否需要坐标系转换
         */
        private boolean needsCoordConversion(com.torrerio.data.PrjCoordSys srcPrj, com.torrerio.data.PrjCoordSys destPrj) {
            // Conversion happens only when both systems are known, neither is planar, and they
            // differ. Planar systems are never converted.
            boolean coordConversion = srcPrj != null && destPrj != null && !CoordinateConversionToolUseUGO.isPlaneCoordSys(srcPrj);
            coordConversion = coordConversion && !CoordinateConversionToolUseUGO.isPlaneCoordSys(destPrj);
            coordConversion = coordConversion && !srcPrj.equals(destPrj);
            return coordConversion;
        }

    }

}
