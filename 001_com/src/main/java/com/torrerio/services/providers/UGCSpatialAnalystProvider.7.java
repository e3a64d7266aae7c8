package com.torrerio.services.providers;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;
import com.torrerio.analyst.spatialanalyst.Interpolator;
import com.torrerio.analyst.spatialanalyst.RasterClip;
import com.torrerio.analyst.spatialanalyst.SurfaceExtractParameter;
import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Geometrist;
import com.torrerio.data.PixelFormat;
import com.torrerio.data.Recordset;
import com.torrerio.data.StatisticMode;
import com.torrerio.services.components.commontypes.ClipParameter;
import com.torrerio.services.components.commontypes.DataReturnMode;
import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.ExtractParameter;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryCompound;
import com.torrerio.services.components.commontypes.InterpolateType;
import com.torrerio.services.components.commontypes.InterpolationParameter;
import com.torrerio.services.components.commontypes.InterpolationResult;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.SpatialAnalyst3DProvider;
import com.torrerio.services.components.spi.SpatialAnalystProvider;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.util.ResourceManager;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class UGCSpatialAnalystProvider implements Disposable, ProviderContextAware, SpatialAnalyst3DProvider,
        SpatialAnalystProvider, WorkspaceRefreshable {
    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.providers.SpatialAnalystProvider");
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(UGCSpatialAnalystProvider.class);
    private SurfaceAnalyst surfaceAnalyst;
    private Datasource datasource;
    private BufferAnalyst bufferAnalyst;
    private LinearReferencing linearReferencing;
    private SpatialAnalystWorkspaceManager workspaceManager;
    private SpatialAnalystTool spatialAnalystTool;
    /**
     * Every public entry calls requestArrive and then takes lock, and in finally it calls
     * requestFinished and then unlocks. The unlock sits in an inner finally so the lock is
     * released even if requestFinished throws.
     */
    private WorkspaceRefreshable.WorkspaceRefreshLock refreshLock = new WorkspaceRefreshable.WorkspaceRefreshLock();
    private ReentrantLock lock = new ReentrantLock();

    DatasetVector createPointDataset(Datasource datasource,
            com.torrerio.services.components.commontypes.Point3D[] inputPoints) {
        Datasets dsets = datasource.getDatasets();
        // getAvailableDatasetName makes the name unique within the datasource. The name is kept in
        // datasetPrefix so the dataset can be deleted after the call.
        datasetPrefix = dsets.getAvailableDatasetName("tmp_dataset");
        DatasetVectorInfo dtInfo = new DatasetVectorInfo();
        dtInfo.setName(datasetPrefix);
        dtInfo.setType(DatasetType.POINT);
        DatasetVector temp = dsets.create(dtInfo);
        FieldInfos fieldInfos = temp.getFieldInfos();
        FieldInfo fieldInfo = new FieldInfo();
        fieldInfo.setCaption("tmp_zValue");
        fieldInfo.setName("tmp_zValue");
        fieldInfo.setType(FieldType.DOUBLE);
        fieldInfos.add(fieldInfo);
        if (!temp.isOpen()) {
            temp.open();
        }
        Recordset recordset = temp.getRecordset(true, CursorType.DYNAMIC);
        Recordset.BatchEditor editor = recordset.getBatch();
        // If no batch editor is returned, no points are written and the dataset comes back empty.
        if (null != editor) {
            // Records are added through the batch editor in batches of up to 50 and written by
            // update().
            editor.setMaxRecordCount(50);
            editor.begin();
            for (int i = 0; i < inputPoints.length; ++i) {
                GeoPoint point = new GeoPoint(inputPoints[i].x, inputPoints[i].y);
                Map<String, Object> fieldValueMap = new HashMap<String, Object>();
                fieldValueMap.put("tmp_zValue", inputPoints[i].z);
                recordset.addNew(point, fieldValueMap);
                // Each native point is released right after it is added, so large inputs do not
                // hold every geometry at once.
                point.dispose();
            }
            editor.update();
            recordset.dispose();
        }
        return temp;
    }

    DatasetVector createDatasetFromGeometry(Datasource datasource, Geometry bounds, DatasetType type,
            String datasetName) {
        // Bounds must be a GeometryCompound; any other geometry type fails the cast. Each part
        // becomes one record.
        GeometryCompound geoCompound = (GeometryCompound) bounds;
        Geometry[] geoParts = geoCompound.geoParts;
        com.torrerio.data.Geometry[] geos = new com.torrerio.data.Geometry[geoParts.length];
        for (int i = 0; i < geoParts.length; ++i) {
            Geometry geo = geoParts[i];
            geos[i] = CommontypesConversion.getUGOGeometry(geo);
        }
        DatasetVector datasetVector = createVectorDataset(datasource, type, datasetName);
        if (!datasetVector.isOpen()) {
            datasetVector.open();
        }
        Recordset recordset = datasetVector.getRecordset(true, CursorType.DYNAMIC);
        try {
            Recordset.BatchEditor it = recordset.getBatch();
            if (it != null) {
                it.setMaxRecordCount(50);
                it.begin();
                for (int i = 0; i < geos.length; i++) {
                    recordset.addNew(geos[i]);
                }
                it.update();
            }
        } finally {
            if (recordset != null) {
                recordset.dispose();
            }
            disposeGeometries(geos);
        }
        return datasetVector;
    }

    private void disposeGeometries(com.torrerio.data.Geometry[] geos) {
        for (com.torrerio.data.Geometry geo : geos) {
            if (geo != null) {
                geo.dispose();
            }
        }
    }

    DatasetVector createVectorDataset(Datasource datasource, DatasetType type, String datasetId) {
        Datasets dsets = datasource.getDatasets();
        // The unique name is also stored in datasetPrefix, which deleteTempDatasets later removes.
        datasetPrefix = dsets.getAvailableDatasetName(datasetId);
        DatasetVectorInfo dtInfo = new DatasetVectorInfo();
        dtInfo.setName(datasetPrefix);
        dtInfo.setType(type);
        return dsets.create(dtInfo);
    }

    private void deleteTempDatasets(Datasource datasource) {
        // Nothing to delete when neither temporary name has been set.
        if (datasetPrefix.equals("") && defaultValue.equals("")) {
            return;
        }
        Datasets dsets = datasource.getDatasets();
        if (dsets.contains(datasetPrefix)) {
            dsets.delete(datasetPrefix);
        }
        if (dsets.contains(defaultValue)) {
            dsets.delete(defaultValue);
        }
    }

    DatasetGrid clipGrid(Dataset gridDatset, ClipParameter clipParam, String datasourceName, String datasetName) {
        GeoRegion clipRegion = null;
        DatasetVector clipDataset = null;
        Datasource ds = workspaceManager.getDatasource(datasourceName);
        // The result name is made unique in the target datasource before clipping, so an existing
        // dataset with that name is not overwritten.
        String resultDatasetName = ds.getDatasets().getAvailableDatasetName(datasetName);
        // An explicit clip region takes precedence over a clip dataset.
        if (clipParam.clipRegion != null) {
            clipRegion = (GeoRegion) CommontypesConversion.getUGOGeometry(clipParam.clipRegion);
        } else {
            clipDataset = workspaceManager.getDatasetVector(clipParam.clipDatasetName + "@"
                    + clipParam.clipDatasourceName);
            if (!clipDataset.isOpen()) {
                clipDataset.open();
            }
            Recordset recordset = clipDataset.getRecordset(false, CursorType.STATIC);
            com.torrerio.data.Geometry mergeGeometry = null;
            recordset.moveFirst();
            // All records of the clip dataset are unioned into one geometry. For three records
            // this is union(union(g1, g2), g3). An empty dataset leaves the clip region null.
            while (!recordset.isEOF()) {
                com.torrerio.data.Geometry newGeometry = recordset.getGeometry();
                if (mergeGeometry != null) {
                    mergeGeometry = Geometrist.union(mergeGeometry, newGeometry);
                } else {
                    mergeGeometry = newGeometry;
                }
                recordset.moveNext();
            }
            // The cast assumes the union is a region, so the clip dataset must hold region
            // geometries.
            clipRegion = (GeoRegion) mergeGeometry;
        }
        return (DatasetGrid) RasterClip.clip(gridDatset, clipRegion, clipParam.isClipInRegion, clipParam.isExactClip, ds,
                resultDatasetName);
    }

    /**
     * RGB, RGBA and BIT64 grids are rejected for interpolation output.
     */
    private void checkPixelFormat(PixelFormat pixelFormat) {
        if (PixelFormat.RGB.equals(pixelFormat) || PixelFormat.RGBA.equals(pixelFormat)
            || PixelFormat.BIT64.equals(pixelFormat)) {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    "UGCSpatialAnalystProvider.pixelFormat.invalid", pixelFormat.name()));
        }
    }

    /**
     * These two fields hold the names of the temporary datasets from the latest call, and
     * deleteTempDatasets removes them. They are instance state shared across calls, so they are
     * read and written only while the lock is held.
     */
    private String datasetPrefix = "";
    private String defaultValue = "";

    // 内插
    public InterpolationResult interpolate(InterpolationParameter intParam) {
        String tempDatasoureName = "interpolate";
        refreshLock.requestArrive();
        lock.lock();
        Datasource ds = null;
        try {
            if (intParam == null) {
                throw new IllegalArgumentException(resourceManager
                        .getMessage("UGCSpatialAnalystProvider.interpolate.interpolationParameter.null"));
            }
            DatasetVector datasetVector = null;
            ds = createTempDatasource(tempDatasoureName);
            if (intParam.inputPoints != null && intParam.inputPoints.length > 0) {
                datasetVector = createPointDataset(ds, intParam.inputPoints);
                // Inline points are written by createPointDataset into a field named tmp_zValue,
                // so any caller-supplied field name is replaced to match.
                intParam.zValueFieldName = "tmp_zValue";
            } else {
                datasetVector = findDatasetVector(intParam.inputDatasourceName, intParam.inputDatasetName);
            }
            // The input must be a point dataset. This is checked before any grid is created.
            if (!DatasetType.POINT.equals(datasetVector.getType())) {
                throw new IllegalAccessError(resourceManager.getMessage(
                        "UGCSpatialAnalystProvider.interpolate.datasetType.notPoint", intParam.inputDatasetName + "@"
                                + intParam.inputDatasourceName));
            }
            // The null check has to come before trim. Trimming lets a name padded with spaces
            // still match the field.
            checkNotNull(intParam.zValueFieldName, "zValueFieldName");
            intParam.zValueFieldName = intParam.zValueFieldName.trim();
            PixelFormat pixelFormat = UGCProviderTool.convertToUGOPixelFormat(intParam.pixelFormat);
            checkPixelFormat(pixelFormat);

            Datasource resultDatasource = null;
            String resultDatasetName = "";
            // Without clipping, the grid goes straight to the requested output. With clipping, it
            // goes to the temporary datasource first and clipGrid writes the final grid under the
            // caller's output names.
            if (intParam.clipParam == null) {
                resultDatasource = getDatasourceOrDefault(intParam.outputDatasourceName, (Dataset) datasetVector);
                resultDatasetName = resolveResultDatasetName(resultDatasource, intParam.outputDatasetName);
            } else {
                resultDatasource = ds;
                resultDatasetName = resolveResultDatasetName(resultDatasource, "tmp_dataset_result");
                // The unclipped grid is only an intermediate. Recording its name lets
                // deleteTempDatasets remove it once clipGrid has written the real output.
                defaultValue = resultDatasetName;
            }

            // The input takes the projection of the result datasource so the grid is produced in
            // that datasource's coordinate system. A dataset built from inline points has no other
            // projection source.
            datasetVector.setPrjCoordSys(resultDatasource.getPrjCoordSys());

            DatasetGrid resultDataset = null;
            if (requiresQuery(intParam.filterQueryParameter)) {
                // This runs before the query so the z field is part of the recordset handed to the
                // interpolator.
                ensureZValueReturned(intParam.filterQueryParameter, intParam.zValueFieldName);
                com.torrerio.data.QueryParameter srcQueryParameter = QueryHelper.getQueryParameter(
                        intParam.filterQueryParameter, datasetVector);

                Recordset recordset = null;
                try {
                    recordset = datasetVector.query(srcQueryParameter);
                    resultDataset = interpolateRecordset(intParam, recordset, intParam.zValueFieldName,
                            intParam.zValueScale, resultDatasource, resultDatasetName, pixelFormat);
                } finally {
                    // Closed in finally so the recordset is released even when interpolation
                    // throws.
                    closeRecordset(recordset);
                }
            } else {
                checkZValueField(datasetVector, intParam.zValueFieldName);
                resultDataset = interpolateVector(intParam, datasetVector, intParam.zValueFieldName,
                        intParam.zValueScale, resultDatasource, resultDatasetName, pixelFormat);
            }
            if (intParam.clipParam != null) {
                // 是否裁剪
                resultDataset = clipGrid(resultDataset, intParam.clipParam, intParam.outputDatasourceName,
                        intParam.outputDatasetName);
            }
            InterpolationResult interpolationResult = new InterpolationResult();
            interpolationResult.succeed = (resultDataset != null);
            if (interpolationResult.succeed) {
                interpolationResult.resultDatasetInfo = QueryHelper.getDatasetInfo(resultDataset);
            }
            // Temporary datasets are deleted only once a result has been built. The finally block
            // below closes the temporary datasource but deletes nothing.
            deleteTempDatasets(ds);
            return interpolationResult;
        } finally {
            try {
                if (ds != null) {
                    // The temporary datasource is closed by looking up its name in the workspace,
                    // not through the local reference.
                    ds.getWorkspace().getDatasources().get(tempDatasoureName).close();
                }
                refreshLock.requestFinished();
            } finally {
                lock.unlock();
            }
        }
    }

    DatasetGrid interpolateVector(InterpolationParameter intParam, DatasetVector datasetVector,
            String mappingFieldName, double zValueScale, Datasource ds, String outDataset, PixelFormat pixelFormat) {
        return Interpolator.interpolate(UGCProviderTool.convertInterpolationParameter(intParam), datasetVector,
                mappingFieldName, zValueScale, ds, outDataset, pixelFormat);
    }

    DatasetGrid interpolateRecordset(InterpolationParameter intParam, Recordset recordset, String mappingFieldName,
            double zValueScale, Datasource ds, String outDatasetName, PixelFormat pixelFormat) {
        return Interpolator.interpolate(UGCProviderTool.convertInterpolationParameter(intParam), recordset,
                mappingFieldName, zValueScale, ds, outDatasetName, pixelFormat);
    }

    private String resolveResultDatasetName(Datasource resultDatasource, String resultDatasetName) {
        Datasets resultDatasets = resultDatasource.getDatasets();
        if (UGCProviderTool.isEmptyString(resultDatasetName)) {
            // Draws 8 characters from a 62-symbol alphabet, giving names like RS_a1B2c3D4 (62^8
            // possible suffixes). The name is still passed through getAvailableDatasetName in case
            // it collides.
            String str = RandomStringUtils.random(8, "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
            return resultDatasets.getAvailableDatasetName("RS_" + str);
        } else {
            // A trimmed name that already exists is replaced by an available variant rather than
            // overwriting the existing dataset.
            resultDatasetName = resultDatasetName.trim();
            return resultDatasets.getAvailableDatasetName(resultDatasetName);
        }
    }

    private enum ProximityAnalystMode {
        INPUT_POINT_OUTPUT_REGION_ONLY,
        INPUT_POINT_OUTPUT_DATASET_ONLY,
        INPUT_POINT_OUTPUT_DATASET_AND_REGION,
        INPUT_DATASET_OUTPUT_REGION_ONLY,
        INPUT_DATASET_OUTPUT_DATASET_ONLY,
        INPUT_DATASET_OUTPUT_DATASET_AND_REGION,
        INPUT_DATASET_AND_QUERY_PARAMETER_OUTPUT_REGION_ONLY,
        INPUT_DATASET_AND_QUERY_PARAMETER_OUTPUT_DATASET_ONLY,
        INPUT_DATASET_AND_QUERY_PARAMETER_OUTPUT_DATASET_AND_REGION
    }

    private static class InitException extends Exception {
        private static final long serialVersionUID = -9006270291474959735L;

        public InitException(String message) {
            super(message);
        }

        public InitException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    // 提取等值线
    public DatasetSpatialAnalystResult extractIsoline(String srcInfo, QueryParameter queryParameter,
            String zValueFieldName, double resolution, ExtractParameter extractParam, DataReturnOption resultSetting) {
        refreshLock.requestArrive();
        lock.lock();
        try {
            return extractIsolineFromPointDataset(srcInfo, queryParameter, zValueFieldName, resolution, extractParam,
                    resultSetting, ExtractType.ISOLINE, InterpolateType.IDW);
        } finally {
            try {
                refreshLock.requestFinished();
            } finally {
                lock.unlock();
            }
        }
    }

    public DatasetSpatialAnalystResult extractIsoline(String srcInfo, QueryParameter queryParameter,
            String zValueFieldName, double resolution, ExtractParameter extractParam, DataReturnOption resultSetting,
            InterpolateType terrainInterpolateType) {
        refreshLock.requestArrive();
        lock.lock();
        try {
            return extractIsolineFromPointDataset(srcInfo, queryParameter, zValueFieldName, resolution, extractParam,
                    resultSetting, ExtractType.ISOLINE, terrainInterpolateType);
        } finally {
            try {
                refreshLock.requestFinished();
            } finally {
                lock.unlock();
            }
        }
    }

    DatasetSpatialAnalystResult extractIsolineFromPointDataset(String srcInfo, QueryParameter queryParameter,
            String zValueFieldName, double resolution, ExtractParameter extractParam, DataReturnOption resultSetting,
            ExtractType returnType, InterpolateType terrainInterpolateType) {
        // Zero and negative resolutions are rejected before any dataset is looked up.
        if (resolution <= 0) {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    "UGCSpatialAnalystProvider.extractFromPointDatasetJudgeReturnType.resolution.illegal",
                    String.valueOf(resolution)));
        }
        DatasetVector datasetVector = getWorkspaceManager().getDatasetVector(srcInfo);
        SpatialAnalystTool spatialAnalystTools = getAnalystTool();
        SurfaceExtractParameter surExtraPar = spatialAnalystTools.convertSurfaceExtractParameter(extractParam);
        GeoRegion clipRegion = spatialAnalystTools.getClipRegion(extractParam.clipRegion);
        Datasource tempDatasource = null;
        return extractIsolineFromVector(datasetVector, surExtraPar, queryParameter, zValueFieldName, resultSetting,
                resolution, clipRegion, returnType, terrainInterpolateType);
    }

    SpatialAnalystTool getAnalystTool() {
        return spatialAnalystTool;
    }

    void setAnalystTool(SpatialAnalystTool analyst) {
        spatialAnalystTool = analyst;
    }

    DatasetSpatialAnalystResult extractIsolineFromVector(DatasetVector datasetVector, SurfaceExtractParameter surExtraPar,
            QueryParameter queryParameter, String zValueFieldName, DataReturnOption resultSetting, double resolution,
            GeoRegion clipRegion, ExtractType returnType, InterpolateType terrainInterpolateType) {
        DataReturnOption datasetVectorResultSetting = resolveReturnOption(datasetVector, resultSetting);
        SpatialAnalystWorkspaceManager manager = getWorkspaceManager();
        // sign[0] is used as the result dataset name and sign[1] as the datasource holding it.
        String[] sign = splitDatasetSign(datasetVectorResultSetting.dataset);
        Datasource ds = manager.getDatasource(sign[1]);
        checkNotNull(zValueFieldName, "zValueField");

        SurfaceAnalyst surfaceAnalyst = getSurfaceAnalyst();
        DatasetVector resultDataset = null;
        if (requiresQuery(queryParameter)) {
            ensureZValueReturned(queryParameter, zValueFieldName);
            // With joins or links, the z field can come from another table, so it is checked
            // against the source dataset only when neither is present.
            if (queryParameter.joinItems == null && queryParameter.linkItems == null) {
                checkZValueField(datasetVector, zValueFieldName);
            }
            com.torrerio.data.QueryParameter datasetQueryParameter = QueryHelper.getQueryParameter(queryParameter,
                    datasetVector);
            Recordset recordset = datasetVector.query(datasetQueryParameter);
            // The range comes from the queried records rather than the whole dataset, so the
            // extract parameter is rectified to the values actually being contoured.
            ExtractTargetRange options = getValueRange(recordset, zValueFieldName, returnType);
            getAnalystTool().rectifyExtractParameterRange(surExtraPar, options);
            if (ExtractType.ISOLINE.equals(returnType)) {
                resultDataset = surfaceAnalyst.extractIsoline(surExtraPar, recordset, zValueFieldName,
                        terrainInterpolateType, ds, sign[0], resolution, clipRegion);
            } else {
                resultDataset = surfaceAnalyst.extractIsoregion(surExtraPar, recordset, zValueFieldName,
                        terrainInterpolateType, ds, sign[0], resolution, clipRegion);
            }
        } else {
            checkZValueField(datasetVector, zValueFieldName);
            ExtractTargetRange options = getValueRange(datasetVector, zValueFieldName);
            getAnalystTool().rectifyExtractParameterRange(surExtraPar, options);
            if (ExtractType.ISOLINE.equals(returnType)) {
                resultDataset = surfaceAnalyst.extractIsoline(surExtraPar, datasetVector, zValueFieldName,
                        terrainInterpolateType, ds, sign[0], resolution, clipRegion);
            } else {
                resultDataset = surfaceAnalyst.extractIsoregion(surExtraPar, datasetVector, zValueFieldName,
                        terrainInterpolateType, ds, sign[0], resolution, clipRegion);
            }
        }
        return getResultBuilder().build(resultDataset, datasetVectorResultSetting);
    }

    /**
     * With no field list, the query returns all fields, except when joins are present: then the
     * list is reduced to just the z field. With an explicit list, a match on the name or on an
     * alias after AS is enough, ignoring case.
     */
    void ensureZValueReturned(QueryParameter queryParam, String zValueFieldName) {
        if (queryParam.fields == null || queryParam.fields.length == 0) {
            if (queryParam.joinItems != null && queryParam.joinItems.length > 0) {
                queryParam.fields = new String[1];
                queryParam.fields[0] = zValueFieldName;
            }
            return;
        }
        for (String fieldName : queryParam.fields) {
            if (StringUtils.isNotEmpty(fieldName)) {
                if (fieldName.equalsIgnoreCase(zValueFieldName)) {
                    return;
                }
                int asIndex = QueryHelper.getIndexOfAS(fieldName);
                if (asIndex > -1) {
                    // The alias is taken as starting 4 characters past the returned index. For
                    // example, with "Elev AS Z" and the index at the space before AS, the alias is
                    // "Z".
                    String alias = fieldName.substring(asIndex + 4).trim();
                    if (alias.equalsIgnoreCase(zValueFieldName)) {
                        return;
                    }
                }
            }
        }
        // Fields starting with "sm", and queries with link items, are accepted even when the z
        // field is not listed. Anything else throws.
        if (zValueFieldName.toLowerCase().startsWith("sm") || queryParam.linkItems != null) {
            return;
        }
        throw new IllegalArgumentException(resourceManager.getMessage(
                "UGCSpatialAnalystProvider.checkReturnFieldsForQueryParam.notReturn.zValueField", zValueFieldName));
    }

    ExtractTargetRange getValueRange(DatasetVector datasetVector, String zValue) {
        double maxValue = datasetVector.statistic(zValue, StatisticMode.MAX);
        double minValue = datasetVector.statistic(zValue, StatisticMode.MIN);
        return new ExtractTargetRange(minValue, maxValue);
    }

    // 统计记录集中的最大最小值
    ExtractTargetRange getValueRange(Recordset recordset, String zValue, ExtractType type) {
        double maxValue = recordset.statistic(zValue, StatisticMode.MAX);
        double minValue = recordset.statistic(zValue, StatisticMode.MIN);
        ExtractTargetRange targetRange = new ExtractTargetRange(minValue, maxValue);
        targetRange.type = type;
        return targetRange;
    }

    /**
     * Selects whether a surface extraction produces isolines or isoregions.
     */
    enum ExtractType {
        ISOLINE, ISOREGION
    }

    public DatasetSpatialAnalystResult extractIsoline(String srcInfo, ExtractParameter extractParam,
            DataReturnOption resultSetting) {
        refreshLock.requestArrive();
        lock.lock();
        try {
            DatasetVector resultDataset = null;
            DatasetGrid gridDataset = getWorkspaceManager().getDatasetGrid(srcInfo);
            // For a grid, the value range comes from the grid's own minimum and maximum, and the
            // extract parameter is clamped to that range.
            ExtractTargetRange options = getValueRange(gridDataset, ExtractType.ISOLINE);
            SurfaceExtractParameter surExtraPar = spatialAnalystTool.convertSurfaceExtractParameter(extractParam);
            spatialAnalystTool.rectifyExtractParameterRange(surExtraPar, options);
            GeoRegion clipRegion = spatialAnalystTool.getClipRegion(extractParam.clipRegion);
            Datasource tempDatasource = null;
            DataReturnOption datasetVectorResultSetting = null;
            datasetVectorResultSetting = resolveReturnOption(gridDataset, resultSetting);
            String[] sign = splitDatasetSign(datasetVectorResultSetting.dataset);
            Datasource ds = workspaceManager.getDatasource(sign[1]);
            // The clip-region overload is used only when a region was given.
            if (clipRegion == null) {
                resultDataset = surfaceAnalyst.extractIsoline(surExtraPar, gridDataset, ds, sign[0]);
            } else {
                resultDataset = surfaceAnalyst.extractIsoline(surExtraPar, gridDataset, ds, sign[0], clipRegion);
            }
            return getResultBuilder().build(resultDataset, datasetVectorResultSetting);
        } finally {
            try {
                refreshLock.requestFinished();
            } finally {
                lock.unlock();
            }
        }
    }

    ExtractTargetRange getValueRange(DatasetGrid datasetGrid, ExtractType type) {
        ExtractTargetRange targetRange = new ExtractTargetRange(datasetGrid.getMinValue(), datasetGrid.getMaxValue());
        targetRange.type = type;
        return targetRange;
    }

    private void checkNotNull(Object obj, String name) {
        if (obj == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("UGCSpatialAnalystProvider.checkParameter.null", name));
        }
    }

    DataReturnOption resolveReturnOption(Dataset srcDataset, DataReturnOption dataReturnOption) {
        DataReturnOption result;
        SpatialAnalystWorkspaceManager manager = getWorkspaceManager();
        // Because && binds tighter than ||, this reads: no option at all, or (no dataset named and
        // the mode is not RECORDSET_ONLY). Both cases get a prepared default. The null test comes
        // first, so the later dereferences never see null.
        if (dataReturnOption == null
                || (dataReturnOption.dataset == null || dataReturnOption.dataset.trim().length() == 0)
                && !DataReturnMode.RECORDSET_ONLY.equals(dataReturnOption.dataReturnMode)) {
            result = prepareReturnOption(srcDataset, dataReturnOption);
        } else {
            result = new DataReturnOption(dataReturnOption);
            // A recordset-only result still needs somewhere to be written, so it goes to the
            // workspace's temporary dataset sign instead of a caller-chosen one.
            if (DataReturnMode.RECORDSET_ONLY.equals(dataReturnOption.dataReturnMode)) {
                result.dataset = manager.getTmpDatasetSign();
            } else {
                String dataset = checkResultDatasetSign(srcDataset, dataReturnOption.dataset,
                        dataReturnOption.deleteExistResultDataset);
                result.dataset = dataset;
            }
        }
        return result;
    }

}
