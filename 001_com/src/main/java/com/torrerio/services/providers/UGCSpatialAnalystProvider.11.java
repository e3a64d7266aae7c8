package com.torrerio.services.providers;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;
import com.torrerio.analyst.spatialanalyst.DensityAnalyst;
import com.torrerio.analyst.spatialanalyst.DensityAnalystParameter;
import com.torrerio.analyst.spatialanalyst.MathAnalyst;
import com.torrerio.analyst.spatialanalyst.ProximityAnalyst;
import com.torrerio.analyst.terrainanalyst.HydrologyAnalyst;
import com.torrerio.analyst.terrainanalyst.StreamOrderType;
import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.EngineType;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoLineM;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoRectangle;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Geometrist;
import com.torrerio.data.PixelFormat;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.Recordset;
import com.torrerio.data.Workspace;
import com.torrerio.services.components.commontypes.ComputeDistanceResult;
import com.torrerio.services.components.commontypes.ComputeMinDistanceParameterForDatasetInput;
import com.torrerio.services.components.commontypes.ComputeMinDistanceParameterForGeometriesInput;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.DensityAnalystParameterInput;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Route;
import com.torrerio.services.components.commontypes.RouteCalculateMeasureResult;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.SpatialAnalyst3DProvider;
import com.torrerio.services.components.spi.SpatialAnalystProvider;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.util.ResourceManager;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class UGCSpatialAnalystProvider implements Disposable, ProviderContextAware, SpatialAnalyst3DProvider,SpatialAnalystProvider, WorkspaceRefreshable {
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.SpatialAnalystProvider");
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(UGCSpatialAnalystProvider.class);
    private SurfaceAnalyst surfaceAnalyst;
    private Workspace workspace;
    private BufferAnalyst bufferAnalyst;
    private SpatialAnalystWorkspaceManager workspaceManager;
    private WorkspaceRefreshable.WorkspaceRefreshLock refreshLock = new WorkspaceRefreshLock();
    private ProviderContext providerContext;

    private ReentrantLock lock = new ReentrantLock();

    public DatasetSpatialAnalystResult executeMathAnalystExpression(String expression, Geometry extractRegion, boolean isZip, boolean ignoreNoValue, String targetDatasource, String resultGridName, boolean deleteExistResultDataset) {
        checkNotNull(expression, "expression");
        checkNotNull(resultGridName, "resultGridName");
        checkNotNull(targetDatasource, "targetDatasource");
        // Announces the request to the refresh lock before taking the instance lock. While a
        // workspace refresh is pending, new requests are held here instead of inside the lock.
        this.refreshLock.requestArrive();
        this.lock.lock();
        try {
            Datasource targetDS = this.getWorkspaceManager().getDatasource(targetDatasource);
            checkResultDataset(resultGridName, targetDS, deleteExistResultDataset);
            // A null extractRegion means no clipping. Any non-region geometry is rejected before
            // the cast below.
            if (extractRegion != null && !GeometryType.REGION.equals(extractRegion.type)) {
                throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.executeMathAnalystExpression.extractRegionTypeError"));
            }
            GeoRegion clip = (GeoRegion) CommontypesConversion.getUGOGeometry(extractRegion);
            // The result grid is always created with 16-bit pixels.
            DatasetGrid gridDataset = MathAnalyst.execute(expression, clip, PixelFormat.BIT16, isZip, ignoreNoValue, targetDS, resultGridName);
            buildGridPyramid(gridDataset);
            applyColorTable(gridDataset);
            DatasetSpatialAnalystResultBuilder resultBuilder = new DatasetSpatialAnalystResultBuilder(workspaceManager);
            return resultBuilder.build(gridDataset);
        } finally {
            // The nested finally releases the instance lock even if requestFinished throws. Every
            // locked public method in this class follows the same order.
            try {
                this.refreshLock.requestFinished();
            } finally {
                this.lock.unlock();
            }
        }
    }


    /**
     * Builds the "name@alias" sign the workspace manager uses, for example "Result@World".
     */
    private String toDatasetSign(String datasetName, Datasource datasource) {
        return datasetName + "@" + datasource.getAlias();
    }

    /**
     * 提取山脊线的入口函数
     *
     * @param gridDataset              源高程栅格数据集名称
     * @param extractRegion            过滤区域
     * @param targetDatasource         目标数据源别名
     * @param resultGridName           结果数据集名称
     * @param deleteExistResultDataset 结果数据集重名时是否删除已存在的结果数据集
     * @return 山脊线提取结果
     */
    public DatasetSpatialAnalystResult extractRidgeLine(String gridDataset, Geometry extractRegion, String targetDatasource, String resultGridName, boolean deleteExistResultDataset) {
        //检查输入参数的有效性
        String methodName = "extractRidgeLine";
        checkNotNull(gridDataset, "gridDataset");
        checkNotNull(resultGridName, "resultGridName");
        checkNotNull(deleteExistResultDataset, "deleteExistResultDataset");
        refreshLock.requestArrive();
        this.lock.lock();
        // Stays null until creation succeeds, so the finally block closes only a datasource that
        // actually exists.
        Datasource tempDatasource = null;
        try {
            //新建临时数据源，用以存放处理过程中间结果。
            tempDatasource = createTempDatasource(methodName);
            SpatialAnalystWorkspaceManager manager = getWorkspaceManager();
            //初始化参数
            Dataset srcDataset = manager.getDataset(gridDataset);
            Datasource dstDatasource;
            // An empty target alias writes the result next to the source grid.
            if (UGCProviderTool.isEmptyString(targetDatasource)) {
                dstDatasource = srcDataset.getDatasource();
            } else {
                dstDatasource = manager.getDatasource(targetDatasource);
            }
            // Keeps only the dataset name, for example "Ridge@World" becomes "Ridge".
            String dstDatasetName1 = resolveResultSign(srcDataset, resultGridName, deleteExistResultDataset).split("@")[0];
            // Copies the source grid into the temp datasource so the expression can address it
            // through the temp alias, whatever datasource it came from.
            Dataset srcDataset1 = tempDatasource.copyDataset(srcDataset, getAvailableDatasetName2(tempDatasource), srcDataset.getEncodeType());
            //计算高程的负值
            DatasetGrid negativeGrid = MathAnalyst.execute("[" + tempDatasource.getAlias() + "." + srcDataset1.getName() + "]* (-1)", null, PixelFormat.BIT16, true, true, tempDatasource, getAvailableDatasetName2(tempDatasource));
            //如果过滤区域不为空，裁剪筛选区域内的脊线。
            com.torrerio.data.Geometry clip = null;
            if (extractRegion != null) {
                clip = CommontypesConversion.getUGOGeometry(extractRegion);
                // Puts the clip into the coordinate system of the grid it will be compared with.
                convertToProjected(clip, negativeGrid.getPrjCoordSys());
            }
            return extractStreams(negativeGrid, clip, dstDatasource, dstDatasetName1, manager, tempDatasource);


        } finally {
            try {
                if (tempDatasource != null) {
                    // Closes the temp datasource by looking up the alias it was created with,
                    // which is the method name. The instance lock keeps calls serial, so only one
                    // datasource with that alias is open at a time.
                    tempDatasource.getWorkspace().getDatasources().get(methodName).close();
                }
                refreshLock.requestFinished();
            } finally {
                this.lock.unlock();
            }
        }
    }

    /**
     * Runs the hydrology chain fill sinks, flow direction, flow accumulation, threshold and
     * stream-to-line. Each intermediate grid lives in the temp datasource and is deleted once the
     * next step has consumed it. Only the final Strahler-ordered line dataset is written to the
     * given target datasource.
     */
    private DatasetSpatialAnalystResult extractStreams(DatasetGrid grid, com.torrerio.data.Geometry clipRegion, Datasource srcDatasource, String dstDatasetName, SpatialAnalystWorkspaceManager workspaceManager, Datasource tempDatasource) {

        // Minimum flow accumulation a cell needs to count as part of a stream or, for the negated
        // grid, a ridge.
        double minThreshold = 1500;
        String fillSinkName = getAvailableDatasetName2(tempDatasource);
        DatasetGrid dstDataset;
        if (clipRegion != null) {
            // Erasing the clip from the full grid extent leaves the part of the extent outside the
            // clip region. That area is stored as a one-record region dataset and passed to
            // fillSink.
            GeoRegion backgroundRegion = new GeoRectangle(grid.getBounds(), 0).convertToRegion();
            //执行擦除操作。
            com.torrerio.data.Geometry region = Geometrist.erase(backgroundRegion, clipRegion);

            DatasetVectorInfo datasetVectorInfo = new DatasetVectorInfo();
            datasetVectorInfo.setType(DatasetType.REGION);
            String name = getAvailableDatasetName2(tempDatasource);
            datasetVectorInfo.setName(tempDatasource.getDatasets().getAvailableDatasetName(name));
            DatasetVector filterDs = tempDatasource.getDatasets().create(datasetVectorInfo);
            Recordset recordset = filterDs.getRecordset(false, CursorType.DYNAMIC);
            recordset.edit();
            // The region is disposed only after update has committed the record, and the recordset
            // is closed before fillSink reads the dataset.
            recordset.addNew(region);
            recordset.update();
            region.dispose();
            recordset.close();
            recordset.dispose();
            dstDataset = HydrologyAnalyst.fillSink(grid, tempDatasource, fillSinkName, filterDs);
        } else {
            dstDataset = HydrologyAnalyst.fillSink(grid, tempDatasource, fillSinkName);
        }
        if (dstDataset == null) {
            throw new IllegalArgumentException("填充伪洼地返回null");
        }
        String flowDirectionName = getAvailableDatasetName2(tempDatasource);
        DatasetGrid flowDirection = HydrologyAnalyst.flowDirection(dstDataset, true, tempDatasource, flowDirectionName);
        //删除高程填洼结果
        tempDatasource.getDatasets().delete(fillSinkName);
        if (flowDirection == null) {
            throw new IllegalArgumentException("计算流向返回null");
        }
        tempDatasource.getDatasets().delete(fillSinkName);
        //计算汇水量
        String flowAccumulationName = getAvailableDatasetName2(tempDatasource);
        DatasetGrid flowAccumulation = HydrologyAnalyst.flowAccumulation(flowDirection, null, tempDatasource, flowAccumulationName);
        if (flowAccumulation == null) {
            throw new IllegalArgumentException("计算汇水量返回null");
        }
        //计算河流网络
        String extractStreamName = getAvailableDatasetName2(tempDatasource);
        // Marks stream cells. Double.valueOf(1500).toString() renders "1500.0", giving
        // "Con([alias.name]>=1500.0,1,0)", so cells with accumulation of at least 1500 become 1
        // and all others become 0.
        DatasetGrid extractStream = MathAnalyst.execute("Con(" + "[" + tempDatasource.getAlias() + "." + flowAccumulation.getName() + "]>=" + Double.valueOf(minThreshold).toString() + ",1,0)", null, PixelFormat.BIT16, true, true, tempDatasource, extractStreamName);
        //删除汇水量结果数据集
        tempDatasource.getDatasets().delete(flowAccumulationName);
        if (extractStream == null) {
            throw new IllegalArgumentException("提取栅格水系返回null");
        }
        // Needs both the stream grid and the flow direction grid, so the flow direction grid may
        // only be deleted after this call.
        DatasetVector extractStreamVector = HydrologyAnalyst.streamToLine(extractStream, flowDirection, srcDatasource, dstDatasetName, StreamOrderType.STRAHLER);
        DatasetSpatialAnalystResultBuilder resultBuilder = new DatasetSpatialAnalystResultBuilder(this.workspaceManager);
        tempDatasource.getDatasets().delete(flowDirectionName);
        tempDatasource.getDatasets().delete(extractStreamName);
        return resultBuilder.build(extractStreamVector);

    }



    /**
     * Creates an in-memory UDB datasource with the given alias. It uses the provider's workspace
     * when one is set, otherwise a fresh Workspace.
     */
    private Datasource createTempDatasource(String datasourceAlias) {
        Workspace workspace;
        Workspace tempWorkspace = null;
        if (this.workspace != null) {
            workspace = this.workspace;
        } else {
            tempWorkspace = new Workspace();
            workspace = tempWorkspace;
        }
        DatasourceConnectionInfo datasourceConnectionInfo = new DatasourceConnectionInfo();
        datasourceConnectionInfo.setServer(":memory:");
        datasourceConnectionInfo.setEngineType(EngineType.UDB);
        datasourceConnectionInfo.setAlias(datasourceAlias);
        Datasource datasource = workspace.getDatasources().create(datasourceConnectionInfo);
        return datasource;
    }

    private String getAvailableDatasetName2(Datasource datasource) {
        String name = getWorkspaceManager().getAvailableDatasetSign(datasource).split("@")[0];
        return name;
    }

    /**
     * succeed mirrors whether a geometry was produced. The geometry is disposed after conversion,
     * and it is disposed even when geometryInfoFlag skips the conversion.
     */
    private GeometrySpatialAnalystResult toGeometryResult(com.torrerio.data.Geometry geometry, boolean geometryInfoFlag) {
        GeometrySpatialAnalystResult result = new GeometrySpatialAnalystResult();
        result.succeed = geometry != null;
        if (!result.succeed) {
            return result;
        }
        if (geometryInfoFlag) {
            result.resultGeometry = CommontypesConversion.getGeometry(geometry);
        }
        geometry.dispose();
        return result;
    }

    /**
     * 根据路由和指定的里程，求取该里程所在的点。
     * 求出的点位于求得的里程位置上，该点的偏移量值等于指定的偏移量。
     *
     * @param sourceRoute   源路由，指定的起始路由。
     * @param measure       指定用于定位的具体里程值。
     * @param offset        指定的点的偏移量值。
     * @param isIgnoreGap 是否忽略 M 值空隙。
     * @return 返回指定路由根据指定的里程值和偏移量查找到的点对象。
     */
    public GeometrySpatialAnalystResult locatePoint(Route sourceRoute, double measure, double offset, boolean isIgnoreGap) {
        return locatePointOnRoute(toGeoLineM(sourceRoute), measure, offset, isIgnoreGap);
    }

    /**
     * 根据路由根据 ID 和指定的里程，求取该里程所在的点。
     * 求出的点位于求得的里程位置上，该点的偏移量值等于指定的偏移量。
     *
     * @param datasetName         路由数据集的名称。
     * @param routeIDField        路由ID 的字段名称。
     * @param routeID             路由 ID 的取值。
     * @param measure             指定用于定位的具体里程值。
     * @param offset             指定的点的偏移量值。
     * @param isIgnoreGap       是否忽略 M 值空隙。
     * @return 返回指定路由根据指定的里程值和偏移量查找到的点对象。
     */
    public GeometrySpatialAnalystResult locatePoint(String datasetName, String routeIDField, String routeID, double measure, double offset, boolean isIgnoreGap) {
        return locatePointOnRoute(queryRouteGeoLineM(datasetName, routeIDField, routeID), measure, offset, isIgnoreGap);
    }

    private GeometrySpatialAnalystResult locatePointOnRoute(GeoLineM route, double measure, double offset, boolean isIgnoreGap) {
        // A null location means no point exists at that measure and offset.
        com.torrerio.data.Point2D location = route.getPointAtM(measure, offset, isIgnoreGap);
        // 生成的点不能为 null。

        if (location == null) {
            GeometrySpatialAnalystResult result = new GeometrySpatialAnalystResult();
            result.succeed = false;
            result.message = resourceManager.getMessage("UGCSpatialAnalystProvider.locatePoint.fail");
            return result;
        }
        route.dispose();
        com.torrerio.data.Geometry geometry = new GeoPoint(location.getX(), location.getY());
        return toGeometryResult(geometry, true);
    }


    /**
     * 根据两个里程值和指定的路由对象，求取两点之间的一段线。
     *
     * @param sourceRoute    源路由，指定的起始路由。
     * @param startMeasure   起始里程。
     * @param endMeasure     结束里程。
     * @return 返回源路由上根据指定的两个里程值求取的线对象。
     */
    public GeometrySpatialAnalystResult locateLine(Route sourceRoute, double startMeasure, double endMeasure) {
        return locateSubLine(toGeoLineM(sourceRoute), startMeasure, endMeasure);
    }

    /**
     * 根据两个里程值和指定的路由求出的两点之间的一段线。
     *
     * @param datasetName        路由数据集的名称。
     * @param routeIDField        路由 ID 的字段名称。
     * @param routeID             路由 ID 的取值。
     * @param startMeasure       起始里程。
     * @param endMeasure         结束里程。
     * @return 返回查找到的根据指定的两个里程值求出的线对象。
     */
    public GeometrySpatialAnalystResult locateLine(String datasetName, String routeIDField, String routeID, double startMeasure, double endMeasure) {
        return locateSubLine(queryRouteGeoLineM(datasetName, routeIDField, routeID), startMeasure, endMeasure);
    }

    private GeometrySpatialAnalystResult locateSubLine(GeoLineM route, double startMeasure, double endMeasure) {
        GeoLine line = route.getSubCurveAtM(startMeasure, endMeasure);
        // Fails when no curve comes back, when it has no parts, or when its first part has no
        // points.
        if (line == null || line.getPartCount() < 1 || line.getPart(0).getCount() == 0) {
            GeometrySpatialAnalystResult result = new GeometrySpatialAnalystResult();
            result.succeed = false;
            result.message = resourceManager.getMessage("UGCSpatialAnalystProvider.locateLine.fail");
            return result;
        }
        route.dispose();
        return toGeometryResult(line, true);
    }

    /**
     * 求取路由上最接近所指定点的里程值。如果求出的点与路由的距离大于指定的搜索半径，则结果返回值为 -9999。
     *
     * @param sourceRoute    源路由，指定的起始路由。
     * @param point           指定的用于查找最近点的点对象。
     * @param tolerance       搜索半径。
     * @param isIgnoreGap   是否忽略 M 值空隙。
     * @return 返回查找到的里程值。如果用指定的点查找不到，则结果返回值为 -9999。
     */
    public RouteCalculateMeasureResult calculateMeasureAtPoint(Route sourceRoute, Point2D point, double tolerance, boolean isIgnoreGap) {
        checkNotNull(point,"point");
        GeoLineM line = toGeoLineM(sourceRoute);
        com.torrerio.data.Point2D ugoPoint = new com.torrerio.data.Point2D(point.x, point.y);
        RouteCalculateMeasureResult result = new RouteCalculateMeasureResult();
        result.measure = line.getMAtPoint(ugoPoint, tolerance, isIgnoreGap);
        double delta = 0.000001;
        // A failed lookup returns the sentinel -9999. Because the value is a double it is compared
        // with a 1e-6 tolerance, so -9999.0000005 also counts as failure.
        if (Math.abs(result.measure + 9999) < delta) {
            result.succeed = false;
            result.message = resourceManager.getMessage("UGCSpatialAnalystProvider.calculateMeasureAtPoint.fail");
        } else {
            result.succeed = true;
        }
        line.dispose();
        return result;
    }

    private GeoLineM toGeoLineM(Route sourceRoute) {
        checkNotNull(sourceRoute, "sourceRoute");
        com.torrerio.data.Geometry ugoGeometry = CommontypesConversion.getUGOGeometry(sourceRoute);
        // The route must convert to a line that carries measures.
        if (!(ugoGeometry instanceof GeoLineM)) {
            throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.routeLocateLine.sourceRoute.invalid"));
        }
        return (GeoLineM) ugoGeometry;
    }

    private GeoLineM queryRouteGeoLineM(String routingDatasetName, String sortField, String routeID) {
        DatasetVector routeDataset = getRouteDataset(routingDatasetName);
        com.torrerio.data.QueryParameter queryParameter = new com.torrerio.data.QueryParameter();
        queryParameter.setCursorType(CursorType.STATIC);
        // The field must exist before it is placed unquoted into the attribute filter below. A
        // null field or route ID is rejected.
        if (sortField == null || routeID == null || routeDataset.getFieldInfos().indexOf(sortField) < 0) {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    "UGCSpatialAnalystProvider.getUGORouteThrowException.illegal"));
        }
        queryParameter.setAttributeFilter(String.format("%s=%s",sortField,toFilterValue(routeID)));
        Recordset query = routeDataset.query(queryParameter);
        if (query == null || query.getRecordCount() == 0) {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    "UGCSpatialAnalystProvider.getUGORouteThrowException.illegal"));
        }
        query.moveFirst();
        // Only the first matching record is used when several share the route ID.
        return (GeoLineM) query.getGeometry();
    }

    /**
     * Numeric IDs are normalised, so " 12 " becomes "12" and "1e3" becomes "1000". Anything else
     * becomes a quoted string with embedded quotes doubled, so a'b becomes 'a''b'.
     */
    private String toFilterValue(String value) {
        try {
            return new java.math.BigDecimal(value.trim()).toPlainString();
        } catch (NumberFormatException e) {
            return "'" + value.replace("'", "''") + "'";
        }
    }

    private DatasetVector getRouteDataset(String routeDatasetName) {
        SpatialAnalystWorkspaceManager manager = this.getWorkspaceManager();
        // A null or empty dataset name is rejected before any lookup.
        if (null == routeDatasetName || 0 == routeDatasetName.length()) {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    "UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.invalid", "routeDataset"));
        }
        Dataset dataset = manager.getDataset(routeDatasetName);

        if (null == dataset) {
            throw new IllegalArgumentException(resourceManager
                    .getMessage("UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.routeDataset.null"));
        }
        // The cast assumes the named dataset is a vector dataset.
        return (DatasetVector) dataset;
    }


    @Override
    public void pauseForRefreshWorkspace() {
        // Blocks new requests from entering until refreshWorkspaceFinished is called.
        this.refreshLock.blockRequest();

    }

    @Override
    public void refreshWorkspaceFinished() {
        // Lets requests held by pauseForRefreshWorkspace proceed.
        this.refreshLock.continueRequest();
    }

    /**
     * 刷新工作空间。
     */
    @Override
    public void refreshWorkspace() {
        // 重新获取 WorkspaceManager。
        this.setProviderContext(providerContext);
    }

    /**
     * When the query parameter calls for no filtering, the whole dataset is read through a static
     * cursor.
     */
    private Recordset queryRecordset(String datasourceName, String datasetName, QueryParameter queryParameter) {

        DatasetVector dv = findDatasetVector(datasourceName, datasetName);
        Recordset recordset;
        if (UGCProviderTool.needToQuery(queryParameter)) {
            com.torrerio.data.QueryParameter parameter = QueryHelper.getQueryParameter(queryParameter, dv);
            recordset = dv.query(parameter);
        } else {
            recordset = dv.getRecordset(false, CursorType.STATIC);
        }
        return recordset;
    }

    public ComputeDistanceResult computeMinDistance(ComputeMinDistanceParameterForDatasetInput inputParam) {
        refreshLock.requestArrive();
        this.lock.lock();
        ComputeDistanceResult result = null;
        Recordset questRecordset = null, referenceRecordset = null;
        try {

            // The null check sits inside try, so the finally block still releases both locks when
            // it throws.
            if (inputParam == null) {
                throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.parameter.null"));
            }
            result = new ComputeDistanceResult();
            questRecordset = queryRecordset(inputParam.inputDatasourceName,
                    inputParam.inputDatasetName, inputParam.inputFilterQueryParameter);
            referenceRecordset = queryRecordset(inputParam.referenceDatasourceName,
                    inputParam.referenceDatasetName, inputParam.referenceFilterQueryParameter);
            if (inputParam.isCreateResultDataset) {
                Datasource resultDatasource = getWorkspaceManager().getDatasource(inputParam.resultDatasourceName);
                // The requested name is made unique instead of overwriting an existing dataset.
                // The name actually used is the one reported back.
                String resultName = resultDatasource.getDatasets().getAvailableDatasetName(inputParam.resultDatasetName);

                boolean flag = ProximityAnalyst.computeMinDistance(questRecordset, referenceRecordset, inputParam.minDistance, inputParam.maxDistance, resultDatasource, resultName);
                // When the analysis reports failure, the result's datasource and dataset names
                // remain null.
                if (flag) {
                    result.datasourceName = inputParam.resultDatasourceName;
                    result.datasetName = resultName;
                }
            } else {
                result.distanceResults = UGCProviderTool.convertDistanceResults(ProximityAnalyst.computeMinDistance(questRecordset, referenceRecordset, inputParam.minDistance, inputParam.maxDistance));
            }
        } finally {
            try {
                // Both recordsets are closed on every path, including when a query or the analysis
                // throws.
                closeRecordset(questRecordset);
                closeRecordset(referenceRecordset);
                refreshLock.requestFinished();
            } finally {
                this.lock.unlock();
            }
        }
        return result;
    }

    public ComputeDistanceResult computeMinDistance(ComputeMinDistanceParameterForGeometriesInput inputParam) {
        refreshLock.requestArrive();
        this.lock.lock();
        ComputeDistanceResult result = null;
        Recordset referenceRecordset = null;
        try {

            if (inputParam == null) {
                throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.parameter.null"));
            }
            result = new ComputeDistanceResult();
            com.torrerio.data.Geometry[] inputGeometries = UGCProviderTool.convertGeometries(inputParam.inputGeometries);
            referenceRecordset = queryRecordset(inputParam.referenceDatasourceName,
                    inputParam.referenceDatasetName, inputParam.referenceFilterQueryParameter);

            if (inputParam.isCreateResultDataset) {
                Datasource resultDatasource = getWorkspaceManager().getDatasource(inputParam.resultDatasourceName);
                String resultName = resultDatasource.getDatasets().getAvailableDatasetName(inputParam.resultDatasetName);

                boolean flag = ProximityAnalyst.computeMinDistance(inputGeometries, referenceRecordset, inputParam.minDistance, inputParam.maxDistance, resultDatasource, resultName);
                if (flag) {
                    result.datasourceName = inputParam.resultDatasourceName;
                    result.datasetName = resultName;
                }
            } else {
                result.distanceResults = UGCProviderTool.convertDistanceResults(ProximityAnalyst.computeMinDistance(inputGeometries, referenceRecordset, inputParam.minDistance, inputParam.maxDistance));
            }
        } finally {
            try {
                closeRecordset(referenceRecordset);
                refreshLock.requestFinished();
            } finally {
                this.lock.unlock();
            }
        }
        return result;
    }

    public DatasetSpatialAnalystResult kernelDensity(DensityAnalystParameterInput inputParam,
                                                     String sourceDatasetTag, String fieldName,
                                                     String targetDatasource, String resultGridName,
                                                     boolean deleteExistResultDataset) {


        checkNotNull(inputParam, "inputParam");
        checkNotNull(sourceDatasetTag, "sourceDatasetTag");
        checkNotNull(resultGridName, "resultGridName");


        this.refreshLock.requestArrive();

        this.lock.lock();
        try {

            DatasetVector sourceVector = this.getWorkspaceManager().getDatasetVector(sourceDatasetTag);
            Datasource datasource = this.getDatasourceOrDefault(targetDatasource, sourceVector);
            // Resolves a name clash with an existing result before the density grid is created.
            this.checkResultDataset(resultGridName, datasource, deleteExistResultDataset);

            DensityAnalystParameter computeParameter = new DensityAnalystParameter();
            if (inputParam.bounds != null) {
                computeParameter.setBounds(CommontypesConversion.getUGORectangle2D(inputParam.bounds));
            }

            // A resolution or search radius of zero or less is not passed on, so the analysis uses
            // its own default. A null bounds is treated the same way.
            if (inputParam.resultGridDatasetResolution > 0) {
                computeParameter.setResolution(inputParam.resultGridDatasetResolution);
            }

            if (inputParam.searchRadius > 0) {
                computeParameter.setSearchRadius(inputParam.searchRadius);
            }

            DatasetGrid resultDatasetGrid = DensityAnalyst.kernelDensity(computeParameter, sourceVector, fieldName, datasource, resultGridName);
            buildGridPyramid(resultDatasetGrid);
            applyColorTable(resultDatasetGrid);
            DatasetSpatialAnalystResultBuilder resultBuilder = new DatasetSpatialAnalystResultBuilder(workspaceManager);
            DatasetSpatialAnalystResult datasetSpatialAnalystResult = resultBuilder.build(resultDatasetGrid);
            return datasetSpatialAnalystResult;
        } finally {
            try {
                this.refreshLock.requestFinished();
            } finally {
                this.lock.unlock();
            }
        }
    }

    /**
     * An existing result with the same sign is rejected with IllegalArgumentException unless
     * overwrite is set. If deleting it fails, an IllegalStateException is thrown before any
     * analysis runs.
     */
    private void checkResultDataset(String resultName, Datasource datasource, boolean overwrite) {
        SpatialAnalystWorkspaceManager manager = this.getWorkspaceManager();
        checkNotNull(manager, "SpatialAnalystWorkspaceManager");
        String sign = this.toDatasetSign(resultName, datasource);
        if (manager.isDatasetExist(sign)) {
            if (!overwrite) {
                throw new IllegalArgumentException(resourceManager
                        .getMessage("UGCSpatialAnalystProvider.dataset.alreadyExist", sign));
            } else if (!manager.deleteDataset(sign)) {
                throw new IllegalStateException(resourceManager
                        .getMessage("UGCSpatialAnalystProvider.checkResultDataset.deleteExistDataset.failed", sign));
            }
        }
    }

    private com.torrerio.data.Geometry toUGORegion(Geometry clipRegion, PrjCoordSys coordSys) {
        com.torrerio.data.Geometry geometry = null;
        if (clipRegion != null) {
            geometry = CommontypesConversion.getUGOGeometry(clipRegion);
            // A clip that does not convert to a GeoRegion is rejected. A null clip passes through
            // as null.
            if (!(geometry instanceof GeoRegion)) {
                throw new IllegalArgumentException(
                        resourceManager.getMessage("UGCSpatialAnalystProvider.flood.param.validRegion.notGeoRegion"));
            }

        }
        convertToProjected(geometry, coordSys);
        return geometry;
    }


}
