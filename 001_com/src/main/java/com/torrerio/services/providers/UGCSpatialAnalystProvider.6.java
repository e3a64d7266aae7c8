package com.torrerio.services.providers;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;
import com.torrerio.analyst.spatialanalyst.ProximityAnalyst;
import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.Recordset;
import com.torrerio.services.components.commontypes.AbstractProximityAnalystParameter;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.ProximityAnalystParameterForDatasetInput;
import com.torrerio.services.components.commontypes.ProximityAnalystParameterForPointsInput;
import com.torrerio.services.components.commontypes.ProximityAnalystResult;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.SpatialAnalyst3DProvider;
import com.torrerio.services.components.spi.SpatialAnalystProvider;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.util.ResourceManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;
import org.apache.commons.lang.RandomStringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * @inner 基于UGC的空间分析能力的实现类
 */
public class UGCSpatialAnalystProvider implements Disposable, ProviderContextAware, SpatialAnalyst3DProvider, SpatialAnalystProvider, WorkspaceRefreshable {

    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.SpatialAnalystProvider");

    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(UGCSpatialAnalystProvider.class);

    private SurfaceAnalyst surfaceAnalyst;
    private Datasource datasource;
    private BufferAnalyst bufferAnalyst;
    private LinearReferencing linearReferencing;
    private SpatialAnalystWorkspaceManager workspaceManager;
    private WorkspaceRefreshable.WorkspaceRefreshLock refreshLock = new WorkspaceRefreshable.WorkspaceRefreshLock();
    private ReentrantLock lock = new ReentrantLock();

    /**
     * There are three input kinds, each with three output combinations. The point modes come only
     * from judgePointsMode, and the dataset and query modes only from judgeMode.
     */
    private static enum ProximityAnalystMode {
        INPUT_POINT_OUTPUT_REGION_ONLY,                             // 输入点，只输出面
        INPUT_POINT_OUTPUT_DATASET_ONLY,                            // 输入点，只输出数据集
        INPUT_POINT_OUTPUT_DATASET_AND_REGION,                      // 输入点，既输出数据集也输出面

        INPUT_DATASET_OUTPUT_REGION_ONLY,                          // 输入数据集，只输出面
        INPUT_DATASET_OUTPUT_DATASET_ONLY,                        // 输入数据集，只输出数据集
        INPUT_DATASET_OUTPUT_DATASET_AND_REGION,                  // 输入数据集，既输出数据集也输出面

        INPUT_DATASET_AND_QUERY_PARAMETER_OUTPUT_REGION_ONLY,   //输入数据集和查询参数（过滤）,，只输出面
        INPUT_DATASET_AND_QUERY_PARAMETER_OUTPUT_DATASET_ONLY,  //输入数据集和查询参数（过滤）,，只输出数据集
        INPUT_DATASET_AND_QUERY_PARAMETER_OUTPUT_DATASET_AND_REGION  //输入数据集和查询参数（过滤）,，既输出数据集也输出面
    }

    public ProximityAnalystResult createThiessenPolygon(ProximityAnalystParameterForDatasetInput proximityAnalystParameter) {
        ProximityAnalystResult result = null;
        refreshLock.requestArrive();
        // The refresh lock is entered before the instance lock, and the finally block releases the
        // refresh lock first. The nested finally makes sure the instance lock is still released if
        // requestFinished throws.
        lock.lock();
        try {
            ProximityAnalystParameterForDatasetInput parameter =
                    (ProximityAnalystParameterForDatasetInput) normalizeParameter(proximityAnalystParameter);
            DatasetVector datasetVector = findDatasetVector(parameter.inputDatasourceName, parameter.inputDatasetName);
            DatasetType datasetType = datasetVector.getType();
            // A Thiessen polygon needs a point dataset, so other dataset types are rejected before
            // the mode is worked out.
            if (!DatasetType.POINT.equals(datasetType)) {
                throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.createThiessenPolygon.datasetType.notPoint",
                        parameter.inputDatasourceName, parameter.inputDatasetName));
            }

            ProximityAnalystMode pr = judgeMode(parameter);
            // A missing clip region stays null and is handed to the analyst unclipped.
            GeoRegion geoClipRegion = toUgoRegion(parameter.clipRegion);

            switch (pr) {
                case INPUT_DATASET_OUTPUT_REGION_ONLY:
                    result = thiessenToRegions(datasetVector, geoClipRegion);
                    break;
                case INPUT_DATASET_OUTPUT_DATASET_ONLY:
                    result = thiessenToDatasetOnly(datasetVector, workspaceManager.getDatasource(parameter.resultDatasourceName),
                            parameter.resultDatasetName, geoClipRegion);
                    break;
                case INPUT_DATASET_OUTPUT_DATASET_AND_REGION:
                    result = outputThiessenDatasetAndRegions(datasetVector,
                            workspaceManager.getDatasource(parameter.resultDatasourceName)
                            , parameter.resultDatasetName, geoClipRegion);
                    break;
                case INPUT_DATASET_AND_QUERY_PARAMETER_OUTPUT_REGION_ONLY:
                    result = thiessenFromQueryToRegions(datasetVector, parameter.filterQueryParameter, geoClipRegion);
                    break;
                case INPUT_DATASET_AND_QUERY_PARAMETER_OUTPUT_DATASET_ONLY:
                // Both query-with-dataset modes share one path. The mode is passed on so the
                // callee decides whether to read the regions back from the new dataset.
                case INPUT_DATASET_AND_QUERY_PARAMETER_OUTPUT_DATASET_AND_REGION:
                    Datasource outDataSource = workspaceManager.getDatasource(parameter.resultDatasourceName);
                    result = thiessenFromQueryToDataset(datasetVector, parameter.filterQueryParameter, outDataSource,
                            parameter.resultDatasetName, geoClipRegion, pr);
                    break;
            }
        } finally {
            try {
                refreshLock.requestFinished();
            } finally {
                lock.unlock();
            }
        }
        return result;
    }

    //获取面数据集，既有数据集也有返回的面
    private ProximityAnalystResult outputThiessenDatasetAndRegions(DatasetVector datasetVector, Datasource outDatasource,
                                                                     String outDatasetName, GeoRegion clipRegion) {
        ProximityAnalystResult result = new ProximityAnalystResult();
        // The new polygon dataset is read back in full so the caller gets both the dataset name
        // and its regions.
        DatasetVector resultDatasetVector = ProximityAnalyst.createThiessenPolygon(datasetVector, outDatasource,
                outDatasetName, clipRegion);
        result.datasourceName = outDatasource.getAlias();
        result.datasetName = resultDatasetVector.getName();

        Geometry[] regions = getRegionGeometries(resultDatasetVector);
        result.regions = regions;
        return result;
    }

    private ProximityAnalystResult thiessenFromQueryToDataset(DatasetVector datasetVector, QueryParameter queryParameter,
                                                              Datasource datasource, String outDatasetName, GeoRegion clipRegion,
                                                              ProximityAnalystMode mode) {
        com.torrerio.data.QueryParameter queryParam = QueryHelper.getQueryParameter(queryParameter, datasetVector);
        Recordset qResultRecordset = null;

        try {
            qResultRecordset = datasetVector.query(queryParam);

            //Recordset中的点个数最少为3
            if (qResultRecordset != null && qResultRecordset.getRecordCount() < 3) {
                throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.createThiessenPolygon.sourceObject.length.error"));
            }

            ProximityAnalystResult result = new ProximityAnalystResult();
            DatasetVector resultDatasetVector = ProximityAnalyst.createThiessenPolygon(qResultRecordset, datasource, outDatasetName, clipRegion);
            result.datasourceName = datasource.getAlias();
            result.datasetName = resultDatasetVector.getName();
            // Dataset-only results carry an empty region array rather than null.
            if (ProximityAnalystMode.INPUT_DATASET_AND_QUERY_PARAMETER_OUTPUT_DATASET_ONLY.equals(mode)) {
                result.regions = new Geometry[0];
            }
            if (ProximityAnalystMode.INPUT_DATASET_AND_QUERY_PARAMETER_OUTPUT_DATASET_AND_REGION.equals(mode)) {
                //同时输出面要素
                Geometry[] regions = getRegionGeometries(resultDatasetVector);
                result.regions = regions;
            }
            return result;
        } finally {
            // The query recordset is closed even when the analysis throws. The result dataset, if
            // created, stays in the output datasource.
            closeRecordset(qResultRecordset);
        }
    }

    private ProximityAnalystResult thiessenFromQueryToRegions(DatasetVector datasetVector, QueryParameter queryParameter, GeoRegion clipRegion) {
        com.torrerio.data.QueryParameter queryParam = QueryHelper.getQueryParameter(queryParameter, datasetVector);
        Recordset qResultRecordset = null;
        try {
            qResultRecordset = datasetVector.query(queryParam);

            //Recordset中的点个数最少为3
            if (qResultRecordset != null && qResultRecordset.getRecordCount() < 3) {
                throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.createThiessenPolygon.sourceObject.length.error"));
            }

            GeoRegion[] geoRegions = ProximityAnalyst.createThiessenPolygon(qResultRecordset, clipRegion);
            ProximityAnalystResult result = new ProximityAnalystResult();
            setResultRegions(result, geoRegions);

            return result;
        } finally {
            closeRecordset(qResultRecordset);
        }
    }

    //获取只有数据集的结果对象
    private ProximityAnalystResult thiessenToDatasetOnly(DatasetVector datasetVector, Datasource datasource, String outDatasetName, GeoRegion clipRegion) {
        ProximityAnalystResult result = new ProximityAnalystResult();
        DatasetVector resultDatasetVector = ProximityAnalyst.createThiessenPolygon(datasetVector, datasource, outDatasetName, clipRegion);
        result.datasourceName = datasource.getAlias();
        result.datasetName = resultDatasetVector.getName();
        result.regions = new Geometry[0];
        return result;
    }

    //获取只有面的结果对象
    private ProximityAnalystResult thiessenToRegions(DatasetVector datasetVector, GeoRegion clipRegion) {
        GeoRegion[] geoRegions = ProximityAnalyst.createThiessenPolygon(datasetVector, clipRegion);

        ProximityAnalystResult result = new ProximityAnalystResult();
        setResultRegions(result, geoRegions);

        return result;
    }


    private DatasetVector findDatasetVector(String datasourceName, String datasetName) {
        // Datasets are looked up by the key "dataset@datasource", for example "Points@World".
        return getWorkspaceManager().getDatasetVector(datasetName + "@" + datasourceName);
    }


    public ProximityAnalystResult createThiessenPolygon(ProximityAnalystParameterForPointsInput proximityAnalystParameter) {
        refreshLock.requestArrive();
        ProximityAnalystResult result = null;
        lock.lock();
        try {
            ProximityAnalystParameterForPointsInput parameter =
                    (ProximityAnalystParameterForPointsInput) normalizeParameter(proximityAnalystParameter);
            // judgePointsMode always returns one of the three point modes, so one of these cases
            // always runs.
            ProximityAnalystMode inputType = judgePointsMode(parameter);
            switch (inputType) {
                case INPUT_POINT_OUTPUT_REGION_ONLY:
                    // Point input is checked only after the mode is known, and the same check is
                    // applied for every output mode.
                    checkPointsInput(parameter);
                    result = thiessenPointsToRegions(parameter);
                    break;
                case INPUT_POINT_OUTPUT_DATASET_ONLY:
                    checkPointsInput(parameter);
                    // The result datasource name was resolved to an alias by normalizeParameter,
                    // so this lookup uses the normalised name.
                    result = thiessenPointsToDatasetOnly(parameter, workspaceManager.getDatasource(parameter.resultDatasourceName));
                    break;
                case INPUT_POINT_OUTPUT_DATASET_AND_REGION:
                    checkPointsInput(parameter);
                    result = thiessenPointsToDatasetAndRegions(parameter, workspaceManager.getDatasource(parameter.resultDatasourceName));
                    break;
            }
        } finally {
            try {
                refreshLock.requestFinished();
            } finally {
                lock.unlock();
            }
        }
        return result;
    }

    private void checkPointsInput(ProximityAnalystParameterForPointsInput parameterForPointsInput) {
        if (parameterForPointsInput.points == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.checkParameter.null", "points"));
        }

        if (parameterForPointsInput.points.length < 3) {
            throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.checkProximityAnalystPointsArgument.points.length.error"));
        }

        boolean differentPoints = false;
        // Every point is compared against the first one, so only an input where all points are
        // identical is rejected. For example, (1,1),(1,1),(1,1) fails, while (1,1),(1,1),(2,3)
        // passes.
        for (int i = 1; i < parameterForPointsInput.points.length; i++) {
            if (!parameterForPointsInput.points[i].equals(parameterForPointsInput.points[0])) {
                differentPoints = true;
                break;
            }
        }
        if (!differentPoints) {
            throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.checkProximityAnalystPointsArgument.points.same"));
        }
    }

    private ProximityAnalystResult thiessenPointsToDatasetAndRegions(ProximityAnalystParameterForPointsInput parameterForPointsInput, Datasource datasource) {
        GeoRegion geoClipRegion = toUgoRegion(parameterForPointsInput.clipRegion);
        DatasetVector datasetVector = ProximityAnalyst.createThiessenPolygon(toPoint2Ds(parameterForPointsInput.points), datasource, parameterForPointsInput.resultDatasetName, geoClipRegion);

        ProximityAnalystResult proximityAnalystResult = new ProximityAnalystResult();
        proximityAnalystResult.datasourceName = datasource.getAlias();
        proximityAnalystResult.datasetName = datasetVector.getName();
        proximityAnalystResult.regions = getRegionGeometries(datasetVector);
        return proximityAnalystResult;
    }

    /**
     * 获取面数据集的所有要素
     *
     * @param datasetVector 面数据集
     * @return 面要素组
     */
    private Geometry[] getRegionGeometries(DatasetVector datasetVector) {
        List<Geometry> geometries = new ArrayList<Geometry>();
        com.torrerio.data.Geometry geometry;
        Recordset recordset = null;
        try {
            // moveNext is called before the null check, so a record with no geometry is skipped
            // and the loop still moves forward.
            recordset = datasetVector.getRecordset(false, CursorType.STATIC);
            while (!recordset.isBOF() && !recordset.isEOF()) {
                geometry = recordset.getGeometry();
                recordset.moveNext();
                if (geometry == null) {
                    continue;
                }
                geometries.add(CommontypesConversion.getGeometry(geometry));
            }
        } finally {
            closeRecordset(recordset);
        }

        // The array holds only the non-null geometries, so it can be shorter than the record
        // count.
        Geometry[] geos = new Geometry[geometries.size()];
        geometries.toArray(geos);
        return geos;
    }

    /**
     * A null recordset yields an empty array. System fields are left out, so only user-defined
     * field names are returned.
     */
    private static String[] getNonSystemFieldNames(Recordset recordset) {
        if (recordset == null) {
            return new String[0];
        }

        FieldInfos fieldInfos = recordset.getFieldInfos();
        List<String> fields = new ArrayList<String>();
        for (int i = 0; i < fieldInfos.getCount(); ++i) {
            FieldInfo fieldInfo = fieldInfos.get(i);
            if (!fieldInfo.isSystemField()) {
                fields.add(fieldInfo.getName());
            }
        }
        // This helper disposes the recordset it is given, so the caller must not use it
        // afterwards.
        recordset.dispose();
        return fields.toArray(new String[fields.size()]);
    }


    private ProximityAnalystResult thiessenPointsToDatasetOnly(ProximityAnalystParameterForPointsInput parameterForPointsInput, Datasource datasource) {
        GeoRegion geoClipRegion = toUgoRegion(parameterForPointsInput.clipRegion);
        DatasetVector datasetVector = ProximityAnalyst.createThiessenPolygon(toPoint2Ds(parameterForPointsInput.points), datasource, parameterForPointsInput.resultDatasetName, geoClipRegion);

        ProximityAnalystResult proximityAnalystResult = new ProximityAnalystResult();
        proximityAnalystResult.datasourceName = datasource.getAlias();
        proximityAnalystResult.datasetName = datasetVector.getName();
        proximityAnalystResult.regions = new Geometry[0];
        return proximityAnalystResult;
    }

    private ProximityAnalystResult thiessenPointsToRegions(ProximityAnalystParameterForPointsInput parameterForPointsInput) {
        GeoRegion geoClipRegion = toUgoRegion(parameterForPointsInput.clipRegion);
        GeoRegion[] geoRegions = ProximityAnalyst.createThiessenPolygon(toPoint2Ds(parameterForPointsInput.points), geoClipRegion);

        ProximityAnalystResult proximityAnalystResult = new ProximityAnalystResult();
        setResultRegions(proximityAnalystResult, geoRegions);

        return proximityAnalystResult;
    }

    private void setResultRegions(ProximityAnalystResult proximityAnalystResult, GeoRegion[] geoRegions) {
        List<Geometry> geometries = new ArrayList<Geometry>();
        // A null array from the analyst is treated as a failed analysis. Null elements inside the
        // array are silently dropped.
        if (geoRegions == null) {
            throw new IllegalStateException(resourceManager.getMessage("UGCSpatialAnalystProvider.setProximityAnalystResultRegion.analyst.failed"));
        }

        for (int iRegion = 0; iRegion < geoRegions.length; iRegion++) {
            if (geoRegions[iRegion] == null) {
                continue;
            }
            geometries.add(CommontypesConversion.getGeometry(geoRegions[iRegion]));
        }
        proximityAnalystResult.regions = new Geometry[geometries.size()];
        geometries.toArray(proximityAnalystResult.regions);
    }

    private Point2Ds toPoint2Ds(Point2D[] points) {
        Point2Ds points2Ds = new Point2Ds();
        // Point order is preserved, and every element must be non-null.
        for (int k = 0; k < points.length; k++) {
            points2Ds.add(new com.torrerio.data.Point2D(points[k].x, points[k].y));
        }
        return points2Ds;
    }

    private com.torrerio.data.GeoRegion toUgoRegion(Geometry geometry) {
        // The cast assumes a REGION geometry, which normalizeParameter enforces for clip regions.
        return (GeoRegion) (geometry == null ? null : CommontypesConversion.getUGOGeometry(geometry));
    }

    private ProximityAnalystMode judgeMode(ProximityAnalystParameterForDatasetInput parameter) {
        ProximityAnalystMode mode = null;

        //根据查询条件判断
        if (UGCProviderTool.needToQuery(parameter.filterQueryParameter)) {
            mode = judgeQueryDatasetMode(parameter);
        } else {
            mode = judgeDatasetMode(parameter);
        }

        if (mode == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.judgeProximityAnalystMode.analystInputTypeAndOutputType.unknown"));
        }
        return mode;
    }

    private ProximityAnalystMode judgeDatasetMode(ProximityAnalystParameterForDatasetInput parameter) {
        ProximityAnalystMode mode = null;

        // The returnResultRegion flag only matters together with createResultDataset. Without a
        // result dataset the mode is always REGION_ONLY, whatever returnResultRegion says.
        if (parameter.createResultDataset && parameter.returnResultRegion) {
            mode = ProximityAnalystMode.INPUT_DATASET_OUTPUT_DATASET_AND_REGION;
        } else if (parameter.createResultDataset) {
            mode = ProximityAnalystMode.INPUT_DATASET_OUTPUT_DATASET_ONLY;
        } else {
            mode = ProximityAnalystMode.INPUT_DATASET_OUTPUT_REGION_ONLY;
        }

        return mode;
    }

    private ProximityAnalystMode judgeQueryDatasetMode(ProximityAnalystParameterForDatasetInput parameter) {
        ProximityAnalystMode mode = null;

        if (parameter.createResultDataset && parameter.returnResultRegion) {
            mode = ProximityAnalystMode.INPUT_DATASET_AND_QUERY_PARAMETER_OUTPUT_DATASET_AND_REGION;
        } else if (parameter.createResultDataset) {
            mode = ProximityAnalystMode.INPUT_DATASET_AND_QUERY_PARAMETER_OUTPUT_DATASET_ONLY;
        } else {
            mode = ProximityAnalystMode.INPUT_DATASET_AND_QUERY_PARAMETER_OUTPUT_REGION_ONLY;
        }

        return mode;
    }

    private ProximityAnalystMode judgePointsMode(ProximityAnalystParameterForPointsInput contentType) {
        ProximityAnalystMode mode = null;

        if (contentType.createResultDataset && contentType.returnResultRegion) {
            mode = ProximityAnalystMode.INPUT_POINT_OUTPUT_DATASET_AND_REGION;
        } else if (contentType.createResultDataset) {
            mode = ProximityAnalystMode.INPUT_POINT_OUTPUT_DATASET_ONLY;
        } else {
            mode = ProximityAnalystMode.INPUT_POINT_OUTPUT_REGION_ONLY;
        }

        if (mode == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.judgeProximityAnalystMode.analystInputTypeAndOutputType.unknown"));
        }
        return mode;
    }

    private AbstractProximityAnalystParameter normalizeParameter(AbstractProximityAnalystParameter parameter) {

        if (parameter == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.parameter.null"));
        }

        if (parameter.clipRegion != null) {
            // 裁剪面，只需要验证一下面有效性即可，如果不是合法的面，将抛出错误
            parameter.clipRegion = checkRegionGeometry(parameter.clipRegion);
        }

        AbstractProximityAnalystParameter result = null;
        if (parameter instanceof ProximityAnalystParameterForDatasetInput) {
            result = new ProximityAnalystParameterForDatasetInput((ProximityAnalystParameterForDatasetInput) parameter);
        } else if (parameter instanceof ProximityAnalystParameterForPointsInput) {
            result = new ProximityAnalystParameterForPointsInput((ProximityAnalystParameterForPointsInput) parameter);
        } else {
            // Any other parameter subclass yields null. Both callers cast the result and use it
            // straight away, so only these two subclasses are expected.
            return null;
        }

        if (parameter.createResultDataset) {
            // 结果数据源
            String resultDatasourceName = parameter.resultDatasourceName;
            // A blank result datasource name falls back first to the provider's own datasource,
            // then to the input datasource, and the second fallback exists only for dataset input.
            // For points input with no provider datasource, the blank name is passed on to
            // getDatasource unchanged.
            if (resultDatasourceName == null || resultDatasourceName.trim().length() == 0) {
                if (datasource != null) {
                    resultDatasourceName = datasource.getAlias();
                } else if (result instanceof ProximityAnalystParameterForDatasetInput) {
                    resultDatasourceName = ((ProximityAnalystParameterForDatasetInput) result).inputDatasourceName;
                }
            }
            Datasource inputDatasource = workspaceManager.getDatasource(resultDatasourceName);
            // The name stored on the copy is the resolved datasource's alias, not the string the
            // caller supplied.
            result.resultDatasourceName = inputDatasource.getAlias();

            // 结果数据集
            if (UGCProviderTool.isEmptyString(parameter.resultDatasetName)) {
                // The generated name is "RS_" followed by 8 characters from this 62-symbol
                // alphabet, for example "RS_a1B2c3D4". getAvailableDatasetName then adjusts it if
                // that name is already taken.
                String alphabet = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
                String randomString = RandomStringUtils.random(8, alphabet);
                result.resultDatasetName = inputDatasource.getDatasets().getAvailableDatasetName("RS_" + randomString);
            }
            // Even when the caller names the result dataset, an existing dataset with that name is
            // rejected rather than overwritten. The check runs only when a result dataset is
            // requested.
            if (inputDatasource.getDatasets().contains(result.resultDatasetName)) {
                throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.dataset.alreadyExist",
                        parameter.resultDatasetName + "@" + parameter.resultDatasourceName));
            }
        }
        return result;
    }

    private Geometry checkRegionGeometry(Geometry geometry) {
        geometry = checkGeometry(geometry,
                resourceManager.getMessage("UGCSpatialAnalystProvider.checkGeometryRegion.region.illegal"));
        // The type is checked on the geometry returned by checkGeometry, which is also what this
        // method returns.
        if (!GeometryType.REGION.equals(geometry.type)) {
            throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.checkGeometryRegion.regionType.notRegion"));
        }
        return geometry;
    }

    /**
     * This converts service geometries into UGO geometries. A null or empty array is rejected. An
     * element that fails checkGeometry or converts to null is rejected with its index in the
     * message, so the output has the same length and order as the input.
     */
    private com.torrerio.data.Geometry[] disposeGeometries(Geometry[] arrayGeometry) {
        if (arrayGeometry == null) {
            // 需要的参数是数组
            throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.convert.geometries.null"));
        } else if (arrayGeometry.length == 0) {
            // 数组的长度不能为 0
            throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.convert.geometries.empty"));
        }
        List<com.torrerio.data.Geometry> geometries = new ArrayList<com.torrerio.data.Geometry>();
        for (int i = 0; i < arrayGeometry.length; i++) {
            com.torrerio.data.Geometry ugoGeometry = CommontypesConversion.getUGOGeometry(checkGeometry(arrayGeometry[i],
                    resourceManager.getMessage("UGCSpatialAnalystProvider.convert.geometries.illegalElement", String.valueOf(i))));
            if (ugoGeometry == null) {
                throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.convert.geometries.illegalElement", String.valueOf(i)));
            }
            geometries.add(ugoGeometry);
        }
        com.torrerio.data.Geometry[] ugoGeometries = new com.torrerio.data.Geometry[geometries.size()];
        geometries.toArray(ugoGeometries);
        return ugoGeometries;
    }
}
